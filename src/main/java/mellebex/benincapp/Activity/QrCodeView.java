/*
 * Lets the user type or scan a device serial, joins the device's Wi-Fi access point, checks that
 * the device reports the same serial, and then hands over to the Wireless setup screen. The intent
 * flag Constants.INTENT_ISMG chooses between two device families, and each family has its own SSID
 * prefix, socket class (MGMySocket or MySocket) and info type; confirmPin is overloaded to match
 * them. The confirm button acts only while confirmActive is true, and the text watcher and the
 * scan result keep that flag matched to whether the field holds text. Request code 5 brings the
 * scanned text back from QrCodeScanner, and request code 7 covers the setup screens; a RESULT_OK
 * from those screens finishes this one with RESULT_OK too. A device reporting state 2 gets a PIN
 * dialog before setup, and an accepted PIN is saved in preferences.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MGCmd;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.Protocols;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

/**
 * Extends ConnectWifiActivity for toConnSid, connectToWifi and hideProgress, which the confirm
 * flow relies on.
 */
public class QrCodeView extends ConnectWifiActivity {
    //Connection
    Activity activity;

    //Gui
    TextView lblAction, backicon, btnConferma, btnReadQrcode, iconSeriale;
    EditText inputSeriale;
    Resources res;
    /**
     * Holds the icon font loaded in setUpGui; both PIN dialogs reuse it for the lock glyph, so
     * setUpGui must have run before either dialog is built.
     */
    Typeface icon;

    //preferences
    private static SavePreferences pref;

    //Flag
    boolean confirmActive = false;
    /**
     * Read once from the launching intent; true selects the proUP_/minigw SSIDs and MGMySocket,
     * false selects the HOOP_ SSIDs and MySocket.
     */
    private boolean isMg;
    /**
     * Static, so the info read from the device stays reachable beyond this instance; it is
     * overwritten on every MG connection, including with null when getInfo returns null.
     */
    public static MGCmd.Info configmginfo;
    //Init
    //--------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle arg){
        super.onCreate(arg);
        setContentView(R.layout.activity_qr_code_view);
        isMg = getIntent().getBooleanExtra(Constants.INTENT_ISMG,false);
        activity = this;
        res = getResources();
        // pref is static but is rebuilt on each onCreate from the preference file named by
        // R.string.PrefsName.
        pref = new SavePreferences(this, getString(R.string.PrefsName));

        // Must run before the listeners below, because it looks up btnConferma, inputSeriale and
        // the other views they use.
        setUpGui();


