/*
 * Shows one preventive order and lets the operator work on it offline. onCreate opens the database
 * for writing, fills the header from table diario and wires the lists and buttons. onResume first
 * applies any machine result left pending in StaticVars, through marcarRevisado, and then rebuilds
 * all four lists with cargarListas. Each deletion ends by calling cargarListas, and coming back
 * from an add or edit screen reloads through onResume. State is shared through StaticVars (diario,
 * modulo, the machine fields) and through the static imgFirma that viewSign draws into.
 */
package com.dorlato.padesa.amposta.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlato.padesa.amposta.Adapters.ArchivosListAdapter;
import com.dorlato.padesa.amposta.Adapters.EquiposListAdapter;
import com.dorlato.padesa.amposta.Adapters.GastosListAdapter;
import com.dorlato.padesa.amposta.Adapters.ManoObraListAdapter;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Archivos;
import com.dorlato.padesa.amposta.models.Equipos;
import com.dorlato.padesa.amposta.models.Gastos;
import com.dorlato.padesa.amposta.models.ManoDeObra;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Detail of the preventive order StaticVars.diario: its machines (each opens OperacionesActivity),
 * labour, materials, files and the technician signature. Changes are written with
 * modificado='1' and queued in SQLiteAdapter.offlineList for SendInfoService.
 */
public class DetallePreventivoActivity extends AppCompatActivity {

    // The signature screens refresh the open detail through viewSign().
    private static ImageView imgFirma;

