/*
 * Saves a scenario by POSTing its payload from a background thread and hands the server reply to
 * ScenDetailActivity.saveScenOnlineRes when the status is HTTP 200. Any exception is swallowed,
 * and the loading indicator is hidden in every case.
 */
package mellebex.benincapp.RestConsumer;

import android.content.res.Resources;

import mellebex.benincapp.Activity.ScenDetailActivity;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class ThreadSaveScen extends Thread {
    boolean onlySlave;
    private ScenDetailActivity activity;
    private Resources res;
    private String url,payload;
    private static SavePreferences pref;


    public ThreadSaveScen(ScenDetailActivity scenDetailActivity, String url, String payload) {
        activity = scenDetailActivity;
        res = activity.getResources();
        this.url = url;
        this.payload=payload;
    }

    @Override
    public void run() {
        try {
                res = activity.getResources();
                pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
                String token = "DEFAULT_API_TOKEN_PLACEHOLDER";
                if (Constants.token != null && Constants.token != "")
                    token = UtilFunctions.calcNewToken(pref, res);
                Response response = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, Constants.user, 0, -1);
                if (response != null && response.getHttpCode() == 200) {
                    // Runs on this background thread; a null or non-200 response skips it, and the
                    // activity gets no other callback.
                    activity.saveScenOnlineRes(response.getHttpResponsePayload());
                }
        }catch (Exception e){

        }
       finally {
            // Placed in finally so the indicator is hidden whether the request succeeded, failed
            // or threw. It is called from the background thread.
            activity.hideloading();
        }
    }






}
