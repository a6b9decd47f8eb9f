/*
 * Shows the installer linked to the hub last picked in the hub list and lets the user grant,
 * change or revoke that installer's authorization, toggle access logging, or remove the installer.
 * onCreate binds the views, clears the labels and requests the installer data over the web API.
 * Every request goes through ThreadGenealWebApi with one of the three request codes, and resApi
 * dispatches the reply on that code. instmail holds the installer's username and is null whenever
 * no installer is known, which every action handler checks. The starting flag keeps the log
 * checkbox listener from sending a request while the code itself changes the box.
 */
package mellebex.benincapp.Activity.ProUp;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import mellebex.benincapp.Activity.BaseActivity;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.ThreadGenealWebApi;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.UtilFunctions;
import mellebex.benincapp.Utils.Validation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * All label and loading updates are posted through runOnUiThread, so they hold whichever thread
 * delivers resApi.
 */
public class ProUpInstallerActivity extends BaseActivity {

    TextView txPlus, checkOkicon;
    ActionBar actionBar;
    TextView lblAction, backicon, icontype,lblAddress,lblCompany,lblUsername,lblName,lblFrom,lblAuth;
    Typeface custom_font;
    String serialHub;
    List<String> periods;
    ProUpInstallerActivity activity;
    Spinner spinner_period;
    String instmail = null;
    CheckBox ckLogs;
    /**
     * starting mutes the ckLogs listener while the code sets the box itself; donechecklistener
     * records that the listener has run since it was last cleared.
     */
    boolean starting, donechecklistener,okLog=false;
    /**
     * Request codes handed to ThreadGenealWebApi and passed back as the code argument of resApi
     * and errorApi.
     */
    private static final int getInfo = 1, updAuth = 2, deleteInst = 3;


