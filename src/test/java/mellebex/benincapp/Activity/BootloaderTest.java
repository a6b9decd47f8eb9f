/*
 * Runs the Bootloader screen under Robolectric for hub and ProUp firmware updates. The @Before
 * step downloads the firmware list and one image with ThreadDowloadFirmWare from the REST server,
 * and each test then opens Bootloader with INTENT_ISMG choosing hub or ProUp. A hub update talks
 * to a BootloaderServer at MySocketBootloader's address, and a started HubServer answers the later
 * test step. A ProUp update goes through MGMySocket to a HubServer on 127.0.0.2. The work runs off
 * the main thread, so progress is polled with TestSupport.waitFor on lbl_infoWait's text or read
 * from the latest toast.
 */
package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocketBootloader;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.ThreadDowloadFirmWare;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import standin.BootloaderServer;
import standin.HubServer;

@RunWith(RobolectricTestRunner.class)
public class BootloaderTest {

    /**
     * A plain Activity serves as context for preferences, files and intents.
     */
    private Activity app;

    /** After login the firmware list and files come from the server stand-in (ThreadDowloadFirmWare). */
    @Before
    public void downloadFirmware() throws Exception {
        TestSupport.startApp();
        // The REST server must be running before the download thread starts.
        TestSupport.rest();
        app = Robolectric.buildActivity(Activity.class).setup().get();
        ThreadDowloadFirmWare download = new ThreadDowloadFirmWare(app,
                app.getString(R.string.uriWebService) + app.getString(R.string.uri_FrameWork));
        download.start();
        // join waits at most 15 s, so a stalled download fails the checks below instead of
        // hanging.
        download.join(15000);
        // The firmware list is stored as JSON under "json" in the default preferences and must
        // list 2.1.0.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("json", "").contains("2.1.0"));
        assertTrue(new File(app.getFileStreamPath("FWDir"), "hub_2.1.0.s19").isFile());
    }

    private Bootloader open(boolean isMg) {
        Bootloader screen = Robolectric.buildActivity(Bootloader.class,
                new Intent(app, Bootloader.class).putExtra(Constants.INTENT_ISMG, isMg)).setup().get();
        // Every test that uses open expects exactly one firmware entry in the spinner.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner_FW)).getCount());
        return screen;
    }

    /** J33, hub: version listed, boot version + serial read, flash erased and programmed, then the test step finds the hub. */
    @Test
    public void hubUpdateProgramsTheChunksAndTestFindsTheHub() throws Exception {
        // The BootloaderServer and the HubServer are given the same serial, 12345678.
        BootloaderServer bootloader = new BootloaderServer(MySocketBootloader._ip, MySocketBootloader._port, 12345678).start();
        // The hub is built but not started until the test step, so during programming only the
        // bootloader is listening.
        HubServer hub = HubServer.hub("12345678", Constants.port);
        try {
            Bootloader screen = open(false);
            screen.findViewById(R.id.bl_btnAggiorna).performClick();
            TextView info = screen.findViewById(R.id.lbl_infoWait);
            // This text appears only once programming has ended and the test step is offered.
            assertTrue(TestSupport.waitFor(() -> info.getText().toString().equals(screen.getString(R.string.bootloader_info_message_test)), 15000));
            assertTrue(bootloader.erased);
            // The downloaded image was written in four chunks.
            assertEquals(4, bootloader.written.size());

            // The hub is started and begins announcing itself so that the test step can find it.
            hub.start().startAnnounce();
            screen.findViewById(R.id.bl_btnTest).performClick();
            assertTrue(TestSupport.waitFor(() -> screen.found, 15000));
            // Advances the main looper's clock by 10 s so that delayed posts from the test step
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(TestSupport.waitFor(() -> info.getText().toString().equals(screen.getString(R.string.bootloader_info_message_end)), 15000));
            // The test step queried the hub with info.
            assertTrue(hub.received.contains("info"));
        } finally {
            hub.stop();
            bootloader.stop();
        }
    }

