/*
 * Shows an info screen with an expandable list of three groups, open, security and offline mode,
 * each holding one text line from string resources; the isMg flag from the launching intent is
 * passed to the adapter. Only one group stays expanded at a time, and the first one starts open.
 * The back icon finishes the activity, and results for request code 7 are forwarded to the caller.
 */
package mellebex.benincapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincapp.List.CustomExpandableListAdapterModalita;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class Modality extends BaseActivity {
    ExpandableListView expandableListView;
    CustomExpandableListAdapterModalita expandableListAdapter;
    List<String> expandableListTitle;
    LinkedHashMap<String, List<String>> expandableListDetail;

    Context mcon;
    boolean isMg;

    TextView lblAction;
    TextView backicon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modality);

        // Defaults to false when the launching intent carries no such extra.
        isMg = getIntent().getBooleanExtra(Constants.INTENT_ISMG, false);

        mcon = this;

        // Must come before the listener below, because setUpGui assigns backicon.
        setUpGui();

        expandableViewSetUp();

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }

    private void setUpGui() {

        ActionBar ab = getSupportActionBar();

        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.actionbar);
        ab.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_modality);
        backicon = (TextView) findViewById(R.id.back);
        Typeface iconFont = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface textFont = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        backicon.setTypeface(iconFont);
        lblAction.setTypeface(textFont);
    }

    public void expandableViewSetUp() {


        final String group1 = getResources().getString(R.string.title_items_openMode);
        final String group2 = getResources().getString(R.string.title_items_securityMode);
        final String group3 = getResources().getString(R.string.title_items_offlineMode);

        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        // LinkedHashMap keeps insertion order, so the map's groups stay in the same order as
        // expandableListTitle.
        expandableListDetail = new LinkedHashMap<String, List<String>>();

        List<String> item1 = new ArrayList<String>();
        item1.add(getResources().getString(R.string.modality_txView_infoOpenMode));

        List<String> item2 = new ArrayList<String>();
        item2.add(getResources().getString(R.string.modality_txView_infoSecurityMode));

        List<String> item3 = new ArrayList<String>();
        item3.add(getResources().getString(R.string.modality_txView_infoOfflineMode));

        expandableListDetail.put(group1, item1);
        expandableListDetail.put(group2, item2);
        expandableListDetail.put(group3, item3);

        expandableListTitle = new ArrayList<String>(Arrays.asList(group1, group2, group3));

        expandableListAdapter = new CustomExpandableListAdapterModalita(this, expandableListTitle, expandableListDetail,isMg);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setGroupIndicator(null);
        // keep only one group expanded at a time
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Starts at -1, which matches no group, so the first expansion has no real group to
            // collapse.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {

                // For example, expanding group 2 while group 0 is open collapses 0 and records 2;
                // expanding the recorded group again skips the collapse.
                if (groupPosition != previousItem)
                    expandableListView.collapseGroup(previousItem);
                previousItem = groupPosition;
            }

        });
        // With three groups this always opens group 0 at start; the guard covers an adapter with
        // no groups.
        if (expandableListView.getCount() > 0) {
            expandableListView.expandGroup(0);
        }

    }

    /**
     * For request code 7, RESULT_OK or the custom code 10 is re-set as this activity's result and
     * the activity finishes; any other result code leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, null);
                finish();
            } else if (resultCode == 10) {
                setResult(10, null);
                finish();
            }
        }
    }
}
