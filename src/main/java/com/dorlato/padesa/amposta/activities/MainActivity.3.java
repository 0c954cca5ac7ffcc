package com.dorlato.padesa.amposta.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.amposta.models.Maquinas;
import com.dorlato.padesa.amposta.models.MaquinasHeader;
import com.dorlato.padesa.amposta.services.GeoService;
import com.dorlato.padesa.amposta.services.GetInfoService;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    private SQLiteAdapter mySQLiteAdapter;

    // Fragments
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();

    private BottomNavigationView navigation;

    private TextView txt_nameuser, txt_profile;
    private RelativeLayout rel_main;
    private ImageView img_profile, img_ll_connect_disconnect;


    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private TextView btngeo;
    /**
     * Starts true, so the first tap on the geo entry takes the stop branch.
     */
    private boolean geoServiceActivo = true;

    private ProgressDialog dialog;

    private Intent mServiceIntent;

    String userId1;

    private BroadcastReceiver MyReceiver = null;
    private GeoService mService = null;
    Context ctx;
    public Context getCtx() {
        return ctx;
    }

    /**
     * Copies each row of avisos_finalizados into the adapter's offline queue as an "avisoseditar"
     * entry. mySQLiteAdapter must already be created and opened, which drawer or checkMaquinas
     * does. An empty table leaves the queue unchanged.
     */
    private void checkAvisosFinalizadosSinEnviar(){
        HashMap<String, String> map;
        Cursor rs = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from avisos_finalizados;", null);
        if (rs.moveToFirst()) {
            do {
                String idlocal_    =       rs.getString(rs.getColumnIndex("idlocal"));
                String avi_codigo   =       rs.getString(rs.getColumnIndex("avi_codigo"));
                String avi_averia   =       rs.getString(rs.getColumnIndex("avi_averia"));
                String avi_estado   =       rs.getString(rs.getColumnIndex("avi_estado"));
                String avi_detector   =       rs.getString(rs.getColumnIndex("avi_detector"));
                String avi_responsable   =       rs.getString(rs.getColumnIndex("avi_responsable"));
                String avi_observaciones   =       rs.getString(rs.getColumnIndex("avi_observaciones"));
                String avi_motivo_reapertura   =       rs.getString(rs.getColumnIndex("avi_motivo_reapertura"));
                String avi_categoria   =       rs.getString(rs.getColumnIndex("avi_categoria"));
                String per_usuario   =       rs.getString(rs.getColumnIndex("per_usuario"));
                String operador    = rs.getString(rs.getColumnIndex("operador"));
                map = new HashMap<String, String>();
                map.put("idlocal", idlocal_);
                map.put("avi_codigo", avi_codigo);
                map.put("avi_averia", avi_averia);
                map.put("avi_estado", avi_estado);
                map.put("avi_detector", avi_detector);
                map.put("avi_responsable", avi_responsable);
                map.put("avi_observaciones", avi_observaciones);
                map.put("avi_motivo_reapertura", avi_motivo_reapertura);
                map.put("avi_categoria", avi_categoria);
                map.put("per_usuario", per_usuario);
                map.put("operador", operador);
                map.put("funcion", "avisoseditar");

                // Check if this already exists
                boolean matchFound = false;
                // Duplicates are detected by avi_codigo only, using a linear scan. Every queued
                // entry must carry avi_codigo, or get() returns null and the equals call throws. A
                // row whose avi_codigo is null never matches, so it is queued again on every call.
                for (HashMap<String, String> _map : mySQLiteAdapter.offlineList) {
                    if (_map.get("avi_codigo").equals(avi_codigo)) {
                        matchFound = true;
                    }

                }
                if (!matchFound) {
                    mySQLiteAdapter.offlineList.add(map);
                    // The whole queue is saved after each addition, so entries added before a
                    // failure are kept.
                    mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
                }
            } while (rs.moveToNext());
        }
    }

    /**
     * Reselects the bottom tab recorded in StaticVars.selectedTab. Any error is only logged, and
     * the current tab stays.
     */
    public void backFromInforme() {


        try {
            if (fragment1 != null) {
                // Tab 0 selects home, and any other value selects dashboard. setSelectedItemId
                // also fires the navigation listener, which performs the actual switch.
                if (StaticVars.selectedTab == 0) {
                    navigation.setSelectedItemId(R.id.navigation_home);
                } else {
                    navigation.setSelectedItemId(R.id.navigation_dashboard);
                }
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());

        }
    }


    /**
     * Builds the shared machine lists from the local database. There is one MaquinasHeader per
     * distinct maq_estructura, with its count fixed at "0", and one Maquinas per row of maquinas.
     * Any exception is swallowed, and the header list is already non-null by then, so a failed or
     * partial load is not retried.
     */
    private void checkMaquinas() {
        try {
            // These static lists work as a per-process cache. They are filled only while the
            // header list is null, so later calls do nothing. Both lists are reset together before
            // any query runs.
            if (SQLiteAdapter._objMaquinasHeader == null) {
                SQLiteAdapter._objMaquinas = new ArrayList<Maquinas>();
                SQLiteAdapter._objMaquinasHeader = new ArrayList<MaquinasHeader>();

                // This replaces the activity's adapter field, so later readers such as
                // checkAvisosFinalizadosSinEnviar go through this connection.
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();

                Cursor rs = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT DISTINCT maq_estructura FROM maquinas ", null);

                if (rs.moveToFirst()) {

                    do {
                        String count = String.valueOf(0);
                        String maq_Estructura = rs.getString(rs.getColumnIndex("maq_estructura"));
                        SQLiteAdapter._objMaquinasHeader.add(new MaquinasHeader(maq_Estructura, "", "", count, "", "", "", "", "", "", "", ""));
                    } while (rs.moveToNext());
                }

                Cursor rs2 = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT m._id, m.maq_Maquina, m.maq_Serie, m.maq_Empresa, m.maq_Edificio, m.maq_estructura, m.maq_Situacion, m.maq_nombre, m.maq_codigoint, (SELECT e.es_nombre FROM estructura as e WHERE e.es_estructura = m.maq_estructura  ) as es_nombre FROM maquinas AS m ", null);

                new ArrayList<>();
                if (rs2.moveToFirst()) {

                    do {
                        String id_Maquina = rs2.getString(rs2.getColumnIndex("maq_Serie"));
                        String name_maq = rs2.getString(rs2.getColumnIndex("maq_nombre"));
                        String status = rs2.getString(rs2.getColumnIndex("_id"));
                        String icon = rs2.getString(rs2.getColumnIndex("maq_nombre"));
                        String icon_status = rs2.getString(rs2.getColumnIndex("maq_Situacion"));
                        String maq_Maquina = rs2.getString(rs2.getColumnIndex("maq_Maquina"));
                        String maq_Series = rs2.getString(rs2.getColumnIndex("maq_codigoint"));
                        String maq_Empresa = rs2.getString(rs2.getColumnIndex("maq_Empresa"));
                        String maq_Edificio = rs2.getString(rs2.getColumnIndex("maq_Edificio"));
                        String maq_Situacion = rs2.getString(rs2.getColumnIndex("maq_Situacion"));
                        String maq_Estructura = rs2.getString(rs2.getColumnIndex("maq_estructura"));
                        // Arguments are positional. maq_Serie fills both the first and sixth
                        // slots, maq_nombre the second and eleventh, and maq_estructura the third
                        // and ninth. The _id column goes into the slot held by the local named
                        // status.
                        SQLiteAdapter._objMaquinas.add(new Maquinas(id_Maquina, name_maq, maq_Estructura, status, maq_Maquina, id_Maquina, maq_Empresa, maq_Edificio, maq_Estructura, maq_Situacion, name_maq, maq_Series));
                    } while (rs2.moveToNext());
                }
            }
        } catch (Exception ex) {

        }

    }


    public void broadcastIntent() {
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void cancelNotification() {
        try {
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not just one.
            mNotificationManager.cancelAll();
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());

        }

    }



    private void showGPSDisabledAlertToUser() {

        // Offers to open the location settings. Nothing here checks whether GPS was actually
        // turned on afterwards.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this, R.style.Theme_MyDialog);
        alertDialogBuilder.setMessage("El GPS está desactivado en el Dispositivo. Desea Activarlo?")
                .setCancelable(true)
                .setPositiveButton("Ir a Configuración",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Reports whether a service of the given class is currently running, and logs the result
     * either way.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the returned list. From Android 8.0, getRunningServices
        // reports only the caller's own services, which still covers this app's own classes.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Services are matched by fully qualified class name, so a class with the same simple
            // name in another package does not match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    /////////FRAGMENT TRANSITION/////////////
    protected void setFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is currently in R.id.frame. commit is applied later,
        // and it throws IllegalStateException if called after the activity has saved its state.
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }


    ///////////SETTING ACTION BAR////////////
    private void settingActionBar() {
        // Order matters here. setupDrawer creates mDrawerToggle, which is used at the end of this
        // block. Both setupDrawer and drawer rely on views looked up by initializations and font,
        // so those must run first.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            setupDrawer();
            drawer();
            // adding custom font to actionbar title
            SpannableString s = new SpannableString(getString(R.string.app_name));
            s.setSpan(new TypefaceSpan("OpenSans-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(Html.fromHtml("<font color='#000'>" + s + "</font>"));
            // remove the action bar elevation
            actionBar.setElevation(0);
            getSupportActionBar().setElevation(0);
            // make the menu icon white


            mDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        }
    }

    ///////////FONTS/////////
    private void font() {
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Next-LT-Pro-Bold_5182.ttf");
        Typeface myCustomFont_aw = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Next-LT-Pro-Bold_5182.ttf");
        Typeface myCustomFont1 = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Next-LT-Pro-Bold_5182.ttf");


        ((TextView) findViewById(R.id.txt_search)).setTypeface(myCustomFont);
        ((TextView) findViewById(R.id.txt_terms)).setTypeface(myCustomFont);
        ((TextView) findViewById(R.id.txt_aboutus)).setTypeface(myCustomFont);
        ((TextView) findViewById(R.id.txt_logout)).setTypeface(myCustomFont);

        // These fields are assigned here and used in drawer, so font must run before drawer.
        txt_nameuser = (TextView) findViewById(R.id.txt_nameuser);
        txt_nameuser.setTypeface(myCustomFont_aw);
        txt_profile = (TextView) findViewById(R.id.txt_profile);
        txt_profile.setTypeface(myCustomFont);
        img_profile = (ImageView) findViewById(R.id.img_profile);
    }


    /**
     * Looks up the drawer and main layouts before font() runs, because setupDrawer and drawer
     * depend on them.
     */
    private void initializations() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rel_main = (RelativeLayout) findViewById(R.id.rel_main);

        // setting custom fonts
        font();

        // Takes the operator value at this moment. Later changes to StaticVars.operador do not
        // update userId1.
        userId1 = StaticVars.operador;

    }

    private void setupDrawer() {


        mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerView.setEnabled(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // On close, the drawer view is disabled and the main layout is re-enabled and
                // shown. invalidateOptionsMenu then makes the options menu rebuild.
                drawerView.setEnabled(false);
                rel_main.setEnabled(true);
                rel_main.setVisibility(View.VISIBLE);

                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    private void drawer() {

        LinearLayout ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
        LinearLayout ll_aboutus = (LinearLayout) findViewById(R.id.ll_aboutus);
        LinearLayout ll_terms = (LinearLayout) findViewById(R.id.ll_terms);
        LinearLayout ll_docs = (LinearLayout) findViewById(R.id.ll_docs);
        LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
        LinearLayout ll_signout = (LinearLayout) findViewById(R.id.ll_signout);
        LinearLayout ll_geo = (LinearLayout) findViewById(R.id.ll_geo);

        img_ll_connect_disconnect = (ImageView) findViewById(R.id.img_ll_connect_disconnect);
        // The icon shows the static flag as it was when the drawer was built. Later changes to the
        // flag are not reflected here.
        if (SQLiteAdapter.isConnectedNotificationService == true) {
            img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_connected_26);
        } else {
            img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_disconnected_26);
        }
        // This reassigns the adapter field. The cursor opened below is read only for its row
        // count.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from session;", null);

        // Any row in session counts as a signed-in user. Zero rows switch the drawer to the
        // sign-in link and hide sign-out.
        if (cursor.getCount() > 0) {

            String operador = StaticVars.operador;
            ll_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRefreshAll();
                }
            });
            ll_docs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(MainActivity.this, AyudaMaquinasDocsActivity.class);
                    startActivity(i);
                }
            });
            String name = StaticVars.per_Nombre;

            try {
                // Picasso throws IllegalArgumentException for a path it cannot use. Catching it
                // lets the rest of the drawer setup run.
                Picasso.with(getApplicationContext())
                        .load("")
                        .into(img_profile);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }


            ll_geo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag and label change only after both the service call and the location
                    // call return. If either throws, the state stays as it was.
                    if (geoServiceActivo) {
                        Intent i = new Intent(MainActivity.this, GeoService.class);
                        i.setAction("test.action.stop");
                        stopService(i);
                        mService.removeLocationUpdates();
                        btngeo.setText("Act. Localización");
                        geoServiceActivo = false;
                    } else {
                        Intent i = new Intent(MainActivity.this, GeoService.class);
                        i.setAction("test.action.start");
                        startService(i);
                        mService.requestLocationUpdates();
                        btngeo.setText("Des. Localización");
                        geoServiceActivo = true;
                    }
                }
            });
            ll_signout.setVisibility(View.VISIBLE);
            ll_signout.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle(MainActivity.this.getString(R.string.log_out));
                    alertDialog.setMessage(MainActivity.this.getString(R.string.error_logout));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Si",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();


                                    try {
                                        // The session is cleared first. With no session row, the
                                        // next drawer() call builds the signed-out state.
                                        mySQLiteAdapter.sqLiteDatabase.delete("session", "", null);
                                    } catch (Exception ex) {
                                        Log.e("Error: ", ex.toString());

                                    }
                                    // Each table is cleared in its own try block, so one failing
                                    // delete does not stop the remaining tables from being
                                    // cleared.
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("personal", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("operarioscontratos", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("piezas", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("diamedi", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("almacen", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("operaciones_correctivo", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("equipos_preventivo", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("equipos_correctivo", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("maquinas", null, null);
                                    } catch (Exception ex) {
                                        ;
                                    }
                                    // After the tables are emptied, the database file itself is
                                    // removed. The getDatabasePath step further down removes the
                                    // same file name again, through the context.
                                    try {
                                        File sd = Environment.getDataDirectory();
                                        File data = new File(sd, "/data/data/com.dorlato.padesa/databases/" + "MantenimientoPadesaAmposta.sqlite");
                                        SQLiteDatabase.deleteDatabase(data);
                                    } catch (Exception ex) {
                                        Log.e("ERROR::::", ex.toString());
                                    }
                                    // Static session values are reset so screens opened after
                                    // sign-out do not see the previous user's data.
                                    StaticVars.logged = false;
                                    StaticVars.operador = "";
                                    StaticVars.empresa = "";
                                    StaticVars.usermailid = "";
                                    StaticVars.pwd = "";
                                    StaticVars.info_cargada = "";

                                    // The stop action is sent through startService, so GeoService
                                    // receives it as a start command rather than being stopped
                                    // directly.
                                    Intent i = new Intent(MainActivity.this, GeoService.class);
                                    i.setAction("test.action.stop");
                                    startService(i);
                                    // Each teardown call is wrapped separately, so a failure in
                                    // one of them does not keep Splash from opening.
                                    try {
                                        mService.removeLocationUpdates();
                                    } catch (Exception ex) {

                                    }
                                    try {
                                        GetInfoService.mMeteor.disconnect();
                                    } catch (Exception ex) {

                                    }
                                    try {
                                        stopService(mServiceIntent);
                                    } catch (Exception ex) {

                                    }
                                    try {
                                        File database = ctx.getDatabasePath("MantenimientoPadesaAmposta.sqlite");
                                        if (database.exists()) {
                                            new File(database.toString()).delete();
                                        }
                                    } catch (Exception ex) {
                                        Log.e("ERROR::::", ex.toString());
                                    }
                                    // Splash is started before finish() so the task still has a
                                    // screen to show.
                                    Intent newIntent = new Intent(MainActivity.this, Splash.class);
                                    startActivity(newIntent);
                                    //close main activity
                                    MainActivity.this.finish();
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();


                    // AlertDialog buttons exist only after show(), so the colours are set
                    // afterwards. Before show(), getButton returns null.
                    final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                    positiveButton.setTextColor(getResources().getColor(R.color.black));

                    final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(getResources().getColor(R.color.black));

                }
            });
            txt_nameuser.setText(name);
            txt_profile.setText(R.string.txt_profile);
            txt_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            ll_signout.setVisibility(View.GONE);
            txt_profile.setText(R.string.txt_profile);

            txt_nameuser.setText(R.string.txt_signin);
            txt_nameuser.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(i);

                }
            });
        }
    }


}
