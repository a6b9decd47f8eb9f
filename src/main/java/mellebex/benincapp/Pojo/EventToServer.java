/*
 * Represents an event in the shape exchanged with the server: an id, a name, an active flag, an
 * action code, the device ids it targets, a unique flag with a date string, and a list of
 * DaysToServer entries. Gson writes the Long array and the list as JSON arrays, with each day as a
 * nested object.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventToServer {
    @SerializedName("Id")
    private long idEvento;
    @SerializedName("Name")
    private String nameEvent;
    @SerializedName("Active")
    private boolean active;
    @SerializedName("EventAction")
    private int action;
    /**
     * Using Long[] instead of long[] lets elements be null. A null array is left out of Gson's
     * default output instead of being sent as an empty array.
     */
    @SerializedName("Devices")
    private Long[] devices;
    @SerializedName("Unique")
    private boolean unique;
    @SerializedName("Date")
    private String date;
    @SerializedName("Days")
    private List<DaysToServer> days;

    public long getIdEvento() {
        return idEvento;
    }

    public void setIdEvento(long idEvento) {
        this.idEvento = idEvento;
    }

    public String getNameEvent() {
        return nameEvent;
    }

    public void setNameEvent(String nameEvent) {
        this.nameEvent = nameEvent;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }


    public Long[] getDevices() {
        return devices;
    }

    public void setDevices(Long[] devices) {
        this.devices = devices;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<DaysToServer> getDays() {
        return days;
    }

    public void setDays(List<DaysToServer> days) {
        this.days = days;
    }
}
