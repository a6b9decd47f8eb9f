/*
 * Plain Gson holder for one log record; every field is marked @Expose, so all ten go out even
 * under expose-only serialization. Values are stored as set, with no checks or conversions here.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One hub operation log, queued in SQLite and posted to the server. The id is the local row id,
 * kept as text.
 */
public class LogsObj {
    /**
     * Text, not a number, so a row id must be turned into a string before it is set.
     */
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("Serial")
    private String serial;
    /**
     * State, Type and TypeLog are plain ints; an unset one is sent as 0, not left out.
     */
    @Expose
    @SerializedName("State")
    private int state;
    @Expose
    @SerializedName("Type")
    private int type;
    @Expose
    @SerializedName("TypeLog")
    private int typeLog;
    /**
     * Firmware and boot version are held as text as received, with no format enforced here.
     */
    @Expose
    @SerializedName("Firmware")
    private String firmware;
    @Expose
    @SerializedName("BootVer")
    private String bootVer;
    @Expose
    @SerializedName("HubName")
    private String hubName;
    @Expose
    @SerializedName("TimeZone")
    private String timeZone;
    /**
     * The date is a plain string; this class neither formats nor parses it, so its layout is
     * whatever the caller sets.
     */
    @Expose
    @SerializedName("OperationDate")
    private String operationDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeLog() {
        return typeLog;
    }

    public void setTypeLog(int typeLog) {
        this.typeLog = typeLog;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getBootVer() {
        return bootVer;
    }

    public void setBootVer(String bootVer) {
        this.bootVer = bootVer;
    }

    public String getHubName() {
        return hubName;
    }

    public void setHubName(String hubName) {
        this.hubName = hubName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }
}
