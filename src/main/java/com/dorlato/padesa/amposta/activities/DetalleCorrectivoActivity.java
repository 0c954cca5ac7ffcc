/*
 * Shows and edits one corrective notice whose identifiers the list left in StaticVars. onCreate
 * fills the header from the avisos row, selects the current state in the spinner, and wires the
 * buttons and the signature thumbnails. onResume reloads labour, materials and files whenever the
 * screen returns, so lines added in ManoDeObraActivity or DetailActivity appear. guardarAviso and
 * the delete handlers change local rows, then persist the whole offline queue.
 */
package com.dorlato.padesa.amposta.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlato.padesa.amposta.Adapters.ArchivosListCorrectivoAdapter;
import com.dorlato.padesa.amposta.Adapters.GastosListCorrectivoAdapter;
import com.dorlato.padesa.amposta.Adapters.ManoObraListCorrectivoAdapter;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.ArchivosCorrectivo;
import com.dorlato.padesa.amposta.models.GastosCorrectivo;
import com.dorlato.padesa.amposta.models.ManoDeObraCorrectivo;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Detail of the corrective notice chosen in ListaCorrectivoFragment (StaticVars.idaviso, aviso,
 * estadoAviso, observaciones ...): its state and observations, labour, materials, files and the
 * three signatures. Every change is written locally with modificado='1' and queued in
 * SQLiteAdapter.offlineList for SendInfoService.
 */
public class DetalleCorrectivoActivity extends AppCompatActivity {

    // The signature screens refresh the open detail through the static viewSign* methods.
    private static ImageView imgFirma, imgFirmaCliente, imgFirmaNRPT;

