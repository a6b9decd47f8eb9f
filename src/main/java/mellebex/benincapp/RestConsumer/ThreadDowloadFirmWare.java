/*
 * Fetches the firmware list with one GET, saves it, then fetches each listed file that is not yet
 * on disk with its own GET. run does all of this on the thread itself. token() is called for every
 * request, so the list call and each file call each get a freshly computed header. Any exception,
 * such as a bad JSON body or a failed write, is logged and ends the whole run, so the entries
 * after it wait for the next run.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads the firmware list and the firmware files. The list (a JSON array of {Version, Path,
 * IsMG}) is stored under "json" in the default SharedPreferences, where Bootloader reads it; each
 * file is fetched from url + "/" + Path into FWDir, unless it is already there.
 */
public class ThreadDowloadFirmWare extends Thread {

    private Activity activity;
    private String url;

    public ThreadDowloadFirmWare(Activity activity, String url) {
        super();
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            // Type 0 with timeout -1: the wrapper uses its 30 s default. The list body is an
            // array, not an object, so nothing is parsed into a POJO and only the raw payload is
            // read here.
            Response out = WebClientDevWrapper.getNewHttpClient(activity, url, null, "GET", token(), Constants.user, 0, -1);
            if (out.getHttpCode() != 200) {
                return;
            }
            JSONArray arr = new JSONArray(out.getHttpResponsePayload());
            SharedPreferences sharePreference = PreferenceManager.getDefaultSharedPreferences(activity);
            // The list is saved before any file is fetched, so it stays stored even if every
            // download below fails.
            sharePreference.edit().putString("json", arr.toString()).apply();

            File fwDir = activity.getFileStreamPath("FWDir");
            if (!fwDir.exists()) {
                fwDir.mkdirs();
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject entry = arr.getJSONObject(i);
                String path = entry.optString("Path", "");
                if (path.isEmpty()) {
                    continue;
                }
                File file = new File(fwDir, path);
                // A file already present is never fetched again, whatever its size or content.
                if (file.exists()) {
                    continue;
                }
                Response fw = WebClientDevWrapper.getNewHttpClient(activity, url + "/" + path, null, "GET", token(), Constants.user, 0, -1);
                // A 200 with an empty body writes nothing, so the file stays absent and is tried
                // again on the next run.
                if (fw.getHttpCode() == 200 && fw.getHttpResponseBytes() != null && fw.getHttpResponseBytes().length > 0) {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(fw.getHttpResponseBytes());
                    } finally {
                        fos.close();
                    }
                }
                fw.nullArray();
            }
        } catch (Exception e) {
            if (Constants._LOG) {
                Log.d("beninca", e.toString());
            }
        }
    }

    /**
     * With a session token set, the header value comes from UtilFunctions.calcNewToken over the
     * saved preferences and resources; otherwise the fixed default string is sent.
     */
    private String token() {
        String token = "YOUR_APP_TOKEN";
        if (Constants.token != null && Constants.token != "") {
            Resources res = activity.getResources();
            SavePreferences pref = new SavePreferences(activity, activity.getString(R.string.PrefsName));
            token = UtilFunctions.calcNewToken(pref, res);
        }
        return token;
    }
}
