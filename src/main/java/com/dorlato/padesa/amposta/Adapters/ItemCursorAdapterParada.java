package com.dorlato.padesa.amposta.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Correctivo;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.List;

/**
 * Lists Correctivo entries; a tap on the averia text is reported through OnDataChangeListener.
 */
public class ItemCursorAdapterParada extends ArrayAdapter<Correctivo> {
    private int layoutResourceId;
    private ImageButton btnChange;
    private Context context;
    private final List<Correctivo> items;

    private CorrectivoHolder holder;

    private SQLiteAdapter mySQLiteAdapter;

    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED_GRID";
    private LocalBroadcastManager broadcaster;

    private Cursor c;

    private double _y, _x;

    OnDataChangeListener mOnDataChangeListener;
    private double __stock = 0;
    private boolean isTouched = false;


    public ItemCursorAdapterParada(final Context context, final int layoutResourceId, List<Correctivo> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;

    }

    public Correctivo getItem(int position) {
        return this.items.get(position);
    }

    @SuppressLint("InflateParams")
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {


        holder = null;
        View row;
        // The manager is looked up with the application context, so the instance does not depend
        // on the Activity.
        broadcaster = LocalBroadcastManager.getInstance(getContext().getApplicationContext());

        // The context must be an Activity. A fresh row is inflated each time and convertView is
        // ignored, so each row's styling starts from the layout defaults.
        row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);

        holder = new CorrectivoHolder();
        holder.correctivo = items.get(position);

        holder.progressBarItem = row.findViewById(R.id.progressBarItem);

        holder._rlitem = row.findViewById(R.id.rlitem);
        holder._rel_side = row.findViewById(R.id.rel_side);

        holder._txt_aviso = row.findViewById(R.id.txt_aviso);
        holder._txt_fecha = row.findViewById(R.id.txt_fecha);
        holder._txt_descripcion = row.findViewById(R.id.txt_descripcion);
        holder._txt_empresa = row.findViewById(R.id.txt_empresa);
        holder._txt_edificio = row.findViewById(R.id.txt_edificio);
        holder._txt_equipo = row.findViewById(R.id.txt_equipo);

        holder._txt_estructura = row.findViewById(R.id.txt_estructura);
        holder._status_aviso = row.findViewById(R.id.status_aviso);

        holder._avi_estado = row.findViewById(R.id.avi_estado);
        holder._txt_detector = row.findViewById(R.id.txt_detector);
        holder._txt_estructura = row.findViewById(R.id.txt_estructura);

        holder._txt_Maquina = row.findViewById(R.id.txt_Maquina);

        holder._txt_Averia = row.findViewById(R.id.txt_averia);

        // The lambda captures this row's position and passes empty value and hora.
        // setOnDataChangeListener must have been called before a tap, or this throws
        // NullPointerException.
        holder._txt_Averia.setOnClickListener(view -> mOnDataChangeListener.onDataChanged(items.get(position), "", "", position));


        row.setTag(holder);

        setupItem(holder);

        return row;
    }

    /**
     * Read state comes only from avi_visto. "1" means read: normal weight, #f5f5f5 background and
     * a 16 text size. Any other value, including null, gives bold text on white.
     */
    private void setupItem(CorrectivoHolder holder) {
        String avi_codigo = holder.correctivo.getAvi_codigo();
        String avi_visto = holder.correctivo.getAvi_visto();
        String avi_fecha = holder.correctivo.getAvi_fecha();
        String avi_estado = holder.correctivo.getAvi_estado();
        String avi_estructura = holder.correctivo.getEstructura();
        String avi_maquina = holder.correctivo.getMaquina();
        String avi_averia = holder.correctivo.getAveria();
        String avi_horas = holder.correctivo.getHorasTrabajadas();

        String avi_llmador = holder.correctivo.getAvi_llmador();

        holder._rlitem.setBackgroundColor(Color.parseColor("#ffffff"));

        holder._txt_aviso.setText("Aviso Nº: " + avi_codigo);
        holder._txt_fecha.setText(avi_fecha);
        holder._txt_estructura.setText(avi_estructura);
        holder._txt_equipo.setText(avi_maquina);

        // Null is mapped to "0" so the equals call below cannot throw, and the row gets unread
        // styling.
        if (avi_visto == null) avi_visto = "0";
        if (avi_visto.equals("1")) {
            holder._txt_aviso.setTypeface(holder._txt_aviso.getTypeface(), Typeface.NORMAL);
            holder._txt_fecha.setTypeface(holder._txt_fecha.getTypeface(), Typeface.NORMAL);
            holder._rlitem.setBackgroundColor(Color.parseColor("#f5f5f5"));
            // The size is set only for read rows. Unread rows keep the layout's size because every
            // row is newly inflated.
            holder._txt_aviso.setTextSize(16);
        } else {
            holder._txt_aviso.setTypeface(holder._txt_aviso.getTypeface(), Typeface.BOLD);
            holder._txt_fecha.setTypeface(holder._txt_fecha.getTypeface(), Typeface.BOLD);
            holder._rlitem.setBackgroundColor(Color.parseColor("#ffffff"));
        }

    }

    public void setOnDataChangeListener(OnDataChangeListener mOnDataChangeListener) {
        this.mOnDataChangeListener = mOnDataChangeListener;
    }

    public interface OnDataChangeListener {
        /**
         * pos is the adapter position of correctivo at the moment its row was built.
         */
        void onDataChanged(Correctivo correctivo, String value, String hora, int pos);

    }

    public static class CorrectivoHolder {
        Correctivo correctivo;
        TextView _txt_aviso, _txt_fecha, avi_urgencia, _txt_descripcion, _txt_accion_correctora;
        TextView _txt_empresa, _txt_edificio, _txt_estructura, _txt_detector, _txt_equipo, _txt_responsable;
        TextView _status_aviso, _avi_estado, _txt_Horas, _txt_Averia, _txt_Maquina;
        Button _btn_yes, _btn_no;
        RelativeLayout _rlitem, _rel_middle, _rel_side;
        ProgressBar progressBarItem;
    }


}
