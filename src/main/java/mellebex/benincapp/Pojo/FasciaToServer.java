/*
 * Represents a Fascia in the shape exchanged with the server: an id, a name, an active flag,
 * arrays of device ids and user ids, and a list of DaysSlot entries under the key DaysSlot, which
 * Gson writes as nested objects.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FasciaToServer {
    @SerializedName("Id")
    private long idFascia;
    @SerializedName("Name")
    private String nameFascia;
    @SerializedName("Active")
    private boolean active;
    /**
     * Both id arrays use Long, so their elements may be null. Gson writes each array as a JSON
     * array and drops a null array from its default output.
     */
    @SerializedName("Devices")
    private Long[] devices;
    @SerializedName("Users")
    private Long[] users;
    @SerializedName("DaysSlot")
    private List<DaysSlot> daysSlot;

    public long getIdFascia() {
        return idFascia;
    }

    public void setIdFascia(long idFascia) {
        this.idFascia = idFascia;
    }

    public String getNameFascia() {
        return nameFascia;
    }

    public void setNameFascia(String nameFascia) {
        this.nameFascia = nameFascia;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Long[] getDevices() {
        return devices;
    }

    public void setDevices(Long[] devices) {
        this.devices = devices;
    }

    public Long[] getUsers() {
        return users;
    }

    public void setUsers(Long[] users) {
        this.users = users;
    }

    public List<DaysSlot> getDaysSlot() {
        return daysSlot;
    }

    public void setDaysSlot(List<DaysSlot> daysSlot) {
        this.daysSlot = daysSlot;
    }
}
