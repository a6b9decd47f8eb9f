/*
 * Builds the screen that adds a two-channel 868 device to a hub. A ViewPager shows two
 * PlaceholderFragment tabs, one per channel, each with a name field, a category spinner, a type
 * spinner and a time row that is shown only for the first type. The activity and fragments share
 * state through static fields: onCreate fills the hub serial, pin and wired flag; the pairing
 * buttons start pairing and clear seriale and the device ids; the test buttons fetch the device
 * serial into seriale while it is -1. The check icon validates both tabs, then stores the valid
 * channels in one of three ways: in the local list in demo mode, through MySocket save commands
 * for hubs of type 0, or as JSON posted with AsyncRestAddDevice for other hubs. Each hub call runs
 * from a click handler and its result is used right away, and a successful save ends the activity
 * with RESULT_OK.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.Protocols;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.Device868Upload;
import mellebex.benincapp.Pojo.DeviceToServer;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestAddDevice;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;
import mellebex.benincapp.Utils.Validation;

import java.util.concurrent.ExecutionException;

/**
 * Holds the screen's state in static fields, so the static nested PlaceholderFragment can read and
 * write it without a reference to the activity. Because these fields are static, they outlive one
 * instance of the activity. onCreate resets res, activity, pref, is485, serialHub and pinHub, but
 * seriale, deviceId, deviceId2 and inAccoppiamento keep whatever the last screen left in the same
 * process.
 */
public class NewDisp868 extends BaseActivity {
    /**
     * Custom action bar title. Each tab's onCreateView sets its font, so it must be found in
     * setUpGui before the pager builds any tab.
     */
    static TextView lblAction;
    /**
     * Activity resources captured in onCreate. They are read by the fragments' validation and save
     * code and by the pager titles.
     */
    static Resources res;
    /**
     * Wired-hub flag from the ISWIRED intent extra, false when the extra is absent. It is passed
     * unchanged to every MySocket pairing, test and save call in this class.
     */
    static boolean is485;
    View myView;

    /**
     * Channel 1 widgets, assigned when tab 1 inflates. The validation and save code reads the
     * widgets of both tabs, so both tabs have to be inflated before the check icon is pressed.
     */
    static EditText nomeDispF1;
    static Spinner spinCat1;
    static Spinner spinCom1;
    static EditText etxtTemporized1;

    /**
     * Channel 2 widgets, assigned when tab 2 inflates. They mirror the channel 1 set.
     */
    static EditText nomeDispF2;
    static Spinner spinCat2;
    static Spinner spinCom2;
    static EditText etxtTemporized2;


    /**
     * Tab strip bound to the pager in setUpGui. Its titles come from
     * SectionsPagerAdapter.getPageTitle.
     */
    static TabLayout tabLayout;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Plus icon of the shared action bar layout, hidden on this screen.
     */
    static TextView txPlus;
    /**
     * Test buttons of tab 1 and tab 2. In demo mode they are greyed out and their handlers return
     * at once.
     */
    static TextView btnTest1;
    static TextView btnTest2;
    /**
     * Pairing buttons of tab 1 and tab 2. Both send the same pairing command and reset the same
     * shared state.
     */
    static TextView btnAccoppia;
    static TextView btnAccoppia2;
    /**
     * Hub entry looked up by serialHub when the check icon saves. Its type chooses between socket
     * and REST saving, and its pin is added to the REST URIs.
     */
    static HubObj hub;
    /**
     * This activity, stored in onCreate for the toast helpers that fragment listeners call.
     */
    static Activity activity;
    /**
     * Check icon in the action bar. Each tab's creation attaches a new save listener, so the one
     * from the most recently created tab runs. It validates and saves both channels.
     */
    static TextView checkOkicon;
    /**
     * Back icon in the action bar. Its listener finishes the activity without setting a result.
     */
    static TextView backicon;
    private static SavePreferences pref; //saved preferences
    /**
     * Serial of the paired device, -1 while none is known. A test click fills it from the hub when
     * it is -1, and a pairing click clears it. A successful socket save or two-channel REST save
     * sets it back to -1. Outside demo mode, saving is refused while it is -1.
     */
    static long seriale = -1;
    /**
     * Serial and pin of the hub being extended. They are read in onCreate and sent with every hub
     * command and REST URI.
     */
    static String serialHub;
    static String pinHub;
    /**
     * Device ids for channel 1 and channel 2, sent with each socket and REST save. Each successful
     * pairing start sets them to -1.
     */
    static int deviceId = -1;
    static int deviceId2 = -1;
    /**
     * Set false at the start of every pairing click and true once the hub accepts it. While it is
     * true, a test click refuses to run when that tab's input does not validate.
     */
    static boolean inAccoppiamento;

    /**
     * Fills the shared static state before building the UI: resources, activity, preferences, the
     * wired flag, and the hub serial and pin. The hub comes from the list entry last clicked. The
     * local hub variable shadows the static field, which stays unset until the check icon saves.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_disp868);

        res = getResources();
        activity = this;
        pref = new SavePreferences(this, getString(R.string.PrefsName));

        HubObj hub = ExpandableListDataHubHome.getHub(Constants.lastSerialClicked);
        is485 = false;

        // Any exception while reading the extra is swallowed, which leaves is485 at false.
        try {
            is485 = getIntent().getBooleanExtra("ISWIRED", false);
        } catch (Exception e) {

        }

        // Cached here so that fragment listeners can send hub commands without looking the hub up
        // again.
        serialHub = hub.getSerial();
        pinHub = hub.getPin();

        // Runs last, once the static state that the fragments read is in place.
        setUpGui();

    }


    /**
     * Returns true without inflating any menu resource, so the options menu adds no items of its
     * own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Consumes action_settings and passes every other item to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the custom action bar and the two-tab pager. The action bar views found here are
     * static and are used by the fragments' onCreateView, so this must run before any tab is
     * built.
     */
    private void setUpGui() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // setDisplayOptions with a single flag replaces the whole option set, so the bar shows the
        // custom layout inflated on the next line.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        //settaggio del titolo nell'action bar

