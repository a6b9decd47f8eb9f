/*
 * Adds a device to, or edits one device on, the hub looked up from Constants.lastSerialClicked.
 * With no EXTRA_SESSION_DEVID extra the screen creates a new device; with one, it edits the stored
 * device that has that id. onCreate picks the mode and setUpGui builds the views and their
 * listeners. For a new serial device, the allowed types are then fetched and turned into spinner
 * entries by parseComandoA. Hubs of type 0 are reached through direct MGMySocket calls and other
 * hubs through REST calls, whose replies come back in resApi keyed by command type. Saving also
 * writes favourite, critical, GPS, notification and widget state as JSON into SavePreferences.
 */
package mellebex.benincapp.Activity.ProUp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import mellebex.benincapp.Activity.BaseActivity;
import mellebex.benincapp.Activity.Widget.NewAppWidget;
import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.Protocols;
import mellebex.benincapp.Gps.GPSTracker;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.CritDeviceList;
import mellebex.benincapp.Pojo.Device868Upload;
import mellebex.benincapp.Pojo.DeviceToServer;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.GpsDeviceList;
import mellebex.benincapp.Pojo.GpsDeviceObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.NotificationPojo;
import mellebex.benincapp.Pojo.PreferredsList;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestAddDevice;
import mellebex.benincapp.RestConsumer.AsyncRestRemove;
import mellebex.benincapp.RestConsumer.ThreadGenealWebApi;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MGDeviceActivity extends BaseActivity {

    // region Button & Feld
    TextView txPlus;
    TextView checkOkicon;
    TextView backicon;
    TextView icontype;
    TextView iconCat;
    TextView latlon;

    TextView icoTypedev;
    TextView etxGpsMetri;

    EditText txtNome;
    EditText etxtTemporized;

    CheckBox chB_gps;
    CheckBox chB_Critico;
    CheckBox chB_preferito;
    CheckBox chB_Widget;
    CheckBox chB_NotificheStato;
    CheckBox chB_gps_NONOt;

    LinearLayout lyPreferito;
    LinearLayout lyGps;
    LinearLayout lyEnableGps;
    LinearLayout lyMetri;
    LinearLayout linearMetri;
    LinearLayout lyEnableGpsNoNot;
    LinearLayout lyAddToWidget;
    // endregion

    TextView lblName;

    TextView lblAction;

    /**
     * These fields are static, so they are shared by every instance of this screen. spinTypeDev
     * only gets an adapter once parseComandoA has run, so it is empty in edit mode and until the
     * serial types arrive.
     */
    static Spinner spinCom, spinTypeDev, spinCat1;

    /**
     * Set in onCreate from Constants.lastSerialClicked. Its getTypeHub() value chooses the
     * transport for each command here: 0 means a direct socket call, and any other value means a
     * REST request.
     */
    static HubObj hub;
    /**
     * Stays null while a new device is being created. The save helpers below read it without a
     * check, so their callers only reach them when it is set, in edit mode or behind a dispo !=
     * null test.
     */
    DispoObj dispo;
    /**
     * Set after a successful test, and set to true up front in edit mode.
     */
    boolean testOk = false, isSeriale;

    Activity activity;
    Resources res;

    ActionBar actionBar;
    Typeface custom_font;

    private static SavePreferences pref;
    DecimalFormat precision = new DecimalFormat("0.0000");

    /**
     * Short labels for the lblTypeDev field. The type spinner's listener picks one by the spinner
     * position, not by the type code stored in valueTypeDev.
     */
    String[] devico = {"PP", "O", "C", "P", "S"};
    ArrayAdapter<String> adapterDev;
    /**
     * Type codes 1 to 5, kept in the same order as the spinner labels. It is filled only by
     * parseComandoA, so testDisp and the save handler need that reply before they can read a
     * serial type.
     */
    List<Integer> valueTypeDev;

    GPSTracker gps;
    /**
     * True for the whole of onCreate. The GPS checkbox listeners return early while it is set, so
     * the checkboxes can be filled from stored state without opening dialogs or permission
     * prompts.
     */
    boolean oncreating;
    /**
     * Key used in NotificationPreferences. It is built from the hub's MG serial, the device id and
     * "_DEV", and is only set in edit mode.
     */
    String statotag;

    /**
     * Stays -1 for a new device. A value of 0 or more marks edit mode and decides which buttons
     * onCreate shows.
     */
    int devid;
    public static String IS_SERIALE_INTENT = "isSerial";

    /**
     * Both stay null until setGpsFunction gets a usable reading. saveGpsPref then falls back to
     * the coordinates shown on screen.
     */
    Double lat, lon;
    /**
     * A one-shot request flag. The GPS button sets it, and setGpsFunction clears it before
     * reading, so each tap gives at most one reading.
     */
    Boolean updateLatLon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oncreating = true;
        activity = this;
        setContentView(R.layout.activity_mgl_device);

        gps = new GPSTracker(this);
        res = this.getResources();
        pref = new SavePreferences(this, getString(R.string.PrefsName));
        devid = -1;
        // The hub must be loaded before any branch below, because both the edit and the create
        // paths read it.
        hub = ExpandableListDataHubHome.getHub(Constants.lastSerialClicked);
        if (getIntent().hasExtra("EXTRA_SESSION_DEVID")) {
            devid = getIntent().getIntExtra("EXTRA_SESSION_DEVID", -1);
            dispo = ExpandableListDataHubHome.getDispositivoFromDevId(Constants.lastSerialClicked, devid);
            // The device may no longer be in the hub list. The screen closes before setUpGui,
            // which reads dispo.
            if (dispo == null) {
                finish();
                return;
            }
            // Only devices stored with type 4 go through the serial path. Every other type is
            // handled as a local device with the communication spinner.
            isSeriale = dispo.getType() == 4;
            // For example, MG serial "X1" and device id 3 give the key "X13_DEV".
            // chB_NotificheStato and saveNotificationPref look up and store that key.
            statotag = hub.getMGSerial() + dispo.getIdDevice() + "_DEV";
            testOk = true;
        } else {
            isSeriale = getIntent().getBooleanExtra(IS_SERIALE_INTENT, false);
        }

        // In edit mode the test button is hidden, and the flags area and delete button appear. A
        // new device gets the opposite, so it can be tested before saving.
        if (devid >= 0) {
            findViewById(R.id.btnTest).setVisibility(View.INVISIBLE);
            findViewById(R.id.lyflags).setVisibility(View.VISIBLE);
            findViewById(R.id.btnIconDelete).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnTest).setVisibility(View.VISIBLE);
            findViewById(R.id.lyflags).setVisibility(View.GONE);
            findViewById(R.id.btnIconDelete).setVisibility(View.GONE);
        }

        // setUpGui has to run before the checkbox setup below, because it is the step that finds
        // the CheckBox views.
        setUpGui();

        // The critical box is checked before chB_gps_NONOt. Its listener clears chB_gps_NONOt, and
        // the chB_gps_NONOt listener is muted by oncreating, so stored state can leave both boxes
        // checked after loading.
        if (devid >= 0) {
            chB_preferito.setChecked(Preferred.isPreferred(dispo, hub.getSerial()));
            chB_Critico.setChecked(CriticPreferences.isCritic(dispo, hub.getSerial()));
            chB_Widget.setChecked(isWidget());
            chB_NotificheStato.setChecked(NotificationPreferences.getNotDevices().contains(statotag));

            if (GpsPreferences.isMonitored(dispo, hub.getSerial())) {
                GpsDeviceObj gpsDev = GpsPreferences.getGpsDevice(dispo, hub.getSerial());
                chB_gps_NONOt.setChecked(gpsDev.isAutoCmd());

                // If reading the stored distance or coordinates fails, chB_gps stays unchecked,
                // but the GPS fields below are still made visible.
                try {
                    etxGpsMetri.setText(String.valueOf(gpsDev.getDistanceToOpen()));
                    latlon.setText(precision.format(gpsDev.getLat()) + " - " + precision.format(gpsDev.getLon()));
                    chB_gps.setChecked(true);
                } catch (Exception e) {
                }

                setVisibleGps(true);
            }
        } else {
            // A new serial device needs the list of types the hub allows. The loading panel stays
            // up until parseComandoA or resApi hides it.
            if (isSeriale) {
                showLoading();

                // A type 0 hub is queried on a worker thread, and parseComandoA gets the raw reply
                // there. Other hubs are asked over REST with command type 2, and resApi handles
                // the answer.
                if (hub.getTypeHub() == 0) {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String reply = MGMySocket.getIngressiDisp(hub.getPin(), hub.getIp(), Constants.userId);
                            parseComandoA(reply);
                        }
                    });
                    t.start();
                } else {
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("hub_serial", hub.getMGSerial());
                        jo.put("pin", hub.getPin());

                        String uri = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_SerialDisp);

                        // The reply to this request comes back through resApi with commandType 2.
                        // resApi then passes its ResDescr field to parseComandoA.
                        ThreadGenealWebApi tSerialTypes = new ThreadGenealWebApi(this, uri, jo.toString(), 2, "POST");
                        tSerialTypes.start();
                    } catch (Exception ex) {

                    }
                }
            }
        }

        // Cleared only after every stored value is applied. From here on, checkbox changes count
        // as user actions.
        oncreating = false;
    }

    /**
     * Turns a hub reply of the form {"res": ..., "p": ...} into entries for the serial type
     * spinner. It may run on a worker thread, so each view change goes through runOnUiThread. If
     * the reply is empty, cannot be parsed or has an unknown res code, a toast is shown and the
     * screen closes.
     */
    public void parseComandoA(final String reply) {
        hideLoading();
        boolean ok = false;
        try {
            if (reply != null && !reply.isEmpty()) {
                JSONObject jo = new JSONObject(reply);
                if (jo.getString("res").equals(Constants.proUpOKstring)) {
                    valueTypeDev = new ArrayList<>();
                    List<String> typeLabels = new ArrayList<>();

                    // The first 8 hex characters of p become 4 values. For example, "A0000100"
                    // gives 160, 0, 1 and 0. Only the first and third values are read below, as 8
                    // flags each.
                    String parms = jo.getString("p");
                    int[] bytes = new int[4];
                    for (int i = 0; i < 4; i++) {
                        bytes[i] = Integer.parseInt(parms.substring(i * 2, i * 2 + 2), 16);
                    }
                    boolean[] flags = Functions.FromIntToBoolArray(bytes[0], 8);

                    // The order of these checks sets the order of the spinner entries.
                    // valueTypeDev keeps each entry's type code (1 to 5) at the same index as its
                    // label in typeLabels.
                    if (flags[5]) {
                        typeLabels.add(getResources().getString(R.string.TYPESERIAL_PP));
                        valueTypeDev.add(1);
                    }

                    if (flags[7]) {
                        typeLabels.add(getResources().getString(R.string.TYPESERIAL_OPEN));
                        valueTypeDev.add(2);
                    }

                    if (flags[6]) {
                        typeLabels.add(getResources().getString(R.string.TYPESERIAL_CLOSE));
                        valueTypeDev.add(3);
                    }

                    if (flags[4]) {
                        typeLabels.add(getResources().getString(R.string.TYPESERIAL_PEDONALE));
                        valueTypeDev.add(4);
                    }

                    // The stop entry depends on a flag in the third value, not the first. It
                    // always comes last in the list when present.
                    flags = Functions.FromIntToBoolArray(bytes[2], 8);

                    if (flags[7]) {
                        typeLabels.add(getResources().getString(R.string.TYPESERIAL_STOP));
                        valueTypeDev.add(5);
                    }

                    // Both views are looked up again here because this can run before or after
                    // setUpGui's own lookup. The adapter uses custom_font, which setUpGui has
                    // already set.
                    icoTypedev = (TextView) findViewById(R.id.lblTypeDev);
                    spinTypeDev = (Spinner) findViewById(R.id.spin_typedev);
                    adapterDev = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, typeLabels) {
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

                    spinTypeDev.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // If the hub offers only some types, position and label can differ.
                            // For example, with only "open" and "stop" allowed, position 1 shows
                            // devico[1], whatever the type code in valueTypeDev is.
                            icoTypedev.setText(devico[position]);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    adapterDev.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The adapter is attached on the UI thread, because this method can be called
                    // from the socket worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spinTypeDev.setAdapter(adapterDev);

                            if (dispo != null) {
                                // dispo is null for a new device, so a preselection only happens when
                                // an existing device is edited. Its id is its type code.
                                spinTypeDev.setSelection(valueTypeDev.indexOf(dispo.getIdDevice()));
                            }
                        }
                    });
                    ok = true;
                } else if (jo.getString("res").equals("10")) {
                    ok = true;
                    showSchedaOccupata();
                }
            }
        } catch (Exception ex) {
        }

        // Any exception above, for example a missing "p" or a p shorter than 8 characters, ends up
        // here with ok still false.
        if (!ok) {
            Functions.sendToastError(activity, getResources().getString(R.string.msg_commandKo));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * Shows the canc_occ message in a dialog whose OK button closes the screen. The fonts are set
     * after show(), since the message and button views only exist once the dialog is shown.
     */
    private void showSchedaOccupata() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Typeface custom_font = Typeface.createFromAsset(MGDeviceActivity.this.getAssets(), "fonts/AvenirNextRegular.ttf");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(MGDeviceActivity.this.getResources().getString(R.string.canc_occ));
                builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                TextView messageText = (TextView) alert.getWindow().findViewById(android.R.id.message);
                Button buttonPbutton = (Button) alert.getWindow().findViewById(android.R.id.button1);
                messageText.setTypeface(custom_font);
                buttonPbutton.setTypeface(custom_font);
            }
        });
    }

    /**
     * Builds the whole screen: it sets fonts, sets up the action bar, binds the views, wires the
     * checkbox and spinner listeners, fills the spinners from dispo in edit mode and installs the
     * save handler on the check icon. It reads dispo, isSeriale and devid, so onCreate must set
     * them first.
     */
    void setUpGui() {
        View mainView = findViewById(R.id.lymgserialdev);
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface iconFont = Typeface.createFromAsset(getAssets(),
                "fonts/iconFont.ttf");
        // Fonts are chosen from each TextView's resource id name. A name containing "icon" in any
        // case gets FontAwesome, then "cico" gets iconFont, then "Bold" (case-sensitive) gets
        // bold, and everything else gets regular. The first match wins, so "cicoCategory" gets
        // iconFont.
        List<View> lstView = Functions.getAllChildren(mainView);

        for (int i = 0; i < lstView.size(); i++) {
            View vObj = lstView.get(i);
            if (vObj instanceof TextView) {
                String text = getResources().getResourceEntryName(vObj.getId());
                if (text.toLowerCase().contains("icon")) // Icone fontAwesome
                {
                    ((TextView) mainView.findViewById(vObj.getId())).setTypeface(fontAwesome);
                } else if (text.toLowerCase().contains("cico")) // Icone iconFont
                {
                    ((TextView) mainView.findViewById(vObj.getId())).setTypeface(iconFont);
                } else if (text.contains("Bold")) // Font avenir bold
                {
                    ((TextView) mainView.findViewById(vObj.getId())).setTypeface(boldFont);
                } else {
                    ((TextView) mainView.findViewById(vObj.getId())).setTypeface(custom_font);
                }
            }
        }

        // Recupero l'action bar e cambio icona
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // DISPLAY_SHOW_CUSTOM replaces the display options set just before. The custom actionbar
        // layout provides the title, back and check views found below.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca); // icona indietro giusta
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        chB_preferito = (CheckBox) findViewById(R.id.chB_preferito);
        // Fine

        if (dispo == null) {
            // The title depends only on whether a device was loaded.
            lblAction.setText(getResources().getString(R.string.title_activity_newdisp));
        } else {
            lblAction.setText(getResources().getString(R.string.title_activity_setting_disp));
        }
        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(fontAwesome);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkOkicon = (TextView) findViewById(R.id.checkOk);
        checkOkicon.setVisibility(View.VISIBLE);
        checkOkicon.setTypeface(fontAwesome);

        txPlus = (TextView) findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);

        txtNome = (EditText) findViewById(R.id.etxtNomeDisp);
        etxtTemporized = (EditText) findViewById(R.id.etxtTemporized);

        etxGpsMetri = (TextView) findViewById(R.id.etxGpsMetri);
        latlon = (TextView) findViewById(R.id.latlon);

        chB_gps = (CheckBox) findViewById(R.id.chB_Gps);
        chB_preferito = (CheckBox) findViewById(R.id.chB_preferito);
        chB_Critico = (CheckBox) findViewById(R.id.chB_Crit);
        chB_NotificheStato = (CheckBox) findViewById(R.id.chB_NotificheStato);
        chB_Widget = (CheckBox) findViewById(R.id.chB_AddToWidget);
        chB_gps_NONOt = (CheckBox) findViewById(R.id.chB_gps_NONOt);
        lyGps = (LinearLayout) findViewById(R.id.lyGps);
        lyPreferito = (LinearLayout) findViewById(R.id.lyPreferito);
        lyMetri = (LinearLayout) findViewById(R.id.lyMetri);
        linearMetri = (LinearLayout) findViewById(R.id.linearMetri);
        lyEnableGpsNoNot = (LinearLayout) findViewById(R.id.lyEnableGpsNoNot);

        chB_gps_NONOt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking this box clears the critical box and asks for confirmation.
                // Programmatic changes during onCreate skip this.
                if (oncreating) return;

                if (isChecked) {
                    chB_Critico.setChecked(false);

                    LayoutInflater li = LayoutInflater.from(activity);
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                    // The dialog cannot be cancelled, so the user must pick an answer. "No"
                    // unchecks the box, while the critical box stays cleared either way. "Yes"
                    // sets the box to the state it already has, which does not fire the listener
                    // again.
                    alert.setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.gps_no_not_si), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    chB_gps_NONOt.setChecked(true);
                                }
                            }).setNegativeButton(getResources().getString(R.string.gps_no_not_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chB_gps_NONOt.setChecked(false);
                        }
                    }).setMessage(getResources().getString(R.string.gps_no_not_msg))
                            .setTitle(getResources().getString(R.string.gps_no_not_title));

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();

                    UtilFunctions.setFonts(alertDialog.getWindow().getDecorView(), activity);
                }
            }
        });

        chB_Critico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Together with the chB_gps_NONOt listener, this keeps the two boxes from both
                // being checked by user taps.
                if (isChecked) {
                    chB_gps_NONOt.setChecked(false);
                }
            }
        });

        chB_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (oncreating) return;
                if (isChecked) {
                    // From Android Q on, GPS monitoring needs both fine and background location.
                    // If either is missing, the box is unchecked again, which runs this listener
                    // with false and hides the GPS fields, and the instructions dialog opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            setVisibleGps(chB_gps.isChecked());
                        } else {
                            chB_gps.setChecked(false);
                            showRichiestaBackground();
                        }
                    } else {
                        // Before Q, this listener only requests fine location with request code 1
                        // and leaves the GPS fields hidden.
                        ActivityCompat.requestPermissions(activity, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, 1);
                    }
                } else {
                    setVisibleGps(chB_gps.isChecked());
                }
            }
        });

        TextView btnGps = (TextView) findViewById(R.id.btnGps);
        // Each tap asks for exactly one new position. See setGpsFunction.
        btnGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLatLon = true;
                setGpsFunction();
            }
        });

        // fill category
        iconCat = (TextView) findViewById(R.id.cicoCategory);
        // Position 0 of device_categories is rejected by validateInput, so it works as the empty
        // choice. The icon array is indexed by the same position.
        spinCat1 = (Spinner) findViewById(R.id.spin_cat);
        ArrayAdapter<String> adapterCat = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.device_categories)) {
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

        spinCat1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                iconCat.setText(getResources().getStringArray(R.array.device_categories_icons)[pos]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        adapterCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCat1.setAdapter(adapterCat);

        if (dispo != null) {
            // The stored category is used directly as the spinner position, and the stored name
            // fills the name field.
            spinCat1.setSelection(dispo.getCategory());
            txtNome.setText(dispo.getName());
        }

        // The serial type picker is shown only for a new device, because an existing serial device
        // keeps its id. Its entries come later, from parseComandoA.
        if (isSeriale) {
            if (this.devid < 0) {
                findViewById(R.id.lySerialDev).setVisibility(View.VISIBLE);
            }

            getResources().getString(R.string.TYPESERIAL_PP);
            getResources().getString(R.string.TYPESERIAL_OPEN);
            getResources().getString(R.string.TYPESERIAL_CLOSE);
            getResources().getString(R.string.TYPESERIAL_PEDONALE);
            getResources().getString(R.string.TYPESERIAL_STOP);

            icoTypedev = (TextView) findViewById(R.id.lblTypeDev);
        } else {
            findViewById(R.id.lyLocalDev).setVisibility(View.VISIBLE);

            icontype = (TextView) findViewById(R.id.lblComm);
            spinCom = (Spinner) findViewById(R.id.spinnerComm);

            ArrayAdapter<String> adapterT = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.type_868)) {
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

            adapterT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinCom.setAdapter(adapterT);

            spinCom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    icontype.setText(getResources().getStringArray(R.array.type_868_icon)[pos]);
                    // Only the first communication type uses the timer field. Any other choice
                    // hides it.
                    if (pos == 0) {
                        showLyTemp(true);
                    } else {
                        showLyTemp(false);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            if (dispo != null) {
                // param1 is stored 1-based, as the save handler adds 1 to the position. For
                // example, a stored param1 of 2 selects position 1 and hides the timer.
                spinCom.setSelection(dispo.getParam1() - 1);
                etxtTemporized.setText("" + dispo.getParam2());
            }
        }

        // Saves the form. It validates the input, then either saves only local preferences or
        // sends the device to the hub over socket or REST, and updates the preference lists on
        // success.
        checkOkicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateInput()) return;

                // When checkPermission fails for an existing device, only the local favourite,
                // GPS, critical and widget choices are stored and the screen closes without
                // contacting the hub. An empty distance counts as 1.
                if (!checkPermission(false)) {
                    if (dispo != null) {
                        savePref(chB_preferito.isChecked());
                        saveGpsPref(chB_gps.isChecked(), Integer.valueOf(etxGpsMetri.getText().toString().isEmpty() ? "1" : etxGpsMetri.getText().toString()));
                        saveCritcPref(chB_Critico.isChecked());
                        saveWidget(chB_Widget.isChecked());
                        finish();
                        return;
                    }
                }

                // -1 marks fields that do not apply. A serial device keeps type and temp at -1,
                // and a local device keeps temp at -1 unless its type is 1.
                int idDevice = -1, type = -1, temp = -1;

                if (isSeriale) {
                    if (devid >= 0) {
                        idDevice = dispo.getIdDevice();
                    } else {
                        // A new serial device takes its id from the type code of the chosen entry.
                        idDevice = valueTypeDev.get(spinTypeDev.getSelectedItemPosition());
                    }
                } else {
                    // Local devices always use device id 50. type is the 1-based communication
                    // position, and only type 1 reads a timer value into temp. An empty timer is
                    // marked on its field and nothing is saved.
                    idDevice = Protocols.ID_DEV_LOCAL1;
                    type = spinCom.getSelectedItemPosition() + 1;
                    if (type == 1) {
                        if (etxtTemporized.getText().toString().isEmpty()) {
                            etxtTemporized.setError(getResources().getString(R.string.signup_message_errorEmpty));
                            return;
                        }
                        temp = Integer.parseInt(etxtTemporized.getText().toString());
                    }
                }

                String nameDisp = txtNome.getText().toString();

                // Type 0 hubs get the device through one direct socket call on the UI thread. Here
                // dispo, not the checkbox, decides the preferences, and the widget entry is
                // removed whatever chB_Widget shows.
                if (hub.getTypeHub() == 0) {
                    String strTime = etxtTemporized.getText().toString();
                    Cmd.RSaveLocal r = MGMySocket.saveLocal(hub.getSerial(), Constants.userId, hub.getPin(), nameDisp, "", type, -1, temp, -1, spinCat1.getSelectedItemPosition(), 0, idDevice, -1, hub.getIp());

                    if (r != null && r.result == Protocols.CMD_OK) {
                        // This flag asks the hub list to reload, so the saved device shows up
                        // there.
                        ExpandableListDataHubHome.requestUpdate = true;

                        if (dispo != null) {
                            savePref(chB_preferito.isChecked());
                            saveCritcPref(chB_Critico.isChecked());
                            saveWidget(false);
                        }

                        setResult(RESULT_OK, null);
                        finish();
                    } else {
                        UtilFunctions.sendToastError(activity, getString(R.string.error_Save868));
                    }
                } else {
                    // Only edit mode has a statotag, so the notification choice is stored only
                    // when dispo is set.
                    if (dispo != null)
                        saveNotificationPref(chB_NotificheStato.isChecked());

                    Device868Upload upload = new Device868Upload();
                    DeviceToServer newDevice = new DeviceToServer();
                    // The body sent to the hub uses typeDeviceId 4 for serial devices and 2 for
                    // local ones, serial "-1" and channel 1. For example, a local device on the
                    // first type with timer 30 sends param1 "1" and param2 "30", while a serial
                    // device sends "-1" for both.
                    newDevice.setDeviceId(idDevice);
                    newDevice.setSerial("-1");
                    newDevice.setNameDevice(nameDisp);
                    newDevice.setIdCategory(spinCat1.getSelectedItemPosition());

                    if (isSeriale) {
                        newDevice.setTypeDeviceId(4);
                    } else {
                        newDevice.setTypeDeviceId(2);
                    }

                    newDevice.setCanale(1);
                    newDevice.setParam1(String.valueOf(type));
                    newDevice.setParam2(String.valueOf(temp));
                    newDevice.setNotificationModel(Functions.getNotification());

                    Gson gson = new Gson();
                    String postAdd = gson.toJson(newDevice);
                    String uri;
                    // The hub PIN is added as a pin query parameter only when it is set. Otherwise
                    // the URL ends with the hub serial.
                    if (hub != null && hub.getPin() != null && !hub.getPin().isEmpty())
                        uri = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_AddDevice) + "/" + hub.getSerial() + "?pin=" + hub.getPin();
                    else
                        uri = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_AddDevice) + "/" + hub.getSerial();
                    try {
                        // The reply is read through get() before anything is stored. Only the
                        // exact string "true" counts as success, and any other string shows the
                        // error_Read433 toast.
                        String result = new AsyncRestAddDevice(activity).execute(uri, postAdd, null).get();
                        if (result.equals("true")) {
                            // Favourite, GPS, critical and widget state are saved only for an
                            // existing device. A new device just triggers a list reload.
                            if (dispo != null) {
                                savePref(chB_preferito.isChecked());

                                String metri = etxGpsMetri.getText().toString().isEmpty() ? "1" : etxGpsMetri.getText().toString();
                                saveGpsPref(chB_gps.isChecked(), Integer.valueOf(metri));
                                saveCritcPref(chB_Critico.isChecked());

                                setResult(RESULT_OK, null);
                                saveWidget(chB_Widget.isChecked());
                            }

                            ExpandableListDataHubHome.requestUpdate = true;
                            setResult(RESULT_OK, null);
                            finish();
                        } else {
                            Toast.makeText(activity,
                                    getString(R.string.error_Read433), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Failures, a null answer among them, are logged only when Constants._LOG
                        // is set, and show the save error.
                        if (Constants._LOG) Log.d("beninca", e.toString());
                        UtilFunctions.sendToastError(activity, getString(R.string.error_Save868));
                    }
                }
            }
        });

    }

    /**
     * Opens the Position_tutorial dialog with the GPS instructions text. It is used when
     * background location access is missing.
     */
    private void showRichiestaBackground() {
        FragmentManager fm = getSupportFragmentManager();
        Position_tutorial tut = Position_tutorial.newInstance(this.getResources().getString(R.string.setting_disp_txtGps), this);
        tut.show(fm, "fragment_instructions");
    }

    /**
     * Shows or hides the four GPS rows together, so the distance, coordinates and auto-command
     * option always match the GPS checkbox.
     */
    private void setVisibleGps(boolean visible) {
        if (visible) {
            lyGps.setVisibility(View.VISIBLE);
            lyMetri.setVisibility(View.VISIBLE);
            linearMetri.setVisibility(View.VISIBLE);
            lyEnableGpsNoNot.setVisibility(View.VISIBLE);
        } else {
            lyGps.setVisibility(View.GONE);
            lyMetri.setVisibility(View.GONE);
            linearMetri.setVisibility(View.GONE);
            lyEnableGpsNoNot.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the timer field together with view8.
     */
    private void showLyTemp(boolean visible) {
        if (visible) {
            etxtTemporized.setVisibility(View.VISIBLE);
            findViewById(R.id.view8).setVisibility(View.VISIBLE);
        } else {
            etxtTemporized.setVisibility(View.GONE);
            findViewById(R.id.view8).setVisibility(View.GONE);
        }
    }

    //region VALIDATION
    private boolean validateInput() {
        // Both checks always run, so an empty category and an empty name can be marked at the same
        // time.
        boolean result = true;
        // categoria
        if (spinCat1.getSelectedItemPosition() == 0) {
            Validation.setSpinnerError(spinCat1, getResources().getString(R.string.error_EmptyCategory));
            result = false;
        }

        // nome dispositivo
        if (txtNome.getText().toString() == null || txtNome.getText().toString().equals("")) {
            txtNome.setError(getResources().getString(R.string.signup_message_errorEmpty));
            result = false;
        }
        return result;
    }
    //endregion

    public void testDisp(View v) {
        // Runs after validation, on a worker thread. A type 0 hub answers inline through
        // MGMySocket. Other hubs get a REST request with command type 1, which resApi handles. A
        // serial test reads valueTypeDev, so the types must already be loaded.
        if (!validateInput())
            return;

        showLoading();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // For a serial device, type is the chosen entry's type code. For a local device,
                // channel is the 1-based communication position. A timer that can't be parsed
                // stays 0.
                int time = 0, type = 50, channel = 0;
                if (isSeriale) {
                    type = valueTypeDev.get(spinTypeDev.getSelectedItemPosition());
                } else {
                    channel = spinCom.getSelectedItemPosition() + 1;

                    if (channel == 1) {
                        try {
                            time = Integer.parseInt(etxtTemporized.getText().toString());
                        } catch (Exception ex) {

                        }
                    }
                }

                Cmd.BaseResponseCommand r = null;
                // The socket path hides the loading panel and shows the toast itself. For other
                // hubs, resApi does both when the reply comes in.
                if (hub.getTypeHub() == 0) {
                    if (isSeriale) {
                        if (hub.getTypeHub() == 0)
                            r = MGMySocket.testSerial(hub.getSerial(), Constants.userId, hub.getPin(), type, hub.getIp());
                    } else {
                        if (hub.getTypeHub() == 0)
                            r = MGMySocket.testLocal(hub.getSerial(), Constants.userId, hub.getPin(), spinCom.getSelectedItemPosition() + 1, time, 1, activity, hub.getIp());
                    }

                    // hideLoading uses runOnUiThread, so it can be called from this worker thread.
                    hideLoading();
                    if (r != null && r.result == Protocols.CMD_OK) {
                        UtilFunctions.sendToastNormal(activity, getString(R.string.ok_TestLocal));
                        testOk = true;
                    } else
                        UtilFunctions.sendToastError(activity, getString(R.string.error_Test));
                } else {
                    try {
                        JSONObject jo = new JSONObject();

                        jo.put("hub_serial", hub.getMGSerial());
                        jo.put("pin", hub.getPin());

                        if (isSeriale) {
                            jo.put("dev_id", type);
                        } else {
                            // A local test always uses the fixed local device id, plus the 1-based
                            // communication type and the timer. A serial test sends only the
                            // chosen type code as dev_id.
                            jo.put("dev_id", Protocols.ID_DEV_LOCAL1);
                            jo.put("type", spinCom.getSelectedItemPosition()+1);
                            jo.put("time", time);
                        }

                        String uri = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_TestLocal);
                        ThreadGenealWebApi tTestDevice = new ThreadGenealWebApi(MGDeviceActivity.this, uri, jo.toString(), 1, "POST");
                        tTestDevice.start();
                    } catch (Exception ex) {
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Both loading helpers go through runOnUiThread because worker threads and API callbacks call
     * them.
     */
    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Takes one reading when a request is pending. The reading counts only if location is
     * available, a Location is returned and both latitude and longitude are non-zero. A position
     * exactly on the equator or the prime meridian is therefore rejected.
     */
    private boolean setGpsFunction() {
        if (updateLatLon) {
            updateLatLon = false;
            Location loc = gps.getLocation();
            if (gps.canGetLocation() && loc != null && gps.getLatitude() != 0d && gps.getLongitude() != 0d) {
                latlon.setError(null);
                lat = gps.getLatitude();
                lon = gps.getLongitude();
                latlon.setText(precision.format(lat) + " - " + precision.format(lon));
                // GPS updates stop only after a good reading. A failed attempt just shows the hint
                // toast.
                gps.stopUsingGPS();
                return true;
            } else {
                UtilFunctions.sendToastNormal(activity, getResources().getString(R.string.setting_disp_txtGps));
            }
        }

        return false;
    }

    public void deleteBtn(View view) {
        // In demo mode nothing is deleted, and the screen still closes with RESULT_OK.
        if (Constants.demo) {
            Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, null);
            finish();
        } else {
            // checkPermission(true) shows the permission toast itself before the method returns.
            if (!checkPermission(true)) return;

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(view.getContext());
            builder.setTitle(res.getString(R.string.titleDeleteDispDialog));
            builder.setMessage(res.getString(R.string.messageDeleteDispDialog));

            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A type 0 hub deletes the device over the socket first. Local state is only
                    // changed once CMD_OK comes back, and on failure an error toast is shown.
                    if (hub.getTypeHub() == 0) {
                        Cmd.BaseResponseCommand r = MGMySocket.deleteDev(hub.getSerial(), Constants.userId, hub.getPin(), hub.getIp(), dispo.getIdDevice());
                        if (r != null && r.result == Protocols.CMD_OK) {
                            ExpandableListDataHubHome.removeDisp(hub.getSerial(), dispo.getIdDevice());
                            String p = new Gson().toJson(Preferred.getPreferiti());
                            saveCritcPref(false);
                            pref.save("preferiti", p);

                            setResult(RESULT_OK, null);
                            finish();
                        } else {
                            UtilFunctions.sendToastError(activity, getString(R.string.error_Delete433));
                        }
                    } else {
                        // For other hubs, the notification, critical, widget and favourite entries
                        // are cleared locally before the REST delete is sent, whatever its
                        // outcome. The screen stays open from this branch.
                        AsyncRestRemove aDelDisp = new AsyncRestRemove(activity);
                        // The serial used in the URL comes from the hub list's current data for
                        // this hub, not from the field.
                        HubObj hubData = ExpandableListDataHubHome.getData().get(hub.getSerial());
                        String key = hubData.getSerial();

                        saveNotificationPref(false);
                        saveCritcPref(false);
                        saveWidget(false);
                        savePref(false);

                        NotificationPojo p = Functions.getNotification();
                        String body = new Gson().toJson(p);

                        int idDev = dispo.getIdDevice();
                        // As with saving, the PIN is added as a query parameter only when the hub
                        // has one.
                        if (hubData.getPin() != null && !hubData.getPin().isEmpty()) {
                            String uri = res.getString(R.string.uriWebService) + res.getString(R.string.uri_Device) + "/" + key + "/" + idDev + "?pin=" + hubData.getPin();
                            aDelDisp.execute(uri, body);
                        } else {
                            String uri = res.getString(R.string.uriWebService) + res.getString(R.string.uri_Device) + "/" + key + "/" + idDev;
                            aDelDisp.execute(uri, body);
                        }
                    }

                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            androidx.appcompat.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    //region Mostra info gps
    public void showgpsinfo(View v) {
        // The OK listener does nothing. The button still closes the dialog.
        DialogInterface.OnClickListener f = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.setting_disp_infogps))
                .setPositiveButton(getResources().getString(R.string.newcomp_btn_okPopUp),
                        f).show();

        // The fonts are set after show(), because the message and button views exist only then.
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setTypeface(custom_font);

        Button buttonOK = (Button) alertDialog.findViewById(android.R.id.button1);
        buttonOK.setTypeface(custom_font);
    }
    //endregion

    private void saveCritcPref(boolean isChecked) {
        // Updates the in-memory critical list, then stores the whole list as JSON under
        // "critDevices".
        if (isChecked) {
            CriticPreferences.addPref(this.dispo, hub.getSerial());
        } else {
            CriticPreferences.removeCritDev(this.dispo.getIdDevice(), hub.getSerial());
        }

        CritDeviceList lstDevice = new CritDeviceList();
        lstDevice.setDispositivi(CriticPreferences.getCritDevices());
        Gson gson = new Gson();
        String json = gson.toJson(lstDevice.getDispositivi());
        pref.save("critDevices", json);
    }

    /**
     * Adds or removes statotag in NotificationPreferences, then stores the full set as a JSON
     * array under "NotificationsDevices". Any error is ignored and nothing is stored.
     */
    private void saveNotificationPref(boolean isChecked) {
        try {
            if (isChecked) {
                NotificationPreferences.addPref(statotag);
            } else {
                NotificationPreferences.removeNotDev(statotag);
            }

            JSONArray jo = new JSONArray(NotificationPreferences.getNotDevices());
            pref.save("NotificationsDevices", jo.toString());
        } catch (Exception exc) {

        }
    }

    private boolean checkPermission(boolean toast) {
        // Only a hub of type 2 together with user role 2 is refused. Every other combination may
        // save and delete.
        if (hub.getTypeHub() == 2 && hub.getUserRole() == 2) {
            if (toast) {
                UtilFunctions.sendToastNormal(activity, res.getString(R.string.permissionDenied));
            }

            return false;
        }

        return true;
    }

    /**
     * Keeps the "wids" list of widget entries, each identified by serialHub plus idDispo.
     * Afterwards it tells every NewAppWidget instance to update.
     */
    private void saveWidget(boolean isChecked) {
        try {
            JSONArray jo;
            // A missing, empty or unparseable "wids" value is treated as an empty list.
            String wids = pref.getString("wids");
            if (wids == null) {
                jo = new JSONArray();
            } else if (wids.isEmpty()) {
                jo = new JSONArray();
            } else {
                try {
                    jo = new JSONArray(wids);
                } catch (Exception ex) {
                    jo = new JSONArray();
                }
            }

            if (isChecked) {
                // An existing entry is refreshed with the current name, category and PIN instead
                // of being added again, so the list holds no duplicate for this device.
                if (isWidget()) {
                    for (int i = 0; i < jo.length(); i++) {
                        if (jo.getJSONObject(i).getString("serialHub").equals(hub.getSerial()) &&
                                jo.getJSONObject(i).getInt("idDispo") == this.dispo.getIdDevice()) {
                            jo.getJSONObject(i).put("idDispo", this.dispo.getIdDevice());
                            jo.getJSONObject(i).put("pinHub", hub.getPin());
                            jo.getJSONObject(i).put("serialHub", hub.getSerial());
                            jo.getJSONObject(i).put("dispname", this.dispo.getName());
                            jo.getJSONObject(i).put("disptype", this.dispo.getCategory());

                            pref.save("wids", jo.toString());
                        }
                    }
                } else {
                    JSONObject tmp = new JSONObject();
                    tmp.put("idDispo", this.dispo.getIdDevice());
                    tmp.put("pinHub", hub.getPin());
                    tmp.put("serialHub", hub.getSerial());
                    tmp.put("dispname", this.dispo.getName());
                    tmp.put("disptype", this.dispo.getCategory());

                    jo.put(tmp);
                    pref.save("wids", jo.toString());
                }
            } else {
                // The list is rebuilt without this device. For example, with entries (hub A, 3)
                // and (hub B, 3), removing device 3 of hub A keeps the hub B entry.
                JSONArray job = new JSONArray();
                for (int i = 0; i < jo.length(); i++) {
                    if (!(jo.getJSONObject(i).getString("serialHub").equals(hub.getSerial()) &&
                            jo.getJSONObject(i).getInt("idDispo") == this.dispo.getIdDevice())) {
                        job.put(jo.getJSONObject(i));
                    }
                }

                pref.save("wids", job.toString());
            }

            // The update broadcast carries all widget ids of NewAppWidget, so every widget redraws
            // from the new list. It is skipped if an exception occurs above.
            Intent intent = new Intent(this, NewAppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), NewAppWidget.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
        } catch (Exception exc) {

        }
    }

    /**
     * metri is the value from the distance field. It is stored with the device as its distance to
     * open.
     */
    private void saveGpsPref(boolean checked, int metri) {
        if (checked) {
            // A device already monitored is removed and added again, so the new distance,
            // auto-command flag and coordinates replace the old ones. Afterwards the whole list is
            // stored under "gpsDevices".
            if (!GpsPreferences.isMonitored(this.dispo, hub.getSerial())) {
                GpsPreferences.addPref(this.dispo.getIdDevice(), this.dispo.getName(), this.dispo.getType(), hub.getSerial(), lat, lon, metri, hub.getPin(), chB_gps_NONOt.isChecked(), hub.getNameHub());
            } else {
                // The shown text has the form "lat - lon" in the default number format, so a
                // decimal comma is turned into a point. For example, "45,1234 - 9,5678" gives
                // 45.1234 and 9.5678. These values are used only when no new reading was taken.
                Double latShown = Double.valueOf(latlon.getText().toString().split(" - ")[0].replace(",", "."));
                Double lonShown = Double.valueOf(latlon.getText().toString().split(" - ")[1].replace(",", "."));

                GpsPreferences.removeGpsDev(this.dispo.getIdDevice(), hub.getSerial());
                GpsPreferences.addPref(this.dispo.getIdDevice(), this.dispo.getName(), this.dispo.getType(), hub.getSerial(), lat != null ? lat : latShown, lon != null ? lon : lonShown, metri, hub.getPin(), chB_gps_NONOt.isChecked(), hub.getNameHub());
            }
        } else {
            GpsPreferences.removeGpsDev(this.dispo.getIdDevice(), hub.getSerial());
        }

        GpsDeviceList lstDevice = new GpsDeviceList();
        lstDevice.setDispositivi(GpsPreferences.getGpsDevices());
        Gson gson = new Gson();
        String json = gson.toJson(lstDevice.getDispositivi());
        pref.save("gpsDevices", json);
        pref.save("JustSaved", true); // per vedere se proviene dalle impostazioni
    }

    /**
     * Adds the device only if it is not already a favourite, so no duplicate entry appears. It
     * then stores the whole list under "preferiti".
     */
    public void savePref(boolean check) {
        if (check) {
            if (!Preferred.isPreferred(this.dispo, hub.getSerial()))
                Preferred.addPref(this.dispo.getIdDevice(), this.dispo.getType(), hub.getSerial());
        } else
            Preferred.removePref(this.dispo.getIdDevice(), hub.getSerial());

        PreferredsList lstPref = new PreferredsList();
        lstPref.setPreferiti(Preferred.getPreferiti());
        Gson gson = new Gson();
        String json = gson.toJson(lstPref.getPreferiti());
        pref.save("preferiti", json);
    }

    /**
     * Reads "wids" the same way saveWidget does and reports whether an entry matches this hub's
     * serial and this device's id. On any error it logs and returns false.
     */
    private boolean isWidget() {
        boolean found = false;
        try {
            JSONArray jo;
            String wids = pref.getString("wids");
            if (wids == null) {
                jo = new JSONArray();
            } else if (wids.isEmpty()) {
                jo = new JSONArray();
            } else {
                try {
                    jo = new JSONArray(wids);
                } catch (Exception ex) {
                    jo = new JSONArray();
                }
            }

            for (int i = 0; i < jo.length(); i++) {
                if (jo.getJSONObject(i).getString("serialHub").equals(hub.getSerial())
                        && jo.getJSONObject(i).getInt("idDispo") == this.dispo.getIdDevice()) {
                    found = true;
                }
            }
        } catch (Exception exc) {
            Log.d("TAG", exc.toString());
        }

        return found;
    }

    //region API RESPONSE
    @Override
    public void resApi(Response res, int commandType) {
        // Command type 1 is the test reply that testDisp asked for. A ResCode of 0 marks the test
        // as passed, and anything else shows the test error toast.
        if (commandType == 1) {
            hideLoading();
            boolean ok = false;
            if (res != null) {
                try {
                    JSONObject jo = new JSONObject(res.getHttpResponsePayload());
                    if (jo.has("ResCode")) {
                        if (jo.getInt("ResCode") == 0) {
                            UtilFunctions.sendToastNormal(activity, getString(R.string.ok_TestLocal));
                            ok = true;
                            testOk = true;
                        }
                    }
                } catch (Exception ex) {

                }
            }

            if (!ok) {
                UtilFunctions.sendToastError(activity, getString(R.string.error_Test));
            }

        } else if (commandType == 2) {
            hideLoading();
            // A null response for the serial type request closes the screen, because a new serial
            // device cannot be set up without its types.
            if (res == null) {
                Functions.sendToastError(activity, getResources().getString(R.string.msg_resCodeError));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } else {
                boolean ok = false;
                try {
                    JSONObject jo = new JSONObject(res.getHttpResponsePayload());
                    if (jo.has("ResCode")) {
                        if (jo.getInt("ResCode") == 0) {
                            // ResDescr holds the same JSON that a type 0 hub sends over the
                            // socket. parseComandoA handles its own failures, so ok only stays
                            // false when the outer ResCode is missing or not 0, or the payload
                            // cannot be parsed.
                            parseComandoA(jo.getString("ResDescr"));
                            ok = true;
                        }
                    }
                } catch (Exception ex) {

                }
                if (!ok) {
                    Functions.sendToastError(activity, getResources().getString(R.string.msg_commandKo));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        }
    }
    //endregion
}
