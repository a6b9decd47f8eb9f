/*
 * Wraps the FasciaToServer array under the JSON key fasce, left null when the key is missing.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultFasce {
    @Expose
    @SerializedName("fasce")
    private FasciaToServer[] fasce;

    public FasciaToServer[] getFasce() {
        return fasce;
    }

    public void setFasce(FasciaToServer[] fasce) {
        this.fasce = fasce;
    }
}
