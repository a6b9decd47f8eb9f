/*
 * Turns each incoming Firebase data message into a local notification. onMessageReceived stores
 * the application context in mContext, reads the code, hub name, device name and send time from
 * the data map, and hands them to sendNotification. That method picks a localised message for the
 * code, reformats the time for the title, creates the channel on Android 8 and later if needed,
 * and posts a notification that opens Home when tapped. sendNotification reads mContext, so it has
 * to run after onMessageReceived has set it.
 */
package mellebex.benincapp.Utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mellebex.benincapp.Activity.Home;
import mellebex.benincapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Classe dove viene gestita la ricezione della Notifica.
 */
public class MyFirebaseNotificationService extends FirebaseMessagingService {
    /**
     * Set at the start of every onMessageReceived; sendNotification and both foreground checks
     * dereference it.
     */
    public Context mContext;
    private NotificationManager mNotificationManager;
    int NOTIFICATION_ID = 0;
    NotificationCompat.Builder builder;
    /**
     * Cached on first use in sendNotification for the channel lookup; posting goes through a
     * separate manager lookup.
     */
    private NotificationManager notifManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String code = "", hubName = "", deviceName = "", dateSend = "";
        mContext = this.getApplicationContext();
        String data = remoteMessage.getData().toString();

        // Map.get returns null for a missing key rather than throwing, so absent fields reach
        // sendNotification as null, not as the empty defaults. Each catch only posts what was read
        // so far.
        try {
            code = remoteMessage.getData().get("code");
        } catch (Exception ignored) {
            this.sendNotification(code, hubName, deviceName, dateSend);
            return;
        }
        try {
            hubName = remoteMessage.getData().get("hubname");
        } catch (Exception ignored) {
            this.sendNotification(code, hubName, deviceName, dateSend);
            return;
        }
        try {
            deviceName = remoteMessage.getData().get("devicename");
        } catch (Exception ignored) {
            this.sendNotification(code, hubName, deviceName, dateSend);
            return;
        }
        try {
            dateSend = remoteMessage.getData().get("datesend");
        } catch (Exception ignored) {
        }
        this.sendNotification(code, hubName, deviceName, dateSend);
    }

    public void sendNotification(String code, String hubname, String devicename, String datesend) {
        String message = "";
        String result = "";
        try {
            // Each code is compared with a string resource and selects a format string; the
            // hub-only message takes just the hub name, and the others take the device name, then
            // the hub name. A null code throws here and is swallowed, which leaves the message
            // empty, just as an unknown code does.
            if (code.equals(mContext.getResources().getString(R.string.notifica_codice_HubDisc))) {  // HUB DISCONNESSO
                message = String.format(mContext.getResources().getString(R.string.notifica_HubDisalimentato), hubname);
                // These per-code IDs are overwritten before posting, so they do not decide which
                // notification gets replaced.
                NOTIFICATION_ID = 1;
            } else if (code.equals(mContext.getResources().getString(R.string.notifica_codice_DispDisa))) {  // Dispositivo disalimentato
                message = String.format(mContext.getResources().getString(R.string.notifica_DispDisalimentato), devicename, hubname);
                NOTIFICATION_ID = 2;
            } else if (code.equals(mContext.getResources().getString(R.string.notifica_codice_StatoOpne))) {  // cambio stato Open
                message = String.format(mContext.getResources().getString(R.string.notifica_CambioStatoOpen), devicename, hubname);
                NOTIFICATION_ID = 3;
            } else if (code.equals(mContext.getResources().getString(R.string.notifica_codice_StatoClosed))) {  // Cambio Stato Close
                message = String.format(mContext.getResources().getString(R.string.notifica_CambioStatoClose), devicename, hubname);
                NOTIFICATION_ID = 4;
            } else if (code.equals(mContext.getResources().getString(R.string.notifica_codice_StatoRipristinato))) {  // Ripristinato
                message = String.format(mContext.getResources().getString(R.string.notifica_000005), devicename, hubname);
                NOTIFICATION_ID = 5;
            } else {
                message = "";
            }
        } catch (Exception e){
        }

        // The send time comes as year/month/day with 24-hour time and is parsed in the device's
        // default time zone. It is shown as the user's locale date format followed by HH:mm:ss. If
        // it is null or does not match, result stays empty and the title shows only the fixed
        // prefix.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        try {
            Date date = sdf1.parse(datesend);
            result = dateFormat.format(date) + " " + sdf.format(date);
        } catch (Exception e) {
            Log.d("prova", e.toString());
        }

        Log.d("NOTIFICA", String.valueOf(code));

        if (notifManager == null) {
            notifManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        }

        // Importance only matters for the channel; below Android 8 the builder is created without
        // a channel and this value goes unused.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String NOTIFICATION_CHANNEL_ID = "BeMove_channel_";
            // The channel is looked up first so it is created only once. An existing channel keeps
            // the settings it was created with, so editing the name, importance or vibration here
            // does not change installs that already have it.
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (notificationChannel == null) {
                String name = "my_package_channel";
                String description = "BeMOve_Notification_channel";

                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                notificationChannel.setDescription(description);
                notificationChannel.enableVibration(true);
                notifManager.createNotificationChannel(notificationChannel);
            }

            builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                    .setColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .setSmallIcon(R.drawable.ic_launcher1616white2) //a resource for your custom small icon
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher)) //the "large" icon
                    .setContentTitle("BeMOVE - " + result) //the content title of the notification
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        } else {  //if API is less than 26
            builder = new NotificationCompat.Builder(mContext)
                    .setColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .setSmallIcon(R.drawable.ic_launcher1616white2) //a resource for your custom small icon
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher)) //the "large" icon
                    .setContentTitle("BeMOVE - " + result) //the content title of the notification
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        }

        NotificationCompat.BigTextStyle bigNotification = new NotificationCompat.BigTextStyle();

        Intent intent;
            intent = new Intent(mContext, Home.class);
            String psw;
            SavePreferences prefs = new SavePreferences(mContext, mContext.getString(R.string.PrefsName));
            try {
                Constants.android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                psw = AESAlgorithm.Decrypt(Constants.android_id, prefs.getString(mContext.getResources().getString(R.string.password)));
                try {
                    AESCrypt aes = new AESCrypt(Constants.android_id.substring(0, 8) + "YOUR_KEY_SUFFIX");
                } catch (Exception e) {
                    Log.i("acme", e.toString());
                }
            } catch (Exception ex) {
            }
            String user = prefs.getString(mContext.getResources().getString(R.string.user));
            intent = new Intent(mContext, Home.class);
            // SINGLE_TOP with CLEAR_TOP reuses a running Home and removes the activities above it
            // instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent whose intent is refreshed; newer Android versions require a mutability
            // flag such as FLAG_IMMUTABLE.
            PendingIntent publishIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(publishIntent);
        // BigTextStyle lets the full formatted message expand past one line; this is the only
        // place the message text is set, since no separate content text is given.
        bigNotification.bigText(message);

        builder.setStyle(bigNotification);
        // Date.hashCode folds the current time in milliseconds into an int, so notifications
        // posted at different moments normally get different IDs and stack instead of replacing
        // each other.
        NOTIFICATION_ID = (new Date().hashCode());
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }


    /**
     * Checks only the most recent running task and reports true when its top activity belongs to
     * another package; with no tasks it reports false.
     */
    public boolean isApplicationBroughtToBackground() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans running processes for one named like this package with foreground importance; a null
     * process list counts as not in the foreground.
     */
    private boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = mContext.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
