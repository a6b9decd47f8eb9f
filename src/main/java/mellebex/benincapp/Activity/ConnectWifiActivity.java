/*
 * Connects the device to one fixed Wi-Fi network, named by the static toConnSid and toConnPwd,
 * then runs a caller-supplied Runnable once that network carries the app's traffic. connectToWifi
 * checks location permission and location settings first; enableLocation re-enters it with
 * gia=true. Below API 29 it adds and enables a WifiConfiguration and waits for
 * onWifiChangeBroadcastReceived. From API 29 it scans and hands off to continuaConnesione, which
 * requests a WifiNetworkSpecifier network. On success MGMySocket.tobindnet gets the network's
 * socket factory, unbidNetwork clears it, and failures end in errorcollWifi's dialog.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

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

import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.WifiChangeBroadcastReceiver;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses inherit connectToWifi and onResume's automatic retry. They also receive Wi-Fi state
 * broadcasts through the WifiChangeBroadcastListener callback on devices below API 29.
 */
public class ConnectWifiActivity  extends BaseActivity implements WifiChangeBroadcastReceiver.WifiChangeBroadcastListener {

    /**
     * Set when an attempt starts. onUnavailable and onLost clear it, so only the first failure of
     * an attempt shows the error dialog.
     */
    public static boolean startingconn;
    public static String toConnSid="minigw";
    public static String toConnPwd="Be123456";
    /**
     * Makes the Runnable run once per attempt. continuaConnesione sets it true and onAvailable
     * clears it as it runs. On the pre-29 path it stays false until onWifiChangeBroadcastReceived
     * sets it.
     */
    boolean donerun;
    /**
     * Static, so once any instance starts a connection, onResume in every subclass retries it on
     * API 29+.
     */
    public static boolean connectToWifi;
    /**
     * Static so that unbidNetwork can unregister the callback registered by the last
     * continuaConnesione.
     */
    static ConnectivityManager.NetworkCallback networkCallback;
    WifiManager wifiManager;
    private WifiChangeBroadcastReceiver wifiStateChangeReceiver;
    static boolean errorcollegamento;
    ConnectivityManager connectivityManager;

     public static boolean firsttime;
    boolean background;
    Activity activity;
    boolean redhome;
    boolean reconnect;
    boolean connected;
    /**
     * When true, the next errorcollWifi call only clears it and shows nothing. Each connectToWifi
     * call resets it to false first.
     */
    public static boolean manualdisc;
    /**
     * When true, connectToWifi skips connecting and only runs the Runnable. It is cleared after
     * that and on every success path.
     */
    public boolean manualconn;
    /**
     * True while the location permission dialog is pending, so the resume that follows it does not
     * start a reconnect.
     */
    boolean askposition;
    boolean asckedpermissionGps =false;
    boolean asckedGpsOn =false;
    boolean asckedWifiOn =false;
    /**
     * Set by the scan receiver or by a failing startScan. The wait thread in connectToWifi polls
     * it.
     */
    boolean finishedscan;
    /**
     * Work to run once connected. It is stored so the location-settings callback and the network
     * callbacks can reach it.
     */
    Runnable runnable;
    Date lastconn;
    boolean hideloading=true;

