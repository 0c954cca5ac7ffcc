/*
 * Full-screen dialog that collects one labour line for the hosting DetailActivity: a worker from
 * the personal table, a date, and from/to times. onCreateView fills the worker spinner and sets up
 * the three fields. Tapping a field stores its name in txtSwitch and opens a date or time picker,
 * whose result comes back through setDateView or setTimeView. The save action looks up the
 * selected worker's code in the static array filled by onCreateView, passes it with the three
 * texts to addManoDeObra and finishes the activity, while the close action finishes it without
 * saving.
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

public class ArchivosDialog extends  DialogFragment{

    private TextView desde_text;
    private TextView textTiempo;
    private TextView hasta_text;
    private TextView textFecha;
    private Spinner usuario_mano_obra;
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Name of the field that last opened a picker ("fecha", "desde" or "hasta"). The picker
     * callbacks read it to choose which TextView to fill, and it stays null until a field is
     * tapped.
     */
    private String txtSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and those
        // carry the close and save actions.
        setHasOptionsMenu(true);

        // Casts the host to AppCompatActivity to reach its support action bar, where a close icon
        // replaces the usual up arrow.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.close_white_24x24);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.archivos_popup, container, false);

        // Binds the three TextViews and their picker listeners. The fields stay null until this
        // runs, so setDateView and setTimeView only work after onCreateView.
        iniciarFecha(view);
        iniciarFechaDesde(view);
        iniciarFechaHasta(view);

        usuario_mano_obra = view.findViewById(R.id.txt_equipos);
        mySQLiteAdapter = new SQLiteAdapter(getActivity());
        mySQLiteAdapter.openToRead();
        // Reads every row of personal, and both arrays below are sized to the row count. Row i's
        // code and name share index i, and procesarGuardar relies on that pairing.
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from personal;",null);

        // These arrays are static on SQLiteAdapter, so other screens that fill them share them,
        // and the screen whose onCreateView ran last decides their contents.
        SQLiteAdapter.__array_spinner_codes_usuarios = new String[c.getCount()];
        SQLiteAdapter.__array_spinner = new String[c.getCount()];
        // Capturamos los datos de la base de datos y
        // los cargamos en un String[]
        String nombre = null;
        String codigo = null;
        int i = 0;

        // moveToFirst is false for an empty table, which leaves both arrays at length zero and the
        // spinner with no items.
        if (c.moveToFirst()) {
            do {
                // Obtenemos los valores de cada registro
                codigo = c.getString(c.getColumnIndex("per_codigo"));
                nombre = c.getString(c.getColumnIndex("per_nombre"));

                SQLiteAdapter.__array_spinner_codes_usuarios[i] = codigo;
                SQLiteAdapter.__array_spinner[i] = nombre;

                i ++ ;

            } while (c.moveToNext());
        }

        // Generamos el adaptador y asignamos el spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                SQLiteAdapter.__array_spinner);


        usuario_mano_obra.setAdapter(adapter);
        // Save reads the code at the selected position; with no personal row it saves nothing and
        // says so.
        usuario_mano_obra.setSelection(0);

        return view;
    }
    private void iniciarFechaDesde(View view) {
        desde_text = view.findViewById(R.id.desde_text);

        //Setear Fecha Actual
        Calendar fecha = Calendar.getInstance();

        // Starts at the current time, as the labour lines store it.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);
        desde_text.setText( sdf.format(fecha.getTime()));

        desde_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Records which field opened the picker, so setTimeView knows which TextView to
                // fill.
                txtSwitch = "desde";
                DialogFragment fragment = new TimeDialog();
                fragment.show(getFragmentManager(), "TimePickerInFull");
            }
        });
    }
    /**
     * Shows today's date in the pattern yyyy-MM-dd and opens a DateDialog on tap. Because this
     * SimpleDateFormat has no Locale, it uses the device's default locale.
     */
    private void iniciarFecha(View view) {
        //textFecha
        textFecha = view.findViewById(R.id.fecha_text);

        //Setear Fecha Actual
        Calendar fecha = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        textFecha.setText( sdf.format(fecha.getTime()));

        textFecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                txtSwitch = "fecha";
                DialogFragment fragment = new DateDialog();
                fragment.show(getFragmentManager(), "DatePickerInFull");
            }
        });
    }
    /**
     * Unlike the from field, the to field gets no starting text. It stays empty until a time is
     * picked, and an untouched field is saved as an empty string.
     */
    private void iniciarFechaHasta(View view) {
        hasta_text = view.findViewById(R.id.hasta_text);

        //Setear Fecha Actual
        Calendar fecha = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("E MMM d yyyy");

        hasta_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                txtSwitch = "hasta";
                DialogFragment fragment = new TimeDialog();
                fragment.show(getFragmentManager(), "TimePickerInFull");
            }
        });
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fullscreen_dialog, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:
                // Closes the whole host activity rather than only dismissing this fragment.
                getActivity().finish();
                break;
            case R.id.action_save:
                // procesarGuardar finishes the activity itself once the line has been handed over.
                procesarGuardar();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void procesarGuardar()
    {
        //Capturar el ID seleccionado en el Spinner...
        Integer pos = usuario_mano_obra.getSelectedItemPosition();
        // With the personal table empty nothing is selected, and there is no worker to save.
        if (usuario_mano_obra.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "No hay personal para asignar", Toast.LENGTH_LONG).show();
            return;
        }

        ((DetailActivity) getActivity()).addManoDeObra(SQLiteAdapter.__array_spinner_codes_usuarios[pos]
                , textFecha.getText().toString(),
                desde_text.getText().toString(),
                hasta_text.getText().toString());

        getActivity().finish();
    }

    /**
     * Month is zero-based, as Calendar.set expects, so month 2 is March. The formatted date goes
     * to whichever field txtSwitch names.
     */
    public void setDateView(int year, int month, int day) {
        Calendar fecha = Calendar.getInstance();
        fecha.set(year, month, day);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        if (txtSwitch.equals("fecha"))
            textFecha.setText( sdf.format(fecha.getTime()));
        else if(txtSwitch.equals("hasta"))
            hasta_text.setText( sdf.format(fecha.getTime()));
        else if(txtSwitch.equals("desde"))
            desde_text.setText( sdf.format(fecha.getTime()));

    }

    /**
     * Writes to the to field when txtSwitch is "hasta" and to the from field otherwise, padding
     * both parts to two digits: hour 7 and minute 5 become "07:05".
     */
    public void setTimeView(int hour, int min){

        Calendar tiempo = Calendar.getInstance();
        tiempo.set(Calendar.HOUR,hour);
        tiempo.set(Calendar.MINUTE, min);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);
        (txtSwitch.equals("hasta") ? hasta_text : desde_text).setText(String.format(Locale.UK, "%02d:%02d", hour, min));

    }
}
