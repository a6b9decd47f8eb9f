/*
 * Plain stand-in for a hub / ProUp (MG) device, for runs and tests on 127.0.0.1. It is not the
 * device: it keeps serial, PIN, settings, users and devices in memory and answers the app's TCP
 * commands from them (Commands/MySocket, MGMySocket). A request is one JSON object ended by "\0";
 * a hub reply is one JSON object with no trailing NUL, a ProUp reply ends with "\0" and echoes the
 * request's "tag". The announcer sends the UDP packet Commands/UDP_Server parses to 127.0.0.1:5678.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class HubServer {

    public static final int UDP_PORT = 5678;
    public static final String DEFAULT_HUB_SERIAL = "12345678";   // 8 chars (announce bytes 3-10)
    public static final String DEFAULT_PROUP_SERIAL = "1234567890"; // 10 chars; the app calls it "MG" + serial
    public static final int DEFAULT_HUB_PORT = 1234;              // Constants.port
    public static final int DEFAULT_PROUP_PORT = 1234;            // MGMySocket._port

    // Commands answered whatever "pin" they carry (info/scan_wifi go out with pin "", config_done
    // with the PIN from before config_hub, MGCmd.BaseCmd always with "").
    static final Set<String> NO_PIN = new HashSet<>(Arrays.asList(
            "info", "scan_wifi", "check_pin", "config_done", "stream_status", "push_fw_mg"));

    public static class Device {
        public int idDev, typeDev, type, cat, channel, time = -1, state;
        public long serDev;
        public String name = "", fwVer = "1.0";
        public final List<int[]> members = new ArrayList<>(); // scenario steps {id_dev, dir}
    }

    public final boolean mg;
    public final int[] ports;
    public String host = "127.0.0.1";
    public String serial, pin = "", name = "", wifiSsid, wifiPwd;
    public int icon, type, m868 = 1, eth, wifiSec;
    public boolean configured;
    public String fwVer = "1.0.0", bootVer = "1.0";
    public String ethAvailable = "0";          // scan_wifi "eth"
    public String okString = "1";              // serial_disp "res" (Constants.proUpOKstring)
    public String serialDispP = "F0008000";    // serial_disp "p": all five device types
    public final Map<Integer, Device> devices = Collections.synchronizedMap(new TreeMap<>());
    public final Map<Long, Integer> users = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public long paired433 = -1, discovered868 = -1, nextSerial868 = 10551297;
    public int fwChunks;

    private final List<ServerSocket> servers = new ArrayList<>();
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<>());
    private volatile boolean announcing;
    private Thread announcer;

    public HubServer(String serial, boolean mg, int port, int... alsoPorts) {
        this.mg = mg;
        this.serial = mg && serial.length() == 12 && serial.startsWith("MG") ? serial.substring(2) : serial;
        this.ports = new int[alsoPorts.length + 1];
        this.ports[0] = port;
        System.arraycopy(alsoPorts, 0, this.ports, 1, alsoPorts.length);
    }

    public static HubServer hub(String serial, int tcpPort) {
        return new HubServer(serial, false, tcpPort);
    }

    /** alsoPorts: the app sends info, get_states, get_scen/save_scen of a ProUp to Constants.port. */
    public static HubServer proUp(String serial, int tcpPort, int... alsoPorts) {
        return new HubServer(serial, true, tcpPort, alsoPorts);
    }

    public synchronized HubServer start() throws IOException {
        for (int p : ports) {
            if (servers.stream().anyMatch(s -> s.getLocalPort() == p)) continue;
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName(host), p));
            servers.add(ss);
            daemon(() -> {
                while (!ss.isClosed()) {
                    try {
                        Socket s = ss.accept();
                        clients.add(s);
                        daemon(() -> serve(s));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
        return this;
    }

    public synchronized void stop() {
        stopAnnounce();
        for (ServerSocket ss : servers) {
            try { ss.close(); } catch (IOException ignored) { }
        }
        servers.clear();
        synchronized (clients) {
            for (Socket s : clients) {
                try { s.close(); } catch (IOException ignored) { }
            }
            clients.clear();
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int b;
            while (true) {
                b = in.read();
                if (b > 0) {
                    buf.write(b);
                    continue;
                }
                String req = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
                buf.reset();
                if (!req.isEmpty()) {
                    // one write: the app reads on until the hub reply is a whole JSON object
                    out.write((handle(req) + (mg ? "\0" : "")).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                if (b < 0) return;
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(s);
        }
    }

    // ---- state helpers for tests ----

    public synchronized Device addDevice(int idDev, int typeDev, int type, int cat, int channel, long serDev, int time, String name) {
        Device d = new Device();
        d.idDev = idDev; d.typeDev = typeDev; d.type = type; d.cat = cat; d.channel = channel;
        d.serDev = serDev; d.time = time; d.name = name;
        devices.put(idDev, d);
        return d;
    }

    public synchronized void setState(int idDev, int state) {
        devices.get(idDev).state = state;
    }

    private int freeId(int from) {
        for (int n = from; ; n++)
            if (!devices.containsKey(n) && (from >= 400 || (n != 50 && n != 51))) return n;
    }

    private static void move(Device d, int dir) {
        d.state = dir == 1 ? 2 : dir == 2 ? 1 : (d.state == 2 ? 1 : 2);
    }

    private static String s(JsonObject q, String k, String def) {
        JsonElement e = q.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private static long l(JsonObject q, String k, long def) {
        JsonElement e = q.get(k);
        try { return e == null || e.isJsonNull() ? def : e.getAsLong(); } catch (Exception x) { return def; }
    }

    private static int i(JsonObject q, String k, int def) {
        return (int) l(q, k, def);
    }

    // ---- protocol ----

    /** Answers one request (JSON text without the NUL); returns the reply without the NUL. */
    public synchronized String handle(String text) {
        requests.add(text);
        JsonObject q;
        try {
            q = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            q = new JsonObject();
        }
        String c = s(q, "c", "");
        received.add(c);
        JsonObject r = new JsonObject();
        r.addProperty("c", c);
        if (mg && q.has("tag")) r.add("tag", q.get("tag"));
        if (!pin.isEmpty() && !NO_PIN.contains(c) && !pin.equals(s(q, "pin", ""))) {
            r.addProperty("res", 2);
            return r.toString();
        }
        int res = 1;
        Device d;
        switch (c) {
            case "info":
                r.addProperty("res", 1);
                r.addProperty("ser", serial);
                r.addProperty("name", name);
                r.addProperty("icon", icon);
                r.addProperty("type", type);
                r.addProperty("m868", m868);
                r.addProperty("state", !pin.isEmpty() ? 2 : configured ? 1 : 0);
                r.addProperty("fw_ver", fwVer);
                r.addProperty("boot_ver", bootVer);
                break;
            case "check_pin":
                res = pin.isEmpty() || pin.equals(s(q, "pin", "")) ? 1 : 2;
                break;
            case "scan_wifi": {
                JsonArray aps = new JsonArray();
                String[][] list = {{"StandIn-Home", "3"}, {"StandIn-Guest", "0"}, {"StandIn-Office", "2"}};
                for (String[] a : list) {
                    JsonObject ap = new JsonObject();
                    ap.addProperty("id", a[0]);
                    ap.addProperty("sec", Integer.parseInt(a[1]));
                    aps.add(ap);
                }
                r.add("aps", aps);
                r.addProperty("eth", ethAvailable);
                return r.toString(); // no "res" in this reply
            }
            case "config_hub":
            case "config_mg":
                name = s(q, "name", name);
                pin = s(q, "set_pin", pin);
                icon = i(q, "icon", icon);
                type = i(q, "type", type);
                eth = i(q, "eth", eth);
                wifiSsid = s(q, "wifi_ssid", wifiSsid);
                wifiSec = i(q, "wifi_sec", wifiSec);
                wifiPwd = s(q, "wifi_pwd", wifiPwd);
                break;
            case "config_done":
                configured = true;
                break;
            case "save_hub":
                name = s(q, "name", name);
                pin = s(q, "set_pin", pin);
                icon = i(q, "icon", icon);
                break;
            case "add_user":
                users.put(l(q, "t_u", -1), i(q, "role_tu", 1));
                break;
            case "delete_user":
                users.remove(l(q, "t_u", -1));
                break;
            case "list_dev": {
                JsonArray devs = new JsonArray();
                for (int id : devices.keySet()) devs.add(id);
                r.add("devs", devs);
                break;
            }
            case "get_dev":
                d = devices.get(i(q, "id_dev", -1));
                if (d == null) { res = 0; break; }
                r.addProperty("id_dev", d.idDev);
                r.addProperty("type_dev", d.typeDev);
                r.addProperty("type", d.type);
                r.addProperty("cat", d.cat);
                r.addProperty("channel", d.channel);
                r.addProperty("ser_dev", d.serDev);
                r.addProperty("time", d.time);
                r.addProperty("name", d.name);
                r.addProperty("fw_ver_str", d.fwVer);
                break;
            case "get_states": {
                JsonArray states = new JsonArray();
                for (Device x : devices.values()) {
                    if (x.typeDev == 3) continue;
                    JsonObject st = new JsonObject();
                    st.addProperty("id_dev", x.idDev);
                    st.addProperty("state", x.state);
                    states.add(st);
                }
                r.add("states", states);
                break;
            }
            case "move":
                d = devices.get(i(q, "id_dev", -1));
                if (d == null) { res = 0; break; }
                if (d.typeDev == 3) {
                    for (int[] m : d.members)
                        if (devices.containsKey(m[0])) move(devices.get(m[0]), m[1]);
                } else {
                    move(d, i(q, "dir", 0));
                }
                break;
            case "delete_dev":
                res = devices.remove(i(q, "id_dev", -1)) != null ? 1 : 0;
                break;
            case "acc_433":
                paired433 = l(q, "ser_dev", -1);
                break;
            case "test_433": {
                long ser = l(q, "ser_dev", -1);
                res = ser == paired433 || devices.values().stream().anyMatch(x -> x.typeDev == 1 && x.serDev == ser) ? 1 : 0;
                break;
            }
            case "save_433": {
                int id = i(q, "id_dev", -1);
                d = devices.get(id);
                if (d == null) d = addDevice(id > 0 ? id : freeId(1), 1, 0, 0, 0, 0, 0, "");
                d.serDev = l(q, "ser_dev", d.serDev);
                d.type = i(q, "type", d.type);
                d.cat = i(q, "cat", d.cat);
                d.name = s(q, "name", d.name);
                r.addProperty("id_dev", d.idDev);
                break;
            }
            case "acc_868":
                discovered868 = nextSerial868++;
                break;
            case "get_disc_868":
                if (discovered868 < 0) { res = 0; break; }
                r.addProperty("ser_dev", discovered868);
                r.addProperty("ver_dev", "1.0");
                r.addProperty("hw_ver", 1);
                r.addProperty("fw_ver", "1.0");
                r.addProperty("868_type", 1);
                break;
            case "test_868": {
                long ser = l(q, "ser_dev", -1);
                res = ser == discovered868 || devices.values().stream().anyMatch(x -> x.typeDev == 2 && x.serDev == ser) ? 1 : 5;
                break;
            }
            case "test_local":
                break;
            case "save_868":
            case "save_local":
                // one or both channel halves (*_c1, *_c2); a half with id -1 and type -1 is empty
                for (int ch = 1; ch <= 2; ch++) {
                    String k = "_c" + ch;
                    int id = i(q, "id_dev" + k, -1), t = i(q, "type" + k, -1);
                    if (!q.has("id_dev" + k) || (id < 0 && t < 1)) continue;
                    d = id > 0 ? devices.get(id) : null;
                    if (d == null) d = addDevice(id > 0 ? id : freeId(i(q, "wired", 0) == 1 ? 400 : 1), 2, 0, 0, ch, 0, -1, "");
                    d.type = t;
                    d.cat = i(q, "cat" + k, 0);
                    d.time = i(q, "time" + k, -1);
                    d.name = s(q, "name" + k, "");
                    d.channel = ch;
                    if (c.equals("save_868")) {
                        d.typeDev = 2;
                        d.serDev = l(q, "ser_dev", 0);
                    } else if (mg && d.idDev != 50 && d.idDev != 51) {
                        d.typeDev = 4; // ProUp serial device: its id is the type code
                        d.type = d.idDev;
                        d.channel = 0;
                    } else {
                        d.typeDev = 0;
                    }
                    r.addProperty("id_dev_" + ch, d.idDev);
                }
                break;
            case "get_scen": {
                d = devices.get(i(q, "id_dev", -1));
                JsonArray devs = new JsonArray();
                if (d == null) res = 0;
                else for (int[] m : d.members) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id_dev", m[0]);
                    o.addProperty("dir", m[1]);
                    devs.add(o);
                }
                r.add("devs", devs);
                break;
            }
            case "save_scen": {
                int id = i(q, "id_dev", -1);
                d = devices.get(id);
                if (d == null) d = addDevice(id > 0 ? id : freeId(1), 3, 3, 0, 0, 0, 0, "");
                d.name = s(q, "name", d.name);
                d.members.clear();
                if (q.has("devs") && q.get("devs").isJsonArray())
                    for (JsonElement e : q.getAsJsonArray("devs")) {
                        JsonObject o = e.getAsJsonObject();
                        d.members.add(new int[]{i(o, "id_dev", 0), i(o, "dir", 0)});
                    }
                r.addProperty("id_dev", d.idDev);
                break;
            }
            case "serial_disp":
                r.addProperty("res", okString);
                r.addProperty("p", serialDispP);
                break;
            case "push_fw_mg":
                fwChunks = i(q, "num_chunk", 0) + 1;
                r.addProperty("num_chunk", i(q, "num_chunk", 0));
                break;
            case "stream_status":
                break;
            default:
                res = 0;
        }
        if (!r.has("res")) r.addProperty("res", res);
        return r.toString();
    }

    // ---- UDP announce ----

    /** Hub: "hub" + 8-char serial at 3-10; ProUp: 10-char serial at 0-9; IPv4 of host at 12-15. */
    public byte[] announcePacket() throws IOException {
        byte[] p = new byte[16];
        byte[] s = serial.getBytes(StandardCharsets.ISO_8859_1);
        if (mg) {
            System.arraycopy(s, 0, p, 0, Math.min(10, s.length));
        } else {
            p[0] = 'h'; p[1] = 'u'; p[2] = 'b';
            System.arraycopy(s, 0, p, 3, Math.min(8, s.length));
        }
        System.arraycopy(InetAddress.getByName(host).getAddress(), 0, p, 12, 4);
        return p;
    }

    public synchronized void startAnnounce() {
        if (announcer != null) return;
        announcing = true;
        announcer = new Thread(() -> {
            try (DatagramSocket ds = new DatagramSocket()) {
                InetAddress to = InetAddress.getByName("127.0.0.1");
                while (announcing) {
                    try {
                        byte[] p = announcePacket();
                        ds.send(new DatagramPacket(p, p.length, to, UDP_PORT));
                    } catch (IOException ignored) { }
                    Thread.sleep(300);
                }
            } catch (Exception ignored) { }
        });
        announcer.setDaemon(true);
        announcer.start();
    }

    public synchronized void stopAnnounce() {
        announcing = false;
        if (announcer != null) announcer.interrupt();
        announcer = null;
    }

    /**
     * args: [hubSerial] [hubPort] [proUpSerial] [proUpPort]. Both default to port 1234, so the ProUp
     * binds 127.0.0.2 (also loopback) and announces that address.
     */
    public static void main(String[] args) throws Exception {
        String hs = args.length > 0 ? args[0] : DEFAULT_HUB_SERIAL;
        int hp = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HUB_PORT;
        String ms = args.length > 2 ? args[2] : DEFAULT_PROUP_SERIAL;
        int mp = args.length > 3 ? Integer.parseInt(args[3]) : DEFAULT_PROUP_PORT;
        HubServer hub = hub(hs, hp).start();
        hub.startAnnounce();
        HubServer pro = proUp(ms, mp, hp);
        pro.host = "127.0.0.2";
        pro.start();
        pro.startAnnounce();
        System.out.println("hub " + hub.serial + " on " + hub.host + ":" + hp + ", ProUp " + pro.serial
                + " on " + pro.host + ":" + mp + (mp != hp ? "+" + hp : "") + ", announcing to 127.0.0.1:" + UDP_PORT);
        Thread.currentThread().join();
    }
}
