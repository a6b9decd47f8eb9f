/*
 * Identifies one device by id, type and hub serial, with JSON keys equal to the field names;
 * PreferredsList holds a list of these.
 */
package mellebex.benincapp.Pojo;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreferredObj {
    /**
     * Without a no-argument constructor, Gson creates decoded instances without calling this one,
     * so it runs only when code builds an entry directly.
     */
    public PreferredObj(int idDispo, int typeDispo, String serialHub) {
        try {
            this.idDispo = idDispo;
            this.typeDispo = typeDispo;
            this.serialHub = serialHub;
        }
        catch (Exception ex) {
            Log.d("beninca", ex.toString());
        }
    }

    @Expose
    @SerializedName("idDispo")
    private int idDispo;

    @SerializedName("typeDispo")
    private int typeDispo;

    @SerializedName("serialHub")
    private String serialHub;

    public int getIdDispo() {
        return idDispo;
    }

    public void setIdDispo(int idDispo) {
        this.idDispo = idDispo;
    }

    public int getTypeDispo() {
        return typeDispo;
    }

    public void setTypeDispo(int typeDispo) {
        this.typeDispo = typeDispo;
    }

    public String getSerialHub() {
        return serialHub;
    }

    public void setSerialHub(String serialHub) {
        this.serialHub = serialHub;
    }
}
