package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A plain stand-in for the app's cloud REST server, for runs and tests on 127.0.0.1. The real
 * server commands the hubs and is not rebuilt: this one keeps what it is sent in memory (users,
 * hubs, devices and their states, events, time bands, scenarios, links, installers, logs) and
 * answers from it, in the JSON shapes the app's Pojo classes read. The caller is the "User"
 * request header (an e-mail); any "Token" is accepted.
 *
 * Run: java -cp gson-2.10.1.jar:classes standin.RestServer [seed.json]  (port 18080, seed
 * stubs/server/seed.json by default). Tests: RestServer.start(18080), loadSeed(...), reset(), stop().
 */
public class RestServer implements HttpHandler, AutoCloseable {

    /** The app's setting: R.string.uriWebService is http://127.0.0.1:18080. */
    public static final int PORT = 18080;

    // Paths: copied by hand from src/main/res/values/strings.xml (uri_*); keep them in step.
    static final String URI_LOGIN = "/api/Login";
    static final String URI_CHANGE_PWD = "/api/ChangePwd";
    static final String URI_CHANGE_DEV_ID = "/api/ChangeDevId";
    static final String URI_FORGOT_PWD = "/api/ForgotPwd";
    static final String URI_CHECK_EMAIL = "/api/CheckEmail";
    static final String URI_REGISTER_USER = "/api/RegisterUser";
    static final String URI_RENEW_GDPR = "/api/RenewGDPR";
    static final String URI_POST_USER = "/api/PostUser";
    static final String URI_DELETE_ACCOUNT = "/api/DeleteAccount";
    static final String URI_TIME_ZONE = "/api/TimeZone";
    static final String URI_ADD_LOG_HUB = "/api/AddLogHub";
    static final String URI_FRAMEWORK = "/api/FrameWork";
    static final String URI_STATES_1 = "/api/GetStateDeviceFromHub/";
    static final String URI_STATES_2 = "/States";
    static final String URI_OPEN_CLOSE = "/api/OpenClose";
    static final String URI_ADD_HUB = "/api/AddHub";
    static final String URI_CONFIG_INIT = "/api/ConfigInit";
    static final String URI_CONFIG = "/api/Config";
    static final String URI_CONFIG_INIT_PROUP = "/api/ConfigInitProUP";
    static final String URI_CONFIG_MG = "/api/ConfigMG";
    static final String URI_CONNECT_HUB_USER = "/api/ConnectHubUser";
    static final String URI_DELETE_USER_HUB = "/api/DeleteUserHub";
    static final String URI_UPDATE_STATES = "/api/UpdateStates";
    static final String URI_ADD_DEVICE = "/api/AddDevice";
    static final String URI_ADD_DEVICE_868 = "/api/AddDevice868";
    static final String URI_DEVICE = "/api/Device";
    static final String URI_EVENT = "/api/Event";
    static final String URI_FASCE = "/api/Fasce";
    static final String URI_GET_USER_HUB = "/api/GetUserHub";
    static final String URI_GET_SCEN_LIST = "/api/GetScenList";
    static final String URI_GET_SCEN = "/api/GetScen";
    static final String URI_SAVE_SCEN = "/api/SaveScen";
    static final String URI_LINK = "/api/Link";
    static final String URI_OPEN_LINK = "/api/OpenLink";
    static final String URI_INSTALLER_INFO = "/api/InstallerInfo";
    static final String URI_UPDATE_MG_AUTH = "/api/UpdateMGAuth";
    static final String URI_REM_INST_FROM_MG = "/api/remInstFromMG";
    static final String URI_SERIAL_DISP = "/api/SerialDisp";
    static final String URI_TEST_LOCAL = "/api/TestLocal";
    static final String URI_PRIVACY_PAGE = "/api/PrivacyPage";
    static final String URI_TERMOFUSE_PAGE = "/api/TermOfUsePage";
    static final String URI_GDPR_PAGE = "/api/GDPRPage";

    // Wire keys of the app's Pojos (@SerializedName): LoginPojo / ChangePwdPojo, User, DeviceOnServer.
    static final String L_USER = "Username", L_PWD = "Password", L_DEVICE_ID = "DeviceId", L_OLD_PWD = "OldPassword";
    static final String U_ID = "Id", U_USERNAME = "Username", U_PASSWORD = "Password", U_DEVICE_ID = "DeviceId",
            U_COUNTRY = "Country", U_POSTAL_CODE = "PostalCode", U_LANG = "Lang", U_MARKETING = "FlagMarketing",
            U_NEWSLETTER = "FlagNewsletter", U_PARTNER = "FlagPartner", U_PROFILING = "FlagProfilazione";
    static final String D_ID = "Id", D_DEV_ID = "DevId", D_SERIAL = "Serial", D_NAME = "Name", D_CAT = "IdCat",
            D_TYPE = "IdTipoDevice", D_CANALE = "Canale", D_PARAM1 = "Param1", D_PARAM2 = "Param2", D_STATE = "StatoOpenClose";

    /** Key suffixes of the app's AES keys: Login/Signup/calcNewToken, and ChangePwd as its code has it. */
    static final String KEY_SUFFIX = "kd48rw21";
    static final String CHANGE_PWD_KEY_SUFFIX = "CHANGEME";

    /** The "res" of a good ProUp serial_disp reply: the app's Constants.proUpOKstring. */
    public static String proUpOk = "1";

    public static class User {
        public long id;
        public String username, password, deviceId, country, postalCode, lang;
        public boolean marketing, newsletter, partner, profiling;
        /** Set by a test: login answers 6 until uri_ChangePwd. */
        public boolean mustChangePwd;
        /** Set by a test to 10 (new terms) or 11 (consent expired): login answers it until uri_RenewGDPR. */
        public int gdprToRenew;
    }

