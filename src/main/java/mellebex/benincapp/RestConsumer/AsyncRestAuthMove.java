/*
 * Sends an authentication request whose response carries both a login result code and a separate
 * move result code. On HTTP 200, doInBackground saves the new token under TOKENVALUE, the current
 * time under TOKENDATE and the user id under USERID, and mirrors the token and id into Constants.
 * onPostExecute then reopens Home with the token when the login code is 0. The call uses a fixed
 * token string, no user, and 9 where the sibling tasks pass 0.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import mellebex.benincapp.Activity.Home;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

import java.util.Date;

public class AsyncRestAuthMove extends AsyncTask<String, Void, String> {

    private Activity activity;
    private static SavePreferences pref;
    private Resources res;
    private boolean loginOk = false;

    private int codRes = -1;
    private int idUtente = -1;
    private String token ;
    private String payload;
    /**
     * usr becomes Constants.user only in onPostExecute, and only when the login code is 0.
     */
    private String usr, oldPwd, oldUsr;

    public AsyncRestAuthMove(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] params) {
        String urlString = params[0]; // URL to call
        payload = params[1]; //Jsonizzato
        String method = params[2];
        oldPwd = params[3];
        usr= params[4];
        res = activity.getResources();

        pref = new SavePreferences(activity,activity.getString(R.string.PrefsName));
        String tokenString = "YOUR_API_TOKEN";

        Response result = WebClientDevWrapper.getNewHttpClient(activity, urlString , payload, method, tokenString, null, 9, -1);
        if(Constants._LOG) Log.d("geofence", "AUTH_MOVE inviato" );
        // On 200 the token and user id are saved even when the login code is nonzero.
        if(result.getHttpCode()==200 ){
            //successo
            if(result.getOutputBodyAuthMove().getResCode() == 0){
                loginOk = true;
                if(Constants._LOG) Log.d("geofence", "AUTH_MOVE LOGIN OK" );
            }

            // codRes is the login result code, and onPostExecute branches on it, not on the HTTP
            // status.
            codRes = result.getOutputBodyAuthMove().getResCode();
            idUtente = result.getOutputBodyAuthMove().getId();
            Constants.token = token = result.getOutputBodyAuthMove().getToken();

            pref.save("TOKENVALUE",Constants.token);
            // Stored as milliseconds since the epoch in text form; getTime on this Date returns
            // the same value as System.currentTimeMillis().
            pref.save("TOKENDATE",String.valueOf(new Date(System.currentTimeMillis()).getTime()));

            Constants.userId = result.getOutputBodyAuthMove().getId();
            pref.save("USERID",Constants.userId);

            // A nonzero move code only shows an error toast. If the login code is 0, onPostExecute
            // still shows the success toast and opens Home, so both toasts appear.
            if(result.getOutputBodyAuthMove().getResCodeMove() != 0){
                //errore
                UtilFunctions.sendToastError(activity, res.getString(R.string.msg_commandKo));
            }
        }else{
            //errore
            loginOk= false;
            // codRes stays -1 on this path, so onPostExecute shows a second error toast.
            UtilFunctions.sendToastError(activity, res.getString(R.string.msg_commandKo));
        }

        //ritorno
        return String.valueOf(result.getHttpCode());
    }


    @Override
    protected void onPostExecute(String result) {
        if(Constants._LOG) Log.d("geofences", "codeRes : " + codRes);
        // Only HTTP 200 with login code 0 reaches here, because codRes is otherwise -1 or the
        // server's nonzero code.
        if(codRes==0){
            UtilFunctions.sendToastNormal(activity, res.getString(R.string.msg_commandOk));
            if(Constants._LOG) Log.d("geofences", "codRes - Dentro");
            Constants.user = usr;
            Intent i = new Intent(activity, Home.class);
            // The extras mark that Home was opened from this flow and carry the freshly issued
            // token.
            i.putExtra("FROM_AUTHMOVE",true);
            i.putExtra("FROM_NOTIFICATION_TOKEN",token);
            if(Constants._LOG) Log.d("geofences", "codRes - Fine");

            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing Home in the task
            // instead of stacking a new copy on top.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );

            activity.startActivity(i);
        }else{
            UtilFunctions.sendToastError(activity, res.getString(R.string.msg_commandKo));
        }



    }
}
