package com.dorlato.padesa.amposta.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Operaciones;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.List;

/*************************************************************
 con esta clase llenamos los spinner (txt_Resultado) de cada operación con los resultados posibles
 Correcto
 Incorrecto
 No aplica
 Reparado
 Mal estado
 Las operaciones de tipo "TOMA DE LECTURAS" muestran un campo numérico en su lugar
 *************************************************************/
public class AdapterOperaciones extends RecyclerView.Adapter<AdapterOperaciones.OperacionesViewHolder> {
    private List<Operaciones> items;
    /**
     * One flag serves the whole adapter. A touch on any row's spinner sets it, and the next
     * selection the listener handles, or the next bind, clears it.
     */
    private boolean spinnerTouched = false;
    private SQLiteAdapter mySQLiteAdapter;
    OnDataChangeListener mOnDataChangeListener;

    public static class OperacionesViewHolder extends RecyclerView.ViewHolder {
        public TextView operacion;
        public Spinner resultado;
        public View layout;
        public EditText resultadoNumero;
        /**
         * Entry i here must match entry i of the spinner, because the selected position is read
         * back through this array and foundIndex's result is used as the spinner position.
         */
        public String[] operaciones_array = new String[6];


        public OperacionesViewHolder(View v) {
            super(v);
            layout = v;
            operacion = (TextView) v.findViewById(R.id.txt_operacion);
            resultado = (Spinner) v.findViewById(R.id.txt_Resultado);
            resultadoNumero = (EditText) v.findViewById(R.id.txt_ResultadoNro);
        }
    }

    // Constructor
    public AdapterOperaciones(Context mContext, List<Operaciones> operaciones, OnDataChangeListener onDataChangeListener) {
        this.mOnDataChangeListener = onDataChangeListener;
        items = operaciones;
    }

    public interface OnDataChangeListener{
        public void onDataChanged(Operaciones operaciones, String newData, String field, int position);
    }

    public void setOnDataChangeListener(OnDataChangeListener mOnDataChangeListener) {
        this.mOnDataChangeListener = mOnDataChangeListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AdapterOperaciones.OperacionesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_operaciones, parent, false);

        OperacionesViewHolder vh = new OperacionesViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final OperacionesViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        holder.operaciones_array[0]= "Seleccione...";
        holder.operaciones_array[1] = "CORRECTO";
        holder.operaciones_array[2] = "INCORRECTO";
        holder.operaciones_array[3] = "NO APLICA";
        holder.operaciones_array[4] = "REPARADO";
        holder.operaciones_array[5] = "MAL ESTADO";

        holder.operacion.setText(items.get(position).getOperaciones());

        // getOpe_tipo() must not be null. Only the exact text "TOMA DE LECTURAS" gets the numeric
        // field; every other type gets the spinner.
        if (!items.get(position).getOpe_tipo().equals("TOMA DE LECTURAS")) {
            final int selectedRow = SQLiteAdapter.foundIndex(items.get(position).getResultado(), holder.operaciones_array);
            // A bind shows the stored result. A touch that chose nothing (the list closed, or the
            // same value picked) is cleared, so this row's own selection events are not taken as
            // the user's.
            spinnerTouched = false;
            holder.resultado.setSelection(selectedRow);

            holder.resultado.setVisibility(View.VISIBLE);
            holder.resultadoNumero.setVisibility(View.GONE);
            // The tag links the field to its item for anyone handling the view.
            holder.resultadoNumero.setTag(items.get(position));

            // Replaced on every bind because holders are recycled; the listener acts on the
            // position of this bind.
            holder.resultado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // only react to selections made by the user, not to programmatic setSelection
                    if (spinnerTouched) {
                        Operaciones operaciones = items.get(position);
                        String newData = holder.operaciones_array[pos];
                        // Choosing the placeholder stores an empty result rather than
                        // "Seleccione...".
                        if (newData.equals("Seleccione...")) newData = "";
                        operaciones.setResultado(newData);
                        items.set(position, operaciones);
                        notifyItemChanged(position, operaciones);
                        mOnDataChangeListener.onDataChanged(items.get(position), newData, "resultado", position);
                        // Cleared so that later programmatic setSelection calls are not taken as
                        // user edits.
                        spinnerTouched = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            holder.resultado.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    System.out.println("Real touch felt.");
                    spinnerTouched = true;
                    // Returning false lets the spinner still handle the touch and open its list.
                    return false;
                }
            });
        } else {
            holder.resultado.setVisibility(View.GONE);
            holder.resultadoNumero.setVisibility(View.VISIBLE);
            // Reading rows show getResultadoNro(), not getResultado().
            String resultadon = items.get(position).getResultadoNro();
            holder.resultadoNumero.setText(resultadon);
            holder.resultadoNumero.setTag(items.get(position));
        }
    }
}
