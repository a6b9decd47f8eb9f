/*
 * Holds an event inside the app with the same id, name, active flag, unique flag, action, day list
 * and date as EventToServer. The devices, however, are kept as a map from String key to Boolean
 * flag instead of an id array. The class has no JSON annotations.
 */
package mellebex.benincapp.Pojo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventoObj {
    private long idEvento;
    private String nomeEvento;
    private boolean attivo;
    private boolean unique;
    private List<DaysToServer> days;
    /**
     * The map starts as an empty LinkedHashMap, so the no-argument constructor gives a usable map
     * that keeps keys in insertion order. The full constructor replaces it with the caller's map,
     * which may be null.
     */
    private Map<String,Boolean> dispositivi = new LinkedHashMap<>();
    private int eventActions;
    private String date;

    public EventoObj() {}

    /**
     * attivo and unique arrive boxed and are unboxed into primitive fields, so passing null for
     * either throws a NullPointerException.
     */
    public EventoObj(long idEvento, String nomeEvento, Boolean attivo, Boolean unique, int eventActions, List<DaysToServer> days, String date,Map<String,Boolean> dispositivi) {
        this.idEvento = idEvento;
        this.nomeEvento = nomeEvento;
        this.attivo = attivo;
        this.unique = unique;
        this.eventActions = eventActions;
        this.days = days;
        this.date = date;
        this.dispositivi = dispositivi;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getEventActions() {
        return eventActions;
    }

    public void setEventActions(int eventActions) {
        this.eventActions = eventActions;
    }

    public List<DaysToServer> getDays() {
        return days;
    }

    public void setDays(List<DaysToServer> days) {
        this.days = days;
    }

    public String getNomeEvento() {
        return nomeEvento;
    }
    public void setNomeEvento(String nomeEvento) {
        this.nomeEvento = nomeEvento;
    }

    public long getIdEvento() {
        return idEvento;
    }
    public void setIdEvento(long idEvento) {
        this.idEvento = idEvento;
    }

    public boolean isAttivo() {
        return attivo;
    }
    public void setAttivo(boolean attivo) {
        this.attivo = attivo;
    }

    public boolean isUnique() {
        return unique;
    }
    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public Map<String,Boolean> getDispositivi() {
        return dispositivi;
    }
    public void setDispositivi(Map<String,Boolean> dispositivi) {
        this.dispositivi = dispositivi;
    }
}
