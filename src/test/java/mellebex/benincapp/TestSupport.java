package mellebex.benincapp;

import android.app.Application;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import mellebex.benincapp.Activity.Bootloader;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocketBootloader;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import standin.HubServer;
import standin.RestServer;

/** What every test of the app needs: the app as it starts (Firebase, ANDROID_ID) and the REST stand-in. */
public final class TestSupport {

    public static final String ANDROID_ID = "a1b2c3d4e5f60718";
    private static RestServer rest;

    private TestSupport() { }

    /** Starts the app's environment as Android would: Firebase initialised and a device id set. */
    public static Application startApp() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        SavePreferences.prefs = null;
        MGMySocket.disconnectWithSocket();   // ends the reader thread a previous test's ProUp socket left
        Constants.android_id = null;
        Constants.token = "";
        Constants.demo = false;
        pointAtThisMachine();
        return app;
    }

    /** The setting for runs and tests: every address the code names points at the stand-ins on this machine. */
    public static void pointAtThisMachine() {
        Constants.ip = "127.0.0.1";
        Constants.port = HubServer.DEFAULT_HUB_PORT;
        Constants.pingAddress = "127.0.0.1";
        MGMySocket._ip = "127.0.0.2";
        MGMySocket._port = HubServer.DEFAULT_PROUP_PORT;
        Bootloader.ipMG = MGMySocket._ip;
        Bootloader.portaMG = MGMySocket._port;
        MySocketBootloader._ip = "127.0.0.3";
    }

    /** The REST stand-in on the app's port (127.0.0.1:18080), emptied and seeded from stubs/server/seed.json. */
    public static RestServer rest() throws Exception {
        // Robolectric loads this class again for each sandbox: the server another one started is stopped first.
        Object running = System.getProperties().get("standin.RestServer");
        if (rest == null || running != rest) {
            if (running != null) ((AutoCloseable) running).close();
            rest = RestServer.start(RestServer.PORT);
            System.getProperties().put("standin.RestServer", rest);
        }
        rest.reset();
        rest.loadSeed(new File("stubs/server/seed.json"));
        return rest;
    }

    /** Runs the main looper while the app's worker threads go on, until cond holds or timeoutMs passes. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        ShadowLooper.idleMainLooper();
        return cond.getAsBoolean();
    }
}
