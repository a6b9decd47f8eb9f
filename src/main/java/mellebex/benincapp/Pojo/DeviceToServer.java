/*
 * Extends DeviceOnServer with the hub id, the firmware version and a nested NotificationPojo,
 * which Gson writes as an embedded JSON object under notificationModel.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

public class DeviceToServer extends DeviceOnServer {

    /**
     * The hub is identified here by an int id, whereas AuthMovePojo and CritDispObj carry it as a
     * serial string.
     */
    @SerializedName("IdHub")
    private int idHub;
    @SerializedName("FWVer")
    private String fWVer;
    @SerializedName("notificationModel")
    private NotificationPojo notificationModel;

    public int getIdHub() {
        return idHub;
    }

    public void setIdHub(int idHub) {
        this.idHub = idHub;
    }

    public String getfWVer() {
        return fWVer;
    }

    public void setfWVer(String fWVer) {
        this.fWVer = fWVer;
    }

    public NotificationPojo getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(NotificationPojo notificationModel) {
        this.notificationModel = notificationModel;
    }
}
