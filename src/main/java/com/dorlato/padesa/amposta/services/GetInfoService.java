package com.dorlato.padesa.amposta.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import com.dorlato.padesa.amposta.utils.Utils;

import im.delight.android.ddp.Meteor;
import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;
import im.delight.android.ddp.db.memory.InMemoryDatabase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * A bound and started service that is promoted to a foreground service when location updates have
 * been requested and all clients unbind.
 */
public class GetInfoService extends Service implements MeteorCallback {

    private static final String CHANNEL_ID = "channel_02";

    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id_2";

    private static final String TAG = GeoService.class.getSimpleName();
    public static final String LOADING_MESSAGE = "com.mastertool.services.MSG";
    public static final String LOADING_RESULT = "com.mastertool.services.LOADING_RESULT";
    public static final String LOADING_RESULT_OPEN = "LOADING_RESULT_OPEN";
    public static final String LOADING_RESULT_CLOSE = "LOADING_RESULT_CLOSE";
    public static final int notify = 20000;

    NotificationManager notificationManager;



    private static final int NOTIFICATION_ID = 1234567815;



    private LocalBroadcastManager broadcaster;
    private ArrayList<HashMap<String, String>> offlineListCorrectivo = new ArrayList<>();
    private String AVI_CODIGO_LEIDO = "";
    private String DOC = "";
    private String DOCUMENTID = "";
    private String _AVI_ESTADO = "";
    public static Context CTX;

    public static Meteor mMeteor;
    private String avi_Codigo;
    private String dia_Codigo;
    private String idNotificacion;

    private static int stateService;
    private SQLiteAdapter mySQLiteAdapter;


    private String ID_SPECIAL_OFFER_NOTIFICATION = "ID_SPECIAL_OFFER_NOTIFICATION_MASTER_TOOLS";

    private NotificationManager mNotificationManager;



    public static final String REFRESH_MESSAGE_PARADA_AUTOMATICA = "com.mastertool.backend.REFRESH_MESSAGE_PARADA_AUTOMATICA";
    public static final String REFRESH_MESSAGE_ACCION_CORRECTORA = "com.mastertool.backend.REFRESH_MESSAGE_ACCION_CORRECTORA";

    public static final String NOTIFICATION_MESSAGE = "com.mastertool.copame.backend.NotificationService.MSG";
    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public static final String NOTIFICATION_RESULT2 = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public static final String NOTIFICATION_RESULT_TRAZABILIDAD = "com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD";



    public static final String SEND_MESSAGE = "com.mastertool.backend.SendService.MSG";
    public static final String SEND_RESULT = "com.mastertool.backend.SendService.RESULT";


    public static final String CONNECTION_MESSAGE = "com.mastertool.backend.ConnectionService.MSG";
    public static final String CONNECTION_RESULT = "com.mastertool.backend.ConnectionService.RESULT";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.i("LocalService", "Received start id " + startId + ": " + intent);


