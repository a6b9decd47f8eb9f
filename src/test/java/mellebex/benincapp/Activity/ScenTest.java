/*
 * Exercises ScenActivity and ScenDetailActivity on two hubs: a local HubServer reached over TCP
 * and a cloud hub on the RestServer. localHub and cloudHub load the hub into
 * ExpandableListDataHubHome as Home would and select it as position 0; tests then open the list,
 * follow the intent it starts with openNext, and act on the detail screen. Saves and deletes are
 * checked on the server's own state, and the cloud test also checks the widget, critical and GPS
 * pref lists the detail screen writes.
 */
package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.WebClientDevWrapper;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import standin.HubServer;
import standin.RestServer;

/** J29: scenarios of a local hub (TCP get_scen/save_scen/delete_dev) and of a cloud hub (REST). */
@RunWith(RobolectricTestRunner.class)
public class ScenTest {

    private Application app;
    private HubServer hub;

    @Before
    public void setUp() {
        app = TestSupport.startApp();
        Constants.user = "mario.rossi@example.com";
        ExpandableListDataHubHome.clean();
        // MySocket is bound to the application here, before any activity exists, because localHub
        // reads the hub before a screen is opened.
        MySocket.initInstance(app, null, true);
    }

    @After
    public void tearDown() {
        if (hub != null) hub.stop();
    }

    /** The selected hub as Home puts it: position 0 in the hub list. */
    private static void select(String serial) {
        Constants.lastHubClicked = 0;
        Constants.lastSerialClicked = serial;
    }

    /** Home's local hub: from its prefs record and the UDP announce (ip), then info/list_dev/get_dev. */
    private void localHub() throws Exception {
        hub = HubServer.hub("12345678", 1234);
        hub.name = "Casa";
        // Devices 1 and 2 are plain devices; device 10 is type 3 with one member pair {1, 1},
        // device id then action, and is the one scenario the list shows.
        hub.addDevice(1, 1, 0, 0, 0, 1, 0, "Cancello");
        hub.addDevice(2, 2, 1, 1, 1, 10551297, 0, "Garage");
        hub.addDevice(10, 3, 3, 0, 0, 0, 0, "Notte").members.add(new int[]{1, 1});
        hub.start();
        HubObj h = new HubObj();
        h.setSerial("12345678");
        h.setNameHub("Casa");
        h.setPin("");
        h.setIp("127.0.0.1");
        ExpandableListDataHubHome.addHub(h);
        // updateData returns true once the reads succeed; the assert stops the test here if the
        // hub can't be read.
        assertTrue(ExpandableListDataHubHome.updateData(app, "127.0.0.1", Constants.port, "12345678"));
        select("12345678");
    }

    /** Home's cloud hubs: the hub list (type 4) read into ExpandableListDataHubHome. */
    private void cloudHub() {
        Response r = WebClientDevWrapper.getNewHttpClient(null,
                app.getString(R.string.uriWebService) + app.getString(R.string.uri_AddHub), null, "GET", "t", Constants.user, 4, -1);
        ExpandableListDataHubHome.initializeFromServer(r.getOutBodyHome().getHubs(), new SavePreferences(app, app.getString(R.string.PrefsName)));
        select("10000001");
    }

    private static ScenDetailActivity openNext(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checks that the started intent targets ScenDetailActivity, then builds that screen from
        // it so the list's extras reach the detail.
        assertEquals(ScenDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ScenDetailActivity.class, next).setup().get();
    }

    private static void clickItem(ListView lv, int position) {
        // Taking the row view from the adapter lets the click fire without a laid-out ListView.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static void confirmDialog() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void localHubScenariosAreReadSavedAndDeletedOverTcp() throws Exception {
        localHub();
        ScenActivity list = Robolectric.buildActivity(ScenActivity.class).setup().get();
        // Only device 10 is type 3, so the list has one row.
        assertEquals(1, list.lv.getAdapter().getCount());

        // an existing scenario: get_scen marks its device with its action
        clickItem(list.lv, 0);
        ScenDetailActivity detail = openNext(list);
        // get_scen answers later, so this is polled; index 0 stands for device 1, the single
        // member of Notte.
        assertTrue(TestSupport.waitFor(() -> detail.scen.getScens().get(0).isActive(), 15000));
        assertEquals("Notte", detail.txtName.getText().toString());

        // a new scenario: Garage set to its second action
        list.txPlus.performClick();
        ScenDetailActivity created = openNext(list);
        created.txtName.setText("Giorno");
        // Rows are polled until both devices are drawn; row 1 is Garage, and spinner item 1 gives
        // dir 2, its second action.
        TestSupport.waitFor(() -> created.lv.getChildCount() == 2, 5000);
        ((CheckBox) created.lv.getChildAt(1).findViewById(R.id.cbSCenDatai)).setChecked(true);
        ((Spinner) created.lv.getChildAt(1).findViewById(R.id.spinner_op)).setSelection(1);
        TestSupport.waitFor(() -> created.scen.getScens().get(1).getDir() == 2, 5000);
        created.checkOk.performClick();
        assertTrue(TestSupport.waitFor(created::isFinishing, 15000));
        // The new scenario is the type 3 device other than 10, whatever id the server gave it; its
        // single member {2, 2} is Garage with action 2.
        HubServer.Device saved = hub.devices.values().stream().filter(d -> d.type == 3 && d.idDev != 10).findFirst().get();
        assertEquals("Giorno", saved.name);
        assertEquals(1, saved.members.size());
        assertEquals(2, saved.members.get(0)[0]);
        assertEquals(2, saved.members.get(0)[1]);

        // the save asks Home to read the list again: both scenarios are shown
        ExpandableListDataHubHome.updateData(app, "127.0.0.1", Constants.port, "12345678");
        ScenActivity again = Robolectric.buildActivity(ScenActivity.class).setup().get();
        assertEquals(2, again.lv.getAdapter().getCount());

        // delete_dev removes it from the hub
        clickItem(again.lv, 0);
        ScenDetailActivity toDelete = openNext(again);
        toDelete.iconDelete.performClick();
        confirmDialog();
        assertTrue(TestSupport.waitFor(toDelete::isFinishing, 15000));
        // After delete_dev the scenario's id is gone from the server and the hub list keeps one
        // scenario.
        assertFalse(hub.devices.containsKey(toDelete.scen.getIdDevice()));
        assertEquals(1, ExpandableListDataHubHome.getHub("12345678").getScens().size());
    }

