/*
 * Shows a list of Archivos rows, each with a file name and a delete button. getView inflates the
 * layout passed to the constructor, fills a new ArchivosHolder with the row's item and views, and
 * setupItem writes the name. Both views carry the item as their tag, so a handler that receives
 * only the view can recover which Archivos it belongs to.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Archivos;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.List;

public class ArchivosListAdapter extends ArrayAdapter<Archivos> {
    private Context context;
    private int layoutResourceId;
    protected static final String LOG_TAG = ManoObraListAdapter.class.getSimpleName();

    private List<Archivos> items;
    private SQLiteAdapter mySQLiteAdapter;
    private ArchivosHolder holder;

    public ArchivosListAdapter(Context context, int layoutResourceId, List<Archivos> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public Archivos getItem(int position) {
        // Reads from the same list handed to super, so a position past its end throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        holder = null;
        // The context must be an Activity, or this cast throws. A new row is inflated on every
        // call, whatever convertView holds.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);

        holder = new ArchivosHolder();

        holder.Archivos = items.get(position);
        holder.deleteArchivo = (ImageButton) row.findViewById(R.id.deleteArchivo);
        holder.deleteArchivo.setTag(holder.Archivos);
        holder.txt_archivo = (TextView) row.findViewById(R.id.txt_archivo);
        holder.txt_archivo.setTag(holder.Archivos);

        row.setTag(holder);

        setupItem(holder);
        return row;
    }

    private void setupItem(ArchivosHolder holder) {
        holder.txt_archivo.setText(holder.Archivos.getArchivo());
    }

    public static class ArchivosHolder {
        Archivos Archivos;
        TextView txt_archivo;
        ImageButton deleteArchivo;
    }
}
