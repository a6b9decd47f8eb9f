/*
 * Shows one expandable group per mode title and, under it, the mode's text with a confirm button.
 * Pressing the button maps the group position to a type number through TYPES, stores it in the
 * static configuration picked by isMg and starts the next activity for a result, so the hosting
 * context must be an Activity. Views are built fresh on each call rather than reused from
 * convertView.
 */
package mellebex.benincapp.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mellebex.benincapp.Activity.Fuso;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Utils.Constants;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The three working modes of a hub, in Modality's order: open, security, offline. The child shows
 * the mode's description and a button that writes the mode into the configuration of the hub (or
 * of the ProUp) as type 1 open, 2 security, 0 offline, then opens Fuso with request 7.
 */
public class CustomExpandableListAdapterModalita extends BaseExpandableListAdapter {

    /**
     * Indexed by group position: position 0 gives 1, position 1 gives 2, position 2 gives 0.
     */
    private static final int[] TYPES = new int[]{1, 2, 0};

    private Context context;
    private List<String> expandableListTitle;
    private LinkedHashMap<String, List<String>> expandableListDetail;
    /**
     * Chooses which static configuration the button writes to.
     */
    private boolean isMg;

    public CustomExpandableListAdapterModalita(Context context, List<String> expandableListTitle,
                                               LinkedHashMap<String, List<String>> expandableListDetail, boolean isMg) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.isMg = isMg;
    }

    /**
     * Only swaps the references; the list shows the new data once the caller has called
     * notifyDataSetChanged.
     */
    public void updateAdapter(List<String> expandableListTitle, LinkedHashMap<String, List<String>> expandableListDetail) {
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Expects every title to be a key of the map; the child list is looked up by the group's
        // title.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition)).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int pad = dp(16);
        LinearLayout ly = new LinearLayout(context);
        ly.setOrientation(LinearLayout.VERTICAL);
        ly.setPadding(pad, pad / 2, pad, pad / 2);

        TextView lblInfo = new TextView(context);
        lblInfo.setText((String) getChild(listPosition, expandedListPosition));
        ly.addView(lblInfo);

        Button btnOk = new Button(context);
        btnOk.setText(android.R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions past the table fall back to 0, so a fourth group at position 3 sets
                // type 0.
                int type = listPosition < TYPES.length ? TYPES[listPosition] : 0;
                // The field is static, so the chosen type outlives this activity and is there for
                // the activity started next.
                if (isMg)
                    MGMySocket.configurationsMgw.type = type;
                else
                    MySocket.configurationsHub.type = type;
                // The Intent carries isMg on to the next screen; the result returns with request
                // code 7 to the Activity the adapter was built with, since the cast below needs
                // one.
                Intent intent = new Intent(context, Fuso.class);
                intent.putExtra(Constants.INTENT_ISMG, isMg);
                ((Activity) context).startActivityForResult(intent, 7);
            }
        });
        ly.addView(btnOk);
        return ly;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        List<String> children = this.expandableListDetail.get(this.expandableListTitle.get(listPosition));
        // A title missing from the map gives no children instead of failing.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView lblTitle = new TextView(context);
        int pad = dp(16);
        lblTitle.setPadding(pad, pad, pad, pad);
        lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        lblTitle.setText((String) getGroup(listPosition));
        return lblTitle;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Converts density-independent pixels to pixels, truncating: 16 at density 2.0 gives 32.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
