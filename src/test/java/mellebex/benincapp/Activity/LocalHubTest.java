package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MySocket;

import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.ThreadDispMoving;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;
import standin.HubServer;

/** J10, J11, J12 for a local hub: heard over UDP, read and moved over TCP through the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalHubTest {

    private static final String SERIAL = HubServer.DEFAULT_HUB_SERIAL;
    private HubServer hub;
    private ActivityController<Home> homeCtl;
    private ActivityController<GroupedDev> devCtl;

    @Before
    public void setUp() throws Exception {
        Application app = TestSupport.startApp();
        TestSupport.rest();
        ExpandableListDataHubHome.clean();
        hub = HubServer.hub(SERIAL, HubServer.DEFAULT_HUB_PORT);
        hub.pin = "1234";
        hub.name = "Taverna";
        hub.addDevice(1, 1, 1, 2, 0, 1, 0, "Cancello");
        hub.addDevice(2, 1, 1, 3, 0, 2, 0, "Garage");
        hub.setState(1, 1);
        hub.setState(2, 1);
        hub.start().startAnnounce();
        // the hub as its set-up saved it: serial, name and PIN, no address yet
        HubObj saved = new HubObj();
        saved.setSerial(SERIAL);
        saved.setNameHub("Taverna");
        saved.setPin("1234");
        saved.setDispositivi(new ArrayList<>());
        UtilFunctions.savePrefHubObj(new SavePreferences(app, app.getString(R.string.PrefsName)), saved);
    }

    @After
    public void tearDown() {
        if (devCtl != null) devCtl.pause();
        if (homeCtl != null) homeCtl.pause();
        TestSupport.waitFor(() -> false, 1000);
        hub.stop();
    }

    /** J10: Home hears the hub's announce, reads info, list_dev and get_dev, and shows the hub and its devices. */
    private Home homeHearsTheHub() {
        homeCtl = Robolectric.buildActivity(Home.class).setup();
        Home home = homeCtl.get();
        assertTrue(TestSupport.waitFor(() -> "127.0.0.1".equals(ExpandableListDataHubHome.getHub(SERIAL).getIp())
                && ExpandableListDataHubHome.getHub(SERIAL).getDispositivi().size() == 2, 20000));
        assertTrue(hub.received.containsAll(java.util.Arrays.asList("info", "list_dev", "get_dev")));
        assertTrue(TestSupport.waitFor(() -> home.adapter.getGroupCount() == 1, 5000));
        return home;
    }

    /** GroupedDev's moving icon: once the device stops, no blink thread of it runs on and the icon keeps the stop's colour. */
    @Test
    public void blinkStopEndsEveryThreadOfTheDevice() throws Exception {
        HubObj h = new HubObj();
        h.setSerial(SERIAL);
        h.setPin("1234");
        h.setIp("127.0.0.1");
        h.setDispositivi(new ArrayList<>());
        ExpandableListDataHubHome.addHub(h);
        Constants.lastHubClicked = 0;
        Constants.lastSerialClicked = SERIAL;
        String cat = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.device_categories)[2];
        devCtl = Robolectric.buildActivity(GroupedDev.class, new Intent().putExtra("EXTRA_SESSION_CATEGORY", cat)).setup();
        GroupedDev g = devCtl.get();
        TextView icon = new TextView(g);
        g.blinkIcon(icon, 1, false, 0);
        g.blinkIcon(icon, 1, false, 0); // the row drawn again while the device moves
        List<ThreadDispMoving> started = new ArrayList<>(g.blinkThreads);
        Thread.sleep(600); // the icon blinks once: its colours wait on the main looper
        g.blinkIcon(null, 1, true, Color.GREEN);
        for (ThreadDispMoving t : started) t.join(3000);
        assertTrue(started.stream().noneMatch(Thread::isAlive));
        assertTrue(g.blinkThreads.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, icon.getCurrentTextColor());
    }

    @Test
    public void j10_announcedHubShowsWithItsDevices() {
        Home home = homeHearsTheHub();
        String[] cat = home.getResources().getStringArray(R.array.device_categories);
        assertEquals(java.util.Arrays.asList(cat[2], cat[3]), ExpandableListDataHubHome.getCategories(SERIAL, home));
    }

    /** J11 over TCP: Home's get_states polling shows the stand-in's new state. */
    @Test
    public void j11_stateFromGetStatesShows() {
        homeHearsTheHub();
        hub.setState(2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestSupport.waitFor(() -> ExpandableListDataHubHome.getDeviceFromDevId(SERIAL, 2).getStateOpenClose() == 2, 15000));
        assertTrue(hub.received.contains("get_states"));
    }

    /** J11 over TCP: a get_states reply longer than one read (2048 chars) is read whole. */
    @Test
    public void j11_longStatesReplyIsReadWhole() {
        for (int i = 3; i <= 120; i++) hub.addDevice(i, 1, 1, 2, 0, i, 0, "Luce " + i);
        Cmd.RGetStateDev states = MySocket.getStatesDev(0, "1234", "127.0.0.1", HubServer.DEFAULT_HUB_PORT);
        assertEquals(120, states.states.length);
    }

    /** A hub that drops the connection before answering is asked again on a new connection. */
    @Test
    public void droppedConnectionIsAskedAgainOnANewOne() throws Exception {
        String reply = "{\"c\":\"info\",\"res\":1}";
        try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    ss.accept().close();
                    Socket s = ss.accept();
                    while (s.getInputStream().read() > 0) { }
                    s.getOutputStream().write(reply.getBytes());
                } catch (IOException e) { }
            }).start();
            assertEquals(reply, MySocket.sendAndReceive("{\"c\":\"info\"}", "127.0.0.1", ss.getLocalPort()));
        }
    }

    /** J12 over TCP: a row tap in GroupedDev sends move and the stand-in's device changes state. */
    @Test
    public void j12_rowTapMovesTheDevice() {
        Home home = homeHearsTheHub();
        String[] cat = home.getResources().getStringArray(R.array.device_categories);
        home.expandableListView.expandGroup(0);
        homeCtl.pause();
        devCtl = Robolectric.buildActivity(GroupedDev.class,
                new Intent(home, GroupedDev.class).putExtra("EXTRA_SESSION_CATEGORY", cat[2])).setup();
        ListView list = devCtl.get().findViewById(R.id.listViewDev);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(TestSupport.waitFor(() -> hub.received.contains("move") && hub.devices.get(1).state != 1, 15000));
    }
}
