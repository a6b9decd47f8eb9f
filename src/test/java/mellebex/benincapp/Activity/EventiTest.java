/*
 * Drives the event screens through Robolectric and checks the JSON events that land in the REST
 * server's in-memory hub. setUp starts the app and calls selectSeededHub, which loads the user's
 * hubs from the server and marks one as clicked, as Home would. The static helpers next, pickTime
 * and pick walk Eventi, EventiDetails and the DeviceList or UsersList pickers. FasceTest imports
 * them, so their signatures and waits are shared. Assertions then read events(rest), the server's
 * live list for SERIAL, and compare device ids through devId.
 */
package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.WebClientDevWrapper;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import standin.RestServer;

/** J26: events of the hub selected on Home, against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventiTest {

    /**
     * Serial of the hub that the server seeds for the user; every lookup in these tests goes
     * through it.
     */
    static final String SERIAL = "10000001";
    private RestServer rest;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        rest = TestSupport.rest();
        // Runs before each test, so every screen opens with hub SERIAL already chosen.
        selectSeededHub(rest);
    }

    /** As Home leaves things: the user's hub list loaded from the server, the cloud hub 10000001 clicked. */
    static void selectSeededHub(RestServer rest) {
        Application app = RuntimeEnvironment.getApplication();
        Constants.user = "mario.rossi@example.com";
        // The server's user record supplies the id; it is narrowed to int to fit Constants.userId.
        Constants.userId = (int) rest.users.get(Constants.user).id;
        // Fetches the hub list with a real GET on the AddHub URI, so Home's data is built from the
        // same response the app would receive.
        Response r = WebClientDevWrapper.getNewHttpClient(null, app.getString(R.string.uriWebService)
                + app.getString(R.string.uri_AddHub), null, "GET", "t", Constants.user, 4, -1);
        ExpandableListDataHubHome.clean();
        ExpandableListDataHubHome.initializeFromServer(r.getOutBodyHome().getHubs(),
                new SavePreferences(app, app.getString(R.string.PrefsName)));
        // Screens opened later find the chosen hub in these two values: group index 0 and its
        // serial.
        Constants.lastHubClicked = 0;
        Constants.lastSerialClicked = SERIAL;
    }

    /**
     * Asserts that the activity started last is cls and builds it from that same intent, so its
     * extras survive. If nothing was started, i is null and getComponent throws.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Opens the time picker behind the view and sets a time. */
    static void pickTime(Activity a, int viewId, int h, int m) {
        a.findViewById(viewId).performClick();
        // The click only posts the dialog; idling the main looper lets it show, so getLatestDialog
        // can return it.
        ShadowLooper.idleMainLooper();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        // The positive button fires the time-set listener, and the second idle lets the screen
        // update its views.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens DeviceList (or UsersList) from the view and ticks the given row. */
    static void pick(Activity a, int viewId, Class<? extends Activity> list, int row) {
        a.findViewById(viewId).performClick();
        Activity l = next(a, list);
        ListView lv = l.findViewById(R.id.listViewEvento);
        // Waits up to 15 s until loading is over and the list has more than row children, so
        // getChildAt(row) is not null.
        assertTrue(TestSupport.waitFor(() -> l.findViewById(R.id.loadingPanel).getVisibility() == View.GONE
                && lv.getChildCount() > row, 15000));
        lv.getChildAt(row).findViewById(R.id.chDispo).performClick();
    }

    /**
     * Returns the server's live list, so tests can seed events into it and inspect what was saved.
     */
    static List<JsonObject> events(RestServer rest) {
        return rest.hubs.get(SERIAL).events;
    }

    /**
     * The hub's device at this row in Home's data; the assertions rely on DeviceList showing the
     * devices in the same order.
     */
    static long devId(int row) {
        return ExpandableListDataHubHome.getDispositivi(SERIAL).get(row).getId();
    }

    @Test
    public void weeklyEventIsSavedThenListed() {
        Eventi list = Robolectric.buildActivity(Eventi.class).setup().get();
        ListView lv = list.findViewById(R.id.listViewEvento);
        assertTrue(TestSupport.waitFor(() -> list.findViewById(R.id.loadingPanel).getVisibility() == View.GONE, 15000));
        // The seeded hub starts with no events.
        assertEquals(0, lv.getAdapter().getCount());

        list.findViewById(R.id.txPlus).performClick();
        EventiDetails d = next(list, EventiDetails.class);
        ((EditText) d.findViewById(R.id.etxtNomeLink)).setText("Mattina");
        pickTime(d, R.id.lyHour, 8, 30);
        pick(d, R.id.arrowSpinnerDispo, DeviceList.class, 0);
        d.findViewById(R.id.checkOk).performClick();

        // Read right after checkOk, so the test relies on the save reaching the server during that
        // click.
        JsonObject ev = events(rest).get(0);
        assertEquals("Mattina", ev.get("Name").getAsString());
        assertEquals("[" + devId(0) + "]", ev.get("Devices").toString());
        // No weekday was touched, yet one day is expected: Day 1 with the picked 08:30, carried on
        // a fixed calendar day.
        assertEquals("[{\"Day\":1,\"Time\":\"2000-01-01T08:30:00\",\"Id\":1}]", ev.get("Days").toString());
        assertTrue(TestSupport.waitFor(d::isFinishing, 15000));

        // A fresh Eventi has to load the saved event from the server, which shows that the list
        // comes from the server.
        Eventi again = Robolectric.buildActivity(Eventi.class).setup().get();
        ListView lv2 = again.findViewById(R.id.listViewEvento);
        assertTrue(TestSupport.waitFor(() -> lv2.getAdapter().getCount() == 1, 15000));
    }

    @Test
    public void oneOffEventCarriesItsDate() {
        EventiDetails d = Robolectric.buildActivity(EventiDetails.class, new Intent()).setup().get();
        ((EditText) d.findViewById(R.id.etxtNomeLink)).setText("Una volta");
        d.findViewById(R.id.iconRbUniq).performClick();
        d.findViewById(R.id.chB_attivo).performClick();
        pickTime(d, R.id.lyHour, 18, 15);
        d.findViewById(R.id.txtDate).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 2 shows up as 03 in the expected Date string.
        dp.updateDate(2027, 2, 5);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(d, R.id.arrowSpinnerDispo, DeviceList.class, 1);
        d.findViewById(R.id.checkOk).performClick();

        JsonObject ev = events(rest).get(0);
        assertTrue(ev.get("Unique").getAsBoolean() && ev.get("Active").getAsBoolean());
        assertEquals("2027-03-05T18:15:00", ev.get("Date").getAsString());
        // A one-off event is sent with an empty Days array.
        assertEquals("[]", ev.get("Days").toString());
    }

    @Test
    public void listedEventIsEditedThenDeleted() {
        // Seeds an event with Id 500 directly on the server, bound to the device at row 2.
        events(rest).add(JsonParser.parseString("{\"Id\":500,\"Name\":\"Sera\",\"Active\":true,\"EventAction\":1,"
                + "\"Devices\":[" + devId(2) + "],\"Unique\":false,"
                + "\"Days\":[{\"Day\":3,\"Time\":\"2000-01-01T20:00:00\",\"Id\":3}]}").getAsJsonObject());
        Eventi list = Robolectric.buildActivity(Eventi.class).setup().get();
        ListView lv = list.findViewById(R.id.listViewEvento);
        assertTrue(TestSupport.waitFor(() -> lv.getChildCount() == 1, 15000));
        // Clicking the row starts EventiDetails; the intent is kept and reused for both the edit
        // pass and the delete pass.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        EventiDetails d = Robolectric.buildActivity(EventiDetails.class, edit).setup().get();
        assertEquals("Sera", ((EditText) d.findViewById(R.id.etxtNomeLink)).getText().toString());
        ((Spinner) d.findViewById(R.id.spinnerAction)).setSelection(1);
        d.findViewById(R.id.checkOk).performClick();

        // Still one event with Id 500: saving an existing event replaces it on the server rather
        // than adding a second one.
        assertEquals(1, events(rest).size());
        JsonObject ev = events(rest).get(0);
        assertEquals(500, ev.get("Id").getAsLong());
        assertEquals(2, ev.get("EventAction").getAsInt());
        assertEquals("[" + devId(2) + "]", ev.get("Devices").toString());
        assertEquals("[{\"Day\":3,\"Time\":\"2000-01-01T20:00:00\",\"Id\":3}]", ev.get("Days").toString());

        EventiDetails del = Robolectric.buildActivity(EventiDetails.class, edit).setup().get();
        del.findViewById(R.id.iconDelete).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes asynchronously, so the test polls the server list rather than
        // checking it right away.
        assertTrue(TestSupport.waitFor(() -> events(rest).isEmpty(), 15000));
    }

    /** Slip: a day's state was also stored under the circle's text, so a weekly event whose only day
     *  was switched off still passed the "at least one day" rule and was sent with no days. */
    @Test
    public void weeklyEventWithItsOnlyDaySwitchedOffIsRefused() {
        EventiDetails d = Robolectric.buildActivity(EventiDetails.class, new Intent()).setup().get();
        ((EditText) d.findViewById(R.id.etxtNomeLink)).setText("Nessun giorno");
        pick(d, R.id.arrowSpinnerDispo, DeviceList.class, 0);
        d.findViewById(R.id.circleMer).performClick();
        pickTime(d, R.id.lyHour, 9, 0);
        d.findViewById(R.id.circleLun).performClick();
        d.findViewById(R.id.circleMer).performClick();
        d.findViewById(R.id.circleMer).performClick();
        d.findViewById(R.id.checkOk).performClick();
        ShadowLooper.idleMainLooper();

        // The test expects this toast and no request at all, because no day is left selected.
        assertEquals(d.getString(R.string.error_hourEventFasce), ShadowToast.getTextOfLatestToast());
        assertTrue(events(rest).isEmpty());
    }

    /** Slip: a delete confirmed on the new-event screen looked up the event it was opened with (none),
     *  not the one named in the field and checked, and threw. */
    @Test
    public void eventNamedOnTheNewEventScreenIsDeleted() {
        events(rest).add(JsonParser.parseString("{\"Id\":501,\"Name\":\"Sera\",\"Active\":true,\"EventAction\":1,"
                + "\"Devices\":[" + devId(0) + "],\"Unique\":false,\"Days\":[]}").getAsJsonObject());
        Eventi list = Robolectric.buildActivity(Eventi.class).setup().get();
        ListView lv = list.findViewById(R.id.listViewEvento);
        assertTrue(TestSupport.waitFor(() -> lv.getChildCount() == 1, 15000));
        // An empty intent opens the new-event screen. The delete below has to find event 501
        // through the name typed in the field.
        EventiDetails d = Robolectric.buildActivity(EventiDetails.class, new Intent()).setup().get();
        ((EditText) d.findViewById(R.id.etxtNomeLink)).setText("Sera");
        d.findViewById(R.id.iconDelete).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> events(rest).isEmpty(), 15000));
    }
}
