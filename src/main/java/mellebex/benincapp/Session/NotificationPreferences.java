/*
 * Keeps a process-wide list of device identifier strings for which notifications are wanted;
 * addPref never adds the same string twice. removeHub treats the first eight characters of an
 * identifier as its hub serial.
 */
package mellebex.benincapp.Session;

import java.util.ArrayList;
import java.util.List;

public class NotificationPreferences {

    public static final String prefWord = "NotificationsDevices";
    public static final String arrayword = "ArrayNotification";
    private static List<String> dispositivi= new ArrayList<>();

    /**
     * Null or empty ids are rejected with false. An id already present still returns true without
     * being added again.
     */
    public static boolean addPref(String devId)
    {
        boolean flag;
        if(devId==null || devId.isEmpty())
            flag=false;
        else {
            if(!dispositivi.contains(devId)) {
                dispositivi.add(devId);
            }
            flag=true;
        }
        return flag;
    }

    /**
     * Uses an exact string match; returns true if at least one entry was removed.
     */
    public static boolean removeNotDev(String devname)
    {
        List<String> disps = new ArrayList<>();
        boolean res=false;
        for (String disp:dispositivi) {
            if(!disp.equals(devname))
                disps.add(disp);
            else
                res=true;
        }
        dispositivi=disps;
        return res;
    }

    public static boolean removeHub(String serialHub)
    {
        List<String> disps = new ArrayList<>();
        boolean res=false;
        for (String disp:dispositivi) {
            try {
                // For example, an id starting with "12345678" is removed by removeHub("12345678").
                // Ids shorter than eight characters throw in substring, the exception is caught,
                // and so they are left out of the new list.
                if (!disp.substring(0, 8).equals(serialHub))
                    disps.add(disp);
                else
                    res = true;
            }catch (Exception e){}
        }
        dispositivi=disps;
        return res;
    }

    public static List<String> getNotDevices() {
        return dispositivi;
    }

    public static void setNotDevices(List<String> dispositivi) {
        NotificationPreferences.dispositivi = dispositivi;
    }
}
