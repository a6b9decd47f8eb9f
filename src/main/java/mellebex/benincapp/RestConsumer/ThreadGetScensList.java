/*
 * Posts a request for the scenario list and retries after 500 ms while the server replies 401. The
 * response text goes to ScenActivity.parseScenOnline, or null for any other outcome. Preferences
 * and token are rebuilt on every attempt. Both callbacks run on this background thread, and
 * hideloading runs in the finally block even when an exception skips parseScenOnline.
 */
package mellebex.benincapp.RestConsumer;

import android.content.res.Resources;

import mellebex.benincapp.Activity.ScenActivity;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class ThreadGetScensList extends Thread {

    private static SavePreferences pref;

    private ScenActivity activity;
    private Resources res;

    boolean onlySlave;
    private String url, payload;


    public ThreadGetScensList(ScenActivity activity, String url, String payload){
        this.activity = activity;
        this.res = activity.getResources();
        this.url = url;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            this.res = activity.getResources();

            Response out = null;

            // Ripete la chiamata finche' il server risponde 401, al massimo 50 volte
            int attemptsLeft = 50;
            // True only after a 401; a null reply leaves it false, which ends the loop without
            // using an attempt.
            boolean goOn;
            do {


                pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
                String token;
                if (Constants.token != null && Constants.token != "") {
                    token = UtilFunctions.calcNewToken(pref, res);
                } else {
                    token = "YOUR_API_KEY";
                }
                out = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, Constants.user, 0, -1);
                goOn = false;
                if (out != null) {
                    if (out.getHttpCode() == 401){
                        goOn = true;
                    }
                    // Only non-null replies are counted; with a 401 every time, the loop makes 50
                    // calls and sleeps after each one, about 25 seconds in all.
                    attemptsLeft--;
                    if(goOn)
                        Thread.sleep(500);
                }
            }while(goOn && attemptsLeft > 0);


            if ((out != null) && (out.getHttpCode() == 200))
                activity.parseScenOnline(out.getHttpResponsePayload());

            else{
                // Null tells the Activity that no list arrived, including when the attempts ran
                // out on 401.
                activity.parseScenOnline(null);
            }

        }
        catch (Exception e){}
        finally{

            activity.hideloading();
        }
    }
}
