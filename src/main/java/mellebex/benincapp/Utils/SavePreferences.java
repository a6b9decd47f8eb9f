/*
 * Wraps one process-wide encrypted SharedPreferences store with typed save, delete and read
 * helpers. The store lives in a static field that the first constructor call creates and later
 * instances reuse; each instance keeps its own context for resource lookups. Writes commit
 * synchronously, reads fall back to fixed defaults, and initialize wipes the store except for the
 * login values.
 */
package mellebex.benincapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.securepreferences.SecurePreferences;

import mellebex.benincapp.R;

public class SavePreferences {
    public static SharedPreferences prefs;
    private Context mContext;
    private String prefsName;
    public SavePreferences(Context contxt, String prefsN) {
        if(prefs == null) {
            mContext=contxt;
            prefsName=prefsN;
            try {
                // Above API 27 the store is built with the device ANDROID_ID and an iteration
                // count of 10000, otherwise with the shorter constructor. The file name is fixed
                // and prefsN is only stored. If construction throws, prefs stays null and the next
                // constructor call tries again.
                if (Build.VERSION.SDK_INT > 27)
                    prefs = new SecurePreferences(contxt, "YOUR_PREFS_PASSWORD", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID), "acmePref.xml", 10000);
                else
                    prefs = new SecurePreferences(contxt, "YOUR_PREFS_PASSWORD", "acmePref.xml");
            } catch (Exception ex) {
            }
        }
        if (mContext==null)
            mContext=contxt;
    }

    public boolean save(String idlable, String text) {
        SharedPreferences.Editor edit = prefs.edit();//We get editor
        edit.putString(idlable, text);//Set
        // commit writes to disk before returning; its result is not checked, so these methods
        // return true either way.
        edit.commit();//Commit
        return true;//return
    }

    public boolean delete(String idlable) {
        SharedPreferences.Editor edit = prefs.edit();//We get editor
        edit.remove(idlable);//Remove
        edit.commit();//Commit
        return true;//return
    }

    public boolean save(String idlable, int id) {
        SharedPreferences.Editor edit = prefs.edit();//We get editor
        edit.putInt(idlable, id);//Set
        edit.commit();//Commit
        return true;//return
    }

    public boolean save(String idlable, boolean id) {
        SharedPreferences.Editor edit = prefs.edit();//We get editor
        edit.putBoolean(idlable, id);//Set
        edit.commit();//Commit
        return true;//return
    }

    public String getString(String idlable){
        return prefs.getString(idlable, "");//return text
    }
    /**
     * Missing keys read as -999, an empty string or false, so callers cannot tell a stored default
     * from an absent key.
     */
    public int getInt(String idlable){
        return prefs.getInt(idlable,-999);
    }

    public boolean getBoolean(String idlable){
        return prefs.getBoolean(idlable,false);
    }

    public void initialize(){
        String psw;
        String tokenDate;
        String tokenValue;
        int userId;
        String user;
        Boolean rememberme;
        psw=getString(mContext.getResources().getString(R.string.password));
        tokenDate=getString("TOKENDATE");
        tokenValue=getString("TOKENVALUE");
        userId = getInt("USERID");
        user=getString(mContext.getResources().getString(R.string.user));
        rememberme = getBoolean(mContext.getResources().getString(R.string.rememberme));
        // The kept values are read before clearing, and absent ones are written back as their
        // defaults, so a missing USERID becomes a stored -999.
        prefs.edit().clear().commit();
        save("HOME","[]");
        save(mContext.getResources().getString(R.string.password), psw);
        save("TOKENDATE", tokenDate);
        save("TOKENVALUE", tokenValue);
        save("USERID", userId);
        save(mContext.getResources().getString(R.string.user), user);
        save(mContext.getResources().getString(R.string.rememberme), rememberme);
    }
}
