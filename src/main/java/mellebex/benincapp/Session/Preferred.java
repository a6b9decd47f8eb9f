/*
 * Stores the user's favourite devices in a process-wide list of PreferredObj, matched by hub
 * serial and device id. Favourites are added without duplicate checks, looked up per device,
 * listed per hub, and removed one at a time or per hub.
 */
package mellebex.benincapp.Session;

import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.PreferredObj;

import java.util.ArrayList;
import java.util.List;

public class Preferred {

    /**
     * Key under which the favourites are stored in the app's preferences.
     */
    public static final String prefWord = "preferiti";
    public static final String chWord = "chGroup";
    private static List<PreferredObj> preferiti= new ArrayList<>();

    /**
     * The arguments go straight to the PreferredObj constructor; the method always returns true.
     */
    public static boolean addPref(int id,int ids, String nome)
    {
        PreferredObj prefob = new PreferredObj(id,ids,nome);
        preferiti.add(prefob);
        return true;
    }

    /**
     * devName is compared with the entry's hub serial. Only the first match is removed, and the
     * break right after remove stops the for-each from continuing over the modified list.
     */
    public static boolean removePref(int id, String devName)
    {
        boolean res=false;
        for (PreferredObj pref:preferiti) {
            if(pref.getSerialHub().equals(devName) && pref.getIdDispo()==id) {
                preferiti.remove(pref);
                res=true;
                break;
            }
        }
        return res;
    }

    public static List<PreferredObj> getPreferiti() {
        return preferiti;
    }

    public static void setPreferiti(List<PreferredObj> preferiti) {
        Preferred.preferiti = preferiti;
    }

    /**
     * devName is the hub serial; the device is matched through getIdDevice.
     */
    public static boolean isPreferred(DispoObj disp, String devName){
        if(disp==null) return false;
        boolean flag=false;
        for (PreferredObj pref:preferiti) {
            if(pref.getSerialHub().equals(devName) && pref.getIdDispo()==disp.getIdDevice()){
                flag=true;
                break;
            }
        }
        return flag;
    }

    /**
     * Returns a new list, but the PreferredObj entries in it are the same objects as in the main
     * list.
     */
    public static List<PreferredObj> getPreferredFromHub(String serialHub) {
        List<PreferredObj> prefFromHub= new ArrayList<>();
        for (PreferredObj pref:preferiti) {
            if (pref.getSerialHub().equals(serialHub))
                prefFromHub.add(pref);
        }
        return prefFromHub;
    }

    /**
     * Replaces the list with a new one rather than editing the old one, so a list obtained earlier
     * from getPreferiti no longer reflects the shared state.
     */
    public static void removeAllFromHub(String serialHub) {
        List<PreferredObj> prefrestanti= new ArrayList<>();
        for (PreferredObj pref:preferiti) {
            if (!pref.getSerialHub().equals(serialHub))
                prefrestanti.add(pref);
        }
        preferiti=prefrestanti;
    }
}
