/*
 * Lists ArchivosCorrectivo entries, one row per entry with its file name and a delete button.
 * getView inflates the layout given to the constructor and builds a new ArchivosCorrectivoHolder.
 * It then tags the button, the text view and the row so the entry can be recovered from any of
 * them, and setupItem writes the name.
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
import com.dorlato.padesa.amposta.models.ArchivosCorrectivo;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import java.util.List;

public class ArchivosListCorrectivoAdapter extends ArrayAdapter<ArchivosCorrectivo> {
    private Context context;
    private int layoutResourceId;
    protected static final String LOG_TAG = ManoObraListAdapter.class.getSimpleName();

    private List<ArchivosCorrectivo> items;
    private SQLiteAdapter mySQLiteAdapter;
    private ArchivosCorrectivoHolder holder;

    public ArchivosListCorrectivoAdapter(Context context, int layoutResourceId, List<ArchivosCorrectivo> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public ArchivosCorrectivo getItem(int position) {
        // Reads the list the constructor stored, which is the same list given to super. A position
        // outside it throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        holder = null;
        // Only works when the context is an Activity; any other Context fails this cast. Each call
        // inflates a fresh row rather than reusing convertView.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);

        holder = new ArchivosCorrectivoHolder();

        holder.ArchivosCorrectivo = items.get(position);
        holder.deleteArchivo = (ImageButton) row.findViewById(R.id.deleteArchivo);
        holder.deleteArchivo.setTag(holder.ArchivosCorrectivo);
        holder.txt_archivo = (TextView) row.findViewById(R.id.txt_archivo);
        holder.txt_archivo.setTag(holder.ArchivosCorrectivo);

        row.setTag(holder);

        setupItem(holder);
        return row;
    }

    private void setupItem(ArchivosCorrectivoHolder holder) {
        // A null getArchivo() shows as empty text, since TextView.setText turns null into an empty
        // string.
        holder.txt_archivo.setText(holder.ArchivosCorrectivo.getArchivo());

    }

    public static class ArchivosCorrectivoHolder {
        ArchivosCorrectivo ArchivosCorrectivo;
        TextView txt_archivo;
        ImageButton deleteArchivo;
    }
}
