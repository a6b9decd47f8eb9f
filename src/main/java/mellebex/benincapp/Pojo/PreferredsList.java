/*
 * Wraps the list found under the JSON key preferiti; it stays null when the key is absent or null.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PreferredsList {
    public List<PreferredObj> getPreferiti() {
        return preferiti;
    }

    public void setPreferiti(List<PreferredObj> preferiti) {
        this.preferiti = preferiti;
    }

    @SerializedName("preferiti")
    private List<PreferredObj> preferiti;
}
