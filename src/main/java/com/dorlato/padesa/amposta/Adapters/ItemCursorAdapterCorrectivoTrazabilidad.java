/*
 * Shows a list of Correctivo records as rows, one row per record. getView builds a new row for
 * each position, gathers its child views into a CorrectivoHolder, tags the row with that holder
 * and then calls setupItem. setupItem copies the record's code, date, structure, machine, fault,
 * hours and caller into the row's text views. It then turns the record's state string into a
 * colored label and styles the row as read or unread from its avi_visto flag. The context given to
 * the adapter must be an Activity, because the adapter uses that Activity's layout inflater.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Correctivo;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.List;

/**
 * ArrayAdapter over Correctivo. The list given to the constructor is the one that getItem and
 * getView read.
 */
public class ItemCursorAdapterCorrectivoTrazabilidad extends ArrayAdapter<Correctivo> {
    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED_GRID";
    /**
     * This is the same list reference that is handed to super, so getView reads the same rows that
     * ArrayAdapter counts.
     */
    private final List<Correctivo> items;
    private LocalBroadcastManager broadcaster;
    private int layoutResourceId;
    private Context context;
    /**
     * Holds the holder of the row built most recently; getView clears it and replaces it on every
     * call.
     */
    private CorrectivoHolder holder = null;
    private Cursor c;
    private ImageButton btnChange;
    private double __stock = 0;
    private boolean isTouched = false;
    private SQLiteAdapter mySQLiteAdapter;
    private double _x;
    private double _y;

