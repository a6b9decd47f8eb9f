/*
 * Shows instruction content in a dialog: a WebView loads either a bundled HTML page chosen by a
 * device position constant, or a URL passed by the caller. The OK button opens the setup activity
 * that matches the position and closes the dialog. url, selectPos, activity and mcontext are
 * static: newInstance sets them, onCreateView reads them later, and every instance shares them, so
 * the most recent newInstance call decides what the next dialog shows.
 */
package mellebex.benincapp.Dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import mellebex.benincapp.Activity.NewDisp433;
import mellebex.benincapp.Activity.NewDisp868;
import mellebex.benincapp.Activity.NewDispLocal;
import mellebex.benincapp.Activity.ProUp.MGDeviceActivity;
import mellebex.benincapp.R;

public class InstructionsDeviceFragment extends DialogFragment {

    View mview;
    Typeface custom_font;
    WebView wv;
    /**
     * The two-argument-plus-position overload does not reset url. If a position matches no
     * constant, the page falls back to the URL from an earlier newInstance call.
     */
    private static String url;
    /**
     * Each constant chooses both the asset page and the activity opened on OK.
     */
    public static final int POS868 = 4;
    public static final int POS433 = 5;
    public static final int POSGENERALDEV = 6;
    public static final int POS485 = 7;
    public static final int POSMGCab = 102;
    public static final int POSMGSerDev = 101;

    /**
     * This is an Integer so that null can mean "no position". The url overload sets it to null;
     * the position overload sets it to pos.
     */
    private static Integer selectPos;

    static Context mcontext;

    TextView title;
    TextView exit;
    TextView instruction;

    TextView connect;
    LinearLayout lyConnect;
    Resources res;
    /**
     * This overload clears selectPos, so a position left by an earlier call does not take priority
     * over the url passed here.
     */
    public static InstructionsDeviceFragment newInstance(String title, String text, Context context, String url) {

        InstructionsDeviceFragment f = new InstructionsDeviceFragment();
        mcontext = context;
        InstructionsDeviceFragment.url = url;
        selectPos = null;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        f.setArguments(args);

        return f;
    }

    static Activity activity;

    /**
     * The activity is kept because the OK button starts the next screen from it, not from this
     * fragment. onCreateView points it and mcontext at the current host, so a dialog recreated
     * after a rotation does not use or hold the destroyed activity.
     */
    public static InstructionsDeviceFragment newInstance(String title, String text, Activity context, int pos) {

        InstructionsDeviceFragment f = new InstructionsDeviceFragment();
        activity = context;

        mcontext = activity.getBaseContext();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        selectPos = pos;

        f.setArguments(args);

        return f;
    }

    /**
     * The request code comes back to the host activity's onActivityResult, because the activity is
     * started from the host activity, not from this fragment.
     */
    static final int REQUEST_EXIT = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instructions, container);
        activity = getActivity();
        mcontext = activity.getBaseContext();
        // requestFeature has to be called before the dialog's content is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.gravity = Gravity.FILL_HORIZONTAL;
        lp.horizontalMargin = 0;
        mview = rootView;
        // The three fonts are loaded again from assets every time the view is created.
        custom_font = Typeface.createFromAsset(mcontext.getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface custom_font_title = Typeface.createFromAsset(mcontext.getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface custom_font_icon = Typeface.createFromAsset(mcontext.getAssets(), "fonts/fontawesome-webfont.ttf");
        exit = mview.findViewById(R.id.exit);
        title = mview.findViewById(R.id.lblTitleFragment);
        title.setText(this.getArguments().getString("title"));
        title.setTypeface(custom_font_title);
        instruction = rootView.findViewById(R.id.lbl_instruct);
        instruction.setText(this.getArguments().getString("text"));
        instruction.setTypeface(custom_font);
        connect = mview.findViewById(R.id.connect);
        wv = rootView.findViewById(R.id.webview);
        // The asset pages are loaded with JavaScript and DOM storage turned on.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        // The "text" argument is set on this label, but the label is hidden; the content the user
        // sees comes only from the WebView.
        instruction.setVisibility(View.GONE);

        lyConnect = (LinearLayout) mview.findViewById(R.id.lyConnect);

        // With a plain WebViewClient, links open inside this WebView instead of being handed to
        // another app.
        wv.setWebViewClient(new WebViewClient());

        // Load the instruction page for the selected device type, or the given url
        if (selectPos != null && selectPos == POS868) {
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.popUpPage868));
        }else if (selectPos != null && selectPos == POS433) {
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.popUpPage433));
        }else if (selectPos != null && selectPos == POSGENERALDEV) {
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.popUpPageLocal));
        }else if (selectPos != null && selectPos == POS485) {
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.popUpPage485));
        }else if (selectPos != null && selectPos == POSMGSerDev) {
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.pupUpInstrucSerial));
        }else if (selectPos != null && selectPos == POSMGCab) {
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.pupUpInstrucCAbProUp));
        } else if (url != null && !url.isEmpty())
            wv.loadUrl(url);


        res = getResources();

        exit.setTypeface(custom_font_icon);

        // This replaces the bold title font set earlier with the regular font.
        title.setTypeface(custom_font);
        connect.setTypeface(custom_font);
        connect.setEnabled(true);
        connect.setBackgroundResource(R.drawable.btn_selector);
        connect.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
        connect.setText(getResources().getString(R.string.newcomp_btn_okPopUp));


        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        connect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 485 opens the same activity as 868, but with ISWIRED set to true. A position
                // with no match opens nothing and only dismisses the dialog.
                if (selectPos != null && selectPos == POS868) {
                    Intent intent = new Intent(activity, NewDisp868.class);
                    activity.startActivityForResult(intent, REQUEST_EXIT);
                } else if (selectPos != null && selectPos == POS433) {
                    Intent intent = new Intent(activity, NewDisp433.class);
                    activity.startActivityForResult(intent, REQUEST_EXIT);
                } else if (selectPos != null && selectPos == POSGENERALDEV) {
                    Intent intent = new Intent(activity, NewDispLocal.class);
                    activity.startActivityForResult(intent, REQUEST_EXIT);
                } else if (selectPos != null && selectPos == POS485) {
                    Intent intent = new Intent(activity, NewDisp868.class);
                    intent.putExtra("ISWIRED",true);
                    activity.startActivityForResult(intent, REQUEST_EXIT);
                }else if (selectPos != null && selectPos == POSMGSerDev) {
                    Intent intent = new Intent(activity, MGDeviceActivity.class);
                    intent.putExtra(MGDeviceActivity.IS_SERIALE_INTENT,true);
                    activity.startActivityForResult(intent, REQUEST_EXIT);
                }else if (selectPos != null && selectPos == POSMGCab) {
                    Intent intent = new Intent(activity, MGDeviceActivity.class);
                    intent.putExtra(MGDeviceActivity.IS_SERIALE_INTENT,false);
                    activity.startActivityForResult(intent, REQUEST_EXIT);
                }
                dismiss();
            }
        });



        return rootView;

    }
}
