package mellebex.benincapp.List;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;

import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MGCmd;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.Protocols;
import mellebex.benincapp.Pojo.DeviceOnServer;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.HubOnServer;
import mellebex.benincapp.Pojo.PreferredObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Session.GpsPreferences;
import mellebex.benincapp.Session.Preferred;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Classe che contiene tutte le informazioni di tutti gli hub e le rende disponibili per tutte le
 * activity.
 */
public class ExpandableListDataHubHome {
    /**
     * Tiene conto dei canali 433 in uso dall'hub
     */
    public static int[] chUsed ;
    /**
     * Oggetto che contiene tutte le informazioni di tutti gli hub aggiunti con relativi dispositivi
     */
    private static LinkedHashMap<String, HubObj> expandableListDetail;
    /**
     * Preferenze con cui è possibile salvare informazioni che saranno disopnibili anche al prossimo
     * avvio dell'applicazione
     */
    public static SavePreferences pref;
    /**
     * Se impostato, forza la rilettura della lista dispositivi al prossimo updateData
     */
    public static boolean requestUpdate;

        /**
         * Inizializza gli hub che vengono caricati in modo predefinito con tutti i loro dispositivi,
         * questo metodo verrà utilizzato solo in fase di show case.
         */
    private static void  setUpDemo() {
        // Serve per la dimostrazione. Ogni hub deve avere un dispositivo con id univoco nei generali.
        if((expandableListDetail == null || expandableListDetail.isEmpty())) {
            // Runs only when the map is null or empty, so demo hubs never overwrite hubs already
            // loaded.
            expandableListDetail = new LinkedHashMap<String, HubObj>();
            //Dispositivi dell'hub casa
            List<DispoObj> garage = new ArrayList<DispoObj>();
            garage.add(new DispoObj(1, 1, "Garage",1,1,3,2, 0, 0));
            garage.add(new DispoObj(2, 2, "Luce esterna",2, 1, 5, 2, 0, 0));
            garage.add(new DispoObj(3, 3, "Luce ingresso",3, 1, 5, 2, 0, 0));
            garage.add(new DispoObj(4, 4, "Tenda",3, 1, 7, 2, 0, 0));
            garage.add(new DispoObj(5, 5, "Tapparella Cucina",3, 1, 6, 2, 0, 0));
            garage.add(new DispoObj(6, 6, "Tapparella Sala",3, 1, 6, 2, 0, 0));

            //Hub Casa
            HubObj homeHub = new HubObj();
            homeHub.setId(1);
            homeHub.setNameHub("Casa");
            homeHub.setTypeHub(0);
            homeHub.setDispositivi(garage);
            homeHub.setIconHub(0); // Home
            homeHub.setSerial("1");
            homeHub.setPin("1234");
            homeHub.setPinVerified(true);

            //Hub condomino
            List<DispoObj> condo = new ArrayList<DispoObj>();
            condo.add(new DispoObj(7, 7, "Cancello ingresso",4, 1, 1,1, 1, 2));
            condo.add(new DispoObj(8, 8, "Accesso garage", 4, 1, 2,1, 1, 2));
            HubObj condominio = new HubObj();
            condominio.setId(2);
            condominio.setNameHub("Condominio");
            condominio.setTypeHub(0);
            condominio.setIconHub(2);
            condominio.setDispositivi(condo);
            condominio.setSerial("2");
            condominio.setPin("1237");
            condominio.setPinVerified(true);


            //HUB AZIENDA
            List<DispoObj> azienda = new ArrayList<DispoObj>();
            azienda.add(new DispoObj(9, 9, "Accesso via Roma",5, 1, 1,2, 0, 0));
            azienda.add(new DispoObj(10, 10, "Accesso via dei Laghi",6, 1, 4,2, 0, 0));
            HubObj aziendaHub = new HubObj();
            aziendaHub.setId(3);
            aziendaHub.setNameHub("Azienda");
            aziendaHub.setTypeHub(0);
            aziendaHub.setDispositivi(azienda);
            aziendaHub.setSerial("3");
            aziendaHub.setIconHub(3); // Sede
            aziendaHub.setPin("1239");
            aziendaHub.setPinVerified(true);


             //Aggiungo al gruppo principale gli hub
            expandableListDetail.put(homeHub.getSerial(), homeHub);
            // The LinkedHashMap keeps insertion order, so hubs show as Casa, Condominio, Azienda.
            // The serials "1", "2" and "3" are the keys and must differ.
            expandableListDetail.put(condominio.getSerial(), condominio);
            expandableListDetail.put(aziendaHub.getSerial(), aziendaHub);


        }
    }

