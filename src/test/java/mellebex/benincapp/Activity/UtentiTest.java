/*
 * Robolectric tests of the Utenti activity, run against the REST server that TestSupport.rest()
 * returns. The server's entry for hub SERIAL keeps a map from user email to type, and the tests
 * read and write that map directly. setUp registers ANNA with the server and calls
 * EventiTest.selectSeededHub before any activity is built. Each test then puts any extra users
 * into hubUsers and calls open, which waits for the list to load. It acts through userDialog or
 * swipe, and polls the map with TestSupport.waitFor because the app sends its requests from worker
 * threads.
 */
package mellebex.benincapp.Activity;

import static mellebex.benincapp.Activity.EventiTest.SERIAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import mellebex.benincapp.R;
import mellebex.benincapp.TestSupport;
import standin.RestServer;

/** J28: the users of the hub selected on Home: list, add, change type, swipe away. */
@RunWith(RobolectricTestRunner.class)
public class UtentiTest {

    private static final String ANNA = "anna.bianchi@example.com";
    private RestServer rest;
    private Map<String, Integer> hubUsers;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        rest = TestSupport.rest();
        rest.addUser(ANNA, "Password1", "Italy", "20100");
        // Read by field, so this is the very map object the server's hub entry holds: tests seed
        // it before open and poll it afterwards.
        hubUsers = rest.hubs.get(SERIAL).users;
        // The hub must be selected before open builds Utenti, which lists the users of the hub
        // selected on Home.
        EventiTest.selectSeededHub(rest);
    }

    /**
     * setup() runs create, start and resume. The wait polls for up to 15 s until the loading panel
     * is GONE and the list shows exactly rows children, and the assert fails the test early if the
     * list never gets there.
     */
    private Utenti open(int rows) {
        Utenti u = Robolectric.buildActivity(Utenti.class).setup().get();
        ListView lv = u.findViewById(R.id.list_view_utenti);
        assertTrue(TestSupport.waitFor(() -> u.findViewById(R.id.loadingPanel).getVisibility() == View.GONE
                && lv.getChildCount() == rows, 15000));
        return u;
    }

    /**
     * Works on the most recently shown dialog. A null email leaves the email field as it is, as
     * the edit test does. typePosition is the spinner index, and the positive button sends the
     * dialog.
     */
    private AlertDialog userDialog(String email, int typePosition) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (email != null) ((EditText) d.findViewById(R.id.usrusr)).setText(email);
        ((Spinner) d.findViewById(R.id.spinnerType)).setSelection(typePosition);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return d;
    }

    @Test
    public void userAddedByEmailAsGuest() {
        Utenti u = open(1);
        ListView lv = u.findViewById(R.id.list_view_utenti);
        // The seed gives the hub a single user, shown in row 0.
        assertEquals("mario.rossi@example.com", ((TextView) lv.getChildAt(0).findViewById(R.id.txt_data)).getText().toString());

        u.findViewById(R.id.txPlus).performClick();
        // Spinner index 0 ends up as type 2 on the server (checked just below), while index 1
        // gives type 1 in tappedUserGetsANewType.
        userDialog(ANNA, 0);
        assertTrue(TestSupport.waitFor(() -> hubUsers.containsKey(ANNA), 15000));
        assertEquals(2, (int) hubUsers.get(ANNA));
        // After a successful add, the activity finishes and starts Utenti again, so the list is
        // built anew.
        assertTrue(TestSupport.waitFor(u::isFinishing, 15000));
        assertEquals(Utenti.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedUserGetsANewType() {
        // Seeding ANNA before open makes two rows; the test taps row 1 for her.
        hubUsers.put(ANNA, 2);
        Utenti u = open(2);
        ListView lv = u.findViewById(R.id.list_view_utenti);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        // Idling lets the item click show its dialog before userDialog fetches it.
        ShadowLooper.idleMainLooper();
        userDialog(null, 1);
        assertTrue(TestSupport.waitFor(() -> hubUsers.get(ANNA) == 1, 15000));
    }

    @Test
    public void swipedUserIsRemovedFromTheHub() {
        hubUsers.put(ANNA, 2);
        Utenti u = open(2);
        ListView lv = u.findViewById(R.id.list_view_utenti);
        swipe(lv, 1);
        // Right after the swipe the user is still on the server: removal waits out the undo time.
        assertTrue(hubUsers.containsKey(ANNA));

        // Not undone within the undo time: the dismiss is committed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(TestSupport.waitFor(() -> !hubUsers.containsKey(ANNA), 15000));
        assertEquals(1, lv.getAdapter().getCount());
    }

    /** A guest of the hub is refused a swipe as a tap: the row comes back and nothing is sent. */
    @Test
    public void guestSwipingAUserIsDenied() {
        hubUsers.put(ANNA, 2);
        // Here mario is type 2 as well, unlike swipedUserIsRemovedFromTheHub where only ANNA is.
        // That one difference turns the same swipe into a refusal.
        hubUsers.put("mario.rossi@example.com", 2);
        Utenti u = open(2);
        ListView lv = u.findViewById(R.id.list_view_utenti);
        swipe(lv, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.lbltoast);
        assertEquals(u.getString(R.string.permissionDenied), text.getText().toString());
        assertEquals(2, lv.getAdapter().getCount());
        // rest.calls records each request the server received; no DeleteUserHub call means the
        // refused swipe sent nothing.
        assertFalse(rest.calls.stream().anyMatch(c -> c.contains("DeleteUserHub")));
    }

    /**
     * Drags across one row. DOWN goes at x=5 in the row's vertical middle, then five MOVEs 20 ms
     * apart each step a sixth of the list width, and UP lands at 120 ms on the last MOVE's x. For
     * a 600 px wide list the MOVEs reach x 105, 205, 305, 405 and 505.
     */
    private static void swipe(ListView lv, int position) {
        View row = lv.getChildAt(position);
        // getTop is relative to the ListView, which is the coordinate space dispatchTouchEvent on
        // lv expects.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 5; i++)
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 5 + lv.getWidth() * i / 6f, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 5 + lv.getWidth() * 5 / 6f, y, 0));
    }

    @Test
    public void invalidEmailShowsItsError() {
        Utenti u = open(1);
        u.findViewById(R.id.txPlus).performClick();
        // An address without '@', which the app must refuse with the errorUser toast.
        userDialog("anna.bianchi.example.com", 0);
        ShadowLooper.idleMainLooper();

        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.lbltoast);
        assertEquals(u.getString(R.string.errorUser), text.getText().toString());
        assertFalse(u.isFinishing());
        // The activity stays open and no ConnectHubUser request reaches the server.
        assertFalse(rest.calls.stream().anyMatch(c -> c.contains("ConnectHubUser")));
    }
}
