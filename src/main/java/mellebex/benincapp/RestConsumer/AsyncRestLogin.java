/*
 * Sends a login request and acts on the result code the server returns. doInBackground sends the
 * payload with the fixed app token and reads the result code and wait time from a 200 response.
 * For codes 0 and 6 on the login URL, it stores the session token, its creation time, the user id,
 * country and postal code in Constants and in saved preferences. onPostExecute runs on the UI
 * thread and branches on that code: it opens Home and starts follow-up work, opens the password,
 * device-id or consent flows, or shows a message. The loading panel is hidden at the end of every
 * branch except -10.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import mellebex.benincapp.Activity.ChangePwd;
import mellebex.benincapp.Activity.GDPRActivity;
import mellebex.benincapp.Activity.Home;
import mellebex.benincapp.Activity.Signup;
import mellebex.benincapp.Database.SqliteDelegate;
import mellebex.benincapp.Pojo.LogsObj;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Session.NotificationPreferences;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;

public class AsyncRestLogin extends AsyncTask<String, Void, String> {

    private Activity activity;
    private boolean loginOk = false;
    /**
     * Stays -1 unless a 200 response arrives; -1 and any unlisted code end in the generic error
     * toast. -10 is set locally when a success code comes back for a URL that is not the login
     * URL.
     */
    private int codRes = -1;
    private static SavePreferences pref;
    private String usr, oldPwd, oldUsr;
    String origurl;
    private Resources res;
    private int idUtente = -1;
    private String payload;
    /**
     * Wait time from the server in minutes, used only for result code 13.
     */
    double minToWait;

    public AsyncRestLogin(Activity activity) {
        this.activity = activity;
    }


    @Override
    protected String doInBackground(String... param) {
        // execute needs six strings in this order: URL, JSON payload, HTTP method, old password,
        // old username and the username being logged in.
        String url = param[0];
        this.payload = param[1];
        this.origurl = url;
        String method = param[2];
        this.oldPwd = param[3];
        this.oldUsr = param[4];
        this.usr = param[5];

        res = activity.getResources();

        pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
        // The login call sends the fixed app token and no username, whatever session is stored.
        Response response = WebClientDevWrapper.getNewHttpClient(activity, url, payload, method, "YOUR_APP_TOKEN", null, 10, -1);

        // A null response leaves codRes at -1, so onPostExecute shows the generic error toast.
        if (response == null) {
            loginOk = false;
            return null;
        }


        if (response.getHttpCode() == 200) {

            // codRes and minToWait are read from every 200 response, whatever code it carries.
            codRes = response.getOutBodyLogin().getResCode();
            minToWait = response.getOutBodyLogin().getMinToWait();
            if ((codRes == 0) || (codRes == 6)) {

                // Only a URL ending with the login path stores the session. Codes 0 or 6 from any
                // other URL become -10, which makes onPostExecute close the activity.
                if (url.endsWith(activity.getResources().getString(R.string.uri_Login))) {
                    loginOk = true;
                    //salvare il paese e il cap dell'utente
                    Constants.country = response.getOutBodyLogin().getUser().getCountry();
                    Constants.cap = response.getOutBodyLogin().getUser().getPostalCode();
                    idUtente = response.getOutBodyLogin().getId();
                    Constants.token = response.getOutBodyLogin().getToken();
                    pref.save("TOKENVALUE", Constants.token);
                    // TOKENDATE is saved as epoch milliseconds in string form.
                    pref.save("TOKENDATE", String.valueOf(new Date(System.currentTimeMillis()).getTime()));
                    Constants.userId = response.getOutBodyLogin().getId();
                    pref.save("USERID", Constants.userId);

                } else
                    codRes = -10;

                String lastUser = pref.getString("LASTUSERNAME");

                // When a different user logs in than the one saved last, the preferences are
                // initialized before LASTUSERNAME is written, so the new name is stored after that
                // step.
                if (lastUser == null || lastUser.isEmpty() || !lastUser.equals(usr)) {
                    pref.initialize();
                    pref.save("LASTUSERNAME", usr);
                }
            }

        } else {
            loginOk = false;
        }

        return String.valueOf(response.getHttpCode());
    }

    /**
     * Rebuilds the notification device list from the NotificationsDevices preference, a JSON array
     * of strings; an empty preference yields an empty list. Any exception, such as malformed JSON,
     * is swallowed before setNotDevices runs, so the list set earlier stays in place.
     */
    public void loadNotificationPref() {

        try {
            SavePreferences notificationPref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
            String notifi = notificationPref.getString("NotificationsDevices");
            List<String> notification = new ArrayList<>();

            if (!notifi.isEmpty() && notifi != "") {
                JSONArray jsonArray = new JSONArray(notifi);

                for (int i = 0; i < jsonArray.length(); i++)
                    notification.add(jsonArray.getString(i));
            }

            NotificationPreferences.setNotDevices(notification);

        } catch (Exception e) {

        }
    }

    @Override
    protected void onPostExecute(String result) {

        // Returns early, so the loading panel is not hidden in this case.
        if (codRes == -10) {
            activity.finish();
            return;
        } else if (codRes == 0) {

            // The username becomes the session user only here, for code 0; code 6 stores the token
            // but leaves Constants.user unchanged.
            Constants.user = usr;

            activity.startActivity(new Intent(activity, Home.class));

            String url = res.getString(R.string.uriWebService) + res.getString(R.string.uri_TimeZone);
            //ora chiamo il server per il timezone
            String myTimeZone = TimeZone.getDefault().getID().replace("/", "@");
            // The default zone id has its slashes replaced by '@' before it is appended; for
            // example, Europe/Rome is sent as timezone=Europe@Rome.
            url += "?timezone=" + myTimeZone;
            ThreadGetTimeZone mythread = new ThreadGetTimeZone(activity, url, Constants.user);
            mythread.start();

            //FIFO dei log
            SqliteDelegate sqliteDelegate = new SqliteDelegate(activity.getBaseContext());
            // Only the oldest stored log is sent per successful login. Its id goes to the upload
            // task as the third argument, after its JSON.
            LogsObj oldestLog = sqliteDelegate.getLogFIFO();
            if (oldestLog != null) {
                AsyncRestAddLog taskLog = new AsyncRestAddLog(activity);
                Gson gson = new Gson();
                String jsonLog = gson.toJson(oldestLog);
                String urlAddLog = res.getString(R.string.uriWebService)+
                        res.getString(R.string.uri_AddLogHub);
                taskLog.execute(urlAddLog, jsonLog, oldestLog.getId());
            }
            
            // The firmware download starts only when the original URL equals the full web-service
            // login URL. This is a stricter test than the endsWith check in doInBackground.
            if (origurl
                    .equals(res.getString(R.string.uriWebService)
                            + res.getString(R.string.uri_Login))) {

                ThreadDowloadFirmWare thread = new ThreadDowloadFirmWare(
                        activity, activity.getResources().getString(
                        R.string.uriWebService)
                        + res.getString(R.string.uri_FrameWork));
                try {
                    thread.start();
                } catch (Exception e) {
                }

            }
        } else if (codRes == 1) {
            //bad credential
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.changep_error_userNotFound));
        } else if (codRes == 2) {
            //account non confermato
            Toast.makeText(activity, res.getString(R.string.changep_message_userToConfirm), Toast.LENGTH_SHORT).show();
        } else if (codRes == 3) {
            //utente bloccato
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.userBlocked));
        } else if (codRes == 4) {
            // Code 4 shows the same user-not-found message as code 1.
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.changep_error_userNotFound));
        } else if (codRes == 5) {

            // Code 5 asks the user to change the device id. Yes resends the same login payload as
            // a POST to the change-device-id endpoint; No does nothing.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:

                            AsyncRestChangeDevId task = new AsyncRestChangeDevId(activity);
                            task.execute(res.getString(R.string.uriWebService) + res.getString(R.string.uri_ChangeDevId), payload, "POST", null);

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setMessage(res.getString(R.string.changep_message_changeDevId))
                            .setPositiveButton(res.getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(res.getString(R.string.no), dialogClickListener)
                            .show();

                }
            });

        } else if (codRes == 6) {
            // Code 6 opens the password change screen with the old credentials passed as extras.
            activity.startActivity(new Intent(activity, ChangePwd.class)
                    .putExtra("OLD_PWD", oldPwd)
                    .putExtra("OLD_USR", oldUsr));
        } else if (codRes == 7) {
            // Shows the same message as code 2, through the shared toast helper.
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.changep_message_userToConfirm));
        } else if (codRes == 10){
            // Code 10 asks the user to accept new consent conditions. Yes clears every Signup
            // consent flag and opens GDPRActivity, marked as coming from login and given the old
            // username.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            new Thread(new Runnable() {
                                public void run() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Signup.TOU = false;
                                            Signup.PRIVACY =false;
                                            Signup.PARTNER = false;
                                            Signup.PROFILING = false;
                                            Signup.NEWSLETTER = false;
                                            Signup.MARKETING = false;

                                            Intent i = new Intent(activity, GDPRActivity.class);
                                            i.putExtra("fromlogin",true);
                                            i.putExtra("username",oldUsr );
                                            activity.startActivity(i);
                                        }
                                    });
                                }
                            }).start();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            // The message view exists only after show(), so its typeface is set on the shown
            // dialog's message TextView.
            TextView textView = (TextView) new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(activity.getResources().getString(R.string.GDPR_newCond))
                    .setPositiveButton(activity.getResources().getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(activity.getResources().getString(R.string.no), dialogClickListener)
                    .show().findViewById(android.R.id.message);
            textView.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/AvenirNextRegular.ttf"));
        } else if (codRes == 11){
            // Code 11 runs the same consent flow as code 10 and differs only in showing the
            // expired-consent message.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            new Thread(new Runnable() {
                                public void run() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Signup.TOU = false;
                                            Signup.PRIVACY =false;
                                            Signup.PARTNER = false;
                                            Signup.PROFILING = false;
                                            Signup.NEWSLETTER = false;
                                            Signup.MARKETING = false;

                                            Intent i = new Intent(activity, GDPRActivity.class);
                                            i.putExtra("fromlogin",true);
                                            i.putExtra("username",oldUsr );

                                            activity.startActivity(i);
                                        }
                                    });
                                }
                            }).start();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            TextView textView = (TextView) new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(activity.getResources().getString(R.string.GDPR_expired))
                    .setPositiveButton(activity.getResources().getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(activity.getResources().getString(R.string.no), dialogClickListener)
                    .show().findViewById(android.R.id.message);
            textView.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/AvenirNextRegular.ttf"));
        } else if (codRes == 12) {
            // Code 12 asks the user to update the app.
            Toast.makeText(activity, res.getString(R.string.aggiornareapp), Toast.LENGTH_SHORT).show();
        }
        else if (codRes == 13) {
            // Waits over 60 minutes are shown in hours, and the value is truncated and then raised
            // by one. For example, 45 minutes shows 46, exactly 60 shows 61 minutes, and 90
            // minutes becomes 1.5 hours, shown as 2.
            String waitFormat = activity.getResources().getString(R.string.login_wait_minutes);
            double time = minToWait;

            if (minToWait > 60) {
                waitFormat = activity.getResources().getString(R.string.login_wait_hours);
                time = minToWait / 60;
            }

            int shownTime = (int) time;
            shownTime = shownTime+1;

            // The count is passed into the chosen minute or hour format as a string.
            UtilFunctions.sendToastError(activity, String.format(waitFormat, "" + shownTime));

        } else {
            //qualche errore generico
            UtilFunctions.sendToastError(activity, res.getString(R.string.msg_resCodeError));
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }
}
