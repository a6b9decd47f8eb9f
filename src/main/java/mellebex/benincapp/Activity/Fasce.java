/*
 * Lists FasciaObj entries for the last-clicked hub and opens FasceDetails to create or edit one.
 * onCreate closes the screen unless a device with a nonzero id exists, but it skips that check in
 * demo mode. It then wires the action bar, the add button and the list. onResume calls getData,
 * which, outside demo mode, shows the loading panel and starts a ThreadGetFasce for the hub.
 * refreshData re-reads the store and pushes it into the adapter on the UI thread.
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

import mellebex.benincapp.List.CustomAdapterListFasce;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.List.ExpandableListDataPumpFasce;
import mellebex.benincapp.List.ListDataPumpDispositivi;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.FasciaObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.ThreadGetFasce;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;

import java.util.List;

public class Fasce extends BaseActivity {

    TextView lblAction, txPlus;
    TextView backicon;

    CustomAdapterListFasce adapter;

    Resources res;
    /**
     * Same object as this; getData and the item click listener use it.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fasce);

        //Check di almeno un dispositivo installato
        boolean flagDispAvailable=false;
        List<DispoObj> dispositivo = ListDataPumpDispositivi.getData(Constants.demo);
        for (DispoObj disp : dispositivo) {
            if(disp.getId() != 0){
                flagDispAvailable=true;
            }
        }
        // In demo mode the screen opens even when no device has a nonzero id.
        if(!flagDispAvailable && !Constants.demo) {
            Functions.sendToastNormal(this, getResources().getString(R.string.msg_resCodeError));
            finish();
            return;

        }

        activity = this;
        res = getResources();
        // Must run before the listeners below, because it assigns txPlus and backicon, which would
        // otherwise still be null.
        setUpGui();

        txPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intentLista = new Intent(Fasce.this, FasceDetails.class);
                //Nuova fascia
                intentLista.putExtra("EXTRA_SESSION_ACTIVE", false);
                // ACTIVE false and WEEKLY true are the values handed to the detail screen for an
                // entry that is not in the list.
                intentLista.putExtra("EXTRA_SESSION_WEEKLY", true);
                startActivity(intentLista);

            }
        });

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        ListView listView = (ListView) findViewById(R.id.listViewFascia);

        // Filled from the store as it stands. Unlike the event screen, getData only starts a fetch
        // and does not clear the store first.
        List<FasciaObj> list = ExpandableListDataPumpFasce.getData(Constants.demo);

        adapter = new CustomAdapterListFasce(this, R.layout.list_item_fasce, list);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("beninca", "Ho cliccato sull'item");
                FasciaObj itemValue = (FasciaObj) parent.getItemAtPosition(position);
                // Fasce.this.activity is this same activity.
                Intent intentLista = new Intent(Fasce.this.activity, FasceDetails.class);

                // The position is sent as a String, for example "2". No WEEKLY extra is sent here,
                // unlike the add button.
                intentLista.putExtra("EXTRA_SESSION_POSITION",String.valueOf(position) );
                intentLista.putExtra("EXTRA_SESSION_FASCIA", itemValue.getNomeFascia().toString());
                intentLista.putExtra("EXTRA_SESSION_ACTIVE", itemValue.isAttiva());

                // Uses plain startActivity, so no result comes back and returning from the detail
                // screen never closes this list.
                startActivity(intentLista);
            }
        });


    }

    @Override
    protected void onResume() {
        // getData runs before super.onResume here; it only shows the loading panel and starts a
        // background thread.
        getData();
        super.onResume();
    }

    private void getData() {
        //Start Progressbar
        if (!Constants.demo) {
            activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

            // The hub lookup works as in the event screen; a missing key would make getSerial
            // throw on null.
            String serverPosition = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
            HubObj hubObj = ExpandableListDataHubHome.getData().get(serverPosition);

            String hubId = hubObj.getSerial();

            // No pin is ever added here, so serial ABC gives .../ABC.
            String uriGetFasce = res.getString(R.string.uriWebService) + res.getString(R.string.uri_Fasce) + "/" + hubId;
            ThreadGetFasce thread = new ThreadGetFasce(this, uriGetFasce);
            thread.start();
        }
    }

    public void refreshData(){

                // The store is read on the calling thread and captured as final for the Runnable.
                // Only the adapter update is posted to the UI thread, since Android allows view
                // changes only there.
                final List<FasciaObj> list = ExpandableListDataPumpFasce.getData(Constants.demo);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapter.refreshFasce(list);
                    }
                });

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
        lblAction.setText(R.string.titleactivity_listaFasce);

        backicon = (TextView) findViewById(R.id.back);
        txPlus = (TextView) findViewById(R.id.txPlus);

        txPlus.setVisibility(View.VISIBLE);


        Typeface icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");


        backicon.setTypeface(icon);
        txPlus.setTypeface(icon);
        lblAction.setTypeface(font);
    }

}
