/*
 * Launch screen that decides where the app starts and, when no session is stored, fills the local
 * SQLite store from the server before the login screen. On start it writes an empty value under a
 * set of preference keys. If a connection is reported, it either copies a saved session into
 * StaticVars and opens MainActivity, or, with no session row, starts a chain of Volley POST
 * requests. Each link in that chain updates the status label, skips its request when its local
 * table already has rows, and otherwise replaces that table with the server's JSON array. Each
 * link calls the next from both its success and its error callback, and the last one opens
 * LoginActivity. Offline, a dialog is shown whose button restores the session or opens login
 * without any sync.
 */
package com.dorlato.padesa.amposta.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.models.Maquinas;
import com.dorlato.padesa.amposta.models.MaquinasHeader;
import com.dorlato.padesa.amposta.utils.ConnectionDetector;
import com.dorlato.padesa.amposta.utils.MyPreferences;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen for the application
 */
public class Splash extends AppCompatActivity {
    private static final String MY_PREFS_NAME = "MasterTool";
    /**
     * Status label for the sync. Each step of the chain replaces its text with the name of the
     * table it is about to fetch, so a slow or stalled request leaves the name of that step on
     * screen.
     */
    private TextView lblsinc;
    private ProgressDialog pd;
    /**
     * Handle to the local database. onCreate, the dialog button, every sync step and every
     * response callback assign a fresh SQLiteAdapter opened for writing. The field therefore
     * points at whichever adapter was opened last, and a callback works through its own adapter
     * rather than the one its step opened before the request.
     */
    private SQLiteAdapter mySQLiteAdapter;
    private ProgressDialog progressDialog;
    private SyncOpedia tareaOpedia;


