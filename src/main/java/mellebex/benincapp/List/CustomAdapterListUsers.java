/*
 * Renders users as named checkbox rows for choosing them. The selection lives in the shared
 * Constants.usersList: a row starts checked when the user id is already there. Ticking or
 * unticking adds or removes the id. refreshUsers replaces the adapter's shared list in place and
 * redraws.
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

import mellebex.benincapp.Pojo.UserObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;

import java.util.List;

public class CustomAdapterListUsers extends ArrayAdapter<UserObj> {
    /**
     * Same list object handed to the superclass, so refreshUsers changes what is displayed.
     */
    private List<UserObj> myUsers;
    Context mcon;
    Resources res;
    /**
     * Stored from the constructor but not read by any method in this class.
     */
    boolean isEvent;

    public CustomAdapterListUsers(Context context, int resource, List<UserObj>  objects, boolean isEvent) {
        super(context, resource, objects);
        mcon = context;
        this.isEvent=isEvent;
        myUsers=objects;
    }

    /**
     * Clearing before the copy means passing myUsers itself would leave the list empty.
     */
    public void refreshUsers(List<UserObj> users){
        myUsers.clear();
        myUsers.addAll(users);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = mcon.getResources();
        // Uses the device checkbox layout, so the user name goes into the name_dispo view; each
        // call inflates a new row.
        View rowView = mInflater.inflate(R.layout.list_dispo_check, null);
        final UserObj user = getItem(position);

        TextView mNomeDisp=rowView.findViewById(R.id.name_dispo);
        mNomeDisp.setText(user.getName());

        CheckBox chDispo=rowView.findViewById(R.id.chDispo);
        // Only ever set to checked; rows for ids missing from the list stay at the layout's
        // default.
        if(searchElem(user.getId()))
            chDispo.setChecked(true);
        Typeface AvenirRegular = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        mNomeDisp.setTypeface(AvenirRegular);

        // Registered after the pre-check, so restoring a selected row does not add its id again.
        chDispo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //aggiungo all'elenco
                    Constants.usersList.add(user.getId());
                }else{
                    //cancello dall'elenco
                    Constants.usersList.remove(user.getId());
                }
            }
        });

        return rowView;
    }
    //Controlla se l'id è presente nell'elenco degli utenti selezionati
    private boolean searchElem(long idUser){
        // Linear scan with unboxing of each Long; a null entry would throw.
        for(Long id : Constants.usersList){
            if(idUser == id){
                return true;
            }
        }
        return false;
    }
}
