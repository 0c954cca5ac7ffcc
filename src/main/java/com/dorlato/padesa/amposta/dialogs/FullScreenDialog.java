/*
 * Full-screen dialog that adds or edits one labour entry (worker, date, from and to times) for the
 * hosting ManoDeObraActivity. onCreateView fills the worker spinner, then either loads the edited
 * entry from StaticVars and locks the worker, or preselects the current operator. Tapping a field
 * stores its name in txtSwitch and opens a picker, whose result returns through setDateView or
 * setTimeView. Saving checks for a selected worker, a from time, and a to time that is not
 * earlier, then passes code, name, date and times to the activity and finishes it.
 */
package com.dorlato.padesa.amposta.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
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
import com.dorlato.padesa.amposta.activities.ManoDeObraActivity;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import com.dorlato.padesa.amposta.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FullScreenDialog extends DialogFragment {

    private TextView desde_text;
    private TextView textTiempo;
    private TextView hasta_text;
    private TextView textFecha;
    private Spinner usuario_mano_obra;
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Name of the field that last opened a picker ("fecha", "desde" or "hasta"). setDateView and
     * setTimeView read it to pick the TextView to fill.
     */
    private String txtSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this, the close and save actions in onOptionsItemSelected never arrive.
        setHasOptionsMenu(true);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.close_white_24x24);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mano_obra_popup, container, false);

        iniciarFecha(view);
        iniciarFechaDesde(view);
        iniciarFechaHasta(view);

        usuario_mano_obra = view.findViewById(R.id.txt_equipos);
        mySQLiteAdapter = new SQLiteAdapter(getActivity());
        mySQLiteAdapter.openToRead();

        // Every personal row is read into two arrays sized to the row count, so index i pairs a
        // code with its name. The arrays are static on SQLiteAdapter and shared with other screens
        // that fill them.
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from personal;",null);

        SQLiteAdapter.__array_spinner_codes_usuarios = new String[c.getCount()];
        SQLiteAdapter.__array_spinner = new String[c.getCount()];
        // Capturamos los datos de la base de datos y
        // los cargamos en un String[]
        String nombre = null;
        String codigo = null;
        int i = 0;

        // An empty table leaves both arrays at length zero and the spinner with no selection.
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
        usuario_mano_obra.setSelection(0);

        // This block runs after the init methods so that, when editing, the stored date and times
        // replace the defaults those methods set.
        try {
            if (StaticVars.modificandoManoObra) {
                TextView text_label = view.findViewById(R.id.fecha_label);
                text_label.setVisibility(View.VISIBLE);

                // Selects the position foundIndex gives for the stored worker code. The spinner is
                // then disabled so an edit keeps its worker.
                usuario_mano_obra.setSelection(SQLiteAdapter.foundIndex(
                        StaticVars.usuarioManoObra,
                        SQLiteAdapter.__array_spinner_codes_usuarios));
                usuario_mano_obra.setEnabled(false);
                textFecha.setText(StaticVars.fechaManoObra);
                // The date field and its label are shown explicitly only when editing.
                textFecha.setVisibility(View.VISIBLE);
                desde_text.setText(StaticVars.desdeManoObra);
                hasta_text.setText(StaticVars.hastaManoObra);
            } else {
                // indexOf returns -1 when the operator's code is not in the list; the first
                // worker stays selected then.
                int indexOfUsuario = new ArrayList<String>(Arrays.asList(SQLiteAdapter.__array_spinner_codes_usuarios))
                        .indexOf(StaticVars.operador);

                usuario_mano_obra.setSelection(Math.max(indexOfUsuario, 0));
            }
        } catch(Exception ex){
            Log.e("Error:",ex.toString());
        }


        return view;
    }

    private void iniciarFechaDesde(View view) {
        desde_text = view.findViewById(R.id.desde_text);

        //Setear Hora Actual
        Calendar fecha = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);
        desde_text.setText( sdf.format(fecha.getTime()));

        desde_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                txtSwitch = "desde";
                DialogFragment fragment = new TimeDialog();
                fragment.show(getFragmentManager(), "TimePickerInFull");
            }
        });
    }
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
     * The to field gets no starting text, so a new entry can be saved with only a from time.
     */
    private void iniciarFechaHasta(View view) {
        hasta_text = view.findViewById(R.id.hasta_text);

        Calendar fecha = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);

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
                getActivity().finish();
                break;
            case R.id.action_save:
                // procesarGuardar finishes the activity only after every check passes; a failed
                // check leaves the dialog open behind an alert.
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

        // Trimmed so that a field holding only spaces counts as empty in the checks below.
        String desde = desde_text.getText().toString().trim();
        String hasta = hasta_text.getText().toString().trim();

        // A to time without a from time is rejected, and confirming the alert also clears the to
        // field.
        if(!hasta.equals("") && desde.equals("")){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder.setMessage("Seleccione el Campo Desde");
            alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    hasta_text.setText("");
                }
            });
            alertDialogBuilder.create().show();

            return;
        }

        // Reached with a blank from time only when the to field is blank as well, since a filled
        // to field was handled above. A from time is therefore required on its own too.
        if(desde.equals("")){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder.setMessage("Campo Desde, es requerido");
            alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    hasta_text.setText("");
                }
            });
            alertDialogBuilder.create().show();

            return;
        }

        // restarHoras subtracts the from time from the to time in milliseconds. A negative result,
        // such as to 07:00 after from 08:30, rejects the range, while equal times give zero and
        // are accepted.
        if(!hasta.equals("") && !desde.equals("")) {
            long diferencia = restarHoras(Utils.convertirStringToTime(desde),
                    Utils.convertirStringToTime(hasta));

            if(diferencia<0){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Error");
                alertDialogBuilder.setMessage("El Rango de Fecha es Erróneo, Por Favor Revise...");
                alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        hasta_text.setText("");
                    }
                });
                alertDialogBuilder.create().show();

                return;
            }
        }

        ((ManoDeObraActivity) getActivity()).addManoDeObra(SQLiteAdapter.__array_spinner_codes_usuarios[pos]
                ,SQLiteAdapter.__array_spinner[pos]
                , textFecha.getText().toString(),
                desde,
                hasta);

        getActivity().finish();
    }

    /**
     * Only the date field takes a picked date; month arrives zero-based, as Calendar.set expects.
     */
    public void setDateView(int year, int month, int day) {
        Calendar fecha = Calendar.getInstance();
        fecha.set(year, month, day);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        if (txtSwitch.equals("fecha"))
            textFecha.setText( sdf.format(fecha.getTime()));

    }

    /**
     * Pads hour and minute to two digits by hand, so 9 and 5 become "09:05". The result goes to
     * whichever time field txtSwitch names, and any other value changes nothing.
     */
    public void setTimeView(int hour, int min){

        Calendar tiempo = Calendar.getInstance();
        tiempo.set(Calendar.HOUR,hour);
        tiempo.set(Calendar.MINUTE, min);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);
        String hora = String.valueOf(hour);
        String minutos = String.valueOf(min);

        if(min < 10){
            minutos = "0" + minutos;
        }
        if(hour < 10){
            hora = "0" + hour;
        }


        if (txtSwitch.equals("hasta"))
            hasta_text.setText(hora + ":" + minutos);
        else if(txtSwitch.equals("desde"))
            desde_text.setText(hora + ":" + minutos);

    }

    /**
     * Returns d2 minus d1 in milliseconds, so a positive value means d2 is later. If either date
     * is null the exception is caught and 0 is returned, which procesarGuardar accepts as a valid
     * range.
     */
    private long restarHoras(Date d1, Date d2){

        long diff = 0;

        try {
            diff = d2.getTime() - d1.getTime();

        }catch (Exception e){
            e.printStackTrace();
        }

        return diff;
    }
}
