/*
 * Sends an authenticated GET command to the given URL and reduces the answer to a status string.
 * "200" means HTTP 200, body code 0 and a res value of 1 in the ResultMove JSON carried in the
 * body description. "10" means a non-200 response whose description JSON has res equal to 10;
 * every other answer gives "400". A null response or any exception returns null, and onPostExecute
 * does nothing, so callers get only the returned string.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.google.gson.Gson;

import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.Pojo.ResultMove;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

import org.json.JSONObject;

public class AsyncRestOpenClose extends AsyncTask<String,Void,String> {

    private Activity activity;
    private boolean loginOk = false;
    private int codRes = -1;
    private boolean comunicationOk = false;
    private static SavePreferences pref;
    Gson gson = new Gson();
    private Resources res;

    public AsyncRestOpenClose(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... param) {

        try {
            String url = param[0];

            res = activity.getResources();
            pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
            // The fixed app token is replaced by a newly calculated one only when a session token
            // exists.
            String token = "YOUR_APP_TOKEN";
            if (Constants.token != null && Constants.token != ""){
                    token=UtilFunctions.calcNewToken(pref,res);
            }

           final Response response = WebClientDevWrapper.getNewHttpClient( activity, url, null, "GET" ,token, Constants.user, 0, -1);

            if (response == null) {
                return null;
            }
            if (response.getHttpCode() == 200) {
                // A 200 with a nonzero body code, or with res other than 1, falls through to
                // "400".
                if (response.getOutputBody().getCode() == 0) {
                    /**
                     * code 0 all ok
                     * set comunicationOk
                     */
                    ResultMove resultMove = gson.fromJson(response.getOutputBody().getDesc(), ResultMove.class);
                    if (resultMove.getRes() == 1) {
                        comunicationOk = true;
                        return String.valueOf(200);
                    } else {
                        comunicationOk = false;
                    }
                }
            } else {
                // Parse errors in the error description are swallowed here, so a description that
                // is not JSON also ends in "400".
                try {
                    if (response.getOutputBody() != null && response.getOutputBody().getDesc() != null) {
                        JSONObject jsonObject = new JSONObject(response.getOutputBody().getDesc());

                        if (jsonObject.has("res") && jsonObject.getInt("res") == 10)
                            return "10";
                    }
                } catch (Exception e){

                }
            }
            return String.valueOf(400);

        } catch (Exception e) {

        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {

    }
}
