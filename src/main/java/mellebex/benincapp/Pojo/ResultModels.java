package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Generic reply of the web service: a result code and a description. The description may itself
 * hold JSON text, for example {"res":1}.
 */
public class ResultModels {
    @Expose
    @SerializedName("ResCode")
    private int code;
    @Expose
    @SerializedName("ResDescr")
    private String desc;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
