/*
 * Keeps one shared SQLite database open for the whole process, plus static lists and flags that
 * screens and services read and write directly. The first adapter created restores the upload
 * queue from preferences. openToRead or openToWrite gets the shared handle through openDatabase.
 * The counting and query methods go through database(), which opens the handle on demand, so they
 * also work on an adapter that was never opened. SQL fragments from callers are pasted into
 * statements after clause() strips trailing semicolons. sendfile uploads images over HTTP on its
 * own client, using the application context kept by the constructor.
 */
package com.dorlato.padesa.amposta.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Diamedi;
import com.dorlato.padesa.amposta.models.Maquinas;
import com.dorlato.padesa.amposta.models.MaquinasHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Local database of the app (MantenimientoPadesaAmposta.sqlite) plus the state shared between
 * screens and services: the offline upload queue and the sync flags. Every adapter uses one
 * process-wide SQLiteOpenHelper, so an adapter is cheap to create and closing one does not close
 * the database under the others.
 */
public class SQLiteAdapter {

    /**
     * Database file name, resolved with getDatabasePath. openDatabase also uses it to tell when
     * the file has been deleted.
     */
    private static final String MYDATABASE_NAME = "MantenimientoPadesaAmposta.sqlite";
    /**
     * AutoCompleteDbAdapter and AutoCompleteOperacionesDbAdapter open the same file at version 33,
     * so this must stay 33: any other value makes one of the two helpers fail to open it.
     */
    private static final int MYDATABASE_VERSION = 33;
    /**
     * Preferences file that holds the saved lists, as JSON under the key passed to saveArrayList.
     * The constructor reads only the "offlineList" key.
     */
    private static final String PREFS_NAME = "SQLiteAdapter";

    /**
     * Upload queue: one map per pending change, its kind in "funcion". Saved with saveArrayList and
     * restored when the first adapter of the process is created.
     */
    public static ArrayList<HashMap<String, String>> offlineList = new ArrayList<>();
    /**
     * Not restored by the constructor, so anything kept here lasts only for the life of the
     * process.
     */
    public static ArrayList<HashMap<String, String>> offlineListCorrectivoFinalizado = new ArrayList<>();
    /**
     * Null until the machine tree is first built (MainActivity fills them only while null).
     */
    public static ArrayList<Maquinas> _objMaquinas;
    /**
     * These statics and the flags below are plain fields with no locking. Their values live only
     * as long as the process and start again at the values set here.
     */
    public static ArrayList<MaquinasHeader> _objMaquinasHeader;
    public static ArrayList<Diamedi> _objDiamedi = new ArrayList<>();
    public static String[] __array_spinner;
    public static String[] __array_spinner_codes_usuarios;

    public static boolean enviando = false;
    public static boolean recibiendo = false;
    public static boolean procesando = false;
    public static boolean isConnectedNotificationService = false;
    public static boolean firmado = false;
    public static boolean NuevoPreventivo = false;
    public static boolean cargando = false;
    public static boolean salirDetalle = false;
    public static boolean refreshing = false;
    public static boolean recibiendoDetalleCorrectivo = false;
    public static String tipoCorrectivo = "";

    /**
     * Shared by all adapters. It is swapped only inside the synchronized openDatabase.
     */
    private static SQLiteHelper sqLiteHelper;
    /**
     * Application context of the latest adapter. It stays null until the first adapter exists, and
     * sendfile does nothing until then.
     */
    private static Context appContext;
    /**
     * Guards the one-time restore. Without it, each new adapter would append the saved queue to
     * offlineList again and duplicate every pending entry.
     */
    private static boolean restored = false;
    /**
     * Created lazily in sendfile and then reused, so every upload shares one connection pool and
     * one dispatcher.
     */
    private static OkHttpClient httpClient;

    public SQLiteDatabase sqLiteDatabase;
    private final Context context;

