/*
 * Registers a new hub or edits and deletes a known one, with the mode set in onCreate by whether
 * the intent carries a hub name (MODIFICA). Saving runs through callDoConfig: demo mode only
 * changes the in-memory list, type-0 hubs are written directly over MySocket or MGMySocket, and
 * other hubs go through saveOnServer, whose web calls are answered in resApi under ids 1 to 4. A
 * new type-0 hub instead starts runUdp, a 5-second loop that polls the found flag, and the public
 * upDateData confirms the setup before setResultHub stores the hub. Background threads and the UI
 * thread share many fields (found, alredyfound, alredyoupdated, tentativi, tryHub, tryProUp,
 * hubtmp, payloadHub, payloadmg), and isMg from the intent picks MGMySocket over MySocket
 * throughout.
 */
package mellebex.benincapp.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import mellebex.benincapp.Activity.Widget.NewAppWidget;
import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.Protocols;
import mellebex.benincapp.Commands.UDP_Server;
import mellebex.benincapp.Database.SqliteDelegate;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.HubOnServerUpload;
import mellebex.benincapp.Pojo.LogsObj;
import mellebex.benincapp.Pojo.NotificationPojo;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestAddHub;
import mellebex.benincapp.RestConsumer.AsyncRestGetHub;
import mellebex.benincapp.RestConsumer.AsyncRestRemove;
import mellebex.benincapp.RestConsumer.ThreadGenealWebApi;
import mellebex.benincapp.RestConsumer.ThreadUpdateDisp;
import mellebex.benincapp.Session.NotificationPreferences;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;
import mellebex.benincapp.Utils.Validation;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseActivity and overrides its resApi method, which receives the web-service replies
 * started by the startXxxConfig and checkXxxConfig helpers below.
 */
public class NewHubSettings extends BaseActivity  {
    /**
     * Holds this activity so background threads and anonymous listeners can call runOnUiThread,
     * findViewById and toasts on it.
     */
    Activity activity = null;
    TextView lblAction = null;
    Spinner spin = null;
    TextView iconHome = null;
    TextView iconInfo = null;
    TextView iconRubrica = null;
    TextView iconEmail = null;
    TextView iconPhone = null;
    TextView iconAddress = null;
    TextView iconArrowSpinner = null;
    TextView checkOk = null;
    TextView backicon = null;
    TextView iconDelete = null;
    TextView iconPin = null;
    TextView lblFWver = null;
    TextView lblBootVer = null;
    TextView lblNotificheDisc = null;
    CheckBox chB_NotificheDisc = null;

    Button btnSync = null;

    LinearLayout lyFwVer = null;
    EditText tedNomeHub = null;
    EditText tedNomeCliente = null;
    EditText tedEmail = null;
    EditText tedPhone = null;
    EditText tedAddress = null;
    TextView etxtPin = null;
    LinearLayout lyPin = null;
    LinearLayout lineaPin = null;
    LinearLayout lyNotDisc = null;

    LinearLayout lyhubsetting = null;
    LinearLayout lyuserconctact = null;
    Resources res = null;
    Context mcontext = null;
    Typeface icon  = null;
    Typeface custom_font = null;
    /**
     * PIN to compare against: taken from the PIN field at the end of onCreate, replaced by
     * setPinOnInterface, and, for a new hub, overwritten in saveOnServer with the PIN read from
     * the device configuration. It is sent as the current PIN in uploads and in btnAggiorna.
     */
    String oldPin = null;
    String position = null;
    /**
     * Versions read from the listed hub in edit mode; when they stay null, addLogOperation takes
     * them from the socket configuration instead.
     */
    String fw_ver = null;
    String boot_ver = null;
    boolean nameOk = false;
    boolean addressOk = false;
    String oldNameHub = null;
    /**
     * Static, but recreated on every onCreate, so it always points at the preferences of the
     * latest instance.
     */
    private static SavePreferences pref;

    /**
     * True when an existing hub is being edited. Every save path branches on it: edit versus new
     * decides the server URL, the PIN rules and whether a waiting dialog is shown.
     */
    boolean MODIFICA = false;
    /**
     * Polled by the runUdp timer; once it is true the UDP search stops and the hub is logged.
     */
    public boolean found;
    /**
     * Serial from the intent extra; it keys the in-memory hub list, the saved preferences, the
     * widget list and the notification tag.
     */
    public String serialHub = "";
    /**
     * Created only in new-hub mode (onPreExecute), so every dismiss elsewhere either checks for
     * null or is wrapped in a try.
     */
    public ProgressDialog mWaitingDialog = null;
    /**
     * Shared limit for both config-init retries (resApi id 3) and config checks (id 4), both
     * counted in tryHub, which goes back to 0 when init succeeds.
     */
    int MaxTryHub = 10;
    int MaxTryProUp = 5;
    int tryProUp;
    int tryHub;
    /**
     * Number of UDP restarts still allowed, one per 5-second tick. callDoConfig raises it to 300
     * before the search, which gives about 301 ticks, roughly 25 minutes, before goToInitConf.
     */
    int tentativi = 120;
    boolean isMg;


    UDP_Server Server;
    Handler handler;
    /**
     * When set, the next runUdp tick stops the UDP server and does not reschedule.
     */
    boolean force_close = false;
    /**
     * Makes sure the found branch in runUdp logs the hub only once, even if another tick is
     * already queued.
     */
    boolean alredyfound = false;
    /**
     * Once a confDone exchange has succeeded, later upDateData calls return before setResultHub
     * runs a second time.
     */
    boolean alredyoupdated = false;
    /**
     * Key of this hub in NotificationPreferences, built as serialHub + "_PUSH" in onCreate; the
     * disconnection-notification checkbox mirrors whether it is stored.
     */
    String disctag;
    /**
     * Last upload built by saveOnServer. resApi (ids 2 and 4) reads it to update the local hub,
     * and onActivityResult updates its PIN.
     */
    HubOnServerUpload hubtmp;
    /**
     * Hub from ExpandableListDataHubHome for serialHub; null while a new hub is being set up.
     */
    HubObj editedHub;
    /**
     * Time-zone extra from the intent. When non-null, the upload gets idState 3 and saveOnServer
     * builds a fresh HubObj on success.
     */
    String fuso;

    ConnectivityManager connectivityManager;

    /**
     * JSON bodies kept so that retries and status checks resend exactly the same upload.
     */
    String payloadHub;
    String payloadmg;

    /**
     * Background save driven by the two flags MODIFICA and Constants.demo, one branch for each of
     * the four pairs. Blocking socket calls run in doInBackground, and work that must start on the
     * UI thread is asked for through publishProgress codes 1 (server save), 2 (UDP search) and 3
     * (second wait message).
     */
    private class callDoConfig extends AsyncTask<Void, Integer, Void> {
        private String nameH;
        private int iconHub;
        private String setPin;
        /**
         * onPostExecute hides the loading panel only when this is true. It stays false when the
         * save is handed to saveOnServer, which hides the panel itself.
         */
        private boolean hideLoading = false;
        /**
         * PIN passed to runUdp. It is the device's configured PIN only when
         * Constants.statePreSetUp is 2, and empty otherwise.
         */
        private String pinDoConfig = "";


        /**
         * Reads the form on the UI thread, as the task is built in the checkOk click handler, so
         * doInBackground never touches the views.
         */
        private callDoConfig(){
            this.nameH = tedNomeHub.getText().toString();
            this.iconHub = spin.getSelectedItemPosition();
            this.setPin = etxtPin.getText().toString();
        }



