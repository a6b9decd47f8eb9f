/*
 * Stores two kinds of data in one SQLite database: a list of time zones that is replaced as a
 * whole, and a queue of operation log records. saveTimeZones clears the time zone table and
 * refills it inside one transaction, and getTimezones reads it back into a ResultTimeZones. Log
 * records are added by saveLogs and stamped with the save time. They are used first-in-first-out:
 * getLogFIFO returns the row with the lowest id, and the caller then passes that id to
 * deleteLogFromId. The schema version given to the constructor controls onUpgrade, which drops
 * every table and builds the schema again.
 */
package mellebex.benincapp.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import mellebex.benincapp.Pojo.LogsObj;
import mellebex.benincapp.Pojo.ResultTimeZones;
import mellebex.benincapp.Pojo.TimeZoneResponse;
import mellebex.benincapp.Utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class SqliteDelegate extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "DataAccess.db";
    /**
     * Only onUpgrade refers to this table; setUpDb creates no table with this name.
     */
    public static final String CONTACTS_TABLE_NAME_USERS = "users";
    public static final String CONTACTS_TABLE_NAME_OPERATION_LOG = "logs";
    public static final String CONTACTS_TABLE_NAME_TIMEZONE = "timezones";
    private LinkedHashMap map;

    public SqliteDelegate(Context context) {
        // Version 7 is compared with the version stored on the device. When the stored version is
        // lower, onUpgrade runs and all saved time zones and logs are lost.
        super(context, DATABASE_NAME, null, 7);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        setUpDb(db);


    }

    private void setUpDb(SQLiteDatabase db) {

        try {
            // id is a text primary key, so a second save of the same id must update the existing
            // row and cannot add another one.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CONTACTS_TABLE_NAME_TIMEZONE + " ( id TEXT NOT NULL PRIMARY KEY," +
                    "name TEXT NOT NULL," +
                    "isyours INTEGER NOT NULL " +
                    ")");
            // With AUTOINCREMENT, ids grow with insertion order and are not reused. getLogFIFO
            // depends on this, because ordering by id gives the oldest log.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CONTACTS_TABLE_NAME_OPERATION_LOG + " (id INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "SerialHub NVARCHAR(50)  NOT NULL," +
                    "State INTEGER  NOT NULL," +
                    "Type INTEGER  NOT NULL," +
                    "TypeLog INTEGER  NOT NULL," +
                    "FWVer NVARCHAR(100)  NULL," +
                    "NameHub NVARCHAR(100)  NOT NULL," +
                    "TimeZone NVARCHAR(200)  NULL," +
                    "OperationDate NVARCHAR(50)  NOT NULL," +
                    "bootver NVARCHAR(100)  NULL)");
        } catch (Exception ex) {
            // The exception is printed and not rethrown, so onCreate returns normally even if one
            // of the tables was not created.
            System.out.println(ex);
        }

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion is ignored: every upgrade drops all three tables and rebuilds them from
        // scratch.
        db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME_USERS);
        db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME_TIMEZONE);
        db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME_OPERATION_LOG);
        onCreate(db);

    }






    /**
     * Save time zones, replacing the stored ones
     *
     * @param timeZones time zones to save
     */
    public boolean saveTimeZones(TimeZoneResponse[] timeZones) {

        SQLiteDatabase db = null;
        try {
            // The delete and all inserts share one transaction, so readers see either the old list
            // or the complete new one. An empty array leaves the table empty and returns true; a
            // null array throws, rolls back and returns false.
            db = this.getWritableDatabase();
            db.beginTransaction();
            deleteAll(db, CONTACTS_TABLE_NAME_TIMEZONE);
            // The same ContentValues object is reused for every element. Each loop puts the same
            // three keys again, so no value from the previous element is left behind.
            ContentValues contentValues = new ContentValues();
            for (TimeZoneResponse sr : timeZones) {
                contentValues.put("id", sr.getId());
                contentValues.put("name", sr.getDisplayName());
                contentValues.put("isyours", sr.getIsYours());
                // The table was just emptied, so this update matches a row only when the array
                // repeats an id. For example, [A, B, A'] inserts A, inserts B, then updates A's
                // row with A', leaving two rows.
                long res = db.update(CONTACTS_TABLE_NAME_TIMEZONE, contentValues, "id=?", new String[]{sr.getId() + ""});
                if (res < 1) {
                    res = db.insert(CONTACTS_TABLE_NAME_TIMEZONE, null, contentValues);
                }
                System.out.print(res);
            }
            // The delete and the inserts are committed only if they are marked successful before
            // endTransaction; otherwise they roll back.
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception ex) {
            // db is null if getWritableDatabase threw, and no transaction is open if
            // beginTransaction failed. Both are checked before ending the transaction.
            if (db != null && db.inTransaction())
                db.endTransaction();
            return false;
        }
        return true;
    }

    /**
     * Get time zones
     *
     * @return stored time zones, or null if none
     */
    public ResultTimeZones getTimezones() {
        {

            SQLiteDatabase db = this.getReadableDatabase();

            ResultTimeZones zones = new ResultTimeZones();
            List<TimeZoneResponse> values = new ArrayList<>();
            String selectQuery = "SELECT *" + " FROM " + CONTACTS_TABLE_NAME_TIMEZONE;
            Cursor c = db.rawQuery(selectQuery, null);
            // The loop moves through the rows one at a time, and the c != null check guards it
            // against a null cursor.
            while (c != null && c.moveToNext()) {
                TimeZoneResponse timeZone = new TimeZoneResponse();
                try {

                    timeZone.setId(c.getString(c.getColumnIndex("id")));
                    timeZone.setDisplayName(c.getString(c.getColumnIndex("name")));
                    timeZone.setIsYours(c.getInt(c.getColumnIndex("isyours")));
                    values.add(timeZone);
                } catch (Exception e) {
                    if (Constants._LOG) {
                        Log.d("beninca", e.toString());
                    }

                    // If any one row cannot be read, the whole list is discarded and null is
                    // returned, not the rows read so far.
                    return null;
                }
            }
            // An empty table returns null rather than an empty ResultTimeZones, so callers must
            // check for null.
            if (values.size() > 0) {
                TimeZoneResponse[] arr = new TimeZoneResponse[values.size()];
                values.toArray(arr);
                zones.setTimeZones(arr);
                return zones;
            }
            return null;
        }
    }


    /**
     * Save logs
     *
     * @param log log to save
     * @return true if saved
     */
    public boolean saveLogs(LogsObj log) {

        // These calls are outside the try, so a failure to open the database reaches the caller
        // instead of returning false.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();

        // The pattern has no zone offset, so the stamp is in the device's default time zone, to
        // the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date currentDate = new Date();
        String datetime = sdf.format(currentDate);
        // Whatever date the caller set on log is overwritten with the save time.
        log.setOperationDate(datetime);

        try {
            contentValues.put("SerialHub", log.getSerial());
            contentValues.put("State", log.getState());
            contentValues.put("Type", log.getType());
            contentValues.put("FWVer", log.getFirmware());
            contentValues.put("bootver", log.getBootVer());
            contentValues.put("NameHub", log.getHubName());
            contentValues.put("TimeZone", log.getTimeZone());
            contentValues.put("OperationDate", log.getOperationDate());
            contentValues.put("TypeLog", log.getTypeLog());

            // The row id that insert returns is not used; true only means that no exception was
            // thrown.
            db.insert(CONTACTS_TABLE_NAME_OPERATION_LOG, null, contentValues);

        } catch (Exception ex) {
            db.endTransaction();
            return false;
        }
        db.setTransactionSuccessful();
        db.endTransaction();


        return true;
    }

    /**
     * Retrieve first log
     *
     * @return oldest stored log, or null if none
     */
    public LogsObj getLogFIFO() {
        SQLiteDatabase db = this.getReadableDatabase();
        LogsObj log = null;
        // limit 1 with order by id returns only the row with the smallest id, which is the oldest
        // saved log.
        String selectQuery = "SELECT * FROM " + CONTACTS_TABLE_NAME_OPERATION_LOG + " order by id limit 1";
        try {
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null && c.moveToNext()) {
                log = new LogsObj();
                try {
                    // The id is read as a string so it can be passed straight to deleteLogFromId.
                    log.setId(c.getString(c.getColumnIndex("id")));
                    log.setSerial(c.getString(c.getColumnIndex("SerialHub")));
                    log.setState(c.getInt(c.getColumnIndex("State")));
                    log.setType(c.getInt(c.getColumnIndex("Type")));
                    log.setFirmware(c.getString(c.getColumnIndex("FWVer")));
                    log.setBootVer(c.getString(c.getColumnIndex("bootver")));
                    log.setHubName(c.getString(c.getColumnIndex("NameHub")));
                    log.setTimeZone(c.getString(c.getColumnIndex("TimeZone")));
                    log.setOperationDate(c.getString(c.getColumnIndex("OperationDate")));
                    log.setTypeLog(c.getInt(c.getColumnIndex("TypeLog")));


                } catch (Exception e) {
                    if (Constants._LOG) {
                        Log.d("beninca", e.toString());
                    }

                    // A row that cannot be mapped returns null, the same result as an empty table.
                    return null;
                }
            }
        } catch (Exception ex) {
            // If the query itself fails, the error is logged and log is still null.
            if (Constants._LOG) {
                Log.d("beninca", ex.toString());
            }
        }
        return log;
    }

    /**
     * Delete log from id
     *
     * @param id id of the log to delete
     */
    public void deleteLogFromId(String id) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            // An id that matches no row deletes nothing, with no error.
            db.delete(CONTACTS_TABLE_NAME_OPERATION_LOG, "id = ?", new String[]{id});

        } catch (Exception ex) {
            if (Constants._LOG) {
                Log.d("beninca", ex.toString());
            }
        } finally {
            if (db != null) {
                // The database is closed after each delete; the next getReadableDatabase or
                // getWritableDatabase call opens it again.
                db.close();
            }
        }


    }

    /**
     * The caller's database is used, so the delete joins the caller's open transaction. A null
     * where clause removes every row, and errors are logged and swallowed, so saveTimeZones goes
     * on inserting.
     */
    public void deleteAll(SQLiteDatabase db, String tablename) {
        try {
            db.delete(tablename, null, null);
        } catch (Exception ex) {
            if (Constants._LOG) {
                Log.d("beninca", ex.toString());
            }
        }
    }




}
