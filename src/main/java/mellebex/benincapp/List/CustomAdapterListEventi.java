/*
 * Builds one row per event, showing its name in the Avenir font and icon glyphs in Font Awesome.
 * The active marker is tinted accent when the event is active and disabled when it is not. The
 * repeat slot shows a hand icon for a one-off event and a repeat icon otherwise. refreshEvents
 * swaps the adapter's contents in place and redraws the list.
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

import mellebex.benincapp.Pojo.EventoObj;
import mellebex.benincapp.R;

import java.util.List;

public class CustomAdapterListEventi extends ArrayAdapter<EventoObj> {

    /**
     * Reassigned on every getView call, so these fields only hold the views of the most recently
     * built row.
     */
    TextView iconEvento;
    TextView iconNextEvento;
    TextView attivo;
    TextView ripetizione;
    Context mcon;
    Resources res;
    /**
     * The same list object passed to the ArrayAdapter constructor, so changing it here changes
     * what the adapter displays.
     */
    private List<EventoObj> myEvents;

    public CustomAdapterListEventi(Context context, int resource, List objects) {
        super(context, resource, objects);
        mcon = context;
        myEvents =objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = mcon.getResources();
        // Inflated fresh for each position; convertView is not reused.
        View rowView = mInflater.inflate(R.layout.list_item_eventi, null);
        final EventoObj event = getItem(position);
        iconEvento=rowView.findViewById(R.id.iconEvento);
        TextView mLblEvento=rowView.findViewById(R.id.lblEvento);
        iconNextEvento=rowView.findViewById(R.id.iconNextEvento);
        attivo=rowView.findViewById(R.id.attivo);
        ripetizione=rowView.findViewById(R.id.ripetizione);

        mLblEvento.setText(event.getNomeEvento());

        Typeface AvenirRegular = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface font = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");

        iconEvento.setTypeface(font);
        iconNextEvento.setTypeface(font);
        attivo.setTypeface(font);
        ripetizione.setTypeface(font);

        mLblEvento.setTypeface(AvenirRegular);
        if(event.isAttivo()){
            attivo.setTextColor(res.getColor(R.color.colorAccent));
        }else{
            attivo.setTextColor(res.getColor(R.color.colorDisabled));
        }
        // A unique event gets the hand icon; any other event gets the repeat icon.
        if(event.isUnique()){
            ripetizione.setText(res.getText(R.string.icon_hand_o_up));
        }else{
            ripetizione.setText(res.getText(R.string.icon_fa_repeat));
        }

        return rowView;
    }

    /**
     * Clears before adding, so passing the adapter's own list would leave it empty;
     * notifyDataSetChanged must come last so the views redraw from the new contents.
     */
    public void refreshEvents(List<EventoObj> events){
        myEvents.clear();
        myEvents.addAll(events);
        this.notifyDataSetChanged();
    }
}
