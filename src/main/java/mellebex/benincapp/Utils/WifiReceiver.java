/*
 * Receives connectivity broadcasts. When the active network is WiFi and Constants.token is not
 * empty, it binds the process to WiFi through UtilFunctions.netBinding; otherwise it only logs.
 * Every failure is caught and logged when Constants._LOG is on, so the broadcast never throws.
 */
package mellebex.benincapp.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            // An empty token skips binding even on WiFi. Other network types also end in the else
            // branch.
            if (networkInfo != null && networkInfo.getType() == connMgr.TYPE_WIFI && !Constants.token.isEmpty()) {
                if(Constants._LOG)
                    Log.d("WifiReceiver", "Have Wifi Connection");
                try {
                    UtilFunctions.netBinding(context);
                } catch (Exception ex) {
                    if(Constants._LOG)
                        Log.d("WifiReceiver", ex.toString());
                }
            } else {
                if(Constants._LOG)
                    Log.d("WifiReceiver", "Don't have Wifi Connection");
            }
        }catch (Exception ex){
            if(Constants._LOG)
                Log.d("WifiReceiver", "Don't have Wifi Connection");
        }
    }
}
