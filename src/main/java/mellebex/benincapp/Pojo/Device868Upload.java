/*
 * Builds the JSON body for uploading a device, given by serial and firmware version, together with
 * two channel groups. Fields ending in c1 map to keys ending in _c1 and those ending in c2 to keys
 * ending in _c2, so each group has a name, a device id, a category, a time and a type. Every
 * numeric field is a long, so any left unset is sent as 0. An unset name stays null, which Gson
 * with default settings leaves out of the output.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

public class Device868Upload {

    @SerializedName("Serial")
    private String serial;

    @SerializedName("FWVer")
    private String fwVer;

    @SerializedName("name_c1")
    private String namec1;

    @SerializedName("id_dev_c1")
    private long idDevc1;

    @SerializedName("cat_c1")
    private long catc1;

    @SerializedName("time_c1")
    private long timec1;

    @SerializedName("name_c2")
    private String namec2;

    @SerializedName("id_dev_c2")
    private long idDevc2;

    @SerializedName("cat_c2")
    private long catc2;

    @SerializedName("time_c2")
    private long timec2;

    /**
     * type_c1 and type_c2 belong to the same two groups as the fields above even though they are
     * declared last; their getters and setters come first in the class.
     */
    @SerializedName("type_c1")
    private long typec1;

    @SerializedName("type_c2")
    private long typec2;


    public long getTypec1() {
        return typec1;
    }

    public void setTypec1(long typec1) {
        this.typec1 = typec1;
    }

    public long getTypec2() {
        return typec2;
    }

    public void setTypec2(long typec2) {
        this.typec2 = typec2;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public long getIdDevc1() {
        return idDevc1;
    }

    public void setIdDevc1(long idDevc1) {
        this.idDevc1 = idDevc1;
    }

    public String getNamec1() {
        return namec1;
    }

    public void setNamec1(String namec1) {
        this.namec1 = namec1;
    }

    public long getCatc1() {
        return catc1;
    }

    public void setCatc1(long catc1) {
        this.catc1 = catc1;
    }

    public long getTimec1() {
        return timec1;
    }

    public void setTimec1(long timec1) {
        this.timec1 = timec1;
    }

    public long getIdDevc2() {
        return idDevc2;
    }

    public void setIdDevc2(long idDevc2) {
        this.idDevc2 = idDevc2;
    }

    public String getNamec2() {
        return namec2;
    }

    public void setNamec2(String namec2) {
        this.namec2 = namec2;
    }

    public long getCatc2() {
        return catc2;
    }

    public void setCatc2(long catc2) {
        this.catc2 = catc2;
    }

    public long getTimec2() {
        return timec2;
    }

    public void setTimec2(long timec2) {
        this.timec2 = timec2;
    }
}
