/*
 * Maps one device state record read as JSON into a record id, a device id, a serial, a name,
 * category and type ids, a Canale value and an open/close state, each through the key named in its
 * @SerializedName.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

public class DeviceStates {

    @SerializedName("Id")
    private int id;

    @SerializedName("DevId")
    private int DevId;

    @SerializedName("Serial")
    private String Serial;

    @SerializedName("Name")
    private String Name;

    /**
     * Here the field names differ from their keys: IdCategory reads IdCat and IdType reads
     * IdTipoDevice. Renaming a field keeps the JSON intact, but changing a key breaks parsing.
     */
    @SerializedName("IdCat")
    private int IdCategory;

    @SerializedName("IdTipoDevice")
    private int IdType;

    @SerializedName("Canale")
    private int Canale;

    @SerializedName("StatoOpenClose")
    private int StatoOpenClose;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDevId() {
        return DevId;
    }

    /**
     * The fields start with a capital letter and the setter parameters do not, so the plain
     * assignment reaches the field without needing this.
     */
    public void setDevId(int devId) {
        DevId = devId;
    }

    public String getSerial() {
        return Serial;
    }

    public void setSerial(String serial) {
        Serial = serial;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getIdCategory() {
        return IdCategory;
    }

    public void setIdCategory(int idCategory) {
        IdCategory = idCategory;
    }

    public int getIdType() {
        return IdType;
    }

    public void setIdType(int idType) {
        IdType = idType;
    }

    public int getCanale() {
        return Canale;
    }

    public void setCanale(int canale) {
        Canale = canale;
    }

    public int getStatoOpenClose() {
        return StatoOpenClose;
    }

    public void setStatoOpenClose(int statoOpenClose) {
        StatoOpenClose = statoOpenClose;
    }
}
