/*
 * Renders each DispoObj as a list row: its name in a text font beside a fixed list icon drawn with
 * an icon font, with the active and repeat indicators hidden.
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

import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.R;

import java.util.List;

public class ScenAdapter extends ArrayAdapter<DispoObj> {

    Context mcon;
    Resources res;

    private List<DispoObj> scens;

    /**
     * These hold the views of the most recently built row, and each getView call overwrites them.
     */
    TextView iconEvento;
    TextView iconNextEvento;
    TextView attivo;
    TextView ripetizione;



    public ScenAdapter(Context context, List objects) {
        super(context,R.layout.list_item_eventi , objects);
        mcon=context;
        this.scens = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = mcon.getResources();
        // A new row is inflated on every call and convertView is not reused.
        View rowView = inflater.inflate(R.layout.list_item_eventi, null);
        // getItem reads from the list passed to the super constructor.
        final DispoObj scen = getItem(position);

        iconEvento= (TextView)rowView.findViewById(R.id.iconEvento);
        TextView nomeEvento = (TextView)rowView.findViewById(R.id.lblEvento);
        iconNextEvento= (TextView)rowView.findViewById(R.id.iconNextEvento);
        attivo= (TextView)rowView.findViewById(R.id.attivo);
        ripetizione =(TextView)rowView.findViewById(R.id.ripetizione);

        nomeEvento.setText(scen.getName());

        // Both typefaces are loaded from assets again for every row.
        Typeface custom_font = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface icon_font = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");

        iconEvento.setText(mcon.getResources().getString(R.string.icon_fa_list));


        iconEvento.setTypeface(icon_font);
        iconNextEvento.setTypeface(icon_font);
        attivo.setTypeface(icon_font);
        // The active marker and the repetition label are hidden for every row of this adapter.
        attivo.setVisibility(View.GONE);
        ripetizione.setVisibility(View.GONE);

        nomeEvento.setTypeface(custom_font);

        return rowView;
    }

    /**
     * Only swaps this field; getView reads rows through getItem, so the items shown follow the
     * list given to the constructor.
     */
    public void updateScens(List<DispoObj> scens) {
        this.scens = scens;
    }

}