    /**
     * Pulisce tutte le informazioni degli hub
     */
    public static void clean(){
        // A new map is assigned rather than cleared, so callers still holding the old map from
        // getData keep the old contents.
        expandableListDetail = new LinkedHashMap<String, HubObj>();
    }

    /**
     * Restituisce la lista degli hub del set-up dimostrativo
     * @return LinkedHashMap contenente tutti gli hub con relativi dispositivi
     */
    public static LinkedHashMap<String, HubObj> getDemo() {
        // If hubs already exist, they are returned unchanged and no demo data is added.
        setUpDemo();
        return expandableListDetail;
    }

    /**
     * Restituisce la lista di tutti gli hub con relativi dispositivi
     * @return LinkedHashMap contenente tutti gli hub con relativi dispositivi
     */
    public static LinkedHashMap<String, HubObj> getData() {
        // The map is created lazily, so getData never returns null. Most other methods use the
        // field directly and assume it already exists.
        if(expandableListDetail == null)
            expandableListDetail = new LinkedHashMap<String, HubObj>();
        return expandableListDetail;
    }

    /**
     * Aggiunge un dispositivo all'hub o lo sostituisce se già presente
     * @param serialHub seriale hub di riferimento
     * @param dispo dispositivo da aggiungere
     */
    public static void addHubData(String serialHub, DispoObj dispo){
        // getHub returns null for an unknown serial, so the serial must already be in the map.
        HubObj hub = getHub(serialHub);
        List<DispoObj> lista = hub.getDispositivi();
        // Whether an existing entry is replaced or a new one appended depends on how DispoObj
        // defines equals.
        int index = lista.indexOf(dispo);
        if(index >= 0)
            lista.set(index, dispo);
        else
            lista.add(dispo);
        hub.setDispositivi(lista);
        // put with an existing key keeps the hub's position in the LinkedHashMap order.
        expandableListDetail.put(serialHub, hub);

    }

    public static void addHub(HubObj hub){
        // Keyed by serial. A hub with a serial already present replaces the old entry in its
        // original position.
        expandableListDetail.put(hub.getSerial(), hub);
    }

    /**
     * Aggiunge un dispositivo all'hub indicato o lo sostituisce se già presente
     * @param dispo dispositivo da aggiungere
     * @param idHub seriale dell'hub di riferimento
     */
    public static void addDispositivo(DispoObj dispo, String idHub){
        HubObj h = expandableListDetail.get(idHub);
        List<DispoObj> modifyingDispo = h.getDispositivi();

        int index = modifyingDispo.indexOf(dispo);
        if(index >= 0)
            modifyingDispo.set(index, dispo);
        else
            modifyingDispo.add(dispo);
        h.setDispositivi(modifyingDispo);
        expandableListDetail.put(idHub, h);

    }

    /**
     * Rimuove un dispositivo dato seriale e id
     * @param serialHub seriale dell'hub
     * @param deviceId id del dispositivo da rimuovere
     */
    public static void removeDisp(String serialHub, int deviceId){
        HubObj h = expandableListDetail.get(serialHub);
        List<DispoObj> modifyingDispo = h.getDispositivi();
        // Removing inside the for-each works only because break leaves the loop before the
        // iterator advances again. Without it, ConcurrentModificationException would be thrown.
        // Only the first matching id is removed.
        for (DispoObj u : modifyingDispo) {
            if(u.getIdDevice()==deviceId)
            {
                modifyingDispo.remove(u);
                break;
            }
        }
        h.setDispositivi(modifyingDispo);

        // Also clears the entries for this device id and hub serial in the favourites and GPS
        // stores.
        Preferred.removePref(deviceId, serialHub);
        GpsPreferences.removeGpsDev(deviceId, serialHub);
    }

