/*
 * Declares a broadcast receiver and the action string that location update broadcasts use to
 * target it.
 */
package mellebex.benincapp.Gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PROCESS_UPDATES =
            "mellebex.benincapp.Gps" +
                    ".backgroundlocationupdates.action" +
                    ".PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
