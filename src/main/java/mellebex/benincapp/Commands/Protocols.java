package mellebex.benincapp.Commands;

import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class Protocols {

	// Bridge RF from / to MG or CU
	public final static int ID_DEV_LOCAL1 = 50;
	public final static int ID_DEV_LOCAL2 = 51;

	public final static String CMD_CONFIG_DONE = "config_done"; // config completata
	public final static String CMD_CONF = "config_hub"; // settings dei seriali
															// wifi ip port
	public final static String CMD_CONF_MG = "config_mg"; // solo dati per mg ,seriali e reti
	public final static String CMD_GET_CHANNEL_USED_433 = "get_433ch_used"; // for bridge mg to mg cu to mg
	public final static String CMD_INFO = "info"; // info sul prodotto
	public final static String CMD_ADD_USER = "add_user"; // aggiungi user
	public final static String CMD_DELETE_USER = "delete_user"; // elimina user
	public final static String CMD_CHECK_PIN = "check_pin";
	public final static String CMD_LIST_DEV = "list_dev"; // legge id associati
	public final static String CMD_GET_DEV = "get_dev"; // parametri
																							// dispositivo
	public final static String CMD_DELETE_DEV = "delete_dev"; // parametri dispositivo
	public final static String CMD_GET_STATESDEV = "get_states"; // gestisce gli stati dei dispositivi

	public final static String CMD_SAVE_LOCAL = "save_local"; // riceve l'id local1
	public final static String CMD_SAVE_433 = "save_433"; // riceve l'id 808c
	public final static String CMD_SAVE_868 = "save_868"; // riceve l'id bnca / 808
	public final static String CMD_SAVE_HUB = "save_hub";
	public final static String CMD_ACC_433 = "acc_433"; // id accessorio rs485
	public final static String CMD_ACC_868 = "acc_868"; // id accessorio ombr
	public final static String CMD_MOVE = "move"; // cambiare posizione dispositivo

	public final static String CMD_TEST_LOCAL = "test_local";
	public final static String CMD_TEST_433 = "test_433";
	public final static String CMD_TEST_868 = "test_868";

	public final static String CMD_GET_SCEN = "get_scen"; // gestisce le scen
	public final static String CMD_GET_DISC868 = "get_disc_868"; // vede se ce un disc su 868

	public final static String CMD_GET_WIFI = "scan_wifi"; // leggi wifi

	public final static int CMD_RES_OLD = 11;
	public final static int CMD_BLOCKED = 8;
	public final static int CMD_FORCE_DELETE = 7;
	public final static int CMD_UNAUTH = 6;
	public final static int CMD_KO_868 = 5; // device inesistente
	public final static int CMD_KO = 0; // in errore
	public final static int CMD_OK = 1;
	public final static int CMD_PIN_ERROR = 2;
	public static int req_num = 0;
	/* -- MG -- */
	public final static String MG_CMD_GET_CUIINFO = "0007"; // comando info hub
	public final static String MG_CMD_GET_NMAN = "0004"; // comando controllo richieste manuali
	public final static String MG_CMD_GET_STATO = "0008"; // stato schede
	public final static String MG_CMD_GET_PWD = "000B"; // pwd
	public final static String MG_CMD_GET_INGR = "000A"; // ingressi
	public final static String MG_CMD_GET_LOG_INFO = "num_log"; // elementi log
	public final static String MG_CMD_GET_LOG_GETLOG = "get_log";
	public final static String MG_CMD_GET_LOG_UPDLOG = "upload_log"; // log
	public final static String MG_CMD_GET_LOG_SS = "log"; // log mg sempre attivo
	public final static String MG_CMD_GET_LOG_ISON = "stato_log"; // log mg
	public final static String MG_CMD_GET_STATO_FW = "fw_state_scheda"; // stato aggiornamento fw schede
	public final static String MG_CMD_PUSH_FW = "push_fw_scheda"; // pusha aggiornamento fw su scheda
	public final static String MG_CMD_TURN_OFF = "turn_off"; // button gateway
	public final static String MG_CMD_BRIDGE = "bridge";
	public final static String MG_CMD_STREAM_STATUS = "stream_status";

	// tiene info sull'utente utilizzando l'app in offline mode
	public static final int OFFLINE_MODE = 0;
	public static final int USER_UNKNOW = -1;

	public static boolean readDevList(HubObj hub) {

		List<DispoObj> lDispo = new ArrayList<>();

		// leggi lista
		Cmd.RListDev devList;
		if (hub.isMG()) {
			devList = MGMySocket.getListDevice(hub.getSerial(), Constants.userId, hub.getPin(), hub.getIp());
		} else {
			devList = MySocket.getListDevice(hub.getSerial(), Constants.userId, hub.getPin());
		}
		if (devList != null && devList.id_devices != null && devList.id_devices.length > 0) {

			hub.setPinVerified(true);

			for (int i = 0; i < devList.id_devices.length; i++) {
				Cmd.RDevice device = null;
				// leggi il dev
				if (hub.isMG()) {
					device = MGMySocket.getSingleDevice(hub.getSerial(), Constants.userId, hub.getPin(), devList.id_devices[i], hub.getIp());
				} else {
					device = MySocket.getSingleDevice(hub.getSerial(), Constants.userId, hub.getPin(), devList.id_devices[i]);
				}

				if (device != null) {

					if (hub.isMG()) {
						// i tipi 0 e 2 sono telecomandi, gli altri mantengono il proprio tipo
						if (device.typeDev != 2 && device.typeDev != 0) {
							lDispo.add(new DispoObj(device.idDevice, device.name, device.serialDevice, 0, device.category, device.typeDev, device.type, 0));
						} else {
							lDispo.add(new DispoObj(device.idDevice, device.name, device.serialDevice, device.channel, device.category, 2,
									device.type, device.time));
						}
					} else {

						if (device.typeDev == 1) {
							lDispo.add(
									new DispoObj(device.idDevice, device.name, device.serialDevice, 0, device.category, 1, device.type,
											0));// aggiungi hub local
						} else if (device.typeDev == 0
								||
								device.typeDev == 2) {

							lDispo.add(new DispoObj(device.idDevice, device.name, device.serialDevice, device.channel, device.category, 2,
									device.type, device.time));

						} else if (device.typeDev == 3) {

							DispoObj newObj= new DispoObj();
							newObj.setName(device.name);
							newObj.setIdDevice(device.idDevice);
							newObj.setType(3);
							lDispo.add(newObj);
						}
					}
				}
			}
		}

		hub.setDispositivi(lDispo);
		ExpandableListDataHubHome.addHub(hub);

		return devList != null;
	}

}
