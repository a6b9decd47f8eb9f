/*
 * Sends a forgotten-password request for the user's e-mail, turns the server's body code into a
 * toast, and then hides the loading panel. doInBackground stores the body code in codRes only
 * under HTTP 200. onPostExecute maps codes 0 to 7 to messages, while -1 or any other code shows
 * none.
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
public class AsyncRestForgot extends AsyncTask<String, Void, String> {

    private Activity activity;
    private Resources res;
    private String oldPwd;
    private int codRes = -1;

    public AsyncRestForgot(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Params: [0] URL, [1] JSON payload, [2] HTTP method, [4] e-mail, sent as the user for this
     * call. Returns the HTTP status as text.
     */
    @Override
    protected String doInBackground(String[] params) {
        String urlString = params[0]; // URL to call
        String payload = params[1]; //Jsonizzato
        String method = params[2];
        String email = params[4];
        oldPwd= params[3];
        res = activity.getResources();

        String tokenString = "YOUR_API_TOKEN";

        // The e-mail from params[4] is passed in the user position of the call, and a fixed token
        // string is sent.
        Response result = WebClientDevWrapper.getNewHttpClient(activity, urlString , payload, method, tokenString, email, 0, -1);
        // For any non-200 status codRes keeps -1, so onPostExecute shows no toast and only hides
        // the panel.
        if(result.getHttpCode()==200 ){
            //successo
            codRes = result.getOutputBody().getCode();
        }
        //ritorno
        return String.valueOf(result.getHttpCode());
    }

    @Override
    protected void onPostExecute(String s) {
        // The checks are separate ifs, but codRes holds a single value, so at most one toast
        // shows.
        if (codRes==0){
            //aggiorno vista
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.checkEmail));

        }
        if (codRes==1){
            //aggiorno vista
            UtilFunctions.sendToastError(activity, res.getString(R.string.changep_error_userNotFound));

        }
        // Codes 2, 3, 5 and 7 show the user-to-confirm message as a normal toast, while code 4
        // shows the same text as an error toast.
        if (codRes==2){
            //aggiorno vista
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.changep_message_userToConfirm));

        }
        if (codRes==3){
            //aggiorno vista
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.changep_message_userToConfirm));

        }
        if (codRes==4){
            //aggiorno vista
            UtilFunctions.sendToastError(activity, res.getString(R.string.changep_message_userToConfirm));

        }
        if (codRes==5){
            //aggiorno vista
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.changep_message_userToConfirm));

        }
        // Code 6 is the only one that shows the pwdForgo message.
        if (codRes==6){
            //aggiorno vista
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.pwdForgo));

        }
        if (codRes==7){
            //aggiorno vista
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.changep_message_userToConfirm));

        }

        // Runs after any toast, whatever the code, including -1.
        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

    }
}
