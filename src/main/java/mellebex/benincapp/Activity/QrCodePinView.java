/*
 * Lets the user add a hub by serial and PIN, which can be typed in or scanned through
 * QrCodeScanner, and reports success to the caller with RESULT_OK. Pressing confirm starts a
 * UDP_Server that listens for the serial. A Handler then checks the shared flags found, pinError
 * and force_close every 5 seconds, retrying a few times before it falls back to the web service in
 * serverRequest. sendMessages queries a hub that answered on the network. For type 0 hubs it adds
 * the user directly with AddMeToHub and stores the hub in preferences, the in-memory list and the
 * log database. For type 1 hubs it goes through the web service instead. When isMg is set, the
 * serial gets an "MG" prefix wherever it is sent.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;

import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MGCmd;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.Protocols;
import mellebex.benincapp.Commands.UDP_Server;
import mellebex.benincapp.Database.SqliteDelegate;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.LogsObj;
import mellebex.benincapp.Pojo.NotificationPojo;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestConnectUserToHub;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Screen that drives hub discovery and user association; its fields are written by click
 * listeners, worker threads and the delayed check in runUdp.
 */
public class QrCodePinView extends BaseActivity {

    /**
     * Gates the confirm button; only activeConfirm sets it true, and it needs both the serial and
     * the PIN fields to be non-empty.
     */
    boolean confirmActive = false;
    /**
     * Set to true by serverRequest's worker thread when the web service answers "200"; runUdp's
     * delayed check reads it.
     */
    public boolean found;
    /**
     * Set by AddMeToHub when the hub replies CMD_PIN_ERROR; it makes the delayed check stop the
     * server and show the PIN error.
     */
    public boolean pinError;
    /**
     * Remaining retries before the web-service fallback. Confirm resets it to 3, so checks run at
     * 5, 10, 15 and 20 seconds; at the fourth check it is 0 and serverRequest is called.
     */
    int tentativi = 2;
    TextView backicon;
    TextView btnConferma;
    TextView btnReadQrcode;
    TextView iconSeriale;
    TextView iconPin;
    EditText inputSeriale;
    EditText inputPin;
    Typeface icon;
    TextView lblAction;

