/*
 * Shows links in the event row layout: the name in Avenir, the icons in Font Awesome, and an
 * active marker tinted accent or disabled by the link's active flag. refreshLinks replaces the
 * shared list's contents in place and redraws.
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

import mellebex.benincapp.Pojo.Link;
import mellebex.benincapp.R;

import java.util.List;

public class CustomAdapterListLink extends ArrayAdapter<Link> {

    /**
     * Named after the event row views they point at, and reassigned on each getView, so they only
     * reflect the last row built.
     */
    TextView iconEvento;
    TextView iconNextEvento;
    TextView attivo;
    TextView ripetizione;
    Context mcon;
    Resources res;
    /**
     * The list the ArrayAdapter was built with, so mutating it changes the displayed rows.
     */
    private List<Link> myLinks;

    public CustomAdapterListLink(Context context, int resource, List objects) {
        super(context, resource, objects);
        mcon = context;
        myLinks =objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = mcon.getResources();
        // Reuses the event row layout; a new row is inflated per call without reusing convertView.
        View rowView = mInflater.inflate(R.layout.list_item_eventi, null);
        final Link link = getItem(position);
        iconEvento=rowView.findViewById(R.id.iconEvento);
        TextView mLblEvento=rowView.findViewById(R.id.lblEvento);
        iconNextEvento=rowView.findViewById(R.id.iconNextEvento);
        attivo=rowView.findViewById(R.id.attivo);
        ripetizione=rowView.findViewById(R.id.ripetizione);

        mLblEvento.setText(link.getName());

        Typeface AvenirRegular = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface font = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");

        iconEvento.setTypeface(font);
        iconNextEvento.setTypeface(font);
        attivo.setTypeface(font);

        // The repeat slot is hidden and gets no typeface. A link row shows only the name, the
        // icons and the active marker.
        ripetizione.setVisibility(View.GONE);

        mLblEvento.setTypeface(AvenirRegular);
        if(link.isActive()){
            attivo.setTextColor(res.getColor(R.color.colorAccent));
        }else{
            attivo.setTextColor(res.getColor(R.color.colorDisabled));
        }

        return rowView;
    }

    /**
     * Clear, copy, then notify. Passing myLinks itself would empty the adapter.
     */
    public void refreshLinks(List<Link> links){
        myLinks.clear();
        myLinks.addAll(links);
        this.notifyDataSetChanged();
    }
}
