package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.UDP_Server;
import mellebex.benincapp.Database.SqliteDelegate;
import mellebex.benincapp.Dialog.InstructionsDeviceFragment;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.TimeZoneResponse;
import mellebex.benincapp.R;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;
import standin.HubServer;
import standin.RestServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Setting up hubs (J13, J14), joining a configured one (J15), QR scan (J25), time zone (J31). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HubSetUpTest.ShadowPing.class)
public class HubSetUpTest {

    /** This host has no /system/bin/ping: the stand-ins on this machine are the internet. */
    @Implements(UtilFunctions.class)
    public static class ShadowPing {
        @Implementation
        protected static boolean isConecctedToInternet() {
            return true;
        }
    }

    private Application app;
    private RestServer rest;
    private HubServer hub;
    private HubServer proUp;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        rest = TestSupport.rest();
        Constants.user = "mario.rossi@example.com";
        Constants.userId = 7;
        Constants.statePreSetUp = 0;
        ExpandableListDataHubHome.clean();
        MySocket.configurationsHub = null;
        MGMySocket.configurationsMgw = null;
        MySocket.initInstance(app, null, true); // as NewCompExpList does on the way in
        // the phone may scan and is on Wi-Fi
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        hub = HubServer.hub("12345678", 1234).start();
    }

    @After
    public void tearDown() {
        hub.stop();
        if (proUp != null) proUp.stop();
    }

    /** The phone has joined the access point ssid (what ConnectWifiActivity asks Android for). */
    private void joinAp(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static <T extends Activity> T next(Class<T> cls) {
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, " + cls.getSimpleName() + " expected", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** child's result goes back to parent's onActivityResult. */
    private static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static QrCodeView qrCodeView(boolean isMg) {
        return Robolectric.buildActivity(QrCodeView.class, new Intent(RuntimeEnvironment.getApplication(), QrCodeView.class)
                .putExtra(Constants.INTENT_ISMG, isMg)).setup().get();
    }

    private static void confirmSerial(QrCodeView qr, String serial) {
        ((EditText) qr.findViewById(R.id.editSeriale)).setText(serial);
        qr.findViewById(R.id.btnSeriale).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Wireless: password for the first network; Modality: mode (0 open, 1 security, 2 offline); Fuso: zone 13. */
    private NewHubSettings wifiModeZone(int mode) {
        Wireless w = next(Wireless.class);
        ExpandableListView wl = w.findViewById(R.id.expandableListView);
        assertTrue(TestSupport.waitFor(() -> wl.getExpandableListAdapter().getGroupCount() == 3, 15000));
        ViewGroup net = (ViewGroup) wl.getExpandableListAdapter().getChildView(0, 0, true, null, wl);
        ((EditText) net.getChildAt(0)).setText("secret");
        net.getChildAt(1).performClick();
        Modality m = next(Modality.class);
        ExpandableListView ml = m.findViewById(R.id.expandableListView);
        ((ViewGroup) ml.getExpandableListAdapter().getChildView(mode, 0, true, null, ml)).getChildAt(1).performClick();
        Fuso fuso = next(Fuso.class);
        ListView zones = fuso.findViewById(R.id.listViewFuso);
        assertEquals(25, zones.getCount()); // nothing from the server yet: the built-in list
        zones.performItemClick(null, 13, 13);
        NewHubSettings s = next(NewHubSettings.class);
        ((EditText) s.findViewById(R.id.etxtNomeHub)).setText("Casa");
        ((TextView) s.findViewById(R.id.etxtPin)).setText("2222");
        s.findViewById(R.id.checkOk).performClick();
        return s;
    }

    private String savedHubs() {
        return new SavePreferences(app, app.getString(R.string.PrefsName)).getString("HOME");
    }

    /** J13 offline: add screen -> instructions -> serial + PIN -> Wi-Fi -> offline -> zone -> config_hub, announce, config_done. */
    @Test
    public void newHubOfflineIsConfiguredAndSaved() {
        hub.pin = "1111";
        joinAp("HOOP_12345678");
        NewCompExpList add = Robolectric.buildActivity(NewCompExpList.class).setup().get();
        ((ListView) add.findViewById(R.id.listViewNewComp)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        DialogFragment instructions = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("fragment_instructions");
        instructions.getView().findViewById(R.id.connect).performClick();
        QrCodeView qr = next(QrCodeView.class);
        confirmSerial(qr, "12345678");
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pin.findViewById(R.id.etxtPin)).setText("1111");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        hub.startAnnounce();
        NewHubSettings s = wifiModeZone(2);

        assertTrue(TestSupport.waitFor(s::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(hub.configured);
        assertEquals("StandIn-Home", hub.wifiSsid);
        assertEquals("secret", hub.wifiPwd);
        assertEquals(0, hub.type);
        assertEquals("Casa", hub.name);
        assertEquals("2222", hub.pin);
        assertTrue(savedHubs().contains("12345678"));
        // RESULT_OK goes back through every screen (Modality, Fuso relay it the same way) to Home
        shadowOf(qr).receiveResult(new Intent(qr, Wireless.class), Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        back(add, qr);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    /** J13 cloud (open): config_hub, then uri_ConfigInit and uri_Config make the user master on the server. */
    @Test
    public void newHubOpenIsRegisteredOnTheServer() {
        joinAp("HOOP_12345678");
        QrCodeView qr = qrCodeView(false);
        confirmSerial(qr, "12345678");
        NewHubSettings s = wifiModeZone(0);

        assertTrue(TestSupport.waitFor(s::isFinishing, 45000));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals(1, hub.type);
        assertTrue(rest.calls.stream().anyMatch(c -> c.startsWith("POST /api/ConfigInit")));
        RestServer.Hub onServer = rest.hubs.get("12345678");
        assertEquals("Casa", onServer.name);
        assertEquals(Integer.valueOf(0), onServer.users.get("mario.rossi@example.com"));
        assertTrue(savedHubs().contains("12345678"));
        assertNull(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getBoundNetworkForProcess());
    }

    /** J14: the same chain for a ProUp: config_mg, then uri_ConfigInitProUP and uri_ConfigMG. */
    @Test
    public void newProUpIsRegisteredOnTheServer() throws Exception {
        proUp = HubServer.proUp("1234567890", 1234);
        proUp.host = "127.0.0.2";
        proUp.start();
        joinAp("proUP_1234567890");
        QrCodeView qr = qrCodeView(true);
        confirmSerial(qr, "1234567890");
        NewHubSettings s = wifiModeZone(0);

        assertTrue(TestSupport.waitFor(s::isFinishing, 45000));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(proUp.received.contains("config_mg"));
        assertEquals("StandIn-Home", proUp.wifiSsid);
        assertTrue(rest.calls.stream().anyMatch(c -> c.startsWith("POST /api/ConfigInitProUP")));
        assertTrue(rest.calls.stream().anyMatch(c -> c.startsWith("POST /api/ConfigMG")));
        assertEquals("Casa", rest.hubs.get("MG1234567890").name);
        assertTrue(savedHubs().contains("MG1234567890"));
    }

    /** Leaving the hub's network when no network callback was registered still unbinds the process. */
    @Test
    public void hubNetworkIsLeftWithNoCallbackRegistered() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        joinAp("HOOP_12345678");
        QrCodeView qr = qrCodeView(false);
        confirmSerial(qr, "12345678"); // already on the hub's network: the process is bound to it
        assertNotNull(cm.getBoundNetworkForProcess());
        qr.unbidNetwork();
        assertNull(cm.getBoundNetworkForProcess());
    }

    /** Not yet on the hub's network, the phone scans for it: the scan's receiver goes once the scan has answered. */
    @Test
    public void scanReceiverIsReleasedOnceTheScanHasAnswered() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        QrCodeView qr = qrCodeView(false);
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        confirmSerial(qr, "12345678");
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        assertTrue(TestSupport.waitFor(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty(), 5000)); // then the network is asked for
    }

    /** The mini gateway's name is typed in lower case, as its network is named. */
    @Test
    public void miniGatewayNameSelectsItsNetwork() {
        joinAp("minigw");
        confirmSerial(qrCodeView(true), "minigw");
        assertEquals("minigw", ConnectWifiActivity.toConnSid);
    }

    /** The configured hub (PIN 1111) announces itself; QrCodePinView is sent its serial and the given PIN. */
    private QrCodePinView joinAnnouncingHub(String pin) {
        hub.pin = "1111";
        hub.configured = true;
        hub.startAnnounce();
        QrCodePinView v = Robolectric.buildActivity(QrCodePinView.class).setup().get();
        ((EditText) v.findViewById(R.id.editSeriale)).setText("12345678");
        ((EditText) v.findViewById(R.id.editPin)).setText(pin);
        v.findViewById(R.id.btnSeriale).performClick();
        return v;
    }

    /** J15 local: the hub's announce is heard, info, add_user with the PIN; the hub is kept for Home. */
    @Test
    public void configuredHubIsJoinedOnTheLocalNetwork() {
        hub.name = "Garage";
        QrCodePinView v = joinAnnouncingHub("1111");

        assertTrue(TestSupport.waitFor(v::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        assertEquals(Integer.valueOf(1), hub.users.get(7L));
        assertEquals("Garage", ExpandableListDataHubHome.getHub("12345678").getNameHub());
        assertTrue(savedHubs().contains("12345678"));
    }

    /** J15 local, wrong PIN: add_user answers 2, so the PIN error shows and nothing goes to the server. */
    @Test
    public void wrongPinOnTheLocalNetworkShowsThePinError() {
        QrCodePinView v = joinAnnouncingHub("2222");
        assertTrue(TestSupport.waitFor(() -> hub.received.contains("add_user"), 15000));
        TestSupport.waitFor(() -> v.pinError, 2000);
        for (int i = 0; i < 4; i++) ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.lbltoast);
        assertEquals(app.getString(R.string.pinNotCorrect), text.getText().toString());
        assertFalse(v.isFinishing());
        assertFalse(rest.calls.toString().contains(app.getString(R.string.uri_ConnectHubUser)));
    }

    /** J15: a listener that hears no hub at all stops after 30 s and hides the loading panel. */
    @Test
    public void listenerHearingNothingEndsAndHidesTheLoadingPanel() {
        QrCodePinView v = Robolectric.buildActivity(QrCodePinView.class).setup().get();
        v.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        new UDP_Server(v).runUdpServer(new ArrayList<>(Collections.singletonList("87654321")), "1111");
        assertTrue(TestSupport.waitFor(() -> v.findViewById(R.id.loadingPanel).getVisibility() == View.GONE, 40000));
    }

    /** J15 cloud: no announce within four polls, so uri_ConnectHubUser joins the user on the server. */
    @Test
    public void configuredHubNotHeardIsJoinedThroughTheServer() {
        rest.addUser("luigi.verdi@example.com", "Password1", "Italy", "20100");
        Constants.user = "luigi.verdi@example.com";
        QrCodePinView v = Robolectric.buildActivity(QrCodePinView.class).setup().get();
        ((EditText) v.findViewById(R.id.editSeriale)).setText("10000001");
        ((EditText) v.findViewById(R.id.editPin)).setText("1111");
        v.findViewById(R.id.btnSeriale).performClick();
        for (int i = 0; i < 4; i++) ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertTrue(TestSupport.waitFor(() -> v.found, 15000));
        assertEquals(Integer.valueOf(1), rest.hubs.get("10000001").users.get("luigi.verdi@example.com"));
        assertTrue(savedHubs().contains("10000001"));
    }

    /** J25: the scanner's QRCODE_RESULT becomes QrCodeView's serial, which the hub's info is checked against. */
    @Test
    public void scannedQrCodeIsUsedAsTheSerial() {
        joinAp("HOOP_12345678");
        QrCodeView qr = qrCodeView(false);
        qr.findViewById(R.id.btnReadQrcode).performClick();
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(QrCodeScanner.class.getName(), scan.getComponent().getClassName());
        QrCodeScanner scanner = Robolectric.buildActivity(QrCodeScanner.class, scan).create().get();
        scanner.handleResult(new Result("12345678", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        back(qr, scanner);
        assertEquals("12345678", ((EditText) qr.findViewById(R.id.editSeriale)).getText().toString());

        qr.findViewById(R.id.btnSeriale).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Wireless.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("12345678", Constants.serialToSetUp);
        assertTrue(hub.received.contains("info"));
    }

    /** J31: the zones stored from the server are listed, the user's own is scrolled to, the pick goes on. */
    @Test
    public void timeZonesFromTheServerSelectTheUsersOwn() {
        TimeZoneResponse[] zones = new TimeZoneResponse[40];
        for (int i = 0; i < zones.length; i++) {
            zones[i] = new TimeZoneResponse();
            zones[i].setId("Zone " + i);
            zones[i].setDisplayName("(UTC) Zone " + i);
            zones[i].setIsYours(i == 30 ? 1 : 0);
        }
        assertTrue(new SqliteDelegate(app).saveTimeZones(zones));
        Fuso fuso = Robolectric.buildActivity(Fuso.class, new Intent(app, Fuso.class).putExtra(Constants.INTENT_ISMG, true)).setup().get();
        ListView list = fuso.findViewById(R.id.listViewFuso);
        ShadowLooper.idleMainLooper();
        assertEquals(40, list.getCount());
        assertEquals(30, list.getFirstVisiblePosition());

        list.performItemClick(null, 30, 30);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(NewHubSettings.class.getName(), settings.getComponent().getClassName());
        assertEquals("Zone 30", settings.getStringExtra("EXTRA_SESSION_FUSO"));
        assertTrue(settings.getBooleanExtra(Constants.INTENT_ISMG, false));
    }

    /** The harmless mistake: a serial the hub does not report is refused with its message. */
    @Test
    public void serialNotMatchingTheHubIsRefused() {
        joinAp("HOOP_87654321");
        QrCodeView qr = qrCodeView(false);
        confirmSerial(qr, "87654321");

        assertEquals(app.getString(R.string.qrcode_message_errorSerialNotEqual), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J14, the server never answers ResCode 0: a failed config-init, and the last failed check, end the wait with the error. */
    @Test
    public void proUpSetUpTheServerNeverConfirmsEndsWithTheError() {
        NewHubSettings s = Robolectric.buildActivity(NewHubSettings.class,
                new Intent(app, NewHubSettings.class).putExtra(Constants.INTENT_ISMG, true)).setup().get();
        s.mWaitingDialog = ProgressDialog.show(s, "", "", true);
        s.resApi(null, 1);
        assertFalse(s.mWaitingDialog.isShowing());
        s.mWaitingDialog.show();
        s.tryProUp = s.MaxTryProUp;
        s.resApi(null, 2);
        assertFalse(s.mWaitingDialog.isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** Slip: instructions closed with the back key skipped DialogFragment's own onDismiss, so the
     *  fragment stayed attached and came back with the screen. */
    @Test
    public void instructionsClosedWithBackAreRemoved() {
        NewCompExpList add = Robolectric.buildActivity(NewCompExpList.class).setup().get();
        ((ListView) add.findViewById(R.id.listViewNewComp)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("fragment_instructions")).getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(add.getSupportFragmentManager().findFragmentByTag("fragment_instructions"));
    }

    /** Slip: device instructions opened by url after any by position still showed that position's page. */
    @Test
    public void deviceInstructionsByUrlShowTheUrl() {
        NewCompExpList add = Robolectric.buildActivity(NewCompExpList.class).setup().get();
        InstructionsDeviceFragment.newInstance("433", "", add, InstructionsDeviceFragment.POS433);
        String url = app.getString(R.string.uriWebService) + app.getString(R.string.uri_privacy_page);
        InstructionsDeviceFragment byUrl = InstructionsDeviceFragment.newInstance("Privacy", "", add, url);
        byUrl.show(add.getSupportFragmentManager(), "url");
        ShadowLooper.idleMainLooper();
        assertEquals(url, shadowOf((WebView) byUrl.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
