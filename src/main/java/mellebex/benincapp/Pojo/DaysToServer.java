/*
 * Describes one day entry of an event: the day number under Day, a time string under Time and an
 * id under Id.
 */
package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

public class DaysToServer {
    @SerializedName("Day")
    private int nday;
    /**
     * The time is kept as a raw string; nothing in this class parses or checks its format.
     */
    @SerializedName("Time")
    private String time;
    @SerializedName("Id")
    private int idDay;

    public int getIdDay() {
        return idDay;
    }

    public void setIdDay(int idDay) {
        this.idDay = idDay;
    }

    public int getNday() {
        return nday;
    }

    public void setNday(int nday) {
        this.nday = nday;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
