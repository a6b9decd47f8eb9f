/*
 * Holds a customer record linked to a hub: type, state, contact details, hub serial and name,
 * firmware version and an M868 flag, read from capitalised JSON keys. id and saved carry no
 * @SerializedName, so Gson uses their field names as keys. The no-argument constructor lets Gson
 * create instances, and the two-argument one sets only id and name.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserObj {

    /**
     * idType and idState are ints, so a missing key reads as zero.
     */
    @SerializedName("IdType")
    private int idType;

    public int getIdState() {
        return idState;
    }

    public void setIdState(int idState) {
        this.idState = idState;
    }

    @SerializedName("IdState")
    private int idState;

    public int getIdType() {
        return idType;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    @Expose
    @SerializedName("CustomerName")
    private String name;

    @SerializedName("Serial")
    private String serial;

    @SerializedName("CustomerPhone")
    private String phone;

    @SerializedName("CustomerAddress")
    private String address;

    @SerializedName("CustomerEmail")
    private String email;

    @SerializedName("HubName")
    private String hubName;

    @SerializedName("M868")
    private Boolean m868;

    @SerializedName("FWVer")
    private String fwver;

    public String getFwver() {
        return fwver;
    }

    public void setFwver(String fwver) {
        this.fwver = fwver;
    }

    /**
     * Boxed, so saved and id can be null, meaning not set, unlike the int fields.
     */
    private Boolean saved;

    private Long id;

    public UserObj(){}

    public UserObj(Long id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the stored hubName, the same value that getHubname gives.
     */
    public String getHubName(String serial) {
        return hubName;
    }

    public void setHubName(String hubName) {
        this.hubName = hubName;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHubname() {
        return hubName;
    }

    public Boolean getSaved() {
        return saved;
    }

    public void setSaved(Boolean saved) {
        this.saved = saved;
    }

    public Boolean getM868() {
        return m868;
    }

    public void setM868(Boolean m868) {
        this.m868 = m868;
    }
}
