/*
 * Picks the end time of a time band for the day selected in FasceDetails. It writes the "HH:mm"
 * text to txtHourEnd, stores it in hoursDictEnd and marks the day active only when the day also
 * has a start time other than the placeholder. Cancelling resets the field and the day's state.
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

import mellebex.benincapp.Activity.FasceDetails;
import mellebex.benincapp.R;

import java.util.Date;

public class TimePickerFragmentFasceEnd extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    int hour = -1;
    int minute = -1;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        if (hour == -1 || minute == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Calendar c = Calendar.getInstance();
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            } else {
                Date date = new Date();
                hour = date.getHours();
                minute = date.getMinutes();
            }
        }
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * Presets the picker; call it before the dialog is shown.
     */
    public void setHeM(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        TextView tv = getActivity().findViewById(R.id.txtHourEnd);
        // The text is set before the cast, so it updates even when the host is not FasceDetails; 9
        // and 30 give "09:30".
        tv.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
        try {
            FasceDetails activity = ((FasceDetails) getActivity());
            activity.setHeM(hourOfDay, minute);
            // The day view's id keys all three maps shared with TimePickerFragmentFasceInit.
            activity.hoursDictEnd.put(String.valueOf(activity.lastSelected.getId()), tv.getText().toString());
            // State 1 needs both ends: with the start still equal to placeHolderHours the day
            // stays inactive until the start picker supplies a time.
            if (activity.hoursDictInit.get(String.valueOf(activity.lastSelected.getId())) != FasceDetails.placeHolderHours) {
                activity.stateDays.put(String.valueOf(activity.lastSelected.getId()), 1);
            }
        } catch (Exception e) {  }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Unlike onTimeSet, nothing is caught here, so the host must be FasceDetails with a
        // selected day.
        FasceDetails activity = ((FasceDetails) getActivity());
        TextView txt = getActivity().findViewById(R.id.txtHourEnd);
        txt.setText("-:-");
        // Cancelling the end time deactivates the day but leaves hoursDictEnd unchanged.
        activity.stateDays.put(String.valueOf(activity.lastSelected.getId()), 0);
        super.dismiss();
    }
}
