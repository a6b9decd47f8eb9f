/*
 * Downloads the time bands with a GET on a background thread and loads them into
 * ExpandableListDataPumpFasce when the server answers 200. The refresh of the Fasce Activity and
 * the hiding of the loading panel are then posted to the UI thread in every case. After a failed
 * call the displayed bands therefore stay as they were.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import mellebex.benincapp.Activity.Fasce;
import mellebex.benincapp.List.ExpandableListDataPumpFasce;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class ThreadGetFasce extends Thread {
    private static SavePreferences pref;
    private Activity activity = null;
    private Resources res;
    private String url;


    public ThreadGetFasce(Activity activity, String url){

        this.activity = activity;
        this.res = activity.getResources();
        this.url = url;

    }


    @Override
    public void run() {
        // The token needs the preferences, so they are read again on every run.
        pref = new SavePreferences(activity,activity.getString(R.string.PrefsName));
        String token;
        if(Constants.token != null && Constants.token != ""){
            token = UtilFunctions.calcNewToken(pref,res);
        }else{
            token = "YOUR_API_KEY";
        }
        // A null or non-200 reply skips the import but not the refresh below.
        Response out = WebClientDevWrapper.getNewHttpClient(activity,url,null,"GET",token,Constants.user,6,-1);

        // Controllo il codice di risposta
        if((out != null)&&(out.getHttpCode() == 200)) {
            ExpandableListDataPumpFasce.initializeFromServer(out.getOutputBodyFasce().getFasce());
        }

        // The activity given to the constructor must be a Fasce, or this cast fails on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ((Fasce)activity).refreshData();

                activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }

        });
    }
}