        // The MG family swaps which product image the layout shows.
        if (isMg) {
            findViewById(R.id.imageView3).setVisibility(View.GONE);
            findViewById(R.id.imgToShowProUp).setVisibility(View.VISIBLE);
        }
        btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uppercasing the field also fires the text watcher, which leaves the button
                // active because the text is still non-empty; everything below sees the uppercased
                // serial, for example abc12 becomes ABC12.
                inputSeriale.setText(inputSeriale.getText().toString().toUpperCase());
                // A click while the field is empty does nothing at all.
                if (confirmActive) {
                    // In demo mode there is no Wi-Fi connection and no serial check; Wireless
                    // opens at once under request code 7, without the INTENT_ISMG extra.
                    if (Constants.demo) {
                        Intent intent = new Intent(QrCodeView.this, Wireless.class);
                        startActivityForResult(intent, 7);
                    } else {
                        if (isMg) {
                            // A serial equal to minigw in any letter case connects to the SSID
                            // minigw; any other serial becomes proUP_ plus the uppercased serial,
                            // for example ab12 gives proUP_AB12.
                            if (inputSeriale.getText().toString().equalsIgnoreCase("minigw")) {
                                toConnSid = "minigw";
                            }
                            else {
                                toConnSid = "proUP_" + inputSeriale.getText().toString().toUpperCase();
                            }
                            // Handed to connectToWifi below; when run, it hides the progress
                            // indicator, opens the MG socket and compares the serial the device
                            // reports with the typed one, ignoring case.
                            Runnable onWifiConnected = new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    //getinfo
                                    MGMySocket.initInstance(activity, false);
                                    configmginfo = MGMySocket.getInfo();
                                    String inputSer = inputSeriale.getText().toString().toUpperCase();

                                    // If info is null, its serial is missing or the serials
                                    // differ, nothing further happens in this branch and no
                                    // message is shown.
                                    if (configmginfo != null && configmginfo.seriale != null && configmginfo.seriale.toUpperCase().equals(inputSer)) {

                                        // Prepares the shared MG configuration, then blanks its
                                        // pin so a PIN from an earlier device is not kept, and
                                        // copies in the firmware version from the reply.
                                        MGMySocket.setUpConfHub();
                                        MGMySocket.configurationsMgw.pin = "";
                                        MGMySocket.configurationsMgw.fw_ver = configmginfo.versione;
                                        // The reported serial goes into shared state in Constants,
                                        // visible beyond this screen.
                                        Constants.serialToSetUp = configmginfo.seriale;
                                        // State 2 requires the PIN dialog first; any other state
                                        // opens Wireless directly and sets statePreSetUp to 1.
                                        if (configmginfo.state == 2) {
                                            confirmPin(configmginfo, activity);
                                        }
                                        else {
                                            Intent intent = new Intent(QrCodeView.this, Wireless.class);
                                            intent.putExtra(Constants.INTENT_ISMG, isMg);
                                            startActivityForResult(intent, 7);
                                            Constants.statePreSetUp = 1;
                                        }
                                    }


                                }
                            };
                            connectToWifi(onWifiConnected);
                        } else {
                            // The field was uppercased at the start of the click, so a typed abc
                            // becomes HOOP_ABC.
                            toConnSid = "HOOP_" + inputSeriale.getText().toString();
                            Runnable onWifiConnected = new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    //check serial

                                    Cmd.RInfo info = MySocket.getInfo(inputSeriale.getText().toString(), Constants.ip, Constants.port);
                                    // The typed serial is also sent to getInfo, and the reply must
                                    // carry the same serial, compared ignoring case; otherwise a
                                    // toast reports the mismatch.
                                    if (info != null && info.seriale != null && info.seriale.toUpperCase().equals(inputSeriale.getText().toString().toUpperCase())) {

                                        Constants.serialToSetUp = info.seriale;

                                        // Resets the shared MySocket configuration, then blanks
                                        // its pin and copies the firmware and boot versions from
                                        // the reply.
                                        MySocket.cleanConf();
                                        MySocket.setUpConfHub();
                                        MySocket.configurationsHub.pin = "";
                                        MySocket.configurationsHub.fw_ver = info.fw_ver;
                                        MySocket.configurationsHub.boot_ver = info.boot_ver;


                                        // As in the MG branch, state 2 means the PIN must be
                                        // checked before setup can start.
                                        if (info.state == 2) {
                                            confirmPin(info, activity);
                                        } else {
                                            Intent intent = new Intent(QrCodeView.this, Wireless.class);
                                            intent.putExtra(Constants.INTENT_ISMG, isMg);
                                            startActivityForResult(intent, 7);
                                            Constants.statePreSetUp = 1;
                                        }
                                    } else {
                                        UtilFunctions.sendToastNormal(QrCodeView.this, getResources().getString(R.string.qrcode_message_errorSerialNotEqual));
                                    }

                                }
                            };
                            connectToWifi(onWifiConnected);
                        }
                    }
                }
            }
        });
        // The scanner's result comes back under request code 5 and is handled in onActivityResult.
        btnReadQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QrCodeView.this, QrCodeScanner.class);
                startActivityForResult(intent, 5);
            }
        });

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inputSeriale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps confirmActive matched to the field: an empty field disables the button,
                // and any text enables it.
                if (inputSeriale.getText().length() == 0) {
                    deactiveConfirm();
                } else {
                    activeConfirm();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    //Other
    //--------------------------------------------------------------------------------------------------------------------------------------------

    private void confirmPin(final Cmd.RInfo infos, final Activity activity) {
        // Builds a non-cancelable PIN dialog from dialog_pin_confirm; on OK the PIN is checked
        // against the hub at Constants.ip and Constants.port, and each error code gets its own
        // toast.
        LayoutInflater li = LayoutInflater.from(activity);
        final View promptsView = li.inflate(R.layout.dialog_pin_confirm, null);

        // set the pin layout to alertdialog builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);

        final EditText pinCode = (EditText) promptsView
                .findViewById(R.id.etxtPin);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // An empty PIN triggers no check, but AlertDialog still dismisses
                                // on any button press, so the user has to press confirm again to
                                // retry.
                                if (pinCode != null && pinCode.getText() != null && !pinCode.getText().toString().isEmpty()) {

                                    // checkPin returns a protocol code; a code other than the four
                                    // tested below only closes the dialog.
                                    Integer result = MySocket.checkPin(Constants.userId, pinCode.getText().toString(), Constants.ip, Constants.port);

                                    if (result == Protocols.CMD_PIN_ERROR) {
                                        UtilFunctions.sendToastError(QrCodeView.this, getResources().getString(R.string.error_PinError));
                                    } else if (result == Protocols.CMD_UNAUTH) {
                                        UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_UserUnAuth));
                                    } else if (result == Protocols.CMD_BLOCKED) {
                                        UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_HubBlocked));
                                    } else if (result == Protocols.CMD_OK) {
                                        // The PIN is stored under the serial followed by PIN as
                                        // the key, for example ABC12PIN for serial ABC12.
                                        pref.save(inputSeriale.getText().toString() + "PIN", pinCode.getText().toString());
                                        final Intent startScan = new Intent(QrCodeView.this, Wireless.class);
                                        startScan.putExtra(Constants.INTENT_ISMG, isMg);
                                        startScan.putExtra("EXTRA_SESSION_PIN", pinCode.getText().toString());
                                        // The started activity runs only after this click handler
                                        // returns, so the pin and statePreSetUp set after this
                                        // call are already in place by then.
                                        startActivityForResult(startScan, 7);
                                        MySocket.configurationsHub.pin = pinCode.getText().toString();
                                        // This hub PIN path sets statePreSetUp to 2, while the
                                        // no-PIN paths and the MG PIN path set it to 1.
                                        Constants.statePreSetUp = 2;
                                    }
                                    // Runs after every result, errors included, so a wrong PIN
                                    // needs another confirm press and a fresh dialog.
                                    dialog.cancel();
                                }
                            }
                        })
                .setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setTitle(res.getString(R.string.title_dialog_pin));
        TextView iconLock = (TextView) promptsView.findViewById(R.id.txVIconLock);
        iconLock.setTypeface(icon);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same dialog as the hub overload, but the PIN goes to MGMySocket.checkPin at MGMySocket._ip,
     * with no port argument.
     */
    private void confirmPin(final MGCmd.Info infos, final Activity activity) {
        LayoutInflater li = LayoutInflater.from(activity);
        final View promptsView = li.inflate(R.layout.dialog_pin_confirm, null);

        // set the pin layout to alertdialog builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);

        final EditText pinCode = (EditText) promptsView
                .findViewById(R.id.etxtPin);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (pinCode != null && pinCode.getText() != null && !pinCode.getText().toString().isEmpty()) {

                                    Integer result = MGMySocket.checkPin(Constants.userId, pinCode.getText().toString(), MGMySocket._ip);

                                    if (result == Protocols.CMD_PIN_ERROR) {
                                        UtilFunctions.sendToastError(QrCodeView.this, getResources().getString(R.string.error_PinError));
                                    } else if (result == Protocols.CMD_UNAUTH) {
                                        UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_UserUnAuth));
                                    } else if (result == Protocols.CMD_BLOCKED) {
                                        UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_HubBlocked));
                                    } else if (result == Protocols.CMD_OK) {
                                        pref.save(inputSeriale.getText().toString() + "PIN", pinCode.getText().toString());
                                        final Intent startScan = new Intent(QrCodeView.this, Wireless.class);
                                        startScan.putExtra("EXTRA_SESSION_PIN", pinCode.getText().toString());
                                        startScan.putExtra(Constants.INTENT_ISMG, isMg);
                                        // In this overload the pin is stored before the setup
                                        // screen is started, and statePreSetUp is set to 1.
                                        MGMySocket.configurationsMgw.pin = pinCode.getText().toString();
                                        startActivityForResult(startScan, 7);
                                        Constants.statePreSetUp = 1;
                                    }
                                    dialog.cancel();
                                }
                            }
                        })
                .setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setTitle(res.getString(R.string.title_dialog_pin));
        TextView iconLock = (TextView) promptsView.findViewById(R.id.txVIconLock);
        iconLock.setTypeface(icon);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 ignores resultCode; a cancelled scan brings no data or no QRCODE_RESULT,
        // so the field is left unchanged.
        if (requestCode == 5) {
            String qrcodeString = null;
            if (data != null) {
                qrcodeString = data.getStringExtra("QRCODE_RESULT");
            }
            if (qrcodeString != null && !qrcodeString.isEmpty()) {
                inputSeriale.setText(qrcodeString);
                // Called directly as well, even though setText has already fired the watcher with
                // non-empty text.
                activeConfirm();
            }
        }
        // Request code 7 covers every setup screen started from here; RESULT_OK is passed up and
        // this screen closes, while any other result leaves it open for another attempt.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, null);
            finish();
        }
    }

    private void goToHubSettings(String serialHub, String hubName) {
        Intent intent = new Intent(QrCodeView.this, NewHubSettings.class);
        if (serialHub != null) {
            intent.putExtra("EXTRA_SESSION_SERIALHUB", serialHub);
        }
        if (hubName != null) {
            intent.putExtra("EXTRA_SESSION_HUBNAME", hubName);
        }
        startActivityForResult(intent, 7);
    }

    //GUI
    //--------------------------------------------------------------------------------------------------------------------------------------------

    private void setUpGui() {
        //Set Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //inflate action bar
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        // The title and back views come from the custom action bar layout, which sits in the
        // activity window, so findViewById on the activity reaches them.
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_qrcode);
        backicon = (TextView) findViewById(R.id.back);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        // The icon font draws glyph text on the back, serial and lock views; the regular font is
        // used for ordinary labels.
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        iconSeriale = (TextView) findViewById(R.id.iconSeriale);
        inputSeriale = (EditText) findViewById(R.id.editSeriale);
        btnConferma = (TextView) findViewById(R.id.btnSeriale);
        btnReadQrcode = (TextView) findViewById(R.id.btnReadQrcode);
        iconSeriale.setTypeface(icon);
        backicon.setTypeface(icon);
        inputSeriale.setTypeface(font);
        btnConferma.setTypeface(font);
        lblAction.setTypeface(font);
        btnReadQrcode.setTypeface(font);
    }

    private void activeConfirm() {
        // Only the look and the flag change; the click listener stays attached and checks
        // confirmActive itself.
        btnConferma.setBackgroundResource(R.drawable.btn_selector);
        btnConferma.setTextColor(res.getColor(R.color.colorBlackBeninca));
        confirmActive = true;
    }

    private void deactiveConfirm() {
        btnConferma.setBackgroundColor(res.getColor(R.color.colorDisabled));
        btnConferma.setTextColor(res.getColor(R.color.colorTextDisabled));
        confirmActive = false;
    }

    private void parseInfo(Cmd.RInfo info) {
    }
}
