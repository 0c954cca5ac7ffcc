/*
 * Collects one labour entry: a worker from the personal table, a date, and a start and end time.
 * On save it passes them to the host DetailActivity's addManoDeObra and then finishes the
 * activity. Each date or time field opens DateDialog or TimeDialog and records in txtSwitch which
 * field was clicked, so setDateView and setTimeView write the picked value into that TextView. The
 * worker list lives in two static arrays on SQLiteAdapter. They are filled in onCreateView and
 * read by spinner position in procesarGuardar.
 */
package com.dorlato.padesa.amposta.dialogs;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.DetailActivity;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ManoDeObraDialog extends DialogFragment {

    private TextView desde_text, hasta_text, textFecha, textTiempo;
    private Spinner usuario_mano_obra;
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Holds "fecha", "desde" or "hasta", set by the click that opens a picker; it stays null until
     * some field has been clicked.
     */
    private String txtSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked, so
        // neither the save item nor the close icon would work.
        setHasOptionsMenu(true);

        // The cast requires the host to be an AppCompatActivity. The up arrow becomes a close
        // icon, and android.R.id.home is handled in onOptionsItemSelected.
        AppCompatActivity dialogActivity = ((AppCompatActivity) getActivity());
        ActionBar actionBar = dialogActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.close_white_24x24);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mano_obra_popup, container, false);

        //CAMPO FECHA
        iniciarFecha(view);

        //CAMPO FECHA DESDE
        iniciarFechaDesde(view);

        //CAMPO FECHA HASTA
        iniciarFechaHasta(view);

        usuario_mano_obra = (Spinner) view.findViewById(R.id.txt_equipos);

        //INICIO SPINNER USUARIOS
        mySQLiteAdapter = new SQLiteAdapter(getActivity());
        // The query below goes through this adapter's sqLiteDatabase, so it must be opened before
        // rawQuery runs.
        mySQLiteAdapter.openToRead();
        String queryUsuarios = "SELECT * from personal;";

        Cursor cursorUsuarios = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryUsuarios, null);
        // These arrays are static and sized to the row count. procesarGuardar later reads
        // __array_spinner_codes_usuarios by spinner position, so they must still hold this list when saving.
        SQLiteAdapter.__array_spinner_codes_usuarios = new String[cursorUsuarios.getCount()];
        SQLiteAdapter.__array_spinner = new String[cursorUsuarios.getCount()];

        if (cursorUsuarios.moveToFirst()) {

            // One counter indexes both arrays, so a given index holds the code and name of the
            // same row; the second row's per_codigo and per_nombre both land at index 1.
            int count = 0;

            do {
                String usu_id = cursorUsuarios.getString(cursorUsuarios.getColumnIndex("per_codigo"));
                String nombre = cursorUsuarios.getString(cursorUsuarios.getColumnIndex("per_nombre"));

                SQLiteAdapter.__array_spinner_codes_usuarios[count] = usu_id;
                SQLiteAdapter.__array_spinner[count] = nombre;

                count++;
            } while (cursorUsuarios.moveToNext());
        }

        // The spinner shows only the names, and the position a user picks maps back to the code
        // through the shared index.
        final ArrayAdapter<String> adapter_usuarios = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, SQLiteAdapter.__array_spinner);
        usuario_mano_obra.setAdapter(adapter_usuarios);
        // Saving needs at least one personal row. With none, the arrays are empty, no position
        // exists to read, and save says so instead.
        usuario_mano_obra.setSelection(0);
        // FIN SPINNER USUARIOS

        return view;

    }

    /**
     * Starts out showing the current time as "HH:mm". Picking a time replaces it.
     */
    private void iniciarFechaDesde(View view) {

        desde_text = (TextView) view.findViewById(R.id.desde_text);

        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);
        desde_text.setText(sdf.format(cal.getTime()));

        // txtSwitch is set before the picker opens, so the time that comes back through
        // setTimeView lands in desde_text.
        desde_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                txtSwitch = "desde";
                DialogFragment mTime = new TimeDialog();
                mTime.show(getFragmentManager(), "TimePickerInFull");
            }
        });
    }

    private void iniciarFecha(View view) {

        textFecha = (TextView) view.findViewById(R.id.fecha_text);

        final Calendar cal = Calendar.getInstance();
        // Uses the same "yyyy-MM-dd" pattern as setDateView, so the default date and a picked date
        // reach addManoDeObra in one format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        textFecha.setText(sdf.format(cal.getTime()));

        textFecha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The chosen date is written only while txtSwitch is "fecha", and this click is
                // what sets it.
                txtSwitch = "fecha";
                DialogFragment mFecha = new DateDialog();
                mFecha.show(getFragmentManager(), "DatePickerInFull");
            }
        });
    }

    /**
     * Same as the "desde" field, but for the end time, which starts blank.
     */
    private void iniciarFechaHasta(View view) {

        hasta_text = (TextView) view.findViewById(R.id.hasta_text);

        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM d yyyy");

        // No text is set here, so if no time is picked the end time is saved as an empty string.
        hasta_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txtSwitch = "hasta";
                DialogFragment mTime = new TimeDialog();
                mTime.show(getFragmentManager(), "TimePickerInFull");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu supplies R.id.action_save, which onOptionsItemSelected routes to
        // procesarGuardar.
        inflater.inflate(R.menu.fullscreen_dialog, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                // Closes the whole host activity without saving anything.
                getActivity().finish();
                break;
            case R.id.action_save:
                procesarGuardar();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void procesarGuardar() {

        // The position indexes the arrays because the adapter was built from them. The worker's
        // per_codigo is passed on, as ArchivosDialog does.
        Integer position = usuario_mano_obra.getSelectedItemPosition();
        // With the personal table empty nothing is selected, and there is no worker to save.
        if (usuario_mano_obra.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "No hay personal para asignar", Toast.LENGTH_LONG).show();
            return;
        }
        ((DetailActivity) getActivity()).addManoDeObra(SQLiteAdapter.__array_spinner_codes_usuarios[position],
                textFecha.getText().toString(), desde_text.getText().toString(),
                                                hasta_text.getText().toString());
        // Runs only after addManoDeObra has returned; the early return above skips both steps.
        getActivity().finish();
    }

    public void setDateView(final int year, final int monthOfYear, final int dayOfMonth) {

        final Calendar cal = Calendar.getInstance();
        // Calendar.set takes the month zero-based, so monthOfYear 0 formats as month 01.
        cal.set(year, monthOfYear, dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        if (txtSwitch.equals("fecha")) {
            textFecha.setText(sdf.format(cal.getTime()));
        }

    }

    /**
     * Both parts are padded to two digits, so 9 and 5 show as "09:05".
     */
    public void setTimeView(final int hourOfDay, final int minute) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm", Locale.UK);

        // The text is built straight from hourOfDay and minute. Any txtSwitch value other than
        // "hasta" or "desde", such as "fecha", leaves both fields unchanged.
        if (txtSwitch.equals("hasta")) {
            hasta_text.setText(String.format(Locale.UK, "%02d:%02d", hourOfDay, minute));

        } else if (txtSwitch.equals("desde")) {
            desde_text.setText(String.format(Locale.UK, "%02d:%02d", hourOfDay, minute));
        }

    }

}
