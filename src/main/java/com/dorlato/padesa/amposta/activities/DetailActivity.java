/*
 * Hosts one labour dialog as the whole screen and passes picked dates and times on to it. The
 * dialog, kept in dialogo, is chosen once in onCreate from StaticVars.modulo. onDateSet and
 * onTimeSet cast it to its concrete type, so their two branches must cover every type onCreate can
 * create. addManoDeObra saves through ManoDeObraActivity as a new line.
 */
package com.dorlato.padesa.amposta.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorlato.padesa.amposta.dialogs.ArchivosDialog;
import com.dorlato.padesa.amposta.dialogs.ManoDeObraDialog;
import com.dorlato.padesa.amposta.utils.StaticVars;

/**
 * Quick labour entry ("parte") of the detail screens: ArchivosDialog for a preventive order
 * (StaticVars.modulo "preventivo"), ManoDeObraDialog for a notice. Both save through
 * ManoDeObraActivity.guardarManoDeObra.
 */
public class DetailActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private DialogFragment dialogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Parte de mano de obra");
        // Any module other than "preventivo", for example "detalle_correctivo", gets
        // ManoDeObraDialog.
        dialogo = StaticVars.modulo.equals("preventivo") ? new ArchivosDialog() : new ManoDeObraDialog();
        // The fragment is added into the activity's content view instead of being shown as a
        // floating dialog.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialogo).commit();
    }

    public void addManoDeObra(String usuario, String fecha, String desde, String hasta) {
        // An idlocal of -1 marks a new line, matching the rule in abrirManoDeObra that a negative
        // id means "not editing".
        ManoDeObraActivity.guardarManoDeObra(this, -1, usuario, fecha, desde, hasta);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (dialogo instanceof ArchivosDialog)
            ((ArchivosDialog) dialogo).setDateView(year, month, dayOfMonth);
        else
            ((ManoDeObraDialog) dialogo).setDateView(year, month, dayOfMonth);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (dialogo instanceof ArchivosDialog)
            ((ArchivosDialog) dialogo).setTimeView(hourOfDay, minute);
        else
            ((ManoDeObraDialog) dialogo).setTimeView(hourOfDay, minute);
    }
}
