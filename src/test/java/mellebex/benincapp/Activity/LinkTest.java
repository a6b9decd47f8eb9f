package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.Link;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.WebClientDevWrapper;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;
import standin.RestServer;

/** J30: shared links of a cloud hub (uri_Link), their share intent and the date pickers' slots. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    private static final String SERIAL = "10000001";
    private Application app;
    private RestServer rest;

    /** Home's cloud hubs (the hub list, type 4) with the seeded hub selected in its menu. */
    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        Constants.user = "mario.rossi@example.com";
        rest = TestSupport.rest();
        // Emptied first so hubs left by an earlier test cannot shift the entry at index 0.
        ExpandableListDataHubHome.clean();
        // A synchronous GET through the app's own client; the Home body of its response is what
        // initializeFromServer stores as the hub list.
        Response r = WebClientDevWrapper.getNewHttpClient(null,
                app.getString(R.string.uriWebService) + app.getString(R.string.uri_AddHub), null, "GET", "t", Constants.user, 4, -1);
        ExpandableListDataHubHome.initializeFromServer(r.getOutBodyHome().getHubs(), new SavePreferences(app, app.getString(R.string.PrefsName)));
        // Index and serial are set together, taking entry 0 of the freshly loaded list to be the
        // hub with SERIAL.
        Constants.lastHubClicked = 0;
        Constants.lastSerialClicked = SERIAL;
    }

    /**
     * Months are zero-based as in DatePickerDialog, so (2030, 0, 10) means 10 January 2030. The
     * looper is idled after the click so the dialog exists, and after OK so its listener has run.
     */
    private static void pickDate(View field, int y, int m, int d) {
        field.performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dlg.updateDate(y, m, d);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hours are 0 to 23, so (18, 30) is the end time 18:30 that the saved EndTime shows.
     */
    private static void pickTime(View field, int h, int min) {
        field.performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog dlg = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dlg.updateTime(h, min);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The started intent is passed on unchanged, so the new activity receives the same extras the
     * previous screen put in it.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    @Test
    public void linkIsSavedListedSharedAndDeleted() {
        ActivityController<LinkActivity> ctl = Robolectric.buildActivity(LinkActivity.class).setup();
        LinkActivity list = ctl.get();
        ListView lv = list.findViewById(R.id.lwLink);
        // The list is fetched in the background, so the test waits until the loading panel is gone
        // before reading the empty adapter.
        assertTrue(TestSupport.waitFor(() -> list.findViewById(R.id.loadingPanel).getVisibility() == View.GONE, 15000));
        assertEquals(0, lv.getAdapter().getCount());

        list.txPlus.performClick();
        LinkDetailsActivity details = next(list, LinkDetailsActivity.class);
        details.txtLinkName.setText("Ospiti");
        pickDate(details.lblDataInizio, 2030, 0, 10);
        pickTime(details.lblOraInizio, 9, 0);
        pickDate(details.lblDataFine, 2030, 0, 12);
        pickTime(details.lblOraFine, 18, 30);
        details.lblDevices.performClick();
        DeviceList devices = next(details, DeviceList.class);
        ListView dl = devices.findViewById(R.id.listViewEvento);
        ((CheckBox) dl.getAdapter().getView(1, null, dl).findViewById(R.id.chDispo)).setChecked(true);
        // The id of the checked row is what must come back as the first entry of the saved Devices
        // array.
        long device = ((DispoObj) dl.getAdapter().getItem(1)).getId();
        details.cbMail.setChecked(true);
        details.checkOk.performClick();
        // Saving goes to the server before the screen finishes, so the test waits rather than
        // asserting at once.
        assertTrue(TestSupport.waitFor(details::isFinishing, 15000));

        List<JsonObject> links = rest.hubs.get(SERIAL).links;
        assertEquals(1, links.size());
        JsonObject saved = links.get(0);
        assertEquals("Ospiti", saved.get("Name").getAsString());
        // Worked through: month 0 and day 10 from pickDate, plus 9:00 from pickTime, give
        // 2030-01-10T09:00:00.
        assertEquals("2030-01-10T09:00:00", saved.get("StartTime").getAsString());
        assertEquals("2030-01-12T18:30:00", saved.get("EndTime").getAsString());
        assertTrue(saved.get("SendMail").getAsBoolean());
        assertEquals(device, saved.getAsJsonArray("Devices").get(0).getAsLong());

        // back on the list: GET uri_Link/<serial> shows it with its code
        ctl.pause().resume();
        // The refetch that follows resume is asynchronous, so the test waits for the single row to
        // appear.
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1, 15000));
        Link shown = (Link) lv.getAdapter().getItem(0);
        assertEquals(saved.get("Code").getAsString(), shown.getCode());

        // share: ACTION_SEND with the image and the uri_OpenLink text
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        LinkDetailsActivity open = next(list, LinkDetailsActivity.class);
        open.btnshare.performClick();
        Intent chooser = shadowOf(open).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is written under the app's files directory and shared through a content uri;
        // the next line checks that the file is not empty.
        assertEquals("content://mellebex.benincapp/imagetosend/BeMove.png", image.toString());
        assertTrue(new File(app.getFilesDir(), "imagetosend/BeMove.png").length() > 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.uriWebService)
                + app.getString(R.string.uri_OpenLink) + "?linkCode=" + shown.getCode() + "&lang=" + UtilFunctions.getLang()));

        // deleting: DELETE uri_Link/<id>
        open.btnCancel.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing waits for the server's DELETE answer, after which the hub holds no links.
        assertTrue(TestSupport.waitFor(open::isFinishing, 15000));
        assertTrue(rest.hubs.get(SERIAL).links.isEmpty());
    }

    /** Slip: the date pickers never set selectinit, so a date went to the slot of the last time picked. */
    @Test
    public void pickedDatesLandInTheirOwnSlots() {
        // A link with id -1 and no code, opened directly, so no server data is involved in this
        // test.
        Link l = new Link();
        l.setId(-1L);
        LinkDetailsActivity details = Robolectric.buildActivity(LinkDetailsActivity.class,
                new Intent().putExtra("EXTRA_SESSION_LINK", l)).setup().get();
        // Each date is picked right after a time of the other slot. A date sent to the slot of the
        // last time picked would put 20 June into the start and 18 June into the end.
        pickTime(details.lblOraInizio, 9, 0);
        pickDate(details.lblDataFine, 2030, 5, 20);
        pickTime(details.lblOraFine, 18, 0);
        pickDate(details.lblDataInizio, 2030, 5, 18);

        // Month 5 is June, so the end keeps day 20 and month 5 while the start keeps day 18 and
        // year 2030.
        assertEquals(18, details.dayInit);
        assertEquals(20, details.dayEnd);
        assertEquals(5, details.monthEnd);
        assertEquals(2030, details.yearInit);
    }

    /** Slip: the delete waited for the server on the UI thread, so the screen froze until it answered. */
    @Test
    public void linkDeleteDoesNotHoldTheUiThread() {
        // Stored with Id 900 to match the link below, so the delete of id 900 empties the hub's
        // list.
        JsonObject stored = new JsonObject();
        stored.addProperty("Id", 900);
        rest.hubs.get(SERIAL).links.add(stored);
        Link l = new Link();
        l.setId(900L);
        l.setCode("c900");
        LinkDetailsActivity details = Robolectric.buildActivity(LinkDetailsActivity.class,
                new Intent().putExtra("EXTRA_SESSION_LINK", l)).setup().get();
        details.btnCancel.performClick();
        synchronized (rest) { // the server is busy until the click has been handled
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The looper runs while this thread holds rest's monitor, so a delete waiting for the
            // server on the main thread could not complete here.
            ShadowLooper.idleMainLooper();
        }
        // Once the lock is released, the server answers and the screen finishes.
        assertTrue(TestSupport.waitFor(details::isFinishing, 15000));
        assertTrue(rest.hubs.get(SERIAL).links.isEmpty());
    }
}
