/*
 * Wraps the DeviceStates array under the JSON key states; the array stays null when the key is
 * absent.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultDevStates {
    @Expose
    @SerializedName("states")
    private DeviceStates[] DevStates;

    public DeviceStates[] getDevStates() {
        return DevStates;
    }

    public void setDevStates(DeviceStates[] devStates) {
        DevStates = devStates;
    }
}
