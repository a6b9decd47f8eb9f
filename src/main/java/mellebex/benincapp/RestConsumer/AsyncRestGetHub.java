/*
 * Fetches the details of a single hub with an authenticated GET. On HTTP 200 the hub is stored in
 * the public hub field; otherwise the field stays null. onPostExecute does nothing, so the result
 * reaches callers only through that field and the returned status code string.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import mellebex.benincapp.Pojo.HubOnServerUpload;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class AsyncRestGetHub extends AsyncTask<String,Void,String> {

    private Activity activity;
    private static SavePreferences pref;
    public HubOnServerUpload hub = null;
    private boolean loginOk = false;
    private int codRes = -1;
    private Resources res;

    public AsyncRestGetHub(Activity activity) {
        this.activity = activity;
    }



    @Override
    protected String doInBackground(String... param) {

        String url = param[0];


        res = activity.getResources();
        pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
        String token = "YOUR_APP_TOKEN";
        // The fixed app token is used unless a session token exists; in that case a new one is
        // calculated from the saved preferences.
        if (Constants.token != null && Constants.token != "")
            token=UtilFunctions.calcNewToken(pref,res);


        Response response = WebClientDevWrapper.getNewHttpClient( activity, url, null, "GET" ,token, Constants.user, 1, -1);


        if (response.getHttpCode() == 200) {
            hub = response.getHub() ;
        }

        return String.valueOf(response.getHttpCode());
    }

    @Override
    protected void onPostExecute(String result){
    }

}
