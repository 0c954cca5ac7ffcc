package com.dorlato.padesa.amposta.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the navigation drawer and ListaCorrectivoFragment. It downloads reference tables
 * (maquinas, personalins) from index.php and uploads locally modified rows to the linkApiNode
 * endpoint, one table per request, each started from the previous request's callback.
 */
public class MainActivity extends AppCompatActivity{
    private BroadcastReceiver mNetworkReceiver;
    private ProgressDialog dialog;
    private ProgressDialog dialogSend;
    private SQLiteAdapter mySQLiteAdapter;
    ArrayList<HashMap<String, String>> offlineList;
    /**
     * Created with the activity so updateUI always has a non-null instance to call.
     */
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();
    private DrawerLayout mDrawerLayout;

    @Override
    public void onBackPressed() {
        // Back never finishes the activity. It only closes an open drawer and is otherwise
        // ignored, because super.onBackPressed is not called.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) mDrawerLayout.closeDrawer(GravityCompat.START);
        return;
    }

    /**
     * First step of the download chain: maquinas, then personalins, then updateUI.
     */
    private void GetDataAsyncTaskMaquinas() {
        dialog = new ProgressDialog(MainActivity.this,
                R.style.Theme_MyDialog);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("Cargando...");
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#FFFFFF")));
        dialog.setIndeterminate(false);
        dialog.setMessage("Por Favor Espere");
        // The user can dismiss the spinner with back; the request keeps running and its callbacks
        // still fire.
        dialog.setCancelable(true);
        dialog.show();

        // Downloads go to link + servicepath + "index.php"; uploads use linkApiNode instead.
        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url );
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                JSONObject jsonObject;
                JSONArray jsArray;
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    // The table is cleared before the response is parsed. A body that is not a
                    // JSON array therefore leaves "maquinas" empty. A bad element partway through
                    // keeps the rows inserted before it and drops the rest.
                    mySQLiteAdapter.sqLiteDatabase.delete("maquinas", null, null);
                    // Replace the local machine table with the rows returned by the server.
                    jsArray = new JSONArray(response);
                    for (int i = 0; i < jsArray.length(); i++) {
                         jsonObject = jsArray.getJSONObject(i);
                         ContentValues values = new ContentValues();
                         values.put("maq_codigoint", jsonObject.getString("maq_codigoint"));
                         values.put("maq_nombre", jsonObject.getString("maq_nombre"));
                         // Server key "maq_situacion" is stored in column "maq_Situacion"; the two
                         // spellings differ on purpose, one per side.
                         values.put("maq_Situacion", jsonObject.getString("maq_situacion"));
                         // Filled from StaticVars.empresa, the same value sent as the "empresa"
                         // filter in getParams, so every stored row belongs to the company
                         // requested.
                         values.put("maq_Empresa", StaticVars.empresa);
                         mySQLiteAdapter.sqLiteDatabase.insert( "maquinas", null, values);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // This runs after the catch blocks, so staff rows are fetched even when the
                // machine rows failed to parse. A network error never reaches here, which stops
                // the download chain before updateUI.
                GetDataAsyncTaskPersonalIns();

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            } }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The "function" value picks the server routine; the other three flags are sent
                // identically by every request in this class.
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                // Read when the body is built, so a change to StaticVars.empresa before sending is
                // what the server sees.
                params.put("empresa", StaticVars.empresa);
                params.put("function", "Sql2JSONMaquinas");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(sr);
    }

    /**
     * Second download step. It filters by StaticVars.operador, not by company, and ends by
     * refreshing the list.
     */
    private void GetDataAsyncTaskPersonalIns() {

        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url );
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                JSONObject jsonObject;
                JSONArray jsArray;
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    mySQLiteAdapter.sqLiteDatabase.delete("personalins", null, null);
                    // Replace the local staff/installation table with the rows returned by the server.
                    jsArray = new JSONArray(response);
                    for (int i = 0; i < jsArray.length(); i++) {
                        jsonObject = jsArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        values.put("pei_instalacion", jsonObject.getString("pei_instalacion"));
                        // Server key "pei_operario" lands in local column "pei_personal".
                        values.put("pei_personal", jsonObject.getString("pei_operario"));
                        mySQLiteAdapter.sqLiteDatabase.insert( "personalins", null, values);
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // Volley delivers responses on the main thread, so the list can be redrawn
                // directly from here.
                updateUI();

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            } }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                // Read at send time, like empresa above.
                params.put("operador", StaticVars.operador);
                params.put("function", "Sql2JSONPersonalIns");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(sr);
    }

    private void updateUI(){
        try{
            // Any exception from the fragment is discarded, so a refresh attempted while the list
            // cannot display is skipped silently.
            fragment1.displayListView();

        }
        catch (Exception e){

        }

    }

    @Override
    protected void onDestroy() {
        Log.i("MAINACT", "onDestroy!");

        try {
            // unregisterReceiver throws when the receiver was never registered; the catch lets
            // destroy continue to super.onDestroy.
            if (mNetworkReceiver != null)
                unregisterReceiver(mNetworkReceiver);
        }
        catch (Exception e){

        }

        super.onDestroy();
    }

    /**
     * Uploads equipos_correctivo rows awaiting sync. With no such rows, no request is made.
     */
    private void SendDataAsyncTaskEquiposCorrectivo(){
        offlineList = new ArrayList<HashMap<String, String>>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        // Only rows with modificado='1' are sent. getColumnIndex returns -1 for a column the table
        // lacks, and getString then throws, so every column read below must exist in
        // equipos_correctivo.
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from equipos_correctivo Where modificado='1';", null);
        // collect the rows still pending upload
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> post = new HashMap<String, String>();
                post.put("equipo", cursor.getString(cursor.getColumnIndex("equipo")));
                post.put("nequipo", cursor.getString(cursor.getColumnIndex("nequipo")));
                post.put("cod_correctivo", cursor.getString(cursor.getColumnIndex("cod_correctivo")));
                post.put("operador", cursor.getString(cursor.getColumnIndex("operador")));
                post.put("revisado", cursor.getString(cursor.getColumnIndex("revisado")));
                offlineList.add(post);
            } while (cursor.moveToNext());


            String url = getString(R.string.linkApiNode);
            Log.w(getClass().getName(), url );

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("Response", response);

                    try {
                        // This upload stands alone: neither callback starts another Send method.
                        setModificado("equipos_correctivo",offlineList, "cod_correctivo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                    showError(error.toString());
                    dialog.dismiss();
                } }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    // getParams runs when Volley builds the body on its own thread, not when the
                    // request is built. It reads the offlineList field at that point, which still
                    // holds this table's rows only because the next Send method starts from this
                    // request's callback.
                    HashMap<String, ArrayList<HashMap<String, String>>> params = new HashMap<String, ArrayList<HashMap<String, String>>>();
                    params.put("EquiposCorrectivo", offlineList);

                    Gson gson = new GsonBuilder().create();
                    Map<String, String> mapParams = new HashMap<String, String>();
                    mapParams.put("action", "1");
                    mapParams.put("sync", "1");
                    mapParams.put("web", "1");
                    mapParams.put("function", "Sql2JSONEquiposCorrectivo");
                    // The whole batch goes as one form field holding JSON. With two pending rows
                    // it looks like
                    // {"EquiposPreventivo":[{"equipo":..,"nequipo":..,"cod_preventivo":..,"operador":..,"revisado":..},{...}]}.
                    // A NULL column gives a null map value, and Gson's default settings leave that
                    // key out instead of writing null.
                    mapParams.put("arreglo", gson.toJson(params) );
                    return mapParams;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(sr);
        }
    }

    /**
     * Fixed upload order: EquiposPreventivo, GastosPreventivo, GastosCorrectivo,
     * ManoObraCorrectivo, ManoObraPreventivo, then SendDataAsyncTaskOperacionesPreventivo. Each
     * step moves on after success, after error and when it has no pending rows, so one failing
     * table does not block the ones after it.
     */
    private void SendDataAsyncTaskEquiposPreventivo(){
        // Set before any upload starts and before the dialog is shown.
        SQLiteAdapter.enviando = true;

        // dialogSend is used only by this chain; the download chain uses dialog.
        dialogSend = new ProgressDialog(this,R.style.Theme_MyDialog);
        dialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogSend.setTitle("Cargando...");
        dialogSend.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#FFFFFF")));
        dialogSend.setIndeterminate(false);
        dialogSend.setMessage("Por Favor Espere");
        dialogSend.setCancelable(true);
        dialogSend.show();

        // A new list for each step; the previous step's list is not reused.
        offlineList = new ArrayList<HashMap<String, String>>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from equipos_preventivo Where modificado='1';", null);
        // collect the rows still pending upload
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> post = new HashMap<String, String>();
                post.put("equipo", cursor.getString(cursor.getColumnIndex("equipo")));
                post.put("nequipo", cursor.getString(cursor.getColumnIndex("nequipo")));
                post.put("cod_preventivo", cursor.getString(cursor.getColumnIndex("cod_preventivo")));
                post.put("operador", cursor.getString(cursor.getColumnIndex("operador")));
                post.put("revisado", cursor.getString(cursor.getColumnIndex("revisado")));
                offlineList.add(post);
            } while (cursor.moveToNext());


            String url = getString(R.string.linkApiNode);
            Log.w(getClass().getName(), url );

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("Response", response);

                    try {
                        // setModificado must run before the next step because the next Send method
                        // reassigns the offlineList field; called in the other order, it would get
                        // the next table's rows.
                        setModificado("equipos_preventivo",offlineList, "cod_preventivo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SendDataAsyncTaskGastosPreventivo();

                }
            },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                    showError(error.toString());
                    // Advancing on error keeps the chain going; rows of this table are not passed
                    // to setModificado, so setModificado only ever sees rows the server answered
                    // for.
                    SendDataAsyncTaskGastosPreventivo();
                } }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    HashMap<String, ArrayList<HashMap<String, String>>> params = new HashMap<String, ArrayList<HashMap<String, String>>>();
                    params.put("EquiposPreventivo", offlineList);

                    Gson gson = new GsonBuilder().create();
                    Map<String, String> mapParams = new HashMap<String, String>();
                    mapParams.put("action", "1");
                    mapParams.put("sync", "1");
                    mapParams.put("web", "1");
                    mapParams.put("function", "Sql2JSONEquiposPreventivo");
                    mapParams.put("arreglo", gson.toJson(params) );
                    return mapParams;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(sr);
        }
        else{
            // No pending preventive equipment rows: skip straight to the next table.
            SendDataAsyncTaskGastosPreventivo();
        }
    }

    /**
     * Third upload step. Expense rows are keyed by cod_preventivo, the same key setModificado
     * receives.
     */
    private void SendDataAsyncTaskGastosPreventivo(){
        offlineList = new ArrayList<HashMap<String, String>>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from gastos_preventivo Where modificado='1';", null);
        // collect the rows still pending upload
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> post = new HashMap<String, String>();
                post.put("material", cursor.getString(cursor.getColumnIndex("material")));
                post.put("precio", cursor.getString(cursor.getColumnIndex("precio")));
                post.put("unidades", cursor.getString(cursor.getColumnIndex("unidades")));
                post.put("cod_preventivo", cursor.getString(cursor.getColumnIndex("cod_preventivo")));
                post.put("operador", cursor.getString(cursor.getColumnIndex("operador")));

                offlineList.add(post);
            } while (cursor.moveToNext());


            String url = getString(R.string.linkApiNode);
            Log.w(getClass().getName(), url );

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("Response", response);

                    try {
                        setModificado("gastos_preventivo",offlineList, "cod_preventivo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SendDataAsyncTaskGastosCorrectivo();

                }
            },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                    showError(error.toString());
                    SendDataAsyncTaskGastosCorrectivo();
                } }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    HashMap<String, ArrayList<HashMap<String, String>>> params = new HashMap<String, ArrayList<HashMap<String, String>>>();
                    params.put("GastosPreventivo", offlineList);

                    Gson gson = new GsonBuilder().create();
                    Map<String, String> mapParams = new HashMap<String, String>();
                    mapParams.put("action", "1");
                    mapParams.put("sync", "1");
                    mapParams.put("web", "1");
                    mapParams.put("function", "Sql2JSONGastosPreventivo");
                    mapParams.put("arreglo", gson.toJson(params) );
                    return mapParams;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(sr);
        }
        else{
            SendDataAsyncTaskGastosCorrectivo();
        }
    }

    /**
     * Fourth upload step, same pattern keyed by cod_correctivo.
     */
    private void SendDataAsyncTaskGastosCorrectivo(){
        offlineList = new ArrayList<HashMap<String, String>>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from gastos_correctivo Where modificado='1';", null);
        // collect the rows still pending upload
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> post = new HashMap<String, String>();
                post.put("material", cursor.getString(cursor.getColumnIndex("material")));
                post.put("precio", cursor.getString(cursor.getColumnIndex("precio")));
                post.put("unidades", cursor.getString(cursor.getColumnIndex("unidades")));
                post.put("cod_correctivo", cursor.getString(cursor.getColumnIndex("cod_correctivo")));
                post.put("operador", cursor.getString(cursor.getColumnIndex("operador")));

                offlineList.add(post);
            } while (cursor.moveToNext());


            String url = getString(R.string.linkApiNode);
            Log.w(getClass().getName(), url );

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("Response", response);

                    try {
                        setModificado("gastos_correctivo",offlineList, "cod_correctivo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SendDataAsyncTaskManoObraCorrectivo();

                }
            },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                    showError(error.toString());
                    SendDataAsyncTaskManoObraCorrectivo();
                } }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    HashMap<String, ArrayList<HashMap<String, String>>> params = new HashMap<String, ArrayList<HashMap<String, String>>>();
                    params.put("GastosCorrectivo", offlineList);

                    Gson gson = new GsonBuilder().create();
                    Map<String, String> mapParams = new HashMap<String, String>();
                    mapParams.put("action", "1");
                    mapParams.put("sync", "1");
                    mapParams.put("web", "1");
                    mapParams.put("function", "Sql2JSONGastosCorrectivo");
                    mapParams.put("arreglo", gson.toJson(params) );
                    return mapParams;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(sr);
        }
        else{
            SendDataAsyncTaskManoObraCorrectivo();
        }
    }

    /**
     * Fifth upload step. The labour rows carry usuario, fecha, desde and hasta as the strings
     * stored locally.
     */
    private void SendDataAsyncTaskManoObraCorrectivo(){
        offlineList = new ArrayList<HashMap<String, String>>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from mano_de_obra_correctivo Where modificado='1';", null);
        // collect the rows still pending upload
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> post = new HashMap<String, String>();
                post.put("usuario", cursor.getString(cursor.getColumnIndex("usuario")));
                post.put("fecha", cursor.getString(cursor.getColumnIndex("fecha")));
                post.put("desde", cursor.getString(cursor.getColumnIndex("desde")));
                post.put("hasta", cursor.getString(cursor.getColumnIndex("hasta")));
                post.put("cod_correctivo", cursor.getString(cursor.getColumnIndex("cod_correctivo")));
                post.put("operador", cursor.getString(cursor.getColumnIndex("operador")));

                offlineList.add(post);
            } while (cursor.moveToNext());


            String url = getString(R.string.linkApiNode);
            Log.w(getClass().getName(), url );

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("Response", response);

                    try {
                        setModificado("mano_de_obra_correctivo",offlineList, "cod_correctivo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    SendDataAsyncTaskManoObraPreventivo();
                }
            },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                    showError(error.toString());
                    SendDataAsyncTaskManoObraPreventivo();
                } }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    HashMap<String, ArrayList<HashMap<String, String>>> params = new HashMap<String, ArrayList<HashMap<String, String>>>();
                    params.put("ManoObraCorrectivo", offlineList);

                    Gson gson = new GsonBuilder().create();
                    Map<String, String> mapParams = new HashMap<String, String>();
                    mapParams.put("action", "1");
                    mapParams.put("sync", "1");
                    mapParams.put("web", "1");
                    mapParams.put("function", "Sql2JSONManoObraCorrectivo");
                    mapParams.put("arreglo", gson.toJson(params) );
                    return mapParams;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(sr);
        }
        else{
            SendDataAsyncTaskManoObraPreventivo();
        }
    }

    /**
     * Last step shown. Success, error and empty all continue to
     * SendDataAsyncTaskOperacionesPreventivo.
     */
    private void SendDataAsyncTaskManoObraPreventivo(){

        offlineList = new ArrayList<HashMap<String, String>>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from mano_de_obra_preventivo Where modificado='1';", null);
        // collect the rows still pending upload
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> post = new HashMap<String, String>();
                post.put("usuario", cursor.getString(cursor.getColumnIndex("usuario")));
                post.put("fecha", cursor.getString(cursor.getColumnIndex("fecha")));
                post.put("desde", cursor.getString(cursor.getColumnIndex("desde")));
                post.put("hasta", cursor.getString(cursor.getColumnIndex("hasta")));
                post.put("cod_preventivo", cursor.getString(cursor.getColumnIndex("cod_preventivo")));
                post.put("operador", cursor.getString(cursor.getColumnIndex("operador")));

                offlineList.add(post);
            } while (cursor.moveToNext());


            String url = getString(R.string.linkApiNode);
            Log.w(getClass().getName(), url );

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Unlike the other steps, the response body is not logged here.
                    try {
                        setModificado("mano_de_obra_preventivo",offlineList, "cod_preventivo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    SendDataAsyncTaskOperacionesPreventivo();


                    // Shown only on this last step's success. An empty mano_de_obra_preventivo
                    // table or an error here gives no confirmation, even when earlier tables were
                    // sent.
                    Toast.makeText(MainActivity.this, "Datos Enviados", Toast.LENGTH_SHORT).show();
                }
            },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                    showError(error.toString());
                    SendDataAsyncTaskOperacionesPreventivo();
                } }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    HashMap<String, ArrayList<HashMap<String, String>>> params = new HashMap<String, ArrayList<HashMap<String, String>>>();
                    params.put("ManoObraPreventivo", offlineList);

                    Gson gson = new GsonBuilder().create();
                    Map<String, String> mapParams = new HashMap<String, String>();
                    mapParams.put("action", "1");
                    mapParams.put("sync", "1");
                    mapParams.put("web", "1");
                    mapParams.put("function", "Sql2JSONManoObraPreventivo");
                    mapParams.put("arreglo", gson.toJson(params) );
                    return mapParams;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(sr);
        }
        else{
            SendDataAsyncTaskOperacionesPreventivo();
        }
    }

}
