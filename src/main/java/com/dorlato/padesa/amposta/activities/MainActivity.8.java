package com.dorlato.padesa.amposta.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.services.GeoService;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for connection, send, loading and toast broadcasts while visible, starts GeoService, and
 * refreshes the local avisos tables from the server.
 */
public class MainActivity extends AppCompatActivity {
    private BroadcastReceiver receiver, receiverSend, receiverLoadingClose, receiverRefreshLAUNCH_TOAST;

    private SQLiteAdapter mySQLiteAdapter;

    private GeoService mGeoService;
    private ProgressDialog dialog;

    @Override
    public void onStart() {
        super.onStart();

        // One try covers all four registrations and the service start. A throw in any of them
        // silently skips everything after it.
        try {

            // Registered here and unregistered in onStop, so broadcasts reach this activity only
            // while it is visible.
            LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                    new IntentFilter("com.mastertool.backend.ConnectionService.RESULT")
            );
            LocalBroadcastManager.getInstance(this).registerReceiver((receiverSend),
                    new IntentFilter("com.mastertool.backend.SendService.RESULT")
            );
            LocalBroadcastManager.getInstance(this).registerReceiver((receiverLoadingClose),
                    new IntentFilter("com.mastertool.services.LOADING_RESULT")
            );
            LocalBroadcastManager.getInstance(this).registerReceiver((receiverRefreshLAUNCH_TOAST),
                    new IntentFilter("LAUNCH_TOAST")
            );

            startGeoService();

        } catch (Exception ex) {

        }
    }

    private void startGeoService() {
        try {
            mGeoService = new GeoService();
            Intent mServiceIntent = new Intent(getCtx(), mGeoService.getClass());
            // Starting is skipped when the service is already running, so repeated onStart calls
            // do not start it again.
            if (!isMyServiceRunning(mGeoService.getClass())) {
                startService(mServiceIntent);
                mGeoService.requestLocationUpdates();
            }
        } catch (Exception ex) {
            // Failures are only logged. The activity keeps running without location updates.
            Log.e("ERROR::::", ex.toString());
        }
    }

    @Override
    public void onStop(){
        // Must stay paired one to one with the registrations in onStart. Adding a receiver there
        // means unregistering it here too.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                receiverSend);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                receiverLoadingClose);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                receiverRefreshLAUNCH_TOAST);
        super.onStop();
    }

    /**
     * Sets modificado to "0" on each row of table_name whose column id equals that row map's value
     * under the same key. An empty list updates nothing. If an update throws, rows already updated
     * keep the new value and cancelNotification runs.
     */
    public void setModificado(String table_name, ArrayList<HashMap<String, String>> data, String id){
        try {
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            for (HashMap<String, String> map : data) {
                // valor is passed through String.valueOf. A map with no entry for id therefore
                // matches rows whose column holds the text "null", not rows with SQL NULL.
                String valor = map.get(id);
                ContentValues actualizacion = new ContentValues();
                actualizacion.put("modificado", "0");

                mySQLiteAdapter.sqLiteDatabase.update(table_name, actualizacion,  id + "=?", new String[]{String.valueOf(valor)});
            }

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            cancelNotification();
        }
    }

    /**
     * Shows a spinner and POSTs to index.php asking Sql2JSONAvisos for StaticVars.operador's
     * avisos. It then replaces the local avisos and conceptos with the response and continues with
     * the diario refresh.
     */
    private void GetDataAsyncTaskAvisosRefreshing(){
        try {

            dialog = new ProgressDialog(this,R.style.Theme_MyDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Cargando...");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialog.setIndeterminate(false);
            dialog.setMessage("Por Favor Espere");
            // The user can dismiss the spinner; dismissing it does not cancel the request, and the
            // response is still applied.
            dialog.setCancelable(true);
            dialog.show();

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            String query = "SELECT * from avisos Where avi_operario=?;";
            mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(StaticVars.operador)});

            String url = getString(R.string.link) + getString(R.string.servicepath) +"index.php";
            Log.w(getClass().getName(), url);

            StringRequest jreq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // When SQLiteAdapter.recibiendo is set, the response is discarded and the
                    // local avisos are left untouched, but the chain still moves on to the diario
                    // refresh.
                    boolean recibiendo = SQLiteAdapter.recibiendo;

                    if(recibiendo){
                        GetDataAsyncTaskDiarioRefreshing();
                    }
                    else{
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            // Both tables are emptied before parsing starts. A JSONException
                            // partway through leaves them holding only the rows inserted before
                            // it, because nothing is rolled back.
                            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "", null);
                            mySQLiteAdapter.sqLiteDatabase.delete("conceptos", null, null);

                            JSONArray m_jArry = new JSONArray(response);

                            for(int i=0; i< m_jArry.length() ; i++){
                                JSONObject obj = m_jArry.getJSONObject(i);

                                String avi_estado = obj.getString("avi_estado");
                                String avi_responsable = obj.getString("avi_responsable");
                                obj.getString("avi_operario");

                                // REALIZADO avisos are never stored. PENDIENTE DE REVISION avisos
                                // are skipped only when the current operador is their responsable;
                                // other operators' pending ones are kept.
                                if(!avi_estado.equals("REALIZADO")) {
                                    if(!(avi_estado.equals("PENDIENTE DE REVISION") && avi_responsable.equals(StaticVars.operador))) {
                                        ContentValues values = new ContentValues();
                                        values.put("avi_codigo", obj.getString("avi_codigo"));
                                        values.put("avi_nempresa", obj.getString("avi_nempresa"));
                                        values.put("avi_nedificio", obj.getString("avi_nedificio"));
                                        // avi_nins is always stored empty. No response field is
                                        // read for it.
                                        values.put("avi_nins", "");
                                        values.put("avi_nmaquina", obj.getString("avi_maquinan"));
                                        values.put("avi_serie", obj.getString("avi_serie"));
                                        values.put("avi_fecha", obj.getString("avi_fecha"));
                                        values.put("avi_llmador", obj.getString("avi_llamador"));
                                        values.put("avi_averia", obj.getString("avi_averia"));
                                        values.put("avi_urgencia", obj.getString("avi_tipourgencia"));
                                        values.put("avi_situacion", obj.getString("avi_situacion"));
                                        values.put("avi_nequipo", obj.getString("avi_maquinan"));
                                        values.put("avi_poblacion", obj.getString("avi_poblacion"));
                                        values.put("avi_domicilio", obj.getString("avi_domicilio"));
                                        values.put("avi_fechar", obj.getString("avi_fechar"));
                                        values.put("avi_reparado", obj.getString("avi_reparado"));
                                        values.put("avi_email", obj.getString("avi_email"));
                                        values.put("avi_operario", obj.getString("avi_operario"));
                                        values.put("avi_tipo", obj.getString("avi_tipotrabajo"));
                                        values.put("avi_estado", avi_estado);
                                        values.put("avi_fechap", obj.getString("avi_fechaplanificado"));
                                        values.put("avi_maqcodigoint", obj.getString("avi_maquinacodigoint"));
                                        values.put("avi_nestructura", obj.getString("avi_nestructura"));
                                        values.put("avi_visto", "0");
                                        values.put("avi_observaciones", obj.getString("avi_observaciones"));
                                        values.put("avi_tipo_departamento", obj.getString("avi_tipo_departamento"));
                                        values.put("avi_tipo_correctivo", obj.getString("avi_tipo_correctivo"));
                                        values.put("avi_tipo_ot", obj.getString("avi_tipo_ot"));
                                        values.put("avi_auditoria", obj.getString("avi_auditoria"));
                                        values.put("avi_categoria", obj.getString("avi_categoria"));
                                        values.put("avi_subtipoot", obj.getString("avi_subtipoot"));
                                        values.put("avi_descripcion", obj.getString("avi_descripcion"));
                                        values.put("avi_detector", obj.getString("avi_detector"));
                                        values.put("avi_departamento", obj.getString("avi_departamento"));
                                        values.put("avi_responsable", obj.getString("avi_responsable"));
                                        values.put("avi_coordinador", obj.getString("avi_coordinador"));
                                        values.put("avi_prioridad", obj.getString("avi_prioridad"));
                                        values.put("avi_fecha_planificacion", obj.getString("avi_fecha_planificacion"));
                                        values.put("avi_nro_ot", obj.getString("avi_nro_ot"));
                                        values.put("avi_tiempo", obj.getString("avi_tiempo"));

                                        // SQLiteDatabase.insert returns -1 on failure instead of
                                        // throwing. A rejected aviso row does not stop its
                                        // conceptos from being inserted.
                                        mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, values);

                                        // Conceptos are read only for avisos that passed the
                                        // filter above, so skipped avisos leave no rows in
                                        // conceptos, gastos_correctivo or mano_de_obra_correctivo.
                                        String avi_codigo = obj.getString("avi_codigo");
                                        String avi_operario = obj.getString("avi_operario");
                                        JSONArray conceptos = obj.getJSONArray("avi_conceptos");

                                        for (int j = 0; j < conceptos.length(); j++) {
                                            JSONObject concepto = conceptos.getJSONObject(j);

                                            ContentValues valuesConceptos = new ContentValues();
                                            // getString throws JSONException when a key is absent,
                                            // so one concepto missing par_tipo, or any other key
                                            // read here, ends the whole import loop.
                                            String tipo = concepto.getString("par_tipo");

                                            valuesConceptos.put("par_Alta", concepto.getString("par_Alta"));
                                            valuesConceptos.put("par_Empleado", concepto.getString("par_Empleado"));
                                            valuesConceptos.put("par_Fecha", concepto.getString("par_Fecha"));
                                            valuesConceptos.put("par_Hora", concepto.getString("par_Hora"));
                                            valuesConceptos.put("par_Minuto", concepto.getString("par_Minuto"));
                                            valuesConceptos.put("par_Empresa", concepto.getString("par_Empresa"));
                                            valuesConceptos.put("par_Edificio", concepto.getString("par_Edificio"));
                                            valuesConceptos.put("par_Instalacion", concepto.getString("par_Instalacion"));
                                            valuesConceptos.put("par_Aviso", concepto.getString("par_Aviso"));
                                            valuesConceptos.put("par_Diario", concepto.getString("par_Diario"));
                                            valuesConceptos.put("par_TipoHora", concepto.getString("par_TipoHora"));
                                            valuesConceptos.put("par_Maquina", concepto.getString("par_Maquina"));
                                            valuesConceptos.put("par_Serie", concepto.getString("par_Serie"));
                                            valuesConceptos.put("par_Pieza", concepto.getString("par_Pieza"));
                                            valuesConceptos.put("par_Actuaciones", concepto.getString("par_Actuaciones"));
                                            valuesConceptos.put("par_HH_Desde", concepto.getString("par_HH_Desde"));
                                            valuesConceptos.put("par_MM_Desde", concepto.getString("par_MM_Desde"));
                                            valuesConceptos.put("par_HH_Hasta", concepto.getString("par_HH_Hasta"));
                                            valuesConceptos.put("par_MM_Hasta", concepto.getString("par_MM_Hasta"));
                                            valuesConceptos.put("par_Horas", concepto.getString("par_Horas"));
                                            valuesConceptos.put("par_Actualizado", concepto.getString("par_Actualizado"));
                                            valuesConceptos.put("par_TipoIntervencion", concepto.getString("par_TipoIntervencion"));
                                            valuesConceptos.put("par_Observaciones", concepto.getString("par_Observaciones"));
                                            valuesConceptos.put("par_importe", concepto.getString("par_importe"));
                                            valuesConceptos.put("par_nombre", concepto.getString("par_nombre"));
                                            valuesConceptos.put("par_unidades", concepto.getString("par_unidades"));
                                            valuesConceptos.put("par_texto", concepto.getString("par_texto"));
                                            valuesConceptos.put("par_descuento", concepto.getString("par_descuento"));
                                            valuesConceptos.put("par_usuario", concepto.getString("par_usuario"));
                                            valuesConceptos.put("par_horausu", concepto.getString("par_horausu"));
                                            valuesConceptos.put("par_tipo", concepto.getString("par_tipo"));
                                            valuesConceptos.put("par_codint", concepto.getString("par_codint"));
                                            valuesConceptos.put("par_referencia", concepto.getString("par_referencia"));
                                            valuesConceptos.put("par_contrato", concepto.getString("par_contrato"));
                                            valuesConceptos.put("par_ordentrabajo", concepto.getString("par_ordentrabajo"));
                                            valuesConceptos.put("par_precioUnidad", concepto.getString("par_precioUnidad"));

                                            // Every concepto goes to conceptos first. GA and MO
                                            // conceptos are then copied again into their own
                                            // tables, linked by avi_codigo and avi_operario of the
                                            // parent aviso. idremoto keeps par_codint so the copy
                                            // can be matched back to the concepto.
                                            mySQLiteAdapter.sqLiteDatabase.insert("conceptos", null, valuesConceptos);

                                            //Agrego la informacion en las tablas gastos_correctivo y mano_de_obra correctivo
                                            if (tipo.equals("GA")) {
                                                ContentValues material = new ContentValues();
                                                String op_material = concepto.getString("par_texto");
                                                String op_precio = concepto.getString("par_precioUnidad");
                                                String op_unidades = concepto.getString("par_unidades");

                                                material.put("material", op_material);
                                                material.put("precio", op_precio);
                                                material.put("unidades", op_unidades);
                                                material.put("cod_correctivo", avi_codigo);
                                                material.put("operador", avi_operario);
                                                material.put("idremoto", concepto.getString("par_codint"));

                                                mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, material);
                                            }
                                            if (tipo.equals("MO")) {
                                                ContentValues mano = new ContentValues();

                                                String mo_usu = concepto.getString("par_Empleado");
                                                String mo_hor = concepto.getString("par_Fecha");
                                                // Builds the "desde" text by joining the hour and
                                                // minute fields with a colon, each passed through
                                                // agregarCeros with width 2. "hasta" below is built
                                                // the same way.
                                                String mo_desde = SQLiteAdapter.agregarCeros(concepto.getString("par_HH_Desde"), 2) + ":" + SQLiteAdapter.agregarCeros(concepto.getString("par_MM_Desde"), 2);
                                                String mo_hasta = SQLiteAdapter.agregarCeros(concepto.getString("par_HH_Hasta"), 2) + ":" + SQLiteAdapter.agregarCeros(concepto.getString("par_MM_Hasta"), 2);

                                                mano.put("usuario", mo_usu);
                                                mano.put("fecha", mo_hor);
                                                mano.put("desde", mo_desde);
                                                mano.put("hasta", mo_hasta);
                                                mano.put("cod_correctivo", avi_codigo);
                                                mano.put("operador", avi_operario);
                                                mano.put("idremoto", concepto.getString("par_codint"));

                                                mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, mano);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Every path ends in GetDataAsyncTaskDiarioRefreshing: a parsed response,
                        // a JSONException, the recibiendo branch and a network error. Remove any
                        // one of these calls and the refresh chain stops there.
                        GetDataAsyncTaskDiarioRefreshing();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                    GetDataAsyncTaskDiarioRefreshing();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as form fields. operario carries the same StaticVars.operador value
                    // that the response filter compares avi_responsable against.
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "1");
                    map.put("sync", "1"); // Params for service
                    map.put("web", "1"); // Params for service
                    map.put("operario", StaticVars.operador); // Params for service
                    map.put("function", "Sql2JSONAvisos");
                    return map;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };
            // A new queue is created on each call, and the request is sent from it without waiting
            // for any earlier refresh.
            RequestQueue MyRequestQueue = Volley.newRequestQueue(MainActivity.this);
            MyRequestQueue.add(jreq);

        }catch (Exception ex){
            Log.e("Error: ", ex.toString());
        }
    }



}
