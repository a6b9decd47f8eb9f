/*
 * Shows the access links of the hub last picked on the home screen, and opens LinkDetailsActivity
 * to edit one or to create a new one. onCreate checks that device data is loaded (except in demo
 * mode), builds the action bar, and attaches an adapter that starts with an empty list. onResume
 * calls getData each time the screen returns: it either starts ThreadGetLink against the web
 * service or builds two demo links on the spot. refreshData parses a JSON array of links with Gson
 * and swaps the result into the adapter. The chosen hub is found through the shared
 * Constants.lastHubClicked, and Constants.demo selects the mode.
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
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import mellebex.benincapp.List.CustomAdapterListLink;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.List.ListDataPumpDispositivi;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.Link;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.ThreadGetLink;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkActivity extends BaseActivity {

    /**
     * Replaced by a new ArrayList on every load instead of being changed in place, so the adapter
     * only sees new contents through refreshLinks.
     */
    List<Link> list;

    Activity activity;
    Resources res;
    Typeface icon, font;
    TextView backicon,lblAction;
    TextView txPlus;
    /**
     * Taken from the selected hub in onCreate; the demo links in getData copy it as their hub id,
     * which is safe because onResume always runs after onCreate.
     */
    long idhub;
    CustomAdapterListLink adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // datiok becomes true if at least one device has a nonzero id, so a list whose ids are all
        // 0 counts as not loaded.
        boolean datiok = false;
        List<DispoObj> dispodata = ListDataPumpDispositivi.getData(Constants.demo);
        for(DispoObj dis:dispodata){
            if(dis.getId() != 0)
                datiok = true;
        }

        // Outside demo mode, having no device with a real id means the data failed to load. The
        // return keeps setUpGui and the listeners from running on an activity that is finishing.
        if(!Constants.demo && !datiok){
            Functions.sendToastNormal(this,getResources().getString(R.string.msg_resCodeError));
            finish();
            return;
        }
        activity = this;
        res = getResources();
        setUpGui();

        // The hub is found by going from list position to serial to map entry; if the serial is
        // missing from the map, hub is null and hub.getId() throws.
        String serial =  ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        final HubObj hub = ExpandableListDataHubHome.getData().get(serial);
        idhub = hub.getId();
        txPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, LinkDetailsActivity.class);
                Link newLink = new Link();
                // The -1 id marks a link that does not exist yet, unlike the list items, which
                // carry server ids or 0 in demo mode.
                newLink.setId(-1L);
                newLink.setIdHub(hub.getId());
                intent.putExtra("EXTRA_SESSION_LINK", newLink);
                startActivity(intent);
            }
        });

        //tasto per tornare indietro
        backicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ListView lwdispositivi = (ListView) findViewById(R.id.lwLink);

        list = new ArrayList<Link>();
        adapter = new CustomAdapterListLink(activity,R.layout.list_item_eventi, list);
        lwdispositivi.setAdapter(adapter);


        lwdispositivi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("beninca", "Ho cliccato sull'item");

                Link link = (Link) parent.getItemAtPosition(position);
                Intent intent = new Intent(activity, LinkDetailsActivity.class);
                intent.putExtra("EXTRA_SESSION_LINK", link);
                // Whatever the details screen returns, onResume reloads the list when the user
                // comes back.
                startActivityForResult(intent, 7);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloading here, rather than only in onCreate, makes links created or edited on the
        // details screen show up on return.
        getData();
    }

    private void getData(){
        if (!Constants.demo) {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            String serial = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
            HubObj hub = ExpandableListDataHubHome.getData().get(serial);
            String idHub = hub.getSerial();
            final String url;
            // The pin is added as a query parameter only when it is non-empty; for example, serial
            // ABC with pin 1234 gives base + uri_Link + "/ABC?pin=1234".
            if (hub.getPin() != null && !hub.getPin().isEmpty()) {
                url = getResources().getString(R.string.uriWebService)
                    + getResources().getString(R.string.uri_Link)
                    + "/" + idHub +
                    "?pin=" + hub.getPin();
            } else {
            url = getResources().getString(R.string.uriWebService)
                    + getResources().getString(R.string.uri_Link)
                    + "/" + idHub;
            }

            Thread th = new ThreadGetLink(this, url);
            th.start();
        }
        else{
            String serial =  ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
            HubObj hub = ExpandableListDataHubHome.getData().get(serial);
            // Demo data is built locally with no request: link 1 is active for 7 days and covers
            // the first two devices; link 2 is inactive for 2 days and covers the first device
            // only. The hub needs at least two devices, otherwise get(1) throws.
            list = new ArrayList<Link>();
            Link link1 = new Link();
            link1.setName("Link 1");
            link1.setId(0L);
            link1.setIdHub(idhub);
            Calendar calendar = Calendar.getInstance();
            Date data = Calendar.getInstance().getTime();
            calendar.setTime(data);
            calendar.add(Calendar.DAY_OF_YEAR, 7);
            Date datascadenza1 = calendar.getTime();
            link1.setStartTime(data);
            link1.setEndTime(datascadenza1);
            link1.setActive(true);
            link1.setCode("DEMO_");
            List<Long> devices1 = new ArrayList<>();
            devices1.add(hub.getDispositivi().get(0).getId());
            devices1.add(hub.getDispositivi().get(1).getId());
            link1.setDevices(devices1);
            list.add(link1);

            Link link2 = new Link();
            link2.setName("Link 2");
            link2.setId(0L);
            link2.setIdHub(idhub);
            // The calendar is reset to the start time before adding days, so link 2 ends 2 days
            // after its start and not 9.
            calendar.setTime(data);
            calendar.add(Calendar.DAY_OF_YEAR, 2);
            datascadenza1 = calendar.getTime();
            link2.setStartTime(data);
            link2.setEndTime(datascadenza1);
            link2.setActive(false);
            link2.setCode("DEMO_");
            List<Long> devices2 = new ArrayList<>();
            devices2.add(hub.getDispositivi().get(0).getId());
            link2.setDevices(devices2);
            list.add(link2);
            adapter.refreshLinks(list);

        }
    }

    public void refreshData(String data){

        try {
            list = new ArrayList<Link>();
            // This pattern only matches after the 'T' between date and time is replaced below.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            // A null response leaves the list empty, so the adapter is cleared.
            if (data != null) {
                JSONArray jsonData = new JSONArray(data);
                JSONObject jsonLink;
                for(int i=0; i<jsonData.length(); i++){
                    jsonLink = (JSONObject) jsonData.get(i);
                    // The 'T' separator becomes a space so the Gson pattern yyyy-MM-dd HH:mm:ss
                    // can read StartTime and EndTime. Each object is updated before being
                    // serialised again for Gson.
                    String startTime = jsonLink.getString("StartTime").replace('T', ' ');
                    jsonLink.put("StartTime",startTime);
                    String endTime = jsonLink.getString("EndTime").replace('T',' ');
                    jsonLink.put("EndTime",endTime);
                    Link link = gson.fromJson(jsonLink.toString(), Link.class);
                    list.add(link);
                }
            }
            adapter.refreshLinks(list);
        }catch (Exception e)
        {
            // Any parse or format failure skips refreshLinks, so the adapter keeps its previous
            // contents and an error toast is shown.
            Functions.sendToastError(activity, getResources().getString(R.string.msg_resCodeError));
        }

    }

    /**
     * Must run before onCreate attaches its listeners, because backicon and txPlus are only looked
     * up here.
     */
    private void setUpGui() {
        ActionBar actionBar = getSupportActionBar();
        //Enabling the properties
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Inflate your custom layout
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        // These views come from the custom action bar layout set above, found through the
        // activity's view lookup.
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_links);
        lblAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        backicon = (TextView) findViewById(R.id.back);
        txPlus = (TextView) findViewById(R.id.txPlus);
        txPlus.setVisibility(View.VISIBLE);
        // The icon font draws the glyphs for the back and plus TextViews, and the text font styles
        // the title.
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");

        backicon.setTypeface(icon);
        txPlus.setTypeface(icon);
        lblAction.setTypeface(font);
    }
}
