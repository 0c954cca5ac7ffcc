/*
 * Date picker dialog opened on today's year, month and day. The chosen date goes to the hosting
 * activity, which must implement DatePickerDialog.OnDateSetListener or the cast in onCreateDialog
 * throws a ClassCastException.
 */
package com.dorlato.padesa.amposta.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DateDialog extends DialogFragment {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dpd = new DatePickerDialog(getActivity(),(DatePickerDialog.OnDateSetListener)getActivity(), year, month, day );
            return dpd;
        }



}
