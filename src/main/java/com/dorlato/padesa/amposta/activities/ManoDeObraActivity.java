package com.dorlato.padesa.amposta.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlato.padesa.amposta.dialogs.FullScreenDialog;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.util.HashMap;

/**
 * Hosts FullScreenDialog to add a labour line to the current order, or to edit one when
 * StaticVars.modificandoManoObra is set (the line's _id comes as the "idlocal" extra).
 * guardarManoDeObra is the one place where labour lines are written, for every dialog.
 */
public class ManoDeObraActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private FullScreenDialog dialogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StaticVars.modificandoManoObra ? "Modificar mano de obra" : "Añadir mano de obra");
        dialogo = new FullScreenDialog();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialogo).commit();
    }

    public void addManoDeObra(String codigo, String nombre, String fecha, String desde, String hasta) {
        long idlocal = StaticVars.modificandoManoObra ? getIntent().getLongExtra("idlocal", -1) : -1;
        guardarManoDeObra(this, idlocal, codigo, fecha, desde, hasta);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        dialogo.setDateView(year, month, dayOfMonth);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        dialogo.setTimeView(hourOfDay, minute);
    }

    /**
     * Writes a labour line of the current order: mano_de_obra_preventivo for StaticVars.diario when
     * StaticVars.modulo is "preventivo", else mano_de_obra_correctivo for StaticVars.aviso. A
     * negative idlocal inserts a new line, otherwise the line with that _id is updated. The row is
     * marked modificado='1' and queued for SendInfoService.
     */
    public static void guardarManoDeObra(Context ctx, long idlocal, String usuario, String fecha, String desde, String hasta) {
        boolean preventivo = StaticVars.modulo.equals("preventivo");
        String tabla = preventivo ? "mano_de_obra_preventivo" : "mano_de_obra_correctivo";
        String columna = preventivo ? "cod_preventivo" : "cod_correctivo";
        String codigo = preventivo ? StaticVars.diario : StaticVars.aviso;

        SQLiteAdapter mySQLiteAdapter = new SQLiteAdapter(ctx);
        mySQLiteAdapter.openToWrite();
        ContentValues values = new ContentValues();
        values.put("usuario", usuario);
        values.put("fecha", fecha);
        values.put("desde", desde);
        values.put("hasta", hasta);
        values.put(columna, codigo);
        values.put("operador", StaticVars.operador);
        values.put("modificado", "1");
        if (idlocal < 0) {
            values.put("idremoto", "");
            idlocal = mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, values);
        } else {
            mySQLiteAdapter.sqLiteDatabase.update(tabla, values, "_id=?", new String[]{String.valueOf(idlocal)});
        }

        // The line's entry still waiting in the queue is replaced: the senders would take the older one first
        String id = String.valueOf(idlocal);
        SQLiteAdapter.offlineList.removeIf(e -> tabla.equals(e.get("funcion")) && id.equals(e.get("idlocal")));
        HashMap<String, String> map = new HashMap<>();
        map.put("idlocal", id);
        map.put("usuario", usuario);
        map.put("fecha", fecha);
        map.put("desde", desde);
        map.put("hasta", hasta);
        map.put(columna, codigo);
        map.put("operador", StaticVars.operador);
        map.put("funcion", tabla);
        SQLiteAdapter.offlineList.add(map);
        mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
    }
}
