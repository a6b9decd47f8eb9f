/*
 * Shows a full-screen dialog with four swipeable tutorial pages and numbered tabs. newInstance
 * puts the title into the arguments and stores the activity in a static field. onCreateView
 * inflates the layout, hides the dialog title and shows the argument title. onViewCreated builds
 * the page fragments, hands them to the inner adapter and links the pager to the tabs. onResume
 * stretches the window to fill the screen, and the close button dismisses the dialog.
 */
package mellebex.benincapp.Utils;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import mellebex.benincapp.R;

import java.util.ArrayList;
import java.util.List;

public class Position_tutorial extends DialogFragment {
    View mview;
    TextView title;
    PagerAdapter adapter;
    List<Fragment> frList;
    Resources res;
    /**
     * Static, so every instance sees the activity from the most recent newInstance call.
     */
    static AppCompatActivity mcontext;
    SectionsPagerAdapter mSectionsPagerAdapter;

    public Position_tutorial() {
    }

    public static Position_tutorial newInstance(String title, AppCompatActivity context) {
        Position_tutorial f = new Position_tutorial();
        mcontext = context;
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // The title travels in the arguments bundle, which the framework keeps when it recreates
        // the fragment.
        f.setArguments(bundle);
        return f;
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.position_tutorial, container);
        // The no-title feature has to be requested before the dialog window gets its content,
        // which happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.gravity = Gravity.FILL_HORIZONTAL;
        wmlp.horizontalMargin = 0;
        mview = rootView;
        title = (TextView) rootView.findViewById(R.id.lblTitleFragmentBold);
        title.setText(getArguments().getString("title"));
        UtilFunctions.setFonts(rootView, getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        frList = new ArrayList<>();
        // Create the adapter that will return a fragment for each tutorial page.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        String welcomeText = getResources().getString(R.string.tutorial_msg1) + "\n\n\n" + getResources().getString(R.string.tutorial_msg2);
        // The first page gets the joined welcome text as its first argument and null as its
        // second. The others get null and a tutorial string, and only the last page passes true.
        frList.add(TutorialFragment.newInstance(welcomeText, null, false, this));
        frList.add(TutorialFragment.newInstance(null, getResources().getString(R.string.tutorial_1), false, this));
        frList.add(TutorialFragment.newInstance(null, getResources().getString(R.string.tutorial_2), false, this));
        frList.add(TutorialFragment.newInstance(null, getResources().getString(R.string.tutorial_3), true, this));

        // The list must be set before setAdapter, because the pager asks getCount right away, and
        // getCount reads this list.
        mSectionsPagerAdapter.setFragments(frList);
        ViewPager mViewPager = (ViewPager) v.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        Button btnClose = (Button) v.findViewById(R.id.btnIcon);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((TabLayout) v.findViewById(R.id.tabs)).setupWithViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window attributes are the window's own LayoutParams, hence the cast back. Sizing
        // here, once the dialog is showing, makes it fill the screen instead of wrapping its
        // content.
        ViewGroup.LayoutParams params = this.getDialog().getWindow().getAttributes();

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // set dialog size
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns the tutorial fragments.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs show one-based page numbers, so position 0 is labelled 1.
            return "" + (position + 1);
        }
    }
}
