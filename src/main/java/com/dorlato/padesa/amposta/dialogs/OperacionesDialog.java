/*
 * Shows the maintenance operations stored in opedia for the current diario and machine, read from
 * StaticVars.diario and StaticVars.opd_codmaquina. Each row is joined to operaciones_preventivo
 * for its name and type. onCreateView fills OperacionesListAdapter, skipping rows already listed,
 * then registers a listener. The adapter calls it with the changed operation, value and column.
 * Each edit is written back at once to the matching opedia row, so there is no save action. Both
 * StaticVars keys must be set before the view is created.
 */
package com.dorlato.padesa.amposta.dialogs;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorlato.padesa.amposta.Adapters.OperacionesListAdapter;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.components.CustomAutoCompleteView;
import com.dorlato.padesa.amposta.components.ExpandableHeightListView;
import com.dorlato.padesa.amposta.models.Operaciones;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.util.ArrayList;

public class OperacionesDialog extends DialogFragment {

    private CustomAutoCompleteView text_operaciones;
    private OperacionesListAdapter adapterOperaciones;
    private SQLiteAdapter mySQLiteAdapter;
    private EditText resultado_text;
    /**
     * Kept as a field so onCreateView can set the title after the rows load.
     */
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        AppCompatActivity dialogActivity = ((AppCompatActivity) getActivity());
        actionBar = dialogActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.close_white_24x24);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.operaciones_dialog, container, false);

        // Starts empty and is filled only through insert in the loop below.
        adapterOperaciones = new OperacionesListAdapter(getActivity(), R.layout.item_operaciones, new ArrayList<Operaciones>());
        ExpandableHeightListView listViewOperaciones = (ExpandableHeightListView) view.findViewById(R.id.listViewOperaciones);
        listViewOperaciones.setAdapter(adapterOperaciones);
        // Lets views inside each row take focus, so fields within an item can be edited rather
        // than the whole row being selected.
        listViewOperaciones.setItemsCanFocus(true);

        mySQLiteAdapter = new SQLiteAdapter(getActivity());
        mySQLiteAdapter.openToRead();

        // Because of the INNER JOIN, an opedia row whose opd_operacion has no match in
        // operaciones_preventivo is left out of the list. Rows arrive ordered by
        // operaciones_preventivo.orden.
        String query = "SELECT opedia._id, opedia.opd_diario, opedia.opd_codmaquina, opedia.opd_operacion, opedia.opd_resultado, opedia.opd_resultadon, opedia.modificado, operaciones_preventivo.tipo, operaciones_preventivo.noperacion " +
                "FROM opedia " +
                "INNER JOIN operaciones_preventivo " +
                "ON opedia.opd_operacion = operaciones_preventivo.operacion " +
                "Where opedia.opd_diario =? And opd_codmaquina=? " +
                "Order By operaciones_preventivo.orden;";

        Cursor cursorOperaciones = mySQLiteAdapter.sqLiteDatabase.rawQuery(query,
                new String[]{String.valueOf(StaticVars.diario), String.valueOf(StaticVars.opd_codmaquina)});
        // A shared static flag set before the rows are added; nothing in this class clears it.
        SQLiteAdapter.cargando = true;

        if (cursorOperaciones.moveToFirst()) {

            do {
                String opd_operacion = cursorOperaciones.getString(cursorOperaciones.getColumnIndex("opd_operacion"));
                String opd_codmaquina = cursorOperaciones.getString(cursorOperaciones.getColumnIndex("opd_codmaquina"));
                String noperaciones = cursorOperaciones.getString(cursorOperaciones.getColumnIndex("noperacion"));
                String opd_resultado = cursorOperaciones.getString(cursorOperaciones.getColumnIndex("opd_resultado"));
                String opd_resultadon = cursorOperaciones.getString(cursorOperaciones.getColumnIndex("opd_resultadon"));
                String tipo = cursorOperaciones.getString(cursorOperaciones.getColumnIndex("tipo"));
                String id = cursorOperaciones.getString(cursorOperaciones.getColumnIndex("_id"));
                // Duplicate rows from the join are skipped, so only the first row for a given
                // operation and machine code is listed.
                if (!existsOperaciones(opd_operacion, opd_codmaquina)) {
                    // Each row is inserted at index 0, so later rows land ahead of earlier ones.
                    // Rows with orden 1, 2, 3 are shown as 3, 2, 1.
                    adapterOperaciones.insert(new Operaciones(id, opd_operacion, opd_codmaquina, noperaciones, opd_resultado, opd_resultadon, tipo, 0), 0);
                }

            } while (cursorOperaciones.moveToNext());
        }

        adapterOperaciones.setOnDataChangeListener(new OperacionesListAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged(Operaciones operacion, String valor, String columna) {
                try {
                    // Opens a fresh adapter in write mode for every edit and stores it in the
                    // field, replacing the read-mode adapter from onCreateView.
                    mySQLiteAdapter = new SQLiteAdapter(getActivity());
                    mySQLiteAdapter.openToWrite();

                    //MODIFICANDO OPERACION
                    ContentValues cv = new ContentValues();

                    //SI ES RESULTADO
                    if (columna.equals("resultado")) {
                        cv.put("opd_resultado", valor);
                    } else {
                        cv.put("opd_resultadon", valor);
                    }
                    // Marks the row as changed alongside the new value.
                    cv.put("modificado", "1");
                    final String opdOpp = operacion.getOpd_operacion();
                    // The update is keyed on diario, machine code and operation rather than _id,
                    // so every opedia row sharing those three values gets the new value.
                    String wherestm = "opd_diario =? And opd_codmaquina=? And opd_operacion=?";
                    String[] whereArgs = new String[]{String.valueOf(StaticVars.diario),
                            String.valueOf(StaticVars.opd_codmaquina), String.valueOf(opdOpp)};
                        mySQLiteAdapter.sqLiteDatabase.update("opedia", cv, wherestm, whereArgs);
                } catch(Exception ex){

                }
            }
        });

        // The title shows the machine code the list was loaded for.
        actionBar.setTitle("Operaciones para Equipo: " + StaticVars.opd_codmaquina);

        return view;

    }

    /**
     * A linear scan over the adapter, so loading n rows does up to n²/2 comparisons. It matches
     * the item's getOpd_operacion and getCodOperaciones against the arguments.
     */
    private boolean existsOperaciones(String operacion, String codMaquina) {
        for (int i = 0; i < adapterOperaciones.getCount(); i++) {
            Operaciones item = adapterOperaciones.getItem(i);
            String itemOperacion = item.getOpd_operacion();
            String itemCodMaquina = item.getCodOperaciones();
            if (itemOperacion.equals(operacion) && itemCodMaquina.equals(codMaquina)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu is inflated, but only android.R.id.home is handled below.
        inflater.inflate(R.menu.operaciones_menu_dialog, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                // Closes the whole host activity; edits were already written as they happened.
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
