/*
 * Holds one Fascia as the app edits it: an id, a name, an active flag, start hours, end hours and
 * a state value keyed by String, a list of DaysSlot entries, and two selection maps to Boolean,
 * users keyed by Long and dispositivi keyed by String. FasciaToServer carries the same id, name,
 * active flag, devices, users and day slots, but holds the devices and users as arrays of ids
 * instead of maps.
 */
package mellebex.benincapp.Pojo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FasciaObj {
    private long idFascia;
    private String nomeFascia;
    private boolean attiva;
    /**
     * These three maps have package access, so code in this package can read or change them
     * without the getters. Each starts as an empty LinkedHashMap that keeps keys in insertion
     * order.
     */
    Map<String, String> hoursInitDict = new LinkedHashMap<>();
    Map<String, String> hoursEndDict = new LinkedHashMap<>();
    Map<String, Integer> stateDays = new LinkedHashMap<>();
    private List<DaysSlot> days;
    /**
     * Neither constructor sets idDispositivo or nomeUtente, so both stay null until their setters
     * are called.
     */
    private String idDispositivo;
    private String nomeUtente;
    private Map<Long,Boolean> users = new LinkedHashMap<>();
    private Map<String,Boolean> dispositivi = new LinkedHashMap<>();

    public FasciaObj() {}

    /**
     * Stores the caller's maps and list as given, replacing the empty defaults, so later changes
     * made through either reference appear in both. A null attiva throws a NullPointerException
     * when it is unboxed.
     */
    public FasciaObj(long idFascia, String nomeFascia, Boolean attiva,
                     Map<String, String> hoursInitDict,
                     Map<String, String> hoursEndDict,
                     Map<String, Integer> stateDays,
                     Map<Long,Boolean> users,Map<String,Boolean> dispositivi,List<DaysSlot> days) {
        this.idFascia = idFascia;
        this.nomeFascia = nomeFascia;
        this.attiva = attiva;
        this.hoursInitDict = hoursInitDict;
        this.hoursEndDict = hoursEndDict;
        this.stateDays = stateDays;
        this.users = users;
        this.dispositivi = dispositivi;
        this.days = days;
    }

    public long getIdFascia() {
        return idFascia;
    }

    public void setIdFascia(long idFascia) {
        this.idFascia = idFascia;
    }

    public String getNomeFascia() {
        return nomeFascia;
    }

    public void setNomeFascia(String nomeFascia) {
        this.nomeFascia = nomeFascia;
    }

    public boolean isAttiva() {
        return attiva;
    }

    public void setAttiva(boolean attiva) {
        this.attiva = attiva;
    }

    public Map<String, String> getHoursInitDict() {
        return hoursInitDict;
    }

    public void setHoursInitDict(Map<String, String> hoursInitDict) {
        this.hoursInitDict = hoursInitDict;
    }

    public Map<String, String> getHoursEndDict() {
        return hoursEndDict;
    }

    public void setHoursEndDict(Map<String, String> hoursEndDict) {
        this.hoursEndDict = hoursEndDict;
    }

    public Map<String, Integer> getStateDays() {
        return stateDays;
    }

    public void setStateDays(Map<String, Integer> stateDays) {
        this.stateDays = stateDays;
    }

    public String getIdDispositivo() {
        return idDispositivo;
    }

    public void setIdDispositivo(String idDispositivo) {
        this.idDispositivo = idDispositivo;
    }

    public String getNomeUtente() {
        return nomeUtente;
    }

    public void setNomeUtente(String nomeUtente) {
        this.nomeUtente = nomeUtente;
    }

    public Map<Long,Boolean> getUsers() {
        return users;
    }

    public void setUsers(Map<Long,Boolean> users) {
        this.users = users;
    }

    public Map<String,Boolean> getDispositivi() {
        return dispositivi;
    }

    public void setDispositivi(Map<String,Boolean> dispositivi) {
        this.dispositivi = dispositivi;
    }

    public List<DaysSlot> getDays() {
        return days;
    }

    public void setDays(List<DaysSlot> days) {
        this.days = days;
    }
}