        lblAction = ((TextView) findViewById(R.id.action_bar_title));
        lblAction.setText(R.string.title_activity_newdisp);

        // Made visible here. It acts as the save button once a fragment attaches its listener.
        checkOkicon = (TextView) findViewById(R.id.checkOk); //icona di OK
        checkOkicon.setVisibility(View.VISIBLE);

        txPlus = (TextView) findViewById(R.id.txPlus);
        txPlus.setVisibility(TextView.GONE);

        // The fragments give this back icon its font and its finishing listener.
        backicon = (TextView) findViewById(R.id.back);

        //inizializzo action bar e tablayout

        getSupportActionBar().setElevation(0);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager()); // Create the adapter that will return a fragment for each of the two sections of the activity.
        mViewPager = (ViewPager) findViewById(R.id.container); // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Binding the tabs to the pager creates one tab per adapter page, titled by getPageTitle.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);


    }

    /**
     * One tab of the pager, set up for channel 1 or channel 2 by its section number. It has no
     * instance fields: widgets and device data live in the activity's static fields, which lets
     * the check icon read both tabs at once.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Argument key for the section number, 1 or 2.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Creates a tab for the given section and passes the number through the argument bundle,
         * so it is still there when the framework re-creates the fragment.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Inflates the layout for its channel and wires up fonts, spinners, error clearing, and
         * the test and pairing buttons. It then attaches the shared back, check and tab 1 pairing
         * listeners. Every tab creation runs that final block, so the shared listeners are
         * reattached each time.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // 1 selects the channel 1 layout and 2 the channel 2 layout.
            int index = getArguments().getInt(ARG_SECTION_NUMBER);

            View rView = null;
            // Single-element arrays let the anonymous adapters and listeners below use fonts and
            // views that are only assigned inside the switch, because captured locals must be
            // effectively final.
            final Typeface[] custom_font = {null}; //font applicato alle componenti della UI
            final Typeface[] icon = {null};
            final TextView[] iconComm = new TextView[1];
            final TextView[] iconTemporized = new TextView[1];

            // Case 2 mirrors case 1 with its own widget ids and channel 2. Tab 2's pairing handler
            // is set inside its case; tab 1's is set after the switch.
            switch (index) {
                case 1:
                    rView = inflater.inflate(R.layout.fragment_canale1, container, false);
                    final View tabView1 = rView;
                    // Text font for the tab's fields, buttons and spinner items. It is also
                    // applied to the shared title label.
                    custom_font[0] = Typeface.createFromAsset(rView.getContext().getAssets(), "fonts/AvenirNextRegular.ttf");
                    final TextView iconCat = (TextView) rView.findViewById(R.id.iconCategory); //icona della categoria
                    final TextView iconType = (TextView) rView.findViewById(R.id.iconComm); //icona del tipo comunicazione
                    lblAction.setTypeface(custom_font[0]); //imposto il tipo di font sulla lblAction

                    // Loads the two icon fonts used by the icon text views of this tab.
                    icon[0] = Typeface.createFromAsset(rView.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
                    Typeface iconFont = Typeface.createFromAsset(rView.getContext().getAssets(), "fonts/iconFont.ttf");

                    TextView arrowSpinnerCat = (TextView) rView.findViewById(R.id.arrowSpinnerCat);
                    TextView arrowSpinnerComm = (TextView) rView.findViewById(R.id.arrowSpinnerComm);
                    TextView iconNomeDisp = (TextView) rView.findViewById(R.id.iconNomeDisp);
                    iconComm[0] = (TextView) rView.findViewById(R.id.iconComm);
                    btnTest1 = (TextView) rView.findViewById(R.id.btnTest);
                    iconTemporized[0] = (TextView) rView.findViewById(R.id.iconTemporized);

                    iconCat.setTypeface(iconFont); //imposto il tipo di font sulle icone
                    iconType.setTypeface(iconFont);
                    arrowSpinnerCat.setTypeface(icon[0]);
                    arrowSpinnerComm.setTypeface(icon[0]);
                    iconNomeDisp.setTypeface(icon[0]);
                    iconComm[0].setTypeface(icon[0]);
                    // The shared action bar icons get their font from whichever tab is created.
                    checkOkicon.setTypeface(icon[0]);
                    backicon.setTypeface(icon[0]);
                    btnTest1.setTypeface(custom_font[0]);

                    // Tab 1's pairing button. Its click handler is attached after the switch.
                    btnAccoppia = (TextView) rView.findViewById(R.id.btnAccoppia);
                    btnAccoppia.setTypeface(custom_font[0]);

                    btnTest1 = (TextView) rView.findViewById(R.id.btnTest);
                    btnTest1.setTypeface(custom_font[0]);

                    // Channel 1 device name. An empty name makes validateInput(1) false, so
                    // channel 1 is then left out of the save.
                    nomeDispF1 = (EditText) rView.findViewById(R.id.etxtNomeDispF1);
                    nomeDispF1.setTypeface(custom_font[0]);


                    spinCat1 = (Spinner) rView.findViewById(R.id.spinnerCat1); //collego lo spinner della categoria con quello della lista
                    spinCom1 = (Spinner) rView.findViewById(R.id.spinnerComm1); //collego lo spinner della comunicazione con quello della lista
                    // Time value for the temporized type. Its row is shown only while the type
                    // spinner is at position 0.
                    etxtTemporized1 = (EditText) rView.findViewById(R.id.etxtTemporized1);
                    etxtTemporized1.setTypeface(custom_font[0]);

                    // In demo mode, pairing and test are greyed out and disabled. Their click
                    // handlers also return early in demo.
                    if (Constants.demo) {
                        btnAccoppia.setEnabled(false);
                        btnTest1.setEnabled(false);
                        btnAccoppia.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                        btnAccoppia.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                        btnTest1.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                        btnTest1.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                    }

                    // Category adapter whose item and dropdown views are drawn in the text font.
                    // validateInput rejects position 0 with the empty-category message.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.device_categories)) {
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTypeface(custom_font[0]);
                            return v;
                        }

                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            ((TextView) v).setTypeface(custom_font[0]);
                            return v;
                        }
                    };

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCat1.setAdapter(adapter);
                    // Keeps the category icon in step with the spinner by indexing
                    // device_categories_icons. That array therefore needs an entry for each
                    // category.
                    spinCat1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            iconCat.setText(getResources().getStringArray(R.array.device_categories_icons)[position]);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Type adapter over type_868. The selected position plus one is the type code
                    // sent to the hub, so position 0 goes out as 1. Position 0 is also the
                    // temporized type that needs a time.
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_868)) {
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTypeface(custom_font[0]);
                            return v;
                        }

                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            ((TextView) v).setTypeface(custom_font[0]);
                            return v;
                        }
                    };

                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCom1.setAdapter(adapter1);

                    // Sets the type icon from type_868_icon, which must match type_868 by index,
                    // and shows the time row only for position 0.
                    spinCom1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            iconType.setText(getResources().getStringArray(R.array.type_868_icon)[position]);
                            // On the temporized type the time row appears, and the fonts of its
                            // icon and field are set each time it does.
                            if (position == 0) {
                                showLyTemp(true, tabView1);
                                iconTemporized[0].setTypeface(icon[0]);
                                etxtTemporized1.setTypeface(custom_font[0]);
                            } else
                                showLyTemp(false, tabView1);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });


                    // Starts on the first category, which validateInput rejects until the user
                    // picks another.
                    spinCat1.setSelection(0);


                    // Clears the name error as soon as the user starts editing, before the text
                    // changes.
                    nomeDispF1.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            nomeDispF1.setError(null);
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Clears the time error on the first edit in the same way.
                    etxtTemporized1.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            etxtTemporized1.setError(null);
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Tests channel 1 of the paired device. The device serial is fetched only
                    // while seriale is -1. test868 then gets the hub serial, user and pin, the
                    // device serial, the type code, the optional time, channel 1 and the wired
                    // flag.
                    btnTest1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            if (Constants.demo)
                                return;

                            Cmd.RGetDisc868 disc868 = null;
                            int optTemporized = -1;

                            // A failed validation stops the test only while a pairing is in
                            // progress; otherwise the test goes on with the current field values.
                            // Either way, validateInput marks the fields that failed.
                            if (validateInput(1) == false) {
                                if (inAccoppiamento) {
                                    Toast.makeText(v.getContext(), getString(R.string.error_EmptyAccOrField), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }


                            // The hub is asked for a device serial only when none is known yet, so
                            // repeated tests reuse the first serial found.
                            if (seriale == -1)
                                disc868 = MySocket.requireServDev(serialHub, Constants.userId, pinHub);


                            // Only a CMD_OK reply updates seriale. A null or failed reply leaves
                            // it at -1, and the click ends in the final error toast.
                            if (disc868 != null && disc868.result == Protocols.CMD_OK) {
                                seriale = disc868.serialDevice;
                            }

                            if (seriale != -1) {

                                // The time is sent only for the temporized type with a non-empty
                                // field; otherwise optTemporized stays -1. Example: position 0
                                // with text 30 sends type 1 and time 30; position 2 sends type 3
                                // and -1.
                                if (spinCom1.getSelectedItemPosition() == 0 && etxtTemporized1.getText().toString().isEmpty() == false)
                                    optTemporized = Integer.parseInt(etxtTemporized1.getText().toString());


                                Cmd.BaseResponseCommand btest = MySocket.test868(serialHub, Constants.userId, pinHub, seriale, spinCom1.getSelectedItemPosition() + 1, optTemporized, 1, is485);

                                // A CMD_KO_868 reply gets its own message. A null reply or any
                                // other result gets the generic test error.
                                if (btest == null || btest.result != Protocols.CMD_OK) {
                                    if (btest != null && btest.result == Protocols.CMD_KO_868) {
                                        UtilFunctions.sendToastError(activity, res.getString(R.string.msg_commandKo868));
                                    } else
                                        UtilFunctions.sendToastError(activity, getString(R.string.error_Test));
                                } else {
                                    // Only a CMD_OK reply to the test reaches the success toast.
                                    UtilFunctions.sendToastNormal(activity, getString(R.string.ok_Test868));
                                }

                            } else {
                                // Reached when no device serial is known, so nothing could be
                                // tested.
                                UtilFunctions.sendToastError(activity, getString(R.string.error_Test));
                            }


                        }
                    });

                    break;


                // Channel 2 tab: same structure as case 1, using tab 2 ids and channel 2 in the
                // test call, plus the handler for its own pairing button.
                case 2:
                    rView = inflater.inflate(R.layout.fragment_canale2, container, false);
                    final View tabView2 = rView;
                    custom_font[0] = Typeface.createFromAsset(rView.getContext().getAssets(), "fonts/AvenirNextRegular.ttf");
                    final TextView iconCat1 = (TextView) rView.findViewById(R.id.iconCategory); //icona della categoria
                    final TextView iconType1 = (TextView) rView.findViewById(R.id.iconComm); //icona del tipo comunicazione
                    lblAction.setTypeface(custom_font[0]); //imposto il tipo di font sulla lblAction

                    icon[0] = Typeface.createFromAsset(rView.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
                    Typeface iconFont1 = Typeface.createFromAsset(rView.getContext().getAssets(), "fonts/iconFont.ttf");

                    TextView arrowSpinnerCat1 = (TextView) rView.findViewById(R.id.arrowSpinnerCat);
                    TextView arrowSpinnerComm1 = (TextView) rView.findViewById(R.id.arrowSpinnerComm);
                    TextView iconNomeDisp1 = (TextView) rView.findViewById(R.id.iconNomeDisp);
                    iconComm[0] = (TextView) rView.findViewById(R.id.iconComm);
                    btnTest2 = (TextView) rView.findViewById(R.id.btnTest);
                    iconTemporized[0] = (TextView) rView.findViewById(R.id.iconTemporized);

                    // Tab 2's pairing button, found by its own id. Its handler is set at the end
                    // of this case.
                    btnAccoppia2 = (TextView) rView.findViewById(R.id.btnAccoppia2);
                    btnAccoppia2.setTypeface(custom_font[0]);


                    iconCat1.setTypeface(iconFont1); //imposto il tipo di font sulle icone
                    iconType1.setTypeface(iconFont1);
                    arrowSpinnerCat1.setTypeface(icon[0]);
                    arrowSpinnerComm1.setTypeface(icon[0]);
                    iconNomeDisp1.setTypeface(icon[0]);
                    iconComm[0].setTypeface(icon[0]);
                    checkOkicon.setTypeface(icon[0]);
                    backicon.setTypeface(icon[0]);
                    btnTest2.setTypeface(custom_font[0]);
                    nomeDispF2 = (EditText) rView.findViewById(R.id.etxtNomeDispF2);
                    nomeDispF2.setTypeface(custom_font[0]);

                    spinCat2 = (Spinner) rView.findViewById(R.id.spinnerCat2); //collego lo spinner della categoria con quello della lista
                    spinCom2 = (Spinner) rView.findViewById(R.id.spinnerComm2); //collego lo spinner della comunicazione con quello della lista
                    etxtTemporized2 = (EditText) rView.findViewById(R.id.etxtTemporized2);
                    etxtTemporized2.setTypeface(custom_font[0]);


                    // Demo mode disables tab 2's buttons in the same way as tab 1's.
                    if (Constants.demo) {
                        btnTest2.setEnabled(false);
                        btnTest2.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                        btnTest2.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                        btnAccoppia2.setEnabled(false);
                        btnAccoppia2.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                        btnAccoppia2.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                    }

                    // Same category adapter as tab 1. validateInput(2) rejects position 0.
                    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.device_categories)) {
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTypeface(custom_font[0]);
                            return v;
                        }

                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            ((TextView) v).setTypeface(custom_font[0]);
                            return v;
                        }
                    };
                    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCat2.setAdapter(adapter2);
                    // Keeps tab 2's category icon in step with its spinner.
                    spinCat2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            iconCat1.setText(getResources().getStringArray(R.array.device_categories_icons)[position]);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });


                    // Same type adapter as tab 1. Position plus one is the type code for channel
                    // 2.
                    ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_868)) {
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTypeface(custom_font[0]);
                            return v;
                        }

                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            ((TextView) v).setTypeface(custom_font[0]);
                            return v;
                        }
                    };
                    adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCom2.setAdapter(adapter3);

                    // Shows tab 2's time row only for type position 0.
                    spinCom2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            iconType1.setText(getResources().getStringArray(R.array.type_868_icon)[position]);
                            if (position == 0) {
                                showLyTemp(true, tabView2);
                                iconTemporized[0].setTypeface(icon[0]);
                                etxtTemporized2.setTypeface(custom_font[0]);
                            } else
                                showLyTemp(false, tabView2);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });


                    // Starts tab 2 on the first category, which validateInput(2) rejects.
                    spinCat2.setSelection(0);


                    // Clears tab 2's time error on the first edit.
                    etxtTemporized2.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            etxtTemporized2.setError(null);
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Clears tab 2's name error on the first edit.
                    nomeDispF2.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            nomeDispF2.setError(null);
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });


                    // Same flow as the channel 1 test, but it checks validateInput(2), reads tab
                    // 2's type and time, and passes channel 2.
                    btnTest2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            if (Constants.demo)
                                return;

                            Cmd.RGetDisc868 disc868 = null;
                            int optTemporized = -1;
                            if (validateInput(2) == false) {
                                if (inAccoppiamento) {
                                    Toast.makeText(v.getContext(), getString(R.string.error_EmptyAccOrField), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            if (seriale == -1) {
                                disc868 = MySocket.requireServDev(serialHub, Constants.userId, pinHub);
                            }

                            if (disc868 != null && disc868.result == Protocols.CMD_OK) {
                                seriale = disc868.serialDevice;
                            }

                            if (seriale != -1) {

                                // An empty time field is skipped before parsing. Example: type
                                // position 0 with an empty time field sends -1.
                                if (spinCom2.getSelectedItemPosition() == 0 && etxtTemporized2.getText().toString().isEmpty() == false)
                                    optTemporized = Integer.parseInt(etxtTemporized2.getText().toString());

                                Cmd.BaseResponseCommand btest = MySocket.test868(serialHub, Constants.userId, pinHub, seriale, spinCom2.getSelectedItemPosition() + 1, optTemporized, 2, is485);

                                if (btest == null || btest.result != Protocols.CMD_OK) {
                                    if (btest != null && btest.result == Protocols.CMD_KO_868)
                                        UtilFunctions.sendToastError(activity, res.getString(R.string.msg_commandKo868));
                                    else
                                        UtilFunctions.sendToastError(activity, getString(R.string.error_Test));
                                } else {
                                    UtilFunctions.sendToastNormal(activity, getString(R.string.ok_Test868));
                                }

                            } else {
                                UtilFunctions.sendToastError(activity, getString(R.string.error_Test));
                            }


                        }
                    });
                    // Starts pairing from tab 2, exactly like tab 1's button. seriale and
                    // inAccoppiamento are cleared first, so a failed start leaves neither a serial
                    // nor the pairing flag.
                    btnAccoppia2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (Constants.demo)
                                return;

                            seriale = -1;
                            inAccoppiamento = false;
                            // Asks the hub to start 868 pairing. Only a CMD_OK reply counts as
                            // started.
                            Cmd.RAcc868 rAcc868 = MySocket.accoppia868(serialHub, Constants.userId, pinHub, is485);


                            if (rAcc868 == null || rAcc868.result != Protocols.CMD_OK)
                                UtilFunctions.sendToastError(activity, getString(R.string.error_StartAcc));
                            else {
                                // Success turns on the test-time validation check. It also drops
                                // the previous device ids, so a save right after sends -1 for
                                // both.
                                inAccoppiamento = true;
                                UtilFunctions.sendToastNormal(activity, getString(R.string.newdisp_message_okStartAcc868));
                                deviceId = -1;
                                deviceId2 = -1;
                            }
                        }
                    });

                    break;
            }


            // Shared back icon. Finishing without setResult leaves the caller with the default
            // canceled result.
            backicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    getActivity().finish();
                }
            });

            // Save handler shared by both tabs. It validates both tabs and reports an error when
            // no channel is usable or no device serial is known. It then stores the valid channels
            // in the local demo list, through MySocket save commands for hubs of type 0, or with
            // REST posts for other hubs.
            checkOkicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean sendFirst = false;
                    boolean sendSecond = false;

                    // Both checks run so that field errors show on both tabs. validateInput(1) is
                    // true when tab 1 has a name, a needed time and a category, and tab 2 is
                    // either unnamed or has a name and needed time; validateInput(2) is the
                    // reverse. Example: tab 1 complete and tab 2 empty gives sendFirst true and
                    // sendSecond false.
                    sendFirst = validateInput(1);
                    sendSecond = validateInput(2);

                    // With no usable channel, the message depends on seriale. No serial outside
                    // demo mode asks for pairing first, and a known serial reports empty fields.
                    // In demo mode with seriale -1, only the field errors show.
                    if (!sendFirst && !sendSecond) {
                        if (seriale == -1 && !Constants.demo)
                            UtilFunctions.sendToastError(activity, res.getString(R.string.error_EmptyAcc));
                        else if (seriale != -1) {
                            UtilFunctions.sendToastError(activity, res.getString(R.string.error_empty868));
                        }

                    } else if (seriale == -1 && !Constants.demo) {
                        // Valid names but no device found by pairing and test: nothing to save.
                        UtilFunctions.sendToastError(activity, res.getString(R.string.error_EmptyAcc));
                    } else {

                        // The static hub is refreshed from serialHub here. Its type and pin steer
                        // the save below.
                        hub = ExpandableListDataHubHome.getHub(serialHub);

                        // Demo mode stores the channels only in the local list and finishes at
                        // once.
                        if (Constants.demo) {
                            DispoObj dispo = null;
                            String strPerTemporized = "";
                            int temporized = -1;
                            // One free id from the list is used for the DispoObj of both channels.
                            int idDevice = ExpandableListDataHubHome.getFreeDevId(serialHub);

                            if (sendFirst) {
                                // Here the time field is read whatever type is selected; an empty
                                // field becomes -1.
                                strPerTemporized = etxtTemporized1.getText().toString();
                                temporized = (strPerTemporized.isEmpty()) ? -1 : Integer.parseInt(strPerTemporized);

                                // The DispoObj gets the id twice, the tab number, the category
                                // position, a constant 2, the raw type position (not plus one) and
                                // the time.
                                dispo = new DispoObj(idDevice, nomeDispF1.getText().toString(), idDevice, 1, spinCat1.getSelectedItemPosition(), 2, spinCom1.getSelectedItemPosition(), temporized);
                                ExpandableListDataHubHome.addDispositivo(dispo, serialHub);
                            }
                            if (sendSecond) {
                                strPerTemporized = etxtTemporized2.getText().toString();
                                temporized = (strPerTemporized.isEmpty()) ? -1 : Integer.parseInt(strPerTemporized);

                                dispo = new DispoObj(idDevice, nomeDispF2.getText().toString(), idDevice, 2, spinCat2.getSelectedItemPosition(), 2, spinCom2.getSelectedItemPosition(), temporized);
                                ExpandableListDataHubHome.addDispositivo(dispo, serialHub);
                            }
                            // Demo saves end with RESULT_OK and no data, like the real saves.
                            getActivity().setResult(RESULT_OK, null);
                            getActivity().finish();
                        } else {
                            // Hubs of type 0 save through MySocket; every other type goes through
                            // the REST service.
                            if (hub.getTypeHub() == 0) {
                                Cmd.RSave868 rSave868 = null;
                                // Only the temporized type (position 0) carries its time; a hidden one is left out.
                                String strTemporized1 = spinCom1.getSelectedItemPosition() == 0 ? etxtTemporized1.getText().toString() : "";
                                String strTemporized2 = spinCom2.getSelectedItemPosition() == 0 ? etxtTemporized2.getText().toString() : "";

                                // With both channels valid, one save868 call carries both names,
                                // type codes, times, categories and device ids. Example: tab 1
                                // temporized with time 30 and tab 2 at type position 1 send types
                                // 1 and 2 and times 30 and -1.
                                if (sendFirst && sendSecond) {
                                    rSave868 = MySocket.save868(serialHub, Constants.userId, pinHub, seriale, nomeDispF1.getText().toString(), nomeDispF2.getText().toString(), spinCom1.getSelectedItemPosition() + 1, spinCom2.getSelectedItemPosition() + 1, (strTemporized1.isEmpty()) ? -1 : Integer.parseInt(strTemporized1), (strTemporized2.isEmpty()) ? -1 : Integer.parseInt(strTemporized2), spinCat1.getSelectedItemPosition(), spinCat2.getSelectedItemPosition(), deviceId, deviceId2, is485);
                                } else if (sendFirst) {
                                    // Single-channel save. The second argument names the channel
                                    // (1 here, 2 in the next branch), and only that channel's
                                    // fields and device id are sent.
                                    rSave868 = MySocket.save868_single(serialHub, 1, Constants.userId, pinHub, seriale, nomeDispF1.getText().toString(), spinCom1.getSelectedItemPosition() + 1, (strTemporized1.isEmpty()) ? -1 : Integer.parseInt(strTemporized1), spinCat1.getSelectedItemPosition(), deviceId, is485);
                                } else if (sendSecond) {
                                    rSave868 = MySocket.save868_single(serialHub, 2, Constants.userId, pinHub, seriale, nomeDispF2.getText().toString(), spinCom2.getSelectedItemPosition() + 1, (strTemporized2.isEmpty()) ? -1 : Integer.parseInt(strTemporized2), spinCat2.getSelectedItemPosition(), deviceId2, is485);
                                }

                                // A null reply or any result other than CMD_OK keeps the screen
                                // open, so the user can retry.
                                if (rSave868 == null || rSave868.result != Protocols.CMD_OK)
                                    UtilFunctions.sendToastError(activity, getString(R.string.error_Save868));
                                else {
                                    // Flags the hub list for a refresh before returning RESULT_OK.
                                    ExpandableListDataHubHome.requestUpdate = true;
                                    getActivity().setResult(RESULT_OK, null);
                                    getActivity().finish();
                                    // Cleared after finishing, so a later screen in the same
                                    // process does not reuse this device's serial.
                                    seriale = -1;
                                }
                            } else {

                                // As in the socket save, only the temporized type carries its time.
                                String strTemporized1 = spinCom1.getSelectedItemPosition() == 0 ? etxtTemporized1.getText().toString() : "";
                                String strTemporized2 = spinCom2.getSelectedItemPosition() == 0 ? etxtTemporized2.getText().toString() : "";
                                // REST save of both channels in one Device868Upload body, posted
                                // to the 868 endpoint for serialHub.
                                if (sendFirst && sendSecond) {

                                    //Add fwver
                                    Device868Upload device = new Device868Upload();
                                    // The device serial is sent as a decimal string.
                                    device.setSerial(String.valueOf(seriale));
                                    device.setFwVer("");

                                    // Per-channel fields use the same encoding as the socket save:
                                    // the type code is position plus one, and the time is -1 when
                                    // not temporized or empty.
                                    device.setIdDevc1(deviceId);
                                    device.setNamec1(nomeDispF1.getText().toString());
                                    device.setCatc1(spinCat1.getSelectedItemPosition());
                                    device.setTimec1((strTemporized1.isEmpty()) ? -1 : Integer.parseInt(strTemporized1));
                                    device.setTypec1(spinCom1.getSelectedItemPosition() + 1);

                                    device.setIdDevc2(deviceId2);
                                    device.setNamec2(nomeDispF2.getText().toString());
                                    device.setCatc2(spinCat2.getSelectedItemPosition());
                                    device.setTimec2((strTemporized2.isEmpty()) ? -1 : Integer.parseInt(strTemporized2));
                                    device.setTypec2(spinCom2.getSelectedItemPosition() + 1);

                                    // Built with the fragment's context cast to an Activity. The
                                    // task runs with the URI and the JSON body as its two
                                    // parameters.
                                    AsyncRestAddDevice deviceServer = new AsyncRestAddDevice((Activity) getContext());

                                    // The URI is the web service base, then the 868 add path, then
                                    // the hub serial as a path segment.
                                    String uri = res.getString(R.string.uriWebService) + res.getString(R.string.uri_AddDevice868) + "/" + serialHub;

                                    // The pin is added as a query parameter only when the hub has
                                    // one.
                                    if (!hub.getPin().isEmpty()) {
                                        uri += "?pin=" + hub.getPin();
                                    }

                                    String body = new Gson().toJson(device);
                                    // Starts as false, so an interrupted or failed task counts as
                                    // a failed upload.
                                    String result = "false";
                                    try {
                                        // get() blocks this click handler until the task returns
                                        // its result string.
                                        result = deviceServer.execute(uri, body).get();
                                    } catch (InterruptedException e) {
                                        // Both exceptions are only logged, when logging is on. The
                                        // result stays false and the error toast follows.
                                        if (Constants._LOG)
                                            Log.d("beninca", e.toString());
                                    } catch (ExecutionException e) {
                                        if (Constants._LOG)
                                            Log.d("beninca", e.toString());
                                    }

                                    // Only the exact string true counts as success.
                                    if (result.equals("true") == false) {//se l'invio ha avuto esito negativo
                                        UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_newDisp)); //viene emesso un messaggio di errore

                                    } else {
                                        // seriale is cleared before finishing, as in the socket
                                        // path.
                                        seriale = -1;
                                        getActivity().setResult(RESULT_OK, null);
                                        getActivity().finish();
                                    }

                                } else {

                                    // Exactly one tab is valid here, because the both-valid case
                                    // was handled above. Its channel is sent as a DeviceToServer
                                    // to the generic add-device endpoint.
                                    DeviceToServer deviceToServer = null;
                                    DeviceToServer deviceToServer2 = null;
                                    String strJson1 = null;
                                    String strJson2 = null;

                                    // Serial of the hub at the list entry last clicked, used as the
                                    // path segment of the add-device URI.
                                    String hubSerial = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);

                                    try {
                                        // Channel 1 body: device id, serial, name, category, type
                                        // device id 2, channel 1, and the type code as param1.
                                        if (sendFirst) {
                                            deviceToServer = new DeviceToServer();
                                            Gson gson = new Gson();
                                            deviceToServer.setDeviceId(deviceId);
                                            deviceToServer.setSerial(String.valueOf(seriale));
                                            deviceToServer.setNameDevice(nomeDispF1.getText().toString());
                                            deviceToServer.setIdCategory(spinCat1.getSelectedItemPosition());
                                            deviceToServer.setTypeDeviceId(2);
                                            deviceToServer.setCanale(1);
                                            deviceToServer.setParam1(String.valueOf(spinCom1.getSelectedItemPosition() + 1));

                                            // param2 holds the time text and is set only for the
                                            // temporized type; for other types it is not set.
                                            if (spinCom1.getSelectedItemPosition() == 0) {
                                                deviceToServer.setParam2(etxtTemporized1.getText().toString());
                                            }
                                            strJson1 = gson.toJson(deviceToServer);
                                        }

                                        // Channel 2 body, built the same way with tab 2's fields
                                        // and channel 2.
                                        if (sendSecond) {
                                            deviceToServer2 = new DeviceToServer();
                                            Gson gson = new Gson();
                                            deviceToServer2.setDeviceId(deviceId2);
                                            deviceToServer2.setSerial(String.valueOf(seriale));
                                            deviceToServer2.setNameDevice(nomeDispF2.getText().toString());
                                            deviceToServer2.setIdCategory(spinCat2.getSelectedItemPosition());
                                            deviceToServer2.setTypeDeviceId(2);
                                            deviceToServer2.setCanale(2);
                                            deviceToServer2.setParam1(String.valueOf(spinCom2.getSelectedItemPosition() + 1));

                                            if (spinCom2.getSelectedItemPosition() == 0) {
                                                deviceToServer2.setParam2(etxtTemporized2.getText().toString());
                                            }
                                            strJson2 = gson.toJson(deviceToServer2);
                                        }

                                        if (strJson1 == null && strJson2 == null) {
                                            UtilFunctions.sendToastError(activity, res.getString(R.string.error_empty868));
                                        } else {
                                            String result = "false";

                                            boolean flagOk1 = false;
                                            boolean flagOk2 = false;

                                            // Unlike the two-channel upload, this URI uses the
                                            // generic add-device path and the hub serial taken
                                            // from the last clicked list entry.
                                            String uri = res.getString(R.string.uriWebService) + res.getString(R.string.uri_AddDevice) + "/" + hubSerial;
                                            if (!hub.getPin().isEmpty()) {
                                                uri += "?pin=" + hub.getPin();
                                            }

                                            // Each built body is posted on its own. A failed post
                                            // shows the error toast without stopping the other
                                            // post.
                                            if (strJson1 != null) {
                                                AsyncRestAddDevice deviceServer = new AsyncRestAddDevice((Activity) getContext());
                                                // Blocks until the task finishes; any exception here
                                                // is handled by the catch below.
                                                result = deviceServer.execute(uri, strJson1).get();

                                                if (result.equals("true") == false) {//se l'invio ha avuto esito negativo
                                                    UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_newDisp)); //viene emesso un messaggio di errore
                                                } else
                                                    flagOk1 = true;

                                            }

                                            if (strJson2 != null) {
                                                AsyncRestAddDevice deviceServer = new AsyncRestAddDevice((Activity) getContext());
                                                result = deviceServer.execute(uri, strJson2).get();

                                                if (result.equals("true") == false) {//se l'invio ha avuto esito negativo
                                                    UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_newDisp)); //viene emesso un messaggio di errore
                                                } else
                                                    flagOk2 = true;

                                            }
                                            // The activity finishes with RESULT_OK when any posted
                                            // body succeeded; otherwise the screen stays open.
                                            if ((strJson1 != null && flagOk1) || (strJson2 != null && flagOk2)) {
                                                getActivity().setResult(RESULT_OK, null);
                                                getActivity().finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any exception while building or posting, including those
                                        // thrown by get(), is logged when logging is on and
                                        // reported with the generic add-device error.
                                        if (Constants._LOG)
                                            Log.d("beninca", e.toString());
                                        UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_newDisp));
                                    }
                                }
                            }
                        }
                    }
                }
            });

            // Tab 1's pairing handler, attached after the switch through the static btnAccoppia,
            // so tab 1's view must already exist. When tab 2 is created later, this reattaches the
            // same handler to tab 1's button.
            btnAccoppia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Constants.demo)
                        return;

                    // Clears the old serial and pairing flag before asking, so a failed start
                    // leaves neither behind.
                    seriale = -1;
                    inAccoppiamento = false;
                    Cmd.RAcc868 rAcc868 = MySocket.accoppia868(serialHub, Constants.userId, pinHub, is485);

                    if (rAcc868 == null || rAcc868.result != Protocols.CMD_OK)
                        UtilFunctions.sendToastError(activity, getString(R.string.error_StartAcc));
                    else {
                        // On success the test-time check is turned on and both device ids go back
                        // to -1.
                        inAccoppiamento = true;
                        UtilFunctions.sendToastNormal(activity, getString(R.string.newdisp_message_okStartAcc868));
                        deviceId = -1;
                        deviceId2 = -1;
                    }

                }
            });


            // The inflated tab layout for section 1 or 2.
            return rView;
        }

        /**
         * Shows or hides both time rows of one tab's view together. It does nothing if either row
         * is missing from that layout.
         */
        private void showLyTemp(boolean show, View rView) {
            LinearLayout lyTemp = (LinearLayout) rView.findViewById(R.id.lyTemporized);
            LinearLayout lyTemp2 = (LinearLayout) rView.findViewById(R.id.lyTemporized2);

            if (lyTemp != null && lyTemp2 != null) {

                if (show) {
                    lyTemp.setVisibility(LinearLayout.VISIBLE);
                    lyTemp2.setVisibility(LinearLayout.VISIBLE);
                } else {
                    lyTemp.setVisibility(LinearLayout.GONE);
                    lyTemp2.setVisibility(LinearLayout.GONE);
                }
            }
        }

        /**
         * Returns whether the given tab can be saved and marks the failing fields. A tab passes
         * when its checkTab accepts it and its category is not at position 0. If the other tab has
         * a name, the other tab must pass its checkTab as well. Any index other than 1 or 2
         * returns true.
         */
        public boolean validateInput(int index) {
            boolean sendOk = false;
            switch (index) {
                case 1:
                    sendOk = checkTab1();
                    // The other tab is checked only when this one passed and the other tab has a
                    // name, so an unnamed other tab does not block this one.
                    if (sendOk == true && nomeDispF2.getText().toString() != null && nomeDispF2.getText().toString().isEmpty() == false) {
                        sendOk = (sendOk && checkTab2());
                    }
                    // The category check runs even after a failed name check, so both errors can
                    // show. Example: an empty name and category 0 mark both the name field and the
                    // spinner and return false.
                    if (spinCat1.getSelectedItemPosition() == 0) {
                        Validation.setSpinnerError(spinCat1, res.getString(R.string.error_EmptyCategory)); //...se l'elemento selezionato non è valido allora viene impostato un messaggio di errore per la spinner categorie
                        return false;
                    }
                    break;
                case 2:
                    sendOk = checkTab2();
                    if (sendOk == true && nomeDispF1.getText().toString() != null && nomeDispF1.getText().toString().isEmpty() == false) {
                        sendOk = (sendOk && checkTab1());
                    }
                    if (spinCat2.getSelectedItemPosition() == 0) {
                        Validation.setSpinnerError(spinCat2, res.getString(R.string.error_EmptyCategory)); //...se l'elemento selezionato non è valido allora viene impostato un messaggio di errore per la spinner categorie
                        return false;
                    }
                    break;
                // Indexes other than 1 and 2 pass without any check.
                default:
                    return true;
            }

            // Reached only with a category set, so the result is that of the name and time checks.
            return sendOk;
        }


        /**
         * Checks tab 2's name and, for the temporized type, its time. Both checks run in turn, so
         * each empty field gets its own error.
         */
        private boolean checkTab2() {
            boolean sendReturn = false;

            String strNomedispo2 = nomeDispF2.getText().toString();
            if (strNomedispo2 == null || nomeDispF2.getText().toString().equals("")) { //viene controllato se la stringa è nulla o vuota e...
                nomeDispF2.setError(res.getString(R.string.signup_message_errorEmpty)); //...viene assegnato il messaggio di errore alla edittext di inserimento del nome
                sendReturn = false;
            } else {
                sendReturn = true;
            }

            // Example: type position 0 with a name but an empty time returns false and marks only
            // the time field.
            if (spinCom2.getSelectedItemPosition() == 0) {//Se è stato selezionato Temporizzato
                String temp = etxtTemporized2.getText().toString();
                if (temp.isEmpty()) {//Controllo che sia stato inserito un tempo
                    etxtTemporized2.setError(res.getString(R.string.signup_message_errorEmpty)); //...viene assegnato il messaggio di errore alla edittext di inserimento del tempo
                    sendReturn = false;
                }
            }

            return sendReturn;
        }

        /**
         * Same checks as checkTab2, applied to tab 1's name, type and time fields.
         */
        private boolean checkTab1() {
            boolean sendReturn = false;

            String strNomeDispo1 = nomeDispF1.getText().toString(); //salvo in un variabile appositia il contenuto della edittext del nome della stringa
            if (strNomeDispo1 == null || nomeDispF1.getText().toString().equals("")) { //viene controllato se la stringa è nulla o vuota e...
                nomeDispF1.setError(res.getString(R.string.signup_message_errorEmpty)); //...viene assegnato il messaggio di errore alla edittext di inserimento del nome
                sendReturn = false;
            } else {
                sendReturn = true;
            }

            if (spinCom1.getSelectedItemPosition() == 0) {//Se è stato selezionato Temporizzato
                String temp = etxtTemporized1.getText().toString();
                if (temp.isEmpty()) {//Controllo che sia stato inserito un tempo
                    etxtTemporized1.setError(res.getString(R.string.signup_message_errorEmpty)); //...viene assegnato il messaggio di errore alla edittext di inserimento del tempo
                    sendReturn = false;
                }
            }
            return sendReturn;
        }

    }

    /**
     * Pager adapter for the two channel tabs. It is an inner class and reads the activity's static
     * res for the titles.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        /**
         * Maps pager positions 0 and 1 to section numbers 1 and 2, which onCreateView uses to pick
         * the channel layout.
         */
        @Override
        public Fragment getItem(int position) {

            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * Two pages, one per channel.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.

            return 2;
        }

        /**
         * Tab titles for the two pages, taken from resources.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return res.getString(R.string.title_tab1_newdisp);
                case 1:
                    return res.getString(R.string.title_tab2_newdisp);

            }
            // Positions outside 0 and 1 get no title.
            return null;
        }
    }

}
