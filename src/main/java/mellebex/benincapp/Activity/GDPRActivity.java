/*
 * Shows a consent screen with six checkboxes: terms of use, privacy, marketing, newsletter,
 * profiling and partner. The screen mirrors their states into static fields on Signup, both on
 * every toggle and when OK is pressed. onCreate sets fonts on the text views by matching their
 * resource id names, reads whether the screen was opened from login, and then calls init, which
 * wires the views and restores the checkboxes from Signup. btnOk requires the terms and privacy
 * boxes to be checked; from login it sends the consents as JSON through ThreadRenewGDPR, otherwise
 * it just closes. parseResponce turns a Response into a toast and closes the screen on success.
 */
package mellebex.benincapp.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import mellebex.benincapp.Dialog.InstructionsDialogFragment;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.Pojo.User;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.ThreadRenewGDPR;
import mellebex.benincapp.Utils.UtilFunctions;

import java.util.List;

public class GDPRActivity extends AppCompatActivity {

    TextView backicon;
    /**
     * Set to this in onCreate before init runs, because hideloading (called from init)
     * dereferences it; it is also passed to ThreadRenewGDPR and the dialogs.
     */
    GDPRActivity activity;
    TextView lblAction;
    /**
     * Read from the intent; it decides whether OK sends consents to the server or only closes the
     * screen.
     */
    boolean fromlogin;
    /**
     * Filled only when fromlogin is true and stays null otherwise; it is the username placed in
     * the JSON body.
     */
    String nomeUtente;

    /*For Privacy ToF*/
    CheckBox cbTof, cbPrivacy;
    /**
     * The Bold labels open the terms or privacy documents in a dialog; the plain labels toggle
     * their checkbox.
     */
    TextView lblAcctof, lbltof, lblAccpolicy, lblprivacy;

