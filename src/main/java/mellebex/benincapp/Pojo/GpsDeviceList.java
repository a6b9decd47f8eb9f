/*
 * Wraps the JSON array under the key dispositivi as a list of GpsDeviceObj entries; the list stays
 * null when the key is absent.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GpsDeviceList {
    @SerializedName("dispositivi")
    private List<GpsDeviceObj> dispositivi;

    public List<GpsDeviceObj> getDispositivi() {
        return dispositivi;
    }

    public void setDispositivi(List<GpsDeviceObj> dispositivi) {
        this.dispositivi = dispositivi;
    }
}
