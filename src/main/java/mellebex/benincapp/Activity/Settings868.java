/*
 * Edits one device that belongs to a hub. onCreate reads the hub serial, list position, device id
 * and channel from the launching intent and resolves the hub and device through
 * ExpandableListDataHubHome. It then fills the name, category and command fields, and restores the
 * favourite, GPS, critical, state-notification and widget options from their preference stores.
 * Saving and deleting branch on the hub type: hubs of type 0 get a direct MySocket command, while
 * other hubs go through a REST call built from the web-service URL resources. The local preference
 * lists are rewritten after a successful save or delete. The oncreating and widgetStartCHeck flags
 * stop checkbox listeners from reacting while onCreate sets the initial state.
 */
package mellebex.benincapp.Activity;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import mellebex.benincapp.Activity.Widget.NewAppWidget;
import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.Protocols;
import mellebex.benincapp.Gps.GPSTracker;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.DeviceToServer;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.GpsDeviceObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.NotificationPojo;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestAddDevice;
import mellebex.benincapp.RestConsumer.AsyncRestRemove;
import mellebex.benincapp.Session.CriticPreferences;
import mellebex.benincapp.Session.GpsPreferences;
import mellebex.benincapp.Session.NotificationPreferences;
import mellebex.benincapp.Session.Preferred;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.Position_tutorial;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;
import mellebex.benincapp.Utils.Validation;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most methods read the view fields bound in setUpGui and the hub and device resolved in onCreate
 * directly. Both must be set before any listener, save or delete path runs.
 */
public class Settings868 extends BaseActivity {

    Activity activity;
    Resources res;
    Typeface custom_font;
    Typeface icon;
    Typeface iconB;

	TextView btnGps;
	EditText etxtNomeDisp;
	CheckBox chB_preferito;
	CheckBox chB_gps;
    CheckBox chB_Critico;
	LinearLayout lyPreferito;
	LinearLayout lyGps;
	LinearLayout lyMetri;
    TextView etxGpsMetri;
    LinearLayout linearMetri;
    LinearLayout lyEnableGpsNoNot;
    CheckBox chB_gps_NONOt;

    LinearLayout lyTemporized;
    LinearLayout lyTemporized2;
    LinearLayout lyEnableGps;
	TextView backicon;
	TextView checkOkicon;
	TextView lblAction;
	TextView iconNomeDisp;
	TextView iconTemporized;
    TextView iconDelete;
	/**
	 * Holds the index of the device in the hub's device list. It is -1 when the extra is missing,
	 * which makes onCreate close the screen, and -99 selects lookup by device id and channel in
	 * getDispFromSession.
	 */
	int expListPos;
    /**
     * Read only by getDispFromSession, and only when expListPos is -99; like the channel below it
     * defaults to -1 when the extra is absent.
     */
    int session_devId;
    int session_canale;
	String serialHub;
	String pinHub;
	/**
	 * Key used in NotificationPreferences for this device's state notifications. It is built as
	 * serial, then device id, then "_DEV"; for example, serial "H1" and id 12 give "H112_DEV".
	 */
	String statotag;
	TextView txtGps;
	TextView iconCategory;
	TextView iconComm;
	TextView txtPreferito;
    TextView arrowSpinnerComm;
    TextView arrowSpinnerCat;
    TextView lblMetri;
    TextView latlon;
    TextView lblCritico;

    LinearLayout lyAddToWidget;
    LinearLayout lyNotStato;
    TextView lblNotificheStato;
    CheckBox chB_NotificheStato;
    CheckBox chB_Widget;

    GPSTracker gps;


    /**
     * The device being edited. The type-0 save path and the successful server save both write the
     * new name, category and parameters into this object in place.
     */
    DispoObj dispositivo;
    /**
     * Set only for hubs that are not type 0. The server branch of save reads id, serial, type and
     * channel from it rather than from dispositivo.
     */
    DispoObj storedDisp;//dispositivo grezzo da db
    HubObj hub;
    Spinner spinnerCat;
    Spinner spinnerComm;
    /**
     * True for device type 4. It hides the device-type rows and keeps the timed rows hidden
     * through setTemporizzato.
     */
    boolean isSerial;
    /**
     * Formats coordinates to four decimals, so 45.123456 becomes "45.1235". The separator follows
     * the default locale, which is why saveGpsPref swaps commas for dots when it parses the shown
     * text back.
     */
    DecimalFormat precision = new DecimalFormat("0.0000");
    EditText etxtTemporized;
    /**
     * Set by the GPS button and reset by setGpsFunction, so a location is read only after an
     * explicit click.
     */
    Boolean updateLatLon = false;
    /**
     * lat and lon stay null until setGpsFunction gets a fix. saveGpsPref then falls back to the
     * coordinates shown in latlon.
     */
    Double lat;
    Double lon;
    int PERMISSION_REQUEST_COARSE_LOCATION = 120;
    /**
     * Static, but replaced in every onCreate. All preference keys written here ("preferiti",
     * "wids", "gpsDevices", "critDevices", "NotificationsDevices") go through it.
     */
    private static SavePreferences pref;

