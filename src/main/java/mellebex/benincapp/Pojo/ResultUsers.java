/*
 * Wraps the UsersHubOnServer array under the JSON key users; it stays null when the key is
 * missing.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultUsers {
    @Expose
    @SerializedName("users")
    private UsersHubOnServer[] users;

    public UsersHubOnServer[] getUsers() {
        return users;
    }

    public void setUsers(UsersHubOnServer[] users) {
        this.users = users;
    }
}
