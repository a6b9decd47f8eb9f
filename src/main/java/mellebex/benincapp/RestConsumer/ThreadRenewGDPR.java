/*
 * Sends a GDPR renewal payload by POST with the fixed default token and no user, then passes the
 * reply to GDPRActivity.parseResponce on the UI thread. showloading and hideloading are called
 * from the background thread around the request.
 */
package mellebex.benincapp.RestConsumer;

import android.content.res.Resources;

import mellebex.benincapp.Activity.GDPRActivity;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.Utils.SavePreferences;

public class ThreadRenewGDPR extends Thread {
    private static SavePreferences pref;
    GDPRActivity activity;
    int cmd;
    String payload, url, RESCMD = "ResCmd";
    private Resources res;


    public ThreadRenewGDPR(GDPRActivity gdprActivity, String url, String payload) {
        activity = gdprActivity;
        this.url = url;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Remains null if the request throws, and that null is still handed to parseResponce.
        Response response = null;
        try {
            activity.showloading();
            response= WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", "DEFAULT_API_TOKEN_PLACEHOLDER", null, 0, 0);
        }
        catch (Exception e) {

        }
        activity.hideloading();
        // Copied to a final local so the anonymous Runnable can capture it.
        final Response finalResponse = response;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.parseResponce(finalResponse);
            }
        });


    }
}
