/*
 * Holds one device record with its lat and lon, distanceToOpen, the hub's serial, pin and name,
 * and the autoCmd flag, each mapped to a JSON key equal to its field name. The ten-argument
 * constructor fills every field at once. getNameHub falls back to the hub serial when no hub name
 * is set, so callers get a hub label whenever either value is present.
 */
package mellebex.benincapp.Pojo;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GpsDeviceObj {

    /**
     * With no no-argument constructor, Gson builds decoded instances without running this
     * constructor, so those objects get their values only from the JSON keys.
     */
    public GpsDeviceObj(int idDispo, String name, int typeDispo, String serialHub,
                        Double lat, Double lon, int distanceToOpen,
                        String pinHub, boolean autoCmd, String nameHub) {
        try {
            this.idDispo = idDispo;
            this.name = name;
            this.typeDispo = typeDispo;
            this.serialHub = serialHub;
            this.lat = lat;
            this.lon = lon;
            this.distanceToOpen = distanceToOpen;
            this.pinHub = pinHub;
            this.autoCmd = autoCmd;
            this.nameHub = nameHub;
        } catch (Exception ex) {
            Log.d("beninca", ex.toString());
        }
    }

    @SerializedName("distanceToOpen")
    private int distanceToOpen;

    @SerializedName("pinHub")
    private String pinHub;

    @Expose
    @SerializedName("idDispo")
    private int idDispo;

    @SerializedName("typeDispo")
    private int typeDispo;

    @SerializedName("serialHub")
    private String serialHub;

    /**
     * Boxed Double, so lat and lon can be null when the key is absent or null, and unboxing them
     * into a double then throws.
     */
    @SerializedName("lat")
    private Double lat;

    @SerializedName("lon")
    private Double lon;

    @SerializedName("name")
    private String name;

    @SerializedName("autoCmd")
    private boolean autoCmd = false;

    @SerializedName("nameHub")
    private String nameHub;

    public int getIdDispo() {
        return idDispo;
    }

    public void setIdDispo(int idDispo) {
        this.idDispo = idDispo;
    }

    public int getTypeDispo() {
        return typeDispo;
    }

    public void setTypeDispo(int typeDispo) {
        this.typeDispo = typeDispo;
    }

    public String getSerialHub() {
        return serialHub;
    }

    public void setSerialHub(String serialHub) {
        this.serialHub = serialHub;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public int getDistanceToOpen() {
        return distanceToOpen;
    }

    public void setDistanceToOpen(int distanceToOpen) {
        this.distanceToOpen = distanceToOpen;
    }

    public String getPinHub() {
        return pinHub;
    }

    public void setPinHub(String pinHub) {
        this.pinHub = pinHub;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAutoCmd() {
        return autoCmd;
    }

    public void setAutoCmd(boolean autoCmd) {
        this.autoCmd = autoCmd;
    }

    /**
     * Falls back to serialHub only when nameHub is null: nameHub null with serialHub "4012"
     * returns "4012", while any non-null nameHub is returned unchanged.
     */
    public String getNameHub() {
        if (nameHub == null)
            return serialHub;
        return nameHub;
    }

    public void setNameHub(String nameHub) {
        this.nameHub = nameHub;
    }
}
