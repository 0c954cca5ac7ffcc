/*
 * Shows machine rows from a database cursor. getView replaces the cursor adapter's own binding and
 * inflates a new row on each call. It moves the shared cursor to the requested position and copies
 * the maq_Serie, maq_nombre and es_nombre columns into three text views. If any step throws, the
 * error is logged and the row is returned as far as it was filled.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

public class MaquinasAdapter extends SimpleCursorAdapter {
    TextView txtName, txtEmail, txtId;
    private SQLiteAdapter mySQLiteAdapter;
    private double _x, _y;
    private Context context;
    private LayoutInflater mInflater;
    private double __stock = 0;

    private int layoutResourceId;
    /**
     * This is the cursor given to the constructor. getView moves its position on every call, so
     * the reads must follow moveToPosition.
     */
    private Cursor cursor;

    public MaquinasAdapter(Context context, int layoutResourceId, Cursor cursor, String[] from, int[] to) {
        super(context, layoutResourceId, cursor, from, to);
        this.cursor = cursor;
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    static class ViewHolder {
        TextView txtCodigo, txtNombre;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            cursor.moveToPosition(position);

            // getColumnIndex gives -1 for a column the query lacks, and reading at -1 throws. The
            // catch below then handles it.
            String codigo = cursor.getString(cursor.getColumnIndex("maq_Serie"));
            String nombre = cursor.getString(cursor.getColumnIndex("maq_nombre"));
            String estructura = cursor.getString(cursor.getColumnIndex("es_nombre"));

            TextView txtCodigo = (TextView) convertView.findViewById(R.id.txtCodigo);
            TextView txtNombre = (TextView) convertView.findViewById(R.id.txtNombre);
            TextView txtEstructura = (TextView) convertView.findViewById(R.id.txtEstructura);

            txtCodigo.setText(codigo);
            txtNombre.setText(nombre);
            txtEstructura.setText(estructura);
        } catch (Exception e) {
            Log.e("ERROR: ", e.toString());
        }

        return convertView;
    }
}
