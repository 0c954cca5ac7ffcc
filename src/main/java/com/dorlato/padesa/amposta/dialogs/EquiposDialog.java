/*
 * Full-screen dialog that adds one piece of equipment to the hosting EquiposActivity. The
 * equipment box autocompletes from AutoCompleteDbAdapter.getMatchingStates as the user types,
 * showing and inserting each row's CodigoNombre column. On save the text is split on " - " into
 * code and name, and the reviewed switch becomes "1" or "0". Both go to addEquipos before the
 * activity finishes, while the close action finishes it without saving.
 */
package com.dorlato.padesa.amposta.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.dorlato.padesa.amposta.Adapters.AutoCompleteDbAdapter;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.EquiposActivity;
import com.dorlato.padesa.amposta.components.CustomAutoCompleteView;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EquiposDialog extends DialogFragment {

    private CustomAutoCompleteView txt_equipos;
    private TextView desde_text;
    private TextView textTiempo;
    private TextView hasta_text;
    private TextView textFecha;
    private SQLiteAdapter mySQLiteAdapter;
    private String txtSwitch;
    /**
     * Switch for whether the equipment was reviewed; it is read only when saving.
     */
    private SwitchCompat _chkRevisado;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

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

        View view = inflater.inflate(R.layout.equipos_popup, container, false);

        /* autocomplete */
        txt_equipos = view.findViewById(R.id.text_equipo);
        // Helper queried on every filter pass. The single adapter object built next both supplies
        // the suggestions and handles picks from the dropdown.
        AutoCompleteDbAdapter mDbHelper = new AutoCompleteDbAdapter(getActivity());
        ItemAutoTextAdapter _adapter = new ItemAutoTextAdapter(mDbHelper);
        txt_equipos.setAdapter(_adapter);
        txt_equipos.setOnItemClickListener(_adapter);
        _chkRevisado =  view.findViewById(R.id.chkRevisado);

        return view;
    }

    /**
     * Cursor-backed suggestion adapter. Filtering asks the helper for matching rows, each row is
     * displayed and turned into text through its CodigoNombre column, and a click writes that text
     * into the field.
     */
    class ItemAutoTextAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {

        private AutoCompleteDbAdapter mDbHelper;

        public ItemAutoTextAdapter(AutoCompleteDbAdapter adapter) {
            // Starts with no cursor, and the first filter pass supplies one. It needs getActivity
            // to be non-null when the adapter is created, because it takes the application context
            // from it.
            super(EquiposDialog.this.getActivity().getApplicationContext(), null);
            mDbHelper = adapter;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // A FilterQueryProvider, if set, takes priority. Otherwise the typed text, or null
            // when there is no text, goes to the helper.
            if (getFilterQueryProvider() != null)
                return getFilterQueryProvider().runQuery(constraint);
            Cursor cursor = mDbHelper.getMatchingStates(
                    (constraint != null ? constraint.toString() : null));
            return cursor;
        }

        @Override
        public String convertToString(Cursor cursor) {
            try {
                // getColumnIndexOrThrow throws when the cursor lacks CodigoNombre. The catch logs
                // it and returns an empty string, so that row shows and inserts as blank.
                final int columnIndex = cursor.getColumnIndexOrThrow("CodigoNombre");
                final String str = cursor.getString(columnIndex);
                return str;
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                return "";
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            try {
                // Every row view comes from newView, whose root is the TextView of
                // simple_dropdown_item_1line, so the cast holds.
                String txt = convertToString(cursor);
                ((TextView) view).setText(txt);

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            final LayoutInflater inflater = LayoutInflater.from(context);
            final View v = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            // Black text is set once per new row. bindView only changes the text, so the colour
            // carries over when rows are reused.
            tv.setTextColor(Color.BLACK);
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> l, View view, int position, long id) {
            try {
                // The item at that position is the adapter's cursor moved to the clicked row, so
                // its CodigoNombre is the chosen suggestion's text.
                Cursor cursor = (Cursor) l.getItemAtPosition(position);
                final String columnText = cursor.getString(cursor.getColumnIndexOrThrow("CodigoNombre"));
                txt_equipos.setText(columnText);
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
        }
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
                procesarGuardar();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void procesarGuardar()
    {
        String txtEquipo = txt_equipos.getText().toString();

        // Texto con formato "codigo - nombre"
        String[] data = txtEquipo.split(" - ");
        String codigo = data[0];
        String nombre = data.length > 1 ? data[1] : "";

        // Passed as "1" or "0", the values equipos_preventivo.revisado holds.
        String revisado = "0";
        if(_chkRevisado.isChecked()){
            revisado = "1";
        }

        ((EquiposActivity) getActivity()).addEquipos(codigo, nombre,"",revisado);

        getActivity().finish();
    }

    /**
     * Formats the date as yyyy-MM-dd for the field named by txtSwitch; month is zero-based, as
     * Calendar.set expects.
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
     * Joins hour and minute with a colon and no padding, so 7 and 5 give "7:5".
     */
    public void setTimeView(int hour, int min){

        Calendar tiempo = Calendar.getInstance();
        tiempo.set(Calendar.HOUR,hour);
        tiempo.set(Calendar.MINUTE, min);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);
        textTiempo.setText(String.valueOf(hour)  + ":" +  String.valueOf(min));

    }
}
