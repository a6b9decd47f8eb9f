/*
 * Renders the devices of a group inside the GroupedDev screen. Each row shows a category icon, a
 * name, a state indicator chosen from the device type and open or closed state, and a GPS marker.
 * For devices in motion, the screen's blinkIcon animates the indicator. The option icon opens a
 * settings or detail screen chosen by device type and hub kind, passing the hub serial from
 * Constants.lastHubClicked. Every launch uses request code 9, so GroupedDev gets all results
 * through one request code.
 */
package mellebex.benincapp.List;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mellebex.benincapp.Activity.GroupedDev;
import mellebex.benincapp.Activity.ProUp.MGDeviceActivity;
import mellebex.benincapp.Activity.ScenDetailActivity;
import mellebex.benincapp.Activity.Settings433;
import mellebex.benincapp.Activity.Settings868;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Session.GpsPreferences;
import mellebex.benincapp.Utils.Constants;

import java.util.List;

public class CustomAdapterListGroupedDev extends ArrayAdapter<DispoObj> {

    /**
     * Typed as GroupedDev, not Context, because rows call its blinkIcon and
     * startActivityForResult.
     */
    GroupedDev mcon;
    Resources res;

    public CustomAdapterListGroupedDev(GroupedDev context, int resource, List<DispoObj> objects) {
        super(context, resource, objects);
        mcon = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = mcon.getResources();
        View rowView = mInflater.inflate(R.layout.list_item_home, null);
        final DispoObj d = getItem(position);
        TextView iconDisp = rowView.findViewById(R.id.iconDisp);
        final TextView iconState = rowView.findViewById(R.id.iconStateDisp);
        TextView mNomeDisp = rowView.findViewById(R.id.lblNomeDisp);
        TextView iconOption = rowView.findViewById(R.id.iconOption);
        final TextView iconGps = rowView.findViewById(R.id.iconGPSDisp);

        Typeface AvenirRegular = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface FontAwesome = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface iconsFont = Typeface.createFromAsset(mcon.getAssets(), "fonts/iconFont.ttf");


        iconOption.setTypeface(FontAwesome);
        iconGps.setTypeface(FontAwesome);
        iconState.setTypeface(FontAwesome);
        iconDisp.setTypeface(iconsFont);
        mNomeDisp.setTypeface(AvenirRegular);


        // Type 1 rows never show a state indicator.
        if (d != null && d.getType() == 1) {
            iconState.setEnabled(false);
            iconState.setVisibility(View.GONE);
        } else {
            // Type 3 rows swap the device glyph for a Font Awesome list icon and hide the state.
            if (d.getType() == 3) {
                iconState.setVisibility(View.GONE);
                iconDisp.setTypeface(FontAwesome);
                iconDisp.setText(mcon.getResources().getString(R.string.icon_fa_list));
            }

            // Constants.demo makes this first branch true for every row, so in demo mode each
            // device shows the closed look and the branches below are only reached outside demo.
            if (Constants.demo||(d != null && d.getStateOpenClose() == 1)) {//Chiuso
                if(Constants._LOG)Log.d("SERVER", "@@@@@@@    CHIUSO");
                iconState.setTextColor(mcon.getResources().getColor(R.color.colorDisabled));

                // In the closed and open cases blinkIcon gets a null view and true, with the color
                // to settle on; only the movement case passes the real indicator view, with false.
                mcon.blinkIcon(null, d.getIdDevice(), true, mcon.getResources().getColor(R.color.colorDisabled));
                iconState.setText(mcon.getResources().getString(R.string.icon_fa_circle));
            } else if (Constants.demo||(d != null && d.getStateOpenClose() == 2)) {//Aperto
                if(Constants._LOG)Log.d("SERVER", "@@@@@@@    APERTO");
                iconState.setText(mcon.getResources().getString(R.string.icon_fa_circle));

                mcon.blinkIcon(null, d.getIdDevice(), true, mcon.getResources().getColor(R.color.colorAccent));
                iconState.setTextColor(mcon.getResources().getColor(R.color.colorAccent));
            }else if(Constants.demo||(d != null && d.getStateOpenClose() == 0)){//Non letto
                iconState.setTextColor(mcon.getResources().getColor(R.color.colorDisabled));
                iconState.setText(mcon.getResources().getString(R.string.icon_fa_exclamation));
                if(Constants._LOG)Log.d("beninca", "State not read");
            }
             else if (d != null) {//Movimento
                 if(Constants._LOG)Log.d("SERVER", "@@@@@@@    MOVIMENTO");
                iconState.setText(mcon.getResources().getString(R.string.icon_fa_circle));
                mcon.blinkIcon(iconState, d.getIdDevice(), false, mcon.getResources().getColor(R.color.colorDisabled));
            }
        }

        // INVISIBLE rather than GONE keeps the GPS slot's space, so names stay aligned whether or
        // not the device is monitored.
        if (GpsPreferences.isMonitored(d, ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked))){
            iconGps.setVisibility(View.VISIBLE);
        }else{
            iconGps.setVisibility(View.INVISIBLE);
        }

