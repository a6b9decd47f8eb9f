/*
 * Screen that lets a user change their password, in one of two modes chosen by the launching
 * intent. When an OLD_PWD extra is present, the username and old-password rows are hidden and the
 * OLD_USR and OLD_PWD extras are used; otherwise both are typed in. Focus listeners give early
 * feedback on the new and confirmation fields. On submit every input is validated, both passwords
 * are AES-encrypted with a key derived from the device id, and a ChangePwdPojo is serialized to
 * JSON and posted through AsyncRestLogin.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import mellebex.benincapp.Pojo.ChangePwdPojo;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestLogin;
import mellebex.benincapp.Utils.AESAlgorithm;
import mellebex.benincapp.Utils.AESCrypt;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.Validation;

/**
 * this activity is used to perform the change of password
 * if it was called from the activity of installer mode we have the old pwd
 * otherwise, If it was made it from the login activity, must not be available.
 */
public class ChangePwd extends AppCompatActivity{

    EditText usrusr, pswd, confirmPswd, oldPswd;
    TextView btnInvia, lblAction, iconEmail, iconPwd, iconPwdConfirm, iconPwdOld, iconBack;
    LinearLayout lyOldPwd, lyLineOldPwd, lyUser, lyLineaUser;
        Typeface custom_font, icon;
    Activity activity;
    Resources res;
    /**
     * Static and recreated on each onCreate, so it points at the preferences opened by the newest
     * instance.
     */
    private static SavePreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_changepassword);
        activity = this;
        res = getResources();

        pref = new SavePreferences(this,getString(R.string.PrefsName));

        // Must run after setContentView, because it looks up the views, and before the listeners
        // below, which use the fields it assigns.
        setUpGui();

        // Captured as finals so the click listener passes the same values on every submit.
        final String oldPwd = getIntent().getStringExtra("OLD_PWD");
        final String oldUsr = getIntent().getStringExtra("OLD_USR");

        // With a supplied old password, the rows for typing username and old password are hidden
        // and their contents are never read.
        if(oldPwd != null)
            disableInstallerMode();

        btnInvia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // controllo credenziali
                sendRequestChangePwd(oldPwd, oldUsr);
            }
        });

        pswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Checks only when focus leaves the field, as early feedback; sendRequestChangePwd
                // repeats the check on submit.
                if (!hasFocus) {
                    if (!Validation.isValidPassword(pswd.getText().toString())) {
                        String error = res.getString(R.string.errorPwd);
                        pswd.setError(error);
                    }
                }
            }
        });
        confirmPswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Read on each focus change, so the comparison uses the current password text even
                // if it was edited after the confirmation.
                String pwd = pswd.getText().toString();

                if (!hasFocus) {
                    if (!confirmPswd.getText().toString().equals(pwd)) {
                        String error = res.getString(R.string.errorPwd2);
                        confirmPswd.setError(error);
                    }
                }
            }
        });


        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void disableInstallerMode(){
        lyOldPwd.setVisibility(View.GONE);
        lyLineOldPwd.setVisibility(View.GONE);
        lyUser.setVisibility(View.GONE);
        lyLineaUser.setVisibility(View.GONE);
    }

    private void sendRequestChangePwd(String oldPwd, String oldUsr){

        String email, pwd, confirmPwd, oldPwdTxt;

        // Without extras the credentials come from the visible fields; with them, the parameters
        // keep the extras' values.
        if(oldPwd == null) {
            oldUsr = usrusr.getText().toString();
            oldPwd = oldPswd.getText().toString();
        }

        email = oldUsr;
        pwd = pswd.getText().toString();
        oldPwdTxt = oldPwd;
        confirmPwd = confirmPswd.getText().toString();

        boolean validEmail = Validation.isValidEmail(email);
        boolean validPwd = Validation.isValidPassword(pwd);
        boolean validOldPwd = Validation.isValidPassword(oldPwdTxt);
        boolean validPwdConfirm = pwd.equals(confirmPwd);

        // Each failing check sets its own error, so all problems show at once instead of stopping
        // at the first.
        if(!validEmail){
            String error = res.getString(R.string.errorUser);
            usrusr.setError(error);
        }
        if(!validPwd){
            String error = res.getString(R.string.errorPwd);
            pswd.setError(error);
        }
        if(!validOldPwd){
            String error = res.getString(R.string.errorPwd);
            oldPswd.setError(error);
        }
        if(!validPwdConfirm){
            String error = res.getString(R.string.errorPwd2);
            confirmPswd.setError(error);
        }
        // Rejects a new password equal to the old one, even when it passes every other check.
        if(pwd.equals(oldPwd)) {
            String error = res.getString(R.string.changepwd_nuovaPwd);
            pswd.setError(error);
        }


        // Sends only when every check above passed; each failing condition has already set an
        // error, so a blocked submit shows at least one.
        if(validEmail && validPwd && validOldPwd && validPwdConfirm && !pwd.equals(oldPwd))
        {

            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            //mandare i dati al server
            ChangePwdPojo changePwdPojo = new ChangePwdPojo();
            try {
                // Key is the first eight characters of ANDROID_ID plus a fixed suffix; an id
                // shorter than eight characters, or any encryption failure, is caught and logged,
                // and any password field not yet set goes out unset.
                AESCrypt aes = new AESCrypt(Constants.android_id.substring(0,8)+"CHANGEME");
                changePwdPojo.setPwd(aes.encrypt(pwd));
                changePwdPojo.setOldPwd(aes.encrypt(oldPwdTxt));
            }catch (Exception e){
                Log.i("changepwd",e.toString());
            }
            changePwdPojo.setUser(email);
            // The device id is sent in plain form next to the encrypted values.
            changePwdPojo.setDeviceId(Constants.android_id);

            Gson gson = new Gson();
            String json = gson.toJson(changePwdPojo);
            // Arguments are the service base URL joined with the change-password path, the JSON
            // body, the HTTP method, two nulls and the email; AsyncRestLogin defines their
            // meaning.
            new AsyncRestLogin(activity)
                    .execute(res.getString(R.string.uriWebService) + res.getString(R.string.uri_ChangePwd), json, "POST",null,null,email);

            // Overwrites the stored password entry with an empty string encrypted under the device
            // id, right after the request starts rather than after its result.
            pref.save(res.getString(R.string.password), AESAlgorithm.Encrypt(Constants.android_id,""));
        }

    }


    private void setUpGui() {


        // set up actionbar
        ActionBar actionBar = getSupportActionBar();
        // Replaces the default title bar with the custom actionbar layout, whose action_bar_title
        // view is filled next.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_changepwd);

        // typeset regular and fontawsome.
       custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        lyOldPwd = (LinearLayout) findViewById(R.id.lyOldPwd) ;
        lyLineOldPwd = (LinearLayout) findViewById(R.id.lyLineOldPwd);
        lyUser = (LinearLayout) findViewById(R.id.lyUser);
        lyLineaUser = (LinearLayout) findViewById(R.id.lyLineaUser);

        usrusr = (EditText) findViewById(R.id.usrusr);
        oldPswd = (EditText) findViewById(R.id.pswrddOld);
        pswd = (EditText) findViewById(R.id.pswrdd);
        confirmPswd = (EditText) findViewById(R.id.pswrddConfirm);
        iconEmail = (TextView) findViewById(R.id.txVloginEmail);
        iconPwd = (TextView) findViewById(R.id.txVloginPwd);
        iconPwdOld = (TextView) findViewById(R.id.txVloginPwdOld);
        iconPwdConfirm = (TextView) findViewById(R.id.txVloginPwdConfirm);
        // The send button is the view with id linForgot.
        btnInvia = (TextView) findViewById(R.id.linForgot);

        btnInvia.setTypeface(custom_font);
        usrusr.setTypeface(custom_font);
        oldPswd.setTypeface(custom_font);
        pswd.setTypeface(custom_font);
        confirmPswd.setTypeface(custom_font);
        iconEmail.setTypeface(icon);
        iconPwd.setTypeface(icon);
        iconPwdOld.setTypeface(icon);
        iconPwdConfirm.setTypeface(icon);


        // Back button
        iconBack = (TextView) findViewById(R.id.back);
        iconBack.setTypeface(icon);


    }

}
