package com.dorlato.padesa.amposta.activities;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoUrgenteFragment;
import com.dorlato.padesa.amposta.fragments.ListaPreventivoFragment;
import com.dorlato.padesa.amposta.utils.ConnectionDetector;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds three list fragments and fills local SQLite tables from index.php through a chain of POST
 * requests. Each step either skips its request or drops the reply when its table already has rows.
 */
public class MainActivity extends AppCompatActivity {
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();
    private ListaPreventivoFragment fragment2 = new ListaPreventivoFragment();
    private ListaCorrectivoUrgenteFragment fragment3 = new ListaCorrectivoUrgenteFragment();
    private ArrayList<String> permissionsToRequest;
    private SQLiteAdapter mySQLiteAdapter;
    private String[] codigosDiario;
    private ProgressDialog dialog;
    public SyncDownloadArchivos syncDownloadArchivos;

    //Asíncrono que se ejecuta para obtener los datos de operaciones del Diario
    private void GetDataAsyncTaskOpedia() {
        // First step of the download chain opedia → diamedi → operaciones → archivos. Every branch
        // calls the next step, whether it succeeded or failed, so the chain always reaches
        // getArchivos. That step dismisses the dialog and starts the file download. When
        // codigosDiario is null the opedia request is skipped and the chain starts at diamedi.
        if(codigosDiario==null)GetDataAsyncTaskDiamedi();
        else {
            String serviceUrl = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
            Log.w(this.getClass().getName(), serviceUrl);
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, serviceUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // While SQLiteAdapter.recibiendo is true the reply is dropped and no local
                    // table is written, but the chain still moves on.
                    if (SQLiteAdapter.recibiendo) {
                        GetDataAsyncTaskDiamedi();
                        return;
                    } else
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            String sentencia = "SELECT * from opedia;";
                            android.database.Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(sentencia, null);
                            // The request is sent even when opedia already has rows. The row check
                            // only runs once the reply arrives, and then the reply is dropped and
                            // the local rows are kept.
                            if (c.getCount() > 0) {
                                GetDataAsyncTaskDiamedi();
                                // This return skips the call after the try block, so each reply
                                // starts the diamedi step exactly once.
                                return;
                            } else {
                                mySQLiteAdapter.sqLiteDatabase.delete("opedia", null, null);
                                JSONArray data = new JSONArray(response);
                                // Recorremos todos los registros y los insertamos en opedia y operaciones_preventivo
                                for (int i = 0; i < data.length(); i++) {
                                    // getString throws on a missing key, which ends the loop. Rows
                                    // already inserted stay, because the inserts are not wrapped
                                    // in a transaction.
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    ContentValues registro = new ContentValues();
                                    registro.put("opd_diario", jsonObject.getString("opd_preventivo"));
                                    registro.put("opd_codmaquina", jsonObject.getString("opd_codmaq"));
                                    registro.put("opd_operacion", jsonObject.getString("opd_operacion"));
                                    registro.put("opd_resultado", jsonObject.getString("opd_resultado"));
                                    registro.put("opd_resultadon", jsonObject.getString("opd_resultadoN"));
                                    mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, registro);

                                    // The same operation is stored a second time, keyed by
                                    // opd_preventivo as cod_preventivo, so operaciones_preventivo
                                    // gets one row per opedia row.
                                    ContentValues registroOpe = new ContentValues();
                                    String ope_descripcion=jsonObject.getString("ope_descripcion");
                                    registroOpe.put("operacion", jsonObject.getString("opd_operacion"));
                                    registroOpe.put("noperacion",ope_descripcion);
                                    registroOpe.put("resultado", jsonObject.getString("opd_resultado"));
                                    registroOpe.put("cod_preventivo", jsonObject.getString("opd_preventivo"));
                                    mySQLiteAdapter.sqLiteDatabase.insert("operaciones_preventivo", null, registroOpe);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                            // Reached after a successful insert and after any caught exception
                            // alike.
                            GetDataAsyncTaskDiamedi();
                    }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request shows the error and still continues, so the later steps run
                    // with whatever opedia already held.
                    showError(error.toString());
                    GetDataAsyncTaskDiamedi();

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    //Here we will pass our values as parameters
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    // The codes are sent as one string separated by comma and space, e.g. {"12",
                    // "15"} becomes "12, 15".
                    params.put("preventivos", TextUtils.join(", ", codigosDiario));
                    params.put("function", "Sql2JSONOpedia");
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };

            // Adding request to request queue
            Volley.newRequestQueue(this).add(jsonObjectRequest);
        }
    }

    //Asíncrono que se ejecuta para obtener los datos de maquinaria del Diario
    private void GetDataAsyncTaskDiamedi() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String sentencia = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado from diamedi;";
        android.database.Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(sentencia, null);
        // When diamedi already has rows no request is sent, the list is shown from local data and
        // the chain moves on. The cursor is used only for its row count.
        if(c.getCount()>0)
        {
            fragment1.displayListView();
            try{
                GetDataAsyncTaskOperaciones();
            } catch (Exception e) {
                Log.e("Error: ",e.toString());
            }
        }
        else{
            String serviceUrl = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
            Log.w(this.getClass().getName(), serviceUrl);
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, serviceUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (SQLiteAdapter.recibiendo) {
                        GetDataAsyncTaskOperaciones();
                    } else {
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // The table is emptied before the reply is parsed, so a reply that is
                            // not a JSON array leaves diamedi empty.
                            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", null, null);
                            JSONArray data = new JSONArray(response);
                            // Recorremos todos los registros y los insertamos en diamedi y equipos_preventivo
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                ContentValues registro = new ContentValues();
                                registro.put("dim_diario", jsonObject.getString("dim_diario"));
                                registro.put("dim_codmaq", jsonObject.getString("dim_codmaq"));
                                registro.put("dim_nombre", jsonObject.getString("dim_nombre"));
                                registro.put("dim_situacion", jsonObject.getString("dim_situacion"));
                                registro.put("dim_numero", jsonObject.getString("dim_numero"));
                                registro.put("dim_comentarios", jsonObject.getString("dim_comentarios"));
                                registro.put("dim_revisado", jsonObject.getString("dim_revisado"));

                                mySQLiteAdapter.sqLiteDatabase.insert("diamedi", null, registro);

                                String revisado="false";
                                // Only the string "1" counts as reviewed. Any other value,
                                // including "true", is stored as "false" in equipos_preventivo,
                                // while diamedi keeps the raw server value.
                                if(jsonObject.getString("dim_revisado").equals("1"))revisado="true";
                                ContentValues registroEquipos = new ContentValues();
                                registroEquipos.put("equipo", jsonObject.getString("dim_codmaq"));
                                registroEquipos.put("nequipo", jsonObject.getString("dim_nombre"));
                                registroEquipos.put("situacion", jsonObject.getString("dim_situacion"));
                                registroEquipos.put("revisado", revisado);
                                registroEquipos.put("cod_preventivo", jsonObject.getString("dim_diario"));
                                // Rows are tagged with the operator that is current at insert
                                // time.
                                registroEquipos.put("operador", StaticVars.operador);
                                mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, registroEquipos);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The list is refreshed whether or not the parse succeeded.
                        fragment1.displayListView();
                        try{
                            GetDataAsyncTaskOperaciones();
                        } catch (Exception e) {
                            Log.e("Error: ",e.toString());
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                    // On a failed request the list is still refreshed from local data and the
                    // chain continues.
                    fragment1.displayListView();
                    try{
                        GetDataAsyncTaskOperaciones();
                    } catch (Exception e) {
                        Log.e("Error: ",e.toString());
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    //Here we will pass our values as parameters
                    Map<String, String> params = new HashMap<>();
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

            // Adding request to request queue
            Volley.newRequestQueue(this).add(jsonObjectRequest);
        }
    }

    //Asíncrono que se ejecuta para obtener los datos de operaciones
    private void GetDataAsyncTaskOperaciones() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String sentencia = "SELECT * from operaciones;";
        android.database.Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(sentencia, null);
        // A non-empty operaciones table skips the request and goes straight to the archivos step.
        if(c.getCount()>0)
            getArchivos();
        else{
            String serviceUrl = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
            Log.w(this.getClass().getName(), serviceUrl);
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, serviceUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (SQLiteAdapter.recibiendo) {
                        getArchivos();
                    } else {
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // The table is emptied before parsing, so a reply that is not a JSON
                            // array leaves operaciones empty.
                            mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);
                            JSONArray data = new JSONArray(response);
                            // Recorremos todos los registros y los insertamos en la tabla operaciones
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                ContentValues registro = new ContentValues();
                                registro.put("ope_codigo", jsonObject.getString("ope_codint"));
                                registro.put("ope_tipo", jsonObject.getString("ope_tipoope"));
                                registro.put("ope_nombre", jsonObject.getString("ope_descripcion"));
                                registro.put("ope_orden", jsonObject.getString("ope_orden"));
                                mySQLiteAdapter.sqLiteDatabase.insert("operaciones", null, registro);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getArchivos();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                    getArchivos();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    //Here we will pass our values as parameters
                    Map<String, String> params = new HashMap<>();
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

            // Adding request to request queue
            Volley.newRequestQueue(this).add(jsonObjectRequest);
        }
    }

    //Asíncrono que se ejecuta para obtener el listado de archivos
    private void getArchivos() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String sentencia = "SELECT * from archivo_preventivo;";
        android.database.Cursor c=mySQLiteAdapter.sqLiteDatabase.rawQuery(sentencia,null);
        // Only archivo_preventivo is counted. If it has rows, no request is sent and the other
        // three file and signature tables are left as they are.
        if(c.getCount()>0){
            updateUI();
            // dialog must be assigned before the chain gets here, since every end of the chain
            // dismisses it.
            dialog.dismiss();

            syncDownloadArchivos = new SyncDownloadArchivos();
            syncDownloadArchivos.execute();
        }
        else {

            String serviceUrl = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
            Log.w(this.getClass().getName(), serviceUrl);
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, serviceUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (SQLiteAdapter.recibiendo) {
                        updateUI();
                        dialog.dismiss();

                        syncDownloadArchivos = new SyncDownloadArchivos();
                        syncDownloadArchivos.execute();
                    } else {
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // All four tables are cleared before parsing, although only
                            // archivo_preventivo was checked. A reply that is not a JSON array
                            // leaves all four empty.
                            mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", null, null);
                            mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", null, null);
                            mySQLiteAdapter.sqLiteDatabase.delete("firmas_correctivo", null, null);
                            mySQLiteAdapter.sqLiteDatabase.delete("firmas_preventivo", null, null);
                            JSONArray data = new JSONArray(response);
                            // Recorremos todos los registros y los insertamos en la tabla de archivos o firmas que corresponda
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                ContentValues registro = new ContentValues();

                                // esAviso chooses the correctivo tables over the preventivo ones,
                                // and esFirma chooses the signature tables over the file tables.
                                // The four branches cover every combination. getBoolean throws if
                                // either key is missing, which ends the loop.
                                if (!jsonObject.getBoolean("esFirma") && !jsonObject.getBoolean("esAviso")) {
                                    registro.put("archivo", jsonObject.getString("archivo"));
                                    // The stored path is rutaDisco + "/DorlaTo/" + src, e.g.
                                    // src "a/b.pdf" gives rutaDisco + "/DorlaTo/a/b.pdf".
                                    registro.put("src", StaticVars.rutaDisco + "/DorlaTo/" + jsonObject.getString("src"));
                                    registro.put("cod_preventivo", jsonObject.getString("cod"));
                                    registro.put("operador", StaticVars.operador);
                                    mySQLiteAdapter.sqLiteDatabase.insert("archivo_preventivo", null, registro);
                                } else if (!jsonObject.getBoolean("esFirma") && jsonObject.getBoolean("esAviso")) {
                                    registro.put("archivo", jsonObject.getString("archivo"));
                                    registro.put("src", StaticVars.rutaDisco + "/DorlaTo/" + jsonObject.getString("src"));
                                    registro.put("cod_correctivo", jsonObject.getString("cod"));
                                    registro.put("operador", StaticVars.operador);
                                    mySQLiteAdapter.sqLiteDatabase.insert("archivo_correctivo", null, registro);
                                } else if (jsonObject.getBoolean("esFirma") && jsonObject.getBoolean("esAviso")) {
                                    registro.put("archivo", jsonObject.getString("archivo"));
                                    registro.put("src", StaticVars.rutaDisco + "/DorlaTo/" + jsonObject.getString("src"));
                                    registro.put("cod_correctivo", jsonObject.getString("cod"));
                                    registro.put("operador", StaticVars.operador);
                                    // Both dates start as the server's lastModifyDate, and
                                    // modificado starts at "0".
                                    registro.put("fecha_creacion", jsonObject.getString("lastModifyDate"));
                                    registro.put("fecha_modificacion", jsonObject.getString("lastModifyDate"));
                                    registro.put("modificado", "0");
                                    mySQLiteAdapter.sqLiteDatabase.insert("firmas_correctivo", null, registro);
                                } else if (jsonObject.getBoolean("esFirma") && !jsonObject.getBoolean("esAviso")) {
                                    registro.put("archivo", jsonObject.getString("archivo"));
                                    registro.put("src", StaticVars.rutaDisco + "/DorlaTo/" + jsonObject.getString("src"));
                                    registro.put("cod_preventivo", jsonObject.getString("cod"));
                                    registro.put("operador", StaticVars.operador);
                                    registro.put("fecha_creacion", jsonObject.getString("lastModifyDate"));
                                    registro.put("fecha_modificacion", jsonObject.getString("lastModifyDate"));
                                    registro.put("modificado", "0");
                                    mySQLiteAdapter.sqLiteDatabase.insert("firmas_preventivo", null, registro);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        updateUI();
                        dialog.dismiss();

                        syncDownloadArchivos = new SyncDownloadArchivos();
                        syncDownloadArchivos.execute();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                    updateUI();
                    dialog.dismiss();

                    syncDownloadArchivos = new SyncDownloadArchivos();
                    syncDownloadArchivos.execute();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    //Here we will pass our values as parameters
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("preventivos", TextUtils.join(", ", codigosDiario));
                    params.put("function", "Sql2JSONArchivos");
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };

            // Adding request to request queue
            Volley.newRequestQueue(this).add(jsonObjectRequest);
        }
    }

    //Lanza la descarga de los archivos
    public void _syncDownloadArchivos() {
        // Each call creates a new SyncDownloadArchivos and replaces the field's reference to the
        // previous one.
        syncDownloadArchivos = new SyncDownloadArchivos();
        syncDownloadArchivos.execute();
    }

    public static boolean checkInternet(Context context) {
        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        return connectionDetector.isConnectingToInternet();
    }

    //Ejecuta código dependiendo de la pestaña seleccionada al volver al fragment
    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
        Log.d("RESUME ACTIVITY:::::::::::: ","onCreate screen state : "+String.valueOf(this.hasWindowFocus()));

        try {
            Log.i("FragmentTransaction: ", "fragment1 is not null");
            // Only tabs 0, 1 and 4 refresh a list, and any other value refreshes nothing.
            // Exceptions from the refresh are logged and swallowed, so resuming never fails on
            // them.
            if (StaticVars.selectedTab == 0) {
                fragment1.displayListView();
            } else if (StaticVars.selectedTab == 1) {
                fragment2.displayListView();
            } else if (StaticVars.selectedTab == 4) {
                fragment3.displayListView();
            }
        } catch (Exception e) {
            Log.e("ERROR: ", e.toString());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            Log.i("FragmentTransaction: ", "fragment1 is not null");
            // The same refresh as onResume, run on every gain and loss of focus.
            if (StaticVars.selectedTab == 0) {
                fragment1.displayListView();
            } else if (StaticVars.selectedTab == 1) {
                fragment2.displayListView();
            } else if (StaticVars.selectedTab == 4) {
                fragment3.displayListView();
            }
        } catch (Exception e) {
            Log.e("ERROR: ", e.toString());
        }
    }

    private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {
        ArrayList<String> result = new ArrayList<>();

        // Keeps only the permissions not yet granted, in input order. An empty input gives an
        // empty list.
        for (String perm : wantedPermissions) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }
        return result;
    }

    private boolean hasPermission(String permission) {
        // Before API 23 permissions are granted at install time, so every permission counts as
        // held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    public void createNotification(String messageBody) {

        String timeStamp = String.valueOf(new Date().getTime());
        // The id is the last five digits of the millisecond clock, e.g. "...0042317" gives 42317,
        // so it falls in 0–99999. Leading zeros are dropped ("00042" gives 42). Ids repeat every
        // 100 seconds, and a notification still showing with the same id is replaced.
        int id = Integer.valueOf(timeStamp.substring(timeStamp.length() - 5));

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification only shows on an existing channel, so this channel id must
        // match the one given to the builder. On those versions the channel's light, sound and
        // vibration settings take precedence over the builder's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Starts at once, vibrates 1 s, pauses 0.5 s, then vibrates 1 s again.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.mipmap.logomt_icon_notificaciones);

        // Creo la notificacion
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_id_01")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setSmallIcon(R.drawable.logomt_notification)
                .setContentTitle("Master Tools Padesa Amposta")
                .setContentText(messageBody)
                .setLargeIcon(icon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000})
                .setContentIntent(getEmptyPendingIntent(this))
                .setAutoCancel(true);
        notificationManager.notify(id, mBuilder.build());
    }

    private PendingIntent getEmptyPendingIntent(Context mContext){
        Intent editIntent = new Intent(mContext, Splash.class);
        // A unique action makes each intent distinct. With request code 0 and FLAG_UPDATE_CURRENT,
        // each notification then gets its own PendingIntent instead of updating an earlier one.
        editIntent.setAction(Long.toString(System.currentTimeMillis()));
        // SINGLE_TOP together with CLEAR_TOP reuses a running Splash and removes the activities
        // above it, instead of starting another copy.
        editIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // The back stack comes from the parent activities declared for Splash in the manifest.
        stackBuilder.addParentStack(Splash.class);
        stackBuilder.addNextIntent(editIntent);
        stackBuilder.getIntentCount();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23 and is required when targeting API 31 or later. Older
        // versions get only FLAG_UPDATE_CURRENT.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags=flags|PendingIntent.FLAG_IMMUTABLE;
        return stackBuilder.getPendingIntent(0, flags);
    }
}
