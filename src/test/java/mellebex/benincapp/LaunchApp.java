package mellebex.benincapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import standin.HubServer;
import standin.RestServer;

/**
 * Not a test: the app's start. Starts the stand-ins of stubs/ on 127.0.0.1 (REST server seeded from
 * stubs/server/seed.json, a local hub and a ProUp announcing themselves), then the launcher activity,
 * and prints the screen. mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Constants and the socket classes must point at local addresses before anything opens a
        // connection.
        TestSupport.pointAtThisMachine();
        RestServer rest = RestServer.start(RestServer.PORT);
        rest.loadSeed(new File("stubs/server/seed.json"));
        HubServer hub = HubServer.hub(HubServer.DEFAULT_HUB_SERIAL, HubServer.DEFAULT_HUB_PORT).start();
        hub.startAnnounce();
        // The ProUp also listens on the hub port, as the last argument asks. Both ports are 1234
        // by default, so the ProUp needs a different loopback host. That host must be set before
        // start(), which binds it and whose announce packet carries it.
        HubServer proUp = HubServer.proUp(HubServer.DEFAULT_PROUP_SERIAL, HubServer.DEFAULT_PROUP_PORT, HubServer.DEFAULT_HUB_PORT);
        proUp.host = "127.0.0.2";
        proUp.start().startAnnounce();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Same value as TestSupport.ANDROID_ID; it is set here because this method does not call
        // startApp.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PackageManager pm = app.getPackageManager();
        // Android creates the manifest's ContentProviders before any activity; Robolectric does not.
        ProviderInfo[] providers = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            // Android starts providers with a higher initOrder first, so the sort is descending.
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> -p.initOrder));
            for (ProviderInfo p : providers) {
                // create(p) attaches the manifest's ProviderInfo and runs the provider's onCreate.
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class)).create(p);
                System.out.println("provider started: " + p.name);
            }
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
        // Takes the first launcher match; an app with none would fail here with an index error.
        String name = found.get(0).activityInfo.name;
        System.out.println("launcher activity: " + name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        // Twenty rounds of a 100 ms sleep followed by a main-looper idle, about two seconds, let
        // worker threads post their results to the UI.
        for (int i = 0; i < 20; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        System.out.println("title: " + activity.getTitle());
        System.out.println("---- screen ----");
        dump(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at xhdpi (2 px per dp), which sets the size of
        // the decor view that is drawn here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/launch.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); }
        System.out.println("---- png: " + out.getAbsolutePath() + " " + root.getWidth() + "x" + root.getHeight());
    }

    /**
     * Hidden views (INVISIBLE or GONE) are pruned together with their whole subtree. Visible
     * groups are always descended into and add two spaces of indent even when they are not
     * printed; a line is printed only for a TextView or a view with an id.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids not defined in resources, such as generated
            // ones; such a view is then printed without an id.
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof TextView || !id.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
