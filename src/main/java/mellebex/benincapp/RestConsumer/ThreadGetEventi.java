/*
 * Downloads the event list on a background thread and loads it into ExpandableListDataPumpEventi
 * when the server answers 200. Whatever the outcome, it then asks the Eventi Activity to refresh
 * and hides the loading panel on the UI thread. After a failed call the list therefore keeps its
 * previous contents. The token comes from the preferences when a session token is set, and the
 * fixed key is used otherwise.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import mellebex.benincapp.Activity.Eventi;
import mellebex.benincapp.List.ExpandableListDataPumpEventi;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class ThreadGetEventi extends Thread {
    private static SavePreferences pref;
    private Activity activity = null;
    private Resources res;
    private String url;


    public ThreadGetEventi(Activity activity, String url){

        this.activity = activity;
        this.res = activity.getResources();
        this.url = url;
    }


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
        // GET with no body; a null or non-200 reply leaves the shared list data untouched.
        Response out = WebClientDevWrapper.getNewHttpClient(activity,url,null,"GET",token,Constants.user,3,-1);

        // Controllo il codice di risposta
        if((out != null)&&(out.getHttpCode() == 200)) {
            // Leggo l'entità
            ExpandableListDataPumpEventi.initializeFromServer(out.getOutputBodyEvents().getEvents());
        }

        // The activity given to the constructor must be an Eventi, or this cast fails on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ((Eventi)activity).refreshData();
                activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }


}