    /**
     * layoutResourceId must name a layout that contains every view id looked up in getView, and
     * context must be an Activity.
     */
    public ItemCursorAdapterCorrectivoTrazabilidad(Context context, int layoutResourceId, List<Correctivo> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    /**
     * Reads straight from items, so a position outside the list throws IndexOutOfBoundsException.
     */
    @Override
    public Correctivo getItem(int position) {
        return items.get(position);
    }

    /**
     * A new row is inflated on every call. convertView is not consulted, so each call pays for a
     * full inflation and every view lookup.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.holder = null;
        // getInstance returns one manager per application, so fetching it again on every call
        // gives back the same object.
        this.broadcaster = LocalBroadcastManager.getInstance(this.getContext().getApplicationContext());
        // The cast requires the adapter's context to be an Activity; any other Context throws
        // ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // With attachToRoot set to false the list attaches the returned row itself, while passing
        // parent still lets the layout's parameters resolve against it.
        View row = inflater.inflate(layoutResourceId, parent, false);
        holder = new CorrectivoHolder();
        holder.correctivo = items.get(position);
        holder.progressBarItem = (ProgressBar) row.findViewById(R.id.progressBarItem);
        holder._rlitem = (RelativeLayout) row.findViewById(R.id.rlitem);
        holder._txt_aviso = (TextView) row.findViewById(R.id.txt_aviso);
        holder._txt_fecha = (TextView) row.findViewById(R.id.txt_fecha);
        holder._txt_descripcion = (TextView) row.findViewById(R.id.txt_descripcion);
        holder._txt_empresa = (TextView) row.findViewById(R.id.txt_empresa);
        holder._txt_edificio = (TextView) row.findViewById(R.id.txt_edificio);
        holder._txt_equipo = (TextView) row.findViewById(R.id.txt_equipo);
        holder._txt_estructura = (TextView) row.findViewById(R.id.txt_estructura);
        holder.avi_urgencia = (TextView) row.findViewById(R.id.avi_urgencia);
        holder._status_aviso = (TextView) row.findViewById(R.id.status_aviso);
        holder._avi_estado = (TextView) row.findViewById(R.id.avi_estado);
        holder._txt_detector = (TextView) row.findViewById(R.id.txt_detector);
        holder._txt_estructura = (TextView) row.findViewById(R.id.txt_estructura);
        holder._txt_Maquina = (TextView) row.findViewById(R.id.txt_Maquina);
        holder._txt_Averia = (TextView) row.findViewById(R.id.txt_Averia);
        holder._txt_Horas = (TextView) row.findViewById(R.id.txt_Horas);
        holder._txt_Horas = (TextView) row.findViewById(R.id.txt_Horas);
        holder._txt_responsable = (TextView) row.findViewById(R.id.txt_responsable);
        btnChange = (ImageButton) row.findViewById(R.id.btnChange);
        // The tag lets code that holds only the row view get back to the holder and its
        // Correctivo.
        row.setTag(holder);
        // Must run after all the lookups above, because setupItem writes into those views.
        setupItem(holder);
        return row;
    }

    /**
     * Fills one row from holder.correctivo. Every view it writes to must exist in the layout, or
     * the setText call throws NullPointerException.
     */
    private void setupItem(CorrectivoHolder holder) {
        String avi_codigo = holder.correctivo.getAvi_codigo();
        String avi_visto = holder.correctivo.getAvi_visto();
        String avi_fecha = holder.correctivo.getAvi_fecha();
        String avi_estado = holder.correctivo.getAvi_estado();
        String estructura = holder.correctivo.getEstructura();
        String maquina = holder.correctivo.getMaquina();
        String averia = holder.correctivo.getAveria();
        String horasTrabajadas = holder.correctivo.getHorasTrabajadas();
        String avi_llmador = holder.correctivo.getAvi_llmador();

        // Sets a base background first; the read/unread branch at the end picks the final one.
        holder._rlitem.setBackgroundColor(Color.parseColor("#ffffff"));
        // For a code of "4521" the label reads "Aviso Nº: 4521"; a null code prints "Aviso Nº:
        // null".
        holder._txt_aviso.setText("Aviso Nº: " + avi_codigo);
        holder._txt_fecha.setText(avi_fecha);
        holder._txt_estructura.setText(estructura);
        holder._txt_Maquina.setText(maquina);
        holder._txt_Averia.setText(averia);
        holder._txt_Horas.setText(horasTrabajadas);
        holder._txt_responsable.setText(avi_llmador);

        // Switching on a String throws NullPointerException when avi_estado is null. A state not
        // listed here leaves avi_urgencia with whatever text and color the layout gave it.
        switch (avi_estado) {
            case "ANULADO":
                holder.avi_urgencia.setText("Anulada");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#ff6666"));
                break;
            case "ASIGNADO":
                holder.avi_urgencia.setText("Asignado");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#fef200"));
                break;
            case "REABIERTA":
                holder.avi_urgencia.setText("Reabierta");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#990000"));
                break;
            case "FINALIZADO":
                holder.avi_urgencia.setText("Finalizada");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#02df01"));
                break;
            case "PENDIENTE DE REVISION":
                holder.avi_urgencia.setText("Pendiente de Revision");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#fe572d"));
                break;
            case "CURSO":
                holder.avi_urgencia.setText("Curso");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#00a3e8"));
                break;
        }
        // A missing flag counts as unread.
        if (avi_visto == null) {
            avi_visto = "0";
        }
        // Only the exact string "1" marks the row as read, giving normal weight, another
        // background, "Leido" and a 16sp code label. Any other value, such as "0" or "", is shown
        // as unread in bold.
        if (avi_visto.equals("1")) {
            holder._txt_aviso.setTypeface(holder._txt_aviso.getTypeface(), Typeface.NORMAL);
            holder._txt_fecha.setTypeface(holder._txt_fecha.getTypeface(), Typeface.NORMAL);
            holder._rlitem.setBackgroundColor(Color.parseColor("#f5f5f5"));
            holder._status_aviso.setText("Leido");
            holder._txt_aviso.setTextSize(16);
        } else {
            holder._txt_aviso.setTypeface(holder._txt_aviso.getTypeface(), Typeface.BOLD);
            holder._txt_fecha.setTypeface(holder._txt_fecha.getTypeface(), Typeface.BOLD);
            holder._rlitem.setBackgroundColor(Color.parseColor("#ffffff"));
            holder._status_aviso.setText("No Leido");
        }
    }

    /**
     * Per-row view references plus the record that row shows. getView fills these package-private
     * fields.
     */
    public static class CorrectivoHolder {
        ProgressBar progressBarItem;
        RelativeLayout _rlitem;
        RelativeLayout _rel_middle;
        TextView avi_urgencia;
        TextView _txt_aviso;
        TextView _status_aviso;
        TextView _txt_fecha;
        TextView _avi_estado;
        TextView _txt_descripcion;
        TextView _txt_empresa;
        TextView _txt_edificio;
        TextView _txt_equipo;
        TextView _txt_estructura;
        TextView _txt_detector;
        TextView _txt_Maquina;
        TextView _txt_Averia;
        TextView _txt_Horas;
        TextView _txt_responsable;
        Correctivo correctivo;
    }
}
