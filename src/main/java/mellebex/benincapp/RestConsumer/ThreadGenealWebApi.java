/*
 * Runs a web API call on its own thread and hands the result to the calling BaseActivity through
 * resApi, together with the apicode the caller chose. Unless the call is a states request, it
 * first shows the loading panel on the UI thread. Each attempt sends a token computed from the
 * preferences when a session token is set, and the fixed key otherwise. A 401 reply leads to
 * another attempt after 500 ms, up to five in total. resApi then runs on this background thread
 * with the last response, or null.
 */
package mellebex.benincapp.RestConsumer;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import mellebex.benincapp.Activity.BaseActivity;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class ThreadGenealWebApi extends Thread {

    private static SavePreferences pref;
    private BaseActivity activity = null;
    private Resources res;

    /**
     * Decides both whether the loading panel is shown and which mode number is passed to the web
     * client.
     */
    boolean isGetStates;
    private String url, payload, typeRequest;
    /**
     * Passed back unchanged to resApi so the Activity can tell which call has finished.
     */
    private int apicode;


    public ThreadGenealWebApi(BaseActivity activity, String url, String payload, int apicode, String typeRequest) {
        this.activity = activity;
        this.res = activity.getResources();
        this.url = url;
        this.payload = payload;
        this.apicode = apicode;
        this.typeRequest = typeRequest;
        isGetStates = false;
    }


    public ThreadGenealWebApi(BaseActivity activity, String url, String payload, int apicode, String typeRequest, boolean isGetStates) {
        this.activity = activity;
        this.res = activity.getResources();
        this.url = url;
        this.payload = payload;
        this.apicode = apicode;
        this.typeRequest = typeRequest;
        this.isGetStates = isGetStates;
    }


    /**
     * Esegue la chiamata, ripetendola fino a 5 volte se il server risponde 401,
     * e passa la risposta all'Activity.
     */
    @Override
    public void run() {

        Response response = null;


        try {
            if(!isGetStates){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    }
                });
            }


            this.res = activity.getResources();
            pref = new SavePreferences(activity,activity.getString(R.string.PrefsName));

            String token = "";
            int timeToWait = 500;
            // With a 401 every time, the loop makes five calls and sleeps after each of them, the
            // fifth included, about 2.5 seconds in all, then hands over the last 401 response.
            int attemptsLeft = 5;
            boolean unauthorized = false;


            do {
                if(Constants.token != null && Constants.token != ""){
                    // Recomputed on every attempt rather than once before the loop.
                    token = UtilFunctions.calcNewToken(pref,res);
                }else{
                    token = "YOUR_API_KEY";
                }


                if (isGetStates) {
                    response = WebClientDevWrapper.getNewHttpClient(activity, url, payload, typeRequest, token, Constants.user, 8, -1);
                } else {
                    response = WebClientDevWrapper.getNewHttpClient(activity, url, payload, typeRequest, token, Constants.user, 0, -1);
                }

                // Reset on each pass so a true left over from the previous attempt cannot repeat
                // the loop.
                unauthorized = false;
                // A null response does not use up an attempt and ends the loop, because
                // unauthorized stays false.
                if(response != null){

                    if(response.getHttpCode() == 401){ //Unauthorized
                        unauthorized = true;
                    }

                    attemptsLeft--;

                    if(unauthorized){
                        Thread.sleep(timeToWait);
                    }
                }
            }while ( unauthorized && attemptsLeft > 0);



        }
        catch (Exception e) {
            Log.d("SERVICE",e.toString());
        }

        // Outside the try, so the Activity still gets its callback after an exception, with null
        // if no response had arrived yet.
        activity.resApi(response, apicode);
    }

}
