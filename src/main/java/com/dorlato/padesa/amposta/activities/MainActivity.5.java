package com.dorlato.padesa.amposta.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Pushes rows flagged modificado='1' to the linkApiNode endpoint in a fixed chain: opedia, then
 * diario, then avisos. Each step starts the next on success, on error and when it has no rows, so
 * the avisos step always runs and closes dialogSend.
 */
public class MainActivity extends AppCompatActivity {


    private SQLiteAdapter mySQLiteAdapter;
    ArrayList<HashMap<String, String>> offlineList;
    private ProgressDialog dialogSend;
    boolean borrarAviso = false;
    private LocalBroadcastManager broadcaster;


    /**
     * First link of the chain. It posts opedia rows under the key "OperacionesPreventivo", then
     * always moves on to SendDataAsyncTaskPreventivo.
     */
    private void SendDataAsyncTaskOperacionesPreventivo() {
        //if first cursor is empty can call SendDataAsyncTask
        offlineList = new ArrayList<>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from opedia Where modificado='1';", null);
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> userMap = new HashMap<String, String>();

                userMap.put("opd_diario", cursor.getString(cursor.getColumnIndex("opd_diario")));
                userMap.put("opd_codmaquina", cursor.getString(cursor.getColumnIndex("opd_codmaquina")));
                userMap.put("opd_operacion", cursor.getString(cursor.getColumnIndex("opd_operacion")));
                userMap.put("opd_resultado", cursor.getString(cursor.getColumnIndex("opd_resultado")));


                String resultadon = cursor.getString(cursor.getColumnIndex("opd_resultadon"));

                // An empty opd_resultadon is sent as "0". Any other value, for example "3.5", is
                // passed through unchanged.
                if (resultadon.equals("")) {
                    resultadon="0";
                }

                userMap.put("opd_resultadon", resultadon);


                offlineList.add(userMap);

            } while (cursor.moveToNext());

            String url = this.getString(R.string.linkApiNode);
            Log.w(this.getClass().getName(), url);


