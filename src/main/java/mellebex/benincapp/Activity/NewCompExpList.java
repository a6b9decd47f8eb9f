package mellebex.benincapp.Activity;

import android.content.Intent;
import android.os.Bundle;

import mellebex.benincapp.Utils.Constants;

/**
 * The "add" screen: a new hub or ProUp, a configured one to join, or a new device. Its items open
 * InstructionsDialogFragment (0 hub, 1 configured hub, 2 ProUp, 3 configured ProUp) and
 * InstructionsDeviceFragment (4 868, 5 433, 6 local, 7 485; 101/102 on a ProUp).
 */
public class NewCompExpList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // completed by a later issue
    }

    /**
     * Answer of the instructions for a new hub (or ProUp when isMg): opens QrCodeView.
     */
    public void onUserSelectValue(boolean value, boolean isMg) {
        if (value) {
            Intent intent = new Intent(this, QrCodeView.class);
            intent.putExtra(Constants.INTENT_ISMG, isMg);
            startActivity(intent);
        }
    }

    /**
     * Answer of the instructions for a configured hub (or ProUp when isMg): opens QrCodePinView.
     */
    public void onUserSelectValueHubConfigured(boolean value, boolean isMg) {
        if (value) {
            Intent intent = new Intent(this, QrCodePinView.class);
            intent.putExtra(Constants.INTENT_ISMG, isMg);
            startActivity(intent);
        }
    }
}
