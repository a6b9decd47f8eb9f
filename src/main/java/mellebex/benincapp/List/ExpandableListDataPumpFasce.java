/*
 * Keeps one process-wide, static list of FasciaObj time bands, and every method reads and changes
 * that list in place. getData builds the list lazily, either with two sample bands or empty.
 * initializeFromServer replaces the list wholesale from server records, and resetFasce clears it
 * so the next getData rebuilds it. Lookups, updates, removal and device edits all match bands by
 * exact name and act on the first match. getFascia, addDataFascia, removeFascia and addDispo
 * iterate the list directly, so getData or initializeFromServer must have run first.
 */
package mellebex.benincapp.List;

import android.util.Log;

import mellebex.benincapp.Pojo.DaysSlot;
import mellebex.benincapp.Pojo.FasciaObj;
import mellebex.benincapp.Pojo.FasciaToServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExpandableListDataPumpFasce {
    /**
     * Raw, untyped list whose entries are cast to FasciaObj on read; null means it has not been
     * built yet.
     */
    private static List listFasce;

    private static void setUp(boolean start) {
        // Always starts from an empty list, so with start false the result stays empty.
        listFasce = new LinkedList();

        if(start) {
        Map<String, String> mapIN = new LinkedHashMap<String, String>();
        mapIN.put("Lun", "08:10");
        mapIN.put("Mar", "08:10");
        mapIN.put("Mer", "08:10");
        mapIN.put("Gio", "08:10");
        mapIN.put("Ven", "08:10");
        mapIN.put("Sab", "08:10");
        mapIN.put("Dom", "08:10");

        Map<String, String> mapOUT = new LinkedHashMap<String, String>();
        mapOUT.put("Lun", "21:00");
        mapOUT.put("Mar", "21:00");
        mapOUT.put("Mer", "21:00");
        mapOUT.put("Gio", "21:00");
        mapOUT.put("Ven", "21:00");
        mapOUT.put("Sab", "21:00");
        mapOUT.put("Dom", "21:00");

        // Keys Lun, Mar and Gio are set to 1 and the other keys to 0.
        Map<String, Integer> activeDays = new LinkedHashMap<String, Integer>();
        activeDays.put("Lun",1);
        activeDays.put("Mar",1);
        activeDays.put("Mer",0);
        activeDays.put("Gio",1);
        activeDays.put("Ven",0);
        activeDays.put("Sab",0);
        activeDays.put("Dom",0);

        Map<Long, Boolean> mapUsers = new LinkedHashMap<Long, Boolean>();
        LinkedHashMap<String, Boolean> mapDispositivi= new LinkedHashMap<String, Boolean>();
        ArrayList<DaysSlot> listDays = new ArrayList<DaysSlot>();

        // Both sample bands receive the same map and list instances, so a change made through one
        // band's maps shows up in the other.
        listFasce.add(new FasciaObj(0L, "Fascia 1", false, mapIN, mapOUT,activeDays,mapUsers,mapDispositivi,listDays));
        listFasce.add(new FasciaObj(1L, "Fascia 2", true, mapIN, mapOUT,activeDays,mapUsers,mapDispositivi,listDays));

        }
    }

    /**
     * Setting the list to null makes the next getData call run setUp again, with whatever start
     * flag that call passes.
     */
    public static void resetFasce() {
          listFasce = null;
    }

    public static List getData(boolean start) {
        // Built only once; later calls ignore start and return the same mutable list until
        // resetFasce or initializeFromServer replaces it.
        if(listFasce == null){
            setUp(start);
        }
        return listFasce;
    }

    /**
     * Linear scan by exact, case-sensitive name that returns the first match, or null when none
     * matches.
     */
    public static FasciaObj getFascia(String fascia){
        FasciaObj fasciaSearched =null;

        for(Iterator it= listFasce.iterator(); it.hasNext(); ){
            FasciaObj f=(FasciaObj)it.next();
            if(fascia.equals(f.getNomeFascia())){
                fasciaSearched =f;
                break;
            }
        }

        return fasciaSearched;
    }

    /**
     * Positional access; an index outside 0..size-1 throws IndexOutOfBoundsException from
     * List.get.
     */
    public static FasciaObj getFascia(int indexFascia) {
        return ((FasciaObj)listFasce.get(indexFascia));
    }

    /**
     * Inserts or updates by name. When a match is found, count ends at its index and that band is
     * replaced in place; otherwise the band is appended. For example, with bands A, B and C,
     * adding a new B replaces index 1 and keeps the order.
     */
    public static void addDataFascia(FasciaObj fascia) {
        boolean isfound=false;
        int count =0;
        for(FasciaObj f: (List<FasciaObj>)listFasce)
        {
            if(fascia.getNomeFascia().equals(f.getNomeFascia())){
                isfound =true;
                break;
            }
            count++;
        }
        if(isfound){
            listFasce.set(count,fascia);
        }
        else {
            listFasce.add(fascia);
        }

    }

    /**
     * Removes only the first band with that name; with no match, remove is called with null.
     */
    public static void removeFascia(String fascia){
        FasciaObj fasciaSearched =null;

        for(Iterator it= listFasce.iterator(); it.hasNext(); ){
            FasciaObj f=(FasciaObj)it.next();
            if(fascia.equals(f.getNomeFascia())){
                fasciaSearched =f;
                break;
            }
        }

        listFasce.remove(fasciaSearched);
    }

    /**
     * dispositivo has the form "id;flag", e.g. "12;true" stores "12" -> true. Any flag other than
     * exactly "true" stores false. fascia must name an existing entry.
     */
    public static void addDispo(String fascia, String dispositivo)
    {
        FasciaObj fs =null;

        for(Iterator it= listFasce.iterator(); it.hasNext(); ){
            FasciaObj f=(FasciaObj)it.next();
            if(fascia.equals(f.getNomeFascia())){
                fs =f;
                break;
            }
        }

        Map<String, Boolean> mapDispositivi=fs.getDispositivi();
        // Only the text after the first ';' is tested, and a string with no ';' throws
        // ArrayIndexOutOfBoundsException here.
        if(dispositivo.split(";")[1].equals("true")){
            mapDispositivi.put(dispositivo.split(";")[0],true);
        }else{
            mapDispositivi.put(dispositivo.split(";")[0],false);
        }

        fs.setDispositivi(mapDispositivi);

    }

    /**
     * Replaces the whole list, dropping every earlier band, and builds one FasciaObj per server
     * record in array order.
     */
    public static void initializeFromServer(FasciaToServer[] listFascieFromServer)
    {
        listFasce = new LinkedList();
        FasciaObj fsObj = null;

        for(FasciaToServer fs: listFascieFromServer){
            fsObj =new FasciaObj();
            fsObj.setNomeFascia(fs.getNameFascia());
            fsObj.setAttiva(fs.isActive());
            fsObj.setIdFascia(fs.getIdFascia());

            // Every device and user id from the server is stored with the value true; device ids
            // become string keys, while user ids stay long keys.
            Map<String, Boolean> mapDispositivi = new HashMap<String, Boolean>();

            for (long idDev : fs.getDevices()){
                mapDispositivi.put(String.valueOf(idDev),true);
            }

            fsObj.setDispositivi(mapDispositivi);


            Map<Long, Boolean> mapUsers = new HashMap<Long, Boolean>();
            for(long idUser : fs.getUsers()){
                mapUsers.put(idUser,true);
            }

            fsObj.setUsers(mapUsers);

            // Server times carry a full date-time and only the hour and minute are kept, so a
            // value whose time part is 08:10:00 becomes "08:10".
            java.text.SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            java.text.SimpleDateFormat to = new SimpleDateFormat("HH:mm");

            List<DaysSlot> listaGiorniOrari= new ArrayList<DaysSlot>();
            for(DaysSlot ds: fs.getDaysSlot()){
                try {
                    // The DaysSlot objects from the server record are rewritten in place. If
                    // parsing fails, the error is only logged and the slot is still added with its
                    // raw text. When only the end time fails, the start time has already been
                    // converted.
                    ds.setTimeStart(to.format(from.parse(ds.getTimeStart())));
                    ds.setTimeEnd(to.format(from.parse(ds.getTimeEnd())));
                } catch (ParseException e) {
                    Log.d("beninca", e.toString());
                }
                listaGiorniOrari.add(ds);
            }

            fsObj.setDays(listaGiorniOrari);

            listFasce.add(fsObj);
        }

    }
}
