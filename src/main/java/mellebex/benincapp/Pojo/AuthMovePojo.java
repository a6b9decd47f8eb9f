/*
 * Carries a hub move request as JSON: the login fields inherited from LoginPojo plus the hub
 * serial, hub pin, device id and a direction value, each written under the capitalised key given
 * in its @SerializedName.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthMovePojo extends LoginPojo {

    @Expose
    @SerializedName("SerialHub")
    private String serialHub;
    @SerializedName("PinHub")
    private  String pinHub;
    @SerializedName("IdDispo")
    private long idDispo;
    /**
     * direction is a plain int with no range check here; when the key is absent from parsed JSON
     * it stays 0.
     */
    @SerializedName("Direction")
    private int direction;

    public String getSerialHub() {
        return serialHub;
    }

    public void setSerialHub(String serialHub) {
        this.serialHub = serialHub;
    }

    public String getPinHub() {
        return pinHub;
    }

    public void setPinHub(String pinHub) {
        this.pinHub = pinHub;
    }

    public long getIdDispo() {
        return idDispo;
    }

    public void setIdDispo(long idDispo) {
        this.idDispo = idDispo;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
