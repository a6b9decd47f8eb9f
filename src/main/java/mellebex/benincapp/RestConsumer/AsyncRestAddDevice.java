/*
 * Posts a JSON payload to the given URL on a background thread and reports whether the server
 * accepted it. When Constants.token is set, the token is recomputed through
 * UtilFunctions.calcNewToken from the stored preferences; otherwise a fixed token string is sent.
 * The outcome comes back only as the text "true" or "false", because onPostExecute does nothing.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

/**
 * Classe contenente la chiamata al Rest tramite thread
 */
public class AsyncRestAddDevice extends AsyncTask<String, Void, String> {

    /**
     * Static, so every instance shares this reference, and each run of doInBackground overwrites
     * it.
     */
    private static SavePreferences pref;
    private Activity activity;
    private Resources res;
    private boolean addOk = false;

    public AsyncRestAddDevice(Activity activity) {
        super();
        this.activity = activity;
    }


    @Override
    protected String doInBackground(String[] params) {
        // Any exception is swallowed, such as a short params array or a call on a null output
        // body, and the method falls through to return addOk, which is then "false".
        try {
            String urlString = params[0]; // URL to call
            String payload = params[1]; //Jsonizzato
            res = activity.getResources();
            pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));

            String tokenString = "YOUR_API_TOKEN"; //prima chiamata
            if(Constants.token != null && Constants.token != ""){
                tokenString = UtilFunctions.calcNewToken(pref,res);
            }

            Response result = WebClientDevWrapper.getNewHttpClient(activity, urlString , payload, "POST", tokenString, Constants.user,0, -1);

            // A null response returns "false" before any body is read.
            if(result == null) return String.valueOf(false);
            // Only HTTP 200 with body code 0 counts as success. Code 2 with HTTP 200 shows a
            // no-permission toast, and any other combination leaves addOk false.
            if(result.getHttpCode()==200 && result.getOutputBody().getCode() == 0 ){
                addOk = true;
            }else if(result.getHttpCode()==200 && result.getOutputBody().getCode() == 2 ){
                UtilFunctions.sendToastError(activity, res.getString(R.string.newdisp_message_nopermission) );
            }
        }catch (Exception ex){
            //errore
        }

        //ritorno
        return String.valueOf(addOk);
    }

    @Override
    protected void onPostExecute(String result) {
    }

}
