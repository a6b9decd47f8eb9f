/*
 * Models a hub as the app keeps it: serial, display name, icon, pin, versions, ip, flags for local
 * use and pin check, and the hub's device list. setDispositivi sorts the incoming list by name
 * before storing it. getScens filters that stored list on each call without changing it.
 * getMGSerial and isMG both read serial, and getMGSerial needs it set before it is called.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HubObj {

    private int id;

    @SerializedName("serial")
    private String serial;

    @SerializedName("nameHub")
    private String nameHub;

    @SerializedName("iconHub")
    private int iconHub;

    private int typeHub ;

    @SerializedName("pin")
    private String pin;

    @SerializedName("boot_ver")
    private String boot_ver;

    @SerializedName("fw_ver")
    private String fw_ver;

    private boolean local;

    private boolean pinVerified;

    @Expose(serialize = false, deserialize = false)
    private List<DispoObj> dispositivi;

    @Expose(serialize = false, deserialize = false)
    private int userRole;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameHub() {
        return nameHub;
    }

    public void setNameHub(String nameHub) {
        this.nameHub = nameHub;
    }

    public int getTypeHub() {
        return typeHub;
    }

    public void setTypeHub(int typeHub) {
        this.typeHub = typeHub;
    }


    public List<DispoObj> getDispositivi() {
        return dispositivi;
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered too, comparing lower-cased
     * names: "beta", "Alpha" becomes "Alpha", "beta". Any exception, such as from a null list or a
     * device with a null name, is swallowed and the list is stored as given.
     */
    public void setDispositivi(List<DispoObj> dispositivi) {
        try {
            Collections.sort(dispositivi, new Comparator<DispoObj>() {
                @Override
                public int compare(final DispoObj o1, final DispoObj o2) {
                    return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                }
            });
        } catch (Exception ignored) {

        }
        this.dispositivi = dispositivi;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * Adds the "MG" prefix only when it is missing: "1234" gives "MG1234", while "MG1234" stays as
     * it is.
     */
    public String getMGSerial() {
        if (serial.startsWith("MG")) {
            return serial;
        }
        return "MG" + serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getIconHub() {
        return iconHub;
    }

    public void setIconHub(int iconHub) {
        this.iconHub = iconHub;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isPinVerified() {
        return pinVerified;
    }

    public void setPinVerified(boolean pinVerified) {
        this.pinVerified = pinVerified;
    }

    @SerializedName("ip")
    private String ip;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getFw_ver() {
        return fw_ver;
    }

    public void setFw_ver(String fw_ver) {
        this.fw_ver = fw_ver;
    }

    public String getBoot_ver() {
        return boot_ver;
    }

    public void setBoot_ver(String boot_ver) {
        this.boot_ver = boot_ver;
    }

    /**
     * Returns a new list on each call, empty when no devices are set, holding the devices of type
     * 3 in stored order.
     */
    public List<DispoObj> getScens() {
        List<DispoObj> outs = new ArrayList<>();
        if (dispositivi == null)
            return outs;
        for (int i = 0; i < dispositivi.size(); i++) {
            if (dispositivi.get(i).getType() == 3)
                outs.add(dispositivi.get(i));
        }
        return outs;
    }

    // A serial that is not purely numeric belongs to an MG hub
    public boolean isMG() {
        if (serial == null)
            return false;
        // Long.parseLong accepts an optional sign, so "+12" counts as numeric and gives false; a
        // 20-digit number overflows long, throws, and gives true.
        try {
            Long.parseLong(serial);
            return false;
        }
        catch (Exception ex) {
            return true;
        }

    }

}
