/*
 * Lists time zone entries as rows that show each entry's display name in the Avenir font, with a
 * Font Awesome glyph for the next arrow. It has no refresh method, so its contents change only
 * through the standard ArrayAdapter methods.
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

import mellebex.benincapp.Pojo.TimeZoneResponse;
import mellebex.benincapp.R;

import java.util.List;

public class CustomAdapterListFusi extends ArrayAdapter<TimeZoneResponse> {

    TextView iconNextFuso;
    Context mcon;
    Resources res;

    public CustomAdapterListFusi(Context context, int resource, List objects) {
        super(context, resource, objects);
        mcon = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = mcon.getResources();
        // Every call inflates a new row; convertView is not reused.
        View rowView = mInflater.inflate(R.layout.list_item_fuso, null);
        TimeZoneResponse fuso = getItem(position);
        TextView mLblFuso=rowView.findViewById(R.id.lblFuso);
        iconNextFuso=rowView.findViewById(R.id.iconNextFuso);


        // toString turns whatever getDisplayName returns into the label text; a null display name
        // would throw here.
        mLblFuso.setText(fuso.getDisplayName().toString());

        Typeface AvenirRegular = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface font = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");

        // The next icon needs the glyph font to render as a symbol rather than as a plain
        // character.
        iconNextFuso.setTypeface(font);

        mLblFuso.setTypeface(AvenirRegular);
        return rowView;
    }


}