    public static void removeHubServer(){
        // The iterator's remove is required; removing through the map while looping over its key
        // set would throw ConcurrentModificationException. Every hub not marked local is dropped.
        for (Iterator<String> it = expandableListDetail.keySet().iterator(); it.hasNext(); ) {
                String id = it.next();
                if(!expandableListDetail.get(id).isLocal())
                    it.remove();
        }
    }

    /**
     * Rimuove tutto l'hub
     * @param serialHub seriale dell'hub da rimuovere
     */
    public static void removeHub(String serialHub){
        expandableListDetail.remove(serialHub);
    }


    /**
     * Returns null both when the map has not been created and when the serial is unknown.
     */
    public static HubObj getHub(String serial){
        if(expandableListDetail == null)
            return null;
        if(expandableListDetail.containsKey(serial))
            return expandableListDetail.get(serial);
        else
            return null;
    }

    /**
     * Restituisce la lista delle stringhe delle categorie presenti nel hub
     * @param hubSerial seriale dell'hub
     * @param context contesto per leggere le risorse
     * @return lista dei nomi delle categorie
     */
    public static List<String> getCategories(String hubSerial, Context context){
        // Scenari is inserted at 0 and Preferiti is inserted at 0 after it. The final order is
        // Preferiti, Scenari, then categories in order of first appearance. Example: categories 2,
        // 1, 2 plus a scenario and a favourite give [Preferiti, Scenari, cat2, cat1].
        List<DispoObj> dispositivi = expandableListDetail.get(hubSerial).getDispositivi();
        List<String> lista = new ArrayList<String>();
        String[] arrayCat = context.getResources().getStringArray(R.array.device_categories);

        for(DispoObj d : dispositivi) {
            // Category 0 never produces a label here. The category value indexes device_categories
            // directly, so it must be within that array.
            if(d.getCategory() >0 )
                if(!lista.contains(arrayCat[d.getCategory()]))
                    lista.add(arrayCat[d.getCategory()]);
            if(d.getType() == 3) // Scenario
            {
                String scen = context.getResources().getString(R.string.CATEGORY_SCENARI);
                if(!lista.contains(scen))
                    lista.add(0, scen);
            }
        }

        if(Preferred.getPreferredFromHub(hubSerial).size() > 0 )
            lista.add(0, context.getResources().getString(R.string.CAT_PREFERITI));

        return lista;
    }

    public static List<DispoObj> getAllScen(){
        List<DispoObj> lista = new ArrayList<DispoObj>();

        for (String id :expandableListDetail.keySet()) {
            lista.addAll(expandableListDetail.get(id).getScens());
        }

        return lista;
    }


    /**
     * Restituisce la lista dei dispositivi di un Hub data la category
     * @param hubSerial seriale dell'hub
     * @param category nome della categoria
     * @param context contesto per leggere le risorse
     * @return lista dei dispositivi della categoria
     */
    public static List<DispoObj> getDispositivi(String hubSerial, String category, Context context){
        List<DispoObj> dispositivi = expandableListDetail.get(hubSerial).getDispositivi();
        List<DispoObj> listaDisp = new ArrayList<DispoObj>();

        // category is compared with localized labels, so it must be a string produced by
        // getCategories for the same locale.
        if(category.equals(context.getResources().getString(R.string.CAT_PREFERITI))){
            List<PreferredObj> preferiti = Preferred.getPreferiti();

            for(DispoObj d : dispositivi ) {
                for(PreferredObj pref : preferiti) {
                    if(pref.getSerialHub().equals(hubSerial) && pref.getIdDispo() == d.getIdDevice())
                        listaDisp.add(d);
                }
            }
        }
        else if(category.equals(context.getResources().getString(R.string.CATEGORY_SCENARI))){
            for(DispoObj d : dispositivi ) {
                if(d.getType() == 3){
                    listaDisp.add(d);
                }
            }
        }
        else {
            String[] arrayCat = context.getResources().getStringArray(R.array.device_categories);
            for (DispoObj d : dispositivi) {
                if (arrayCat[d.getCategory()].equals(category))
                    listaDisp.add(d);
            }
        }
        return listaDisp;
    }

