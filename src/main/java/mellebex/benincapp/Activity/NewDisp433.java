/*
 * Adds a 433 device to the hub last clicked in the home list. onCreate first builds the views and
 * the three spinners, then wires the handlers, which depend on those fields. The confirm icon
 * validates the name and category, then takes one of three paths. In demo mode it adds a DispoObj
 * straight into ExpandableListDataHubHome. A hub of type 0 gets a save command over MySocket. Any
 * other hub gets a DeviceToServer as JSON posted to a REST endpoint. The pairing and test buttons
 * send socket commands built from the hub's next free serial and the selected coding.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;

import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.Protocols;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.DeviceToServer;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestAddDevice;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;
import mellebex.benincapp.Utils.Validation;

public class NewDisp433 extends BaseActivity {
    Activity activity;
    EditText etxtNomeDisp;
    TextView iconNomeDisp, iconComm, arrowSpinnerComm, iconTempAcc, arrowSpinnerTempAcc, txtExplain, lblAction, checkOkicon, backicon, iconCat, arrowSpinCat, btnAccoppia, btnTest;
    Spinner spinnerCat, spinnerCod, spinnerAcc;
    /**
     * Static, yet reassigned on every onCreate, so it always refers to the preferences of the
     * latest instance.
     */
    private static SavePreferences pref;
    Typeface custom_font;
    Resources res;
    HubObj hub;
    /**
     * Stays -1 until pairing or addLocalDevice stores the free serial that getFreeSerial433
     * returns.
     */
    int seriale = -1;
    /**
     * addLocalDevice sets this to -1 and passes that value to save433 as the device id.
     */
    int dev_id = -1;
    /**
     * Filled by the confirm handler before addLocalDevice runs; addLocalDevice reads both fields
     * instead of taking parameters.
     */
    String serialHub, pinHub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_disp433);
        activity = this;
        res = getResources();
        pref = new SavePreferences(this, getString(R.string.PrefsName));

        setUpGui();
        setUpSpinner();

        checkOkicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateInput()) {
                    // Maps the stored list position of the last clicked hub to its serial, then to
                    // the HubObj whose pin goes into every command.
                    serialHub = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
                    hub = ExpandableListDataHubHome.getHub(serialHub);
                    pinHub = hub.getPin();

                    if (!Constants.demo) {
                        // hub locale (tipo 0): salvataggio diretto via socket
                        if (hub.getTypeHub() == 0) {
                            // Must follow the two assignments above, because addLocalDevice reads
                            // serialHub and pinHub from the fields.
                            Cmd.BaseResponseCommand response = addLocalDevice();
                            // A null response is treated as a failure, the same as a result other
                            // than CMD_OK, and the screen stays open.
                            if (response == null || response.result != Protocols.CMD_OK) {
                                UtilFunctions.sendToastError(activity, getString(R.string.error_Save433));
                            } else {
                                // Sets requestUpdate on the shared list data before returning
                                // RESULT_OK to the caller.
                                ExpandableListDataHubHome.requestUpdate = true;
                                setResult(RESULT_OK, null);
                                finish();
                            }
                        } else {
                            DeviceToServer newDevice = new DeviceToServer();
                            AsyncRestAddDevice asyncAd = new AsyncRestAddDevice(activity);
                            String stringReturned = null;
                            String jsonObj = null;
                            // The device id is looked up by Constants.lastSerialClicked, while the
                            // serial below is looked up by serialHub.
                            int devID = ExpandableListDataHubHome.getFreeDevId(Constants.lastSerialClicked);
                            // Validates again; jsonObj is filled only when this passes and
                            // otherwise stays null.
                            if (validateInput()) {
                                newDevice.setDeviceId(devID);
                                newDevice.setSerial(String.valueOf(ExpandableListDataHubHome.getFreeSerial433(serialHub)));
                                newDevice.setNameDevice(etxtNomeDisp.getText().toString());
                                // The category id is the spinner position; validateInput rejects
                                // position 0, so the ids sent start at 1.
                                newDevice.setIdCategory(spinnerCat.getSelectedItemPosition());
                                // The coding is sent 1-based: the first entry, at position 0, is
                                // sent as "1".
                                newDevice.setParam1(String.valueOf(spinnerCod.getSelectedItemPosition() + 1));
                                newDevice.setTypeDeviceId(1);
                                jsonObj = new Gson().toJson(newDevice); //Conversione dati in Json
                            }

                            // The URL joins the service base, the add-device path and "/" plus the
                            // hub serial, and it appends "?pin=" plus the PIN only when the PIN is
                            // non-empty. Serial S with PIN 1234 gives base/path/S?pin=1234. With
                            // an empty PIN it gives base/path/S.
                            String url = res.getString(R.string.uriWebService) + res.getString(R.string.uri_AddDevice) + "/" + serialHub;
                            if (!hub.getPin().isEmpty()) {
                                url = url + "?pin=" + hub.getPin();
                            }
                            try {
                                // get() waits on the REST task before the handler continues. Any
                                // exception, a null reply among them, is logged and shows the save
                                // error, and the screen stays open.
                                stringReturned = asyncAd.execute(url, jsonObj, null).get();
                                // Only the exact body "true" counts as success; any other text
                                // shows the save error.
                                if (stringReturned.equals("true")) {
                                    setResult(RESULT_OK, null);
                                    finish();
                                } else {
                                    UtilFunctions.sendToastError(activity, res.getString(R.string.error_Save433));
                                }
                            } catch (Exception e) {
                                if(Constants._LOG)
                                    Log.d("beninca", e.toString());
                                UtilFunctions.sendToastError(activity, res.getString(R.string.error_Save433));
                            }
                        }
                    } else {
                        // The demo path makes no network call. These locals shadow the fields
                        // seriale and dev_id, so the fields keep their values.
                        String serialHb = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
                        int seriale = ExpandableListDataHubHome.getFreeSerial433(serialHb);
                        int dev_id = ExpandableListDataHubHome.getFreeDevId(serialHb);
                        // Uses the same 1-based coding as the socket and REST paths, so the entry
                        // at position 0 is stored as 1.
                        ExpandableListDataHubHome.addDispositivo(new DispoObj(
                                dev_id,
                                etxtNomeDisp.getText().toString(),
                                seriale,
                                0,
                                spinnerCat.getSelectedItemPosition(),
                                1,
                                spinnerCod.getSelectedItemPosition() +1,
                                0
                        ), serialHb);
                        setResult(RESULT_OK, null);
                        finish();
                    }
                }
            }
        });

        btnAccoppia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In demo mode this only sets seriale to 1 and sends nothing; setUpGui also
                // disables the button.
                if (Constants.demo) {
                    seriale = 1;
                } else {
                    String serialeHub = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
                    // Pairing targets the hub's next free serial and keeps it in the seriale
                    // field.
                    seriale = ExpandableListDataHubHome.getFreeSerial433(serialeHub);
                    hub = ExpandableListDataHubHome.getHub(serialeHub);
                    pinHub = hub.getPin();
                    // Turns the spinner label into minutes by removing the Italian suffix: "5
                    // minuti" gives 5 and "1 minuto" gives 1. A label in any other form makes
                    // parseInt throw NumberFormatException.
                    int minutes = Integer.parseInt(spinnerAcc.getSelectedItem().toString().replace(" minuti","").replace(" minuto",""));

                    // Sends the hub serial, the user id, the PIN, the free serial, the minutes and
                    // the 1-based coding. A null response or a result other than CMD_OK shows the
                    // pairing error.
                    Cmd.BaseResponseCommand response = MySocket.accoppia433(serialeHub, Constants.userId, pinHub,  seriale, minutes, spinnerCod.getSelectedItemPosition() +1);
                    if (response == null || response.result != Protocols.CMD_OK) {
                        UtilFunctions.sendToastError(activity, getString(R.string.error_StartAcc));
                    } else {
                        UtilFunctions.sendToastNormal(activity, getString(R.string.newdisp_message_StartAcc433));
                    }
                }
            }
        });
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing in demo mode; the button is disabled there as well.
                if (!Constants.demo) {
                    String serialHb = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
                    // Uses the same getFreeSerial433 lookup as pairing and saving, so the test
                    // targets the serial that lookup returns at this moment.
                    int seriale = ExpandableListDataHubHome.getFreeSerial433(serialHb);
                    hub = ExpandableListDataHubHome.getHub(serialHb);
                    pinHub = hub.getPin();

                    Cmd.BaseResponseCommand response = MySocket.test433(serialHb, Constants.userId, pinHub, seriale, spinnerCod.getSelectedItemPosition() + 1);
                    if (response == null || response.result != Protocols.CMD_OK) {
                        UtilFunctions.sendToastError(activity, getString(R.string.error_Test));
                    } else {
                        UtilFunctions.sendToastNormal(activity, getString(R.string.ok_Test433));
                    }
                }
            }
        });

        // Alla perdita del focus il nome viene validato
        etxtNomeDisp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // The return value is ignored here; the call only sets or clears the error
                    // markers on the fields.
                    validateInput();
                }
            }
        });
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
    }


    /**
     * The first assignment is overwritten at once by the free serial. dev_id is set to -1 and
     * passed to save433. This method expects serialHub and pinHub to be set already by the confirm
     * handler.
     */
    private Cmd.BaseResponseCommand addLocalDevice() {
        seriale = 1;
        seriale = ExpandableListDataHubHome.getFreeSerial433(serialHub);
        dev_id = -1;
        return MySocket.save433(serialHub, Constants.userId, pinHub, seriale, etxtNomeDisp.getText().toString(), spinnerCod.getSelectedItemPosition()+1, spinnerCat.getSelectedItemPosition(), dev_id);
    }

    /**
     * validateInput<br>
     * controlla che il nome non sia vuoto e che sia scelta una categoria, e sistema gli errori sui campi
     */
    public boolean validateInput() {
        // Both checks always run, so the name and the category can show their errors at the same
        // time.
        boolean validateAll = true;
        if (etxtNomeDisp.getText().toString() == null || etxtNomeDisp.getText().toString().equals("")) {
            etxtNomeDisp.setError(res.getString(R.string.signup_message_errorEmpty));
            validateAll = false;
        } else {
            // Clears any earlier name error once text is present.
            etxtNomeDisp.setError(null);
        }
        // Position 0 counts as no category chosen; the error is shown on the spinner through
        // Validation.
        if(spinnerCat.getSelectedItemPosition()==0){
            Validation.setSpinnerError(spinnerCat, res.getString(R.string.error_EmptyCategory));
            validateAll = false;
        }
        return validateAll;
    }


    /**
     * Installs the custom action bar with its title and makes the confirm icon visible. It loads
     * three fonts from assets and applies the icon fonts to the icon labels. It must run before
     * setUpSpinner, whose adapters and listener use custom_font and iconCat.
     */
    private void setUpGui() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor( "#000000" ));
        actionBar.setBackgroundDrawable(colorDrawable);
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_newdisp);
        checkOkicon = (TextView) findViewById(R.id.checkOk);
        checkOkicon.setVisibility(View.VISIBLE);
        backicon = (TextView) findViewById(R.id.back);
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/iconFont.ttf");

        iconCat = (TextView) findViewById(R.id.iconCategory);
        arrowSpinCat = (TextView) findViewById(R.id.arrowSpinnerCat);
        iconNomeDisp = (TextView) findViewById(R.id.iconNomeDisp);
        iconComm = (TextView) findViewById(R.id.iconComm);
        arrowSpinnerComm = (TextView) findViewById(R.id.arrowSpinnerComm);
        iconTempAcc = (TextView) findViewById(R.id.iconTempAcc);
        arrowSpinnerTempAcc = (TextView) findViewById(R.id.arrowSpinnerTempAcc);
        btnAccoppia = (TextView) findViewById(R.id.btnAccoppia);
        btnTest = (TextView) findViewById(R.id.btnTest);
        etxtNomeDisp = (EditText) findViewById(R.id.etxtNomeDisp);
        txtExplain = (TextView) findViewById(R.id.txtExplain);

        lblAction.setTypeface(custom_font);
        iconCat.setTypeface(iconFont);
        iconCat.setText(R.string.icon_scorrevoli);
        arrowSpinCat.setTypeface(font);
        iconNomeDisp.setTypeface(font);
        iconComm.setTypeface(font);
        arrowSpinnerComm.setTypeface(font);
        iconTempAcc.setTypeface(font);
        arrowSpinnerTempAcc.setTypeface(font);
        checkOkicon.setTypeface(font);
        backicon.setTypeface(font);
        btnAccoppia.setTypeface(custom_font);
        btnTest.setTypeface(custom_font);
        etxtNomeDisp.setTypeface(custom_font);
        txtExplain.setTypeface(custom_font);
        // In demo mode pairing and test are disabled and drawn with the disabled colours, because
        // their handlers send nothing there.
        if (Constants.demo) {
            btnAccoppia.setEnabled(false);
            btnTest.setEnabled(false);
            btnAccoppia.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            btnAccoppia.setTextColor(getResources().getColor(R.color.colorTextDisabled));
            btnTest.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            btnTest.setTextColor(getResources().getColor(R.color.colorTextDisabled));

        }
    }

    /**
     * Binds the category, coding and pairing-time spinners. Each adapter overrides both getView
     * and getDropDownView, so the closed view and the dropdown rows both use custom_font.
     */
    private void setUpSpinner() {
        spinnerCat = (Spinner) findViewById(R.id.spinnerCat);
        spinnerCod = (Spinner) findViewById(R.id.spinnerComm);
        spinnerAcc = (Spinner) findViewById(R.id.spinnerTempAcc);
        ArrayAdapter<String> adapterCat = new ArrayAdapter<String>(NewDisp433.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.device_categories)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            @Override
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Takes the icon at the same index from the parallel array
                // device_categories_icons, so that array needs at least as many entries as
                // device_categories.
                iconCat.setText(getResources().getStringArray(R.array.device_categories_icons)[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The selected position plus 1 is the coding value sent by save, pairing and test.
        ArrayAdapter<String> adapterCod = new ArrayAdapter<String>(NewDisp433.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.codifica_433)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };
        adapterCod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCod.setAdapter(adapterCod);
        spinnerCod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // These labels must keep the "N minuti" or "N minuto" form, because the pairing handler
        // parses them.
        ArrayAdapter<String> adapterAcc = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.minutesAccoppiamento)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };
        adapterAcc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAcc.setAdapter(adapterAcc);
        spinnerAcc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
