/*
 * Drives the time-band screens (Fasce, FasceDetails) and UsersList against the REST server's
 * in-memory hub, reusing EventiTest's helpers and hub selection. Each test seeds guests or bands
 * on the server, acts on the screens, and then inspects the hub's fasce list or the rendered rows.
 * A band pairs start and end times with devices picked in DeviceList and users picked in
 * UsersList.
 */
package mellebex.benincapp.Activity;

import static mellebex.benincapp.Activity.EventiTest.SERIAL;
import static mellebex.benincapp.Activity.EventiTest.devId;
import static mellebex.benincapp.Activity.EventiTest.next;
import static mellebex.benincapp.Activity.EventiTest.pick;
import static mellebex.benincapp.Activity.EventiTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import mellebex.benincapp.List.ExpandableListDataPumpFasce;
import mellebex.benincapp.R;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import standin.RestServer;

/** J27: time bands of the hub selected on Home, with the users picked in UsersList. */
@RunWith(RobolectricTestRunner.class)
public class FasceTest {

    private RestServer rest;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        rest = TestSupport.rest();
        EventiTest.selectSeededHub(rest);
        // Resets the band data together with the hub selection, so each test starts from the same
        // state.
        ExpandableListDataPumpFasce.resetFasce();
    }

    /**
     * Adds a user with a fixed id, then registers that user in the hub's user map so UsersList can
     * offer them.
     */
    private RestServer.User guest(String email, long id) {
        RestServer.User u = rest.addUser(email, "Password1", "Italy", "20100");
        u.id = id;
        rest.hubs.get(SERIAL).users.put(email, 2);
        return u;
    }

    @Test
    public void bandIsSavedListedThenDeleted() {
        RestServer.User anna = guest("anna.bianchi@example.com", 1000);
        Fasce list = Robolectric.buildActivity(Fasce.class).setup().get();
        ListView lv = list.findViewById(R.id.listViewFascia);
        assertTrue(TestSupport.waitFor(() -> list.findViewById(R.id.loadingPanel).getVisibility() == View.GONE, 15000));
        assertEquals(0, lv.getAdapter().getCount());

        list.findViewById(R.id.txPlus).performClick();
        FasceDetails d = next(list, FasceDetails.class);
        ((EditText) d.findViewById(R.id.etxtNomeFascia)).setText("Notte");
        pickTime(d, R.id.txtHourInit, 22, 0);
        // Both ends use the same pickTime helper. Only the time part is checked later, since the
        // date prefix of TimeStart and TimeEnd is not asserted.
        pickTime(d, R.id.txtHourEnd, 23, 30);
        pick(d, R.id.txtNomeDispo, DeviceList.class, 0);
        // Row 0 of UsersList is the only guest, because the signed-in user is not listed.
        pick(d, R.id.txtNomeUtente, UsersList.class, 0);
        d.findViewById(R.id.checkOk).performClick();

        List<JsonObject> fasce = rest.hubs.get(SERIAL).fasce;
        assertEquals(1, fasce.size());
        JsonObject f = fasce.get(0);
        assertEquals("Notte", f.get("Name").getAsString());
        JsonObject day = f.getAsJsonArray("DaysSlot").get(0).getAsJsonObject();
        // As with weekly events, a band saved with no day touched is expected to carry Day 1.
        assertEquals(1, day.get("Day").getAsInt());
        assertTrue(day.get("TimeStart").getAsString().endsWith("T22:00:00"));
        assertTrue(day.get("TimeEnd").getAsString().endsWith("T23:30:00"));
        assertEquals(devId(0), f.getAsJsonArray("Devices").get(0).getAsLong());
        assertEquals(anna.id, f.getAsJsonArray("Users").get(0).getAsLong());

        // A fresh Fasce reloads from the server, and clicking its single row opens the saved band
        // for editing.
        Fasce again = Robolectric.buildActivity(Fasce.class).setup().get();
        ListView lv2 = again.findViewById(R.id.listViewFascia);
        assertTrue(TestSupport.waitFor(() -> lv2.getChildCount() == 1, 15000));
        lv2.performItemClick(lv2.getChildAt(0), 0, 0);
        FasceDetails edit = next(again, FasceDetails.class);
        // The edit screen shows the start time as HH:mm.
        assertEquals("22:00", ((TextView) edit.findViewById(R.id.txtHourInit)).getText().toString());
        edit.findViewById(R.id.iconDelete).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // fasce is the server's live list, so the removal shows up in this same reference.
        assertTrue(TestSupport.waitFor(fasce::isEmpty, 15000));
    }

    /** Slip: UsersList leaves out the signed-in user by id; ids were compared as Long references,
     *  so beyond the small cached values the user was listed among those to pick. */
    @Test
    public void usersListLeavesOutTheSignedInGuest() {
        // Ids 1000 and 1001 lie outside the -128..127 range that Long.valueOf caches, so comparing
        // them as references would not match.
        RestServer.User me = guest("anna.bianchi@example.com", 1000);
        guest("luca.verdi@example.com", 1001);
        // Signs in as the first guest. She has to drop out of the list, leaving exactly one row
        // for the other guest.
        Constants.user = me.username;
        Constants.userId = (int) me.id;
        UsersList l = Robolectric.buildActivity(UsersList.class).setup().get();
        ListView lv = l.findViewById(R.id.listViewEvento);
        assertTrue(TestSupport.waitFor(() -> l.findViewById(R.id.loadingPanel).getVisibility() == View.GONE, 15000));
        // Idling lays out the rows, so getChildAt(0) is not null.
        ShadowLooper.idleMainLooper();

        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("luca.verdi@example.com",
                ((TextView) lv.getChildAt(0).findViewById(R.id.name_dispo)).getText().toString());
    }

    /** Slip: confirming delete on a band never saved threw on the missing band's id. */
    @Test
    public void deletingANewBandSendsNothing() {
        // An empty intent opens an unsaved band, and confirming delete on it must send nothing.
        FasceDetails d = Robolectric.buildActivity(FasceDetails.class, new Intent()).setup().get();
        d.findViewById(R.id.iconDelete).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The hub's fasce list is expected to stay empty.
        assertTrue(rest.hubs.get(SERIAL).fasce.isEmpty());
    }
}
