/*
 * Keeps an in-memory, process-wide list of critical devices, each identified by a hub serial plus
 * a device id. Callers add and remove entries, query by device or hub, and prune the list against
 * the current home contents. getCritDeviceFromNotification is the one method that reads storage:
 * it replaces the list with the JSON saved under prefWord, then searches it.
 */
package mellebex.benincapp.Session;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import mellebex.benincapp.Pojo.CritDispObj;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.SavePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CriticPreferences {

    /**
     * Key under which the JSON array of CritDispObj is read from the app's preferences.
     */
    public static final String prefWord = "critDevices";
    public static final String chWord = "chGroup";
    /**
     * Static, so all callers share it. The removal and pruning methods swap in a new list rather
     * than editing this one.
     */
    private static List<CritDispObj> dispositivi= new ArrayList<>();

    /**
     * Returns false and adds nothing when the device or serial is null. No duplicate check is
     * made, so adding the same device twice stores two entries.
     */
    public static boolean addPref(DispoObj dis, String serialHub)
    {
        boolean flag;
        if(serialHub==null || dis==null)
            flag=false;
        else {
            CritDispObj prefob = new CritDispObj();
            prefob.setId(dis.getId());
            prefob.setIdDispo(dis.getIdDevice());
            prefob.setSerialHub(serialHub);
            dispositivi.add(prefob);
            flag=true;
        }
        return flag;
    }

    /**
     * Rebuilds the list without every entry matching both hub serial and device id. The returned
     * flag is true when an entry was removed.
     */
    public static boolean removeCritDev(int idDisp, String serialHub)
    {
        List<CritDispObj> disps = new ArrayList<>();
        boolean res=false;
        for (CritDispObj disp:dispositivi) {
            // Keeps any entry that differs in hub or device id. For example, removing device 3 on
            // hub "A" drops ("A",3) but keeps ("A",4) and ("B",3).
            if(!disp.getSerialHub().equals(serialHub) || disp.getIdDispo()!=idDisp) {
                disps.add(disp);
            }
            else
                res=true;
        }
        dispositivi=disps;
        return res;
    }

    /**
     * Returns the live list, so changes made through it affect the shared state.
     */
    public static List<CritDispObj> getCritDevices() {
        return dispositivi;
    }

    public static void setCritDevices(List<CritDispObj> dispositivi) {
        CriticPreferences.dispositivi = dispositivi;
    }

    /**
     * The DispoObj's getIdDevice is compared with the stored device id; its own getId is not used
     * here.
     */
    public static boolean isCritic(DispoObj disp, String serialHub){
        if(disp==null) return false;
        boolean flag=false;
        for (CritDispObj crit: dispositivi) {
            if(crit.getSerialHub().equals(serialHub) && crit.getIdDispo()==disp.getIdDevice()){
                flag=true;
                break;
            }
        }
        return flag;
    }

    public static CritDispObj getCritDevice(DispoObj disp, String serialHub){
        if(disp==null) return null;
        CritDispObj dispos=null;
        for (CritDispObj crit: dispositivi) {
            if(crit.getSerialHub().equals(serialHub) && crit.getIdDispo()==disp.getIdDevice()){
                dispos=crit;
                break;
            }
        }
        return dispos;
    }

    public static CritDispObj getCritDevice(int id, String serialHub){
        CritDispObj dispos=null;
        for (CritDispObj crit: dispositivi) {
            if(crit.getSerialHub().equals(serialHub) && crit.getIdDispo()==id){
                dispos=crit;
                break;
            }
        }
        return dispos;
    }



    public static CritDispObj getCritDeviceFromNotification(Context context,int id, String serialHub) {
        SavePreferences preferencesList =new SavePreferences(context, context.getString(R.string.PrefsName));
        String json = preferencesList.getString(prefWord);
        // When nothing is stored, the method returns null and the in-memory list is left
        // unchanged.
        if(json.isEmpty() || json=="")
            return null;
        Gson converter =new GsonBuilder().setPrettyPrinting().create();
        CritDispObj [] temps = converter.fromJson(json, CritDispObj[].class);
        // Wrapped in a new ArrayList because Arrays.asList is fixed-size, and a later addPref
        // would fail on it.
        setCritDevices(new ArrayList<CritDispObj>(Arrays.asList(temps)));
        return getCritDevice(id,serialHub);
    }

    public static List<CritDispObj> getCritDevicesFromHub(String serialHub) {
        List<CritDispObj> devfromhub= new ArrayList<>();
        for (CritDispObj disp:dispositivi) {
            if (disp.getSerialHub().equals(serialHub))
                devfromhub.add(disp);
        }
        return devfromhub;
    }

    public static void removeAllFromHub(String serialHub) {
        List<CritDispObj> dispositivinew= new ArrayList<>();
        for (CritDispObj disp:dispositivi) {
            if (!disp.getSerialHub().equals(serialHub))
                dispositivinew.add(disp);
        }
        dispositivi=dispositivinew;
    }

    /**
     * Each pair holds a hub serial first and a device id in second.first; only stored entries
     * found in valoretotali survive. An entry is added once per matching pair, so a pair listed
     * twice keeps its entry twice.
     */
    public static void synchWithHome(List<Pair< String, Pair< Integer, String >>> valoretotali) {
        List<CritDispObj> result= new ArrayList<>();
        for ( CritDispObj preferred : dispositivi ) {
            for (Pair< String, Pair< Integer, String >> res: valoretotali) {
                if (res.first.equals(preferred.getSerialHub()) && res.second.first.intValue() == preferred.getIdDispo())
                    result.add(preferred);
            }
        }
        dispositivi=result;
    }
}
