/*
 * Feeds MyFirebaseNotificationService five data messages, one for each code string the test lists.
 * For each, it checks that exactly one notification is posted, with the expected big text, a title
 * ending in the send time, and a tap intent for Home. codes[i] pairs with texts[i], and cancelAll
 * between rounds keeps the count of one tied to the current message.
 */
package mellebex.benincapp.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mellebex.benincapp.Activity.Home;
import mellebex.benincapp.R;
import mellebex.benincapp.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseNotificationServiceTest {

    /** J34: each code the service handles posts a notification with its text that opens Home. */
    @Test
    public void eachCodePostsItsNotificationThatOpensHome() {
        Application app = TestSupport.startApp();
        // create() runs the service's onCreate; messages are then handed straight to
        // onMessageReceived, without Firebase delivery.
        MyFirebaseNotificationService service = Robolectric.buildService(MyFirebaseNotificationService.class).create().get();
        int[] codes = {R.string.notifica_codice_HubDisc, R.string.notifica_codice_DispDisa, R.string.notifica_codice_StatoOpne,
                R.string.notifica_codice_StatoClosed, R.string.notifica_codice_StatoRipristinato};
        int[] texts = {R.string.notifica_HubDisalimentato, R.string.notifica_DispDisalimentato, R.string.notifica_CambioStatoOpen,
                R.string.notifica_CambioStatoClose, R.string.notifica_000005};
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < codes.length; i++) {
            // The code travels as the text of the resource string, exactly as the service receives
            // it in a data message.
            service.onMessageReceived(new RemoteMessage.Builder("hub@fcm")
                    .addData("code", app.getString(codes[i])).addData("hubname", "Casa")
                    .addData("devicename", "Cancello").addData("datesend", "2026/12/17 10:30:00").build());

            List<Notification> posted = shadowOf(nm).getAllNotifications();
            assertEquals(1, posted.size());
            Notification n = posted.get(0);
            // The first code's text takes only the hub name. The others take device then hub, e.g.
            // format(text, "Cancello", "Casa").
            String expected = i == 0 ? String.format(app.getString(texts[i]), "Casa")
                    : String.format(app.getString(texts[i]), "Cancello", "Casa");
            assertEquals(expected, n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
            // Only the suffix is checked: "10:30:00" is the time part of datesend.
            assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith("10:30:00"));
            // getSavedIntent returns the Intent wrapped by the notification's PendingIntent.
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(Home.class.getName(), opens.getComponent().getClassName());
            nm.cancelAll();
        }
    }
}
