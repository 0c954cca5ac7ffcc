/*
 * Turns a list of Equipos into rows showing a code from getOpe_gama, the equipment number, its
 * situation and a checked or unchecked image for whether it was revised. getView inflates a new
 * row, puts the item and its views in a new EquiposHolder, tags the views and the row, and passes
 * the holder to setupItem to fill text and image. The tags let click handlers that get only a view
 * find the Equipos behind it. A change listener can be set through the constructor-free setter.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Equipos;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.List;

public class EquiposListAdapter extends ArrayAdapter<Equipos> {
    private Context context;
    private int layoutResourceId;
    private List<Equipos> items;
    private SQLiteAdapter mySQLiteAdapter;
    private EquiposHolder holder;
    private boolean isTouched = false;
    private String resultado;
    private String opd_resultadon;

    protected static final String LOG_TAG = "EquiposListAdapter";

    OnDataChangeListener mOnDataChangeListener;

    /**
     * Carries the Equipos, the new value and an identifier of the field; setOnDataChangeListener
     * replaces any listener set before.
     */
    public interface OnDataChangeListener{
        public void onDataChanged(Equipos equipos, String newData, String idCampo);
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    public EquiposListAdapter(Context context,int layoutResourceId,List<Equipos> items) {
        super(context, layoutResourceId,items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public Equipos getItem(int position) {
        // Reads from the list given to the constructor, so positions must lie within it or
        // IndexOutOfBoundsException is thrown.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        holder = null;

        // The context has to be an Activity for this cast to work. Each call inflates a new row;
        // convertView is not reused.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);
        holder = new EquiposHolder();
        holder.Equipos = items.get(position);

        // The delete button and the other views tagged below, apart from the date label, carry the
        // row's Equipos so a listener reading getTag() knows which equipment was pressed.
        holder.deleteEquipo = (ImageButton) row.findViewById(R.id.deleteEquipos);
        holder.deleteEquipo.setTag(holder.Equipos);

        holder.rel_main = (RelativeLayout) row.findViewById(R.id.rel_main);
        holder.rel_main.setTag(holder.Equipos);

        holder.txt_equipo = (TextView) row.findViewById(R.id.txt_codigo_equipo);
        holder.txt_equipo.setTag(holder.Equipos);

        holder.txt_n_equipo = (TextView) row.findViewById(R.id.txt_n_equipo);
        holder.txt_n_equipo.setTag(holder.Equipos);

        holder.txt_situacion = (TextView) row.findViewById(R.id.txt_situacion);
        holder.txt_situacion.setTag(holder.Equipos);

        holder.lbl_fecha_revisado = (TextView) row.findViewById(R.id.lbl_fecha_revisado);
        holder.lbl_fecha_revisado.setTag(holder.lbl_fecha_revisado);

        holder.chkRevisado = (ImageView) row.findViewById(R.id.chkRevisado);
        holder.chkRevisado.setTag(holder.Equipos);

        holder.ib_info = (ImageButton) row.findViewById(R.id.ib_info);
        holder.ib_info.setTag(holder.Equipos);

        row.setTag(holder);
        setupItem(holder);
        return row;
    }

    private void setupItem(EquiposHolder holder) {
        holder.txt_equipo.setText(holder.Equipos.getOpe_gama());
        holder.txt_n_equipo.setText(holder.Equipos.getNequipo());
        holder.txt_situacion.setText(holder.Equipos.getSituacion());

        // getRevisado() must not be null. Only the exact string "1" shows the checked image; any
        // other value, such as "0", shows the unchecked one and hides and empties the date label.
        // For "1" the label keeps the visibility and text it has in the freshly inflated layout.
        if (holder.Equipos.getRevisado().equals("1")) {
            holder.chkRevisado.setImageResource(R.drawable.cheked);
        } else {
            holder.chkRevisado.setImageResource(R.drawable.not_cheked);
            holder.lbl_fecha_revisado.setVisibility(View.GONE);
            holder.lbl_fecha_revisado.setText("");
        }
    }

    public static class EquiposHolder {
        Equipos Equipos;
        TextView txt_equipo;
        TextView txt_n_equipo;
        TextView txt_situacion;
        ImageView chkRevisado;
        ImageButton deleteEquipo;
        ImageButton ib_info;
        public RelativeLayout rel_main;
        TextView lbl_fecha_revisado;
    }
}