            if (intent == null) {
                stopForeground(true);
                stopSelf();
            }

        } catch (Exception e) {
        }
        return START_NOT_STICKY;
    }


    int count = 0;
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    String avisos = "";
    String mano_de_obra_correctivo = "";
    String archivo_correctivo = "";
    String gastos_correctivo = "";


    String diario = "";
    String gastos_preventivo = "";
    String mano_de_obra_preventivo = "";
    String equipos_preventivo = "";
    String archivo_preventivo = "";
    String firmas_preventivo = "";
    String firmas_correctivo = "";

    String opedia = "";

    //LISTAS
    private ArrayList<HashMap<String, String>> offlineListPreventivo;

    private ArrayList<HashMap<String, String>> offlineListGastosCorrectivo;
    private ArrayList<HashMap<String, String>> offlineListGastosPreventivo;

    private ArrayList<HashMap<String, String>> offlineListManoObraCorrectivo;
    private ArrayList<HashMap<String, String>> offlineListManoObraPreventivo;

    private ArrayList<HashMap<String, String>> offlineListEquiposPreventivo;
    private ArrayList<HashMap<String, String>> offlineListOperacionesPreventivo;


    private int gastos = 0;
    private int archivos = 0;
    private int manoObra = 0;
    private int operaciones = 0;
    private int diamedi = 0;



    int bundleNotificationId = 100;
    int singleNotificationId = 100;

    NotificationCompat.Builder summaryNotificationBuilder;

    private boolean mChangingConfiguration = false;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        GetInfoService getService() {
            return GetInfoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "in onBind()");
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "Last client unbound from service");

        // Called when the last client unbinds from this service. If this method is called due
        // to a configuration change, we do nothing. Otherwise, we make this service a
        // foreground service.
        if (!mChangingConfiguration && Utils.requestingLocationUpdates(this)) {
            Log.i(TAG, "Starting foreground service");

            startForeground(NOTIFICATION_ID, getNotification());
        }
        return true; // Ensures onRebind() is called when a client re-binds.
    }


    /**
     * Builds and returns a {@link NotificationCompat} intended for the
     * foreground service.
     */
    private Notification getNotification() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                && mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {

            CharSequence name = getString(R.string.text_name_notification);
            NotificationChannel notificationChannel = new NotificationChannel(FOREGROUND_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);


            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);

        notificationIntent.setAction("test.action.main");

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        PendingIntent intent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }


        builder.setSmallIcon(R.mipmap.icon_mt_ubicacion)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(intent);

        return builder.build();
    }


    @Override
    public void onCreate() {

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        broadcaster = LocalBroadcastManager.getInstance(this);
        stateService = 0;

        Meteor.setLoggingEnabled(false);

        mMeteor = new Meteor(this,"ws://" + getString(R.string.linkIpServer) +":3000/websocket" , new InMemoryDatabase());
        mMeteor.addCallback(this);
        Log.e("METEOR::::", "establish the connection");
        mMeteor.connect();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mChangingConfiguration = true;
    }

    @Override
    public void onConnect(boolean reconnection) {

        if(StaticVars.operador.equals("")){
            return;
        }
        SQLiteAdapter.isConnectedNotificationService = true;

        try{
            Intent backIntent = new Intent(CONNECTION_RESULT);
            backIntent.putExtra(CONNECTION_MESSAGE, "CONECTADO");
            broadcaster.sendBroadcast(backIntent);
        }catch (Exception e){

        }

        try {
            Log.i("onConnected to Meteor", "onConnect");
            mMeteor.subscribe("getNotificaciones", new Object[]{StaticVars.operador});
            mMeteor.subscribe("getDataOperadores", new Object[]{StaticVars.operador});
            mMeteor.subscribe("getRemoteID", new Object[]{StaticVars.operador});
            mMeteor.subscribe("getMaquinas");
            mMeteor.subscribe("getNotificacionesAvisosLeidos",new Object[]{StaticVars.operador});
            if(StaticVars.per_calidad.equals("1")){
                mMeteor.subscribe("getQualitiesOperario",new Object[]{StaticVars.operador});
                mMeteor.subscribe("getAvisosUrgentesNew", new Object[]{StaticVars.operador});
            }
            mMeteor.subscribe("getParadasAutomaticas", new Object[]{StaticVars.operador});
            Log.i("Operador Suscrito:::", StaticVars.operador);
            Log.i("Suscrito:::", "getNotificaciones");
            Log.i("Suscrito:::", "getDataOperadores");
            Log.i("Suscrito:::", "getRemoteID");
        }catch(Exception e){
        }

        // Initial download only runs once per session
        if(!StaticVars.info_cargada.equals("")){
            return;
        }

        StaticVars.listaCorrectivo = new ArrayList<HashMap<String,String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        //--------------------------------------------------------
        //Preventivo/Correctivo
        //--------------------------------------------------------


        Cursor cursorAvisos = mySQLiteAdapter.sqLiteDatabase.rawQuery("Select * From avisos ", null);
        String[] cols = new String[cursorAvisos.getCount()];
        String[] avisos = new String[cursorAvisos.getCount()];

        int i = 0;

        if (cursorAvisos.moveToFirst()) {
            do {

                String contenido = "'" + cursorAvisos.getString(cursorAvisos.getColumnIndex("avi_codigo")) + "'";
                String avi_codigo = cursorAvisos.getString(cursorAvisos.getColumnIndex("avi_codigo"));
                cols[i] = contenido;
                avisos[i] = avi_codigo;

                i++;
            } while (cursorAvisos.moveToNext());
        }

        String avisos2 = TextUtils.join(", ", cols);

        Cursor cursorDiario = mySQLiteAdapter.sqLiteDatabase.rawQuery("Select * From diario ", null);
        String[] cols2 = new String[cursorDiario.getCount()];
        String[] diario = new String[cursorDiario.getCount()];

        int j = 0;

        if (cursorDiario.moveToFirst()) {
            do {

                String contenidoDiario = "'" + cursorDiario.getString(cursorDiario.getColumnIndex("dia_codigo")) + "'";
                String diario_codigo = cursorDiario.getString(cursorDiario.getColumnIndex("dia_codigo"));
                cols2[j] = contenidoDiario;
                diario[j] = diario_codigo;

                j++;
            } while (cursorDiario.moveToNext());
        }

        String diario2 = TextUtils.join(", ", cols2);


        //Intent deteccion

        Intent backIntent = new Intent(LOADING_RESULT);
        backIntent.putExtra(LOADING_MESSAGE, "Cargando");
        broadcaster.sendBroadcast(backIntent);
        SQLiteAdapter.recibiendo=false;

        mMeteor.call("getDocs", new Object[] {diario2,avisos2,StaticVars.operador}, new ResultListener() {
            @Override
            public void onSuccess(final String result) {
                try {
                    Log.i("Result::::", result);
                    Intent backIntent = new Intent(LOADING_RESULT);
                    backIntent.putExtra(LOADING_MESSAGE, "Cerrar");
                    broadcaster.sendBroadcast(backIntent);
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    ContentValues cv = new ContentValues();
                    cv.put("info_cargada", "1");
                    mySQLiteAdapter.sqLiteDatabase.update("session", cv, "userid=?", new String[]{StaticVars.operador});
                    StaticVars.info_cargada = "1";

                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    Intent backIntent = new Intent(LOADING_RESULT);
                    backIntent.putExtra(LOADING_MESSAGE, "Cerrar");
                    broadcaster.sendBroadcast(backIntent);
                }

            }

            @Override
            public void onError(String error, String reason, String details) {
                Log.e("Error: ", error);

                Intent backIntent = new Intent(LOADING_RESULT);
                backIntent.putExtra(LOADING_MESSAGE, "Cerrar");
                broadcaster.sendBroadcast(backIntent);
            }
        });

    }

    @Override
    public void onDisconnect() {
        Intent backIntent = new Intent(CONNECTION_RESULT);
        backIntent.putExtra(CONNECTION_MESSAGE, "DESCONECTADO");
        broadcaster.sendBroadcast(backIntent);
        SQLiteAdapter.isConnectedNotificationService = false;
    }
}
