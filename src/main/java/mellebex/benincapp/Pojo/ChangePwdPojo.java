/*
 * Adds the old password, under the JSON key OldPassword, to the login fields inherited from
 * LoginPojo.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePwdPojo extends LoginPojo{

    @Expose
    @SerializedName("OldPassword")
    private String oldPwd;


    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }
}
