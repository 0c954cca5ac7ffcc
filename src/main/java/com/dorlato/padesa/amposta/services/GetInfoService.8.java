package com.dorlato.padesa.amposta.services;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Binder;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import im.delight.android.ddp.MeteorCallback;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Applies change messages for the tables diario, avisos and conceptos to the local SQLite copy,
 * then tells listeners the message was handled.
 */
public class GetInfoService extends Service implements MeteorCallback {

    /**
     * Local binder: hands clients this same service object, so it only works for clients in the
     * same process.
     */
    public class LocalBinder extends Binder {
        GetInfoService getService() {
            // Return this instance of GetInfoService so clients can call public methods
            return GetInfoService.this;
        }
    }

    private String avi_Codigo;
    private LocalBroadcastManager broadcaster;
    private String dia_Codigo;
    private String idNotificacion;
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Set only when a validated avisos row is removed locally.
     */
    private String DOC = "";
    /**
     * Child-row counts for the record in the current message. They are recomputed on every message
     * and hold the local rows before the message is applied.
     */
    private int gastos = 0;
    private int archivos = 0;
    private int manoObra = 0;
    private int operaciones = 0;
    private int diamedi = 0;

    /**
     * Connection and subscription errors reported through this callback are dropped.
     */
    @Override
    public void onException(Exception e) {
    }


