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

public class MainActivity extends AppCompatActivity {
    private static final String MY_PREFS_NAME = "MasterTool" ;
    private static final int ALL_PERMISSIONS_RESULT = 1011;

    /**
     * Fragment instances are created once per activity and reused on every tab switch, so their
     * state survives switching tabs.
     */
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();
    private ListaPreventivoFragment fragment2 = new ListaPreventivoFragment();

    private boolean geoServiceActivo = true;

    private SQLiteAdapter mySQLiteAdapter;
    ArrayList<HashMap<String, String>> offlineList;

    private LinearLayout ll_connect_disconnect;
    private RelativeLayout rel_main;
    private ImageView _btnMenu;
    private ImageView _btnTareas;
    private ImageView _btnPreventivo;
    private ImageView _btnCorrectivo;
    private ImageView img_ll_connect_disconnect;

    private ImageView img_profile;
    private TextView txt_profile;
    private TextView txt_nameuser;
    private TextView txt_connect_disconnect;
    private DrawerLayout mDrawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;
    private BottomNavigationView navigation;

    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissions = new ArrayList<>();
    private ProgressDialog dialog;
    private ProgressDialog dialogSend;
    private ProgressDialog dialogArchivos;
    private ProgressDialog dialogArchivosAdjuntos;

    private int REQ_CODE = 1;
    private ListaCorrectivoUrgenteFragment fragment3 = new ListaCorrectivoUrgenteFragment();
    private ListaParadasFragment fragment4 = new ListaParadasFragment();

    Context ctx;
    private MyTextView nuevas_ots;
    private TextView mTextMessage;
    private TextView btngeo;

    private BroadcastReceiver mNetworkReceiver;
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverLoadingClose;
    private BroadcastReceiver receiverRefreshLAUNCH_TOAST;
    private BroadcastReceiver receiverSend;

    private String[] codigosDiario;
    private Bundle MBuddle;
    private String idNotificacion;
    String userId1;

    private LocalBroadcastManager broadcaster;

    private GeoService mGeoService;
    private GetInfoService mSensorService;
    private Intent mServiceIntent;
    private SendInfoService mSendInfoService;
    private Intent mSendInfoServiceIntent;

    private SyncArchivos sendArchivos;
    public SyncDownloadArchivos syncDownloadArchivos;

    // GeoService
    private GeoService mService = null;
    private boolean mBound = false;

    // Monitors the state of the connection to the service.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This cast only holds for a GeoService bound in the same process, whose binder is its
            // LocalBinder.
            GeoService.LocalBinder binder = (GeoService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // Location permission can be revoked while the app runs, so the SecurityException is
            // logged instead of crashing the activity.
            try {
                if (mService != null)
                    mService.requestLocationUpdates();
            } catch (SecurityException e) {
                Log.e("ERROR::::", "Lost location permission. Could not request updates. " + e);
            }
        }

        // Android calls this only when the service's process is lost, not on unbindService, so
        // mBound must also be reset wherever the activity unbinds.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };

    private BroadcastReceiver MyReceiver = null;
    /**
     * Any broadcast to this receiver reloads the corrective list in fragment1. The "message" extra
     * is only logged.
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
     * Each case returns early if StaticVars.selectedTab already holds that tab's value, so
     * reselecting the current tab does not rebuild its fragment. Returning true marks the item as
     * selected in the bar.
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

                // This tab opens InformeTabActivity for a result rather than swapping a fragment,
                // so the result comes back under REQ_CODE.
                case R.id.navigation_notifications:
                    if (StaticVars.selectedTab == 2) {
                        return true;
                    }
                    Intent intent = new Intent(MainActivity.this, InformeTabActivity.class);
                    startActivityForResult(intent, REQ_CODE);
                    return true;

                // Urgent correctives use selectedTab value 4 and stops ("paradas") use 3. This is
                // not the order of the cases, so keep these numbers in step with whatever sets
                // StaticVars.selectedTab.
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
            // An unknown item id returns false, which leaves the current selection unchanged.
            return false;
        }
    };

    boolean borrarAviso = false;
}
