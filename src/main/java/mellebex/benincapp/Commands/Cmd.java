/*
 * Gson data classes for the JSON messages exchanged with the hub. Every request type extends
 * BaseRequestCommand, so its JSON carries the c, u, pin and tag keys plus its own, and most reply
 * types extend BaseResponseCommand for c and res. @SerializedName maps each Java field to its
 * short wire key. Gson also includes superclass fields, so subclasses such as Test485 and Save485
 * send everything their parent sends plus wired. All types are non-static inner classes, so
 * creating one in code needs an enclosing Cmd instance, as in cmd.new Move().
 */
package mellebex.benincapp.Commands;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cmd {
    @JsonPropertyOrder({"command", "userID", "pin", "n"})
    public class BaseRequestCommand {
        // @Expose matters only when the Gson instance is built with
        // excludeFieldsWithoutExposeAnnotation; in that mode command is the only field in this
        // file that Gson reads or writes.
        @Expose
        @SerializedName("c")
        public String command;
        @SerializedName("u")
        public int userID;
        @SerializedName("pin")
        public String pin;
        // tag starts at 10 for every request built in code from this base, whereas the MGCmd
        // requests use 0 or 1.
        @SerializedName("tag")
        public int tag = 10;
    }

    /**
     * Common reply shape: command holds the c key and result holds res; a key absent from the JSON
     * leaves the field at its Java default, so a missing res reads as 0.
     */
    public class BaseResponseCommand {
        @SerializedName("c")
        public String command;
        @SerializedName("res")
        public int result;
    }

    /**
     * Setup request with hub name, new pin under set_pin, icon id, eth and type, Wi-Fi credentials
     * with the security mode as an int, and bootloader and firmware version strings; with Gson's
     * default settings, null strings are left out of the JSON.
     */
    public class ConfigHub extends BaseRequestCommand {
        @SerializedName("name")
        public String nameHub;
        @SerializedName("set_pin")
        public String setPin;
        @SerializedName("icon")
        public int idIcon;
        @SerializedName("eth")
        public int eth;
        @SerializedName("type")
        public int type;
        @SerializedName("wifi_ssid")
        public String wifiSSID;
        @SerializedName("wifi_sec")
        public int wifiSecurity;
        @SerializedName("wifi_pwd")
        public String wifiPwd;
        @SerializedName("boot_ver")
        public String boot_ver;
        @SerializedName("fw_ver")
        public String fw_ver;
    }

    /**
     * Adds no keys, so only the base fields and the c value set by the caller make up the message;
     * CheckPin, GetStatesDev, Get433ChUsed and GetWifi have the same empty shape.
     */
    public class ConfigDone extends BaseRequestCommand {

    }

    /**
     * targetUser goes out under t_u and is a long here and in DeleteUser but an int in CheckUser,
     * so only the first two accept values beyond the int range.
     */
    public class AddUser extends BaseRequestCommand {
        @SerializedName("t_u")
        public long targetUser;
        @SerializedName("role_tu")
        public int roleTargetUser;
    }

    public class CheckUser extends BaseRequestCommand {
        @SerializedName("t_u")
        public int targetUser;
    }

    public class CheckPin extends BaseRequestCommand {

    }

    /**
     * Same name, set_pin and icon keys as ConfigHub, without the network and version keys.
     */
    public class SaveHub extends BaseRequestCommand {
        @SerializedName("name")
        public String nameHub;
        @SerializedName("set_pin")
        public String setPin;
        @SerializedName("icon")
        public int idIcon;
    }
    public class DeleteUser extends BaseRequestCommand {
        @SerializedName("t_u")
        public long targetUser;
    }
    /**
     * Names one device by id_dev; RDevice carries the same id_dev key among its fields.
     */
    public class GetDev extends BaseRequestCommand {
        @SerializedName("id_dev")
        public int idDevice;
    }
    public class DeleteDev extends BaseRequestCommand {
        @SerializedName("id_dev")
        public int idDevice;
    }
    /**
     * Device detail reply that does not extend BaseResponseCommand: it names its result field res
     * instead of result but maps to the same c and res keys, and ser_dev is an int here while the
     * 868 messages carry it as a long.
     */
    public class RDevice  {
        @SerializedName("c")
        public String command;
        @SerializedName("res")
        public int res;
        @SerializedName("fw_ver_str")
        public String firmW;
        @SerializedName("id_dev")
        public int idDevice;
        @SerializedName("type_dev")
        public int typeDev;
        @SerializedName("type")
        public int type;
        @SerializedName("cat")
        public int category;
        @SerializedName("channel")
        public int channel;
        @SerializedName("ser_dev")
        public int serialDevice;
        @SerializedName("time")
        public int time;
        @SerializedName("name")
        public String name;
    }
    /**
     * Lists device ids as an int array under devs; Gson leaves the field null when the key is
     * missing and gives an empty array for [].
     */
    public class RListDev  {
        @SerializedName("c")
        public String command;
        @SerializedName("res")
        public int res;
        @SerializedName("devs")
        public int[] id_devices;
    }
    public class GetStatesDev extends BaseRequestCommand {

    }
    /**
     * states is an array of StateDev, each pairing an id_dev with its integer state.
     */
    public class RGetStateDev extends BaseResponseCommand {
        @SerializedName("states")
        public StateDev[] states;
    }
    public class StateDev {
        @SerializedName("id_dev")
        public int idDev;
        @SerializedName("state")
        public int state;
    }
    /**
     * Targets a device by id_dev; dir is a plain int with no range checked here.
     */
    public class Move extends BaseRequestCommand {
        @SerializedName("id_dev")
        public int idDevice;
        @SerializedName("dir")
        public int direction;
    }
    /**
     * Test433 and StartAccoppiamento433 share the ser_dev and type keys, and the pairing start
     * adds time; ser_dev is an int for the 433 messages.
     */
    public class Test433 extends BaseRequestCommand {
        @SerializedName("ser_dev")
        public int serialeDev;
        @SerializedName("type")
        public int type;
    }
    public class StartAccoppiamento433 extends BaseRequestCommand {
        @SerializedName("ser_dev")
        public int serialeDev;
        @SerializedName("type")
        public int type;
        @SerializedName("time")
        public int time;
    }
    /**
     * Saves a 433 device with serial, id, type, category and name; RSave433 carries an id_dev
     * back.
     */
    public class Save433 extends BaseRequestCommand {
        @SerializedName("ser_dev")
        public int serialDevice;
        @SerializedName("id_dev")
        public int idDevice;
        @SerializedName("type")
        public int type;
        @SerializedName("cat")
        public int category;
        @SerializedName("name")
        public String name;
    }
    public class RSave433 extends BaseResponseCommand {
        @SerializedName("id_dev")
        public int idDevice;
    }
    public class Get433ChUsed extends BaseRequestCommand {

    }
    /**
     * channels holds the used channel numbers as ints.
     */
    public class RGet433ChUsed extends BaseResponseCommand {
        @SerializedName("channels")
        public int[] channelsUsed;
    }
    /**
     * n travels under its own key, which several 868, 485 and local messages also carry.
     */
    public class StartAccoppiamento868 extends BaseRequestCommand {
        @SerializedName("n")
        public int n;
    }
    /**
     * wired is the only key beyond the base fields.
     */
    public class StartAccopiamento485 extends BaseRequestCommand {
        @SerializedName("wired")
        public int wired;
    }
    /**
     * No keys beyond c and res.
     */
    public class RAcc868 extends BaseResponseCommand {

    }
    /**
     * Sends ser_dev as a long together with type, channel, time and n; Test485 inherits all of
     * them and adds wired, so one JSON object holds both sets.
     */
    public class Test868 extends BaseRequestCommand {
        @SerializedName("ser_dev")
        public long serialDevice;
        @SerializedName("type")
        public int type;
        @SerializedName("channel")
        public int channel;
        @SerializedName("time")
        public int time;
        @SerializedName("n")
        public int n;
    }
    public class Test485 extends Test868 {
        @SerializedName("wired")
        public int wired;
    }
    /**
     * Two-channel save: the _c1 and _c2 keys describe two channels of one ser_dev in a single
     * request. Save868_1 and Save868_2 each carry only one of the two groups, and each 485 variant
     * inherits its 868 parent and adds wired.
     */
    public class Save868 extends BaseRequestCommand {
        @SerializedName("ser_dev")
        public long serialDevice;
        @SerializedName("type_c1")
        public int typeC1;
        @SerializedName("name_c1")
        public String nameC1;
        @SerializedName("cat_c1")
        public int catC1;
        @SerializedName("time_c1")
        public int timeC1;
        @SerializedName("id_dev_c1")
        public int idDeviceC1;
        @SerializedName("type_c2")
        public int typeC2;
        @SerializedName("name_c2")
        public String nameC2;
        @SerializedName("cat_c2")
        public int catC2;
        @SerializedName("time_c2")
        public int timeC2;
        @SerializedName("id_dev_c2")
        public int idDeviceC2;
        @SerializedName("n")
        public int n;
    }
    public class Save485 extends Save868  {
        @SerializedName("wired")
        public int wired;
    }
    public class Save868_1 extends BaseRequestCommand {
        @SerializedName("ser_dev")
        public long serialDevice;
        @SerializedName("type_c1")
        public int typeC1;
        @SerializedName("name_c1")
        public String nameC1;
        @SerializedName("cat_c1")
        public int catC1;
        @SerializedName("time_c1")
        public int timeC1;
        @SerializedName("id_dev_c1")
        public int idDeviceC1;
        @SerializedName("n")
        public int n;
    }
    public class Save485_1 extends Save868_1  {
        @SerializedName("wired")
        public int wired;
    }
    public class Save868_2 extends BaseRequestCommand {
        @SerializedName("ser_dev")
        public long serialDevice;
        @SerializedName("type_c2")
        public int typeC2;
        @SerializedName("name_c2")
        public String nameC2;
        @SerializedName("cat_c2")
        public int catC2;
        @SerializedName("time_c2")
        public int timeC2;
        @SerializedName("id_dev_c2")
        public int idDeviceC2;
        @SerializedName("n")
        public int n;
    }
    public class Save485_2 extends Save868_2  {
        @SerializedName("wired")
        public int wired;
    }
    /**
     * Reply with one device id per channel under id_dev_1 and id_dev_2; if the reply omits a key,
     * the matching field stays 0.
     */
    public class RSave868 extends BaseResponseCommand {
        @SerializedName("id_dev_1")
        public int idDevice1;
        @SerializedName("id_dev_2")
        public int idDevice2;
    }
    public class GetDisc868 extends BaseRequestCommand {
        @SerializedName("n")
        public int n;
    }
    public class RGetDisc868  extends BaseResponseCommand {
        @SerializedName("ver_dev")
        public String versionDevice;
        @SerializedName("hw_ver")
        public int hwVersion;
        @SerializedName("fw_ver")
        public String fwVersion;
        @SerializedName("868_type")
        public int type868;
        @SerializedName("ser_dev")
        public long serialDevice;
    }
    /**
     * Identifies its target by id_dev as a long instead of ser_dev, and has no serial field; the
     * SaveLocal types likewise omit ser_dev.
     */
    public class TestLocal extends BaseRequestCommand {
        @SerializedName("id_dev")
        public long idDevice;
        @SerializedName("type")
        public int type;
        @SerializedName("channel")
        public int channel;
        @SerializedName("time")
        public int time;
        @SerializedName("n")
        public int n;
    }
    /**
     * SaveLocal_2 and SaveLocal_1 each carry one channel group and SaveLocal carries both, with
     * the same key names as the 868 saves; RSaveLocal answers with id_dev_1 and id_dev_2 like
     * RSave868.
     */
    public class SaveLocal_2 extends BaseRequestCommand {
        @SerializedName("type_c2")
        public int typeC2;
        @SerializedName("name_c2")
        public String nameC2;
        @SerializedName("cat_c2")
        public int catC2;
        @SerializedName("time_c2")
        public int timeC2;
        @SerializedName("id_dev_c2")
        public int idDeviceC2;
        @SerializedName("n")
        public int n;
    }
    public class SaveLocal_1 extends BaseRequestCommand {
        @SerializedName("type_c1")
        public int typeC1;
        @SerializedName("name_c1")
        public String nameC1;
        @SerializedName("cat_c1")
        public int catC1;
        @SerializedName("time_c1")
        public int timeC1;
        @SerializedName("id_dev_c1")
        public int idDeviceC1;
        @SerializedName("n")
        public int n;
    }
    public class SaveLocal extends BaseRequestCommand {
        @SerializedName("type_c1")
        public int typeC1;
        @SerializedName("name_c1")
        public String nameC1;
        @SerializedName("cat_c1")
        public int catC1;
        @SerializedName("time_c1")
        public int timeC1;
        @SerializedName("id_dev_c1")
        public int idDeviceC1;
        @SerializedName("type_c2")
        public int typeC2;
        @SerializedName("name_c2")
        public String nameC2;
        @SerializedName("cat_c2")
        public int catC2;
        @SerializedName("time_c2")
        public int timeC2;
        @SerializedName("id_dev_c2")
        public int idDeviceC2;
        @SerializedName("n")
        public int n;
    }
    public class RSaveLocal extends BaseResponseCommand {
        @SerializedName("id_dev_1")
        public int idDevice1;
        @SerializedName("id_dev_2")
        public int idDevice2;
    }

    public class GetWifi extends BaseRequestCommand{};
    public class ApsElem{
        @SerializedName("id")
        public String id;
        @SerializedName("sec")
        public int sec;
    }
    /**
     * Wi-Fi scan reply with no res key: aps is an array of ApsElem, each an id string and an int
     * security code, and eth is a string here though ConfigHub sends eth as an int.
     */
    public class RGetWifi {
        @SerializedName("c")
        public String command;
        @SerializedName("aps")
        public ApsElem[] aps;
        @SerializedName("eth")
        public String eth;
    }
    /**
     * Hub info reply, also outside BaseResponseCommand: serial string, name, icon, type, m868 and
     * state as ints, and firmware and bootloader version strings.
     */
    public class RInfo {
        @SerializedName("c")
        public String command;
        @SerializedName("res")
        public int res;
        @SerializedName("ser")
        public String seriale;
        @SerializedName("name")
        public String name;
        @SerializedName("icon")
        public int icon;
        @SerializedName("type")
        public int type;
        @SerializedName("m868")
        public int m868;
        @SerializedName("state")
        public int state;
        @SerializedName("fw_ver")
        public String fw_ver;
        @SerializedName("boot_ver")
        public String boot_ver;
    }
}
