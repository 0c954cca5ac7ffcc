package com.dorlato.padesa.amposta.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the download chain as POST requests to the same index.php: diario, then opedia, then
 * diamedi, then operaciones, then getArchivos. Each step starts the next one whether it succeeded,
 * failed or skipped its work, so a server error in one step never stops the later ones.
 */
public class MainActivity extends AppCompatActivity {

    //region - Declare clases
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();
    /**
     * Holds the extras of the most recent activity result.
     */
    private Bundle MBuddle;

    //endregion

    //region - Declare variables
    private String codigosDiario[];
    private SQLiteAdapter mySQLiteAdapter;
    private BroadcastReceiver mNetworkReceiver;
  //endregion

  /*GET INFORMATION FROM API*/
  //region - GetDataAsyncTaskDiario
  private void GetDataAsyncTaskDiarioRefreshing() {
    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
    mySQLiteAdapter.openToWrite();
    String borrartodoslos;
    borrartodoslos = "SELECT * from diario Where dia_operario='" + StaticVars.operador + "';";
    mySQLiteAdapter.sqLiteDatabase.rawQuery(borrartodoslos, null);
    String link = getString(R.string.link) + (getString(R.string.servicepath)) + "index.php";
    Log.w(getClass().getName(), link);
    StringRequest loginRequest = new StringRequest(Request.Method.POST, link,
            new Response.Listener<String>() {
              @Override
              public void onResponse(
                      String response
              ) {
                // While SQLiteAdapter.recibiendo is set, the response is dropped and no local
                // table is touched. The chain goes on through GetDataAsyncTaskOpedia rather than
                // the Refreshing variant.
                if (SQLiteAdapter.recibiendo) {
                  GetDataAsyncTaskOpedia();
                } else {
                  try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    // Every diario row is deleted before the response is parsed and nothing runs
                    // in a transaction. If the body is not a JSON array, or a row is missing a
                    // field, the caught exception leaves the table empty or holding only the rows
                    // inserted so far.
                    mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);
                    JSONArray jsonArray = new JSONArray(response);
                    // Sized from the response, so an empty array "[]" leaves a zero-length array
                    // rather than null. Null here is what makes the opedia step skip its request.
                    codigosDiario = new String[jsonArray.length()];
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                      JSONObject jsonObject = jsonArray.getJSONObject(idx);
                      ContentValues newPreventivo = new ContentValues();
                      newPreventivo.put("dia_codigo", jsonObject.getString("dia_codigo"));
                      newPreventivo.put("dia_nempresa", jsonObject.getString("dia_nempresa"));
                      newPreventivo.put("dia_nedificio", jsonObject.getString("dia_nedificio"));
                      newPreventivo.put("dia_estructura", jsonObject.getString("dia_estructura"));
                      newPreventivo.put("dia_fecha", jsonObject.getString("dia_fecha"));
                      newPreventivo.put("dia_fechar", jsonObject.getString("dia_fechar"));
                      newPreventivo.put("dia_operario", jsonObject.getString("dia_operario"));
                      newPreventivo.put("dia_observaciones", jsonObject.getString("dia_observaciones"));
                      newPreventivo.put("dia_operacion", jsonObject.getString("dia_operacion"));
                      newPreventivo.put("dia_estado", jsonObject.getString("dia_estado"));
                      // dia_visto is always reset to "0" for every downloaded row, whatever the
                      // server holds.
                      newPreventivo.put("dia_visto", "0");

                      mySQLiteAdapter.sqLiteDatabase.insert("diario", null, newPreventivo);

                      String preventivo__codigo = jsonObject.getString("dia_codigo");
                      String jsonObject__usuario = jsonObject.getString("dia_operario");

                      // getString and getJSONArray throw when a key is missing. One incomplete row
                      // stops the whole loop, and later rows and their concepts are not stored.
                      JSONArray jsonValores = jsonObject.getJSONArray("dia_conceptos");
                      for (int j = 0; j < jsonValores.length(); j++) {
                        JSONObject jsonValoresObject = jsonValores.getJSONObject(j);
                        ContentValues newValor = new ContentValues();
                        String tipo = jsonValoresObject.getString("par_tipo");
                        newValor.put("par_Alta", jsonValoresObject.getString("par_Alta"));
                        newValor.put("par_Empleado", jsonValoresObject.getString("par_Empleado"));
                        newValor.put("par_Fecha", jsonValoresObject.getString("par_Fecha"));
                        newValor.put("par_Hora", jsonValoresObject.getString("par_Hora"));
                        newValor.put("par_Minuto", jsonValoresObject.getString("par_Minuto"));
                        newValor.put("par_Empresa", jsonValoresObject.getString("par_Empresa"));
                        newValor.put("par_Edificio", jsonValoresObject.getString("par_Edificio"));
                        newValor.put("par_Instalacion", jsonValoresObject.getString("par_Instalacion"));
                        newValor.put("par_Aviso", jsonValoresObject.getString("par_Aviso"));
                        newValor.put("par_Diario", jsonValoresObject.getString("par_Diario"));
                        newValor.put("par_TipoHora", jsonValoresObject.getString("par_TipoHora"));
                        newValor.put("par_Maquina", jsonValoresObject.getString("par_Maquina"));
                        newValor.put("par_Serie", jsonValoresObject.getString("par_Serie"));
                        newValor.put("par_Pieza", jsonValoresObject.getString("par_Pieza"));
                        newValor.put("par_Actuaciones", jsonValoresObject.getString("par_Actuaciones"));
                        newValor.put("par_HH_Desde", jsonValoresObject.getString("par_HH_Desde"));
                        newValor.put("par_MM_Desde", jsonValoresObject.getString("par_MM_Desde"));
                        newValor.put("par_HH_Hasta", jsonValoresObject.getString("par_HH_Hasta"));
                        newValor.put("par_MM_Hasta", jsonValoresObject.getString("par_MM_Hasta"));
                        newValor.put("par_Horas", jsonValoresObject.getString("par_Horas"));
                        newValor.put("par_Actualizado", jsonValoresObject.getString("par_Actualizado"));
                        newValor.put("par_TipoIntervencion", jsonValoresObject.getString("par_TipoIntervencion"));
                        newValor.put("par_Observaciones", jsonValoresObject.getString("par_Observaciones"));
                        newValor.put("par_importe", jsonValoresObject.getString("par_importe"));
                        newValor.put("par_nombre", jsonValoresObject.getString("par_nombre"));
                        newValor.put("par_unidades", jsonValoresObject.getString("par_unidades"));
                        newValor.put("par_texto", jsonValoresObject.getString("par_texto"));
                        newValor.put("par_descuento", jsonValoresObject.getString("par_descuento"));
                        newValor.put("par_usuario", jsonValoresObject.getString("par_usuario"));
                        newValor.put("par_horausu", jsonValoresObject.getString("par_horausu"));
                        newValor.put("par_tipo", jsonValoresObject.getString("par_tipo"));
                        newValor.put("par_codint", jsonValoresObject.getString("par_codint"));
                        newValor.put("par_referencia", jsonValoresObject.getString("par_referencia"));
                        newValor.put("par_contrato", jsonValoresObject.getString("par_contrato"));
          newValor.put("par_ordentrabajo", jsonValoresObject.getString("par_ordentrabajo"));
          newValor.put("par_precioUnidad", jsonValoresObject.getString("par_precioUnidad"));
          // Every concept is stored in conceptos. Type "GA" is also copied to gastos_preventivo
          // and "MO" to mano_de_obra_preventivo. Any other type goes only to conceptos. Both
          // copies keep par_codint as idremoto.
          mySQLiteAdapter.sqLiteDatabase.insert("conceptos", null, newValor);

          if (tipo.equals("GA")) {
            ContentValues materiales = new ContentValues();

            String material = jsonValoresObject.getString("par_texto");
            String precio = jsonValoresObject.getString("par_precioUnidad");
            String unidades = jsonValoresObject.getString("par_unidades");

            materiales.put("material", material);
            materiales.put("precio", precio);
            materiales.put("unidades", unidades);
            materiales.put("cod_preventivo", preventivo__codigo);
            materiales.put("operador", jsonObject__usuario);
            materiales.put("idremoto", jsonValoresObject.getString("par_codint"));
            mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo", null, materiales);
          }


          if (tipo.equals("MO")) {
            ContentValues horas = new ContentValues();
            horas.put("usuario", jsonValoresObject.getString("par_Empleado"));
            horas.put("fecha", jsonValoresObject.getString("par_Fecha"));

            // Builds "HH:MM" style text from the separate hour and minute fields, each passed
            // through SQLiteAdapter.agregarCeros with width 2.
            String desde = SQLiteAdapter.agregarCeros(jsonValoresObject.getString("par_HH_Desde"), 2) + ":" + SQLiteAdapter.agregarCeros(jsonValoresObject.getString("par_MM_Desde"), 2);
            String hasta = SQLiteAdapter.agregarCeros(jsonValoresObject.getString("par_HH_Hasta"), 2) + ":" + SQLiteAdapter.agregarCeros(jsonValoresObject.getString("par_MM_Hasta"), 2);

            horas.put("desde", desde);
            horas.put("hasta", hasta);
            horas.put("cod_preventivo", preventivo__codigo);
            horas.put("operador", jsonObject__usuario);
            horas.put("idremoto", jsonValoresObject.getString("par_codint"));
            mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_preventivo", null, horas);
          }
        }
        // Filled only after all of this row's concepts are stored, so an exception inside the
        // inner loop leaves this slot unset. The quotes are part of the value: code 12 is stored
        // as "'12'".
        codigosDiario[idx] = "'" + String.valueOf(preventivo__codigo) + "'";
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Reached after success and after any caught parse failure alike.
    GetDataAsyncTaskOpediaRefreshing();                }
            }
            },
    new Response.ErrorListener(){
@Override
public void onErrorResponse(
        VolleyError error
        ) {
        Log.d("Error.Response", error.toString());
        GetDataAsyncTaskOpediaRefreshing();
        }
        })
        {
@Override
protected Map<String,String> getParams()
        {
        Map<String,String> params = new HashMap<String,String>();
        // The server picks its routine from "function". The other flags are sent identically by
        // every step of the chain.
        params.put("action","1");
        params.put("sync","1");
        params.put("web","1");
        // Only the diario step filters by operator. The later steps filter by the diario codes
        // collected from its response.
        params.put("operario",StaticVars.operador);
        params.put("function","Sql2JSONDiario");

        return params;
        }
@Override
public String getBodyContentType()
        {
        // Returns Volley's default, so getParams is sent as a form-urlencoded body.
        return super.getBodyContentType();
        }
        };
        // Each call builds and starts its own RequestQueue for its single request.
        RequestQueue requestQueue=Volley.newRequestQueue(this);
        requestQueue.add(loginRequest);

        }
  //endregion

    //region - GetDataAsyncTaskOpedia
    private void GetDataAsyncTaskOpediaRefreshing() {
        // Null means no diario response has been parsed into an array yet. In that case there are
        // no codes to send, so the opedia request is skipped entirely.
        if (codigosDiario == null) {
          GetDataAsyncTaskDiamediRefreshing();
        } else {
          String link = getString(R.string.link) + (getString(R.string.servicepath)) + "index.php";
          Log.w(getClass().getName(), link);
          StringRequest loginRequest = new StringRequest(Request.Method.POST, link,
                  new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response
                    ) {
                      if (SQLiteAdapter.recibiendo) {
                        GetDataAsyncTaskDiamedi();
                      } else {
                        try {
                          mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                          mySQLiteAdapter.openToWrite();
                          String selectQuery = "SELECT * from opedia;";
                          Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);

                          // If opedia already has rows, the response is ignored and this returns
                          // before the chain's usual call below. The chain continues through
                          // GetDataAsyncTaskDiamedi instead, so the delete that follows only ever
                          // runs on an empty table.
                          if (c.getCount() > 0) { //ya tengo registros en opedia, no añado

                            GetDataAsyncTaskDiamedi();
                            return;
                          } else {
                            mySQLiteAdapter.sqLiteDatabase.delete("opedia", null, null);

                            JSONArray jsonArray = new JSONArray(response);
                            for (int idx = 0; idx < jsonArray.length(); idx++) {
                              JSONObject jsonObject = jsonArray.getJSONObject(idx);
                              ContentValues newop = new ContentValues();
                              // Server fields are renamed on the way in: opd_preventivo becomes
                              // opd_diario, opd_codmaq becomes opd_codmaquina, opd_resultadoN
                              // becomes opd_resultadon.
                              newop.put("opd_diario", jsonObject.getString("opd_preventivo"));
                              newop.put("opd_codmaquina", jsonObject.getString("opd_codmaq"));
                              newop.put("opd_operacion", jsonObject.getString("opd_operacion"));
                              newop.put("opd_resultado", jsonObject.getString("opd_resultado"));
                              newop.put("opd_resultadon", jsonObject.getString("opd_resultadoN"));
                              mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, newop);

                              // se añade a la tabla operaciones_preventivo la nueva operacion
                              newop = new ContentValues();
                              String operacion_descripcion = jsonObject.getString("ope_descripcion");
                              newop.put("operacion", jsonObject.getString("opd_operacion"));
                              newop.put("noperacion", operacion_descripcion);
                              newop.put("resultado", jsonObject.getString("opd_resultado"));
                              newop.put("cod_preventivo", jsonObject.getString("opd_preventivo"));
                              // Each operation is also written to operaciones_preventivo, with the
                              // description the server joined in as noperacion. This happens only
                              // on the same first-fill path as opedia.
                              mySQLiteAdapter.sqLiteDatabase.insert("operaciones_preventivo", null, newop);
                            }
                          }


                        } catch (JSONException e) {
                          e.printStackTrace();
                        } catch (Exception e) {
                          e.printStackTrace();
                        }

                        GetDataAsyncTaskDiamediRefreshing();
                      }
                    }
                  },
                  new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(
                            VolleyError error
                    ) {
                      showError(error.toString());
                      GetDataAsyncTaskDiamediRefreshing();
                    }
                  }) {
            @Override
            protected Map<String, String> getParams() {
              Map<String, String> params = new HashMap<String, String>();
              params.put("action", "1");
              params.put("sync", "1");
              params.put("web", "1");
              // The quoted codes are joined with ", ". For example {"'12'", "'15'"} is sent as
              // "'12', '15'", and an empty array is sent as "".
              params.put("preventivos", TextUtils.join(", ", codigosDiario));
              params.put("function", "Sql2JSONOpedia");

              return params;
            }

            @Override
            public String getBodyContentType() {
              return super.getBodyContentType();
            }
          };
          RequestQueue requestQueue = Volley.newRequestQueue(this);
          requestQueue.add(loginRequest);
        }

    }
    //endregion

    //region - GetDataAsyncTaskDiamedi
    private void GetDataAsyncTaskDiamediRefreshing() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String borrartodoslos;
        borrartodoslos = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado from diamedi;";
        mySQLiteAdapter.sqLiteDatabase.rawQuery(borrartodoslos, null);
        String link = getString(R.string.link) + (getString(R.string.servicepath)) + "index.php";
        Log.w(getClass().getName(), link);
        StringRequest loginRequest = new StringRequest(Request.Method.POST, link,
                new Response.Listener<String>() {
                  @Override
                  public void onResponse(
                          String response
                  ) {
                    if (SQLiteAdapter.recibiendo) {
                      GetDataAsyncTaskOperacionesRefreshing();
                    } else {
                      try {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        // diamedi is fully replaced on every successful response, with the same
                        // partial-result behaviour on a parse failure as diario.
                        mySQLiteAdapter.sqLiteDatabase.delete("diamedi", null, null);
                        JSONArray jsonArray = new JSONArray(response);
                        for (int idx = 0; idx < jsonArray.length(); idx++) {
                          JSONObject jsonObject = jsonArray.getJSONObject(idx);
                          ContentValues newop = new ContentValues();
                          newop.put("dim_diario", jsonObject.getString("dim_diario"));
                          newop.put("dim_codmaq", jsonObject.getString("dim_codmaq"));
                          newop.put("dim_nombre", jsonObject.getString("dim_nombre"));
                          newop.put("dim_situacion", jsonObject.getString("dim_situacion"));
                          newop.put("dim_numero", jsonObject.getString("dim_numero"));
                          newop.put("dim_comentarios", jsonObject.getString("dim_comentarios"));
                          newop.put("dim_revisado", jsonObject.getString("dim_revisado"));
                          mySQLiteAdapter.sqLiteDatabase.insert("diamedi", null, newop);

                          // Only the exact text "1" counts as reviewed. The copy in
                          // equipos_preventivo stores the strings "true" or "false" rather than
                          // the server's value.
                          String revisado = "false";
                          if (jsonObject.getString("dim_revisado").equals("1")) {
                            revisado = "true";
                          }

                          newop = new ContentValues();

                          newop.put("equipo", jsonObject.getString("dim_codmaq"));
                          newop.put("nequipo", jsonObject.getString("dim_nombre"));
                          newop.put("situacion", jsonObject.getString("dim_situacion"));
                          newop.put("revisado", revisado);
                          newop.put("cod_preventivo", jsonObject.getString("dim_diario"));
                          // operador comes from StaticVars.operador, not from the response row.
                          newop.put("operador", StaticVars.operador);
                          mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, newop);
                        }


                      } catch (JSONException e) {
                        e.printStackTrace();
                      } catch (Exception e) {
                        e.printStackTrace();
                      }

                      // The list is redrawn after diamedi is stored, on both success and error,
                      // before the operaciones step starts.
                      fragment1.displayListView();

                      // Keeps an exception raised while starting the next request from escaping
                      // the Volley callback. It is logged instead.
                      try {
                        GetDataAsyncTaskOperacionesRefreshing();
                      } catch (Exception ex) {
                        Log.e("Error: ", ex.toString());
                      }

                    }
                  }
                },
                new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(
                          VolleyError error
                  ) {
                    Log.d("Error.Response", error.toString());
                    fragment1.displayListView();
                    try {
                      GetDataAsyncTaskOperacionesRefreshing();
                    } catch (Exception ex) {
                      Log.e("Error: ", ex.toString());
                    }

                  }
                }) {
          @Override
          protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "1");
            params.put("sync", "1");
            params.put("web", "1");
            params.put("preventivos", TextUtils.join(", ", codigosDiario));
            params.put("function", "Sql2JSONDiamedi");

            return params;
          }

          @Override
          public String getBodyContentType() {
            return super.getBodyContentType();
          }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(loginRequest);
    }
    //endregion

    //region - GetDataAsyncTaskOperaciones
    private void GetDataAsyncTaskOperacionesRefreshing() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String borrartodoslos;
        borrartodoslos = "SELECT * from operaciones;";
        mySQLiteAdapter.sqLiteDatabase.rawQuery(borrartodoslos, null);
        String link = getString(R.string.link) + (getString(R.string.servicepath)) + "index.php";
        Log.w(getClass().getName(), link);
        StringRequest loginRequest = new StringRequest(Request.Method.POST, link,
                new Response.Listener<String>() {
                  @Override
                  public void onResponse(
                          String response
                  ) {
                    if (SQLiteAdapter.recibiendo) {
                      getArchivos();
                    } else {
                      try {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        // The operaciones catalogue is fully replaced. ope_codint, ope_tipoope and
                        // ope_descripcion are stored as ope_codigo, ope_tipo and ope_nombre.
                        mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);
                        JSONArray jsonArray = new JSONArray(response);
                        for (int idx = 0; idx < jsonArray.length(); idx++) {
                          JSONObject jsonObject = jsonArray.getJSONObject(idx);
                          ContentValues newop = new ContentValues();
                          newop.put("ope_codigo", jsonObject.getString("ope_codint"));
                          newop.put("ope_tipo", jsonObject.getString("ope_tipoope"));
                          newop.put("ope_nombre", jsonObject.getString("ope_descripcion"));
                          newop.put("ope_orden", jsonObject.getString("ope_orden"));
                          mySQLiteAdapter.sqLiteDatabase.insert("operaciones", null, newop);
                        }


                      } catch (JSONException e) {
                        e.printStackTrace();
                      } catch (Exception e) {
                        e.printStackTrace();
                      }

                      // getArchivos is the last step and is reached on every path: success, parse
                      // failure, request error or recibiendo.
                      getArchivos();


                    }
                  }
                },
                new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(
                          VolleyError error
                  ) {
                    Log.d("Error.Response", error.toString());

                    getArchivos();
                  }
                }) {
          @Override
          protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "1");
            params.put("sync", "1");
            params.put("web", "1");
            params.put("preventivos", TextUtils.join(", ", codigosDiario));
            params.put("function", "Sql2JSONOperaciones");

            return params;
          }

          @Override
          public String getBodyContentType() {
            return super.getBodyContentType();
          }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(loginRequest);
    }
    //endregion

  //region - NEW INTENT
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent. cancelAll then clears every notification of
            // the app anyway, so all of them go regardless of the id.
            int position = extras.getInt("notification_id");
            try{
                NotificationManager nMgr = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancel(position);
                nMgr.cancelAll();
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
            }
        }
    }
  //endregion

  //region - REGISTER NETWORK BROADCAST
    private void registerNetworkBroadcastForNougat() {
        try{
            // All three branches register the same receiver for CONNECTIVITY_ACTION. Any exception
            // from registering is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                registerReceiver(mNetworkReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            } else
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              registerReceiver(mNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            } else {
              registerReceiver(mNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            }
        }catch (Exception e){}
    }
  //endregion

  //region - ON ACTIVITY RESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try{
            // A null result intent, missing extras or a missing "listv" key throws here, and the
            // empty catch turns that into no action.
            MBuddle=intent.getExtras();
            String res = MBuddle.getString("listv");
            // Only "informe" is handled. Any other value is ignored.
            switch (res) {
                case "informe":
                    backFromInforme();
                    break;
            }
        }catch (Exception e){}

    }
  //endregion

    private void showError(String ErrorText) {
    }
}
