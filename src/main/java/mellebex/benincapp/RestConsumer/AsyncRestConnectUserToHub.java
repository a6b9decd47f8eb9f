/*
 * Posts a JSON payload linking the current user to a hub, and tells a QrCodePinView caller whether
 * the server answered 200. The token comes from calcNewToken when Constants.token is set;
 * otherwise a fixed string is used. doInBackground returns the HTTP code as text, or "-1" when no
 * response object came back.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import mellebex.benincapp.Activity.QrCodePinView;
import mellebex.benincapp.Pojo.HubOnServer;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

/**
 * Classe contenente la chiamata al Rest tramite thread
 */
public class AsyncRestConnectUserToHub extends AsyncTask<String, Void, String> {

    private Activity activity;
    /**
     * Static and rebuilt on each run; read only by calcNewToken.
     */
    private static SavePreferences pref;
    private Resources res;
    private HubOnServer[] hubs =null;

    private boolean loginOk = false;

    private int codRes = -1;


    public AsyncRestConnectUserToHub(Activity activity) {
        super();
        this.activity = activity;
    }


    @Override
    protected String doInBackground(String[] params) {
        String urlString = params[0]; // URL to call
        String payload = params[1]; //Jsonizzato
        res = activity.getResources();
        pref = new SavePreferences(activity,activity.getString(R.string.PrefsName));

        String tokenString = "YOUR_API_TOKEN"; //prima chiamata
        if(Constants.token != null && Constants.token != ""){
            tokenString = UtilFunctions.calcNewToken(pref,res);
        }

        // The request is sent as Constants.user, so that user must be set before this task runs.
        Response result = WebClientDevWrapper.getNewHttpClient(activity, urlString , payload, "POST", tokenString,Constants.user, 0, -1);

        //ritorno il responso
        if(result!= null ){
            return String.valueOf(result.getHttpCode());
        }
        // A sentinel that onPostExecute reads as failure, like any status other than 200.
        return "-1";
    }

    @Override
    protected void onPostExecute(String result) {
        if (activity instanceof QrCodePinView){
            // Only exactly "200" counts as success. For example, "-1" or "500" passes false, and
            // callers of any other activity type get no callback.
            boolean isSuccess = result.equals("200");
            ((QrCodePinView) activity).foundServerHub(isSuccess);
        }
    }

}
