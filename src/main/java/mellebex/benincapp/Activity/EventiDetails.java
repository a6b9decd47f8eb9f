/*
 * Screen for creating, editing and deleting a scheduled event on the hub at
 * Constants.lastHubClicked. When an event name arrives in the intent, the stored event is looked
 * up by that name and its weekly times, active flag, action and single date are loaded into the
 * form. Per-day state lives in two maps keyed by each day circle's view id as a string: hoursDict
 * holds the "HH:mm" text and stateDays holds 1 or 0. The confirm icon turns that state into an
 * EventToServer, serializes it with Gson and sends it through AsyncRestAddEvent, waiting for the
 * answer before showing a toast. Selected device ids are kept in the shared static
 * Constants.devicesList, which onCreate empties and which is then refilled from the stored event
 * and read back on save.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import mellebex.benincapp.Dialog.DatePickerFragment;
import mellebex.benincapp.Dialog.TimePickerFragment;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.List.ExpandableListDataPumpEventi;
import mellebex.benincapp.Pojo.DaysToServer;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.EventToServer;
import mellebex.benincapp.Pojo.EventoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestAddEvent;
import mellebex.benincapp.RestConsumer.AsyncRestRemove;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.UtilFunctions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class EventiDetails extends BaseActivity {

    /**
     * Text that txtDate shows when no date is set; the save handler compares txtDate's text with
     * it to tell that an active single-date event has no date yet.
     */
    private static String placeHolderDate = "__/__/____";
    /**
     * Text that txtHour shows when no time is set; hoursDict entries equal to it are sent as no
     * time and are therefore dropped from the day list on save.
     */
    private static String placeHolderHours = "-:-";
    //Gui businness
    Resources res;
    TextView lblAction;
    TextView iconNomeEvento;
    TextView iconAction;
    TextView arrowSpinnerAction;
    TextView checkOk;
    TextView iconRbUniq;
    TextView iconRbWeek;
    TextView txVrb1;
    TextView txVrb2;
    TextView iconNomeDispo;
    TextView arrowSpinnerDispo;
    TextView txtNomeDispo;
    TextView arrowHour;
    TextView iconHour;
    TextView iconDate;
    TextView arrowDate;
    TextView txtDate;
    TextView actived;
    TextView etxtNomeEvento;
    LinearLayout lyHour;
    LinearLayout lyDays;
    LinearLayout lyDate;
    LinearLayout lylineDate;
    TextView circleLun;
    TextView circleMar;
    TextView circleMer;
    TextView circleGio;
    TextView circleVen;
    TextView circleSab;
    TextView circleDom;
    TextView btnDelete;
    TextView backicon;
    Spinner spinnerActions;
    CheckBox chB_attivo;
    TextView txtHour;


    //Data management
    Typeface custom_font;
    Activity activity;
    String position;
    int idEvent;
    String nameEvent;
    EventoObj myevent;
    int eventAction;
    Boolean eventActived = false;
    /**
     * Day circle that is currently highlighted; its view id string is the key under which the
     * shown hour is stored when another circle is clicked. setUpGui sets it to Monday, and the
     * circle listeners and enableDisableWeek dereference it.
     */
    public TextView lastSelected;
    //True means the user have selected a weekly event.
    public Boolean weekSelected = true;
    /**
     * Maps a day circle's view id string to its "HH:mm" text or the placeholder; LinkedHashMap
     * keeps insertion order, which is the order the days are put in the request.
     */
    public Map<String, String> hoursDict = new LinkedHashMap<>();
    /**
     * Same keys as hoursDict: 1 means the day is enabled and 0 means disabled; a missing key means
     * the day was never set, and the code null-checks it before unboxing.
     */
    public Map<String, Integer> stateDays = new LinkedHashMap<>();
    EventoObj eventoDetails;
    int sdk;
    Typeface icon;

    //Setup view
    String uniqHour = null;
    String uniqDate = null;
    String fuso = null;
    /**
     * Pattern used to parse the stored event's date and to format the date sent on save; dfDay
     * uses the same pattern for each day's time string.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    DateFormat dfDay = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    DateFormat dateFToString = new SimpleDateFormat("dd/MM/yyyy");
    DateFormat hourFormat = new SimpleDateFormat("HH:mm");
    /**
     * Hour and minute handed to the time picker when it opens; both stay -1 until setHeM is
     * called.
     */
    int hour = -1;
    int min = -1;

    //Keys of the day circles (view ids)
    String lun,mar,mer,gio,ven,sab,dom;

    /**
     * Order matters here: setUpGui must run first because the extras and the listeners touch its
     * views, and setUpEventDetails must run after the spinner is looked up. If an event was found,
     * weekSelected has already been overwritten by setUpEventDetails before the final
     * enableDisableWeek call, so the stored event's mode wins over the intent extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_details);
        sdk = android.os.Build.VERSION.SDK_INT;

        //Gui management
        Constants.devicesList = new ArrayList<>();
        activity = this;
        res = getResources();
        setUpGui();

        // get extra from intent
        position = getIntent().getStringExtra("EXTRA_SESSION_POSITION");
        nameEvent = getIntent().getStringExtra("EXTRA_SESSION_EVENT");
        eventActived = getIntent().getBooleanExtra("EXTRA_SESSION_ACTIVE", false);
        // Defaults to weekly mode when the caller passes no flag.
        weekSelected = getIntent().getBooleanExtra("EXTRA_SESSION_WEEKLY", true);
        fuso = getIntent().getStringExtra("EXTRA_SESSION_FUSO");
        chB_attivo.setChecked(eventActived);
        //Load details
        if (position != null)
            myevent = ExpandableListDataPumpEventi.getEvent(Integer.valueOf(position));

        arrowSpinnerDispo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event's devices are copied into the shared list only while it is still
                // empty, so choices already made in the device screen are not overwritten when it
                // is opened again.
                if (nameEvent != null && !nameEvent.isEmpty()
                        && Constants.devicesList.isEmpty() && myevent != null)
                    setListDevice(myevent.getDispositivi());
                // The device list screen is opened in event mode; the error on the device field is
                // cleared right away, before anything is picked.
                Intent intent = new Intent(EventiDetails.this, DeviceList.class);
                intent.putExtra("EXTRA_SESSION_ISEVENT", true);
                startActivity(intent);
                txtNomeDispo.setError(null);
            }
        });

        // Same behaviour as the arrow next to the device field, so tapping either the text or the
        // arrow opens the device list.
        txtNomeDispo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEvent != null && !nameEvent.isEmpty()
                        && Constants.devicesList.isEmpty() && myevent != null)
                    setListDevice(myevent.getDispositivi());
                Intent intent = new Intent(EventiDetails.this, DeviceList.class);
                intent.putExtra("EXTRA_SESSION_ISEVENT", true);
                startActivity(intent);
                txtNomeDispo.setError(null);
            }
        });

        //events

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Save flow: the demo check, form validation and per-mode checks each return early with an
        // error; only then is the request built, sent and waited on, and the result shown as a
        // toast.
        checkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.demo){
                    UtilFunctions.sendToastNormal(activity, getResources().getString(R.string.demoVersion));
                    return;
                }

                //Validation form
                if (!validation())
                    return;
                //Collect the entire event for the hub
                EventToServer eventToServer = new EventToServer();
                // Only an event that was loaded by name carries its id; a new event is sent
                // without one.
                if (eventoDetails != null){
                    eventToServer.setIdEvento(eventoDetails.getIdEvento());
                }
                eventToServer.setActive(eventActived);
                // Spinner positions start at 0 while action codes start at 1, so position 0 is
                // sent as action 1; setUpEventDetails subtracts 1 going the other way.
                eventToServer.setAction(spinnerActions.getSelectedItemPosition() + 1);
                eventToServer.setNameEvent(etxtNomeEvento.getText().toString());
                eventToServer.setUnique(!weekSelected);

                //An active unique event needs a date
                if (eventToServer.isActive() && !weekSelected)
                    if (uniqDate == null || txtDate.getText().toString().equals(placeHolderDate)) {
                        txtDate.setError(res.getString(R.string.signup_message_errorEmpty));
                        txtDate.requestFocus();
                        return;
                    }

                //At least one device is required
                if (Constants.devicesList.size() < 1){
                    txtNomeDispo.setError(res.getString(R.string.signup_message_errorEmpty));
                    txtNomeDispo.requestFocus();
                    return;
                }

                //LoadEventServer list of days for the rest call
                List<DaysToServer> lsDays = new ArrayList<>();
                // Builds the weekly day list: a day is added only if its state is 1 and its hour
                // is a real time. Example: hoursDict {lun:"08:30", mar:"-:-"} with stateDays
                // {lun:1, mar:1} yields a single entry with idDay and nday 1 and time "08:30"; mar
                // is dropped because its time becomes null.
                Iterator<String> it = hoursDict.keySet().iterator();

                while (it.hasNext()) {
                    String key = it.next();
                    // getDayPos numbers Sunday 0 and Monday through Saturday 1 to 6; the same
                    // number goes into idDay and nday.
                    int day = getDayPos(key);
                    // The null check must come first, because comparing a missing Integer with 1
                    // would unbox null and throw.
                    if (stateDays.get(key) == null || stateDays.get(key) != 1) {
                        continue;
                    } else {
                        DaysToServer d = new DaysToServer();
                        d.setTime(placeHolderHours.equals(hoursDict.get(key)) ? null :hoursDict.get(key));
                        d.setIdDay(day);
                        d.setNday(day);
                        if (d.getTime() != null)
                            lsDays.add(d);
                    }
                }

                eventToServer.setDays(lsDays);
                Date dataUniq = null;
                // This parse runs in either mode; while txtDate holds the placeholder it fails,
                // the exception is only logged, and no date is set on the request.
                try {
                    dataUniq = dateFToString.parse(txtDate.getText().toString());
                }catch (Exception e){
                    Log.d("beninca", e.toString());
                }
                if (dataUniq != null) {
                    // A time still shown as "-:-" splits to "-", so no date is attached until an
                    // hour has been picked.
                    if (!txtHour.getText().toString().split(":")[0].equals("-")) {
                        Calendar c = Calendar.getInstance();

                        c.setTime(dataUniq);
                        // The "HH:mm" text is split on ':' and its two parts are applied to the
                        // parsed day before formatting it with df.
                        c.set(Calendar.HOUR, Integer.parseInt(txtHour.getText().toString().split(":")[0]));
                        c.set(Calendar.MINUTE, Integer.parseInt(txtHour.getText().toString().split(":")[1]));

                        eventToServer.setDate(df.format(c.getTime()));
                    }
                }
                //Set device:

                String serial = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
                ExpandableListDataHubHome.getDispositivi(serial);

                //Insert devices in the array
                if (Constants.devicesList.size() > 0) {
                    // toArray fills the array when it is already the list's size, so devices are
                    // sent as a Long array in list order.
                    Long[] toBind = new Long[Constants.devicesList.size()];
                    eventToServer.setDevices(Constants.devicesList.toArray(toBind));
                }
                else
                    eventToServer.setDevices(new Long[0]);

                //Cant be a weekly event without any days selected
                if (weekSelected && !stateDays.containsValue(1)) {
                    UtilFunctions.sendToastNormal(activity, res.getString(R.string.error_hourEventFasce));
                    return;
                }

                // The hub is looked up by serial and its own serial and pin are used to build the
                // URI; if the serial is not in the map this dereference throws.
                HubObj realHub = ExpandableListDataHubHome.getData().get(serial);
                serial = realHub.getSerial();
                // When the hub has a pin it is appended as a "pin" query parameter; otherwise the
                // URI ends at the serial.
                String restCallURI = realHub.getPin() != null && realHub.getPin() != ""?
                        res.getString(R.string.uriWebService) + res.getString(R.string.uri_Event) + "/" + serial + "?pin=" + realHub.getPin() : res.getString(R.string.uriWebService) + res.getString(R.string.uri_Event) + "/" + serial;

                //Libreria Gson per serializzare l'oggetto.
                Gson gson = new Gson();
                String json = gson.toJson(eventToServer);

                String result = null;
                AsyncRestAddEvent asyncAddEvento = new AsyncRestAddEvent(activity);
                try {
                    // get() blocks this click handler until the background call ends, so the toast
                    // below reflects the actual response.
                    result = asyncAddEvento.execute(restCallURI, json).get();
                } catch (InterruptedException e) {
                    if (Constants._LOG)
                        Log.d("beninca", e.toString());
                } catch (ExecutionException e) {
                    if (Constants._LOG)
                        Log.d("beninca", e.toString());
                }

                //Manage UI result status
                if (result != null && result.equals(String.valueOf(200)))
                    UtilFunctions.sendToastNormal(activity, res.getString(R.string.msg_commandOk));
                else
                    UtilFunctions.sendToastError(activity, res.getString(R.string.msg_commandKo));
            }
        });

        //Listener for events delete
        btnDelete.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Demo mode never deletes; it shows a notice and returns.
                if (Constants.demo){
                    UtilFunctions.sendToastNormal(activity, getResources().getString(R.string.demoVersion));
                    return;
                }

                // Deletion is possible only for an event already in the local event list under the
                // name currently typed in the field.
                if (ExpandableListDataPumpEventi.getEvent(etxtNomeEvento.getText().toString()) == null){
                    Toast.makeText(v.getContext(), "Evento non ancora creato", Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder builder;

                builder = new AlertDialog.Builder(EventiDetails.this);

                builder.setTitle(res.getString(R.string.title_dialog_delete))
                        .setMessage(res.getString(R.string.events_message_DeleteDialog))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The event is looked up again by the typed name, and its id, not
                                // the hub serial, goes into the delete URI.
                                if (Constants.demo) {
                                    ExpandableListDataPumpEventi.removeEvento(etxtNomeEvento.getText().toString());
                                } else {

                                    HubObj hub = ExpandableListDataHubHome.getHub(ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked));
                                    EventoObj evento = ExpandableListDataPumpEventi.getEvent(etxtNomeEvento.getText().toString());
                                    //passare il pin dell'Hub

                                    String restCallURI = hub.getPin() != null && hub.getPin() != ""?
                                            res.getString(R.string.uriWebService) + res.getString(R.string.uri_Event) + "/" + evento.getIdEvento() + "?pin=" + hub.getPin() : res.getString(R.string.uriWebService) + res.getString(R.string.uri_Event) + "/" + evento.getIdEvento();

                                    // The delete request is started without waiting for its
                                    // result; the activity closes straight away, and the outcome
                                    // is not shown on this screen.
                                    AsyncRestRemove asyncEventRemove = new AsyncRestRemove(activity);
                                    asyncEventRemove.execute(restCallURI);
                                }

                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        //Listener for set hours
        circleLun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the hour shown in txtHour under the day that was selected before this
                // click; this must run before changeBackgroud, which moves lastSelected to the
                // clicked circle.
                hoursDict.put(String.valueOf(lastSelected.getId()), txtHour.getText().toString());
                changeBackgroud(circleLun);
                if (weekSelected && hoursDict.get(String.valueOf(lastSelected.getId())) != null && !hoursDict.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours)) {
                    if (stateDays.get(String.valueOf(lastSelected.getId())) != null && stateDays.get(String.valueOf(lastSelected.getId())) == 1)
                        stateDays.put(String.valueOf(lastSelected.getId()), 1);
                }
                // By now lastSelected is the clicked circle, so this shows its stored hour, or the
                // placeholder if it has none.
                setHour(String.valueOf(lastSelected.getId()), weekSelected);
            }
        });
        circleMar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hoursDict.put(String.valueOf(lastSelected.getId()), txtHour.getText().toString());
                changeBackgroud(circleMar);
                if (weekSelected && hoursDict.get(String.valueOf(lastSelected.getId())) != null && !hoursDict.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours)) {
                    // Here the state of the now-selected day is set to 1 whenever it holds a real
                    // time.
                    stateDays.put(String.valueOf(lastSelected.getId()), 1);

                }
                setHour(String.valueOf(lastSelected.getId()), weekSelected);
            }
        });
        circleMer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoursDict.put(String.valueOf(lastSelected.getId()), txtHour.getText().toString());
                changeBackgroud(circleMer);
                if (weekSelected && hoursDict.get(String.valueOf(lastSelected.getId())) != null && !hoursDict.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours)) {
                    if (stateDays.get(String.valueOf(lastSelected.getId())) != null && stateDays.get(String.valueOf(lastSelected.getId())) == 1)
                        stateDays.put(String.valueOf(lastSelected.getId()), 1);
                }
                setHour(String.valueOf(lastSelected.getId()), weekSelected);
            }
        });
        circleGio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoursDict.put(String.valueOf(lastSelected.getId()), txtHour.getText().toString());
                changeBackgroud(circleGio);
                if (weekSelected && hoursDict.get(String.valueOf(lastSelected.getId())) != null && !hoursDict.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours)) {
                    if (stateDays.get(String.valueOf(lastSelected.getId())) != null && stateDays.get(String.valueOf(lastSelected.getId())) == 1)
                        stateDays.put(String.valueOf(lastSelected.getId()), 1);
                }
                setHour(String.valueOf(lastSelected.getId()), weekSelected);
            }
        });
        circleVen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoursDict.put(String.valueOf(lastSelected.getId()), txtHour.getText().toString());
                changeBackgroud(circleVen);
                if (weekSelected && hoursDict.get(String.valueOf(lastSelected.getId())) != null && !hoursDict.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours)) {
                    if (stateDays.get(String.valueOf(lastSelected.getId())) != null && stateDays.get(String.valueOf(lastSelected.getId())) == 1)
                        stateDays.put(String.valueOf(lastSelected.getId()), 1);
                }
                setHour(String.valueOf(lastSelected.getId()), weekSelected);
            }
        });
        circleSab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoursDict.put(String.valueOf(lastSelected.getId()), txtHour.getText().toString());
                changeBackgroud(circleSab);
                if (weekSelected && hoursDict.get(String.valueOf(lastSelected.getId())) != null && !hoursDict.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours)) {
                    if (stateDays.get(String.valueOf(lastSelected.getId())) != null && stateDays.get(String.valueOf(lastSelected.getId())) == 1)
                        stateDays.put(String.valueOf(lastSelected.getId()), 1);
                }
                setHour(String.valueOf(lastSelected.getId()), weekSelected);
            }
        });
        circleDom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoursDict.put(String.valueOf(lastSelected.getId()), txtHour.getText().toString());
                changeBackgroud(circleDom);
                if (weekSelected && hoursDict.get(String.valueOf(lastSelected.getId())) != null && !hoursDict.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours)) {
                    if (stateDays.get(String.valueOf(lastSelected.getId())) != null && stateDays.get(String.valueOf(lastSelected.getId())) == 1)
                        stateDays.put(String.valueOf(lastSelected.getId()), 1);
                }
                setHour(String.valueOf(lastSelected.getId()), weekSelected);
            }
        });

        // Opens the time picker preset with hour and min, which are -1 until setHeM has been
        // called.
        lyHour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment tPick;
                tPick = new TimePickerFragment();
                ((TimePickerFragment)tPick).setHeM(hour, min);
                tPick.show(getFragmentManager(), "TimePicker");
            }
        });

        // The selected day is marked enabled as soon as the picker opens, before any date has been
        // picked.
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dPick;
                dPick = new DatePickerFragment();
                dPick.show(getFragmentManager(), "datePicker");
                stateDays.put(String.valueOf(lastSelected.getId()), 1);
            }
        });

        // Switches to weekly mode, hiding the date rows and showing the day circles.
        iconRbWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableDisableWeek(true);
                lyDate.setVisibility(View.GONE);
                lylineDate.setVisibility(View.GONE);
                lyDays.setVisibility(View.VISIBLE);
            }
        });

        // Switches to single-date mode; enableDisableWeek restores the saved single hour and date.
        iconRbUniq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableDisableWeek(false);
            }
        });

        // The listener is attached after the first setChecked, but the one in setUpEventDetails
        // runs later, so eventActived is updated from the stored event too.
        chB_attivo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                eventActived = isChecked;
            }
        });

        //Spinner click listener
        spinnerActions = (Spinner) findViewById(R.id.spinnerAction);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.actions)) {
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
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinnerActions.setAdapter(dataAdapter);
        spinnerActions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Matches on the displayed label text; both known labels set the same icon, and
                // any other label leaves the icon as it is.
                String item = spinnerActions.getItemAtPosition(position).toString();

                switch (item) {
                    case "Apri/Accendi":
                        iconAction.setText(R.string.icon_fa_cog);
                        break;
                    case "Chiudi/Spegni":
                        iconAction.setText(R.string.icon_fa_cog);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When a name was passed and an event with that name exists, the form is filled and the
        // circles are recoloured; setUpColor must come after setUpEventDetails because it reads
        // the stateDays that it fills.
        if (nameEvent != null) {
            etxtNomeEvento.setText(nameEvent);
            eventoDetails = ExpandableListDataPumpEventi.getEvent(nameEvent);
            if (eventoDetails != null) {
                setUpEventDetails();
                setUpColor(circleLun);
                setUpColor(circleMar);
                setUpColor(circleMer);
                setUpColor(circleGio);
                setUpColor(circleVen);
                setUpColor(circleSab);
                setUpColor(circleDom);
            }
        }

        // Reapplies the current mode; in weekly mode this also shows the hour stored for the
        // selected day, which setUpEventDetails filled only after its own call.
        enableDisableWeek(weekSelected);
        // Adds the devices of the event whose name is in the field to the list emptied earlier in
        // onCreate.
        setDevices();
    }

    /**
     * Public so that other code can set the hour and minute the time picker opens with.
     */
    public void setHeM(int h, int m){
        hour = h;
        min = m;
    }

    /**
     * Clicking a different circle highlights it, gives the previous circle the active or off shape
     * according to its state, and moves lastSelected. Clicking the selected circle again toggles
     * its state: 1 becomes 0; otherwise it becomes 1 when its stored hour is not the
     * placeHolderHours object by reference.
     */
    private void changeBackgroud(TextView circle) {
        if (circle != lastSelected) {
            // View.setBackground exists only from API 16, so older devices use
            // setBackgroundDrawable.
            if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                circle.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshape));
                if (stateDays.get(String.valueOf(lastSelected.getId())) != null && stateDays.get(String.valueOf(circle.getId())) == 1)
                    lastSelected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshapeactive));
                else
                    lastSelected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshapeoff));

            } else {
                circle.setBackground(getResources().getDrawable(R.drawable.dayshape));
                if (stateDays.get(String.valueOf(lastSelected.getId())) != null && stateDays.get(String.valueOf(lastSelected.getId())) == 1)
                    lastSelected.setBackground(getResources().getDrawable(R.drawable.dayshapeactive));
                else
                    lastSelected.setBackground(getResources().getDrawable(R.drawable.dayshapeoff));
            }
            // lastSelected moves only when a different circle was clicked; the toggle branch keeps
            // it.
            lastSelected = circle;
        } else {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                if (stateDays.get(String.valueOf(circle.getId())) != null && stateDays.get(String.valueOf(circle.getId())) == 1) {
                    circle.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshapeactive));
                    stateDays.put(String.valueOf(circle.getId()), 0);
                } else if (hoursDict.get(String.valueOf(circle.getId())) != placeHolderHours) {
                    circle.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshape));
                    stateDays.put(String.valueOf(circle.getId()), 1);
                }
            } else {
                if (stateDays.get(String.valueOf(circle.getId())) != null && stateDays.get(String.valueOf(circle.getId())) == 1) {
                    circle.setBackground(getResources().getDrawable(R.drawable.dayshapeactive));
                    stateDays.put(String.valueOf(circle.getId()), 0);
                } else if (hoursDict.get(String.valueOf(circle.getId())) != placeHolderHours) {
                    circle.setBackground(getResources().getDrawable(R.drawable.dayshape));
                    stateDays.put(String.valueOf(circle.getId()), 1);
                }
            }
        }
    }

    /**
     * In weekly mode day is a key into hoursDict; in single mode it is itself the hour text.
     * Example: setHour(lun, true) with hoursDict[lun]="07:15" shows "07:15", while setHour(null,
     * false) shows "-:-".
     */
    private void setHour(String day, Boolean isWeek) {
        if (isWeek) {
            String result = hoursDict.get(day);
            if (result == null)
                txtHour.setText(placeHolderHours);
            else
                txtHour.setText(result);
        } else {
            if (day == null)
                txtHour.setText(placeHolderHours);
            else
                txtHour.setText(day);
        }
    }

    /**
     * A null date shows the placeholder, which the save handler then treats as no date.
     */
    private void setDate(String date) {
        if (date == null)
            txtDate.setText(placeHolderDate);
        else
            txtDate.setText(date);
    }

    /**
     * Going to weekly mode first saves the current hour and date texts as the single-date values,
     * and only then overwrites txtHour with the selected day's hour; going to single mode restores
     * them. weekSelected is updated last, so callers read the new mode only after the views are
     * switched.
     */
    private void enableDisableWeek(Boolean isWeek) {

        if (isWeek) {
            iconRbWeek.setText(res.getText(R.string.icon_fa_dot_circle_o));
            iconRbUniq.setText(res.getText(R.string.icon_fa_fa_circle_o));
            uniqHour = txtHour.getText().toString();
            uniqDate = txtDate.getText().toString();
            setHour(String.valueOf(lastSelected.getId()), isWeek);
            lyDate.setVisibility(View.GONE);
            lylineDate.setVisibility(View.GONE);
            lyDays.setVisibility(View.VISIBLE);
        } else {
            iconRbUniq.setText(res.getText(R.string.icon_fa_dot_circle_o));
            iconRbWeek.setText(res.getText(R.string.icon_fa_fa_circle_o));
            lyDate.setVisibility(View.VISIBLE);
            lylineDate.setVisibility(View.VISIBLE);
            lyDays.setVisibility(View.GONE);
            setHour(uniqHour, isWeek);
            setDate(uniqDate);
        }

        weekSelected = isWeek;
    }

    /**
     * Replaces the shared device list with those hub devices whose id appears as a key in the
     * event's map; the map's Boolean value is not checked here, unlike in setDevices.
     */
    private void setListDevice(Map<String, Boolean> dispositivi) {
        List<Long> devices = new ArrayList<>();
        String serial = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        HubObj hubObj = ExpandableListDataHubHome.getHub(serial);
        for (DispoObj device : hubObj.getDispositivi())
            if (dispositivi.get(String.valueOf(device.getId())) != null) {
                devices.add(Long.valueOf(device.getId()));
            }

        Constants.devicesList = devices;
    }

    /**
     * Fills the form from the stored event. Each day's time string is parsed with dfDay and
     * reformatted as "HH:mm" under that day's key, with state 1; nday 0 is Sunday and 1 to 6 are
     * Monday to Saturday. For example, nday 1 with a clock part of 08:30:00 gives
     * hoursDict[lun]="08:30". If the event date parses, it fills both the date and hour texts and
     * their saved single-date copies.
     */
    private void setUpEventDetails() {
        spinnerActions.setSelection(eventoDetails.getEventActions() - 1);
        chB_attivo.setChecked(eventoDetails.isAttivo());
        // Runs before the day maps are filled, so in weekly mode it briefly shows the placeholder
        // hour; the later call in onCreate shows the loaded one.
        enableDisableWeek(!eventoDetails.isUnique());
        Date date = null;
        for (DaysToServer day : eventoDetails.getDays()) {
            date = null;
            try {
                date = dfDay.parse(day.getTime());
            } catch (Exception e) {
                if (Constants._LOG)
                    Log.d("beninca", e.toString());
            }
            switch (day.getNday()) {
                case 0:
                    hoursDict.put(dom, hourFormat.format(date));
                    stateDays.put(dom, 1);
                    break;
                case 1:
                    hoursDict.put(lun, hourFormat.format(date));
                    stateDays.put(lun, 1);
                    break;
                case 2:
                    hoursDict.put(mar, hourFormat.format(date));
                    stateDays.put(mar, 1);
                    break;
                case 3:
                    hoursDict.put(mer, hourFormat.format(date));
                    stateDays.put(mer, 1);
                    break;
                case 4:
                    hoursDict.put(gio, hourFormat.format(date));
                    stateDays.put(gio, 1);
                    break;
                case 5:
                    hoursDict.put(ven, hourFormat.format(date));
                    stateDays.put(ven, 1);
                    break;
                case 6:
                    hoursDict.put(sab, hourFormat.format(date));
                    stateDays.put(sab, 1);
                    break;
            }

        }

        date = null;
        try {
            date = df.parse(eventoDetails.getDate());
        }catch (Exception e){
            if (Constants._LOG)
                Log.d("beninca", e.toString());
        }
        if (date != null) {
            uniqDate = dateFToString.format(date);
            txtDate.setText(uniqDate);
            uniqHour = hourFormat.format(date);
            txtHour.setText(uniqHour);
        }
    }

    /**
     * Checks both fields before returning, so the name and device errors can be shown together.
     */
    private boolean validation() {
        boolean status = true;
        if(etxtNomeEvento.getText().toString() == null || etxtNomeEvento.getText().toString().equals("")) {
            etxtNomeEvento.setError(res.getString(R.string.signup_message_errorEmpty));
            status = false;
        } else
            etxtNomeEvento.setError(null);

        if(Constants.devicesList.isEmpty()) {
            txtNomeDispo.setError(res.getString(R.string.error_0Devices));
            status = false;
        } else
            txtNomeDispo.setError(null);

        return status;
    }

    /**
     * Must run before any listener is wired: it finds the views, applies the icon and text fonts,
     * sets lastSelected and computes the day keys.
     */
    private void setUpGui() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
        actionBar.setBackgroundDrawable(colorDrawable);

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_events);
        backicon = (TextView) findViewById(R.id.back);

        checkOk = (TextView) findViewById(R.id.checkOk);
        checkOk.setVisibility(View.VISIBLE);

        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(icon);
        checkOk.setTypeface(icon);

        iconNomeEvento = (TextView) findViewById(R.id.iconNomeLink);
        iconAction = (TextView) findViewById(R.id.iconAction);
        arrowSpinnerAction = (TextView) findViewById(R.id.arrowSpinnerAction);
        actived = (TextView) findViewById(R.id.actived);
        iconRbWeek = (TextView) findViewById(R.id.iconRbWeek);
        iconRbUniq = (TextView) findViewById(R.id.iconRbUniq);
        txtHour = (TextView) findViewById(R.id.txtHour);
        btnDelete = (TextView) findViewById(R.id.iconDelete);
        arrowHour = (TextView) findViewById(R.id.arrowHour);
        iconHour = (TextView) findViewById(R.id.iconHour);
        iconDate = (TextView) findViewById(R.id.iconDate);
        arrowDate = (TextView) findViewById(R.id.arrowDate);
        iconNomeDispo = (TextView) findViewById(R.id.iconNomeDispo);
        arrowSpinnerDispo = (TextView) findViewById(R.id.arrowSpinnerDispo);
        chB_attivo = (CheckBox) findViewById(R.id.chB_attivo);
        lyDate = (LinearLayout) findViewById(R.id.lyDate);
        lyDays = (LinearLayout) findViewById(R.id.lyDays);
        lyHour = (LinearLayout) findViewById(R.id.lyHour);
        lylineDate = (LinearLayout) findViewById(R.id.lylineDate);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtNomeDispo = (TextView) findViewById(R.id.txtNomeDispo);
        txVrb1 = (TextView) findViewById(R.id.txVrb1);
        txVrb2 = (TextView) findViewById(R.id.txVrb2);
        circleLun = (TextView) findViewById(R.id.circleLun);
        circleMar = (TextView) findViewById(R.id.circleMar);
        circleMer = (TextView) findViewById(R.id.circleMer);
        circleGio = (TextView) findViewById(R.id.circleGiov);
        circleVen = (TextView) findViewById(R.id.circleVen);
        circleSab = (TextView) findViewById(R.id.circleSab);
        circleDom = (TextView) findViewById(R.id.circleDom);
        // Monday is selected at start; the circle listeners and enableDisableWeek dereference
        // lastSelected, so it must not be null.
        lastSelected = circleLun;

        iconNomeEvento.setTypeface(icon);
        iconAction.setTypeface(icon);
        arrowSpinnerAction.setTypeface(icon);
        iconRbWeek.setTypeface(icon);
        iconRbUniq.setTypeface(icon);
        btnDelete.setTypeface(icon);
        arrowHour.setTypeface(icon);
        iconHour.setTypeface(icon);
        iconDate.setTypeface(icon);
        arrowDate.setTypeface(icon);
        iconNomeDispo.setTypeface(icon);
        arrowSpinnerDispo.setTypeface(icon);

        etxtNomeEvento = (EditText) findViewById(R.id.etxtNomeLink);
        etxtNomeEvento.setTypeface(custom_font);
        actived.setTypeface(custom_font);
        txtHour.setTypeface(custom_font);
        txtDate.setTypeface(custom_font);
        txVrb1.setTypeface(custom_font);
        txVrb2.setTypeface(custom_font);
        txtNomeDispo.setTypeface(custom_font);
        circleLun.setTypeface(custom_font);
        circleMar.setTypeface(custom_font);
        circleMer.setTypeface(custom_font);
        circleGio.setTypeface(custom_font);
        circleVen.setTypeface(custom_font);
        circleSab.setTypeface(custom_font);
        circleDom.setTypeface(custom_font);

        // The day keys are view ids converted to strings, the same form the listeners build from
        // lastSelected, so both paths address the same map entries.
        lun = String.valueOf(circleLun.getId());
        mar = String.valueOf(circleMar.getId());
        mer = String.valueOf(circleMer.getId());
        gio = String.valueOf(circleGio.getId());
        ven = String.valueOf(circleVen.getId());
        sab = String.valueOf(circleSab.getId());
        dom = String.valueOf(circleDom.getId());
    }

    /**
     * Gives a non-selected day the active or off shape according to its state; the selected circle
     * and days missing from stateDays keep their current background.
     */
    private void setUpColor(TextView day) {
        String stringDay = String.valueOf(day.getId());

        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            if (stateDays.get(stringDay) != null && stateDays.get(stringDay) == 1 && lastSelected.getId() != day.getId())
                day.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshapeactive));
            else if (stateDays.get(stringDay) != null && stateDays.get(stringDay) == 0 && lastSelected.getId() != day.getId())
                day.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshapeoff));
        } else {
            if (stateDays.get(stringDay) != null && stateDays.get(stringDay) == 1 && lastSelected.getId() != day.getId())
                day.setBackground(getResources().getDrawable(R.drawable.dayshapeactive));
            else if (stateDays.get(stringDay) != null && stateDays.get(stringDay) == 0 && lastSelected.getId() != day.getId())
                day.setBackground(getResources().getDrawable(R.drawable.dayshapeoff));
        }
    }

    /**
     * Monday through Saturday map to 1 to 6 and Sunday to 0; a key matching no day also returns 0,
     * so it would be sent as Sunday.
     */
    private int getDayPos(String key) {
        int day = 0;
        if (key.equals(lun))
            day = 1;
        else if (key.equals(mar))
            day = 2;
        else if (key.equals(mer))
            day = 3;
        else if (key.equals(gio))
            day = 4;
        else if (key.equals(ven))
            day = 5;
        else if (key.equals(sab))
            day = 6;
        else if (key.equals(dom))
            day = 0;

        return day;
    }

    /**
     * Adds to the shared list each device whose entry in the event's map is true, looking the
     * event up by the name now shown in the field; with no matching event, nothing is added.
     */
    private void setDevices() {
        EventoObj evento = ExpandableListDataPumpEventi.getEvent(etxtNomeEvento.getText().toString());
        if (evento != null)
            for (String idDevice : evento.getDispositivi().keySet())
                if (evento.getDispositivi().get(idDevice)) {
                    Constants.devicesList.add(Long.valueOf(idDevice));
                }
    }
}
