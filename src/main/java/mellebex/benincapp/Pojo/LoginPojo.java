/*
 * Plain holder whose fields are all marked @Expose, so Gson writes them even when it is set to
 * take only exposed fields.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Credentials sent to the login, forgot-password and change-device calls. The password is sent
 * already encrypted; the notification model is nested under "notificationModel".
 */
public class LoginPojo {
    /**
     * Field names differ from the keys: user goes out as "Username", pwd as "Password".
     */
    @Expose
    @SerializedName("Username")
    private String user;
    @Expose
    @SerializedName("Password")
    private String pwd;
    @Expose
    @SerializedName("DeviceId")
    private String deviceId;
    /**
     * Written as a nested JSON object; with Gson's default settings a null value leaves the key
     * out.
     */
    @Expose
    @SerializedName("notificationModel")
    private NotificationPojo notificationModel;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public NotificationPojo getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(NotificationPojo notificationModel) {
        this.notificationModel = notificationModel;
    }
}