        // getCategory indexes straight into the icon array; a category beyond the array's length
        // throws.
        iconDisp.setText(mcon.getResources().getStringArray(R.array.device_categories_icons)[d.getCategory()]);

        // Repeated after the category glyph is set, because that step overwrites the list icon
        // chosen earlier for type 3.
        if (d.getType() == 3) {
            iconState.setVisibility(View.GONE);
            iconDisp.setTypeface(FontAwesome);
            iconDisp.setText(mcon.getResources().getString(R.string.icon_fa_list));
        }
        mNomeDisp.setText(d.getName());

        // Routing: type 4 opens MGDeviceActivity, type 1 opens Settings433, type 3 opens
        // ScenDetailActivity as an existing item. Any other type opens MGDeviceActivity on an MG
        // hub, or Settings868 with the channel otherwise.
        iconOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(d.getType() == 4){
                    Intent i = new Intent(v.getContext(), MGDeviceActivity.class);
                    i.putExtra("EXTRA_SESSION_SERIALHUB", ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked));
                    i.putExtra("EXTRA_SESSION_DEVID",d.getIdDevice());
                    mcon.startActivityForResult(i,9);
                } else if (d.getType() == 1) {
                    Intent i = new Intent(v.getContext(), Settings433.class);
                    i.putExtra("EXTRA_SESSION_SERIALHUB", ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked));
                    i.putExtra("EXTRA_SESSION_EXPLISTPOS", -99);
                    i.putExtra("EXTRA_SESSION_DEVID",d.getIdDevice());
                    mcon.startActivityForResult(i,9);
                } else if (d.getType() == 3) {
                    Intent i = new Intent(v.getContext(), ScenDetailActivity.class);
                    i.putExtra("NEW_SCENARIO", false);
                    i.putExtra("SCENARIO_ID",d.getIdDevice());
                    i.putExtra("SCENARIO_HUB",ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked));
                    mcon.startActivityForResult(i,9);
                } else {
                    // The hub kind is looked up from the serial of the hub last clicked, not
                    // stored on the device.
                    if (ExpandableListDataHubHome.getHub(ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked)).isMG()){
                        Intent i = new Intent(v.getContext(), MGDeviceActivity.class);
                        i.putExtra("EXTRA_SESSION_SERIALHUB", ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked));
                        i.putExtra("EXTRA_SESSION_DEVID",d.getIdDevice());
                        mcon.startActivityForResult(i,9);
                    }else{
                        Intent i = new Intent(v.getContext(), Settings868.class);
                        i.putExtra("EXTRA_SESSION_SERIALHUB", ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked));
                        i.putExtra("EXTRA_SESSION_EXPLISTPOS", -99);
                        i.putExtra("EXTRA_SESSION_DEVID",d.getIdDevice());
                        i.putExtra("EXTRA_SESSION_CANALE",d.getCanale());
                        mcon.startActivityForResult(i,9);
                    }

                }
            }
        });


        return rowView;
    }

}
