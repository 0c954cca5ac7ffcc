/*
 * Shows EquiposDialog full screen; the dialog's choice reaches addEquipos. addEquipos inserts the
 * machine into equipos_preventivo for StaticVars.diario with modificado='1'. It then queues the
 * same values, with funcion equipos_preventivo, in SQLiteAdapter.offlineList and persists that
 * list.
 */
package com.dorlato.padesa.amposta.activities;

import android.content.ContentValues;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlato.padesa.amposta.dialogs.EquiposDialog;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.util.HashMap;

/**
 * Hosts EquiposDialog and adds the picked machine to the current preventive order
 * (StaticVars.diario).
 */
public class EquiposActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Añadir equipo");
        // The dialog is added into android.R.id.content, so it fills the activity without a layout
        // file.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EquiposDialog()).commit();
    }

    public void addEquipos(String codigo, String nombre, String situacion, String revisado) {
        SQLiteAdapter mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        ContentValues values = new ContentValues();
        values.put("cod_preventivo", StaticVars.diario);
        values.put("equipo", codigo);
        values.put("nequipo", nombre);
        values.put("situacion", situacion);
        values.put("revisado", revisado);
        values.put("operador", StaticVars.operador);
        values.put("comentarios", "");
        values.put("modificado", "1");
        // insert returns the new _id, or -1 if the row could not be written; that value becomes
        // the queued idlocal.
        long idlocal = mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, values);

        HashMap<String, String> map = new HashMap<>();
        map.put("idlocal", String.valueOf(idlocal));
        map.put("equipo", codigo);
        map.put("nequipo", nombre);
        map.put("cod_preventivo", StaticVars.diario);
        map.put("operador", StaticVars.operador);
        map.put("revisado", revisado);
        map.put("comentarios", "");
        map.put("funcion", "equipos_preventivo");
        // The entry is appended and the whole list is saved under the key offlineList; the
        // activity is not finished here.
        SQLiteAdapter.offlineList.add(map);
        mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
    }
}
