package com.dorlato.padesa.amposta.services;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorlato.padesa.amposta.models.Correctivo;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import im.delight.android.ddp.Meteor;
import im.delight.android.ddp.MeteorCallback;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives DDP documents through the static Meteor client and dispatches on the collection name.
 * broadcaster and mMeteor must be set before the first callback, because a NullPointerException
 * from either is not caught by the JSONException handler.
 */
public class GetInfoService extends Service implements MeteorCallback {
    public static Meteor mMeteor;
    private String AVI_CODIGO_LEIDO = "";
    private String DOC = "";
    private String DOCUMENTID = "";

    private LocalBroadcastManager broadcaster;

    private SQLiteAdapter mySQLiteAdapter;

    @Override
    public void onDataAdded (String collectionName, String documentID, String newValuesJson) {

        Log.i("documentID::::", documentID);

        // This is overwritten on every callback, so it only holds the most recent document id.
        DOCUMENTID = documentID;

        try {
            if (collectionName.equals("paradas_automaticas")) {
                JSONObject data = new JSONObject(newValuesJson);
                String AVI_CODIGO = data.getString("avi_codigo");
                String MAQUINA = data.getString("avi_estructura");
                mMeteor.call("eliminarNotificacionParadasAutomaticas", new Object[]{StaticVars.operador});
                createNotificationWithBodyQualities("Parada Automática", "Se ha Generado un Aviso de Parada Automática" + ": " + AVI_CODIGO + ", Máquina: " + MAQUINA);

                Intent intent = new Intent("com.mastertool.backend.REFRESH_MESSAGE_PARADA_AUTOMATICA");
                intent.putExtra("com.mastertool.backend.SendService.MSG", "REFRESH_MESSAGE_PARADA_AUTOMATICA");
                broadcaster.sendBroadcast(intent);

            }
            if (collectionName.equals("avisos_urgentes_new")) {
                JSONObject data = new JSONObject(newValuesJson);
                String AVI_CODIGO = data.getString("avi_codigo");
                String MAQUINA = data.getString("avi_estructura");
                mMeteor.call("eliminarNotificacionAvisosUrgentes", new Object[]{StaticVars.operador});
                createNotificationWithBodyQualities("Aviso Urgente", "Se ha Generado un Aviso Urgente" + ": " + AVI_CODIGO + ", Máquina: " + MAQUINA);

                Intent intent = new Intent("com.mastertool.backend.REFRESH_MESSAGE_ACCION_CORRECTORA");
                intent.putExtra("com.mastertool.backend.SendService.MSG", "REFRESH_MESSAGE_ACCION_CORRECTORA");
                broadcaster.sendBroadcast(intent);


            }
            if (collectionName.equals("qualities")) {
                JSONObject data = new JSONObject(newValuesJson);

                String AVI_CODIGO = data.getString("avi_codigo");
                String AVI_ACCIONCOR = data.getString("avi_accioncorr");
                String AVI_ACCIONCORRTEXTO = data.getString("avi_accioncorrtexto");

                String Body;
                // Only the exact string "1" counts as action required. Example: avi_codigo "A1",
                // avi_accioncorr "1", avi_accioncorrtexto "Limpiar" gives "Aviso Urgente: A1 ,
                // Acción Requerida: Limpiar".
                if(AVI_ACCIONCOR.equals("1")) {
                    Body = ", Acción Requerida: "+AVI_ACCIONCORRTEXTO;
                }else{
                    Body = ", Sin Acción Requerida";
                }

                mMeteor.call("eliminarNotificacionQualities", new Object[]{StaticVars.operador});
                createNotificationWithBodyQualities("Aviso Urgente", "Aviso Urgente: " + AVI_CODIGO + " "+Body);

            }
            if (collectionName.equals("trazabilidad")) {
                JSONObject data = new JSONObject(newValuesJson);
                String AVISO = data.getString("aviso");
                String OPERADOR = data.getString("operador");
                String FECHA = data.getString("fecha");
                data.getString("detector");
                String RESPONSABLE = data.getString("responsable");
                String ESTADO = data.getString("estado");
                String VISTO;
                data.getString("categoria");
                // leido is optional. When it is missing, "" is stored as visto.
                if (!data.has("leido")) {
                    VISTO = "";
                }else{
                    VISTO = data.getString("leido");
                }

                if (data.has("motivo_reapertura")) {
                    data.getString("motivo_reapertura");
                }

                // REALIZADO and ANULADO records are neither added to nor updated in
                // listaCorrectivo, and no refresh broadcast is sent for them.
                if (ESTADO.equals("REALIZADO")) {
                    return;
                }

                if (ESTADO.equals("ANULADO")) {
                    return;
                }

                // EJSON dates such as {"$date":...} are parsed and reformatted as "dd-MM-yyyy".
                // "$date" comes after the opening brace and quote, so indexOf returns 2 and the
                // test passes. Plain strings are stored as received, and so is a value that starts
                // with "$date" (index 0).
                if (FECHA.indexOf("$date") > 0) {
                    JSONObject fechajson = new JSONObject(FECHA);
                    // The $date value is parsed with Long.valueOf, so a non-numeric value throws
                    // NumberFormatException, which the catch at the end does not handle.
                    Date date = getDate((Long.valueOf(fechajson.getString("$date"))));
                    SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    DateFormat mSDF = new DateFormat();
                    String formattedDate = mSDF.format("dd-MM-yyyy", date).toString();
                    FECHA = formattedDate;
                }

                // Only the first entry with a matching avi_codigo is updated. The method returns
                // right after, so a known code is never appended again.
                for (int i = 0; i < StaticVars.listaCorrectivo.size(); i++){

                    if (StaticVars.listaCorrectivo.get(i).getAvi_codigo().equals(AVISO)){
                        Correctivo correctivo = StaticVars.listaCorrectivo.get(i);
                        correctivo.setAvi_estado(ESTADO);
                        correctivo.setAvi_visto(VISTO);
                        StaticVars.listaCorrectivo.set(i, correctivo);

                        Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                        intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                        broadcaster.sendBroadcast(intent);
                        return;
                    }

                }

                // Arguments are positional and most are empty strings. Shifting one moves every
                // following value into a different field.
                StaticVars.listaCorrectivo.add(new Correctivo (documentID, AVISO, "", "",
                        "","","","",
                        FECHA,"","","",
                        "","","","","",
                        "","",OPERADOR,"",
                        ESTADO,"","","",
                        "","","","",
                        "",VISTO,"","",
                        RESPONSABLE,"","",0,
                        "","","","",
                        "",""));

                Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                broadcaster.sendBroadcast(intent);

            }

            if (collectionName.equals("notificacionesAvisosLeidos")) {

                JSONObject data = new JSONObject(newValuesJson);

                AVI_CODIGO_LEIDO = data.getString("avi_codigo");

                String STATUS;
                // averia and maquina are optional and default to "". With both missing the
                // expanded text is "Equipo: \nAveria: ".
                if (!data.has("averia")) {
                    STATUS = "";
                }else{
                    STATUS = data.getString("averia");
                }

                String MAQUINA;
                if (!data.has("maquina")) {
                    MAQUINA = "";
                }else{
                    MAQUINA = data.getString("maquina");
                }

                DOC = "Aviso: "+AVI_CODIGO_LEIDO+" Leido";
                String DESC = "Equipo: "+MAQUINA;
                String bigtextstyle = DESC + "\nAveria: "+STATUS;
                createNotificationWithBody("Aviso: "+AVI_CODIGO_LEIDO+" Leido", DESC, bigtextstyle);

                // The document is removed after the notification is built, so the same read notice
                // is not handled again from this collection.
                mMeteor.remove("notificacionesAvisosLeidos", documentID);
                return;

            }
            if(collectionName.equals("maquinas")){
                    // Any failure here, including a missing field, is swallowed without logging.
                    // The document is then not removed from the collection.
                    try {

                        JSONObject data = new JSONObject(newValuesJson);
                        String maq_maquina = data.getString("maq_Maquina");
                        String maq_serie = data.getString("maq_Serie");
                        String maq_empresa = data.getString("maq_Empresa");
                        String maq_edificio = data.getString("maq_Edificio");
                        String maq_situacion = data.getString("maq_Situacion");
                        String maq_nombre = data.getString("maq_nombre");
                        String maq_estructura = data.getString("maq_estructura");
                        String maq_codigoint = data.getString("maq_codigoint");

                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values = new ContentValues();
                        values.put("maq_Maquina", maq_maquina);
                        values.put("maq_Serie", maq_serie);
                        values.put("maq_Empresa", maq_empresa);
                        values.put("maq_Edificio", maq_edificio);
                        values.put("maq_Situacion", maq_situacion);
                        values.put("maq_nombre", maq_nombre);
                        values.put("maq_estructura", maq_estructura);
                        values.put("maq_codigoint", maq_codigoint);

                        // replace inserts the row, or deletes and re-inserts any row that
                        // conflicts with it on a unique constraint of the maquinas table.
                        mySQLiteAdapter.sqLiteDatabase.replace("maquinas", null, values);

                        mMeteor.remove("maquinas", documentID);

                    } catch (Exception ex) {
                    }
                    // This returns even after a failure, so maquinas documents never send the
                    // loading broadcast below.
                    return;
            }
            if(collectionName.equals("dispatchdatas")){

                JSONObject data = new JSONObject(newValuesJson);

                String idNotificacion = data.getString("idNotificacion");
                String evento = data.getString("evento");
                // AvisoNuevo and DiarioNuevo share a handler. Unknown events are still
                // acknowledged and removed below.
                switch (evento) {
                    case "AvisoNuevo":
                        onNewNotification(data);
                        break;
                    case "DiarioNuevo":
                        onNewNotification(data);
                        break;
                    case "operadorDiarioCambiado":
                        onOperadorDiarioCambiado(data);
                        break;
                    case "operadorAvisoCambiado":
                        onOperadorAvisoCambiado(data);
                        break;
                    default:
                }

                Log.i("eliminarNotificacion::::", idNotificacion);

                // Both the server call and the collection removal run for every event, handled or
                // not.
                mMeteor.call("eliminarNotificacion", new Object[]{idNotificacion});
                mMeteor.remove("dispatchdatas", documentID);
                return;

            }
            if(collectionName.equals("dataoperadors")){

                JSONObject data = new JSONObject(newValuesJson);

                String idNotificacion = data.getString("idNotificacion");
                String evento = data.getString("evento");

                // Unknown events are still passed to eliminarData.
                switch (evento) {
                    case "AvisoExistente":
                        onNewData(data);
                        break;
                    case "DiarioExistente":
                        onNewData(data);
                        break;
                    default:
                }

                Log.i("eliminarData::::", idNotificacion);

                mMeteor.call("eliminarData", new Object[]{idNotificacion});

                // Cleared for every dataoperadors document, whatever its event.
                SQLiteAdapter.recibiendo = false;
                Intent intent = new Intent("LOADING_RESULT_CLOSE");
                broadcaster.sendBroadcast(intent);
            }
            else if (!collectionName.equals("remotesIDs")) {
                Intent intent = new Intent("com.mastertool.services.LOADING_RESULT");
                intent.putExtra("com.mastertool.services.MSG", "Cerrar");
                broadcaster.sendBroadcast(intent);
            }
            if (collectionName.equals("remotesIDs")) {
                JSONObject data = new JSONObject(newValuesJson);
                String tipo = data.getString("tipo");
                String idlocal = data.getString("idlocal");
                String iddoc = data.getString("iddoc");
                String idremoto = data.getString("idremoto");

                // Each case acknowledges a sync of the local row identified by idlocal and removes
                // this remotesIDs document. An unlisted tipo matches no case, so the document is
                // not removed.
                switch (tipo) {
                    case "Correctivo":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values = new ContentValues();

                        values.put("modificado", "");

                        mySQLiteAdapter.sqLiteDatabase.update("avisos", values, "_id=?", new String[]{idlocal});

                        mMeteor.remove("remotesIDs", documentID);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "avisos");
                        break;
                    case "DiarioEstado":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String SQL_GET_ESTADO = "Select COALESCE(dia_observaciones_cambio, '') AS dia_observaciones_cambio From diario Where _id=? ";
                        Cursor cursor_estado = mySQLiteAdapter.sqLiteDatabase.rawQuery(SQL_GET_ESTADO ,new String[]{idlocal});
                        String ESTADO_CAMBIO = "";
                        // If no row has this _id the value stays "", and the update below then
                        // matches nothing.
                        if (cursor_estado.moveToFirst()) {
                            do {
                                ESTADO_CAMBIO = cursor_estado.getString(cursor_estado.getColumnIndex("dia_observaciones_cambio"));
                            } while (cursor_estado.moveToNext());
                        }

                        ContentValues values8 = new ContentValues();

                        // The row is marked unmodified only when no observations change is still
                        // pending, so it stays flagged until both the state and the observations
                        // changes are acknowledged. COALESCE turns a null column into "", so this
                        // comparison never sees null.
                        if (ESTADO_CAMBIO.equals("")) {
                            values8.put("modificado", "");
                        }
                        values8.put("dia_estado_cambio", "");

                        mySQLiteAdapter.sqLiteDatabase.update("diario", values8, "_id=?", new String[]{idlocal});

                        mMeteor.remove("remotesIDs", documentID);

                        Toast.makeText(getApplicationContext(), "Estado Preventivo, Recibido", Toast.LENGTH_SHORT).show();
                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "estado_diario");
                        break;
                    case "EquiposPreventivo":
                        setModificadoPorID("equipos_preventivo", "_id", idlocal);

                        mMeteor.remove("remotesIDs", documentID);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "equipos_preventivo");
                        break;
                    case "OperacionesPreventivo":
                        setModificadoPorID("opedia", "_id", idlocal);

                        mMeteor.remove("remotesIDs", documentID);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "opedia");
                        break;
                    case "GastosPreventivo":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values4 = new ContentValues();
                        // Unlike the mano de obra cases, idremoto is written here even when it is
                        // empty.
                        values4.put("idremoto", idremoto);

