/*
 * Shows an instruction page in a full-width dialog and, depending on an integer code, offers a
 * Connect button that hands control back to the host activity. newInstance puts the context, the
 * URL and the code into static fields and only the title into the argument bundle, so those values
 * are shared by every instance. onCreateView reads them to pick the page in the WebView, decide
 * whether Connect is enabled, hidden or passed to a bootloader search, and which activity callback
 * the click runs. Dismissing the dialog sets the shared Constants.requestInterrupt flag.
 */
package mellebex.benincapp.Dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import mellebex.benincapp.Activity.Home;
import mellebex.benincapp.Activity.NewCompExpList;
import mellebex.benincapp.Commands.DiscoverBootloader;
import mellebex.benincapp.Commands.DiscoverHub;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;

public class InstructionsDialogFragment extends DialogFragment {
    /**
     * Static, set by newInstance; used to load the asset fonts and handed to DiscoverBootloader,
     * so newInstance must run before the view is created.
     */
    static Context mcontext;

    TextView exit, connect, title, instruction;
    WebView wv;
    Resources res;
    Typeface custom_font;
    View mview;

    /**
     * Static page address; when non-null it replaces the built-in asset pages and leaves Connect
     * disabled.
     */
    private static String url;

    /**
     * Codes accepted as _positionNewComp: negatives start a bootloader search and route the click
     * to Home, and 0 to 3 pick a built-in page and route the click to NewCompExpList.
     */
    private static final int FROMBOOTLOADER = -1;
    private static final int FROMHUB = 0;
    private static final int FROMHUBCONFIGURED = 1;
    private static final int FROMPROUP = 2;
    private static final int FROMPROUPCONFIGURED= 3;
    private static final int FROMBOOTLOADERPROUP= -2;

    String ip = null;
    int porta = -1;
    DiscoverHub searchHub;
    DiscoverBootloader searchBootloader;

    LinearLayout lyConnect;
    //this is the id of the user selected item
    private static int positionNewComp;

    /**
     * Static and only assigned in the page-loading branches, so for the bootloader codes with no
     * URL it keeps whatever an earlier dialog left in it.
     */
    private static boolean showConnect;

