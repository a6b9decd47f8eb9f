package mellebex.benincapp.Pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One day of a time band. The field names differ from the keys: nday is sent as "Day" (0 Sunday
 * to 6 Saturday) and idDay as "Id".
 */
public class DaysSlot {
    @SerializedName("Day")
    private int nday;
    @SerializedName("TimeStart")
    private String timeStart;
    @SerializedName("TimeEnd")
    private String timeEnd;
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

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }
}
