/*
 * Renders each device as a named checkbox row, with the selection kept in the shared
 * Constants.devicesList rather than in the adapter. A row starts checked when the device id is
 * already in that list. Toggling the box adds or removes the id, so the list always reflects what
 * the user has ticked across all rows.
 */
package mellebex.benincapp.List;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomAdapterListDevice extends ArrayAdapter<DispoObj> {

    Context mcon;
    Resources res;
    /**
     * Chosen by the caller; when true, getView also reads the devices tagged under
     * Constants.lastSerialClicked.
     */
    boolean isEvent;

    public CustomAdapterListDevice(Context context, int resource, List<DispoObj> objects, boolean isEvent) {
        super(context, resource, objects);
        mcon = context;
        this.isEvent=isEvent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = mcon.getResources();
        // A new row is inflated on every call and convertView is ignored, so each row gets its own
        // checkbox and listener.
        View rowView = mInflater.inflate(R.layout.list_dispo_check, null);
        final DispoObj dispo = getItem(position);

        TextView mNomeDisp=rowView.findViewById(R.id.name_dispo);
        mNomeDisp.setText(dispo.getName());

        CheckBox chDispo=rowView.findViewById(R.id.chDispo);
        // The box is only ever set to checked here. A fresh row is unchecked by default, so ids
        // missing from the list show unchecked.
        if(searchElem(dispo.getId()))
            chDispo.setChecked(true);
        Typeface AvenirRegular = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        mNomeDisp.setTypeface(AvenirRegular);
        if(isEvent){
            List<DispoObj> dispTagged = ExpandableListDataHubHome.getDispositivi(Constants.lastSerialClicked);
            if(dispTagged.size()>0){
                Map<String,Boolean> dispCheckedSub= new LinkedHashMap<String, Boolean>();
                for(DispoObj d : dispTagged) {
                    if (searchElem(d.getIdDevice()))
                        dispCheckedSub.put(d.getName(), true);
                    else
                        dispCheckedSub.put(d.getName(), false);
                }


            }

        }
        // The listener is attached after the initial setChecked, so pre-checking a selected device
        // does not add its id to the list a second time.
        chDispo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //aggiungo all'elenco
                    Constants.devicesList.add(dispo.getId());
                }else{
                    //cancello dall'elenco
                    Constants.devicesList.remove(dispo.getId());
                }
            }
        });

        return rowView;
    }
    //Controlla se l'id è presente nell'elenco dei dispositivi selezionati
    private boolean searchElem(long idDispo){
        // Linear scan over the shared selection list; each Long is unboxed for the compare, so a
        // null entry would throw.
        for(Long id : Constants.devicesList){
            if(idDispo == id){
                return true;
            }
        }
        return false;
    }
}
