/*
 * Extends the server hub model with pin, firmware and boot versions, state, time zone, a SetPin
 * value and a notification model. Gson also writes inherited fields, so one object produces the
 * whole upload body.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

public class HubOnServerUpload extends HubOnServer {

    @SerializedName("Pin")
    private String pin;

    @SerializedName("FWVer")
    private String fwVer;

    /**
     * The key BootVer differs from the inherited BootVersion, so both appear in the JSON without
     * the duplicate-name clash that Gson rejects.
     */
    @SerializedName("BootVer")
    private String BootVer;

    /**
     * Boxed so that an unset state stays null; Gson skips null fields on output unless it is
     * configured to serialize nulls.
     */
    @SerializedName("IdState")
    private Integer idState;

    @SerializedName("TimeZone")
    private String timeZone;

    @SerializedName("SetPin")
    private String setPin;

    @SerializedName("notificationModel")
    private NotificationPojo notificationModel;

    public NotificationPojo getNotificationModel() {
        return notificationModel;
    }

    public void setNotificationModel(NotificationPojo notificationModel) {
        this.notificationModel = notificationModel;
    }

    public int getIdState() {
        return idState;
    }

    public void setIdState(Integer idState) {
        this.idState = idState;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getSetPin() {
        return setPin;
    }

    public void setSetPin(String setPin) {
        this.setPin = setPin;
    }

    public String getBootVer() {
        return BootVer;
    }

    public void setBootVer(String bootVer) {
        BootVer = bootVer;
    }
}
