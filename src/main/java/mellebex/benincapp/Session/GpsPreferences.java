/*
 * Holds a process-wide, in-memory list of GPS-monitored devices keyed by hub serial and device id,
 * with add, lookup, per-hub and pruning operations. getGpsDeviceFromNotification refreshes the
 * list from the JSON saved under prefWord before searching. Pruning against the home also copies
 * the current device names onto the entries it keeps.
 */
package mellebex.benincapp.Session;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.GpsDeviceObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.SavePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GpsPreferences {

    public static final String prefWord = "gpsDevices";
    public static final String chWord = "chGroup";
    private static List<GpsDeviceObj> dispositivi= new ArrayList<>();

    /**
     * Always returns true; no duplicate check is made, so the same device can be stored twice.
     */
    public static boolean addPref(int id,String serialHub, int iddis, String namedis,Double lat,Double lon,int status,String desc,boolean enableGps, String gpsUrl)
    {
        GpsDeviceObj prefob = new GpsDeviceObj(id,serialHub,iddis,namedis,lat,lon,status,desc,enableGps,gpsUrl);
        dispositivi.add(prefob);
        return true;
    }

    /**
     * Edits the list in place and removes only the first match. The break right after remove is
     * required, because continuing the for-each over the changed ArrayList could throw
     * ConcurrentModificationException.
     */
    public static boolean removeGpsDev(int idDisp, String serialHub)
    {
        boolean res=false;
        for (GpsDeviceObj disp:dispositivi) {
            if(disp.getSerialHub().equals(serialHub) && disp.getIdDispo()==idDisp) {
                dispositivi.remove(disp);
                res=true;
                break;
            }
        }
        return res;
    }

    /**
     * Returns the live list, so callers that modify it change the shared state.
     */
    public static List<GpsDeviceObj> getGpsDevices() {
        return dispositivi;
    }

    public static void setGpsDevices(List<GpsDeviceObj> dispositivi) {
        GpsPreferences.dispositivi = dispositivi;
    }

    public static boolean isMonitored(DispoObj disp, String serialHub){
        if(disp==null) return false;
        boolean flag=false;
        for (GpsDeviceObj gps: dispositivi) {
            // The device is matched by getIdDevice of the DispoObj against the stored device id.
            if(gps.getSerialHub().equals(serialHub) && gps.getIdDispo()==disp.getIdDevice()){
                flag=true;
                break;
            }
        }
        return flag;
    }

    public static GpsDeviceObj getGpsDevice(DispoObj disp, String serialHub){
        if(disp==null) return null;
        GpsDeviceObj dispos=null;
        for (GpsDeviceObj gps: dispositivi) {
            if(gps.getSerialHub().equals(serialHub) && gps.getIdDispo()==disp.getIdDevice()){
                dispos=gps;
                break;
            }
        }
        return dispos;
    }

    public static GpsDeviceObj getGpsDevice(int id, String serialHub){
        GpsDeviceObj dispos=null;
        for (GpsDeviceObj gps: dispositivi) {
            if(gps.getSerialHub().equals(serialHub) && gps.getIdDispo()==id){
                dispos=gps;
                break;
            }
        }
        return dispos;
    }



    public static GpsDeviceObj getGpsDeviceFromNotification(Context context,int id, String serialHub) {
        SavePreferences preferencesList =new SavePreferences(context, context.getString(R.string.PrefsName));
        String json = preferencesList.getString(prefWord);
        // When nothing is stored, the method returns null without touching the in-memory list.
        if(json.isEmpty() || json=="")
            return null;
        Gson converter =new GsonBuilder().setPrettyPrinting().create();
        GpsDeviceObj [] temps = converter.fromJson(json, GpsDeviceObj[].class);
        // Copied into an ArrayList so that later addPref and removeGpsDev calls work on a
        // resizable list.
        setGpsDevices(new ArrayList<GpsDeviceObj>(Arrays.asList(temps)));
        return getGpsDevice(id,serialHub);
    }

    public static List<GpsDeviceObj> getGpsDevicesFromHub(String serialHub) {
        List<GpsDeviceObj> devfromhub= new ArrayList<>();
        for (GpsDeviceObj disp:dispositivi) {
            if (disp.getSerialHub().equals(serialHub))
                devfromhub.add(disp);
        }
        return devfromhub;
    }

    /**
     * Builds a new list without that hub's entries and swaps it in.
     */
    public static void removeAllFromHub(String serialHub) {
        List<GpsDeviceObj> dispositivinew= new ArrayList<>();
        for (GpsDeviceObj disp:dispositivi) {
            if (!disp.getSerialHub().equals(serialHub))
                dispositivinew.add(disp);
        }
        dispositivi=dispositivinew;
    }

    /**
     * Example: a stored entry ("A", 5, "Old") with the pair ("A", (5, "Gate")) is kept and renamed
     * "Gate". Stored entries with no matching pair are dropped.
     */
    public static void synchWithHome(List< Pair< String, Pair< Integer, String >>> valoretotali) {
        List<GpsDeviceObj> result= new ArrayList<>();
        for ( GpsDeviceObj preferred : dispositivi ) {
            for (Pair< String, Pair< Integer, String >> res: valoretotali) {
                if (res.first.equals(preferred.getSerialHub()) && res.second.first.intValue() == preferred.getIdDispo()) {
                    preferred.setName(res.second.second);
                    result.add(preferred);
                }
            }
        }
        dispositivi=result;
    }
}
