/*
 * Gson holder for a login reply; keys absent from the JSON leave 0 or null in the fields.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the login and change-password calls. The user is present only when the login is
 * accepted.
 */
public class ResultLogin {
    @Expose
    @SerializedName("ResCode")
    private int resCode;
    /**
     * A double, so a fractional number of minutes is kept.
     */
    @Expose
    @SerializedName("MinToWait")
    private double minToWait;
    /**
     * An int here, while the nested User carries its Id as a Long.
     */
    @Expose
    @SerializedName("ID")
    private int id;
    @Expose
    @SerializedName("Token")
    private String token;
    /**
     * Null when the reply has no User key, so check it before reading its fields.
     */
    @Expose
    @SerializedName("User")
    private User user;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public double getMinToWait() {
        return minToWait;
    }

    public void setMinToWait(double minToWait) {
        this.minToWait = minToWait;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
