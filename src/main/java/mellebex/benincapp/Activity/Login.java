/*
 * Runs the sign-in screen. On creation it binds views and fonts, wires the sign-up, demo, login
 * and forgot-password buttons, and on API 33+ requests notification and Wi-Fi-state permissions.
 * It may also show a power-manager whitelist prompt. On every resume it clears the Signup consent
 * flags, refills the form from saved preferences when remember-me was set, and stops the UDP
 * server held by Home. The login button validates input, encrypts the password with an AES key
 * built from the device id, posts a JSON LoginPojo through AsyncRestLogin, then saves or clears
 * the remembered credentials. Forgot-password shows a dialog that posts the typed email through
 * AsyncRestForgot.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import mellebex.benincapp.Pojo.GpsDeviceObj;
import mellebex.benincapp.Pojo.LoginPojo;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestForgot;
import mellebex.benincapp.RestConsumer.AsyncRestLogin;
import mellebex.benincapp.Session.GpsPreferences;
import mellebex.benincapp.Session.NotificationPreferences;
import mellebex.benincapp.Utils.AESAlgorithm;
import mellebex.benincapp.Utils.AESCrypt;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.Validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class Login extends BaseActivity {


    TextView lin,demo;
    EditText usrusr;
    EditText pswd;
    TextView sup;
    TextView iconBack;
    TextView forgot;
    TextView iconEmail;
    TextView iconPwd;
    TextView txvRemember,lblNewUSer;
    CheckBox chB_remember;

    Intent mGpsTrackerIntent;

    Context mcon;
    Activity activity;
    Resources res;
    SharedPreferences sp;

    TextView lblAction;

    /**
     * Static, and assigned only in prefsetting, which onResume calls; loginClick reads it, so it
     * relies on a resume having happened before the button is pressed.
     */
    private static SavePreferences pref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The catch below is empty, so an exception in any step here silently skips the remaining
        // steps; startPowerSaverIntent sits in its own try so it still runs.
        try
        {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);

            activity = Login.this;
            mcon = this;

            Functions.getNotification();

            // Clears the flag that demoClick sets, so coming back to this screen leaves demo mode.
            Constants.demo = false;

            res = getResources();

            setUpGui();

            // sp must be set here, before startPowerSaverIntent below reads skipProtectedAppCheck
            // from it.
            sp = PreferenceManager.getDefaultSharedPreferences(this);

            sup.setOnClickListener(signupClick);

            demo.setOnClickListener(demoClick);

            lin.setOnClickListener(loginClick);

            forgot.setOnClickListener(forgotClick);


            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
            // devices skip the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                ActivityCompat.requestPermissions(this, new String[]
                        {"android.permission.POST_NOTIFICATIONS",
                                "android.permission.CHANGE_WIFI_STATE"}, 101);

            }

        }
        catch (Exception e){};

        try {

            startPowerSaverIntent();

        }   catch (Exception e){};

    }

    /**
     * Shows at most one dialog: it walks Constants.POWERMANAGER_INTENTS in order and stops at the
     * first intent that some installed activity can handle. The skip flag is written only when OK
     * is pressed, so a dialog dismissed another way appears again on the next onCreate.
     */
    public void startPowerSaverIntent(){

        boolean skipMessage = sp.getBoolean("skipProtectedAppCheck", false);
        if (!skipMessage) {
            final SharedPreferences.Editor edit = sp.edit();
            for (Intent intent : Constants.POWERMANAGER_INTENTS) {
                if (isCallable(this, intent)) {
                    new AlertDialog.Builder(this)
                            .setTitle(Build.MANUFACTURER + " Protected Apps")
                            .setMessage(String.format("%s requires to be 'White list' to function properly.\nDisable %s from list.%n", getString(R.string.app_name), getString(R.string.app_name)))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // apply() writes the preference asynchronously; once stored,
                                    // later onCreate calls skip this whole check.
                                    edit.putBoolean("skipProtectedAppCheck", true).apply();
                                    dialog.dismiss();
                                }
                            }).show();
                    // Stops after the first resolvable intent, so a device matching several
                    // intents still sees one dialog.
                    break;
                }
            }
        }
    }

    /**
     * True when at least one activity matches under MATCH_DEFAULT_ONLY, that is, one accepting
     * CATEGORY_DEFAULT, which is what an implicit startActivity would resolve to.
     */
    private static boolean isCallable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Scans every service ActivityManager reports and compares fully qualified class names; on
     * Android 8.0 and later getRunningServices returns only the caller's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (Constants._LOG) Log.i("GPS", "isMyServiceRunning true ");
                return true;
            }
        }
        if (Constants._LOG) Log.i("GPS", "isMyServiceRunning FALSE ");
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The Signup consent flags are static, so they are reset here to make a sign-up
            // started after this screen begin with every box unchecked.
            Signup.MARKETING = false;
            Signup.NEWSLETTER = false;
            Signup.PROFILING = false;
            Signup.PARTNER = false;
            Signup.TOU = false;
            Signup.PRIVACY = false;

            prefsetting();

            // Hides the spinner that loginClick shows, so returning from a login attempt leaves
            // the form usable.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }
        catch (Exception e){}

        //stop any running UDP server
        try {Home.Server.stop_UDP_Server();}catch (Exception e){}

    }

    /**
     * Reloads pref, and when remember-me was saved as true fills the form with the stored user and
     * with the password decrypted by AESAlgorithm under Constants.android_id; a failed decrypt
     * leaves the password empty. It also restores Constants.userId and Constants.user and rebuilds
     * the notification device id list. With remember-me off, both fields are cleared.
     */
    private void prefsetting(){

        try {
            pref = new SavePreferences(this, getString(R.string.PrefsName));
            boolean rememberme = pref.getBoolean(res.getString(R.string.rememberme));
                if (rememberme) {
                    String user = pref.getString(res.getString(R.string.user));
                    String password = "";
                    try {password = AESAlgorithm.Decrypt(Constants.android_id, pref.getString(res.getString(R.string.password)));}catch (Exception e){}
                    Constants.userId = pref.getInt("USERID");
                    Constants.user = user;
                    usrusr.setText(user);
                    pswd.setText(password);
                    chB_remember.setChecked(true);

                    final String devices = pref.getString("NotificationsDevices");
                    List<String> listIds = new ArrayList<>();
                    // A stored value such as ["a","b"] yields listIds [a, b]; a JSON parse error
                    // jumps to the outer catch, which also skips setNotDevices.
                    if (!devices.isEmpty() && devices != "") {
                        JSONArray jArr = new JSONArray(devices);
                        for (int i = 0; i < jArr.length(); i++) listIds.add(jArr.getString(i));
                    }
                    // An empty stored string still reaches here, and setNotDevices then receives
                    // an empty list.
                    NotificationPreferences.setNotDevices(listIds);

                } else {
                    usrusr.setText("");
                    pswd.setText("");
                }

        }catch (Exception e){}

    }


    View.OnClickListener signupClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            Intent signupintent = new Intent(Login.this, Signup.class);
            startActivity(signupintent);

        }
    };

    /**
     * Opens Home in demo mode without any login request; onCreate and loginClick set the flag back
     * to false.
     */
    View.OnClickListener demoClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(Login.this, Home.class);
            Constants.demo = true;
            startActivity(intent);
        }
    };

    /**
     * Validates both fields, then starts the login request and at once saves or clears the
     * remembered credentials, before the server's answer is known.
     */
    View.OnClickListener loginClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            Constants.demo = false;

            String strUsername = usrusr.getText().toString();
            String strPwd = pswd.getText().toString();

            String pwdEnc ="";

            boolean validEmail = Validation.isValidEmail(strUsername);
            boolean validPwd = !strPwd.isEmpty();

            // Both checks run independently, so both fields can show their error together.
            if(!validEmail)
            {
                String errorMsg = res.getString(R.string.errorUser);
                usrusr.setError(errorMsg);
            }

            if(!validPwd)
            {
                String errorMsg = res.getString(R.string.signup_message_errorEmpty);
                pswd.setError(errorMsg);
            }

            if(validEmail && validPwd) {

                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

                String restResource = res.getString(R.string.uri_Login);

                LoginPojo request = new LoginPojo();

                try {

                    // The key is the first 8 characters of android_id followed by an 8-character
                    // literal, 16 characters in all. For example, an id of 0123456789abcdef
                    // contributes 01234567. substring throws if the id is shorter than 8; the
                    // catch then only logs, and the request is sent with no password set.
                    String keyStart = Constants.android_id.substring(0,8);
                    String keyEnd = "kd48rw21";
                    String key = keyStart + keyEnd;


                    AESCrypt aes = new AESCrypt(key);

                    String encryptedPwd = aes.encrypt(strPwd);

                    request.setPwd(encryptedPwd);


                }catch (Exception e){Log.i("beninca",e.toString());}

                request.setUser(strUsername);
                request.setDeviceId(Constants.android_id);

                String oldUser = pref.getString("LASTUSERNAME");
                if(oldUser != null && oldUser.compareToIgnoreCase(strUsername) ==0) {
                    request.setNotificationModel(Functions.getNotification());
                }

                Gson gson = new Gson();
                String json =  gson.toJson(request);

                // Arguments in order: full URL, JSON body, method, the plain password, then the
                // username passed twice.
                new AsyncRestLogin(activity).execute(new String[]{res.getString(R.string.uriWebService)+ restResource, json,"POST",strPwd, strUsername, strUsername});

                if(chB_remember.isChecked()){

                    pref.save(res.getString(R.string.rememberme), true);

                     // Uses the same AESAlgorithm and android_id pairing that prefsetting decrypts
                     // with; a null result is stored as an empty string.
                     pwdEnc =  AESAlgorithm.Encrypt(Constants.android_id,strPwd);

                    if(pwdEnc==null)pwdEnc="";
                    pref.save(res.getString(R.string.user), strUsername);
                    pref.save(res.getString(R.string.password), pwdEnc);

                }else{
                    pref.save(res.getString(R.string.rememberme), false);
                    pref.save(res.getString(R.string.user), "");
                    pref.save(res.getString(R.string.password), "");
                }



            }


        }
    };

    View.OnClickListener forgotClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            confirmEmail();
        }
    };

    //////  <<<------------------------   METHODS   ------------------------------>>>  //////

    private void confirmEmail(){

        // Builds a dialog holding an email field. Pressing OK with a valid address sends a
        // forgot-password request; pressing it with an invalid one sets the error on the login
        // screen's username field rather than on the dialog.
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.dialog_email_confirm, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set the email confirm layout to the alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.etxtEmail);

        // setCancelable(false) means only OK or Close can dismiss it, and the positive button
        // dismisses it even after an invalid email.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                        String email = userInput.getText().toString();

                                        if(!Validation.isValidEmail(email))
                                        {
                                            String errorMsg = res.getString(R.string.errorUser);
                                            usrusr.setError(errorMsg);
                                        }
                                        else
                                        {
                                            LoginPojo request = new LoginPojo();

                                            request.setUser(email);
                                            // The forgot request reuses LoginPojo with an empty
                                            // password and only the email and device id filled in.
                                            request.setPwd("");
                                            request.setDeviceId(Constants.android_id);

                                            Gson gson  = new Gson();
                                            String json = gson.toJson(request);

                                            // The fourth slot is null where the login call passes
                                            // the plain password.
                                            new AsyncRestForgot(activity).execute(new String[]{res.getString(R.string.uriWebService)+ res.getString(R.string.uri_ForgotPwd),json,"POST",null,email });
                                        }

                            }
                        })
                .setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setTitle(res.getString(R.string.title_dialog_forgot));

        TextView txvIcon = (TextView) promptsView.findViewById(R.id.txVIconLock);
        // The icon font renders the lock glyph in txVIconLock.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        txvIcon.setTypeface(font);


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
        // Set after show(), once the dialog window exists, so the wrap-content size is applied to
        // it.
        alertDialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Parses the gpsDevices preference, a JSON array of GpsDeviceObj, and hands the items to
     * GpsPreferences; an empty string leaves GpsPreferences unchanged.
     */
    private void getListGpsMonitoredDevices( final SavePreferences pref)
    {

        String devicesJson = pref.getString("gpsDevices");
        if(!devicesJson.isEmpty() && devicesJson !="") {

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            GpsDeviceObj[] gpsDevices = gson.fromJson(devicesJson, GpsDeviceObj[].class);
            // Copied into an ArrayList because Arrays.asList returns a fixed-size list.
            List<GpsDeviceObj> items = new ArrayList<GpsDeviceObj>(Arrays.asList(gpsDevices));

            GpsPreferences.setGpsDevices(items);
        }
    }

    /**
     * Must run after setContentView, because each findViewById needs the inflated layout, and
     * before onCreate attaches listeners to the views it assigns.
     */
    private void setUpGui() {


        ActionBar ab = getSupportActionBar();

        // With DISPLAY_SHOW_CUSTOM alone, the title and home options are off and only the custom
        // login layout shows.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.actionbarlogin);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lin = (TextView) findViewById(R.id.lin);

        usrusr = (EditText) findViewById(R.id.usrusr);

        pswd = (EditText) findViewById(R.id.pswrdd);

        sup = (TextView) findViewById(R.id.sup);

        forgot = (TextView) findViewById(R.id.forgot);

        iconEmail =(TextView) findViewById(R.id.txVloginEmail);
        iconPwd =(TextView) findViewById(R.id.txVloginPwd);

        iconBack = (TextView) findViewById(R.id.back);

        txvRemember = (TextView) findViewById(R.id.remember);
        chB_remember = (CheckBox) findViewById(R.id.chB_rememberme);

        lblNewUSer = (TextView) findViewById(R.id.lblNewUSer);
        demo = (TextView) findViewById(R.id.demo);

        Typeface fontReg = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface fontIcon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        lin.setTypeface(fontReg);
        sup.setTypeface(fontBold);
        forgot.setTypeface(fontBold);
        usrusr.setTypeface(fontReg);
        pswd.setTypeface(fontReg);
        txvRemember.setTypeface(fontReg);
        demo.setTypeface(fontBold);
        lblNewUSer.setTypeface(fontReg);
        iconEmail.setTypeface(fontIcon);
        iconPwd.setTypeface(fontIcon);
        // The back icon stays hidden on this screen.
        iconBack.setVisibility(View.INVISIBLE);

    }



}
