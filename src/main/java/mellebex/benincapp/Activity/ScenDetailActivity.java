/*
 * Edits one scenario of a hub, held as a DispoObj, or creates a new one, and lists its member
 * devices through ScenDetailAdapter. The hub type picks the transport: type 0 hubs are asked
 * directly over a socket on a worker thread, while other hubs go through ThreadGetScen and
 * ThreadSaveScen, which report back through getOnlineScen and saveScenOnlineRes. On a confirmed
 * save, local choices are written to SavePreferences as JSON: the widget list, the GPS-monitored
 * devices and the cbCrit devices. The oncreating and widgetStartCHeck flags tell the checkbox
 * listeners whether a change comes from restoring saved state or from the user.
 */
package mellebex.benincapp.Activity;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import mellebex.benincapp.Activity.Widget.NewAppWidget;
import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.Protocols;
import mellebex.benincapp.Gps.GPSTracker;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.List.ScenDetailAdapter;
import mellebex.benincapp.Pojo.CritDeviceList;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.GpsDeviceList;
import mellebex.benincapp.Pojo.GpsDeviceObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.NotificationPojo;
import mellebex.benincapp.Pojo.SingleScenEvent;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestRemove;
import mellebex.benincapp.RestConsumer.ThreadGetScen;
import mellebex.benincapp.RestConsumer.ThreadSaveScen;
import mellebex.benincapp.Session.CriticPreferences;
import mellebex.benincapp.Session.GpsPreferences;
import mellebex.benincapp.Session.Preferred;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.Position_tutorial;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public callbacks below, such as showloading, saveOK, saveKO, checkResp and
 * saveScenOnlineRes, post their UI work through runOnUiThread, so any thread may call them.
 */
public class ScenDetailActivity extends AppCompatActivity{

    TextView backicon;
    Typeface icon;
    Typeface font;
    EditText txtName;
    TextView lblAction;

    TextView lblCrit,lblGps,lblWid,btnGps,lblLatLon;

    TextView checkOk;
    CheckBox cbWidget,cbCrit,cbGps,chB_gps_NONOt;
    /**
     * Boxed and null until the GPS button gets a fix; saveGpsPref falls back to the coordinates
     * parsed from lblLatLon while these are still null.
     */
    Double lat;
    Double lon ;
    ScenDetailAdapter adapter;
    HubObj hub;
    DispoObj scen;
    ListView lv;
    ScenDetailActivity activity;
    String hubSerial;
    Button iconDelete;
    GPSTracker gps;
    /**
     * Static, so every instance shares it; each onCreate replaces it before isWidget and the save
     * paths read it.
     */
    private static SavePreferences pref;

    LinearLayout linearMetri;
    EditText etxGpsMetri;

    /**
     * Raised by btnGps just before setGpsFunction runs and cleared inside it, so a position is
     * taken only on an explicit click.
     */
    Boolean updateLatLon = false;

    String geturl;
    String saveurl;
    LinearLayout lyEnableGpsNoNot, lyGps, lyMetri;

    /**
     * True for the whole of onCreate, so that restoring cbGps and chB_gps_NONOt from preferences
     * skips their permission checks and confirmation dialog.
     */
    boolean oncreating;

