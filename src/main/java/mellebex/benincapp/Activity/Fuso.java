/*
 * Shows the time zones that TimeZoneCollections loads through SqliteDelegate and scrolls to the
 * one marked as the user's. Picking a zone opens NewHubSettings with its id and the isMg flag
 * received from the caller, under request code 7. A RESULT_OK or code 10 coming back from there is
 * passed on to this screen's caller, and the screen closes.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincapp.Database.SqliteDelegate;
import mellebex.benincapp.List.CustomAdapterListFusi;
import mellebex.benincapp.Pojo.TimeZoneResponse;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.TimeZoneCollections;

import java.util.ArrayList;
import java.util.List;

public class Fuso extends BaseActivity {
    TextView lblAction;
    TextView backicon;

    Resources res;
    Activity activity;

    /**
     * Read from the launching intent, false when the extra is absent, and forwarded unchanged to
     * NewHubSettings.
     */
    boolean isMg=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuso);

        activity = this;
        res = getResources();
        isMg = getIntent().getBooleanExtra(Constants.INTENT_ISMG, false);
        setUpGui();

        ListView listView = (ListView) findViewById(R.id.listViewFuso);

        // startPosition counts rows as they are added, and startTimeZone keeps the index of the
        // marked zone. If several zones are marked, the last one wins; if none is, it stays 0, the
        // top row.
        int startPosition = 0;
        List<TimeZoneResponse> list = new ArrayList<TimeZoneResponse>();
        int startTimeZone = 0;
        SqliteDelegate sd = new SqliteDelegate(activity.getBaseContext());
        TimeZoneResponse[] timeZones = TimeZoneCollections.getTimezones(sd).getTimeZones();
        for (TimeZoneResponse zone : timeZones) {
            list.add(zone);

            // With zones A, B and C and only B marked, startTimeZone ends at 1.
            if(zone.getIsYours()==1)
            {
                startTimeZone = startPosition;
            }

            startPosition = startPosition+1;
        }

        CustomAdapterListFusi adapter = new CustomAdapterListFusi(this, R.layout.list_item_fuso, list);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeZoneResponse itemValue = (TimeZoneResponse) parent.getItemAtPosition(position);
                Intent intentLista = new Intent(activity, NewHubSettings.class);
                intentLista.putExtra("EXTRA_SESSION_POSITION",String.valueOf(position) );
                // Sends the zone id rather than the row as the chosen value; EXTRA_IS_INSTALLER is
                // always false from this screen.
                intentLista.putExtra("EXTRA_SESSION_FUSO",itemValue.getId() );
                intentLista.putExtra("EXTRA_IS_INSTALLER", false);
                intentLista.putExtra(Constants.INTENT_ISMG, isMg
                );
                activity.startActivityForResult(intentLista, 7);

            }

        });

        listView.setItemsCanFocus(true);
        // Called after the adapter is attached, so the list opens scrolled to the marked zone.
        listView.setSelection(startTimeZone);

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
        lblAction.setText(R.string.title_activity_fuso);

        backicon = (TextView) findViewById(R.id.back);


        Typeface icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");


        backicon.setTypeface(icon);
        lblAction.setTypeface(font);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 7 is handled; result codes other than RESULT_OK and 10 leave this screen
        // open.
        if (requestCode == 7) {

            if (resultCode == Activity.RESULT_OK) {

                // Passes the outcome on to whoever started this screen before closing it.
                setResult(Activity.RESULT_OK, null);
                finish();
            } else if (resultCode == 10) {
                setResult(10, null);
                finish();
            }
        }

    }
}
