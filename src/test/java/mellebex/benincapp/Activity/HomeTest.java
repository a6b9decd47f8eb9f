package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Session.CriticPreferences;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import standin.RestServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static final String HUB = "10000001";
    ActivityController<Home> homeCtl;
    ActivityController<GroupedDev> devCtl;

    @Before
    public void setUp() {
        TestSupport.startApp();
        ExpandableListDataHubHome.clean();
        CriticPreferences.getCritDevices().clear();
    }

    @After
    public void tearDown() {
        // Stops the pollers and lets the worker threads in flight end before Robolectric resets.
        if (devCtl != null) devCtl.pause();
        if (homeCtl != null) homeCtl.pause();
        TestSupport.waitFor(() -> false, 1500);
        Constants.demo = false;
    }

    /** Logs in through Login and opens the Home it starts, waiting for the user's hubs. */
    private Home loginToHome() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.usrusr)).setText("mario.rossi@example.com");
        ((EditText) login.findViewById(R.id.pswrdd)).setText("Password1");
        login.findViewById(R.id.lin).performClick();
        final Intent[] next = new Intent[1];
        // Login may start other screens first (e.g. a system settings intent): Home is the one wanted.
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(Home.class.getName()), 15000));
        homeCtl = Robolectric.buildActivity(Home.class, next[0]).setup();
        Home home = homeCtl.get();
        assertTrue(TestSupport.waitFor(() -> home.adapter.getGroupCount() == 1
                && ExpandableListDataHubHome.getHub(HUB).getDispositivi().size() == 3, 15000));
        return home;
    }

    /** Opens the category of the hub's group as the user taps it, and builds the GroupedDev it starts. */
    private GroupedDev openCategory(Home home, int group, String category) {
        home.expandableListView.expandGroup(group);
        List<String> cats = ExpandableListDataHubHome.getCategories(home.hubs.get(group).getSerial(), home);
        int child = cats.indexOf(category);
        int flat = home.expandableListView.getFlatListPosition(
                android.widget.ExpandableListView.getPackedPositionForChild(group, child));
        home.expandableListView.performItemClick(
                home.adapter.getChildView(group, child, false, null, home.expandableListView), flat, child);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupedDev.class.getName(), intent.getComponent().getClassName());
        assertEquals(category, intent.getStringExtra("EXTRA_SESSION_CATEGORY"));
        homeCtl.pause();
        devCtl = Robolectric.buildActivity(GroupedDev.class, intent).setup();
        return devCtl.get();
    }

    private static int stateColor(ListView list, int pos) {
        View row = list.getAdapter().getView(pos, null, list);
        return ((TextView) row.findViewById(R.id.iconStateDisp)).getCurrentTextColor();
    }

    /** J9: after log-in Home lists the user's hub and its categories; a category opens GroupedDev with its devices. */
    @Test
    public void j9_homeListsHubsAndCategoryOpensGroupedDev() throws Exception {
        RestServer rest = TestSupport.rest();
        Home home = loginToHome();
        assertTrue(rest.calls.contains("GET /api/AddHub"));
        assertEquals("Casa", ((android.widget.TextView) home.adapter.getGroupView(0, false, null,
                home.expandableListView).findViewById(R.id.lblNome)).getText().toString());
        String[] cat = home.getResources().getStringArray(R.array.device_categories);
        assertEquals(Arrays.asList(cat[1], cat[2]), ExpandableListDataHubHome.getCategories(HUB, home));

        GroupedDev dev = openCategory(home, 0, cat[2]);
        assertEquals(0, Constants.lastHubClicked);
        assertEquals(HUB, Constants.lastSerialClicked);
        ListView list = dev.findViewById(R.id.listViewDev);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pedonale", ((DispoObj) list.getItemAtPosition(0)).getName());
    }

    /** J11: a state changed on the server shows in Home's data (its polling) and in GroupedDev (its own polling). */
    @Test
    public void j11_stateChangeOnServerShowsInHomeAndGroupedDev() throws Exception {
        RestServer rest = TestSupport.rest();
        Home home = loginToHome();
        rest.setDeviceState(HUB, 2, 1);
        assertTrue(TestSupport.waitFor(() -> polled() && ExpandableListDataHubHome.getDeviceFromDevId(HUB, 2).getStateOpenClose() == 1, 15000));

        String[] cat = home.getResources().getStringArray(R.array.device_categories);
        GroupedDev dev = openCategory(home, 0, cat[1]);
        ListView list = dev.findViewById(R.id.listViewDev);
        assertEquals(home.getResources().getColor(R.color.colorDisabled), stateColor(list, 0));

        rest.setDeviceState(HUB, 2, 2);
        int open = home.getResources().getColor(R.color.colorAccent);
        assertTrue(TestSupport.waitFor(() -> polled() && stateColor(list, 0) == open, 15000));
    }

    /** Lets half a second of the screens' 3 s polling pass. */
    private static boolean polled() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return true;
    }

    /** J11 error path: a hub the server no longer gives the user (code 8) leaves Home's list and the saved hubs. */
    @Test
    public void j11_hubGoneFromServerLeavesHomeList() throws Exception {
        RestServer rest = TestSupport.rest();
        Home home = loginToHome();
        rest.hubs.get(HUB).users.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestSupport.waitFor(() -> home.adapter.getGroupCount() == 0, 15000));
        assertEquals(null, ExpandableListDataHubHome.getHub(HUB));
        assertTrue(!home.pref.getString("HOME").contains(HUB));
    }

    /** J12: tapping a row sends uri_OpenClose and the device moves; a critical device moves only after "yes". */
    @Test
    public void j12_tapMovesDeviceAndCriticalAsksFirst() throws Exception {
        RestServer rest = TestSupport.rest();
        Home home = loginToHome();
        String[] cat = home.getResources().getStringArray(R.array.device_categories);
        GroupedDev dev = openCategory(home, 0, cat[1]);
        ListView list = dev.findViewById(R.id.listViewDev);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(rest.calls.contains("GET /api/OpenClose/" + HUB + "/2"));
        assertEquals(1, rest.getDeviceState(HUB, 2));

        CriticPreferences.addPref((DispoObj) list.getItemAtPosition(0), HUB);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestSupport.waitFor(() -> false, 300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(1, rest.getDeviceState(HUB, 2));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> rest.getDeviceState(HUB, 2) == 2, 15000));
    }

    /** J2: Login's demo link opens Home with the three demo hubs and their categories; GroupedDev and the demo
     *  device list (ListDataPumpDispositivi) work without a server. */
    @Test
    public void j2_demoShowsThreeHubsWithoutServer() throws Exception {
        RestServer rest = TestSupport.rest();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.demo).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertTrue(Constants.demo);
        homeCtl = Robolectric.buildActivity(Home.class, intent).setup();
        Home home = homeCtl.get();
        TestSupport.waitFor(() -> false, 500);

        assertEquals(Arrays.asList("1", "2", "3"), home.hubs.stream().map(HubObj::getSerial).collect(java.util.stream.Collectors.toList()));
        assertEquals(3, home.adapter.getGroupCount());
        String[] cat = home.getResources().getStringArray(R.array.device_categories);
        GroupedDev dev = openCategory(home, 1, cat[1]);
        assertEquals("2", Constants.lastSerialClicked);
        ListView list = dev.findViewById(R.id.listViewDev);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cancello ingresso", ((DispoObj) list.getItemAtPosition(0)).getName());
        assertTrue(rest.calls.isEmpty());

        // The demo device list (DeviceList, as Eventi, Fasce and links use it) reads the demo hub.
        DeviceList devices = Robolectric.buildActivity(DeviceList.class).setup().get();
        assertEquals(6, ((ListView) devices.findViewById(R.id.listViewEvento)).getAdapter().getCount());
    }

    /** The options menu: edit opens NewHubSettings in edit mode for the opened hub; the ProUp installer entry shows
     *  only for ProUp hubs; logout empties the hub list and opens Login. */
    @Test
    public void menuEditsOpenedHubAndLogsOut() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.demo).performClick();
        homeCtl = Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity()).setup();
        Home home = homeCtl.get();
        TestSupport.waitFor(() -> home.menu != null, 5000);
        home.expandableListView.expandGroup(2);
        assertTrue(home.menu.findItem(R.id.menu_editHub).isVisible());
        assertTrue(!home.menu.findItem(R.id.menu_installer).isVisible());

        shadowOf(home).clickMenuItem(R.id.menu_editHub);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(NewHubSettings.class.getName(), edit.getComponent().getClassName());
        assertEquals("Azienda", edit.getStringExtra("EXTRA_SESSION_HUBNAME"));
        assertEquals("3", edit.getStringExtra("EXTRA_SESSION_SERIALHUB"));
        assertTrue(!edit.getBooleanExtra(Constants.INTENT_ISMG, true));

        shadowOf(home).clickMenuItem(R.id.menu_logout);
        assertTrue(ExpandableListDataHubHome.getData().isEmpty());
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
