/*
 * Screen for adding up to two local channels to the hub chosen earlier, one pager tab per channel,
 * each with a name field, a category spinner, a command spinner and a time field that is shown
 * only for the first command. onCreate reads the hub serial and pin, then setUpGui builds the
 * action bar and a two-page pager whose pages store their views in static fields, so validation
 * and saving can read both channels from either page. The confirm icon validates both channels and
 * saves the valid ones: into the in-memory list in demo mode, by socket commands for a hub of type
 * 0, or by JSON posts to the web service otherwise. Each tab's test button sends a socket test for
 * its channel. A successful save sets RESULT_OK and finishes; a failure shows an error toast and
 * keeps the screen open.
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

public class NewDispLocal extends BaseActivity {
    /**
     * Current activity, set in onCreate; the fragment click handlers pass it to the toast helpers.
     */
    static Activity activity;
    private static SavePreferences pref;
    /**
     * The {@link FragmentPagerAdapter} that provides the fragments
     * for each of the sections.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Name fields of channel 1 and 2, assigned by each page's onCreateView. Validation and saving
     * read both from either page, so both must have been assigned before a confirm click reaches
     * them.
     */
    static EditText nomeDispF1;
    static EditText nomeDispF2;

    /**
     * Time fields; their text counts only while the matching command spinner is on position 0, and
     * an empty text becomes -1 wherever a number is sent.
     */
    static EditText etxtTemporized1;
    static EditText etxtTemporized2;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    static TabLayout tabLayout;

    /**
     * Pairing buttons; each page disables and greys its own button and attaches no click listener
     * to it in this class.
     */
    static TextView btnAccoppia;
    static TextView btnAccoppia2;

    /**
     * Hub serial and pin taken in onCreate and used by every socket call and remote URL. The
     * static hub is filled only when the confirm icon is clicked, by looking up serialHub again.
     */
    static String serialHub;
    static HubObj hub;
    static String pinHub;

    /**
     * Category and command spinners per channel. The category position is sent as is, the command
     * position plus one, so command position 0 is sent as type 1.
     */
    static Spinner spinCom1;
    static Spinner spinCat1;

    static Spinner spinCom2;
    static Spinner spinCat2;

    /**
     * Shared Resources, set in onCreate before the pager exists, because getPageTitle and the
     * static fragment read strings through it.
     */
    static Resources res;

    View myView;
    /**
     * Serial put into the remote payloads; starts at -1 and is set back to -1 after a successful
     * save. When neither channel validates, -1 outside demo mode shows the pairing toast and any
     * other value the empty-channel toast.
     */
    static long seriale = -1;

    static int deviceId = -1;
    static int deviceId2 = -1;

    /**
     * Action-bar views looked up in setUpGui. The pages set their fonts and attach the back and
     * confirm listeners to them, so they must be assigned before the pager creates any page.
     */
    static TextView lblAction;
    static TextView checkOkicon;
    static TextView backicon;
    static TextView btnTest1;
    static TextView btnTest2;
    static TextView txPlus;

    static boolean inAccoppiamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_disp868);

        // res and activity are set before setUpGui, since setUpGui attaches the pager adapter, and
        // its titles and pages read both.
        res = getResources();
        activity = this;

        pref = new SavePreferences(this, getString(R.string.PrefsName));

        // This local hub only supplies serial and pin; it leaves the static hub field untouched.
        HubObj hub = ExpandableListDataHubHome.getHub(Constants.lastSerialClicked);
        serialHub = hub.getSerial();
        pinHub = hub.getPin();

        setUpGui();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; every other item goes to the base class.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Metodo per l'aggiornamento della GUI
     */
    private void setUpGui() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        // Black action-bar background; setElevation(0) below removes the bar's shadow.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        // The title, confirm, plus and back views are looked up after setCustomView, so the custom
        // bar layout is in place when they are searched.
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_newdisp);

        checkOkicon = (TextView) findViewById(R.id.checkOk);
        // The confirm icon is shown and the plus icon hidden for this screen; the confirm icon's
        // click listener is attached by the pages.
        checkOkicon.setVisibility(View.VISIBLE);

        txPlus = (TextView) findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);

        backicon = (TextView) findViewById(R.id.back);

        getSupportActionBar().setElevation(0);

        // Create the adapter that will return a fragment for each of the two
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // The adapter is attached last, so every static view the pages touch has been assigned
        // before the first page can be built.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab strip takes its labels from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added to the menu; returning true only lets the menu be shown.
        return true;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page positions 0 and 1 become section numbers 1 and 2, which onCreateView uses to choose
         * the channel layout.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the channel-1 title and 1 the channel-2 title; any other position
            // yields no title.
            switch (position){
                case 0:
                    return res.getString(R.string.title_tab1_newdisp);
                case 1:
                    return res.getString(R.string.title_tab2_newdisp);
            }
            return null;
        }

        /**
         * Two pages, one per channel.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Empty public constructor so the framework can recreate the fragment; the section number
         * travels in the arguments instead.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments Bundle, which the framework keeps with
            // the fragment, so onCreateView can still read it after the fragment is recreated.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Section 1 builds channel 1 and any other number builds channel 2. Each branch assigns
         * its channel's static fields, styles the views, fills the spinners and wires the test
         * button; after the switch both pages attach the same back and confirm listeners.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // Switch between the 2 sections of the pager
            final View rootView;
            switch(getArguments().getInt(ARG_SECTION_NUMBER)){
                case 1:
                    rootView = inflater.inflate(R.layout.fragment_canale1, container, false);
                    // The fonts are loaded from assets each time a page view is created.
                    final Typeface customFont = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/AvenirNextRegular.ttf");

                    final TextView iconCat = (TextView)rootView.findViewById(R.id.iconCategory);
                    final TextView iconType = (TextView)rootView.findViewById(R.id.iconComm);

                    // The action-bar title is given the text font by whichever page is built.
                    lblAction.setTypeface(customFont);

                    Typeface fontAwesome = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
                    Typeface iconFont = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/iconFont.ttf");

                    TextView arrowSpinnerCat = (TextView)rootView.findViewById(R.id.arrowSpinnerCat);
                    TextView arrowSpinnerComm = (TextView)rootView.findViewById(R.id.arrowSpinnerComm);
                    TextView iconNomeDisp  = (TextView)rootView.findViewById(R.id.iconNomeDisp);
                    TextView iconCommIcon  = (TextView)rootView.findViewById(R.id.iconComm);
                    btnTest1  = (TextView)rootView.findViewById(R.id.btnTest);
                    final TextView iconTemporized  = (TextView)rootView.findViewById(R.id.iconTemporized);

                    iconCat.setTypeface(iconFont);
                    iconType.setTypeface(iconFont);

                    arrowSpinnerCat.setTypeface(fontAwesome);
                    arrowSpinnerComm.setTypeface(fontAwesome);
                    iconNomeDisp.setTypeface(fontAwesome);
                    iconCommIcon.setTypeface(fontAwesome);
                    // The shared confirm and back icons get the icon font from this page as well.
                    checkOkicon.setTypeface(fontAwesome);
                    backicon.setTypeface(fontAwesome);

                    btnTest1.setTypeface(customFont);

                    btnAccoppia = (TextView) rootView.findViewById(R.id.btnAccoppia);
                    btnAccoppia.setTypeface(customFont);

                    btnTest1 = (TextView) rootView.findViewById(R.id.btnTest);
                    btnTest1.setTypeface(customFont);

                    nomeDispF1 = (EditText) rootView.findViewById(R.id.etxtNomeDispF1);
                    nomeDispF1.setTypeface(customFont);

                    spinCat1 = (Spinner) rootView.findViewById(R.id.spinnerCat1);
                    spinCom1 = (Spinner) rootView.findViewById(R.id.spinnerComm1);

                    etxtTemporized1 = (EditText) rootView.findViewById(R.id.etxtTemporized1);
                    etxtTemporized1.setTypeface(customFont);

                    // Pairing starts disabled and greyed, and nothing in this class enables it
                    // again.
                    btnAccoppia.setEnabled(false);
                    btnAccoppia.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                    btnAccoppia.setTextColor(getResources().getColor(R.color.colorTextDisabled));

                    // In demo mode the test button is greyed and disabled; its click handler also
                    // checks demo, so no test command is sent in that mode either way.
                    if(Constants.demo){
                        btnTest1.setEnabled(false);
                        btnTest1.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                        btnTest1.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                    }

                    // getView and getDropDownView are overridden only to apply the text font to
                    // the collapsed row and to each drop-down row; the cast holds because the
                    // stock simple spinner layouts are single TextViews.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                            android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.device_categories)){
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTypeface(customFont);
                            return v;
                        }

                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            ((TextView) v).setTypeface(customFont);
                            return v;
                        }
                    };

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCat1.setAdapter(adapter);
                    // The category icon is taken from a parallel array: index n of
                    // device_categories_icons belongs to index n of device_categories, so both
                    // arrays must keep the same order and length.
                    spinCat1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            //Icona categoria
                            String[] cat_icon = getResources().getStringArray(R.array.device_categories_icons);
                            iconCat.setText(cat_icon[position]);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    //Comando spinner
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(),
                            android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_868)){
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTypeface(customFont);
                            return v;
                        }

                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            ((TextView) v).setTypeface(customFont);
                            return v;
                        }
                    };
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCom1.setAdapter(adapter1);
                    // The command icon comes from type_868_icon, indexed in parallel with
                    // type_868. Position 0 is the timed command: it shows the time layout and
                    // applies its fonts; any other position hides it.
                    spinCom1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String[] type_icons = getResources().getStringArray(R.array.type_868_icon);
                            iconType.setText(type_icons[position]);
                            if(position == 0){
                                showLyTemp(true, rootView);
                                iconTemporized.setTypeface(fontAwesome);
                                etxtTemporized1.setTypeface(customFont);
                            }
                            else {
                                showLyTemp(false, rootView);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    //Setta Spinner a zero
                    spinCat1.setSelection(0);

                    // Any edit clears the error mark set by validation, so a mark lasts only until
                    // the user types in the field.
                    nomeDispF1.addTextChangedListener(new TextWatcher(){

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                            nomeDispF1.setError(null);
                        }
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                    });

                    // Likewise, typing in the time field clears its error mark.
                    etxtTemporized1.addTextChangedListener(new TextWatcher(){

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                            etxtTemporized1.setError(null);
                        }
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                    });



                    // Test for channel 1. After validation the time is read only for command
                    // position 0 with non-empty text, else -1. Example: command position 0 with
                    // text 30 sends type 1 and time 30; position 2 sends type 3 and -1. The last
                    // argument names channel 1.
                    btnTest1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!Constants.demo) {
                                if(validateInput(1)){
                                    int temporized = -1;
                                    if (spinCom1.getSelectedItemPosition() == 0 && !etxtTemporized1.getText().toString().isEmpty()) {
                                        temporized = Integer.parseInt(etxtTemporized1.getText().toString());
                                    }
                                    Cmd.BaseResponseCommand r = MySocket.testLocal(serialHub, Constants.userId, pinHub, spinCom1.getSelectedItemPosition()+1, temporized, 1);
                                    // A null reply and any result other than CMD_OK both count as
                                    // a failed test.
                                    if(r != null && r.result==Protocols.CMD_OK){
                                        UtilFunctions.sendToastNormal(activity, getString(R.string.ok_TestLocal));
                                    }
                                    else{
                                        UtilFunctions.sendToastError(activity, getString(R.string.error_Test));
                                    }
                                }
                                else {
                                    // Validation failed: the field errors are already marked, and
                                    // this toast adds a short notice.
                                    Toast.makeText(v.getContext(), getString(R.string.error_EmptyAccOrField), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    break;

                // Section 2 and any other number: the same setup as channel 1, with the channel-2
                // layout, fields and spinners. The name and time watchers are attached in the
                // opposite order, which does not change their effect.
                default:
                    rootView = inflater.inflate(R.layout.fragment_canale2, container, false);
                    final Typeface customFont2 = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/AvenirNextRegular.ttf");

                    final TextView iconCat2 = (TextView)rootView.findViewById(R.id.iconCategory);
                    final TextView iconType2 = (TextView)rootView.findViewById(R.id.iconComm);

                    lblAction.setTypeface(customFont2);

                    Typeface fontAwesome2 = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
                    Typeface iconFont2 = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/iconFont.ttf");

                    TextView arrowSpinnerCat2 = (TextView)rootView.findViewById(R.id.arrowSpinnerCat);
                    TextView arrowSpinnerComm2 = (TextView)rootView.findViewById(R.id.arrowSpinnerComm);
                    TextView iconNomeDisp2  = (TextView)rootView.findViewById(R.id.iconNomeDisp);
                    TextView iconCommIcon2  = (TextView)rootView.findViewById(R.id.iconComm);
                    btnTest2  = (TextView)rootView.findViewById(R.id.btnTest);
                    TextView iconTemporized2  = (TextView)rootView.findViewById(R.id.iconTemporized);

                    // The channel-2 pairing button has its own id, while the test button shares
                    // the btnTest id inside this page's layout.
                    btnAccoppia2 = (TextView) rootView.findViewById(R.id.btnAccoppia2);
                    btnAccoppia2.setTypeface(customFont2);

                    iconCat2.setTypeface(iconFont2);
                    iconType2.setTypeface(iconFont2);

                    arrowSpinnerCat2.setTypeface(fontAwesome2);
                    arrowSpinnerComm2.setTypeface(fontAwesome2);
                    iconNomeDisp2.setTypeface(fontAwesome2);
                    iconCommIcon2.setTypeface(fontAwesome2);
                    checkOkicon.setTypeface(fontAwesome2);
                    backicon.setTypeface(fontAwesome2);

                    btnTest2.setTypeface(customFont2);

                    nomeDispF2 = (EditText) rootView.findViewById(R.id.etxtNomeDispF2);
                    nomeDispF2.setTypeface(customFont2);

                    spinCat2 = (Spinner) rootView.findViewById(R.id.spinnerCat2);
                    spinCom2 = (Spinner) rootView.findViewById(R.id.spinnerComm2);

                    etxtTemporized2 = (EditText) rootView.findViewById(R.id.etxtTemporized2);
                    etxtTemporized2.setTypeface(customFont2);

                    btnAccoppia2.setEnabled(false);
                    btnAccoppia2.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                    btnAccoppia2.setTextColor(getResources().getColor(R.color.colorTextDisabled));

                    // As on channel 1, demo mode greys and disables the test button.
                    if(Constants.demo){
                        btnTest2.setEnabled(false);
                        btnTest2.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                        btnTest2.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                    }

                    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(),
                            android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.device_categories)){
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTypeface(customFont2);
                            return v;
                        }

                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            ((TextView) v).setTypeface(customFont2);
                            return v;
                        }
                    };

                    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCat2.setAdapter(adapter2);
                    // Same parallel icon lookup as channel 1, writing to this page's category
                    // icon.
                    spinCat2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            //Icona categoria
                            String[] cat_icon2 = getResources().getStringArray(R.array.device_categories_icons);
                            iconCat2.setText(cat_icon2[position]);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    //Comando spinner
                    ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getContext(),
                            android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.type_868)){
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTypeface(customFont2);
                            return v;
                        }

                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            ((TextView) v).setTypeface(customFont2);
                            return v;
                        }
                    };
                    adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCom2.setAdapter(adapter3);
                    // As on channel 1, command position 0 shows the time layout of this page and
                    // any other position hides it.
                    spinCom2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String[] type_icons2 = getResources().getStringArray(R.array.type_868_icon);
                            iconType2.setText(type_icons2[position]);
                            if(position == 0){
                                showLyTemp(true, rootView);
                                iconTemporized2.setTypeface(fontAwesome2);
                                etxtTemporized2.setTypeface(customFont2);
                            }
                            else {
                                showLyTemp(false, rootView);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    //Setta Spinner a zero
                    spinCat2.setSelection(0);

                    // Typing in either channel-2 field clears that field's error mark.
                    etxtTemporized2.addTextChangedListener(new TextWatcher(){

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                            etxtTemporized2.setError(null);
                        }
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                    });

                    nomeDispF2.addTextChangedListener(new TextWatcher(){

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                            nomeDispF2.setError(null);
                        }
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                    });



                    // Same test flow as channel 1, reading the channel-2 fields and passing 2 as
                    // the channel.
                    btnTest2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!Constants.demo) {
                                if(validateInput(2)){
                                    int temporized = -1;
                                    // The time is sent only for command position 0 with non-empty
                                    // text; otherwise -1 goes out.
                                    if (spinCom2.getSelectedItemPosition() == 0 && !etxtTemporized2.getText().toString().isEmpty()) {
                                        temporized = Integer.parseInt(etxtTemporized2.getText().toString());
                                    }
                                    Cmd.BaseResponseCommand r = MySocket.testLocal(serialHub, Constants.userId, pinHub, spinCom2.getSelectedItemPosition()+1, temporized, 2);
                                    if(r != null && r.result==Protocols.CMD_OK){
                                        UtilFunctions.sendToastNormal(activity, getString(R.string.ok_TestLocal));
                                    }
                                    else{
                                        UtilFunctions.sendToastError(activity, getString(R.string.error_Test));
                                    }
                                }
                                else {
                                    Toast.makeText(v.getContext(), getString(R.string.error_EmptyAccOrField), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    break;
            }

            // Back closes the host activity without setting a result.
            backicon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    getActivity().finish();
                }
            });

            // Each page's onCreateView attaches this listener again to the one shared confirm
            // icon, so the page created last owns it; the handler reads only static fields, so its
            // checks are the same from either page. Both channels are validated first, which also
            // marks errors on both tabs.
            checkOkicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Salva il dispositivo
                    boolean saved = false;
                    boolean validate1 = validateInput(1);
                    boolean validate2 = validateInput(2);

                    // Neither channel is valid. Example: outside demo mode with seriale at -1 the
                    // pairing toast shows; a serial other than -1 shows the empty-channel toast;
                    // in demo mode with -1 no toast appears.
                    if(!validate1 && !validate2){
                        if(seriale == -1 && !Constants.demo) {
                            Toast.makeText(getContext(), res.getString(R.string.error_EmptyAcc), Toast.LENGTH_SHORT).show();
                        } else if(seriale != -1) {
                            Toast.makeText(getContext(), res.getString(R.string.error_empty868), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        boolean ok1  = false;
                        boolean ok2 = false;

                        // The static hub is looked up again from the serial, because its type and
                        // pin decide the save path below.
                        hub = ExpandableListDataHubHome.getHub(serialHub);

                        // Demo mode: each valid channel is added straight to the in-memory list
                        // under the id from getFreeDevId. The time text is read whatever the
                        // command, with an empty text becoming -1.
                        if(Constants.demo){
                            String t1 = etxtTemporized1.getText().toString();
                            String t2 = etxtTemporized2.getText().toString();
                            int id = ExpandableListDataHubHome.getFreeDevId(serialHub);
                            if(validate1){
                                DispoObj newDevice = new DispoObj(id, nomeDispF1.getText().toString(), id, 1, spinCat1.getSelectedItemPosition(), 2, spinCom1.getSelectedItemPosition(), t1.isEmpty() ? -1 : Integer.parseInt(t1));

                                ExpandableListDataHubHome.addDispositivo(newDevice, serialHub);
                            }
                            if(validate2){
                                DispoObj newDevice2 = new DispoObj(id, nomeDispF2.getText().toString(), id, 2, spinCat2.getSelectedItemPosition(), 2, spinCom2.getSelectedItemPosition(), t2.isEmpty() ? -1 : Integer.parseInt(t2));

                                ExpandableListDataHubHome.addDispositivo(newDevice2, serialHub);
                            }

                            // The demo branch ends with RESULT_OK, as no reply is involved.
                            getActivity().setResult(RESULT_OK, null);
                            getActivity().finish();
                        }
                        else if(hub.getTypeHub()==0) { //non remoto
                            // Only the timed command (position 0) carries its time; a hidden one is left out.
                            String t1 = spinCom1.getSelectedItemPosition() == 0 ? etxtTemporized1.getText().toString() : "";
                            String t2 = spinCom2.getSelectedItemPosition() == 0 ? etxtTemporized2.getText().toString() : "";
                            Cmd.RSaveLocal rSaveLocal = null;
                            // Both channels valid: one saveLocal call carries both, each with its
                            // own fixed device id; otherwise saveLocal_single is given channel 1
                            // or 2 and that channel's id. Command types are positions plus one.
                            if (validate1 && validate2){
                                int temporized1 = t1.isEmpty() ? -1 : Integer.parseInt(t1);
                                int temporized2 = t2.isEmpty() ? -1 : Integer.parseInt(t2);
                                rSaveLocal = MySocket.saveLocal(serialHub, Constants.userId, pinHub, nomeDispF1.getText().toString(), nomeDispF2.getText().toString(), spinCom1.getSelectedItemPosition()+1, spinCom2.getSelectedItemPosition()+1, temporized1, temporized2, spinCat1.getSelectedItemPosition(), spinCat2.getSelectedItemPosition(), Protocols.ID_DEV_LOCAL1, Protocols.ID_DEV_LOCAL2);
                            }
                            else if (validate1){
                                int temporized = t1.isEmpty() ? -1 : Integer.parseInt(t1);
                                rSaveLocal = MySocket.saveLocal_single(serialHub, 1, Constants.userId, pinHub, nomeDispF1.getText().toString(), spinCom1.getSelectedItemPosition()+1, temporized, spinCat1.getSelectedItemPosition(), Protocols.ID_DEV_LOCAL1);
                            }else if (validate2){
                                int temporized = t2.isEmpty() ? -1 : Integer.parseInt(t2);
                                rSaveLocal = MySocket.saveLocal_single(serialHub, 2, Constants.userId, pinHub, nomeDispF2.getText().toString(), spinCom2.getSelectedItemPosition()+1, temporized, spinCat2.getSelectedItemPosition(), Protocols.ID_DEV_LOCAL2);
                            }

                            // A null reply and a non-OK result both show the same save error and
                            // keep the screen open.
                            if(rSaveLocal != null){
                                if (rSaveLocal.result == Protocols.CMD_OK) {
                                    // requestUpdate is set before closing. seriale is reset after
                                    // finish is called, which still runs because finish only
                                    // schedules the close.
                                    ExpandableListDataHubHome.requestUpdate = true;
                                    getActivity().setResult(RESULT_OK, null);
                                    getActivity().finish();
                                    seriale = -1;
                                }
                                else {
                                    UtilFunctions.sendToastError(activity, getString(R.string.error_Save868));
                                }
                            }
                            else{
                                UtilFunctions.sendToastError(activity, getString(R.string.error_Save868));
                            }
                        }
                        else { // CASO remoto
                            // As in the socket branch, only the timed command carries its time.
                            String t1 = spinCom1.getSelectedItemPosition() == 0 ? etxtTemporized1.getText().toString() : "";
                            String t2 = spinCom2.getSelectedItemPosition() == 0 ? etxtTemporized2.getText().toString() : "";
                            // Both channels valid: one Device868Upload body holds both channels,
                            // with seriale as its serial and an empty firmware version, and is
                            // posted to the 868 add path for serialHub.
                            if(validate1 && validate2) {
                                int temporized1 = t1.isEmpty() ? -1 : Integer.parseInt(t1);
                                int temporized2 = t2.isEmpty() ? -1 : Integer.parseInt(t2);

                                Device868Upload d868u = new Device868Upload();
                                d868u.setSerial(String.valueOf(seriale));
                                d868u.setFwVer("");

                                d868u.setIdDevc1(Protocols.ID_DEV_LOCAL1);
                                d868u.setNamec1(nomeDispF1.getText().toString());
                                d868u.setCatc1(spinCat1.getSelectedItemPosition());
                                d868u.setTimec1(temporized1);
                                d868u.setTypec1(spinCom1.getSelectedItemPosition() + 1);

                                d868u.setIdDevc2(Protocols.ID_DEV_LOCAL2);
                                d868u.setNamec2(nomeDispF2.getText().toString());
                                d868u.setCatc2(spinCat2.getSelectedItemPosition());
                                d868u.setTimec2(temporized2);
                                d868u.setTypec2(spinCom2.getSelectedItemPosition() + 1);

                                AsyncRestAddDevice ard = new AsyncRestAddDevice((Activity) getContext());
                                // Example: with serialHub ABC and pin 1234 the URL ends in
                                // /ABC?pin=1234; an empty pin adds no query.
                                String url = res.getString(R.string.uriWebService) + res.getString(R.string.uri_AddDevice868) + "/" + serialHub;
                                if (!hub.getPin().isEmpty()) {
                                    url += "?pin=" + hub.getPin();
                                }

                                String jsonString = new Gson().toJson(d868u);
                                String reply = null;
                                // get() waits for the AsyncTask result, so this click handler
                                // blocks until the backend replies. An interruption or a failed
                                // task is only logged and leaves reply null.
                                try {
                                    //Invia a backend
                                    reply = ard.execute(url, jsonString).get();
                                } catch (InterruptedException e) {
                                    if (Constants._LOG)
                                        Log.d("beninca", e.toString());
                                } catch (ExecutionException e) {
                                    if (Constants._LOG)
                                        Log.d("beninca", e.toString());
                                }
                                //true or false a seconda del risultato
                                saved = "true".equals(reply);

                                // The comparison above is null-safe. Any reply other than "true",
                                // including null, keeps the activity open and shows the save error.
                                if (saved) {
                                    seriale = -1;
                                    /** Caso dispositivo via remoto **/
                                    getActivity().setResult(RESULT_OK, null);
                                    getActivity().finish();
                                } else {
                                    UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_newDisp));
                                }
                            }
                            else {
                                // Exactly one channel is valid here, so exactly one JSON body is
                                // built. The URL uses the hub string from getDataFromPosition for
                                // the last clicked hub, not serialHub.
                                String hubToSend = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);

                                String deviceToSend1 = null;
                                String deviceToSend2 = null;

                                DeviceToServer newD = null;
                                DeviceToServer newD2 = null;

                                Gson g = new Gson();

                                if(validate1){
                                    //creating json
                                    newD = new DeviceToServer();
                                    // The body gets the channel's fixed id, seriale as serial,
                                    // name, category position, channel number and, in param1, the
                                    // command type as text, position plus one.
                                    newD.setDeviceId(Protocols.ID_DEV_LOCAL1);
                                    newD.setSerial(String.valueOf(seriale));
                                    newD.setNameDevice(nomeDispF1.getText().toString());
                                    newD.setIdCategory(spinCat1.getSelectedItemPosition());
                                    newD.setTypeDeviceId(2); /** Dispositivo di tipo 868 */
                                    newD.setCanale(1);
                                    newD.setParam1(String.valueOf(spinCom1.getSelectedItemPosition() + 1));
                                    // param2 gets the time text only for command position 0; for
                                    // other commands it is not set.
                                    if(spinCom1.getSelectedItemPosition() == 0){
                                        newD.setParam2(etxtTemporized1.getText().toString());
                                    }

                                    deviceToSend1 = g.toJson(newD);
                                }

                                if(validate2){
                                    //creating json
                                    newD2 = new DeviceToServer();
                                    // Same body as channel 1, filled from the channel-2 fields
                                    // with channel number 2.
                                    newD2.setDeviceId(Protocols.ID_DEV_LOCAL2);
                                    newD2.setSerial(String.valueOf(seriale));
                                    newD2.setNameDevice(nomeDispF2.getText().toString());
                                    newD2.setIdCategory(spinCat2.getSelectedItemPosition());
                                    newD2.setTypeDeviceId(2); /** Dispositivo di tipo 868 */
                                    newD2.setCanale(2);
                                    newD2.setParam1(String.valueOf(spinCom2.getSelectedItemPosition() + 1));
                                    if(spinCom2.getSelectedItemPosition() == 0){
                                        newD2.setParam2(etxtTemporized2.getText().toString());
                                    }

                                    deviceToSend2 = g.toJson(newD2);
                                }

                                if(deviceToSend1 != null || deviceToSend2 != null){
                                    // Both bodies go to the same URL, built from the base service
                                    // address, the add-device path and hubToSend, with the pin as
                                    // a query when it is not empty.
                                    String url = res.getString(R.string.uriWebService) + res.getString(R.string.uri_AddDevice) + "/" + hubToSend;
                                    if (!hub.getPin().isEmpty()) {
                                        url += "?pin=" + hub.getPin();
                                    }

                                    try {
                                        // Each present body is posted in turn, and get() waits for
                                        // each reply before going on; any reply other than true
                                        // shows the error toast.
                                        if(deviceToSend1 != null){
                                            //Invia a backend
                                            AsyncRestAddDevice ard = new AsyncRestAddDevice((Activity) getContext());
                                            // A null reply makes equals throw. The catch below
                                            // logs and shows the save error, and the activity
                                            // stays open.
                                            String reply1 = ard.execute(url, deviceToSend1).get();
                                            if (reply1.equals("true")) {
                                                ok1 = true;
                                            } else {
                                                UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_newDisp));
                                            }
                                        }

                                        // The channel-2 body is posted only after the channel-1
                                        // post has finished.
                                        if(deviceToSend2 != null){
                                            //Invia a backend
                                            AsyncRestAddDevice ard2 = new AsyncRestAddDevice((Activity) getContext());
                                            String reply2 = ard2.execute(url, deviceToSend2).get();
                                            if (reply2.equals("true")) {
                                                ok2 = true;
                                            } else {
                                                UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_newDisp));
                                            }
                                        }
                                        // Closes with RESULT_OK when a body that was sent got
                                        // true. Example: only channel 2 valid and reply2 is true
                                        // finishes; reply2 false leaves the screen open after the
                                        // toast.
                                        if((deviceToSend1 != null && ok1) || deviceToSend2 != null && ok2){
                                            getActivity().setResult(RESULT_OK, null);
                                            getActivity().finish();
                                        }

                                    } catch (Exception e) {
                                        // Any exception from the tasks or from a null reply lands
                                        // here: it is logged when logging is on, then the error
                                        // toast shows and the screen stays open.
                                        if (Constants._LOG)
                                            Log.d("beninca", e.toString());
                                        UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_newDisp));
                                    }
                                }
                                else {
                                    UtilFunctions.sendToastNormal(activity, res.getString(R.string.error_empty868));
                                }
                            }
                        }
                    }
                }
            });

            return rootView;
        }

        //Mostra o nasconde il layout temporizza
        private void showLyTemp(boolean show, View v){
            // Looks up both time layouts inside the given page and toggles them together.
            final LinearLayout temporizza = (LinearLayout) v.findViewById(R.id.lyTemporized);
            final LinearLayout temporizza2 = (LinearLayout) v.findViewById(R.id.lyTemporized2);

            // If the page lacks either layout id, neither visibility changes.
            if(temporizza != null && temporizza2 != null){
                if(show){
                    temporizza.setVisibility(View.VISIBLE);
                    temporizza2.setVisibility(View.VISIBLE);
                }
                else {
                    temporizza.setVisibility(View.GONE);
                    temporizza2.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Checks the channel passed in and, when that passes and the other tab has a name, the
         * other channel too; an empty name on the other tab counts as valid. Category position 0
         * of the requested channel fails with a spinner error. Example: fragment 1, name Gate,
         * command 1, category 2, empty tab-2 name gives true; category 0 gives false. Numbers
         * other than 1 and 2 return true unchecked.
         */
        public boolean validateInput(int fragment) {
            boolean result = false;

            boolean res1;
            boolean res2;

            switch (fragment) {
                case 1://Tab1
                    res1 = checkTab1();
                    // checkTab2 runs only when checkTab1 passed, so the other tab's error marks
                    // appear only then.
                    if (res1 && nomeDispF2.getText().toString() != null && !nomeDispF2.getText().toString().isEmpty()) //se è abilitato l'altro fragment
                        res2 = checkTab2();
                    else
                        res2 = true; //se è disabilitato è true di default

                    result = (res1 && res2);

                    // The category check runs even after a failed field check, so the field and
                    // spinner errors can show together.
                    if(spinCat1.getSelectedItemPosition() == 0){
                        Validation.setSpinnerError(spinCat1, res.getString(R.string.error_EmptyCategory));
                        result = false;
                    }
                    break;

                case 2: //Tab2
                    res2 = checkTab2();
                    // Mirror of case 1: channel 1 is checked only when channel 2 passed and
                    // channel 1 has a name.
                    if (res2 && nomeDispF1.getText().toString() != null && !nomeDispF1.getText().toString().isEmpty())
                        res1 = checkTab1();
                    else
                        res1 = true;

                    result = (res1 && res2);

                    if(spinCat2.getSelectedItemPosition() == 0){
                        Validation.setSpinnerError(spinCat2, res.getString(R.string.error_EmptyCategory));
                        result = false;
                    }
                    break;

                default:
                    return true;
            }

            return result;
        }

        /**
         * The name must be non-empty; the time must be non-empty only for command position 0. Both
         * checks run, so both error marks can appear from one call.
         */
        private boolean checkTab1(){
            boolean nameOk = false;
            boolean timeOk = false;

            String nominativo = nomeDispF1.getText().toString();
            // In effect the name is required to be non-empty.
            if (!(nominativo != null && !nomeDispF1.getText().toString().equals(""))) {
                nomeDispF1.setError(res.getString(R.string.signup_message_errorEmpty));
            } else {
                nameOk = true;
            }

            //Se il comando non è stabile serve un tempo
            if(spinCom1.getSelectedItemPosition() == 0){
                // A time is required only while the command is on position 0.
                if(etxtTemporized1.getText().toString().isEmpty()){
                    timeOk = false;
                    etxtTemporized1.setError(res.getString(R.string.signup_message_errorEmpty));
                }
                else {
                    timeOk = true;
                }
            }
            else {
                timeOk = true;
            }

            return (nameOk && timeOk);
        }

        /**
         * Same rules as checkTab1, applied to channel 2's name, command and time fields.
         */
        private boolean checkTab2(){
            boolean nameOk = false;
            boolean timeOk = false;

            String nominativo2 = nomeDispF2.getText().toString();
            if (!(nominativo2 != null && !nomeDispF2.getText().toString().equals(""))) {
                nomeDispF2.setError(res.getString(R.string.signup_message_errorEmpty));
            } else {
                nameOk = true;
            }

            //Se il comando non è stabile serve un tempo
            if(spinCom2.getSelectedItemPosition() == 0){

                if(etxtTemporized2.getText().toString().isEmpty()){
                    timeOk = false;
                    etxtTemporized2.setError(res.getString(R.string.signup_message_errorEmpty));
                }
                else {
                    timeOk = true;
                }
            }
            else {
                timeOk = true;
            }

            return (nameOk && timeOk);
        }
    }
}
