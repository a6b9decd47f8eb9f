/*
 * Plain Gson holder whose fields are all marked @Expose, used both to build request bodies and to
 * read a reply. The id is a boxed Long and the four flags are primitive booleans, which decides
 * what is sent for unset values.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An account as sent to sign-up and consent renewal, and as returned inside the login reply. The
 * password is sent already encrypted.
 */
public class User {
    /**
     * A Long, so it can stay null; with Gson's default settings a null id is left out of the body.
     */
    @Expose
    @SerializedName("Id")
    private Long id;
    @Expose
    @SerializedName("Username")
    private String username;
    /**
     * Whatever string is set here is sent as is; no encoding happens in this class.
     */
    @Expose
    @SerializedName("Password")
    private String password;
    @Expose
    @SerializedName("DeviceId")
    private String deviceId;
    /**
     * Country, postal code and language are free strings, with no check on format here.
     */
    @Expose
    @SerializedName("Country")
    private String country;
    @Expose
    @SerializedName("PostalCode")
    private String postalCode;
    @Expose
    @SerializedName("Lang")
    private String lang;
    /**
     * Primitive flags default to false and are always written, so an unset consent goes out as
     * false rather than missing.
     */
    @Expose
    @SerializedName("FlagMarketing")
    private boolean flagMarketing;
    @Expose
    @SerializedName("FlagNewsletter")
    private boolean flagNewsletter;
    @Expose
    @SerializedName("FlagPartner")
    private boolean flagPartner;
    @Expose
    @SerializedName("FlagProfilazione")
    private boolean flagProfilazione;

    /**
     * Returns null, not 0, when no id was set or received.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * The accessor names keep the spelling the callers use; the wire keys are the ones above.
     */
    public boolean isFlagMarketing() {
        return flagMarketing;
    }

    public void setFlagMarketing(boolean flagMarketing) {
        this.flagMarketing = flagMarketing;
    }

    public boolean isFlagNewsletter() {
        return flagNewsletter;
    }

    public void setFlagNewsletter(boolean flagNewsletter) {
        this.flagNewsletter = flagNewsletter;
    }

    public boolean isFlagPartner() {
        return flagPartner;
    }

    public void setFlagPartner(boolean flagPartner) {
        this.flagPartner = flagPartner;
    }

    public boolean isFlagProfilazione() {
        return flagProfilazione;
    }

    public void setFlagProfilazione(boolean flagProfilazione) {
        this.flagProfilazione = flagProfilazione;
    }
}
