/*
 * Fetches the link data with a GET on a background thread. It then hands the raw response text to
 * LinkActivity.refreshData on the UI thread and hides the loading panel there. The token comes
 * from the preferences when a session token is set, and the fixed key is used otherwise.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import mellebex.benincapp.Activity.LinkActivity;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class ThreadGetLink extends Thread {
    private static SavePreferences pref;
    private Activity activity = null;
    private Resources res;
    private String url;


    public ThreadGetLink(Activity activity, String url){
        this.activity = activity;
        this.res = activity.getResources();
        this.url = url;
    }


    /**
     * Scarica i link dal server in un thread separato e aggiorna l'Activity
     */
    @Override
    public void run() {
        this.res = activity.getResources();
        pref = new SavePreferences(activity,activity.getString(R.string.PrefsName));

        String token;
        if(Constants.token != null && Constants.token != ""){
            token = UtilFunctions.calcNewToken(pref,res);
        }else{
            token = "YOUR_API_KEY";
        }


        Response out = WebClientDevWrapper.getNewHttpClient(activity,url,null,"GET",token,Constants.user,0,-1); // Invoco il webservice x reperire i link


        // A null or non-200 reply becomes the empty string, so refreshData never gets null; the
        // variable is final so the UI-thread Runnable can capture it.
        final String finalResp = (out != null && out.getHttpCode() == 200) ? out.getHttpResponsePayload() : "";

        // The activity given to the constructor must be a LinkActivity, or this cast fails on the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((LinkActivity) activity).refreshData(finalResp);
                activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

            }
        });
    }

}
