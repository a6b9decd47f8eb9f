/*
 * Passes each broadcast it receives straight to the one listener given at construction, with no
 * filtering of its own.
 */
package mellebex.benincapp.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the Wi-Fi state broadcasts it is registered for to its listener.
 */
public class WifiChangeBroadcastReceiver extends BroadcastReceiver {

    public interface WifiChangeBroadcastListener {
        void onWifiChangeBroadcastReceived(Context context, Intent intent);
    }

    private WifiChangeBroadcastListener listener;

    public WifiChangeBroadcastReceiver(WifiChangeBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener makes each broadcast a no-op.
        if (listener != null) {
            listener.onWifiChangeBroadcastReceived(context, intent);
        }
    }
}
