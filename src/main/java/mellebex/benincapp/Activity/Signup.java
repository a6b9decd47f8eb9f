/*
 * Runs the account registration screen. setUpGui inflates the layout, loads fonts and binds the
 * views, then setUpSpinner fills the country list, and onCreate resets the consent flags and
 * attaches the listeners. Focus-loss listeners check each field as the user leaves it, and text
 * watchers clear the password errors on the next edit. The sign-up click runs every check again.
 * If any check fails it marks the fields at fault; otherwise it builds a User, encrypts the
 * password with AESCrypt, turns the user into JSON with Gson and posts it through AsyncRestSignup
 * while the loading panel shows.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import mellebex.benincapp.Dialog.InstructionsDialogFragment;
import mellebex.benincapp.Pojo.User;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestCheckEmail;
import mellebex.benincapp.RestConsumer.AsyncRestSignup;
import mellebex.benincapp.Utils.AESCrypt;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.PositionManager;
import mellebex.benincapp.Utils.UtilFunctions;
import mellebex.benincapp.Utils.Validation;

import java.util.List;
import java.util.Locale;

public class Signup extends AppCompatActivity {

    Typeface custom_font;
    Typeface custom_font_bold;
    Resources res;
    Typeface icon;
    int localApiLevel;
    Activity activity;
    TextView sup;
    TextView term;
    TextView iconBack;
    TextView lblAction;
    TextView iconState;
    TextView iconPwd1;
    TextView iconPwd2;
    TextView iconEmail;
    TextView iconEmail2;
    TextView iconCap;
    TextView txV_Privacy;
    EditText pswd;
    EditText pswd2;

    TextInputLayout TextInput1;
    TextInputLayout TextInput2;

    EditText mail;
    EditText mail2;
    EditText cap;

    Spinner state;

    /**
     * The consent flags are public static, so any code can read or set them without a reference to
     * this screen. TOU and PRIVACY must both be true before sign-up proceeds, while PARTNER,
     * PROFILING, NEWSLETTER and MARKETING are only copied into the User.
     */
    public  static boolean TOU; // Term of use
    public static boolean PRIVACY;
    public static boolean PARTNER;
    public static boolean PROFILING;
    public static boolean NEWSLETTER;
    public static boolean MARKETING;
    /**
     * When true, the sign-up click refuses to submit even if every field is valid.
     */
    public boolean emailExits=false;

    /**
     * Country name from PositionManager, used by setUpSpinner to preselect the matching spinner
     * entry.
     */
    String country;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity=this;
        // setUpGui must run before setUpSpinner and before any listener is attached, because it
        // calls setContentView and assigns res, the fonts, country and every view field that those
        // rely on.
        setUpGui();
        setUpSpinner();
        // Reset on every creation so consent given to an earlier instance of this screen does not
        // carry over into a new sign-up.
        TOU=false;
        PRIVACY=false;
        PARTNER=false;
        PROFILING=false;
        NEWSLETTER=false;
        MARKETING=false;

        term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Clears the consent error that a failed submit may have set before GDPRActivity
                // is opened.
                term.setError(null);
                Intent i = new Intent(Signup.this.activity, GDPRActivity.class);
                Signup.this.activity.startActivity(i);
            }
        });

        txV_Privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                FragmentManager fm = getSupportFragmentManager();
                // The dialog's page address is the web-service base URI concatenated with the
                // privacy path resource.
                InstructionsDialogFragment dFragment = InstructionsDialogFragment.newInstance(res.getString(R.string.title_popUp_privacy),activity,getString(R.string.uriWebService) +  getString(R.string.uri_privacy_page),0);
                dFragment.show(fm, "fragment_instructions");
            }
        });



        sup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String state_string=state.getSelectedItem().toString();
                String pswd_string=pswd.getText().toString();
                String pswd2_string=pswd2.getText().toString();
                String mail_string=mail.getText().toString();
                String mail2_string=mail2.getText().toString();
                String cap_string=cap.getText().toString();


                // All five checks are computed up front, so one click reports every failing field
                // at once rather than stopping at the first.
                boolean validPwd1=Validation.isValidPassword(pswd_string);
                boolean validEmail=Validation.isValidEmail(mail_string);
                boolean sameEmail=Validation.isSameEmail(mail_string,mail2_string);
                boolean equalPwd=pswd_string.equals(pswd2_string);
                boolean validCap=Validation.isValidCap(cap_string);



                // Any failed field check, missing TOU or PRIVACY consent, or emailExits being true
                // blocks the request; the other four consent flags are optional.
                if (!validPwd1 ||!equalPwd||!validEmail||!sameEmail||!PRIVACY||!validCap || !TOU || emailExits)  {
                    // Only one password error shows at a time, because the mismatch with the
                    // second field is reported only once the first password is valid. For example,
                    // if the first password fails isValidPassword, only pswd gets an error, and
                    // pswd2 stays unmarked even if it differs.
                    if (!validPwd1) {
                        String error=res.getString(R.string.errorPwd);
                        pswd.setError(error);
                        // The visibility toggle is switched off while an error is set; the field's
                        // TextWatcher switches it back on at the next edit.
                        TextInput1.setPasswordVisibilityToggleEnabled(false);

                    } else if (!equalPwd) {
                        String error=res.getString(R.string.errorPwd2);
                        pswd2.setError(error);
                        TextInput2.setPasswordVisibilityToggleEnabled(false);
                    }

                    if (!validEmail) {
                        String error=res.getString(R.string.errorEmail);
                        mail.setError(error);
                    }
                    if (!sameEmail) {
                        String error=res.getString(R.string.errorEmail2);
                        mail2.setError(error);
                    }

                    if (!validCap) {
                        String error=res.getString(R.string.signup_message_errorEmpty);
                        cap.setError(error);
                    }

                    // Both consents are required. The error is placed on the terms link, and the
                    // link also takes focus so the message is seen.
                    if (TOU && PRIVACY)
                    {
                        term.setError(null);
                    }
                    else
                    {
                        String error=res.getString(R.string.signup_message_errorTermOfUse);
                        term.setError(error);
                        term.requestFocus();
                    }

                }
                else
                {
                    // The request is built only when every check above passed.
                    User user=new User();
                    try
                    {
                        // The AES key is the first eight characters of the device id followed by a
                        // fixed suffix, so a given device always derives the same key. Any
                        // exception here, including substring on an id shorter than eight
                        // characters, is only logged, and setPassword is skipped.
                        AESCrypt aesEnc = new AESCrypt(Constants.android_id.substring(0,8)+"kd48rw21");
                        String encryptedPwd = aesEnc.encrypt(pswd_string);
                        user.setPassword(encryptedPwd);
                    }
                    catch (Exception ex)
                    {
                        Log.i("beninca",ex.toString());
                    }
                    // The id is fixed at 0 for this request, and the e-mail address is sent as the
                    // username.
                    user.setId(0L);
                    user.setUsername(mail_string);
                    user.setDeviceId(Constants.android_id);
                    user.setCountry(state_string);
                    user.setPostalCode(cap_string);
                    // The language is the default locale's lowercased code, except Dutch in
                    // Belgium: locale nl_BE gives "nl-BE", while nl_NL stays "nl" and it_IT gives
                    // "it".
                    String lang=Locale.getDefault().getLanguage().toLowerCase();
                    if (lang.compareTo("nl")==0)
                    {
                        String localeCountry=Locale.getDefault().getCountry().toLowerCase();
                        if (localeCountry.compareTo("be")==0)
                        {
                            lang="nl-BE";
                        }
                    }
                    user.setLang(lang);
                    user.setFlagMarketing(MARKETING);
                    user.setFlagNewsletter(NEWSLETTER);
                    user.setFlagPartner(PARTNER);
                    user.setFlagProfilazione(PROFILING);
                    String jsonUser= new Gson().toJson(user);
                    AsyncRestSignup signup=new AsyncRestSignup(activity);
                    // Shown before execute so the panel is visible while AsyncRestSignup runs.
                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    // The register endpoint is the base web-service URI plus the registration
                    // path, with the JSON user as the POST body.
                    signup.execute(res.getString(R.string.uriWebService) + res.getString(R.string.uri_RegisterUser),jsonUser,"POST");



                }


            }
        });





        pswd.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Checks run only when focus leaves the field, so the user is not flagged while
                // still typing.
                if (!hasFocus)
                {
                    String pswd_string=pswd.getText().toString();
                    boolean validPwd1=Validation.isValidPassword(pswd_string);
                    if (!validPwd1)
                    {
                        String error=res.getString(R.string.errorPwd);
                        TextInput1.setPasswordVisibilityToggleEnabled(false);
                        pswd.setError(error);
                    }
                    else
                    {
                        pswd.setError(null);
                    }
                }

            }
        });

        pswd.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Any edit clears the password error and restores the toggle that the error path
                // switched off; the check runs again at the next focus loss.
                pswd.setError(null);
                TextInput1.setPasswordVisibilityToggleEnabled(true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pswd2.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    String pswd2_string=pswd2.getText().toString();
                    String pswd_string=pswd.getText().toString();
                    // The comparison uses the first password's text at this moment. If pswd
                    // changes afterwards, the result is not checked again until pswd2 loses focus
                    // again or the form is submitted.
                    boolean equalPwd=pswd_string.equals(pswd2_string);
                    if (!equalPwd)
                    {
                        String error=res.getString(R.string.errorPwd2);
                        TextInput2.setPasswordVisibilityToggleEnabled(false);
                        pswd2.setError(error);
                    }
                    else
                    {
                        pswd2.setError(null);
                    }
                }

            }
        });

        pswd2.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // As for pswd, an edit clears the mismatch error and restores the visibility
                // toggle.
                pswd2.setError(null);
                TextInput2.setPasswordVisibilityToggleEnabled(true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mail.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                {
                    String mail_string=mail.getText().toString();
                    // A malformed address gets an error with no network call; only a well-formed
                    // one is checked against the server.
                    boolean validEmail=Validation.isValidEmail(mail_string);
                    if (!validEmail)
                    {
                        String error=res.getString(R.string.errorEmail);
                        mail.setError(error);
                    }
                    else
                    {
                        AsyncRestCheckEmail check=new AsyncRestCheckEmail(activity,mail);
                        // Uri.encode escapes the address before it is appended as the email query
                        // parameter, so characters such as "+" or "@" reach the GET request
                        // intact.
                        check.execute(res.getString(R.string.uriWebService) + res.getString(R.string.uri_CheckEmail) + "?email="+Uri.encode(mail_string),null,"GET");
                    }
                }
            }
        });

        mail2.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                {
                    String mail_string=mail.getText().toString();
                    String mail2_string=mail2.getText().toString();
                    // Compares the confirmation with the first address as it stands at focus loss;
                    // the first field itself is not checked again here.
                    boolean sameEmail=Validation.isSameEmail(mail_string,mail2_string);
                    if (!sameEmail)
                    {
                        String error=res.getString(R.string.errorEmail2);
                        mail2.setError(error);
                    }
                    else
                    {
                        mail2.setError(null);
                    }
                }
            }
        });

        cap.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                {
                    String cap_string=cap.getText().toString();
                    // Same focus-loss pattern as the other fields, showing the empty-field message
                    // on failure.
                    boolean validCap=Validation.isValidCap(cap_string);
                    if (!validCap)
                    {
                        String error=res.getString(R.string.signup_message_errorEmpty);
                        cap.setError(error);
                    }
                    else
                    {
                        cap.setError(null);
                    }
                }
            }
        });



        iconBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The custom back view closes this screen.
                finish();
            }
        });


    }


    /**
     * Loads the three asset fonts, inflates the layout, and sets up the action bar with a custom
     * title view, a black background and a custom up arrow.
     */
    private void setUpGui() {
        localApiLevel= UtilFunctions.getApiLevelVersion();
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        custom_font_bold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        setContentView(R.layout.activity_signup);
        //configurazione dell'actionBar
        final ActionBar abar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, so this screen
        // needs a theme that has one.
        abar.setHomeButtonEnabled(true);
        abar.setDisplayHomeAsUpEnabled(true);
        abar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        abar.setCustomView(R.layout.actionbar);
        abar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        ColorDrawable colorDrawable=new ColorDrawable(Color.parseColor("#000000"));
        abar.setBackgroundDrawable(colorDrawable);

        //set-up elementi custom action bar
        lblAction=(TextView)findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_signup);


        // Read here because setUpSpinner later looks this value up in the locale list.
        country=PositionManager.getLastKnownLoaction(this);

        // Cached for every listener, which reads error strings and URIs through it.
        res=getResources();
        sup=(TextView)findViewById(R.id.sup);
        iconBack=(TextView)findViewById(R.id.back);
        term=(TextView)findViewById(R.id.txV_TermService);

        state= (Spinner) findViewById(R.id.state);
        pswd= (EditText) findViewById(R.id.pswrdd);
        pswd2= (EditText) findViewById(R.id.pswrd2);
        TextInput1=(TextInputLayout)findViewById(R.id.TextInput1);
        TextInput2=(TextInputLayout)findViewById(R.id.TextInput2);
        mail= (EditText) findViewById(R.id.mail);
        mail2= (EditText) findViewById(R.id.mailConferma);
        cap= (EditText) findViewById(R.id.cap);
        txV_Privacy =(TextView)findViewById(R.id.txV_Privacy);
        iconCap=(TextView)findViewById(R.id.txVCap);
        iconEmail=(TextView)findViewById(R.id.txVEmail);
        iconEmail2=(TextView)findViewById(R.id.txVEmailConferma);
        iconPwd1=(TextView)findViewById(R.id.txVPwd1);
        iconPwd2=(TextView)findViewById(R.id.txVPwd2);
        iconState=(TextView)findViewById(R.id.txVCountry);


        // Input fields and the sign-up view get the regular font and the two links the bold one;
        // the icon views below get the fontawesome font so their characters draw as icons.
        sup.setTypeface(custom_font);
        pswd .setTypeface(custom_font);
        mail .setTypeface(custom_font);
        mail2 .setTypeface(custom_font);
        pswd2.setTypeface(custom_font);
        term.setTypeface(custom_font_bold);
        cap.setTypeface(custom_font);
        txV_Privacy.setTypeface(custom_font_bold);


        iconCap.setTypeface(icon);
        iconEmail.setTypeface(icon);
        iconEmail2.setTypeface(icon);
        iconPwd1.setTypeface(icon);
        iconPwd2.setTypeface(icon);
        iconState.setTypeface(icon);
        lblAction.setTypeface(custom_font);
        iconBack.setTypeface(icon);
    }


    /**
     * Must run after setUpGui, which assigns state, custom_font and country. The adapter overrides
     * getView and getDropDownView so custom_font applies to both the closed spinner and each
     * dropdown row; the casts rely on the simple_spinner layouts producing TextViews.
     */
    private void setUpSpinner()
    {
        List<String> loc= UtilFunctions.getLocale();
        // indexOf gives -1 when country is null or absent from the list.
        int countryPos=loc.indexOf(country);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, loc) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v =super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state.setAdapter(adapter);
        // The second argument asks the spinner to animate the change of selection.
        state.setSelection(countryPos,true);
    }


}
