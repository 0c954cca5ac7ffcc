package com.dorlato.padesa.amposta.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

/**
 * Builds each row by reading columns by name from the cursor given at construction, not through
 * the from/to mapping.
 */
public class ItemCursorAdapterPreventivo extends SimpleCursorAdapter {
    private int layoutResourceId;

    private Context context;

    private SQLiteAdapter mySQLiteAdapter;
    private Cursor c;

    private double _y, _x;

    private double __stock = 0;


    public ItemCursorAdapterPreventivo(final Context context, final int layoutResourceId, Cursor c, String[] from, int[] to) {
        super(context, layoutResourceId, c, from, to);
        // Rows are read from this field. Replacing the cursor through the base adapter does not
        // update it.
        this.c = c;
        this.context = context;
        this.layoutResourceId = layoutResourceId;

    }

    @SuppressLint("InflateParams")
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {


        // If anything below throws, the method returns whatever row holds at that point:
        // convertView if inflation failed, otherwise a partly filled new row.
        View row = convertView;

        try {

            row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);


            // This moves the shared cursor, so any other reader of c sees it left at the last
            // drawn position.
            this.c.moveToPosition(position);

            // A missing column makes getColumnIndex return -1, and getString then throws into the
            // catch below.
            String
                    dia_codigo = c.getString(c.getColumnIndex("dia_codigo")),
                    dia_nempresa = c.getString(c.getColumnIndex("dia_nempresa")),
                    dia_nedificio = c.getString(c.getColumnIndex("dia_nedificio")),
                    dia_visto = c.getString(c.getColumnIndex("dia_visto")),
                    dia_fecha = c.getString(c.getColumnIndex("dia_fecha")),
                    dia_observaciones = c.getString(c.getColumnIndex("dia_observaciones")),
                    dia_estructura = c.getString(c.getColumnIndex("dia_estructura")),
                    dia_direccion = c.getString(c.getColumnIndex("dia_direccion")),
                    dia_telefono = c.getString(c.getColumnIndex("dia_telefono")),
                    modificado = c.getString(c.getColumnIndex("modificado")),
            dia_maquinan = c.getString(c.getColumnIndex("dia_maquinan"));

            TextView txt_telefono = row.findViewById(R.id.txt_telefono);
            txt_telefono.setText(dia_telefono);

            TextView txt_aviso = row.findViewById(R.id.txt_aviso);
            txt_aviso.setText("Nº OT: " + dia_codigo);


            TextView txt_fecha = row.findViewById(R.id.txt_fecha);
            txt_fecha.setText(dia_fecha);

            TextView txt_descripcion = row.findViewById(R.id.txt_descripcion);
            txt_descripcion.setText(dia_observaciones);

            TextView txt_edificio = row.findViewById(R.id.txt_edificio);
            txt_edificio.setText(dia_nedificio);

            TextView txt_estructura = row.findViewById(R.id.txt_estructura);
            txt_estructura.setText(dia_estructura);

            TextView txt_equipo = row.findViewById(R.id.txt_equipo);
            // The equipo field is always blanked here; the machine name is shown in txt_maquinan
            // instead.
            txt_equipo.setText("");

            //estados estado
            TextView dia_estado = row.findViewById(R.id.dia_estado);
            String estado = c.getString(c.getColumnIndex("dia_estado"));

            // Only the exact value "FINALIZADO" shows a label. Any other value hides the view but
            // keeps its space (INVISIBLE, not GONE). A null estado throws into the catch.
            if (estado.equals("FINALIZADO")) {
                dia_estado.setText("Finalizado");
            } else dia_estado.setVisibility(View.INVISIBLE);


            TextView txt_maquinan = row.findViewById(R.id.txt_maquinan);
            txt_maquinan.setText(dia_maquinan);

            RelativeLayout rowView = row.findViewById(R.id.rlitem);
            rowView.setBackgroundColor(Color.parseColor("#ffffff"));

            TextView status_aviso = row.findViewById(R.id.status_aviso);

            // A null dia_visto throws here, so the row is returned without read or unread styling.
            if (dia_visto.equals("1")) {

                txt_aviso.setTypeface(txt_aviso.getTypeface(), Typeface.NORMAL);
                txt_fecha.setTypeface(txt_fecha.getTypeface(), Typeface.NORMAL);
                txt_descripcion.setTypeface(txt_descripcion.getTypeface(), Typeface.NORMAL);
                txt_maquinan.setTypeface(txt_maquinan.getTypeface(), Typeface.NORMAL);
                txt_edificio.setTypeface(txt_edificio.getTypeface(), Typeface.NORMAL);
                txt_estructura.setTypeface(txt_estructura.getTypeface(), Typeface.NORMAL);
                txt_equipo.setTypeface(txt_equipo.getTypeface(), Typeface.NORMAL);

                rowView.setBackgroundColor(Color.parseColor("#f5f5f5"));
                status_aviso.setText("Leido");

                txt_aviso.setTextSize(16);
            } else {
                txt_aviso.setTypeface(txt_aviso.getTypeface(), Typeface.BOLD);
                txt_fecha.setTypeface(txt_fecha.getTypeface(), Typeface.BOLD);
                txt_descripcion.setTypeface(txt_descripcion.getTypeface(), Typeface.BOLD);
                txt_maquinan.setTypeface(txt_maquinan.getTypeface(), Typeface.BOLD);
                txt_edificio.setTypeface(txt_edificio.getTypeface(), Typeface.BOLD);
                txt_estructura.setTypeface(txt_estructura.getTypeface(), Typeface.BOLD);
                txt_equipo.setTypeface(txt_equipo.getTypeface(), Typeface.BOLD);
                rowView.setBackgroundColor(Color.parseColor("#ffffff"));
                status_aviso.setText("No Leido");
            }


            return row;
        } catch (Exception ex) {
            Log.e("ERROR: ", ex.toString());
        }
        return row;
    }

    /**
     * Returns a remainder that is never negative when the divisor is positive, e.g. modulo(-7, 3):
     * -7 % 3 = -1, plus 3 gives 2. A divisor of 0 throws ArithmeticException.
     */
    public int modulo(int dividendo, int divisor) {
        int mod = dividendo % divisor;
        if (mod < 0) {
            mod += divisor;
        }

        return mod;
    }


}
