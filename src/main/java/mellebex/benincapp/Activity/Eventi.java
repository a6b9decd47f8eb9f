/*
 * Shows the list of events for the last-clicked hub and opens EventiDetails to add or edit one.
 * onCreate closes the screen unless the device list holds an entry with a nonzero id, and then
 * wires the action bar, the add button and the list. onResume calls getData, which, outside demo
 * mode, empties the event store and starts a ThreadGetEventi for the hub. refreshData re-reads the
 * store and hands it to the adapter on the UI thread. If a detail opened from the list returns
 * RESULT_OK, this screen closes too.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincapp.List.CustomAdapterListEventi;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.List.ExpandableListDataPumpEventi;
import mellebex.benincapp.List.ListDataPumpDispositivi;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.EventToServer;
import mellebex.benincapp.Pojo.EventoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.ThreadGetEventi;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;

import java.util.List;

public class Eventi extends BaseActivity {

    /**
     * Cached in onCreate; getData builds the web-service URI from its strings.
     */
    Resources res;
    Typeface icon, font;

    TextView lblAction, txPlus;
    TextView backicon;
    /**
     * Set in onCreate; refreshData pushes new event lists into it.
     */
    CustomAdapterListEventi adapter;
    /**
     * Same object as this; the list click listener and getData reach the activity through it.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento);

       //Check di almeno un dispositivo installato

        boolean flagDispAvailable=false;

        // Any device with a nonzero id counts as installed, and an empty list leaves the flag
        // false. Unlike the Fasce screen, this check also runs in demo mode.
        List<DispoObj> dispositivo = ListDataPumpDispositivi.getData(Constants.demo);
        for (DispoObj disp : dispositivo) {
            if(disp.getId() != 0){
                flagDispAvailable=true;
            }
        }
        // The return after finish() stops the rest of onCreate from setting up views and listeners
        // for a screen that is closing.
        if(!flagDispAvailable) {
            Functions.sendToastNormal(this, getResources().getString(R.string.msg_resCodeError));
            finish();
            return;

        }

        activity = this;
        res = getResources();
        // Must run before the listeners below, because it assigns txPlus and backicon; calling
        // setOnClickListener on them first would throw a NullPointerException.
        setUpGui();

        txPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No extras are passed, unlike an item click, and no result is requested, so
                // returning from this path never reaches onActivityResult.
                Intent intent = new Intent(Eventi.this, EventiDetails.class);

                startActivity(intent);



            }
        });


        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Inizializzazione lista
        ListView listView = (ListView) findViewById(R.id.listViewEvento);
        // Shows whatever the event store holds now; outside demo mode, onResume then clears it and
        // starts a new fetch.
        List<EventoObj> listPump = ExpandableListDataPumpEventi.getData(Constants.demo);

        adapter = new CustomAdapterListEventi(this, R.layout.list_item_eventi, listPump);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("beninca", "Ho cliccato sull'item");
                EventoObj itemValue = (EventoObj) parent.getItemAtPosition(position);
                Intent i = new Intent(activity, EventiDetails.class);

                // The position travels as a String, so item 3 becomes "3"; the WEEKLY key carries
                // isUnique() as it stands.
                i.putExtra("EXTRA_SESSION_POSITION",String.valueOf(position) );
                i.putExtra("EXTRA_SESSION_EVENT", itemValue.getNomeEvento().toString());
                i.putExtra("EXTRA_SESSION_ACTIVE", itemValue.isAttivo());
                i.putExtra("EXTRA_SESSION_WEEKLY", itemValue.isUnique());

                // Request code 7 is matched in onActivityResult, where a RESULT_OK also closes
                // this screen.
                startActivityForResult(i, 7);

            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, which includes the first one after onCreate and each return from
        // the detail screen.
        getData();
    }

    private void setUpGui() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_events);

        backicon = (TextView) findViewById(R.id.back);
        txPlus = (TextView) findViewById(R.id.txPlus);

        txPlus.setVisibility(View.VISIBLE);

        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");

        backicon.setTypeface(icon);
        txPlus.setTypeface(icon);
        lblAction.setTypeface(font);
    }

    private void getData() {
        //Start Progressbar
        if (!Constants.demo) {

            // Empties the event store first, so anything that reads the store before the fetch
            // fills it gets an empty list.
            ExpandableListDataPumpEventi.initializeFromServer(new EventToServer[0]);

            activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);


            // Maps the last clicked hub to its key in the hub map. A missing key would make hubObj
            // null, and getSerial would then throw.
            String serverPosition = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
            HubObj hubObj = ExpandableListDataHubHome.getData().get(serverPosition);

            String hubId = hubObj.getSerial();

            String uriGetEvent = "";

            // The pin is added as a query parameter only when it is set. Serial ABC with pin 1234
            // gives .../ABC?pin=1234; with no pin the URI is just .../ABC.
            if (hubObj.getPin() != null && !hubObj.getPin().isEmpty()) {
                uriGetEvent = res.getString(R.string.uriWebService) + res.getString(R.string.uri_Event) + "/" + hubId + "?pin=" + hubObj.getPin();
            } else {
                uriGetEvent = res.getString(R.string.uriWebService) + res.getString(R.string.uri_Event) + "/" + hubId;
            }

            ThreadGetEventi thread = new ThreadGetEventi(this, uriGetEvent);
            thread.start();

        }

    }

    /**
     * Can be called from any thread: both the read of the store and the adapter update happen
     * inside the Runnable on the UI thread.
     */
    public void refreshData(){

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                List<EventoObj> listPump = ExpandableListDataPumpEventi.getData(Constants.demo);
                adapter.refreshEvents(listPump);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 7 from the list item click is handled; any other result code leaves this
        // screen open.
        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                finish();

            }
        }
    }


}
