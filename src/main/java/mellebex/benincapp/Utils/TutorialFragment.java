/*
 * Builds one tutorial page from its arguments and, on the last page, turns the button into the
 * step that leaves the tutorial and starts the permission request. newInstance stores the texts
 * and the last-page flag in the arguments Bundle, while the owning dialog is kept only in a plain
 * field. onCreateView reads the Bundle back and shows or hides each label.
 */
package mellebex.benincapp.Utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import mellebex.benincapp.R;

/**
 * One page of Position_tutorial: an introduction text or a step. The last page has a button that
 * closes the tutorial and asks the screen that opened it (Position_tutorial.mcontext) for the
 * location permission it lacks, with request code 1: fine location first, then background location
 * (Android 11+ ignores a request of both at once).
 */
public class TutorialFragment extends Fragment {

    private static final String ARG_TEXT = "text";
    private static final String ARG_STEP = "step";
    private static final String ARG_LAST = "isLast";

    /**
     * Not saved in the arguments: a page recreated by the system through the empty constructor has
     * it null.
     */
    private Position_tutorial parent;

    public TutorialFragment() {
    }

    /**
     * text or stepText may be null; the matching label is then hidden.
     */
    public static TutorialFragment newInstance(String text, String stepText, boolean isLast, Position_tutorial parent) {
        TutorialFragment f = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TEXT, text);
        bundle.putString(ARG_STEP, stepText);
        bundle.putBoolean(ARG_LAST, isLast);
        f.setArguments(bundle);
        f.parent = parent;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        Bundle args = getArguments();
        String text = args != null ? args.getString(ARG_TEXT) : null;
        String step = args != null ? args.getString(ARG_STEP) : null;
        // Missing arguments give a page with both labels hidden and no button.
        boolean isLast = args != null && args.getBoolean(ARG_LAST);

        TextView lblText = (TextView) rootView.findViewById(R.id.lblTutorialText);
        TextView lblStep = (TextView) rootView.findViewById(R.id.lblTutorialStep);
        Button btnGo = (Button) rootView.findViewById(R.id.btnTutorialGo);

        lblText.setText(text != null ? text : "");
        lblText.setVisibility(text != null ? View.VISIBLE : View.GONE);
        lblStep.setText(step != null ? step : "");
        lblStep.setVisibility(step != null ? View.VISIBLE : View.GONE);

        if (isLast) {
            btnGo.setVisibility(View.VISIBLE);
            btnGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null when the page was recreated; the permission is still requested and only
                    // the dismiss is skipped.
                    if (parent != null) {
                        parent.dismiss();
                    }
                    // If fine location is already granted, background location is asked next;
                    // otherwise ACCESS_FINE_LOCATION is asked first.
                    String perm = ContextCompat.checkSelfPermission(Position_tutorial.mcontext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION;
                    ActivityCompat.requestPermissions(Position_tutorial.mcontext, new String[]{perm}, 1);
                }
            });
        } else {
            btnGo.setVisibility(View.GONE);
        }
        return rootView;
    }
}