    /*For Marketing, Profiling, Partner, Newsletter*/
    CheckBox cbMarket, cbNewsLetter, cbProfiling, cbPartner;
    /**
     * Tapping any of these labels toggles its checkbox through changeCB.
     */
    TextView lblMarket, lblNewsletter, lblPartner, lblProfiling;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);

        View rootView= findViewById(R.id.ly_gdpr);
        List<View> allViews = UtilFunctions.getAllChildren(rootView);

        // Typefaces are created from assets once here and shared by every matching view in the
        // loop below.
        Typeface tFawesome = Typeface.createFromAsset(getAssets(), "fonts/fa_solid_900.ttf");
        Typeface tfavenirBold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface tfavenirRegular = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");

        Intent myIntent = getIntent();
        // Defaults to false when the extra is absent, so the screen then behaves as part of signup
        // and OK only closes it.
        fromlogin= myIntent.getBooleanExtra("fromlogin", false);
        if (fromlogin)
            nomeUtente=myIntent.getStringExtra("username");


        for (int i = 0; i < allViews.size(); i++) {
            Object v = allViews.get(i);

            if(v instanceof TextView)
            {
                TextView textView = (TextView) v;
                // getResourceEntryName needs a real id, so every TextView in the list must declare
                // an android:id.
                String idName= getResources().getResourceEntryName(textView.getId());
                // The "Icon" test comes first, so an id containing both "Icon" and "Bold" gets the
                // icon font; for example lbl_BoldTOF gets the bold font.
                if(idName.contains("Icon"))
                    ((TextView) rootView.findViewById(textView.getId())).setTypeface(tFawesome);
                else if(idName.contains("Bold")) {
                    ((TextView) rootView.findViewById(textView.getId())).setTypeface(tfavenirBold);
                }
                else
                    ((TextView) rootView.findViewById(textView.getId())).setTypeface(tfavenirRegular);
            }
        }


        activity=this;
        init();
    }


    /**
     * Posts to the UI thread so that background threads such as the request thread can call it
     * safely.
     */
    public void showloading()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.lyloading).setVisibility(View.VISIBLE);
            }
        });

    }


    public void hideloading()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.lyloading).setVisibility(View.GONE);
            }
        });

    }




    /**
     * The checkbox states are copied into Signup before validation, so they persist even when
     * validation fails; Signup.PARTNER is always forced to false whatever the checkbox shows.
     */
    public void btnOk(View v)
    {
        Signup.PRIVACY=cbPrivacy.isChecked();
        Signup.TOU=cbTof.isChecked();
        Signup.MARKETING=cbMarket.isChecked();
        Signup.NEWSLETTER=cbNewsLetter.isChecked();
        Signup.PROFILING=cbProfiling.isChecked();
        Signup.PARTNER=false;



        // Both mandatory checks always run, so both errors can show at once; if both fail, privacy
        // is checked last and so takes focus. Both checks use the same message string.
        boolean isValid=true;
        if(!cbTof.isChecked()){
            String message=getResources().getString(R.string.signup_message_errorTermOfUse);
            cbTof.setError(message);
            cbTof.requestFocus();
            isValid=false;
        } else {
            cbTof.setError(null);

        }
        if (!cbPrivacy.isChecked()) {
            String message=getResources().getString(R.string.signup_message_errorTermOfUse);
            cbPrivacy.setError(message);
            cbPrivacy.requestFocus();
            isValid=false;
        } else {
            cbPrivacy.setError(null);

        }

        if(isValid){
            // From login, only the username and the four optional flags go into the User body;
            // here the partner flag takes the real checkbox value, unlike Signup.PARTNER.
            if(fromlogin)
            {
                Gson gson=new Gson();
                User userpojo=new User();
                userpojo.setUsername(nomeUtente);
                userpojo.setFlagMarketing(cbMarket.isChecked());
                userpojo.setFlagNewsletter(cbNewsLetter.isChecked());
                userpojo.setFlagProfilazione(cbProfiling.isChecked());
                userpojo.setFlagPartner(cbPartner.isChecked());


                // Send the updated consents to the REST endpoint on a background thread
                ThreadRenewGDPR threadRenewGDPR=new ThreadRenewGDPR(activity,getResources().getString(R.string.uriWebService)+getResources().getString(R.string.uri_RenewGDPR), gson.toJson(userpojo));
                // The request runs on its own thread, so btnOk returns at once and the screen
                // stays open.
                threadRenewGDPR.start();
            }
            else{
                // Outside login the consents already sit in the Signup statics, so closing is
                // enough to hand them back.
                finish();
            }

        }
    }

    /**
     * errorCode starts at -1 and is read from the body only for a non-null response with HTTP 200.
     * Any exception while reading it, such as a missing body, also leaves -1. Examples: HTTP 500
     * gives -1 and an error toast; 200 with code 0 closes the screen with the OK toast; 200 with
     * code 3 gives the error toast.
     */
    public void parseResponce(Response response) {

        int errorCode= -1;

        if (response!=null && response.getHttpCode()==200)
        {
            try {
                errorCode=response.getOutputBody().getCode();
            }catch(Exception e)
            {
                errorCode=-1;
            }
        }

        if(errorCode==-1)
            UtilFunctions.sendToastError(this,getResources().getString(R.string.GDPR_Errore));
        else if(errorCode==0)
        {
            finish();
            UtilFunctions.sendToastNormal(this,getResources().getString(R.string.GDPR_OK));
        }
        else if(errorCode!=0)
        {
            UtilFunctions.sendToastError(this,getResources().getString(R.string.GDPR_Errore));
        }

    }



    /**
     * Builds the custom action bar, caches the labels and checkboxes, attaches listeners and
     * finally restores the checkbox states from Signup.
     */
    private void init() {
        ActionBar acb = getSupportActionBar();
        acb.setHomeButtonEnabled(true);
        acb.setDisplayHomeAsUpEnabled(true);
        acb.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        acb.setCustomView(R.layout.actionbar);
        acb.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        acb.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.GDPR_Title);

        backicon = (TextView) findViewById(R.id.back);
        Typeface tfavenirRegular = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(tfavenirRegular);
        // The back arrow uses a different icon font file from the Icon views styled in onCreate.
        Typeface tFawesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        backicon.setTypeface(tFawesome);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /// prendo le labbel
        lbltof=(TextView)findViewById(R.id.lbl_BoldTOF);
        lblAcctof=(TextView)findViewById(R.id.lblTof);
        cbTof=(CheckBox)findViewById(R.id.chB_TermService);

        lblprivacy=(TextView)findViewById(R.id.lblBoldPrivacy);
        lblAccpolicy=(TextView)findViewById(R.id.lblPrivacy);
        cbPrivacy=(CheckBox)findViewById(R.id.chB_Privacy);

        lblMarket=(TextView)findViewById(R.id.lblMarket);
        cbMarket=(CheckBox)findViewById(R.id.chB_Maket);

        lblNewsletter=(TextView)findViewById(R.id.lblNewsLetter);
        cbNewsLetter=(CheckBox)findViewById(R.id.chB_NewsLetter);

        lblProfiling=(TextView)findViewById(R.id.lblProfiling);
        cbProfiling=(CheckBox)findViewById(R.id.chB_Profiling);

        lblPartner=(TextView)findViewById(R.id.lblPartner);
        cbPartner=(CheckBox)findViewById(R.id.chB_Partner);

        // Hides the loading overlay at start; activity must already be set because hideloading
        // uses it.
        hideloading();

        // Only the two document links get a color state list, so their text color follows the view
        // state.
        lbltof.setTextColor(getResources().getColorStateList(R.color.hover_from_white));
        lblprivacy.setTextColor(getResources().getColorStateList(R.color.hover_from_white));


        // These listeners keep the Signup statics in step with every change, including toggles
        // from changeCB and the setChecked calls at the end of init.
        cbTof.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Signup.TOU=cbTof.isChecked();
            }
        });

        cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Signup.PRIVACY=cbPrivacy.isChecked();
            }
        });

        cbMarket.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Signup.MARKETING=cbMarket.isChecked();
            }
        });

        cbPartner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The partner listener always writes false, whatever the new state is.
                Signup.PARTNER=false;
            }
        });

        cbProfiling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Signup.PROFILING=cbProfiling.isChecked();
            }
        });

        cbNewsLetter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Signup.NEWSLETTER=cbNewsLetter.isChecked();
            }
        });

        // Each plain label acts as a larger tap target for its checkbox.
        lblAcctof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCB(cbTof);
            }
        });

        lblAccpolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCB(cbPrivacy);
            }
        });

        lblMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCB(cbMarket);
            }
        });

        lblNewsletter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCB(cbNewsLetter);
            }
        });

        lblProfiling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCB(cbProfiling);
            }
        });

        lblPartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCB(cbPartner);
            }
        });

        lbltof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)  {
                FragmentManager fm = getSupportFragmentManager();


                // The document URL is the web service base plus the page path; both dialogs use
                // the tag "fragment_instructions".
                final String urltofService= getString(R.string.uriWebService)+getString(R.string.uri_termofuse_page);
                InstructionsDialogFragment instructionDialog = InstructionsDialogFragment.newInstance(getResources().getString(R.string.signup_ch_titleTerm), activity, urltofService,0);
                instructionDialog.show(fm, "fragment_instructions");

            }
        });

        lblprivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)  {
                FragmentManager fm = getSupportFragmentManager();

                final String urlprivacy= getString(R.string.uriWebService)+getString(R.string.uri_gdpr_page);
                InstructionsDialogFragment instructionDialog = InstructionsDialogFragment.newInstance(getResources().getString(R.string.title_popUp_privacy), activity, urlprivacy, 0);
                instructionDialog.show(fm, "fragment_instructions");
            }
        });


        // Restoring after the listeners are attached makes each setChecked fire its listener,
        // which writes the same value back into Signup; only the partner box always writes back
        // false.
        cbPrivacy.setChecked(Signup.PRIVACY);
        cbTof.setChecked(Signup.TOU);
        cbMarket.setChecked(Signup.MARKETING);
        cbNewsLetter.setChecked(Signup.NEWSLETTER);
        cbProfiling.setChecked(Signup.PROFILING);
        cbPartner.setChecked(Signup.PARTNER);

    }



    /**
     * Flips the box on the UI thread; called from a click listener, it is already on that thread,
     * so runOnUiThread runs it at once and the box's change listener then updates Signup.
     */
    private void changeCB(final CheckBox cb)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cb.setChecked(!cb.isChecked());
            }
        });
    }
}
