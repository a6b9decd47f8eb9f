/*
 * Asks for the PIN of the hub whose serial arrives in the EXTRA_SESSION_SERIALHUB extra. No closes
 * the prompt without setting a result. Yes does nothing while the field is empty. With text
 * present it sets RESULT_OK with the PIN in PIN_RESULT, writes the PIN into the in-memory HubObj
 * and saves a copy of the hub to preferences.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

public class PromtPin extends Activity {

    TextView btnNo, btnYes, iconLock;
    EditText pinCode;
    String serialHub = "";
    /**
     * activity and pref belong to this instance, so a finished prompt is not kept reachable.
     */
    Activity activity;
    static Resources res;
    public SavePreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_pin_confirm);
        pref = new SavePreferences(this, getString(R.string.PrefsName));
        Intent intent = getIntent();
        // The serial is read once here and used later by the Yes handler to look up the hub.
        serialHub = intent.getStringExtra("EXTRA_SESSION_SERIALHUB");
        // Setup all graphic objects
        setUpGui();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromtPin.this.finish();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // An empty PIN leaves the prompt open and changes nothing.
                         if (pinCode != null && pinCode.getText() != null && !pinCode.getText().toString().isEmpty()) {
                             HubObj hub = ExpandableListDataHubHome.getHub(serialHub);
                             if (activity instanceof NewHubSettings) {
                                 ((NewHubSettings) activity).setPinOnInterface(PromtPin.this.pinCode.getText().toString());
                                 Intent intent = new Intent(PromtPin.this, NewHubSettings.class);
                                 intent.putExtra("PIN_RESULT", PromtPin.this.pinCode.getText().toString());
                                 PromtPin.this.setResult(RESULT_OK, intent);
                             }
                             // The caller gets the typed PIN as the PIN_RESULT extra along with
                             // RESULT_OK.
                             Intent intent = new Intent(PromtPin.this, NewHubSettings.class);
                             intent.putExtra("PIN_RESULT", PromtPin.this.pinCode.getText().toString());
                             PromtPin.this.setResult(RESULT_OK, intent);
                             // The PIN is set on the live hub from the shared list. A copy with
                             // the same PIN is what gets saved to preferences.
                             hub.setPin(PromtPin.this.pinCode.getText().toString());
                             HubObj hubCopy = UtilFunctions.copyOfHub(hub);
                             hubCopy.setPin(PromtPin.this.pinCode.getText().toString());
                             UtilFunctions.savePrefHubObj(pref, hubCopy);
                             UtilFunctions.sendToastNormal(activity, activity.getResources().getString(R.string.pinPopUp_message_pinsaved));

                             PromtPin.this.finish();
                         }
                     }
                 }
        );

    }

    /**
     * Binds the views and applies the icon font to the lock label and the regular font to the
     * field and the buttons.
     */
    private void setUpGui() {

        btnNo = (TextView) findViewById(R.id.btnNo);
        btnYes = (TextView) findViewById(R.id.btnYes);
        pinCode = (EditText) findViewById(R.id.etxtPin);
        iconLock = (TextView) findViewById(R.id.txVIconLock);
        Typeface fontIcon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface fontReg = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        iconLock.setTypeface(fontIcon);
        pinCode.setTypeface(fontReg);
        btnNo.setTypeface(fontReg);
        btnYes.setTypeface(fontReg);
    }
}
