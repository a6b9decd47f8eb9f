/*
 * Fetches the user list from the server on a background thread and hands it to the activity that
 * started it. The run method builds a token, sends a GET request, and loads the returned users
 * into ListDataPumpUtenti when the reply is HTTP 200. It then, on the UI thread, asks UsersList or
 * Utenti to refresh and hides the loading panel.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import mellebex.benincapp.Activity.UsersList;
import mellebex.benincapp.Activity.Utenti;
import mellebex.benincapp.List.ListDataPumpUtenti;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class ThreadGetUsers extends Thread {
    /**
     * Passed unchanged to ListDataPumpUtenti.initializeFromServer along with the users from the
     * reply.
     */
    boolean onlySlave;
    private Activity activity;
    private Resources res;
    private String url;
    /**
     * Static, so every instance of this thread reassigns the same preferences handle at the start
     * of run.
     */
    private static SavePreferences pref;


    public ThreadGetUsers(Activity usersList, String url,boolean onlySlave) {
        activity = usersList;
        res = activity.getResources();
        this.url = url;
        this.onlySlave=onlySlave;
    }

    @Override
    public void run() {
        res = activity.getResources();
        pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
        String token = "DEFAULT_API_TOKEN_PLACEHOLDER";
        // A fixed default token is sent unless Constants.token holds a value, in which case a
        // fresh one is computed from the stored preferences.
        if (Constants.token != null && Constants.token != "")
            token = UtilFunctions.calcNewToken(pref, res);
        Response response = WebClientDevWrapper.getNewHttpClient(activity, url, null, "GET",token, Constants.user, 7, -1);
        if(response!=null && response.getHttpCode()==200)
        {
            ListDataPumpUtenti.initializeFromServer(response.getOutputBodyUsers().getUsers(),onlySlave);
        }
        // Runs whether or not the request succeeded, so the screen refreshes and the panel hides
        // even after a failure. View work must happen on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(activity instanceof UsersList)
                    ((UsersList)activity).refreshData();
                else if(activity instanceof Utenti)
                    ((Utenti)activity).refreshData();
                activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }






}
