/*
 * Mirrors one hub as the server sends it, with capitalised JSON keys and the hub's devices nested
 * as a list. Gson fills the fields by key, so an absent key leaves objects null and ints zero.
 * HubOnServerUpload extends this class to add the fields sent back.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HubOnServer {

    @SerializedName("Serial")
    private String serial;

    @SerializedName("IdType")
    private int idType;

    /**
     * Boxed Boolean, so the M868 flag has three states: true, false, or null when the key is
     * missing.
     */
    @SerializedName("M868")
    private Boolean isM868;

    @SerializedName("Name")
    private String nameHub;

    @SerializedName("Icon")
    private int iconHub;

    @SerializedName("Version")
    private String version;

    @SerializedName("BootVersion")
    private String bootVersion;

    @SerializedName("IdUserType")
    private int idUserType;

    /**
     * Lower-case key, unlike the rest; it stays null when the server omits it, so callers must
     * check before iterating.
     */
    @SerializedName("devices")
    private List<DeviceOnServer> devices;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getIdType() {
        return idType;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    public Boolean getM868() {
        return isM868;
    }

    public void setM868(Boolean m868) {
        isM868 = m868;
    }

    public String getNameHub() {
        return nameHub;
    }

    public void setNameHub(String nameHub) {
        this.nameHub = nameHub;
    }

    public int getIconHub() {
        return iconHub;
    }

    public void setIconHub(int iconHub) {
        this.iconHub = iconHub;
    }

    public int getIdUserType() {
        return idUserType;
    }

    public void setIdUserType(int idUserType) {
        this.idUserType = idUserType;
    }

    public List<DeviceOnServer> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceOnServer> devices) {
        this.devices = devices;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public void setBootVersion(String bootVersion) {
        this.bootVersion = bootVersion;
    }
}
