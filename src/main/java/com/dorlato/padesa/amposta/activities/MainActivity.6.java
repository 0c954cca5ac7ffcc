package com.dorlato.padesa.amposta.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the sync chain: avisos, then diario, then GetDataAsyncTaskOpedia. Each step skips its
 * download when the operario already has local rows. It hands over to the next step on success, on
 * skip, on a parse error and on a network error.
 */
public class MainActivity extends AppCompatActivity {

    // Global Variables
    private SQLiteAdapter mySQLiteAdapter;
    private ProgressDialog dialog;
    /**
     * Filled only when a diario response is parsed; otherwise it keeps its previous value, which
     * is null until then.
     */
    private String[] codigosDiario;

    /**
     * First step of the chain. Shows the progress dialog, then downloads the operario's avisos
     * with their conceptos unless any are already stored locally. Every path except an exception
     * before queuing continues with GetDataAsyncTaskDiario.
     */
    private void GetDataAsyncTaskAvisos() {

        // Any failure before the request is queued is caught below and ends the chain there; the
        // diario step is not started.
        try {
            // Progress Bar on Window
            dialog = new ProgressDialog(this, R.style.Theme_MyDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Cargando...");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialog.setIndeterminate(false);
            dialog.setMessage("Por Favor Espere");
            // Cancelling only closes the dialog. No cancel listener is set, so the requests and
            // writes carry on.
            dialog.setCancelable(true);
            dialog.show();

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            String selectquery = "SELECT * from avisos Where avi_operario=?;";

            // String.valueOf turns a null operador into the text "null", so rawQuery gets a
            // non-null argument and matches that text literally.
            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectquery, new String[]{String.valueOf(StaticVars.operador)});

            // Avisos already stored locally: skip the download and go on with the diario
            if (cursor.getCount() > 0) {
                GetDataAsyncTaskDiario();
                return;
            }

            // Both steps post to the same index.php; the function parameter names the server
            // routine to run.
            final String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
            Log.w(getClass().getName(), url);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The field is read when the response arrives, so this checks
                            // whichever adapter was assigned last. While recibiendo is set, the
                            // response is discarded and the chain still moves on.
                            if (mySQLiteAdapter.recibiendo) {
                                GetDataAsyncTaskDiario();
                                return;
                            }

                            // Only JSONException is caught here. Any other exception thrown while
                            // writing leaves onResponse before GetDataAsyncTaskDiario is reached,
                            // and the chain stops. A missing key in any item throws from getString
                            // and ends the loop, keeping the rows already inserted.
                            try {

                                // A fresh adapter is opened for the writes and replaces the one
                                // held in the field.
                                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                mySQLiteAdapter.openToWrite();
                                // Only avisos whose avi_guardado_en_app is '1' survive the
                                // refresh. Rows where that column is NULL survive too, because
                                // NULL <> '1' is not true in SQL.
                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_guardado_en_app<>'1'", null);
                                // Clears every concepto, not only those of avisos. The diario step
                                // appends to the same table without clearing it.
                                mySQLiteAdapter.sqLiteDatabase.delete("conceptos", null, null);
                                // Parsing comes after the deletes and nothing runs in a
                                // transaction. A response that is not a JSON array therefore
                                // leaves avisos and conceptos cleared, with nothing new inserted.
                                JSONArray jsonArray = new JSONArray(response);

                                // Insert data
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String avisoEstado = jsonObject.getString("avi_estado");
                                    String avisoResponsable = jsonObject.getString("avi_responsable");
                                    jsonObject.getString("avi_operario");

                                    // REALIZADO avisos are never stored. PENDIENTE DE REVISION
                                    // ones are dropped only when avi_responsable equals
                                    // StaticVars.operador; with another responsable they are kept.
                                    // A dropped aviso also loses its conceptos, since they are
                                    // read inside this block.
                                    if (!avisoEstado.equals("REALIZADO") && (!avisoEstado.equals("PENDIENTE DE REVISION") || !avisoResponsable.equals(StaticVars.operador))) {
                                        ContentValues values = new ContentValues();

                                        values.put("avi_codigo", jsonObject.getString("avi_codigo"));
                                        values.put("avi_nempresa", jsonObject.getString("avi_nempresa"));
                                        values.put("avi_nedificio", jsonObject.getString("avi_nedificio"));
                                        // avi_nins is always stored empty; the response is not
                                        // read for it.
                                        values.put("avi_nins", "");
                                        // avi_nmaquina and avi_nequipo are both filled from
                                        // avi_maquinan. Several columns differ from their JSON
                                        // keys, such as avi_llmador from avi_llamador,
                                        // avi_urgencia from avi_tipourgencia and avi_fechap from
                                        // avi_fechaplanificado; both names matter when renaming.
                                        values.put("avi_nmaquina", jsonObject.getString("avi_maquinan"));
                                        values.put("avi_serie", jsonObject.getString("avi_serie"));
                                        values.put("avi_fecha", jsonObject.getString("avi_fecha"));
                                        values.put("avi_llmador", jsonObject.getString("avi_llamador"));
                                        values.put("avi_averia", jsonObject.getString("avi_averia"));
                                        values.put("avi_urgencia", jsonObject.getString("avi_tipourgencia"));
                                        values.put("avi_situacion", jsonObject.getString("avi_situacion"));
                                        values.put("avi_nequipo", jsonObject.getString("avi_maquinan"));
                                        values.put("avi_poblacion", jsonObject.getString("avi_poblacion"));
                                        values.put("avi_domicilio", jsonObject.getString("avi_domicilio"));
                                        values.put("avi_fechar", jsonObject.getString("avi_fechar"));
                                        values.put("avi_reparado", jsonObject.getString("avi_reparado"));
                                        values.put("avi_email", jsonObject.getString("avi_email"));
                                        values.put("avi_operario", jsonObject.getString("avi_operario"));
                                        values.put("avi_tipo", jsonObject.getString("avi_tipotrabajo"));
                                        values.put("avi_estado", avisoEstado);
                                        values.put("avi_fechap", jsonObject.getString("avi_fechaplanificado"));
                                        values.put("avi_maqcodigoint", jsonObject.getString("avi_maquinacodigoint"));
                                        values.put("avi_nestructura", jsonObject.getString("avi_nestructura"));
                                        // Every downloaded aviso starts with avi_visto set to "0".
                                        values.put("avi_visto", "0");
                                        values.put("avi_observaciones", jsonObject.getString("avi_observaciones"));
                                        values.put("avi_tipo_departamento", jsonObject.getString("avi_tipo_departamento"));
                                        values.put("avi_tipo_correctivo", jsonObject.getString("avi_tipo_correctivo"));
                                        values.put("avi_tipo_ot", jsonObject.getString("avi_tipo_ot"));
                                        values.put("avi_auditoria", jsonObject.getString("avi_auditoria"));
                                        values.put("avi_categoria", jsonObject.getString("avi_categoria"));
                                        values.put("avi_subtipoot", jsonObject.getString("avi_subtipoot"));
                                        values.put("avi_descripcion", jsonObject.getString("avi_descripcion"));
                                        values.put("avi_detector", jsonObject.getString("avi_detector"));
                                        values.put("avi_departamento", jsonObject.getString("avi_departamento"));
                                        values.put("avi_responsable", jsonObject.getString("avi_responsable"));
                                        values.put("avi_coordinador", jsonObject.getString("avi_coordinador"));
                                        values.put("avi_prioridad", jsonObject.getString("avi_prioridad"));
                                        values.put("avi_fecha_planificacion", jsonObject.getString("avi_fecha_planificacion"));
                                        values.put("avi_nro_ot", jsonObject.getString("avi_nro_ot"));
                                        values.put("avi_tiempo", jsonObject.getString("avi_tiempo"));

                                        // The insert result is not checked. A row SQLite refuses
                                        // does not stop the loop, and its conceptos are still
                                        // stored.
                                        mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, values);

                                        // The aviso's own code and operario tag every gasto and
                                        // mano de obra row below, linking them to this aviso
                                        // through cod_correctivo.
                                        String nro_pp = jsonObject.getString("avi_codigo");
                                        String par_operario = jsonObject.getString("avi_operario");

                                        // Throws when avi_conceptos is missing, after the aviso
                                        // row itself was already inserted.
                                        JSONArray ja_conceptos = jsonObject.getJSONArray("avi_conceptos");

                                        for (int l = 0; l < ja_conceptos.length(); l++) {

                                            JSONObject jo = ja_conceptos.getJSONObject(l);

                                            ContentValues v = new ContentValues();

                                            String tipo = jo.getString("par_tipo");

                                            v.put("par_Alta", jo.getString("par_Alta"));
                                            v.put("par_Empleado", jo.getString("par_Empleado"));
                                            v.put("par_Fecha", jo.getString("par_Fecha"));
                                            v.put("par_Hora", jo.getString("par_Hora"));
                                            v.put("par_Minuto", jo.getString("par_Minuto"));
                                            v.put("par_Empresa", jo.getString("par_Empresa"));
                                            v.put("par_Edificio", jo.getString("par_Edificio"));
                                            v.put("par_Instalacion", jo.getString("par_Instalacion"));
                                            v.put("par_Aviso", jo.getString("par_Aviso"));
                                            v.put("par_Diario", jo.getString("par_Diario"));
                                            v.put("par_TipoHora", jo.getString("par_TipoHora"));
                                            v.put("par_Maquina", jo.getString("par_Maquina"));
                                            v.put("par_Serie", jo.getString("par_Serie"));
                                            v.put("par_Pieza", jo.getString("par_Pieza"));
                                            v.put("par_Actuaciones", jo.getString("par_Actuaciones"));
                                            v.put("par_HH_Desde", jo.getString("par_HH_Desde"));
                                            v.put("par_MM_Desde", jo.getString("par_MM_Desde"));
                                            v.put("par_HH_Hasta", jo.getString("par_HH_Hasta"));
                                            v.put("par_MM_Hasta", jo.getString("par_MM_Hasta"));
                                            v.put("par_Horas", jo.getString("par_Horas"));
                                            v.put("par_Actualizado", jo.getString("par_Actualizado"));
                                            v.put("par_TipoIntervencion", jo.getString("par_TipoIntervencion"));
                                            v.put("par_Observaciones", jo.getString("par_Observaciones"));
                                            v.put("par_importe", jo.getString("par_importe"));
                                            v.put("par_nombre", jo.getString("par_nombre"));
                                            v.put("par_unidades", jo.getString("par_unidades"));
                                            v.put("par_texto", jo.getString("par_texto"));
                                            v.put("par_descuento", jo.getString("par_descuento"));
                                            v.put("par_usuario", jo.getString("par_usuario"));
                                            v.put("par_horausu", jo.getString("par_horausu"));
                                            v.put("par_tipo", jo.getString("par_tipo"));
                                            v.put("par_codint", jo.getString("par_codint"));
                                            v.put("par_referencia", jo.getString("par_referencia"));
                                            v.put("par_contrato", jo.getString("par_contrato"));
                                            v.put("par_ordentrabajo", jo.getString("par_ordentrabajo"));
                                            v.put("par_precioUnidad", jo.getString("par_precioUnidad"));

                                            // Every concepto is stored here; GA and MO ones are
                                            // also copied into their own tables below.
                                            mySQLiteAdapter.sqLiteDatabase.insert("conceptos", null, v);

                                            // GA conceptos become gastos_correctivo rows, with
                                            // par_codint kept as idremoto.
                                            if (tipo.equals("GA")) {

                                                ContentValues jg = new ContentValues();

                                                String material = jo.getString("par_texto");
                                                String precio = jo.getString("par_precioUnidad");
                                                String unidades = jo.getString("par_unidades");

                                                jg.put("material", material);
                                                jg.put("precio", precio);
                                                jg.put("unidades", unidades);
                                                jg.put("cod_correctivo", nro_pp);
                                                jg.put("operador", par_operario);
                                                jg.put("idremoto", jo.getString("par_codint"));

                                                mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, jg);
                                            }

                                            // MO conceptos become mano_de_obra_correctivo rows.
                                            // Their desde and hasta are stored as
                                            // "<hour>:<minute>", built from the agregarCeros
                                            // results.
                                            if (tipo.equals("MO")) {
                                                ContentValues json = new ContentValues();

                                                String par_Empleado = jo.getString("par_Empleado");
                                                String par_Fecha = jo.getString("par_Fecha");
                                                String par_HH_Desde = mySQLiteAdapter.agregarCeros(jo.getString("par_HH_Desde"), 2);
                                                String par_MM_Desde = mySQLiteAdapter.agregarCeros(jo.getString("par_MM_Desde"), 2);
                                                String par_HH_Hasta = mySQLiteAdapter.agregarCeros(jo.getString("par_HH_Hasta"), 2);
                                                String par_MM_Hasta = mySQLiteAdapter.agregarCeros(jo.getString("par_MM_Hasta"), 2);

                                                String desde = par_HH_Desde + ":" + par_MM_Desde;
                                                String hasta = par_HH_Hasta + ":" + par_MM_Hasta;


                                                json.put("usuario", par_Empleado);
                                                json.put("fecha", par_Fecha);
                                                json.put("desde", desde);
                                                json.put("hasta", hasta);
                                                json.put("cod_correctivo", nro_pp);
                                                json.put("operador", par_operario);
                                                json.put("idremoto", jo.getString("par_codint"));


                                                mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, json);
                                            }

                                        }
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached after a full import and also after a JSONException, so the
                            // next step runs even with a partial import.
                            GetDataAsyncTaskDiario();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", error.toString());
                            // A network or server error still moves on to the diario, leaving the
                            // local avisos as they were.
                            GetDataAsyncTaskDiario();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as form fields: operario carries StaticVars.operador, function names
                    // the routine, and action, sync and web are fixed at "1".
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("action", "1");
                    hashMap.put("sync", "1");
                    hashMap.put("web", "1");
                    hashMap.put("operario", StaticVars.operador);
                    hashMap.put("function", "Sql2JSONAvisos");
                    return hashMap;
                }