    /**
     * Chooses between three starts. With a connection and a stored session it goes straight to
     * MainActivity. With a connection and no session it runs the server sync, which ends at
     * LoginActivity. Without a connection it leaves the choice to the dialog from showErrorDialog.
     * Only the sync path waits on network replies; the other two finish this activity at once or
     * after the user taps the button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before lblsinc is looked up below. Without it findViewById
        // returns null, and every sync step's setText call would then throw.
        setContentView(R.layout.activity_splash_screen);
        StaticVars.changeStatsBarColor(Splash.this);


        lblsinc = findViewById(R.id.lblsinc);
        int SPLASH_TIME_OUT = getResources().getInteger(R.integer.splash_time_out);

        // Puts the shared tab index back to 0 on every launch, before any other activity is
        // started from here.
        StaticVars.selectedTab = 0;

        // Each of the twelve keys below gets an empty string, replacing whatever an earlier run
        // left under it. This happens on every launch, before the session check and before any
        // sync, whichever path is then taken.
        MyPreferences myPreferences = new MyPreferences(getApplicationContext());
        myPreferences.saveData("avisos", "");
        myPreferences.saveData("mano_de_obra_correctivo", "");
        myPreferences.saveData("archivo_correctivo", "");
        myPreferences.saveData("gastos_correctivo", "");
        myPreferences.saveData("diario", "");
        myPreferences.saveData("gastos_preventivo", "");
        myPreferences.saveData("mano_de_obra_preventivo", "");
        myPreferences.saveData("equipos_preventivo", "");
        myPreferences.saveData("archivo_preventivo", "");
        myPreferences.saveData("firmas_preventivo", "");
        myPreferences.saveData("firmas_correctivo", "");
        myPreferences.saveData("opedia", "");
        // Only the state that ConnectionDetector reports at this moment is used; the server itself
        // is not contacted. If the network is up but the server is not, the online path is still
        // taken. With a stored session that still leads straight to MainActivity. Without one, the
        // sync's error callbacks pass from step to step until LoginActivity opens.
        Boolean net = checkInternet(Splash.this);
        if (net) {
            // This adapter stays in the field only until the sync steps, if they run, replace it
            // with their own.
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            // Any row in session counts as a saved login. The cursor is walked with moveToFirst
            // and moveToNext, and the values copied into StaticVars come from the row being
            // visited.
            String selectQuery = "SELECT * from session;";
            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // getColumnIndex returns -1 for a column the table lacks, and getString
                        // then throws. The session table must therefore carry every column read
                        // here, including per_gps, per_usuario and per_calidad. per_calidad is
                        // added to session by an ALTER in the sync step.
                        StaticVars.operador = cursor.getString(cursor.getColumnIndex("userid"));
                        StaticVars.empresa = cursor.getString(cursor.getColumnIndex("empresa"));
                        StaticVars.usermailid = cursor.getString(cursor.getColumnIndex("usermailid"));
                        StaticVars.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
                        StaticVars.per_gps = cursor.getString(cursor.getColumnIndex("per_gps"));
                        StaticVars.per_Nombre = cursor.getString(cursor.getColumnIndex("username"));
                        StaticVars.per_usuario = cursor.getString(cursor.getColumnIndex("per_usuario"));
                        StaticVars.per_calidad = cursor.getString(cursor.getColumnIndex("per_calidad"));

                        // Marks a restored session. The sync branch below sets the same flag to
                        // false, and the offline dialog sets it one way or the other.
                        StaticVars.logged = true;

                        // finish() takes the splash off the back stack, so pressing back in
                        // MainActivity does not come back to this screen.
                        Intent lactivity = new Intent(Splash.this, MainActivity.class);
                        startActivity(lactivity);
                        Splash.this.finish();
                    } while (cursor.moveToNext());
                }
            } else {
                // No session row, so the sync chain starts. The call only queues the first Volley
                // request and returns. The flag on the next line is therefore set before any reply
                // arrives. The chain always ends in updateUI, which opens LoginActivity.
                GetDataAsyncTask();
                StaticVars.logged = false;
            }
        } else {
            // Offline, nothing is fetched. The dialog's button chooses between the stored session
            // and the login screen.
            showErrorDialog(this);
        }
    }

    /**
     * Shows an error dialog when we are offline
     *
     * @param context of the application
     */
    public void showErrorDialog(Context context) {
        // The builder uses this activity with the R.style.Theme_MyDialog theme; the context
        // argument only supplies the title text. setCancelable(false) stops back or an outside tap
        // from dismissing the dialog, so the only way forward is the Aceptar button.
        AlertDialog.Builder alertDialogBuilder;
        try {
            alertDialogBuilder = new AlertDialog.Builder(Splash.this, R.style.Theme_MyDialog);
            alertDialogBuilder.setTitle(context.getString(R.string.text_warning));
            alertDialogBuilder.setMessage("Verifique su conexión a Internet, se trabajará en modo desconectado...")
                    .setCancelable(false)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            // On tap the dialog closes and the same session lookup as in onCreate
                            // runs, with no network. With a row, the session fields are restored
                            // and MainActivity opens. Without one, LoginActivity opens with logged
                            // false.
                            dialog.dismiss();
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String selectQuery = "SELECT * from session;";
                            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
                            // Only the first row is read, then the listener returns, whereas
                            // onCreate walks each row of the cursor.
                            if (cursor.getCount() > 0) {
                                if (cursor.moveToFirst()) {
                                    StaticVars.operador = cursor.getString(cursor.getColumnIndex("userid"));
                                    StaticVars.empresa = cursor.getString(cursor.getColumnIndex("empresa"));
                                    StaticVars.usermailid = cursor.getString(cursor.getColumnIndex("usermailid"));
                                    StaticVars.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
                                    StaticVars.per_gps = cursor.getString(cursor.getColumnIndex("per_gps"));
                                    StaticVars.per_usuario = cursor.getString(cursor.getColumnIndex("per_usuario"));
                                    StaticVars.per_Nombre = cursor.getString(cursor.getColumnIndex("username"));
                                    StaticVars.per_calidad = cursor.getString(cursor.getColumnIndex("per_calidad"));
                                    // info_cargada is read only on this offline path; onCreate's
                                    // online path leaves StaticVars.info_cargada as it was. The
                                    // column exists once the ALTER on session in the sync step has
                                    // run.
                                    StaticVars.info_cargada = cursor.getString(cursor.getColumnIndex("info_cargada"));
                                    StaticVars.logged = true;

                                    Intent lactivity = new Intent(Splash.this, MainActivity.class);
                                    startActivity(lactivity);
                                    Splash.this.finish();
                                    return;
                                }
                            } else {
                                // With no saved session while offline, the login screen opens
                                // without any sync. Any lookup tables in use are therefore those
                                // left by an earlier run.
                                StaticVars.logged = false;
                                Intent i = new Intent(Splash.this, LoginActivity.class);
                                startActivity(i);
                                Splash.this.finish();
                            }
                        }
                    });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();

        } catch (Exception e) {
            // Errors raised while building or showing the dialog are only logged. The activity
            // then stays on the splash with no dialog and no navigation.
            Log.e("error:::: ", e.toString());
        }


    }

    /**
     * Check if the user is connected to the Internet
     *
     * @param context of the application
     * @return true if is connected
     */
    public static boolean checkInternet(Context context) {
        // Static, so it needs only a Context. Each call builds a new ConnectionDetector and
        // returns its isConnectingToInternet answer as a plain boolean.
        ConnectionDetector cd = new ConnectionDetector(context);
        Boolean isInternetPresent = cd.isConnectingToInternet();
        return isInternetPresent;
    }

    /**
     * Gets all the data from the server
     */
    private void GetDataAsyncTask() {
        // First step of the sync chain. Unlike the later steps it has no check for a filled table,
        // so personal is refreshed on every run that reaches here. The request goes to the link
        // and servicepath string resources followed by index.php, and the function form field
        // names the server query.
        lblsinc.setText("Sincronizando Personal...");
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        // Every step builds this same URL; only the function field in getParams differs between
        // them.
        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);

        // Volley delivers both callbacks on the main thread. The schema changes and inserts below
        // therefore run on the UI thread, and the later steps can set lblsinc directly.
        StringRequest putRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            try {
                                // control_mantenimiento is created here in its own try, and again
                                // further down with the same statement. CREATE TABLE IF NOT EXISTS
                                // makes any repeat a no-op.
                                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                mySQLiteAdapter.openToWrite();

                                String createQuery3 = "CREATE TABLE IF NOT EXISTS `control_mantenimiento` (`_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`fecha` TEXT NULL,`posicion_gps` TEXT NULL,`nro_preventivo` TEXT NULL,`nro_correctivo` TEXT NULL,`codigo_nfc` TEXT NULL,`suceso` TEXT NULL,`motivo` TEXT NULL,`codigo_tecnico` TEXT NULL,`imei` TEXT NULL,`lat` TEXT NULL,`lon` TEXT NULL,`taguid` TEXT NULL,`modificado` TEXT NULL);";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery3);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            // These work tables are emptied on every reply, before the reply is
                            // parsed, so even a reply that is not JSON clears them. Each delete
                            // has its own empty catch. A table that does not exist yet is skipped
                            // without a log line, and the remaining deletes still run.
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            try {
                                mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", null, null);
                            } catch (Exception e) {

                            }
                            try {
                                mySQLiteAdapter.sqLiteDatabase.delete("operaciones_correctivo", null, null);
                            } catch (Exception e) {

                            }
                            try {
                                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", null, null);
                            } catch (Exception e) {

                            }
                            try {
                                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", null, null);
                            } catch (Exception e) {

                            }
                            try {
                                mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", null, null);
                            } catch (Exception e) {

                            }
                            try {
                                mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", null, null);
                            } catch (Exception e) {

                            }
                            try {
                                mySQLiteAdapter.sqLiteDatabase.delete("equipos_preventivo", null, null);
                            } catch (Exception e) {

                            }
                            try {
                                mySQLiteAdapter.sqLiteDatabase.delete("equipos_correctivo", null, null);
                            } catch (Exception e) {

                            }
                            try {
                                mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", null, null);
                            } catch (Exception e) {

                            }
                            try {
                                mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", null, null);
                            } catch (Exception e) {

                            }
                            try {
                                mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", null, null);
                            } catch (Exception e) {

                            }


                            // Schema upkeep follows. Each CREATE TABLE IF NOT EXISTS and ALTER
                            // TABLE ADD COLUMN runs in its own try. SQLite rejects adding a column
                            // that already exists, so after the first run that adds a column, that
                            // ALTER fails on every later run and is logged. Keeping them separate
                            // lets the columns still missing be added on an older database.
                            try {
                                // session is created with six columns. info_cargada, per_calidad
                                // and per_nombre are added by ALTER statements further down. On a
                                // new database those ALTERs can only succeed after this CREATE, so
                                // their order relative to it matters.
                                String createQuery = "CREATE TABLE IF NOT EXISTS `session` (`_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`userid` TEXT NULL,`username` TEXT NULL,`empresa` TEXT NULL,`usermailid` TEXT NULL,`pwd` TEXT NULL);";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                // firmas_preventivo and firmas_correctivo share one layout and
                                // differ only in the key column, cod_preventivo or cod_correctivo.
                                String createQuery = "CREATE TABLE IF NOT EXISTS `firmas_preventivo` (`_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`archivo` TEXT,`src` TEXT,`cod_preventivo` TEXT,`operador` TEXT,`fecha_creacion` TEXT,`fecha_modificacion` TEXT,`modificado` TEXT);";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "CREATE TABLE IF NOT EXISTS `firmas_correctivo` (`_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`archivo` TEXT,`src` TEXT,`cod_correctivo` TEXT,`operador` TEXT,`fecha_creacion` TEXT,`fecha_modificacion` TEXT,`modificado` TEXT);";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                // Created only when absent. Its columns are all nullable text
                                // apart from the generated _id.
                                String createQuery = "CREATE TABLE IF NOT EXISTS `documentos_maquinas` ( `_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`doc_id_maquina` TEXT NULL, `doc_ruta` TEXT NULL, `doc_nombre` TEXT NULL, `doc_tipo` TEXT NULL ) ";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            // ALTER TABLE needs its table to exist. Where avisos is absent, each
                            // avisos statement in this run fails into its catch, and the remaining
                            // statements and the sync still go on.
                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_tiempo TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_reparacion TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }


                            // Each ALTER adds one nullable TEXT column, so rows already in avisos
                            // read NULL in the new column until they are written again.
                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_maquina TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }


                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_comp_limpieza TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_altura TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_caliente TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_frio TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_electrico TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            // Like the others, this column is plain TEXT with no constraint, so
                            // any value the app later writes is accepted.
                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_no_requiere_permiso_de_trabajo TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_motivo_reapertura TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }


                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_codaveria TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_nro_personas TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_origen TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_destino TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_fecha_hora_inicio TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_fecha_hora_fin TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            // per_aviso and per_calidad must exist on personal before the reply is
                            // inserted below, because every row puts both. An insert naming a
                            // missing column fails, and SQLiteDatabase.insert reports that by
                            // returning -1 rather than throwing.
                            try {
                                String createQuery = "ALTER TABLE personal ADD COLUMN per_aviso TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try {
                                String createQuery = "ALTER TABLE personal ADD COLUMN per_calidad TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            // diario gains contact columns here. Another group of diario ALTERs
                            // further down repeats some of these names.
                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_maquinan TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_direccion TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_telefono TEXT null;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            // borrado and rastreo_operarios are created only when absent. Since
                            // they are not in the list of tables emptied above, their rows survive
                            // every sync.
                            try {
                                String createQuery = "CREATE TABLE IF NOT EXISTS `borrado` (`_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`tipo` TEXT NULL,`nombre_archivo` TEXT NULL,`par_Diario` TEXT NULL,`par_Aviso` TEXT NULL,`id` TEXT NULL)";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "CREATE TABLE IF NOT EXISTS `rastreo_operarios` (`_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`ras_Codigo` TEXT NULL,`ras_nombre` TEXT NULL,`ras_lat` TEXT NULL,`ras_lon` TEXT NULL,`ras_fecha` TEXT NULL)";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                // This is the same statement as at the start of the callback, so
                                // on every run at least one of the two has no effect.
                                String createQuery = "CREATE TABLE IF NOT EXISTS `control_mantenimiento` (`_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`fecha` TEXT NULL,`posicion_gps` TEXT NULL,`nro_preventivo` TEXT NULL,`nro_correctivo` TEXT NULL,`codigo_nfc` TEXT NULL,`suceso` TEXT NULL,`motivo` TEXT NULL,`codigo_tecnico` TEXT NULL,`imei` TEXT NULL,`lat` TEXT NULL,`lon` TEXT NULL,`taguid` TEXT NULL,`modificado` TEXT NULL);";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                // avisos_finalizados is created only when absent and is not among
                                // the tables emptied above, so its rows survive the sync.
                                String createQuery = "CREATE TABLE IF NOT EXISTS `avisos_finalizados` ( `_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`idlocal` TEXT NULL, `avi_codigo` TEXT NULL, `avi_observaciones` TEXT NULL, `avi_estado` TEXT NULL, `avi_responsable` TEXT NULL, `avi_detector` TEXT NULL, `avi_averia` TEXT NULL, `avi_motivo_reapertura` TEXT NULL, `avi_categoria` TEXT NULL, `per_usuario` TEXT NULL, `operador` TEXT NULL);";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                // incidencias_averia is created with ave_maquina and ave_tipo
                                // already in it. The two ALTERs that follow succeed only on a
                                // table made before those columns existed; otherwise they fail as
                                // duplicates and are logged.
                                String createQuery = "CREATE TABLE IF NOT EXISTS `incidencias_averia` ( `_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`iav_id` TEXT NULL, `iav_nombre` TEXT NULL, `iac_orden` TEXT NULL,`ave_maquina` TEXT NULL,`ave_tipo` TEXT NULL);";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);

                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try {
                                String createQuery = "ALTER TABLE incidencias_averia ADD COLUMN `ave_tipo` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try {
                                String createQuery = "ALTER TABLE incidencias_averia ADD COLUMN `ave_maquina` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                // The same idremoto column goes to the four labour and expense
                                // tables. Those four tables were emptied above, so the new column
                                // starts with no rows to fill.
                                String createQuery = "ALTER TABLE mano_de_obra_correctivo ADD COLUMN `idremoto` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE mano_de_obra_preventivo ADD COLUMN `idremoto` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE gastos_preventivo ADD COLUMN `idremoto` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE gastos_correctivo ADD COLUMN `idremoto` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_agrupacionDescripcion TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try {
                                // diamedi receives dim_fecha_revisado here, and modificado and
                                // ope_gama further down. Each succeeds once and is logged as a
                                // duplicate on later runs.
                                String createQuery = "ALTER TABLE diamedi ADD COLUMN `dim_fecha_revisado` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_estado_cambio TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_observaciones_cambio TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_estado_cambio TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN avi_observaciones_cambio TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                // These session columns are what onCreate and the offline dialog
                                // read: info_cargada and per_calidad. A database made before them
                                // has to pass through this step once before those reads can
                                // succeed.
                                String createQuery = "ALTER TABLE session ADD COLUMN `info_cargada` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE session ADD COLUMN `per_calidad` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN `maq_ubicacionfisica` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN `maq_Situacion` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN `avi_despachador` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try {
                                String createQuery = "ALTER TABLE avisos ADD COLUMN `avi_noperario` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                // Declared with DEFAULT 0. Rows already in avisos when the column
                                // is added read 0, and later inserts that leave the column out
                                // also get 0. The other added columns default to NULL.
                                String createQuery = "ALTER TABLE avisos ADD COLUMN `avi_leido` TEXT DEFAULT 0;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }


                            try {
                                // opedia gains comentarios here and ope_gama further down. Where
                                // opedia does not exist, both fail and are logged.
                                String createQuery = "ALTER TABLE opedia ADD COLUMN `comentarios` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }


                            try {
                                String createQuery = "ALTER TABLE diamedi ADD COLUMN `modificado` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE equipos_preventivo ADD COLUMN `comentarios` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE session ADD COLUMN `per_nombre` TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                // The index is created without IF NOT EXISTS, so from the second
                                // run on it fails as already existing and is logged. While it
                                // exists, inserting a machine whose maq_codigoint is already in
                                // maquinas fails, and the machines step then gets -1 from insert.
                                // If maquinas already holds a repeated code, the index cannot be
                                // built at all.
                                String updateQuery = "CREATE UNIQUE INDEX idx_maq_codigoint ON maquinas (maq_codigoint);";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(updateQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            // These diario statements repeat ones already run earlier in this
                            // callback, and those repeats fail as duplicates and are logged.
                            // dia_nombrecliente, dia_dnicliente, dia_empresa, dia_edificio and
                            // dia_categoria are new here and are added.
                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_estado_cambio TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_observaciones_cambio TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_agrupacionDescripcion TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_nombrecliente TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_dnicliente TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_empresa TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_edificio TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE diario ADD COLUMN dia_categoria TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }


                            // ope_gama is added to four tables in turn: equipos_preventivo,
                            // diamedi, opedia and operaciones_preventivo. Each statement stands
                            // alone, so a missing table affects only its own line.
                            try {
                                String createQuery = "ALTER TABLE equipos_preventivo ADD COLUMN ope_gama TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE diamedi ADD COLUMN ope_gama TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE opedia ADD COLUMN ope_gama TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                String createQuery = "ALTER TABLE operaciones_preventivo ADD COLUMN ope_gama TEXT NULL;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }

                            try {
                                // The view is created with CREATE VIEW and no IF NOT EXISTS. It
                                // succeeds on the first run and fails, logged, on later ones, so a
                                // changed SELECT here has no effect where the view already exists.
                                // GROUP BY maq_Situacion gives one row per situation value; for
                                // example, three machines with situations S1, S1 and S2 give two
                                // rows. es_nombre is looked up from estructura by maq_estructura.
                                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                mySQLiteAdapter.openToWrite();

                                String createQuery = "CREATE VIEW vw_maquinas AS SELECT m._id, m.maq_Maquina, m.maq_Serie, m.maq_Empresa, m.maq_Edificio, m.maq_estructura, m.maq_Situacion, m.maq_nombre, m.maq_codigoint, (SELECT e.es_nombre FROM estructura as e WHERE e.es_estructura = m.maq_estructura  ) as es_nombre FROM maquinas AS m GROUP BY m.maq_Situacion;";
                                mySQLiteAdapter.sqLiteDatabase.execSQL(createQuery);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }


                            // The reply must be a top-level JSON array of staff objects. A JSON
                            // object or an empty body throws JSONException here.
                            JSONArray obj = new JSONArray(response);
                            // the staff list is replaced once the reply has parsed, so an error page keeps it
                            mySQLiteAdapter.sqLiteDatabase.delete("personal", null, null);

                            // Each element must carry all ten keys read below. getString throws on
                            // a missing key, which ends the loop: rows already inserted stay, the
                            // rest are dropped, and the catch moves on. A JSON null comes back
                            // from getString as the text "null" and is stored that way. Server
                            // keys differ in case from the columns; for example, per_Codigo goes
                            // to per_codigo.
                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject element = obj.getJSONObject(i);

                                ContentValues values = new ContentValues();

                                values.put("per_codigo", element.getString("per_Codigo"));
                                values.put("per_nombre", element.getString("per_Nombre"));
                                values.put("per_usuario", element.getString("per_usuario"));
                                values.put("per_email", element.getString("per_email"));
                                values.put("per_turno", element.getString("per_Turno"));
                                values.put("per_observa", element.getString("per_Observa"));
                                values.put("per_contrasena", element.getString("per_contrasena"));
                                values.put("per_gps", element.getString("per_gps"));
                                values.put("per_aviso", element.getString("per_aviso"));
                                values.put("per_calidad", element.getString("per_calidad"));


                                // insert reports a failed row by returning -1 rather than
                                // throwing, so the loop goes on to the next element either way.
                                mySQLiteAdapter.sqLiteDatabase.insert("personal", null, values);
                            }
                            // The response holds passwords, so only the row count is logged
                            Log.d("Response", String.valueOf(obj.length()));

                        } catch (JSONException e) {
                            // Only JSONException is caught around this callback's body. After it,
                            // control still reaches the next step's call below.
                            e.printStackTrace();
                        }
                        // The call comes after the try, so a reply that fails to parse still moves
                        // the chain on to the contracts step.
                        GetDataAsyncTaskOperariosContratos();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the error is logged and the chain goes on. No
                        // table is emptied and no schema change is made in this case, and the
                        // later steps still run their own skip checks and requests.
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTaskOperariosContratos();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as a form-encoded POST body. action, sync and web are the
                // same in every step, and function picks the server query, here Sql2JSONPersonal.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONPersonal");

                return params;
            }

            @Override
            public String getBodyContentType() {
                // Returns Volley's default form content type unchanged, matching the form-encoded
                // body built by getParams.
                return super.getBodyContentType();
            }
        };

        // A new RequestQueue is made for each request. A step calls the next only from inside its
        // own callbacks, so at most one sync request is in flight at a time and the steps never
        // overlap.
        Volley.newRequestQueue(this).add(putRequest);
    }

    /**
     * Gets OPERARIOS CONTRATOS data from the server
     */
    private void GetDataAsyncTaskOperariosContratos() {
        // From here on, each step is skipped when its local table already has rows: the count
        // check calls the next step directly and no request is sent. After one full sync, later
        // runs refresh personal and fetch another table again only once it is empty.
        lblsinc.setText("Sincronizando Contratos...");
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String selectQuery = "SELECT * from operarioscontratos;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        // getCount above 0 is the skip test. For example, with 3 rows in operarioscontratos the
        // method goes straight to GetDataAsyncTasEstructuras; with 0 rows it sends the request.
        if (cursor.getCount() > 0) {
            GetDataAsyncTasEstructuras();
            return;
        }

        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    // Here the delete comes before parsing, unlike the personal step. A reply that
                    // is not a JSON array leaves operarioscontratos empty, and the next sync that
                    // reaches this step sees 0 rows and fetches it again.
                    mySQLiteAdapter.sqLiteDatabase.delete("operarioscontratos", null, null);

                    JSONArray obj = new JSONArray(response);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);

                        ContentValues values = new ContentValues();

                        // Three keys per element, stored under column names identical to the JSON
                        // keys.
                        values.put("opc_empresa", element.getString("opc_empresa"));
                        values.put("opc_contrato", element.getString("opc_contrato"));
                        values.put("opc_operario", element.getString("opc_operario"));

                        mySQLiteAdapter.sqLiteDatabase.insert("operarioscontratos", null, values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after either catch as well, so the structures step always follows a
                // reply, whatever it held.
                GetDataAsyncTasEstructuras();
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTasEstructuras();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                // The server query for this step; the other three fields match every step.
                params.put("function", "Sql2JSONOperariosContratos");


                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        Volley.newRequestQueue(this).add(putRequest);
    }

    /**
     * Gets ESTRUCTURAS data from the server
     */
    private void GetDataAsyncTasEstructuras() {
        // The label is set before the skip check, so it briefly names this step even when no
        // request is sent.
        lblsinc.setText("Sincronizando Estructuras...");
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String selectQuery = "SELECT * from estructura;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            GetDataAsyncTaskEquipos();
            return;
        }

        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    // Emptied before parsing, so an unparseable reply leaves estructura empty
                    // until the next successful fetch. vw_maquinas takes es_nombre from this
                    // table, so machines then show no structure name.
                    mySQLiteAdapter.sqLiteDatabase.delete("estructura", null, null);

                    JSONArray obj = new JSONArray(response);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);

                        ContentValues values = new ContentValues();

                        // Five keys per element, with the column names matching the JSON keys.
                        values.put("es_estructura", element.getString("es_estructura"));
                        values.put("es_empresa", element.getString("es_empresa"));
                        values.put("es_contrato", element.getString("es_contrato"));
                        values.put("es_edificio", element.getString("es_edificio"));
                        values.put("es_nombre", element.getString("es_nombre"));

                        mySQLiteAdapter.sqLiteDatabase.insert("estructura", null, values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the catches too, passing on to the equipment step.
                GetDataAsyncTaskEquipos();
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTaskEquipos();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONEstructuras");


                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        Volley.newRequestQueue(this).add(putRequest);
    }

    /**
     * Gets EQUIPOS data from the server
     */

    private void GetDataAsyncTaskEquipos() {
        lblsinc.setText("Sincronizando Equipos...");
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        // A single row already in equipo is enough to skip this fetch.
        String selectQuery = "SELECT * from equipo;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            GetDataAsyncTaskEdificios();
            return;
        }

        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    mySQLiteAdapter.sqLiteDatabase.delete("equipo", null, null);

                    JSONArray obj = new JSONArray(response);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);

                        ContentValues values = new ContentValues();

                        // Four keys per element. equ_PrecioHora is stored as text, like every
                        // value read with getString.
                        values.put("equ_Alta", element.getString("equ_Alta"));
                        values.put("equ_Codigo", element.getString("equ_Codigo"));
                        values.put("equ_Nombre", element.getString("equ_Nombre"));
                        values.put("equ_PrecioHora", element.getString("equ_PrecioHora"));


                        mySQLiteAdapter.sqLiteDatabase.insert("equipo", null, values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Moves on to the buildings step whether or not the inserts succeeded.
                GetDataAsyncTaskEdificios();
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTaskEdificios();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONEquipos");


                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        Volley.newRequestQueue(this).add(putRequest);
    }

    /**
     * Gets EDIFICIOS data from the server
     */

    private void GetDataAsyncTaskEdificios() {
        // From this step on, the label changes only after the skip check. A skipped step therefore
        // leaves the previous step's text on screen; for example, after Equipos, if edificios and
        // empresas both have rows, the label stays on Equipos until a later step sets it.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String selectQuery = "SELECT * from edificios;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            GetDataAsyncTaskSql2JSONEmpresas();
            return;
        }
        lblsinc.setText("Sincronizando Edificios...");
        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    // Emptied before parsing, as in the other lookup steps, so an unparseable
                    // reply leaves no buildings stored.
                    mySQLiteAdapter.sqLiteDatabase.delete("edificios", null, null);

                    JSONArray obj = new JSONArray(response);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);

                        ContentValues values = new ContentValues();

                        // All 24 keys must be present in every element; one missing key stops the
                        // loop at that element and drops it and every later one. Keys are matched
                        // exactly, case included, so EDI_ESTADO and edi_Alta must arrive in
                        // exactly that form.
                        values.put("edi_Alta", element.getString("edi_Alta"));
                        values.put("edi_Empresa", element.getString("edi_Empresa"));
                        values.put("edi_Codigo", element.getString("edi_Codigo"));
                        values.put("edi_Nombre", element.getString("edi_Nombre"));
                        values.put("edi_Domicilio", element.getString("edi_Domicilio"));
                        values.put("edi_Poblacion", element.getString("edi_Poblacion"));
                        values.put("edi_Provincia", element.getString("edi_Provincia"));
                        values.put("edi_Dp", element.getString("edi_Dp"));
                        values.put("edi_Telefono", element.getString("edi_Telefono"));
                        values.put("edi_Fax", element.getString("edi_Fax"));
                        values.put("edi_Contacto", element.getString("edi_Contacto"));
                        values.put("edi_Observ", element.getString("edi_Observ"));
                        values.put("edi_grafico", element.getString("edi_grafico"));
                        values.put("edi_email", element.getString("edi_email"));
                        values.put("edi_calendario", element.getString("edi_calendario"));
                        values.put("edi_ingeniero", element.getString("edi_ingeniero"));
                        values.put("edi_otro1", element.getString("edi_otro1"));
                        values.put("edi_otro2", element.getString("edi_otro2"));
                        values.put("edi_documentos", element.getString("edi_documentos"));
                        values.put("edi_nivel", element.getString("edi_nivel"));
                        values.put("EDI_ESTADO", element.getString("EDI_ESTADO"));
                        values.put("edi_avis", element.getString("edi_avis"));
                        values.put("edi_dias", element.getString("edi_dias"));
                        values.put("edi_contrato", element.getString("edi_contrato"));

                        mySQLiteAdapter.sqLiteDatabase.insert("edificios", null, values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Continues to the companies step after success or either catch.
                GetDataAsyncTaskSql2JSONEmpresas();
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTaskSql2JSONEmpresas();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONEdificios");


                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        Volley.newRequestQueue(this).add(putRequest);
    }


    /**
     * Gets EMPRESAS data from the server
     */
    private void GetDataAsyncTaskSql2JSONEmpresas() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String selectQuery = "SELECT * from empresas;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        // One existing row in empresas skips the whole companies fetch, so changes on the server
        // reach the device only after this table is emptied.
        if (cursor.getCount() > 0) {
            GetDataAsyncTaskSql2JSONTipoOT();
            return;
        }

        lblsinc.setText("Sincronizando Empresas...");
        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    mySQLiteAdapter.sqLiteDatabase.delete("empresas", null, null);

                    JSONArray obj = new JSONArray(response);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);

                        ContentValues values = new ContentValues();
                        // The same 24-key rule as the buildings step applies. Upper-case keys such
                        // as EMP_EMAIL and EMP_FECHA are read and stored under those exact names.
                        values.put("emp_alta", element.getString("emp_alta"));
                        values.put("emp_codigo", element.getString("emp_codigo"));
                        values.put("emp_nombre", element.getString("emp_nombre"));
                        values.put("emp_domicilio", element.getString("emp_domicilio"));
                        values.put("emp_poblacion", element.getString("emp_poblacion"));
                        values.put("emp_dp", element.getString("emp_dp"));
                        values.put("emp_telefono", element.getString("emp_telefono"));
                        values.put("emp_fax", element.getString("emp_fax"));
                        values.put("emp_cif", element.getString("emp_cif"));
                        values.put("emp_contacto", element.getString("emp_contacto"));
                        values.put("emp_obsevacion", element.getString("emp_obsevacion"));
                        values.put("emp_provincia", element.getString("emp_provincia"));
                        values.put("emp_grafico", element.getString("emp_grafico"));
                        values.put("EMP_EMAIL", element.getString("EMP_EMAIL"));
                        values.put("EMP_FECHA", element.getString("EMP_FECHA"));
                        values.put("emp_referencia", element.getString("emp_referencia"));
                        values.put("emp_documentos", element.getString("emp_documentos"));
                        values.put("emp_finicio", element.getString("emp_finicio"));
                        values.put("emp_ffin", element.getString("emp_ffin"));
                        values.put("emp_nivel", element.getString("emp_nivel"));
                        values.put("EMP_ESTADO", element.getString("EMP_ESTADO"));
                        values.put("emp_avis", element.getString("emp_avis"));
                        values.put("emp_dias", element.getString("emp_dias"));
                        values.put("emp_direccion_facturacion", element.getString("emp_direccion_facturacion"));

                        mySQLiteAdapter.sqLiteDatabase.insert("empresas", null, values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hands on to the work order type step once the reply has been handled.
                GetDataAsyncTaskSql2JSONTipoOT();
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTaskSql2JSONTipoOT();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONEmpresas");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        Volley.newRequestQueue(this).add(putRequest);
    }

    /**
     * Gets TIPOOT data from the server
     */

    private void GetDataAsyncTaskSql2JSONTipoOT() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String selectQuery = "SELECT * from tipoot;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        // tipoot holds one column. The skip rule is the same: any row means no request.
        if (cursor.getCount() > 0) {
            GetDataAsyncTaskSql2JSONAuditoria();
            return;
        }
        lblsinc.setText("Sincronizando Tipo OT...");
        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    mySQLiteAdapter.sqLiteDatabase.delete("tipoot", null, null);

                    JSONArray obj = new JSONArray(response);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);

                        ContentValues values = new ContentValues();

                        // Each element gives one value under the key tipoot, stored in a column of
                        // the same name.
                        values.put("tipoot", element.getString("tipoot"));

                        mySQLiteAdapter.sqLiteDatabase.insert("tipoot", null, values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Continues to the audit step after success or either catch.
                GetDataAsyncTaskSql2JSONAuditoria();
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTaskSql2JSONAuditoria();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONTipoOT");


                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        Volley.newRequestQueue(this).add(putRequest);
    }

    /**
     * Gets AUDITORIA data from the server
     */
    private void GetDataAsyncTaskSql2JSONAuditoria() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String selectQuery = "SELECT * from auditoria;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        // Skipped as soon as auditoria holds a row.
        if (cursor.getCount() > 0) {
            GetDataAsyncTaskSql2JSONDepartamentos();
            return;
        }

        lblsinc.setText("Sincronizando Auditoria...");
        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    mySQLiteAdapter.sqLiteDatabase.delete("auditoria", null, null);

                    JSONArray obj = new JSONArray(response);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);

                        ContentValues values = new ContentValues();

                        // One key per element, stored in the column of the same name.
                        values.put("auditoria", element.getString("auditoria"));

                        mySQLiteAdapter.sqLiteDatabase.insert("auditoria", null, values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Continues to the departments step after success or either catch.
                GetDataAsyncTaskSql2JSONDepartamentos();
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTaskSql2JSONDepartamentos();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONAuditoria");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        Volley.newRequestQueue(this).add(putRequest);
    }

    /**
     * Gets DEPARTAMENTOS data from the server
     */
    private void GetDataAsyncTaskSql2JSONDepartamentos() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String selectQuery = "SELECT * from departamentos;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            // With departments present, the chain goes straight on to the work type step.
            GetDataAsyncTaskSql2JSONTipoTrabajo();
            return;
        }

        lblsinc.setText("Sincronizando Departamentos...");
        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    mySQLiteAdapter.sqLiteDatabase.delete("departamentos", null, null);

                    JSONArray obj = new JSONArray(response);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);

                        ContentValues values = new ContentValues();

                        // One key per element, dep_nombre, stored under the same column name.
                        values.put("dep_nombre", element.getString("dep_nombre"));

                        mySQLiteAdapter.sqLiteDatabase.insert("departamentos", null, values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Continues to the work type step after success or either catch.
                GetDataAsyncTaskSql2JSONTipoTrabajo();
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTaskSql2JSONTipoTrabajo();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONDepartamentos");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        Volley.newRequestQueue(this).add(putRequest);

    }

    /**
     * Gets TIPOTRABAJO data from the server
     */

    private void GetDataAsyncTaskSql2JSONTipoTrabajo() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String selectQuery = "SELECT * from tipotrabajo;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            // With work types present, the chain goes straight on to the machines step.
            GetDataAsyncTaskSql2JSONMaquinas();
            return;
        }

        lblsinc.setText("Sincronizando Tipo de Trabajo...");
        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    mySQLiteAdapter.sqLiteDatabase.delete("tipotrabajo", null, null);

                    JSONArray obj = new JSONArray(response);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);

                        ContentValues values = new ContentValues();

                        // The JSON key and the column are both TipoTrabajo, case included.
                        values.put("TipoTrabajo", element.getString("TipoTrabajo"));

                        mySQLiteAdapter.sqLiteDatabase.insert("tipotrabajo", null, values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Continues to the machines step after success or either catch.
                GetDataAsyncTaskSql2JSONMaquinas();
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTaskSql2JSONMaquinas();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONTipoTrabajo");


                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        Volley.newRequestQueue(this).add(putRequest);
    }

    /**
     * Gets MAQUINAS data from the server
     */

    private void GetDataAsyncTaskSql2JSONMaquinas() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String selectQuery = "SELECT * from maquinas;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            // Skipped when maquinas has any row; the in-memory machine lists are then left
            // untouched.
            GetDataAsyncTasIncidenciasAveria();
            return;
        }

        lblsinc.setText("Sincronizando Máquinas...");
        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Both in-memory lists are reset before the fresh adapter is opened and the
                    // table is emptied, so they end up holding only what this reply builds.
                    mySQLiteAdapter._objMaquinas = new ArrayList<>();
                    mySQLiteAdapter._objMaquinasHeader = new ArrayList<>();
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    mySQLiteAdapter.sqLiteDatabase.delete("maquinas", null, null);

                    JSONArray obj = new JSONArray(response);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);

                        ContentValues values = new ContentValues();

                        values.put("maq_Maquina", element.getString("maq_Maquina"));
                        values.put("maq_Serie", element.getString("maq_Serie"));
                        values.put("maq_Empresa", element.getString("maq_Empresa"));
                        values.put("maq_Edificio", element.getString("maq_Edificio"));
                        values.put("maq_Situacion", element.getString("maq_Situacion"));
                        values.put("maq_nombre", element.getString("maq_nombre"));
                        values.put("maq_estructura", element.getString("maq_estructura"));
                        values.put("maq_codigoint", element.getString("maq_codigoint"));


                        // insert returns the new row id, or -1 on failure. With the unique index
                        // on maq_codigoint, a second element with the same code gives -1.
                        long insertId = mySQLiteAdapter.sqLiteDatabase.insert("maquinas", null, values);

                        String maq_codigo = element.getString("maq_Serie");
                        String nombreMaquina = element.getString("maq_nombre");
                        // The row id as text becomes the Maquinas code. For example, an insert
                        // that returns 42 gives "42", and a rejected duplicate gives "-1", yet
                        // that object is still added to the list.
                        String maquinaCodigo = String.valueOf(insertId);

                        String maq_nombre = element.getString("maq_nombre");
                        String maq_Situacion = element.getString("maq_Situacion");
                        String maq_Maquina = element.getString("maq_Maquina");
                        String maq_codigoint = element.getString("maq_codigoint");
                        String maq_Empresa = element.getString("maq_Empresa");
                        String maq_Edificio = element.getString("maq_Edificio");
                        String maq_estructura_situacion = element.getString("maq_Situacion");
                        String maq_estructura = element.getString("maq_estructura");

                        // maq_Serie is passed both first and sixth (as maq_codigo), and
                        // maq_estructura both third and ninth. The list ends with one object per
                        // element parsed, including rows whose insert failed.
                        mySQLiteAdapter._objMaquinas.add(new Maquinas(maq_codigo, nombreMaquina, maq_estructura, maquinaCodigo, maq_Maquina, maq_codigo, maq_Empresa, maq_Edificio, maq_estructura, maq_Situacion, maq_nombre, maq_codigoint));

                    }

                    SQLiteDatabase db = mySQLiteAdapter.sqLiteDatabase;

                    // DISTINCT over the table just refilled gives one header per structure value
                    // in this reply. For example, machines with structures A, A and B give two
                    // headers, A and B.
                    String selectQuery = "SELECT DISTINCT maq_estructura FROM maquinas ";

                    Cursor cursor = db.rawQuery(selectQuery, null);
                    if (cursor.moveToFirst()) {
                        do {
                            // Every header gets the id "0"; all fields other than the structure
                            // are empty strings.
                            String id = String.valueOf(0);
                            String maq_estructura = cursor.getString(cursor.getColumnIndex("maq_estructura"));

                            mySQLiteAdapter._objMaquinasHeader.add(new MaquinasHeader(maq_estructura, "", "", id, "", "", "", "", "", "", "", ""));
                        } while (cursor.moveToNext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after the catches as well, so the breakdown incidents step always
                // follows.
                GetDataAsyncTasIncidenciasAveria();
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTasIncidenciasAveria();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONMaquinas");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        Volley.newRequestQueue(this).add(putRequest);
    }


    /**
     * Gets INCIDENCIAS DE LA AVERIA data from the server
     */
    private void GetDataAsyncTasIncidenciasAveria() {
        // Last fetch of the chain. Its label is set before the skip check.
        lblsinc.setText("Sincronizando Incidencias Avería...");
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String selectQuery = "SELECT * from incidencias_averia;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            // With incidencias_averia filled, the chain ends here and the login screen opens.
            updateUI();
            return;
        }

        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), url);
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    mySQLiteAdapter.sqLiteDatabase.delete("incidencias_averia", null, null);

                    JSONArray obj = new JSONArray(response);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);

                        ContentValues values = new ContentValues();

                        // Five keys per element. ave_tipo and ave_maquina need the columns that
                        // the schema step creates or adds.
                        values.put("iav_id", element.getString("iav_id"));
                        values.put("iav_nombre", element.getString("iav_nombre"));
                        values.put("iac_orden", element.getString("iac_orden"));
                        values.put("ave_tipo", element.getString("ave_tipo"));
                        values.put("ave_maquina", element.getString("ave_maquina"));

                        mySQLiteAdapter.sqLiteDatabase.insert("incidencias_averia", null, values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every outcome of this last step, including both catches and the error callback
                // below, ends in updateUI.
                updateUI();
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        updateUI();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONIncidenciasAveria");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        Volley.newRequestQueue(this).add(putRequest);

    }


    /**
     * Starts the login activity once the data is updated
     */
    private void updateUI() {
        // Every path through the sync chain ends here. LoginActivity is started and the splash is
        // finished, so back from login does not return to this screen or start the sync again.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Inflates a gzip byte array into a String. The stream buffer and the read chunk are both
     * sized to the input length; for example, 200 compressed bytes are read back in chunks of up
     * to 200 decoded bytes. Each chunk is turned into text with the platform default charset. An
     * empty array gives a size of 0, which GZIPInputStream rejects with IllegalArgumentException,
     * and input that is not gzip fails with IOException.
     */
    public static String decompress(byte[] compressed) throws IOException {
        final int BUFFER_SIZE = compressed.length;
        ByteArrayInputStream is = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(is, BUFFER_SIZE);
        StringBuilder string = new StringBuilder();
        byte[] data = new byte[BUFFER_SIZE];
        int bytesRead;
        while ((bytesRead = gis.read(data)) != -1) {
            string.append(new String(data, 0, bytesRead));
        }
        gis.close();
        is.close();
        return string.toString();
    }

    /**
     * Background task that posts the Sql2JSONOpedia query with the Apache HttpClient, inflates the
     * zlib-compressed reply and logs it as text; the reply is not written to the database.
     * doInBackground returns true on every path, so when the task completes without being
     * cancelled it opens LoginActivity through updateUI.
     */
    private class SyncOpedia extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // These are the same four form fields the Volley steps send, as Apache name-value
                // pairs.
                ArrayList<NameValuePair> paramst = new ArrayList<NameValuePair>();
                paramst.add(new BasicNameValuePair("action", "1"));
                paramst.add(new BasicNameValuePair("sync", "1"));
                paramst.add(new BasicNameValuePair("web", "1"));
                paramst.add(new BasicNameValuePair("function", "Sql2JSONOpedia"));


                try {
                    // Create a new HttpClient and Post Header
                    HttpClient httpClient = new DefaultHttpClient();
                    // The same URL as the Volley steps, built from the link and servicepath
                    // resources.
                    HttpPost httpPost = new HttpPost(getString(R.string.link) + getString(R.string.servicepath) + "index.php");


                    // UrlEncodedFormEntity encodes the pairs as a form body, which matches what
                    // Volley's getParams produces.
                    httpPost.setEntity(new UrlEncodedFormEntity(paramst));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity httpEntity = response.getEntity();
                    // The body is read through InflaterInputStream, so the server must send zlib
                    // data. Plain text or gzip makes read throw; that lands in the catch below,
                    // and only a log line is left.
                    InputStream is = new InflaterInputStream(response.getEntity().getContent());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(512);

                    int leido;
                    // Reads one byte at a time into a buffer that starts at 512 bytes and grows as
                    // needed, until read returns -1 at the end of the inflated stream.
                    while ((leido = is.read()) != -1) {
                        baos.write(leido);
                    }
                    baos.close();
                    // toString decodes the collected bytes with the platform default charset
                    // before logging.
                    Log.i("Read from server", baos.toString());

                    Log.d("HTTP", "HTTP: OK");
                } catch (Exception e) {
                    Log.e("HTTP", "Error in http connection " + e.toString());
                }

            } catch (Exception ex) {
                ex.getMessage();
            }


            // Sent after the request whether it worked or not; AsyncTask delivers the value to
            // onProgressUpdate on the UI thread.
            publishProgress(100);

            // Both branches return true. When the task was cancelled, AsyncTask calls onCancelled
            // instead of onPostExecute, so updateUI is not reached.
            if (isCancelled()) return true;
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the single value published from doInBackground.
            int progreso = values[0];

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after doInBackground, so starting an activity from here is
            // allowed.
            if (result) {
                updateUI();
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Scans the DorlaTo folder under StaticVars.rutaDisco for images and subdirectories.
     * file.list() returns null when the path is not a readable directory, and then nothing runs.
     */
    private void sendSigns() {
        // Recorre los archivos del directorio distinguiendo firmas y fotos de subdirectorios
        File file = new File(StaticVars.rutaDisco + "/DorlaTo/");
        String arraysrc[];
        ArrayList<String> lst = new ArrayList<String>();

        arraysrc = file.list();
        if (arraysrc != null) {
            for (String path : arraysrc) {
                // The extension test is case-insensitive, so .PNG and .Jpg count as images too.
                if (path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".jpg")) {
                    path = path.replace(".png", "");
                    path = path.replace(".jpg", "");
                    // The name without its extension is split on underscores. For example,
                    // R12_3_FIRMA.png becomes R12_3_FIRMA and splits into R12, 3 and FIRMA, so its
                    // third part matches FIRMA. A name with fewer than three parts, such as
                    // foto.jpg, skips the FIRMA test.
                    String[] separated = path.split("_");

                    if (separated.length > 2) {
                        if (separated[2].equals("FIRMA")) {
                        } else {

                        }
                    }
                } else {
                    // Non-image entries are rebuilt as full paths, so that isDirectory checks the
                    // entry inside the folder rather than a bare name.
                    File file2 = new File(file.getPath() + "/" + path);
                    if (file2.isDirectory()) {
                    }
                }
            }
        }


    }

}
