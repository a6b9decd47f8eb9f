/*
 * Shows a date picker dialog that starts on the date passed to setYMD, or on today if none was
 * set. When the user picks a date, it is passed to LinkDetailsActivity if that is the host, and
 * written as dd/MM/yyyy into one of three TextViews, chosen by the "type" argument.
 */
package mellebex.benincapp.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import mellebex.benincapp.Activity.LinkDetailsActivity;
import mellebex.benincapp.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    int type = 0;
    int year = -1;
    int month = -1;
    int day = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        //type 0 day
        //type 1 start date
        //type 2 enddate

        try {
            // If there are no arguments, getArguments() returns null and this throws; the catch
            // then uses the day field, type 0.
            type = this.getArguments().getInt("type");
        } catch (Exception ex) {
            type = 0;
        }

        final Calendar c = Calendar.getInstance();
        // -1 means unset. If any one of the three values is still -1, all three are replaced with
        // today's date.
        if (year == -1 || month == -1 || day == -1) {
            c.setTime(new Date());
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH starts at 0, which is the month form that DatePickerDialog expects.
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);

    }

    public void setYMD(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Do something with the date chosen by the user

        if (getActivity() instanceof LinkDetailsActivity) {
            ((LinkDetailsActivity)getActivity()).setYMD(year,month,day);
        }

        // Any type other than 1 or 2 writes to txtDate.
        TextView txtDate = getActivity().findViewById(R.id.txtDate);
        if(type ==1)
             txtDate = getActivity().findViewById(R.id.txtStartDate);
        else  if(type ==2)
            txtDate = getActivity().findViewById(R.id.txtEndDate);
        // The picker's month starts at 0, so one is added. Day 5 with month index 2 is shown as
        // "05/03".
        txtDate.setText(String.format("%02d",view.getDayOfMonth())+"/"+ String.format("%02d",(view.getMonth() + 1))+"/"+  String.format("%04d",view.getYear()));

    }
}