                // Returns the Volley default unchanged, so the params go as a form-encoded body.
                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };

            // Each call creates and starts its own request queue. Volley delivers responses on the
            // main thread, so the database writes in the listeners run there.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Second step: downloads the operario's diario with its conceptos unless any are stored
     * locally, then continues with GetDataAsyncTaskOpedia. There is no try around the opening
     * query, so a failure there propagates to the caller.
     */
    private void GetDataAsyncTaskDiario() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String selectquery = "SELECT * from diario Where dia_operario=?;";

        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectquery, new String[]{String.valueOf(StaticVars.operador)});

        // Diario already stored locally: skip the download and go on with the next step
        if (cursor.getCount() > 0) {
            GetDataAsyncTaskOpedia();
            return;
        }

        final String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // As in the avisos step, a set recibiendo flag discards the response and
                        // moves on.
                        if (mySQLiteAdapter.recibiendo) {
                            GetDataAsyncTaskOpedia();
                            return;
                        }

                        // Both JSONException and any other exception are caught below, so this
                        // step always reaches GetDataAsyncTaskOpedia, unlike the avisos step.
                        try {

                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // Deletes diario rows of every operario, while the check above only
                            // looked at this operario's rows. No rows are kept back here, unlike
                            // avisos.
                            mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);
                            // As with avisos, a response that is not a JSON array leaves diario
                            // empty.
                            JSONArray jsonArray = new JSONArray(response);

                            // Insert data
                            codigosDiario = new String[jsonArray.length()];

                            // codigosDiario has one slot per item; slots after a failing item stay
                            // null.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                ContentValues values = new ContentValues();

                                // Unlike avisos, every diario item is stored, whatever its estado.
                                values.put("dia_codigo", jsonObject.getString("dia_codigo"));
                                values.put("dia_nempresa", jsonObject.getString("dia_nempresa"));
                                values.put("dia_nedificio", jsonObject.getString("dia_nedificio"));
                                values.put("dia_estructura", jsonObject.getString("dia_estructura"));
                                values.put("dia_fecha", jsonObject.getString("dia_fecha"));
                                values.put("dia_fechar", jsonObject.getString("dia_fechar"));
                                values.put("dia_operario", jsonObject.getString("dia_operario"));
                                values.put("dia_observaciones", jsonObject.getString("dia_observaciones"));
                                values.put("dia_operacion", jsonObject.getString("dia_operacion"));
                                values.put("dia_estado", jsonObject.getString("dia_estado"));
                                values.put("dia_visto", "0");

                                mySQLiteAdapter.sqLiteDatabase.insert("diario", null, values);

                                String nro_pp = jsonObject.getString("dia_codigo");
                                String par_operario = jsonObject.getString("dia_operario");
                                JSONArray ja_conceptos = jsonObject.getJSONArray("dia_conceptos");

                                for (int l = 0; l < ja_conceptos.length(); l++) {

                                    JSONObject jo = ja_conceptos.getJSONObject(l);

                                    ContentValues v = new ContentValues();

                                    String tipo = jo.getString("par_tipo");

                                    v.put("par_Alta", jo.getString("par_Alta"));
                                    v.put("par_Empleado", jo.getString("par_Empleado"));
                                    v.put("par_Fecha", jo.getString("par_Fecha"));
                                    v.put("par_Hora", jo.getString("par_Hora"));
                                    v.put("par_Minuto", jo.getString("par_Minuto"));
                                    v.put("par_Empresa", jo.getString("par_Empresa"));
                                    v.put("par_Edificio", jo.getString("par_Edificio"));
                                    v.put("par_Instalacion", jo.getString("par_Instalacion"));
                                    v.put("par_Aviso", jo.getString("par_Aviso"));
                                    v.put("par_Diario", jo.getString("par_Diario"));
                                    v.put("par_TipoHora", jo.getString("par_TipoHora"));
                                    v.put("par_Maquina", jo.getString("par_Maquina"));
                                    v.put("par_Serie", jo.getString("par_Serie"));
                                    v.put("par_Pieza", jo.getString("par_Pieza"));
                                    v.put("par_Actuaciones", jo.getString("par_Actuaciones"));
                                    v.put("par_HH_Desde", jo.getString("par_HH_Desde"));
                                    v.put("par_MM_Desde", jo.getString("par_MM_Desde"));
                                    v.put("par_HH_Hasta", jo.getString("par_HH_Hasta"));
                                    v.put("par_MM_Hasta", jo.getString("par_MM_Hasta"));
                                    v.put("par_Horas", jo.getString("par_Horas"));
                                    v.put("par_Actualizado", jo.getString("par_Actualizado"));
                                    v.put("par_TipoIntervencion", jo.getString("par_TipoIntervencion"));
                                    v.put("par_Observaciones", jo.getString("par_Observaciones"));
                                    v.put("par_importe", jo.getString("par_importe"));
                                    v.put("par_nombre", jo.getString("par_nombre"));
                                    v.put("par_unidades", jo.getString("par_unidades"));
                                    v.put("par_texto", jo.getString("par_texto"));
                                    v.put("par_descuento", jo.getString("par_descuento"));
                                    v.put("par_usuario", jo.getString("par_usuario"));
                                    v.put("par_horausu", jo.getString("par_horausu"));
                                    v.put("par_tipo", jo.getString("par_tipo"));
                                    v.put("par_codint", jo.getString("par_codint"));
                                    v.put("par_referencia", jo.getString("par_referencia"));
                                    v.put("par_contrato", jo.getString("par_contrato"));
                                    v.put("par_ordentrabajo", jo.getString("par_ordentrabajo"));
                                    v.put("par_precioUnidad", jo.getString("par_precioUnidad"));

                                    // conceptos is not cleared in this step, so these rows are
                                    // appended to those written by the avisos step.
                                    mySQLiteAdapter.sqLiteDatabase.insert("conceptos", null, v);

                                    if (tipo.equals("GA")) {

                                        ContentValues jg = new ContentValues();

                                        String material = jo.getString("par_texto");
                                        String precio = jo.getString("par_precioUnidad");
                                        String unidades = jo.getString("par_unidades");

                                        jg.put("material", material);
                                        jg.put("precio", precio);
                                        jg.put("unidades", unidades);
                                        // Diario expenses link through cod_preventivo and go to
                                        // the preventivo tables, not the correctivo ones.
                                        jg.put("cod_preventivo", nro_pp);
                                        jg.put("operador", par_operario);
                                        jg.put("idremoto", jo.getString("par_codint"));

                                        mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo", null, jg);
                                    }

                                    if (tipo.equals("MO")) {
                                        ContentValues json = new ContentValues();

                                        String par_Empleado = jo.getString("par_Empleado");
                                        String par_Fecha = jo.getString("par_Fecha");
                                        String par_HH_Desde = mySQLiteAdapter.agregarCeros(jo.getString("par_HH_Desde"), 2);
                                        String par_MM_Desde = mySQLiteAdapter.agregarCeros(jo.getString("par_MM_Desde"), 2);
                                        String par_HH_Hasta = mySQLiteAdapter.agregarCeros(jo.getString("par_HH_Hasta"), 2);
                                        String par_MM_Hasta = mySQLiteAdapter.agregarCeros(jo.getString("par_MM_Hasta"), 2);

                                        String desde = par_HH_Desde + ":" + par_MM_Desde;
                                        String hasta = par_HH_Hasta + ":" + par_MM_Hasta;


                                        json.put("usuario", par_Empleado);
                                        json.put("fecha", par_Fecha);
                                        json.put("desde", desde);
                                        json.put("hasta", hasta);
                                        json.put("cod_preventivo", nro_pp);
                                        json.put("operador", par_operario);
                                        json.put("idremoto", jo.getString("par_codint"));


                                        mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_preventivo", null, json);
                                    }

                                }

                                // Stored wrapped in single quotes: code 123 becomes '123'. Set
                                // only after the item's conceptos are stored, so an item that
                                // fails midway keeps its diario row but leaves its slot empty.
                                codigosDiario[i] = "'" + nro_pp + "'";

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GetDataAsyncTaskOpedia();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        // A network or server error moves on without touching the local diario.
                        GetDataAsyncTaskOpedia();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("action", "1");
                hashMap.put("sync", "1");
                hashMap.put("web", "1");
                hashMap.put("operario", StaticVars.operador);
                hashMap.put("function", "Sql2JSONDiario");
                return hashMap;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

}