    /**
     * Restituisce il dispositivo dell'hub con l'id indicato
     * @param hubSerial seriale dell'hub
     * @param idDev id del dispositivo
     * @return il dispositivo oppure null se non trovato
     */
    public static DispoObj getDispositivoFromDevId( String hubSerial, int idDev){
        List<DispoObj> lista = expandableListDetail.get(hubSerial).getDispositivi();
        for (DispoObj d : lista){
            if(d.getIdDevice() == idDev)
                return d;
        }
        return null;
    }

    /**
     * Both id and channel must match; the first match in list order wins.
     */
    public static DispoObj getDispositivoFromDevId( String hubSerial, int idDev, int channel){
        List<DispoObj> lista = expandableListDetail.get(hubSerial).getDispositivi();
        for (DispoObj d : lista){
            if(d.getIdDevice() == idDev && d.getCanale() == channel)
                return d;
        }
        return null;
    }

    /**
     * Viene utilizzazto per retituire il numero delle categorie dell'hub
     * @param hubSerial seriale dell'hub
     * @param context contesto per leggere le risorse
     * @return numero delle categorie, preferiti compresi
     */
    public static int getCountCategories(String hubSerial, Context context){
        // Counts the labels getCategories lists: distinct labels of categories above 0, one for
        // scenarios if any, and one for favourites.
        List<DispoObj> dispositivi = expandableListDetail.get(hubSerial).getDispositivi();
        LinkedHashMap<String, String> categoriePres = new LinkedHashMap<String, String>();
        int countCategorie = 0;
        String[] arrayCat = context.getResources().getStringArray(R.array.device_categories);
        String scen = context.getResources().getString(R.string.CATEGORY_SCENARI);
        for(DispoObj d : dispositivi) {
            if(d.getCategory() >0 )
                categoriePres.put(arrayCat[d.getCategory()], arrayCat[d.getCategory()]);
            if(d.getType() == 3)
                categoriePres.put(scen, scen);
        }
        countCategorie = categoriePres.size();

        if(Preferred.getPreferredFromHub(hubSerial).size() > 0 )
            return  countCategorie + 1;
        else
            return countCategorie;
    }

    /**
     * Restituisce il seriale del primo hub con nome, a partire dalla posizione indicata
     */
    public static String getDataFromPosition(int i){
        // An unnamed hub at position i is skipped without advancing j, so the next named hub is
        // returned. Example: keys A(named), B(unnamed), C(named) with i=1 returns C. Returns null
        // if i is past the end or no named hub follows.
        String idHub = null;
        List<String> IDlist = new ArrayList<String>(expandableListDetail.keySet());
        int j = 0;
        for (String id :IDlist) {
             idHub = id;
             if(j==i) {
                 if(expandableListDetail.get(idHub).getNameHub() == null || expandableListDetail.get(idHub).getNameHub().isEmpty())
                     continue;
                 return idHub;
             }
            j++;
        }
        return null;
    }

    /**
     * Avendo il seriale come riferimento e l'id del dispositivo restituisce il dispositivo
     * corrispondente
     * @param serial seriale dell'hub
     * @param idDevice id del dispositivo
     * @return il dispositivo oppure null se non trovato
     */
    public static DispoObj getDeviceFromDevId(String serial, int idDevice ){
        List<DispoObj> lista = expandableListDetail.get(serial).getDispositivi();
        for (DispoObj t : lista) {
            if(t.getIdDevice() == idDevice)
                return t;
        }
        return null;
    }