    /**
     * Opened for writing in onCreate; it is used for the header, the three lists and guardarAviso.
     */
    private SQLiteAdapter mySQLiteAdapter;
    private ListView listManoObra, listGastos, listArchivos;
    private EditText txtObservaciones;
    private Spinner spnEstado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_correctivo);
        // This is set again in onResume and before each signature screen, because screens opened
        // from here may overwrite it.
        StaticVars.modulo = "detalle_correctivo";
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Aviso: " + StaticVars.aviso);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        ((TextView) findViewById(R.id.txt_aviso)).setText("Aviso Nº: " + StaticVars.aviso);
        ((TextView) findViewById(R.id.txt_datos)).setText(datosAviso());
        txtObservaciones = findViewById(R.id.txt_observaciones);
        txtObservaciones.setText(StaticVars.observaciones);
        spnEstado = findViewById(R.id.spn_estado);
        String[] estados = getResources().getStringArray(R.array.detalle_estados_aviso);
        // If StaticVars.estadoAviso matches no entry, the spinner keeps its first item, and
        // guardarAviso will then count that item as a state change.
        for (int i = 0; i < estados.length; i++) {
            if (estados[i].equals(StaticVars.estadoAviso)) spnEstado.setSelection(i);
        }
        findViewById(R.id.btn_guardar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                guardarAviso();
            }
        });

        listManoObra = findViewById(R.id.list_mano_obra);
        listGastos = findViewById(R.id.list_gastos);
        listArchivos = findViewById(R.id.list_archivos);
        // Tapping a row opens that labour line for editing under its local id.
        listManoObra.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ManoDeObraCorrectivo item = (ManoDeObraCorrectivo) parent.getItemAtPosition(position);
                abrirManoDeObra(DetalleCorrectivoActivity.this, item.getIdlocal(), item.getUsuario(),
                        item.getFecha(), item.getDesde(), item.getHasta());
            }
        });
        // An id of -1 with empty fields opens a blank new line.
        findViewById(R.id.btn_add_mano_obra).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                abrirManoDeObra(DetalleCorrectivoActivity.this, -1, "", "", "", "");
            }
        });
        findViewById(R.id.btn_parte).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Since modulo is "detalle_correctivo" here, DetailActivity shows
                // ManoDeObraDialog.
                startActivity(new Intent(DetalleCorrectivoActivity.this, DetailActivity.class));
            }
        });

        imgFirma = findViewById(R.id.img_firma);
        imgFirmaCliente = findViewById(R.id.img_firma_cliente);
        imgFirmaNRPT = findViewById(R.id.img_firma_nrpt);
        // The file prefix is built from the notice code; for a code "X", the technician file is
        // ".../DorlaTo/AVISO_X_FIRMA.png".
        String firmas = StaticVars.rutaDisco + "/DorlaTo/AVISO_" + StaticVars.aviso;
        mostrarFirma(imgFirma, firmas + "_FIRMA.png");
        mostrarFirma(imgFirmaCliente, firmas + "_FIRMACLIENTE.png");
        mostrarFirma(imgFirmaNRPT, firmas + "_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png");
        abrirFirma(R.id.btn_firma, ActivitySignActivity.class);
        abrirFirma(R.id.btn_firma_cliente, ActivitySignClientActivity.class);
        abrirFirma(R.id.btn_firma_nrpt, ActivitySignPermisoTrabajoActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StaticVars.modulo = "detalle_correctivo";
        // The lists reload on every return, so lines saved in other screens show up without
        // restarting this one.
        cargarListas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics lets viewSign* calls made after this screen is gone draw nothing,
        // because mostrarFirma ignores null views.
        imgFirma = imgFirmaCliente = imgFirmaNRPT = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list finished MainActivity when it opened this screen, so going back starts it again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void abrirFirma(int boton, final Class<?> firma) {
        findViewById(boton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set right before starting the screen, so the signature screen sees this module
                // even if another screen changed it in between.
                StaticVars.modulo = "detalle_correctivo";
                startActivity(new Intent(DetalleCorrectivoActivity.this, firma));
            }
        });
    }

    private String datosAviso() {
        String datos = "";
        // COALESCE turns missing fields into empty strings instead of the text "null". If no row
        // has this _id, only the StaticVars lines are returned.
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT COALESCE(avi_nempresa,'') e, COALESCE(avi_nedificio,'') ed,"
                + " COALESCE(avi_nestructura,'') es, COALESCE(avi_nmaquina,'') m, COALESCE(avi_fecha,'') f FROM avisos WHERE _id=?",
                new String[]{StaticVars.idaviso});
        if (c.moveToFirst()) {
            datos = c.getString(0) + " - " + c.getString(1) + "\n" + c.getString(2) + " " + c.getString(3)
                    + "\nFecha: " + c.getString(4) + "\n";
        }
        c.close();
        return datos + "Avería: " + StaticVars.averia + "\nCategoría: " + StaticVars.avi_categoria
                + "\nMotivo apertura: " + StaticVars.motivoApertura;
    }

    private void cargarListas() {
        ArrayList<ManoDeObraCorrectivo> manoObra = new ArrayList<>();
        // All three lists are keyed by the notice code in StaticVars.aviso, not by the local _id.
        // Columns 1 to 6 feed the constructor in order, and column 0 becomes its idlocal.
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(sqlManoObra("mano_de_obra_correctivo", "cod_correctivo"),
                new String[]{StaticVars.aviso});
        while (c.moveToNext()) {
            manoObra.add(new ManoDeObraCorrectivo(c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getLong(0)));
        }
        c.close();
        ManoObraListCorrectivoAdapter adapterManoObra = new ManoObraListCorrectivoAdapter(this, R.layout.item_mano_obra, manoObra);
        // An edit made inside a row is saved again under that row's own idlocal.
        adapterManoObra.setOnDataChangeListener(new ManoObraListCorrectivoAdapter.OnDataChangeListener() {
            public void onDataChanged(ManoDeObraCorrectivo item, String data) {
                ManoDeObraActivity.guardarManoDeObra(DetalleCorrectivoActivity.this, item.getIdlocal(), item.getUsuario(),
                        item.getFecha(), item.getDesde(), item.getHasta());
            }
        });
        setListAdapter(listManoObra, adapterManoObra);

        ArrayList<GastosCorrectivo> gastos = new ArrayList<>();
        // The columns are material, price, units, operator and idremoto; price and units default
        // to "0".
        c = mySQLiteAdapter.sqLiteDatabase.rawQuery(sqlGastos("gastos_correctivo", "cod_correctivo"), new String[]{StaticVars.aviso});
        while (c.moveToNext()) {
            gastos.add(new GastosCorrectivo(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getLong(0)));
        }
        c.close();
        setListAdapter(listGastos, new GastosListCorrectivoAdapter(this, R.layout.item_gastos, gastos));

        ArrayList<ArchivosCorrectivo> archivos = new ArrayList<>();
        // Files belong to a notice code and are deleted by the same code and file-name pair.
        c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT archivo, src FROM archivo_correctivo WHERE cod_correctivo=? ORDER BY _id",
                new String[]{StaticVars.aviso});
        while (c.moveToNext()) {
            archivos.add(new ArchivosCorrectivo(c.getString(0), c.getString(1)));
        }
        c.close();
        setListAdapter(listArchivos, new ArchivosListCorrectivoAdapter(this, R.layout.item_archivo, archivos));
    }

    /**
     * Saves state and observations of the notice and queues them as "avisoseditar" (plus
     * "estado_aviso" when the state changed).
     */
    private void guardarAviso() {
        // State and observations are taken from the screen; trimmed observations are what
        // StaticVars keeps afterwards.
        String estado = spnEstado.getSelectedItem().toString();
        String observaciones = txtObservaciones.getText().toString().trim();
        ContentValues values = new ContentValues();
        values.put("avi_estado", estado);
        values.put("avi_observaciones", observaciones);
        values.put("modificado", "1");
        // The update is keyed by the local _id in StaticVars.idaviso.
        mySQLiteAdapter.sqLiteDatabase.update("avisos", values, "_id=?", new String[]{StaticVars.idaviso});

        HashMap<String, String> map = new HashMap<>();
        // Re-reading the row lets the queued entry carry the stored values of fields this screen
        // does not edit. A key whose column is absent from the table is skipped because
        // getColumnIndex returns -1.
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * FROM avisos WHERE _id=?", new String[]{StaticVars.idaviso});
        if (c.moveToFirst()) {
            for (String key : new String[]{"avi_codigo", "avi_observaciones", "avi_estado", "avi_responsable", "avi_averia",
                    "avi_motivo_reapertura", "avi_detector", "avi_categoria", "avi_altura", "avi_caliente", "avi_frio",
                    "avi_electrico", "avi_no_requiere_permiso_de_trabajo"}) {
                int i = c.getColumnIndex(key);
                if (i >= 0) map.put(key, c.getString(i));
            }
        }
        c.close();
        map.put("idlocal", StaticVars.idaviso);
        map.put("funcion", "avisoseditar");
        SQLiteAdapter.offlineList.add(map);

        // The comparison is against the state at opening or at the last save. StaticVars is
        // updated below, so saving twice without a change queues "estado_aviso" only once.
        if (!estado.equals(StaticVars.estadoAviso)) {
            HashMap<String, String> mapEstado = new HashMap<>();
            mapEstado.put("idlocal", StaticVars.idaviso);
            mapEstado.put("Codigo", StaticVars.aviso);
            mapEstado.put("estado", estado);
            mapEstado.put("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            mapEstado.put("funcion", "estado_aviso");
            SQLiteAdapter.offlineList.add(mapEstado);
        }
        // The queue is persisted once, after both entries are added.
        mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
        StaticVars.estadoAviso = estado;
        StaticVars.observaciones = observaciones;
        Toast.makeText(this, "Aviso guardado", Toast.LENGTH_SHORT).show();
        cargarListas();
    }

    public void deleteManoObraOnClickHandler(View v) {
        // The tapped view's tag must hold the row's model object; the same applies to the other
        // two delete handlers.
        final ManoDeObraCorrectivo item = (ManoDeObraCorrectivo) v.getTag();
        confirmarBorrado(this, "¿Eliminar la mano de obra de " + item.getNombre_usuario() + "?", new Runnable() {
            public void run() {
                String idlocal = String.valueOf(item.getIdlocal());
                // Queued entries are matched on their "idlocal" key. idremoto decides whether a
                // "borrado" is queued: an empty value means the server never had the line, so only
                // the local row and its queued entries go.
                borrar(DetalleCorrectivoActivity.this, "mano_de_obra_correctivo", "_id=?", new String[]{idlocal},
                        "idlocal", idlocal, "", "", StaticVars.aviso, item.getIdremoto());
                cargarListas();
            }
        });
    }

    public void deleteGastosOnClickHandler(View v) {
        final GastosCorrectivo item = (GastosCorrectivo) v.getTag();
        confirmarBorrado(this, "¿Eliminar el material " + item.getMaterial() + "?", new Runnable() {
            public void run() {
                String idlocal = String.valueOf(item.getIdlocal());
                borrar(DetalleCorrectivoActivity.this, "gastos_correctivo", "_id=?", new String[]{idlocal},
                        "idlocal", idlocal, "", "", StaticVars.aviso, item.getIdremoto());
                cargarListas();
            }
        });
    }

    public void deleteArchivoOnClickHandler(View v) {
        final ArchivosCorrectivo item = (ArchivosCorrectivo) v.getTag();
        confirmarBorrado(this, "¿Eliminar el archivo " + item.getArchivo() + "?", new Runnable() {
            public void run() {
                // The file name serves as both match key and id, so a non-empty name always queues
                // a "borrado" carrying it as nombre_archivo and id.
                borrar(DetalleCorrectivoActivity.this, "archivo_correctivo", "cod_correctivo=? AND archivo=?",
                        new String[]{StaticVars.aviso, item.getArchivo()}, "archivo", item.getArchivo(), item.getArchivo(),
                        "", StaticVars.aviso, item.getArchivo());
                cargarListas();
            }
        });
    }

    public static void viewSign() {
        // All three viewSign* methods draw the file at StaticVars.filePath, so it must name the
        // signature just saved when one of them is called.
        mostrarFirma(imgFirma, StaticVars.filePath);
    }

    public static void viewSignClient() {
        mostrarFirma(imgFirmaCliente, StaticVars.filePath);
    }

    public static void viewSignNRPT() {
        mostrarFirma(imgFirmaNRPT, StaticVars.filePath);
    }

    // ---- shared with DetallePreventivoActivity (mostrarFirma also with AgregarCorrectivoActivity) ----

    static void mostrarFirma(ImageView img, String path) {
        // With a null view or a missing file, nothing happens and the current image stays.
        if (img != null && new File(path).exists()) {
            img.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    /**
     * Opens ManoDeObraActivity: a new line when idlocal is negative, else the edit of that line
     * with the StaticVars FullScreenDialog reads in edit mode.
     */
    static void abrirManoDeObra(Context ctx, long idlocal, String usuario, String fecha, String desde, String hasta) {
        // ManoDeObraActivity receives the id as an extra, while the flag and field values travel
        // through StaticVars. Each call overwrites whatever a previous call left there.
        StaticVars.modificandoManoObra = idlocal >= 0;
        StaticVars.usuarioManoObra = usuario;
        StaticVars.fechaManoObra = fecha;
        StaticVars.desdeManoObra = desde;
        StaticVars.hastaManoObra = hasta;
        ctx.startActivity(new Intent(ctx, ManoDeObraActivity.class).putExtra("idlocal", idlocal));
    }

    static String sqlManoObra(String tabla, String columna) {
        // The name lookup falls back to the user code and then to an empty string. The resulting
        // columns are _id, user, name, date, from, to and idremoto, bound to the one "?" argument.
        return "SELECT m._id, COALESCE(m.usuario,''), COALESCE((SELECT per_nombre FROM personal WHERE per_codigo=m.usuario LIMIT 1),"
                + " m.usuario, ''), COALESCE(m.fecha,''), COALESCE(m.desde,''), COALESCE(m.hasta,''), COALESCE(m.idremoto,'')"
                + " FROM " + tabla + " m WHERE m." + columna + "=? ORDER BY m._id";
    }

    static String sqlGastos(String tabla, String columna) {
        // Missing prices and units read as "0" so that callers always get a number-like string.
        return "SELECT _id, COALESCE(material,''), COALESCE(precio,'0'), COALESCE(unidades,'0'), COALESCE(operador,''),"
                + " COALESCE(idremoto,'') FROM " + tabla + " WHERE " + columna + "=? ORDER BY _id";
    }

    static void confirmarBorrado(Context ctx, String mensaje, final Runnable accion) {
        new AlertDialog.Builder(ctx)
                .setTitle("Eliminar")
                .setMessage(mensaje)
                .setPositiveButton(ctx.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The action runs only on the confirm button; "No" simply closes the
                        // dialog.
                        accion.run();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Deletes the local row of tabla, drops its entries still waiting in the queue (funcion tabla,
     * clave = valor) and, when the server has it (id not empty), queues a "borrado" for
     * SendInfoService.
     */
    static void borrar(Context ctx, String tabla, String where, String[] args, String clave, String valor,
                       String nombreArchivo, String diario, String aviso, String id) {
        // Being static, the method opens its own adapter from ctx instead of using the screen's.
        SQLiteAdapter db = new SQLiteAdapter(ctx);
        db.openToWrite();
        db.sqLiteDatabase.delete(tabla, where, args);
        Iterator<HashMap<String, String>> it = SQLiteAdapter.offlineList.iterator();
        while (it.hasNext()) {
            HashMap<String, String> map = it.next();
            // Removing through the iterator avoids a ConcurrentModificationException. For example,
            // with tabla "gastos_correctivo", clave "idlocal" and valor "12", a queued entry with
            // funcion "gastos_correctivo" and idlocal "12" is dropped.
            if (tabla.equals(map.get("funcion")) && valor.equals(map.get(clave))) it.remove();
        }
        // An empty or null id means the row never reached the server, so only the local delete and
        // the queue cleanup apply.
        if (id != null && !id.equals("")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("tipo", tabla);
            map.put("nombre_archivo", nombreArchivo);
            map.put("par_Diario", diario);
            map.put("par_Aviso", aviso);
            map.put("id", id);
            map.put("funcion", "borrado");
            SQLiteAdapter.offlineList.add(map);
        }
        // The queue is persisted even when no entry was removed or added.
        db.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
    }

    /**
     * Sets the adapter and makes the list as tall as its rows, since it sits inside a ScrollView.
     */
    static void setListAdapter(ListView list, ListAdapter adapter) {
        list.setAdapter(adapter);
        int alto = 0;
        // Each row is measured at most the screen width wide, with unbounded height, so it reports
        // its natural height.
        int ancho = View.MeasureSpec.makeMeasureSpec(list.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(ancho, View.MeasureSpec.UNSPECIFIED);
            alto += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // There are n-1 dividers between n rows: three rows of 100 px with a 2 px divider give
        // 304. Math.max keeps an empty list at height 0.
        params.height = alto + list.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        list.setLayoutParams(params);
    }
}