        @Override
        protected void onPostExecute(Void result) {
            // Runs after doInBackground returns, so it does not wait for work that doInBackground
            // only started (server threads, UDP timer).
            if(hideLoading) {
                NewHubSettings.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        NewHubSettings.this.activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            // Edit mode shows no dialog; the loading panel is the only progress shown there.
            if(!MODIFICA) {
                mWaitingDialog = ProgressDialog.show(NewHubSettings.this,"", res.getString(R.string.newHub_message_wait), true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Demo edit: nothing is saved; the screen shows a notice and closes.
            if(MODIFICA && Constants.demo) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else if (!MODIFICA && Constants.demo) {
                // Demo new hub: the serial is the list size plus one, e.g. with 2 hubs listed the
                // new one gets "3". It is marked verified with an empty device list.
                LinkedHashMap<String, HubObj> hubs = ExpandableListDataHubHome.getData();

                HubObj hub = new HubObj();
                hub.setNameHub(nameH);
                hub.setSerial(""+(hubs.size()+1));
                hub.setDispositivi(new ArrayList<DispoObj>());
                hub.setIconHub(iconHub);
                hub.setPin(setPin);
                hub.setPinVerified(true);
                ExpandableListDataHubHome.addHub(hub);

                setResult(RESULT_OK, null);
                finish();
                hideLoading = true;
                return null;

            }
            else if(MODIFICA  && !Constants.demo) {
                // Type-0 hubs are saved straight to the device. setUpConfHub is called before
                // saveHub, and an empty new PIN is sent as "".
                if(editedHub.getTypeHub() == 0) {
                    Cmd.BaseResponseCommand reply = null;
                    if(isMg) {
                        MGMySocket.setUpConfHub();
                        reply = MGMySocket.saveHub(serialHub, editedHub.getPin(), Constants.userId, this.iconHub, this.nameH,  ((this.setPin == null || this.setPin.isEmpty()) ? "" : this.setPin));
                    } else {
                        MySocket.setUpConfHub();
                        reply = MySocket.saveHub(serialHub, editedHub.getPin(), Constants.userId, this.iconHub, this.nameH,  ((this.setPin == null || this.setPin.isEmpty()) ? "" : this.setPin));
                    }

                    // The local copy is changed and persisted only after the device answers
                    // CMD_OK; a null reply counts as failure.
                    if (reply != null && reply.result == Protocols.CMD_OK) {
                        editedHub.setIconHub(this.iconHub);
                        editedHub.setNameHub(this.nameH);
                        editedHub.setPin(this.setPin);

                        if (!MODIFICA) {
                            editedHub.setDispositivi(new ArrayList<DispoObj>());
                        }

                        UtilFunctions.savePrefHubObj(pref, editedHub);

                        // The toast includes the new PIN only when it differs from the PIN shown
                        // at start; with no starting PIN (oldPin null) the plain message is used.
                        if(oldPin != null && !oldPin.equals(this.setPin))
                            UtilFunctions.sendToastNormal(activity, NewHubSettings.this.res.getString(R.string.msg_saved) + "\n" + NewHubSettings.this.res.getString(R.string.msg_newPin) + " : " + this.setPin);
                        else
                            UtilFunctions.sendToastNormal(activity, NewHubSettings.this.res.getString(R.string.msg_saved));


                        /**
                         * LOG OPERAZIONI
                         */
                        addLogOperation(serialHub, 2, 1);
                        // Logged as direction 2, type 1 before the screen closes with RESULT_OK.
                        setResult(RESULT_OK, null);
                        finish();
                    } else {
                        UtilFunctions.sendToastError(activity, activity.getString(R.string.msg_commandKo));
                    }
                } else {
                    // Other hub types are saved through the server. checkPermissionSave refuses
                    // role 2 on type 2; otherwise code 1 starts saveOnServer. This return skips
                    // the hideLoading = true at the end, so the panel stays up until saveOnServer
                    // hides it.
                    if(checkPermissionSave(editedHub)) {
                        publishProgress(1);
                        hideLoading = false;
                    }
                    return null;
                }

            } else if (!MODIFICA && !Constants.demo) {

                // Real new hub: the shared static configuration object is filled in first, since
                // configureHub reads it and setResultHub later copies from it. resp stays -1 if
                // the non-MG reply is null.
                int resp  = -1;
                if(isMg) {
                    MGMySocket.configurationsMgw.nameHub = nameH;
                    MGMySocket.configurationsMgw.idIcon = iconHub;
                    if(MGMySocket.configurationsMgw.pin == null) {
                        MGMySocket.configurationsMgw.pin = "";
                    }
                    // A null device PIN has just been turned into "", so pinDoConfig is never null
                    // here.
                    pinDoConfig = Constants.statePreSetUp == 2 ? MGMySocket.configurationsMgw.pin : "";
                    MGMySocket.configurationsMgw.setPin = (this.setPin == null || this.setPin.isEmpty()) ? "" : this.setPin;
                    MGMySocket.configurationsMgw.userID = Constants.userId;


                    resp = MGMySocket.configureHub(serialHub);
                } else {
                    MySocket.configurationsHub.nameHub = nameH;
                    MySocket.configurationsHub.idIcon = iconHub;
                    if(MySocket.configurationsHub.pin == null) {
                        MySocket.configurationsHub.pin = "";
                    }
                    pinDoConfig = Constants.statePreSetUp == 2 ? MySocket.configurationsHub.pin : "";
                    MySocket.configurationsHub.setPin = (this.setPin == null || this.setPin.isEmpty()) ? "" : this.setPin;
                    MySocket.configurationsHub.userID = Constants.userId;


                    Cmd.BaseResponseCommand reply = MySocket.configureHub(serialHub);
                    if(reply != null)
                        resp = reply.result;
                }

                // Any result other than 1 ends the setup with an error and closes the dialog.
                if (resp != 1) {
                    UtilFunctions.sendToastNormal(activity, res.getString(R.string.msg_commandKo));
                    if(mWaitingDialog!=null)
                        mWaitingDialog.dismiss();
                    hideLoading = true;
                    return null;
                } else {
                    // Type-0 devices are found on the local network through runUdp (code 2). Other
                    // types need the internet, so the task waits for it and then saves on the
                    // server.
                    if((isMg && MGMySocket.configurationsMgw.type == 0) || (!isMg && MySocket.configurationsHub.type == 0)) {
                        tentativi = 300;
                            publishProgress(2);
                    } else {
                        // diff is the number of seconds since creation. With 8-second sleeps the
                        // loop checks about 16 times at most before 120 s pass, then continues
                        // whether or not the network came up.
                        Date creation = new Date();
                        long timeCount = 120;
                        long diff = (new Date().getTime() - creation.getTime())/ 1000L;
                        // waits for internet access before contacting the server
                        while (diff < timeCount && !UtilFunctions.isNetworkAvailable(mcontext)) {
                            if (Constants._LOG)
                                Log.d("server", "Nessun accesso ad internet");
                            try {
                                Thread.sleep(8000);
                            } catch (InterruptedException e) {
                                if (Constants._LOG)
                                    Log.d("server", e.toString());
                            }
                            diff = (new Date().getTime() - creation.getTime())/ 1000L;
                        }
                        try {
                            // Code 3 changes the dialog text first, then code 1 starts the server
                            // save.
                            publishProgress(3);
                            publishProgress(1);
                        } catch (Exception e) {
                            UtilFunctions.sendToastNormal(activity, res.getString(R.string.msg_commandKo));
                            if(mWaitingDialog!=null)
                                mWaitingDialog.dismiss();
                            hideLoading = true;
                            return null;
                        }
                    }
                }
            }
            hideLoading = true;
            return null;
        }

        /**
         * Runs on the UI thread in the order the codes were published.
         */
        @Override
        protected void onProgressUpdate(final Integer... values) {
            if (values[0] == 1) {
                // saveOnServer sleeps and blocks on web replies, so it runs on its own thread
                // instead of the UI thread.
                new Thread() {
                    public void run() {
                        saveOnServer(editedHub);
                    }
                }.start();

            } else if (values[0] == 2) {
                // runUdp creates a Handler with no Looper argument, so it has to start here on the
                // UI thread rather than in doInBackground.
                runUdp(true, pinDoConfig);
            } else if(values[0] == 3) {
                runOnUiThread(new Runnable() {
                                  public void run() {
                                      // mWaitingDialog exists here because code 3 is only sent in
                                      // new-hub mode, where onPreExecute created it.
                                      mWaitingDialog.setMessage(res.getString(R.string.newHub_message_wait2));
                                  }
                              });
            }
        }
    }

    /**
     * Removes this hub's home-screen widgets. The JSON array stored under "wids" is rebuilt
     * without the entries whose serialHub matches, saved, and an APPWIDGET_UPDATE broadcast is
     * sent to every NewAppWidget id. Example: [{serialHub:A},{serialHub:B}] with serialHub B is
     * saved as [{serialHub:A}].
     */
    private void deleteWidget() {
        try {
            String wids = pref.getString("wids");
            JSONArray widgets;
            // A missing, empty or unparseable value counts as no widgets, so an empty array is
            // saved.
            if(wids == null) {
                widgets = new JSONArray();
            } else if (wids.isEmpty()) {
                widgets = new JSONArray();
            } else {
                try {
                    widgets = new JSONArray(wids);
                } catch (Exception e) {
                    widgets = new JSONArray();
                }
            }
            JSONArray kept = new JSONArray();

            for(int i = 0; i < widgets.length(); i++) {
                // getString throws when an entry has no serialHub; the outer catch then ends the
                // method before anything is saved or broadcast.
                if(!widgets.getJSONObject(i).getString("serialHub").equals(serialHub)) {
                    kept.put(widgets.getJSONObject(i));
                }

            }

            pref.save("wids", kept.toString());


            Intent intent = new Intent(this, NewAppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), NewAppWidget.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setUpGui has to run before the adapter below, which uses custom_font, and before any
        // listener is attached to a view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hub_settings);
        activity = this;
        mcontext = this.getBaseContext();
        res = getResources();
        pref = new SavePreferences(this, getString(R.string.PrefsName));

        isMg = getIntent().getBooleanExtra(Constants.INTENT_ISMG, false);
        setUpGui();
        // Applies the text typeface to both the closed spinner row and the dropdown rows.
        final ArrayAdapter<String> proAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.hub_categories_string)) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTypeface(custom_font);
                return view;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTypeface(custom_font);
                return view;
            }
        };
        proAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(proAdapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // hub_categories_string and hub_categories_icons are read with the same index, so
                // the two arrays must stay the same length and order. The selected position is
                // also what gets saved as iconHub.
                iconHome.setText(getResources().getStringArray(R.array.hub_categories_icons)[position]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        backicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        iconDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Demo mode deletes nothing and just closes with RESULT_OK.
                if( Constants.demo) {
                    Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK, null);
                    finish();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
                    alertDialog.setTitle(res.getString(R.string.titleDeleteDispDialog));
                    alertDialog.setMessage(res.getString(R.string.messageDeleteDispDialog));
                    alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Type 0: the device is asked to remove this user. The local
                            // preference entry is deleted either way; on failure the hub also
                            // leaves the in-memory list and the screen closes without RESULT_OK.
                            if(editedHub.getTypeHub() == 0) {
                                Cmd.BaseResponseCommand reply = null;
                                if(isMg) {
                                    reply = MGMySocket.deleteUser(serialHub, editedHub.getPin(), Constants.userId, Constants.userId, editedHub.getIp());
                                } else {
                                    reply = MySocket.deleteUser(serialHub, editedHub.getPin(), Constants.userId, Constants.userId);
                                }
                                if (reply != null && reply.result == Protocols.CMD_OK) {
                                    UtilFunctions.deletePrefHubObj(pref, serialHub);

                                    setResult(RESULT_OK, null);
                                    finish();
                                } else {
                                    UtilFunctions.deletePrefHubObj(pref, serialHub);
                                    ExpandableListDataHubHome.removeHub(serialHub);
                                    finish();
                                }
                            } else {
                                // Other types: the hub is removed through the web service, with
                                // the PIN appended only when there is one. Its notification
                                // preferences are cleared first, so the notification model sent
                                // with the request no longer holds it.
                                String uri = (editedHub.getPin() == null || editedHub.getPin().isEmpty()) ? res.getString(R.string.uriWebService) + res.getString(R.string.uri_DeleteUserHub) + "?usrName=" + Constants.user + "&hubSerial=" + serialHub : res.getString(R.string.uriWebService) + res.getString(R.string.uri_DeleteUserHub) + "?usrName=" + Constants.user + "&hubSerial=" + serialHub + "&pin=" + editedHub.getPin();
                                NotificationPreferences.removeHub(serialHub);
                                NotificationPojo notificationPojo = Functions.getNotification();
                                Gson gson = new Gson();
                                String tmpNot = gson.toJson(notificationPojo);
                                new AsyncRestRemove(activity).execute(new String[]{uri, tmpNot});
                            }
                            // Runs after either branch, so the hub's widgets are removed whether
                            // the device or the server was asked.
                            deleteWidget();
                            dialog.dismiss();
                        }

                    });
                    alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            }
        });
        checkOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The && stops at a blank name, so the PIN error is not shown until the name is
                // filled in.
                if(validateNameHub() && validatePin()) {
                    new callDoConfig().execute();
                    if (Constants._LOG)
                        Log.d("hubapp", "termnata la conf");
                }
            }
        });
        // Contact fields live in lyuserconctact, which onCreate hides. Their listeners only set
        // error marks and the nameOk and addressOk flags.
        tedNomeCliente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (tedNomeCliente.getText().toString().isEmpty()) {
                        String errorName = res.getString(R.string.signup_message_errorEmpty);
                        tedNomeCliente.setError(errorName);
                        nameOk = false;
                    } else
                        nameOk = true;
                }
            }
        });
        tedAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (tedAddress.getText().toString().isEmpty()) {
                        String errorAddress = res.getString(R.string.signup_message_errorEmpty);
                        tedAddress.setError(errorAddress);
                        addressOk = false;
                    } else
                        addressOk = true;
                }
            }
        });
        tedPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String phoneNumber = tedPhone.getText().toString();
                    // An empty phone or email is accepted; only a non-empty invalid value is
                    // flagged.
                    if (!phoneNumber.isEmpty() && !Validation.isValidPhone(phoneNumber)) {
                        String errorPhone = res.getString(R.string.errorPhone);
                        tedPhone.setError(errorPhone);
                    }
                }
            }
        });
        tedEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String email = tedEmail.getText().toString();
                    if (!email.isEmpty() && !Validation.isValidEmail(email)) {
                        String errorEmail = res.getString(R.string.errorEmail);
                        tedEmail.setError(errorEmail);
                    }
                }
            }
        });
        tedNomeHub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateNameHub();
                }
            }
        });
        tedNomeHub.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears the name error as soon as the user starts typing.
                tedNomeHub.setError(null);
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        Intent intent = getIntent();
        // The hub-name extra decides the mode: present means edit, absent means new hub.
        oldNameHub = intent.getStringExtra("EXTRA_SESSION_HUBNAME");
        serialHub = intent.getStringExtra("EXTRA_SESSION_SERIALHUB");
        fuso = intent.getStringExtra("EXTRA_SESSION_FUSO");





        if(Constants.demo) {
            tedNomeHub.setFocusable(true);
            tedNomeHub.setFocusableInTouchMode(true);
        }


        // Edit mode: fields are filled from the listed hub, MODIFICA is set, and checkPermission
        // sets which fields may be changed.
        if (oldNameHub != null) {

            tedNomeHub.setText(oldNameHub);
            HubObj hub = ExpandableListDataHubHome.getHub(serialHub);
            lblAction.setText(R.string.title_SettingsHub);
            fw_ver = hub.getFw_ver();
            boot_ver = hub.getBoot_ver();
            spin.setSelection(hub.getIconHub());
            etxtPin.setText(hub.getPin());
            MODIFICA = true;
            checkPermission(hub);
        } else {
            // New-hub mode has nothing to delete, so the delete icon is hidden.
            lblAction.setText(R.string.title_NewHub);
            tedNomeHub.setFocusable(true);
            tedNomeHub.setFocusableInTouchMode(true);
            iconDelete.setVisibility(View.GONE);
        }
        lyuserconctact.setVisibility(View.GONE);
        lyhubsetting.setVisibility(View.VISIBLE);
        iconPin = (TextView)findViewById(R.id.iconPin);
        iconPin.setTypeface(icon);
        lyNotDisc.setVisibility(View.GONE);

        // Stays null for a new hub, since the serial is not in the list yet.
        editedHub = ExpandableListDataHubHome.getHub(serialHub);

        // Edit of a demo or type-0 hub only refreshes name and icon. Other types in a real edit
        // also show the sync button, the versions and the disconnection-notification option. For a
        // new hub neither branch runs.
        if(MODIFICA && (Constants.demo || editedHub.getTypeHub() == 0) ) {
            tedNomeHub.setText(editedHub.getNameHub());
            spin.setSelection(editedHub.getIconHub());
        } else if(MODIFICA && !Constants.demo) {
            btnSync.setVisibility(View.VISIBLE);
            editedHub = ExpandableListDataHubHome.getHub(serialHub);
            if(editedHub != null) {
                // A user whose role is not 0 on a type-2 hub does not see the PIN row; validatePin
                // accepts an empty PIN there, and saveOnServer sends empty PINs for such hubs.
                if (editedHub.getUserRole() != 0 && editedHub.getTypeHub() == 2) {
                    lyPin.setVisibility(View.GONE);
                    lineaPin.setVisibility(View.GONE);
                }
                tedNomeHub.setText(editedHub.getNameHub());
                etxtPin.setText(editedHub.getPin());
                spin.setSelection(editedHub.getIconHub());
                lyFwVer.setVisibility(View.VISIBLE);

                // Each label gets its prefix followed by the version, or "---" when the hub has
                // none.
                String FWver = getResources().getString(R.string.newhub_versioneFw) + " ";
                String BootVer = getResources().getString(R.string.newhub_versioneBl) + " ";
                if (editedHub.getFw_ver() != null)
                    FWver = FWver + editedHub.getFw_ver();
                else
                    FWver = FWver + "---";
                if (editedHub.getBoot_ver() != null)
                    BootVer = BootVer + editedHub.getBoot_ver();
                else
                    BootVer = BootVer + "---";

                lblFWver.setText(FWver);
                lblBootVer.setText(BootVer);

                // Read as (role 2 and type 2) or type 0: those cases hide the notification option,
                // all others show it.
                if(editedHub.getUserRole() == 2 && editedHub.getTypeHub() == 2 || editedHub.getTypeHub() == 0 )
                    lyNotDisc.setVisibility(View.GONE);
                else
                    lyNotDisc.setVisibility(View.VISIBLE);

                disctag = serialHub + "_PUSH";
                if(NotificationPreferences.getNotDevices().contains(disctag))
                    chB_NotificheDisc.setChecked(true);
            } else {
                UtilFunctions.sendToastError(activity, "Errore recupero dati su server");
                finish();
            }


        }
        // Taken after the PIN field has been filled, so it holds the PIN shown at start. An empty
        // field leaves oldPin null.
        if(!etxtPin.getText().toString().isEmpty())
            oldPin = etxtPin.getText().toString();
    }




    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        String pin = null;
        // Only request code 9 with RESULT_OK is handled. With no data the PIN is null and the
        // field is cleared.
        if(requestCode == 9 && resultCode == RESULT_OK) {

            if( data != null) {
                pin = data.getStringExtra("PIN_RESULT");
            }
            setPinOnInterface(pin);
            // Keeps a pending upload in step with the PIN just entered.
            if(hubtmp != null)
                hubtmp.setPin(pin);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Also updates oldPin, so later comparisons take this PIN as the current one.
     */
    public void setPinOnInterface(String pin) {
        if(etxtPin != null) {
            etxtPin.setText(pin);
            oldPin = pin;
        }
    }

    private boolean validateNameHub(){
        if(tedNomeHub.getText().toString().isEmpty()){
            String errorName = res.getString(R.string.signup_message_errorEmpty);
            tedNomeHub.setError(errorName);
            return false;
        }else {
            tedNomeHub.setError(null);
            return true;
        }
    }
    private boolean validatePin(){
        String pin = etxtPin.getText().toString();
        // The PIN may be empty only when editing a type-2 hub as a user whose role is not 0. It is
        // required for a new hub, for any other type, and for role 0 on type 2. Example: editing
        // type 2 with role 1 and an empty PIN passes.
        if((!MODIFICA &&  pin.isEmpty()) || (MODIFICA && pin.isEmpty() && editedHub.getTypeHub() != 2) || (MODIFICA && pin.isEmpty() && editedHub.getTypeHub() == 2 && editedHub.getUserRole() == 0)){
            String errorName = res.getString(R.string.signup_message_errorEmpty);
            etxtPin.setError(errorName);
            return false;
        }else {
            etxtPin.setError(null);
            return true;
        }
    }


    /**
     * Shows the known name and switches to edit mode when idHub is in the list; otherwise shows
     * the id itself as the name in new-hub mode.
     */
    private void setUpInfoHub(String idHub) {
        String name = null;
        if(ExpandableListDataHubHome.getHub(idHub) != null) {
            name = ExpandableListDataHubHome.getHub(idHub).getNameHub();
            tedNomeHub.setText(name);
            lblAction.setText(R.string.title_SettingsHub);
            MODIFICA = true;
        } else {
            tedNomeHub.setText(idHub);
            lblAction.setText(R.string.title_NewHub);
        }
    }

    /**
     * With schedule true it starts a fresh UDP_Server listening for the one serial being set up
     * ("MG" plus the upper-cased serial when isMg). It takes a Wi-Fi multicast lock so multicast
     * packets are delivered, then schedules a check 5 seconds later.
     */
    private void runUdp(boolean schedule, String pin) {

        if(schedule) {
            Server = new UDP_Server(activity);
            List<String> lista = new ArrayList<String>();
            if(isMg) {
                lista.add("MG" + Constants.serialToSetUp.toUpperCase());
            } else {
                lista.add(Constants.serialToSetUp);
            }

            WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiManager.MulticastLock lock = wifi.createMulticastLock("Log_Tag");
                try {
                    lock.acquire();
                } catch (Exception e) {
                    Log.d("UDP", "err_aquire lok");
                }
                WifiInfo info = wifi.getConnectionInfo();
                Log.d("logTest", info.getSSID());
            }

            Server.runUdpServer(lista ,pin);
        }
        // Each call makes a new Handler. goToInitConf only clears the pending callbacks of the
        // latest one, so the timer must keep being restarted through this method.
        handler = new Handler();
        // polls every 5 seconds until the hub is found or the attempts run out
        handler.postDelayed(new Runnable() {
            public void run() {
                if (force_close) {
                    Server.stop_UDP_Server();
                    if (Constants._LOG)
                        Log.v("MDNS", "FORCE CLOSE");
                    return;
                }
                if (found) {
                    if(alredyfound)
                        return;
                    alredyfound = true;
                    Server.stop_UDP_Server();



                    if(isMg){
                        // MG hubs are logged with type 3 (log type 202), others with type 0.
                        addLogOperation(serialHub, 2, 3);
                    } else {
                        addLogOperation(serialHub, 2, 0);
                    }

                    /**
                     * AGGIORNO LA LISTA
                     */
                    ExpandableListDataHubHome.requestUpdate = true;


                } else if (tentativi > 0) {
                    // A tick that finds nothing stops the server and calls runUdp again, so each
                    // attempt starts a new server and a new timer.
                    tentativi--;
                    Server.stop_UDP_Server();
                    runUdp(true, pin);
                } else {
                    Server.stop_UDP_Server();
                    if(mWaitingDialog!=null)
                        mWaitingDialog.dismiss();
                    UtilFunctions.sendToastError(activity, getResources().getString(R.string.newhub_message_configurazioneKo));
                    // Out of attempts: dialog closed, error shown, screen closed with result code
                    // 10.
                    goToInitConf();
                }
            }
        }, 5000);



    }


    /**
     * Drops the app's tie to the setup Wi-Fi so later web calls use the normal network. Below API
     * 29 it also forgets the saved network whose SSID equals ConnectWifiActivity.toConnSid in
     * quotes, as WifiConfiguration stores SSIDs quoted.
     */
    public void unbidNetwork() {
        try {
            if (Build.VERSION.SDK_INT < 29)
                try {
                    final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                    // Without the location permission the method returns here, before the
                    // unbinding steps below.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        return;

                    List<WifiConfiguration> conf = wifiManager.getConfiguredNetworks();
                    for (final WifiConfiguration config : conf) {
                        if (config.SSID.equals("\"" + ConnectWifiActivity.toConnSid + "\"")) {
                            wifiManager.removeNetwork(config.networkId);
                            wifiManager.saveConfiguration();
                            break;
                        }
                    }

                } catch (Exception e) {

                }
            try {
                // Clears the network that MGMySocket binds to.
                MGMySocket.tobindnet = null;
            } catch (Exception e) {
            }

            if (Build.VERSION.SDK_INT >= 21) {
                connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                try {
                    // Fails silently when the callback was never registered.
                    connectivityManager.unregisterNetworkCallback(ConnectWifiActivity.networkCallback);
                } catch (Exception e) {
                }
                // API 23+ uses bindProcessToNetwork; API 21-22 use the older static call. Passing
                // null returns the process to the default network.
                if (Build.VERSION.SDK_INT >= 23)
                    connectivityManager.bindProcessToNetwork(null);
                else
                    ConnectivityManager.setProcessDefaultNetwork(null);
            }
        } catch (Exception e) {

        }


    }




    /**
     * Runs on a worker thread started by callDoConfig (code 1). It unbinds from the setup Wi-Fi,
     * builds hubtmp from the form and the hub, then splits: new MG hub goes to startMgConfig, new
     * hub to startHubConfig, edit to a blocking AsyncRestAddHub call. Returns true only for a new
     * non-MG hub or a 200 reply with a time zone; otherwise false, including on any exception.
     */
    public boolean saveOnServer(HubObj s) {
        try {
            boolean hasTimeZone = false;
            boolean rtn = false;
            unbidNetwork();
            ConnectWifiActivity.connectToWifi = false;
            // Pauses 500 ms after unbinding before any web call.
            Thread.sleep(500);
            if (fuso != null)
                hasTimeZone = true;

            if (!MODIFICA) {
                if (isMg) {
                    // For a new hub the current PIN is the one the device reported; missing
                    // configuration or PIN becomes "".
                    oldPin = MGMySocket.configurationsMgw != null && MGMySocket.configurationsMgw.pin != null ? MGMySocket.configurationsMgw.pin : "";
                } else {
                    oldPin = MySocket.configurationsHub != null && MySocket.configurationsHub.pin != null ? MySocket.configurationsHub.pin : "";
                }
            } else {
                // In edit mode the notification checkbox is saved before the upload.
                saveNotificationPref(NewHubSettings.this.chB_NotificheDisc.isChecked());
            }
            hubtmp = new HubOnServerUpload();
            AsyncRestAddHub confServer = new AsyncRestAddHub(activity);
            hubtmp.setNameHub(tedNomeHub.getText().toString());
            // A user whose role is not 0 on a type-2 hub sends empty PIN fields.
            if(s != null && s.getTypeHub() == 2 && s.getUserRole() != 0 ) {
                hubtmp.setSetPin("");
                hubtmp.setPin("");
            } else {
                hubtmp.setSetPin(etxtPin.getText().toString());
                hubtmp.setPin(oldPin != null ? oldPin : "");
            }
            hubtmp.setIconHub(spin.getSelectedItemPosition());
            // With no listed hub the serial comes from the setup constant; MG hubs use the MG
            // serial, or "MG" plus that serial.
            hubtmp.setSerial(s != null ? s.getSerial() : Constants.serialToSetUp);
            if (isMg) {
                hubtmp.setSerial(s != null ? s.getMGSerial() : "MG" + hubtmp.getSerial());
                hubtmp.setIdType(s != null ? s.getTypeHub() : MGMySocket.configurationsMgw.type);
                hubtmp.setFwVer(s != null ? s.getFw_ver() : MGMySocket.configurationsMgw.fw_ver);
                hubtmp.setBootVer(s != null ? s.getBoot_ver() : MGMySocket.configurationsMgw.boot_ver);
            } else {
                hubtmp.setIdType(s != null ? s.getTypeHub() : MySocket.configurationsHub.type);
                hubtmp.setFwVer(s != null ? s.getFw_ver() : MySocket.configurationsHub.fw_ver);
                hubtmp.setBootVer(s != null ? s.getBoot_ver() : MySocket.configurationsHub.boot_ver);
            }
            // idState is 3 when a time zone was passed, and left null otherwise.
            hubtmp.setIdState(hasTimeZone ? 3 : null);
            hubtmp.setTimeZone(fuso);
            hubtmp.setNotificationModel(Functions.getNotification());

            String jsonSTRING = new Gson().toJson(hubtmp);

            // New MG hub: waits 5 s, then hands over to the resApi id-1/id-2 chain. It returns
            // here, so the loading panel is hidden by resApi.
            if(isMg && !MODIFICA) {
                try {
                    Thread.sleep(5000);
                } catch (Exception e) { }
                startMgConfig(jsonSTRING);
                return rtn;
            }

            // Edit uses uri_AddHub; uri_Config is only built here when !MODIFICA, a path that
            // returns above before url is used.
            String url = res.getString(R.string.uriWebService) + (MODIFICA ? res.getString(R.string.uri_AddHub) : res.getString(R.string.uri_Config));

            try {

                if (!MODIFICA) {
                    // New hub: the retry counter starts at 0 and the result arrives later in
                    // resApi (id 3).
                    tryHub = 0;
                    startHubConfig(jsonSTRING);
                    return true;
                } else {
                    // Blocks this worker thread until the REST task ends; success is the text
                    // "200".
                    String rest = confServer.execute(new String[]{url, jsonSTRING, hubtmp.getSerial()}).get();
                    if(rest.equals(String.valueOf(200))) {

                        HubObj hubnew;
                        boolean pinChanged = false;
                        // With a time zone a fresh HubObj replaces the listed one; without it the
                        // listed hub is updated in place and a PIN change is noted for the toast.
                        if(hasTimeZone) {
                            rtn = true;
                            hubnew = new HubObj();
                            hubnew.setSerial(hubtmp.getSerial());
                            hubnew.setPin(hubtmp.getSetPin());
                            hubnew.setNameHub(hubtmp.getNameHub());
                            hubnew.setIconHub(hubtmp.getIconHub());
                            hubnew.setFw_ver(hubtmp.getFwVer());
                            hubnew.setBoot_ver(hubtmp.getBootVer());
                            hubnew.setPinVerified(true);
                            ArrayList<DispoObj> dispo = new ArrayList<DispoObj>() {};
                            hubnew.setDispositivi(dispo);
                        } else {
                            hubnew = ExpandableListDataHubHome.getHub(hubtmp.getSerial());
                            if(hubnew != null && hubnew.getPin() != null && !hubnew.getPin().equals(hubtmp.getSetPin())) {
                                pinChanged = true;
                            }
                            hubnew.setPin(hubtmp.getSetPin());
                            hubnew.setNameHub(hubtmp.getNameHub());
                            hubnew.setFw_ver(hubtmp.getFwVer());
                            hubnew.setBoot_ver(hubtmp.getBootVer());
                            hubnew.setIconHub(hubtmp.getIconHub());
                            hubnew.setPinVerified(true);
                        }

                        if (!MODIFICA) {
                            hubnew.setDispositivi(new ArrayList<DispoObj>());
                        }

                        UtilFunctions.savePrefHubObj(pref, hubnew);

                        if(mWaitingDialog!=null)
                            mWaitingDialog.dismiss();

                        if(pinChanged) {
                            UtilFunctions.sendToastNormal(activity, activity.getResources().getString(R.string.msg_saved) + "\n" + activity.getResources().getString(R.string.msg_newPin) + " : " + hubtmp.getSetPin());
                        } else {
                            UtilFunctions.sendToastNormal(activity, activity.getResources().getString(R.string.msg_saved));
                        }
                        setResult(RESULT_OK, null);
                        finish();

                    } else if(mWaitingDialog!=null)
                        mWaitingDialog.dismiss();

                }
            } catch (InterruptedException ex) {
                if (Constants._LOG)
                    Log.d("hubapp", ex.toString());
            } catch (ExecutionException ex) {
                rtn = false;
                if (Constants._LOG)
                    Log.d("hubapp", ex.toString());
            } catch (Exception ex) {
            }
            /**
             * SPENGO LOADING
             */

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                }
            });
            return rtn;
        } catch (
                Exception e) {
            return false;
        }
    }

    private void startHubConfig(String jsonSTRING) {
        // Stored so the id-3 retries and the id-4 checks in resApi resend the same body. The id 3
        // matches the config-init branch of resApi.
        payloadHub = jsonSTRING;
        String url = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_ConfigInit);
        ThreadGenealWebApi th = new ThreadGenealWebApi(this, url, jsonSTRING, 3, "POST");
        th.start();
    }

    private void checkHubConfig() {
        String url = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_Config);
        // Id 4 is the hub status-check branch of resApi.
        ThreadGenealWebApi th = new ThreadGenealWebApi(this, url, payloadHub, 4, "POST");
        th.start();
    }
    private void startMgConfig(String jsonSTRING) {
        payloadmg = jsonSTRING;
        String url = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_ConfigInitProUP);
        // Id 1 is the MG config-init branch of resApi; its body is kept for the id-2 checks.
        ThreadGenealWebApi th = new ThreadGenealWebApi(this, url, payloadmg, 1, "POST");
        th.start();

    }

    private void checkMgConfig() {
        String url = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_ConfigMG);
        ThreadGenealWebApi th = new ThreadGenealWebApi(this, url, payloadmg, 2, "POST");
        th.start();
    }


    /**
     * Handles the reply of every web call started above, by id: 1 MG init, 2 MG check, 3 hub init,
     * 4 hub check. Success is a JSON payload whose ResCode is 0. A null response, a payload that
     * is not JSON, or a missing or non-zero ResCode all count as failure.
     */
    @Override
    public void resApi(Response response, int id) {
        HubObj hubnew;
        // For MG config-init, only a payload with ResCode 0 moves on to the check step. Any other
        // outcome stops here, with no retry, and shows the error.
        if (id == 1) {
            if (response != null) {
                try {
                    JSONObject resp = new JSONObject(response.getHttpResponsePayload());
                    if (resp.has("ResCode")) {
                        if (resp.getInt("ResCode") == 0) {
                            tryProUp = 0;
                            checkMgConfig();
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        mWaitingDialog.dismiss();
                    } catch (Exception e) { }
                    UtilFunctions.sendToastError(activity, getResources().getString(R.string.msg_commandKo));
                }
            });
        }

        // PRIMA CONF CONFIG INIT
        if (id == 3) {
            if (response != null) {
                try {
                    JSONObject resp = new JSONObject(response.getHttpResponsePayload());
                    if (resp.has("ResCode")) {
                        if (resp.getInt("ResCode") == 0) {
                            tryHub = 0;
                            try {
                                // Waits 15 s after a successful init before the first status
                                // check.
                                Thread.sleep(15000);
                            } catch (Exception e) { }
                            checkHubConfig();
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }
            // tryHub starts at 0, so failures 1 to 9 resend init and the 10th shows the error: ten
            // init attempts in all.
            tryHub++;
            if(tryHub<MaxTryHub) {
                startHubConfig(payloadHub);
            } else {
                /**
                 * SPENGO LOADING
                 */
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        UtilFunctions.sendToastError(activity, getResources().getString(R.string.msg_commandKo));
                    }
                });
            }
        }

        if (id == 2 || id == 4) {
            if (id == 2)
                tryProUp++;
            boolean response_ok = false;
            if (response != null) {
                try {
                    JSONObject resp = new JSONObject(response.getHttpResponsePayload());
                    if (resp.has("ResCode")) {
                        if (resp.getInt("ResCode") == 0) {
                            UtilFunctions.sendToastNormal(activity, getResources().getString(R.string.msg_saved));
                            boolean pinChanged = false;

                            // The hub is looked up by the uploaded serial; if it is not listed, a
                            // new verified HubObj with no devices is built from hubtmp.
                            hubnew = ExpandableListDataHubHome.getHub(hubtmp.getSerial());
                            if(hubnew == null) {
                                hubnew = new HubObj();
                                hubnew.setSerial(hubtmp.getSerial());
                                hubnew.setPin(hubtmp.getSetPin());
                                hubnew.setNameHub(hubtmp.getNameHub());
                                hubnew.setIconHub(hubtmp.getIconHub());
                                hubnew.setFw_ver(hubtmp.getFwVer());
                                hubnew.setBoot_ver(hubtmp.getBootVer());
                                hubnew.setPinVerified(true);
                                ArrayList<DispoObj> dispo = new ArrayList<DispoObj>() {};
                                hubnew.setDispositivi(dispo);
                            } else {
                                // pinChanged only selects the longer toast that shows the new PIN.
                                if(hubnew.getPin() != null && !hubnew.getPin().equals(hubtmp.getSetPin())) {
                                    pinChanged = true;
                                }
                                hubnew.setPin(hubtmp.getSetPin());
                                hubnew.setNameHub(hubtmp.getNameHub());
                                hubnew.setFw_ver(hubtmp.getFwVer());
                                hubnew.setBoot_ver(hubtmp.getBootVer());
                                hubnew.setIconHub(hubtmp.getIconHub());
                                hubnew.setPinVerified(true);
                            }
                            if (!MODIFICA) {
                                hubnew.setDispositivi(new ArrayList<DispoObj>());
                            }




                            // Saved to preferences before the screen closes with RESULT_OK.
                            UtilFunctions.savePrefHubObj(pref, hubnew);

                            if(mWaitingDialog!=null)
                                mWaitingDialog.dismiss();

                            if(pinChanged) {
                                UtilFunctions.sendToastNormal(activity, activity.getResources().getString(R.string.msg_saved) + "\n" + activity.getResources().getString(R.string.msg_newPin) + " : " + hubtmp.getSetPin());
                            } else {
                                UtilFunctions.sendToastNormal(activity, activity.getResources().getString(R.string.msg_saved));
                            }
                            setResult(RESULT_OK, null);
                            finish();
                            response_ok = true;
                        }
                    }
                } catch (Exception e) {
                }
            }
            // MG checks repeat every 5 s while tryProUp ≤ MaxTryProUp. tryProUp is counted before
            // this test, so with 5 at most six checks run in total. Hub checks repeat every 4 s
            // until tryHub reaches MaxTryHub. The last failed check of either shows the error.
            if (!response_ok) {
                if (id == 2 && tryProUp <= MaxTryProUp) {
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) { }
                    checkMgConfig();
                } else if (id == 2) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                                mWaitingDialog.dismiss();
                            } catch (Exception e) { }
                            UtilFunctions.sendToastError(activity, getResources().getString(R.string.msg_commandKo));
                        }
                    });
                }
                if (id == 4) {
                    // Counting on from 0 after a successful init, the 10th failed check ends the
                    // loop.
                    tryHub++;
                    if(tryHub<MaxTryHub) {
                        try {
                            Thread.sleep(4000);
                        } catch (Exception e) { }
                        checkHubConfig();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                                    mWaitingDialog.dismiss();
                                } catch (Exception e) { }
                                UtilFunctions.sendToastError(activity, getResources().getString(R.string.msg_commandKo));
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Click handler of the sync button. It shows the loading panel and posts the serial and
     * current PIN to uri_UpdateStates on a ThreadUpdateDisp. With oldPin null, JSONObject.put
     * drops the "Pin" key, so the body holds only the serial.
     */
    public void btnAggiorna(View v) {
        JSONObject payload = new JSONObject();
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                }
            });
            payload.put("Serial", serialHub);
            payload.put("Pin", oldPin);

            String url = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_UpdateStates);
            ThreadUpdateDisp thr = new ThreadUpdateDisp(this, url, payload.toString());
            thr.start();
        } catch (Exception e){}
    }

    /**
     * Public entry for a hub's reply during setup. Replies from any serial other than the one
     * being set up ("MG" plus it when isMg) are ignored. Type 1 and 2 MG devices end here; non-MG
     * type 1 and 2 are checked on the server; other types go through the confDone exchange below.
     */
    public void upDateData(String from, String pin, String ip) {

        String serialToSetUp = Constants.serialToSetUp;
        if(isMg)
            serialToSetUp = "MG" + serialToSetUp;
        if(!from.equals(serialToSetUp))
            return;


        HubObj hub = ExpandableListDataHubHome.getHub(from);

        if(isMg && (MGMySocket.configurationsMgw.type == 2 || MGMySocket.configurationsMgw.type == 1)) {
            return;
        } else if(!isMg && (MySocket.configurationsHub.type == 2 || MySocket.configurationsHub.type == 1)) {
            serverRequest(from, pin, ip);
            return;
        }
        boolean conf = false;


        // Waits 6 s before the first confDone.
        try {
            Thread.sleep(6000);
        } catch (Exception e) {
            if (Constants._LOG)
                Log.e("hubapp", e.toString());
        }

        // One attempt plus up to four more 500 ms apart: tryex goes 5, 4, 3, 2, 1, so at most five
        // attempts.
        int tryex = 5;
        conf = SendConfigDone(from ,pin, ip);
        while (!conf && tryex>1) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                if (Constants._LOG)
                    Log.e("hubapp", e.toString());
            }
            tryex--;
            conf = SendConfigDone(from ,pin, ip);
        }
        // A failed exchange still reports failure every time; once one has succeeded, later calls
        // stop here.
        if(alredyoupdated)
            return;
        alredyoupdated = conf;

        setResultHub(conf, serialToSetUp, pin, ip);
    }

    /**
     * On success builds the hub from the shared configuration filled in by callDoConfig, adds the
     * IP, saves it, makes it the last clicked hub and closes with RESULT_OK. On failure shows the
     * error and closes through goToInitConf.
     */
    private void setResultHub(boolean success, String hubSerial, String pin, String ip) {
        if(mWaitingDialog!=null)
            mWaitingDialog.dismiss();


        if (success) {
            /**
             * IMPOSTO CHE MI STO USAURANDO IL NUOVO HUB
             */
            HubObj newHub = new HubObj();
            if(isMg) {
                newHub.setNameHub(MGMySocket.configurationsMgw.nameHub);
                newHub.setPin(MGMySocket.configurationsMgw.setPin);
                newHub.setIconHub(MGMySocket.configurationsMgw.idIcon);
                newHub.setTypeHub(MGMySocket.configurationsMgw.type);
                newHub.setFw_ver(MGMySocket.configurationsMgw.fw_ver);
                newHub.setBoot_ver(MGMySocket.configurationsMgw.boot_ver);
            } else {
                newHub.setNameHub(MySocket.configurationsHub.nameHub);
                newHub.setPin(MySocket.configurationsHub.setPin);
                newHub.setIconHub(MySocket.configurationsHub.idIcon);
                newHub.setTypeHub(MySocket.configurationsHub.type);
                newHub.setFw_ver(MySocket.configurationsHub.fw_ver);
                newHub.setBoot_ver(MySocket.configurationsHub.boot_ver);
            }
            newHub.setIp(ip);
            newHub.setPinVerified(true);
            newHub.setSerial(hubSerial);
            // Both lines leave the hub with an empty device list.
            ArrayList<DispoObj> dispo = new ArrayList<DispoObj>() {};
            newHub.setDispositivi(dispo);
            if (!MODIFICA) {
                newHub.setDispositivi(new ArrayList<DispoObj>());
            }
            UtilFunctions.savePrefHubObj(pref, newHub);
            Constants.lastSerialClicked = hubSerial;
            setResult(RESULT_OK, null);
            finish();
        } else {
            UtilFunctions.sendToastError(activity, getResources().getString(R.string.newhub_message_configurazioneKo));
            goToInitConf();
        }
    }

    /**
     * Uses MySocket whatever isMg is; true only when the reply is CMD_OK.
     */
    private boolean AddMeToHub(String from, String pin, String ip, int role) {
        boolean s = false;
        Cmd.BaseResponseCommand reply = MySocket.addUser(pin, ip, role, Constants.userId);
        if(reply!=null && reply.result == Protocols.CMD_OK) {
            s = true;
        }
        return s;
    }

    /**
     * The MG call has no port; the other passes Constants.port. A null reply or any result other
     * than CMD_OK gives false.
     */
    private boolean SendConfigDone(String from, String pin, String ip) {
        if(isMg) {
            Cmd.BaseResponseCommand reply = MGMySocket.confDone(from ,pin, ip, Constants.userId);
            if(reply!=null && reply.result == Protocols.CMD_OK) {
                return true;
            }
        } else {
            Cmd.BaseResponseCommand reply = MySocket.confDone(from ,pin, ip, Constants.port, Constants.userId);
            if(reply!=null && reply.result == Protocols.CMD_OK) {
                return true;
            }
        }


        return false;
    }

    /**
     * Builds a LogsObj and saves it through SqliteDelegate, returning whether that save succeeded.
     * A null serial falls back to the setup serial. Type 3 gets log type 202, every other type 1;
     * versions come from fw_ver and boot_ver when known, otherwise from the socket configuration.
     */
    private boolean addLogOperation(String serial, int direction, int type) {
        LogsObj log = new LogsObj();
        if(serial != null)
            log.setSerial(serial);
        else
            log.setSerial(Constants.serialToSetUp);
        log.setState(direction);
        log.setType(type);
        if(type == 3)
            log.setTypeLog(202);
        else
            log.setTypeLog(1);

        if(fw_ver == null) {
            if (isMg) {
                log.setFirmware(MGMySocket.configurationsMgw.fw_ver);
            } else {
                log.setFirmware(MySocket.configurationsHub.fw_ver);
            }
        } else {
            log.setFirmware(fw_ver);
        }
        if(boot_ver == null) {
            if (isMg) {
                log.setBootVer(MGMySocket.configurationsMgw.boot_ver);
            } else {
                log.setBootVer(MySocket.configurationsHub.boot_ver);
            }
        } else {
            log.setBootVer(boot_ver);
        }

        log.setHubName(tedNomeHub.getText().toString());
        log.setTimeZone(fuso);
        return new SqliteDelegate(mcontext).saveLogs(log);
    }

    private void goToInitConf() {
        // Removes pending runUdp ticks so none runs after the screen has closed.
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
        // Result code 10, distinct from RESULT_OK, tells the caller the setup failed.
        setResult(10, null);
        finish();
    }

    /**
     * Type 0 and 1 make PIN and name editable, and type 0 also hides the notification option. Type
     * 2 with role 2 disables PIN, name and icon; type 2 with any other role leaves them editable.
     * Other types change nothing.
     */
    private void checkPermission(HubObj hub) {
        if(hub.getTypeHub() == 0) {
            etxtPin.setFocusable(true);
            etxtPin.setFocusableInTouchMode(true);
            tedNomeHub.setFocusable(true);
            tedNomeHub.setFocusableInTouchMode(true);
            lyNotDisc.setVisibility(View.GONE);
        } else if(hub.getTypeHub() == 1) {
            etxtPin.setFocusable(true);
            etxtPin.setFocusableInTouchMode(true);
            tedNomeHub.setFocusable(true);
            tedNomeHub.setFocusableInTouchMode(true);
        } else if(hub.getTypeHub() == 2) {
            if(hub.getUserRole() == 2) {
                etxtPin.setEnabled(false);
                tedNomeHub.setEnabled(false);
                spin.setEnabled(false);
                lyNotDisc.setVisibility(View.GONE);
            } else {
                etxtPin.setFocusable(true);
                etxtPin.setFocusableInTouchMode(true);
                tedNomeHub.setFocusable(true);
                tedNomeHub.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * Only role 2 on a type-2 hub is refused, with a permission toast; every other pair passes.
     */
    private boolean checkPermissionSave(HubObj hub) {
        if(hub.getTypeHub() == 2) {
            if(hub.getUserRole() == 2) {
                UtilFunctions.sendToastNormal(activity, res.getString(R.string.permissionDenied));
                return false;
            }
        }

        return true;
   }

    /**
     * Asks the server for the hub by serial on a new thread, blocking on the REST task there. Any
     * reply other than "200", including null after an interrupt or execution error, shows
     * hub-not-found and reports failure to setResultHub.
     */
    public void serverRequest(final String from, final String pin, final String ip) {


        final AsyncRestGetHub job = new AsyncRestGetHub(activity);
        final String url = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_AddHub) + "/" + from;

        try {
            new Thread(new Runnable() {
                public void run() {
                    boolean hubFound = true;
                    String rest = null;
                    try {
                        rest = job.execute(new String[]{url, "", null}).get();
                    } catch (InterruptedException e) {
                        rest = null;
                        if (Constants._LOG)
                            Log.d("hubapp", e.toString());
                    } catch (ExecutionException e) {
                        rest = null;
                        if (Constants._LOG)
                            Log.d("hubapp", e.toString());
                    }
                    if (!"200".equals(rest)) {
                        UtilFunctions.sendToastError(NewHubSettings.this.activity, getString(R.string.hubNotFounded));
                        hubFound = false;
                    }
                    NewHubSettings.this.setResultHub(hubFound, from, pin, ip);
                }
            }).start();
        } catch (Exception e) {
            if (Constants._LOG)
                Log.d("hubapp", e.toString());
        }
    }


    /**
     * Adds or removes this hub's tag, then saves the whole notification list as a JSON array under
     * "NotificationsDevices". Any error is ignored.
     */
    private void saveNotificationPref(boolean checked) {
        try {
            if(checked) {
                NotificationPreferences.addPref(disctag);
            } else {
                NotificationPreferences.removeNotDev(disctag);
            }
            JSONArray tmp = new JSONArray(NotificationPreferences.getNotDevices());
            pref.save("NotificationsDevices", tmp.toString());
        } catch (Exception e) { }
    }

    /**
     * Sets a custom black action bar, looks up every view and loads both typefaces from assets:
     * the icon font for glyph views, the text font for labels and inputs. It must run before any
     * code that reads these fields.
     */
    private void setUpGui() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.actionbar);
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        spin = (Spinner) findViewById(R.id.spinner2);
        iconHome = (TextView) findViewById(R.id.iconHub);
        iconInfo = (TextView) findViewById(R.id.iconNomeHub);
        iconRubrica = (TextView) findViewById(R.id.iconRubCliente);
        iconAddress = (TextView) findViewById(R.id.iconIndirizzo);
        iconPhone = (TextView) findViewById(R.id.iconPhone);
        iconEmail = (TextView) findViewById(R.id.iconEmailUser);
        iconArrowSpinner = (TextView) findViewById(R.id.arrowSpinner);
        iconDelete = (TextView) findViewById(R.id.iconDelete);
        // The PIN field is a TextView, so it is typed that way throughout.
        etxtPin = (TextView) findViewById(R.id.etxtPin);

        checkOk = (TextView) findViewById(R.id.checkOk);
        checkOk.setVisibility(View.VISIBLE);
        backicon = (TextView) findViewById(R.id.back);
        tedNomeHub = (EditText) findViewById(R.id.etxtNomeHub);
        tedNomeCliente = (EditText) findViewById(R.id.etxtNomeCliente);
        tedAddress = (EditText) findViewById(R.id.etxtIndirizzo);
        tedPhone = (EditText) findViewById(R.id.etxtPhone);
        tedEmail = (EditText) findViewById(R.id.etxtEmailUser);
        lyuserconctact = (LinearLayout) findViewById(R.id.lyuserconctact);
        lyhubsetting = (LinearLayout) findViewById(R.id.lyhubsetting);
        lyFwVer = (LinearLayout) findViewById(R.id.lyhubsettingfwv);
        lyPin = (LinearLayout) findViewById(R.id.lyPin);
        lineaPin = (LinearLayout) findViewById(R.id.lineaPin);
        lblFWver = (TextView) findViewById(R.id.lblFwVer);
        lblBootVer = (TextView) findViewById(R.id.lblBootVer);
        btnSync = (Button)findViewById(R.id.btnSync);
        lblNotificheDisc = (TextView) findViewById(R.id.lblNotificheDisc);
        chB_NotificheDisc = (CheckBox) findViewById(R.id.chB_NotificheDisc);
        lyNotDisc = (LinearLayout) findViewById(R.id.lyNotificheDisc);
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        iconHome.setTypeface(this.icon);
        iconInfo.setTypeface(this.icon);
        iconRubrica.setTypeface(this.icon);
        iconAddress.setTypeface(this.icon);
        iconPhone.setTypeface(this.icon);
        iconEmail.setTypeface(this.icon);
        iconArrowSpinner.setTypeface(this.icon);
        checkOk.setTypeface(this.icon);
        backicon.setTypeface(this.icon);
        iconDelete.setTypeface(this.icon);
        btnSync.setTypeface(this.icon);
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        lblNotificheDisc.setTypeface(custom_font);
        tedNomeHub.setTypeface(custom_font);
        tedNomeCliente.setTypeface(custom_font);
        tedAddress.setTypeface(custom_font);
        tedPhone.setTypeface(custom_font);
        tedEmail.setTypeface(custom_font);
        lblAction.setTypeface(custom_font);
        etxtPin.setTypeface(custom_font);
        lblFWver.setTypeface(custom_font);
        lblBootVer.setTypeface(custom_font);

    }


}
