/*
 * Supplies the list of time zones the app offers, kept in one static ResultTimeZones holder. Each
 * getTimezones call first asks the given SqliteDelegate. If that returns null, it builds a
 * built-in table of 25 entries, one for each whole-hour offset from UTC-12 to UTC+12, with each
 * entry pairing a display label with an id string. setTimezones can replace the holder, but the
 * next getTimezones call overwrites it with the database result or the built-in table.
 */
package mellebex.benincapp.Utils;

import mellebex.benincapp.Database.SqliteDelegate;
import mellebex.benincapp.Pojo.ResultTimeZones;
import mellebex.benincapp.Pojo.TimeZoneResponse;

public class TimeZoneCollections
{
    /**
     * Holds the result of the latest getTimezones call, or the value given to setTimezones until
     * getTimezones runs again.
     */
    private static ResultTimeZones timezones;

    /**
     * The private constructor means the class is used only through its static methods and is never
     * instantiated.
     */
    private TimeZoneCollections()
    {

    }

    /**
     * Stores the given value as is, with no copy and no null check; getTimezones ignores it
     * because it reassigns the field before reading it.
     */
    public static void setTimezones(ResultTimeZones timezones)
    {
        TimeZoneCollections.timezones = timezones;
    }

    public static ResultTimeZones getTimezones(SqliteDelegate sqliteDelegate)
    {
        // The assignment inside the condition queries the database on every call, so a database
        // result always replaces the cached value and the fallback runs only when the query yields
        // null.
        if((timezones = sqliteDelegate.getTimezones()) == null)
        {
            ResultTimeZones res = new ResultTimeZones();
            // The array length 25 must match the highest index written (24) plus one. Adding an
            // entry means enlarging the array, or the new assignment throws
            // ArrayIndexOutOfBoundsException.
            TimeZoneResponse[] tzrs = new TimeZoneResponse[25];
            // The variable is reused, but a fresh TimeZoneResponse is created before each slot is
            // filled, so no two array slots share one object.
            TimeZoneResponse tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-12:00) International Date Line West");
            tzr.setId("Dateline Standard Time");
            tzrs[0] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-11:00) Coordinated Universal Time-11");
            tzr.setId("Aleutian Standard Time");
            tzrs[1] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-10:00) Hawaii");
            tzr.setId("Hawaiian Standard Time");
            tzrs[2] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-09:00) Alaska");
            tzr.setId("Alaskan Standard Time");
            tzrs[3] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-08:00) Pacific Time (US & Canada)");
            tzr.setId("Pacific Standard Time");
            tzrs[4] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-07:00) Arizona");
            tzr.setId("U.S. Mountain Standard Time");
            tzrs[5] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-06:00) Central America");
            tzr.setId("Central America Standard Time");
            tzrs[6] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-05:00) Indiana (East)");
            tzr.setId("U.S. Eastern Standard Time");
            tzrs[7] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-04:00) Santiago");
            tzr.setId("Pacific S.A. Standard Time");
            tzrs[8] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-03:00) Brasilia");
            tzr.setId("E. South America Standard Time");
            tzrs[9] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-02:00) Mid-Atlantic - Old");
            tzr.setId("Mid-Atlantic Standard Time");
            tzrs[10] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC-01:00) Azores");
            tzr.setId("Azores Standard Time");
            tzrs[11] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+00:00) Dublin, Edinburgh, Lisbon, London");
            tzr.setId("GMT Standard Time");
            tzrs[12] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna");
            tzr.setId("W. Europe Standard Time");
            tzrs[13] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+02:00) Athens, Bucharest");
            tzr.setId("E. Europe Standard Time");
            tzrs[14] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+03:00) Nairobi");
            tzr.setId("E. Africa Standard Time");
            tzrs[15] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+04:00) Abu Dhabi, Muscat");
            tzr.setId("Arabian Standard Time");
            tzrs[16] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+05:00) Islamabad, Karachi");
            tzr.setId("West Asia Standard Time");
            tzrs[17] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+06:00) Astana");
            tzr.setId("Central Asia Standard Time");
            tzrs[18] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+07:00) Bangkok, Hanoi, Jakarta");
            tzr.setId("S.E. Asia Standard Time");
            tzrs[19] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+08:00) Taipei");
            tzr.setId("Taipei Standard Time");
            tzrs[20] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+09:00) Seoul");
            tzr.setId("Korea Standard Time");
            tzrs[21] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+10:00) Hobart");
            tzr.setId("Tasmania Standard Time");
            tzrs[22] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+11:00) Solomon Is., New Caledonia");
            tzr.setId("Central Pacific Standard Time");
            tzrs[23] = tzr;
            tzr = new TimeZoneResponse();
            tzr.setDisplayName("(UTC+12:00) Auckland, Wellington");
            tzr.setId("New Zealand Standard Time");
            tzrs[24] = tzr;
            // The fallback is cached only in the static field; nothing here writes it to the
            // database, so later calls query the database again.
            res.setTimeZones(tzrs);
            timezones = res;
        }
        return timezones;
    }
}
