/*
 * Shows a time picker that starts at the current time and uses the device's 24-hour setting. The
 * host activity must implement TimePickerDialog.OnTimeSetListener, because the picked time goes to
 * it.
 */
package com.dorlato.padesa.amposta.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23, so 3 PM starts the picker at 15.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(), hour, minute, DateFormat.is24HourFormat(getActivity()));
    }
}