    /**
     * Removing and then re-putting moves the hub to the end of the LinkedHashMap order. A plain
     * put would keep its position. The serial must exist.
     */
    public static void updateHub(String idHub, String newNameHub){
        HubObj existingHub = expandableListDetail.get(idHub);
        existingHub.setNameHub(newNameHub);
        expandableListDetail.remove(idHub);
        expandableListDetail.put(idHub, existingHub);
    }

    /**
     * Inizializza la lista degli Hub con i propri dispositivi ricevuti dal server, salvandoli sia in
     * expandableListDetail sia nei preference di questi hub.
     * @param hubsfromServer hub ricevuti dal server
     * @param prefs preferenze in cui salvare gli hub
     */
    public static void initializeFromServer(HubOnServer[] hubsfromServer, SavePreferences prefs){
        List<Pair<String,Pair<Integer,String >>> listDevGPS= new ArrayList<Pair<String,Pair<Integer,String >>>();

        // Hubs with type 0 are ignored. An existing hub object is reused, so fields not set here
        // (pin, local flag, ip) survive, while its device list is replaced entirely. New hubs get
        // an empty pin.
        for(HubOnServer h: hubsfromServer) {
            if(h.getIdType() == 0)
                continue;

            HubObj hub = null;
            if (ExpandableListDataHubHome.getHub(h.getSerial()) != null)
                hub = ExpandableListDataHubHome.getHub(h.getSerial());
            else
                hub = new HubObj();

            hub.setNameHub(h.getNameHub());
            hub.setTypeHub(h.getIdType());
            hub.setSerial(h.getSerial());
            hub.setFw_ver(h.getVersion());
            hub.setBoot_ver(h.getBootVersion());
            hub.setPin(hub.getPin() != null ? hub.getPin() : "");
            hub.setPinVerified(true);
            hub.setUserRole(h.getIdUserType());
            hub.setIconHub(h.getIconHub());
            List<DispoObj> disp = new ArrayList<DispoObj>();
            for(DeviceOnServer d:h.getDevices())
            {
                DispoObj nuovo=new DispoObj();
               // Conversion errors are swallowed. A device whose serial or param1 is not numeric
               // is still added, keeping only the fields set before the failing one.
               try {
                   nuovo.setId(d.getId());
                   nuovo.setIdDevice(d.getDeviceId());
                   nuovo.setName(d.getNameDevice());
                   nuovo.setType(d.getTypeDeviceId());
                   nuovo.setCanale(d.getCanale());
                   nuovo.setCategory(d.getIdCategory());
                   nuovo.setStateOpenClose(d.getStateOpenClose());
                   nuovo.setSerial(Integer.valueOf(d.getSerial()));
                   nuovo.setParam1(Integer.valueOf(d.getParam1()));
                   nuovo.setParam2(!d.getParam2().isEmpty() ? Integer.valueOf(d.getParam2()) : 0);
               }
               catch (Exception e){

               }
                disp.add(nuovo);
                // Every server device, including ones that failed conversion, is passed to the GPS
                // sync with its hub serial, id and name.
                listDevGPS.add(new Pair<String, Pair<Integer, String>>(h.getSerial(),new Pair<Integer,String >(d.getDeviceId(),d.getNameDevice())));
            }
            hub.setDispositivi(disp);
            expandableListDetail.put(hub.getSerial(),hub);
            UtilFunctions.savePrefHubObj(prefs,hub);
        }
        // The GPS sync runs once after all hubs are processed. The resulting GPS list is then
        // saved as JSON under the key "gpsDevices".
        GpsPreferences.synchWithHome(listDevGPS);
        //Salvataggio dispositivi GPS
        prefs.save("gpsDevices",(new Gson()).toJson(GpsPreferences.getGpsDevices()));
    }

