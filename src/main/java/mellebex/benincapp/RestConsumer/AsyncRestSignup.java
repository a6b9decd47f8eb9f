/*
 * Sends the signup request off the UI thread and then reacts on the UI thread to the code the
 * server put in the response body. doInBackground passes the url, payload and request type given
 * to execute on to WebClientDevWrapper and stores the body code in resCode. It returns the HTTP
 * status as text, but onPostExecute ignores that text and picks its outcome from resCode alone. On
 * code 0 it opens Login and finishes the current Activity.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import mellebex.benincapp.Activity.Login;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;

/**
 * Classe che wrappa la richiesta al servizio web del metodo signup
 */
public class AsyncRestSignup extends AsyncTask<String, Void , String> {

// ------------------------------ FIELDS ------------------------------

    private Activity activity = null;
    /**
     * Filled in doInBackground, so it is only usable after the task has run.
     */
    private Resources res;
    /**
     * Stays -1 unless the HTTP status is 200 and the body code can be read, so a failed or non-200
     * call ends in the error toast.
     */
    private int resCode = -1;

// --------------------------- CONSTRUCTORS ---------------------------

    public AsyncRestSignup(Activity activity){
    this.activity = activity;
    }

// -------------------------- OTHER METHODS --------------------------

    @Override
    protected String doInBackground(String[] params) {
        // params must hold at least three entries, in the order url, payload, request type.
        res = activity.getResources();
        String url = params[0];
        String payload = params[1];
        String typeRequest = params[2];

        Response out = WebClientDevWrapper.getNewHttpClient(activity,url,payload,typeRequest,"YOUR_API_KEY",null,0,-1);
        if(out.getHttpCode() == 200) {
            try {
                resCode = out.getOutputBody().getCode();
            }catch (Exception e){
                resCode = -1; // Stato di errore
            }
        }
        return String.valueOf(out.getHttpCode());
    }

    @Override
    protected void onPostExecute(String result) {
        // Hidden for every outcome; body codes other than 0, 8 and -1 get no feedback beyond this.
        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        // Invoco una Activity
        if(resCode == 0){
            Toast.makeText(activity, res.getString(R.string.checkEmail), Toast.LENGTH_LONG).show();
            // chiamo la activity d'appoggio x effettuare il login
            Intent int_login = new Intent(activity,Login.class);
            activity.startActivity(int_login);
            activity.finish();
        }else if(resCode == 8) {
            // Troppi device registrati
            Toast.makeText(activity, res.getString(R.string.moreDevice), Toast.LENGTH_LONG).show();
        }else if (resCode == -1){
            Toast.makeText(activity, res.getString(R.string.msg_resCodeError), Toast.LENGTH_LONG).show();
        }
    }

}
