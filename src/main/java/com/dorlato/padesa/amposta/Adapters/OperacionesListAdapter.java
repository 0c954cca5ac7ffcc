/*
 * Lists Operaciones checks. Each row shows either a spinner of fixed results or a number field,
 * which is used for "TOMA DE LECTURAS" operations. When the user picks a spinner result, the text
 * is stored in the entry (empty for "Seleccione..."), the list is redrawn, and the
 * OnDataChangeListener receives it under the field name "resultado". The touch listener records
 * which spinner was touched in spinnerTouched. This matters because setSelection in setupItem
 * fires the same selection events, and only the touched spinner's event is written back.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Operaciones;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.List;

public class OperacionesListAdapter extends ArrayAdapter<Operaciones> {
    protected static final String LOG_TAG = OperacionesListAdapter.class.getSimpleName();
    /**
     * Spinner positions map to these strings in both directions, so this order must match the
     * entries the spinner shows.
     */
    private String[] operaciones_array = new String[6];
    /**
     * Shared by all rows and replaced on each getView call, so listeners fetch their entry again
     * by position.
     */
    private OperacionesHolder holder;
    private SQLiteAdapter mySQLiteAdapter;
    private boolean skipOnChange = false, editTextTouched = false;
    // The spinner the user touched last; only its selection events are the user's.
    private View spinnerTouched;
    private int layoutResourceId;
    private Context context;
    private List<Operaciones> items;
    OnDataChangeListener mOnDataChangeListener;

    public interface OnDataChangeListener {
        /**
         * campo names the field that changed; this adapter only sends "resultado".
         */
        public void onDataChanged(Operaciones item, String data, String campo);
    }

    public OperacionesListAdapter(Context context, int layoutResourceId, List<Operaciones> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
        operaciones_array[0] = "Seleccione...";
        operaciones_array[1] = "CORRECTO";
        operaciones_array[2] = "INCORRECTO";
        operaciones_array[3] = "NO APLICA";
        operaciones_array[4] = "REPARADO";
        operaciones_array[5] = "MAL ESTADO";
    }

    @Override
    public Operaciones getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        holder = null;
        LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
        view = inflater.inflate(layoutResourceId, parent, false);

        holder = new OperacionesHolder();

        holder.Operaciones = items.get(position);

        holder.operacion = (TextView) view.findViewById(R.id.txt_operacion);

        holder.resultado = (Spinner) view.findViewById(R.id.txt_Resultado);
        holder.resultadoNumero = (EditText) view.findViewById(R.id.txt_ResultadoNro);
        holder.resultadoNumero.setTag(holder.Operaciones);

        // Selection events also fire when setupItem calls setSelection. spinnerTouched makes sure
        // only a selection on the spinner the user touched writes back.
        holder.resultado.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                if (spinnerTouched == parent) {
                    // The entry is taken from the captured position, not from the shared holder,
                    // which may belong to another row by now.
                    holder.Operaciones = items.get(position);
                    String resultado = operaciones_array[index];
                    // Index 0, "Seleccione...", is stored as an empty string, so choosing it
                    // clears the result.
                    if (resultado.equals("Seleccione..."))
                        resultado = "";
                    holder.Operaciones.setResultado(resultado);
                    OperacionesListAdapter.this.notifyDataSetChanged();

                    // The listener must already be set through setOnDataChangeListener, because it
                    // is called directly here.
                    mOnDataChangeListener.onDataChanged(holder.Operaciones, resultado, "resultado");
                    // Cleared after one accepted change.
                    spinnerTouched = null;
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
                // Returning false lets the spinner handle the touch as usual and open its
                // dropdown. The touch is only recorded here.
                spinnerTouched = v;
                return false;
            }
        });

        view.setTag(holder);
        setupItem(holder);
        return view;
    }

    private void setupItem(OperacionesHolder holder) {
        holder.operacion.setText(holder.Operaciones.getOperaciones());
        String tipo_op = holder.Operaciones.getOpe_tipo();
        if (!tipo_op.equals("TOMA DE LECTURAS")) {
            // Finds the stored text's position in operaciones_array, for example "REPARADO" gives
            // 4.
            int pos = SQLiteAdapter.foundIndex(holder.Operaciones.getResultado(), operaciones_array);
            // While a touch is pending, the stored result is not pushed back into that spinner.
            if (spinnerTouched != holder.resultado)
                holder.resultado.setSelection(pos);
            holder.resultado.setVisibility(Spinner.VISIBLE);
            holder.resultadoNumero.setVisibility(EditText.GONE);

        } else {
            // Reading-type operations take a typed number, so the spinner is hidden and the stored
            // number is shown.
            holder.resultado.setVisibility(Spinner.GONE);
            holder.resultadoNumero.setVisibility(EditText.VISIBLE);
            holder.resultadoNumero.setText(holder.Operaciones.getResultadoNro());

        }
    }

    public void setOnDataChangeListener(
            OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    public static class OperacionesHolder {
        TextView operacion;
        Spinner resultado;
        EditText resultadoNumero;
        Operaciones Operaciones;
    }
}
