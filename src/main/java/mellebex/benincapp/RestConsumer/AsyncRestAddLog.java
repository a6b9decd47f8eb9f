/*
 * Drains a local log queue to the server. It takes each record from SqliteDelegate.getLogFIFO,
 * posts it as JSON, and deletes it only after HTTP 200 before fetching the next one. A record gets
 * up to ten attempts, and only a 401 response is retried, after a 500 ms pause and a fresh token.
 * Posting stops at the first record that does not end in 200, leaving it and the records after it
 * in the database. The task returns the last HTTP code as text, or -1.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.google.gson.Gson;

import mellebex.benincapp.Database.SqliteDelegate;
import mellebex.benincapp.Pojo.HubOnServer;
import mellebex.benincapp.Pojo.LogsObj;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

/**
 * Classe contenente la chiamata al Rest tramite thread
 */
public class AsyncRestAddLog extends AsyncTask<String, Void, String> {

    private Activity activity;
    private static SavePreferences pref;
    private Resources res;

    private String idRecord;
    private HubOnServer[] hubs =null;

    private int codRes = -1;

    public AsyncRestAddLog(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] params) {
        String urlString = params[0]; // URL to call
        boolean isLogged = false;
        // Built from the base context, so the database access does not hold the activity itself.
        SqliteDelegate delegate = new SqliteDelegate(activity.getBaseContext());
        LogsObj logRecord = delegate.getLogFIFO();

        Gson gson = new Gson();

        // The loop ends when the queue is empty or at the break below.
        while (logRecord != null){

            //Json
            String payload =gson.toJson(logRecord);
            // The id is kept so that exactly this record is deleted once the server confirms it.
            idRecord = logRecord.getId();

            res = activity.getResources();
            pref = new SavePreferences(activity,activity.getString(R.string.PrefsName));

            isLogged = false;
            // Ten 401 answers in a row bring this to 0 with isLogged still false, and the break
            // below then stops posting.
            int numTentativi= 10;
                /*TENTATIVO*/
            while (numTentativi > 0 && !isLogged) {
                String tokenString = "YOUR_API_TOKEN"; //prima chiamata
                if(Constants.token != null && Constants.token != ""){
                    tokenString = UtilFunctions.calcNewToken(pref,res);
                }
                Response result = WebClientDevWrapper.getNewHttpClient(activity, urlString , payload, "POST", tokenString,Constants.user,0, -1);
                // Only a 401 is retried. A null result skips this branch and reaches the catch
                // below, which sets codRes to -1.
                if (result != null && (result.getHttpCode() == 401)) {
                    //errore token
                    numTentativi--;
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    continue;
                }
                try {
                    codRes = result.getHttpCode();
                } catch (Exception e) {
                    codRes = -1;
                }
                // After a 200 the next record is fetched here, so the outer loop posts it on its
                // next pass.
                if (codRes == 200) {
                    delegate.deleteLogFromId(idRecord);
                    logRecord = delegate.getLogFIFO();
                }
                // Any non-401 answer, successful or not, ends the retry loop for this record.
                isLogged = true;
            }
            // Any other code, or ten 401s, ends the posting; the record stays queued for the next run.
            if (!isLogged || codRes != 200)
                break;
        }

        //ritorno
        return String.valueOf(codRes);
    }

}
