/*
 * Posts a link payload to the server from a background thread and reports the outcome to a
 * LinkDetailsActivity. The loading panel is shown on the UI thread before the request starts. The
 * server's reply text, or an empty string, goes to savedLink. The last UI step either closes the
 * activity or hides the panel and re-enables its buttons.
 */
package mellebex.benincapp.RestConsumer;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import mellebex.benincapp.Activity.LinkDetailsActivity;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class ThreadPostLink extends Thread {
    private LinkDetailsActivity activity;
    private Resources res;
    private String url,payload;
    private static SavePreferences pref;
    /**
     * When true the activity is finished after saving, instead of being restored to an editable
     * state.
     */
    private boolean closeafter;

    public ThreadPostLink(LinkDetailsActivity activity, String url, String payload,boolean closeafter) {
        this.activity = activity;
        res = activity.getResources();
        this.url = url;
        this.payload = payload;
        this.closeafter=closeafter;
    }

    @Override
    public void run() {
        // Stays empty unless the request returns HTTP 200, so savedLink receives an empty string
        // after any failure or exception.
        String responseText ="";
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                }
            });
            res = activity.getResources();
            pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
            String token = "DEFAULT_API_TOKEN_PLACEHOLDER";
            if (Constants.token != null && Constants.token != "")
                token = UtilFunctions.calcNewToken(pref, res);
            Response response = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, Constants.user, 0, -1);
            if (response != null && response.getHttpCode() == 200) {
                responseText = response.getHttpResponsePayload();
            }
        } catch (Exception e) {
            // Any exception from the token step or the request is only logged; execution still
            // continues to savedLink and the final UI update.
            Log.d("SERVICE", e.toString());
        }
        Log.d("SERVICE",responseText);
        // Called on this background thread, not the UI thread, before the final UI update is
        // posted.
        activity.savedLink(responseText);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Otherwise the panel is hidden, the share and cancel buttons are enabled again
                // and the two create buttons get back the hover colour.
                if (closeafter)
                    activity.finish();
                else {
                    activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    activity.btnshare.setEnabled(true);
                    activity.btnCancel.setEnabled(true);
                    activity.btnTestoCrea.setTextColor(activity.getResources().getColor(R.color.hover_from_black));
                    activity.btnImgCreate.setTextColor(activity.getResources().getColor(R.color.hover_from_black));
                }
            }

        });



    }


}
