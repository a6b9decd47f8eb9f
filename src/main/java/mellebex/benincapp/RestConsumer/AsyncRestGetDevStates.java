/*
 * Fetches the open/close states of the devices on one hub and pushes each state into the screen
 * that started the task. doInBackground sends an authenticated GET and keeps the device-state
 * array only on HTTP 200. When the server answers with body code 8, it drops the hub from saved
 * preferences and from the home list instead. onPostExecute then walks that array on the UI thread
 * and calls refreshState on a Home or GroupedDev activity; any other activity type gets no update.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import mellebex.benincapp.Activity.GroupedDev;
import mellebex.benincapp.Activity.Home;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.DeviceStates;
import mellebex.benincapp.Pojo.HubOnServer;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class AsyncRestGetDevStates extends AsyncTask<String,Void,String> {

    private Activity activity;
    /**
     * Static, so every instance shares it; each run replaces it with a new instance before using
     * it.
     */
    private static SavePreferences pref;
    private HubOnServer[] hubs = null;
    private Resources res;
    public DeviceStates[] devStateList;
    String serialHub;

    public AsyncRestGetDevStates(Activity activity) {
        this.activity = activity;
    }


    @Override
    protected String doInBackground(String... param) {

        // execute needs at least two strings: the request URL and the hub serial. The serial is
        // kept in a field so onPostExecute can pass it on.
        String url = param[0];
        serialHub= param[1];

        res = activity.getResources();
        pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
        String token = "YOUR_APP_TOKEN";
        // Without a stored session token, the fixed app token is sent instead of a newly
        // calculated one.
        if (Constants.token != null && Constants.token != ""){
                token=UtilFunctions.calcNewToken(pref, res);
        }

        Response response = WebClientDevWrapper.getNewHttpClient( activity, url, null, "GET" ,token, Constants.user, 8, -1);


        if (response.getHttpCode() == 200) {
            devStateList = response.getOutputBodyDevStates().getDevStates();
        } else if ((response.getOutputBody()!=null) && (response.getOutputBody().getCode() == 8)) {
            //hub non più presente sul server
            UtilFunctions.deletePrefHubObj(pref, serialHub);
            ExpandableListDataHubHome.removeHub(serialHub);
            // Home's list still holds the hub until it is redrawn.
            if (activity instanceof Home) ((Home) activity).RefreshData(true);
            UtilFunctions.sendToastError(activity, res.getString(R.string.error_deleteFromHub));
        }

        return String.valueOf(response.getHttpCode());
    }

    @Override
    protected void onPostExecute(String result) {
        // devStateList stays null unless the response was 200, so a failed request updates
        // nothing.
        if (devStateList!=null) {
            for (DeviceStates device : devStateList) {
                // Errors are caught per device, so one failing refresh does not stop the remaining
                // devices; they are logged only when Constants._LOG is set.
                try {

                    if (activity instanceof Home) { //HOME
                        ((Home) activity).refreshState(serialHub, device.getDevId(), device.getStatoOpenClose());
                    } else if (activity instanceof GroupedDev) {
                        ((GroupedDev) activity).refreshState(serialHub, device.getDevId(), device.getStatoOpenClose());
                    }
                } catch (Exception e) {
                    if (Constants._LOG)
                    Log.d("server", e.toString());
                }
            }
        }

    }
}
