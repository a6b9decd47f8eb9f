/*
 * Posts a device-id change request with a fixed token and no user, then reports the server's body
 * code through toasts and hides the loading panel. The body code is read only under HTTP 200;
 * otherwise resCode stays -1, which shows the generic result-code error.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;

import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.UtilFunctions;

/**
 * Classe contenente la chiamata al Rest tramite thread
 */
public class AsyncRestChangeDevId extends AsyncTask<String, Void, String> {

    private Activity activity;
    private Resources res;
    private int resCode = -1;

    public AsyncRestChangeDevId(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] params) {
        res = activity.getResources();
        String urlString = params[0]; // URL to call
        String payload = params[1]; //Jsonizzato
        String method = params[2];
        String tokenString = "YOUR_API_TOKEN";

        Response result = WebClientDevWrapper.getNewHttpClient(activity, urlString , payload, method, tokenString, null,0, -1);
        if(result.getHttpCode()==200 ){
            try{
                // A missing body throws here and is caught, which maps it to -1.
                resCode = result.getOutputBody().getCode();
            }catch(Exception ex){
                resCode = -1;
            }
        }
        //ritorno
        return String.valueOf(result.getHttpCode());
    }

    @Override
    protected void onPostExecute(String s) {
        // The panel is hidden first, whatever the outcome.
        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        // Code 0 shows the check-e-mail message, and codes 8 and -1 show errors. Any other code,
        // for example 3, only hides the panel.
        if(resCode==0){
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.checkEmail));
        }
        if(resCode==8){
            //il nuovo codice è inesistente o già associato ad un dispositivo
            UtilFunctions.sendToastError(activity, res.getString(R.string.error_associate));
        }else if(resCode==-1){
            UtilFunctions.sendToastError(activity, res.getString(R.string.msg_resCodeError));
        }

    }
}