    /**
     * Questo metodo verifica tra i dispositivi di un hub (in locale) quale sia il primo canale 433
     * libero
     * @param serial Seriale dell'hub scelto
     * @return valore compreso tra 1 e 8 che rappresenta il primo canale libero, -1 se nessuno
     */
    public static int getFreeSerial433(String serial){
        // Any exception, such as an unknown hub serial or a 433 serial above 8, ends in -1. Only
        // type 1 devices with serial > 0 occupy a slot. Example: serials 1, 2 and 4 in use return
        // 3. chUsed is the shared static array and is overwritten on every call.
        try {
            List<DispoObj> lista = expandableListDetail.get(serial).getDispositivi();
            chUsed = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
            if (chUsed.length == 8) {
                for (DispoObj d : lista) {
                     if (d.getType() == 1 && d.getSerial() > 0)
                         chUsed[d.getSerial() - 1] = 1;
                }
            }

            //Verifica il primo disponibile
            for (int i = 0; i < chUsed.length; i++) {
                if (chUsed[i] != 1)
                    return (i + 1);
            }
        }
        catch (Exception e){

        }
        return -1;
    }

    public static int getFreeDevId(String serial){

        // This lookup sits outside the try, so an unknown hub serial throws. Ids must lie between
        // 1 and 128; any id outside that range makes the call return -1. Example: ids 1, 2, 3 and
        // 5 return 4.
        List<DispoObj> lista = expandableListDetail.get(serial).getDispositivi();
        try {
            Integer[] idUsed = new Integer[128];

            //Segna gli id occupati
            for (DispoObj d : lista) {
                idUsed[d.getIdDevice() - 1] = 1;
            }
            //Verifica il primo disponibile
            for (int i = 0; i < idUsed.length; i++) {
                // The boxed array starts full of nulls, so null means free.
                if (idUsed[i] == null || idUsed[i] != 1)
                    return (i + 1);
            }
        }
        catch (Exception e){    }
    return -1;
    }

    public static List<DispoObj> getDispositivi(String serialHub) {
        return expandableListDetail.get(serialHub).getDispositivi();
    }

    /**
     * Returns the first non-scenario device with the same 433 serial and a different id, or null.
     */
    public static DispoObj getSibling(String serialHub, int serial_433, long idDevice) {
        List<DispoObj>lista=expandableListDetail.get(serialHub).getDispositivi();
        for(int i=0;i<lista.size();i++)
        {
            if (lista.get(i).getSerial()==serial_433 && idDevice != lista.get(i).getIdDevice() && lista.get(i).getType()!= 3)
                return lista.get(i);
        }
        return null;
    }




