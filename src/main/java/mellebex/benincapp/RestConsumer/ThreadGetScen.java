/*
 * Posts a request for one scenario on a background thread. When the server answers 200, it passes
 * the response text to ScenDetailActivity.getOnlineScen from this same thread. Any exception is
 * swallowed, and hideloading runs in the finally block on success, failure or error alike.
 */
package mellebex.benincapp.RestConsumer;

import android.content.res.Resources;

import mellebex.benincapp.Activity.ScenDetailActivity;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class ThreadGetScen extends Thread {

    private static SavePreferences pref;

    private ScenDetailActivity activity;
    private Resources res;

    boolean onlySlave;
    private String url, payload;


    public ThreadGetScen(ScenDetailActivity activity, String url, String payload){
        this.activity = activity;
        this.res = activity.getResources();
        this.url = url;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            this.res = activity.getResources();

            pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));

            String token;
            if (Constants.token != null && Constants.token != "") {
                token = UtilFunctions.calcNewToken(pref, res);
            } else {
                token = "YOUR_API_KEY";
            }

            // A single POST with no retry on 401, unlike the scenario list thread.
            Response out = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, Constants.user, 0, -1);
            // Invoco il webservice x reperire lo scenario

            if ((out != null) && (out.getHttpCode() == 200))
                activity.getOnlineScen(out.getHttpResponsePayload());


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        catch (Exception e){}
        finally{
            // Called from this background thread, not through runOnUiThread.
            activity.hideloading();
        }


    }
}
