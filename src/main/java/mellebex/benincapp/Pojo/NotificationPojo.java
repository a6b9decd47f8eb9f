package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Push registration of this app install: the messaging token, the platform name and the tags
 * (the devices whose notifications are wanted).
 */
public class NotificationPojo {
    @Expose
    @SerializedName("Token")
    private String token;
    @Expose
    @SerializedName("Platform")
    private String platform;
    @Expose
    @SerializedName("Tags")
    private String[] tags;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
