package com.dorlato.padesa.amposta.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.ManoDeObra;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.Date;
import java.util.List;

/**
 * Lists labour entries. An entry with no hasta shows a finish button, and entries with an idremoto
 * are shaded grey.
 */
public class ManoObraListAdapter extends ArrayAdapter<ManoDeObra> {


    protected static final String LOG_TAG = "ManoObraListAdapter";
    private int layoutResourceId;
    private Context context;

    private List<ManoDeObra> items;

    private ManoDeObraHolder holder;

    private SQLiteAdapter mySQLiteAdapter;

    OnDataChangeListener mOnDataChangeListener;


    public ManoObraListAdapter(final Context context, final int layoutResourceId, List<ManoDeObra> items) {
        super(context, layoutResourceId, items);

        this.layoutResourceId = layoutResourceId;
        this.context = context;

        this.items = items;

    }

    public ManoDeObra getItem(int position) {
        return this.items.get(position);
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        holder = null;
        View row;

        // The context must be an Activity. A new row is inflated per call, so each row gets its
        // own holder and click listener.
        row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);

        holder = new ManoDeObraHolder();
        holder.ManoDeObra = items.get(position);


        holder.rel_main = row.findViewById(R.id.rel_main);
        holder.deleteManoObra = row.findViewById(R.id.deleteManoObra);
        // Each view carries its entry as a tag, so handlers set elsewhere can recover which entry
        // was touched.
        holder.deleteManoObra.setTag(holder.ManoDeObra);

        holder.btn_finalizar = row.findViewById(R.id.btn_finalizar);

        holder.btn_finalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder field is replaced on every getView, so the entry is re-read from the
                // captured position to act on this row's item.
                holder.ManoDeObra = items.get(position);

                @SuppressLint("SimpleDateFormat") DateFormat df = new DateFormat();
                // Time is formatted as 24-hour HH:mm, e.g. 14:05.
                String hora = df.format("HH:mm", new Date()).toString();

                // A missing start time is set to the finish time, giving a zero-length span.
                // getDesde must not be null.
                if (holder.ManoDeObra.getDesde().equals("")) {
                    holder.ManoDeObra.setDesde(hora);
                }

                holder.ManoDeObra.setHasta(hora);

                // Redrawing applies the new hasta, which hides the finish button for this row. The
                // listener must be set or the next call throws.
                notifyDataSetChanged();

                mOnDataChangeListener.onDataChanged(holder.ManoDeObra, hora);
            }
        });


        holder.usuario = row.findViewById(R.id.txt_usuario_mano_obra);
        holder.usuario.setTag(holder.ManoDeObra);

        holder.fecha = row.findViewById(R.id.txt_fecha_mano_obra);
        holder.fecha.setTag(holder.ManoDeObra);

        holder.desde = row.findViewById(R.id.txt_desde_mano_obra);
        holder.desde.setTag(holder.ManoDeObra);

        holder.hasta = row.findViewById(R.id.txt_hasta_mano_obra);
        holder.hasta.setTag(holder.ManoDeObra);


        row.setTag(holder);

        setupItem(holder);

        return row;

    }

    private void setupItem(ManoDeObraHolder holder) {

        holder.usuario.setText(holder.ManoDeObra.getNombre_usuario());
        String fecha = holder.ManoDeObra.getFecha();
        holder.fecha.setText(fecha);
        holder.desde.setText(holder.ManoDeObra.getDesde());
        holder.hasta.setText(holder.ManoDeObra.getHasta());

        // An empty hasta means the entry is still open. getHasta must not return null.
        if (holder.ManoDeObra.getHasta().equals("")) {
            holder.btn_finalizar.setVisibility(View.VISIBLE);
            holder.hasta.setVisibility(View.GONE);
        } else {
            holder.btn_finalizar.setVisibility(View.GONE);
            holder.hasta.setVisibility(View.VISIBLE);
        }

        // A non-empty idremoto gets the grey background. getIdremoto must not return null.
        if (!holder.ManoDeObra.getIdremoto().equals("")) {
            holder.rel_main.setBackgroundColor(Color.parseColor("#f5f5f5"));
        } else {
            holder.rel_main.setBackgroundColor(Color.parseColor("#ffffff"));
        }


    }


    public void setOnDataChangeListener(OnDataChangeListener mOnDataChangeListener) {
        this.mOnDataChangeListener = mOnDataChangeListener;
    }


    public interface OnDataChangeListener {
        void onDataChanged(ManoDeObra manoDeObra, String hora);

    }


    public static class ManoDeObraHolder {
        ManoDeObra ManoDeObra;
        ImageButton deleteManoObra;
        TextView usuario, fecha, desde, hasta;

        public RelativeLayout rel_main;
        Button btn_finalizar;


    }


}
