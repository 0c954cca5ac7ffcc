/*
 * Runs the main screen of a maintenance app and coordinates its local SQLite store, background
 * services and server sync. onCreate picks the file storage root, applies schema additions whose
 * failures are only logged, starts the info, send and location services, builds the drawer and
 * bottom bar, and shows or hides two tabs based on the user's data. onStart and onStop register
 * the local receivers and bind GeoService as a pair. Uploads form a chain of Volley POSTs: each
 * step collects rows with modificado='1', sends them as a Gson string under "arreglo", clears the
 * flag on success, and most steps then start the next one. Downloads form a second chain, in a
 * regular and a forced variant, that replaces local tables from server JSON and ends in
 * getArchivos, which starts the attachment download task. The steps share offlineList,
 * codigosDiario, dialog, mySQLiteAdapter and the static flags SQLiteAdapter.recibiendo and
 * enviando, so they depend on running one after another.
 */
package com.dorlato.padesa.amposta.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.customfonts.MyTextView;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoUrgenteFragment;
import com.dorlato.padesa.amposta.fragments.ListaParadasFragment;
import com.dorlato.padesa.amposta.fragments.ListaPreventivoFragment;
import com.dorlato.padesa.amposta.services.GeoService;
import com.dorlato.padesa.amposta.services.GetInfoService;
import com.dorlato.padesa.amposta.services.SendInfoService;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import java.util.ArrayList;
import java.util.HashMap;
import android.Manifest;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import com.dorlato.padesa.amposta.services.NetworkChangeReceiver;
import java.io.File;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.widget.Button;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import com.dorlato.padesa.amposta.models.Maquinas;
import com.dorlato.padesa.amposta.models.MaquinasHeader;
import com.squareup.picasso.Picasso;
import android.content.ContentValues;
import androidx.core.view.GravityCompat;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.TextUtils;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import androidx.core.app.NotificationCompat;
import com.dorlato.padesa.amposta.utils.ConnectionDetector;
import java.util.Date;
import android.os.AsyncTask;
import com.dorlato.padesa.amposta.utils.Utils;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class MainActivity extends AppCompatActivity {
    private static final String MY_PREFS_NAME = "MasterTool" ;
    /**
     * Request code sent with the runtime permission request in onCreate. Only the permissions not
     * yet granted are requested under it.
     */
    private static final int ALL_PERMISSIONS_RESULT = 1011;

    /**
     * Both list fragments are built together with the activity object, so receivers, onResume and
     * the download chain can call displayListView on them at any time. fragment1 backs tab 0
     * (navigation_home) and fragment2 backs tab 1 (navigation_dashboard). setFragment swaps these
     * same instances in and out of R.id.frame rather than creating new ones.
     */
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();
    private ListaPreventivoFragment fragment2 = new ListaPreventivoFragment();

    /**
     * Location tracking flag. It starts true, onCreate sets it from StaticVars.per_gps, and the
     * drawer's ll_geo item flips it. startGeoService reads it before starting GeoService, and
     * onServiceConnected reads it before asking the bound service for updates, so a false value
     * stops a new binding from requesting locations.
     */
    private boolean geoServiceActivo = true;

    /**
     * Most methods replace this field with a new SQLiteAdapter and open it before use, then query
     * its sqLiteDatabase field directly. Response listeners use whichever instance the field holds
     * when they run, not necessarily the one their own method created.
     */
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Rows of the upload step in progress. Each Send… method assigns a new list and fills it from
     * its cursor. Its getParams and response listener read this field later, when the request
     * runs, so the next step must not start until the previous step's listener has run.
     */
    ArrayList<HashMap<String, String>> offlineList;

    private LinearLayout ll_connect_disconnect;
    private RelativeLayout rel_main;
    private ImageView _btnMenu;
    private ImageView _btnTareas;
    private ImageView _btnPreventivo;
    private ImageView _btnCorrectivo;
    /**
     * Connection icon. The status receiver and drawer() switch its background between the
     * connected and the disconnected drawable.
     */
    private ImageView img_ll_connect_disconnect;

    private ImageView img_profile;
    private TextView txt_profile;
    private TextView txt_nameuser;
    private TextView txt_connect_disconnect;
    private DrawerLayout mDrawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;
    private BottomNavigationView navigation;

    private ArrayList<String> permissionsRejected = new ArrayList<>();
    /**
     * Subset of permissions that hasPermission reports as not granted; filled once in onCreate.
     */
    private ArrayList<String> permissionsToRequest;
    /**
     * Permissions the activity asks for, added one by one in onCreate.
     */
    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * Spinner shared by receiverLoadingClose and the download chains. Several methods replace it
     * with a new dialog. getArchivos and the "Cerrar" broadcast dismiss whichever dialog the field
     * holds at that moment, so an older dialog that was replaced is not dismissed through it.
     */
    private ProgressDialog dialog;
    /**
     * Spinner of the upload chain. SendDataAsyncTaskEquiposPreventivo creates and shows it, and
     * SendDataAsyncTaskCorrectivo dismisses it at the end of the chain, whether the last batch
     * succeeds, fails or is empty.
     */
    private ProgressDialog dialogSend;
    /**
     * Shown in SyncArchivos.onPreExecute and dismissed when that task finishes or is cancelled.
     */
    private ProgressDialog dialogArchivos;
    /**
     * Same role for SyncDownloadArchivos.
     */
    private ProgressDialog dialogArchivosAdjuntos;

    /**
     * Request code for InformeTabActivity. onActivityResult does not compare it; it acts on the
     * "listv" extra of the returned intent instead.
     */
    private int REQ_CODE = 1;
    /**
     * Fragment for StaticVars.selectedTab 4 (navigation_corr_urg); fragment4 is used for
     * selectedTab 3 (navigation_paradas). The broadcast and lifecycle refresh handlers only ever
     * refresh fragments 1, 2 and 3.
     */
    private ListaCorrectivoUrgenteFragment fragment3 = new ListaCorrectivoUrgenteFragment();
    private ListaParadasFragment fragment4 = new ListaParadasFragment();

    /**
     * Set to this in onCreate, before the first getCtx call; null until then.
     */
    Context ctx;
    /**
     * Badge for new work orders. Clicking it sets StaticVars.nuevasOts to 0, empties and hides the
     * badge, and reloads the visible list.
     */
    private MyTextView nuevas_ots;
    private TextView mTextMessage;
    /**
     * Label of the drawer's location item. It switches between the enable and disable texts
     * whenever geoServiceActivo changes.
     */
    private TextView btngeo;

    /**
     * Connectivity receiver registered with the activity context in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Connection status receiver. It is registered in onStart and unregistered in onStop, like the
     * three receivers below it.
     */
    private BroadcastReceiver receiver;
    /**
     * Shows the shared loading dialog on a "Cargando" message and dismisses it on "Cerrar".
     */
    private BroadcastReceiver receiverLoadingClose;
    private BroadcastReceiver receiverRefreshLAUNCH_TOAST;
    private BroadcastReceiver receiverSend;

    /**
     * Codes of the diario rows last downloaded, each wrapped in single quotes; codes 12 and 15
     * give {"'12'", "'15'"}. Later steps join them with ", " into the "preventivos" parameter,
     * giving "'12', '15'". The field stays null until a diario download parses, and both Opedia
     * steps skip their request while it is null.
     */
    private String[] codigosDiario;
    /**
     * Extras of the last result returned from InformeTabActivity.
     */
    private Bundle resultExtras;
    private String idNotificacion;
    /**
     * Copy of StaticVars.operador taken in initializations, so it holds the operator present at
     * creation time.
     */
    String userId1;

    /**
     * Local broadcaster set in onCreate. setRefreshAll sends LOADING_RESULT_OPEN through it, so
     * setRefreshAll needs onCreate to have run.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * These service objects are made with new only to supply getClass() for intents and
     * isMyServiceRunning. The running services are separate instances that the system creates.
     */
    private GeoService mGeoService;
    private GetInfoService mGetInfoService;
    /**
     * Intent for GetInfoService. It is kept so that sign-out can stop the same service with
     * stopService.
     */
    private Intent mServiceIntent;
    private SendInfoService mSendInfoService;
    private Intent mSendInfoServiceIntent;

    private SyncArchivos sendArchivos;
    /**
     * Last attachment download task started. An AsyncTask can execute only once, so every trigger
     * assigns a new SyncDownloadArchivos here before executing it.
     */
    public SyncDownloadArchivos syncDownloadArchivos;

    // GeoService
    private GeoService mService = null;
    /**
     * mService and mBound change only through mServiceConnection and onStop. Both become valid in
     * onServiceConnected and are cleared on disconnect or after unbinding. mService stays null
     * from creation until the binding started in onStart connects, so callers either check it for
     * null or catch the exception.
     */
    private boolean mBound = false;

    // Monitors the state of the connection to the service.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // The cast holds because the only bindService call, in startGeoService, binds to
        // GeoService.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GeoService.LocalBinder binder = (GeoService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // Updates are requested only while geoServiceActivo is true. A SecurityException,
            // which is raised when location permission has been withdrawn, is logged and the
            // binding stays in place.
            try {
                if (mService != null && geoServiceActivo)
                    mService.requestLocationUpdates();
            } catch (SecurityException e) {
                Log.e("ERROR::::", "Lost location permission. Could not request updates. " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process is lost, not after unbindService. That
            // is why onStop clears mBound itself.
            mService = null;
            mBound = false;
        }
    };

    private BroadcastReceiver MyReceiver = null;
    /**
     * Receives local broadcasts on "filter_string", registered in onCreate and unregistered in
     * onDestroy. It always refreshes fragment1 whatever tab is showing; the message extra is only
     * logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            fragment1.displayListView();
        }
    };


    /**
     * Bottom bar handler. Each case returns true without acting when StaticVars.selectedTab
     * already equals its tab, so reselecting a tab does not replace the fragment again. The
     * mapping is home 0, dashboard 1, notifications 2, paradas 3 and corr_urg 4. The handler only
     * reads selectedTab and never writes it.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    if (StaticVars.selectedTab == 0) {
                        return true;
                    }

                    setFragment(fragment1);
                    return true;

                case R.id.navigation_dashboard:
                    if (StaticVars.selectedTab == 1) {
                        return true;
                    }
                    setFragment(fragment2);
                    return true;

                case R.id.navigation_notifications:
                    if (StaticVars.selectedTab == 2) {
                        return true;
                    }
                    // The notifications tab opens InformeTabActivity instead of a fragment. When
                    // that activity returns with listv "informe", onActivityResult calls
                    // backFromInforme, which reselects a list tab.
                    Intent intent = new Intent(MainActivity.this, InformeTabActivity.class);
                    startActivityForResult(intent, REQ_CODE);
                    return true;

                case R.id.navigation_corr_urg:
                    if (StaticVars.selectedTab == 4) {
                        return true;
                    }
                    setFragment(fragment3);
                    return true;

                case R.id.navigation_paradas:
                    if (StaticVars.selectedTab == 3) {
                        return true;
                    }
                    setFragment(fragment4);
                    return true;

            }
            // Any other id returns false, which tells BottomNavigationView not to mark the item as
            // selected.
            return false;
        }
    };

    /**
     * SendDataAsyncTaskCorrectivo sets this while building a batch, and its response listener
     * reads it to decide whether finished avisos are deleted locally and a notification is posted
     * for each aviso sent.
     */
    boolean borrarAviso = false;

    /**
     * Wires up receivers, services, the drawer, the bottom navigation and the local
     * database schema, then sets the visible menu items.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Reset on every create, so the initial fragment choice and the bottom-bar selection later
        // in onCreate both take the tab-0 branch.
        StaticVars.selectedTab = 0;
        nuevas_ots = findViewById(R.id.nuevas_ots);
        // Clicking the badge refreshes fragment1 on tab 0 and fragment2 on every other tab,
        // including tabs 3 and 4. An exception from the refresh is only logged.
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


        // Storage root for downloaded files. On Android 10 and later it is the app-specific
        // external directory. Earlier versions use the shared external storage root, which relies
        // on the storage permissions requested below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Do something for API 29(Android 10) and above versions
            StaticVars.rutaDisco = getExternalFilesDir(null).getAbsolutePath();
        } else {
            // do something for phones running an SDK before API 29
            StaticVars.rutaDisco = Environment.getExternalStorageDirectory().getAbsolutePath(); ;
        }
        try {
            // Creates the DorlaTo folder under the root. getArchivos stores each file path as
            // rutaDisco + "/DorlaTo/" + src, and SyncDownloadArchivos checks those paths for files
            // already present. The boolean result of mkdirs is not checked; only exceptions are
            // logged.
            File opedia = new File(StaticVars.rutaDisco + "/DorlaTo/");
            if(!opedia.exists()){
                opedia.mkdirs();
            }
        } catch (Exception e) {
            Log.e("Error: ",e.toString());
        }


        // Fills the machine lists cached in SQLiteAdapter's static fields, at most once per
        // process.
        checkMaquinas();
        // Clears the responsable and estado filters that StaticVars keeps for the list screens.
        StaticVars.responsable_txt = "";
        StaticVars.estado_txt = "";

        // ---------------------------------------------------------------------------------------         \/                 BROADCAST
        mNetworkReceiver = new NetworkChangeReceiver();
        // Registers the connectivity receiver with the activity context; onDestroy unregisters it.
        registerNetworkBroadcastForNougat();
        broadcaster = LocalBroadcastManager.getInstance(this);
        //  ---------------------------------------------------------------------------------------         /\                 BROADCAST

        permissions.add(Manifest.permission.FOREGROUND_SERVICE);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        // Keeps only the permissions not yet granted. Below API 23, hasPermission returns true for
        // all of them, so the list is empty and nothing is requested.
        permissionsToRequest = permissionsToRequest(permissions);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest.size() > 0)
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);
        }

        // When "LAUNCH_TOAST" is broadcast, shows the text of the "SUBIENDO" extra as a short
        // toast. Any exception is swallowed.
        receiverRefreshLAUNCH_TOAST = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String mensaje = intent.getStringExtra("SUBIENDO");
                    Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
                } catch (Exception e) { }
            }

        };
        // Only a message equal to "CONECTADO" shows the connected icon; any other value shows the
        // disconnected one.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent
                String message = intent.getStringExtra("com.mastertool.backend.ConnectionService.MSG");

                if (message.equals("CONECTADO")) {
                    img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_connected_26);
                } else {
                    img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_disconnected_26);
                }
            }
        };
        // After the send service reports, refreshes the list of the visible tab when that tab is
        // 0, 1 or 4; tabs 2 and 3 are left as they are. Exceptions from displayListView are
        // logged.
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

            // SendInfoService is started here unconditionally, and again further down only if
            // isMyServiceRunning says it is not running. Calling startService on a running service
            // only delivers another start command to it.
            Intent i = new Intent(this, SendInfoService.class);
            startService(i);

        } catch (Exception e) { }
        // Clears every notification of the app when the screen is created.
        try { cancelNotification();  } catch (Exception e){  Log.e("Error: ",e.toString());  }
        // Shows the first list. With selectedTab reset to 0 above, fragment1 replaces the contents
        // of R.id.frame. The fragment manager applies the commit asynchronously.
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
        // settingActionBar later replaces this title with the app name.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Productos");
        }

        // ctx must be set here, before getCtx is used to build the service intents below.
        ctx = this;
        // Starts GetInfoService when it is not running. When it is already running, the static
        // mMeteor connection is reconnected instead. Any exception in either path is swallowed.
        mGetInfoService = new GetInfoService();
        mServiceIntent = new Intent(getCtx(), mGetInfoService.getClass());
        boolean isMyServiceRunning = isMyServiceRunning(mGetInfoService.getClass());
        try {
            if (!isMyServiceRunning) {


                startService(mServiceIntent);

            } else {
                GetInfoService.mMeteor.connect();
            }
        } catch (Exception e) { }

        try {

            // Starts SendInfoService only if the system does not list it among the running
            // services.
            mSendInfoService = new SendInfoService();
            mSendInfoServiceIntent = new Intent(getCtx(), mSendInfoService.getClass());

            if ( !(isMyServiceRunning(mSendInfoService.getClass())) ) {
                startService(mSendInfoServiceIntent);
            }

        } catch (Exception e) {
        }

        img_ll_connect_disconnect = findViewById(R.id.img_ll_connect_disconnect);
        // Manual refresh is ignored while SQLiteAdapter.recibiendo is true.
        // assignedProfileAsincrono sets that flag when setRefreshAll hands off to it.
        final ImageButton btn_refresh_send = (ImageButton) findViewById(R.id.btn_refresh_send);
        btn_refresh_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if( !SQLiteAdapter.recibiendo )
                    setRefreshAll();
            }
        });

        // The toolbar must become the support action bar before settingActionBar runs, because
        // settingActionBar does nothing when getSupportActionBar returns null.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        btngeo = findViewById(R.id.btngeo);
        // initializations runs font(), which looks up txt_nameuser, txt_profile and img_profile.
        // drawer(), called from settingActionBar, writes to those views, so this order must stay.
        initializations();
        settingActionBar();

        // Tracking follows the user's per_gps value: "1" starts GeoService with the start action,
        // and any other value sends the stop action. mService is still null here because binding
        // only begins in onStart, so the update calls are skipped. onServiceConnected then handles
        // updates according to geoServiceActivo.
        boolean gpsActivo = StaticVars.per_gps.equals("1");
        try {
            if (gpsActivo) {
                if (!isMyServiceRunning(GeoService.class)) {
                    Intent startIntent = new Intent(this, GeoService.class);
                    startIntent.setAction("test.action.start");
                    startService(startIntent);
                }
                if (mService != null) mService.requestLocationUpdates();
                btngeo.setText("Des. Localización");
                geoServiceActivo = true;
            } else {
                Intent startIntent = new Intent(this, GeoService.class);
                startIntent.setAction("test.action.stop");
                startService(startIntent);
                if (mService != null) mService.removeLocationUpdates();
                btngeo.setText("Act. Localización");
                geoServiceActivo = false;
            }
        } catch (Exception e) {
        }
        // Dialog that the loading receiver shows and dismisses. It is created before that
        // receiver, so the first broadcast finds a dialog.
        dialog = new ProgressDialog(this, R.style.Theme_MyDialog);
        receiverLoadingClose = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent

                String message = intent.getStringExtra("com.mastertool.services.MSG");
                // "Cargando" shows the spinner only when it is not already showing, so repeated
                // broadcasts do not stack dialogs. "Cerrar" dismisses it, and every other message
                // is ignored.
                if (message.equals("Cargando")) {
                    try {
                        if (!dialog.isShowing()) {
                            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            dialog.setTitle("Cargando...");
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
                            dialog.setIndeterminate(false);
                            dialog.setMessage("Por Favor Espere");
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
        /***-------------------------- bottom navi ------------------------***/
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // The listener is attached before an item is selected, so setSelectedItemId runs it. With
        // selectedTab 0 the home case returns early and leaves the fragment committed above in
        // place.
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
        // Each schema step runs in its own try, so one failing statement does not stop the rest;
        // errors are only logged.
        try{
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            mySQLiteAdapter.sqLiteDatabase.execSQL(CreateSecondTable);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{
            // The view has no IF NOT EXISTS clause, so after the first launch this statement fails
            // and the error is logged. It groups machines by maq_Situacion and looks up es_nombre
            // in estructura for each one.
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            String sqlViewMaquinas = "CREATE VIEW vw_maquinas AS SELECT m._id, m.maq_Maquina, m.maq_Serie, m.maq_Empresa, m.maq_Edificio, m.maq_estructura, m.maq_Situacion, m.maq_nombre, m.maq_codigoint, (SELECT e.es_nombre FROM estructura as e WHERE e.es_estructura = m.maq_estructura  ) as es_nombre FROM maquinas AS m GROUP BY m.maq_Situacion;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlViewMaquinas);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }


        // This adapter is opened outside any try, so a failure to open the database ends onCreate
        // with an exception. All statements below reuse this connection.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        // ALTER TABLE ADD COLUMN fails once the column exists. Each of these steps therefore
        // succeeds on the first launch after its column is introduced, and only logs an error on
        // later launches.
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

        // Creating the unique index fails if the index already exists or if maquinas already holds
        // two rows with the same maq_codigoint; either way the error is logged. Once the index
        // exists, SQLite rejects inserts that repeat a maq_codigoint.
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

        // checkAvisosFinalizadosSinEnviar reads this table at the end of onCreate. Creating it
        // here first lets that read find the table on a new install.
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
        // Because this column has a default, SQLite fills it with 0 for the rows already in avisos
        // when it is added.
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

        // Both statements share one try. If the first fails because idremoto already exists in
        // mano_de_obra_correctivo, the second is not attempted for mano_de_obra_preventivo.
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
            // Log.println with Log.ERROR writes at the same level as Log.e.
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

        // ope_gama is added to four tables, each in its own try, so a table that already has the
        // column does not block the others.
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
            // Adds per_calidad to the session table. StaticVars.per_calidad is what decides below
            // whether the urgent correctivo tab is shown.
            sqlUpdateDiario = "ALTER TABLE session ADD COLUMN `per_calidad` TEXT NULL;";
            mySQLiteAdapter.sqLiteDatabase.execSQL(sqlUpdateDiario);
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }



        // Queues unsent finished avisos into the adapter's offline list before the early return
        // below, so the queue is filled even while data is being received.
        try {
            checkAvisosFinalizadosSinEnviar();
        } catch (Exception e) {
            Log.e("Error: ",e.toString());
        }

        // While a refresh is being received, onCreate stops here, and the corr_urg and paradas
        // items keep the visibility given by the menu resource.
        if( SQLiteAdapter.recibiendo ) {
            return;
        }

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        // Any per_calidad value other than "1" hides the urgent correctivo tab. A missing menu
        // item is logged.
        if( !StaticVars.per_calidad.equals("1") ){

            try {
                bottomNavigationView.getMenu().findItem(R.id.navigation_corr_urg).setVisible(false);
            } catch (Exception e) {
                Log.e("ERROR::::", e.toString());
            }
        }

        // The paradas tab is shown only when the current operator has at least one row in
        // operarioscontratos. StaticVars.operador is bound as the query parameter.
        String sqlOperarioCont = "SELECT * FROM operarioscontratos WHERE opc_operario = ?;";
        Cursor cursorCont = mySQLiteAdapter.sqLiteDatabase.rawQuery(sqlOperarioCont, new String[]{ String.valueOf(StaticVars.operador) });
        if(  cursorCont.getCount() > 0 ) {
            bottomNavigationView.getMenu().findItem(R.id.navigation_paradas).setVisible(true);
        }else{
            bottomNavigationView.getMenu().findItem(R.id.navigation_paradas).setVisible(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The four local receivers registered here are unregistered in onStop, so they only react
        // while the activity is visible. If any registration throws, startGeoService is skipped
        // for this start.
        try {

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

            // Binds to GeoService on every start; onStop undoes the binding.
            startGeoService();

        } catch (Exception ex) {

        }
    }

    @Override
    public void onStop(){
        // Removes the receivers added in onStart before the activity stops.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                receiverSend);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                receiverLoadingClose);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                receiverRefreshLAUNCH_TOAST);
        // Unbinds only after a connection was made. mBound is cleared by hand because
        // onServiceDisconnected is not called for an explicit unbind.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onStop();
    }

    //Ejecuta código dependiendo de la pestaña seleccionada al volver al fragment
    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
        Log.d("RESUME ACTIVITY:::::::::::: ","onCreate screen state : "+String.valueOf(this.hasWindowFocus()));

        // Reloads the list of the visible tab when it is 0, 1 or 4, and leaves other tabs alone.
        // Exceptions from a fragment are logged.
        try {
            Log.i("FragmentTransaction: ", "fragment1 is not null");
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
        // Runs on focus loss as well as focus gain, so the list is reloaded, for example, when a
        // dialog opens over this screen and again when it closes.
        try {
            Log.i("FragmentTransaction: ", "fragment1 is not null");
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
    protected void onDestroy() {
        Log.i("MAINACT", "onDestroy!");

        // Removes the connectivity receiver registered in onCreate. Failures, such as the receiver
        // never having been registered, are ignored.
        try {
            if (mNetworkReceiver != null)
                unregisterReceiver(mNetworkReceiver);
        }
        catch (Exception e){

        }
        // Removes the "filter_string" receiver registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back only closes an open drawer. The superclass is not called, so Back does not finish
        // this activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) mDrawerLayout.closeDrawer(GravityCompat.START);
        return;
    }
    //endregion

  //region - NEW INTENT
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // A missing "notification_id" reads as 0. That id is cancelled, and cancelAll then removes
        // every other notification of the app as well.
        if (extras != null) {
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

  //region - ON ACTIVITY RESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try{
            // A null intent, missing extras, or a switch on a null listv string all throw, and
            // each is caught silently. Only "informe" leads to backFromInforme, whatever the
            // request or result code.
            resultExtras=intent.getExtras();
            String res = resultExtras.getString("listv");
            switch (res) {
                case "informe":
                    backFromInforme();
                    break;
            }
        }catch (Exception e){}

    }
    /**
     * Returns the context stored in onCreate; null if called before that.
     */
    public Context getCtx() {
        return ctx;
    }

    /**
     * Copies each row of avisos_finalizados into a map tagged with funcion "avisoseditar" and
     * appends it to the adapter's offlineList, unless an entry with the same avi_codigo is already
     * there. The list is saved under "offlineList" after each append. The rows stay in
     * avisos_finalizados, so this check is what stops later launches from queuing them again; two
     * rows coded A1 queue one map.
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
                // The whole queue is scanned; a match anywhere in it skips this row.
                for (HashMap<String, String> _map : mySQLiteAdapter.offlineList) {
                    if (_map.get("avi_codigo").equals(avi_codigo)) {
                        matchFound = true;
                    }

                }
                if (!matchFound) {
                    mySQLiteAdapter.offlineList.add(map);
                    mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
                }
            } while (rs.moveToNext());
        }
    }

    /**
     * Reselects home when selectedTab is 0, and dashboard for any other value, including 3 and 4.
     * The selection runs the bottom-bar listener, which replaces the fragment unless selectedTab
     * already matches the chosen tab.
     */
    public void backFromInforme() {


        try {
            if (fragment1 != null) {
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
     * Builds SQLiteAdapter's static machine caches once per process; the null check on
     * _objMaquinasHeader guards the work, so later calls return at once. It creates one header per
     * distinct maq_estructura with a count of "0", then one Maquinas entry per row of maquinas.
     * Any exception is swallowed. Because the header list was already assigned, a partly filled
     * cache is not rebuilt on later calls.
     */
    private void checkMaquinas() {
        try {
            if (SQLiteAdapter._objMaquinasHeader == null) {
                SQLiteAdapter._objMaquinas = new ArrayList<Maquinas>();
                SQLiteAdapter._objMaquinasHeader = new ArrayList<MaquinasHeader>();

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

                // Same select as vw_maquinas but without GROUP BY, so every machine row is
                // returned, with es_nombre taken from estructura for its maq_estructura.
                Cursor rs2 = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT m._id, m.maq_Maquina, m.maq_Serie, m.maq_Empresa, m.maq_Edificio, m.maq_estructura, m.maq_Situacion, m.maq_nombre, m.maq_codigoint, (SELECT e.es_nombre FROM estructura as e WHERE e.es_estructura = m.maq_estructura  ) as es_nombre FROM maquinas AS m ", null);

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
                        // maq_Serie, name_maq and maq_Estructura are each passed twice, and the
                        // row's _id goes in the fourth position. The Maquinas constructor fixes
                        // what each position means.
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

    /**
     * Cancels every notification posted by the app; failures are logged. Called from onCreate and
     * when setModificado fails.
     */
    public void cancelNotification() {
        try {
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());

        }

    }



    /**
     * Asks whether to open the system location settings. The positive button starts
     * ACTION_LOCATION_SOURCE_SETTINGS, and the negative one just cancels the dialog.
     */
    private void showGPSDisabledAlertToUser() {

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
     * Looks for a running service whose class name equals serviceClass's name. On Android 8 and
     * later getRunningServices only lists the caller's own services, which is enough here because
     * every class checked is one of this app's services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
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
        // Replaces the contents of R.id.frame without adding to the back stack, so Back never
        // returns to the previous tab.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }


    ///////////SETTING ACTION BAR////////////
    private void settingActionBar() {
        // Does nothing when there is no support action bar. Otherwise it builds the drawer toggle,
        // wires the drawer items, sets the app name as the title and colors the toggle icon.
        // setupDrawer must come first, because the last line uses mDrawerToggle.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            setupDrawer();
            drawer();
            // adding custom font to actionbar title
            SpannableString s = new SpannableString(getString(R.string.app_name));
            // The span covers the whole title, from index 0 to its length. The title is then
            // wrapped in a font tag and parsed with Html.fromHtml.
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
        // All three typefaces load the same asset. The lookups at the end store txt_nameuser,
        // txt_profile and img_profile in fields that drawer() writes to later.
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Next-LT-Pro-Bold_5182.ttf");
        Typeface myCustomFont_aw = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Next-LT-Pro-Bold_5182.ttf");
        Typeface myCustomFont1 = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Next-LT-Pro-Bold_5182.ttf");


        ((TextView) findViewById(R.id.txt_search)).setTypeface(myCustomFont);
        ((TextView) findViewById(R.id.txt_terms)).setTypeface(myCustomFont);
        ((TextView) findViewById(R.id.txt_aboutus)).setTypeface(myCustomFont);
        ((TextView) findViewById(R.id.txt_logout)).setTypeface(myCustomFont);

        txt_nameuser = (TextView) findViewById(R.id.txt_nameuser);
        txt_nameuser.setTypeface(myCustomFont_aw);
        txt_profile = (TextView) findViewById(R.id.txt_profile);
        txt_profile.setTypeface(myCustomFont);
        img_profile = (ImageView) findViewById(R.id.img_profile);
    }


    /**
     * Runs font() and stores the operator; must run before drawer() uses the text views.
     */
    private void initializations() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rel_main = (RelativeLayout) findViewById(R.id.rel_main);

        // setting custom fonts
        font();

        userId1 = StaticVars.operador;

    }

    /**
     * Ties the drawer to the toolbar's menu icon. On close, the drawer view is disabled and
     * rel_main is re-enabled and made visible before the options menu is rebuilt. syncState aligns
     * the icon with the drawer's current state.
     */
    private void setupDrawer() {


        mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerView.setEnabled(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerView.setEnabled(false);
                rel_main.setEnabled(true);
                rel_main.setVisibility(View.VISIBLE);

                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * Configures the drawer for the current login state. A row in session means signed in:
     * refresh, documents, the location toggle and sign-out are wired. With no row, sign-out is
     * hidden and the name label becomes a link to LoginActivity.
     */
    private void drawer() {

        LinearLayout ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
        LinearLayout ll_aboutus = (LinearLayout) findViewById(R.id.ll_aboutus);
        LinearLayout ll_terms = (LinearLayout) findViewById(R.id.ll_terms);
        LinearLayout ll_docs = (LinearLayout) findViewById(R.id.ll_docs);
        LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
        LinearLayout ll_signout = (LinearLayout) findViewById(R.id.ll_signout);
        LinearLayout ll_geo = (LinearLayout) findViewById(R.id.ll_geo);

        img_ll_connect_disconnect = (ImageView) findViewById(R.id.img_ll_connect_disconnect);
        if (SQLiteAdapter.isConnectedNotificationService == true) {
            img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_connected_26);
        } else {
            img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_disconnected_26);
        }
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        // Only the row count of session is used; StaticVars supplies the operator and the name
        // shown.
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from session;", null);

        if (cursor.getCount() > 0) {

            String operador = StaticVars.operador;
            ll_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the toolbar refresh button, this item does not check
                    // SQLiteAdapter.recibiendo before refreshing. This makes it a way to start
                    // setRefreshAll while that flag is still set.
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
                    // call return. If either throws, the state stays as it was. mService is null
                    // until the binding connects; onServiceConnected then requests updates if the
                    // flag is set.
                    if (geoServiceActivo) {
                        Intent i = new Intent(MainActivity.this, GeoService.class);
                        i.setAction("test.action.stop");
                        stopService(i);
                        if (mService != null) mService.removeLocationUpdates();
                        btngeo.setText("Act. Localización");
                        geoServiceActivo = false;
                    } else {
                        Intent i = new Intent(MainActivity.this, GeoService.class);
                        i.setAction("test.action.start");
                        startService(i);
                        if (mService != null) mService.requestLocationUpdates();
                        btngeo.setText("Des. Localización");
                        geoServiceActivo = true;
                    }
                }
            });
            // Sign-out is offered only when a session row exists, and runs only after "Si" is
            // pressed in the confirmation dialog.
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
                                    // Each table is emptied in its own try, so a missing table
                                    // does not stop the rest. The database file is deleted
                                    // afterwards too, so the next login starts from an empty
                                    // store.
                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();


                                    try {
                                        mySQLiteAdapter.sqLiteDatabase.delete("session", "", null);
                                    } catch (Exception ex) {
                                        Log.e("Error: ", ex.toString());

                                    }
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
                                    try {
                                        // Deletes the database file at a fixed path under the data
                                        // directory. The second attempt further down deletes the
                                        // file returned by getDatabasePath, which is where the
                                        // system keeps this app's databases.
                                        File sd = Environment.getDataDirectory();
                                        File data = new File(sd, "/data/data/com.dorlato.padesa/databases/" + "MantenimientoPadesaAmposta.sqlite");
                                        SQLiteDatabase.deleteDatabase(data);
                                    } catch (Exception ex) {
                                        Log.e("ERROR::::", ex.toString());
                                    }
                                    // Clears the login state held in StaticVars before the app
                                    // moves on to the splash screen.
                                    StaticVars.logged = false;
                                    StaticVars.operador = "";
                                    StaticVars.empresa = "";
                                    StaticVars.usermailid = "";
                                    StaticVars.pwd = "";
                                    StaticVars.info_cargada = "";

                                    // Tracking is stopped by sending the stop action through
                                    // startService, and then location updates are removed.
                                    // mService may be null here, and the resulting exception is
                                    // ignored.
                                    Intent i = new Intent(MainActivity.this, GeoService.class);
                                    i.setAction("test.action.stop");
                                    startService(i);
                                    try {
                                        mService.removeLocationUpdates();
                                    } catch (Exception ex) {

                                    }
                                    try {
                                        // Each shutdown step has its own try, so one failure does
                                        // not skip the rest. stopService uses the GetInfoService
                                        // intent built in onCreate.
                                        GetInfoService.mMeteor.disconnect();
                                    } catch (Exception ex) {

                                    }
                                    try {
                                        stopService(mServiceIntent);
                                    } catch (Exception ex) {

                                    }
                                    try {
                                        // getDatabasePath resolves the name to the system's
                                        // database location; the file is deleted only if it
                                        // exists.
                                        File database = ctx.getDatabasePath("MantenimientoPadesaAmposta.sqlite");
                                        if (database.exists()) {
                                            new File(database.toString()).delete();
                                        }
                                    } catch (Exception ex) {
                                        Log.e("ERROR::::", ex.toString());
                                    }
                                    // Opens the splash screen and finishes this activity, so
                                    // sign-out does not leave this screen on the back stack.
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


                    // Buttons can be styled only after show(), because AlertDialog.getButton
                    // returns null before the dialog has been created.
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
                    // Signed-out users reach the login screen by tapping the name label.
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(i);

                }
            });
        }
    }

    /**
     * Downloads the company's machines, replaces the maquinas table, and then continues with
     * GetDataAsyncTaskPersonalIns whatever the response holds. On a network error the chain stops
     * here. Neither this method nor the next one dismisses the progress dialog shown here; it
     * stays until the user cancels it or something dismisses it through the shared dialog field.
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
        dialog.setCancelable(true);
        dialog.show();

        // The request is a form POST to link + servicepath + "index.php", with "function" naming
        // Sql2JSONMaquinas and the company taken from StaticVars.empresa.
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
                    // The response is parsed before the table is cleared, so a body that is not a
                    // JSON array leaves "maquinas" as it was. A bad element partway through
                    // keeps the rows inserted before it and drops the rest.
                    jsArray = new JSONArray(response);
                    // Replace the local machine table with the rows returned by the server.
                    mySQLiteAdapter.sqLiteDatabase.delete("maquinas", null, null);
                    for (int i = 0; i < jsArray.length(); i++) {
                         jsonObject = jsArray.getJSONObject(i);
                         ContentValues values = new ContentValues();
                         // Only three server fields are stored, and maq_Empresa comes from
                         // StaticVars.empresa. The server key for the situation is lowercase
                         // maq_situacion, while the column is maq_Situacion.
                         values.put("maq_codigoint", jsonObject.getString("maq_codigoint"));
                         values.put("maq_nombre", jsonObject.getString("maq_nombre"));
                         values.put("maq_Situacion", jsonObject.getString("maq_situacion"));
                         values.put("maq_Empresa", StaticVars.empresa);
                         mySQLiteAdapter.sqLiteDatabase.insert( "maquinas", null, values);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // Called after any parse outcome, so a bad response still moves on to the staff
                // and installation download.
                GetDataAsyncTaskPersonalIns();

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error nothing else runs; personalins is not requested.
                Log.d("Error.Response", error.toString());
            } }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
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
     * Downloads the rows for the current operator into personalins, then refreshes fragment1
     * through updateUI. A network error is only logged and ends the chain.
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
                    jsArray = new JSONArray(response);
                    // Replace the local staff/installation table with the rows returned by the server.
                    mySQLiteAdapter.sqLiteDatabase.delete("personalins", null, null);
                    for (int i = 0; i < jsArray.length(); i++) {
                        jsonObject = jsArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        // The server's pei_operario value is stored in the pei_personal column.
                        values.put("pei_instalacion", jsonObject.getString("pei_instalacion"));
                        values.put("pei_personal", jsonObject.getString("pei_operario"));
                        mySQLiteAdapter.sqLiteDatabase.insert( "personalins", null, values);
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // Runs after parse errors too, so the list is refreshed with whatever personalins
                // now holds.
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

    /**
     * Refreshes fragment1 only, whatever tab is showing. Exceptions are ignored.
     */
    private void updateUI(){
        try{
            fragment1.displayListView();

        }
        catch (Exception e){

        }

    }

    /**
     * Uploads the equipos_correctivo rows marked modificado='1' as one JSON batch and clears their
     * flag on success. It does not continue any chain, and on error it dismisses the shared dialog
     * rather than dialogSend. When no rows are pending, nothing is sent.
     */
    private void SendDataAsyncTaskEquiposCorrectivo(){
        offlineList = new ArrayList<HashMap<String, String>>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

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


            // Uploads go to R.string.linkApiNode. Volley reports any 2xx status as a response
            // whatever the body contains, so the body is only logged.
            String url = getString(R.string.linkApiNode);
            Log.w(getClass().getName(), url );

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("Response", response);

                    try {
                        // Clears modificado for every equipos_correctivo row whose cod_correctivo
                        // appears in the batch, including rows with the same code that changed
                        // after the batch was read.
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
                    // The batch is put under one key and serialized by Gson; two rows give arreglo
                    // = {"EquiposCorrectivo":[{...},{...}]}. It is sent as a form field next to
                    // action, sync, web and function.
                    HashMap<String, ArrayList<HashMap<String, String>>> params = new HashMap<String, ArrayList<HashMap<String, String>>>();
                    params.put("EquiposCorrectivo", offlineList);

                    Gson gson = new GsonBuilder().create();
                    Map<String, String> mapParams = new HashMap<String, String>();
                    mapParams.put("action", "1");
                    mapParams.put("sync", "1");
                    mapParams.put("web", "1");
                    mapParams.put("function", "Sql2JSONEquiposCorrectivo");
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

    private void SendDataAsyncTaskEquiposPreventivo(){
        // First step of the upload chain. It sets SQLiteAdapter.enviando and shows dialogSend,
        // which only SendDataAsyncTaskCorrectivo dismisses. Each step then calls the next on
        // success, on error, and when it has nothing to send, in this order: equipos preventivo,
        // gastos preventivo, gastos correctivo, mano de obra correctivo, mano de obra preventivo,
        // opedia, diario, avisos.
        SQLiteAdapter.enviando = true;

        dialogSend = new ProgressDialog(this,R.style.Theme_MyDialog);
        dialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogSend.setTitle("Cargando...");
        dialogSend.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#FFFFFF")));
        dialogSend.setIndeterminate(false);
        dialogSend.setMessage("Por Favor Espere");
        dialogSend.setCancelable(true);
        dialogSend.show();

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
                        // Success clears the flag for the batch's cod_preventivo values before the
                        // next step runs. An error leaves the rows flagged, so they are sent again
                        // on the next run.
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
            SendDataAsyncTaskGastosPreventivo();
        }
    }

    /**
     * Sends the gastos_preventivo rows with modificado='1' (material, precio, unidades,
     * cod_preventivo, operador) and continues with gastos correctivo.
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
                        // Rows are matched by cod_preventivo, so one sent row clears the flag of
                        // every gasto of that preventivo. A batch holding one row for code 7
                        // clears all rows with cod_preventivo 7.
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
     * Same pattern for gastos_correctivo, keyed by cod_correctivo, continuing with mano de obra
     * correctivo whatever the outcome.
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
     * Sends the labor rows of correctivos (usuario, fecha, desde, hasta) and continues with mano
     * de obra preventivo whatever the outcome.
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
     * Sixth upload step. Success, error and empty all continue to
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

                    try {
                        setModificado("mano_de_obra_preventivo",offlineList, "cod_preventivo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    SendDataAsyncTaskOperacionesPreventivo();


                    // The "Datos Enviados" toast appears only when this step succeeds, after the
                    // next step has started. It does not reflect how the later steps go.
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


    private void SendDataAsyncTaskOperacionesPreventivo() {
        //if first cursor is empty can call SendDataAsyncTask
        offlineList = new ArrayList<>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        // Pending preventive operation results come from opedia. The flags are cleared by
        // opd_diario, so every opedia row of a sent diario is cleared.
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from opedia Where modificado='1';", null);
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> userMap = new HashMap<String, String>();

                userMap.put("opd_diario", cursor.getString(cursor.getColumnIndex("opd_diario")));
                userMap.put("opd_codmaquina", cursor.getString(cursor.getColumnIndex("opd_codmaquina")));
                userMap.put("opd_operacion", cursor.getString(cursor.getColumnIndex("opd_operacion")));
                userMap.put("opd_resultado", cursor.getString(cursor.getColumnIndex("opd_resultado")));


                // The raw opd_resultadon value is read once and checked before it goes into the
                // map.
                String resultadon = cursor.getString(cursor.getColumnIndex("opd_resultadon"));

                // An empty or NULL opd_resultadon is sent as "0". Any other value, for example
                // "3.5", is passed through unchanged.
                if (resultadon == null || resultadon.equals("")) {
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
                                // setModificado catches its own exceptions, so the next step still
                                // runs after it; the catch here covers the rest of the block.
                                setModificado("opedia", offlineList, "opd_diario");
                                SendDataAsyncTaskPreventivo();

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


                            // Errors do not clear the flags; the diario step still runs.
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
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(postRequest);
        } else SendDataAsyncTaskPreventivo();
    }



    /**
     * Sends the changed diario rows (code, observaciones, estado, fechar) and moves on to
     * SendDataAsyncTaskCorrectivo on success, on error or with an empty batch.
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
                                // Flags are cleared by dia_codigo before the avisos step starts.
                                setModificado("diario", offlineList, "dia_codigo");
                                SendDataAsyncTaskCorrectivo();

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
     * Last step of the upload chain. It sends the changed avisos with their classification and
     * planning fields. On success it may delete finished avisos locally, then clears the flags,
     * resets SQLiteAdapter.enviando and dismisses dialogSend. It needs dialogSend to exist, which
     * holds when the chain started at SendDataAsyncTaskEquiposPreventivo.
     */
    private void SendDataAsyncTaskCorrectivo() {
        // if cursor isn't empty can call asynctask
        offlineList = new ArrayList<>();
        // Cleared for each batch, so a previous run's decision does not carry over.
        borrarAviso = false;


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
                // avi_nempresa and avi_nedificio are each sent under two keys, and avi_nmaquina
                // under both avi_equipo and avi_maquinan, so the server receives the same value
                // under both names.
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
                // after a successful post. borrarAviso is cleared above for each batch.
                if (!detector.equals(StaticVars.responsable) && SQLiteAdapter.salirDetalle){
                    borrarAviso=true;
                }
                offlineList.add(userMap);
                // Set on every row, although a single assignment would give the same result. The
                // response and error listeners set it back to false.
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

                                // When borrarAviso is set, each aviso in the batch produces a
                                // notification naming its avi_responsable, and those with estado
                                // FINALIZADO are deleted from avisos. setModificado below then
                                // finds no row for the deleted codes and only clears the rest.
                                if (borrarAviso){

                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();


                                    for (HashMap<String, String> avico: offlineList) {
                                        final String estado = avico.get("avi_estado");
                                        // The notification shows the avi_responsable value, read
                                        // here into responsableAviso.
                                        final String responsableAviso = avico.get("avi_responsable");
                                        String detector = avico.get("avi_detector");
                                        String codigo = avico.get("avi_codigo");
                                        createNotification("Correctivo N°: "+codigo+
                                                ", Fue Enviado al Operador: "+ responsableAviso );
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

                            // On error the flags stay at '1', so the same avisos are sent again on
                            // the next run.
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
            // With nothing to send, the chain ends here: the dialog from the first step is
            // dismissed and enviando is cleared.
            dialogSend.dismiss();
            SQLiteAdapter.enviando=false;
        }

    }


    /**
     * Runs on SyncArchivos' background thread. For each pending archivo_preventivo row, it passes
     * "/" and the stored src path to SQLiteAdapter.sendfile. Afterwards it clears modificado by
     * cod_preventivo for all codes in the batch. With no pending rows, nothing is sent and no flag
     * changes.
     */
    private void SendDataAsyncTaskArchivosPreventivo() {
        offlineList = new ArrayList<>();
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
                // The file at src is handed to sendfile while the cursor is read, before the batch
                // flags are cleared.
                SQLiteAdapter.sendfile("/", cursor.getString(cursor.getColumnIndex("src")));

                offlineList.add(userMap);
            } while (cursor.moveToNext());
            setModificado("archivo_preventivo", offlineList, "cod_preventivo");
        }
    }

    /**
     * Handles signature files in two passes, firmas_preventivo and then firmas_correctivo, sending
     * each pending src through SQLiteAdapter.sendfile. setModificado runs after each pass even
     * when the pass found no rows; with an empty list it updates nothing.
     */
    private void sendSigns() {
        offlineList = new ArrayList<>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from firmas_preventivo Where modificado='1';", null);
        if (cursor.moveToFirst()){
            do {
                HashMap<String, String> userMap = new HashMap<>();
                userMap.put("cod_preventivo", cursor.getString(cursor.getColumnIndex("cod_preventivo")));

                SQLiteAdapter.sendfile("/", cursor.getString(cursor.getColumnIndex("src")));

                offlineList.add(userMap);
            } while (cursor.moveToNext());
        }
        setModificado("firmas_preventivo", offlineList, "cod_preventivo");
        // offlineList and the adapter are replaced before the second pass, so the preventivo codes
        // are not cleared again under cod_correctivo.
        offlineList = new ArrayList<>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        Cursor cursor2 = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from firmas_correctivo Where modificado='1';", null);
        if (cursor2.moveToFirst()){
            do {
                HashMap<String, String> userMap = new HashMap<>();
                userMap.put("cod_correctivo", cursor2.getString(cursor2.getColumnIndex("cod_correctivo")));

                SQLiteAdapter.sendfile("/", cursor2.getString(cursor2.getColumnIndex("src")));

                offlineList.add(userMap);
            } while (cursor2.moveToNext());
        }
        setModificado("firmas_correctivo", offlineList, "cod_correctivo");
    }

    /**
     * Correctivo counterpart of SendDataAsyncTaskArchivosPreventivo, keyed by cod_correctivo.
     * Flags are cleared only when at least one row was pending.
     */
    private void SendDataAsyncTaskArchivosCorrectivo() {
        offlineList = new ArrayList<>();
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

                offlineList.add(userMap);
            } while (cursor.moveToNext());
            setModificado("archivo_correctivo", offlineList, "cod_correctivo");
        }
    }

    /**
     * Collects the local aviso and diario codes, then broadcasts LOADING_RESULT_OPEN, clears
     * SQLiteAdapter.recibiendo and deletes the local work tables before assignedProfileAsincrono
     * sends the codes.
     */
    public void setRefreshAll() {

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("Select * From avisos ", null );
        // The arrays are sized to the row count. Quoted codes feed the joined string, so codes 101
        // and 102 give "'101', '102'".
        String[] correctivos = new String[cursor.getCount()];
        String[] correctivos_sin = new String[cursor.getCount()];
        int i =0;
        if (cursor.moveToFirst()) {
            do {
                correctivos[i]=  "'" + cursor.getString(cursor.getColumnIndex("avi_codigo")) + "'";
                correctivos_sin[i]=  cursor.getString(cursor.getColumnIndex("avi_codigo"));

                i++;
            }while(cursor.moveToNext());
        }
        String codigos = TextUtils.join(", ", correctivos);

        // Same quoting and joining for the diario codes. Both lists must be read before the tables
        // are emptied below, which is why they are collected first.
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
        try {
            // LOADING_RESULT_OPEN goes through the local broadcaster. SQLiteAdapter.recibiendo is
            // cleared here, and the background task sets it again once it starts.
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
            // Any exception from the deletes is swallowed, and the codes read above are still sent.
            mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);
        }catch (Exception e){

        }

        // The task receives (diarios, codigos), which matches its constructor's (diarios, avisos)
        // order, and sends both lists with the operator to the checkDocs endpoint.
        new assignedProfileAsincrono(diarios, codigos).execute(new JSONObject[0]);

    }

    /**
     * Start of the regular download chain: avisos, diario, opedia, diamedi, operaciones and
     * archivos. Each step calls the next on success, on error, or when its data is already local.
     * This step skips the request when avisos already holds rows for StaticVars.operador, and it
     * ignores the response while SQLiteAdapter.recibiendo is true.
     */
    private void GetDataAsyncTaskAvisos() {

        try {
            // Progress Bar on Window
            dialog = new ProgressDialog(this, R.style.Theme_MyDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Cargando...");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialog.setIndeterminate(false);
            dialog.setMessage("Por Favor Espere");
            dialog.setCancelable(true);
            dialog.show();

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            String selectquery = "SELECT * from avisos Where avi_operario=?;";

            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectquery, new String[]{String.valueOf(StaticVars.operador)});

            // Avisos already stored locally: skip the download and go on with the diario
            if (cursor.getCount() > 0) {
                // The diario step runs next, even though this step made no request.
                GetDataAsyncTaskDiario();
                return;
            }

            final String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
            Log.w(getClass().getName(), url);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // recibiendo is static, so reading it through the instance gives the
                            // same flag the other steps read as SQLiteAdapter.recibiendo.
                            if (mySQLiteAdapter.recibiendo) {
                                GetDataAsyncTaskDiario();
                                return;
                            }

                            try {

                                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                mySQLiteAdapter.openToWrite();
                                // Parsing comes before the deletes, so a response that is not a
                                // JSON array leaves avisos and conceptos as they were.
                                JSONArray jsonArray = new JSONArray(response);
                                // Rows whose avi_guardado_en_app is '1' survive the delete. In
                                // SQLite a comparison with NULL is not true, so rows with a NULL
                                // mark also survive.
                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_guardado_en_app<>'1'", null);
                                // Clears the conceptos of avisos only. Those of the diario (with a
                                // par_Diario) stay, since the diario step may skip its download.
                                mySQLiteAdapter.sqLiteDatabase.delete("conceptos", "IFNULL(par_Diario, '')=''", null);

                                // Insert data
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String avisoEstado = jsonObject.getString("avi_estado");
                                    String avisoResponsable = jsonObject.getString("avi_responsable");
                                    // The value is not stored, but the call throws JSONException
                                    // when the key is absent, which ends the loop.
                                    jsonObject.getString("avi_operario");

                                    // An aviso is kept unless it is REALIZADO, or is PENDIENTE DE
                                    // REVISION with avi_responsable equal to the operator. With
                                    // operador "45", a PENDIENTE DE REVISION aviso whose
                                    // responsable is "45" is skipped, one whose responsable is
                                    // "12" is stored, and any other estado is stored.
                                    if (!avisoEstado.equals("REALIZADO") && (!avisoEstado.equals("PENDIENTE DE REVISION") || !avisoResponsable.equals(StaticVars.operador))) {
                                        ContentValues values = new ContentValues();

                                        values.put("avi_codigo", jsonObject.getString("avi_codigo"));
                                        values.put("avi_nempresa", jsonObject.getString("avi_nempresa"));
                                        values.put("avi_nedificio", jsonObject.getString("avi_nedificio"));
                                        values.put("avi_nins", "");
                                        // avi_maquinan fills both avi_nmaquina and avi_nequipo.
                                        // avi_nins is stored empty, and avi_visto starts at "0".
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

                                        mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, values);

                                        String nro_pp = jsonObject.getString("avi_codigo");
                                        String par_operario = jsonObject.getString("avi_operario");

                                        // Each aviso carries its concepts. All of them go to
                                        // conceptos, and those of type GA or MO are also copied
                                        // into gastos_correctivo or mano_de_obra_correctivo under
                                        // the aviso's code and operator, with par_codint kept as
                                        // idremoto.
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

                                            mySQLiteAdapter.sqLiteDatabase.insert("conceptos", null, v);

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

                                            if (tipo.equals("MO")) {
                                                ContentValues json = new ContentValues();

                                                String par_Empleado = jo.getString("par_Empleado");
                                                String par_Fecha = jo.getString("par_Fecha");
                                                // Hours and minutes each pass through agregarCeros
                                                // with width 2 and are joined with ":" into the
                                                // desde and hasta values.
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
                                // Only JSONException is caught here. Rows inserted before a
                                // failing element stay, because nothing runs in a transaction, and
                                // the chain still continues with the diario step.
                                e.printStackTrace();
                            }
                            // Reached after a successful parse or a caught JSONException.
                            GetDataAsyncTaskDiario();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", error.toString());
                            GetDataAsyncTaskDiario();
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
                    hashMap.put("function", "Sql2JSONAvisos");
                    return hashMap;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Skips the download when diario already has rows for the operator. codigosDiario then keeps
     * its earlier value, which is null in a new process, and the opedia step goes straight on to
     * diamedi.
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

                        if (mySQLiteAdapter.recibiendo) {
                            GetDataAsyncTaskOpedia();
                            return;
                        }

                        try {

                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // As with avisos, a response that is not a JSON array leaves diario
                            // as it was.
                            JSONArray jsonArray = new JSONArray(response);
                            // Every diario row is deleted, not only the operator's, before the new
                            // rows are inserted.
                            mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);

                            // Insert data
                            codigosDiario = new String[jsonArray.length()];

                            // Each codigosDiario entry is written at the end of its row's
                            // iteration, so after a failing row the remaining entries stay null.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                ContentValues values = new ContentValues();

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

                                    // Concept handling matches the avisos step, except that GA and
                                    // MO copies go to the preventivo tables under cod_preventivo.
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

                                    mySQLiteAdapter.sqLiteDatabase.insert("conceptos", null, v);

                                    if (tipo.equals("GA")) {

                                        ContentValues jg = new ContentValues();

                                        String material = jo.getString("par_texto");
                                        String precio = jo.getString("par_precioUnidad");
                                        String unidades = jo.getString("par_unidades");

                                        jg.put("material", material);
                                        jg.put("precio", precio);
                                        jg.put("unidades", unidades);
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

                                // Quoted code saved for the opedia, diamedi, operaciones and
                                // archivos requests that follow.
                                codigosDiario[i] = "'" + nro_pp + "'";

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after a caught exception too, so the chain always moves on to
                        // opedia once a response arrives.
                        GetDataAsyncTaskOpedia();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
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

    //Asíncrono que se ejecuta para obtener los datos de operaciones del Diario
    private void GetDataAsyncTaskOpedia() {
        // Without diario codes there is nothing to ask for, so the step passes straight to
        // diamedi.
        if(codigosDiario==null)GetDataAsyncTaskDiamedi();
        else {
            String serviceUrl = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
            Log.w(this.getClass().getName(), serviceUrl);
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, serviceUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (SQLiteAdapter.recibiendo) {
                        GetDataAsyncTaskDiamedi();
                        return;
                    } else
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            String sentencia = "SELECT * from opedia;";
                            android.database.Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(sentencia, null);
                            // The response is used only when opedia is empty. Existing local rows
                            // take precedence, and the server reply is dropped.
                            if (c.getCount() > 0) {
                                GetDataAsyncTaskDiamedi();
                                return;
                            } else {
                                JSONArray data = new JSONArray(response);
                                mySQLiteAdapter.sqLiteDatabase.delete("opedia", null, null);
                                // Recorremos todos los registros y los insertamos en opedia y operaciones_preventivo
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    ContentValues registro = new ContentValues();
                                    // opd_preventivo is stored as opd_diario and opd_resultadoN as
                                    // opd_resultadon. Each row is also written to
                                    // operaciones_preventivo together with the operation's
                                    // description.
                                    registro.put("opd_diario", jsonObject.getString("opd_preventivo"));
                                    registro.put("opd_codmaquina", jsonObject.getString("opd_codmaq"));
                                    registro.put("opd_operacion", jsonObject.getString("opd_operacion"));
                                    registro.put("opd_resultado", jsonObject.getString("opd_resultado"));
                                    registro.put("opd_resultadon", jsonObject.getString("opd_resultadoN"));
                                    mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, registro);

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
                            // Reached after a caught exception as well as after the inserts.
                            GetDataAsyncTaskDiamedi();
                    }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showError(error.toString());
                    // Errors still continue the chain with diamedi.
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
        // When diamedi already has rows, fragment1 is refreshed and the chain goes on without a
        // request. Otherwise the machines of the downloaded diarios are fetched; if codigosDiario
        // is null, an empty preventivos value is sent.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String sentencia = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado from diamedi;";
        android.database.Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(sentencia, null);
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
                            // The reply is parsed before the table is emptied, so a reply that is
                            // not a JSON array leaves diamedi as it was.
                            JSONArray data = new JSONArray(response);
                            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", null, null);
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
                                // dim_revisado "1" becomes revisado "true" in equipos_preventivo;
                                // any other value, such as "0", becomes "false".
                                if(jsonObject.getString("dim_revisado").equals("1"))revisado="true";
                                ContentValues registroEquipos = new ContentValues();
                                registroEquipos.put("equipo", jsonObject.getString("dim_codmaq"));
                                registroEquipos.put("nequipo", jsonObject.getString("dim_nombre"));
                                registroEquipos.put("situacion", jsonObject.getString("dim_situacion"));
                                registroEquipos.put("revisado", revisado);
                                registroEquipos.put("cod_preventivo", jsonObject.getString("dim_diario"));
                                // equipos_preventivo rows take the operator from StaticVars, not
                                // from the response.
                                registroEquipos.put("operador", StaticVars.operador);
                                mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, registroEquipos);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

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
                    // A null codigosDiario is sent as an empty value instead of being joined.
                    params.put("preventivos", codigosDiario == null ? "" : TextUtils.join(", ", codigosDiario));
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
        // Skips the request when the operaciones catalogue already has rows, and goes on to
        // getArchivos.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String sentencia = "SELECT * from operaciones;";
        android.database.Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(sentencia, null);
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
                            // The table is emptied after parsing, so a reply that is not a JSON
                            // array leaves operaciones as it was.
                            JSONArray data = new JSONArray(response);
                            mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);
                            // Recorremos todos los registros y los insertamos en la tabla operaciones
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                ContentValues registro = new ContentValues();
                                // Server keys map to local columns: ope_codint to ope_codigo,
                                // ope_tipoope to ope_tipo and ope_descripcion to ope_nombre.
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
                    params.put("preventivos", codigosDiario == null ? "" : TextUtils.join(", ", codigosDiario));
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
        // Last step of both download chains. In every outcome it refreshes fragment1, dismisses
        // the shared dialog and starts SyncDownloadArchivos. The file list is requested only when
        // archivo_preventivo is empty.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String sentencia = "SELECT * from archivo_preventivo;";
        android.database.Cursor c=mySQLiteAdapter.sqLiteDatabase.rawQuery(sentencia,null);
        if(c.getCount()>0){
            updateUI();
            // dialog must not be null here. onCreate creates one, so the chain depends on onCreate
            // having run first.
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
                            // All four tables are replaced, although only archivo_preventivo was
                            // checked. A reply that is not a JSON array, or a row that fails, leaves
                            // all four as they were: the deletes and inserts are one transaction.
                            JSONArray data = new JSONArray(response);
                            // The transaction begins only after parsing, so a reply that is not a
                            // JSON array never touches the tables.
                            mySQLiteAdapter.sqLiteDatabase.beginTransaction();
                            mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", null, null);
                            mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", null, null);
                            mySQLiteAdapter.sqLiteDatabase.delete("firmas_correctivo", null, null);
                            mySQLiteAdapter.sqLiteDatabase.delete("firmas_preventivo", null, null);
                            // Recorremos todos los registros y los insertamos en la tabla de archivos o firmas que corresponda
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                ContentValues registro = new ContentValues();

                                // esAviso chooses the correctivo tables over the preventivo ones,
                                // and esFirma chooses the signature tables over the file tables.
                                // The four branches cover every combination. getBoolean throws if
                                // either key is missing, which ends the loop and rolls back.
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
                            mySQLiteAdapter.sqLiteDatabase.setTransactionSuccessful();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Ending a transaction without setTransactionSuccessful rolls it back,
                            // which is how a failure restores the four tables.
                            if (mySQLiteAdapter.sqLiteDatabase.inTransaction()) mySQLiteAdapter.sqLiteDatabase.endTransaction();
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
                    params.put("preventivos", codigosDiario == null ? "" : TextUtils.join(", ", codigosDiario));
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
        // Creates a new task each time, because an AsyncTask instance can only be executed once.
        syncDownloadArchivos = new SyncDownloadArchivos();
        syncDownloadArchivos.execute();
    }

    /**
     * Delegates to ConnectionDetector.isConnectingToInternet for the given context.
     */
    public static boolean checkInternet(Context context) {
        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        return connectionDetector.isConnectingToInternet();
    }

    /**
     * Returns, in input order, the permissions that hasPermission reports as not granted. If only
     * CAMERA is missing, the result is [CAMERA].
     */
    private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wantedPermissions) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }
        return result;
    }

    /**
     * Runtime permissions exist from API 23 on; below that, every permission counts as granted.
     */
    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Posts a notification with the given text as both content and expanded text.
     */
    public void createNotification(String messageBody) {

        String timeStamp = String.valueOf(new Date().getTime());
        // The id is the last five digits of the current time in milliseconds; a time ending in
        // …12345 gives 12345, and …01234 gives 1234. Ids therefore fall in 0 to 99999, and two
        // notifications in the same millisecond share an id, so the second replaces the first.
        int id = Integer.valueOf(timeStamp.substring(timeStamp.length() - 5));

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 on. Creating the same channel id again on later calls is
        // accepted by the system and keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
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

    /**
     * Builds the tap action: a PendingIntent that opens Splash on top of its parent stack. The
     * action is set to the current time so each call produces a distinct intent rather than
     * updating an earlier one.
     */
    private PendingIntent getEmptyPendingIntent(Context mContext){
        Intent editIntent = new Intent(mContext, Splash.class);
        editIntent.setAction(Long.toString(System.currentTimeMillis()));
        editIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(Splash.class);
        stackBuilder.addNextIntent(editIntent);
        stackBuilder.getIntentCount();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE is added from API 23 on; it is required from API 31.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags=flags|PendingIntent.FLAG_IMMUTABLE;
        return stackBuilder.getPendingIntent(0, flags);
    }

    private void startGeoService() {
        try {
            // Called from onStart, so a bind is requested on every start; onStop unbinds only when
            // the connection was made.
            mGeoService = new GeoService();
            Intent mServiceIntent = new Intent(getCtx(), mGeoService.getClass());
            // Starting is skipped when the service is already running or tracking is off (per_gps,
            // the drawer toggle), so repeated onStart calls do not start it again.
            if (geoServiceActivo && !isMyServiceRunning(mGeoService.getClass())) {
                mServiceIntent.setAction("test.action.start");
                startService(mServiceIntent);
            }
            // The binding sets mService, which requests the location updates once connected.
            bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Log.e("ERROR::::", ex.toString());
        }
    }

    /**
     * Sets modificado to "0" for every row of table_name whose id column equals a value from the
     * batch. The column name is inserted into the where clause, and the value is bound as a
     * parameter. A map without the key gives String.valueOf(null), which is "null" and is matched
     * as text. On failure the error is logged and all notifications are cancelled; nothing is
     * rethrown, so callers continue.
     */
    public void setModificado(String table_name, ArrayList<HashMap<String, String>> data, String id){
        try {
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            for (HashMap<String, String> map : data) {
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
     * Forced variant of the avisos download. It never skips because of local data, since the query
     * result is not used. It deletes every aviso and concept once the response parses, and
     * continues through the Refreshing steps.
     */
    private void GetDataAsyncTaskAvisosRefreshing(){
        try {

            dialog = new ProgressDialog(this,R.style.Theme_MyDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Cargando...");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialog.setIndeterminate(false);
            dialog.setMessage("Por Favor Espere");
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
                    // While recibiendo is true the response is dropped, and the chain moves on to
                    // the forced diario step.
                    boolean recibiendo = SQLiteAdapter.recibiendo;

                    if(recibiendo){
                        GetDataAsyncTaskDiarioRefreshing();
                    }
                    else{
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            // Both tables are emptied once the response has parsed. A
                            // JSONException partway through leaves them holding only the rows
                            // inserted before it, because nothing is rolled back.
                            JSONArray m_jArry = new JSONArray(response);
                            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "", null);
                            mySQLiteAdapter.sqLiteDatabase.delete("conceptos", null, null);


                            for(int i=0; i< m_jArry.length() ; i++){
                                JSONObject obj = m_jArry.getJSONObject(i);

                                String avi_estado = obj.getString("avi_estado");
                                String avi_responsable = obj.getString("avi_responsable");
                                obj.getString("avi_operario");

                                // Same filter as GetDataAsyncTaskAvisos, written as two nested
                                // checks: REALIZADO is dropped, and so is PENDIENTE DE REVISION
                                // whose responsable is the current operator.
                                if(!avi_estado.equals("REALIZADO")) {
                                    if(!(avi_estado.equals("PENDIENTE DE REVISION") && avi_responsable.equals(StaticVars.operador))) {
                                        ContentValues values = new ContentValues();
                                        values.put("avi_codigo", obj.getString("avi_codigo"));
                                        values.put("avi_nempresa", obj.getString("avi_nempresa"));
                                        values.put("avi_nedificio", obj.getString("avi_nedificio"));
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

                                        mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, values);

                                        String avi_codigo = obj.getString("avi_codigo");
                                        String avi_operario = obj.getString("avi_operario");
                                        JSONArray conceptos = obj.getJSONArray("avi_conceptos");

                                        for (int j = 0; j < conceptos.length(); j++) {
                                            JSONObject concepto = conceptos.getJSONObject(j);

                                            ContentValues valuesConceptos = new ContentValues();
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
                                                String mo_fecha = concepto.getString("par_Fecha");
                                                // Padded hours and minutes are joined with ":", as
                                                // in the regular avisos step.
                                                String mo_desde = SQLiteAdapter.agregarCeros(concepto.getString("par_HH_Desde"), 2) + ":" + SQLiteAdapter.agregarCeros(concepto.getString("par_MM_Desde"), 2);
                                                String mo_hasta = SQLiteAdapter.agregarCeros(concepto.getString("par_HH_Hasta"), 2) + ":" + SQLiteAdapter.agregarCeros(concepto.getString("par_MM_Hasta"), 2);

                                                mano.put("usuario", mo_usu);
                                                mano.put("fecha", mo_fecha);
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
                            // Only JSONException is caught; after one, the chain still continues
                            // with the diario step.
                            e.printStackTrace();
                        }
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
            RequestQueue MyRequestQueue = Volley.newRequestQueue(MainActivity.this);
            MyRequestQueue.add(jreq);

        }catch (Exception ex){
            Log.e("Error: ", ex.toString());
        }
    }
  //endregion

  /*GET INFORMATION FROM API*/
  //region - GetDataAsyncTaskDiario
  private void GetDataAsyncTaskDiarioRefreshing() {
    // Forced diario download. The local query result is not used, so the request is always sent.
    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
    mySQLiteAdapter.openToWrite();
    String selectQuery = "SELECT * from diario Where dia_operario='" + StaticVars.operador + "';";
    mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
    String link = getString(R.string.link) + (getString(R.string.servicepath)) + "index.php";
    Log.w(getClass().getName(), link);
    StringRequest stringRequest = new StringRequest(Request.Method.POST, link,
            new Response.Listener<String>() {
              @Override
              public void onResponse(
                      String response
              ) {
                // While recibiendo is true the reply is dropped, and the chain continues with
                // GetDataAsyncTaskOpedia, the regular opedia step.
                if (SQLiteAdapter.recibiendo) {
                  GetDataAsyncTaskOpedia();
                } else {
                  try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    // Every diario row is deleted once the response has parsed, and nothing runs
                    // in a transaction. If the body is not a JSON array the table stays as it was;
                    // if a row is missing a field, the caught exception leaves the table holding
                    // only the rows inserted so far.
                    JSONArray jsonArray = new JSONArray(response);
                    mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);
                    // Rebuilt from the reply, so later steps ask only for the diarios just
                    // downloaded.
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
                      newPreventivo.put("dia_visto", "0");

                      mySQLiteAdapter.sqLiteDatabase.insert("diario", null, newPreventivo);

                      String preventivoCodigo = jsonObject.getString("dia_codigo");
                      String preventivoOperario = jsonObject.getString("dia_operario");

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
          mySQLiteAdapter.sqLiteDatabase.insert("conceptos", null, newValor);

          if (tipo.equals("GA")) {
            ContentValues materiales = new ContentValues();

            String material = jsonValoresObject.getString("par_texto");
            String precio = jsonValoresObject.getString("par_precioUnidad");
            String unidades = jsonValoresObject.getString("par_unidades");

            materiales.put("material", material);
            materiales.put("precio", precio);
            materiales.put("unidades", unidades);
            materiales.put("cod_preventivo", preventivoCodigo);
            materiales.put("operador", preventivoOperario);
            materiales.put("idremoto", jsonValoresObject.getString("par_codint"));
            mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo", null, materiales);
          }


          if (tipo.equals("MO")) {
            ContentValues horas = new ContentValues();
            horas.put("usuario", jsonValoresObject.getString("par_Empleado"));
            horas.put("fecha", jsonValoresObject.getString("par_Fecha"));

            String desde = SQLiteAdapter.agregarCeros(jsonValoresObject.getString("par_HH_Desde"), 2) + ":" + SQLiteAdapter.agregarCeros(jsonValoresObject.getString("par_MM_Desde"), 2);
            String hasta = SQLiteAdapter.agregarCeros(jsonValoresObject.getString("par_HH_Hasta"), 2) + ":" + SQLiteAdapter.agregarCeros(jsonValoresObject.getString("par_MM_Hasta"), 2);

            horas.put("desde", desde);
            horas.put("hasta", hasta);
            horas.put("cod_preventivo", preventivoCodigo);
            horas.put("operador", preventivoOperario);
            horas.put("idremoto", jsonValoresObject.getString("par_codint"));
            mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_preventivo", null, horas);
          }
        }
        // Quoted code for the opedia, diamedi and operaciones requests; dia_codigo 12 is stored as
        // "'12'".
        codigosDiario[idx] = "'" + preventivoCodigo + "'";
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Continues with the forced opedia step after success or a caught exception.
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
        params.put("action","1");
        params.put("sync","1");
        params.put("web","1");
        params.put("operario",StaticVars.operador);
        params.put("function","Sql2JSONDiario");

        return params;
        }
@Override
public String getBodyContentType()
        {
        return super.getBodyContentType();
        }
        };
        RequestQueue requestQueue=Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

        }
  //endregion

    //region - GetDataAsyncTaskOpedia
    private void GetDataAsyncTaskOpediaRefreshing() {
        // With no diario codes, the step skips to the forced diamedi step.
        if (codigosDiario == null) {
          GetDataAsyncTaskDiamediRefreshing();
        } else {
          String link = getString(R.string.link) + (getString(R.string.servicepath)) + "index.php";
          Log.w(getClass().getName(), link);
          StringRequest stringRequest = new StringRequest(Request.Method.POST, link,
                  new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response
                    ) {
                      // Two exits leave the forced chain for the regular GetDataAsyncTaskDiamedi:
                      // a reply received while recibiendo is true, and an opedia table that
                      // already has rows. Only when opedia is empty does the chain continue with
                      // GetDataAsyncTaskDiamediRefreshing.
                      if (SQLiteAdapter.recibiendo) {
                        GetDataAsyncTaskDiamedi();
                      } else {
                        try {
                          mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                          mySQLiteAdapter.openToWrite();
                          String selectQuery = "SELECT * from opedia;";
                          Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);

                          if (c.getCount() > 0) { //ya tengo registros en opedia, no añado

                            GetDataAsyncTaskDiamedi();
                            return;
                          } else {
                            JSONArray jsonArray = new JSONArray(response);
                            mySQLiteAdapter.sqLiteDatabase.delete("opedia", null, null);

                            for (int idx = 0; idx < jsonArray.length(); idx++) {
                              JSONObject jsonObject = jsonArray.getJSONObject(idx);
                              ContentValues newop = new ContentValues();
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
          requestQueue.add(stringRequest);
        }

    }
    //endregion

    //region - GetDataAsyncTaskDiamedi
    private void GetDataAsyncTaskDiamediRefreshing() {
        // Forced diamedi download. The local query result is not used, and the table is replaced
        // whenever the reply parses.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String selectQuery = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado from diamedi;";
        mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        String link = getString(R.string.link) + (getString(R.string.servicepath)) + "index.php";
        Log.w(getClass().getName(), link);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, link,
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
                        JSONArray jsonArray = new JSONArray(response);
                        mySQLiteAdapter.sqLiteDatabase.delete("diamedi", null, null);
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

                          // A dim_revisado of "1" gives "true" for equipos_preventivo, and any
                          // other value gives "false".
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
                          newop.put("operador", StaticVars.operador);
                          mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, newop);
                        }


                      } catch (JSONException e) {
                        e.printStackTrace();
                      } catch (Exception e) {
                        e.printStackTrace();
                      }

                      // fragment1 is refreshed after the inserts whatever the parse outcome, and
                      // then the forced operaciones step runs.
                      fragment1.displayListView();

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
            params.put("preventivos", codigosDiario == null ? "" : TextUtils.join(", ", codigosDiario));
            params.put("function", "Sql2JSONDiamedi");

            return params;
          }

          @Override
          public String getBodyContentType() {
            return super.getBodyContentType();
          }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    //endregion

    //region - GetDataAsyncTaskOperaciones
    private void GetDataAsyncTaskOperacionesRefreshing() {
        // Forced operaciones download. The chain ends in getArchivos, as the regular one does.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String selectQuery = "SELECT * from operaciones;";
        mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, null);
        String link = getString(R.string.link) + (getString(R.string.servicepath)) + "index.php";
        Log.w(getClass().getName(), link);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, link,
                new Response.Listener<String>() {
                  @Override
                  public void onResponse(
                          String response
                  ) {
                    if (SQLiteAdapter.recibiendo) {
                      // While recibiendo is true the reply is dropped and the chain goes straight
                      // to getArchivos.
                      getArchivos();
                    } else {
                      try {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        JSONArray jsonArray = new JSONArray(response);
                        mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);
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
            params.put("preventivos", codigosDiario == null ? "" : TextUtils.join(", ", codigosDiario));
            params.put("function", "Sql2JSONOperaciones");

            return params;
          }

          @Override
          public String getBodyContentType() {
            return super.getBodyContentType();
          }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
  //endregion

  //region - REGISTER NETWORK BROADCAST
    private void registerNetworkBroadcastForNougat() {
        // All three branches register the same receiver with the same connectivity filter. Any
        // exception is ignored.
        try{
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

    private void showError(String ErrorText) {
    }

    interface GetInterface {
        String JSONURL = "http://server.example:8081/";

        @GET
        Call<String> getInfo(@Url String url);
    }

    /**
     * Sends the local diario and aviso codes, with the operator, to the checkDocs endpoint. It
     * sets SQLiteAdapter.recibiendo to true before the call, and only a network failure or an
     * exception in the response handler sets it back to false. A successful reply leaves it true,
     * so the toolbar refresh button stays inactive and the download steps keep dropping replies
     * until setRefreshAll clears it, for example from the drawer's refresh item.
     */
    private class assignedProfileAsincrono extends AsyncTask<JSONObject, Integer, Boolean> {
        private String avisos;
        private String diarios;

        /**
         * Note the parameter order: diarios first, avisos second.
         */
        public assignedProfileAsincrono(String diarios, String avisos) {
            this.avisos = avisos;
            this.diarios = diarios;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(JSONObject... parametros) {
            boolean resul = false;
            // Set on the background thread before the request is queued.
            mySQLiteAdapter.recibiendo = true;
            // Read and connect timeouts are 60 seconds, and no HTTP cache is used.
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .cache(null);

            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();


            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.linkApiNodeURL))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(httpClient.build())
                    .build();

            GetInterface service = retrofit.create(GetInterface.class);
            // The path is built by concatenation. Diarios "'12', '15'", avisos "'101'" and
            // operator 45 give checkDocs?diarios='12', '15'&avisos='101'&operador=45.
            Call<String> call = service.getInfo("checkDocs?diarios=" + this.diarios + "&avisos=" + this.avisos + "&operador=" + StaticVars.operador);

            // The request runs asynchronously; the task itself always reports success
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                    try {
                        if (response.isSuccessful()) {
                            if (response.body() == null) {
                                Log.i("onEmptyResponse", "Returned empty response");
                            }
                        }
                    } catch (Exception e) {
                        // Reached only if inspecting the response throws; the flag is released so
                        // a refresh can run again.
                        mySQLiteAdapter.recibiendo = false;
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("Error::::", "" + t.getLocalizedMessage());
                    // A failed request releases the flag as well.
                    mySQLiteAdapter.recibiendo = false;
                }
            });

            resul = true;


            return resul;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    // region SincronizandoAsync
    private class SyncArchivos extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Uploads attachments and signatures off the main thread, in this order: correctivo files,
         * preventivo files, then signatures. Any exception ends the sequence and is swallowed. The
         * task still returns true, so onPostExecute dismisses the dialog.
         */
        @Override
        protected Boolean doInBackground(Void... progress) {


            try {
                //region SEND CORRECTIVOS TO SERVER
                SendDataAsyncTaskArchivosCorrectivo();
                //endregion

                //region SEND PREVENTIVO TO SERVER
                SendDataAsyncTaskArchivosPreventivo();
                //endregion

                sendSigns();

            } catch (Exception e) {
                String tag = e.getMessage();
            }

            publishProgress(100);
            if (isCancelled()) return true;

            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
        }

        @Override
        protected void onPreExecute() {
            dialogArchivos = new ProgressDialog(MainActivity.this, R.style.Theme_MyDialog);
            dialogArchivos.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogArchivos.setTitle("Enviando Archivos...");
            dialogArchivos.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialogArchivos.setIndeterminate(false);
            dialogArchivos.setMessage("Por Favor Espere");
            dialogArchivos.setCancelable(true);
            dialogArchivos.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                dialogArchivos.dismiss();
            }
        }


        @Override
        protected void onCancelled() {
            dialogArchivos.dismiss();
        }
    }
    // endregion

    public class SyncDownloadArchivos extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Downloads the attachments listed in the local tables on a background thread, through
         * Utils.getImageFromUploads. The extension is taken from the last "." of archivo, so
         * "foto.jpg" gives ".jpg". A name without "." makes substring throw; the outer catch takes
         * it, and the remaining downloads are skipped.
         */
        @Override
        protected Boolean doInBackground(Void... progress) {

            try {

                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());

                mySQLiteAdapter.openToRead();

                //region GET PREVENTIVO FILES FROM SERVER
                Cursor result2 = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from archivo_preventivo;", null);
                // Every preventivo file is requested, whether or not it is already on disk.
                if (result2.moveToFirst()) {
                    do {
                        String archivo = result2.getString(result2.getColumnIndex("archivo"));
                        String exportImgExt = archivo.substring(archivo.lastIndexOf("."));
                        Utils.getImageFromUploads(getApplicationContext(), archivo, exportImgExt);


                    } while (result2.moveToNext());
                }
                //endregion

                //region GET CORRECTIVO FILES FROM SERVER
                Cursor result3 = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from archivo_correctivo;", null);
                // Correctivo files are requested only when their stored src path does not exist
                // yet.
                if (result3.moveToFirst()) {
                    do {
                        String src = result3.getString(result3.getColumnIndex("src"));
                        String archivo = result3.getString(result3.getColumnIndex("archivo"));
                        String exportImgExt = archivo.substring(archivo.lastIndexOf("."));

                        // Only download files that are not already stored locally
                        File imgFile = new File(src);
                        if (!imgFile.exists()) {
                            Utils.getImageFromUploads(getApplicationContext(), archivo, exportImgExt);
                        }
                    } while (result3.moveToNext());
                }
                //endregion
            } catch (Exception e) {
                String tag = e.getMessage();
            }

            publishProgress(100);
            if (isCancelled()) return true;

            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
        }

        @Override
        protected void onPreExecute() {
            dialogArchivosAdjuntos = new ProgressDialog(MainActivity.this, R.style.Theme_MyDialog);
            dialogArchivosAdjuntos.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogArchivosAdjuntos.setTitle("Descargando Archivos Adjuntos...");
            dialogArchivosAdjuntos.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialogArchivosAdjuntos.setIndeterminate(false);
            dialogArchivosAdjuntos.setMessage("Por Favor Espere");
            dialogArchivosAdjuntos.setCancelable(true);
            dialogArchivosAdjuntos.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                dialogArchivosAdjuntos.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            dialogArchivosAdjuntos.dismiss();
        }
    }
}
