/*
 * Builds one row per time slot, with its name in the Avenir font and its icons in Font Awesome.
 * The active marker is tinted accent or disabled according to the slot's active flag. refreshFasce
 * replaces the contents of the list shared with the ArrayAdapter, then asks the list to redraw.
 */
package mellebex.benincapp.List;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mellebex.benincapp.Pojo.FasciaObj;
import mellebex.benincapp.R;

import java.util.List;

public class CustomAdapterListFasce extends ArrayAdapter<FasciaObj> {

    /**
     * Overwritten on each getView, so these fields only point at the views of the last row built.
     */
    TextView iconFascia;
    TextView iconNextFascia;
    TextView attiva;
    Context mcon;
    Resources res;
    /**
     * Same instance the superclass holds, which is what lets refreshFasce update the adapter by
     * mutating it.
     */
    private List<FasciaObj> myFasce;

    public CustomAdapterListFasce(Context context, int resource, List objects) {
        super(context, resource, objects);
        mcon = context;
        myFasce = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = mcon.getResources();
        View rowView = mInflater.inflate(R.layout.list_item_fasce, null);
        final FasciaObj fascia = getItem(position);
        iconFascia=rowView.findViewById(R.id.iconFascia);
        TextView mLblFascia=rowView.findViewById(R.id.lblFascia);
        iconNextFascia=rowView.findViewById(R.id.iconNextFascia);
        attiva=rowView.findViewById(R.id.attiva);


        mLblFascia.setText(fascia.getNomeFascia());

        Typeface AvenirRegular = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface font = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");

        iconFascia.setTypeface(font);
        iconNextFascia.setTypeface(font);
        attiva.setTypeface(font);

        mLblFascia.setTypeface(AvenirRegular);
        // Only the marker's color changes; its glyph comes from the layout.
        if(fascia.isAttiva()){
            attiva.setTextColor(res.getColor(R.color.colorAccent));
        }else{
            attiva.setTextColor(res.getColor(R.color.colorDisabled));
        }

        return rowView;
    }

    /**
     * Emptying first and then copying means passing myFasce itself would clear the data; the
     * notify call triggers the redraw.
     */
    public void refreshFasce(List<FasciaObj> fasce){
        myFasce.clear();
        myFasce.addAll(fasce);
        this.notifyDataSetChanged();
    }
}
