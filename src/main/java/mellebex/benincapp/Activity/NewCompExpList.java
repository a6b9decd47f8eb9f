package mellebex.benincapp.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Dialog.InstructionsDeviceFragment;
import mellebex.benincapp.Dialog.InstructionsDialogFragment;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;

/**
 * The "add" screen: a new hub or ProUp, a configured one to join, or a new device. Its items open
 * InstructionsDialogFragment (0 hub, 1 configured hub, 2 ProUp, 3 configured ProUp) and
 * InstructionsDeviceFragment (4 868, 5 433, 6 local, 7 485; 101/102 on a ProUp).
 */
public class NewCompExpList extends BaseActivity {

    private static final int[] CODES = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
    private static final int[] CODES_MG = new int[]{0, 1, 2, 3, InstructionsDeviceFragment.POSMGSerDev, InstructionsDeviceFragment.POSMGCab};

    TextView lblAction;
    TextView backicon;
    int[] codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comp_exp_list);
        MySocket.initInstance(this, this, false);
        setUpGui();

        // The device items follow the hub selected in Home: a ProUp has its own two kinds.
        String serial = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        HubObj hub = serial == null ? null : ExpandableListDataHubHome.getHub(serial);
        boolean hubIsMg = hub != null && hub.isMG();
        codes = hubIsMg ? CODES_MG : CODES;
        final String[] items = getResources().getStringArray(hubIsMg ? R.array.newcomp_items_mg : R.array.newcomp_items);

        ListView listView = (ListView) findViewById(R.id.listViewNewComp);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int code = codes[position];
                if (code <= 3) {
                    InstructionsDialogFragment.newInstance(items[position], NewCompExpList.this, null, code)
                            .show(getSupportFragmentManager(), "fragment_instructions");
                } else {
                    InstructionsDeviceFragment.newInstance(items[position], "", NewCompExpList.this, code)
                            .show(getSupportFragmentManager(), "fragment_instructions");
                }
            }
        });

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
        lblAction.setText(R.string.title_activity_newcomp);
        backicon = (TextView) findViewById(R.id.back);

        Typeface icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        backicon.setTypeface(icon);
        lblAction.setTypeface(font);
    }

    /**
     * Answer of the instructions for a new hub (or ProUp when isMg): opens QrCodeView.
     */
    public void onUserSelectValue(boolean value, boolean isMg) {
        if (value) {
            Intent intent = new Intent(this, QrCodeView.class);
            intent.putExtra(Constants.INTENT_ISMG, isMg);
            startActivityForResult(intent, 7);
        }
    }

    /**
     * Answer of the instructions for a configured hub (or ProUp when isMg): opens QrCodePinView.
     */
    public void onUserSelectValueHubConfigured(boolean value, boolean isMg) {
        if (value) {
            Intent intent = new Intent(this, QrCodePinView.class);
            intent.putExtra(Constants.INTENT_ISMG, isMg);
            startActivityForResult(intent, 7);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A hub set up or joined, or a device added: Home gets RESULT_OK and refreshes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
            finish();
        }
    }
}
