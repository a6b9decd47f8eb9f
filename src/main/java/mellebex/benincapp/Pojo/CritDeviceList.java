/*
 * Wraps the JSON array under the key dispositivi as a list of CritDispObj entries; the list stays
 * null when the key is absent.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CritDeviceList {
    @SerializedName("dispositivi")
    private List<CritDispObj> dispositivi;

    public List<CritDispObj> getDispositivi() {
        return dispositivi;
    }

    public void setDispositivi(List<CritDispObj> dispositivi) {
        this.dispositivi = dispositivi;
    }
}
