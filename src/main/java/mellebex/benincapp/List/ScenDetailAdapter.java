/*
 * Renders each SingleScenEvent as an editable row showing the device name, a checkbox for whether
 * the event is active and, for device types other than 1 and 4, a spinner of actions. Changes are
 * not stored here. Each one goes straight to the owning ScenDetailActivity through changeScenOp or
 * changeScenACtive, along with the device id.
 */
package mellebex.benincapp.List;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import mellebex.benincapp.Activity.ScenDetailActivity;
import mellebex.benincapp.Pojo.SingleScenEvent;
import mellebex.benincapp.R;

import java.util.List;

public class ScenDetailAdapter extends ArrayAdapter<SingleScenEvent> {

    Typeface custom_font;
    Typeface icon;
    /**
     * Kept as the concrete activity type so rows can call back into it.
     */
    ScenDetailActivity mcon;
    Resources res;

    private List<SingleScenEvent> scens;

    public ScenDetailAdapter(ScenDetailActivity context, List objects) {
        super(context,R.layout.scen_datail_row , objects);
        mcon= context;
        this.scens = objects;
        // Both typefaces are loaded once here and reused for every row and spinner entry.
        icon = Typeface.createFromAsset(mcon.getAssets(), "fonts/fontawesome-webfont.ttf");
        custom_font = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = mcon.getResources();
        // A fresh row is inflated per call and convertView is ignored, so each row gets its own
        // spinner, adapter and listeners.
        final View rowView = inflater.inflate(R.layout.scen_datail_row, null);

        Spinner spinner = (Spinner)rowView.findViewById(R.id.spinner_op);


            final SingleScenEvent event = getItem(position);
            // Each row builds its own adapter over the actions string array. The overrides apply
            // custom_font to both the closed spinner text and its dropdown entries, which relies
            // on the platform item layouts being TextViews.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(rowView.getContext(),
                    android.R.layout.simple_spinner_item, mcon.getResources().getStringArray(R.array.actions))
            {
                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view).setTypeface(custom_font);
                    return view;
                }
                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    ((TextView) view).setTypeface(custom_font);
                    return view;
                }
            };

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Device types 1 and 4 get no action choice: the spinner is hidden, disabled and left
            // without an adapter.
            if(event.getDisp().getType() == 1 || event.getDisp().getType() == 4)
            {
                spinner.setVisibility(View.GONE);
                spinner.setEnabled(false);
            }else{
                spinner.setEnabled(true);
                spinner.setVisibility(View.VISIBLE);
                spinner.setAdapter(adapter);
                // Actions are 1-based in the event and 0-based in the spinner, so dir 3 selects
                // the third entry, index 2.
                spinner.setSelection(event.getDir() - 1);
            }


        // The listener is attached for every row, including rows with a hidden spinner. It turns
        // the position back into the 1-based action, so entry index 2 sends 3.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               mcon.changeScenOp(event.getDisp().getIdDevice(), position+1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        TextView nome = (TextView)rowView.findViewById(R.id.txtNome);
        nome.setText(event.getDisp().getName());

        CheckBox ck = (CheckBox)rowView.findViewById(R.id.cbSCenDatai);
        // The stored state is set before the listener is attached, so filling the row does not
        // call changeScenACtive; only later toggles by the user do.
        ck.setChecked(event.isActive());
        ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mcon.changeScenACtive(event.getDisp().getIdDevice(), isChecked);
            }
        });



        return rowView;
    }

    /**
     * Only replaces this field; rows are read through getItem from the list handed to the
     * constructor.
     */
    public void updateScens(List<SingleScenEvent> scens) {
        this.scens = scens;
    }


}
