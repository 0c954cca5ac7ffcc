package com.dorlato.padesa.amposta.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import im.delight.android.ddp.MeteorCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that applies server notifications for daily preventive reports (diario), faults (avisos)
 * and their cost lines (conceptos) to the local SQLite database. After diario and avisos changes
 * it announces the result with a local broadcast.
 */
public class GetInfoService extends Service implements MeteorCallback {

    /**
     * These counters hold the related local rows of the current code, taken before the
     * notification is applied. Each notification overwrites them.
     */
    private int gastos = 0;
    private int archivos = 0;
    private int manoObra = 0;
    private int operaciones = 0;
    private int diamedi = 0;
    private String dia_Codigo;
    private String avi_Codigo;

    /**
     * Set just before each enviarHoraAvisoRecibido call shown here, so at that point it holds the
     * state of the fault being processed.
     */
    private String _AVI_ESTADO = "";
    private LocalBroadcastManager broadcaster;
    private SQLiteAdapter mySQLiteAdapter;
    private String idNotificacion;
    /**
     * Holds the latest notice text assigned in the avisos branches.
     */
    private String DOC = "";

    /**
     * Counts rows whose column equals value. The value is bound as a parameter, but table and
     * column are concatenated into the SQL, so only constant names may be passed. mySQLiteAdapter
     * must already be open. Returns 0 when nothing matches.
     */
    private int countRowsWhere(String table, String column, String value) {
        return (int) DatabaseUtils.queryNumEntries(mySQLiteAdapter.sqLiteDatabase, table, column + "=?", new String[]{value});
    }

    /*
     * Handles an incoming notification: stores, updates or deletes the daily reports and the
     * faults in the local database, fetches their related data and sends the result broadcast.
     */
    private void onNewNotification(JSONObject notificacion) {
        if (!StaticVars.logged) return;
        if (SQLiteAdapter.enviando) return;
        // Every exit from the try block resets recibiendo to false. A new exit path must do the
        // same, or the flag stays raised after this notification. The two early returns above
        // leave it untouched.
        SQLiteAdapter.recibiendo = true;

        // This flag is reset for every notification that passes the login and sending checks.
        StaticVars.existsFiles = false;

        String action = "";
        String tabla = "";
        String dia_Estado = "";
        String dia_FechaR = "";

        try {
            action = notificacion.getString("action");
            idNotificacion = notificacion.getString("idNotificacion");
            tabla = notificacion.getString("tabla");
            // procesando is set only after action, idNotificacion and tabla have been read. It is
            // cleared only in the avisos branches below; diario and conceptos return with it still
            // true.
            SQLiteAdapter.procesando = true;
            // fields_values_olds carries the record fields for every table; a missing object ends
            // processing in the outer catch.
            JSONObject json = notificacion.getJSONObject("fields_values_olds");

            // tabla selects the target. "diario" holds preventive reports, "avisos" holds faults
            // and "conceptos" holds expense and labour lines for a fault.
            if (tabla.equals("diario")) {
                dia_Codigo = json.getString("dia_Codigo");


                    mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    // These counts reflect the local data before any delete, insert or update
                    // below.
                    diamedi = countRowsWhere("diamedi", "dim_diario", dia_Codigo);
                    manoObra = countRowsWhere("mano_de_obra_preventivo", "cod_preventivo", dia_Codigo);
                    gastos = countRowsWhere("gastos_preventivo", "cod_preventivo", dia_Codigo);
                    archivos = countRowsWhere("firmas_preventivo", "cod_preventivo", dia_Codigo);
                    operaciones = countRowsWhere("opedia", "opd_diario", dia_Codigo);

                    dia_Estado = json.getString("DIA_ESTADO");
                    // REALIZADO is stored as FINALIZADO. The mapping does not affect the ANULADO
                    // and VALIDADO checks that follow.
                    if (dia_Estado.equals("REALIZADO")) dia_Estado = "FINALIZADO";

                    dia_FechaR = json.getString("dia_FechaR");
                    // org.json returns the text "null" for a JSON null. Both that and an empty
                    // value are stored as "", so "null" never reaches dia_fechar.
                    if (dia_FechaR.equals("") || dia_FechaR.equals("null")) dia_FechaR = "";

                    // Si el estado es ANULADO, vamos a borrar el preventivo
                    if (dia_Estado.equals("ANULADO")) {
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String queryDiscoverD = "SELECT * from diario Where dia_codigo=?;";

                        Cursor cc = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverD, new String[]{dia_Codigo});
                        // The user is notified only when the code was stored locally. The delete
                        // runs regardless and removes nothing when the code is absent.
                        if (cc.getCount() > 0) {
                            createNotification("Preventivo N°: " + dia_Codigo + " Anulado");
                        }
                        mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});
                        // The action and extra key have different package prefixes. A receiver
                        // must use these exact strings, so keep them identical in every branch.
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    }

