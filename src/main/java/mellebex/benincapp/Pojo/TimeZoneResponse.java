package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One time zone of the server list. isYours is 1 for the zone the phone asked with, else 0.
 */
public class TimeZoneResponse {
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("DisplayName")
    private String displayName;
    @Expose
    @SerializedName("IsYours")
    private int isYours;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getIsYours() {
        return isYours;
    }

    public void setIsYours(int isYours) {
        this.isYours = isYours;
    }
}