    public SQLiteAdapter(Context c) {
        // Using the application context avoids holding an Activity. It also gives every adapter
        // the same context object, which openDatabase's identity check relies on to keep a single
        // helper.
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        // Class-level lock, so two adapters built at once on different threads cannot both restore
        // the queue.
        synchronized (SQLiteAdapter.class) {
            appContext = context;
            if (!restored) {
                restored = true;
                String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("offlineList", null);
                if (json != null) {
                    // The TypeToken keeps the generic element types for Gson. A stored value of
                    // "null" parses to null, hence the check below.
                    ArrayList<HashMap<String, String>> saved = new Gson().fromJson(json, new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());
                    if (saved != null) {
                        // addAll appends after anything queued before the first adapter existed,
                        // so those entries stay ahead of the restored ones.
                        offlineList.addAll(saved);
                    }
                }
            }
        }
    }

    /**
     * Opens the shared database and takes a reference on it for the caller, so a caller that
     * closes sqLiteDatabase directly only gives back its own. The helper is made anew when the
     * application context changes or when the file has been deleted (sign-out), so the next open
     * starts on a fresh database.
     */
    private static synchronized SQLiteDatabase openDatabase(Context context, boolean writable) {
        File file = context.getDatabasePath(MYDATABASE_NAME);
        // Comparing contexts by identity works only because every adapter passes its application
        // context. A different context object would replace the helper.
        if (sqLiteHelper == null || sqLiteHelper.context != context || !file.exists()) {
            if (sqLiteHelper != null) {
                // The old helper is closed first, so its connection is released before the new
                // helper opens the file.
                sqLiteHelper.close();
            }
            if (!file.exists()) {
                // journal files left by a database deleted while open
                SQLiteDatabase.deleteDatabase(file);
            }
            sqLiteHelper = new SQLiteHelper(context);
        }
        // getReadableDatabase normally returns the same read-write connection and falls back to
        // read-only only when the file cannot be opened for writing. onOpen's schema pass
        // therefore usually runs in both modes.
        SQLiteDatabase db = writable ? sqLiteHelper.getWritableDatabase() : sqLiteHelper.getReadableDatabase();
        db.acquireReference();
        return db;
    }

    public SQLiteAdapter openToRead() {
        sqLiteDatabase = openDatabase(context, false);
        return this;
    }

    public SQLiteAdapter openToWrite() {
        sqLiteDatabase = openDatabase(context, true);
        return this;
    }

    /**
     * The database is shared by every adapter and stays open for the process, so other holders
     * (and this adapter's own later queries) keep working.
     */
    public void close() {
    }

