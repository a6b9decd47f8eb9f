/*
 * Static helpers used across the app: walking a view tree and assigning fonts, showing toasts,
 * rotating the session token, binding the process to WiFi, checking reachability, storing hub
 * records as a JSON array under the "HOME" preference key in step with ExpandableListDataHubHome,
 * launching the PIN prompt, a one-time prompt for the vendor protected-apps screen, and locale
 * queries. Both toast helpers share the static normaltoast, so a new message cancels the one
 * before it. The hub helpers call into each other: getHomeFromPref removes unnamed hubs through
 * deletePrefHubObj while loading.
 */
package mellebex.benincapp.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.Gson;

import mellebex.benincapp.Activity.BaseActivity;
import mellebex.benincapp.Activity.PromtPin;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class UtilFunctions {

    /**
     * The last toast shown by either toast helper. Both cancel it before showing a new one, so
     * only the latest message stays visible, and both touch it only inside runOnUiThread
     * callbacks.
     */
    static Toast normaltoast;

    /**
     * Recursively collects leaf views only, never ViewGroups themselves, and an empty ViewGroup
     * contributes nothing. Example: a LinearLayout holding a TextView and a FrameLayout with two
     * Buttons yields [TextView, Button, Button] in layout order.
     */
    public static List<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            result.addAll(getAllChildren(child));
        }
        return result;
    }

    /**
     * Picks a typeface for each TextView under view from its resource entry name: names containing
     * "icon" get BaseActivity.fontawesome, those containing "bold" get BaseActivity.avenirbold,
     * and all others get BaseActivity.avenir.
     */
    public static void setFonts(View view, Activity activity) {
        List<View> viewList = Functions.getAllChildren(view);
        for (int i = 0; i < viewList.size(); i++) {
            try {
                View v = viewList.get(i);
                if (v instanceof TextView) {
                    int id = v.getId();
                    TextView tV = (TextView) v;
                    // A view without an id has no entry name, so this throws
                    // Resources.NotFoundException; the catch skips that view and it keeps its
                    // current typeface.
                    String idStr = activity.getResources().getResourceEntryName(tV.getId());
                    // "icon" is tested first, so an id like "icon_bold" gets the icon font, not
                    // the bold one.
                    if (idStr.toLowerCase().contains("icon"))
                        ((TextView) view.findViewById(id)).setTypeface(BaseActivity.fontawesome);
                    else if (idStr.toLowerCase().contains("bold"))
                        ((TextView) view.findViewById(id)).setTypeface(BaseActivity.avenirbold);
                    else {
                        ((TextView) view.findViewById(id)).setTypeface(BaseActivity.avenir);
                    }
                }
            } catch (Exception ex) {
                continue;
            }
        }
    }

    /**
     * Returns the distinct, non-blank country display names of every available locale, sorted
     * alphabetically. Several locales sharing one country, such as en_US and es_US, add that name
     * once.
     */
    public static ArrayList<String> getLocale() {
        final Locale[] locales = Locale.getAvailableLocales();
        final ArrayList<String> countries = new ArrayList<>();
        for (final Locale locale : locales) {
            final String country = locale.getDisplayCountry();
            if (country.trim().length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        Collections.sort(countries);
        return countries;
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so "a\nb" becomes "ab".
     * The stream is not closed here; that stays with the caller.
     */
    public static String streamToString(InputStream inputStream) throws IOException {
        final StringBuilder stringBuilder = new StringBuilder();
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        return stringBuilder.toString();
    }

    /**
     * Advances the session token. It decrypts Constants.token, increments the number after the
     * underscore, re-encrypts, stores the result in Constants.token and in preferences, and
     * returns it. Returns null when decryption fails or the token does not have exactly two parts.
     */
    public static String calcNewToken(SavePreferences preferences, Resources resources) {

        String currentToken = null;
        AESCrypt aescrypt = null;
        try {
            // The key is the first eight characters of Constants.android_id followed by a fixed
            // suffix. Any failure is only logged and leaves currentToken null, which returns null
            // just below.
            aescrypt = new AESCrypt(Constants.android_id.substring(0, 8) + "kd48rw21");
            currentToken = aescrypt.decrypt(Constants.token);
        } catch (Exception ex) {
            Log.i("beninca", ex.toString());
        }
        if (currentToken == null)
            return null;
        // Example: a decrypted token "abc_41" splits into ["abc", "41"], so inc becomes 42 and
        // "abc_42" is encrypted. A value such as "a_b_3" gives three parts and returns null.
        String[] splitRes = currentToken.split("_");
        if (splitRes.length == 2) {
            try {
                Long inc = Long.parseLong(splitRes[1]);
                inc++;
                currentToken = splitRes[0] + "_" + inc;
                currentToken = aescrypt.encrypt(currentToken);
                // Carriage returns and line feeds are stripped so the stored and sent token is one
                // unbroken string.
                currentToken = currentToken.replace("\r", "");
                currentToken = currentToken.replace("\n", "");
                Constants.token = currentToken;
                // The new counter is saved under the cont_token string resource key and the full
                // encrypted token under "TOKENVALUE", so both persisted values move forward
                // together.
                preferences.save(resources.getString(R.string.cont_token), String.valueOf(inc));
                preferences.save("TOKENVALUE", Constants.token);
                return currentToken;
            } catch (Exception ex) {

            }
        } else
            return null;
        // This is reached when the counter part is not a number or a later step throws.
        return null;
    }

    /**
     * Returns Build.VERSION.SDK_INT, or 0 only if reading it throws.
     */
    public static int getApiLevelVersion() {
        int apiLevel = 0;
        try {
            apiLevel = android.os.Build.VERSION.SDK_INT;
        } catch (Exception ex) {
            if (Constants._LOG)
                Log.e("beninca", ex.toString());
        }
        return apiLevel;
    }

    /**
     * Shows messageObj in the custom_toast layout with the regular font at the bottom of the
     * screen, replacing any toast still showing. All work runs on the UI thread.
     */
    public static void sendToastError(final Activity activity, final String messageObj) {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The font is loaded from assets again on every call.
                        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");
                        LayoutInflater inflater = activity
                                .getLayoutInflater();
                        View layout = inflater
                                .inflate(
                                        R.layout.custom_toast,
                                        (ViewGroup) activity
                                                .findViewById(R.id.custom_toast_container));
                        // set a message
                        TextView text = (TextView) layout
                                .findViewById(R.id.lbltoast);
                        text.setText(messageObj);
                        text.setTypeface(font);
                        // Cancelling the previous toast first keeps messages from queueing up
                        // behind each other.
                        if (normaltoast != null)
                            try {
                                normaltoast.cancel();
                            } catch (Exception ex) {

                            }
                        normaltoast = new Toast(activity.getApplicationContext());
                        // Anchored at the bottom, raised 65 pixels, with no horizontal shift.
                        normaltoast.setGravity(Gravity.BOTTOM, 0, 65);
                        normaltoast.setDuration(Toast.LENGTH_LONG);
                        normaltoast.setView(layout);
                        normaltoast.show();
                    } catch (Exception ex) {
                        android.util.Log.d("afa", ex.toString());
                    }
                }
            });


        } catch (Exception ex) {
            sendToastNormal(activity, messageObj);
        }
    }

    /**
     * Plain system toast with the long duration, replacing the one shown before through the shared
     * field.
     */
    public static void sendToastNormal(final Activity activity, final String notificationMessage) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (normaltoast != null) {
                    try {
                        normaltoast.cancel();
                    } catch (Exception ex) {

                    }
                }
                normaltoast = Toast.makeText(activity, notificationMessage, Toast.LENGTH_LONG);
                normaltoast.show();
            }
        });
    }

    /**
     * Asks the system for a WiFi network and, once one becomes available, makes it the default for
     * all of this process's sockets. Below Lollipop nothing happens. The binding stays until
     * netUnbinding clears it.
     */
    public static void netBinding(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            manager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {

                    NetworkInfo networkInfo = manager.getNetworkInfo(network);

                    // From Marshmallow the instance method bindProcessToNetwork is used; on
                    // Lollipop the older static setProcessDefaultNetwork does the same job.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        manager.bindProcessToNetwork(network);
                    else
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    // Unregistering inside the callback means each netBinding call binds at most
                    // once, even if the network comes back later.
                    manager.unregisterNetworkCallback(this);
                }
            });
        }
    }

    /**
     * Passing null clears the process binding set by netBinding, so traffic returns to the system
     * default network.
     */
    public static void netUnbinding(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.bindProcessToNetwork(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    /**
     * True only when an active network reports connected and a ping to Constants.pingAddress also
     * succeeds.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return isConecctedToInternet();
        } else
            return false;
    }

    /**
     * Runs one ping and blocks the calling thread until it exits. Exit code 0 means a reply came
     * back; an I/O error or an interruption returns false.
     */
    public static boolean isConecctedToInternet() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + Constants.pingAddress);
            int exitValue = ipProcess.waitFor();
            ipProcess.destroy();
            return exitValue == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts or replaces a hub, matched by serial, in the JSON array stored under "HOME". A
     * missing or malformed stored value counts as an empty array, and a null hub does nothing.
     */
    public static void savePrefHubObj(SavePreferences sP, HubObj newHub) {
        if (newHub == null)
            return;
        try {
            String stringHubSaved = sP.getString("HOME");

            Gson gson = new Gson();
            HubObj[] hubArray = null;
            try {
                hubArray = gson.fromJson(stringHubSaved, HubObj[].class);
            } catch (Exception ex) {
                hubArray = new HubObj[0];
            }
            if (hubArray == null)
                hubArray = new HubObj[0];
            List<HubObj> hubsList = new ArrayList<>(Arrays.asList(hubArray));
            int pos = -1;
            for (int i = 0; i < hubsList.size(); i++) {
                if (hubsList.get(i).getSerial().equals(newHub.getSerial())) {
                    pos = i;
                    break;
                }
            }

            // hubsList holds the same order as hubArray, so a match at index pos is replaced
            // directly in the array. Only an append needs the array rebuilt from the list.
            if (pos != -1) {
                hubArray[pos] = newHub;
            } else {
                hubsList.add(newHub);
                hubArray = new HubObj[hubsList.size()];
                hubsList.toArray(hubArray);
            }
            // Any exception in the update is swallowed, which leaves the stored JSON as it was.
            String str = gson.toJson(hubArray);
            sP.save("HOME", str);
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the stored hubs into ExpandableListDataHubHome. Hubs with a null name are deleted from
     * preferences instead. For a serial that appears twice only the first is used.
     */
    public static void getHomeFromPref(SavePreferences sP) {
        String stringHubSaved = sP.getString("HOME");

        Gson gson = new Gson();
        HubObj[] hubArray = null;
        try {
            hubArray = gson.fromJson(stringHubSaved, HubObj[].class);
        } catch (Exception ex) {
            hubArray = new HubObj[0];
        }
        if (hubArray == null)
            hubArray = new HubObj[0];
        List<String> homeList = new ArrayList<>();
        for (HubObj hub : hubArray) {
            // deletePrefHubObj rewrites preferences, but this loop keeps iterating over the array
            // it already parsed.
            if (hub.getNameHub() == null)
                deletePrefHubObj(sP, hub.getSerial());
            else if (!homeList.contains(hub.getSerial())) {
                homeList.add(hub.getSerial());
                HubObj hubFetched = ExpandableListDataHubHome.getHub(hub.getSerial());
                // If the in-memory list already has devices for this serial, they are moved onto
                // the loaded hub, so a reload does not drop devices fetched earlier. Otherwise the
                // stored devices are kept.
                if (hubFetched != null && hubFetched.getDispositivi() != null && hubFetched.getDispositivi().size() > 0)
                    hub.setDispositivi(hubFetched.getDispositivi());
                ExpandableListDataHubHome.addHub(hub);
            }
        }
    }

    /**
     * Removes every stored hub with the given serial, rewrites "HOME", drops the hub from
     * ExpandableListDataHubHome, and moves "LASTSERIAL" to the first remaining hub, or to an empty
     * string when none remain.
     */
    public static void deletePrefHubObj(SavePreferences sP, String serialToDelete) {
        if (serialToDelete == null)
            return;

        String stringHubSaved = sP.getString("HOME");

        Gson gson = new Gson();
        HubObj[] hubArray = null;
        try {
            hubArray = gson.fromJson(stringHubSaved, HubObj[].class);
        } catch (Exception ex) {
            hubArray = new HubObj[0];
        }
        if (hubArray == null)
            hubArray = new HubObj[0];

        List<HubObj> hubsList = new ArrayList<>();

        for (HubObj hub : hubArray) {
            if (!hub.getSerial().equals(serialToDelete))
                hubsList.add(hub);
        }

        hubArray = new HubObj[hubsList.size()];
        hubsList.toArray(hubArray);

        // The list is serialized here; it holds the same hubs as the rebuilt hubArray.
        String str = gson.toJson(hubsList);

        sP.save("HOME", str);

        ExpandableListDataHubHome.removeHub(serialToDelete);

        // Example: after deleting hub "B" from [A, B, C] while LASTSERIAL is "B", LASTSERIAL
        // becomes "A".
        if (sP.getString("LASTSERIAL").equals(serialToDelete))
            sP.save("LASTSERIAL", ((hubArray.length > 0) ? hubArray[0].getSerial() : ""));
    }

    /**
     * Launches the prompt from Constants.inFrontActivity instead of the activity argument; sP is
     * not read.
     */
    public static void confirmPin(String hubSerial, SavePreferences sP, final Activity activity) {
        promtPinActivity(hubSerial, Constants.inFrontActivity);
    }

    /**
     * Opens PromtPin with request code 9 only when the serial is known.
     */
    public static void promtPinActivity(final String serial, Activity activity) {
        if (ExpandableListDataHubHome.getHub(serial) != null) {
            Intent intent = new Intent(activity, PromtPin.class);

            intent.putExtra("EXTRA_SESSION_SERIALHUB", serial);
            activity.startActivityForResult(intent, 9);
        }
    }

    /**
     * Copies the hub's scalar fields and PIN state into a new HubObj.
     */
    public static HubObj copyOfHub(HubObj hubO) {
        HubObj newHub = new HubObj();
        newHub.setNameHub(hubO.getNameHub());
        newHub.setIp(hubO.getIp());
        newHub.setIconHub(hubO.getIconHub());
        newHub.setFw_ver(hubO.getFw_ver());
        newHub.setBoot_ver(hubO.getBoot_ver());
        newHub.setTypeHub(hubO.getTypeHub());
        newHub.setPinVerified(hubO.isPinVerified());
        newHub.setSerial(hubO.getSerial());
        // The copy gets a new empty device list, so it starts with no devices and does not share
        // the original's list.
        newHub.setDispositivi(new ArrayList<DispoObj>() {
        });
        newHub.setPin(hubO.getPin());
        return newHub;
    }


    /**
     * Shows a dialog pointing to the vendor protected-apps screen at most until the user opts out.
     * The "skipProtectedAppsMessage" flag in the "ProtectedApps" preferences decides whether to
     * check at all.
     */
    public static void ifHuaweiAlert(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
        final String saveIfSkip = "skipProtectedAppsMessage";
        boolean skipMessage = settings.getBoolean(saveIfSkip, false);
        if (!skipMessage) {
            final SharedPreferences.Editor editor = settings.edit();
            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            if (isCallable(intent, context)) {
                final AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(context);
                dontShowAgain.setText("Do not show again");
                // Each toggle writes the flag at once, so unchecking before closing the dialog
                // clears the opt-out again.
                dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        editor.putBoolean(saveIfSkip, isChecked);
                        editor.apply();
                    }
                });

                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Huawei Protected Apps")
                        .setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", context.getString(R.string.app_name)))
                        .setView(dontShowAgain)
                        .setPositiveButton("Protected Apps", new DialogInterface.OnClickListener() {
                            @SuppressLint("BatteryLife")
                            public void onClick(DialogInterface dialog, int which) {
                                huaweiProtectedApps(context);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
            } else {
                // When no activity resolves for that component, the flag is set so the check is
                // skipped from then on.
                editor.putBoolean(saveIfSkip, true);
                editor.apply();
            }
        }
    }

    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
     */
    private static boolean isCallable(Intent intent, Context context) {
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Starts the screen through an "am start" shell command. A failure to run it is ignored.
     */
    private static void huaweiProtectedApps(Context context) {
        try {
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // From API 17, the command targets the current user's serial. If getUserSerial
                // returns an empty string, the option is left with no value.
                cmd += " --user " + getUserSerial(context);
            }
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    /**
     * Gets the current user's serial through reflection: Process.myUserHandle, then
     * getSerialNumberForUser on the user service. A missing service, a null result or a reflection
     * failure gives an empty string.
     */
    @SuppressWarnings("ResourceType")
    private static String getUserSerial(Context context) {
        Object userManager = context.getSystemService(Context.USER_SERVICE);
        if (null == userManager) return "";

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        }
        return "";
    }

    /**
     * Returns the default locale's language code. Only Dutch in Belgium gets a country suffix:
     * "nl" with "BE" gives "nl-BE", while "nl" with "NL" stays "nl".
     */
    public static String getLang(){
        String strLang = Locale.getDefault().getLanguage();
        if(strLang.compareTo("nl") == 0){
            String country = Locale.getDefault().getCountry();
            if(country.compareTo("BE") == 0)
                strLang += "-"+country;
        }
        return strLang;
    }

    /**
     * Checks whether the locale's medium date-time pattern contains the am/pm pattern letter "a",
     * as in a pattern ending "h:mm:ss a".
     */
    public static boolean usesAmPm(Locale locale){
        String pattern = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pattern = DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.MEDIUM, FormatStyle.MEDIUM, IsoChronology.INSTANCE, locale);
        }
        // Below Android O the pattern stays empty, so the result is always false there.
        return pattern.contains("a");
    }

}
