/*
 * Lists one group per network title with its detail strings as children; each child view holds a
 * password field and a confirm button. The confirm step parses the security string, stores SSID,
 * security and password in the static configuration chosen by isMg, and starts the next activity
 * for a result, so the context must be an Activity. Views are built anew on every call, never
 * reused from convertView.
 */
package mellebex.benincapp.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import mellebex.benincapp.Activity.Modality;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Wi-Fi networks the hub sees: one group per SSID, whose only child is the network's security
 * value. The child asks for the password (none for an open network, security 0), writes SSID,
 * security and password into the configuration of the hub (or of the ProUp) and opens Modality
 * with request 7.
 */
public class CustomExpandableListAdapterWifi extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    private LinkedHashMap<String, List<String>> expandableListDetail;
    private boolean isMg;

    public CustomExpandableListAdapterWifi(Context context, List<String> expandableListTitle,
                                           LinkedHashMap<String, List<String>> expandableListDetail, boolean isMg) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.isMg = isMg;
    }

    /**
     * Only swaps the references; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void updateAdapter(List<String> expandableListTitle, LinkedHashMap<String, List<String>> expandableListDetail) {
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition)).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The group title is used as the SSID, so titles must be the network names exactly.
        final String ssid = (String) getGroup(listPosition);
        final String sec = (String) getChild(listPosition, expandedListPosition);
        int pad = dp(16);

        LinearLayout ly = new LinearLayout(context);
        ly.setOrientation(LinearLayout.VERTICAL);
        ly.setPadding(pad, pad / 2, pad, pad / 2);

        // The field is created with the child view, so typed text lives only as long as that view.
        final EditText etxtPwd = new EditText(context);
        etxtPwd.setHint(context.getResources().getString(R.string.wifipwd));
        etxtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etxtPwd.setSingleLine(true);
        // Only the exact string "0" counts as open; then the field is hidden and an empty password
        // is sent.
        final boolean open = "0".equals(sec);
        etxtPwd.setVisibility(open ? View.GONE : View.VISIBLE);
        ly.addView(etxtPwd);

        Button btnOk = new Button(context);
        btnOk.setText(android.R.string.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int security;
                try {
                    // A value like "3" gives 3; text that is not a number gives 0, yet the field
                    // stays shown because open was decided from the raw string.
                    security = Integer.parseInt(sec);
                } catch (Exception e) {
                    security = 0;
                }
                // For an open network any text left in the hidden field is ignored.
                String pwd = open ? "" : etxtPwd.getText().toString();
                // The fields are static, so the values outlive this activity and are there for the
                // one started next.
                if (isMg) {
                    MGMySocket.configurationsMgw.wifiSSID = ssid;
                    MGMySocket.configurationsMgw.wifiSecurity = security;
                    MGMySocket.configurationsMgw.wifiPwd = pwd;
                    // eth is set to 0 together with the Wi-Fi fields on each confirm.
                    MGMySocket.configurationsMgw.eth = 0;
                } else {
                    MySocket.configurationsHub.wifiSSID = ssid;
                    MySocket.configurationsHub.wifiSecurity = security;
                    MySocket.configurationsHub.wifiPwd = pwd;
                    MySocket.configurationsHub.eth = 0;
                }
                // The Intent carries isMg on to the next screen; the result returns with request
                // code 7 to the Activity the adapter was built with.
                Intent intent = new Intent(context, Modality.class);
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
        // Ids are plain positions, so they are not stable across updateAdapter.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating: 16 at density 1.5 gives 24.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
