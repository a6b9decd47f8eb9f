/*
 * Opens device settings the way GroupedDev's gear icon does, and checks what each screen saves.
 * setUp builds a logged-in session in Constants and SavePreferences and empties the static
 * favourite, GPS, critical and notification lists. Each test then fills ExpandableListDataHubHome,
 * either from the REST server with cloudHub or by reading a HubServer over the socket with
 * localHub, and selects that hub. gear clicks the device row's option icon and returns the intent
 * GroupedDev started, which is used to build Settings433, Settings868 or MGDeviceActivity. Results
 * are read from the REST devices, the HubServer's devices, the JSON arrays in preferences and
 * GroupedDev's list.
 */
package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import mellebex.benincapp.Activity.ProUp.MGDeviceActivity;
import mellebex.benincapp.Activity.Widget.NewAppWidget;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.WebClientDevWrapper;
import mellebex.benincapp.Session.CriticPreferences;
import mellebex.benincapp.Session.GpsPreferences;
import mellebex.benincapp.Session.NotificationPreferences;
import mellebex.benincapp.Session.Preferred;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Position_tutorial;
import mellebex.benincapp.Utils.SavePreferences;
import standin.HubServer;
import standin.RestServer;

/** J22-J24, J36: the gear of GroupedDev opens Settings433, Settings868, MGDeviceActivity; location help. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    /**
     * CLOUD is the serial whose REST devices restDev searches.
     */
    private static final String USER = "mario.rossi@example.com", CLOUD = "10000001";
    private Application app;
    private RestServer rest;
    /**
     * Assigned and filled with devices by each local-hub test before localHub starts it; tearDown
     * stops it.
     */
    private HubServer hubSrv;
    private SavePreferences pref;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        rest = TestSupport.rest();
        // a logged-in session, as Login leaves it
        Constants.user = USER;
        // The token is built with RestServer.encrypt over TestSupport.ANDROID_ID.
        Constants.token = RestServer.encrypt("tok1_1", TestSupport.ANDROID_ID, "kd48rw21");
        pref = new SavePreferences(app, app.getString(R.string.PrefsName));
        pref.save("TOKENDATE", String.valueOf(System.currentTimeMillis()));
        // wids starts empty so that the widget checks count only the entries the test itself
        // causes or writes.
        pref.save("wids", "");
        // These lists are static and would otherwise carry flags over from earlier tests.
        Preferred.setPreferiti(new ArrayList<>());
        GpsPreferences.setGpsDevices(new ArrayList<>());
        CriticPreferences.setCritDevices(new ArrayList<>());
        NotificationPreferences.setNotDevices(new ArrayList<>());
        ExpandableListDataHubHome.clean();
        MySocket.initInstance(app, null, true);
    }

    @After
    public void tearDown() {
        if (hubSrv != null) hubSrv.stop();
    }

    private void cloudHub(String serial) {
        String url = app.getString(R.string.uriWebService) + app.getString(R.string.uri_AddHub);
        // Fetches the hub list with a GET to uri_AddHub through WebClientDevWrapper, as Home does,
        // and loads its hubs into the list.
        ExpandableListDataHubHome.initializeFromServer(WebClientDevWrapper.getNewHttpClient(null, url, null, "GET", null, USER, 4, -1)
                .getOutBodyHome().getHubs(), pref);
        select(serial);
    }

    /** Starts the stand-in (hub, or ProUp on 127.0.0.2) with devices added by the caller, then reads it like Home. */
    private void localHub(String serial, String ip) throws Exception {
        // The pin, 1234, is set the same on the server and on the HubObj. Callers build the server
        // on port 1234, the port updateData uses here.
        hubSrv.pin = "1234";
        hubSrv.name = "Locale";
        hubSrv.host = ip;
        hubSrv.start();
        HubObj h = new HubObj();
        h.setSerial(serial);
        h.setPin("1234");
        h.setIp(ip);
        ExpandableListDataHubHome.addHub(h);
        // The socket read must succeed, or the test stops here.
        assertTrue(ExpandableListDataHubHome.updateData(app, ip, 1234, serial));
        select(serial);
    }

    private void select(String serial) {
        // The index is looked up in getData's key order, so it matches the list however many hubs
        // it holds.
        Constants.lastHubClicked = new ArrayList<>(ExpandableListDataHubHome.getData().keySet()).indexOf(serial);
        Constants.lastSerialClicked = serial;
    }

    private GroupedDev grouped(int category) {
        // The category is passed by its name from device_categories, indexed by position.
        Intent i = new Intent(app, GroupedDev.class)
                .putExtra("EXTRA_SESSION_CATEGORY", app.getResources().getStringArray(R.array.device_categories)[category]);
        return Robolectric.buildActivity(GroupedDev.class, i).setup().get();
    }

    /** Clicks the gear of the device's row and returns the intent GroupedDev started for result 9. */
    private Intent gear(GroupedDev g, int devId) {
        // A fresh row view is built for each matching item and its option icon clicked. If devId
        // is absent nothing is clicked, no activity is recorded, and r.requestCode throws.
        ListView lv = g.findViewById(R.id.listViewDev);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((DispoObj) lv.getAdapter().getItem(i)).getIdDevice() == devId)
                lv.getAdapter().getView(i, null, lv).findViewById(R.id.iconOption).performClick();
        ShadowActivity.IntentForResult r = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(9, r.requestCode);
        return r.intent;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true, 0);
    }

    /**
     * Returns null when the CLOUD hub has no device with that DevId, which the delete test relies
     * on.
     */
    private JsonObject restDev(int devId) {
        for (JsonObject d : rest.hubs.get(CLOUD).devices) if (d.get("DevId").getAsInt() == devId) return d;
        return null;
    }

    private int count(String key) throws Exception {
        // Parses the JSON array stored under key; a value that is missing or not JSON makes it
        // throw.
        return new JSONArray(pref.getString(key)).length();
    }

    private void grantLocation() {
        // Grants fine and background location, enables GPS, and sets a fixed fix whose coordinates
        // the screen later shows as 45.4642 - 9.1900.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(45.4642);
        l.setLongitude(9.19);
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    public void settings433SavesToTheCloudAndItsFlagsShowAgain() throws Exception {
        cloudHub(CLOUD);
        grantLocation();
        // Category 0 is opened and device 1 edited.
        Intent i = gear(grouped(0), 1);
        Settings433 s = Robolectric.buildActivity(Settings433.class, i).setup().get();
        ((EditText) s.findViewById(R.id.etxtNomeDisp)).setText("Cancello ovest");
        ((Spinner) s.findViewById(R.id.spinnerCat)).setSelection(2);
        click(s, R.id.chB_preferito);
        click(s, R.id.chB_gps);
        click(s, R.id.btnGps);
        ((TextView) s.findViewById(R.id.etxGpsMetri)).setText("50");
        click(s, R.id.chB_gps_NONOt);
        // Ticking chB_gps_NONOt opens a dialog that must be accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true, 0);
        click(s, R.id.chB_NotificheStato);
        click(s, R.id.chB_AddToWidget);
        click(s, R.id.checkOk);

        assertTrue(s.isFinishing());
        assertEquals("Cancello ovest", restDev(1).get("Name").getAsString());
        assertEquals(2, restDev(1).get("IdCat").getAsInt());
        // Each of these four preference lists now holds exactly one entry.
        for (String k : new String[]{"preferiti", "gpsDevices", "NotificationsDevices", "wids"}) assertEquals(k, 1, count(k));
        // The last broadcast sent is a widget update aimed at NewAppWidget.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(NewAppWidget.class.getName(), update.getComponent().getClassName());
        // The favourite category now comes first in Home's categories for this hub.
        assertEquals(app.getString(R.string.CAT_PREFERITI), ExpandableListDataHubHome.getCategories(CLOUD, app).get(0));

        // Reopening with the same intent must restore every field and checkbox from what was
        // saved; the position is shown with four decimals.
        Settings433 again = Robolectric.buildActivity(Settings433.class, i).setup().get();
        assertEquals("Cancello ovest", ((EditText) again.findViewById(R.id.etxtNomeDisp)).getText().toString());
        for (int id : new int[]{R.id.chB_preferito, R.id.chB_gps, R.id.chB_gps_NONOt, R.id.chB_NotificheStato, R.id.chB_AddToWidget})
            assertTrue(((CheckBox) again.findViewById(id)).isChecked());
        assertEquals("50", ((TextView) again.findViewById(R.id.etxGpsMetri)).getText().toString());
        assertEquals("45.4642 - 9.1900", ((TextView) again.findViewById(R.id.latlon)).getText().toString());
    }

    /** J35: with three widget entries, a device already on the widget shows ticked and stays on it. */
    @Test
    public void settings433KeepsADeviceOnAFullWidget() throws Exception {
        cloudHub(CLOUD);
        // Three widget entries with device 1 first, which the assertions below treat as a full
        // widget.
        pref.save("wids", "[{\"serialHub\":\"" + CLOUD + "\",\"idDispo\":1},{\"serialHub\":\"" + CLOUD
                + "\",\"idDispo\":2},{\"serialHub\":\"" + CLOUD + "\",\"idDispo\":3}]");
        Settings433 s = Robolectric.buildActivity(Settings433.class, gear(grouped(0), 1)).setup().get();
        assertTrue(((CheckBox) s.findViewById(R.id.chB_AddToWidget)).isChecked());
        ((Spinner) s.findViewById(R.id.spinnerCat)).setSelection(2);
        click(s, R.id.checkOk);

        assertTrue(s.isFinishing());
        // The widget still holds three entries, with device 1 kept at index 0.
        assertEquals(3, count("wids"));
        assertEquals(1, new JSONArray(pref.getString("wids")).getJSONObject(0).getInt("idDispo"));
    }

    @Test
    public void settings433SavesAndDeletesOverTheSocketAndTheDeviceLeavesGroupedDev() throws Exception {
        hubSrv = HubServer.hub(HubServer.DEFAULT_HUB_SERIAL, 1234);
        // Two devices, ids 1 and 4, that category 1's GroupedDev lists.
        hubSrv.addDevice(1, 1, 1, 1, 0, 1001, 0, "Cancello");
        hubSrv.addDevice(4, 1, 1, 1, 0, 1002, 0, "Cancello retro");
        localHub(HubServer.DEFAULT_HUB_SERIAL, "127.0.0.1");
        GroupedDev g = grouped(1);
        Settings433 e = Robolectric.buildActivity(Settings433.class, gear(g, 1)).setup().get();
        ((EditText) e.findViewById(R.id.etxtNomeDisp)).setText("Cancello est");
        click(e, R.id.checkOk);
        assertEquals("Cancello est", hubSrv.devices.get(1).name);
        // The category stays 1 because only the name was changed.
        assertEquals(1, hubSrv.devices.get(1).cat);

        // The gear is clicked again on the same GroupedDev, now for the delete.
        Intent i = gear(g, 1);
        Settings433 s = Robolectric.buildActivity(Settings433.class, i).setup().get();
        click(s, R.id.iconDelete);
        confirm();

        assertFalse(hubSrv.devices.containsKey(1));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Feeding the screen's RESULT_OK back to GroupedDev must reload its list, leaving only
        // device 4.
        shadowOf(g).receiveResult(i, Activity.RESULT_OK, null);
        ListView lv = g.findViewById(R.id.listViewDev);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(4, ((DispoObj) lv.getAdapter().getItem(0)).getIdDevice());
    }

    @Test
    public void settings868SavesAChannelWithItsSiblingOverTheSocket() throws Exception {
        hubSrv = HubServer.hub(HubServer.DEFAULT_HUB_SERIAL, 1234);
        // Ids 2 and 3 are the two channels of one device; 3 is the sibling channel of 2.
        hubSrv.addDevice(2, 2, 1, 3, 1, 10551297, 30, "Garage");
        hubSrv.addDevice(3, 2, 2, 1, 2, 10551297, -1, "Pedonale");
        localHub(HubServer.DEFAULT_HUB_SERIAL, "127.0.0.1");
        Intent i = gear(grouped(3), 2);
        Settings868 s = Robolectric.buildActivity(Settings868.class, i).setup().get();
        ((EditText) s.findViewById(R.id.etxtNomeDisp)).setText("Garage nord");
        click(s, R.id.chB_Critico);
        click(s, R.id.checkOk);

        assertTrue(s.isFinishing());
        assertEquals("Garage nord", hubSrv.devices.get(2).name);
        // The time of 30 is kept, and the sibling keeps its own name.
        assertEquals(30, hubSrv.devices.get(2).time);
        assertEquals("Pedonale", hubSrv.devices.get(3).name);
        // Ticking the critical checkbox adds one entry to critDevices.
        assertEquals(1, count("critDevices"));
    }

    /** Slip Settings868:241: from GroupedDev (list position -99) the delete must use the device opened. */
    @Test
    public void settings868DeletesAnOpenedChannelThroughRest() throws Exception {
        cloudHub(CLOUD);
        Intent i = gear(grouped(2), 3);
        Settings868 s = Robolectric.buildActivity(Settings868.class, i).setup().get();
        click(s, R.id.iconDelete);
        confirm();

        // The REST delete answers off the main thread, so the test waits up to 15 s for the screen
        // to close.
        assertTrue(TestSupport.waitFor(s::isFinishing, 15000));
        assertEquals(null, restDev(3));
    }

    /** A device gone from the hub's list before its screen opens: Settings868 closes instead of crashing. */
    @Test
    public void settings868ClosesForADeviceNoLongerListed() throws Exception {
        cloudHub(CLOUD);
        Intent i = gear(grouped(2), 3);
        // The device leaves the list after gear has built the intent but before the screen is
        // created.
        ExpandableListDataHubHome.removeDisp(CLOUD, 3);
        Settings868 s = Robolectric.buildActivity(Settings868.class, i).setup().get();
        assertTrue(s.isFinishing());
    }

    @Test
    public void mgDeviceEditsAndDeletesProUpDevicesOverTheSocket() throws Exception {
        hubSrv = HubServer.proUp(HubServer.DEFAULT_PROUP_SERIAL, 1234);
        hubSrv.addDevice(2, 4, 2, 1, 0, 0, -1, "Apri");
        hubSrv.addDevice(50, 0, 1, 5, 1, 0, 20, "Luce");
        // The ProUp is keyed as "MG" plus its serial and listens on 127.0.0.2.
        localHub("MG" + HubServer.DEFAULT_PROUP_SERIAL, "127.0.0.2");
        GroupedDev g = grouped(1);
        Intent i = gear(g, 2);
        MGDeviceActivity m = Robolectric.buildActivity(MGDeviceActivity.class, i).setup().get();
        ((EditText) m.findViewById(R.id.etxtNomeDisp)).setText("Apri cortile");
        click(m, R.id.chB_preferito);
        click(m, R.id.checkOk);
        assertTrue(m.isFinishing());
        assertEquals("Apri cortile", hubSrv.devices.get(2).name);
        assertEquals(1, count("preferiti"));

        Intent j = gear(grouped(5), 50);
        MGDeviceActivity d = Robolectric.buildActivity(MGDeviceActivity.class, j).setup().get();
        // deleteBtn is called directly with its button view.
        d.deleteBtn(d.findViewById(R.id.btnIconDelete));
        confirm();
        assertFalse(hubSrv.devices.containsKey(50));
        // The device is also gone from Home's static list.
        assertEquals(null, ExpandableListDataHubHome.getDeviceFromDevId(Constants.lastSerialClicked, 50));
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
    }

    /** Slip MGDeviceActivity:694-703: a user with commands only keeps the local flags and sends nothing. */
    @Test
    public void mgDeviceWithoutPermissionSavesOnlyTheLocalFlags() throws Exception {
        String mg = "MG" + HubServer.DEFAULT_PROUP_SERIAL;
        // The ProUp is added with a null owner, and USER is given the value 2, the case the test
        // name calls without permission.
        rest.addHub(null, mg, "Ufficio", 2).users.put(USER, 2);
        // Device 2 is given IdCat 1 so that grouped(1) lists it.
        rest.addDevice(mg, 2, "Apri", 4).addProperty("IdCat", 1);
        cloudHub(mg);
        MGDeviceActivity m = Robolectric.buildActivity(MGDeviceActivity.class, gear(grouped(1), 2)).setup().get();
        click(m, R.id.chB_preferito);
        click(m, R.id.checkOk);

        assertTrue(m.isFinishing());
        assertEquals(1, count("preferiti"));
        // No request to uri_AddDevice reached the REST server.
        assertFalse(rest.calls.toString().contains(app.getString(R.string.uri_AddDevice)));
    }

    @Test
    public void theTutorialClosedWithBackIsRemoved() throws Exception {
        cloudHub(CLOUD);
        Settings433 s = Robolectric.buildActivity(Settings433.class, gear(grouped(0), 1)).setup().get();
        // Ticking GPS without location permission shows the Position_tutorial dialog under the tag
        // fragment_instructions.
        click(s, R.id.chB_gps);
        TestSupport.waitFor(() -> true, 0);
        Position_tutorial pt = (Position_tutorial) s.getSupportFragmentManager().findFragmentByTag("fragment_instructions");
        // Cancelling the dialog must remove the fragment.
        pt.getDialog().cancel();
        TestSupport.waitFor(() -> true, 0);

        assertFalse(pt.isAdded());
    }

    @Test
    public void withoutLocationPermissionTheTutorialLeadsToThePermissionRequest() throws Exception {
        cloudHub(CLOUD);
        Settings433 s = Robolectric.buildActivity(Settings433.class, gear(grouped(0), 1)).setup().get();
        click(s, R.id.chB_gps);
        TestSupport.waitFor(() -> true, 0);

        // The checkbox stays unticked while permission is missing.
        assertFalse(((CheckBox) s.findViewById(R.id.chB_gps)).isChecked());
        Position_tutorial pt = (Position_tutorial) s.getSupportFragmentManager().findFragmentByTag("fragment_instructions");
        assertNotNull(pt);
        ViewPager pager = pt.getDialog().findViewById(R.id.container);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // The decor view is measured and laid out so that the pager builds its pages' views before
        // the last page's button is looked up.
        View root = pt.getDialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        TestSupport.waitFor(() -> true, 0);
        Fragment last = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3);
        last.getView().findViewById(R.id.btnTutorialGo).performClick();
        TestSupport.waitFor(() -> true, 0);

        // The tutorial's last button requests fine location with request code 1 and closes the
        // tutorial.
        assertEquals(1, shadowOf(s).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(pt.isAdded());
    }
}
