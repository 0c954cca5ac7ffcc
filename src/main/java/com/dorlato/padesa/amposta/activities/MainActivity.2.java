package com.dorlato.padesa.amposta.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.customfonts.MyTextView;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoUrgenteFragment;
import com.dorlato.padesa.amposta.fragments.ListaPreventivoFragment;
import com.dorlato.padesa.amposta.services.GeoService;
import com.dorlato.padesa.amposta.services.GetInfoService;
import com.dorlato.padesa.amposta.services.NetworkChangeReceiver;
import com.dorlato.padesa.amposta.services.SendInfoService;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.io.File;
import java.util.ArrayList;

/**
 * Main screen. It hosts the work-order list fragments in R.id.frame, shows the sync connection
 * state, starts the background services and brings the local SQLite schema up to date on every
 * create.
 */
public class MainActivity extends AppCompatActivity {
    private ImageView img_ll_connect_disconnect;
    private MyTextView nuevas_ots;
    private TextView btngeo;

    Context ctx;
    private GetInfoService mSensorService;
    private Intent mServiceIntent;
    private SendInfoService mSendInfoService;
    private SQLiteAdapter mySQLiteAdapter;

    /**
     * Wires up receivers, services, the drawer, the bottom navigation and the local
     * database schema, then sets the visible menu items.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Reset on every create, so the first list shown is fragment1. The click handler and
        // receivers branch on it: 0 means fragment1, 1 means fragment2, 4 means fragment3.
        StaticVars.selectedTab = 0;
        nuevas_ots = findViewById(R.id.nuevas_ots);
        // Tapping the new-orders badge zeroes the counter, hides the badge and reloads the list on
        // the current tab. Any tab other than 0 reloads fragment2.
        nuevas_ots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticVars.nuevasOts = 0;
                nuevas_ots.setVisibility(View.GONE);
                nuevas_ots.setText("");
                try {
                    if( StaticVars.selectedTab == 0) {
                        fragment1.displayListView();
                    } else {
                        fragment2.displayListView();
                    }
                } catch (Exception e) {
                    Log.e("ERROR: ",""+e.toString());
                }
            }
        });


        // From API 29 the app-specific external directory is used, which needs no storage
        // permission. Older versions use the root of shared external storage.
        if (Build.VERSION.SDK_INT >= 29) {
            // Do something for API 29(Android 10) and above versions
            StaticVars.rutaDisco = getExternalFilesDir(null).getAbsolutePath();
        } else {
            // do something for phones running an SDK before API 29
            StaticVars.rutaDisco = Environment.getExternalStorageDirectory().getAbsolutePath(); ;
        }
        // mkdirs also creates missing parent directories. A failure is only logged, and rutaDisco
        // keeps the path either way.
        try {
            File opedia = new File(StaticVars.rutaDisco);
            if(!opedia.exists()){
                opedia.mkdirs();
            }
        } catch (Exception e) {
            Log.e("Error: ",e.toString());
        }


        checkMaquinas();
        // Both are set to empty strings rather than null, so later string comparisons on them are
        // safe to call.
        StaticVars.responsable_txt = "";
        StaticVars.estado_txt = "";

        // ---------------------------------------------------------------------------------------         \/                 BROADCAST
        mNetworkReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcastForNougat();
        broadcaster = LocalBroadcastManager.getInstance(this);
        //  ---------------------------------------------------------------------------------------         /\                 BROADCAST

        permissions.add(Manifest.permission.FOREGROUND_SERVICE);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        permissionsToRequest = permissionsToRequest(permissions);
        // Runtime permission requests exist only from API 23. Below that, permissions are granted
        // at install. The request is skipped when nothing is left to ask for.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest.size() > 0)
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 1011);
        }

        // Shows the "SUBIENDO" extra as a short toast. Any exception while building the toast is
        // swallowed.
        receiverRefreshLAUNCH_TOAST = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String aguemnto = intent.getStringExtra("SUBIENDO");
                    Toast.makeText(getApplicationContext(), aguemnto, Toast.LENGTH_SHORT).show();
                } catch (Exception e) { }
            }

        };
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent
                String message = intent.getStringExtra("com.mastertool.backend.ConnectionService.MSG");

                // Expects the MSG extra on every broadcast. Any value other than "CONECTADO" shows
                // the disconnected icon.
                if (message.equals("CONECTADO")) {
                    img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_connected_26);
                } else {
                    img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_disconnected_26);
                }
            }
        };
        // Reloads only the list for the selected tab; the message text is read but not used. Tabs
        // other than 0, 1 and 4 reload nothing.
        receiverSend = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent
                String message = intent.getStringExtra("com.mastertool.backend.SendService.MSG");

                try {


                    Log.i("FragmentTransaction: ", "fragment1 is not null");
                    if( StaticVars.selectedTab == 0) {
                        fragment1.displayListView();
                    } else if( StaticVars.selectedTab == 1) {
                        fragment2.displayListView();
                    } else if( StaticVars.selectedTab == 4) {
                        fragment3.displayListView();
                    }
                } catch (Exception e) {
                    Log.e("ERROR: ",""+e.toString());
                }

            }
        };
        try {

            // startService on a service that is already running does not create a second instance.
            // It only delivers another start command.
            Intent i = new Intent(this, SendInfoService.class);
            startService(i);

        } catch (Exception e) { }
        try { cancelNotification();  } catch (Exception e){  Log.e("Error: ",e.toString());  }
        // selectedTab was just reset to 0, so this transaction places fragment1 in R.id.frame.
        if ( fragment1 != null ) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if( StaticVars.selectedTab == 0) {
                transaction.replace(R.id.frame, fragment1);
            } else if( StaticVars.selectedTab == 1) {
                transaction.replace(R.id.frame, fragment2);
            } else if( StaticVars.selectedTab == 4) {
                fragment3.displayListView();
            }
            transaction.commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Productos");
        }

        // ctx is assigned before the service intents below are built.
        ctx = this;
        // This instance is only used to obtain the class for the intent and for the running check.
        mSensorService = new GetInfoService();
        mServiceIntent = new Intent(getCtx(), mSensorService.getClass());
        boolean isMyServiceRunning = isMyServiceRunning(mSensorService.getClass());
        try {
            // When GetInfoService is already running it is not restarted; only its mMeteor
            // connection is reopened. All failures here are swallowed.
            if (!isMyServiceRunning) {


                startService(mServiceIntent);

            } else {
                GetInfoService.mMeteor.connect();
            }
        } catch (Exception e) { }

        try {

            mSendInfoService = new SendInfoService();
            mSendInfoServiceIntent = new Intent(getCtx(), mSendInfoService.getClass());

            // Started only when not already running, unlike the unconditional start above.
            if ( !(isMyServiceRunning(mSendInfoService.getClass())) ) {
                startService(mSendInfoServiceIntent);
            }

        } catch (Exception e) {
        }

        // Found here so the connection receiver has a view to update.
        img_ll_connect_disconnect = findViewById(R.id.img_ll_connect_disconnect);
        final ImageButton btn_refresh_send = (ImageButton) findViewById(R.id.btn_refresh_send);
        btn_refresh_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A manual refresh is ignored while SQLiteAdapter.recibiendo is true, so it never
                // overlaps a receive in progress.
                if( !SQLiteAdapter.recibiendo )
                    setRefreshAll();
            }
        });

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be the support action bar before the drawer toggle is built on it.
        setSupportActionBar(mToolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState makes the toolbar icon match whether the drawer is currently open.
        mDrawerToggle.syncState();

        btngeo = findViewById(R.id.btngeo);
        initializations();
        settingActionBar();

        // Only the exact value "1" enables tracking. GeoService is started only if it is not
        // already running. The action string tells the service whether to start or stop, and
        // btngeo's label offers the opposite action.
        boolean gpsActivo = StaticVars.per_gps.equals("1");
        try {
            if (gpsActivo) {
                if (!isMyServiceRunning(GeoService.class)) {
                    Intent startIntent = new Intent(this, GeoService.class);
                    startIntent.setAction("test.action.start");
                    startService(startIntent);
                }
                mService.requestLocationUpdates();
                btngeo.setText("Des. Localización");
                geoServiceActivo = true;
            } else {
                Intent startIntent = new Intent(this, GeoService.class);
                startIntent.setAction("test.action.stop");
                startService(startIntent);
                mService.removeLocationUpdates();
                btngeo.setText("Act. Localización");
                geoServiceActivo = false;
            }
        } catch (Exception e) {
        }
        // A single dialog is reused for every loading broadcast.
        dialog = new ProgressDialog(this, R.style.Theme_MyDialog);
        receiverLoadingClose = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent

                String message = intent.getStringExtra("com.mastertool.services.MSG");
                // "Cargando" shows the dialog only if it is not already showing, so repeated
                // broadcasts do not stack dialogs. "Cerrar" dismisses it. Any other message does
                // nothing.
                if (message.equals("Cargando")) {
                    try {
                        if (!dialog.isShowing()) {
                            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            dialog.setTitle("Cargando...");
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
                            dialog.setIndeterminate(false);
                            dialog.setMessage("Por Favor Espere");
                            // Cancelable, so the user can close the spinner even if "Cerrar" never
                            // arrives.
                            dialog.setCancelable(true);
                            dialog.show();
                        }

                    } catch (Exception e) {
                        try {
                            Log.e("Error: ", e.toString());
                        } catch (Exception ee) {
                        }
                    }
                }
                if (message.equals("Cerrar")) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }

                }

            }
        };
        receiverSend = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent
                String message = intent.getStringExtra("com.mastertool.backend.SendService.MSG");

                try {


                    Log.i("FragmentTransaction: ", "fragment1 is not null");
                    if( StaticVars.selectedTab == 0) {
                        fragment1.displayListView();
                    } else if( StaticVars.selectedTab == 1) {
                        fragment2.displayListView();
                    } else if( StaticVars.selectedTab == 4) {
                        fragment3.displayListView();
                    }
                } catch (Exception e) {
                    Log.e("ERROR: ",""+e.toString());
                }

            }
        };
        /***-------------------------- bottom navi ------------------------***/
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // The listener is set before setSelectedItemId, so the selection below goes through it.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        try {
            if( fragment1 != null ) {
                if( StaticVars.selectedTab == 0)
                    navigation.setSelectedItemId(R.id.navigation_home);
                else
                    navigation.setSelectedItemId(R.id.navigation_dashboard);
            }
        } catch (Exception e) {
            Log.e("Error: ",e.toString());
        }
        /***-------------------------- bottom navi ------------------------***/

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("filter_string"));

        // Local schema updates; failures (e.g. column or table already present) are only logged
        String CreateSecondTable="CREATE TABLE IF NOT EXISTS `control_mantenimiento` (" +
                "`_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "`fecha` TEXT NULL," +
                "`posicion_gps` TEXT NULL," +
                "`nro_preventivo` TEXT NULL," +
                "`nro_correctivo` TEXT NULL," +
                "`codigo_nfc` TEXT NULL," +
                "`suceso` TEXT NULL," +
                "`motivo` TEXT NULL," +
                "`codigo_tecnico` TEXT NULL," +
                "`imei` TEXT NULL," +
                "`lat` TEXT NULL," +
                "`lon` TEXT NULL," +
                "`taguid` TEXT NULL," +
                "`modificado` TEXT NULL" +
                ");";
        // Each statement has its own try, so one failure does not stop the others. CREATE TABLE IF
        // NOT EXISTS is a no-op on later launches, while ALTER TABLE ADD COLUMN throws once the
        // column exists.
        try{
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            mySQLiteAdapter.sqLiteDatabase.execSQL(CreateSecondTable);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            // Without IF NOT EXISTS this throws on every launch after the view is first created.
            // GROUP BY maq_Situacion yields one row per situation value.
            String sqlViewMaquinas = "CREATE VIEW vw_maquinas AS SELECT m._id, m.maq_Maquina, m.maq_Serie, m.maq_Empresa, m.maq_Edificio, m.maq_estructura, m.maq_Situacion, m.maq_nombre, m.maq_codigoint, (SELECT e.es_nombre FROM estructura as e WHERE e.es_estructura = m.maq_estructura  ) as es_nombre FROM maquinas AS m GROUP BY m.maq_Situacion;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlViewMaquinas);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }


        // Opened outside any try; every statement below runs on this adapter.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String sqlUpdateManoObraCorrectivo = "ALTER TABLE avisos ADD COLUMN avi_reparacion TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateManoObraCorrectivo);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        String createTableDocumentosMaquinas = "CREATE TABLE IF NOT EXISTS `documentos_maquinas` ( `_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`doc_id_maquina` TEXT NULL, `doc_ruta` TEXT NULL, `doc_nombre` TEXT NULL, `doc_tipo` TEXT NULL ) ";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(createTableDocumentosMaquinas);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        // Fails if the index already exists or if maquinas already holds duplicate codes. Once it
        // exists, inserting a repeated maq_codigoint fails. SQLite treats NULLs as distinct in a
        // unique index, so many rows may have no code.
        String createIndexNfcMaquinas = "CREATE UNIQUE INDEX idx_maq_codigoint ON maquinas (maq_codigoint);";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(createIndexNfcMaquinas);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }


        String createTableBorrado = "CREATE TABLE IF NOT EXISTS `borrado` (" +
                "`_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "`tipo` TEXT NULL," +
                "`nombre_archivo` TEXT NULL," +
                "`par_Diario` TEXT NULL," +
                "`par_Aviso` TEXT NULL," +
                "`id` TEXT NULL)";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(createTableBorrado);
        } catch (Exception e) {
            Log.e("Error: ",e.toString());
        }

        String createTableAvisosFinalizados = "CREATE TABLE IF NOT EXISTS `avisos_finalizados` ( `_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`idlocal` TEXT NULL, `avi_codigo` TEXT NULL, `avi_observaciones` TEXT NULL, `avi_estado` TEXT NULL, `avi_responsable` TEXT NULL, `avi_detector` TEXT NULL, `avi_averia` TEXT NULL, `avi_motivo_reapertura` TEXT NULL, `avi_categoria` TEXT NULL, `per_usuario` TEXT NULL, `operador` TEXT NULL);";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(createTableAvisosFinalizados);
        }
        catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        // update alters
        String sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_maquinan TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE avisos ADD COLUMN avi_codaveria TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE avisos ADD COLUMN avi_comp_limpieza TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE avisos ADD COLUMN avi_comp_limpieza TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE avisos ADD COLUMN avi_altura TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE avisos ADD COLUMN avi_caliente TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE avisos ADD COLUMN avi_motivo_reapertura TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        // Existing rows get 0 for avi_tiempo. The other added columns start as NULL.
        sqlUpdateDiario = "ALTER TABLE avisos ADD COLUMN avi_tiempo TEXT DEFAULT 0;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE avisos ADD COLUMN avi_maquina TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE avisos ADD COLUMN avi_leido TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE avisos ADD COLUMN avi_despachador TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE avisos ADD COLUMN avi_noperario TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE personal ADD COLUMN per_aviso TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_direccion TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }
        sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_telefono TEXT null;";
        try{
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        // Both statements share one try, so when the first throws the second is not run.
        try {
            String sqlUpdate_M_O_P = "ALTER TABLE mano_de_obra_correctivo ADD COLUMN `idremoto` TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdate_M_O_P);
            sqlUpdate_M_O_P = "ALTER TABLE mano_de_obra_preventivo ADD COLUMN `idremoto` TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdate_M_O_P);
        }catch(Exception e){
            Log.e( "Error: ", e.toString() );
        }

        try{
            sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_agrupacionDescripcion TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.println(Log.ERROR, "Error: ",e.toString());
        }

        try{
            String alteDiMed = "ALTER TABLE diamedi ADD COLUMN `dim_fecha_revisado` TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(alteDiMed);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_observaciones_cambio TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_agrupacionDescripcion TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_nombrecliente TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_dnicliente TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_empresa TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_edificio TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_categoria TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE diario ADD COLUMN dia_subtipoot TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE equipos_preventivo ADD COLUMN ope_gama TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }


        try{
            sqlUpdateDiario = "ALTER TABLE diamedi ADD COLUMN ope_gama TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE opedia ADD COLUMN ope_gama TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE operaciones_preventivo ADD COLUMN ope_gama TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            sqlUpdateDiario = "ALTER TABLE session ADD COLUMN `per_calidad` TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }



        // Runs after avisos_finalizados has been created above, so the table exists before it is
        // read.
        try {
            checkAvisosFinalizadosSinEnviar();
        } catch (Exception e) {
            Log.e("Error: ",e.toString());
        }

        // While a receive is in progress, the menu items below keep the visibility they were
        // inflated with.
        if( SQLiteAdapter.recibiendo ) {
            return;
        }

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        // The urgent-corrective tab is hidden unless per_calidad is exactly "1".
        if( !StaticVars.per_calidad.equals("1") ){

            try {
                bottomNavigationView.getMenu().findItem(R.id.navigation_corr_urg).setVisible(false);
            } catch (Exception e) {
                Log.e("ERROR::::", e.toString());
            }
        }

        String sqlOperarioCont = "SELECT * FROM operarioscontratos WHERE opc_operario = ?;";
        // String.valueOf binds operador as a text parameter. The stops tab is shown only when the
        // operator has at least one contract row.
        Cursor cursorCont = mySQLiteAdapter.sqLiteDatabase.rawQuery(sqlOperarioCont, new String[]{ String.valueOf(StaticVars.operador) });
        if(  cursorCont.getCount() > 0 ) {
            bottomNavigationView.getMenu().findItem(R.id.navigation_paradas).setVisible(true);
        }else{
            bottomNavigationView.getMenu().findItem(R.id.navigation_paradas).setVisible(false);
        }
    }

    private ProgressDialog dialog;
    /**
     * Mirrors which GeoService action btngeo currently offers.
     */
    private boolean geoServiceActivo = true;

    private GeoService mService = null;
    private ArrayList<String> permissions = new ArrayList<>();
    private ArrayList<String> permissionsToRequest;
    private Intent mSendInfoServiceIntent;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Created with the activity, so they exist before any receiver or tab handler calls
     * displayListView on them.
     */
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();
    private ListaPreventivoFragment fragment2 = new ListaPreventivoFragment();
    private ListaCorrectivoUrgenteFragment fragment3 = new ListaCorrectivoUrgenteFragment();
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverSend;
    private BroadcastReceiver receiverLoadingClose;
    private BroadcastReceiver receiverRefreshLAUNCH_TOAST;
    private BottomNavigationView navigation;

    private BroadcastReceiver mNetworkReceiver;
    private LocalBroadcastManager broadcaster;
    /**
     * Handles local broadcasts on "filter_string". It always reloads fragment1, whatever tab is
     * selected.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("receiver", "Got message: " + intent.getStringExtra("message"));
            fragment1.displayListView();
        }
    };


}