            final StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {


                            try {
                                SendDataAsyncTaskPreventivo();
                                setModificado("opedia", offlineList, "opd_diario");

                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed post still continues the chain. The rows keep
                            // modificado='1' because setModificado is called only on success.
                            Log.d("Error.Response", error.toString());

                            showError(error.toString());


                            SendDataAsyncTaskPreventivo();

                        }

                    }

            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    HashMap<String, ArrayList<HashMap<String, String>>> map = new HashMap<>();
                    map.put("OperacionesPreventivo", offlineList);

                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();


                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONOperacionesPreventivo");
                    params.put("arreglo", gson.toJson(map));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };
            // A new queue is created on every call rather than shared between the steps.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(postRequest);
        } else SendDataAsyncTaskPreventivo();
    }



    /**
     * Second link: posts diario rows under "Preventivo" with function Sql2JSONPreventivo, then
     * always continues to SendDataAsyncTaskCorrectivo.
     */
    private void SendDataAsyncTaskPreventivo() {
        //if first cursor is empty can call SendDataAsyncTask
        offlineList = new ArrayList<>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from diario Where modificado='1';", null);
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> userMap = new HashMap<String, String>();
                userMap.put("dia_codigo", cursor.getString(cursor.getColumnIndex("dia_codigo")));
                userMap.put("dia_observaciones", cursor.getString(cursor.getColumnIndex("dia_observaciones")));
                userMap.put("dia_estado", cursor.getString(cursor.getColumnIndex("dia_estado")));
                userMap.put("dia_fechar", cursor.getString(cursor.getColumnIndex("dia_fechar")));

                offlineList.add(userMap);

            } while (cursor.moveToNext());

            String url = this.getString(R.string.linkApiNode);
            Log.w(this.getClass().getName(), url);


            final StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {


                            try {
                                SendDataAsyncTaskCorrectivo();
                                setModificado("diario", offlineList, "dia_codigo");

                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", error.toString());

                            showError(error.toString());


                            SendDataAsyncTaskCorrectivo();

                        }

                    }

            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    HashMap<String, ArrayList<HashMap<String, String>>> map = new HashMap<>();
                    map.put("Preventivo", offlineList);

                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();


                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONPreventivo");
                    params.put("arreglo", gson.toJson(map));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(postRequest);
        } else SendDataAsyncTaskCorrectivo();
    }

    /**
     * Last link. Every path here ends by clearing SQLiteAdapter.enviando and dismissing
     * dialogSend, so dialogSend must already be assigned before the chain starts.
     */
    private void SendDataAsyncTaskCorrectivo() {
        // if cursor isn't empty can call asynctask
        offlineList = new ArrayList<>();


        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from avisos Where modificado='1';", null);
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> userMap = new HashMap<String, String>();
                userMap.put("avi_codigo", cursor.getString(cursor.getColumnIndex("avi_codigo")));
                userMap.put("avi_observaciones", cursor.getString(cursor.getColumnIndex("avi_observaciones")));
                userMap.put("avi_estado", cursor.getString(cursor.getColumnIndex("avi_estado")));
                userMap.put("avi_fechar", cursor.getString(cursor.getColumnIndex("avi_fechar")));
                // avi_Empresa and avi_empresan both carry avi_nempresa. The same pairing applies
                // to edificio (avi_nedificio) and to equipo and maquinan (avi_nmaquina).
                userMap.put("avi_Empresa", cursor.getString(cursor.getColumnIndex("avi_nempresa")));
                userMap.put("avi_Edificio", cursor.getString(cursor.getColumnIndex("avi_nedificio")));
                userMap.put("avi_email", cursor.getString(cursor.getColumnIndex("avi_email")));
                userMap.put("avi_empresan", cursor.getString(cursor.getColumnIndex("avi_nempresa")));
                userMap.put("avi_edificion", cursor.getString(cursor.getColumnIndex("avi_nedificio")));
                userMap.put("avi_estructura", cursor.getString(cursor.getColumnIndex("avi_nestructura")));
                userMap.put("avi_equipo", cursor.getString(cursor.getColumnIndex("avi_nmaquina")));
                userMap.put("avi_maquinan", cursor.getString(cursor.getColumnIndex("avi_nmaquina")));
                userMap.put("avi_tipo_departamento", cursor.getString(cursor.getColumnIndex("avi_tipo_departamento")));
                userMap.put("avi_tipo_correctivo", cursor.getString(cursor.getColumnIndex("avi_tipo_correctivo")));
                userMap.put("avi_tipo_ot", cursor.getString(cursor.getColumnIndex("avi_tipo_ot")));
                userMap.put("avi_auditoria", cursor.getString(cursor.getColumnIndex("avi_auditoria")));
                userMap.put("avi_categoria", cursor.getString(cursor.getColumnIndex("avi_categoria")));
                userMap.put("avi_subtipoot", cursor.getString(cursor.getColumnIndex("avi_subtipoot")));
                userMap.put("avi_descripcion", cursor.getString(cursor.getColumnIndex("avi_descripcion")));
                userMap.put("avi_detector", cursor.getString(cursor.getColumnIndex("avi_detector")));
                userMap.put("avi_departamento", cursor.getString(cursor.getColumnIndex("avi_departamento")));
                userMap.put("avi_responsable", cursor.getString(cursor.getColumnIndex("avi_responsable")));
                userMap.put("avi_coordinador", cursor.getString(cursor.getColumnIndex("avi_coordinador")));
                userMap.put("avi_prioridad", cursor.getString(cursor.getColumnIndex("avi_prioridad")));
                userMap.put("avi_fecha_planificacion", cursor.getString(cursor.getColumnIndex("avi_fecha_planificacion")));
                userMap.put("avi_nro_ot", cursor.getString(cursor.getColumnIndex("avi_nro_ot")));
                userMap.put("avi_averia", cursor.getString(cursor.getColumnIndex("avi_averia")));
                userMap.put("avi_tiempo", cursor.getString(cursor.getColumnIndex("avi_tiempo")));
                String responsable = cursor.getString(cursor.getColumnIndex("avi_responsable"));
                String detector = cursor.getString(cursor.getColumnIndex("avi_detector"));
                // One row is enough: if any row's detector differs from StaticVars.responsable
                // while SQLiteAdapter.salirDetalle is set, the whole batch takes the delete path
                // after a successful post.
                if (!detector.equals(StaticVars.responsable) && SQLiteAdapter.salirDetalle){
                    borrarAviso=true;
                }
                offlineList.add(userMap);
                // The flag stays true from the first row until the response, the error handler or
                // the empty branch below sets it back to false.
                SQLiteAdapter.enviando=true;
            } while (cursor.moveToNext());

            String url = this.getString(R.string.linkApiNode);
            Log.w(this.getClass().getName(), url);


            final StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            try {

                                // On success, every posted row raises a notification, and rows
                                // whose avi_estado is "FINALIZADO" are deleted locally before
                                // setModificado runs on the same list.
                                if (borrarAviso){

                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();


                                    for (HashMap<String, String> avico: offlineList) {
                                        final String estado = avico.get("avi_estado");
                                        // The notification shows the avi_responsable value, read
                                        // here into codigoAviso.
                                        final String codigoAviso = avico.get("avi_responsable");
                                        String responsable = avico.get("avi_detector");
                                        String codigo = avico.get("avi_codigo");
                                        createNotification("Correctivo N°: "+codigo+
                                                ", Fue Enviado al Operador: "+ codigoAviso );
                                        if (estado.equals("FINALIZADO")){
                                            String codigoAvi = avico.get("avi_codigo");
                                            if (estado.equals("FINALIZADO")) {
                                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?",
                                                        new String[]{String.valueOf(codigoAvi)});
                                            }
                                        }
                                    }
                                }

                                setModificado("avisos", offlineList, "avi_codigo");
                                SQLiteAdapter.enviando = false;
                                dialogSend.dismiss();

                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", error.toString());

                            // On error no aviso is deleted or unflagged, so the same rows are sent
                            // again on the next run.
                            showError(error.toString());
                            SQLiteAdapter.enviando = false;
                            dialogSend.dismiss();
                        }

                    }

        )   {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    HashMap<String, ArrayList<HashMap<String, String>>> map = new HashMap<>();
                    map.put("Correctivo", offlineList);

                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();


                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONCorrectivo");
                    params.put("arreglo", gson.toJson(map));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(postRequest);
        }else {
            // With no modified avisos there is nothing to post, so the chain ends here.
            dialogSend.dismiss();
            SQLiteAdapter.enviando=false;
        }

    }


    /**
     * Uploads each flagged archivo_preventivo file by its src path through SQLiteAdapter.sendfile,
     * then calls setModificado with cod_preventivo as the key.
     */
    private void SendDataAsyncTaskArchivosPreventivo() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from archivo_preventivo Where modificado='1';", null);
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> userMap = new HashMap<>();
                userMap.put("archivo", cursor.getString(cursor.getColumnIndex("archivo")));

                userMap.put("src", cursor.getString(cursor.getColumnIndex("src")));
                userMap.put("cod_preventivo", cursor.getString(cursor.getColumnIndex("cod_preventivo")));
                userMap.put("operador", cursor.getString(cursor.getColumnIndex("operador")));
                // The upload starts per row while the cursor is being read, before the rows are
                // marked.
                SQLiteAdapter.sendfile("/", cursor.getString(cursor.getColumnIndex("src")));

                offlineList.add(userMap);
            } while (cursor.moveToNext());
            setModificado("archivo_preventivo", offlineList, "cod_preventivo");
        }
    }

    /**
     * Uploads the signature files from firmas_preventivo, then from firmas_correctivo, one
     * sendfile call per row's src.
     */
    private void sendSigns() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from firmas_preventivo Where modificado='1';", null);
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> userMap = new HashMap<>();

                SQLiteAdapter.sendfile("/", cursor.getString(cursor.getColumnIndex("src")));

            } while (cursor.moveToNext());
        }
        setModificado("firmas_preventivo", offlineList, "cod_preventivo");
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        Cursor cursor2 = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from firmas_correctivo Where modificado='1';", null);
        if (cursor2.moveToFirst()){
            do {
                HashMap<String, String> userMap = new HashMap<>();

                SQLiteAdapter.sendfile("/", cursor2.getString(cursor2.getColumnIndex("src")));

            } while (cursor2.moveToNext());
        }
        setModificado("firmas_preventivo", offlineList, "cod_correctivo");
    }

    /**
     * Correctivo counterpart of SendDataAsyncTaskArchivosPreventivo, keyed by cod_correctivo.
     */
    private void SendDataAsyncTaskArchivosCorrectivo() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from archivo_correctivo Where modificado='1';", null);
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> userMap = new HashMap<>();
                userMap.put("archivo", cursor.getString(cursor.getColumnIndex("archivo")));

                userMap.put("src", cursor.getString(cursor.getColumnIndex("src")));
                userMap.put("cod_correctivo", cursor.getString(cursor.getColumnIndex("cod_correctivo")));
                userMap.put("operador", cursor.getString(cursor.getColumnIndex("operador")));
                SQLiteAdapter.sendfile("/", cursor.getString(cursor.getColumnIndex("src")));

            } while (cursor.moveToNext());
            setModificado("archivo_correctivo", offlineList, "cod_correctivo");
        }
    }

    /**
     * Broadcasts LOADING_RESULT_OPEN, clears SQLiteAdapter.recibiendo and deletes the local work
     * tables. It then collects the remaining aviso and diario codes for assignedProfileAsincrono.
     */
    public void setRefreshAll() {

        try {
            Intent setFinishingAll = new Intent("LOADING_RESULT_OPEN");
            broadcaster.sendBroadcast(setFinishingAll);
            SQLiteAdapter.recibiendo=false;
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "", null);
            mySQLiteAdapter.sqLiteDatabase.delete("conceptos", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", null, null);

            mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("opedia", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", null, null);
            // Any exception from the deletes is swallowed, and the method still goes on to query
            // the tables below.
            mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);
        }catch (Exception e){

        }

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("Select * From avisos ", null );
        // The arrays are sized from getCount, so the index i never runs past the number of rows.
        String[] correctivos = new String[cursor.getCount()];
        String[] correctivos_sin = new String[cursor.getCount()];
        int i =0;
        if (cursor.moveToFirst()) {
            do {
                // Each code is wrapped in single quotes so the joined text is a list such as "'5',
                // '7'".
                correctivos[i]=  "'" + cursor.getString(cursor.getColumnIndex("avi_codigo")) + "'";
                correctivos_sin[i]=  cursor.getString(cursor.getColumnIndex("avi_codigo"));

                i++;
            }while(cursor.moveToNext());
        }
        String codigos = TextUtils.join(", ", correctivos);

        Cursor cursor1 = mySQLiteAdapter.sqLiteDatabase.rawQuery("Select * From diario ", null );
        String[] preventivos = new String[cursor1.getCount()];
        String[] preventivos_sin = new String[cursor1.getCount()];
        int g =0;
        if (cursor1.moveToFirst()) {
            do {
                preventivos[g]=  "'" + cursor1.getString(cursor1.getColumnIndex("dia_codigo")) + "'";
                preventivos_sin[g]=  cursor1.getString(cursor1.getColumnIndex("dia_codigo"));

                g++;
            }while(cursor1.moveToNext());
        }

        String diarios = TextUtils.join(", ", preventivos);
        // The preventivo list is passed first and the correctivo list second.
        new assignedProfileAsincrono(diarios, codigos).execute(new JSONObject[0]);

    }

}