    /** J33, ProUp: the image goes out as push_fw_mg chunks; an unreachable ProUp ends with the error, not the success text. */
    @Test
    public void proUpUpdatePushesChunksAndReportsAFailure() throws Exception {
        // The first run has no ProUp listening, so it must end with the error text.
        Bootloader failing = open(true);
        failing.findViewById(R.id.bl_btnAggiorna).performClick();
        TextView failInfo = failing.findViewById(R.id.lbl_infoWait);
        assertTrue(TestSupport.waitFor(() -> failInfo.getText().toString().equals(failing.getString(R.string.bootloader_message_Error)), 20000));
        // A condition that is never true makes this a 0.5 s pause, after which the error text must
        // still be shown and not replaced by a success text.
        TestSupport.waitFor(() -> false, 500);
        assertEquals(failing.getString(R.string.bootloader_message_Error), failInfo.getText().toString());

        HubServer proUp = HubServer.proUp(HubServer.DEFAULT_PROUP_SERIAL, HubServer.DEFAULT_PROUP_PORT);
        proUp.host = "127.0.0.2";
        proUp.start();
        try {
            Bootloader screen = open(true);
            screen.findViewById(R.id.bl_btnAggiorna).performClick();
            TextView info = screen.findViewById(R.id.lbl_infoWait);
            assertTrue(TestSupport.waitFor(() -> info.getText().toString().equals(screen.getString(R.string.ok_fwcancello)), 30000));
            // The image reached the ProUp as two push_fw_mg chunks.
            assertEquals(2, proUp.fwChunks);
        } finally {
            // MGMySocket's connection is static, so it is closed here to stop it reaching the next
            // test.
            MGMySocket.disconnectWithSocket();
            proUp.stop();
        }
    }

    /**
     * The toast uses a custom view, so its text is read from lbltoast instead of through
     * ShadowToast's text.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.lbltoast)).getText().toString();
    }

    /** No hub answers the boot version request: the error reaches the screen and update turns into close. */
    @Test
    public void hubUpdateWithoutBootVersionShowsTheError() {
        Bootloader screen = open(false);
        TextView update = screen.findViewById(R.id.bl_btnAggiorna);
        update.performClick();
        // With no boot-version reply, the update button is relabelled with the home_logout text.
        assertTrue(TestSupport.waitFor(() -> update.getText().toString().equals(screen.getString(R.string.home_logout)), 15000));
        assertEquals(View.GONE, screen.findViewById(R.id.lbl_infoWait).getVisibility());
        assertEquals(screen.getString(R.string.bootloader_message_Error), toastText());
    }

    /** No firmware stored: the list is empty and update does nothing. */
    @Test
    public void updateWithNoFirmwareListedDoesNothing() {
        // commit() writes synchronously, so the screen sees the empty list when it is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("json", "[]").commit();
        Bootloader screen = Robolectric.buildActivity(Bootloader.class, new Intent(app, Bootloader.class)).setup().get();
        screen.findViewById(R.id.bl_btnAggiorna).performClick();
        // The wait label keeps its INVISIBLE state because update does nothing.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.lbl_infoWait).getVisibility());
    }

    /** An empty firmware file holds no S3 record: it is deleted and refused with its message. */
    @Test
    public void emptyFirmwareFileIsDeletedAndRefused() throws Exception {
        File file = new File(app.getFileStreamPath("FWDir"), "hub_2.1.0.s19");
        // Truncates the downloaded image to zero bytes.
        new FileOutputStream(file).close();
        Bootloader screen = open(false);
        screen.findViewById(R.id.bl_btnAggiorna).performClick();
        assertFalse(file.exists());
        assertEquals(screen.getString(R.string.bootloader_error_fileNotValid), toastText());
    }

    /** J33, ProUp: when the ProUp closes the connection (it restarts after an update), the reply reader ends. */
    @Test
    public void replyReaderEndsWhenTheProUpClosesTheConnection() throws Exception {
        HubServer proUp = HubServer.proUp(HubServer.DEFAULT_PROUP_SERIAL, HubServer.DEFAULT_PROUP_PORT);
        proUp.host = "127.0.0.2";
        proUp.start();
        // Connects, then starts the reply reader with getdata before the server is stopped.
        MGMySocket.connectWithSocket(proUp.host, HubServer.DEFAULT_PROUP_PORT, false);
        MGMySocket.getdata();
        proUp.stop();
        // The reader thread must end within 5 s once the server closes the connection.
        assertTrue(TestSupport.waitFor(() -> !MGMySocket.threadGetData.isAlive(), 5000));
        MGMySocket.disconnectWithSocket();
    }
}