    /**
     * Opens for read when the adapter was never opened or its handle has been closed, so the query
     * helpers below need no explicit open.
     */
    private SQLiteDatabase database() {
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            openToRead();
        }
        return sqLiteDatabase;
    }

    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key) {
        try {
            // Gson serializes a copy of the list, not the live one. apply() writes asynchronously,
            // and a save with the key "offlineList" is what the constructor restores next time.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(key, new Gson().toJson(new ArrayList<>(list))).apply();
        } catch (Exception e) {
            // The list was changed by another thread while being copied; the next save stores it.
            Log.e("saveArrayList", e.toString());
        }
    }

    /**
     * Pending changes of one kind: the queued entries whose funcion is key, plus the rows of table
     * key marked modificado='1' when key is such a table.
     */
    public int getRowCountModificado(String key) {
        // Example: key "diario" with 2 queued maps whose funcion is "diario" and 3 diario rows
        // with modificado='1' gives 5. A key that is not a table with a modificado column adds 0.
        return countOffline(key) + countModificado(key);
    }

    public int getRowCountModificadoDiario(String table, String funcion) {
        // Used where the queue kind and the table name differ, so each half of the count gets its
        // own name.
        return countOffline(funcion) + countModificado(table);
    }

    private int countOffline(String funcion) {
        int count = 0;
        // Iterates over a copy, so another thread adding to the queue does not break the loop.
        // Null maps and maps without "funcion" are skipped, but funcion itself must not be null.
        for (HashMap<String, String> map : new ArrayList<>(offlineList)) {
            if (map != null && funcion.equals(map.get("funcion"))) {
                count++;
            }
        }
        return count;
    }

    private int countModificado(String table) {
        try {
            // "1" is bound as text, which matches the TEXT column. Any failure, such as a missing
            // table or a missing modificado column, counts as 0.
            return count("SELECT COUNT(*) FROM " + table + " WHERE modificado=?", new String[]{"1"});
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns 0 when the query gives no row. The cursor is closed in finally even if getInt
     * throws, while errors from rawQuery itself reach the caller.
     */
    private int count(String sql, String[] args) {
        Cursor cursor = database().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public int getRowCountWhere(String table, String where) {
        // where is raw SQL placed after WHERE and nothing is bound, so values must be written into
        // it. An empty where leaves a dangling WHERE and the query throws.
        return count("SELECT COUNT(*) FROM " + table + " WHERE " + where, null);
    }

    /**
     * Rows of the query "SELECT columns FROM table where", where may end in a Group By and ";".
     */
    public int getRowCountLists2(String columns, String table, String where) {
        // Wrapping the select in a subquery makes a GROUP BY count groups, not rows. For example,
        // where "WHERE a=1 GROUP BY b;" becomes "SELECT COUNT(*) FROM (SELECT cols FROM t WHERE
        // a=1 GROUP BY b)", one row per distinct b.
        return count("SELECT COUNT(*) FROM (SELECT " + columns + " FROM " + table + " " + clause(where) + ")", null);
    }

    /**
     * SELECT columns FROM table where extra ORDER BY orderBy, every row: the corrective list, the
     * one caller, passes flag "false" and has no page controls, so numRecords and page go unused.
     */
    public Cursor fGetRecords2(String columns, String table, int numRecords, int page, String flag, String orderBy, String where, String extra) {
        // Both fragments go through clause(), because a ";" left before ORDER BY would end the
        // statement early. orderBy must not be empty. flag is also unused.
        return database().rawQuery("SELECT " + columns + " FROM " + table + " " + clause(where) + " " + clause(extra) + " ORDER BY " + orderBy, null);
    }

    private static String clause(String sql) {
        // A null fragment becomes "". Trailing semicolons are removed one at a time with spaces
        // trimmed in between, so " WHERE a=1 ; ; " becomes "WHERE a=1".
        sql = sql == null ? "" : sql.trim();
        while (sql.endsWith(";")) {
            sql = sql.substring(0, sql.length() - 1).trim();
        }
        return sql;
    }

    public static String agregarCeros(String value, int width) {
        // Pads on the left up to width: ("7", 3) gives "007". A longer value is returned
        // unchanged, so ("1234", 3) gives "1234". value must not be null.
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * Position of value in array, 0 when it is absent, so it can be used as a Spinner selection.
     */
    public static int foundIndex(String value, String[] array) {
        // The first match wins when array has duplicates. A null value or a null array returns 0,
        // the same result as a real match at position 0.
        if (value != null && array != null) {
            for (int i = 0; i < array.length; i++) {
                if (value.equals(array[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Uploads a local file in the background as multipart ("file", "name", "dir") to the uploads
     * index.php. Returns at once; failures are only logged.
     */
    public static void sendfile(String remoteDir, String localPath) {
        try {
            File file = new File(localPath);
            // Returns before building the request when no adapter has set appContext yet or when
            // the local file is missing.
            if (appContext == null || !file.exists()) {
                Log.e("sendfile", "no file " + localPath);
                return;
            }
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                    .addFormDataPart("name", file.getName())
                    .addFormDataPart("dir", remoteDir)
                    .build();
            // The URL is the string resource with "index.php" appended, so the resource must end
            // with "/". If it is not a valid URL, url() throws and the outer catch logs it.
            Request request = new Request.Builder()
                    .url(appContext.getString(R.string.linkIpUploadsImages) + "index.php")
                    .post(body)
                    .build();
            // Locking on the class ensures only one client is ever created, even when uploads
            // start from several threads.
            synchronized (SQLiteAdapter.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
            }
            // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks run off the
            // main thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("sendfile", e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body is not read. Closing the response returns its connection to the
                    // pool.
                    response.close();
                }
            });
        } catch (Exception e) {
            Log.e("sendfile", e.toString());
        }
    }

    /**
     * Holds the context it was built with so that openDatabase can tell when the helper must be
     * replaced.
     */
    private static class SQLiteHelper extends SQLiteOpenHelper {

        final Context context;

        SQLiteHelper(Context context) {
            // A null cursor factory gives the default cursors. The version must match the other
            // helpers on this file, as noted at MYDATABASE_VERSION.
            super(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
            this.context = context;
        }

        /**
         * Every table the app reads or writes, with the columns that Splash and MainActivity would
         * otherwise ALTER in (their ALTERs then fail harmlessly in their own try/catch).
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every statement uses IF NOT EXISTS, so running the list again is harmless. Existing
            // tables keep their columns, and columns added to SCHEMA later never reach a table
            // that already exists.
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No table is dropped on a version change, so data survives. The only effect is
            // creating the tables that are missing.
            onCreate(db);
        }

        /**
         * The autocomplete adapters open this file with an empty onCreate; if one of them created
         * it, the schema is still missing here.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            // onOpen runs on every open, so the schema pass repeats each time. A read-only
            // connection cannot run CREATE statements, hence the check.
            if (!db.isReadOnly()) {
                onCreate(db);
            }
        }
    }

    /**
     * The index comes after the maquinas table it needs. Being unique, it rejects a second row
     * with the same non-null maq_codigoint, while SQLite lets any number of rows have it NULL.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS almacen (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
            "CREATE TABLE IF NOT EXISTS archivo_correctivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "modificado TEXT, cod_correctivo TEXT, archivo TEXT, src TEXT, operador TEXT)",
            "CREATE TABLE IF NOT EXISTS archivo_equipos (_id INTEGER PRIMARY KEY AUTOINCREMENT, archivo TEXT, " +
            "src TEXT, cod_equipo TEXT, cod_preventivo TEXT, operador TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS archivo_preventivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "modificado TEXT, cod_preventivo TEXT, archivo TEXT, src TEXT, operador TEXT)",
            "CREATE TABLE IF NOT EXISTS auditoria (_id INTEGER PRIMARY KEY AUTOINCREMENT, auditoria TEXT)",
            "CREATE TABLE IF NOT EXISTS avisos (_id INTEGER PRIMARY KEY AUTOINCREMENT, avi_codigo TEXT, " +
            "avi_nempresa TEXT, avi_nedificio TEXT, avi_nins TEXT, avi_nmaquina TEXT, avi_serie TEXT, " +
            "avi_fecha TEXT, avi_llmador TEXT, avi_averia TEXT, avi_urgencia TEXT, avi_situacion TEXT, " +
            "avi_marca TEXT, avi_modelo TEXT, avi_poblacion TEXT, avi_domicilio TEXT, avi_fechar TEXT, " +
            "avi_reparado TEXT, avi_numero TEXT, avi_email TEXT, avi_operario TEXT, avi_sec TEXT, " +
            "avi_firmado TEXT, avi_tipo TEXT, avi_estado TEXT, avi_subtipo TEXT, avi_fechap TEXT, " +
            "avi_nequipo TEXT, avi_maqcodigoint TEXT, avi_visto TEXT, avi_nestructura TEXT, " +
            "avi_observaciones TEXT, avi_tipo_departamento TEXT, avi_tipo_correctivo TEXT, avi_tipo_ot TEXT, " +
            "avi_auditoria TEXT, avi_categoria TEXT, avi_subtipoot TEXT, avi_descripcion TEXT, avi_detector TEXT, " +
            "avi_departamento TEXT, avi_responsable TEXT, avi_coordinador TEXT, avi_prioridad TEXT, " +
            "avi_fecha_planificacion TEXT, avi_nro_ot TEXT, avi_guardado_en_app TEXT, avi_despachador TEXT, " +
            "avi_motivo_reapertura TEXT, modificado TEXT, avi_reparacion TEXT, avi_codaveria TEXT, " +
            "avi_comp_limpieza TEXT, avi_altura TEXT, avi_caliente TEXT, avi_tiempo TEXT DEFAULT 0, " +
            "avi_maquina TEXT, avi_leido TEXT DEFAULT 0, avi_noperario TEXT, avi_frio TEXT, avi_electrico TEXT, " +
            "avi_no_requiere_permiso_de_trabajo TEXT, avi_nro_personas TEXT, avi_origen TEXT, avi_destino TEXT, " +
            "avi_fecha_hora_inicio TEXT, avi_fecha_hora_fin TEXT, avi_estado_cambio TEXT, " +
            "avi_observaciones_cambio TEXT, maq_ubicacionfisica TEXT, maq_Situacion TEXT, avi_direccion TEXT, " +
            "avi_telefono TEXT)",
            "CREATE TABLE IF NOT EXISTS avisos_finalizados (_id INTEGER PRIMARY KEY AUTOINCREMENT, idlocal TEXT, " +
            "avi_codigo TEXT, avi_observaciones TEXT, avi_estado TEXT, avi_responsable TEXT, avi_detector TEXT, " +
            "avi_averia TEXT, avi_motivo_reapertura TEXT, avi_categoria TEXT, per_usuario TEXT, operador TEXT)",
            "CREATE TABLE IF NOT EXISTS borrado (_id INTEGER PRIMARY KEY AUTOINCREMENT, tipo TEXT, " +
            "nombre_archivo TEXT, par_Diario TEXT, par_Aviso TEXT, id TEXT)",
            "CREATE TABLE IF NOT EXISTS conceptos (_id INTEGER PRIMARY KEY AUTOINCREMENT, par_Alta TEXT, " +
            "par_Empleado TEXT, par_Fecha TEXT, par_Hora TEXT, par_Minuto TEXT, par_Empresa TEXT, " +
            "par_Edificio TEXT, par_Instalacion TEXT, par_Aviso TEXT, par_Diario TEXT, par_TipoHora TEXT, " +
            "par_Maquina TEXT, par_Serie TEXT, par_Pieza TEXT, par_Actuaciones TEXT, par_HH_Desde TEXT, " +
            "par_MM_Desde TEXT, par_HH_Hasta TEXT, par_MM_Hasta TEXT, par_Horas TEXT, par_Actualizado TEXT, " +
            "par_TipoIntervencion TEXT, par_Observaciones TEXT, par_importe TEXT, par_nombre TEXT, " +
            "par_unidades TEXT, par_texto TEXT, par_descuento TEXT, par_usuario TEXT, par_horausu TEXT, " +
            "par_tipo TEXT, par_codint TEXT, par_referencia TEXT, par_contrato TEXT, par_ordentrabajo TEXT, " +
            "par_precioUnidad TEXT)",
            "CREATE TABLE IF NOT EXISTS control_mantenimiento (_id INTEGER PRIMARY KEY AUTOINCREMENT, fecha TEXT, " +
            "posicion_gps TEXT, nro_preventivo TEXT, nro_correctivo TEXT, codigo_nfc TEXT, suceso TEXT, " +
            "motivo TEXT, codigo_tecnico TEXT, imei TEXT, lat TEXT, lon TEXT, taguid TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS departamentos (_id INTEGER PRIMARY KEY AUTOINCREMENT, dep_nombre TEXT)",
            "CREATE TABLE IF NOT EXISTS diamedi (_id INTEGER PRIMARY KEY AUTOINCREMENT, dim_fecha_revisado TEXT, " +
            "ope_gama TEXT, dim_comentarios TEXT, dim_diario TEXT, dim_codmaq TEXT, modificado TEXT, " +
            "dim_nombre TEXT, dim_situacion TEXT, dim_numero TEXT, dim_revisado TEXT)",
            "CREATE TABLE IF NOT EXISTS diario (_id INTEGER PRIMARY KEY AUTOINCREMENT, dia_codigo TEXT, " +
            "dia_nempresa TEXT, dia_nedificio TEXT, dia_empresa TEXT, dia_edificio TEXT, dia_estructura TEXT, " +
            "dia_fecha TEXT, dia_fechar TEXT, dia_estado TEXT, dia_operario TEXT, dia_observaciones TEXT, " +
            "dia_operacion TEXT, dia_direccion TEXT, dia_telefono TEXT, dia_maquinan TEXT, " +
            "dia_agrupacionDescripcion TEXT, dia_visto TEXT, dia_nombrecliente TEXT, dia_dnicliente TEXT, " +
            "modificado TEXT, dia_observaciones_cambio TEXT, dia_categoria TEXT, dia_subtipoot TEXT, " +
            "dia_estado_cambio TEXT)",
            "CREATE TABLE IF NOT EXISTS documentos_maquinas (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "doc_id_maquina TEXT, doc_ruta TEXT, doc_nombre TEXT, doc_tipo TEXT)",
            "CREATE TABLE IF NOT EXISTS edificios (_id INTEGER PRIMARY KEY AUTOINCREMENT, edi_Alta TEXT, " +
            "edi_Empresa TEXT, edi_Codigo TEXT, edi_Nombre TEXT, edi_Domicilio TEXT, edi_Poblacion TEXT, " +
            "edi_Provincia TEXT, edi_Dp TEXT, edi_Telefono TEXT, edi_Fax TEXT, edi_Contacto TEXT, edi_Observ TEXT, " +
            "edi_grafico TEXT, edi_email TEXT, edi_calendario TEXT, edi_ingeniero TEXT, edi_otro1 TEXT, " +
            "edi_otro2 TEXT, edi_documentos TEXT, edi_nivel TEXT, EDI_ESTADO TEXT, edi_avis TEXT, edi_dias TEXT, " +
            "edi_contrato TEXT)",
            "CREATE TABLE IF NOT EXISTS empresas (_id INTEGER PRIMARY KEY AUTOINCREMENT, emp_alta TEXT, " +
            "emp_codigo TEXT, emp_nombre TEXT, emp_domicilio TEXT, emp_poblacion TEXT, emp_dp TEXT, " +
            "emp_telefono TEXT, emp_fax TEXT, emp_cif TEXT, emp_contacto TEXT, emp_obsevacion TEXT, " +
            "emp_provincia TEXT, emp_grafico TEXT, EMP_EMAIL TEXT, EMP_FECHA TEXT, emp_referencia TEXT, " +
            "emp_documentos TEXT, emp_finicio TEXT, emp_ffin TEXT, emp_nivel TEXT, EMP_ESTADO TEXT, emp_avis TEXT, " +
            "emp_dias TEXT, emp_direccion_facturacion TEXT)",
            "CREATE TABLE IF NOT EXISTS equipo (_id INTEGER PRIMARY KEY AUTOINCREMENT, equ_Alta TEXT, " +
            "equ_Codigo TEXT, equ_Nombre TEXT, equ_PrecioHora TEXT)",
            "CREATE TABLE IF NOT EXISTS equipos_correctivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "modificado TEXT, equipo TEXT, nequipo TEXT, cod_correctivo TEXT, operador TEXT, revisado TEXT)",
            "CREATE TABLE IF NOT EXISTS equipos_preventivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, ope_gama TEXT, " +
            "modificado TEXT, comentarios TEXT, cod_preventivo TEXT, equipo TEXT, nequipo TEXT, situacion TEXT, " +
            "revisado TEXT, operador TEXT)",
            "CREATE TABLE IF NOT EXISTS estructura (_id INTEGER PRIMARY KEY AUTOINCREMENT, es_nombre TEXT, " +
            "es_estructura TEXT, es_empresa TEXT, es_contrato TEXT, es_edificio TEXT)",
            "CREATE TABLE IF NOT EXISTS firmas_correctivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, modificado TEXT, " +
            "archivo TEXT, src TEXT, cod_correctivo TEXT, operador TEXT, fecha_creacion TEXT, " +
            "fecha_modificacion TEXT)",
            "CREATE TABLE IF NOT EXISTS firmas_preventivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, modificado TEXT, " +
            "archivo TEXT, src TEXT, cod_preventivo TEXT, operador TEXT, fecha_creacion TEXT, " +
            "fecha_modificacion TEXT)",
            "CREATE TABLE IF NOT EXISTS gastos_correctivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, modificado TEXT, " +
            "idremoto TEXT, cod_correctivo TEXT, material TEXT, precio TEXT, unidades TEXT, operador TEXT)",
            "CREATE TABLE IF NOT EXISTS gastos_preventivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, modificado TEXT, " +
            "idremoto TEXT, cod_preventivo TEXT, material TEXT, precio TEXT, unidades TEXT, operador TEXT)",
            "CREATE TABLE IF NOT EXISTS incidencias_averia (_id INTEGER PRIMARY KEY AUTOINCREMENT, iav_id TEXT, " +
            "iav_nombre TEXT, iac_orden TEXT, ave_maquina TEXT, ave_tipo TEXT)",
            "CREATE TABLE IF NOT EXISTS mano_de_obra_correctivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "idremoto TEXT, modificado TEXT, cod_correctivo TEXT, usuario TEXT, fecha TEXT, desde TEXT, " +
            "hasta TEXT, operador TEXT)",
            "CREATE TABLE IF NOT EXISTS mano_de_obra_preventivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "idremoto TEXT, modificado TEXT, cod_preventivo TEXT, usuario TEXT, fecha TEXT, desde TEXT, " +
            "hasta TEXT, operador TEXT)",
            "CREATE TABLE IF NOT EXISTS maquinas (_id INTEGER PRIMARY KEY AUTOINCREMENT, maq_codigoint TEXT, " +
            "maq_estructura TEXT, maq_Maquina TEXT, maq_Serie TEXT, maq_Empresa TEXT, maq_Edificio TEXT, " +
            "maq_Situacion TEXT, maq_nombre TEXT)",
            "CREATE TABLE IF NOT EXISTS opedia (_id INTEGER PRIMARY KEY AUTOINCREMENT, ope_gama TEXT, " +
            "modificado TEXT, opd_diario TEXT, opd_codmaquina TEXT, opd_operacion TEXT, opd_resultado TEXT, " +
            "opd_resultadon TEXT, comentarios TEXT)",
            "CREATE TABLE IF NOT EXISTS operaciones (_id INTEGER PRIMARY KEY AUTOINCREMENT, ope_codigo TEXT, " +
            "ope_tipo TEXT, ope_nombre TEXT, ope_orden TEXT)",
            "CREATE TABLE IF NOT EXISTS operaciones_correctivo (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
            "CREATE TABLE IF NOT EXISTS operaciones_preventivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "ope_gama TEXT, tipo TEXT, noperacion TEXT, operacion TEXT, orden INTEGER, cod_preventivo TEXT, " +
            "resultado TEXT)",
            "CREATE TABLE IF NOT EXISTS operarioscontratos (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "opc_operario TEXT, opc_empresa TEXT, opc_contrato TEXT)",
            "CREATE TABLE IF NOT EXISTS personal (_id INTEGER PRIMARY KEY AUTOINCREMENT, per_aviso TEXT, " +
            "per_calidad TEXT, per_codigo TEXT, per_nombre TEXT, per_usuario TEXT, per_email TEXT, per_turno TEXT, " +
            "per_observa TEXT, per_contrasena TEXT, per_gps TEXT)",
            "CREATE TABLE IF NOT EXISTS personalins (_id INTEGER PRIMARY KEY AUTOINCREMENT, pei_instalacion TEXT, " +
            "pei_personal TEXT)",
            "CREATE TABLE IF NOT EXISTS piezas (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
            "CREATE TABLE IF NOT EXISTS rastreo_operarios (_id INTEGER PRIMARY KEY AUTOINCREMENT, ras_Codigo TEXT, " +
            "ras_nombre TEXT, ras_lat TEXT, ras_lon TEXT, ras_fecha TEXT)",
            "CREATE TABLE IF NOT EXISTS session (_id INTEGER PRIMARY KEY AUTOINCREMENT, per_calidad TEXT, " +
            "userid TEXT, username TEXT, empresa TEXT, usermailid TEXT, pwd TEXT, info_cargada TEXT, " +
            "per_nombre TEXT, per_gps TEXT, per_usuario TEXT)",
            "CREATE TABLE IF NOT EXISTS tipoot (_id INTEGER PRIMARY KEY AUTOINCREMENT, tipoot TEXT)",
            "CREATE TABLE IF NOT EXISTS tipotrabajo (_id INTEGER PRIMARY KEY AUTOINCREMENT, TipoTrabajo TEXT)",
            "CREATE UNIQUE INDEX IF NOT EXISTS idx_maq_codigoint ON maquinas (maq_codigoint)",
    };
}
