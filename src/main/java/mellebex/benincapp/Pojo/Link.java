/*
 * Describes a link: id, owning hub id, name, code, validity window, the Active and SendMail flags,
 * and the ids of the devices it covers, keyed by capitalised JSON names. It implements
 * Serializable so it can be passed through Java serialization, which needs the runtime List, Date
 * and String values to be serializable as well.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Link implements Serializable {

    public boolean isSendMail() {
        return SendMail;
    }

    public void setSendMail(boolean sendMail) {
        SendMail = sendMail;
    }

    @Expose
    @SerializedName("Id")
    long Id;

    @SerializedName("IdHub")
    long IdHub;

    @SerializedName("Name")
    String Name;

    @SerializedName("Code")
    String Code;


    /**
     * Dates are parsed and written in whatever date format the Gson instance is configured with.
     */
    @SerializedName("StartTime")
    Date StartTime;  //Data di inizio della validità del link

    @SerializedName("EndTime")
    Date EndTime;  //Data di fine della validità del link

    @SerializedName("Active")
    boolean Active;

    @SerializedName("SendMail")
    boolean SendMail;

    /**
     * Starts as an empty list, so a link decoded without a Devices key still has a non-null list;
     * an explicit null in the JSON replaces it.
     */
    @SerializedName("Devices")
    List<Long> Devices = new ArrayList<>();  //Elenco dei dispositivi associati al Link

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public long getIdHub() {
        return IdHub;
    }

    public void setIdHub(long idHub) {
        IdHub = idHub;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public Date getStartTime() {
        return StartTime;
    }

    public void setStartTime(Date startTime) {
        StartTime = startTime;
    }

    public boolean isActive() {
        return Active;
    }

    public void setActive(boolean active) {
        Active = active;
    }

    public Date getEndTime() {
        return EndTime;
    }

    public void setEndTime(Date endTime) {
        EndTime = endTime;
    }

    public List<Long> getDevices() {
        return Devices;
    }

    public void setDevices(List<Long> devices) {
        Devices = devices;
    }
}
