package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON text held in the description of a move reply: {"res":n}, where 1 means done.
 */
public class ResultMove {
    @SerializedName("res")
    private int res;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