    Activity activity;
    Handler handler;
    Context mcon;
    /**
     * Static, so it is replaced by each new instance in onCreate.
     */
    private static SavePreferences pref;
    /**
     * Created only on confirm; it stays null until then, which onBackPressed tolerates through its
     * catch.
     */
    UDP_Server Server;
    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_pin_view);
        activity = this;
        mcon = getBaseContext();
        res = getResources();
        pref = new SavePreferences(this, getString(R.string.PrefsName));
        //Verifico se è un lettore proUp
        isMg = getIntent().getBooleanExtra(Constants.INTENT_ISMG, false);
        //Setto la GUI
        setUpGui();
        //Rimuovo il binding alla rete
        UtilFunctions.netUnbinding(mcon);

        if (isMg) {
            findViewById(R.id.imgToShow).setVisibility(View.GONE);
            findViewById(R.id.imgToShowProUp).setVisibility(View.VISIBLE);
        }

        //Evento click del tasto conferma
        btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Rendo maiusccolo
                inputSeriale.setText(inputSeriale.getText().toString().toUpperCase());

                if (confirmActive) {
                    if (Constants.demo) {
                        UtilFunctions.sendToastNormal(activity, getResources().getString(R.string.demoVersion));
                    } else {
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        String pin = inputPin.getText().toString();
                        // Clears the results of any earlier attempt so the new polling loop does
                        // not act on stale flags.
                        found = false;
                        pinError = false;
                        tentativi = 3;
                        force_close = false;
                        //Avvio l'ascolto del server UDP in broadCast finchè non ho un riscontro postivo sull'identificazione
                        runUdp(true, pin);
                    }
                }
            }
        });

        btnReadQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QrCodePinView.this, QrCodeScanner.class);
                // Request code 5 is what onActivityResult matches to take the scanned text.
                startActivityForResult(intent, 5);
            }
        });

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending delayed check sees this and stops the UDP server instead of
                // retrying.
                force_close = true;
                finish();
            }
        });

        inputSeriale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty serial disables confirm; a non-empty one still needs a PIN, because
                // activeConfirm checks both fields.
                if (inputSeriale.getText().length() == 0)
                    deactiveConfirm();
                else
                    activeConfirm();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inputPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the PIN field: clearing it disables confirm.
                if (s.length() > 0)
                    activeConfirm();
                else
                    deactiveConfirm();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result = null;
        // A scan that is cancelled or denied returns no data, and an empty result leaves the
        // serial field as it was.
        if (requestCode == 5) {
            if (data != null)
                result = data.getStringExtra("QRCODE_RESULT");
            if (result != null && !result.isEmpty()) {
                inputSeriale.setText(result);
                activeConfirm();
            }
        }

        // A request-code 7 child that ends with RESULT_OK closes this screen too and passes
        // RESULT_OK on.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
            finish();
        }
    }

    /**
     * Set by the back button and the back icon; runUdp's check reads it first, so closing wins
     * over every other outcome.
     */
    boolean force_close = false;

    @Override
    public void onBackPressed() {
        force_close = true;
        try {
            // Server is null if confirm was never pressed; the exception is caught and only
            // logged.
            Server.stop_UDP_Server();
        } catch (Exception e) {
            if (Constants._LOG) Log.d("UDP", e.toString());
        }
        finish();
    }

    boolean isMg;
    /**
     * Created once on the first confirm and reused on later attempts; onDestroy releases it only
     * if it is still held.
     */
    WifiManager.MulticastLock lock;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lock != null && lock.isHeld())
            lock.release();
    }

    /**
     * Gestisce il server UDP di ascolto
     **/
    private void runUdp(boolean create, final String pin) {
        if (Constants._LOG) Log.v("UDP", "Tentativo numero: " + tentativi);
        // Only the first call, from the confirm button, builds and starts the server; retries pass
        // false and just schedule another check.
        if (create) {

            Server = new UDP_Server(activity);

            List<String> ids;

            //Popolo la lista dei possibili hub da verificare
            ids = new ArrayList<>();
            //Inserisco il seriale inserito dall'utente nella lista
            if (isMg) {
                // The MG prefix matches the serial form that serverRequest and the fallback branch
                // use.
                ids.add("MG" + inputSeriale.getText().toString());
            } else
                ids.add(inputSeriale.getText().toString());

            WifiManager wifi = (WifiManager) mcon.getSystemService(Context.WIFI_SERVICE);
            // With no Wi-Fi service no lock is taken, but the server is still started.
            if (wifi != null) {
                // The multicast lock lets the Wi-Fi interface deliver broadcast and multicast
                // packets that would otherwise be filtered. Held once, released at destroy.
                if (lock == null)
                    lock = wifi.createMulticastLock("Log_Tag");
                if (!lock.isHeld())
                    lock.acquire();
            }
            // Starts listening with the one candidate serial and the PIN typed by the user.
            Server.runUdpServer(ids, pin);
        }

        // The Handler is created on the calling thread. The first call comes from the click
        // listener on the UI thread, so the chain of checks runs there too, and it can touch
        // views.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Order matters: close first, then success, then PIN error, then retry; only the
                // last branch falls back to the web service.
                if (force_close) {
                    Server.stop_UDP_Server();
                } else if (found) {
                    Server.stop_UDP_Server();
                    activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    setResult(RESULT_OK, null);
                    finish();
                } else if (pinError) {
                    //Ho sbagliato il pin e/o user
                    Server.stop_UDP_Server();
                    UtilFunctions.sendToastError(activity, res.getString(R.string.pinNotCorrect));
                    activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                } else if (tentativi > 0) {
                    // Decrement before rescheduling. With tentativi starting at 3 the branch runs
                    // three times, and the fourth check goes to the fallback.
                    tentativi--;
                    runUdp(false, pin);
                } else {
                    Server.stop_UDP_Server();
                    //Probabile che non sia sulla stessa rete
                    HubObj hub = new HubObj();
                    //Salvo il seriale dell'hub da verificare
                    String serial = inputSeriale.getText().toString();

                    if (isMg)
                        serial = "MG" + serial;

                    hub.setSerial(serial);//Salvo il seriale dell'hub da verificare
                    hub.setPin(pin);

                    //Inizializzo il nome dell'hub con una stringa vuota
                    hub.setNameHub("");
                    //Faccio la richiesta al server e la gestisco aggiungendolo alla lista
                    serverRequest(hub);
                }
            }
        }, 5000L);
    }

    /**
     * Queries a hub that answered at hubIp:hubPort. Returns true only when the hub has type 0, the
     * user is added and this screen is finished. result stays -1 when no info arrives, and then nothing
     * else happens.
     */
    public boolean sendMessages(String serial, String hubIp, int hubPort) throws IOException {
        // Stops listening before the hub is queried over TCP, so no further UDP replies arrive
        // during the exchange.
        Server.stop_UDP_Server();
        // This runs on the listener's own thread, which the stop does not interrupt; an interrupt
        // still pending is cleared, or the hub's answers below are dropped as interrupted.
        Thread.interrupted();
        String pin = inputPin.getText().toString();
        String name = "";
        int result = -1, type = -1, hubIcon = 0;
        Cmd.RInfo mRInfo;
        MGCmd.Info mGInfo;

        // The MG query takes no serial, while the other protocol sends the serial along with the
        // address.
        if (isMg) {
            mGInfo = MGMySocket.getInfo(hubIp, hubPort);
            if (mGInfo != null) {
                result = mGInfo.res;
                hubIcon = mGInfo.icon;
                type = mGInfo.type;
                name = mGInfo.name;
            }
        } else {
            mRInfo = MySocket.getInfo(serial, hubIp, hubPort);
            if (mRInfo != null) {
                result = mRInfo.res;
                hubIcon = mRInfo.icon;
                type = mRInfo.type;
                name = mRInfo.name;
            }
        }

        //VALIDAZIONE SERIALE
        if (result == Protocols.CMD_OK) {

            // Type 0 hubs are associated directly over the socket; type 1 hubs go through the web
            // service; any other type only shows an error.
            if (type == 0) {
                if (AddMeToHub(serial, inputPin.getText().toString(), hubIp, hubPort)) {
                    //Qualcosa è stato trovato e associato
                    HubObj hubToSave = ExpandableListDataHubHome.getHub(serial);
                    // An already known hub keeps its other fields, and only its IP, PIN, name and
                    // icon are overwritten below; a new one is built as local and PIN-verified.
                    if (hubToSave == null) {
                        hubToSave = new HubObj();
                        hubToSave.setLocal(true);
                        hubToSave.setPinVerified(true);
                        hubToSave.setSerial(serial);
                        hubToSave.setPin(pin);
                        hubToSave.setIconHub(hubIcon);
                        hubToSave.setNameHub(name);
                        hubToSave.setTypeHub(type);
                        hubToSave.setDispositivi(new ArrayList<>());
                    }
                    //Aggiungo l'indirizzo ip dell'hub e il pin
                    hubToSave.setIp(hubIp);
                    hubToSave.setPin(pin);
                    hubToSave.setNameHub(name);
                    hubToSave.setIconHub(hubIcon);
                    //Salvo su preferences
                    UtilFunctions.savePrefHubObj(pref, hubToSave);
                    //Salvo su lista
                    ExpandableListDataHubHome.addHub(hubToSave);
                    //Lo setto come hub di set up
                    Constants.lastSerialClicked = serial;
                    //Operazione contestuale al log
                    addLogOperation(serial, 2);
                    setResult(RESULT_OK, null);
                    finish();
                    return true;
                }
            } else if (type == 1) {
                // Reuses the known entry when there is one. The PIN is marked verified and the
                // name is cleared before the web request.
                HubObj hub = ExpandableListDataHubHome.getHub(serial);
                if (hub == null) {
                    hub = new HubObj();
                    hub.setSerial(serial);
                }
                hub.setPin(pin);
                hub.setPinVerified(true);
                hub.setNameHub("");
                serverRequest(hub);
            } else
                UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_AddSecurityHub));
        }
        // The type 1 path also returns false, even though the web request may still succeed later
        // on its thread.
        return false;
    }

    /**
     * Permette di comunicare col web service e richiedere l'informazioni relativa ad un seriale inserito
     */
    public void serverRequest(final HubObj hubToSave) {
        try {
            // Runs on a worker thread because get() blocks until the REST call returns.
            new Thread(new Runnable() {
                public void run() {
                    AsyncRestConnectUserToHub cth = new AsyncRestConnectUserToHub(activity);
                    // Builds base + path +
                    // "?usrName=<user>&usrType=1&hubSerial=<serial>&PIN=<pin>". For example,
                    // serial "ABC" with isMg set is sent as hubSerial=MGABC. The serial is read
                    // from the input field, not from hubToSave.
                    String uriWeb = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_ConnectHubUser);
                    String hub_serial;
                    uriWeb = uriWeb + "?usrName=" + Constants.user;
                    uriWeb = uriWeb + "&usrType=1";

                    if (isMg)
                        hub_serial = "MG" + inputSeriale.getText().toString();
                    else
                        hub_serial = inputSeriale.getText().toString();

                    uriWeb = uriWeb + "&hubSerial=" + hub_serial;
                    uriWeb = uriWeb + "&PIN=" + inputPin.getText().toString();

                    // The notification data is serialized to JSON and sent as the second argument
                    // to the task.
                    NotificationPojo notificationPojo = Functions.getNotification();

                    Gson gson = new Gson();
                    String notification = gson.toJson(notificationPojo);

                    String result = null;
                    try {
                        // If the wait is interrupted or the task fails, result stays null and the
                        // "hub not found" toast is shown.
                        result = cth.execute(new String[]{uriWeb, notification}).get();
                    } catch (InterruptedException e) {
                        if (Constants._LOG) Log.d("server", e.toString());
                    } catch (ExecutionException e) {
                        if (Constants._LOG) Log.d("server", e.toString());
                    }

                    if (result != null) {
                        // Only the exact string "200" counts as success; any other reply is
                        // treated as not found.
                        if (result.equals("200")) {
                            // Views can only be changed on the UI thread, so hiding the loading
                            // panel is posted there.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                                }
                            });
                            UtilFunctions.savePrefHubObj(pref, hubToSave);
                            // Raised after the hub is saved, so a check that sees it finds the hub
                            // already in preferences.
                            found = true;
                        } else
                            UtilFunctions.sendToastError(activity, mcon.getString(R.string.hubNotFounded));
                    } else {
                        UtilFunctions.sendToastError(activity, mcon.getString(R.string.hubNotFounded));
                    }
                }
            }).start();

        } catch (Exception e) {
            if (Constants._LOG) Log.d("beninca", e.toString());
        }
    }

    public void foundServerHub(boolean isPrivate) {
        // A private hub ends the screen with RESULT_OK; otherwise listening stops and an error
        // toast is shown.
        if (isPrivate) {
            setResult(RESULT_OK, null);
            finish();
        } else {
            Server.stop_UDP_Server();
            UtilFunctions.sendToastError(activity, getResources().getString(R.string.qrcode_message_errorAddHub));
        }
    }

    private void activeConfirm() {
        // If either field is empty it returns without changing anything, so it never disables the
        // button itself. For example, serial "A" with an empty PIN leaves the state as it was.
        if (inputSeriale.getText() == null || inputSeriale.getText().toString().isEmpty()
                || inputPin.getText() == null || inputPin.getText().toString().isEmpty())
            return;

        btnConferma.setBackgroundResource(R.drawable.btn_selector);
        btnConferma.setTextColor(res.getColor(R.color.colorBlackBeninca));
        confirmActive = true;
    }

    private void deactiveConfirm() {
        btnConferma.setBackgroundColor(res.getColor(R.color.colorDisabled));
        btnConferma.setTextColor(res.getColor(R.color.colorTextDisabled));
        confirmActive = false;
    }

    //Add Me to hub
    private boolean AddMeToHub(String serial, String pin, String ip, int port) {
        Cmd.BaseResponseCommand retMe;

        // The MG call takes no port. Both branches return true only for a non-null reply with
        // CMD_OK.
        if (isMg) {
            retMe = MGMySocket.addUser(pin, ip, Constants.userId);

            if (retMe != null) {
                if (retMe.result == Protocols.CMD_OK)
                    return true;
            }
        } else {
            retMe = MySocket.addUser(pin, ip, port, Constants.userId);

            if (retMe != null) {
                if (retMe.result == Protocols.CMD_OK)
                    return true;
            }
        }
        // Only an explicit PIN error raises pinError; a null reply or any other code just returns
        // false.
        if (retMe != null && retMe.result == Protocols.CMD_PIN_ERROR)
            pinError = true;
        return false;
    }

    private boolean addLogOperation(String hubSerial, int state) {
        // Logs only hubs already in the in-memory list and returns false for unknown serials;
        // otherwise it returns the result of the database save.
        HubObj hub = ExpandableListDataHubHome.getHub(hubSerial);
        if (hub != null) {
            LogsObj logsObj = new LogsObj();
            if (hubSerial != null) logsObj.setSerial(hubSerial);
            else logsObj.setSerial(Constants.serialToSetUp);
            logsObj.setState(state);
            logsObj.setType(hub.getTypeHub());
            // This method always writes log type 2, with an empty time zone.
            logsObj.setTypeLog(2);
            logsObj.setFirmware(hub.getFw_ver());
            logsObj.setBootVer(hub.getBoot_ver());
            logsObj.setHubName(hub.getNameHub());
            logsObj.setTimeZone("");
            SqliteDelegate sqliteDelegate = new SqliteDelegate(mcon);
            return sqliteDelegate.saveLogs(logsObj);
        }
        return false;
    }

    /**
     * Imposta il layout e resource
     */
    private void setUpGui() {
        // Replaces the default action bar with the shared custom layout on a black background.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction =
                (TextView) findViewById(R.id.action_bar_title);
        // The title depends on isMg, which onCreate has already read from the intent.
        if (isMg)
            lblAction.setText(R.string.title_activity_qrcode_mg);
        else
            lblAction.setText(R.string.title_NewHub);

        backicon = (TextView) findViewById(R.id.back);

        // Text views use the Avenir font; the icon views use the FontAwesome font so their text
        // renders as glyphs.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        iconSeriale = (TextView) findViewById(R.id.iconSeriale);
        iconPin = (TextView) findViewById(R.id.iconPin);
        inputSeriale = (EditText) findViewById(R.id.editSeriale);
        inputPin = (EditText) findViewById(R.id.editPin);
        btnConferma = (TextView) findViewById(R.id.btnSeriale);
        btnReadQrcode = (TextView) findViewById(R.id.btnReadQrcode);

        iconSeriale.setTypeface(icon);
        iconPin.setTypeface(icon);
        backicon.setTypeface(icon);

        inputSeriale.setTypeface(font);
        inputPin.setTypeface(font);
        btnConferma.setTypeface(font);
        lblAction.setTypeface(font);
        btnReadQrcode.setTypeface(font);
    }
}
