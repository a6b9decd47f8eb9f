/*
 * Returns the display name of the country in the current locale, not a location.
 */
package mellebex.benincapp.Utils;

import android.content.Context;

public class PositionManager {

    public static String getLastKnownLoaction(Context context) {
        return context.getResources().getConfiguration().locale.getDisplayCountry();
    }
}
