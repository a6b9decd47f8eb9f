/*
 * Gson holder for one hub user row, with every field marked @Expose.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user of a hub as the server lists it. idType: 0 master, 1 user, 2 guest.
 */
public class UsersHubOnServer {
    @Expose
    @SerializedName("Username")
    private String username;
    /**
     * A reply without IdType leaves 0 here, which reads as master.
     */
    @Expose
    @SerializedName("IdType")
    private int idType;
    /**
     * Boxed Long, so a missing UsrId stays null rather than 0.
     */
    @Expose
    @SerializedName("UsrId")
    private Long usrId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getIdType() {
        return idType;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    public Long getUsrId() {
        return usrId;
    }

    public void setUsrId(Long usrId) {
        this.usrId = usrId;
    }
}
