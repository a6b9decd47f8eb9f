/*
 * Drives NewHubSettings in edit mode against a local HubServer over TCP, a ProUp HubServer over
 * the MG socket and the RestServer, checking that rename, removal and sync reach the right
 * endpoint. Each test calls open, which puts the hub in ExpandableListDataHubHome and in pref HOME
 * before the activity is built, then binds MySocket and MGMySocket to it. Results are polled with
 * finished(), since the activity closes only after the server answers. setUp resets the static
 * Constants user fields, the hub list, notification choices and four pref keys so no test sees
 * another's leftovers; tearDown stops any server a test started.
 */
package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Session.NotificationPreferences;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;
import standin.HubServer;
import standin.RestServer;

/** J16 edit, J17 remove, J18 sync of a hub in NewHubSettings (edit mode, as Home starts it). */
@RunWith(RobolectricTestRunner.class)
public class NewHubSettingsEditTest {

    /**
     * The tests read rest.hubs.get(CLOUD) without adding it first, so that hub must already exist
     * once TestSupport.rest() has run.
     */
    private static final String USER = "mario.rossi@example.com", CLOUD = "10000001";
    private Application app;
    private RestServer rest;
    private SavePreferences pref;
    /**
     * Both stay null unless a test starts them; tearDown checks for null before stopping each one.
     */
    private HubServer hubServer, proUp;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        rest = TestSupport.rest();
        Constants.user = USER;
        // userId 7 is the key the removal tests put into the server's users map, so a delete_user
        // for this user leaves that map empty.
        Constants.userId = 7;
        // Position 0 is the first hub in ExpandableListDataHubHome, which after clean() is the one
        // open() adds.
        Constants.lastHubClicked = 0;
        ExpandableListDataHubHome.clean();
        NotificationPreferences.setNotDevices(new ArrayList<String>());
        pref = new SavePreferences(app, app.getString(R.string.PrefsName));
        // Clears the keys the tests assert on, so later reads reflect only this test's writes:
        // HOME holds the hub list, wids the widgets, NotificationsDevices the push choices.
        for (String k : new String[]{"HOME", "wids", "NotificationsDevices", "LASTSERIAL"}) pref.delete(k);
    }

    @After
    public void tearDown() {
        if (hubServer != null) hubServer.stop();
        if (proUp != null) proUp.stop();
    }

    /** The hub as Home holds it (list and pref "HOME"), then the screen as Home starts it. */
    private NewHubSettings open(String serial, int type, String ip, String pin, boolean mg) {
        // The hub is marked PIN-verified and given an empty device list; callers pass type 0 with
        // an ip for local and ProUp hubs and type 1 with a null ip for cloud hubs.
        HubObj h = new HubObj();
        h.setSerial(serial);
        h.setNameHub("Casa");
        h.setTypeHub(type);
        h.setIp(ip);
        h.setPin(pin);
        h.setPinVerified(true);
        h.setDispositivi(new ArrayList<>());
        ExpandableListDataHubHome.addHub(h);
        UtilFunctions.savePrefHubObj(pref, h);
        // The intent carries what Home passes: hub name, serial and the INTENT_ISMG flag that
        // sends the screen down the ProUp path.
        Intent i = new Intent(app, NewHubSettings.class).putExtra("EXTRA_SESSION_HUBNAME", "Casa")
                .putExtra("EXTRA_SESSION_SERIALHUB", serial).putExtra(Constants.INTENT_ISMG, mg);
        NewHubSettings a = Robolectric.buildActivity(NewHubSettings.class, i).setup().get();
        // Done after setup() so the socket helpers are bound to the activity under test.
        MySocket.initInstance(a, a, true);
        MGMySocket.initInstance(a, true);
        return a;
    }

    private void rename(NewHubSettings a, String name) {
        ((EditText) a.findViewById(R.id.etxtNomeHub)).setText(name);
        // checkOk starts the save; callers then wait for the activity to finish rather than
        // asserting at once.
        a.findViewById(R.id.checkOk).performClick();
    }

    private boolean finished(Activity a) {
        // waitFor polls the condition for up to 15000 ms and returns whether it became true;
        // isFinishing turns true once the activity has called finish().
        return TestSupport.waitFor(a::isFinishing, 15000);
    }

    private void confirmDelete(NewHubSettings a) {
        a.findViewById(R.id.iconDelete).performClick();
        // The delete dialog is polled for up to 2000 ms before its positive button confirms the
        // removal.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editLocalHubSendsSaveHubOverTcp() throws Exception {
        // The server's PIN 1111 is the same PIN open() stores in the hub record, so save_hub goes
        // through.
        hubServer = HubServer.hub("12345678", 1234).start();
        hubServer.pin = "1111";
        NewHubSettings a = open("12345678", 0, "127.0.0.1", "1111", false);
        rename(a, "Garage");

        assertTrue(finished(a));
        // The rename must reach the server, set RESULT_OK for Home, and update both the in-memory
        // hub and the saved HOME text.
        assertEquals("Garage", hubServer.name);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Garage", ExpandableListDataHubHome.getHub("12345678").getNameHub());
        assertTrue(pref.getString("HOME").contains("Garage"));
    }

    @Test
    public void editCloudHubPostsAddHubAndKeepsNotificationChoice() {
        NewHubSettings a = open(CLOUD, 1, null, "1111", false);
        // Checking the push box before saving must store CLOUD_PUSH in NotificationPreferences and
        // persist it as a one-element JSON array.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lyNotificheDisc).getVisibility());
        ((CheckBox) a.findViewById(R.id.chB_NotificheDisc)).setChecked(true);
        rename(a, "Ufficio");

        assertTrue(finished(a));
        // The AddHub upload carries the new name while keeping the record's PIN 1111.
        assertEquals("Ufficio", rest.hubs.get(CLOUD).name);
        assertEquals("1111", rest.hubs.get(CLOUD).pin);
        assertEquals("Ufficio", ExpandableListDataHubHome.getHub(CLOUD).getNameHub());
        assertTrue(NotificationPreferences.getNotDevices().contains(CLOUD + "_PUSH"));
        assertEquals("[\"" + CLOUD + "_PUSH\"]", pref.getString("NotificationsDevices"));
    }

    @Test
    public void pinNeededOpensPromtPinWhosePinIsSavedAndUsed() {
        // With PIN 4321 on the server and 1111 in the local record, the save needs a PIN and
        // NewHubSettings starts PromtPin for result.
        rest.hubs.get(CLOUD).pin = "4321";
        NewHubSettings a = open(CLOUD, 1, null, "1111", false);
        rename(a, "Ufficio");

        ShadowActivity s = shadowOf(a);
        assertTrue(TestSupport.waitFor(() -> s.peekNextStartedActivityForResult() != null, 15000));
        ShadowActivity.IntentForResult started = s.getNextStartedActivityForResult();
        // Request code 9 is what NewHubSettings uses for PromtPin; receiveResult below returns the
        // answer under the same intent.
        assertEquals(9, started.requestCode);
        PromtPin prompt = Robolectric.buildActivity(PromtPin.class, started.intent).setup().get();
        ((EditText) prompt.findViewById(R.id.etxtPin)).setText("4321");
        prompt.findViewById(R.id.btnYes).performClick();
        // PromtPin writes the typed PIN into the hub list itself before finishing, as the next
        // assertion shows.
        assertTrue(prompt.isFinishing());
        assertEquals("4321", ExpandableListDataHubHome.getHub(CLOUD).getPin());
        // Delivering the result fills the PIN field but does not upload yet: the server name stays
        // Casa until checkOk is clicked again.
        s.receiveResult(started.intent, Activity.RESULT_OK, shadowOf(prompt).getResultIntent());
        assertEquals("4321", ((TextView) a.findViewById(R.id.etxtPin)).getText().toString());
        assertEquals("Casa", rest.hubs.get(CLOUD).name);

        a.findViewById(R.id.checkOk).performClick();
        assertTrue(finished(a));
        assertEquals("Ufficio", rest.hubs.get(CLOUD).name);
    }

    @Test
    public void removeCloudHubDeletesUserAndPrunesWidgets() throws Exception {
        // Two widgets, one on this hub and one on another serial; removal must keep only the
        // second and broadcast a widget update.
        pref.save("wids", "[{\"idDispo\":1,\"serialHub\":\"" + CLOUD + "\"},{\"idDispo\":2,\"serialHub\":\"99999999\"}]");
        NewHubSettings a = open(CLOUD, 1, null, "", false);
        confirmDelete(a);

        assertTrue(finished(a));
        // Removing a cloud hub drops only this user from its server users, and the hub leaves both
        // the list and HOME.
        assertFalse(rest.hubs.get(CLOUD).users.containsKey(USER));
        assertNull(ExpandableListDataHubHome.getHub(CLOUD));
        assertFalse(pref.getString("HOME").contains(CLOUD));
        assertEquals("[{\"idDispo\":2,\"serialHub\":\"99999999\"}]", pref.getString("wids"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())));
    }

    @Test
    public void removeLocalHubSendsDeleteUserOverTcp() throws Exception {
        hubServer = HubServer.hub("12345678", 1234).start();
        // User 7 matches Constants.userId, so delete_user for this user leaves the map empty.
        hubServer.users.put(7L, 0);
        NewHubSettings a = open("12345678", 0, "127.0.0.1", "", false);
        confirmDelete(a);

        assertTrue(finished(a));
        assertTrue(hubServer.received.contains("delete_user"));
        assertTrue(hubServer.users.isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(ExpandableListDataHubHome.getHub("12345678"));
    }

    @Test
    public void removeProUpSendsDeleteUserOnMgSocket() throws Exception {
        proUp = HubServer.proUp("1234567890", 1234);
        proUp.host = "127.0.0.2";
        proUp.start();
        proUp.users.put(7L, 0);
        // The serial carries the MG prefix the hub list uses for ProUps, and mg true selects the
        // MGMySocket path.
        NewHubSettings a = open("MG1234567890", 0, "127.0.0.2", "", true);
        confirmDelete(a);

        assertTrue(finished(a));
        assertTrue(proUp.received.contains("delete_user"));
        assertTrue(proUp.users.isEmpty());
        assertNull(ExpandableListDataHubHome.getHub("MG1234567890"));
    }

    @Test
    public void syncPostsUpdateStates() {
        NewHubSettings a = open(CLOUD, 1, null, "", false);
        // Clicking sync must POST /api/UpdateStates; the setting_stati_aggiornati toast is polled
        // because it shows only after the reply.
        View sync = a.findViewById(R.id.btnSync);
        assertEquals(View.VISIBLE, sync.getVisibility());
        sync.performClick();

        String ok = app.getString(R.string.setting_stati_aggiornati);
        assertTrue(TestSupport.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(rest.calls.contains("POST /api/UpdateStates"));
    }

    /** The ProUp's save_hub goes to the ProUp's own address, not to the hub stand-in at Constants.ip. */
    @Test
    public void editProUpSendsSaveHubOnMgSocket() throws Exception {
        // A hub server also runs on port 1234; its empty received list shows save_hub went only to
        // the ProUp address.
        hubServer = HubServer.hub("12345678", 1234).start();
        proUp = HubServer.proUp("1234567890", 1234);
        proUp.host = "127.0.0.2";
        proUp.start();
        NewHubSettings a = open("MG1234567890", 0, "127.0.0.2", "1111", true);
        rename(a, "Cancello");

        assertTrue(finished(a));
        assertEquals("Cancello", proUp.name);
        assertTrue(hubServer.received.isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** A cloud ProUp is listed as "MG" + serial: the upload keeps that serial (no second prefix). */
    @Test
    public void editCloudProUpPostsAddHubUnderItsSerial() {
        // The hub is registered under the prefixed serial; the check on MGMG1234567890 catches a
        // second prefix added on upload.
        rest.addHub(USER, "MG1234567890", "Casa", 1);
        NewHubSettings a = open("MG1234567890", 1, null, "1111", true);
        rename(a, "Cancello");

        assertTrue(finished(a));
        assertEquals("Cancello", rest.hubs.get("MG1234567890").name);
        assertFalse(rest.hubs.containsKey("MGMG1234567890"));
        assertEquals("Cancello", ExpandableListDataHubHome.getHub("MG1234567890").getNameHub());
    }

    /** A demo edit only tells the user it is not available and closes (no toast off the UI thread). */
    @Test
    public void demoEditShowsNoticeAndCloses() {
        // Demo mode with getDemo's hub list; no server is started, so the edit must end without
        // any network call.
        Constants.demo = true;
        ExpandableListDataHubHome.getDemo();
        Intent i = new Intent(app, NewHubSettings.class).putExtra("EXTRA_SESSION_HUBNAME", "Casa")
                .putExtra("EXTRA_SESSION_SERIALHUB", "1");
        NewHubSettings a = Robolectric.buildActivity(NewHubSettings.class, i).setup().get();
        a.findViewById(R.id.checkOk).performClick();

        assertTrue(finished(a));
        // The notice is the demoVersion string, and the activity still finishes.
        assertEquals(app.getString(R.string.demoVersion), ShadowToast.getTextOfLatestToast());
    }
}
