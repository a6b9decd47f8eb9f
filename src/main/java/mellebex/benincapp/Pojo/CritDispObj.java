/*
 * Holds one entry of the dispositivi list read by CritDeviceList: a long id, an int idDispo and
 * the hub serial, each bound to a lowercase JSON key.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CritDispObj {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("idDispo")
    private int idDispo;

    /**
     * Unlike the other two fields, serialHub has package access, so code in this package can set
     * it without the setter.
     */
    @Expose
    @SerializedName("serialHub")
    String serialHub;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdDispo() {
        return idDispo;
    }

    public void setIdDispo(int idDispo) {
        this.idDispo = idDispo;
    }

    public String getSerialHub() {
        return serialHub;
    }

    public void setSerialHub(String serialHub) {
        this.serialHub = serialHub;
    }
}
