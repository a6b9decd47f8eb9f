/*
 * Pushes updated device settings for a NewHubSettings screen by POST, hides the loading panel on
 * the UI thread, then shows a toast saying whether the server answered HTTP 200. The token is the
 * fixed default unless Constants.token is set, in which case a fresh one is computed from the
 * stored preferences.
 */
package mellebex.benincapp.RestConsumer;

import android.content.res.Resources;
import android.view.View;

import mellebex.benincapp.Activity.NewHubSettings;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class ThreadUpdateDisp extends Thread {
    boolean onlySlave;
    private NewHubSettings activity;
    private Resources res;
    private String url;
    String payload;
    private static SavePreferences pref;


    public ThreadUpdateDisp(NewHubSettings newhubsettings, String url,String payload) {
        activity = newhubsettings;
        res = activity.getResources();
        this.url = url;
        this.payload=payload;
    }

    @Override
    public void run() {
        res = activity.getResources();
        pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
        String token = "DEFAULT_API_TOKEN_PLACEHOLDER";
        if (Constants.token != null && Constants.token != "")
            token = UtilFunctions.calcNewToken(pref, res);
        Response response = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST",token, Constants.user, 7, -1);
        // The panel is hidden before the result is checked, so it disappears on both success and
        // failure.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
        // A null response counts as failure and gets the error toast, just like any non-200
        // status.
        if(response!=null && response.getHttpCode()==200)
        {
            // Called from the background thread; both messages come from string resources.
            Functions.sendToastNormal(activity,activity.getResources().getString(R.string.setting_stati_aggiornati));
        }
        else
        {
            Functions.sendToastNormal(activity,activity.getResources().getString(R.string.setting_error_stati_aggiornati));
        }
    }






}
