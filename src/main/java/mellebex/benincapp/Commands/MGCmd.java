/*
 * Gson data classes for the JSON messages of the MG devices, laid out like Cmd: requests extend
 * BaseCmd for the c, u, pin and tag keys, and the replies other than BaseResponseCommand stand
 * alone. BaseCmd starts with userID -1, an empty pin and tag 0, and most subclasses set tag to 1
 * in a constructor that runs after those field initializers. As in Cmd, every class is a
 * non-static inner class and needs an enclosing MGCmd instance to be created in code.
 */
package mellebex.benincapp.Commands;

import com.google.gson.annotations.SerializedName;

public class MGCmd {
    public class BaseCmd {
        @SerializedName("c")
        public String command;
        @SerializedName("u")
        public int userID = -1;
        @SerializedName("pin")
        public String pin = "";
        /**
         * No initializer, so tag is 0 unless a subclass constructor sets it; StatusCmd sets
         * nothing and goes out with tag 0.
         */
        @SerializedName("tag")
        public int tag;
    }
    public class BaseResponseCommand {
        @SerializedName("c")
        public String command;
        @SerializedName("res")
        public int result;
    }
    /**
     * ConfigHub and ConfigMgw have the same keys and both set tag 1; only the class and the c
     * value the caller sets tell them apart.
     */
    public class ConfigHub extends BaseCmd {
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
        public ConfigHub()
        {
            tag = 1;
        }
    }

    public class ConfigMgw extends BaseCmd {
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
        public ConfigMgw()
        {
            tag = 1;
        }
    }
    /**
     * is_on is sent as an int and start_time as a long.
     */
    public class StartStopLogCmd extends BaseCmd {
        @SerializedName("is_on")
        public int inon;
        @SerializedName("start_time")
        public long start_time;
        public StartStopLogCmd()
        {
            tag = 1;
        }
    }
    /**
     * first and num are longs, so values beyond the int range can be sent.
     */
    public class GetLogCmd extends BaseCmd {
        @SerializedName("first")
        public long first;
        @SerializedName("num")
        public long num;
        public GetLogCmd()
        {
            tag = 1;
        }
    }
    /**
     * Not a BaseCmd: it declares its own tag starting at 1 and keeps the fw_ver string in
     * versione.
     */
    public class Info {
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
        @SerializedName("state")
        public int state;
        @SerializedName("fw_ver")
        public String versione;
        @SerializedName("tag")
        public int tag = 1;
    }

    /**
     * num_chunk and tot_chunk are ints and chunk is a string, so each message holds one chunk
     * together with its position and the total count.
     */
    public class MGBootL extends BaseCmd {
        @SerializedName("num_chunk")
        public int num_chunk;
        @SerializedName("tot_chunk")
        public int tot_chunk;
        @SerializedName("chunk")
        public String chunk;
        public MGBootL() {
            tag = 1;
        }
    }

    /**
     * force is an int, and par goes out under the one-letter key p.
     */
    public class BridgeCmd extends BaseCmd {
        @SerializedName("force")
        public int force;
        @SerializedName("p")
        public String par;
        public BridgeCmd(){tag = 1;}
    }

    public class StatusCmd extends BaseCmd {
        @SerializedName("enable")
        public int enable;
    }

    public class GetWifi extends BaseCmd{
        public GetWifi()
        {
            tag = 1;
        }
    }

    /**
     * Same shape as ApsElem and RGetWifi in Cmd, but they are separate types, so a value parsed
     * into one cannot be assigned to the other.
     */
    public class ApsElem{
        @SerializedName("id")
        public String id;
        @SerializedName("sec")
        public int sec;
    }

    public class RGetWifi {
        @SerializedName("c")
        public String command;
        @SerializedName("aps")
        public ApsElem[] aps;
        @SerializedName("eth")
        public String eth;
    }
}
