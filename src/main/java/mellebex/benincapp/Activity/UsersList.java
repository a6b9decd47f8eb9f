/*
 * Shows the users of the hub last picked on the home list in a ListView backed by
 * CustomAdapterListUsers. onCreate builds the action bar and fills the adapter from
 * ListDataPumpUtenti. On each resume outside demo mode, getData shows the loading panel and starts
 * ThreadGetUsers with a URL for that hub. refreshData rereads ListDataPumpUtenti for the logged-in
 * user id and pushes the list into the adapter on the UI thread.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincapp.List.CustomAdapterListUsers;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.List.ListDataPumpUtenti;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.UserObj;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.ThreadGetUsers;
import mellebex.benincapp.Utils.Constants;

import java.util.List;

public class UsersList extends BaseActivity
{
    /**
     * Read from the starting intent's EXTRA_SESSION_ISEVENT extra, false when the extra is absent,
     * and handed to the adapter in onCreate.
     */
    boolean isEvent;
    Activity activity;
    Resources res ;
    TextView txPlus;
    TextView lblAction;
    TextView backicon;
    Typeface icon;
    Context mcontext;
    HubObj h;
    CustomAdapterListUsers adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento);

        mcontext = getBaseContext();
        activity = this;
        res = getResources();
        //setUpGui
        setUpGui();
        isEvent = getIntent().getBooleanExtra("EXTRA_SESSION_ISEVENT", false);

        // backicon is only assigned inside setUpGui, so that call must come before this listener
        // is set or this line throws a NullPointerException.
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.listViewEvento);

        // These are the initial rows before any fetch; refreshData later replaces them through
        // adapter.refreshUsers.
        List<UserObj> datalist = ListDataPumpUtenti.getData(Constants.demo);
        adapter = new CustomAdapterListUsers(mcontext, R.layout.list_dispo_check, datalist, isEvent);
        listView.setAdapter(adapter);    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back to the screen requests the list again; in demo mode
        // it does nothing.
        getData();
        super.onResume();
    }

    //Crea titolo setUpGui
    private void setUpGui()
    {
        ActionBar actionBar = getSupportActionBar();
        // Cambio background action bar
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);

        final Drawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
        actionBar.setBackgroundDrawable(colorDrawable);
        //ACTION BAR Title
        lblAction = (TextView) findViewById(R.id.action_bar_title);// title view
        lblAction.setText(R.string.fasce_txView_lbltitleUsers);
        backicon = (TextView) findViewById(R.id.back);
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(icon);
    }

    private void getData() {
        if(Constants.demo == false)
        {
            activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        // The hub is found in two steps: its key by position in the home list
        // (Constants.lastHubClicked), then the HubObj by that key in the map from getData().
        String key = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        h = ExpandableListDataHubHome.getData().get(key);
        String serial = h.getSerial();
        String url;
        // The pin parameter is added only for a non-empty PIN; e.g. serial S1 with PIN 1234 gives
        // base + user path + "/?hubSerial=S1&pin=1234", and with no PIN just "/?hubSerial=S1".
        if (h.getPin() != null && !h.getPin().isEmpty())
            url=res.getString(R.string.uriWebService)+res.getString(R.string.uri_GetUserHub)+"/?hubSerial="+serial+"&pin="+h.getPin();
        else
            url=res.getString(R.string.uriWebService)+res.getString(R.string.uri_GetUserHub)+"/?hubSerial="+serial;

        Thread t = new ThreadGetUsers(UsersList.this, url,true);
        t.start(); }



    }


    public void refreshData(){

        // Unlike the single-argument call in onCreate, this overload also takes Constants.userId.
        final List<UserObj> users = ListDataPumpUtenti.getData(Constants.demo, Constants.userId);
        // The adapter is changed through runOnUiThread so its views are touched on the UI thread
        // whichever thread calls refreshData.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

               adapter.refreshUsers(users);
            }
        });
    }
}
