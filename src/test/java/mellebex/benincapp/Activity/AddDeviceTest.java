/*
 * Checks the add-device screens (NewDisp433, NewDisp868, NewDispLocal, and MGDeviceActivity in
 * serial mode) under Robolectric, against a HubServer reached over the socket or the REST server
 * from TestSupport.rest(). Each test first registers a hub in the static ExpandableListDataHubHome
 * the way Home would. localHub reads it over the socket with updateData, and cloudHub builds it
 * from the REST server's record with initializeFromServer. The hub is then marked as clicked in
 * Constants, which is where the screens look for the hub to save to. The screen is filled and its
 * buttons are clicked in the order pair, test, save. The outcome is read back from the server's
 * received commands, its stored devices, or the REST calls and devices.
 */
package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import mellebex.benincapp.Activity.ProUp.MGDeviceActivity;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.HubOnServer;
import mellebex.benincapp.R;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import standin.HubServer;
import standin.RestServer;

/** J19, J20, J21, J24 (add): the add-device screens as the device instructions start them. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * HUB is used for local hubs, CLOUD for a hub known only through REST, and MG for a ProUp. The
     * ProUp server is built with MG.substring(2), while the list keys that hub by the full MG.
     */
    private static final String HUB = "12345678", CLOUD = "10000001", MG = "MG1234567890";
    private Application app;
    /**
     * Holds only the last server assigned here, which tearDown stops; a test that starts a second
     * server must stop the first one itself.
     */
    private HubServer hubServer;

    @Before
    public void setUp() {
        app = TestSupport.startApp();
        MySocket.initInstance(app, null, true);
        // The hub list is static and outlives each test, so it is emptied to stop a hub from an
        // earlier test being found.
        ExpandableListDataHubHome.clean();
        // Set to false before each test so every test starts from the same flag value.
        ExpandableListDataHubHome.requestUpdate = false;
    }

    @After
    public void tearDown() {
        if (hubServer != null) hubServer.stop();
    }

    /** The local hub as Home puts it: serial and ip known, then filled by updateData (info, list_dev). */
    private HubServer localHub(HubServer server, String serial, String ip) throws Exception {
        // Stored before start() so tearDown stops the server even if a later step or assertion
        // throws.
        hubServer = server;
        // The server's host and the hub's ip must be the same address, or updateData would not
        // reach this server.
        server.host = ip;
        server.name = "Casa";
        server.start();
        HubObj h = new HubObj();
        h.setSerial(serial);
        h.setNameHub("Casa");
        h.setPin("");
        h.setIp(ip);
        // Starts with an empty device list that updateData then refills.
        h.setDispositivi(new ArrayList<>());
        ExpandableListDataHubHome.addHub(h);
        // The boolean result is ignored here; the first test checks it on a later refresh.
        ExpandableListDataHubHome.updateData(app, ip, Constants.port, serial);
        // select always sets lastHubClicked to 0, whatever number of hubs the list holds.
        select(serial);
        return server;
    }

    /** The cloud hub as Home puts it: initializeFromServer with the hub the REST stand-in holds. */
    private RestServer.Hub cloudHub(RestServer rest, String serial, int idType) {
        // The REST server must already hold this serial; otherwise rh is null and rh.name throws.
        RestServer.Hub rh = rest.hubs.get(serial);
        JsonObject o = new JsonObject();
        o.addProperty("Serial", serial);
        o.addProperty("Name", rh.name);
        // The tests pass 1 for hubs and 2 for ProUps.
        o.addProperty("IdType", idType);
        JsonArray devs = new JsonArray();
        // Adds the REST hub's own device objects, so the list starts with whatever devices that
        // hub already has.
        rh.devices.forEach(devs::add);
        o.add("devices", devs);
        // Going through Gson gives initializeFromServer a one-element HubOnServer array, built
        // from the JSON as it would arrive from the server.
        HubOnServer[] hubs = {new Gson().fromJson(o, HubOnServer.class)};
        ExpandableListDataHubHome.initializeFromServer(hubs, new SavePreferences(app, app.getString(R.string.PrefsName)));
        select(serial);
        // Returned so the test can later find the device that the save added to rh.devices.
        return rh;
    }

    private static void select(String serial) {
        Constants.lastHubClicked = 0;
        Constants.lastSerialClicked = serial;
    }

    /**
     * setup() runs the activity through create, start and resume, so its views can be clicked at
     * once; extras, when given, are copied onto an explicit intent.
     */
    private <T extends Activity> T open(Class<T> cls, Intent extras) {
        Intent i = new Intent(app, cls);
        if (extras != null) i.putExtras(extras);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * The spinner is set to position 1, the first entry after 0, which is the device_categories[1]
     * category that the first test looks for in Home's list.
     */
    private static void fill(Activity a, int name, String text, int cat) {
        ((EditText) a.findViewById(name)).setText(text);
        ((Spinner) a.findViewById(cat)).setSelection(1);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text cannot satisfy the
     * check; no toast at all gives false.
     */
    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A linear search by Name that returns null when no device matches, so callers that
     * dereference the result expect a hit.
     */
    private static JsonObject restDevice(RestServer.Hub h, String name) {
        for (JsonObject d : h.devices)
            if (name.equals(d.get("Name").getAsString())) return d;
        return null;
    }

    /**
     * The save's reply arrives off the main thread, so the helper waits up to 15 s for finish()
     * before checking RESULT_OK.
     */
    private static void assertSaved(Activity a) {
        assertTrue(TestSupport.waitFor(a::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    // J19: pair, test and save over the hub's socket; Home's refresh then shows it in its category.
    @Test
    public void add433OnLocalHubPairsTestsSavesAndShowsInCategory() throws Exception {
        // The server listens on Constants.port, the same port that updateData and the screen use.
        HubServer hs = localHub(HubServer.hub(HUB, Constants.port), HUB, "127.0.0.1");
        NewDisp433 a = open(NewDisp433.class, null);
        fill(a, R.id.etxtNomeDisp, "Cancello", R.id.spinnerCat);
        click(a, R.id.btnAccoppia);
        // Pressing pair sent exactly one pairing request to the server.
        assertEquals(1, hs.paired433);
        assertTrue(toast(a.getString(R.string.newdisp_message_StartAcc433)));
        click(a, R.id.btnTest);
        assertTrue(toast(a.getString(R.string.ok_Test433)));
        click(a, R.id.checkOk);
        assertSaved(a);
        // The server started with no devices, so the first device it holds is the one just saved.
        HubServer.Device d = hs.devices.values().iterator().next();
        assertEquals("Cancello", d.name);
        assertEquals(1, d.serDev);
        // Re-reading the hub as Home's refresh does must succeed, and must now list the device
        // under the category that fill chose.
        assertTrue(ExpandableListDataHubHome.updateData(app, "127.0.0.1", Constants.port, HUB));
        String cat = app.getResources().getStringArray(R.array.device_categories)[1];
        assertTrue(ExpandableListDataHubHome.getCategories(HUB, app).contains(cat));
        assertEquals("Cancello", ExpandableListDataHubHome.getDispositivi(HUB, cat, app).get(0).getName());
    }

    // J19 on a cloud hub: the save is a POST to uri_AddDevice/<serial>.
    @Test
    public void add433OnCloudHubPostsToRest() throws Exception {
        RestServer.Hub rh = cloudHub(TestSupport.rest(), CLOUD, 1);
        NewDisp433 a = open(NewDisp433.class, null);
        fill(a, R.id.etxtNomeDisp, "Basculante", R.id.spinnerCat);
        // On a cloud hub, save is pressed without pairing or testing, and only the resulting REST
        // device is checked.
        click(a, R.id.checkOk);
        assertSaved(a);
        JsonObject d = restDevice(rh, "Basculante");
        assertNotNull(d);
        assertEquals(1, d.get("IdTipoDevice").getAsInt());
        assertEquals(4, d.get("DevId").getAsInt());
    }

    // The harmless mistake: no name and no category shows the errors and sends nothing.
    @Test
    public void savingWithoutNameOrCategoryShowsItsError() throws Exception {
        HubServer hs = localHub(HubServer.hub(HUB, Constants.port), HUB, "127.0.0.1");
        NewDisp433 a = open(NewDisp433.class, null);
        // Save is pressed on a form that is still blank.
        click(a, R.id.checkOk);
        assertEquals(a.getString(R.string.signup_message_errorEmpty), ((EditText) a.findViewById(R.id.etxtNomeDisp)).getError().toString());
        assertFalse(a.isFinishing());
        // The hub never received a save_433.
        assertFalse(hs.received.contains("save_433"));
    }

    /**
     * Channel 1 gets a name, category 1 and a time of 30; channel 2 gets a name, category 1 and
     * spinnerComm2 at 1. Channel 1's command spinner keeps its default.
     */
    private static void fill868(Activity a) {
        fill(a, R.id.etxtNomeDispF1, "Anta 1", R.id.spinnerCat1);
        ((EditText) a.findViewById(R.id.etxtTemporized1)).setText("30");
        fill(a, R.id.etxtNomeDispF2, "Anta 2", R.id.spinnerCat2);
        ((Spinner) a.findViewById(R.id.spinnerComm2)).setSelection(1);
    }

    // J20 868: pair, discovery and a test per channel, then both channels in one save_868.
    @Test
    public void add868OnLocalHubSavesBothChannels() throws Exception {
        HubServer hs = localHub(HubServer.hub(HUB, Constants.port), HUB, "127.0.0.1");
        NewDisp868 a = open(NewDisp868.class, null);
        fill868(a);
        click(a, R.id.btnAccoppia);
        assertTrue(toast(a.getString(R.string.newdisp_message_okStartAcc868)));
        // btnTest1 and btnTest2 are static fields of NewDisp868, so the test clicks them without
        // findViewById.
        NewDisp868.btnTest1.performClick();
        // Channel 1's test also sends get_disc_868. Its answer, discovered868, is later expected
        // as channel 2's serDev.
        assertTrue(hs.received.contains("get_disc_868"));
        assertTrue(toast(a.getString(R.string.ok_Test868)));
        NewDisp868.btnTest2.performClick();
        assertTrue(toast(a.getString(R.string.ok_Test868)));
        click(a, R.id.checkOk);
        assertSaved(a);
        // Both channels arrive in one save and are stored under ids 1 and 2.
        assertEquals(2, hs.devices.size());
        HubServer.Device d1 = hs.devices.get(1), d2 = hs.devices.get(2);
        assertEquals("Anta 1", d1.name);
        assertEquals(30, d1.time);
        assertEquals(hs.discovered868, d2.serDev);
        assertEquals(2, d2.type);
    }

    // J20 without pairing and test no device is known: the save sends nothing.
    @Test
    public void add868WithoutPairingSavesNothing() throws Exception {
        HubServer hs = localHub(HubServer.hub(HUB, Constants.port), HUB, "127.0.0.1");
        NewDisp868 a = open(NewDisp868.class, null);
        fill868(a);
        // Without pair and test the screen stays open and no save_868 reaches the server.
        click(a, R.id.checkOk);
        assertFalse(a.isFinishing());
        assertFalse(hs.received.contains("save_868"));
    }

    // J20 485 (ISWIRED): one channel only goes as save868_single, wired.
    @Test
    public void add485OnLocalHubSavesOneChannel() throws Exception {
        HubServer hs = localHub(HubServer.hub(HUB, Constants.port), HUB, "127.0.0.1");
        // The ISWIRED extra opens the wired mode, in which only channel 1 is filled and saved.
        Intent extras = new Intent().putExtra("ISWIRED", true);
        NewDisp868 a = open(NewDisp868.class, extras);
        fill(a, R.id.etxtNomeDispF1, "Filare", R.id.spinnerCat1);
        ((Spinner) a.findViewById(R.id.spinnerComm1)).setSelection(2);
        click(a, R.id.btnAccoppia);
        NewDisp868.btnTest1.performClick();
        assertTrue(toast(a.getString(R.string.ok_Test868)));
        click(a, R.id.checkOk);
        assertSaved(a);
        HubServer.Device d = hs.devices.values().iterator().next();
        // A wired device gets an id of 400 or more.
        assertTrue(d.idDev >= 400);
        assertEquals("Filare", d.name);
        assertEquals(1, d.channel);
        // The last request the server saw is the save, and it carries "wired":1.
        assertTrue(hs.requests.get(hs.requests.size() - 1).contains("\"wired\":1"));
    }

    // J20 on a cloud hub: both channels go to uri_AddDevice868 after pairing over the socket.
    @Test
    public void add868OnCloudHubPostsBothChannels() throws Exception {
        RestServer.Hub rh = cloudHub(TestSupport.rest(), CLOUD, 1);
        // Pairing and testing go over the socket even for a cloud hub, so a HubServer with the
        // cloud serial is started too; it is kept in hubServer for tearDown.
        hubServer = HubServer.hub(CLOUD, Constants.port).start();
        NewDisp868 a = open(NewDisp868.class, null);
        fill868(a);
        click(a, R.id.btnAccoppia);
        NewDisp868.btnTest1.performClick();
        assertTrue(toast(a.getString(R.string.ok_Test868)));
        click(a, R.id.checkOk);
        assertSaved(a);
        JsonObject d2 = restDevice(rh, "Anta 2");
        // Channel 2's REST Serial is the number discovered over the socket, sent as text.
        assertEquals(String.valueOf(hubServer.discovered868), d2.get("Serial").getAsString());
        assertEquals(2, d2.get("Canale").getAsInt());
        assertNotNull(restDevice(rh, "Anta 1"));
    }

    // J21: test_local and save_local of both relays (ids 50 and 51).
    @Test
    public void addLocalRelaysOnLocalHub() throws Exception {
        HubServer hs = localHub(HubServer.hub(HUB, Constants.port), HUB, "127.0.0.1");
        NewDispLocal a = open(NewDispLocal.class, null);
        // NewDispLocal uses the same field ids as NewDisp868, so fill868 fills both relays. No
        // pairing step is needed.
        fill868(a);
        NewDispLocal.btnTest1.performClick();
        assertTrue(toast(a.getString(R.string.ok_TestLocal)));
        click(a, R.id.checkOk);
        assertSaved(a);
        // The two relays are saved under the fixed ids 50 and 51.
        assertEquals("Anta 1", hs.devices.get(50).name);
        assertEquals("Anta 2", hs.devices.get(51).name);
        assertEquals(0, hs.devices.get(51).typeDev);
    }

    // J19-J21 with a second local hub: the empty ProUp, re-read on every poll, leaves the refresh to the hub added to.
    @Test
    public void addOnLocalHubShowsAtTheNextPollWithAnEmptyProUpJoined() throws Exception {
        // The ProUp is registered first on 127.0.0.2. The second localHub call replaces hubServer,
        // so tearDown would miss the ProUp, and the finally block stops it instead.
        HubServer proUp = localHub(HubServer.proUp(MG.substring(2), Constants.port), MG, "127.0.0.2");
        try {
            HubServer hs = HubServer.hub(HUB, Constants.port);
            // The hub starts with one device, so after the save it should hold two.
            hs.addDevice(1, 1, 0, 1, 0, 1, 0, "Cancello");
            localHub(hs, HUB, "127.0.0.1");
            NewDispLocal a = open(NewDispLocal.class, null);
            fill(a, R.id.etxtNomeDispF2, "Tenda", R.id.spinnerCat2);
            ((Spinner) a.findViewById(R.id.spinnerComm2)).setSelection(1);
            click(a, R.id.checkOk);
            assertSaved(a);
            // The empty ProUp is polled first, then the hub; the hub's list must still hold both
            // devices afterwards.
            ExpandableListDataHubHome.updateData(app, "127.0.0.2", Constants.port, MG);
            ExpandableListDataHubHome.updateData(app, "127.0.0.1", Constants.port, HUB);
            assertEquals(2, ExpandableListDataHubHome.getHub(HUB).getDispositivi().size());
        } finally {
            proUp.stop();
        }
    }

    // J21 on a cloud hub: one relay is a POST of DeviceToServer to uri_AddDevice.
    @Test
    public void addOneLocalRelayOnCloudHub() throws Exception {
        RestServer.Hub rh = cloudHub(TestSupport.rest(), CLOUD, 1);
        NewDispLocal a = open(NewDispLocal.class, null);
        // Only relay 2 is filled, and it is expected back as DevId 51 on channel 2.
        fill(a, R.id.etxtNomeDispF2, "Luce", R.id.spinnerCat2);
        ((Spinner) a.findViewById(R.id.spinnerComm2)).setSelection(1);
        click(a, R.id.checkOk);
        assertSaved(a);
        JsonObject d = restDevice(rh, "Luce");
        assertEquals(51, d.get("DevId").getAsInt());
        assertEquals(2, d.get("Canale").getAsInt());
    }

    /**
     * The type list is loaded asynchronously. The helper waits up to 15 s for the spinner's
     * adapter before filling the name and category, then returns the screen ready for test and
     * save.
     */
    private MGDeviceActivity openSerial() {
        Intent extras = new Intent().putExtra(MGDeviceActivity.IS_SERIALE_INTENT, true);
        MGDeviceActivity a = open(MGDeviceActivity.class, extras);
        Spinner types = a.findViewById(R.id.spin_typedev);
        assertTrue(TestSupport.waitFor(() -> types.getAdapter() != null, 15000));
        fill(a, R.id.etxtNomeDisp, "Apri", R.id.spin_cat);
        return a;
    }

    // J24 on a local ProUp: the types come from serial_disp; the saved id is the offered type's code.
    @Test
    public void addProUpSerialDeviceOnLocalProUpUsesTheOfferedTypeCode() throws Exception {
        HubServer hs = HubServer.proUp(MG.substring(2), Constants.port);
        // Set before localHub starts the server, so the serial_disp reply offers only this single
        // type.
        hs.serialDispP = "80000000"; // only "open" (code 2)
        localHub(hs, MG, "127.0.0.2");
        MGDeviceActivity a = openSerial();
        assertEquals(1, ((Spinner) a.findViewById(R.id.spin_typedev)).getCount());
        a.findViewById(R.id.btnTest).performClick();
        // The test reply arrives on another thread, so the toast is polled for up to 15 s.
        assertTrue(TestSupport.waitFor(() -> toast(a.getString(R.string.ok_TestLocal)), 15000));
        // The test request uses the offered type's code, 2, as id_dev.
        assertTrue(hs.requests.get(hs.requests.size() - 1).contains("\"id_dev\":2"));
        click(a, R.id.checkOk);
        assertSaved(a);
        // The device is stored under that code, 2, with typeDev 4.
        HubServer.Device d = hs.devices.get(2);
        assertEquals("Apri", d.name);
        assertEquals(4, d.typeDev);
    }

    // J24 local device with the timed command and no time: the field shows its error, nothing is sent.
    @Test
    public void addProUpLocalDeviceWithoutTimeShowsItsError() throws Exception {
        HubServer hs = localHub(HubServer.proUp(MG.substring(2), Constants.port), MG, "127.0.0.2");
        // Without IS_SERIALE_INTENT the screen opens in its local mode, where the timed command
        // needs a time.
        MGDeviceActivity a = open(MGDeviceActivity.class, null);
        fill(a, R.id.etxtNomeDisp, "Luce", R.id.spin_cat);
        click(a, R.id.checkOk);
        assertEquals(a.getString(R.string.signup_message_errorEmpty), ((EditText) a.findViewById(R.id.etxtTemporized)).getError().toString());
        // The ProUp never received a save_local.
        assertFalse(hs.received.contains("save_local"));
    }

    // J24 on a cloud ProUp: uri_SerialDisp, uri_TestLocal, then uri_AddDevice/<serial>.
    @Test
    public void addProUpSerialDeviceOnCloudProUp() throws Exception {
        RestServer rest = TestSupport.rest();
        // The ProUp must be on the REST server before cloudHub reads it from rest.hubs.
        rest.addHub("mario.rossi@example.com", MG, "Azienda", 2);
        RestServer.Hub rh = cloudHub(rest, MG, 2);
        MGDeviceActivity a = openSerial();
        a.findViewById(R.id.btnTest).performClick();
        assertTrue(TestSupport.waitFor(() -> toast(a.getString(R.string.ok_TestLocal)), 15000));
        click(a, R.id.checkOk);
        assertSaved(a);
        JsonObject d = restDevice(rh, "Apri");
        assertEquals(4, d.get("IdTipoDevice").getAsInt());
        assertEquals(1, d.get("DevId").getAsInt());
        // The offered types came from a POST to SerialDisp on the REST server.
        assertTrue(rest.calls.contains("POST /api/SerialDisp"));
    }
}
