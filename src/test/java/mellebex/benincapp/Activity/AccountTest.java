package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mellebex.benincapp.Database.SqliteDelegate;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.LogsObj;
import mellebex.benincapp.Pojo.TimeZoneResponse;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestAddLog;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;
import standin.RestServer;

/** The account jobs (J1, J3-J8) run from Login against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static final String USER = "mario.rossi@example.com", PWD = "Password1";
    RestServer rest;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        SavePreferences.prefs = null;
        rest = TestSupport.rest();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for the next screen of the app the activity starts (the permission request is skipped). */
    static Intent next(Activity a) {
        Intent[] got = new Intent[1];
        TestSupport.waitFor(() -> (got[0] = screen(a)) != null, 15000);
        return got[0];
    }

    static Intent screen(Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null)
            if (i.getComponent() != null) return i;
        return null;
    }

    /** Login as the user sees it: types e-mail and password, optionally remember me, taps the button. */
    static Login clickLogin(String user, String pwd, boolean remember) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.usrusr, user);
        type(login, R.id.pswrdd, pwd);
        ((CheckBox) login.findViewById(R.id.chB_rememberme)).setChecked(remember);
        login.findViewById(R.id.lin).performClick();
        return login;
    }

    /** J1: code 0 opens Home; time zones land in SQLite, queued logs are posted, a new user's old prefs go. */
    @Test
    public void logInOpensHomeFillsTimeZonesAndPostsLogs() {
        SqliteDelegate db = new SqliteDelegate(RuntimeEnvironment.getApplication());
        LogsObj log = new LogsObj();
        log.setSerial("10000001");
        log.setHubName("Casa");
        log.setBootVer("1.2");
        db.saveLogs(log);
        SavePreferences pref = new SavePreferences(RuntimeEnvironment.getApplication(), str(R.string.PrefsName));
        pref.save("LASTUSERNAME", "someone.else@example.com");
        pref.save("gpsDevices", "[{\"left\":\"by the previous user\"}]");

        Login login = clickLogin(USER, PWD, true);

        Intent home = next(login);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(USER, Constants.user);
        assertEquals(1, Constants.userId);
        assertEquals("20100", Constants.cap);
        assertTrue(TestSupport.waitFor(() -> db.getTimezones() != null && rest.logs.size() == 1 && db.getLogFIFO() == null, 15000));
        assertEquals("Casa", rest.logs.get(0).get("HubName").getAsString());
        assertEquals("1.2", rest.logs.get(0).get("BootVer").getAsString());
        assertEquals("", pref.getString("gpsDevices"));
        // the log upload and the firmware check roll the token on their own threads: wait for the last roll to be saved
        assertTrue(TestSupport.waitFor(() -> Constants.token.equals(pref.getString("TOKENVALUE")), 5000));
        assertEquals(USER, pref.getString("LASTUSERNAME"));

        Login back = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(USER, ((EditText) back.findViewById(R.id.usrusr)).getText().toString());
        assertEquals(PWD, ((EditText) back.findViewById(R.id.pswrdd)).getText().toString());
    }

    /** J1: with the server down the log upload ends, and the log stays queued for the next login. */
    @Test
    public void logUploadEndsAndKeepsTheLogWhenTheServerIsDown() throws Exception {
        SqliteDelegate db = new SqliteDelegate(RuntimeEnvironment.getApplication());
        LogsObj log = new LogsObj();
        log.setSerial("10000001");
        log.setHubName("Casa");
        assertTrue(db.saveLogs(log));
        rest.stop();
        System.getProperties().remove("standin.RestServer");
        AsyncRestAddLog task = new AsyncRestAddLog(Robolectric.buildActivity(Login.class).setup().get());
        task.execute(str(R.string.uriWebService) + str(R.string.uri_AddLogHub));

        assertEquals("-1", task.get(15, TimeUnit.SECONDS));
        assertNotNull(db.getLogFIFO());
    }

    /** J1: a time-zone save that fails rolls back and keeps the stored list. */
    @Test
    public void failedTimeZoneSaveKeepsTheStoredList() {
        SqliteDelegate db = new SqliteDelegate(RuntimeEnvironment.getApplication());
        TimeZoneResponse zone = new TimeZoneResponse();
        zone.setId("Europe/Rome");
        zone.setDisplayName("Roma");
        assertTrue(db.saveTimeZones(new TimeZoneResponse[]{zone}));

        assertFalse(db.saveTimeZones(null));
        assertEquals(1, db.getTimezones().getTimeZones().length);
    }

    /** J1: a wrong password and an unknown user are refused with their message; Home does not open. */
    @Test
    public void wrongPasswordAndUnknownUserAreRefused() {
        for (String[] cred : new String[][]{{USER, "Wrong1234"}, {"nobody@example.com", PWD}}) {
            Login login = clickLogin(cred[0], cred[1], false);
            assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
            assertEquals(str(R.string.changep_error_userNotFound), ShadowToast.getTextOfLatestToast());
            assertNull(screen(login));
            ShadowToast.reset();
        }
    }

    /** The harmless mistake: a malformed e-mail shows the field error and nothing is sent. */
    @Test
    public void malformedEmailShowsFieldError() {
        Login login = clickLogin("mario.rossi@", PWD, false);
        assertEquals(str(R.string.errorUser), error(login, R.id.usrusr));
        assertTrue(rest.calls.isEmpty());
    }

    /** Focus leaves a field as when the user moves on. */
    static void leave(Activity a, int id) {
        TextView v = a.findViewById(id);
        v.requestFocus();
        v.clearFocus();
    }

    static androidx.appcompat.app.AlertDialog dialog() {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, 15000);
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** GDPRActivity: ticks the required consents (and marketing) and confirms. */
    static GDPRActivity consent(Intent intent) {
        GDPRActivity gdpr = Robolectric.buildActivity(GDPRActivity.class, intent).setup().get();
        for (int id : new int[]{R.id.chB_TermService, R.id.chB_Privacy, R.id.chB_Maket})
            ((CheckBox) gdpr.findViewById(id)).setChecked(true);
        ViewGroup root = (ViewGroup) ((ViewGroup) gdpr.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        return gdpr;
    }

    static Intent loggedIn() {
        return next(clickLogin(USER, PWD, false));
    }

    /** J3: the e-mail check blocks a taken address; consents; sign-up returns to Login; the new user logs in. */
    @Test
    public void signUpThenTheNewUserLogsIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.sup).performClick();
        Signup signup = Robolectric.buildActivity(Signup.class, next(login)).setup().get();
        signup.findViewById(R.id.txV_TermService).performClick();
        assertTrue(consent(next(signup)).isFinishing());
        assertTrue(Signup.TOU && Signup.PRIVACY && Signup.MARKETING);

        type(signup, R.id.mail, USER);
        leave(signup, R.id.mail);
        assertTrue(TestSupport.waitFor(() -> signup.emailExits, 15000));
        assertEquals(str(R.string.signup_ch_emailFounded), error(signup, R.id.mail));
        type(signup, R.id.mailConferma, USER);
        type(signup, R.id.pswrdd, "Secret123");
        type(signup, R.id.pswrd2, "Secret123");
        type(signup, R.id.cap, "10121");
        signup.findViewById(R.id.sup).performClick();
        assertFalse(rest.calls.contains("POST /api/RegisterUser"));

        String mail = "anna.bianchi@example.com";
        type(signup, R.id.mail, mail);
        type(signup, R.id.mailConferma, mail);
        leave(signup, R.id.mail);
        assertTrue(TestSupport.waitFor(() -> rest.calls.size() == 2 && !signup.emailExits, 15000));
        signup.findViewById(R.id.sup).performClick();
        assertEquals(Login.class.getName(), next(signup).getComponent().getClassName());
        assertEquals(str(R.string.checkEmail), ShadowToast.getTextOfLatestToast());
        assertTrue(rest.users.get(mail).marketing);

        assertEquals(Home.class.getName(), next(clickLogin(mail, "Secret123", false)).getComponent().getClassName());
    }

    /** J4: the forgot dialog posts the e-mail and tells the user to check the mailbox. */
    @Test
    public void forgotPasswordPostsTheEmail() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgot).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.etxtEmail)).setText(USER);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> str(R.string.checkEmail).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(rest.calls.contains("POST /api/ForgotPwd"));
    }

    /** J5: login code 10 asks for new consents; GDPRActivity renews them and the login then goes on. */
    @Test
    public void renewConsentThenLoginGoesOn() {
        rest.users.get(USER).gdprToRenew = 10;
        Login login = clickLogin(USER, PWD, false);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent toGdpr = next(login);
        assertEquals(USER, toGdpr.getStringExtra("username"));
        GDPRActivity gdpr = consent(toGdpr);
        assertTrue(TestSupport.waitFor(gdpr::isFinishing, 15000));
        assertEquals(0, rest.users.get(USER).gdprToRenew);
        assertTrue(rest.users.get(USER).marketing);
        assertEquals(Home.class.getName(), loggedIn().getComponent().getClassName());
    }

    /** J6 forced: login code 6 opens ChangePwd with the old credentials; the new password is saved. */
    @Test
    public void changePasswordForcedByLogin() {
        rest.users.get(USER).mustChangePwd = true;
        Intent toChange = loggedIn();
        assertEquals(PWD, toChange.getStringExtra("OLD_PWD"));
        ChangePwd cp = Robolectric.buildActivity(ChangePwd.class, toChange).setup().get();
        type(cp, R.id.pswrdd, "Password2");
        type(cp, R.id.pswrddConfirm, "Password2");
        cp.findViewById(R.id.linForgot).performClick();
        assertTrue(TestSupport.waitFor(cp::isFinishing, 15000));
        assertEquals("Password2", rest.users.get(USER).password);
        assertFalse(rest.users.get(USER).mustChangePwd);
    }

    /** J6 from Home's menu (no extras): e-mail and old password are typed. */
    @Test
    public void changePasswordFromTheMenu() {
        Robolectric.buildActivity(Login.class).setup();
        ChangePwd cp = Robolectric.buildActivity(ChangePwd.class).setup().get();
        type(cp, R.id.usrusr, USER);
        type(cp, R.id.pswrddOld, PWD);
        type(cp, R.id.pswrdd, "Password2");
        type(cp, R.id.pswrddConfirm, "Password2");
        cp.findViewById(R.id.linForgot).performClick();
        assertTrue(TestSupport.waitFor(cp::isFinishing, 15000));
        assertEquals("Password2", rest.users.get(USER).password);
    }

    /** ChangePwd's checks: focus loss compares the fields; each error lands on its own field. */
    @Test
    public void changePasswordErrorsOnTheirFields() {
        Robolectric.buildActivity(Login.class).setup();
        ChangePwd cp = Robolectric.buildActivity(ChangePwd.class).setup().get();
        type(cp, R.id.usrusr, USER);
        type(cp, R.id.pswrdd, "Password2");
        type(cp, R.id.pswrddConfirm, "Password3");
        cp.findViewById(R.id.linForgot).performClick();
        assertNull(error(cp, R.id.pswrdd));
        assertEquals(str(R.string.errorPwd), error(cp, R.id.pswrddOld));
        assertEquals(str(R.string.errorPwd2), error(cp, R.id.pswrddConfirm));
        assertFalse(rest.calls.contains("POST /api/ChangePwd"));

        ChangePwd cp2 = Robolectric.buildActivity(ChangePwd.class).setup().get();
        type(cp2, R.id.pswrdd, "Password2");
        type(cp2, R.id.pswrddConfirm, "Password3");
        leave(cp2, R.id.pswrddConfirm);
        assertEquals(str(R.string.errorPwd2), error(cp2, R.id.pswrddConfirm));
        type(cp2, R.id.pswrdd, "short");
        leave(cp2, R.id.pswrdd);
        assertEquals(str(R.string.errorPwd), error(cp2, R.id.pswrdd));
    }

    /** J7: the profile saves the postal code; deleting the account goes back to Login. */
    @Test
    public void profileEditAndAccountDeletion() {
        loggedIn();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        type(info, R.id.cap2, "00100");
        info.findViewById(R.id.checkOk).performClick();
        assertTrue(TestSupport.waitFor(() -> str(R.string.msg_commandOk).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("00100", rest.users.get(USER).postalCode);
        assertEquals("00100", Constants.cap);
        // the login token was rolled by calcNewToken for the calls after login ("<prefix>_1" -> _2, _3...)
        assertTrue(Integer.parseInt(new SavePreferences(info, str(R.string.PrefsName)).getString(str(R.string.cont_token))) >= 2);

        info.findViewById(R.id.btnDeleteAccount).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), next(info).getComponent().getClassName());
        assertFalse(rest.users.containsKey(USER));
    }

    /** J8: a token older than one hour sends the user back to Login. */
    @Test
    public void expiredSessionGoesBackToLogin() {
        loggedIn();
        new SavePreferences(RuntimeEnvironment.getApplication(), str(R.string.PrefsName))
                .save("TOKENDATE", String.valueOf(System.currentTimeMillis() - 2 * 3600 * 1000L));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(Login.class.getName(), next(info).getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertEquals("", Constants.token);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(str(R.string.sessioneScaduta), ShadowToast.getTextOfLatestToast());
    }

    /** confirmPin opens PromtPin for the hub it is given, not the last clicked one. */
    @Test
    public void confirmPinAsksForTheGivenHub() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ExpandableListDataHubHome.clean();
        ExpandableListDataHubHome.getDemo();
        Constants.lastHubClicked = 0;
        UtilFunctions.confirmPin("2", null, null);
        Intent pin = next(login);
        assertEquals(PromtPin.class.getName(), pin.getComponent().getClassName());
        assertEquals("2", pin.getStringExtra("EXTRA_SESSION_SERIALHUB"));
    }
}
