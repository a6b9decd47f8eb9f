/*
 * Shows the scenarios of the hub selected at Constants.lastHubClicked and opens ScenDetailActivity
 * to create or edit one. The data is reloaded on every onResume: hubs of type 0 supply their
 * scenario list directly, and other hubs are queried through ThreadGetScensList with the serial
 * and PIN as a JSON body, with the JSON reply parsed by parseScenOnline. Parsed scenarios are
 * sorted by name and put into listScen on the UI thread, and then refreshview builds a new
 * adapter. Detail screens are started under request code 201, and a RESULT_OK from them finishes
 * this screen.
 */
package mellebex.benincapp.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.List.ScenAdapter;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.ThreadGetScensList;
import mellebex.benincapp.Utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScenActivity extends BaseActivity {

    ListView lv;
    TextView lblAction, backicon, txPlus;
    Typeface font, icon;
    /**
     * Holds either the hub's own list or a freshly parsed one; refreshview shows whatever it
     * currently references.
     */
    List<DispoObj> listScen;
    ScenAdapter adapter;

    ScenActivity activity;
    HubObj hub;
    String geturl;

    //Init
    //--------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle arg) {
        super.onCreate(arg);
        setContentView(R.layout.activity_scen);

        setUpGui();

        // Assigned after setUpGui, which works because it is read only in click listeners and
        // callbacks that run after onCreate.
        activity = this;

        // The scenario-list endpoint is the web service base URI followed by the list path, both
        // taken from string resources.
        geturl = getResources().getString(R.string.uriWebService)+getResources().getString(R.string.uri_GetScenList);

        txPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ScenDetailActivity.class);
                intent.putExtra("NEW_SCENARIO", true);
                // hub is assigned in getData, which runs from onResume, so it is set before any
                // click can happen.
                intent.putExtra("SCENARIO_HUB", hub.getSerial());

                // Request code 201 is shared with item clicks; onActivityResult handles both the
                // same way.
                startActivityForResult(intent, 201);
            }
        });
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here also refreshes the list after a detail screen returns without RESULT_OK.
        getData();
    }

    //Threads
    //--------------------------------------------------------------------------------------------------------------------------------------------

    public void showloading() {
        // Posted through runOnUiThread so that worker threads may call it as well.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideloading() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }

    //Parser
    //--------------------------------------------------------------------------------------------------------------------------------------------

    private void getData() {
        // The hub for Constants.lastHubClicked must exist in the map, otherwise hub is null and the
        // next line throws.
        String serial = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        hub = ExpandableListDataHubHome.getData().get(serial);
        // Type 0 hubs keep their scenarios locally, so no loading panel and no request are needed.
        if(hub.getTypeHub()==0)
        {
            listScen = hub.getScens();
            refreshview();
        }
        else
        {
            showloading();
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("hub_serial",hub.getSerial());
                // Any exception while building the body or starting the thread is swallowed, so no
                // request is sent.
                jsonBody.put("pin",hub.getPin());

                // The thread receives this activity, the URL and the body as a string, and it is
                // started at once.
                ThreadGetScensList thread = new ThreadGetScensList(this,geturl,jsonBody.toString());
                thread.start();
            }catch (Exception ex){}
        }
    }

    public void parseScenOnline(String stringJsonScens) {
        // Filled locally and handed to the UI thread, so two loads in flight do not share a list.
        final List<DispoObj> parsed = new ArrayList<>();
        try {
            // A null response posts finish; the empty list is still sorted and posted afterwards.
            if (stringJsonScens != null) {


                // Each element needs an int DevId and a string Name; a bad element throws, the
                // catch swallows it, and the items before it are still shown, so a reply of five
                // whose third element lacks Name shows two.
                JSONArray scens = new JSONArray(stringJsonScens);
                for(int i=0;i<scens.length();i++)
                {
                    JSONObject jsonScen = scens.getJSONObject(i);
                    DispoObj scen = new DispoObj();
                    scen.setIdDevice(jsonScen.getInt("DevId"));
                    scen.setName(jsonScen.getString("Name"));
                    parsed.add(scen);
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        finish();
                    }
                });
            }
        } catch (Exception ex) {
        }
        // Sorting happens on the calling thread, before the finished list is handed to the UI
        // thread.
        Collections.sort(parsed,new CustomComparator());
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listScen = parsed;
                refreshview();
            }
        });
    }

    public class CustomComparator implements Comparator<DispoObj> {

        public int compare(DispoObj lhs, DispoObj rhs) {
            // String.compareTo is case-sensitive, so uppercase initials sort first: Zeta comes
            // before alpha.
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    public void refreshview()
    {
        // A new adapter is built on each refresh instead of updating the old one.
        adapter = new ScenAdapter(this, listScen);
        lv.setAdapter(adapter);
    }

    //GUI
    //--------------------------------------------------------------------------------------------------------------------------------------------

    private void setUpGui() {
        //Set Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //inflate action bar
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_scenari);
        lblAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        backicon = (TextView) findViewById(R.id.back);

        txPlus = (TextView) findViewById(R.id.txPlus);
        txPlus.setVisibility(View.VISIBLE);
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        backicon.setTypeface(icon);
        txPlus.setTypeface(icon);
        lblAction.setTypeface(font);

        // Starts empty so listScen is never null before the first load.
        listScen = new ArrayList<>();
        lv = (ListView) findViewById(R.id.as_lvScen);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The item is the DispoObj held by the adapter; its idDevice is passed on as
                // SCENARIO_ID.
                DispoObj selectedDispo = (DispoObj)parent.getItemAtPosition(position);

                Intent intent = new Intent(activity, ScenDetailActivity.class);
                intent.putExtra("NEW_SCENARIO", false);
                intent.putExtra("SCENARIO_ID", selectedDispo.getIdDevice());
                intent.putExtra("SCENARIO_HUB", hub.getSerial());

                startActivityForResult(intent, 201);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK closes the list; any other result returns here, and onResume reloads the
        // scenarios.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            finish();
        }
    }

}