    @Test
    public void cloudHubScenarioIsSavedWithItsFlagsAndDeletedOverRest() throws Exception {
        RestServer rest = TestSupport.rest();
        rest.addDevice("10000001", 10, "Notte", 3);
        JsonArray steps = new JsonArray();
        JsonObject step = new JsonObject();
        step.addProperty("id_dev", 2);
        step.addProperty("dir", 1);
        steps.add(step);
        // Scenario 10 has one step, device 2 with dir 1, which the detail screen shows as index 1
        // active.
        rest.hubs.get("10000001").scenarios.put(10, steps);
        cloudHub();
        // Granting location and simulating a position lets the GPS button take coordinates before
        // the 50 metre radius is typed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        ScenActivity list = Robolectric.buildActivity(ScenActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> list.lv.getAdapter().getCount() == 1, 15000));
        clickItem(list.lv, 0);
        ScenDetailActivity detail = openNext(list);
        // uri_GetScen: Garage (DevId 2) is the scenario's step
        assertTrue(TestSupport.waitFor(() -> detail.scen.getScens().get(1).isActive(), 15000));

        // Each box adds the scenario to a pref list: widget to wids, critical to critDevices, GPS
        // to gpsDevices, as asserted below.
        detail.cbWidget.setChecked(true);
        detail.cbCrit.setChecked(true);
        detail.cbGps.setChecked(true);
        detail.btnGps.performClick();
        detail.etxGpsMetri.setText("50");
        detail.txtName.setText("Sera");
        detail.checkOk.performClick();
        assertTrue(TestSupport.waitFor(detail::isFinishing, 15000));

        assertEquals("Sera", rest.hubs.get("10000001").devices.stream()
                .filter(d -> d.get("DevId").getAsInt() == 10).findFirst().get().get("Name").getAsString());
        // The rename leaves the step list as it was: device 2 stays its step.
        assertEquals(2, rest.hubs.get("10000001").scenarios.get(10).get(0).getAsJsonObject().get("id_dev").getAsInt());
        SavePreferences pref = new SavePreferences(app, app.getString(R.string.PrefsName));
        assertTrue(pref.getString("wids").contains("\"idDispo\":10"));
        assertTrue(pref.getString("critDevices").contains("10000001"));
        assertTrue(pref.getString("gpsDevices").contains("10000001"));

        // deleting: DELETE uri_Device/<serial>/<devId>
        ScenDetailActivity again = Robolectric.buildActivity(ScenDetailActivity.class,
                new Intent().putExtra("NEW_SCENARIO", false).putExtra("SCENARIO_ID", 10).putExtra("SCENARIO_HUB", "10000001")).setup().get();
        again.iconDelete.performClick();
        confirmDialog();
        assertTrue(TestSupport.waitFor(again::isFinishing, 15000));
        assertFalse(rest.hubs.get("10000001").scenarios.containsKey(10));
        // Deleting also drops the widget entry for device 10.
        assertFalse(new SavePreferences(app, app.getString(R.string.PrefsName)).getString("wids").contains("\"idDispo\":10"));
    }

    /** Slip: delete_dev waited for the hub on the UI thread, so the screen froze until it answered. */
    @Test
    public void localScenarioDeleteDoesNotHoldTheUiThread() throws Exception {
        localHub();
        ScenDetailActivity d = Robolectric.buildActivity(ScenDetailActivity.class, new Intent().putExtra("NEW_SCENARIO", false)
                .putExtra("SCENARIO_ID", 10).putExtra("SCENARIO_HUB", "12345678")).setup().get();
        d.iconDelete.performClick();
        // confirmDialog and idleMainLooper run while the hub is held busy, so they return only if
        // the UI thread does not wait for delete_dev's reply; finishing is awaited after the lock
        // is released.
        synchronized (hub) { // the hub is busy until the click has been handled
            confirmDialog();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(TestSupport.waitFor(d::isFinishing, 15000));
        assertFalse(hub.devices.containsKey(10));
    }
}
