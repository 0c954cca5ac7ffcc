/*
 * Shows a list of ManoDeObraCorrectivo labour entries and lets the user stamp an end time on each
 * one. getView inflates a new row for each call and binds it through setupItem. A row's finish
 * button only acts on entries dated today. For those entries it writes the current HH:mm as the
 * end time, and also as the start time when the start is empty, then redraws the list and reports
 * the entry and the time to the OnDataChangeListener. setOnDataChangeListener must therefore be
 * called before any finish button can be pressed.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.ManoDeObraCorrectivo;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ManoObraListCorrectivoAdapter extends ArrayAdapter<ManoDeObraCorrectivo> {
    protected static final String LOG_TAG = ManoObraListCorrectivoAdapter.class.getSimpleName();
    private int layoutResourceId;
    private Context context;
    private List<ManoDeObraCorrectivo> items;
    /**
     * This holder is shared by every row and replaced on each getView call, so click handlers must
     * not rely on what it holds when they run.
     */
    private ManoDeObraHolder holder;
    /**
     * Called from the finish button with the changed entry, so it has to be set through
     * setOnDataChangeListener first.
     */
    OnDataChangeListener mOnDataChangeListener;
    private SQLiteAdapter mySQLiteAdapter;

    public interface OnDataChangeListener {
        /**
         * data is the HH:mm string written as the end time, for example "14:05".
         */
        public void onDataChanged(ManoDeObraCorrectivo item, String data);
    }

    public ManoObraListCorrectivoAdapter(Context context, int layoutResourceId, List<ManoDeObraCorrectivo> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public ManoDeObraCorrectivo getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view is ignored, so the holder
        // stored in the tag is never read back here.
        holder = null;
        LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
        view = inflater.inflate(layoutResourceId, parent, false);

        holder = new ManoDeObraHolder();
        holder.ManoDeObraCorrectivo = items.get(position);

        holder.deleteManoObra = (ImageButton) view.findViewById(R.id.deleteManoObra);
        holder.deleteManoObra.setTag(holder.ManoDeObraCorrectivo);

        holder.btn_finalizar = (Button) view.findViewById(R.id.btn_finalizar);
        holder.btn_finalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd");
                String fechaActual = sdfd.format(cal.getTime());

                // The entry is fetched again by this row's captured position, because the shared
                // holder may point at whichever row was bound last. Without this step the click
                // would edit the wrong entry.
                holder.ManoDeObraCorrectivo = items.get(position);

                DateFormat df = new DateFormat();
                // Takes the wall clock in 24-hour hours and minutes, for example "09:30", and uses
                // it for both fields below.
                String currentTime = DateFormat.format("HH:mm", new java.util.Date()).toString();

                String fecha = holder.ManoDeObraCorrectivo.getFecha();
                String desde = holder.ManoDeObraCorrectivo.getDesde();

                // Dates are compared as text against today in yyyy-MM-dd form, the form the
                // labour dialogs store.
                if (!fechaActual.equals(fecha)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setTitle("Error");
                    dialog.setMessage("Solo se puede finalizar la mano de obra de hoy");
                    dialog.setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    dialog.create().show();
                } else {
                    // Only an empty start is filled. An entry with no start that is finished at
                    // 09:30 ends up with both start and end set to "09:30".
                    if (desde.equals(""))
                        holder.ManoDeObraCorrectivo.setDesde(currentTime);

                    holder.ManoDeObraCorrectivo.setHasta(currentTime);
                    // Redrawing rebinds the rows, and setupItem then hides this row's finish
                    // button because the end time is no longer empty.
                    ManoObraListCorrectivoAdapter.this.notifyDataSetChanged();

                    mOnDataChangeListener.onDataChanged(holder.ManoDeObraCorrectivo, currentTime);
                }
            }
        });

        holder.usuario = (TextView) view.findViewById(R.id.txt_usuario_mano_obra);
        holder.usuario.setTag(holder.ManoDeObraCorrectivo);

        holder.fecha = (TextView) view.findViewById(R.id.txt_fecha_mano_obra);
        holder.fecha.setTag(holder.ManoDeObraCorrectivo);

        holder.desde = (TextView) view.findViewById(R.id.txt_desde_mano_obra);
        holder.desde.setTag(holder.ManoDeObraCorrectivo);

        holder.hasta = (TextView) view.findViewById(R.id.txt_hasta_mano_obra);
        holder.hasta.setTag(holder.ManoDeObraCorrectivo);

        holder.rel_main = (RelativeLayout) view.findViewById(R.id.rel_main);

        view.setTag(holder);
        setupItem(holder);
        return view;
    }

    /**
     * Copies the entry's fields into the row's views and chooses which controls show, based on the
     * entry and on the global StaticVars.estadoAviso.
     */
    private void setupItem(ManoDeObraHolder holder) {
        holder.usuario.setText(holder.ManoDeObraCorrectivo.getNombre_usuario());
        holder.fecha.setText(holder.ManoDeObraCorrectivo.getFecha());
        holder.desde.setText(holder.ManoDeObraCorrectivo.getDesde());
        holder.hasta.setText(holder.ManoDeObraCorrectivo.getHasta());

        String hasta = holder.ManoDeObraCorrectivo.getHasta();

        // Only the "PENDIENTE DE REVISION" state changes anything and hides the delete button.
        // Every other state leaves the button as the layout inflated it.
        switch (StaticVars.estadoAviso) {
            case "PENDIENTE DE REVISION":
                holder.deleteManoObra.setVisibility(ImageButton.GONE);
                break;
        }

        // The finish button and the end-time text are exclusive: the button shows while the end
        // time is empty, and the text shows once it is set.
        if (hasta.equals("")) {
            holder.btn_finalizar.setVisibility(Button.VISIBLE);
            holder.hasta.setVisibility(TextView.GONE);
        } else {
            holder.btn_finalizar.setVisibility(Button.GONE);
            holder.hasta.setVisibility(TextView.VISIBLE);
        }

        // Entries with a non-empty remote id get a light grey background (#f5f5f5). All other
        // entries are white.
        if (!holder.ManoDeObraCorrectivo.getIdremoto().equals(""))
            holder.rel_main.setBackgroundColor(Color.parseColor("#f5f5f5"));
        else
            holder.rel_main.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    public void setOnDataChangeListener(
            OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    /**
     * Holds one row's views together with the entry they show, and is stored as the row view's
     * tag.
     */
    public static class ManoDeObraHolder {
        TextView usuario;
        TextView fecha;
        TextView desde;
        TextView hasta;
        Button btn_finalizar;
        ImageButton deleteManoObra;
        public RelativeLayout rel_main;
        ManoDeObraCorrectivo ManoDeObraCorrectivo;
    }
}
