/*
 * Posts a hub request and refreshes the home hub list from the hubs the server sends back.
 * doInBackground stores the hub serial, the HTTP code and any returned hubs in fields. A body code
 * of 2 under a non-200 status calls publishProgress, which runs the PIN confirmation for that
 * serial on the UI thread. onPostExecute then passes the hubs, with the shared preferences, to
 * ExpandableListDataHubHome.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubOnServer;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

/**
 * Classe contenente la chiamata al Rest tramite thread
 */
public class AsyncRestAddHub extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private static SavePreferences pref;
    private Resources res;
    private String serialHub;
    private HubOnServer[] hubs =null;

    private boolean loginOk = false;

    private int codRes = -1;

    public AsyncRestAddHub(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute () {

    }


    @Override
    protected String doInBackground(String[] params) {
        try {
            String urlString = params[0]; // URL to call
            String payload = params[1]; //Jsonizzato
            // params[2] is the hub serial, kept in a field so that onProgressUpdate can use it.
            serialHub = params[2];
            res = activity.getResources();
            pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));

            String tokenString = "YOUR_API_TOKEN"; //prima chiamata
            if(Constants.token != null && Constants.token != ""){
                tokenString = UtilFunctions.calcNewToken(pref,res);
            }
            Response result = WebClientDevWrapper.getNewHttpClient(activity, urlString , payload, "POST", tokenString, Constants.user, 0, 240000);

            // A null result makes getHttpCode throw here, leaving codRes at -1. The next call then
            // throws again, and the outer catch returns null.
            try {
                codRes = result.getHttpCode();
            } catch(Exception e) {
                codRes = -1;
            }

            // On 200 the hub array is taken only when both the home body and its hubs are present;
            // otherwise hubs stays null and the list is left as it is.
            if(result.getHttpCode()==200 ){
                //successo
                if(result.getOutBodyHome() != null && result.getOutBodyHome().getHubs() != null )hubs = result.getOutBodyHome().getHubs();
            }else if(result.getOutputBody()!=null && result.getOutputBody().getCode() == 2 ){
                //richiesta conferma pin
                publishProgress();
            }

            //ritorno
            return String.valueOf(result.getHttpCode());
        } catch (Exception e) {
            // null marks an exception. onPostExecute ignores its argument and looks only at the
            // fields.
            return null;
        }
    }

    /**
     * Runs on the UI thread; values is empty because publishProgress is called with no arguments.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        //richiesta conferma pin
        UtilFunctions.confirmPin(serialHub, pref,null);
    }

    @Override
    protected void onPostExecute(String result) {

        // Skips the update when no hubs arrived and no HTTP code was read, for example after a
        // null response.
        if(hubs == null && codRes == -1){
            return;//Evitiamo di aggiornare
        }

        //Aggiornamento lista
        if(hubs != null) ExpandableListDataHubHome.initializeFromServer(hubs, pref);

    }

}