    /**
     * Opened for writing in onCreate and reused by marcarRevisado and cargarListas.
     */
    private SQLiteAdapter mySQLiteAdapter;
    private ListView listEquipos, listManoObra, listGastos, listArchivos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_preventivo);
        // guardarManoDeObra writes to mano_de_obra_preventivo for StaticVars.diario only while
        // modulo is "preventivo", so it is set here, set again in onResume and set before each
        // signature screen, whatever another screen left in it.
        StaticVars.modulo = "preventivo";
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Preventivo: " + StaticVars.diario);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        ((TextView) findViewById(R.id.txt_diario)).setText("Nº OT: " + StaticVars.diario);
        // COALESCE turns NULL columns into empty strings, so the header shows blanks rather than
        // the word null; a row with no observaciones, for example, ends with an empty last line.
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT COALESCE(dia_nempresa,''), COALESCE(dia_nedificio,''),"
                + " COALESCE(dia_estructura,''), COALESCE(dia_fecha,''), COALESCE(dia_estado,''), COALESCE(dia_observaciones,'')"
                + " FROM diario WHERE dia_codigo=?", new String[]{StaticVars.diario});
        // With no diario row for the code, txt_datos keeps whatever the layout gives it.
        if (c.moveToFirst()) {
            ((TextView) findViewById(R.id.txt_datos)).setText(c.getString(0) + " - " + c.getString(1) + "\n" + c.getString(2)
                    + "\nFecha: " + c.getString(3) + "\nEstado: " + c.getString(4) + "\n" + c.getString(5));
        }
        c.close();

        listEquipos = findViewById(R.id.list_equipos);
        listManoObra = findViewById(R.id.list_mano_obra);
        listGastos = findViewById(R.id.list_gastos);
        listArchivos = findViewById(R.id.list_archivos);
        // The cast relies on the list's adapter returning Equipos items; cargarListas sets up that
        // adapter as an EquiposListAdapter.
        listEquipos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                abrirOperaciones((Equipos) parent.getItemAtPosition(position));
            }
        });
        listManoObra.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ManoDeObra item = (ManoDeObra) parent.getItemAtPosition(position);
                // Hands the row's id and current values to the labour-editor helper kept in
                // DetalleCorrectivoActivity.
                DetalleCorrectivoActivity.abrirManoDeObra(DetallePreventivoActivity.this, item.getIdlocal(), item.getUsuario(),
                        item.getFecha(), item.getDesde(), item.getHasta());
            }
        });
        findViewById(R.id.btn_add_equipo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(DetallePreventivoActivity.this, EquiposActivity.class));
            }
        });
        findViewById(R.id.btn_add_mano_obra).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An id of -1 with empty fields stands for a new line; guardarManoDeObra inserts
                // whenever the id it gets is negative.
                DetalleCorrectivoActivity.abrirManoDeObra(DetallePreventivoActivity.this, -1, "", "", "", "");
            }
        });
        findViewById(R.id.btn_parte).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(DetallePreventivoActivity.this, DetailActivity.class));
            }
        });

        // Kept static so viewSign, which has no instance, can redraw the signature.
        imgFirma = findViewById(R.id.img_firma);
        // The stored signature path is built from the order code: with diario 1234 it is rutaDisco
        // + /DorlaTo/PREVENTIVO_1234_FIRMA.png.
        DetalleCorrectivoActivity.mostrarFirma(imgFirma, StaticVars.rutaDisco + "/DorlaTo/PREVENTIVO_" + StaticVars.diario + "_FIRMA.png");
        findViewById(R.id.btn_firma).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StaticVars.modulo = "preventivo";
                // The button and a tap on the image open two different signature screens:
                // ActivitySignPreventivoActivity here and ActivitySignActivity below.
                startActivity(new Intent(DetallePreventivoActivity.this, ActivitySignPreventivoActivity.class));
            }
        });
        imgFirma.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StaticVars.modulo = "preventivo";
                startActivity(new Intent(DetallePreventivoActivity.this, ActivitySignActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StaticVars.modulo = "preventivo";
        if (StaticVars.todoRevisado || StaticVars.moduloOperaciones) {
            marcarRevisado(StaticVars.todoRevisado ? "1" : "0");
        }
        // Runs after marcarRevisado so the lists show the new revisado value.
        cargarListas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static view reference so the class does not keep the destroyed activity's
        // views alive.
        imgFirma = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow takes the same route as Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Like the corrective list, the preventive list finishes MainActivity when it opens a detail.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public static void viewSign() {
        // Draws from StaticVars.filePath, not from the path computed in onCreate, so the caller
        // must set that field first.
        DetalleCorrectivoActivity.mostrarFirma(imgFirma, StaticVars.filePath);
    }

    private void abrirOperaciones(Equipos equipo) {
        // The machine code goes into both opd_codmaquina and nummaquina; marcarRevisado later uses
        // opd_codmaquina to find the line to mark.
        StaticVars.opd_codmaquina = equipo.getEquipo();
        StaticVars.nummaquina = equipo.getEquipo();
        StaticVars.nombreMaquina = equipo.getNequipo();
        StaticVars.situacionMaquina = equipo.getSituacion();
        // Both flags are cleared so that onResume, on return, acts only if the operations screen
        // set one of them again.
        StaticVars.todoRevisado = false;
        StaticVars.moduloOperaciones = false;
        startActivity(new Intent(this, OperacionesActivity.class));
    }

    /**
     * OperacionesActivity reports through StaticVars.todoRevisado whether every operation of
     * StaticVars.opd_codmaquina has a result; the machine line is marked and queued accordingly.
     */
    private void marcarRevisado(String revisado) {
        // Clearing the flags first keeps a later onResume from marking the same machine again.
        StaticVars.todoRevisado = false;
        StaticVars.moduloOperaciones = false;
        String[] args = new String[]{StaticVars.diario, StaticVars.opd_codmaquina};
        ContentValues values = new ContentValues();
        values.put("revisado", revisado);
        values.put("modificado", "1");
        // Every line of this order with this machine code is updated, not just one.
        mySQLiteAdapter.sqLiteDatabase.update("equipos_preventivo", values, "cod_preventivo=? AND equipo=?", args);
        // Only a full check touches diamedi; with "0", its revisado flag and date are left as they
        // were.
        if (revisado.equals("1")) {
            ContentValues dim = new ContentValues();
            dim.put("dim_revisado", "1");
            // The timestamp uses the device's default time zone and locale.
            dim.put("dim_fecha_revisado", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            dim.put("modificado", "1");
            mySQLiteAdapter.sqLiteDatabase.update("diamedi", dim, "dim_diario=? AND dim_codmaq=?", args);
        }
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT _id, COALESCE(nequipo,''), COALESCE(comentarios,'')"
                + " FROM equipos_preventivo WHERE cod_preventivo=? AND equipo=?", args);
        // The queue entry is built from the first matching line only. If none is found, the local
        // update still stands but nothing is queued.
        if (c.moveToFirst()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("idlocal", c.getString(0));
            map.put("equipo", StaticVars.opd_codmaquina);
            map.put("nequipo", c.getString(1));
            map.put("cod_preventivo", StaticVars.diario);
            map.put("operador", StaticVars.operador);
            map.put("revisado", revisado);
            map.put("comentarios", c.getString(2));
            map.put("funcion", "equipos_preventivo");
            // The entry is appended and does not replace an earlier entry for the same machine, so
            // several entries can wait for one line. The whole list is then persisted under the
            // key offlineList.
            SQLiteAdapter.offlineList.add(map);
            mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
        }
        c.close();
    }

    private void cargarListas() {
        String[] diario = new String[]{StaticVars.diario};
        ArrayList<Equipos> equipos = new ArrayList<>();
        // The LEFT JOIN keeps machines that have no diamedi row; their number and check date come
        // out empty. GROUP BY e._id collapses a machine matched by several diamedi rows into one
        // list line, and SQLite takes the d columns from one of those rows.
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT e._id, COALESCE(e.equipo,''), COALESCE(e.nequipo,''),"
                + " COALESCE(e.situacion,''), COALESCE(e.revisado,''), COALESCE(d.dim_numero,''), COALESCE(d.dim_fecha_revisado,''),"
                + " COALESCE(e.ope_gama,'') FROM equipos_preventivo e LEFT JOIN diamedi d ON d.dim_diario=e.cod_preventivo"
                + " AND d.dim_codmaq=e.equipo WHERE e.cod_preventivo=? GROUP BY e._id ORDER BY e._id", diario);
        while (c.moveToNext()) {
            // The arguments follow the SELECT order: id, code, name, situation, revisado and
            // diamedi number, then the order code, the check date and ope_gama.
            equipos.add(new Equipos(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), StaticVars.diario, c.getString(6), c.getString(7)));
        }
        c.close();
        DetalleCorrectivoActivity.setListAdapter(listEquipos, new EquiposListAdapter(this, R.layout.item_equipo, equipos));

        ArrayList<ManoDeObra> manoObra = new ArrayList<>();
        // Column 0 of the shared labour query is read as a long and passed last as the line id;
        // columns 1 to 6 fill the text fields in order.
        c = mySQLiteAdapter.sqLiteDatabase.rawQuery(DetalleCorrectivoActivity.sqlManoObra("mano_de_obra_preventivo", "cod_preventivo"), diario);
        while (c.moveToNext()) {
            manoObra.add(new ManoDeObra(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                    c.getString(6), c.getLong(0)));
        }
        c.close();
        ManoObraListAdapter adapterManoObra = new ManoObraListAdapter(this, R.layout.item_mano_obra, manoObra);
        // Changing a row's hours in the list saves that row at once through guardarManoDeObra. The
        // item's id is passed, so a non-negative id updates the existing line instead of inserting
        // a new one.
        adapterManoObra.setOnDataChangeListener(new ManoObraListAdapter.OnDataChangeListener() {
            public void onDataChanged(ManoDeObra item, String hora) {
                ManoDeObraActivity.guardarManoDeObra(DetallePreventivoActivity.this, item.getIdlocal(), item.getUsuario(),
                        item.getFecha(), item.getDesde(), item.getHasta());
            }
        });
        DetalleCorrectivoActivity.setListAdapter(listManoObra, adapterManoObra);

        ArrayList<Gastos> gastos = new ArrayList<>();
        c = mySQLiteAdapter.sqLiteDatabase.rawQuery(DetalleCorrectivoActivity.sqlGastos("gastos_preventivo", "cod_preventivo"), diario);
        while (c.moveToNext()) {
            gastos.add(new Gastos(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(0)));
        }
        c.close();
        DetalleCorrectivoActivity.setListAdapter(listGastos, new GastosListAdapter(this, R.layout.item_gastos, gastos));

        ArrayList<Archivos> archivos = new ArrayList<>();
        // Only the file name and source are selected, so an Archivos item carries no row id and
        // deletion has to match on the file name.
        c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT archivo, src FROM archivo_preventivo WHERE cod_preventivo=? ORDER BY _id", diario);
        while (c.moveToNext()) {
            archivos.add(new Archivos(c.getString(0), c.getString(1)));
        }
        c.close();
        DetalleCorrectivoActivity.setListAdapter(listArchivos, new ArchivosListAdapter(this, R.layout.item_archivo, archivos));
    }

    public void deleteManoObraOnClickHandler(View v) {
        // The tapped view's tag must hold the row's item. The Runnable given to confirmarBorrado
        // deletes the row and then reloads the lists.
        final ManoDeObra item = (ManoDeObra) v.getTag();
        DetalleCorrectivoActivity.confirmarBorrado(this, "¿Eliminar la mano de obra de " + item.getNombre_usuario() + "?", new Runnable() {
            public void run() {
                // The id is a long on ManoDeObra and is turned into text for the where argument.
                String idlocal = String.valueOf(item.getIdlocal());
                DetalleCorrectivoActivity.borrar(DetallePreventivoActivity.this, "mano_de_obra_preventivo", "_id=?",
                        new String[]{idlocal}, "idlocal", idlocal, "", StaticVars.diario, "", item.getIdremoto());
                cargarListas();
            }
        });
    }

    public void deleteGastosOnClickHandler(View v) {
        final Gastos item = (Gastos) v.getTag();
        DetalleCorrectivoActivity.confirmarBorrado(this, "¿Eliminar el material " + item.getMaterial() + "?", new Runnable() {
            public void run() {
                DetalleCorrectivoActivity.borrar(DetallePreventivoActivity.this, "gastos_preventivo", "_id=?",
                        new String[]{item.getIdlocal()}, "idlocal", item.getIdlocal(), "", StaticVars.diario, "", item.getIdremoto());
                cargarListas();
            }
        });
    }

    public void deleteArchivoOnClickHandler(View v) {
        final Archivos item = (Archivos) v.getTag();
        DetalleCorrectivoActivity.confirmarBorrado(this, "¿Eliminar el archivo " + item.getArchivo() + "?", new Runnable() {
            public void run() {
                // Rows are matched by order code and file name because the loaded item has no _id;
                // files with the same name in this order are removed together.
                DetalleCorrectivoActivity.borrar(DetallePreventivoActivity.this, "archivo_preventivo", "cod_preventivo=? AND archivo=?",
                        new String[]{StaticVars.diario, item.getArchivo()}, "archivo", item.getArchivo(), item.getArchivo(),
                        StaticVars.diario, "", item.getArchivo());
                cargarListas();
            }
        });
    }

    /**
     * A machine line has no "borrado" kind on the server: it is removed locally, with its queued
     * entries.
     */
    public void deleteEquiposOnClickHandler(View v) {
        final Equipos item = (Equipos) v.getTag();
        DetalleCorrectivoActivity.confirmarBorrado(this, "¿Quitar el equipo " + item.getEquipo() + "?", new Runnable() {
            public void run() {
                // Unlike the other deletions, an empty value is passed where they pass the remote
                // id or the file name.
                DetalleCorrectivoActivity.borrar(DetallePreventivoActivity.this, "equipos_preventivo", "_id=?",
                        new String[]{item.getIdlocal()}, "idlocal", item.getIdlocal(), "", StaticVars.diario, "", "");
                cargarListas();
            }
        });
    }

    public void infoEquiposOnClickHandler(View v) {
        // The info button on a machine row does the same as tapping the row.
        abrirOperaciones((Equipos) v.getTag());
    }
}