                    // Si el estado es VALIDADO, vamos a borrar el preventivo
                    if (dia_Estado.equals("VALIDADO")) {
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String queryDiscoverV = "SELECT * from diario Where dia_codigo=?;";

                        Cursor cv = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverV, new String[]{dia_Codigo});
                        if (cv.getCount() > 0) {
                            createNotification("Preventivo N°: " + dia_Codigo + " Validado");

                        }
                        mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    }

                    // Unlike the other branch, no lookup for an existing dia_codigo precedes this
                    // insert.
                    if (action.equals("insert")) {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values = new ContentValues();
                        values.put("dia_codigo", json.getString("dia_Codigo"));
                        values.put("dia_nempresa", json.getString("dia_empresan"));
                        values.put("dia_nedificio", json.getString("dia_edificion"));
                        values.put("dia_empresa", json.getString("dia_Empresa"));
                        values.put("dia_edificio", json.getString("dia_Edificio"));
                        values.put("dia_estructura", json.getString("dia_estructura"));
                        values.put("dia_fecha", json.getString("dia_Fecha"));
                        values.put("dia_fechar", dia_FechaR);
                        values.put("dia_estado", dia_Estado);
                        // The operator comes from the logged-in session, not from the payload.
                        values.put("dia_operario", StaticVars.operador);
                        values.put("dia_observaciones", json.getString("dia_Observaciones"));
                        values.put("dia_operacion", json.getString("dia_Operacion"));

                        String direccion = "", telefono = "", agrupacion = "";
                        // Only these keys are optional and default to "". Every other getString
                        // here is mandatory; a missing key throws and aborts the whole
                        // notification.
                        direccion   = (json.has("direccion"))?json.getString("direccion"):"";
                        telefono    = (json.has("telefono"))?json.getString("telefono"):"";
                        agrupacion  = (json.has("dia_agrupacionDescripcion"))?json.getString("dia_agrupacionDescripcion"):"";

                        values.put("dia_direccion", direccion);
                        values.put("dia_telefono", telefono);
                        values.put("dia_agrupacionDescripcion", agrupacion);

                        // dia_visto is set to "0" only for unfinished reports. For FINALIZADO the
                        // column is not written.
                        if (!dia_Estado.equals("FINALIZADO")) values.put("dia_visto", "0");
                        values.put("dia_nombrecliente", (json.has("dia_nombrecliente"))?json.getString("dia_nombrecliente"):"");
                        values.put("dia_dnicliente", (json.has("dia_dnicliente"))?json.getString("dia_dnicliente"):"");
                        // Line breaks are removed from the machine name, so "A\nB" is stored as
                        // "AB".
                        values.put("dia_maquinan", ((json.has("dia_maquinan"))?json.getString("dia_maquinan"):"").replaceAll("\n",""));
                        mySQLiteAdapter.sqLiteDatabase.insert("diario", null, values);
                        mySQLiteAdapter.close();

                        // The related arrays are mandatory and are handled only after the row has
                        // been inserted and the adapter closed.
                        GetDataAsyncTaskDiamediRefreshing(notificacion.getJSONArray("equipos"));
                        GetDataAsyncTaskManoObraDiario(notificacion.getJSONArray("manoObra"));
                        GetDataAsyncTaskGastosDiario(notificacion.getJSONArray("gastos"));
                        GetDataAsyncTaskOperaciones(notificacion.getJSONArray("operaciones"));
                        getArchivosDiario(notificacion.getJSONArray("archivos"));

                        // archivosEquipos is read after the row is inserted and the other helpers
                        // have run. If the key is absent, the row stays inserted but the notice
                        // and broadcast are skipped.
                        JSONArray archivosEquipos = notificacion.getJSONArray("archivosEquipos");
                        getArchivosEquipos(archivosEquipos);


                            createNotification("Nuevo Preventivo N°: " + json.getString("dia_Codigo"));


                        SQLiteAdapter.NuevoPreventivo = true;
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    } else {
                        SQLiteAdapter.recibiendo = true;
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String query = "SELECT * from diario Where dia_codigo=?;";
                        // The lookup decides between inserting a new report and comparing it with
                        // the stored one.
                        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{json.getString("dia_Codigo")});
                        // Si no existe, lo inserta
                        if (c.getCount() == 0) {
                            ContentValues values = new ContentValues();
                            values.put("dia_codigo", json.getString("dia_Codigo"));
                            values.put("dia_nempresa", json.getString("dia_empresan"));
                            values.put("dia_nedificio", json.getString("dia_edificion"));
                            values.put("dia_empresa", json.getString("dia_Empresa"));
                            values.put("dia_edificio", json.getString("dia_Edificio"));
                            values.put("dia_estructura", json.getString("dia_estructura"));
                            values.put("dia_fecha", json.getString("dia_Fecha"));
                            values.put("dia_fechar", dia_FechaR);
                            values.put("dia_estado", dia_Estado);
                            values.put("dia_operario", StaticVars.operador);
                            values.put("dia_observaciones", json.getString("dia_Observaciones"));
                            values.put("dia_operacion", json.getString("dia_Operacion"));

                            String direccion = "", telefono = "", agrupacion = "";
                            direccion = (json.has("direccion"))?json.getString("direccion"):"";
                            telefono = (json.has("telefono"))?json.getString("telefono"):"";
                            agrupacion = (json.has("dia_agrupacionDescripcion"))?json.getString("dia_agrupacionDescripcion"):"";

                            values.put("dia_direccion", direccion);
                            values.put("dia_telefono", telefono);
                            values.put("dia_agrupacionDescripcion", agrupacion);

                            if (!dia_Estado.equals("FINALIZADO")) values.put("dia_visto", "0");
                            values.put("dia_nombrecliente", (json.has("dia_nombrecliente"))?json.getString("dia_nombrecliente"):"");
                            values.put("dia_dnicliente", (json.has("dia_dnicliente"))?json.getString("dia_dnicliente"):"");
                            values.put("dia_maquinan", ((json.has("dia_maquinan"))?json.getString("dia_maquinan"):"").replaceAll("\n",""));
                            mySQLiteAdapter.sqLiteDatabase.insert("diario", null, values);
                            mySQLiteAdapter.close();

                            GetDataAsyncTaskDiamediRefreshing(notificacion.getJSONArray("equipos"));
                            GetDataAsyncTaskManoObraDiario(notificacion.getJSONArray("manoObra"));
                            GetDataAsyncTaskGastosDiario(notificacion.getJSONArray("gastos"));
                            GetDataAsyncTaskOperaciones(notificacion.getJSONArray("operaciones"));
                            getArchivosDiario(notificacion.getJSONArray("archivos"));

                            JSONArray archivosEquipos = notificacion.getJSONArray("archivosEquipos");
                            getArchivosEquipos(archivosEquipos);

                                createNotification("Nuevo Preventivo N°: " + json.getString("dia_Codigo"));

                            SQLiteAdapter.NuevoPreventivo = true;
                            Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                            broadcaster.sendBroadcast(intent);
                            SQLiteAdapter.recibiendo = false;
                            return;
                        } else {
                            // The row is rewritten only when compararDiario returns true. The
                            // broadcast below is sent either way. This update leaves dia_estado,
                            // dia_observaciones and dia_visto as they are stored locally.
                            if (compararDiario(c, json)) {
                                ContentValues values = new ContentValues();
                                values.put("dia_codigo", json.getString("dia_Codigo"));
                                values.put("dia_nempresa", json.getString("dia_empresan"));
                                values.put("dia_nedificio", json.getString("dia_edificion"));
                                values.put("dia_empresa", json.getString("dia_Empresa"));
                                values.put("dia_edificio", json.getString("dia_Edificio"));
                                values.put("dia_estructura", json.getString("dia_estructura"));
                                values.put("dia_fecha", json.getString("dia_Fecha"));
                                values.put("dia_fechar", dia_FechaR);
                                values.put("dia_operario", StaticVars.operador);
                                values.put("dia_operacion", json.getString("dia_Operacion"));

                                String direccion = "", telefono = "", agrupacion = "";
                                direccion = (json.has("direccion"))?json.getString("direccion"):"";
                                telefono = (json.has("telefono"))?json.getString("telefono"):"";
                                agrupacion = (json.has("dia_agrupacionDescripcion"))?json.getString("dia_agrupacionDescripcion"):"";

                                values.put("dia_direccion", direccion);
                                values.put("dia_telefono", telefono);
                                values.put("dia_agrupacionDescripcion", agrupacion);

                                values.put("dia_nombrecliente", (json.has("dia_nombrecliente"))?json.getString("dia_nombrecliente"):"");
                                values.put("dia_dnicliente", (json.has("dia_dnicliente"))?json.getString("dia_dnicliente"):"");
                                values.put("dia_maquinan", ((json.has("dia_maquinan"))?json.getString("dia_maquinan"):"").replaceAll("\n",""));

                                mySQLiteAdapter.sqLiteDatabase.update("diario", values, "dia_codigo=?", new String[]{json.getString("dia_Codigo")});
                                mySQLiteAdapter.close();
                            }
                            Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                            broadcaster.sendBroadcast(intent);
                            SQLiteAdapter.recibiendo = false;
                            return;
                        }
                    }

            } else {
                // Faults have no diamedi or opedia rows, so only the three correctivo tables are
                // counted.
                if (tabla.equals("avisos")) {
                    avi_Codigo = json.getString("avi_Codigo");
                    mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    gastos = countRowsWhere("gastos_correctivo", "cod_correctivo", avi_Codigo);
                    archivos = countRowsWhere("firmas_correctivo", "cod_correctivo", avi_Codigo);
                    manoObra = countRowsWhere("mano_de_obra_correctivo", "cod_correctivo", avi_Codigo);

                    // The state key here is AVI_ESTADO. REALIZADO is mapped to FINALIZADO only
                    // after the delete checks, which do not depend on it.
                    dia_Estado = json.getString("AVI_ESTADO");
                    //Si el estado recibido es ANULADO, lo borra
                    if (dia_Estado.equals("ANULADO")) {
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String queryDiscoverA = "SELECT * from avisos Where avi_codigo=?;";
                        Cursor ca = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverA, new String[]{avi_Codigo});
                        if (ca.getCount() > 0) {
                            createNotification("Correctivo N°: " + avi_Codigo + " Anulado");
                        }
                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    }
                    //Si el estado recibido es VALIDADO, lo borra
                    if (dia_Estado.equals("VALIDADO")) {
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String queryDiscoverV = "SELECT * from avisos Where avi_codigo=?;";
                        Cursor cv = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverV, new String[]{avi_Codigo});
                        if (cv.getCount() > 0) {
                            createNotification("Correctivo N°: " + avi_Codigo + " Validado");

                        }
                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    }
                    if (dia_Estado.equals("REALIZADO")) dia_Estado = "FINALIZADO";

                    // avi_FechaR is read only after the ANULADO and VALIDADO checks, so a cancel
                    // or validate payload may omit it. In the diario branch dia_FechaR is read
                    // before those checks, so it is required there.
                    dia_FechaR = json.getString("avi_FechaR");
                    if (dia_FechaR.equals("") || dia_FechaR.equals("null")) dia_FechaR = "";

                    // For an insert action an existing fault code is left untouched, and only the
                    // broadcast is sent.
                    if (action.equals("insert")) {
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String queryDiscoverA = "SELECT * from avisos Where avi_Codigo=?;";
                        Cursor ca = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverA, new String[]{json.getString("avi_Codigo")});
                        if (ca.getCount() == 0) {
                            ContentValues values = new ContentValues();
                            values.put("avi_codigo", json.getString("avi_Codigo"));
                            values.put("avi_nempresa", json.getString("avi_empresan"));
                            values.put("avi_nedificio", json.getString("avi_edificion"));
                            // avi_nins and avi_llmador start blank. The update path never writes
                            // them, so later updates keep their local values.
                            values.put("avi_nins", "");
                            values.put("avi_nmaquina", json.getString("avi_maquinan"));
                            values.put("avi_serie", json.getString("avi_Serie"));
                            values.put("avi_fecha", json.getString("avi_Fecha"));
                            values.put("avi_llmador", "");
                            values.put("avi_averia", json.getString("avi_Averia"));
                            values.put("avi_urgencia", json.getString("avi_TipoUrgencia"));
                            values.put("avi_situacion", json.getString("avi_situacion"));
                            values.put("avi_poblacion", json.getString("avi_Poblacion"));
                            values.put("avi_domicilio", json.getString("avi_Domicilio"));
                            values.put("avi_fechar", dia_FechaR);
                            values.put("avi_reparado", json.getString("avi_Reparado"));
                            values.put("avi_observaciones", json.getString("avi_Reparado"));
                            values.put("avi_email", json.getString("avi_email"));
                            // The insert keeps the operator from the payload, unlike the update
                            // path further down.
                            values.put("avi_operario", json.getString("avi_operario"));
                            values.put("avi_tipo", json.getString("avi_TipoTrabajo"));
                            values.put("avi_estado", dia_Estado);
                            values.put("avi_fechap", json.getString("avi_fechaplanificado"));
                            values.put("avi_maqcodigoint", json.getString("avi_maquinacodigoint"));
                            values.put("avi_nestructura", json.getString("avi_estructura"));
                            values.put("avi_tipo_correctivo", json.getString("avi_tipo_correctivo"));
                            values.put("avi_tipo_ot", json.getString("avi_tipo_ot"));
                            values.put("avi_auditoria", json.getString("avi_auditoria"));
                            values.put("avi_categoria", json.getString("avi_categoria"));
                            values.put("avi_subtipoot", json.getString("avi_subtipoot"));
                            values.put("avi_descripcion", json.getString("avi_descripcion"));
                            values.put("avi_detector", json.getString("avi_detector"));
                            values.put("avi_departamento", json.getString("avi_departamento"));
                            values.put("avi_responsable", json.getString("avi_responsable"));
                            values.put("avi_coordinador", json.getString("avi_coordinador"));
                            values.put("avi_prioridad", json.getString("avi_prioridad"));
                            values.put("avi_fecha_planificacion", json.getString("avi_fecha_planificacion"));
                            values.put("avi_nro_ot", json.getString("avi_nro_ot"));
                            values.put("avi_tiempo", json.getString("avi_tiempo"));
                            // On an insert action avi_visto is always "0". The other insert path
                            // sets it only when the state is not FINALIZADO.
                            values.put("avi_visto", "0");
                            values.put("avi_comp_limpieza", json.getString("avi_comp_limpieza"));

                            // These four keys are optional. A missing one throws inside its own
                            // try, so only that column is omitted and the insert goes on.
                            try {
                                values.put("avi_altura", json.getString("avi_altura"));
                            } catch (Exception e) {// Do nothing

                            }
                            try {
                                values.put("avi_caliente", json.getString("avi_caliente"));
                            } catch (Exception e) {// Do nothing
                            }
                            try {
                                values.put("avi_frio", json.getString("avi_frio"));
                            } catch (Exception e) {// Do nothing
                            }
                            try {
                                values.put("avi_electrico", json.getString("avi_electrico"));
                            } catch (Exception e) {// Do nothing
                            }

                            values.put("avi_motivo_reapertura", json.getString("avi_motivo_reapertura"));
                            values.put("avi_despachador", (json.has("avi_despachador"))?json.getString("avi_despachador"):"");
                            // avi_leido defaults to "0" when the payload lacks it.
                            values.put("avi_leido", (!json.has("avi_leido"))?"0":json.getString("avi_leido") );

                            // A FINALIZADO fault is not stored. Its labour, expenses and files are
                            // still fetched, the time report still runs and the "Nuevo Aviso"
                            // notice is still shown.
                            if (!dia_Estado.equals("FINALIZADO")) {
                                mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, values);
                            }

                            _AVI_ESTADO = dia_Estado;
                            // Any failure of the time report is swallowed, so the related data and
                            // notice below still run.
                            try { enviarHoraAvisoRecibido(); }catch(Exception e) {};
                            GetDataAsyncTaskManoObra(notificacion.getJSONArray("manoObra"));
                            GetDataAsyncTaskGastos(notificacion.getJSONArray("gastos"));
                            getArchivos(notificacion.getJSONArray("archivos"));

                            DOC = "Nuevo Aviso N°: " + avi_Codigo;
                            createNotification("Nuevo Aviso N°: " + avi_Codigo);
                        }

                        // procesando is cleared even when the code already existed and nothing was
                        // inserted.
                        SQLiteAdapter.procesando = false;
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    } else {
                        // This inner catch ends the update path without a broadcast but still
                        // resets recibiendo.
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                            mySQLiteAdapter.openToRead();
                            String queryDiscoverA = "SELECT * from avisos Where avi_Codigo=?;";
                            Cursor ca = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverA, new String[]{json.getString("avi_Codigo")});
                            // Si no existe, lo inserta
                            if (ca.getCount() == 0) {
                                ContentValues values = new ContentValues();
                                values.put("avi_codigo", json.getString("avi_Codigo"));
                                values.put("avi_nempresa", json.getString("avi_empresan"));
                                values.put("avi_nedificio", json.getString("avi_edificion"));
                                values.put("avi_nins", "");
                                values.put("avi_nmaquina", json.getString("avi_maquinan"));
                                values.put("avi_serie", json.getString("avi_Serie"));
                                values.put("avi_fecha", json.getString("avi_Fecha"));
                                values.put("avi_llmador", "");
                                values.put("avi_averia", json.getString("avi_Averia"));
                                values.put("avi_urgencia", json.getString("avi_TipoUrgencia"));
                                values.put("avi_situacion", json.getString("avi_situacion"));
                                values.put("avi_poblacion", json.getString("avi_Poblacion"));
                                values.put("avi_domicilio", json.getString("avi_Domicilio"));
                                values.put("avi_fechar", dia_FechaR);
                                values.put("avi_reparado", json.getString("avi_Reparado"));
                                values.put("avi_observaciones", json.getString("avi_Reparado"));
                                values.put("avi_email", json.getString("avi_email"));
                                values.put("avi_operario", json.getString("avi_operario"));
                                values.put("avi_tipo", json.getString("avi_TipoTrabajo"));
                                values.put("avi_estado", dia_Estado);
                                values.put("avi_fechap", json.getString("avi_fechaplanificado"));
                                values.put("avi_maqcodigoint", json.getString("avi_maquinacodigoint"));
                                values.put("avi_tipo_correctivo", json.getString("avi_tipo_correctivo"));
                                values.put("avi_tipo_ot", json.getString("avi_tipo_ot"));
                                values.put("avi_auditoria", json.getString("avi_auditoria"));
                                values.put("avi_categoria", json.getString("avi_categoria"));
                                values.put("avi_subtipoot", json.getString("avi_subtipoot"));
                                values.put("avi_descripcion", json.getString("avi_descripcion"));
                                values.put("avi_detector", json.getString("avi_detector"));
                                values.put("avi_departamento", json.getString("avi_departamento"));
                                values.put("avi_responsable", json.getString("avi_responsable"));
                                values.put("avi_coordinador", json.getString("avi_coordinador"));
                                values.put("avi_prioridad", json.getString("avi_prioridad"));
                                values.put("avi_fecha_planificacion", json.getString("avi_fecha_planificacion"));
                                values.put("avi_nro_ot", json.getString("avi_nro_ot"));
                                values.put("avi_tiempo", json.getString("avi_tiempo"));
                                values.put("avi_nestructura", json.getString("avi_estructura"));
                                if (!dia_Estado.equals("FINALIZADO")) values.put("avi_visto", "0");
                                values.put("avi_comp_limpieza", json.getString("avi_comp_limpieza"));

                                try {
                                    values.put("avi_altura", json.getString("avi_altura"));
                                } catch (Exception e) {// Do nothing
                                }
                                try {
                                    values.put("avi_caliente", json.getString("avi_caliente"));
                                } catch (Exception e) {// Do nothing
                                }
                                try {
                                    values.put("avi_frio", json.getString("avi_frio"));
                                } catch (Exception e) {// Do nothing
                                }
                                try {
                                    values.put("avi_electrico", json.getString("avi_electrico"));
                                } catch (Exception e) {// Do nothing
                                }

                                values.put("avi_motivo_reapertura", json.getString("avi_motivo_reapertura"));
                                values.put("avi_despachador", (json.has("avi_despachador"))?json.getString("avi_despachador"):"");
                                // Same defaults as the insert action: the despachador is blank and
                                // avi_leido is "0" when the keys are absent.
                                values.put("avi_leido", (!json.has("avi_leido"))?"0":json.getString("avi_leido") );

                                if (!dia_Estado.equals("FINALIZADO")) {
                                    mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, values);
                                }

                                _AVI_ESTADO = dia_Estado;
                                try { enviarHoraAvisoRecibido(); }catch(Exception e) {};
                                GetDataAsyncTaskManoObra(notificacion.getJSONArray("manoObra"));
                                GetDataAsyncTaskGastos(notificacion.getJSONArray("gastos"));
                                getArchivos(notificacion.getJSONArray("archivos"));

                                DOC = "Nuevo Aviso N°: " + avi_Codigo;
                                createNotification("Nuevo Aviso N°: " + avi_Codigo);

                                SQLiteAdapter.procesando = false;
                                Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                                intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                                broadcaster.sendBroadcast(intent);
                                SQLiteAdapter.recibiendo = false;
                                return;
                            }

                            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            ContentValues values = new ContentValues();

                            // These fields must be present, otherwise the update is not done
                            json.getString("avi_operario");
                            json.getString("avi_detector");
                            json.getString("avi_responsable");
                            json.getString("avi_coordinador");

                            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            values = new ContentValues();
                            values.put("avi_codigo", json.getString("avi_Codigo"));
                            values.put("avi_nempresa", json.getString("avi_empresan"));
                            values.put("avi_nedificio", json.getString("avi_edificion"));
                            values.put("avi_nmaquina", json.getString("avi_maquinan"));
                            values.put("avi_serie", json.getString("avi_Serie"));
                            values.put("avi_fecha", json.getString("avi_Fecha"));
                            values.put("avi_averia", json.getString("avi_Averia"));
                            values.put("avi_urgencia", json.getString("avi_TipoUrgencia"));
                            values.put("avi_situacion", json.getString("avi_situacion"));
                            values.put("avi_poblacion", json.getString("avi_Poblacion"));
                            values.put("avi_domicilio", json.getString("avi_Domicilio"));
                            values.put("avi_fechar", dia_FechaR);
                            values.put("avi_reparado", json.getString("avi_Reparado"));
                            values.put("avi_observaciones", json.getString("avi_Reparado"));
                            values.put("avi_email", json.getString("avi_email"));
                            // The update writes the logged-in operator, while the insert paths
                            // copy avi_operario from the payload.
                            values.put("avi_operario", StaticVars.operador);
                            values.put("avi_tipo", json.getString("avi_TipoTrabajo"));
                            values.put("avi_estado", dia_Estado);
                            values.put("avi_fechap", json.getString("avi_fechaplanificado"));
                            values.put("avi_maqcodigoint", json.getString("avi_maquinacodigoint"));
                            values.put("avi_tipo_correctivo", json.getString("avi_tipo_correctivo"));
                            values.put("avi_tipo_ot", json.getString("avi_tipo_ot"));
                            values.put("avi_auditoria", json.getString("avi_auditoria"));
                            values.put("avi_categoria", json.getString("avi_categoria"));
                            values.put("avi_subtipoot", json.getString("avi_subtipoot"));
                            values.put("avi_descripcion", json.getString("avi_descripcion"));
                            values.put("avi_detector", json.getString("avi_detector"));
                            values.put("avi_departamento", json.getString("avi_departamento"));
                            values.put("avi_responsable", json.getString("avi_responsable"));
                            values.put("avi_coordinador", json.getString("avi_coordinador"));
                            values.put("avi_prioridad", json.getString("avi_prioridad"));
                            values.put("avi_fecha_planificacion", json.getString("avi_fecha_planificacion"));
                            values.put("avi_nro_ot", json.getString("avi_nro_ot"));
                            values.put("avi_nestructura", json.getString("avi_estructura"));
                            values.put("avi_tiempo", json.getString("avi_tiempo"));
                            values.put("avi_comp_limpieza", json.getString("avi_comp_limpieza"));

                            // These four keys are optional in the update as well. When one is
                            // absent, its stored column keeps its current value.
                            try {
                                values.put("avi_altura", json.getString("avi_altura"));
                            } catch (Exception e) {// Do nothing
                            }
                            try {
                                values.put("avi_caliente", json.getString("avi_caliente"));
                            } catch (Exception e) {// Do nothing
                            }
                            try {
                                values.put("avi_frio", json.getString("avi_frio"));
                            } catch (Exception e) {// Do nothing
                            }
                            try {
                                values.put("avi_electrico", json.getString("avi_electrico"));
                            } catch (Exception e) {// Do nothing
                            }

                            values.put("avi_motivo_reapertura", json.getString("avi_motivo_reapertura"));

                            String despacador = (json.has("avi_despachador"))?json.getString("avi_despachador"):"";
                            // When avi_leido is absent, the stored value is overwritten with "0",
                            // even if the row was marked as read locally.
                            values.put("avi_leido", (!json.has("avi_leido"))?"0":json.getString("avi_leido") );
                            values.put("avi_despachador", despacador);

                            // The update runs whatever the state, including FINALIZADO. It does
                            // not touch avi_visto, avi_nins or avi_llmador.
                            mySQLiteAdapter.sqLiteDatabase.update("avisos", values, "avi_codigo=?", new String[]{json.getString("avi_Codigo")});

                            GetDataAsyncTaskManoObra((notificacion.getJSONArray("manoObra")));
                            GetDataAsyncTaskGastos(notificacion.getJSONArray("gastos"));
                            getArchivos(notificacion.getJSONArray("archivos"));

                            DOC = "Aviso: " + avi_Codigo + " Asignado";
                            // Notices are shown only for these four states; any other state
                            // updates the row silently. The state strings must match exactly, so
                            // "PENDIENTE DE REVISION" is compared without an accent although the
                            // message carries one.
                            if (dia_Estado.equals("ASIGNADO"))
                                createNotification("Aviso: " + avi_Codigo + " Asignado");

                            DOC = "Aviso: " + avi_Codigo + " Reabierto";
                            if (dia_Estado.equals("REABIERTA"))
                                createNotification("Aviso: " + avi_Codigo + " Reabierto");

                            DOC = "Aviso: " + avi_Codigo + " En Curso";
                            if (dia_Estado.equals("CURSO"))
                                createNotification("Aviso: " + avi_Codigo + " En Curso");

                            DOC = "Aviso: " + avi_Codigo + ", Pendiente de Revisión";
                            if (dia_Estado.equals("PENDIENTE DE REVISION"))
                                createNotification("Aviso: " + avi_Codigo + ", Pendiente de Revisión");

                            // The state is stored just before the time report, as in both insert
                            // paths.
                            _AVI_ESTADO = dia_Estado;
                            try { enviarHoraAvisoRecibido(); }catch(Exception e) {};

                            SQLiteAdapter.procesando = false;

                        } catch (JSONException e) {
                            SQLiteAdapter.recibiendo = false;
                            Log.e("Error: " , e.getMessage());
                            return;
                        }

                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    }
                } else if (tabla.equals("conceptos")) {
                    SQLiteAdapter.recibiendo = true;
                    // Unlike the other tables, conceptos also needs fields_values; its absence
                    // throws into the outer catch.
                    JSONObject json2 = notificacion.getJSONObject("fields_values");
                    mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    ContentValues values = new ContentValues();
                    String par_tipo;
                    String avi_codigo;
                    String envi_operador;
                    par_tipo = json2.getString("par_tipo");
                    avi_codigo = json.getString("avi_codigo");
                    envi_operador = json.getString("avi_operario");
                    // Only types "GA" (expense) and "MO" (labour) are stored; any other par_tipo
                    // leaves both tables unchanged. Price and units are stored as the strings
                    // received.
                    if (par_tipo.equals("GA")) {
                        values = new ContentValues();
                        String par_texto = json2.getString("par_texto");
                        String par_precioUnidad = json2.getString("par_precioUnidad");
                        String par_unidades = json2.getString("par_unidades");
                        values.put("material", par_texto);
                        values.put("precio", par_precioUnidad);
                        values.put("unidades", par_unidades);
                        values.put("cod_correctivo", avi_codigo);
                        values.put("operador", envi_operador);
                        mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, values);
                    }
                    if (par_tipo.equals("MO")) {
                        values = new ContentValues();
                        String par_Empleado = json2.getString("par_Empleado");
                        String par_Fecha = json2.getString("par_Fecha");
                        // Hours and minutes are each passed through agregarCeros with width 2,
                        // then joined as HH:MM for the desde and hasta columns.
                        String par_HH_Desde = SQLiteAdapter.agregarCeros(json2.getString("par_HH_Desde"), 2);
                        String par_MM_Desde = SQLiteAdapter.agregarCeros(json2.getString("par_MM_Desde"), 2);
                        String par_HH_Hasta = SQLiteAdapter.agregarCeros(json2.getString("par_HH_Hasta"), 2);
                        String par_MM_Hasta = SQLiteAdapter.agregarCeros(json2.getString("par_MM_Hasta"), 2);

                        String Desde = par_HH_Desde + ":" + par_MM_Desde;
                        String Hasta = par_HH_Hasta + ":" + par_MM_Hasta;

                        values.put("usuario", par_Empleado);
                        values.put("fecha", par_Fecha);
                        values.put("desde", Desde);
                        values.put("hasta", Hasta);
                        values.put("cod_correctivo", avi_codigo);
                        values.put("operador", envi_operador);
                        mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, values);
                    }
                    SQLiteAdapter.recibiendo = false;
                    return;
                }
            }
            // Every diario, avisos and conceptos path returns before this point, so it is reached
            // only when tabla matches none of them. In that case no broadcast is sent and
            // procesando keeps the true value set above.
            SQLiteAdapter.recibiendo = false;
        } catch (JSONException e) {
            SQLiteAdapter.recibiendo = false;
            Log.e("Error: " , e.getMessage());
        }
    }
}