    public static class Hub {
        public long id;
        public String serial, name, pin = "", version = "", bootVersion = "", timeZone;
        public int idType = 1, icon;
        public Boolean m868 = Boolean.TRUE;
        /** Set by a test: uri_OpenClose answers busy ({"res":10}). */
        public boolean busy;
        /** User e-mail (lower case) to IdType: 0 master, 1 user, 2 guest. */
        public final Map<String, Integer> users = new LinkedHashMap<>();
        /** Devices in the DeviceOnServer wire form. */
        public final List<JsonObject> devices = new ArrayList<>();
        /** Scenario steps by the scenario's DevId: [{"id_dev","dir"}]. */
        public final Map<Integer, JsonArray> scenarios = new HashMap<>();
        public final List<JsonObject> events = new ArrayList<>(), fasce = new ArrayList<>(), links = new ArrayList<>();
        /** ProUp installer (e-mail) and its authorisation. */
        public String installer;
        public boolean logAccess, authLimited, authDisabled;
        public long authExpires;
        public String installerFrom;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Hub> hubs = new LinkedHashMap<>();
    public final List<JsonObject> logs = new ArrayList<>();
    /** "METHOD uri" of every request, oldest first. */
    public final List<String> calls = new ArrayList<>();
    /** Firmware files listed by uri_FrameWork. */
    public File firmwareDir = new File("stubs/server/firmware");

    private long seq = 1;
    private HttpServer server;
    private ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static RestServer start(int port) throws IOException {
        RestServer rs = new RestServer();
        rs.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        rs.server.createContext("/", rs);
        rs.executor = Executors.newCachedThreadPool();
        rs.server.setExecutor(rs.executor);
        rs.server.start();
        return rs;
    }

