/*
 * Downloads the time zone list with the fixed key and user strings. On a 200 reply it publishes
 * the list to TimeZoneCollections and saves it in the local database through SqliteDelegate.
 * Nothing is reported back to the Activity, which only supplies the context.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;

import mellebex.benincapp.Database.SqliteDelegate;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.Pojo.ResultTimeZones;
import mellebex.benincapp.Utils.TimeZoneCollections;

/**
 * Classe per eseguire una chiamata asincrona che scarica e salva la lista dei fusi orari.
 */
public class ThreadGetTimeZone extends Thread {


// ------------------------------ FIELDS ------------------------------

    private Activity act;
    private String url;
    private String user;


// --------------------------- CONSTRUCTORS ---------------------------

    public ThreadGetTimeZone(Activity act, String url,String user) {
        super();
        this.act = act;
        this.url = url;
        this.user =user;

    }


// ------------------------ CANONICAL METHODS ------------------------

    @Override
    public void run() {
        // GET with an empty body; the mode number 5 is passed through to the web client as is.
        Response httpResp = WebClientDevWrapper.getNewHttpClient(act,url,"","GET", "YOUR_API_KEY", "YOUR_API_USER",5, -1);
        // Invoco il webservice x reperire i fusi orari
        if(httpResp.getHttpCode() == 200){
            importListTimeZone(httpResp.getOutTimeZones());
        }
    }

    /**
     * A null list is ignored, so a 200 reply without time zones leaves both the in-memory
     * collection and the database unchanged.
     */
    private void importListTimeZone(ResultTimeZones timeZones) {
        if(timeZones != null){
            TimeZoneCollections.setTimezones(timeZones);
            // The database helper is built on the Activity's base context.
            SqliteDelegate sqliteDelegate = new SqliteDelegate(act.getBaseContext());
            sqliteDelegate.saveTimeZones(timeZones.getTimeZones());
        }
    }
}
