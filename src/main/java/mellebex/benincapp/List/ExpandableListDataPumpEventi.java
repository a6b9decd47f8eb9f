package mellebex.benincapp.List;

import mellebex.benincapp.Pojo.DaysToServer;
import mellebex.benincapp.Pojo.EventToServer;
import mellebex.benincapp.Pojo.EventoObj;
import mellebex.benincapp.Utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Questa sottoclasse costruisce le informazioni dei eventi salvati o presenti in memoria locale e
 * restituisce le informazioni sugli eventi
 */
public class ExpandableListDataPumpEventi {
    /**
     * Lista degli eventi
     */
    public static List listEventi;


    /**
     * Crea la lista degli eventi, vuota oppure con 2 eventi di dimostrazione (demo)
     * @param demo se true aggiunge gli eventi di dimostrazione
     */
    private static void setUp(boolean demo) {
        // Every call replaces the list. Demo events are dated one hour from now, formatted as
        // yyyy-MM-dd'T'HH:mm:ss.
        listEventi =new LinkedList<EventoObj>();
        if (demo) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.HOUR, 1);
            String format = "yyyy-MM-dd'T'HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format);

            List<DaysToServer> ds = new ArrayList<DaysToServer>();
            final int firstDay = 1;
            final int secondDay = 3;
            DaysToServer d1 = new DaysToServer();
            d1.setIdDay(firstDay);
            d1.setNday(firstDay);
            d1.setTime("3000-01-01T12:00:00");
            ds.add(d1);
            d1 = new DaysToServer();
            d1.setIdDay(secondDay);
            d1.setNday(secondDay);
            d1.setTime("3000-01-01T17:00:00");
            ds.add(d1);

            ExpandableListDataHubHome.getHub("h1");
            Map<String, Boolean> map_disp = new LinkedHashMap<String, Boolean>();
           //EVENTO VUOTO
           EventoObj e1 = new EventoObj(0, "Event_1", false,true, 1, new ArrayList<DaysToServer>() {} , sdf.format(cal.getTime()), map_disp);

           //EVENTO PERSONALIZZATO CON GIORNI
            EventoObj e2 = new EventoObj(1, "Event_2", true,false, 2, ds, sdf.format(cal.getTime()), map_disp);
            listEventi.add(e1);
            listEventi.add(e2);
        }

    }

    /**
     * Inizializza la lista degli eventi, se non è stata creata al primo avvio
     * @param demo se true la lista viene creata con gli eventi di dimostrazione
     * @return la lista degli eventi
     */
    public static  List getData(boolean demo) {
        // The list is built only once; the demo flag matters only on the first call.
        if(listEventi==null)
            setUp(demo);
        return listEventi;

    }

    public static EventoObj getEvent(String nomeEvento) {
        if(listEventi == null)
            return null;
        EventoObj o = null;
        for (Object e : listEventi) {
            if (nomeEvento != null && nomeEvento != "" && nomeEvento.equals(((EventoObj)e).getNomeEvento())) {
                o = (EventoObj) e;
                break;
            }
        }
        return o;

    }

    /**
     * Prende l'ezvento dato l'indice della lista
     * @param position indice dell'evento
     * @return l'evento oppure null se la lista non esiste
     */
    public static EventoObj getEvent(int position) {
        if(listEventi==null)
            return null;
        // An out-of-range position throws IndexOutOfBoundsException.
        return (EventoObj) listEventi.get(position);

    }

    /**
     * Aggiunge l'evento alla lista o sostituisce quello con lo stesso nome
     * @param eventData evento da aggiungere
     */
    public static void addDataEvento(EventoObj eventData) {

        // Created lazily only in demo mode; otherwise the list must already exist.
        if(Constants.demo && listEventi == null)
            setUp(Constants.demo);

        int index = 0;
        boolean found = false;
        for (EventoObj e : (List<EventoObj>)listEventi){
            // Names act as keys. A matching event is replaced in its current position; otherwise
            // the new one is appended.
            if(eventData.getNomeEvento().equals(e.getNomeEvento())) {
                found = true;
                break;
            }
            index++;
        }
        if(found)
            listEventi.set(index, eventData);
        else
            listEventi.add(eventData);
    }

    public static void  removeEvento(String nomeEvent){
        Object e = null;
        for (Iterator i = listEventi.iterator(); i.hasNext(); ) {
            Object current = i.next();
            if(nomeEvent.equals(((EventoObj)current).getNomeEvento())) {
                e = current;
                break;
            }
        }
        // With no match e stays null, and nothing is removed unless the list holds a null.
        listEventi.remove(e);
    }

    public static void addDispo(String nameEvento, String dispoMap) {
        Object found = null;
        for (Iterator i = listEventi.iterator(); i.hasNext();){
            Object current = i.next();
            if(nameEvento.equals(((EventoObj)current).getNomeEvento())) {
                found = current;
                break;
            }
        }
        EventoObj e = (EventoObj) found;
        Map<String, Boolean> map_disp = e.getDispositivi();

        // dispoMap has the form "id;flag", and only the exact text "true" stores true. A string
        // without ';' throws, as does an unknown event name.
        if(dispoMap.split(";")[1].equals("true"))
            map_disp.put(dispoMap.split(";")[0], true);
        else
            map_disp.put(dispoMap.split(";")[0], false);
        e.setDispositivi(map_disp);

    }
    public static void initializeFromServer(EventToServer[] eventiServer) {

        // The list is replaced wholesale. Each device id becomes a string key mapped to true.
        listEventi = new LinkedList<EventoObj>();
        for (EventToServer etos : eventiServer)
        {
            EventoObj nuovo=new EventoObj();
            nuovo.setNomeEvento(etos.getNameEvent());
            nuovo.setIdEvento(etos.getIdEvento());
            nuovo.setAttivo(etos.isActive());
            nuovo.setUnique(etos.isUnique());
            nuovo.setEventActions(etos.getAction());
            nuovo.setDays(etos.getDays());
            nuovo.setDate(etos.getDate());
            etos.getDevices();
            Map<String, Boolean> map_disp = new LinkedHashMap<String, Boolean>();
            for(Long idDev : etos.getDevices()){
                map_disp.put(String.valueOf(idDev.longValue()), true);
            }
            nuovo.setDispositivi(map_disp);
            listEventi.add(nuovo);
        }

    }
}