    /** stop(), for a caller that holds this server through a class loader other than its own. */
    @Override
    public void close() {
        stop();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void reset() {
        users.clear();
        hubs.clear();
        logs.clear();
        calls.clear();
        seq = 1;
    }

    public static void main(String[] args) throws Exception {
        RestServer rs = start(PORT);
        File seed = new File(args.length > 0 ? args[0] : "stubs/server/seed.json");
        if (seed.exists())
            rs.loadSeed(seed);
        System.out.println("RestServer on http://127.0.0.1:" + PORT + ", " + rs.users.size() + " users, " + rs.hubs.size() + " hubs");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ seeding and test helpers

    /**
     * Reads {"users":[{Username, Password (plain), Country, PostalCode}],
     * "hubs":[{Serial, Name, IdType, Icon, M868, Version, BootVersion, Pin, Users:{e-mail: IdType},
     * devices:[DeviceOnServer]}]}.
     */
    public synchronized void loadSeed(File json) throws IOException {
        JsonObject seed;
        try (Reader r = new InputStreamReader(new FileInputStream(json), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        if (seed.has("users"))
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                addUser(str(o, U_USERNAME), str(o, U_PASSWORD), str(o, U_COUNTRY), str(o, U_POSTAL_CODE));
            }
        if (seed.has("hubs"))
            for (JsonElement e : seed.getAsJsonArray("hubs")) {
                JsonObject o = e.getAsJsonObject();
                Hub h = addHub(null, str(o, "Serial"), str(o, "Name"), num(o, "IdType", 1));
                h.icon = num(o, "Icon", 0);
                if (o.has("M868")) h.m868 = o.get("M868").getAsBoolean();
                if (o.has("Version")) h.version = str(o, "Version");
                if (o.has("BootVersion")) h.bootVersion = str(o, "BootVersion");
                if (o.has("Pin")) h.pin = str(o, "Pin");
                if (o.has("Users"))
                    for (Map.Entry<String, JsonElement> u : o.getAsJsonObject("Users").entrySet())
                        h.users.put(u.getKey().toLowerCase(Locale.ROOT), u.getValue().getAsInt());
                if (o.has("devices"))
                    for (JsonElement d : o.getAsJsonArray("devices"))
                        putDevice(h, d.getAsJsonObject().deepCopy());
            }
    }

    public synchronized User addUser(String email, String password, String country, String postalCode) {
        User u = new User();
        u.id = seq++;
        u.username = email;
        u.password = password;
        u.country = country;
        u.postalCode = postalCode;
        users.put(email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    /** Adds (or returns) a hub; owner, when not null, becomes its master. */
    public synchronized Hub addHub(String owner, String serial, String name, int idType) {
        Hub h = hubs.get(serial);
        if (h == null) {
            h = new Hub();
            h.id = seq++;
            h.serial = serial;
            hubs.put(serial, h);
        }
        h.name = name;
        h.idType = idType;
        if (owner != null)
            h.users.put(owner.toLowerCase(Locale.ROOT), 0);
        return h;
    }

    /** Adds a device (433 = type 1, 868 = 2, scenario = 3, serial = 4), closed. */
    public synchronized JsonObject addDevice(String serial, int devId, String name, int type) {
        JsonObject d = new JsonObject();
        d.addProperty(D_DEV_ID, devId);
        d.addProperty(D_NAME, name);
        d.addProperty(D_TYPE, type);
        d.addProperty(D_STATE, 1);
        return putDevice(hubs.get(serial), d);
    }

    public synchronized void setDeviceState(String serial, int devId, int state) {
        device(hubs.get(serial), devId).addProperty(D_STATE, state);
    }

    public synchronized int getDeviceState(String serial, int devId) {
        return num(device(hubs.get(serial), devId), D_STATE, 0);
    }

    // ------------------------------------------------------------------ HTTP

    static class Reply {
        int http;
        String type;
        byte[] body;

        Reply(int http, String type, byte[] body) {
            this.http = http;
            this.type = type;
            this.body = body;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String caller = ex.getRequestHeaders().getFirst("User");
            synchronized (this) {
                calls.add(method + " " + ex.getRequestURI());
                r = route(method, path, q, body, caller == null ? null : caller.toLowerCase(Locale.ROOT));
            }
        } catch (Exception e) {
            r = res(500, -1, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.http, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    private Reply route(String m, String path, Map<String, String> q, String body, String caller) throws Exception {
        boolean get = m.equals("GET"), post = m.equals("POST"), delete = m.equals("DELETE");
        String t;
        // users
        if (post && path.equals(URI_LOGIN)) return login(obj(body), false);
        if (post && path.equals(URI_CHANGE_PWD)) return login(obj(body), true);
        if (post && path.equals(URI_CHANGE_DEV_ID)) return changeDevId(obj(body));
        if (post && path.equals(URI_FORGOT_PWD)) return res(200, user(str(obj(body), L_USER)) == null ? 1 : 0, "");
        if (get && path.equals(URI_CHECK_EMAIL)) return res(200, user(q.get("email")) != null ? 9 : 0, "");
        if (post && path.equals(URI_REGISTER_USER)) return register(obj(body));
        if (post && path.equals(URI_RENEW_GDPR)) return renewGdpr(obj(body));
        if (post && path.equals(URI_POST_USER)) return postUser(obj(body));
        if (delete && path.equals(URI_DELETE_ACCOUNT)) return deleteAccount(q.get("userid"));
        if (get && path.equals(URI_TIME_ZONE)) return timeZones(q.get("timezone"));
        if (post && path.equals(URI_ADD_LOG_HUB)) {
            logs.add(obj(body));
            return res(200, 0, "");
        }
        if (get && (t = tail(path, URI_FRAMEWORK)) != null) return firmware(t);
        if (get && path.equals(URI_PRIVACY_PAGE)) return page("Privacy", "How the app and its server treat your data.");
        if (get && path.equals(URI_TERMOFUSE_PAGE)) return page("Terms of use", "The terms of use of the app and its service.");
        if (get && path.equals(URI_GDPR_PAGE)) return page("Personal data", "Your consents and your rights on your personal data.");
        // hubs
        // strings.xml has no uri of its own for the hub list (type 4): it is GET uri_AddHub without a serial.
        if (get && path.equals(URI_ADD_HUB)) return hubList(caller);
        if (get && (t = tail(path, URI_ADD_HUB)) != null) return getHub(t);
        if (post && path.equals(URI_ADD_HUB)) return saveHub(obj(body), caller, true);
        if (post && (path.equals(URI_CONFIG_INIT) || path.equals(URI_CONFIG) || path.equals(URI_CONFIG_INIT_PROUP)
                || path.equals(URI_CONFIG_MG)))
            return saveHub(obj(body), caller, false);
        if (post && path.equals(URI_CONNECT_HUB_USER)) return connectUser(q, caller);
        if (delete && path.equals(URI_DELETE_USER_HUB)) return deleteUser(q);
        if (get && (t = tail(path, URI_GET_USER_HUB)) != null && t.isEmpty()) return hubUsers(q);
        if (post && path.equals(URI_UPDATE_STATES)) return hub(str(obj(body), "Serial")) == null ? res(404, 1, "") : res(200, 0, "");
        if (get && path.startsWith(URI_STATES_1) && path.endsWith(URI_STATES_2)
                && path.length() > URI_STATES_1.length() + URI_STATES_2.length())
            return states(path.substring(URI_STATES_1.length(), path.length() - URI_STATES_2.length()), q, caller);
        if (get && (t = tail(path, URI_OPEN_CLOSE)) != null) return openClose(t, q);
        // devices
        if (post && (t = tail(path, URI_ADD_DEVICE)) != null) return addDevice(t, q, obj(body), caller);
        if (post && (t = tail(path, URI_ADD_DEVICE_868)) != null) return addDevice868(t, q, obj(body), caller);
        if (delete && (t = tail(path, URI_DEVICE)) != null) return deleteDevice(t, q, caller);
        // events, bands, links
        if ((t = tail(path, URI_EVENT)) != null) return items(m, t, q, body, "events");
        if ((t = tail(path, URI_FASCE)) != null) return items(m, t, q, body, "fasce");
        if ((t = tail(path, URI_LINK)) != null) return items(m, t, q, body, null);
        if (get && path.equals(URI_OPEN_LINK)) return openLink(q.get("linkcode"));
        // scenarios
        if (post && path.equals(URI_GET_SCEN_LIST)) return scenList(obj(body));
        if (post && path.equals(URI_GET_SCEN)) return getScen(obj(body));
        if (post && path.equals(URI_SAVE_SCEN)) return saveScen(obj(body));
        // ProUp
        if (get && path.equals(URI_INSTALLER_INFO)) return installerInfo(hub(q.get("serial")));
        if (post && path.equals(URI_UPDATE_MG_AUTH)) return updateAuth(obj(body));
        if (delete && path.equals(URI_REM_INST_FROM_MG)) return removeInstaller(hub(q.get("serial")));
        if (post && path.equals(URI_SERIAL_DISP)) return serialDisp(obj(body));
        if (post && path.equals(URI_TEST_LOCAL)) {
            JsonObject o = obj(body);
            Hub h = hub(str(o, "hub_serial"));
            if (h == null) return res(404, 1, "");
            return pinOk(h, str(o, "pin")) ? res(200, 0, "") : res(403, 2, "");
        }
        if (get) {
            File f = firmwareFile(path.substring(1));
            if (f != null) return new Reply(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
        return res(404, -1, "no route: " + m + " " + path);
    }

    // ------------------------------------------------------------------ users

    /** uri_Login (LoginPojo) and uri_ChangePwd (ChangePwdPojo): ResultLogin. */
    private Reply login(JsonObject o, boolean change) {
        User u = user(str(o, L_USER));
        String devId = str(o, L_DEVICE_ID);
        if (u == null) return loginReply(1, null, devId);
        if (change) {
            if (!u.password.equals(decrypt(str(o, L_OLD_PWD), devId, CHANGE_PWD_KEY_SUFFIX)))
                return loginReply(4, null, devId);
            String pwd = decrypt(str(o, L_PWD), devId, CHANGE_PWD_KEY_SUFFIX);
            if (pwd == null || pwd.isEmpty()) return loginReply(4, null, devId);
            u.password = pwd;
            u.mustChangePwd = false;
        } else if (!u.password.equals(decrypt(str(o, L_PWD), devId, KEY_SUFFIX))) {
            return loginReply(4, null, devId);
        }
        // A user registered from one device logs in from another only after uri_ChangeDevId.
        if (u.deviceId != null && !u.deviceId.equals(devId)) return loginReply(5, u, devId);
        if (u.mustChangePwd) return loginReply(6, u, devId);
        if (u.gdprToRenew != 0) return loginReply(u.gdprToRenew, u, devId);
        return loginReply(0, u, devId);
    }

    private Reply loginReply(int code, User u, String devId) {
        JsonObject r = new JsonObject();
        r.addProperty("ResCode", code);
        r.addProperty("MinToWait", 0);
        if (u != null) {
            r.addProperty("ID", u.id);
            // calcNewToken decrypts this and rolls "<prefix>_<n>" forward.
            r.addProperty("Token", encrypt("tok" + u.id + "_1", devId, KEY_SUFFIX));
            JsonObject ju = new JsonObject();
            ju.addProperty(U_ID, u.id);
            ju.addProperty(U_USERNAME, u.username);
            ju.addProperty(U_COUNTRY, u.country);
            ju.addProperty(U_POSTAL_CODE, u.postalCode);
            r.add("User", ju);
        }
        return json(200, r);
    }

    private Reply changeDevId(JsonObject o) {
        User u = user(str(o, L_USER));
        if (u == null || !u.password.equals(decrypt(str(o, L_PWD), str(o, L_DEVICE_ID), KEY_SUFFIX)))
            return res(200, 8, "");
        u.deviceId = str(o, L_DEVICE_ID);
        return res(200, 0, "");
    }

    private Reply register(JsonObject o) {
        String email = str(o, U_USERNAME);
        if (email == null || email.isEmpty()) return res(400, -1, "no " + U_USERNAME);
        if (user(email) != null) return res(200, 8, "");
        String pwd = decrypt(str(o, U_PASSWORD), str(o, U_DEVICE_ID), KEY_SUFFIX);
        if (pwd == null) return res(400, -1, "password");
        User u = addUser(email, pwd, str(o, U_COUNTRY), str(o, U_POSTAL_CODE));
        u.deviceId = str(o, U_DEVICE_ID);
        u.lang = str(o, U_LANG);
        flags(u, o);
        return res(200, 0, "");
    }

    private void flags(User u, JsonObject o) {
        u.marketing = bool(o, U_MARKETING);
        u.newsletter = bool(o, U_NEWSLETTER);
        u.partner = bool(o, U_PARTNER);
        u.profiling = bool(o, U_PROFILING);
    }

    private Reply renewGdpr(JsonObject o) {
        User u = user(str(o, U_USERNAME));
        if (u == null) return res(200, 1, "");
        flags(u, o);
        u.gdprToRenew = 0;
        return res(200, 0, "");
    }

    private Reply postUser(JsonObject o) {
        User u = userById(str(o, U_ID));
        if (u == null) return res(200, 1, "");
        u.country = str(o, U_COUNTRY);
        u.postalCode = str(o, U_POSTAL_CODE);
        return res(200, 0, "");
    }

    private Reply deleteAccount(String id) {
        User u = userById(id);
        if (u == null) return res(404, 1, "");
        users.remove(u.username.toLowerCase(Locale.ROOT));
        for (Hub h : hubs.values())
            h.users.remove(u.username.toLowerCase(Locale.ROOT));
        return res(200, 0, "");
    }

    /** {"timezones":[{Id, DisplayName, IsYours}]} from the JDK's zones; asked as Area@City. */
    private Reply timeZones(String mine) {
        String asked = mine == null ? "" : mine.replace('@', '/');
        final Instant now = Instant.now();
        List<String> ids = new ArrayList<>();
        for (String id : ZoneId.getAvailableZoneIds())
            if (id.contains("/") && !id.startsWith("Etc/") && !id.startsWith("SystemV/"))
                ids.add(id);
        Collections.sort(ids, (a, b) -> {
            int c = Integer.compare(ZoneId.of(a).getRules().getOffset(now).getTotalSeconds(),
                    ZoneId.of(b).getRules().getOffset(now).getTotalSeconds());
            return c != 0 ? c : a.compareTo(b);
        });
        JsonArray arr = new JsonArray();
        for (String id : ids) {
            ZoneOffset off = ZoneId.of(id).getRules().getOffset(now);
            JsonObject z = new JsonObject();
            z.addProperty("Id", id);
            z.addProperty("DisplayName", "(UTC" + (off.getTotalSeconds() == 0 ? "+00:00" : off.getId()) + ") " + id.replace('_', ' '));
            z.addProperty("IsYours", id.equals(asked) ? 1 : 0);
            arr.add(z);
        }
        JsonObject r = new JsonObject();
        r.add("timezones", arr);
        return json(200, r);
    }

    /**
     * uri_FrameWork: [{Version, Path, IsMG}] from the files in firmwareDir (name "<kind>_<version>.<ext>",
     * IsMG when it starts with "mg"); uri_FrameWork/<Path> (or /<Path>) serves the file.
     */
    private Reply firmware(String name) throws IOException {
        if (!name.isEmpty()) {
            File f = firmwareFile(name);
            return f == null ? res(404, 1, "") : new Reply(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
        JsonArray arr = new JsonArray();
        File[] files = firmwareDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (!f.isFile() || f.getName().startsWith(".")) continue;
                String n = f.getName(), v = n;
                int dot = v.lastIndexOf('.');
                if (dot > 0 && v.substring(dot + 1).matches(".*[A-Za-z].*")) v = v.substring(0, dot);
                v = v.substring(v.lastIndexOf('_') + 1);
                JsonObject o = new JsonObject();
                o.addProperty("Version", v);
                o.addProperty("Path", n);
                o.addProperty("IsMG", n.toLowerCase(Locale.ROOT).startsWith("mg"));
                arr.add(o);
            }
        }
        return json(200, arr);
    }

    private File firmwareFile(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        File f = new File(firmwareDir, name);
        return f.isFile() ? f : null;
    }

    private Reply page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ hubs

    /** The caller's hubs: {"hubs":[HubOnServer]}. */
    private Reply hubList(String caller) {
        JsonArray arr = new JsonArray();
        for (Hub h : hubs.values())
            if (caller != null && h.users.containsKey(caller))
                arr.add(hubJson(h, h.users.get(caller), false));
        JsonObject r = new JsonObject();
        r.add("hubs", arr);
        return json(200, r);
    }

    private JsonObject hubJson(Hub h, int userType, boolean upload) {
        JsonObject o = new JsonObject();
        o.addProperty("Serial", h.serial);
        o.addProperty("IdType", h.idType);
        o.addProperty("M868", h.m868);
        o.addProperty("Name", h.name);
        o.addProperty("Icon", h.icon);
        o.addProperty("Version", h.version);
        o.addProperty("BootVersion", h.bootVersion);
        o.addProperty("IdUserType", userType);
        JsonArray devs = new JsonArray();
        for (JsonObject d : h.devices)
            devs.add(d);
        o.add("devices", devs);
        if (upload) {
            o.addProperty("FWVer", h.version);
            o.addProperty("BootVer", h.bootVersion);
            o.addProperty("TimeZone", h.timeZone);
        }
        return o;
    }

    /** uri_AddHub/<serial>: HubOnServerUpload. */
    private Reply getHub(String serial) {
        Hub h = hub(serial);
        return h == null ? res(404, 1, "") : json(200, hubJson(h, 0, true));
    }

    /**
     * uri_AddHub (edit; PIN checked: code 2 when the hub has a PIN and "Pin" is not it) and
     * uri_ConfigInit/Config/ConfigInitProUP/ConfigMG (set-up): HubOnServerUpload, creates or
     * updates the hub and makes the caller its master when not yet a member.
     */
    private Reply saveHub(JsonObject o, String caller, boolean edit) {
        String serial = str(o, "Serial");
        if (serial == null || serial.isEmpty()) return res(400, -1, "no Serial");
        Hub h = hub(serial);
        Integer role = h == null || caller == null ? null : h.users.get(caller);
        // On a type 2 hub, users other than the master never hold the PIN (NewHubSettings sends "").
        if (edit && h != null && !h.pin.isEmpty() && !h.pin.equals(str(o, "Pin"))
                && !(h.idType == 2 && role != null && role != 0))
            return res(403, 2, "pin");
        if (h == null) {
            h = addHub(null, serial, str(o, "Name"), num(o, "IdType", 1));
        }
        if (o.has("Name")) h.name = str(o, "Name");
        if (o.has("IdType")) h.idType = num(o, "IdType", h.idType);
        if (o.has("Icon")) h.icon = num(o, "Icon", h.icon);
        if (o.has("M868")) h.m868 = o.get("M868").getAsBoolean();
        if (o.has("FWVer")) h.version = str(o, "FWVer");
        if (o.has("BootVer")) h.bootVersion = str(o, "BootVer");
        if (o.has("TimeZone")) h.timeZone = str(o, "TimeZone");
        if (o.has("SetPin") && !(h.idType == 2 && role != null && role != 0)) h.pin = str(o, "SetPin");
        if (caller != null && role == null)
            h.users.put(caller, 0);
        return res(200, 0, "");
    }

    /** uri_ConnectHubUser?usrName&usrType&hubSerial[&PIN]: the PIN is needed unless a master asks. */
    private Reply connectUser(Map<String, String> q, String caller) {
        Hub h = hub(q.get("hubserial"));
        String name = q.get("usrname");
        if (h == null || name == null || user(name) == null) return res(404, 1, "");
        Integer role = caller == null ? null : h.users.get(caller);
        String pin = q.get("pin");
        if (role != null && role == 0 ? !pinOk(h, pin) : !(h.pin.isEmpty() || h.pin.equals(pin))) return res(403, 2, "pin");
        h.users.put(name.toLowerCase(Locale.ROOT), intOr(q.get("usrtype"), 1));
        return res(200, 0, "");
    }

    /** uri_DeleteUserHub?usrName&hubSerial[&pin]. */
    private Reply deleteUser(Map<String, String> q) {
        Hub h = hub(q.get("hubserial"));
        String name = q.get("usrname");
        if (h == null || name == null || !h.users.containsKey(name.toLowerCase(Locale.ROOT))) return res(404, 1, "");
        if (!pinOk(h, q.get("pin"))) return res(403, 2, "pin");
        h.users.remove(name.toLowerCase(Locale.ROOT));
        return res(200, 0, "");
    }

    /** uri_GetUserHub/?hubSerial=S: {"users":[{Username, IdType, UsrId}]}. */
    private Reply hubUsers(Map<String, String> q) {
        Hub h = hub(q.get("hubserial"));
        if (h == null) return res(404, 1, "");
        if (!pinOk(h, q.get("pin"))) return res(403, 2, "pin");
        JsonArray arr = new JsonArray();
        for (Map.Entry<String, Integer> e : h.users.entrySet()) {
            User u = users.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("Username", u != null ? u.username : e.getKey());
            o.addProperty("IdType", e.getValue());
            o.addProperty("UsrId", u != null ? u.id : 0);
            arr.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("users", arr);
        return json(200, r);
    }

    /** {"states":[DeviceStates]}; code 8 (non-200) when the hub is gone or the caller left it. */
    private Reply states(String serial, Map<String, String> q, String caller) {
        Hub h = hub(serial);
        if (h == null || (caller != null && users.containsKey(caller) && !h.users.containsKey(caller)))
            return res(404, 8, "");
        if (!pinOk(h, q.get("pin"))) return res(403, 2, "pin");
        JsonArray arr = new JsonArray();
        for (JsonObject d : h.devices) {
            JsonObject s = new JsonObject();
            s.addProperty("Id", num(d, D_ID, 0));
            s.addProperty("DevId", num(d, D_DEV_ID, 0));
            s.addProperty("Serial", str(d, D_SERIAL));
            s.addProperty("Name", str(d, D_NAME));
            s.addProperty("IdCat", num(d, D_CAT, 0));
            s.addProperty("IdTipoDevice", num(d, D_TYPE, 0));
            s.addProperty("Canale", num(d, D_CANALE, 0));
            s.addProperty("StatoOpenClose", num(d, D_STATE, 0));
            arr.add(s);
        }
        JsonObject r = new JsonObject();
        r.add("states", arr);
        return json(200, r);
    }

    /**
     * uri_OpenClose/<serial>/<devId>: closed (1) or unread (0) becomes open (2), open becomes
     * closed; a scenario (type 3) moves each of its devices.
     */
    private Reply openClose(String t, Map<String, String> q) {
        String[] p = t.split("/");
        Hub h = p.length == 2 ? hub(p[0]) : null;
        JsonObject d = h == null ? null : device(h, intOr(p[1], -1));
        if (d == null) return res(404, 1, "{\"res\":0}");
        if (!pinOk(h, q.get("pin"))) return res(403, 2, "{\"res\":2}");
        if (h.busy) return res(409, 1, "{\"res\":10}");
        if (num(d, D_TYPE, 0) == 3) {
            JsonArray steps = h.scenarios.get(num(d, D_DEV_ID, 0));
            if (steps != null)
                for (JsonElement s : steps) {
                    JsonObject dev = device(h, num(s.getAsJsonObject(), "id_dev", -1));
                    if (dev != null) toggle(dev);
                }
        } else {
            toggle(d);
        }
        return res(200, 0, "{\"res\":1}");
    }

    private static void toggle(JsonObject d) {
        d.addProperty(D_STATE, num(d, D_STATE, 0) == 2 ? 1 : 2);
    }

    // ------------------------------------------------------------------ devices

    /** Masters and users (0/1) may change devices; guests and strangers get code 2. */
    private boolean mayEdit(Hub h, String caller) {
        Integer role = caller == null ? null : h.users.get(caller);
        return caller == null || (role != null && role != 2);
    }

    /** uri_AddDevice/<serial>: DeviceToServer, created or updated by DevId (<= 0: next free). */
    private Reply addDevice(String serial, Map<String, String> q, JsonObject o, String caller) {
        Hub h = hub(serial);
        if (h == null) return res(404, 1, "");
        if (!pinOk(h, q.get("pin"))) return res(403, 2, "pin");
        if (!mayEdit(h, caller)) return res(200, 2, "");
        o.remove("notificationModel");
        o.remove("IdHub");
        o.remove("FWVer");
        JsonObject d = putDevice(h, o);
        return res(200, 0, String.valueOf(num(d, D_DEV_ID, 0)));
    }

    /** uri_AddDevice868/<serial>: Device868Upload, one device per named channel. */
    private Reply addDevice868(String serial, Map<String, String> q, JsonObject o, String caller) {
        Hub h = hub(serial);
        if (h == null) return res(404, 1, "");
        if (!pinOk(h, q.get("pin"))) return res(403, 2, "pin");
        if (!mayEdit(h, caller)) return res(200, 2, "");
        for (int c = 1; c <= 2; c++) {
            if (!o.has("name_c" + c) || o.get("name_c" + c).isJsonNull()) continue;
            JsonObject d = new JsonObject();
            d.addProperty(D_DEV_ID, num(o, "id_dev_c" + c, 0));
            d.addProperty(D_SERIAL, str(o, "Serial"));
            d.addProperty(D_NAME, str(o, "name_c" + c));
            d.addProperty(D_CAT, num(o, "cat_c" + c, 0));
            d.addProperty(D_TYPE, 2);
            d.addProperty(D_CANALE, c);
            d.addProperty(D_PARAM1, String.valueOf(num(o, "type_c" + c, 1)));
            d.addProperty(D_PARAM2, String.valueOf(num(o, "time_c" + c, 0)));
            putDevice(h, d);
        }
        return res(200, 0, "");
    }

    /** uri_Device/<serial>/<devId>. */
    private Reply deleteDevice(String t, Map<String, String> q, String caller) {
        String[] p = t.split("/");
        Hub h = p.length == 2 ? hub(p[0]) : null;
        JsonObject d = h == null ? null : device(h, intOr(p[1], -1));
        if (d == null) return res(404, 1, "");
        if (!pinOk(h, q.get("pin"))) return res(403, 2, "pin");
        if (!mayEdit(h, caller)) return res(403, 2, "");
        h.devices.remove(d);
        h.scenarios.remove(num(d, D_DEV_ID, 0));
        return res(200, 0, "");
    }

    /** Adds or replaces (same DevId; <= 0: the next free DevId) a device; a replace keeps Id and state. */
    private JsonObject putDevice(Hub h, JsonObject d) {
        int devId = num(d, D_DEV_ID, 0);
        JsonObject old = devId > 0 ? device(h, devId) : null;
        if (devId <= 0) {
            devId = 1;
            while (device(h, devId) != null) devId++;
            d.addProperty(D_DEV_ID, devId);
        }
        if (old != null) {
            d.addProperty(D_ID, num(old, D_ID, 0));
            d.addProperty(D_STATE, num(old, D_STATE, 0));
        } else {
            if (num(d, D_ID, 0) <= 0) d.addProperty(D_ID, seq++);
            if (!d.has(D_STATE)) d.addProperty(D_STATE, 0);
        }
        if (!d.has(D_SERIAL)) d.addProperty(D_SERIAL, "0");
        if (!d.has(D_CANALE)) d.addProperty(D_CANALE, 1);
        if (!d.has(D_CAT)) d.addProperty(D_CAT, 0);
        if (!d.has(D_PARAM1)) d.addProperty(D_PARAM1, "0");
        if (!d.has(D_PARAM2) || d.get(D_PARAM2).isJsonNull() || d.get(D_PARAM2).getAsString().isEmpty())
            d.addProperty(D_PARAM2, "0");
        if (old != null) h.devices.set(h.devices.indexOf(old), d);
        else h.devices.add(d);
        return d;
    }

    private static JsonObject device(Hub h, int devId) {
        if (h != null)
            for (JsonObject d : h.devices)
                if (num(d, D_DEV_ID, -1) == devId) return d;
        return null;
    }

    // ------------------------------------------------------------------ events, bands, links

    /**
     * uri_Event, uri_Fasce ({"<key>":[...]}) and uri_Link (a bare array; key null): GET and POST on
     * /<serial>, DELETE on /<id>. A posted item with Id 0 gets a new Id.
     */
    private Reply items(String m, String t, Map<String, String> q, String body, String key) {
        if (m.equals("DELETE")) {
            long id = longOr(t, -1);
            for (Hub h : hubs.values()) {
                List<JsonObject> list = key == null ? h.links : key.equals("events") ? h.events : h.fasce;
                for (JsonObject o : list)
                    if (num(o, "Id", 0) == id) {
                        if (!pinOk(h, q.get("pin"))) return res(403, 2, "pin");
                        list.remove(o);
                        return res(200, 0, "");
                    }
            }
            return res(404, 1, "");
        }
        Hub h = hub(t);
        if (h == null) return res(404, 1, "");
        if (!pinOk(h, q.get("pin"))) return res(403, 2, "pin");
        List<JsonObject> list = key == null ? h.links : key.equals("events") ? h.events : h.fasce;
        if (m.equals("GET")) {
            JsonArray arr = new JsonArray();
            for (JsonObject o : list)
                arr.add(o);
            if (key == null) return json(200, arr);
            JsonObject r = new JsonObject();
            r.add(key, arr);
            return json(200, r);
        }
        if (!m.equals("POST")) return res(405, -1, "");
        JsonObject o = obj(body);
        long id = num(o, "Id", 0);
        JsonObject old = null;
        for (JsonObject x : list)
            if (id > 0 && num(x, "Id", 0) == id) old = x;
        if (old == null) o.addProperty("Id", id = seq++);
        // Events and bands post day times as "HH:mm" and read them back as "yyyy-MM-dd'T'HH:mm:ss".
        String daysKey = key == null ? null : key.equals("events") ? "Days" : "DaysSlot";
        if (daysKey != null && o.has(daysKey) && o.get(daysKey).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(daysKey))
                for (String k : new String[]{"Time", "TimeStart", "TimeEnd"}) {
                    JsonObject d = e.getAsJsonObject();
                    if (d.has(k) && !d.get(k).isJsonNull() && d.get(k).getAsString().matches("\\d\\d:\\d\\d"))
                        d.addProperty(k, "2000-01-01T" + d.get(k).getAsString() + ":00");
                }
        if (key == null) {
            // The app posts "yyyy-MM-dd HH:mm:ss" and reads back "yyyy-MM-dd'T'HH:mm:ss".
            for (String k : new String[]{"StartTime", "EndTime"})
                if (o.has(k) && !o.get(k).isJsonNull()) o.addProperty(k, o.get(k).getAsString().replace(' ', 'T'));
            o.addProperty("IdHub", h.id);
            o.addProperty("Code", old != null && old.has("Code") ? str(old, "Code") : Long.toHexString(new Random().nextLong() & 0xffffffffffL));
        }
        if (old != null) list.set(list.indexOf(old), o);
        else list.add(o);
        return key == null ? json(200, o) : res(200, 0, String.valueOf(id));
    }

    /** uri_OpenLink?linkCode=&lang=: a plain page about the shared link. */
    private Reply openLink(String code) {
        for (Hub h : hubs.values())
            for (JsonObject l : h.links)
                if (code != null && code.equals(str(l, "Code"))) {
                    StringBuilder sb = new StringBuilder();
                    if (l.has("Devices"))
                        for (JsonElement e : l.getAsJsonArray("Devices"))
                            for (JsonObject d : h.devices)
                                if (num(d, D_ID, 0) == e.getAsLong()) sb.append("<li>").append(str(d, D_NAME)).append("</li>");
                    return page(str(l, "Name"), str(l, "StartTime") + " - " + str(l, "EndTime") + "</p><ul>" + sb + "</ul><p>");
                }
        return res(404, 1, "");
    }

    // ------------------------------------------------------------------ scenarios

    /** uri_GetScenList {hub_serial, pin}: [{"DevId","Name"}] of the hub's type-3 devices. */
    private Reply scenList(JsonObject o) {
        Hub h = hub(str(o, "hub_serial"));
        if (h == null) return res(404, 1, "");
        if (!pinOk(h, str(o, "pin"))) return res(403, 2, "pin");
        JsonArray arr = new JsonArray();
        for (JsonObject d : h.devices)
            if (num(d, D_TYPE, 0) == 3) {
                JsonObject s = new JsonObject();
                s.addProperty("DevId", num(d, D_DEV_ID, 0));
                s.addProperty("Name", str(d, D_NAME));
                arr.add(s);
            }
        return json(200, arr);
    }

    /** uri_GetScen {hub_serial, dev_id, pin}: {"Devs":[{id_dev, dir}]}. */
    private Reply getScen(JsonObject o) {
        Hub h = hub(str(o, "hub_serial"));
        if (h == null) return res(404, 1, "");
        if (!pinOk(h, str(o, "pin"))) return res(403, 2, "pin");
        JsonArray steps = h.scenarios.get(num(o, "dev_id", -1));
        JsonObject r = new JsonObject();
        r.add("Devs", steps != null ? steps : new JsonArray());
        return json(200, r);
    }

    /** uri_SaveScen {hub_serial, DevId (-1 new), pin, Name, IdTipoDevice 3, Devs}: {"ResCode":0}. */
    private Reply saveScen(JsonObject o) {
        Hub h = hub(str(o, "hub_serial"));
        if (h == null) return res(404, 1, "");
        if (!pinOk(h, str(o, "pin"))) return res(403, 2, "pin");
        JsonObject d = new JsonObject();
        d.addProperty(D_DEV_ID, num(o, "DevId", -1));
        d.addProperty(D_NAME, str(o, "Name"));
        d.addProperty(D_TYPE, 3);
        d = putDevice(h, d);
        h.scenarios.put(num(d, D_DEV_ID, 0), o.has("Devs") ? o.getAsJsonArray("Devs") : new JsonArray());
        return res(200, 0, String.valueOf(num(d, D_DEV_ID, 0)));
    }

    // ------------------------------------------------------------------ ProUp

    /** {ResCode 0, ResDescr: JSON text of the installer, or "" when none}. */
    private Reply installerInfo(Hub h) {
        if (h == null) return res(404, 1, "");
        if (h.installer == null) return res(200, 0, "");
        User u = user(h.installer);
        JsonObject i = new JsonObject();
        i.addProperty("Name", h.installer);
        i.addProperty("Surname", "");
        i.addProperty("Username", h.installer);
        i.addProperty("Company", "");
        i.addProperty("Address", u != null && u.postalCode != null ? u.postalCode + " " + u.country : "");
        i.addProperty("FromInstaller", h.installerFrom);
        boolean valid = !h.authDisabled && (!h.authLimited || h.authExpires > System.currentTimeMillis());
        i.addProperty("HasAuth", valid ? 1 : 0);
        i.addProperty("AuthLimited", h.authLimited ? 1 : 0);
        i.addProperty("AuthExpDate", h.authLimited ? Math.max(0, (h.authExpires - System.currentTimeMillis()) / 60000) : 0);
        i.addProperty("LogAccess", h.logAccess);
        return res(200, 0, i.toString());
    }

    /** Durations by IdDuration (the app's spinner order), in minutes; the last is permanent. */
    static final long[] AUTH_MINUTES = {60, 120, 360, 720, 1440, 2880, 10080, 43200, 259200, 0};

    /** {Serial, IdDuration, eMail, LogAccess}: ResCode 5 when the installer is not a known user. */
    private Reply updateAuth(JsonObject o) {
        Hub h = hub(str(o, "Serial"));
        if (h == null) return res(404, 1, "");
        String mail = str(o, "eMail");
        if (mail != null && !mail.isEmpty()) {
            if (user(mail) == null) return res(200, 5, "");
            if (!mail.equalsIgnoreCase(h.installer))
                h.installerFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
            h.installer = mail;
        } else if (h.installer == null) {
            return res(200, 5, "");
        }
        int dur = num(o, "IdDuration", -2);   // -1 disables, -2 changes only the log access
        h.authDisabled = dur == -1 || (dur == -2 && h.authDisabled);
        if (dur >= 0) {
            dur = Math.min(AUTH_MINUTES.length - 1, dur);
            h.authLimited = AUTH_MINUTES[dur] > 0;
            h.authExpires = System.currentTimeMillis() + AUTH_MINUTES[dur] * 60000;
        }
        if (o.has("LogAccess")) h.logAccess = bool(o, "LogAccess");
        return installerInfo(h);
    }

    private Reply removeInstaller(Hub h) {
        if (h == null) return res(404, 1, "");
        h.installer = null;
        h.authLimited = false;
        h.logAccess = false;
        return res(200, 0, "");
    }

    /** {hub_serial, pin}: ResDescr = the MG serial_disp reply (all five serial types offered). */
    private Reply serialDisp(JsonObject o) {
        Hub h = hub(str(o, "hub_serial"));
        if (h == null) return res(404, 1, "");
        if (!pinOk(h, str(o, "pin"))) return res(403, 2, "pin");
        JsonObject r = new JsonObject();
        r.addProperty("res", proUpOk);
        r.addProperty("p", "F0008000");
        return res(200, 0, r.toString());
    }

    // ------------------------------------------------------------------ helpers

    private User user(String email) {
        return email == null ? null : users.get(email.toLowerCase(Locale.ROOT));
    }

    private User userById(String id) {
        for (User u : users.values())
            if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    /** By serial; a ProUp may be asked for with or without its "MG" prefix. */
    private Hub hub(String serial) {
        if (serial == null) return null;
        Hub h = hubs.get(serial);
        return h != null ? h : hubs.get("MG" + serial);
    }

    /** A PIN given with a request must be the hub's; none given passes (the app adds it only when it has one). */
    private static boolean pinOk(Hub h, String pin) {
        return pin == null || pin.isEmpty() || h.pin.isEmpty() || h.pin.equals(pin);
    }

    /** The rest of path after prefix: "" for prefix or prefix + "/", null when path is not under it. */
    private static String tail(String path, String prefix) {
        if (path.equals(prefix) || path.equals(prefix + "/")) return "";
        return path.startsWith(prefix + "/") ? path.substring(prefix.length() + 1) : null;
    }

    /** Query parameters, names in lower case. */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                q.put(URLDecoder.decode(k, "UTF-8").toLowerCase(Locale.ROOT), URLDecoder.decode(v, "UTF-8"));
            }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JsonObject obj(String body) {
        if (body == null || body.trim().isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(body);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static int num(JsonObject o, String k, int def) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    private static int intOr(String s, int def) {
        return (int) longOr(s, def);
    }

    private static long longOr(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private Reply json(int http, JsonElement e) {
        return new Reply(http, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    /** The generic reply {"ResCode", "ResDescr"}. */
    private Reply res(int http, int code, String descr) {
        JsonObject r = new JsonObject();
        r.addProperty("ResCode", code);
        r.addProperty("ResDescr", descr);
        return json(http, r);
    }

    /** The app's AESCrypt: AES/CBC/PKCS7 (PKCS5 in the JDK), key SHA-256(deviceId[0..8] + suffix), zero IV, Base64. */
    private static Cipher cipher(int mode, String deviceId, String suffix) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest((deviceId.substring(0, 8) + suffix).getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c;
    }

    public static String encrypt(String plain, String deviceId, String suffix) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, deviceId, suffix).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String text, String deviceId, String suffix) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, deviceId, suffix).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
