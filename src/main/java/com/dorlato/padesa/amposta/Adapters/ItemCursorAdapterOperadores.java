package com.dorlato.padesa.amposta.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Operador;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.List;

/**
 * Lists Operador entries, showing each one's codigo and nombre in a row built from
 * layoutResourceId.
 */
public class ItemCursorAdapterOperadores extends ArrayAdapter<Operador> {
    private int layoutResourceId;

    private Context context;
    private final List<Operador> items;

    private OperadorHolder holder;

    private SQLiteAdapter mySQLiteAdapter;

    private Cursor c;

    private double _y, _x;

    OnClickChangeOperarioListener mOnClickChangeOperarioListener;
    private double __stock = 0;
    private boolean isTouched = false;


    public ItemCursorAdapterOperadores(final Context context, final int layoutResourceId, List<Operador> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;

    }

    /**
     * Reads from the same list reference passed to the constructor, so position must be within
     * 0..size-1 of that list.
     */
    public Operador getItem(int position) {
        return this.items.get(position);
    }

    @SuppressLint("InflateParams")
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {


        holder = null;
        View row;

        // A new row is inflated on every call and convertView is never reused, so no stale holder
        // state carries over between rows. The context must be an Activity or this cast throws
        // ClassCastException.
        row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);

        holder = new OperadorHolder();
        holder.operador = items.get(position);

        holder._txt_codigo = row.findViewById(R.id.txt_codigo);
        holder._txt_nombre = row.findViewById(R.id.txt_nombre);

        row.setTag(holder);

        setupItem(holder);

        return row;
    }

    private void setupItem(OperadorHolder holder) {
        String _codigo = holder.operador.getCodigo();
        String _nombre = holder.operador.getNombre();

        holder._txt_codigo.setText(_codigo);
        holder._txt_nombre.setText(_nombre);
    }

    public void setChangeOperarioListener(OnClickChangeOperarioListener mOnClickChangeOperarioListener) {
        this.mOnClickChangeOperarioListener = mOnClickChangeOperarioListener;
    }

    public interface OnClickChangeOperarioListener {
        void onClickChangeOperarioListener(String codigo, String nombre);
    }

    public static class OperadorHolder {
        Operador operador;
        RelativeLayout _rlitem;
        TextView _txt_codigo, _txt_nombre;
    }


}