    /**
     * Rounds to four decimals, so 45.123456 becomes "45.1235"; the separator follows the default
     * locale, which is why saveGpsPref swaps commas for dots before parsing.
     */
    DecimalFormat precision = new DecimalFormat("0.0000");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scen_detail);

        oncreating = true;

        activity = this;

        Intent myIntent = getIntent();

        setUpGui();

        // Must exist before the widget check at the end of onCreate and before any save or delete
        // path reads or writes preferences.
        pref = new SavePreferences(this, getString(R.string.PrefsName));

        gps = new GPSTracker(this);

        // Both endpoints are the web service base joined with a path resource; only the cloud
        // branches use them.
        geturl = this.getResources().getString(R.string.uriWebService)+this.getResources().getString(R.string.uri_GetScen);
        saveurl = this.getResources().getString(R.string.uriWebService)+this.getResources().getString(R.string.uri_SaveScen);
        //Events
        checkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createscen picks the socket or the cloud path from the hub type.
                createscen(true);
            }
        });

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iconDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // In demo mode nothing is deleted, yet the caller still gets RESULT_OK.
                if(Constants.demo){
                    Toast.makeText(activity,R.string.demoVersion, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK, null);
                    finish();
                    return;
                }

                // Stops type 2 hubs whose user role is 2, with a toast, before the confirmation
                // dialog opens.
                if(!checkPermission(true))
                    return;

                AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                alert.setTitle(getResources().getString(R.string.titleDeleteDispDialog));
                alert.setMessage(getResources().getString(R.string.messageDeleteDispDialog));

                alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {


                        // Type 0 hubs are contacted directly; every other type goes through the
                        // REST delete.
                        if(hub.getTypeHub()==0){
                            //TCP: the hub is asked off the UI thread and its reply handled back on it
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A blocking network call, which is why it runs on its own
                                    // thread; the result is handed back to the UI thread below.
                                    final Cmd.BaseResponseCommand res = MySocket.deleteDev(hub.getSerial(),Constants.userId,hub.getPin(),scen.getIdDevice());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Both a missing reply and any result other than
                                            // CMD_OK count as a failed delete, and the screen
                                            // stays open.
                                            if(res == null || res.result != Protocols.CMD_OK){
                                                UtilFunctions.sendToastError(activity,getString(R.string.error_Delete433));

                                            }else{
                                                // Drops the device from the in-memory hub data, then
                                                // stores the current Preferred list as JSON under
                                                // "preferiti", so the stored favourites match what
                                                // is now in memory.
                                                ExpandableListDataHubHome.removeDisp(hub.getSerial(),scen.getIdDevice());
                                                String pref_string = new Gson().toJson(Preferred.getPreferiti());

                                                pref.save("preferiti", pref_string);

                                                setResult(RESULT_OK, null);
                                                finish();
                                            }
                                        }
                                    });
                                }
                            }).start();

                        }else{
                            //CLOUD
                            AsyncRestRemove delDevRest = new AsyncRestRemove(activity);

                            String url = getResources().getString(R.string.uriWebService)+getResources().getString(R.string.uri_Device);

                            // This local hub shadows the field and is fetched again from the
                            // shared map by the same serial.
                            HubObj hub = ExpandableListDataHubHome.getData().get(ScenDetailActivity.this.hub.getSerial());

                            // Drops any widget entry for this scenario before the request is sent,
                            // whatever the server later answers.
                            saveWidget(false);

                            NotificationPojo notification = Functions.getNotification();
                            String notificationJson = new Gson().toJson(notification);
                            String serialHub =hub.getSerial();
                            int idDevice = scen.getIdDevice();

                            // The pin goes in as a query parameter only when it is non-empty,
                            // giving ".../SERIAL/7?pin=PIN" rather than ".../SERIAL/7".
                            if(hub.getPin()!=null && !hub.getPin().isEmpty()){
                                delDevRest.execute(url+"/" + serialHub + "/" + idDevice+"?pin="+hub.getPin(),notificationJson);
                            }else {
                                delDevRest.execute(url+"/" + serialHub + "/" + idDevice,notificationJson);
                            }
                        }

                        // Closes the dialog at once; the socket thread or REST task carries on and
                        // decides whether the screen closes.
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                alert.create().show();
            }

        });

        // A second font pass over the same tree: names containing "icon" in any case get the icon
        // font and all other text views get the regular font, overriding the "Bold" exemption made
        // in setUpGui; every TextView under asd_layout needs an id for getResourceEntryName.
        View root = findViewById(R.id.asd_layout);
        List<View> allViews = Functions.getAllChildren(root);

        for (int counter = 0; counter < allViews.size(); counter++)
        {
            Object singleView = allViews.get(counter);
            if(singleView instanceof TextView){
                TextView txtViw = (TextView) singleView;
                String viewName = getResources().getResourceEntryName(txtViw.getId());
                if(viewName.toLowerCase().contains("icon"))
                    ((TextView) root.findViewById(txtViw.getId())).setTypeface(icon);
                else
                    ((TextView) root.findViewById(txtViw.getId())).setTypeface(font);

            }

        }

        hubSerial = myIntent.getStringExtra("SCENARIO_HUB");
        hub = ExpandableListDataHubHome.getHub(hubSerial);

        // A missing NEW_SCENARIO extra counts as a new scenario.
        if(myIntent.getBooleanExtra("NEW_SCENARIO", true))
        {
            txtName.setText("");
            iconDelete.setVisibility(View.GONE);
            cbWidget.setVisibility(View.GONE);
            lblWid.setVisibility(View.GONE);
            lblCrit.setVisibility(View.GONE);
            lblGps.setVisibility(View.GONE);

            // A new scenario gets id -1 and its member list built for this hub, and it is shown at
            // once, since there is no remote state to fetch.
            scen = new DispoObj();
            scen.setIdDevice(-1);
            scen.createscen(hubSerial);
            getData();

        }else {
            int id = myIntent.getIntExtra("SCENARIO_ID",-1);
            scen = ExpandableListDataHubHome.getDeviceFromDevId(hubSerial, id);

            // Local hubs hide the widget and GPS options when editing, so their save path only has
            // to store the cbCrit choice.
            if (hub.getTypeHub() == 0) {
                cbWidget.setVisibility(View.GONE);

                lblWid.setVisibility(View.GONE);
                lblGps.setVisibility(View.GONE);
                cbGps.setVisibility(View.GONE);
            }

            if (hub != null) {
                // cbCrit is restored before the GPS flag; its listener clears chB_gps_NONOt, which
                // is still unchecked at this point, so restoring both flags keeps both.
                if (CriticPreferences.isCritic(scen, hub.getSerial())) {
                    cbCrit.setChecked(true);
                }
            }

            if (hub != null) {
                if (GpsPreferences.isMonitored(scen, hub.getSerial())) {

                    GpsDeviceObj gpsDev = GpsPreferences.getGpsDevice(scen, hub.getSerial());

                    // oncreating makes the cbGps listener return early here, so the GPS layouts
                    // are shown by the explicit setVisibleGps call below instead.
                    cbGps.setChecked(true);
                    // A stored entry with missing values throws here and leaves the meter,
                    // position label or auto flag at their layout defaults.
                    try {
                        etxGpsMetri.setText(String.valueOf(gpsDev.getDistanceToOpen()));
                        lblLatLon.setText(precision.format(gpsDev.getLat()) + " - " + precision.format(gpsDev.getLon()));
                        chB_gps_NONOt.setChecked(gpsDev.isAutoCmd());
                    } catch (Exception e) {
                    }

                    setVisibleGps(true);
                }
            }

            txtName.setText(scen.getName());


            // Rebuilds the member list for the hub before the stored per-device states are merged
            // into it by the replies below.
            scen.createscen(hubSerial);

            try {

                //PRENDO SCENARI ALL'APERTURA
                JSONObject objcomm = new JSONObject();
                objcomm.put("c", "get_scen");
                objcomm.put("u", Constants.userId);
                objcomm.put("pin", hub.getPin());
                objcomm.put("id_dev", id);

                if (hub.getTypeHub() == 0) {

                    final String payload = objcomm.toString();
                    //SCENARI SOCKET
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // MG hubs go through MGMySocket with its extra false flag; other type
                            // 0 hubs use the plain socket sender.
                            String res = hub.isMG() ? MGMySocket.sendAndReceive(payload, hub.getIp(), Constants.port, false) : MySocket.sendAndReceive(payload, hub.getIp(), Constants.port);
                            try{
                                // A null or malformed reply throws inside this try, so the list is
                                // shown without merged states but still shown.
                                JSONObject jobj = new JSONObject(res);

                                // The socket reply uses the key "devs"; the cloud reply read in
                                // getOnlineScen uses "Devs".
                                JSONArray arr = jobj.getJSONArray("devs");

                                for(int i = 0;i<arr.length();i++){
                                    JSONObject scenJSon = arr.getJSONObject(i);
                                    // Each returned entry sets the direction of the member with
                                    // that device id, for example {"id_dev":5,"dir":1} updates
                                    // device 5 to 1.
                                    scen.changeScen(scenJSon.getInt("id_dev"), scenJSon.getInt("dir"));
                                }
                            }catch (Exception e){

                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter must be rebuilt on the UI thread once the merge
                                    // is finished, or the list keeps the unmerged states.
                                    getData();
                                }
                            });

                        }
                    }).start();
                }else{
                    showloading();
                    JSONObject post_dict = new JSONObject();
                    post_dict.put("hub_serial", hubSerial);
                    post_dict.put("dev_id", scen.getIdDevice());
                    post_dict.put("pin", hub.getPin());

                    //SCENARIO HTTP POST
                    ThreadGetScen tgs = new ThreadGetScen(activity, geturl, post_dict.toString());
                    tgs.start();
                }
            } catch (Exception e)
            {
            }
        }

        // widgetStartCHeck stops the cbWidget listener from running the three-widget limit while
        // the stored state is reflected; otherwise a scenario that is already one of three stored
        // widgets would be unchecked on opening.
        widgetStartCHeck = true;
        cbWidget.setChecked(isWidget());
        widgetStartCHeck = false;

        // From here on, checkbox changes are treated as user actions.
        oncreating = false;
    }

    /**
     * Returns false only for a type 2 hub with user role 2; every other combination is allowed.
     * The flag only controls whether the denial is toasted.
     */
    private boolean checkPermission(boolean messageIfNotallowed)
    {
        if((hub.getTypeHub() == 2) && (hub.getUserRole() == 2))
        {
            if(messageIfNotallowed)
                UtilFunctions.sendToastNormal(activity, getResources().getString(R.string.permissionDenied));
            return false;
        }
        return true;
    }

    public void showloading(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });

    }

    public void hideloading(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });

    }
    public void saveOK(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Functions.sendToastNormal(activity,getResources().getString(R.string.msg_saved));
            }
        });

    }
    public void saveKO(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Functions.sendToastError(activity,getResources().getString(R.string.error_Save868));
            }
        });

    }
    /**
     * Reads the cloud reply, whose array key is "Devs", and merges each entry's direction into the
     * member list; any parse error is swallowed and the list is then not refreshed.
     */
    public void getOnlineScen(String res)
    {
        try
        {
            JSONObject jobj = new JSONObject(res);

            JSONArray arr = jobj.getJSONArray("Devs");

            for(int i = 0;i<arr.length();i++){
                JSONObject scenJSon = arr.getJSONObject(i);
                scen.changeScen(scenJSon.getInt("id_dev"), scenJSon.getInt("dir"));
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            });

        }catch (Exception e)
        {
        }
    }
    /**
     * Handles the cloud save reply: a null reply, a ResCode other than 0 or any exception ends in
     * saveKO. Only on ResCode 0 are the widget, GPS and cbCrit choices stored, so local settings
     * follow a confirmed save.
     */
    public void saveScenOnlineRes(final String res) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (res == null)
                    {
                        saveKO();
                    }

                    else{
                        JSONObject jobj = new JSONObject(res);
                        int resCode = jobj.getInt("ResCode");

                        if (resCode == 0) {
                            saveWidget(cbWidget.isChecked());
                            // An empty meter field is stored as 1; a non-numeric value throws
                            // after saveWidget has already run, and the catch below reports
                            // saveKO.
                            saveGpsPref(cbGps.isChecked(), Integer.valueOf( etxGpsMetri.getText().toString().isEmpty()?"1":etxGpsMetri.getText().toString()));
                            saveCritcPref(cbCrit.isChecked());

                            setResult(RESULT_OK, null);
                            finish();
                            saveOK();
                        } else
                            saveKO();
                    }
                } catch (Exception e) {
                    saveKO();
                }
            }
        });
    }

    /**
     * Returns true whenever GPS is unchecked. When it is checked, the meter value must be a
     * positive integer ("0" fails) and the position label must differ from the "-- --"
     * placeholder. Each failure sets an error on the field involved. A non-numeric meter value
     * throws to the caller.
     */
    public boolean validateGpsInformation(){
        boolean result = false;
        if(cbGps.isChecked() && (etxGpsMetri.getText().toString().isEmpty() ||  Integer.valueOf(etxGpsMetri.getText().toString()) <=0))
        {
            etxGpsMetri.setError(getResources().getString(R.string.signup_message_errorEmpty));
        }
        else if(cbGps.isChecked() && lblLatLon.getText().equals("-- --"))
        {
            String txt = getResources().getString(R.string.signup_message_errorEmpty);
            lblLatLon.setError(txt);
        }
        else {
            lblLatLon.setError(null);
            etxGpsMetri.setError(null);
            result = true;
        }

        return result;
    }

    /**
     * Adds or removes this scenario in CriticPreferences, then stores the whole list as JSON under
     * "critDevices", so the stored value always mirrors the in-memory list.
     */
    private void saveCritcPref(boolean checked){

        if(checked){
            CriticPreferences.addPref(scen,hub.getSerial());
        }else{
            CriticPreferences.removeCritDev(scen.getIdDevice(),hub.getSerial());
        }

        CritDeviceList dispositivi = new CritDeviceList();

        dispositivi.setDispositivi(CriticPreferences.getCritDevices());

        String pref_string = new Gson().toJson(dispositivi.getDispositivi());

        pref.save("critDevices", pref_string);
    }

    public void createscen(boolean showToast){
        // The name is taken from the field before either payload is built, so both paths send the
        // edited name.
        scen.setName(txtName.getText().toString());
        // Built up front, but only the socket branch sends it.
        final String payload = scen.getSaveScenOffline(Constants.userId, hub.getPin());
        if(hub.getTypeHub()==0)
        {
            // Prepares the socket helper on the UI thread before the worker thread uses it.
            MySocket.initInstance(this,this,false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String resp = null;

                    if(hub.isMG())
                        resp = MGMySocket.sendAndReceive(payload, hub.getIp(), Constants.port, false);
                    else
                        resp = MySocket.sendAndReceive(payload, hub.getIp(), Constants.port);

                    // The reply, or null, is handed to checkResp, which moves back to the UI
                    // thread.
                    checkResp(resp);

                }

            }).start();

        }
        else
        {
            //salva online

            try{

                // Checked only on the cloud path, which is the only one that stores GPS settings.
                // A NumberFormatException from it is swallowed by the catch below, and then
                // nothing is sent.
                if(!validateGpsInformation()){
                    return;
                }

                showloading();

                // The cloud reply arrives in saveScenOnlineRes.
                ThreadSaveScen thread = new ThreadSaveScen(this, saveurl,scen.getSaveScenOnline(hubSerial, hub.getPin()));
                thread.start();
            }catch (Exception e)
            {
            }

        }
    }
    /**
     * Handles the socket save reply: only "res" equal to 1 counts as success. That path stores
     * only the cbCrit choice and sets requestUpdate so the shared hub data is refreshed; anything
     * else, a null reply or a parse error calls saveKO.
     */
    public void checkResp(final String resp) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                        if (resp != null) {
                            JSONObject jobj = new JSONObject(resp);
                            int res = jobj.getInt("res");

                            switch (res) {
                                case 1:
                                    saveCritcPref(cbCrit.isChecked());
                                    ExpandableListDataHubHome.requestUpdate = true;

                                    setResult(RESULT_OK, null);
                                    finish();
                                    saveOK();
                                    break;
                                default:
                                    saveKO();
                            }
                        } else
                            saveKO();
                } catch (Exception e) {
                    saveKO();
                }
            }
        });
    }


    /**
     * Builds a new adapter over scen.getScens() each time, so the list always shows the member
     * objects that changeScenOp and changeScenACtive edit.
     */
    public void getData(){


        adapter=new ScenDetailAdapter(this,scen.getScens());
        lv.setAdapter(adapter);

    }

    /**
     * Sets the direction of every member whose device id matches; an id with no match changes
     * nothing.
     */
    public void changeScenOp(int id_dev, int dir){
        for(int i =0;i<scen.getScens().size();i++){
            if(scen.getScens().get(i).getDisp().getIdDevice()==id_dev )
            {
                scen.getScens().get(i).setDir(dir);
            }
        }
    }
    /**
     * Sets the active flag of every member whose device id matches, the same way changeScenOp sets
     * the direction.
     */
    public void changeScenACtive(int id_dev, boolean act){


        for(int i =0;i<scen.getScens().size();i++){
            if(scen.getScens().get(i).getDisp().getIdDevice()==id_dev )
            {
                scen.getScens().get(i).setActive(act);
            }
        }
    }


    /**
     * True only while onCreate reflects the stored widget state, so the cbWidget listener skips
     * its limit check.
     */
    boolean widgetStartCHeck;
    /**
     * Keeps the "wids" JSON array in step with this scenario, matched on serialHub plus idDispo. A
     * missing, empty or unparseable value counts as an empty array. Saving appends a new entry
     * with disptype -2, or refreshes the name and pin of an existing one. Removing rebuilds the
     * array without the matches. No size limit is enforced here; controlWidget does that in the
     * UI.
     */
    private void saveWidget(boolean save) {

        try {
            String pref_df = pref.getString("wids");
            JSONArray arr = null;
            if (pref_df == null) {
                arr = new JSONArray();
            } else if (pref_df.isEmpty())
                arr = new JSONArray();
            else {
                try {
                    arr = new JSONArray(pref_df);
                } catch (Exception e1) {
                    arr = new JSONArray();
                }
            }
            if(save)
            {
                if (!isWidget()) {

                    JSONObject dispo = new JSONObject();

                    dispo.put("idDispo", scen.getIdDevice());
                    dispo.put("pinHub", hub.getPin());
                    dispo.put("serialHub", hub.getSerial());
                    dispo.put("dispname", scen.getName());
                    dispo.put("disptype", -2);

                    arr.put(dispo);
                    pref.save("wids", arr.toString());


                } else {
                    for (int i = 0; i < arr.length(); i++) {
                        if (arr.getJSONObject(i).getString("serialHub").equals(hub.getSerial()) && arr.getJSONObject(i).getInt("idDispo") == scen.getIdDevice()) {
                            arr.getJSONObject(i).put("idDispo", scen.getIdDevice());
                            arr.getJSONObject(i).put("pinHub", hub.getPin());
                            arr.getJSONObject(i).put("serialHub", hub.getSerial());
                            arr.getJSONObject(i).put("dispname", scen.getName());
                            arr.getJSONObject(i).put("disptype", -2);
                            pref.save("wids", arr.toString());
                        }
                    }

                }
            }
            else
            {
                JSONArray newarr= new JSONArray();

                for(int i = 0; i< arr.length(); i++){
                    if(!(arr.getJSONObject(i).getString("serialHub").equals(hub.getSerial()) && arr.getJSONObject(i).getInt("idDispo") == scen.getIdDevice())){
                        newarr.put(arr.getJSONObject(i));
                    }
                }

                pref.save("wids", newarr.toString());
            }

            // Ask every widget instance to refresh
            Intent intent = new Intent(this, NewAppWidget.class);
            // Sends an update broadcast with every NewAppWidget instance id, so all placed widgets
            // redraw from the new list.
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), NewAppWidget.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Acts only after a btnGps click. A fix is refused when location is unavailable or when either
     * coordinate is exactly 0, so a fix at 45.0, 0.0 is rejected with a toast. On success it fills
     * lat, lon and the label and stops GPS updates.
     */
    private boolean setGpsFunction(){
        if(updateLatLon) {
            updateLatLon = false;
            Location loc = gps.getLocation();
            if(gps.canGetLocation() && loc != null && gps.getLatitude() != 0 && gps.getLongitude() != 0)
            {
                lblLatLon.setError(null);
                lat = gps.getLatitude();
                lon = gps.getLongitude();
                lblLatLon.setText(precision.format(lat )+ " - "+precision.format(lon));

                gps.stopUsingGPS();
                return true;
            }else
                UtilFunctions.sendToastNormal(activity, getResources().getString(R.string.setting_disp_txtGps));
        }
        return false;
    }

    /**
     * Stores the GPS choice for this scenario. An existing entry is replaced by removing it and
     * adding it again. When no fix was taken on this screen, the coordinates come from the label:
     * "45,1235 - 9,5678" splits into "45,1235", which becomes 45.1235. Then the whole list is
     * written to "gpsDevices" and "JustSaved" is set.
     */
    private void saveGpsPref(boolean checked, int meters){


        if(checked){
            //se non c'ù salva se c' cambia array e salva
            if(!GpsPreferences.isMonitored(scen, hub.getSerial())){
                GpsPreferences.addPref(scen.getIdDevice(), scen.getName(), scen.getType(), hub.getSerial(),lat,lon, meters, hub.getPin(), chB_gps_NONOt.isChecked(), hub.getNameHub() );
            }else{
                //rimuovo

                Double latT =  Double.valueOf(lblLatLon.getText().toString().split(" - ")[0].replace(",", "."));
                Double lonT =  Double.valueOf(lblLatLon.getText().toString().split(" - ")[1].replace(",", "."));

                GpsPreferences.removeGpsDev(scen.getIdDevice(), hub.getSerial());
                GpsPreferences.addPref(scen.getIdDevice(), scen.getName(), scen.getType(), hub.getSerial(),lat != null?lat:latT,lon != null?lon:lonT, meters, hub.getPin(), chB_gps_NONOt.isChecked(), hub.getNameHub());
            }
        }else{
            GpsPreferences.removeGpsDev(scen.getIdDevice(), hub.getSerial());
        }

        GpsDeviceList dispositivi = new GpsDeviceList();

        dispositivi.setDispositivi(GpsPreferences.getGpsDevices());

        String pref_string = new Gson().toJson(dispositivi.getDispositivi());

        pref.save("gpsDevices", pref_string);

        pref.save("JustSaved", true);
    }
    /**
     * Decides whether another widget may be added: true when nothing is stored, when two or fewer
     * entries exist, or when parsing fails; with three or more stored entries it shows a toast and
     * returns false.
     */
    public boolean controlWidget(){
        try {
            String pref_df = pref.getString("wids");
            if(pref_df == null)
            {
                return true;
            }
            else if(pref_df.isEmpty()){
                return true;
            }
            JSONArray arr = new JSONArray(pref_df);
            if(arr.length() >=3)
                Functions.sendToastError(this, getResources().getString(R.string.add_widget_toast));

            if(arr.length() >=3)
                return false;


        } catch (Exception e) {
            return true;
        }
        return true;
    }
    /**
     * True when any stored widget entry has this hub's serial and this scenario's id; a missing or
     * malformed list counts as having none.
     */
    private boolean isWidget(){
        boolean result = false;
        try {
            String pref_df = pref.getString("wids");
            JSONArray arr = null;
            if(pref_df == null)
            {
                arr = new JSONArray();
            }
            else if(pref_df.isEmpty())
                arr = new JSONArray();
            else{
                try{
                    arr = new JSONArray(pref_df);
                }catch (Exception e1)
                {
                    arr = new JSONArray();
                }
            }
            for(int i =0;i<arr.length();i++){
                if(arr.getJSONObject(i).getString("serialHub").equals(hub.getSerial()) && arr.getJSONObject(i).getInt("idDispo") == scen.getIdDevice())
                {
                    result = true;
                }
            }

        } catch (Exception e) {
            Log.d("TAG",e.toString());
            return result;
        }
        return result;
    }

    /**
     * Wires the views and listeners. This pass sets the regular font on every text view except
     * those whose name contains "Icon" or "Bold", matched case-sensitively; onCreate then runs its
     * own pass over the same tree.
     */
    private void setUpGui() {
        View root = findViewById(R.id.asd_layout);
        List<View> allViews = Functions.getAllChildren(root);
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");

        for (int counter = 0; counter < allViews.size(); counter++) {
            Object singleView = allViews.get(counter);
            if (singleView instanceof TextView) {
                TextView txtViw = (TextView) singleView;
                String viewName = getResources().getResourceEntryName(txtViw.getId());
                if (viewName.contains("Icon") || viewName.contains("Bold"))
                    continue;
                else
                    ((TextView) root.findViewById(txtViw.getId())).setTypeface(font);

            }

        }

        ActionBar actionBar = this.getSupportActionBar();


        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_scenario);

        lblAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        backicon = (TextView) findViewById(R.id.back);
        checkOk = (TextView) findViewById(R.id.checkOk);
        checkOk.setVisibility(View.VISIBLE);

        backicon.setTypeface(icon);
        checkOk.setTypeface(icon);


        lblAction.setTypeface(font);

        lv = (ListView) findViewById(R.id.asc_lvDisps);
        txtName = (EditText) findViewById(R.id.asd_txtName);

        lblLatLon = (TextView) findViewById(R.id.latlon);

        iconDelete = (Button) findViewById(R.id.btnIconDelete);
        cbWidget = (CheckBox) findViewById(R.id.chB_AddToWidget);
        cbWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a user check runs the limit: when controlWidget refuses, the box is
                // unchecked, and that change re-enters this listener with the box unchecked and
                // does nothing.
                if(cbWidget.isChecked() && !widgetStartCHeck)
                    cbWidget.setChecked(controlWidget());

            }
        });

        cbCrit = (CheckBox) findViewById(R.id.chB_Crit);
        cbGps = (CheckBox) findViewById(R.id.chB_Gps);

        chB_gps_NONOt = findViewById(R.id.chB_gps_NONOt);

        lblCrit = (TextView) findViewById(R.id.lblCrit);
        lblWid = (TextView) findViewById(R.id.lblAddToWidget);
        lblGps = (TextView) findViewById(R.id.lblGps);
        btnGps = (TextView) findViewById(R.id.btnGps);

        btnGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLatLon = true;
                setGpsFunction();
            }
        });

        // From Android Q on, both fine and background location are needed. If either is missing,
        // the box is unchecked, which re-enters this listener and hides the GPS layouts, and the
        // background-location tutorial dialog opens. Below Q, fine location is requested with code
        // 1 and the box stays checked until onRequestPermissionsResult.
        cbGps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(oncreating)
                    return;

                if(isChecked)
                {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
                    {
                        if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=  PackageManager.PERMISSION_GRANTED){
                            cbGps.setChecked(false);
                            showRichiestaBackground();

                        }
                        else {
                            setVisibleGps(cbGps.isChecked());
                        }
                    }
                    else{
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    }
                }else{
                    setVisibleGps(cbGps.isChecked());
                }
            }
        });

        // Checking this option clears cbCrit and asks for confirmation in a dialog that cannot be
        // dismissed without a choice. Answering no unchecks it again. Either answer leaves cbCrit
        // cleared, so the two options are never both switched on by the user.
        chB_gps_NONOt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(oncreating)
                    return;

                if(isChecked){

                    cbCrit.setChecked(false);

                    android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity);

                    dialogBuilder.setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.gps_no_not_si), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    chB_gps_NONOt.setChecked(true);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.gps_no_not_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    chB_gps_NONOt.setChecked(false);
                                }
                            })
                            .setMessage(getResources().getString(R.string.gps_no_not_msg))
                            .setTitle(getResources().getString(R.string.gps_no_not_title));

                    android.app.AlertDialog alert = dialogBuilder.create();
                    alert.show();
                    // Fonts are applied after show(), once the dialog's views exist.
                    UtilFunctions.setFonts(alert.getWindow().getDecorView(), activity);
                }
            }
        });

        cbCrit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The other half of the exclusion with chB_gps_NONOt. There is no oncreating guard
                // here, which is why onCreate restores cbCrit before the GPS flags.
                if(isChecked)
                    chB_gps_NONOt.setChecked(false);
            }
        });

        lyGps = (LinearLayout) findViewById(R.id.lyGps);
        lyMetri = (LinearLayout) findViewById(R.id.lyMetri);
        linearMetri = (LinearLayout) findViewById(R.id.linearMetri);
        etxGpsMetri = (EditText) findViewById(R.id.etxGpsMetri);

        lyEnableGpsNoNot = (LinearLayout) findViewById(R.id.lyEnableGpsNoNot);

    }

    /**
     * Shows the location tutorial dialog under the tag "fragment_instructions" when background
     * location is missing.
     */
    private void showRichiestaBackground() {
        FragmentManager fm = getSupportFragmentManager();
        Position_tutorial editNameDialog = Position_tutorial.newInstance(getResources().getString(R.string.setting_disp_txtGps), this);
        editNameDialog.show(fm, "fragment_instructions");
    }

    /**
     * The position, meter and auto-command layouts are always shown or hidden together.
     */
    private void setVisibleGps(boolean value){
        if(value){
            lyGps.setVisibility(View.VISIBLE);
            lyMetri.setVisibility(View.VISIBLE);
            linearMetri.setVisibility(View.VISIBLE);

            lyEnableGpsNoNot.setVisibility(View.VISIBLE);

        }else{
            lyGps.setVisibility(View.GONE);
            lyMetri.setVisibility(View.GONE);
            linearMetri.setVisibility(View.GONE);

            lyEnableGpsNoNot.setVisibility(View.GONE);
        }
    }

    /**
     * Code 1 is the fine-location request made below Android Q. When it is granted and the box is
     * still checked, the GPS layouts are shown and the device location settings are checked. A
     * denial only shows a toast and leaves the box as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if(cbGps.isChecked()){
                        setVisibleGps(cbGps.isChecked());

                        askGPsAcc();
                    }else{
                        setVisibleGps(cbGps.isChecked());
                    }

                } else {
                    UtilFunctions.sendToastNormal(activity, activity.getString(R.string.error_noGPSPermission));
                }
                return;
            }
        }
    }

    /**
     * Asks Play Services whether the device settings allow high-accuracy location. When they do,
     * nothing happens. When a resolution is required, the system dialog is launched with request
     * code 1. Any other status, or a failure to launch the dialog, is ignored.
     */
    public void askGPsAcc(){
        // Create the location request to start receiving updates
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // Check whether location settings are satisfied
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED :
                            // Location settings are not satisfied
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;

                                resolvable.startResolutionForResult(ScenDetailActivity.this, 1);
                            } catch (IntentSender.SendIntentException e) { } catch (ClassCastException e) {}
                            break;
                    }
                }
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; v is not read. Both button cases do
     * nothing, so the dialog closes on the positive button as usual.
     */
    public void showgpsinfo(View v)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        break;
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.setting_disp_infogps))
                .setPositiveButton(getResources().getString(R.string.newcomp_btn_okPopUp), dialogClickListener)
                .show();
        // The message and button views can be found only after show(), which is why the fonts are
        // set here.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTypeface(font);

        Button button = (Button) dialog.findViewById(android.R.id.button1);
        button.setTypeface(font);
    }
}
