/*
 * Wraps the TimeZoneResponse array found under the JSON key timezones into the field timeZones,
 * null when that key is absent.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultTimeZones {
    @Expose
    @SerializedName("timezones")
    private TimeZoneResponse[] timeZones;

    public TimeZoneResponse[] getTimeZones() {
        return timeZones;
    }

    public void setTimeZones(TimeZoneResponse[] timeZones) {
        this.timeZones = timeZones;
    }
}