    public InstructionsDialogFragment() {}

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Raising the shared flag on every dismissal pairs with the bootloader branches, which
        // clear it just before starting a search.
        Constants.requestInterrupt = true;
        super.onDismiss(dialog);
    }

    /**
     * Only the title survives fragment recreation through the arguments, while the context, URL
     * and code are overwritten in static fields on each call.
     */
    public static InstructionsDialogFragment newInstance(String title, Context mcontext, String _url, int _positionNewComp) {
        InstructionsDialogFragment frag = new InstructionsDialogFragment();
        InstructionsDialogFragment.mcontext = mcontext;
        InstructionsDialogFragment.url = _url;
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        positionNewComp = _positionNewComp;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_instructions, container);
        // Has to be requested before the dialog installs its content, which the DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();

        // Stretches the dialog window across the screen width with no side margin.
        wmlp.gravity = Gravity.FILL_HORIZONTAL;
        wmlp.horizontalMargin = 0;
        mview = view;

        custom_font = Typeface.createFromAsset(mcontext.getAssets(),  "fonts/AvenirNextRegular.ttf");
        Typeface custom_font_title = Typeface.createFromAsset(mcontext.getAssets(), "fonts/AvenirNextBold.ttf");
        Typeface custom_font_icon = Typeface.createFromAsset(mcontext.getAssets(), "fonts/fontawesome-webfont.ttf");

        exit = (TextView) view.findViewById(R.id.exit);
        connect = (TextView) view.findViewById(R.id.connect);
        lyConnect = (LinearLayout) view.findViewById(R.id.lyConnect);
        title = (TextView) view.findViewById(R.id.lblTitleFragment);
        title.setText(getArguments().getString("title"));
        title.setTypeface(custom_font_title);

        instruction = (TextView)view.findViewById(R.id.lbl_instruct);
        instruction.setTypeface(custom_font);
        instruction.setText("");

        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        // Tints the indeterminate spinner with the accent color.
        progressDrawable.setColorFilter(ContextCompat.getColor(mview.getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        wv = (WebView) view.findViewById(R.id.webview);

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Skipping the cache reloads each page, which matters when a remote url is shown.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        instruction.setVisibility(View.GONE);

        wv.setWebViewClient(new WebViewClient());

        // A URL wins over the code. With url null and code 3 the pro-up configured asset page
        // loads and showConnect becomes true. With a negative or unknown code no page loads at
        // all.
        if(url != null) {
            wv.loadUrl(url);
            showConnect = false;
        } else if(positionNewComp == FROMHUB) {
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.popUpPageHub));
            showConnect = true;
        } else if(positionNewComp == FROMHUBCONFIGURED) {
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.popUpPageHubConfigured));
            showConnect = true;
        }else if(positionNewComp == FROMPROUP) {
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.pupUpInstrucProUP));
            showConnect = true;
        }else if(positionNewComp == FROMPROUPCONFIGURED) {
            wv.loadUrl("file:///android_asset/htmlpages/" + getString(R.string.pupUpInstrucProUPConfigured));
            showConnect = true;
        }

        res = getResources();
        exit.setTypeface(custom_font_icon);
        connect.setTypeface(custom_font);
        // Disabled by default, so it stays inactive for a non-null url unless one of the branches
        // below turns it on.
        connect.setEnabled(false);
        title.setTypeface(custom_font);
        // Code 0 needs showConnect as well, while codes 1 to 3 enable the button on the code
        // alone. All four get the same selector background and dark text.
        if(showConnect && positionNewComp == FROMHUB) {
            connect.setEnabled(true);
            connect.setBackgroundResource(R.drawable.btn_selector);
            connect.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
        }else if(positionNewComp == FROMHUBCONFIGURED) {
            connect.setEnabled(true);
            connect.setBackgroundResource(R.drawable.btn_selector);
            connect.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
        } else if(positionNewComp == FROMPROUP) {
            connect.setEnabled(true);
            connect.setBackgroundResource(R.drawable.btn_selector);
            connect.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
        }else if(positionNewComp == FROMPROUPCONFIGURED) {
            connect.setEnabled(true);
            connect.setBackgroundResource(R.drawable.btn_selector);
            connect.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
        }else if(positionNewComp == FROMBOOTLOADER) {
            // Clears the interrupt flag before the search starts. The Connect view goes to
            // DiscoverBootloader still disabled, and the boolean marks the pro-up variant.
            Constants.requestInterrupt = false;
            searchBootloader = new DiscoverBootloader(mcontext, connect, false);
            searchBootloader.execute();
        } else if(positionNewComp == FROMBOOTLOADERPROUP) {
            Constants.requestInterrupt = false;
            searchBootloader = new DiscoverBootloader(mcontext, connect, true);
            searchBootloader.execute();
        }else {
            // Any other code hides the button entirely.
            connect.setVisibility(View.GONE);
        }

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bootloader codes report to Home with the second argument true only for the
                // pro-up variant. With code 3, for example, the click lands on
                // onUserSelectValueHubConfigured(true, true).
                if(positionNewComp == FROMBOOTLOADER) {
                    ((Home)getActivity()).onUserSelectValue(true, false);
                }
                else if(positionNewComp == FROMBOOTLOADERPROUP) {
                    ((Home)getActivity()).onUserSelectValue(true, true);
                }
                else {
                    // The cast assumes the host is a NewCompExpList; a different host throws
                    // ClassCastException here.
                    NewCompExpList expLst = ((NewCompExpList) getActivity());
                    if( positionNewComp == FROMHUB ) {
                        expLst.onUserSelectValue(true, false);
                    }else if( positionNewComp == FROMHUBCONFIGURED) {
                        expLst.onUserSelectValueHubConfigured(true, false);
                    }else if( positionNewComp == FROMPROUPCONFIGURED) {
                        expLst.onUserSelectValueHubConfigured(true, true);
                    }else if( positionNewComp == FROMPROUP) {
                        expLst.onUserSelectValue(true, true);
                    }
                }
                // Closing after the callback also sets requestInterrupt through onDismiss.
                dismiss();
            }
        });
        return view;
    }
}
