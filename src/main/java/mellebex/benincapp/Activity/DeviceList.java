/*
 * Shows a list of devices under a custom black action bar whose back icon closes the screen. The
 * rows come from ListDataPumpDispositivi, chosen by Constants.demo. The EXTRA_SESSION_ISEVENT
 * intent extra, false when absent, is passed to CustomAdapterListDevice with the list_dispo_check
 * row layout.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincapp.List.CustomAdapterListDevice;
import mellebex.benincapp.List.CustomAdapterListEventi;
import mellebex.benincapp.List.ListDataPumpDispositivi;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;

import java.util.List;

public class DeviceList extends BaseActivity {

    Context mcontext;
    CustomAdapterListEventi adapter;
    TextView backicon, txPlus, lblAction;
    Typeface icon, font;
    Activity activity;
    boolean isEvent;
    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento);
        mcontext = getBaseContext();
        activity = this;
        res = this.getResources();
        // setUpGui must run before the click listener below is attached, because it assigns
        // backicon.
        setUpGui();

        isEvent = getIntent().getBooleanExtra("EXTRA_SESSION_ISEVENT", false);

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.listViewEvento);

        List deviceList = ListDataPumpDispositivi.getData(Constants.demo);
        // mcontext is the base context, not the activity, so the adapter inflates rows without the
        // activity's theme context.
        CustomAdapterListDevice adapter = new CustomAdapterListDevice(mcontext, R.layout.list_dispo_check, deviceList, isEvent);

        listView.setAdapter(adapter);
    }

    /**
     * Replaces the action bar content with the custom actionbar layout, then finds its title and
     * back views. The back TextView uses an icon font so its text draws as a glyph, and the title
     * uses the regular text font.
     */
    private void setUpGui() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);

        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.fasce_txView_lbltitleDispo);
        backicon = (TextView) findViewById(R.id.back);
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        backicon.setTypeface(icon);
        lblAction.setTypeface(font);
    }


}
