package mellebex.benincapp.List;

import mellebex.benincapp.Pojo.UserObj;
import mellebex.benincapp.Utils.Constants;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ListDataPumpDispositivi {
    private static List listDispo;

    /**
     * Rebuilt on every getData call. start true (demo) reads the first demo hub "1"; otherwise it reads the last
     * clicked serial.
     */
    private static void setUp(boolean start) {
        listDispo = new LinkedList();

        if(!start) {
            listDispo = ExpandableListDataHubHome.getDispositivi(Constants.lastSerialClicked);
        }else
        {
            listDispo = ExpandableListDataHubHome.getDispositivi("1");
        }
    }

    public static List getData(boolean start) {
        setUp(start);
        return listDispo;
    }

    public static void addDataDispo(UserObj user) {
        listDispo.add(user);
    }

    /**
     * Removes the first entry with the given name. With no match, nothing changes.
     */
    public static void removeDispo(String name)
    {
        UserObj dispoSearched =null;

        for(Iterator it= listDispo.iterator(); it.hasNext(); ){
            UserObj e=(UserObj)it.next();
            if(name.equals(e.getName())){
                dispoSearched =e;
                break;
            }
        }

        listDispo.remove(dispoSearched);
    }
}
