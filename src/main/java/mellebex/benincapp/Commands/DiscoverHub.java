/*
 * Polls the hub address and port from Constants once a second in the background until
 * MySocket.tryConnectWithSocket succeeds or Constants.requestInterrupt is set, then enables the
 * connect button on the UI thread. In demo mode no probe is made and the task finishes after the
 * first one-second sleep.
 */
package mellebex.benincapp.Commands;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;

import java.io.IOException;

public class DiscoverHub extends AsyncTask<Void, Void, Boolean> {

    Context ctx;
    TextView buttonConnect;
    View mview;

    public DiscoverHub(Context ctx, TextView buttonConnect, View mview) {
        this.ctx = ctx;
        this.buttonConnect = buttonConnect;
        this.mview = mview;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Void[] values) {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean res = false;
        while (!res && !Constants.requestInterrupt) {
            SystemClock.sleep(1000L);
            if(Constants.demo) return true;
            try {
                res = MySocket.tryConnectWithSocket(Constants.ip, Constants.port);
            } catch (IOException e) {
                if (Constants._LOG) Log.d("beninca", e.toString());
            }
        }
        // true whether the loop ended on a connection or on an interrupt request; onPostExecute
        // does not read the value.
        return true;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // buttonConnect must be non-null here, since setEnableConnect uses it with no check.
        setEnableConnect();
        if(mview!=null)
            setEnableConnect();
        else
            sendResponse(true);
    }

    private void setEnableConnect() {
        buttonConnect.setEnabled(true);
        buttonConnect.setBackgroundResource(R.drawable.btn_selector);
        buttonConnect.setTextColor(ctx.getResources().getColor(R.color.colorBlackBeninca));
    }

    private void sendResponse(boolean result) {
    }

}
