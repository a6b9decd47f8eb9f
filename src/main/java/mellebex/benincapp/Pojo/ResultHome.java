/*
 * Wraps the HubOnServer array under the JSON key hubs, left null when the key is missing.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultHome {
    @Expose
    @SerializedName("hubs")
    private HubOnServer[] hubs;

    public HubOnServer[] getHubs() {
        return hubs;
    }

    public void setHubs(HubOnServer[] hubs) {
        this.hubs = hubs;
    }
}