    /**
     * Index in the hub's device list, or -1 if the id is absent.
     */
    public static int getPositionOfDevice(String serialHub, long idDevice) {
        int i=0;
        List<DispoObj>lista=expandableListDetail.get(serialHub).getDispositivi();
        for (DispoObj d : lista )
        {
            if (d.getIdDevice()==idDevice)
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Aggiorna i dati dell'hub richiamando il metodo del MySocket, lo riesce ad ottenere in base a
     * se l'hub è un mg oppure no. La lista dei dispositivi viene riletta solo se l'hub non ha
     * dispositivi salvati oppure se è stato richiesto un aggiornamento.
     * @param ctx contesto (Activity) per le risorse e i messaggi di errore
     * @param _ip indirizzo dell'hub
     * @param _port porta dell'hub
     * @param serial  serialedell'hub di riferimento che sarà verificato con uello otennuto con la socket
     * @return true se la lista dei dispositivi è stata letta
     */
    public static boolean updateData(Context ctx, String _ip, int _port, String serial)
    {
        // h is dereferenced by isMG before any null check. An unknown serial therefore throws, the
        // catch swallows it, and the method returns false.
        boolean devListRead = false;
        try {
            int res, type;
            String seriale, versione = "", bootVersion = "";
            int icon;
            String nome;
            HubObj h = getHub(serial);

            //Riceve le informazioni di rete dell'Hub
            if (h.isMG()) {
                MGCmd.Info info = MGMySocket.getInfo(_ip, _port);
                res = info.res;
                // For MG hubs the reply serial gets the "MG" prefix. The success check compares it
                // with the serial argument, so serials of MG hubs must include that prefix.
                seriale = "MG" + info.seriale;
                icon = info.icon;
                type = info.type;
                nome = info.name;
                versione = info.versione;
            } else {
                Cmd.RInfo info = MySocket.getInfo(serial, _ip, _port);
                res = info.res;
                seriale = info.seriale;
                icon = info.icon;
                type = info.type;
                nome = info.name;
                versione = info.fw_ver;
                bootVersion = info.boot_ver;
            }

            //Se ha avuto successo
            if (res == Protocols.CMD_OK && seriale.equals(serial) && h != null) {
                pref = new SavePreferences(ctx, ctx.getString(R.string.PrefsName));
                h.setNameHub(nome);
                h.setIconHub(icon);
                h.setTypeHub(type);
                h.setFw_ver(versione);
                h.setBoot_ver(bootVersion);

                // The device list is re-read only when the hub has none, or when requestUpdate is set
                // and this is the selected hub, the one the change was made on. Only that hub clears
                // the flag, before reading, so a failed read is not retried unless it is set again.
                boolean requested = requestUpdate && serial.equals(Constants.lastSerialClicked);
                if ((h.getDispositivi() == null || h.getDispositivi().isEmpty()) || requested) {
                    if (requested) requestUpdate = false;
                    devListRead = Protocols.readDevList(h);
                }

                // The local flag is only ever set to true here, never cleared.
                if (devListRead) h.setLocal(true);

                // The hub stored in preferences is a copy that carries the ip and an empty device
                // list. The second setDispositivi replaces the first, so devices are never
                // persisted by this path.
                HubObj hb = new HubObj();
                hb.setNameHub(h.getNameHub());
                hb.setLocal(h.isLocal());
                hb.setDispositivi(h.getDispositivi());
                hb.setTypeHub(h.getTypeHub());
                hb.setIconHub(h.getIconHub());
                hb.setId(h.getId());
                hb.setPin(h.getPin());
                hb.setIp(_ip);
                hb.setSerial(h.getSerial());
                hb.setFw_ver(h.getFw_ver());
                hb.setBoot_ver(h.getBoot_ver());
                hb.setPinVerified(h.isPinVerified());
                hb.setDispositivi(new ArrayList<DispoObj>() {
                });
                UtilFunctions.savePrefHubObj(pref, hb);
            }
            //Alert per errori differenti in funzione dell'errore segnalato
            else if (res != Protocols.CMD_OK) {
                switch (res) {
                    case Protocols.CMD_PIN_ERROR:
                    case Protocols.CMD_BLOCKED:
                        UtilFunctions.sendToastError((Activity) ctx,ctx.getResources().getString(R.string.error_PinError));
                        break;
                    case Protocols.CMD_UNAUTH:
                        UtilFunctions.sendToastError((Activity)ctx, ctx.getResources().getString(R.string.error_UserUnAuth));
                        break;
                    default:
                        UtilFunctions.sendToastError((Activity)ctx, ctx.getResources().getString(R.string.error_UserUnAuth));
                        break;
                }
            }
        }
        catch (Exception e){

        }
        // True only when readDevList succeeded during this call.
        return devListRead;
    }


    /**
     * Marks each listed value as used. Values are 0-based indexes, whereas getFreeSerial433 stores
     * serial-1. Out-of-range values are ignored. Example: {0,2} gives {1,0,1,0,0,0,0,0}.
     */
    public static void setFreeChannels(int[] channels) {
        chUsed = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        for(int i : channels){
            if(i >= 0 && i < chUsed.length)
                chUsed[i] = 1;
        }
    }
}