    /**
     * Handles one change message. It needs the keys action, idNotificacion, tabla and
     * fields_values_olds, and a missing one raises JSONException. Every exit path shown clears
     * SQLiteAdapter.recibiendo, as does the JSONException handler.
     */
    public void onNewDataAsync(JSONObject object, Context context) {

        // Messages that arrive while no operator is logged in are dropped, not queued.
        if (!StaticVars.logged) return;

        // While a send is running (enviando) the whole message is ignored, so local rows being
        // uploaded are not overwritten mid-send.
        if (!SQLiteAdapter.enviando) {
            SQLiteAdapter.recibiendo = true;
            StaticVars.existsFiles = false;

            try {
                String accion = object.getString("action");
                idNotificacion = object.getString("idNotificacion");
                String tabla = object.getString("tabla");
                SQLiteAdapter.procesando = true;
                // The record comes from fields_values_olds in every branch; only the conceptos
                // branch also reads fields_values.
                JSONObject valoresAnteriores = object.getJSONObject("fields_values_olds");
                // diario, avisos and conceptos are handled below. Any other tabla falls through to
                // the end with no write.
                if (tabla.equals("diario")) {
                    dia_Codigo = valoresAnteriores.getString("dia_Codigo");
                    mySQLiteAdapter = new SQLiteAdapter(context);
                    mySQLiteAdapter.openToWrite();
                    // Counts are taken before the diario row is deleted, inserted or updated.
                    diamedi = contarFilas("diamedi", "dim_diario", dia_Codigo);
                    manoObra = contarFilas("mano_de_obra_preventivo", "cod_preventivo", dia_Codigo);
                    gastos = contarFilas("gastos_preventivo", "cod_preventivo", dia_Codigo);
                    archivos = contarFilas("firmas_preventivo", "cod_preventivo", dia_Codigo);
                    operaciones = contarFilas("opedia", "opd_diario", dia_Codigo);

                    // REALIZADO is stored locally as FINALIZADO in both the insert and the new-row
                    // paths.
                    String estado = valoresAnteriores.getString("DIA_ESTADO");
                    if (estado.equals("REALIZADO")) {
                        estado = "FINALIZADO";
                    }
                    // org.json returns a JSON null as the text "null", so that case is stored as
                    // an empty date, the same as a missing one.
                    String fechaR = valoresAnteriores.getString("dia_FechaR");
                    if (fechaR.equals("") || fechaR.equals("null")) {
                        fechaR = "";
                    }


                    // A validated preventive is removed from the device instead of being stored.
                    if (estado.equals("VALIDADO")) {
                        mySQLiteAdapter = new SQLiteAdapter(context);
                        mySQLiteAdapter.openToWrite();
                        String query = "SELECT * from diario Where dia_codigo=?;";
                        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{dia_Codigo});
                        // The notification is shown only if the row existed locally. The delete
                        // and the broadcast run either way.
                        if (cursor.getCount() > 0) {
                            createNotification("Preventivo N°: " + dia_Codigo + " Validado");
                        }
                        mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        // insert extra string to intent
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1"); // result
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    } else {


                        // Update-type actions: insert the row if it is not on the device yet,
                        // otherwise update it only when compararDiario reports a change.
                        if (!accion.equals("insert")) {


                            SQLiteAdapter.recibiendo = true;
                            mySQLiteAdapter = new SQLiteAdapter(context);
                            mySQLiteAdapter.openToWrite();
                            String query = "SELECT * from diario Where dia_codigo=?;";
                            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{valoresAnteriores.getString("dia_Codigo")});

                            // The device has never seen this preventive, so the full row is built
                            // as for an insert action.
                            if (cursor.getCount() == 0) {
                                ContentValues cv = new ContentValues();
                                cv.put("dia_codigo", valoresAnteriores.getString("dia_Codigo"));
                                cv.put("dia_nempresa", valoresAnteriores.getString("dia_empresan"));
                                cv.put("dia_nedificio", valoresAnteriores.getString("dia_edificion"));
                                cv.put("dia_empresa", valoresAnteriores.getString("dia_Empresa"));
                                cv.put("dia_edificio", valoresAnteriores.getString("dia_Edificio"));
                                cv.put("dia_estructura", valoresAnteriores.getString("dia_estructura"));
                                cv.put("dia_fecha", valoresAnteriores.getString("dia_Fecha"));
                                cv.put("dia_fechar", fechaR);
                                cv.put("dia_estado", estado);
                                // The operator is always the one logged in on this device, not any
                                // value from the message.
                                cv.put("dia_operario", StaticVars.operador);
                                cv.put("dia_observaciones", valoresAnteriores.getString("dia_Observaciones"));
                                cv.put("dia_operacion", valoresAnteriores.getString("dia_Operacion"));
                                // Keys checked with has() are optional and default to an empty
                                // text. Every other getString key is required, and a missing one
                                // aborts the message before the insert.
                                String direccion = !valoresAnteriores.has("direccion") ? "" : valoresAnteriores.getString("direccion");
                                String telefono = !valoresAnteriores.has("telefono") ? "" : valoresAnteriores.getString("telefono");
                                String agrupacion_descripcion = !valoresAnteriores.has("dia_agrupacionDescripcion")?"":valoresAnteriores.getString("dia_agrupacionDescripcion");
                                cv.put("dia_direccion", direccion);
                                cv.put("dia_telefono", telefono);
                                cv.put("dia_agrupacionDescripcion", agrupacion_descripcion);
                                // dia_visto is reset to "0" only for rows not finished. Finished
                                // rows get the column default.
                                if (!estado.equals("FINALIZADO")) {
                                    cv.put("dia_visto", "0");
                                }
                                cv.put("dia_nombrecliente", !valoresAnteriores.has("dia_nombrecliente") ? "" : valoresAnteriores.getString("dia_nombrecliente"));
                                cv.put("dia_dnicliente", !valoresAnteriores.has("dia_dnicliente") ? "" : valoresAnteriores.getString("dia_dnicliente"));
                                // Line breaks are removed from the machine name before it is
                                // stored.
                                cv.put("dia_maquinan", !valoresAnteriores.has("dia_maquinan") ? "" : valoresAnteriores.getString("dia_maquinan").replaceAll("\n", ""));

                                // The parent row is written before the child lists are loaded. If
                                // a child array key is missing afterwards, the parent stays stored
                                // but the notification, the NuevoPreventivo flag and the broadcast
                                // are skipped.
                                mySQLiteAdapter.sqLiteDatabase.insert("diario", null, cv);
                                mySQLiteAdapter.close();

                                GetDataAsyncTaskDiamediRefreshing(object.getJSONArray("equipos"));

                                GetDataAsyncTaskManoObraDiario(object.getJSONArray("manoObra"));

                                GetDataAsyncTaskGastosDiario(object.getJSONArray("gastos"));

                                GetDataAsyncTaskOperaciones(object.getJSONArray("operaciones"));

                                getArchivosDiario(object.getJSONArray("archivos"));

                                getArchivosEquipos(object.getJSONArray("archivosEquipos"));

                                createNotification("Nuevo Preventivo N°: " + valoresAnteriores.getString("dia_Codigo"));

                                // Set only when a new preventive row was inserted, in either
                                // insert path.
                                SQLiteAdapter.NuevoPreventivo = true;
                                Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                                // insert extra string to intent
                                intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1"); // result
                                broadcaster.sendBroadcast(intent);
                                SQLiteAdapter.recibiendo = false;
                                return;
                            }

                            // The broadcast below is sent whether or not an update happened.
                            if (compararDiario(cursor, valoresAnteriores)) {

                                // The update omits dia_estado, dia_observaciones and dia_visto. A
                                // change from the server keeps the device's own state,
                                // observations and seen flag. The child lists are not reloaded
                                // either.
                                ContentValues cv = new ContentValues();
                                cv.put("dia_codigo", valoresAnteriores.getString("dia_Codigo"));
                                cv.put("dia_nempresa", valoresAnteriores.getString("dia_empresan"));
                                cv.put("dia_nedificio", valoresAnteriores.getString("dia_edificion"));
                                cv.put("dia_empresa", valoresAnteriores.getString("dia_Empresa"));
                                cv.put("dia_edificio", valoresAnteriores.getString("dia_Edificio"));
                                cv.put("dia_estructura", valoresAnteriores.getString("dia_estructura"));
                                cv.put("dia_fecha", valoresAnteriores.getString("dia_Fecha"));
                                cv.put("dia_fechar", fechaR);
                                cv.put("dia_operario", StaticVars.operador);
                                cv.put("dia_operacion", valoresAnteriores.getString("dia_Operacion"));
                                String direccion = !valoresAnteriores.has("direccion") ? "" : valoresAnteriores.getString("direccion");
                                String telefono = !valoresAnteriores.has("telefono") ? "" : valoresAnteriores.getString("telefono");
                                String agrupacion_descripcion = !valoresAnteriores.has("dia_agrupacionDescripcion")?"":valoresAnteriores.getString("dia_agrupacionDescripcion");
                                cv.put("dia_direccion", direccion);
                                cv.put("dia_telefono", telefono);
                                cv.put("dia_agrupacionDescripcion", agrupacion_descripcion);
                                cv.put("dia_nombrecliente", !valoresAnteriores.has("dia_nombrecliente") ? "" : valoresAnteriores.getString("dia_nombrecliente"));
                                cv.put("dia_dnicliente", !valoresAnteriores.has("dia_dnicliente") ? "" : valoresAnteriores.getString("dia_dnicliente"));
                                cv.put("dia_maquinan", !valoresAnteriores.has("dia_maquinan") ? "" : valoresAnteriores.getString("dia_maquinan").replaceAll("\n", ""));

                                mySQLiteAdapter.sqLiteDatabase.update("diario", cv, "dia_codigo=?", new String[]{valoresAnteriores.getString("dia_Codigo")});
                                mySQLiteAdapter.close();
                            }
                            Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                            // insert extra string to intent
                            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1"); // result
                            broadcaster.sendBroadcast(intent);
                            SQLiteAdapter.recibiendo = false;
                            return;
                        }

                        // insert action: the preventive is stored without looking for an existing row
                        mySQLiteAdapter = new SQLiteAdapter(context);
                        mySQLiteAdapter.openToWrite();
                        ContentValues cv = new ContentValues();
                        cv.put("dia_codigo", valoresAnteriores.getString("dia_Codigo"));
                        cv.put("dia_nempresa", valoresAnteriores.getString("dia_empresan"));
                        cv.put("dia_nedificio", valoresAnteriores.getString("dia_edificion"));
                        cv.put("dia_empresa", valoresAnteriores.getString("dia_Empresa"));
                        cv.put("dia_edificio", valoresAnteriores.getString("dia_Edificio"));
                        cv.put("dia_estructura", valoresAnteriores.getString("dia_estructura"));
                        cv.put("dia_fecha", valoresAnteriores.getString("dia_Fecha"));
                        cv.put("dia_fechar", fechaR);
                        cv.put("dia_estado", estado);
                        cv.put("dia_operario", StaticVars.operador);
                        cv.put("dia_observaciones", valoresAnteriores.getString("dia_Observaciones"));
                        cv.put("dia_operacion", valoresAnteriores.getString("dia_Operacion"));
                        String direccion = !valoresAnteriores.has("direccion") ? "" : valoresAnteriores.getString("direccion");
                        String telefono = !valoresAnteriores.has("telefono") ? "" : valoresAnteriores.getString("telefono");
                        String agrupacion_descripcion = !valoresAnteriores.has("dia_agrupacionDescripcion")?"":valoresAnteriores.getString("dia_agrupacionDescripcion");
                        cv.put("dia_direccion", direccion);
                        cv.put("dia_telefono", telefono);
                        cv.put("dia_agrupacionDescripcion", agrupacion_descripcion);
                        if (!estado.equals("FINALIZADO")) {
                            cv.put("dia_visto", "0");
                        }
                        cv.put("dia_nombrecliente", !valoresAnteriores.has("dia_nombrecliente") ? "" : valoresAnteriores.getString("dia_nombrecliente"));
                        cv.put("dia_dnicliente", !valoresAnteriores.has("dia_dnicliente") ? "" : valoresAnteriores.getString("dia_dnicliente"));
                        cv.put("dia_maquinan", !valoresAnteriores.has("dia_maquinan") ? "" : valoresAnteriores.getString("dia_maquinan").replaceAll("\n", ""));

                        mySQLiteAdapter.sqLiteDatabase.insert("diario", null, cv);
                        mySQLiteAdapter.close();

                        GetDataAsyncTaskDiamediRefreshing(object.getJSONArray("equipos"));

                        GetDataAsyncTaskManoObraDiario(object.getJSONArray("manoObra"));

                        GetDataAsyncTaskGastosDiario(object.getJSONArray("gastos"));

                        GetDataAsyncTaskOperaciones(object.getJSONArray("operaciones"));

                        getArchivosDiario(object.getJSONArray("archivos"));

                        getArchivosEquipos(object.getJSONArray("archivosEquipos"));

                        createNotification("Nuevo Preventivo N°: " + valoresAnteriores.getString("dia_Codigo"));

                        SQLiteAdapter.NuevoPreventivo = true;
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        // insert extra string to intent
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1"); // result
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    }
                }

                // avisos branch. Its flow mirrors diario, but the insert action also checks for an
                // existing row first.
                if (tabla.equals("avisos")) {
                    avi_Codigo = valoresAnteriores.getString("avi_Codigo");
                    mySQLiteAdapter = new SQLiteAdapter(context);
                    mySQLiteAdapter.openToWrite();
                    // Only expenses, files and labour are counted for a corrective. diamedi and
                    // operaciones keep their values from the previous message.
                    gastos = contarFilas("gastos_correctivo", "cod_correctivo", avi_Codigo);
                    archivos = contarFilas("firmas_correctivo", "cod_correctivo", avi_Codigo);
                    manoObra = contarFilas("mano_de_obra_correctivo", "cod_correctivo", avi_Codigo);
                    String fechaR;
                    String estado = valoresAnteriores.getString("AVI_ESTADO");

                    // A validated corrective is deleted locally. The notification is shown only if
                    // the row existed.
                    if (estado.equals("VALIDADO")) {
                        mySQLiteAdapter = new SQLiteAdapter(context);
                        mySQLiteAdapter.openToWrite();
                        String query = "SELECT * from avisos Where avi_codigo=?;";
                        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});
                        if (cursor.getCount() > 0) {
                            DOC = "Correctivo N°: " + avi_Codigo + " Validado";
                            createNotification("Correctivo N°: " + avi_Codigo + " Validado");
                        }
                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});
                        // This path broadcasts on "filter_string" through a fresh
                        // LocalBroadcastManager, not the REQUEST_PROCESSED intent used everywhere
                        // else.
                        Intent intent = new Intent("filter_string");
                        intent.putExtra("key", "My Data");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    } else {
                        // The state and date are normalised only for the non-validated paths. They
                        // follow the same rules as diario.
                        if (estado.equals("REALIZADO")) {
                            estado = "FINALIZADO";
                        }
                        fechaR = valoresAnteriores.getString("avi_FechaR");
                        if (fechaR.equals("") || fechaR.equals("null")) {
                            fechaR = "";
                        }
                        // Insert action: the notice is stored only when no local row exists and
                        // compararAvisos also returns false. An existing row is left as it is.
                        if (accion.equals("insert")) {
                            mySQLiteAdapter = new SQLiteAdapter(context);
                            mySQLiteAdapter.openToWrite();
                            String query = "SELECT * from avisos Where avi_Codigo=?;";
                            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{valoresAnteriores.getString("avi_Codigo")});
                            if (cursor.getCount() == 0 && !compararAvisos(cursor, valoresAnteriores)) {

                                ContentValues cv = new ContentValues();
                                cv.put("avi_codigo", valoresAnteriores.getString("avi_Codigo"));
                                cv.put("avi_nempresa", valoresAnteriores.getString("avi_empresan"));
                                cv.put("avi_nedificio", valoresAnteriores.getString("avi_edificion"));
                                cv.put("avi_nins", "");
                                cv.put("avi_nmaquina", valoresAnteriores.getString("avi_maquinan"));
                                cv.put("avi_serie", valoresAnteriores.getString("avi_Serie"));
                                cv.put("avi_fecha", valoresAnteriores.getString("avi_Fecha"));
                                cv.put("avi_llmador", "");
                                cv.put("avi_averia", valoresAnteriores.getString("avi_Averia"));
                                cv.put("avi_urgencia", valoresAnteriores.getString("avi_TipoUrgencia"));
                                cv.put("avi_situacion", valoresAnteriores.getString("avi_situacion"));
                                cv.put("avi_poblacion", valoresAnteriores.getString("avi_Poblacion"));
                                cv.put("avi_domicilio", valoresAnteriores.getString("avi_Domicilio"));
                                cv.put("avi_fechar", fechaR);
                                cv.put("avi_reparado", valoresAnteriores.getString("avi_Reparado"));
                                cv.put("avi_observaciones", valoresAnteriores.getString("avi_Reparado"));
                                cv.put("avi_email", valoresAnteriores.getString("avi_email"));
                                cv.put("avi_operario", StaticVars.operador);
                                cv.put("avi_tipo", valoresAnteriores.getString("avi_TipoTrabajo"));
                                cv.put("avi_estado", estado);
                                cv.put("avi_fechap", valoresAnteriores.getString("avi_fechaplanificado"));
                                cv.put("avi_maqcodigoint", valoresAnteriores.getString("avi_maquinacodigoint"));
                                cv.put("avi_nestructura", valoresAnteriores.getString("avi_estructura"));
                                cv.put("avi_tipo_correctivo", valoresAnteriores.getString("avi_tipo_correctivo"));
                                cv.put("avi_tipo_ot", valoresAnteriores.getString("avi_tipo_ot"));
                                cv.put("avi_auditoria", valoresAnteriores.getString("avi_auditoria"));
                                cv.put("avi_categoria", valoresAnteriores.getString("avi_categoria"));
                                cv.put("avi_subtipoot", valoresAnteriores.getString("avi_subtipoot"));
                                cv.put("avi_descripcion", valoresAnteriores.getString("avi_descripcion"));
                                cv.put("avi_detector", valoresAnteriores.getString("avi_detector"));
                                cv.put("avi_departamento", valoresAnteriores.getString("avi_departamento"));
                                cv.put("avi_responsable", valoresAnteriores.getString("avi_responsable"));
                                cv.put("avi_coordinador", valoresAnteriores.getString("avi_coordinador"));
                                cv.put("avi_prioridad", valoresAnteriores.getString("avi_prioridad"));
                                cv.put("avi_fecha_planificacion", valoresAnteriores.getString("avi_fecha_planificacion"));
                                cv.put("avi_nro_ot", valoresAnteriores.getString("avi_nro_ot"));
                                cv.put("avi_tiempo", valoresAnteriores.getString("avi_tiempo"));
                                cv.put("avi_visto", "0");
                                cv.put("avi_comp_limpieza", valoresAnteriores.getString("avi_comp_limpieza"));
                                // avi_altura, avi_caliente, avi_frio and avi_electrico are
                                // optional. A missing key just leaves that column out instead of
                                // aborting the message.
                                try {
                                    cv.put("avi_altura", valoresAnteriores.getString("avi_altura"));
                                } catch (Exception e) {
                                }
                                try {
                                    cv.put("avi_caliente", valoresAnteriores.getString("avi_caliente"));
                                } catch (Exception e) {
                                }
                                try {
                                    cv.put("avi_frio", valoresAnteriores.getString("avi_frio"));
                                } catch (Exception e) {
                                }
                                try {
                                    cv.put("avi_electrico", valoresAnteriores.getString("avi_electrico"));
                                } catch (Exception e) {
                                }
                                // avi_motivo_reapertura is still required. Without it the whole
                                // row is skipped.
                                cv.put("avi_motivo_reapertura", valoresAnteriores.getString("avi_motivo_reapertura"));
                                cv.put("avi_despachador", !valoresAnteriores.has("avi_despachador") ? "" : valoresAnteriores.getString("avi_despachador"));
                                cv.put("avi_leido", !valoresAnteriores.has("avi_leido") ? "0" : valoresAnteriores.getString("avi_leido"));

                                mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, cv);

                                // Child lists are loaded only when the parent row was inserted. A
                                // missing manoObra, gastos or archivos array aborts before the
                                // broadcast.
                                GetDataAsyncTaskManoObra(object.getJSONArray("manoObra"));

                                GetDataAsyncTaskGastos(object.getJSONArray("gastos"));

                                getArchivos(object.getJSONArray("archivos"));
                            }

                            // The broadcast is sent even when nothing was inserted.
                            Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                            // insert extra string to intent
                            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1"); // result
                            broadcaster.sendBroadcast(intent);
                            SQLiteAdapter.recibiendo = false;
                            return;
                        }

                        // any other action: insert the notice if missing, otherwise update it when it changed
                        mySQLiteAdapter = new SQLiteAdapter(context);
                        mySQLiteAdapter.openToWrite();
                        String query = "SELECT * from avisos Where avi_Codigo=?;";
                        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{valoresAnteriores.getString("avi_Codigo")});
                        // Update-type action on a notice the device has never seen: store it
                        // whole, with its child lists.
                        if (cursor.getCount() == 0) {

                            ContentValues cv = new ContentValues();
                            cv.put("avi_codigo", valoresAnteriores.getString("avi_Codigo"));
                            cv.put("avi_nempresa", valoresAnteriores.getString("avi_empresan"));
                            cv.put("avi_nedificio", valoresAnteriores.getString("avi_edificion"));
                            cv.put("avi_nins", "");
                            cv.put("avi_nmaquina", valoresAnteriores.getString("avi_maquinan"));
                            cv.put("avi_serie", valoresAnteriores.getString("avi_Serie"));
                            cv.put("avi_fecha", valoresAnteriores.getString("avi_Fecha"));
                            cv.put("avi_llmador", "");
                            cv.put("avi_averia", valoresAnteriores.getString("avi_Averia"));
                            cv.put("avi_urgencia", valoresAnteriores.getString("avi_TipoUrgencia"));
                            cv.put("avi_situacion", valoresAnteriores.getString("avi_situacion"));
                            cv.put("avi_poblacion", valoresAnteriores.getString("avi_Poblacion"));
                            cv.put("avi_domicilio", valoresAnteriores.getString("avi_Domicilio"));
                            cv.put("avi_fechar", fechaR);
                            cv.put("avi_reparado", valoresAnteriores.getString("avi_Reparado"));
                            cv.put("avi_observaciones", valoresAnteriores.getString("avi_Reparado"));
                            cv.put("avi_email", valoresAnteriores.getString("avi_email"));
                            cv.put("avi_operario", StaticVars.operador);
                            cv.put("avi_tipo", valoresAnteriores.getString("avi_TipoTrabajo"));
                            cv.put("avi_estado", estado);
                            cv.put("avi_fechap", valoresAnteriores.getString("avi_fechaplanificado"));
                            cv.put("avi_maqcodigoint", valoresAnteriores.getString("avi_maquinacodigoint"));
                            cv.put("avi_nestructura", valoresAnteriores.getString("avi_estructura"));
                            cv.put("avi_tipo_correctivo", valoresAnteriores.getString("avi_tipo_correctivo"));
                            cv.put("avi_tipo_ot", valoresAnteriores.getString("avi_tipo_ot"));
                            cv.put("avi_auditoria", valoresAnteriores.getString("avi_auditoria"));
                            cv.put("avi_categoria", valoresAnteriores.getString("avi_categoria"));
                            cv.put("avi_subtipoot", valoresAnteriores.getString("avi_subtipoot"));
                            cv.put("avi_descripcion", valoresAnteriores.getString("avi_descripcion"));
                            cv.put("avi_detector", valoresAnteriores.getString("avi_detector"));
                            cv.put("avi_departamento", valoresAnteriores.getString("avi_departamento"));
                            cv.put("avi_responsable", valoresAnteriores.getString("avi_responsable"));
                            cv.put("avi_coordinador", valoresAnteriores.getString("avi_coordinador"));
                            cv.put("avi_prioridad", valoresAnteriores.getString("avi_prioridad"));
                            cv.put("avi_fecha_planificacion", valoresAnteriores.getString("avi_fecha_planificacion"));
                            cv.put("avi_nro_ot", valoresAnteriores.getString("avi_nro_ot"));
                            cv.put("avi_tiempo", valoresAnteriores.getString("avi_tiempo"));
                            cv.put("avi_visto", "0");
                            cv.put("avi_comp_limpieza", valoresAnteriores.getString("avi_comp_limpieza"));
                            try {
                                cv.put("avi_altura", valoresAnteriores.getString("avi_altura"));
                            } catch (Exception e) {
                            }
                            try {
                                cv.put("avi_caliente", valoresAnteriores.getString("avi_caliente"));
                            } catch (Exception e) {
                            }
                            try {
                                cv.put("avi_frio", valoresAnteriores.getString("avi_frio"));
                            } catch (Exception e) {
                            }
                            try {
                                cv.put("avi_electrico", valoresAnteriores.getString("avi_electrico"));
                            } catch (Exception e) {
                            }
                            cv.put("avi_motivo_reapertura", valoresAnteriores.getString("avi_motivo_reapertura"));
                            cv.put("avi_despachador", !valoresAnteriores.has("avi_despachador") ? "" : valoresAnteriores.getString("avi_despachador"));
                            cv.put("avi_leido", !valoresAnteriores.has("avi_leido") ? "0" : valoresAnteriores.getString("avi_leido"));

                            mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, cv);

                            GetDataAsyncTaskManoObra(object.getJSONArray("manoObra"));

                            GetDataAsyncTaskGastos(object.getJSONArray("gastos"));

                            getArchivos(object.getJSONArray("archivos"));

                            Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                            // insert extra string to intent
                            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1"); // result
                            broadcaster.sendBroadcast(intent);
                            SQLiteAdapter.recibiendo = false;
                            return;
                        }

                        mySQLiteAdapter = new SQLiteAdapter(context);
                        mySQLiteAdapter.openToWrite();
                        // The row is rewritten only when compararAvisos reports a difference.
                        // Unlike diario, the update includes the state and resets avi_visto to
                        // "0", so a changed notice shows as unseen again.
                        if (compararAvisos(cursor, valoresAnteriores)) {

                            ContentValues cv = new ContentValues();
                            cv.put("avi_codigo", valoresAnteriores.getString("avi_Codigo"));
                            cv.put("avi_nempresa", valoresAnteriores.getString("avi_empresan"));
                            cv.put("avi_nedificio", valoresAnteriores.getString("avi_edificion"));
                            cv.put("avi_nins", "");
                            cv.put("avi_nmaquina", valoresAnteriores.getString("avi_maquinan"));
                            cv.put("avi_serie", valoresAnteriores.getString("avi_Serie"));
                            cv.put("avi_fecha", valoresAnteriores.getString("avi_Fecha"));
                            cv.put("avi_llmador", "");
                            cv.put("avi_averia", valoresAnteriores.getString("avi_Averia"));
                            cv.put("avi_urgencia", valoresAnteriores.getString("avi_TipoUrgencia"));
                            cv.put("avi_situacion", valoresAnteriores.getString("avi_situacion"));
                            cv.put("avi_poblacion", valoresAnteriores.getString("avi_Poblacion"));
                            cv.put("avi_domicilio", valoresAnteriores.getString("avi_Domicilio"));
                            cv.put("avi_fechar", fechaR);
                            cv.put("avi_reparado", valoresAnteriores.getString("avi_Reparado"));
                            cv.put("avi_observaciones", valoresAnteriores.getString("avi_Reparado"));
                            cv.put("avi_email", valoresAnteriores.getString("avi_email"));
                            cv.put("avi_operario", StaticVars.operador);
                            cv.put("avi_tipo", valoresAnteriores.getString("avi_TipoTrabajo"));
                            cv.put("avi_estado", estado);
                            cv.put("avi_fechap", valoresAnteriores.getString("avi_fechaplanificado"));
                            cv.put("avi_maqcodigoint", valoresAnteriores.getString("avi_maquinacodigoint"));
                            cv.put("avi_nestructura", valoresAnteriores.getString("avi_estructura"));
                            cv.put("avi_tipo_correctivo", valoresAnteriores.getString("avi_tipo_correctivo"));
                            cv.put("avi_tipo_ot", valoresAnteriores.getString("avi_tipo_ot"));
                            cv.put("avi_auditoria", valoresAnteriores.getString("avi_auditoria"));
                            cv.put("avi_categoria", valoresAnteriores.getString("avi_categoria"));
                            cv.put("avi_subtipoot", valoresAnteriores.getString("avi_subtipoot"));
                            cv.put("avi_descripcion", valoresAnteriores.getString("avi_descripcion"));
                            cv.put("avi_detector", valoresAnteriores.getString("avi_detector"));
                            cv.put("avi_departamento", valoresAnteriores.getString("avi_departamento"));
                            cv.put("avi_responsable", valoresAnteriores.getString("avi_responsable"));
                            cv.put("avi_coordinador", valoresAnteriores.getString("avi_coordinador"));
                            cv.put("avi_prioridad", valoresAnteriores.getString("avi_prioridad"));
                            cv.put("avi_fecha_planificacion", valoresAnteriores.getString("avi_fecha_planificacion"));
                            cv.put("avi_nro_ot", valoresAnteriores.getString("avi_nro_ot"));
                            cv.put("avi_tiempo", valoresAnteriores.getString("avi_tiempo"));
                            cv.put("avi_visto", "0");
                            cv.put("avi_comp_limpieza", valoresAnteriores.getString("avi_comp_limpieza"));
                            try {
                                cv.put("avi_altura", valoresAnteriores.getString("avi_altura"));
                            } catch (Exception e) {
                            }
                            try {
                                cv.put("avi_caliente", valoresAnteriores.getString("avi_caliente"));
                            } catch (Exception e) {
                            }
                            try {
                                cv.put("avi_frio", valoresAnteriores.getString("avi_frio"));
                            } catch (Exception e) {
                            }
                            try {
                                cv.put("avi_electrico", valoresAnteriores.getString("avi_electrico"));
                            } catch (Exception e) {
                            }
                            cv.put("avi_motivo_reapertura", valoresAnteriores.getString("avi_motivo_reapertura"));
                            String despachador = !valoresAnteriores.has("avi_despachador") ? "" : valoresAnteriores.getString("avi_despachador");
                            cv.put("avi_leido", !valoresAnteriores.has("avi_leido") ? "0" : valoresAnteriores.getString("avi_leido"));
                            cv.put("avi_despachador", despachador);

                            mySQLiteAdapter.sqLiteDatabase.update("avisos", cv, "avi_codigo=?", new String[]{valoresAnteriores.getString("avi_Codigo")});
                        }

                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        // insert extra string to intent
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1"); // result
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    }
                }



                // conceptos adds one expense or labour line to an existing corrective. Values come
                // from fields_values, and the corrective code and operator come from
                // fields_values_olds.
                if(tabla.equals("conceptos")){
                    SQLiteAdapter.recibiendo = true;
                    JSONObject valores = object.getJSONObject("fields_values");
                    mySQLiteAdapter = new SQLiteAdapter(context);
                    mySQLiteAdapter.openToWrite();
                    ContentValues cv = new ContentValues();
                    String par_tipo = valores.getString("par_tipo");
                    String avi_codigo = valoresAnteriores.getString("avi_codigo");
                    // Here the operator is the one in the message, not StaticVars.operador.
                    String operador = valoresAnteriores.getString("avi_operario");
                    // GA lines go to gastos_correctivo. Price and units are stored as the text
                    // received.
                    if(par_tipo.equals("GA")){
                        cv = new ContentValues();
                        String material = valores.getString("par_texto");
                        String precio = valores.getString("par_precioUnidad");
                        String unidades = valores.getString("par_unidades");
                        cv.put("material", material);
                        cv.put("precio", precio);
                        cv.put("unidades", unidades);
                        cv.put("cod_correctivo", avi_codigo);
                        cv.put("operador", operador);
                        mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, cv);

                    }

                    // MO lines go to mano_de_obra_correctivo. Any other par_tipo writes nothing.
                    if(par_tipo.equals("MO")){
                        cv = new ContentValues();
                        String usuario = valores.getString("par_Empleado");
                        String fecha_mo = valores.getString("par_Fecha");
                        String hh_desde = valores.getString("par_HH_Desde");
                        String mm_desde = valores.getString("par_MM_Desde");
                        // Each hour and minute part goes through agregarCeros with width 2 before
                        // being joined as HH:MM.
                        hh_desde = SQLiteAdapter.agregarCeros(hh_desde, 2);
                        mm_desde = SQLiteAdapter.agregarCeros(mm_desde, 2);
                        String desde = hh_desde + ":" + mm_desde;
                        String hh_hasta = valores.getString("par_HH_Hasta");
                        String mm_hasta = valores.getString("par_MM_Hasta");
                        hh_hasta = SQLiteAdapter.agregarCeros(hh_hasta, 2);
                        mm_hasta = SQLiteAdapter.agregarCeros(mm_hasta, 2);
                        String hasta = hh_hasta + ":" + mm_hasta;

                        cv.put("usuario", usuario);
                        cv.put("fecha", fecha_mo);
                        cv.put("desde", desde);
                        cv.put("hasta", hasta);
                        cv.put("cod_correctivo", avi_codigo);
                        cv.put("operador", operador);
                        // par_codint is stored as idremoto, which keeps the server's id for this
                        // labour line.
                        cv.put("idremoto", valores.getString("par_codint"));
                        mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, cv);

                    }
                }
                // Reached after conceptos or an unknown tabla. Clears the receiving flag.
                SQLiteAdapter.recibiendo = false;
                return;

            } catch (JSONException e) {
                // A missing or mistyped key ends processing here. Writes already made stay in
                // place, and no REQUEST_PROCESSED broadcast is sent.
                SQLiteAdapter.recibiendo = false;
                Log.e("Error: ", e.getMessage());
            }
        }
    }

    /**
     * Counts rows where campo equals valor. The column name is put into the SQL as is and only the
     * value is bound, so callers pass fixed column names. The long count is narrowed to int.
     */
    private int contarFilas(String tabla, String campo, String valor) {
        return (int) DatabaseUtils.queryNumEntries(mySQLiteAdapter.sqLiteDatabase, tabla, campo + "=?", new String[]{valor});
    }

    /**
     * Retrofit form-encoded POST. All five values are sent as form fields of the same names.
     */
    interface PostInterface {
        @FormUrlEncoded
        @POST("/recieveDataFromAppPadesa")
        Call<String> getInfo(@Field("action") String action, @Field("sync") String sync, @Field("web") String web,
                @Field("operador") String operador, @Field("function") String function);
    }
}
