/*
 * Posts a JSON event payload in the background and closes the calling activity on success, or
 * shows a scheduling-error toast otherwise. doInBackground sets addOk, and AsyncTask then runs
 * onPostExecute on the UI thread, which reads it.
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
public class AsyncRestAddEvent extends AsyncTask<String, Void, String> {

    private Activity activity;
    private static SavePreferences pref;
    private Resources res;
    private boolean addOk = false;

    public AsyncRestAddEvent(Activity activity) {
        super();
        this.activity = activity;
    }


    @Override
    protected String doInBackground(String[] params) {
        String urlString = params[0]; // URL to call
        String payload = params[1]; //Jsonizzato
        // Kept in a field because onPostExecute needs it for the error message on the UI thread.
        res = activity.getResources();
        pref = new SavePreferences(activity,activity.getString(R.string.PrefsName));

        String tokenString = "YOUR_API_TOKEN"; //prima chiamata
        if(Constants.token != null && Constants.token != ""){
            tokenString = UtilFunctions.calcNewToken(pref,res);
        }

        Response result = WebClientDevWrapper.getNewHttpClient(activity, urlString , payload, "POST", tokenString, Constants.user,0,-1);

        // Success needs HTTP 200 and a body whose code is anything but -1. For example, codes 0
        // and 2 both count, while a null body fails.
        if(result.getHttpCode()==200 && (result.getOutputBody()!= null && result.getOutputBody().getCode() != -1)){
            addOk = true;
        }

        //ritorno
        return String.valueOf(result.getHttpCode());
    }

    @Override
    protected void onPostExecute(String result) {
        if(addOk){
            activity.finish();
        }else{
            // Covers every failure case: a non-200 status, a null body or body code -1.
            UtilFunctions.sendToastError(activity, res.getString(R.string.error_schedulingEvent));
        }
    }
}
