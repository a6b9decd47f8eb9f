/*
 * Shows and edits the postal code and country of the user identified by Constants.userId, and
 * offers account deletion. setUpGui assigns fonts to every TextView by its id name, sets up the
 * action bar, preselects Constants.country in the spinner and fills the postal code from
 * Constants.cap. The check icon posts the edited values as request 1, and the delete dialog sends
 * request 2, each through ThreadGenealWebApi with the loading panel shown. resApi hides the panel
 * and, on ResCode 0, either stores the new values in Constants or opens Login again; every failure
 * shows the same error toast.
 */
package mellebex.benincapp.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.ThreadGenealWebApi;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.UtilFunctions;

import java.util.List;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
    Typeface custom_font;
    ActionBar actionBar;
    TextView lblAction;
    TextView backicon;
    TextView checkOkicon;
    TextView txPlus;
    Spinner state;
    EditText txtCAP;
    /**
     * Kept as a field so the anonymous listeners and Runnables can pass this activity to
     * ThreadGenealWebApi and Functions.
     */
    UserInfoActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setContentView must come before setUpGui, which looks up every view in the inflated
        // layout.
        setContentView(R.layout.activity_user_info);
        activity=this;
        setUpGui();
    }


    void setUpGui()
    {
        Typeface typeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextBold.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");

        Typeface icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface iconCico = Typeface.createFromAsset(getAssets(), "fonts/iconFont.ttf");

        View rootView=findViewById(R.id.lyactinfouser);
        List<View> allViews = Functions.getAllChildren(rootView);
        // The font is chosen from each TextView's resource id name, tested in order: "icon"
        // anywhere, ignoring case, gets the fontawesome font, then "cico" gets iconFont, then a
        // case-sensitive "Bold" gets the bold font, and anything else the regular one. For
        // example, txIconMail gets the icon font, txBoldTitle the bold font, and txboldTitle the
        // regular font.
        for(int i=0;i<allViews.size();i++)
        {
            if (allViews.get(i) instanceof TextView)
            {
                TextView tmpTxV = (TextView) allViews.get(i);
                // Every TextView under lyactinfouser needs an id, because getResourceEntryName
                // throws Resources.NotFoundException for a view without one, and nothing here
                // catches it.
                String idName = getResources().getResourceEntryName(tmpTxV.getId());
                if (idName.toLowerCase().contains("icon"))
                {
                    TextView tx = (TextView) rootView.findViewById(tmpTxV.getId());
                    tx.setTypeface(icon);
                }
                else if (idName.toLowerCase().contains("cico"))
                {
                    TextView tx = (TextView) rootView.findViewById(tmpTxV.getId());
                    tx.setTypeface(iconCico);
                }
                else if (idName.contains("Bold"))
                {
                    TextView tx = (TextView) rootView.findViewById(tmpTxV.getId());
                    tx.setTypeface(typeFaceBold);
                }
                else
                {
                    TextView tx = (TextView) rootView.findViewById(tmpTxV.getId());
                    tx.setTypeface(custom_font);
                }
            }
        }

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        ColorDrawable colorDrawable=new ColorDrawable(Color.parseColor("#000000"));
        actionBar.setBackgroundDrawable(colorDrawable);
        //set-up elementi custom action bar

        lblAction=(TextView)findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.title_activity_profilo));
        backicon = (TextView) findViewById(R.id.back);
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(icon);

        backicon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        checkOkicon = (TextView) findViewById(R.id.checkOk);
        // The check icon is made visible here and serves as the save button.
        checkOkicon.setVisibility(View.VISIBLE);
        checkOkicon.setTypeface(icon);

        ///sistemazione spinner
        txPlus=(TextView)findViewById(R.id.txPlus);
        txPlus.setVisibility(View.GONE);

        state= (Spinner) findViewById(R.id.state);
        List<String> loc= UtilFunctions.getLocale();
        // Preselects the stored country; indexOf gives -1 when Constants.country is not in the
        // list.
        int countryPos=loc.indexOf(Constants.country);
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
        state.setSelection(countryPos,true);

        txtCAP=(EditText)findViewById(R.id.cap2);
        txtCAP.setText(Constants.cap);
        checkOkicon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showLoading();
                // modifico l'utente nel server
                JSONObject jsonObj=new JSONObject();
                try {
                    jsonObj.put("PostalCode",txtCAP.getText().toString());
                    jsonObj.put("Country",state.getSelectedItem().toString());
                    jsonObj.put("Id",Constants.userId);
                    String url= getResources().getString(R.string.uriWebService) +getResources().getString(R.string.uri_PostUser)  ;
                    // Request id 1 marks this as the profile update when resApi receives the
                    // result.
                    ThreadGenealWebApi threadGenealWebApi = new ThreadGenealWebApi(UserInfoActivity.this.activity,url,jsonObj.toString(),1,"POST");
                    threadGenealWebApi.start();
                }
                catch (Exception ex){}

            }
        });


    }

    @Override
    public void resApi(mellebex.benincapp.Pojo.Response response, int idReq) {
        // Hidden first so the panel goes away on every outcome, success or error.
        hideLoading();
        if (response == null) {
            errorApi(idReq);
            return;
        }
        if (response.getHttpCode() != 200) {
            errorApi(idReq);
            return;
        }
        try {
            JSONObject reply = new JSONObject(response.getHttpResponsePayload());
            if (reply.getInt("ResCode") == 0) {
                if (idReq==1)
                {
                    Functions.sendToastNormal(activity, getResources().getString(R.string.msg_commandOk));
                    // The fields are copied into Constants only after the server has accepted
                    // them.
                    Constants.cap=txtCAP.getText().toString();
                    Constants.country=state.getSelectedItem().toString();
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Functions.sendToastNormal(UserInfoActivity.this.activity, getResources().getString(R.string.msg_commandOk));
                            Intent i= new Intent(UserInfoActivity.this.activity, Login.class);
                            // If Login is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
                            // screens above it instead of stacking a new copy on top.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    });
                }
            } else {
                errorApi(0);
            }
        } catch (Exception ex) {
            errorApi(0);
        }
    }

    /**
     * idReq is ignored, so every failure shows the same generic message.
     */
    private void errorApi(int idReq) {
        Functions.sendToastError(this, getResources().getString(R.string.msg_commandKo));
    }

    /**
     * Both loading helpers post to the UI thread, so they can be called from any thread.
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

    /**
     * Asks for confirmation first. Only the positive button sends the DELETE request, as request
     * 2, with Constants.userId in the query string.
     */
    public void btnDelete(View view)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(view.getContext());
        builder.setTitle(getResources().getString(R.string.profilo_title_deleteUser));
        builder.setMessage(getResources().getString(R.string.profilo_text_deleteUser));

        builder.setPositiveButton(getResources().getString(R.string.profilo_btn_deleteUser), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                showLoading();
                String url= getResources().getString(R.string.uriWebService) +getResources().getString(R.string.uri_DeleteAccount) +"?userId="+Constants.userId;
                ThreadGenealWebApi threadGenealWebApi = new ThreadGenealWebApi(UserInfoActivity.this.activity,url,null,2,"DELETE");
                threadGenealWebApi.start();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });



        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();

        // Fonts are applied after show(), once the dialog's views have been built. Each TextView
        // in it gets the regular font, and a failure on one view is ignored so the rest still
        // change.
        List<View> allViews=Functions.getAllChildren(alert.getWindow().getDecorView());
        for (int i=0;i<allViews.size();i++)
        {
            if (allViews.get(i) instanceof TextView)
            {
                TextView tmTxV= (TextView) allViews.get(i);
                try {
                    tmTxV.setTypeface(custom_font);
                }
                catch (Exception ex){}
            }
        }

    }
}
