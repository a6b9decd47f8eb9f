/*
 * Shows a time picker that starts at a preset or the current time, then writes the chosen time as
 * "HH:mm" into one of three text views of the host activity. For EventiDetails with a week
 * selected, it also records the time and an active state for the selected day, and cancelling
 * clears that state.
 */
package mellebex.benincapp.Dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.icu.util.Calendar;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import mellebex.benincapp.Activity.EventiDetails;
import mellebex.benincapp.Activity.LinkDetailsActivity;
import mellebex.benincapp.R;

import java.util.Date;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    int type = 0;
    int hour = -1;
    int minute = -1;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // With no arguments getArguments() returns null and the exception lands in the catch,
            // so type falls back to 0, which means the txtHour field.
            type = getArguments().getInt("type");
        } catch (Exception e) {
            type = 0;
        }
        // Use the current time as the default values for the picker
        if (hour == -1 || minute == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Calendar c = Calendar.getInstance();
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            } else {
                Date date = new Date();
                // Below API 24 the android.icu Calendar is unavailable, so the Date getters give
                // local hour and minute.
                hour = date.getHours();
                minute = date.getMinutes();
            }
        }
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * Call before showing the dialog to preset the picker instead of the current time.
     */
    public void setHeM(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only these two host types receive the chosen values; any other activity still gets its
        // text view updated below.
        if (getActivity() instanceof EventiDetails) {
            ((EventiDetails) getActivity()).setHeM(hourOfDay, minute);
        } else if (getActivity() instanceof LinkDetailsActivity) {
            ((LinkDetailsActivity) getActivity()).setHeM(hourOfDay, minute);
        }
        TextView tv = getActivity().findViewById(R.id.txtHour);
        if (type == 1) {
            tv = getActivity().findViewById(R.id.txtStartTime);
        } else if (type == 2) {
            tv = getActivity().findViewById(R.id.txtEndTime);
        }
        // Pads both parts to two digits, so 7 and 5 become "07:05".
        tv.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
        try {
            // The cast throws for a non-EventiDetails host, and the empty catch skips the
            // bookkeeping, as it does for a null lastSelected.
            EventiDetails activity = (EventiDetails) getActivity();
            if (activity.weekSelected) {
                // Keyed by the selected day view's id: the day gets the time string and state 1.
                activity.hoursDict.put(String.valueOf(activity.lastSelected.getId()), tv.getText().toString());
                activity.stateDays.put(String.valueOf(activity.lastSelected.getId()), 1);
            }
        } catch (Exception e) {  }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (getActivity() instanceof EventiDetails) {
            EventiDetails activity = (EventiDetails) getActivity();
            // Resets txtHour and marks the selected day with state 0 whatever the type, and only
            // for EventiDetails.
            TextView txt = getActivity().findViewById(R.id.txtHour);
            txt.setText("-:-");
            activity.stateDays.put(String.valueOf(activity.lastSelected.getId()), 0);
        }
        super.dismiss();
    }
}