    /*Nel on create assegno l'activity corrente
      e rimetto a true la reconnect in modo che al resume si riconnetta
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        reconnect=true;
        firsttime=false;
    }

    /*Permessi con gli ultimi update di android viene necessariamente richiesto il permesso
    per fare lo scan delle wifi per connettermi i permessi richiesti sono solo qual della posione
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
       // 12345 matches the request code used in connectToWifi. Denial only shows a toast and a
       // grant does not resume the connection, so the caller must call connectToWifi again.
       if (requestCode==12345)  {
           hideloading=false;
           if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
               Functions.sendToastNormal(this,getResources().getString(R.string.error_noGPSPermission));
           }
       }
    }

    /*ha senso nascondere ed a mostrare le cose se sono nel thread ui
    quindi faccio un runonuithread
     */
    public void hideProgress() {
        // The exception is swallowed, so calling this on a layout without loadingPanel does
        // nothing.
        new Thread(new Runnable() {
            public void run() {
                ConnectWifiActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ConnectWifiActivity.this.activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }});
            }
        }).start();
    }
    public void showProgress() {
        new Thread(new Runnable() {
            public void run() {
                ConnectWifiActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ConnectWifiActivity.this.activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }});
            }
        }).start();
    }

    /**
     * Returns the current SSID as WifiInfo reports it, wrapped in double quotes for a UTF-8 name,
     * so callers strip quotes before comparing.
     */
    public String getCurretWifiName() {
            // API 28 and above read WifiInfo, and a failure on API 28–29 yields an empty string.
            // API 27 and below use the active network's extra info, or an empty string when there
            // is no active network.
            if (android.os.Build.VERSION.SDK_INT  > 29) {
                WifiManager wmanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wmanager.getConnectionInfo();
                return info.getSSID();
            } else {
                ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                if (android.os.Build.VERSION.SDK_INT  > 27) {
                    try {
                        WifiManager wmanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wmanager.getConnectionInfo();
                        return info.getSSID();
                    } catch (Exception e) {
                        return "";
                    }
                } else if (activeNetwork != null) {
                    return (activeNetwork.getExtraInfo());
                }
                return ("");
            }
    }

    /**
     * Returns true only when the location service lists a GPS provider, and false when the service
     * or its provider list is null.
     */
    private boolean hasGPSDevice(Context context)
    {
        final LocationManager mgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        if (mgr == null)
            return false;

        final List<String> providers = mgr.getAllProviders();

        if (providers == null)
            return false;

        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks Play services whether high-accuracy location settings are met. If they are, it
     * re-enters connectToWifi. If not and the problem is resolvable, it shows the system dialog
     * with request code 100. Other status codes are ignored.
     */
    private void enableLocation() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    task.getResult(ApiException.class);
                    // gia=true skips the GPS-enabled check that led here, so the call does not
                    // loop back into enableLocation.
                    connectToWifi(ConnectWifiActivity.this.runnable,true);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes
                                .RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(activity,100);
                            } catch (IntentSender.SendIntentException e) {
                            } catch (ClassCastException e) {
                            }
                    }
                }
            }
        });
    }
    /**
     * Default entry point, which includes the GPS-enabled check.
     */
    public void connectToWifi(Runnable runnable) {
        connectToWifi(runnable,false);
    }

    /*Connettiamo al wifi
        */
    public void connectToWifi(Runnable runnable,boolean gia) {
        try {
            askposition = false;
            manualdisc = false;
            // Without fine location the method requests it and returns; the caller must call again
            // after the grant.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                askposition = true;
                manualconn = false;
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 12345);
                return;
            } else {
                LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
                 // gia is true only on re-entry from enableLocation, after the settings check has
                 // already passed.
                 if (!gia) {
                    if (!enabled) {
                        this.runnable = runnable;
                        enableLocation();
                        return;
                    }
                }
            }
            // Resetting donerun and marking the attempt as started lets the later callbacks decide
            // whether to run the Runnable or report an error.
            donerun = false;
            connectToWifi = true;
            this.startingconn=true;
            showProgress();
            this.runnable = runnable;
            if (manualconn) {
                try {
                    ConnectWifiActivity.this.hideProgress();
                } catch (Exception e) {
                }
                if (runnable != null) {
                    runnable.run();
                }
                manualconn = false;
                return;
            }

            // Quotes are stripped because WifiInfo wraps names in them, so a reported name in
            // quotes matches the bare toConnSid.
            if (getCurretWifiName().replace("\"", "").equals(toConnSid)) {
                ConnectWifiActivity.this.hideProgress();
                errorcollegamento = false;
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Already on the target network, so the process and MGMySocket's sockets are bound
                // to the active network and the Runnable runs at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        cm.bindProcessToNetwork(cm.getActiveNetwork());
                        MGMySocket.tobindnet = cm.getActiveNetwork().getSocketFactory();
                    } catch (Exception e) {
                    }
                }
                if (runnable != null) runnable.run();
                manualconn = false;
                return;
            } else {
                connected=false;
                wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // Below API 29 the app adds and enables the network itself, and success arrives
                // through onWifiChangeBroadcastReceived.
                if (Build.VERSION.SDK_INT  < 29) {
                    // Dropping an earlier receiver first keeps repeated calls from leaving two
                    // registrations.
                    if (wifiStateChangeReceiver != null) unregisterReceiver(wifiStateChangeReceiver);
                    wifiStateChangeReceiver = new WifiChangeBroadcastReceiver(this);
                    registerReceiver(wifiStateChangeReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                    int networkId;
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                    WifiConfiguration wifiConfig = buildWifiConfig();
                    // Reuses a saved network whose quoted SSID matches. -1 means none was found,
                    // so the config is added.
                    networkId = getIdForConfiguredNetwork(wifiConfig.SSID);
                    if (networkId == -1) {
                        networkId = wifiManager.addNetwork(wifiConfig);
                    }
                    // Disconnect, enableNetwork with disableOthers=true, then reconnect forces the
                    // switch to the target network.
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(networkId, true);
                    wifiManager.reconnect();
                    // After 30 000 ms, if no matching broadcast has set connected, the attempt is
                    // reported as failed.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!connected) {
                                errorcollWifi();
                            }
                        }
                    }, 30000);
                    return;
                } else {
                    // From API 29 the app opens the Wi-Fi settings panel instead of enabling Wi-Fi
                    // and ends the attempt, so the user must retry after switching Wi-Fi on.
                    if (!wifiManager.isWifiEnabled()) {
                        this.manualconn = false;
                        startActivity(new Intent(Settings.Panel.ACTION_WIFI));
                        ConnectWifiActivity.this.hideProgress();
                        return;
                    } else {
                        // The scan's broadcast sets finishedscan and unregisters. A scan that throws
                        // also sets it, so the wait loop below does not run its full length.
                        BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                finishedscan=true;
                                activity.unregisterReceiver(this);
                            }
                        };
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                        activity.registerReceiver(mWifiScanReceiver, intentFilter);
                        finishedscan = false;
                        try {
                            wifiManager.startScan();
                        } catch (Exception e) {
                            finishedscan=true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during setup, such as a missing system service, ends in the error
            // dialog.
            errorcollWifi();
            return;
        }
        //lo faccio in un thread in modo che abbia un minimo di delay
        try {
            new Thread(new Runnable() {
                public void run() {
                    // Polls once per second, up to 16 sleeps (about 16 s), then continues on the
                    // UI thread whether or not the scan finished. Only the API 29+ scan path
                    // reaches this point; every other branch returns earlier.
                    int secondi = 0;
                    while (!finishedscan) {
                        secondi++;
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        if (secondi > 15) break;
                    }
                    ConnectWifiActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            continuaConnesione();
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
        }
    }
    /**
     * Requests the target network by SSID and WPA2 passphrase through a WifiNetworkSpecifier. The
     * callback binds the process and MGMySocket to the granted network and runs the pending
     * Runnable once.
     */
    private void continuaConnesione() {
        NetworkRequest networkRequest;
        try {
            final WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder();
            // Match the SSID name
            specifierBuilder.setSsid(ConnectWifiActivity.toConnSid);
            // Match the Passphrase (WPA2)
            specifierBuilder.setWpa2Passphrase(ConnectWifiActivity.toConnPwd);
            final WifiNetworkSpecifier wifiNetworkSpecifier = specifierBuilder.build();
            final NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
            requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            requestBuilder.setNetworkSpecifier(wifiNetworkSpecifier);
            networkRequest = requestBuilder.build();
            ConnectWifiActivity.this.errorcollegamento = false;
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Arms the one-time Runnable in onAvailable.
            donerun = true;
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Binding makes the process's traffic use this Wi-Fi, and MGMySocket gets the
                    // same network's socket factory for its own sockets.
                    connectivityManager.bindProcessToNetwork(network);
                    manualconn = false;
                    MGMySocket.tobindnet = network.getSocketFactory();
                    // The Runnable runs on the callback thread, not the UI thread, after a 2000 ms
                    // pause. Clearing donerun first keeps a second onAvailable from running it
                    // again.
                    if (donerun) {
                        donerun = false;
                        if (runnable != null) {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                            }
                            runnable.run();
                        }
                    }
                    connected = true;
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    connected = false;
                    // startingconn limits the error dialog to one per attempt.
                    if (startingconn) {
                        startingconn=false;
                        errorcollWifi();
                    }
                }

                @Override
                public void onLost(Network network) {
                    connected = false;
                     if (startingconn) {
                         startingconn=false;
                         errorcollWifi();
                     }
                    // On loss the process is unbound, so traffic returns to the default network.
                    // The callback is also dropped, so only a new connectToWifi call requests the
                    // network again.
                    connectivityManager.bindProcessToNetwork(null);
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            };
            // With the 10000 ms timeout, onUnavailable fires if no matching network is granted
            // within 10 s.
            connectivityManager.requestNetwork(networkRequest, networkCallback, 10000);
        } catch (Exception ee) {
            errorcollWifi();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the pre-29 receiver that connectToWifi registered.
        if (wifiStateChangeReceiver != null) unregisterReceiver(wifiStateChangeReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // background suppresses error dialogs while the activity is hidden, and reconnect lets the
        // next onResume retry the connection.
        background = true;
        reconnect = true;
    }
    /**
     * SSID and key are wrapped in double quotes, the form WifiConfiguration uses for a plain-text
     * name and passphrase. The large priority value ranks it above saved networks with lower
     * priority.
     */
    public WifiConfiguration buildWifiConfig() {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + toConnSid + "\"";
        wifiConfig.preSharedKey = "\"" + toConnPwd + "\"";
        wifiConfig.priority = 999999;
        return wifiConfig;
    }
    @Override
    public void onWifiChangeBroadcastReceived(Context context, Intent intent) {
        WifiConfiguration wifiConfig = buildWifiConfig();
        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            if (wifiInfo.getSSID().equals(wifiConfig.SSID)) {
                bindProcessToNetwork();
                this.connected = true;
                manualconn = false;
                if (runnable != null && !donerun) {
                    donerun = true;
                    runnable.run();
                }
            }
        }
    }

    /**
     * Returns the networkId of the first saved configuration whose SSID matches exactly, quotes
     * included. Returns -1 when nothing matches or location permission is missing.
     */
    public int getIdForConfiguredNetwork(String SSID) {
        int idToreturn = -1;
        if (ActivityCompat.checkSelfPermission(ConnectWifiActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return idToreturn;
        }
        List<WifiConfiguration> listConfig = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : listConfig) {
            if (config.SSID.equals(SSID)) {
                idToreturn = config.networkId;
                break;
            }
        }
        return idToreturn;
    }
    /**
     * Takes the first Wi-Fi network. On API 26+ it records lastconn and hands MGMySocket that
     * network's socket factory. On API 21–22 it sets the process default network. On API 23–25
     * neither step runs.
     */
    public  void bindProcessToNetwork() {
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean status=false;
            Network network = getNetworkObjectForCurrentWifiConnection();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT  > 25){
                    status=true;
                }
                if (status) {
                    lastconn=new Date();
                    MGMySocket.tobindnet = network.getSocketFactory();
                }
            } else {
                ConnectivityManager.setProcessDefaultNetwork(network);
            }
        }
    }
    /**
     * Undoes a connection. Below API 29 it deletes the saved target network, then clears
     * MGMySocket's factory, unregisters the network callback and unbinds the process. Inner
     * failures are swallowed so the unbinding still runs.
     */
    public  void unbidNetwork() {
     try {
           if (Build.VERSION.SDK_INT  < 29) {
               try {
                   WifiManager wifiManager = (WifiManager) ConnectWifiActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                   if (ActivityCompat.checkSelfPermission(ConnectWifiActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                       return;
                   }
                   for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
                       // Compares against the quoted SSID as buildWifiConfig stores it, and
                       // removes only the first match.
                       if (config.SSID.equals("\"" + ConnectWifiActivity.toConnSid + "\"")) {
                           wifiManager.removeNetwork(config.networkId);
                           wifiManager.saveConfiguration();
                           break;
                       }
                   }
               } catch (Exception e) {
               }
           }
           try {
               MGMySocket.tobindnet=null;
           } catch (Exception p) {
           }
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
               try {
                   connectivityManager.unregisterNetworkCallback(networkCallback);
               } catch (Exception e) {
               }
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   connectivityManager.bindProcessToNetwork(null);
               } else {
                   ConnectivityManager.setProcessDefaultNetwork(null);
               }
           }
       } catch (Exception error) {
       }
    }
    /*
     Get the first network with Wi-Fi transport
     */
    public Network getNetworkObjectForCurrentWifiConnection() {
        // Reads the connectivityManager field, so bindProcessToNetwork assigns it first. Returns
        // null when no network has Wi-Fi transport.
        for (Network network : Arrays.asList(connectivityManager.getAllNetworks()))
        {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return network;
            }
        }
        return null;
    }
    private void errorcollWifi() {
        // Posts to the UI thread because callers include the timer thread and network callbacks. A
        // pending manual disconnect consumes the error silently, and nothing shows while the
        // activity is stopped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (manualdisc) {
                    manualdisc = false;
                    return;
                }
                if (background) return;
                ConnectWifiActivity.this.hideProgress();
                AlertDialog.Builder avviso = new AlertDialog.Builder(ConnectWifiActivity.this.activity);
                // The message lists the target network's name and passphrase. The positive button
                // opens system Wi-Fi settings and the negative one only closes the dialog.
                TextView messagedialog = (TextView) avviso.setMessage(getResources().getString(R.string.error_WiFi)+"\n"+ConnectWifiActivity.this.getResources().getString(R.string.wifiname) + toConnSid+"\n"+ConnectWifiActivity.this.getResources().getString(R.string.wifipwd) + toConnPwd).
                        setPositiveButton(ConnectWifiActivity.this.activity.getResources().getString(R.string.newcomp_btn_okPopUp), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConnectWifiActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ConnectWifiActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        });
                    }
                }).
                        setNegativeButton(ConnectWifiActivity.this.activity.getResources().getString(R.string.MGConfigList_dialogCancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show().
                        findViewById(android.R.id.message);

                // findViewById on the shown dialog returns its message TextView, and this replaces
                // its typeface with the bundled font.
                Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");
                messagedialog.setTypeface(myTypeface);
            }
        });
    }

    /*
    Al resume, da Android 10 in poi, si riconnette al wifi se la reconnect e' attiva
    (viene rimessa a true in onStop)
    */
    @Override
    protected void onResume() {
        super.onResume();
        background = false;
        try {
            // Registers this activity with MGMySocket each time it comes to the foreground.
            MGMySocket.setActivity(this);
        } catch (Exception e) {
        }
        // The permission dialog pauses and resumes the activity, and this swallows that one resume
        // so it does not start a connection.
        if (askposition) {
            askposition = false;
            return;
        }
        if (!reconnect) return;
        // QrCodeView instances never reconnect automatically on resume.
        if (this instanceof  QrCodeView) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT  >= 29) {
            if (connectToWifi) {
                // reconnect is cleared before connecting, so later resumes do not retry until the
                // next onStop sets it again.
                reconnect =false;
                connectToWifi(null);
            }
        }
    }

}