    /**
     * Stays true from the start of onCreate until its last line. During that time the GPS and
     * auto-command checkbox listeners return at once, so restoring saved state neither asks for
     * permissions nor opens the confirmation dialog.
     */
    boolean oncreating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings868);

        // This must be set before any checkbox is restored further down, because setChecked fires
        // the listeners registered below.
        oncreating = true;


        activity = Settings868.this;
        res = getResources();
        // Must exist before isWidget runs in onCreate and before the widget checkbox listener can
        // call controlWidget.
        pref = new SavePreferences(this, getString(R.string.PrefsName));
		// Binds the views and fonts. It has to run before setUpSpinner, whose selection listeners
		// write into iconCategory and iconComm and toggle the timed rows bound here.
		setUpGui();
        // The tracker is kept for the activity's lifetime; setGpsFunction reads it and stops it
        // after a successful fix.
        gps = new GPSTracker(this);
		setUpSpinner();


		checkOkicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
		backicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});


        // Delete needs a confirmation dialog. In demo mode the screen just closes with RESULT_OK,
        // and checkPermission(true) stops read-only users of type-2 hubs with a toast.
        iconDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(Constants.demo){
                    Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK, null);
                    finish();
                }
                else if (checkPermission(true)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
                    dialog.setTitle(res.getString(R.string.titleDeleteDispDialog));
                    dialog.setMessage(res.getString(R.string.messageDeleteDispDialog));
                    dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Type-0 hubs delete over the socket, and the call returns its
                            // response directly. On CMD_OK the device is dropped from the
                            // in-memory hub list, its critical flag is cleared, the favourites
                            // list is written back, and the screen finishes with RESULT_OK. Any
                            // other result keeps the screen open with an error toast.
                            if (hub.getTypeHub() == 0) {
                                Cmd.BaseResponseCommand resCmd = MySocket.deleteDev(serialHub, Constants.userId, pinHub, dispositivo.getIdDevice());
                                if (resCmd != null) {
                                    if (resCmd.result == Protocols.CMD_OK) {
                                        ExpandableListDataHubHome.removeDisp(serialHub,dispositivo.getIdDevice());
                                        String preferiti = new Gson().toJson(Preferred.getPreferiti());
                                        saveCritcPref(false);
                                        pref.save("preferiti", preferiti);
                                        setResult(RESULT_OK, null);
                                        finish();
                                    } else {
                                        UtilFunctions.sendToastError(activity, getString(R.string.error_Delete433));
                                    }
                                } else {
                                    UtilFunctions.sendToastError(activity, getString(R.string.error_Delete433));
                                }
                            } else
                            {
                                // Other hubs clear the local notification, critical, widget and
                                // favourite entries first, then start AsyncRestRemove with the
                                // notification JSON. This branch does not finish the activity
                                // itself; handling the response is up to AsyncRestRemove.
                                AsyncRestRemove restRemove = new AsyncRestRemove(activity);
                                // These locals shadow the hub and serialHub fields. The hub is
                                // fetched again from the shared map using the field serial.
                                HubObj hub = ExpandableListDataHubHome.getData().get(serialHub);
                                DispoObj dispRemoved = dispositivo;
                                String serialHub = hub.getSerial();
                                saveNotificationPref(false);
                                saveCritcPref(false);
                                saveWidget(false);
                                savePref(false);
                                // The notification payload is taken after the local notification
                                // entry for this device has been removed above.
                                NotificationPojo notificationToServer = Functions.getNotification();
                                String jsonNot = new Gson().toJson(notificationToServer);
                                int id  = dispRemoved.getIdDevice();

                                // The pin is added as a query parameter only when it is non-empty.
                                // The URL is base, then device path, "/serial/id", then optionally
                                // "?pin=".
                                if(hub.getPin() != null && !hub.getPin().isEmpty())
                                {
                                    restRemove.execute(Settings868.this.res.getString(R.string.uriWebService) +
                                                    Settings868.this.res.getString(R.string.uri_Device) +"/"+serialHub
                                                    +"/"+ id + "?pin="+hub.getPin()
                                            , jsonNot);
                                }
                                else {
                                    restRemove.execute(Settings868.this.res.getString(R.string.uriWebService) +
                                                    Settings868.this.res.getString(R.string.uri_Device) + "/"+serialHub
                                                    +"/"+id
                                            , jsonNot);

                                }


                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            }
        });

        // Outside onCreate, ticking this box unchecks the critical box, because the two options
        // exclude each other, and asks for confirmation. "Yes" leaves it ticked and "no" unticks
        // it. The dialog cannot be cancelled, so one of the two must be chosen.
        chB_gps_NONOt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if(oncreating)
                {
                    return;
                }
                else if(isChecked)
                {
                    // This fires the critical listener with false, which does nothing, so the two
                    // listeners do not loop.
                    chB_Critico.setChecked(false);
                    LayoutInflater.from(activity);

                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);

                    String yes = getResources().getString(R.string.gps_no_not_si);
                    String no = getResources().getString(R.string.gps_no_not_no);
                    String message = getResources().getString(R.string.gps_no_not_msg);
                    String title = getResources().getString(R.string.gps_no_not_title);
                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    chB_gps_NONOt.setChecked(true);

                                }
                            })
                            .setNegativeButton(no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    chB_gps_NONOt.setChecked(false);

                                }
                            }).setMessage(message).setTitle(title);


                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();
                    // Fonts are applied after show() because the dialog's decor view is created
                    // only when it is shown.
                    UtilFunctions.setFonts(alertDialog.getWindow().getDecorView(), activity);

                }
            }
        });

        // This listener is not guarded by oncreating. When onCreate restores a critical device, it
        // clears the auto-command box restored just before it, and that box's own listener returns
        // early during onCreate.
        chB_Critico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    chB_gps_NONOt.setChecked(false);
                }
            }
        });

		// On Android 10 and later, the GPS section opens only when both fine and background
		// location are granted. Otherwise the box is reset, which re-enters this listener with
		// false and hides the section, and the tutorial dialog is shown. On older versions, fine
		// location is requested with code 1 and onRequestPermissionsResult continues from there.
		chB_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
                if(oncreating)
                {
                    return;
                }
				if (isChecked)
				{
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        {
                            setVisibleGps(chB_gps.isChecked());
                        }
                        else
                        {
                            chB_gps.setChecked(false);
                            showRichiestaBackground();
                        }
                    }else
                        {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }

				}
				else
				{
                    setVisibleGps(chB_gps.isChecked());

                }

			}

		});

		// The flag is set first because setGpsFunction does nothing unless it is true.
		btnGps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                updateLatLon = true;
                setGpsFunction();
			}
		});

		// Every extra falls back to -1 or null, and onCreate's branches below then treat the
		// launch as invalid.
		Intent i = getIntent();
		this.expListPos = i.getIntExtra("EXTRA_SESSION_EXPLISTPOS", -1);
		this.serialHub = i.getStringExtra("EXTRA_SESSION_SERIALHUB");
		this.session_devId = i.getIntExtra("EXTRA_SESSION_DEVID", -1);
		this.session_canale = i.getIntExtra("EXTRA_SESSION_CANALE", -1);

        ExpandableListDataHubHome.getData();
        try {
            // Everything up to the field setup is wrapped so that any failure closes the screen
            // with a read-error toast. That includes a null hub being dereferenced on the type
            // check or a list index out of range.
            hub = ExpandableListDataHubHome.getHub(serialHub);
            if(hub != null)
            {
                pinHub = hub.getPin();
            }
            // In demo mode the command index is param1 as stored, and the timed text is param2
            // unless it is negative.
            if (serialHub != null && expListPos != -1 && Constants.demo) {
                dispositivo = getDispFromSession();
                settingDevValues(dispositivo.getName(), dispositivo.getCategory(), String.valueOf(dispositivo.getParam1()),
                        (dispositivo.getParam2() < 0) ? null : String.valueOf(dispositivo.getParam2()));

            }else if (serialHub != null && expListPos != -1 && hub.getTypeHub() == 0)
            {
                // For type-0 hubs param1 is stored one-based, because save writes position + 1, so
                // it is shifted back. The timed text is filled only for index 0; for example
                // param1 1 and param2 30 give index 0 and "30".
                dispositivo = getDispFromSession();

                settingDevValues(dispositivo.getName(), dispositivo.getCategory(), String.valueOf(dispositivo.getParam1() - 1)
                        , (dispositivo.getParam1()-1 == 0)?  String.valueOf(dispositivo.getParam2()):"");
            }
            else if (serialHub != null && expListPos != -1) {
                dispositivo = getDispFromSession();
                // For hubs that are not type 0, the device is read again by id into storedDisp. save()
                // builds the server payload from storedDisp, so the screen closes when storedDisp cannot be found.
                storedDisp = ExpandableListDataHubHome.getDeviceFromDevId(serialHub, dispositivo.getIdDevice());
                if (storedDisp != null) {
                    // param2 is always copied into the timed field here. The field stays hidden
                    // unless the command spinner ends on position 0.
                    settingDevValues(storedDisp.getName(), storedDisp.getCategory(), String.valueOf(storedDisp.getParam1() - 1), String.valueOf(storedDisp.getParam2()));
                } else {
                    UtilFunctions.sendToastError(activity, res.getString(R.string.error_Read868));
                    finish();
                }
            } else {
                UtilFunctions.sendToastError(activity, res.getString(R.string.error_Read868));
                finish();
                return;
            }
        }catch (Exception e)
        {
            Toast.makeText(activity, getString(R.string.error_Read868), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Built after the lookup so that it uses the resolved device id.
        statotag = serialHub + dispositivo.getIdDevice()+"_DEV";
        try {
            // Device ids of 400 and above set the flag that both socket save calls pass through.
            is485 = dispositivo.getIdDevice() >= 400;
        } catch (Exception e){ is485 = false; }

        // A device already in the favourites list starts with its box ticked; removal happens only
        // through savePref(false).
        if(hub != null)
        {
            if (Preferred.isPreferred(dispositivo, serialHub))
            {
                chB_preferito.setChecked(true);
            }
        }

        if(hub != null)
        {
            // A monitored device gets back its auto-command choice, distance and formatted
            // coordinates. Ticking chB_gps here skips the permission flow because oncreating is
            // still true. If reading the stored values throws, the fields keep their defaults, but
            // the GPS rows are still shown.
            if(GpsPreferences.isMonitored(dispositivo , serialHub) )
            {
                GpsDeviceObj gpsDev = GpsPreferences.getGpsDevice(dispositivo, serialHub);
                chB_gps_NONOt.setChecked(gpsDev.isAutoCmd());
                try{
                    etxGpsMetri.setText(String.valueOf(gpsDev.getDistanceToOpen()));
                    latlon.setText(precision.format(gpsDev.getLat()) + " - " + precision.format(gpsDev.getLon()));
                    chB_gps.setChecked(true);

                }
                catch (Exception e){}
                setVisibleGps(true);
                lyEnableGps.setVisibility(View.VISIBLE);

            }
        }

        if(hub != null)
        {
            // This runs after the GPS restore. If a device is stored as both critical and
            // auto-command, the critical listener unticks the auto-command box, so critical wins
            // on screen.
            if(CriticPreferences.isCritic(dispositivo , serialHub) )
            {
                chB_Critico.setChecked(true);
            }
        }


        if(hub != null )
        {
            // Type-0 hubs get no widget option. State notifications are hidden for type-0 hubs and
            // for user role 2, and shown with their stored state otherwise.
            if(hub.getTypeHub() == 0)
            {
                lyAddToWidget.setVisibility(View.GONE);
            }
            if(hub.getUserRole() == 2 || hub.getTypeHub() == 0)
            {
                lyNotStato.setVisibility(View.GONE);
            }
            else {
                lyNotStato.setVisibility(View.VISIBLE);
                if(NotificationPreferences.getNotDevices().contains(statotag))
                {
                    chB_NotificheStato.setChecked(true);
                }
                else {
                    chB_NotificheStato.setChecked(false);
                }

            }


            // The flag stops the widget listener from calling controlWidget while the stored state
            // is restored. Otherwise a device already on the widget could be unticked once three
            // entries exist.
            widgetStartCHeck = true;
            chB_Widget.setChecked(isWidget());
            widgetStartCHeck = false;
        }

        // type 4 is a serial switch device
        isSerial = (dispositivo.getType() == 4)? true : false ;

        // isSerial is set before this call. setTemporizzato also checks it, so later spinner
        // callbacks cannot show the timed rows again for type-4 devices.
        if(isSerial)
        {
            setTemporizzato(false);
            findViewById(R.id.lytypedev).setVisibility(View.GONE);
            findViewById(R.id.lytypedev2).setVisibility(View.GONE);

        }
        // Cleared last so that from here on user changes go through the listeners' permission and
        // confirmation logic.
        oncreating = false;


	}

	/**
	 * Shows the Position_tutorial dialog with the GPS help text. It is used when the Android 10+
	 * location permissions are not both granted.
	 */
	private void showRichiestaBackground() {
        FragmentManager fm = getSupportFragmentManager();
        String help = getResources().getString(R.string.setting_disp_txtGps);
        Position_tutorial pt = Position_tutorial.newInstance(help,this );
        pt.show(fm, "fragment_instructions");
    }

    /**
     * A position of -99 means look the device up by id and channel. Any other value indexes the
     * hub's device list directly, which throws if the hub is null or the index is out of range;
     * onCreate catches both.
     */
    private DispoObj getDispFromSession() {
        DispoObj dis;
        if(expListPos == -99)
        {
            dis = ExpandableListDataHubHome.getDispositivoFromDevId(this.serialHub, this.session_devId, this.session_canale);
        }
        else
        {
            dis = hub.getDispositivi().get(this.expListPos);
        }
        return dis;
    }

    /**
     * The timed rows show only for a timed command on a non-serial device. A type-4 device on
     * position 0 therefore keeps them hidden.
     */
    public void setTemporizzato(boolean timed)
    {
        boolean isVisible = timed && (!isSerial);

        if(isVisible){
            lyTemporized.setVisibility(View.VISIBLE);
            lyTemporized2.setVisibility(View.VISIBLE);
        }
        else{
            lyTemporized.setVisibility(View.GONE);
            lyTemporized2.setVisibility(View.GONE);
        }
    }

	/**
	 * In demo mode save just closes the screen. With valid input and permission, the update goes
	 * to the hub or the server depending on hub type. The last branch is reached when the input is
	 * valid but checkPermission refuses. It stores only the local favourite, GPS, critical and
	 * widget choices and sets no result, so the caller receives the default cancelled result.
	 */
	public void save() {

        if(Constants.demo){
            Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, null);
            finish();
        }
        else if ( (validateInput() && validateGpsInformation()) && checkPermission(false)){
            // The device object is updated before the command is sent, whatever the outcome.
            // param1 is the spinner position + 1, and param2 is the timed value or -1.
            if (hub.getTypeHub() == 0) {
                dispositivo.setName(etxtNomeDisp.getText().toString());
                dispositivo.setCategory((int) spinnerCat.getSelectedItemId());
                dispositivo.setParam1(spinnerComm.getSelectedItemPosition() + 1);
                dispositivo.setParam2((spinnerComm.getSelectedItemPosition() == 0) ? Integer.valueOf(etxtTemporized.getText().toString()) : -1);

                // A sibling shares this device's serial on the other channel, and save868 sends
                // both channels in channel order. If the sibling is channel 1, its name and
                // parameters come first; otherwise this device's come first. Without a sibling,
                // save868_single sends only this channel.
                DispoObj disAccopiato = ExpandableListDataHubHome.getSibling(serialHub, dispositivo.getSerial(), dispositivo.getIdDevice());
                Cmd.BaseResponseCommand resCmd;
                if (disAccopiato == null){
                    resCmd = MySocket.save868_single(serialHub, dispositivo.getCanale(), Constants.userId, pinHub, dispositivo.getSerial(), etxtNomeDisp.getText().toString(), spinnerComm.getSelectedItemPosition() + 1,
                            (spinnerComm.getSelectedItemPosition() == 0) ? Integer.valueOf(etxtTemporized.getText().toString()) : -1,
                            spinnerCat.getSelectedItemPosition(), dispositivo.getIdDevice(), is485);
                }else if (disAccopiato.getCanale() == 1){
                    resCmd = MySocket.save868(serialHub, Constants.userId, pinHub, dispositivo.getSerial(), disAccopiato.getName(), etxtNomeDisp.getText().toString(),
                            disAccopiato.getParam1(),spinnerComm.getSelectedItemPosition() + 1,disAccopiato.getParam2(), (spinnerComm.getSelectedItemPosition() == 0) ?
                                    Integer.valueOf(etxtTemporized.getText().toString()) : -1, disAccopiato.getCategory(), spinnerCat.getSelectedItemPosition() , disAccopiato.getIdDevice(), dispositivo.getIdDevice(), is485);
                 }else{
                    resCmd = MySocket.save868(serialHub, Constants.userId, pinHub, dispositivo.getSerial(), etxtNomeDisp.getText().toString(), disAccopiato.getName(),
                            spinnerComm.getSelectedItemPosition() + 1, disAccopiato.getParam1(),  (spinnerComm.getSelectedItemPosition() == 0) ? Integer.valueOf(etxtTemporized.getText().toString()) : -1,
                            disAccopiato.getParam2(), spinnerCat.getSelectedItemPosition(), disAccopiato.getCategory(), dispositivo.getIdDevice(), disAccopiato.getIdDevice(),  is485);
                 }

                // A null response or any result other than CMD_OK shows the save-error toast and
                // leaves the screen open.
                if (resCmd != null) {
                    if (resCmd.result == Protocols.CMD_OK) {
                        // Marks the shared hub data for refresh. saveWidget(false) drops any
                        // widget entry, since type-0 hubs have no widget option.
                        ExpandableListDataHubHome.requestUpdate = true;
                        savePref(chB_preferito.isChecked());
                        saveCritcPref(chB_Critico.isChecked());
                        setResult(RESULT_OK, null);
                        saveWidget(false);

                        finish();
                    } else {
                        Toast.makeText(activity, getString(R.string.error_Save433), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.error_Save433), Toast.LENGTH_SHORT).show();
                }
            } else {
                // The notification preference is stored before the request and is kept even if the
                // server refuses.
                saveNotificationPref(chB_NotificheStato.isChecked());
                DeviceToServer dispServer = new DeviceToServer();
                dispServer.setDeviceId(storedDisp.getIdDevice());
                dispServer.setSerial(String.valueOf(storedDisp.getSerial()));
                dispServer.setNameDevice(etxtNomeDisp.getText().toString());
                // For an ArrayAdapter the item id equals the position, so this matches the
                // category index the socket path sends.
                dispServer.setIdCategory((int) spinnerCat.getSelectedItemId());
                dispServer.setTypeDeviceId(storedDisp.getType());
                dispServer.setCanale(storedDisp.getCanale());

                // Serial devices send "-1" for both parameters. Other devices send position + 1
                // and add param2 only for the timed command, leaving it unset otherwise.
                if (storedDisp.getType() == 4) {
                    dispServer.setParam1("-1");
                    dispServer.setParam2("-1");
                } else {
                    dispServer.setParam1(String.valueOf(spinnerComm.getSelectedItemPosition() + 1));
                    if ((spinnerComm.getSelectedItemPosition() == 0))
                        dispServer.setParam2(etxtTemporized.getText().toString());
                }


                NotificationPojo notificationToServer = Functions.getNotification();
                dispServer.setNotificationModel(notificationToServer);
                String json = new Gson().toJson(dispServer);


                // A missing hub builds the same URL as a hub with no pin.
                String url = "";
                if(hub != null)
                {
                    if(hub.getPin() != null && !hub.getPin().isEmpty())
                    {
                        url = res.getString(R.string.uriWebService) + res.getString(R.string.uri_AddDevice) + "/" + serialHub + "?pin="+hub.getPin();
                    }
                    else
                    {
                        url = res.getString(R.string.uriWebService) + res.getString(R.string.uri_AddDevice) + "/" + serialHub;
                    }
                }
                else {
                    url = res.getString(R.string.uriWebService) + res.getString(R.string.uri_AddDevice) + "/" + serialHub;
                }


                String stringResult;
                boolean result = false;
                try {
                    AsyncRestAddDevice asyncRestAddDevice = new AsyncRestAddDevice(activity);
                    // waits for the server response before saving locally
                    stringResult = asyncRestAddDevice.execute(new String[]{url, json, null}).get();
                    // Only the exact string "true" counts as success, and any other answer keeps
                    // the screen open with a toast. A null answer or a failed request ends in the
                    // catch, which logs and shows the save error.
                    result = stringResult.equals("true") ? true : false;
                    // After the server accepts, the local copies are brought in line: device
                    // fields, favourites, GPS entry, critical flag and widget entry.
                    if (result) {
                        dispositivo.setName(etxtNomeDisp.getText().toString());
                        dispositivo.setCategory((int) spinnerCat.getSelectedItemId());
                        dispositivo.setParam1(spinnerComm.getSelectedItemPosition() + 1);
                        dispositivo.setParam2((spinnerComm.getSelectedItemPosition() == 0) ? Integer.valueOf(etxtTemporized.getText().toString()) : -1);
                        savePref(chB_preferito.isChecked());

                        // An empty distance becomes 1. That can only reach here with GPS unticked,
                        // because validateGpsInformation rejects an empty distance when GPS is on.
                        saveGpsPref(chB_gps.isChecked(), Integer.valueOf((etxGpsMetri.getText().toString().isEmpty())? "1": etxGpsMetri.getText().toString()));
                        saveCritcPref(chB_Critico.isChecked());
                        setResult(RESULT_OK, null);
                        saveWidget(chB_Widget.isChecked());
                        finish();
                    } else {
                        Toast.makeText(activity, getString(R.string.error_Read433), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (Constants._LOG)
                        Log.d("beninca", e.toString());
                    Toast.makeText(activity, getString(R.string.error_Save433), Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if((validateGpsInformation() && validateInput() )){
            savePref(chB_preferito.isChecked());
            saveGpsPref(chB_gps.isChecked(), Integer.valueOf((etxGpsMetri.getText().toString().isEmpty())? "1": etxGpsMetri.getText().toString()));
            saveCritcPref(chB_Critico.isChecked());
            saveWidget(chB_Widget.isChecked());
            finish();
        }

    }

    /**
     * Shows or hides the four GPS detail rows together. The row holding the GPS checkbox itself,
     * lyEnableGps, is handled separately.
     */
    private void setVisibleGps(boolean isVisible) {
        if(isVisible)
        {
            lyGps.setVisibility(View.VISIBLE);
            lyMetri.setVisibility(View.VISIBLE);
            linearMetri.setVisibility(View.VISIBLE);
            lyEnableGpsNoNot.setVisibility(View.VISIBLE);
        }
        else
            {
            lyGps.setVisibility(View.GONE);
            lyMetri.setVisibility(View.GONE);
            linearMetri.setVisibility(View.GONE);
            lyEnableGpsNoNot.setVisibility(View.GONE);
        }

    }

    /**
     * Reads a location only after the button click. A missing fix, or one whose latitude or
     * longitude is exactly 0, gives a hint toast instead. After a good fix the coordinates are
     * stored in lat and lon, shown with four decimals, and the tracker is stopped.
     */
    private boolean setGpsFunction()
    {
        if (updateLatLon)
        {
            updateLatLon = false;
            Location location = gps.getLocation();
            if (gps.canGetLocation() && location != null && (gps.getLatitude() != 0) && (gps.getLongitude() != 0))
            {
                latlon.setError(null);
                lat = gps.getLatitude();
                lon = gps.getLongitude();
                latlon.setText(precision.format(lat) + " - " + precision.format(lon));
                gps.stopUsingGPS();
                return true;
            }
            else
            {
                UtilFunctions.sendToastNormal(activity, getResources().getString(R.string.setting_disp_txtGps));
            }
        }
        return false;
    }

    /**
     * Code 1 comes from the pre-Android 10 request in the GPS listener. If permission is granted
     * and the box is still ticked, the GPS rows are shown and the device's location settings are
     * checked. A denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(chB_gps.isChecked())
                    {
                        setVisibleGps(chB_gps.isChecked());
                        askGPsAcc();
                    }
                    else
                    {
                        setVisibleGps(chB_gps.isChecked());

                    }
                } else {
                    UtilFunctions.sendToastNormal(activity,activity. getString(R.string.error_noGPSPermission) );

                }
            }
        }
    }


    /**
     * Checks whether the device's location settings meet a high-accuracy request. When they can be
     * fixed, the system resolution dialog is started with request code 1. When no change is
     * possible, or the resolution cannot start, nothing further happens.
     */
    public void askGPsAcc() {

        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {

                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);


                    // All location settings are satisfied. The client can initialize location requests here.
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // requesting gps enabled
                                resolvable.startResolutionForResult(
                                        Settings868.this,
                                        1);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }

            }
        });



    }




	/**
	 * The device is added only when it is not already a favourite, which avoids duplicates.
	 * Removal is unconditional. The whole favourites list is then written to "preferiti".
	 */
	public void savePref(boolean add) {

        if (add)
        {
            if (!Preferred.isPreferred(dispositivo, serialHub)) {
                Preferred.addPref(dispositivo.getIdDevice(), dispositivo.getType(), serialHub);
            }
        } else {
            Preferred.removePref(dispositivo.getIdDevice(), serialHub);

        }
        String preferiti = new Gson().toJson(Preferred.getPreferiti());

        pref.save("preferiti", preferiti);



	}

	/**
	 * Must run after setContentView. It loads the text font and two icon fonts from assets,
	 * installs the custom black action bar, and binds the views that the rest of the class reads
	 * from fields.
	 */
	private void setUpGui() {

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        iconB = Typeface.createFromAsset(getAssets(), "fonts/iconFont.ttf");


        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);

        lblAction.setText(R.string.title_activity_setting_disp);
        checkOkicon = (TextView) findViewById(R.id.checkOk);
        checkOkicon.setVisibility(View.VISIBLE);
        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(custom_font);
        checkOkicon.setTypeface(icon);
        backicon.setTypeface(icon);
        Button gpsinfoIcon = ((Button) findViewById(R.id.btn_gpsinfoIcon));
        gpsinfoIcon.setTypeface(icon);


        iconCategory = (TextView) findViewById(R.id.iconCategory);
        arrowSpinnerCat = (TextView) findViewById(R.id.arrowSpinnerCat);
		iconNomeDisp = (TextView) findViewById(R.id.iconNomeDisp);
		iconComm = (TextView) findViewById(R.id.iconComm);
        arrowSpinnerComm = (TextView) findViewById(R.id.arrowSpinnerComm);
        lyTemporized = (LinearLayout) findViewById(R.id.lyTemporized);
        lyTemporized2 = (LinearLayout) findViewById(R.id.lyTemporized2);
        lyEnableGps = (LinearLayout) findViewById(R.id.lyEnableGps);


        lyPreferito = (LinearLayout) findViewById(R.id.lyPreferito);
        lyGps = (LinearLayout) findViewById(R.id.lyGps);


		iconTemporized = (TextView) findViewById(R.id.iconTemporized);
		btnGps = (TextView) findViewById(R.id.btnGps);
		chB_gps = (CheckBox) findViewById(R.id.chB_gps);

		chB_preferito = (CheckBox) findViewById(R.id.chB_preferito);
        chB_Critico = (CheckBox) findViewById(R.id.chB_Critico);
        etxtTemporized = (EditText) findViewById(R.id.etxtTemporized);

		txtGps = (TextView) findViewById(R.id.txvgps);
		txtPreferito = (TextView) findViewById(R.id.txvpreferito);

        linearMetri = (LinearLayout) findViewById(R.id.linearMetri);
        lyEnableGpsNoNot = (LinearLayout) findViewById(R.id.lyEnableGpsNoNot);
        lblCritico = (TextView) findViewById(R.id.txvCritico);


        iconCategory.setTypeface(iconB);
        arrowSpinnerCat.setTypeface(icon);
		iconNomeDisp.setTypeface(icon);
		iconComm.setTypeface(icon);
        iconTemporized.setTypeface(icon);
		iconComm.setTypeface(icon);
        arrowSpinnerComm.setTypeface(icon);
		iconTemporized.setTypeface(icon);
        iconDelete = (TextView)  findViewById(R.id.iconDelete);

		etxtNomeDisp = (EditText) findViewById(R.id.etxtNomeDisp);
        iconDelete.setTypeface(icon);

		etxtNomeDisp.setTypeface(custom_font);
		etxtTemporized.setTypeface(custom_font);
		btnGps.setTypeface(custom_font);
		txtGps.setTypeface(custom_font);
		txtPreferito.setTypeface(custom_font);


        lyMetri = (LinearLayout) findViewById(R.id.lyMetri);
        etxGpsMetri = (TextView) findViewById(R.id.etxGpsMetri);
        lblMetri = (TextView) findViewById(R.id.lblMetri);
        latlon = (TextView) findViewById(R.id.latlon);


        lblMetri.setTypeface(custom_font);
		etxGpsMetri.setTypeface(custom_font);
		latlon.setTypeface(custom_font);
        lblCritico.setTypeface(custom_font);

        lyNotStato = (LinearLayout) findViewById(R.id.lyNotificheStato);
        lyAddToWidget = (LinearLayout)  findViewById(R.id.lyAddToWidget);
        lblNotificheStato = (TextView)  findViewById(R.id.lblNotificheStato);
        chB_NotificheStato = (CheckBox) findViewById(R.id.chB_NotificheStato);
        chB_Widget = (CheckBox) findViewById(R.id.chB_AddToWidget);

        chB_gps_NONOt = (CheckBox) findViewById(R.id.chB_gps_NONOt);
        TextView txvgpsNoNot = (TextView) findViewById(R.id.txvgpsNoNot);
        txvgpsNoNot.setTypeface(custom_font);
        TextView lblAddToWidget = ((TextView) findViewById(R.id.lblAddToWidget));
        lblAddToWidget.setTypeface(custom_font);
        lblNotificheStato.setTypeface(custom_font);


        // When the user ticks the box, controlWidget decides whether it stays ticked. If the limit
        // is reached, setChecked(false) re-enters this listener with the box unticked, which does
        // nothing.
        chB_Widget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if ((chB_Widget.isChecked()) && !widgetStartCHeck)
                {
                    chB_Widget.setChecked(controlWidget());
                }

            }
        });


        // Demo mode hides the favourite option.
        if(Constants.demo){
            lyPreferito.setVisibility(View.GONE);
        }


        // The GPS rows are hidden based on the hub last clicked in the list, found through
        // Constants.lastHubClicked. This runs before onCreate reads the intent, so the serial from
        // the intent is not available yet.
        String selectedSerialHub = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        if(selectedSerialHub != null && !selectedSerialHub.isEmpty()){
            HubObj selectedHub = ExpandableListDataHubHome.getHub (selectedSerialHub);

            if(selectedHub != null)
            {
                if(selectedHub.getTypeHub() == 0){
                    setVisibleGps(false);
                    setVisible(false);
                    lyGps.setVisibility(View.GONE);
                    lyEnableGps.setVisibility(View.GONE);

                }

            }
        }



	}

    /**
     * Missing, empty or unparsable "wids" data counts as an empty list. A match needs both the hub
     * serial and the device id; any exception, such as a null hub, logs and returns false.
     */
    private boolean isWidget()
    {
        boolean found  = false;
        try
        {

            String wids = pref.getString("wids");
            JSONArray jarray;
            if(wids == null)
            {
                jarray = new JSONArray();
            }
            else if(wids.isEmpty()){
                jarray = new JSONArray();
            }
            else
            {
                try {
                    jarray = new JSONArray(wids);
                } catch (Exception e) {
                    //failed to import data
                    jarray = new JSONArray();
                }
            }

            for (int i = 0; i < jarray.length(); i++) {
                if (jarray.getJSONObject(i).getString("serialHub").equals(hub.getSerial()) &&
                        (jarray.getJSONObject(i).getInt("idDispo") == dispositivo.getIdDevice())) {
                   found = true;

                }
            }

        }
        catch (Exception e)
        {
            Log.d("TAG", e.toString());

        }
        return found;
    }

    /**
     * At most three widget entries are allowed. With three or more stored, a toast is shown and
     * false is returned. Missing or empty data allows adding, and a parse failure leaves the
     * result true.
     */
    public boolean controlWidget(){
        boolean allowed = true;
        try {
            String wids = pref.getString("wids");
            if(wids == null){
                return true;
            }
            if(wids.isEmpty())
            {
                return true;
            }

            JSONArray array = new JSONArray(wids);
            if(array.length()  >=3 )
            {
                String text = getResources().getString(R.string.add_widget_toast);
                Functions.sendToastError(this,
                        text );
            }
            allowed = (array.length() >=3)? false:true;


        } catch (Exception e) {

        }
        return allowed;
    }

    /**
     * Shows the GPS information text in an OK dialog. The message and button fonts are set after
     * show() because those views exist only once the dialog is displayed.
     */
    public void showgpsinfo(View v)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {}};

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.setting_disp_infogps))

                .setPositiveButton(res.getString(R.string.newcomp_btn_okPopUp), dialogClickListener).show();
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setTypeface(custom_font);

        final Button okBT = (Button) alertDialog.findViewById(android.R.id.button1);
        okBT.setTypeface(custom_font);

    }

	/**
	 * Setting the spinner selections triggers their listeners, which update the icons and the
	 * visibility of the timed rows. indexComm must parse as an integer, and a null timed value
	 * becomes an empty field.
	 */
	private void settingDevValues(String nome, int indexCategory, String indexComm, String inputTemporized) {

		etxtNomeDisp.setText(nome);
		spinnerCat.setSelection(indexCategory);
		spinnerComm.setSelection(Integer.valueOf(indexComm));
		etxtTemporized.setText((inputTemporized == null) ? "" : inputTemporized);
	}

	/**
	 * Both adapters override view creation to apply custom_font. The icon arrays are indexed by
	 * the same position as the label arrays, so each pair must be the same length.
	 */
	private void setUpSpinner() {

		spinnerCat = (Spinner) findViewById(R.id.spinnerCat);
		ArrayAdapter<String> adapterCat = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.device_categories)) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTypeface(custom_font);
				return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setTypeface(custom_font);
				return v;
			}
		};
		adapterCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCat.setAdapter(adapterCat);
		spinnerCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				iconCategory.setText(getResources().getStringArray(R.array.device_categories_icons)[pos]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});

		spinnerComm = (Spinner) findViewById(R.id.spinnerComm);
		ArrayAdapter<String> adapterModo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_868)) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTypeface(custom_font);
				return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setTypeface(custom_font);
				return v;
			}
		};
		adapterModo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerComm.setAdapter(adapterModo);

		spinnerComm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				iconComm.setText(getResources().getStringArray(R.array.type_868_icon)[pos]);
				// Position 0 of the command list is the timed command, the one whose duration save
				// sends as param2.
				if (pos == 0) {
					setTemporizzato(true);
				} else {
					setTemporizzato(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});

	}

	/**
	 * Runs every check rather than stopping at the first failure, so every field error is marked
	 * at once. The name must be non-empty, the timed command needs a value, category position 0 is
	 * rejected, and ticking GPS requires coordinates other than the "-- --" text.
	 */
	public boolean validateInput() {
		boolean valid = false;

        if ((etxtNomeDisp.getText().toString() == null) || (etxtNomeDisp.getText().toString().equals(""))) {
			valid = false;
		} else {
			valid = true;
		}

        if(spinnerComm.getSelectedItemPosition() == 0 && etxtTemporized.getText().toString().isEmpty())
        {
            String message = res.getString(R.string.signup_message_errorEmpty);
            etxtTemporized.setError(message);
            valid = false;
        }
        else
        {
            etxtTemporized.setError(null);
        }

        if (spinnerCat.getSelectedItemPosition() == 0)
        {
            Validation.setSpinnerError(spinnerCat, res.getString(R.string.error_EmptyCategory));
            valid = false;
        }

        if(chB_gps.isChecked() && latlon.getText().equals("-- --"))
        {
            String message = res.getString(R.string.signup_message_errorEmpty);
            latlon.setError(message);
            valid = false;
        }
        else
        {
            latlon.setError(null);
        }

		return valid;
	}//end ValidateInput

    /**
     * With GPS on, the distance must be a positive integer: "0" or an empty field is marked and
     * rejected, while "50" passes. With GPS off, any old error is cleared.
     */
    public boolean validateGpsInformation()
    {
        if(chB_gps.isChecked())
        {
            if(etxGpsMetri.getText().toString().isEmpty() || (Integer.valueOf(etxGpsMetri.getText().toString()) <= 0))
            {
                etxGpsMetri.setError(res.getString(R.string.signup_message_errorEmpty));
                return false;
            }
            else {
                etxGpsMetri.setError(null);
            }
        }
        else {
            etxGpsMetri.setError(null);
        }
        return true;
    }

    /**
     * Refuses only user role 2 on type-2 hubs. The toast appears only when asked for, so the
     * delete path shows it and save silently falls back to local-only storage.
     */
    private  boolean checkPermission(boolean toast)
    {
        if(hub.getTypeHub() == 2)
        {
            if(hub.getUserRole() == 2)
            {

                if(toast)
                {
                    UtilFunctions.sendToastNormal(activity, res.getString(R.string.permissionDenied));

                }

                return false;
            }

        }
        return true;
    }

    /**
     * Rewrites the "wids" array. Adding refreshes the pin, name and category of an existing entry,
     * or appends a new one. Removing copies every other entry into a new array. An update
     * broadcast with all NewAppWidget ids then makes the widgets redraw. Any exception skips the
     * remaining steps, including the broadcast.
     */
    private void saveWidget(boolean add)
    {
        JSONArray jarray;
        try
        {
            String wids = pref.getString("wids");

            if(wids == null)
            {
                jarray = new JSONArray();
            }
            else if(wids.isEmpty()){
                jarray = new JSONArray();
            }
            else
            {
                try {
                    jarray = new JSONArray(wids);
                } catch (Exception e) {
                    //failed to import data
                    jarray = new JSONArray();
                }
            }


                if(add){

                    if(isWidget()){
                        for (int i = 0; i < jarray.length(); i++) {
                            if (jarray.getJSONObject(i).getString("serialHub").equals(hub.getSerial()) &&
                                    (jarray.getJSONObject(i).getInt("idDispo") == dispositivo.getIdDevice())) {

                                    jarray.getJSONObject(i).put("idDispo", dispositivo.getIdDevice());
                                    jarray.getJSONObject(i).put("pinHub", hub.getPin());
                                    jarray.getJSONObject(i).put("serialHub", hub.getSerial());
                                    jarray.getJSONObject(i).put("dispname", dispositivo.getName());
                                    jarray.getJSONObject(i).put("disptype", dispositivo.getCategory());

                                    pref.save("wids", jarray.toString());


                            }
                        }

                    }
                    else{
                        JSONObject obj = new JSONObject();
                        obj.put("idDispo", dispositivo.getIdDevice());
                        obj.put("pinHub", hub.getPin());
                        obj.put("serialHub", hub.getSerial());
                        obj.put("dispname", dispositivo.getName());
                        obj.put("disptype", dispositivo.getCategory());
                        jarray.put(obj);

                        pref.save("wids", jarray.toString());

                    }

                }
                else {

                    JSONArray jarrayCopy = new JSONArray();
                    for (int i = 0; i < jarray.length(); i++) {
                        if (!(jarray.getJSONObject(i).getString("serialHub").equals(hub.getSerial()) &&
                                (jarray.getJSONObject(i).getInt("idDispo") == dispositivo.getIdDevice()))) {


                            jarrayCopy.put(jarray.getJSONObject(i));

                        }
                    }
                    pref.save("wids", jarrayCopy.toString());



                }


            Intent intent = new Intent(this, NewAppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(getApplication())
                    .getAppWidgetIds(new ComponentName(getApplication(), NewAppWidget.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
        }
        catch (Exception e)
        {
        }
    }

    private void saveGpsPref(boolean add, int metri) {

        if (add)
        {
            // A new entry uses lat and lon from setGpsFunction; validateInput's coordinate check
            // means a fix was shown before save gets here.
            if (!GpsPreferences.isMonitored(dispositivo, this.serialHub)) {
                GpsPreferences.addPref(dispositivo.getIdDevice(), dispositivo.getName(), dispositivo.getType(), this.serialHub,
                        lat, lon, metri, hub.getPin() , chB_gps_NONOt.isChecked(), hub.getNameHub());
            }
            else
            {
                // For an existing entry, the shown text is parsed when no new fix was taken.
                // "45,1235 - 9,5678" splits on " - " and, with commas replaced, gives 45.1235 and
                // 9.5678. The old entry is replaced rather than edited.
                Double latSaved = Double.valueOf(latlon.getText().toString().split(" - ")[0].replace(",","."));
                Double lonSaved = Double.valueOf(latlon.getText().toString().split(" - ")[1].replace(",","."));
                GpsPreferences.removeGpsDev(dispositivo.getIdDevice(), this.serialHub);
                GpsPreferences.addPref(dispositivo.getIdDevice(), dispositivo.getName(), dispositivo.getType(), this.serialHub,
                        lat != null?lat:latSaved, lon != null?lon:lonSaved, metri, hub.getPin(), chB_gps_NONOt.isChecked(), hub.getNameHub());

            }


        } else {
            GpsPreferences.removeGpsDev(dispositivo.getIdDevice(), this.serialHub);
        }
        // The full monitored list is written back, and "JustSaved" is set to true.
        String gpsDevices = new Gson().toJson(GpsPreferences.getGpsDevices());

        pref.save("gpsDevices", gpsDevices);

        pref.save("JustSaved",true);


    }


    /**
     * Adds or removes the critical flag for this device in CriticPreferences, then writes the full
     * list to "critDevices".
     */
    private void saveCritcPref(boolean critico) {

        if (critico)
        {
           CriticPreferences.addPref(dispositivo, serialHub);

        } else {
            CriticPreferences.removeCritDev(dispositivo.getIdDevice(), serialHub);
        }
        String critici = new Gson().toJson(CriticPreferences.getCritDevices());

        pref.save("critDevices", critici);

    }

    /**
     * Adds or removes statotag in NotificationPreferences and stores the set as a JSON array under
     * "NotificationsDevices". A failure is swallowed and leaves the stored list unchanged.
     */
    private void saveNotificationPref(boolean add) {
        JSONArray notDevices ;

        try {

            if (add)
            {
                NotificationPreferences.addPref(statotag);

            } else {
                NotificationPreferences.removeNotDev(statotag);
            }

            notDevices= new JSONArray(NotificationPreferences.getNotDevices());

            pref.save("NotificationsDevices", notDevices.toString());
        }
        catch (Exception e){}

    }

    /**
     * Static, so it is shared across instances and set again by each onCreate from the device id.
     */
    static boolean is485;
    /**
     * True only while onCreate restores the widget box, so that restoring it is not treated as a
     * user request to add a widget.
     */
    boolean widgetStartCHeck;
}
