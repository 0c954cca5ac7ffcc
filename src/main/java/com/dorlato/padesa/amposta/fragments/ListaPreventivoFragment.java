/*
 * Lists the current operator's preventive orders and opens one on tap. onCreateView inflates the
 * layout and calls displayListView, which queries diario and binds the cursor to the adapter. The
 * click listener reads the tapped row through the same cursor field and copies it to StaticVars.
 * It then sets dia_visto through the same open database and stops SendInfoService. Finally it
 * starts the detail screen and finishes the host activity.
 */
package com.dorlato.padesa.amposta.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.dorlato.padesa.amposta.Adapters.ItemCursorAdapterPreventivo;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.DetallePreventivoActivity;
import com.dorlato.padesa.amposta.services.SendInfoService;
import com.dorlato.padesa.amposta.utils.ListViewCustom;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

/**
 * Tab "preventive work orders": the operator's diario rows from SQLite. A tap marks the order as
 * seen and opens its detail.
 */
public class ListaPreventivoFragment extends Fragment {

    /**
     * Opened for writing in displayListView and reused by the click listener for the dia_visto
     * update.
     */
    private SQLiteAdapter mySQLiteAdapter;
    private ItemCursorAdapterPreventivo adapter;
    ListViewCustom listContent;
    /**
     * Shared with the click listener; list positions match cursor positions because the adapter is
     * built on this cursor.
     */
    Cursor cursor;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lista_preventivo_fragment, container, false);
        listContent = (ListViewCustom) rootView.findViewById(R.id.listViewPreventivo);
        displayListView();
        // Records this tab as the selected one.
        StaticVars.selectedTab = 1;
        return rootView;
    }

    public void displayListView() {
        try {
            mySQLiteAdapter = new SQLiteAdapter(getActivity());
            mySQLiteAdapter.openToWrite();
            // COALESCE turns null dia_visto and dia_estado into "". Rows are ordered newest date
            // first, and within one date by higher _id first.
            String query = "SELECT _id, dia_codigo, dia_nempresa, dia_nedificio, dia_empresa, dia_edificio, COALESCE(dia_visto, '') AS dia_visto, dia_fecha, dia_observaciones, dia_estructura, dia_direccion, dia_telefono, modificado, dia_maquinan, COALESCE(dia_estado, '') AS dia_estado FROM diario WHERE dia_operario=? ORDER BY dia_fecha DESC, _id DESC;";
            // Only rows whose dia_operario equals StaticVars.operador are listed; an operator with
            // no rows gets an empty list.
            cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.operador});
            adapter = new ItemCursorAdapterPreventivo(getActivity(), R.layout.item_preventivo, cursor,
                    new String[]{"dia_codigo"}, new int[]{R.id.txt_aviso});
            listContent.setAdapter(adapter);
            listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cursor is moved to the tapped row before any column is read.
                    cursor.moveToPosition(position);
                    // The detail screen and the operation/sign screens it opens read the order
                    // from StaticVars.
                    StaticVars.iddiario = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    StaticVars.diario = cursor.getString(cursor.getColumnIndexOrThrow("dia_codigo"));
                    StaticVars.dia_empresa = cursor.getString(cursor.getColumnIndexOrThrow("dia_empresa"));
                    StaticVars.dia_edificio = cursor.getString(cursor.getColumnIndexOrThrow("dia_edificio"));
                    StaticVars.modulo = "preventivo";
                    ContentValues editValues = new ContentValues();
                    editValues.put("dia_visto", "1");
                    // Marks only the tapped row as seen, keyed on its _id.
                    mySQLiteAdapter.sqLiteDatabase.update("diario", editValues, "_id=?", new String[]{StaticVars.iddiario});
                    try {
                        Intent mIntent = new Intent(getActivity(), SendInfoService.class);
                        // Any failure to stop the service is ignored, so opening the detail still
                        // goes ahead.
                        getActivity().stopService(mIntent);
                    } catch (Exception e) {

                    }
                    Intent intent = new Intent(getActivity(), DetallePreventivoActivity.class);
                    startActivity(intent);
                    // The host activity is finished, so Back from the detail does not return to
                    // this list.
                    getActivity().finish();
                }
            });
        } catch (Exception e) {
            // Any failure while loading is only logged, and the list is then left without an
            // adapter.
            Log.e("ERROR::::", e.toString());
        }
    }
}
