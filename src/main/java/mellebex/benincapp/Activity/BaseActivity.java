/*
 * Common base for the app's activities. On creation it fills process-wide statics once: the device
 * ANDROID_ID in Constants, the Firebase messaging token and three asset typefaces. On each resume
 * it enforces a one-hour inactivity session, using a TOKENDATE timestamp kept in shared
 * preferences. Recent activity refreshes that timestamp, while an expired session or empty
 * Constants.token clears the token and sends any activity other than Login back to Login.
 * Subclasses override resApi and onRequestPermissionsResult, which do nothing here.
 */
package mellebex.benincapp.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

import java.util.Date;

public class BaseActivity extends AppCompatActivity {

    /**
     * Filled asynchronously by the token request in onCreate, so it stays null until that task
     * succeeds; a failed task leaves it null and the next onCreate asks again.
     */
    public static String FirebaseToken = null;
    /**
     * Loaded once per process on the first onCreate; the avenir null check guards all three.
     */
    public static Typeface avenir,avenirbold,fontawesome;
    private static SavePreferences pref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached in Constants so later activities skip the lookup; ChangePwd derives its
        // encryption key from it.
        if (Constants.android_id == null)
            Constants.android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if(FirebaseToken == null)
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new FCM registration token
                    FirebaseToken = task.getResult();
                }
            });

        if(avenir == null){
            avenir = Typeface.createFromAsset(this.getAssets(), "fonts/AvenirNextRegular.ttf");
            avenirbold = Typeface.createFromAsset(this.getAssets(), "fonts/AvenirNextBold.ttf");
            fontawesome = Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");
        }

    }

    @Override
    protected void onResume() {
        // remember the activity currently in front
        Constants.inFrontActivity = this;
        // Demo mode skips the session check entirely.
        if (!Constants.demo) {
            boolean isLogin = this instanceof Login;
            boolean fromNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
            String notificationToken = getIntent().getStringExtra("FROM_NOTIFICATION_TOKEN");
            pref = new SavePreferences(this, getString(R.string.PrefsName));
            String dateP = pref.getString("TOKENDATE");
            Long tokenDate = 0L;
            // With no saved TOKENDATE nothing is checked or saved, because the refresh below
            // happens only inside this branch.
            if(!dateP.isEmpty()) {
                tokenDate = Long.valueOf(dateP);

                // the session expires after one hour
                Date date = new Date();
                // Cutoff is one hour before now: a TOKENDATE saved 30 minutes ago is at or after
                // it and passes, while one saved 65 minutes ago falls before it and expires the
                // session.
                date.setTime(System.currentTimeMillis() - 1000 * 60 * 60);

                if(Constants._LOG) {
                    Log.d("geofences", "From NOTIFICATION_BASE : " + fromNotification);
                    Log.d("geofences", "TOKEN_BASE : " + (Constants.token != null ? Constants.token : ""));
                    Log.d("geofences", "TOKEN_BASE NOT : " + (notificationToken == null ? "" : notificationToken));
                }

                // Home launched with FROM_NOTIFICATION bypasses the check; otherwise the session
                // ends when there is no token or the last recorded activity is older than the
                // cutoff.
                if (!(this instanceof Home && fromNotification) && ((Constants.token == null || Constants.token.equals("")) || !(tokenDate >= date.getTime()))) {
                    if (Constants._LOG) Log.d("geofences", "ECCOCI ");
                    // The expiry toast appears only if a token existed, so a user who never logged
                    // in sees no message.
                    if (!(Constants.token == null || Constants.token.equals(""))) {
                        UtilFunctions.sendToastNormal(this, getResources().getString(R.string.sessioneScaduta));
                    }
                    Constants.token = "";
                    // Login itself is not redirected, so it does not restart itself; CLEAR_TOP
                    // drops any activities above an existing Login.
                    if (!isLogin) {
                        UtilFunctions.netUnbinding(this);
                        Intent intent = new Intent(this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }else{
                    // A valid resume slides the one-hour window forward by storing the current
                    // time in milliseconds.
                    pref.save("TOKENDATE",String.valueOf(new Date(System.currentTimeMillis()).getTime()));
                }
            }
        }
        // Runs after the check, so a redirected activity has already called finish by this point.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void resApi(Response resp, int code) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


}
