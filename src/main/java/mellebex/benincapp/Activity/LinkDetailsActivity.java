/*
 * Drives the screen that edits one link, a named time window with start and end dates and times,
 * an active flag, a mail flag and a device list. It can save, delete or share that link. onCreate
 * reads the Link from the launching intent, fills the widgets and wires every listener. Date and
 * time pickers report back through setHeM and setYMD, and selectinit routes each value to the
 * start or end fields. createLink checks the fields with validateImput and posts the link as JSON
 * on a ThreadPostLink. savedLink parses the server reply, and changedValues disables sharing until
 * a save succeeds. Constants.devicesList and Constants.lastHubClicked are static state shared with
 * other screens.
 */
package mellebex.benincapp.Activity;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import mellebex.benincapp.Dialog.DatePickerFragment;
import mellebex.benincapp.Dialog.TimePickerFragment;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.Link;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestRemove;
import mellebex.benincapp.RestConsumer.ThreadPostLink;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.UtilFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LinkDetailsActivity extends BaseActivity {

    TextView lblDataFine;
    TextView lblOraInizio;
    TextView lblDataInizio;
    TextView lblDevices;
    TextView lblFine;
    EditText txtLinkName;
    TextView lblOraFine;
    TextView lblAction;
    TextView lblActive;
    TextView lblInizio;
    TextView iconDataFine;
    TextView iconDevice;
    TextView iconName;
    TextView iconOrafine;
    TextView iconDataInizio;
    TextView iconOraInizio;
    TextView arrowDataInizio;
    TextView arrowOraFine;
    TextView arrowOraInizio;
    TextView arrowDataFine;
    TextView arrowDev;
    CheckBox cbActive;
    CheckBox cbMail;
    TextView checkOk;
    TextView backicon;
    Resources res;
    /**
     * Set to true just before a start picker opens and to false before an end picker opens, so
     * setHeM and setYMD know which set of fields the picked value belongs to.
     */
    public boolean selectinit;
    LinkDetailsActivity activity;
    public Button btnshare;
    public TextView btnCancel;
    public Button btnImgCreate;
    public Button btnTestoCrea;
    /**
     * Every picker field starts at -1, meaning not yet chosen. The end listeners test for -1 to
     * seed the end picker from the start values.
     */
    public int minInit=-1;
    public int hourInit=-1;
    public int minEnd=-1;
    public int hourEnd=-1;
    public int yearInit=-1;
    public int monthInit=-1;
    public int dayInit=-1;
    public int yearEnd=-1;
    public int monthEnd=-1;
    public int dayEnd=-1;
    /**
     * The link being edited. It is replaced by the server's copy in savedLink after a successful
     * save, so share then reads the saved code.
     */
    Link link;
    Link oldlink;
    Typeface custom_font;
    Typeface icon;
    Typeface iconben;
    /**
     * Becomes true on the first change through changedValues. It also becomes true just by opening
     * a picker or the device list, because changedValues runs on click, not on selection.
     */
    boolean changedsomething=false;

    int RESULT_LOAD_IMAGE = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setUpGui must run before any field is touched below, because it is what binds the widget
        // fields through findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_details);
        setUpGui();

        res = getResources();
        activity=this;
        link = null;
        // A missing extra or one of the wrong type leaves link null, and the check below then
        // closes the screen.
        try {
            link= (Link) getIntent().getSerializableExtra("EXTRA_SESSION_LINK");
        }catch (Exception e){
            //type error
        }

        // Without a link there is nothing to edit, and every later step dereferences it, so the
        // activity finishes and returns before wiring anything.
        if(link==null)
        {
            finish();
            return;
        }

        oldlink= (Link) getIntent().getSerializableExtra("EXTRA_SESSION_LINK");
        // The initial state is set before the listener is attached, so loading the stored value
        // does not count as a user change. The same order is used for cbMail and for the name text
        // set below.
        cbActive.setChecked(link.isActive());
        cbActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changedValues();
            }
        });
        cbMail.setChecked(link.isSendMail());
        cbMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changedValues();
            }
        });
        // Seeds the shared static device list with this link's devices. createLink later sends
        // whatever that list holds at save time, including any changes made on the device screen
        // opened from here.
        Constants.devicesList = link.getDevices();
        final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // A link without a code has never been saved. It is marked as changed at once, which
        // disables sharing, and the delete button is disabled because there is no server record to
        // remove.
        if(link.getCode()==null){
            //nuovo link
            changedValues();
            btnCancel.setEnabled(false);
        }
        // The labels are filled only when both times exist. Otherwise they keep their layout text,
        // which validateImput compares against the placeholders "--/--/----" and "--:--".
        if(link.getEndTime()!=null && link.getStartTime()!=null) {
            txtLinkName.setText(link.getName());
            lblDataInizio.setText(dateFormat.format(link.getStartTime()));
            lblOraInizio.setText(hourFormat.format(link.getStartTime()));
            lblDataFine.setText(dateFormat.format(link.getEndTime()));
            lblOraFine.setText(hourFormat.format(link.getEndTime()));
        }
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Demo mode only shows a toast and never opens the confirmation dialog. The yes
                // handler checks demo again before building the request.
                if(Constants.demo==true){
                    UtilFunctions.sendToastNormal(activity, getResources().getString(R.string.demoVersion));
                }else{
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("");
                    builder.setMessage(res.getString(R.string.links_message_DeleteDialog));
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (!Constants.demo) {
                                // The hub comes from the position last clicked in the hub list, so
                                // that static value must still point at this link's hub.
                                HubObj hub = ExpandableListDataHubHome.getHub(ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked));
                                String url;
                                // A null or empty pin gives a URL ending in the link id. Otherwise
                                // the pin is appended as a query parameter, as in
                                // ".../<id>?pin=<pin>".
                                if(hub.getPin()==null||hub.getPin().equals("")){
                                    url = res.getString(R.string.uriWebService) + res.getString(R.string.uri_Link) + "/"+ String.valueOf(link.getId());
                                }else{
                                    url = res.getString(R.string.uriWebService) + res.getString(R.string.uri_Link) + "/"+ String.valueOf(link.getId())+"?pin="+hub.getPin();
                                }
                                AsyncRestRemove task = new AsyncRestRemove(activity);
                                try {

                                    // Not awaited: onPostExecute closes the screen once removed.
                                    // Any failure is only printed; the dialog is dismissed anyway.
                                    task.execute(url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        checkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //chiamo il creaLink e lo salvo
                createLink(true);
            }
        });
        // Each picker listener clears the label's error, records which end is being edited in
        // selectinit, seeds the picker with the current values, and passes type 1 for start or 2
        // for end in the arguments.
        View.OnClickListener oraIniziolistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        lblOraInizio.setError(null);
                        DialogFragment newFragment = new TimePickerFragment();
                        selectinit=true;
                        ((TimePickerFragment) newFragment).setHeM(hourInit,minInit);
                        Bundle args = new Bundle();
                        args.putInt("type", 1);
                        newFragment.setArguments(args);
                        newFragment.show(getFragmentManager(), "TimePicker");
                        changedValues();
            }
        };

        View.OnClickListener oraFineListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        lblOraFine.setError(null);
                        DialogFragment newFragment = new TimePickerFragment();
                        selectinit=false;
                        // If no end time has been picked yet, the end time is copied from the
                        // start time so the picker opens there. If the start time is also unset,
                        // both stay -1.
                        if(hourEnd==-1||minEnd==-1){
                            hourEnd=hourInit;
                            minEnd=minInit;
                        }
                        ((TimePickerFragment) newFragment).setHeM(hourEnd,minEnd);
                        Bundle args2 = new Bundle();
                        args2.putInt("type", 2);
                        newFragment.setArguments(args2);
                        newFragment.show(getFragmentManager(), "TimePicker");
                        changedValues();
            }
        };


        // The date listeners follow the same pattern as the time listeners, using setYMD seeds and
        // the "datePicker" tag.
        View.OnClickListener dataIniziolistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        lblDataInizio.setError(null);
                        DialogFragment newFragment = new DatePickerFragment();
                        selectinit=true;
                        ((DatePickerFragment) newFragment).setYMD(yearInit,monthInit,dayInit);
                        Bundle args = new Bundle();
                        args.putInt("type", 1);
                        newFragment.setArguments(args);
                        newFragment.show(getFragmentManager(), "datePicker");
                        changedValues();
            }
        };

        View.OnClickListener dataFineListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        lblDataFine.setError(null);
                        DialogFragment newFragment = new DatePickerFragment();
                        selectinit=false;
                        // The end date defaults to the start date only when any of the three end
                        // parts is still -1. For example, with the start set and the end unset,
                        // the end picker opens on the start day.
                        if(yearEnd==-1||monthEnd==-1||dayEnd==-1){
                            yearEnd=yearInit;
                            monthEnd=monthInit;
                            dayEnd=dayInit;
                        }
                        ((DatePickerFragment) newFragment).setYMD(yearEnd,monthEnd,dayEnd);
                        Bundle args2 = new Bundle();
                        args2.putInt("type", 2);
                        newFragment.setArguments(args2);
                        newFragment.show(getFragmentManager(), "datePicker");
                        changedValues();
            }
        };

        View.OnClickListener deviceListListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device list screen without waiting for a result. Device edits reach
                // this screen only through Constants.devicesList.
                Intent listDev = new Intent(activity, DeviceList.class);
                activity.startActivity(listDev);
                changedValues();
            }
        };

        // Only afterTextChanged matters here. Any edit to the name, including clearing it, marks
        // the link as changed.
        txtLinkName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                changedValues();
            }
        });

        // The icon, the label and the arrow of each row share one listener, so tapping anywhere on
        // a row opens the same picker.
        iconOraInizio.setOnClickListener(oraIniziolistener);
        lblOraInizio.setOnClickListener(oraIniziolistener);
        arrowOraInizio.setOnClickListener(oraIniziolistener);
        iconOrafine.setOnClickListener(oraFineListener);
        lblOraFine.setOnClickListener(oraFineListener);
        arrowOraFine.setOnClickListener(oraFineListener);
        iconDataInizio.setOnClickListener(dataIniziolistener);
        lblDataInizio.setOnClickListener(dataIniziolistener);
        arrowDataInizio.setOnClickListener(dataIniziolistener);
        iconDataFine.setOnClickListener(dataFineListener);
        lblDataFine.setOnClickListener(dataFineListener);
        arrowDataFine.setOnClickListener(dataFineListener);
        iconDevice.setOnClickListener(deviceListListener);
        lblDevices.setOnClickListener(deviceListListener);
        arrowDev.setOnClickListener(deviceListListener);
    }

    /**
     * Stores a picked hour and minute in the start or end fields, chosen by selectinit. It does
     * not update the labels itself.
     */
    public void setHeM(int hour, int min){
        if(selectinit){
            hourInit=hour;
            minInit=min;
        }else{
            hourEnd=hour;
            minEnd=min;
        }
    }

    /**
     * Stores a picked date in the start or end fields, chosen by selectinit. The month is stored
     * exactly as given, with no conversion.
     */
    public void setYMD(int year, int month, int day){
        if(selectinit){
            yearInit=year;
            monthInit=month;
            dayInit=day;
        }else{
            yearEnd=year;
            monthEnd=month;
            dayEnd=day;
        }
    }

    /**
     * A click handler with a View parameter, which suits an onClick attribute in a layout. It
     * saves without the back flag, unlike the checkOk icon, which passes true.
     */
    public void btnCreateLink(View v){
        createLink(false);
    }

    /**
     * Builds a fresh Link from the widget texts and posts it to the hub's link endpoint on a new
     * thread. SaveAndBack is handed to ThreadPostLink unchanged.
     */
    public void createLink(boolean SaveAndBack){
        if(Constants.demo==true){
            Functions.sendToastNormal(activity, activity.getResources().getString(R.string.demoVersion));
        }else{
            try {
                // If validation fails, the method does nothing further, and the errors stay shown
                // on the fields that failed.
                if (validateImput()) {
                    Link linkToSave;
                    linkToSave = new Link();
                    SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    String dataIni = lblDataInizio.getText().toString();
                    String oraIni = lblOraInizio.getText().toString();
                    // The date and time labels are joined with a space to match "dd/MM/yyyy
                    // HH:mm". For example, "05/03/2020" and "14:30" become "05/03/2020 14:30".
                    String dataOraInizio = dataIni + " " + oraIni;
                    String dataFin = lblDataFine.getText().toString();
                    String oraFin = lblOraFine.getText().toString();
                    String dataOraFine = dataFin + " " + oraFin;

                    linkToSave.setName(txtLinkName.getText().toString());
                    linkToSave.setActive(cbActive.isChecked());
                    linkToSave.setStartTime(form.parse(dataOraInizio));
                    linkToSave.setEndTime(form.parse(dataOraFine));
                    // The id and hub id come from the link being edited, so an existing link keeps
                    // its identity. A new link sends whatever id it arrived with.
                    linkToSave.setDevices(Constants.devicesList);
                    linkToSave.setIdHub(link.getIdHub());
                    linkToSave.setId(link.getId());
                    linkToSave.setSendMail(cbMail.isChecked());
                    //GSON
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    //converting the link to json
                    String json = gson.toJson(linkToSave);
                    //instantiating the thread for execution
                    String serial = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
                    // The serial from the clicked position is used as the key into the hub map.
                    // The URL then ends in the hub serial, unlike the delete URL, which ends in
                    // the link id.
                    HubObj hub = ExpandableListDataHubHome.getData().get(serial);
                    String hubSerial = hub.getSerial();
                    String rest_url;
                    // The pin rule is the same as for deletion: the query parameter is added only
                    // when the pin is non-null and non-empty.
                    if (hub.getPin() == null || hub.getPin().equals(""))
                        rest_url = res.getString(R.string.uriWebService) + res.getString(R.string.uri_Link) + "/" + hubSerial;
                    else
                        rest_url = res.getString(R.string.uriWebService) + res.getString(R.string.uri_Link) + "/" + hubSerial + "?pin=" + hub.getPin();
                    // The POST runs on a plain Thread, so its result arrives off the UI thread.
                    // That is why savedLink wraps its UI work in runOnUiThread.
                    ThreadPostLink threadSave = new ThreadPostLink(activity, rest_url, json, SaveAndBack);
                    threadSave.start();
                }
            } catch (ParseException e) {
                e.printStackTrace();
                Functions.sendToastNormal(activity, getResources().getString(R.string.links_SaveKo));
            }
        }
    }

    /**
     * Clears every old error first, then checks each field in turn. A failure is marked on the
     * field but does not stop the later checks, so all bad fields are flagged at once. Returns
     * true only if every check passes.
     */
    public boolean validateImput(){
        boolean ok =true;
        String dataOraFine;

        lblDataFine.setError(null);
        lblDataInizio.setError(null);
        lblOraFine.setError(null);
        lblOraInizio.setError(null);
        txtLinkName.setError(null);

        // The placeholders are the labels' default texts. A label still showing one means that
        // part was never picked.
        if(lblDataFine.getText().toString().equals("--/--/----")){
            lblDataFine.setError(getResources().getString(R.string.error_DateHours) );
            ok = false;
        }

        if(lblDataInizio.getText().toString().equals("--/--/----")){
            lblDataInizio.setError(getResources().getString(R.string.error_DateHours) );
            ok = false;
        }

        if(lblOraFine.getText().toString().equals("--:--")){
            lblOraFine.setError(getResources().getString(R.string.error_DateHours) );
            ok = false;
        }

        if(lblOraInizio.getText().toString().equals("--:--")){
            lblOraInizio.setError(getResources().getString(R.string.error_DateHours) );
            ok = false;
        }

        if(txtLinkName.getText().toString().isEmpty()){
            txtLinkName.setError(getResources().getString(R.string.signup_message_errorEmpty) );
            ok = false;
        }

        // Any parse failure, such as a placeholder text, is caught and only sets ok to false. No
        // extra error is added here, because the placeholder checks above already flagged the
        // field.
        try {
            SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String dataIni = lblDataInizio.getText().toString();
            String oraIni = lblOraInizio.getText().toString();
            String dataOraInizio = dataIni + " " + oraIni;
            dataOraFine = lblDataFine.getText().toString() + " " + lblOraFine.getText().toString();
            Date inizio = form.parse(dataOraInizio);
            Date fine = form.parse(dataOraFine);
            // An end equal to the start also fails, because after is strict. For example, start
            // 10:00 and end 10:00 on the same day flags all four labels.
            if(!fine.after(inizio)){
                lblDataFine.setError(getResources().getString(R.string.error_DateHours));
                lblDataInizio.setError(getResources().getString(R.string.error_DateHours));
                lblOraFine.setError(getResources().getString(R.string.error_DateHours) );
                lblOraInizio.setError(getResources().getString(R.string.error_DateHours) );
                ok = false;
            }
        }catch (Exception e){
            ok = false;
        }

        return  ok;
    }

    /**
     * Writes a bundled image to app storage and offers it through a share chooser, together with a
     * text that holds the open-link URL for this link's code and the current language.
     */
    public void share(View view) {
        String result;
        try {
            String lang = UtilFunctions.getLang();

            // The URL carries link.getCode(). After a successful save, link holds the server's
            // copy, so the code comes from that reply.
            result = getResources().getString(R.string.uriWebService) + getResources().getString(R.string.uri_OpenLink) + "?linkCode=" + link.getCode() + "&lang=" + lang;

            Bitmap shareImage = BitmapFactory.decodeResource(getResources(), R.drawable.image_share);

            OutputStream out = null;
            // The image goes to a fixed subfolder and file name under internal storage, so each
            // share overwrites the previous file. mkdir does nothing if the folder already exists.
            File fileDir = new File(getFilesDir(),"imagetosend");
            fileDir.mkdir();
            File img = new File(fileDir,"BeMove.png");
            try
            {
                out = new FileOutputStream(img);
                // A PNG with quality 100. The quality value has no effect on PNG, which is
                // lossless. A write failure is only logged, and the share intent is still sent.
                shareImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e)
            {
                Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Read permission on the content URI lets the receiving app open the image, which is
            // stored privately and exposed only through FileProvider under the authority given
            // below.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //The file is saved in the internal storage
            Uri uri = FileProvider.getUriForFile(this,  "mellebex.benincapp",  img);

            // The image and the text travel in one ACTION_SEND. Any exception in this method is
            // swallowed, so a failed share shows nothing to the user.
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.links_ClickOnLink) + "\n" + result);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, "send"));
        } catch (Exception e) {

        }
    }

    /**
     * Handles the save reply. It parses the reply with the 'T' date pattern, which differs from
     * the space-separated pattern used to send. On success it shows a toast, reveals the share
     * button and adopts the saved link. Every other path shows the failure toast.
     */
    public void savedLink(final String json) {
        final Link saved;
        try {
            // An empty reply skips parsing and goes to the failure toast. A reply that fails to
            // parse is logged and then takes the same failure path.
            if(!json.isEmpty()){
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .create();
                // convert JSON to Link
                saved = gson.fromJson(json, Link.class);
                // Only a parsed link with a positive id counts as saved. An id of zero or less is
                // treated as a failure, even when the JSON itself is valid.
                if(saved!=null && saved.getId()>0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Functions.sendToastNormal(activity, getResources().getString(R.string.links_SaveOk));
                            btnshare.setVisibility(View.VISIBLE);
                        }
                    });
                    // Replacing link means a second save reuses the id the server assigned, and
                    // share uses the new code.
                    link = saved;
                    return;
                }
            }
        } catch (Exception e) {
            Log.d("Prova", e.toString());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Functions.sendToastNormal(activity, getResources().getString(R.string.links_SaveKo));
            }
        });
    }


    /**
     * Called by each listener that edits the link. It disables sharing, so an unsaved edit cannot
     * be shared with the old code, and it resets the two create buttons to the black colour.
     */
    public void changedValues(){
        changedsomething=true;
        btnshare.setEnabled(false);
        btnTestoCrea.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
        btnImgCreate.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
    }

    /**
     * Configures the custom action bar, binds every widget field and assigns fonts. onCreate's
     * later steps depend on these fields being bound first.
     */
    private void setUpGui(){
        //setto action bar
        final ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.actionbar);
        ab.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_links);
        lblAction.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        backicon= (TextView)findViewById(R.id.back);
        checkOk = (TextView) findViewById(R.id.checkOk);
        checkOk.setVisibility(View.VISIBLE);
        cbMail = (CheckBox) findViewById(R.id.cbMail);
        lblActive = (TextView) findViewById(R.id.actived);
        lblDataFine = (TextView) findViewById(R.id.txtEndDate);
        lblDataInizio = (TextView) findViewById(R.id.txtStartDate);
        lblDevices = (TextView) findViewById(R.id.txtNomeDispo);
        lblFine = (TextView) findViewById(R.id.lblFine);
        txtLinkName = (EditText) findViewById(R.id.etxtNomeLink);
        lblInizio = (TextView) findViewById(R.id.lblInizo);
        lblOraFine = (TextView) findViewById(R.id.txtEndTime);
        lblOraInizio = (TextView) findViewById(R.id.txtStartTime);
        iconName = (TextView) findViewById(R.id.iconNomeLink);
        iconDataFine = (TextView) findViewById(R.id.iconEndDate);
        iconDataInizio = (TextView) findViewById(R.id.iconStartDate);
        iconDevice = (TextView) findViewById(R.id.iconNomeDispo);
        iconOraInizio = (TextView) findViewById(R.id.iconStartTime);
        iconOrafine = (TextView) findViewById(R.id.iconEndTime);
        arrowDataFine = (TextView) findViewById(R.id.arrowSpinnerEndDate);
        arrowDataInizio = (TextView) findViewById(R.id.arrowSpinnerStartDate);
        arrowDev = (TextView) findViewById(R.id.arrowSpinnerDispo);
        arrowOraFine = (TextView) findViewById(R.id.arrowSpinnerEndTime);
        arrowOraInizio = (TextView) findViewById(R.id.arrowSpinnerStartTime);
        btnImgCreate = (Button) findViewById(R.id.btnImgCrea);
        btnTestoCrea = (Button) findViewById(R.id.btnTestoCrea);
        cbActive = (CheckBox) findViewById(R.id.chB_attivo);
        btnCancel = (TextView) findViewById(R.id.iconDelete);
        btnshare = (Button) findViewById(R.id.btnShare);

        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        iconben = Typeface.createFromAsset(getAssets(), "fonts/iconFont.ttf");
        View view = findViewById(R.id.lylinkdetail);
        List<View> views = Functions.getAllChildren(view);
        // Walks every descendant of the detail layout and gives the regular font to each TextView,
        // including buttons and edit texts, whose resource entry name contains neither "Icon" nor
        // "Bold".
        for (int i = 0; i < views.size(); i++) {
            View child = views.get(i);
            if (child instanceof TextView) {
                TextView lab = (TextView) child;
                String idname = getResources().getResourceEntryName(lab.getId());
                if (!idname.contains("Icon") && !idname.contains("Bold")) {
                    TextView labelact = (TextView) view.findViewById(lab.getId());
                    labelact.setTypeface(custom_font);
                }
            }
        }
        // The explicit assignments below run after the loop, so they win over it. Icon, arrow and
        // action views get the icon font even if the loop gave them the regular one.
        lblActive.setTypeface(custom_font);
        lblDataFine.setTypeface(custom_font);
        lblDataInizio.setTypeface(custom_font);
        lblDevices.setTypeface(custom_font);
        lblFine.setTypeface(custom_font);
        txtLinkName.setTypeface(custom_font);
        lblInizio.setTypeface(custom_font);
        lblOraFine.setTypeface(custom_font);
        lblOraInizio.setTypeface(custom_font);
        lblAction.setTypeface(custom_font);
        btnTestoCrea.setTypeface(custom_font);
        iconName.setTypeface(icon);
        iconDataFine.setTypeface(icon);
        iconDataInizio.setTypeface(icon);
        iconDevice.setTypeface(icon);
        iconOraInizio.setTypeface(icon);
        iconOrafine.setTypeface(icon);
        arrowDataFine.setTypeface(icon);
        arrowDataInizio.setTypeface(icon);
        arrowDev.setTypeface(icon);
        arrowOraFine.setTypeface(icon);
        arrowOraInizio.setTypeface(icon);
        btnCancel.setTypeface(icon);
        checkOk.setTypeface(icon);
        backicon.setTypeface(icon);
        btnshare.setTypeface(iconben);
        btnImgCreate.setTypeface(iconben);
    }
}