    /**
     * The order matters: setUpGui binds the labels that resetInstaller writes, and serialHub must
     * be set before getInstInfo builds its URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_up_installer);
        activity = this;
        // The checkbox listener stays muted until resApi applies LogAccess from a reply with
        // HasAuth 1, or until the revert thread in modAuth ends.
        starting=true;
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        setUpGui();

        resetInstaller();
        populateSpinnerPeriods();

        // The serial identifies the hub in the query string of every GET and DELETE, and in the
        // body of the POST.
        serialHub = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        getInstInfo();
    }

    /**
     * Has the View-parameter signature used by layout onClick attributes. It only shows an
     * information dialog, and the empty OK listener lets the button's default dismissal close it.
     */
    public void showloginfo(View view) {

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        };
        AlertDialog popup = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.instAuthAccessLogPopup))
                .setPositiveButton(getResources().getString(R.string.newcomp_btn_okPopUp), okListener).show();

        // The dialog's message and button views exist only once show() has run, so the font is set
        // after show().
        TextView messageText = (TextView) popup.findViewById(android.R.id.message);
        messageText.setTypeface(custom_font);

        Button b = (Button) popup.findViewById(android.R.id.button1);
        b.setTypeface(custom_font);
    }

    /**
     * Labels and instmail are cleared first, so no action can target the previous installer while
     * the reload is in flight. The reply arrives in resApi under the getInfo code.
     */
    private void getInstInfo(){
        resetInstaller();
        String url = this.getResources().getString(R.string.uriWebService) + this.getResources().getString(R.string.uri_InstallerInfo) + "?serial=" + serialHub;
        showLoading();
        new ThreadGenealWebApi(ProUpInstallerActivity.this, url, null, getInfo, "GET").start();
    }

    /**
     * Setting instmail to null puts the screen in its no-installer state: delete and period
     * changes are refused, and btnDisableAuth asks for an e-mail instead.
     */
    private void resetInstaller(){
        instmail=null;
        changeLabelText(lblName,"---");
        changeLabelText(lblUsername,"---");
        changeLabelText(lblCompany,"---");
        changeLabelText(lblAddress,"---");
        changeLabelText(lblAuth,"");
        changeLabelText(lblFrom,"---");
    }
    /**
     * List order is significant, because the selected position itself is sent as IdDuration and
     * getMail indexes this list with it. Position 0 is the first entry and 9 is the last.
     */
    private void populateSpinnerPeriods() {
        periods = new ArrayList<String>();
        periods.add(getResources().getString(R.string.Auth_1ora));
        periods.add(getResources().getString(R.string.Auth_2ore));
        periods.add(getResources().getString(R.string.Auth_6ore));
        periods.add(getResources().getString(R.string.Auth_12ore));
        periods.add(getResources().getString(R.string.Auth_24ore));
        periods.add(getResources().getString(R.string.Auth_48ore));
        periods.add(getResources().getString(R.string.Auth_1settimana));
        periods.add(getResources().getString(R.string.Auth_1mese));
        periods.add(getResources().getString(R.string.Auth_6mesi));
        periods.add(getResources().getString(R.string.Auth_permanente));

        // Both overrides cast to TextView because simple_spinner_item and
        // simple_spinner_dropdown_item have a TextView as root. This applies the regular font to
        // the closed spinner and to its dropdown rows.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, periods) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_period = (Spinner) findViewById(R.id.spin_auth);

        spinner_period.setAdapter(dataAdapter);

        // The listener does nothing; the selection is only read when a request is sent.
        spinner_period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Picks each TextView's font under lyProUpInst from its resource entry name. A name that
     * contains "icon" in any case gets the FontAwesome font; failing that, "cico" gets iconFont;
     * failing that, a case-sensitive "Bold" gets the bold font; anything else gets the regular
     * font. For example, "txVIconLock" lowercases to "txviconlock" and gets FontAwesome.
     * getResourceEntryName throws for a view without an id, so every TextView in that layout needs
     * one.
     */
    void setUpGui() {
        View ly = findViewById(R.id.lyProUpInst);
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
              Typeface cicoFont = Typeface.createFromAsset(getAssets(), "fonts/iconFont.ttf");

        List<View> allViews = Functions.getAllChildren(ly);
        for (int i = 0; i < allViews.size(); i++) {
            View currentView = allViews.get(i);
            if (currentView instanceof TextView) {
                TextView t = (TextView) currentView;
                String tname = getResources().getResourceEntryName(t.getId());
                if (tname.toLowerCase().contains("icon")) {
                    ((TextView) ly.findViewById(t.getId())).setTypeface(iconFont);
                }
                else if (tname.toLowerCase().contains("cico")) {
                    ((TextView) ly.findViewById(t.getId())).setTypeface(cicoFont);
                }
                else {
                    if (tname.contains("Bold")) {
                        ((TextView) ly.findViewById(t.getId())).setTypeface(boldFont);

                    } else {
                        ((TextView) ly.findViewById(t.getId())).setTypeface(custom_font);
                    }
                }
            }
        }

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);

        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.title_activity_datainstaller));
        backicon = (TextView) findViewById(R.id.back);

        lblAction.setTypeface(custom_font);
        backicon.setTypeface(iconFont);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The action bar's check icon is reused as a trash icon that removes the installer.
        checkOkicon = (TextView) findViewById(R.id.checkOk);
        checkOkicon.setVisibility(View.VISIBLE);
        checkOkicon.setTypeface(iconFont);
        checkOkicon.setText(getResources().getString(R.string.icon_fa_trash));
        txPlus = (TextView) findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);

        checkOkicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no installer loaded there is nothing to delete, so the request is refused
                // before any dialog opens.
                if (instmail==null){
                    UtilFunctions.sendToastError(activity, getResources().getString(R.string.instAuthNoInstErrorOnRemove));
                    return;
                }
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle("");
                b.setMessage(ProUpInstallerActivity.this.getResources().getString(R.string.instDelInstMsg));
                b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        // The DELETE reply comes back under deleteInst; on success resApi reloads
                        // the installer data, which then shows the empty state.
                        String url = ProUpInstallerActivity.this.getResources().getString(R.string.uriWebService) + ProUpInstallerActivity.this.getResources().getString(R.string.uri_remInstFromMG) + "?serial=" + serialHub;
                        new ThreadGenealWebApi(activity, url, null, deleteInst, "DELETE").start();
                    }

                });
                b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                b.create().show();

            }
        });


        // These lookups must run before resetInstaller, which writes to every label bound here.
        lblName = (TextView)findViewById(R.id.lblNome);
        lblUsername = (TextView)findViewById(R.id.lblMail);
        lblCompany = (TextView)findViewById(R.id.lblOrg);
        lblAddress = (TextView)findViewById(R.id.lblVia);
        lblAuth =  (TextView)findViewById(R.id.lblCurrAuthH);
        ckLogs =  (CheckBox)findViewById(R.id.ckLogs);
        lblFrom = (TextView)findViewById(R.id.lblFrom);



        // A user toggle asks modAuth to confirm a log-only change, passing the sentinel -2.
        // donechecklistener is set on every call, including muted ones, and that is what the
        // revert thread in modAuth waits for.
        ckLogs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!starting) {
                    if (instmail == null) {
                        UtilFunctions.sendToastError(activity, getResources().getString(R.string.instAuthNoInstError));
                    }
                    else{
                        modAuth(-2);
                    }

                }
                donechecklistener=true;
            }
        });
    }

    /**
     * Sends the selected spinner position as the new duration, but only for an installer that is
     * already linked.
     */
    public void btnModAuth(View v) {
        if ((instmail==null)){
            UtilFunctions.sendToastError(activity, getResources().getString(R.string.instAuthNoInstError));
            return;
        }
        modAuth(spinner_period.getSelectedItemPosition());
    }

    /**
     * Collects an e-mail to grant the selected period to a new installer when none is linked.
     * lblInfo shows the grant text followed by the period label at the spinner position.
     */
    private void getMail() {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.dialog_email_confirm, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);

        alertDialogBuilder.setView(promptsView);

        final EditText email = (EditText) promptsView.findViewById(R.id.etxtEmail);
        View lyV= promptsView.findViewById(R.id.lyVericaleNonso);

          lyV.setVisibility(View.GONE);

        TextView lblInfo = (TextView) promptsView.findViewById(R.id.lblInfo);
        lblInfo.setVisibility(View.VISIBLE);
        lblInfo.setText(getResources().getString(R.string.instAuthNewAuthText)+" "+periods.get(spinner_period.getSelectedItemPosition()));

        UtilFunctions.setFonts(promptsView, this);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.instAuthDialogOk),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // on edare il tutto ci pensa il listener

                            }

                        })
                .setNegativeButton(getResources().getString(R.string.instAuthDialogCancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setCancelable(true)
                .setTitle(getResources().getString(R.string.instAuthDialogTitle));
        final TextView VIconLock = (TextView)promptsView.findViewById(R.id.txVIconLock);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

         VIconLock.setTypeface(iconFont);



        // create alert dialog
        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        //below is used to mantain dialog open on user empty field.
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Replacing the positive button's listener after show() stops the default dismissal. An
        // invalid address only sets an error on the field; a valid one sends modAuth with the
        // address and then closes the dialog.
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = email.getText().toString();
                if (!Validation.isValidEmail(mail)) {
                    email.setError(getResources().getString(R.string.errorUser));
                } else {
                    modAuth(spinner_period.getSelectedItemPosition(), mail);
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Without a linked installer this button grants access and needs an e-mail first. With one, -1
     * is sent as the duration. resApi switches the button's text between the enable and disable
     * strings.
     */
    public void btnDisableAuth(View v){
        if ((instmail==null)){
            getMail();
            return;
        }
        modAuth(-1);
    }

    private void modAuth(int valueMod){
        modAuth(valueMod,null);
    }

    /**
     * Asks for confirmation before continue_modAuth sends the POST. valueMod is a spinner
     * position, -1 from btnDisableAuth or -2 from the checkbox listener.
     */
    private void modAuth(final int valueMod,final String eMail) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.instAuthPopupTitle));
        builder.setMessage(this.getResources().getString(R.string.instAuthPopupText));
        builder.setPositiveButton(this.getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                continue_modAuth(valueMod,eMail);
                }
        });
        // Not cancelable, so the only way out is yes or no, and the checkbox revert below always
        // runs when a log change is declined.
        builder.setCancelable(false);
        builder.setNegativeButton(this.getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Declining a log change flips the box back. With starting set true, the listener
                // ignores that flip but still sets donechecklistener. The background thread then
                // polls every 500 ms, up to 500 times (about 250 s), until it sees that flag, and
                // only then clears starting to unmute the listener.
                if (valueMod==-2){
                    donechecklistener=false;
                    starting=true;
                    ckLogs.setChecked(!ckLogs.isChecked());
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            try {
                                int cont = 0;
                                while (!donechecklistener) {
                                    if (cont < 500) {
                                        try {
                                            Thread.sleep(500);
                                        } catch (Exception ignored) {
                                        }
                                        cont++;
                                    } else {
                                        break;
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            starting=false;
                        }
                    });
                    t.start();
                }
            }
        });

        AlertDialog popup = builder.create();
        popup.show();

        // The dialog's text views exist only after show(). A failure to set the font on one view
        // is ignored, so the dialog still displays.
        List<View> allViews= Functions.getAllChildren(popup.getWindow().getDecorView());
        for (int i=0;i< allViews.size();i++){
            View currentView=allViews.get(i);
            if (currentView instanceof TextView){
                TextView tv=(TextView)currentView;
                try {
                    tv.setTypeface(custom_font);
                }
                catch (Exception ignored){

                }
            }
        }

    }

    /**
     * The POST body carries the serial, the duration code, the e-mail and the current checkbox
     * state. For a -2 call that state is already the toggled one. org.json drops a key whose value
     * is null, so eMail is left out when modAuth was called without one.
     */
    private void continue_modAuth(final int idDuration, final String eMail){

            try {
                showLoading();
                JSONObject postData = new JSONObject();
                postData.put("Serial",serialHub);
                postData.put("IdDuration",idDuration);
                postData.put("eMail",eMail);
                postData.put("LogAccess",ckLogs.isChecked());
                String url = this.getResources().getString(R.string.uriWebService) + this.getResources().getString(R.string.uri_UpdateMGAuth);
                new ThreadGenealWebApi(this, url, postData.toString(), updAuth, "POST").start();
            } catch (Exception e) {
                hideLoading();
                errorApi(updAuth,-1);
            }

    }

    /**
     * callback del thread delle chiamate al web service
     */
    @Override
    public void resApi(Response res, int code) {
        // A null response or any HTTP status other than 200 goes to errorApi with -1. For getInfo
        // this closes the screen.
        hideLoading();
        if (res == null) {
            errorApi(code,-1);
        } else {
            if (res.getHttpCode() != 200) {
                errorApi(code,-1);
            }
            else {
                JSONObject mg = null;
                try {
                    JSONObject ret = new JSONObject(res.getHttpResponsePayload());
                    // ResCode 0 means success. A delete only needs a toast and a reload. An update
                    // shows a toast and then falls through, because its ResDescr carries installer
                    // data just as a getInfo reply does.
                    if (ret.getInt("ResCode") == 0) {
                        if (code == deleteInst) {
                            Functions.sendToastNormal(this, getResources().getString(R.string.msg_commandOk));
                            getInstInfo();
                            return;
                        }
                        if (code == updAuth) {
                            Functions.sendToastNormal(this, getResources().getString(R.string.msg_commandOk));
                        }
                        String installerJson = ret.getString("ResDescr");

                        // An empty ResDescr, or one equal to "null" in any case, means no
                        // installer is linked. The button offers enabling, and the labels keep the
                        // cleared values.
                        if ((installerJson == null) || installerJson.isEmpty() || installerJson.toLowerCase().equals("null")) {
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  Button btDis = (Button) findViewById(R.id.btnDisable);
                                                  btDis.setText(ProUpInstallerActivity.this.getResources().getString(R.string.instAuthEnable));
                                              }
                                          }
                            );
                            return;
                        }
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              Button btDis = (Button) findViewById(R.id.btnDisable);
                                              btDis.setText(getResources().getString(R.string.instAuthDisable));
                                          }
                                      }
                        );

                        mg = new JSONObject(installerJson);
                    } else {
                        // A nonzero ResCode is passed on to errorApi, which gives code 5 its own
                        // message for updates and deletes.
                        errorApi(code,ret.getInt("ResCode"));
                        return;
                    }
                } catch (Exception e) {
                    errorApi(code,-1);
                    return;
                }


                try {
                    // Name and Surname are joined with a space, so "X" and "Y" give "X Y", and
                    // only a Surname of "Y" gives " Y".
                    String name = "";
                    if (mg.has("Name"))
                        name += mg.getString("Name");

                    if (mg.has("Surname")) {
                        name += " ";
                        name += mg.getString("Surname");
                    }
                    changeLabelText(lblName,name);

                    if (mg.has("Username"))
                    {
                        // Storing the username is what enables the delete, period change and
                        // disable actions.
                        instmail=mg.getString("Username");
                        changeLabelText(lblUsername,instmail);
                    }

                    if (mg.has("Company"))
                        changeLabelText(lblCompany,mg.getString("Company"));
                    if (mg.has("Address"))
                        changeLabelText(lblAddress,mg.getString("Address"));
                    if (mg.has("FromInstaller"))
                        changeLabelText(lblFrom,mg.getString("FromInstaller"));

                    if (mg.has("HasAuth")){
                        if (mg.getInt("HasAuth")==1){
                            // AuthExpDate is multiplied by 60000 to get milliseconds. For example,
                            // 90 becomes 5,400,000 ms, and the label shows now plus 1.5 hours as a
                            // short date and time in the default locale. A HasAuth 1 reply without
                            // AuthLimited throws here, and the catch below swallows it, leaving
                            // the later fields unapplied.
                            if (mg.getInt("AuthLimited")==1){
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                // AuthExpDate is the remaining time in minutes
                                long longDate = mg.getLong("AuthExpDate");
                                longDate *= 60000;
                                Date validoFino = new Date(System.currentTimeMillis() + longDate);
                                String dateFormat = DateFormat.getDateTimeInstance(
                                        DateFormat.SHORT,
                                        DateFormat.SHORT,
                                        Locale.getDefault()).format(validoFino);
                                changeLabelText(lblAuth,getResources().getString(R.string.instAuthAttiva)+" "+dateFormat);
                            }
                            else {
                                changeLabelText(lblAuth,getResources().getString(R.string.instAuthAttiva)+" "+getResources().getString(R.string.Auth_permanente));
                            }
                            // okLog keeps its previous value when the reply has no LogAccess key.
                            if (mg.has("LogAccess")){
                                okLog=mg.getBoolean("LogAccess");
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The box is set with the listener muted, so showing the
                                    // stored value sends no request. Clearing starting afterwards
                                    // lets later user toggles through.
                                    starting=true;
                                    ckLogs.setChecked(okLog);
                                    starting=false;
                                }
                            });

                        }
                        else{
                            changeLabelText(lblAuth,getResources().getString(R.string.instAuthDisattiva));
                        }

                    }
                } catch (Exception e2) {

                }
            }

        }
    }




    /**
     * Posts the change to the UI thread, so it can be called from the API callback. Updates are
     * applied in the order they are posted.
     */
    private void changeLabelText(final TextView t, final String text)
    {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              t.setText(text);
                          }
                      }
        );
    }

    /**
     * Update and delete failures only show a toast, and desc 5 gets its own invalid-installer
     * message. Any other code, which in practice is getInfo, shows the result-code error and
     * closes the screen, because it has no data to show.
     */
    private void errorApi(final int code, int desc) {
         if ((code==deleteInst)||(code==updAuth))
         {
             if (desc==5){
                 Functions.sendToastError(this, getResources().getString(R.string.instAuthInstInvalid));
                 return;
             }
             Functions.sendToastError(this, getResources().getString(R.string.msg_commandKo));
        } else {
             Functions.sendToastError(this, getResources().getString(R.string.msg_resCodeError));
            runOnUiThread(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * showLoading and hideLoading post their visibility change to the UI thread, so they can be
     * called from the callback as well as from click handlers.
     */
    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            }
        });
    }


    private void ShowPopUp(final int id) {
    }
}
