/*
 * Plain Gson model with a getter and setter per field. Several field names differ from their keys:
 * nameDevice is read from "Name", idCategory from "IdCat", typeDeviceId from "IdTipoDevice" and
 * stateOpenClose from "StatoOpenClose". Renaming a key therefore means changing the annotation,
 * not the field.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a device as the server sends it inside a hub, and the base of the device upload.
 * Serial and the two params travel as strings.
 */
public class DeviceOnServer {

    /**
     * The server row id, a long, distinct from the int DevId below.
     */
    @SerializedName("Id")
    private long id;

    @SerializedName("DevId")
    private int deviceId;

    /**
     * Kept as text, so any leading zeros of the serial survive.
     */
    @SerializedName("Serial")
    private String serial;

    @SerializedName("Name")
    private String nameDevice;

    @SerializedName("IdCat")
    private int idCategory;

    /**
     * A missing int key leaves 0, since Gson keeps the Java default for absent fields.
     */
    @SerializedName("IdTipoDevice")
    private int typeDeviceId;

    @SerializedName("Canale")
    private int canale;

    /**
     * Both params are held as text, unlike the int fields around them.
     */
    @SerializedName("Param1")
    private String param1;

    @SerializedName("Param2")
    private String param2;

    @SerializedName("StatoOpenClose")
    private int stateOpenClose;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getNameDevice() {
        return nameDevice;
    }

    public void setNameDevice(String nameDevice) {
        this.nameDevice = nameDevice;
    }

    public int getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    public int getTypeDeviceId() {
        return typeDeviceId;
    }

    public void setTypeDeviceId(int typeDeviceId) {
        this.typeDeviceId = typeDeviceId;
    }

    public int getCanale() {
        return canale;
    }

    public void setCanale(int canale) {
        this.canale = canale;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public int getStateOpenClose() {
        return stateOpenClose;
    }

    public void setStateOpenClose(int stateOpenClose) {
        this.stateOpenClose = stateOpenClose;
    }
}
