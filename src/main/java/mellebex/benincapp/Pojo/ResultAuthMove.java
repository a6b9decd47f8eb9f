/*
 * Holds a server reply with an id, two result codes, a token and a user type, each marked @Expose
 * so it is kept by a Gson that requires the annotation.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultAuthMove {
    @Expose
    @SerializedName("ID")
    private int id;

    @Expose
    @SerializedName("ResCode")
    private int resCode;

    @Expose
    @SerializedName("ResCodeMove")
    private int resCodeMove;

    @Expose
    @SerializedName("Token")
    private String token;
    /**
     * Reads the JSON key Ruolo into userType; ints default to zero when their key is absent, which
     * cannot be told apart from a zero that was sent.
     */
    @Expose
    @SerializedName("Ruolo")
    private int userType;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResCodeMove() {
        return resCodeMove;
    }

    public void setResCodeMove(int resCodeMove) {
        this.resCodeMove = resCodeMove;
    }
}
