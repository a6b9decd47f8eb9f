/*
 * Sends an authenticated DELETE request and, on HTTP 200, finishes the screen that asked for it.
 * doInBackground records success in removed and returns the status code, or "-1" when no response
 * arrives. onPostExecute picks the follow-up by activity type. A hub settings screen also deletes
 * the saved hub entry, and the user list hides its loading panel and reports the deletion; every
 * other activity is finished.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;

import mellebex.benincapp.Activity.LinkDetailsActivity;
import mellebex.benincapp.Activity.NewHubSettings;
import mellebex.benincapp.Activity.Utenti;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class AsyncRestRemove extends AsyncTask<String,Void,String> {

    private Activity activity;
    private boolean removed = false;
    private static SavePreferences pref;
    private Resources res;

    public AsyncRestRemove(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... param) {

        String url = param[0];
        // The request body is optional: a second execute argument is sent with the DELETE,
        // otherwise body stays null.
        String body=null;
        if (param.length>=2)
            body= param[1];


        res = activity.getResources();
        pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
        String token = "YOUR_APP_TOKEN";
        if (Constants.token != null && Constants.token != ""){
                token=UtilFunctions.calcNewToken(pref,res);
        }
        // The DELETE uses the fixed app token unless a session token exists, in which case a fresh
        // token is calculated.
        Response response = WebClientDevWrapper.getNewHttpClient(activity, url, body, "DELETE", token, Constants.user, 0, -1);

        if (response!=null && response.getHttpCode() == 200) {
            removed=true;
        }

        return response != null ?String.valueOf(response.getHttpCode()) : "-1";
    }


    @Override
    protected void onPostExecute(String result){
        if (removed){

            if (this.activity instanceof NewHubSettings) {
                //HUB rimosso correttamente
                UtilFunctions.deletePrefHubObj(pref,((NewHubSettings) activity).serialHub);
                activity.finish();
            } else if (activity instanceof Utenti) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures to find or hide the panel are ignored, so deletedUser still
                        // runs.
                        try {
                            activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        } catch (Exception e){

                        }
                    }
                });
                ((Utenti) this.activity).deletedUser();
            } else if (activity instanceof LinkDetailsActivity){
                activity.finish();
            } else {
                activity.finish();
            }



        } else {
            // On failure, only LinkDetailsActivity shows an error; other screens stay open with no
            // message.
            if (activity instanceof LinkDetailsActivity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Functions.sendToastError(activity, res.getString(R.string.error_DeleteLink));
                    }
                });
            }

        }

    }
}