                        mySQLiteAdapter.sqLiteDatabase.update("gastos_preventivo", values4, "_id=?", new String[]{idlocal});

                        Intent intent2 = new Intent("REFRESH_MESSAGE_GASTOS");
                        intent2.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent2);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("gastos_preventivo", iddoc);

                        setModificadoPorID("gastos_preventivo", "_id", idlocal);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "gastos_preventivo");
                        break;
                    case "GastosCorrectivo":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values5 = new ContentValues();
                        values5.put("idremoto", idremoto);

                        mySQLiteAdapter.sqLiteDatabase.update("gastos_correctivo", values5, "_id=?", new String[]{idlocal});

                        Intent intent1 = new Intent("REFRESH_MESSAGE_GASTOS_CORRECTIVO");
                        intent1.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent1);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("gastos_correctivo", iddoc);

                        setModificadoPorID("gastos_correctivo", "_id", idlocal);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "gastos_correctivo");
                        break;
                    case "ManoObraCorrectivo":
                        // An empty idremoto leaves the local row's idremoto untouched. The
                        // refresh, the removals and the modificado reset below still run.
                        if (!idremoto.equals("")) {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            ContentValues values2 = new ContentValues();
                            values2.put("idremoto", idremoto);

                            mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_correctivo", values2, "_id=?", new String[]{idlocal});
                        }

                        Intent intent4 = new Intent("REFRESH_MESSAGE_MANO_DE_OBRA_CORRECTIVO");
                        intent4.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent4);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("mano_de_obra_correctivo", iddoc);

                        setModificadoPorID("mano_de_obra_correctivo", "_id", idlocal);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "mano_de_obra_correctivo");
                        break;
                    case "ManoObraPreventivo":
                        if (!idremoto.equals("")) {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            ContentValues values3 = new ContentValues();
                            values3.put("idremoto", idremoto);

                            mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_preventivo", values3, "_id=?", new String[]{idlocal});
                        }

                        Intent intent3 = new Intent("REFRESH_MESSAGE_MANO_DE_OBRA");
                        intent3.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent3);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("mano_de_obra_preventivo", iddoc);

                        setModificadoPorID("mano_de_obra_preventivo", "_id", idlocal);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "mano_de_obra_preventivo");
                        break;
                    case "Preventivo":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String SQL_GET_OBSERVACIONES = "Select COALESCE(dia_estado_cambio, '') AS dia_estado_cambio From diario Where _id=? ";
                        Cursor cursor_observaciones = mySQLiteAdapter.sqLiteDatabase.rawQuery(SQL_GET_OBSERVACIONES ,new String[]{idlocal});
                        String OBSERVACIONES_CAMBIO = "";
                        if (cursor_observaciones.moveToFirst()) {
                            do {
                                OBSERVACIONES_CAMBIO = cursor_observaciones.getString(cursor_observaciones.getColumnIndex("dia_estado_cambio"));
                            } while (cursor_observaciones.moveToNext());
                        }

                        ContentValues values7 = new ContentValues();

                        // This mirrors DiarioEstado. Modificado is cleared only when no state
                        // change is still pending for this diario row, and
                        // dia_observaciones_cambio is always cleared.
                        if (OBSERVACIONES_CAMBIO.equals("")) {
                            values7.put("modificado", "");
                        }

                        values7.put("dia_observaciones_cambio", "");

                        mySQLiteAdapter.sqLiteDatabase.update("diario", values7, "_id=?", new String[]{idlocal});

                        mMeteor.remove("remotesIDs", documentID);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "observaciones_diario");
                        break;
                    case "AvisoEstado":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String SQL_GET_OBSERVACIONES_CAMBIO = "Select COALESCE(avi_observaciones_cambio, '') AS avi_observaciones_cambio From avisos Where _id=? ";
                        Cursor cursor_observaciones_cambio = mySQLiteAdapter.sqLiteDatabase.rawQuery(SQL_GET_OBSERVACIONES_CAMBIO ,new String[]{idlocal});
                        String OBSERVACIONES_CAMBIO_AVISO = "";
                        if (cursor_observaciones_cambio.moveToFirst()) {
                            do {
                                OBSERVACIONES_CAMBIO_AVISO = cursor_observaciones_cambio.getString(cursor_observaciones_cambio.getColumnIndex("avi_observaciones_cambio"));
                            } while (cursor_observaciones_cambio.moveToNext());
                        }

                        ContentValues values9 = new ContentValues();

                        // The same rule applies to avisos. Modificado is cleared only when no
                        // observations change is still pending, and avi_estado_cambio is always
                        // cleared.
                        if (OBSERVACIONES_CAMBIO_AVISO.equals("")) {
                            values9.put("modificado", "");
                        }

                        values9.put("avi_estado_cambio", "");

                        mySQLiteAdapter.sqLiteDatabase.update("avisos", values9, "_id=?", new String[]{idlocal});

                        mMeteor.remove("remotesIDs", documentID);

                        Toast.makeText(getApplicationContext(), "Estado Correctivo, Recibido", Toast.LENGTH_SHORT).show();
                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "estado_aviso");
                        break;
                    case "AvisoEditar":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        // These fields are read for every AvisoEditar acknowledgement. A missing
                        // one throws before anything is deleted or acknowledged.
                        String ESTADO = data.getString("avi_estado");
                        String AVI_RESPONSABLE = data.getString("avi_responsable");
                        String AVI_DETECTOR = data.getString("avi_detector");
                        String AVI_CODIGO = data.getString("avi_codigo");

                        // FINALIZADO always drops the local aviso together with its mano de obra
                        // and gastos rows, keyed by avi_codigo, and records the code in
                        // offlineListCorrectivoFinalizado.
                        if (ESTADO.equals("FINALIZADO")) {
                            String AVI_CODIGO_FINALIZADO = data.getString("avi_codigo");

                            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{AVI_CODIGO_FINALIZADO});
                            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_FINALIZADO});
                            mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_FINALIZADO});

                            DOC = "Correctivo N°: " + AVI_CODIGO+", Fue Finalizado";
                            createNotification("Correctivo N°: " + AVI_CODIGO+", Fue Finalizado");

                            deleteAvisosFinalizadosEnviados(AVI_CODIGO_FINALIZADO);

                            HashMap<String, String> listado_avisos_finalizados_correctivos = new HashMap<>();
                            listado_avisos_finalizados_correctivos.put("idlocal", idlocal);
                            listado_avisos_finalizados_correctivos.put("avi_codigo", AVI_CODIGO_FINALIZADO);

                            SQLiteAdapter.offlineListCorrectivoFinalizado.add(listado_avisos_finalizados_correctivos);
                        }

                        // ASIGNADO and REABIERTA drop the local copy only when the responsable is
                        // another operator. PENDIENTE DE REVISION does so only when the detector
                        // is another operator.
                        if (ESTADO.equals("ASIGNADO")) {
                            if (!AVI_RESPONSABLE.equals(StaticVars.operador)) {
                                String AVI_CODIGO_ASIGNADO = data.getString("avi_codigo");

                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{AVI_CODIGO_ASIGNADO});
                                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_ASIGNADO});
                                mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_ASIGNADO});

                                DOC = "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE;
                                createNotification("Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE);

                                System.out.println("ASIGNADO::::" + "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE);
                            }
                        }

                        if (ESTADO.equals("PENDIENTE DE REVISION")) {
                            if (!AVI_DETECTOR.equals(StaticVars.operador)) {
                                String AVI_CODIGO_PENDIENTE_REVISION = data.getString("avi_codigo");

                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{AVI_CODIGO_PENDIENTE_REVISION});
                                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_PENDIENTE_REVISION});
                                mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_PENDIENTE_REVISION});

                                DOC = "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_DETECTOR;
                                createNotification("Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_DETECTOR);

                                System.out.println("PENDIENTE DE REVISION::::" + "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_DETECTOR);
                            }
                        }

                        if (ESTADO.equals("REABIERTA")) {
                            if (!AVI_RESPONSABLE.equals(StaticVars.operador)) {
                                String AVI_CODIGO_REABIERTA = data.getString("avi_codigo");

                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{AVI_CODIGO_REABIERTA});
                                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_REABIERTA});
                                mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_REABIERTA});

                                DOC = "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE;
                                createNotification("Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE);

                                System.out.println("REABIERTA::::" + "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE);
                            }
                        }

                        ContentValues values6 = new ContentValues();
                        values6.put("modificado", "");

                        // If the row with this _id was deleted by one of the branches above, this
                        // update matches no row and the acknowledgement below still runs.
                        mySQLiteAdapter.sqLiteDatabase.update("avisos", values6, "_id=?", new String[]{idlocal});

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("avisos", iddoc);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "avisoseditar");

                        // Only AvisoEditar clears the enviando flag and reports CONECTADO on the
                        // send result channel.
                        SQLiteAdapter.enviando = false;
                        Intent intent = new Intent("com.mastertool.backend.SendService.RESULT");
                        intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                        broadcaster.sendBroadcast(intent);
                        break;
                    case "editaAccionCorrectoraTexto":
                        Intent intent5 = new Intent("com.mastertool.backend.REFRESH_MESSAGE_ACCION_CORRECTORA");
                        intent5.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent5);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("avisos", iddoc);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "editaaccioncorrectoratexto");
                        break;
                    case "editaAccionCorrectora":
                        Intent intent6 = new Intent("com.mastertool.backend.REFRESH_MESSAGE_ACCION_CORRECTORA");
                        intent6.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent6);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("avisos", iddoc);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "editaaccioncorrectora");
                        break;
                    case "editaMotivoParada":
                        Intent intent7 = new Intent("com.mastertool.backend.REFRESH_MESSAGE_ACCION_CORRECTORA");
                        intent7.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent7);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("avisos", iddoc);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "editamotivoparada");
                        break;
                    case "cambioOperador":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String OPERADOR_ASIGNADO = data.getString("operadorAsignado");

                        // The local aviso is deleted by _id when it was handed to another
                        // operator. It is kept when it is assigned to the current one.
                        if (!OPERADOR_ASIGNADO.equals(StaticVars.operador)) {
                            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "_id=?", new String[]{idlocal});
                        }

                        mMeteor.remove("remotesIDs", documentID);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "cambioOperador");

                        // This assigns the Intent variable declared in the AvisoEditar case. A
                        // switch body is one scope in Java, so that declaration must stay above
                        // this case or this line no longer compiles.
                        intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        // Receivers must read this exact extra key, which differs from the key
                        // used by the other broadcasts in this method.
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);

                        // This also clears recibiendo, as the dataoperadors handler does.
                        SQLiteAdapter.recibiendo = false;
                        break;
                }
            }
        } catch (JSONException e) {
            // A missing required field ends handling of this document here. Any remove or server
            // call not yet made is skipped, so the document stays in its collection.
            e.printStackTrace();
        }
    }
}
