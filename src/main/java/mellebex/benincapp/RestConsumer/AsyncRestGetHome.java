/*
 * Loads the user's hubs from the server and rebuilds the Home screen from them. doInBackground
 * shows the loading panel when the hub list is empty, then requests the home data, retrying while
 * the server rejects the token with 401. onPostExecute hides the panel and refreshes the screen
 * with the login outcome, first loading any received hubs into ExpandableListDataHubHome.
 * onPostExecute casts the activity to Home without checking, so only a Home can start this task.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;

import mellebex.benincapp.Activity.Home;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubOnServer;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class AsyncRestGetHome extends AsyncTask<String,Void,String> {

    private Activity activity;
    private HubOnServer[] hubs = null;
    private boolean loginOk = false;
    private int codRes = -1;
    private Resources res;
    private static SavePreferences pref;

    public AsyncRestGetHome(Activity activity) {
        this.activity = activity;
    }



    @Override
    protected String doInBackground(String... param) {

        String url = param[0];

        res = activity.getResources();
        pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));

        if (ExpandableListDataHubHome.getData().isEmpty()){
        // The panel change is posted to the UI thread because doInBackground runs on a worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });
        }
        String token;
        // Allows up to 10 attempts; each 401 costs one attempt and a 500 ms pause, and a fresh
        // token is calculated on the next pass. For example, three 401s followed by a 200 leave
        // counter at 7 and return "200".
        int counter = 10;
        boolean procede = false;

        Response response = null;
        //riprova fino a 10 volte finché il token viene rifiutato (401)
        while (counter > 0 && procede == false) {
            if (Constants.token != null && Constants.token != "") {
                token = UtilFunctions.calcNewToken(pref, res);
                response = WebClientDevWrapper.getNewHttpClient(activity, url, null, "GET", token, Constants.user, 4, -1);
                if (response != null  && response.getHttpCode() == 401) {
                    counter--;
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    procede = false;
                } else {
                    if (response.getHttpCode() == 200) {

                        if (  (response.getOutBodyHome()!=null) &&  ((response.getOutBodyHome().getHubs()) != null)) {
                            hubs = response.getOutBodyHome().getHubs();

                        }
                        // loginOk is true on any 200, even when the body carries no hubs;
                        // onPostExecute then takes the hubs == null path with a successful login.
                        loginOk = true;
                        procede = true;
                    } else {
                        hubs = null;
                        loginOk = false;
                        procede = true;

                    }
                }
            } else {
                procede = true;
                hubs = null;
                loginOk = false;
                // With no session token, no request is made and the task reports 401.
                return "401";
            }
        }

        return String.valueOf(response.getHttpCode());
    }


    @Override
    protected void onPostExecute(String result){

        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        if (hubs == null) {
            ((Home)activity).RefreshData(loginOk);
            ((Home)activity).changeMenuPermission();

        } else {
            ExpandableListDataHubHome.initializeFromServer(this.hubs,pref);
            ((Home)activity).RefreshData(loginOk);
            ((Home)activity).openGroup();

        }
    }



}
