package mellebex.benincapp.Utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shared by the whole app: the session (token, user, id), the current selection in the
 * lists, the set-up in progress and a few fixed keys. ip and port are the hub's address during
 * set-up; they are not final so that a setting can point them elsewhere.
 */
public class Constants {

    /** Turns the debug log on. */
    public static boolean _LOG = false;

    /** Demo mode: screens run on canned in-memory data and skip the server. */
    public static boolean demo = false;

    /** Session token; null or "" when nobody is logged in. */
    public static String token = "";
    /** E-mail of the logged-in user. */
    public static String user;
    public static int userId;
    public static String country;
    public static String cap;
    /** Settings.Secure.ANDROID_ID of this install; its first 8 characters build the AES keys. */
    public static String android_id;

    /** Position in ExpandableListDataHubHome of the hub last opened. */
    public static int lastHubClicked;
    public static String lastSerialClicked;
    public static int lastWifiClicked;

    /** Device and user ids checked in the current event, band or link. */
    public static List<Long> devicesList = new ArrayList<Long>();
    public static List<Long> usersList = new ArrayList<Long>();

    /** Address and TCP port of the hub reached during set-up. */
    public static String ip = "192.168.4.1";
    public static int port = 1234;
    /** Address pinged to tell whether the network reaches the internet. */
    public static String pingAddress = "8.8.8.8";
    public static String pin;
    public static String serialToSetUp;
    /** 1 set-up without PIN, 2 set-up with the PIN checked. */
    public static int statePreSetUp;
    /** Stops the discovery loops. */
    public static boolean requestInterrupt = false;
    /** The activity in front, for dialogs raised from worker threads. */
    public static Activity inFrontActivity;

    /** The "res" of a good serial_disp reply of a ProUp. */
    public static String proUpOKstring = "1";

    /** Extra that marks the set-up or update of a ProUp (MG) instead of a hub. */
    public static final String INTENT_ISMG = "INTENT_ISMG";

    /**
     * Screens of the phone makers' power managers where the app can be white-listed. None is
     * listed here: Login offers the ones that resolve on the phone.
     */
    public static Intent[] POWERMANAGER_INTENTS = new Intent[]{};
}
