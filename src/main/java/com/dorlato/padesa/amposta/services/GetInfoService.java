/*
 * Keeps a Meteor DDP connection for the signed-in operator and mirrors what the server pushes into
 * SQLite tables, notifications and local broadcasts. onCreate loads the stored session when needed
 * and connects; onConnect subscribes the operator's publications and, once per session, sends the
 * local avisos and diario codes to getDocs. onDataAdded routes each added document by collection
 * to notifications, acknowledgement handling, or onNewNotification and onNewData, which rewrite
 * diario and avisos rows and their child tables. The child-table helpers read the avi_Codigo,
 * dia_Codigo and row-count fields, so callers set those first, and the static SQLiteAdapter flags
 * enviando, recibiendo and procesando coordinate with other code.
 */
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
import android.text.format.DateFormat;
import android.widget.Toast;
import com.dorlato.padesa.amposta.models.Correctivo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.TaskStackBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import com.google.gson.Gson;
import com.dorlato.padesa.amposta.activities.Splash;
import com.dorlato.padesa.amposta.utils.ConnectionDetector;
import im.delight.android.ddp.db.Document;
import android.database.DatabaseUtils;
import org.json.JSONArray;
import com.dorlato.padesa.amposta.models.AvisosCompare;
import com.dorlato.padesa.amposta.models.Diario;
import java.text.ParseException;
import java.util.List;
import com.dorlato.padesa.amposta.models.Diamedi;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * A bound and started service that is promoted to a foreground service when location updates have
 * been requested and all clients unbind.
 */
public class GetInfoService extends Service implements MeteorCallback {

    private static final String CHANNEL_ID = "channel_02";

    /**
     * Channel id of the foreground notifications; getNotification uses this constant and
     * prepareNotification writes the same value as a literal, so changing one means changing both.
     * On Android O and later each builder creates the channel the first time it finds none with
     * this id.
     */
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id_2";

    private static final String TAG = GeoService.class.getSimpleName();
    /**
     * Extra key of the loading broadcasts sent under LOADING_RESULT: its value is "Cargando" when
     * the getDocs download starts in onConnect and "Cerrar" when it ends, fails, or when
     * onDataAdded handles most collections.
     */
    public static final String LOADING_MESSAGE = "com.mastertool.services.MSG";
    public static final String LOADING_RESULT = "com.mastertool.services.LOADING_RESULT";
    /**
     * The dataoperadors branch of onDataAdded sends an intent whose action is the value of
     * LOADING_RESULT_CLOSE, written there as a literal, so receivers must register for that exact
     * text.
     */
    public static final String LOADING_RESULT_OPEN = "LOADING_RESULT_OPEN";
    public static final String LOADING_RESULT_CLOSE = "LOADING_RESULT_CLOSE";
    public static final int notify = 20000;

    /**
     * Looked up again from the system at the start of each createNotification method, so it is
     * always set before those methods post anything; the foreground builders use
     * mNotificationManager instead.
     */
    NotificationManager notificationManager;



    /**
     * Id passed to startForeground in onUnbind; stopForeground(true) in onBind and
     * cancelNotification removes the notification posted under it.
     */
    private static final int NOTIFICATION_ID = 1234567815;



    /**
     * Set in onCreate. Every status, refresh and result broadcast of this service goes through it,
     * so only receivers registered with LocalBroadcastManager in this process receive them; a
     * receiver registered with the system context sees none of them.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Record of the notifications posted by createNotification, one map per call with "doc" (the
     * DOC text) and "documentID". existsNotificacionDesplegada searches it by text to skip
     * repeats, and setNotificacionDesplegada drops entries when onDataRemoved reports their
     * document gone. It lives only in memory, so a new service instance starts with it empty.
     */
    private ArrayList<HashMap<String, String>> offlineListCorrectivo = new ArrayList<>();
    /**
     * Code of the aviso reported by the last notificacionesAvisosLeidos document;
     * createNotificationWithBody builds its title from this field, so it has to be assigned before
     * that call.
     */
    private String AVI_CODIGO_LEIDO = "";
    /**
     * Text that createNotification checks for duplicates and records. Callers assign the message
     * text here and then pass the same text to createNotification; a caller that does not assign
     * it leaves the previous message here, and that older text is what gets checked and recorded.
     */
    private String DOC = "";
    /**
     * Id of the document most recently passed to onDataAdded; createNotification stores it next to
     * DOC, which lets setNotificacionDesplegada forget the record when that document is removed.
     */
    private String DOCUMENTID = "";
    /**
     * State reported by enviarHoraAvisoRecibido; the avisos paths of onNewNotification assign it
     * right before each call.
     */
    private String _AVI_ESTADO = "";
    public static Context CTX;

    /**
     * Created in onCreate and static, so any code in the process reaches the same DDP client.
     * Every subscribe, call, insert and remove in this class goes through it, and onDataChanged
     * reads its in-memory collections.
     */
    public static Meteor mMeteor;
    /**
     * Code of the aviso being processed. onNewNotification and onNewData set it, and
     * GetDataAsyncTaskManoObra, GetDataAsyncTaskGastos, getArchivos and enviarHoraAvisoRecibido
     * read it instead of taking a parameter, so it must be set before those calls.
     */
    private String avi_Codigo;
    /**
     * Code of the diario being processed, set by onNewNotification, onNewData and
     * onOperadorDiarioCambiado; the preventivo helpers (diamedi, mano de obra, gastos,
     * operaciones, archivos) read it for their deletes and inserts.
     */
    private String dia_Codigo;
    /**
     * Id of the message being handled, taken from the JSON by each handler; onDataAdded uses its
     * own local variable of the same name for the acknowledgement calls.
     */
    private String idNotificacion;

    private static int stateService;
    /**
     * Replaced with a new adapter and opened for writing by nearly every method before it touches
     * the database. Helpers called one after another share whichever instance was assigned last:
     * GetDataAsyncTaskOperaciones opens none, and setModificado saves the offline list through it.
     */
    private SQLiteAdapter mySQLiteAdapter;


    private String ID_SPECIAL_OFFER_NOTIFICATION = "ID_SPECIAL_OFFER_NOTIFICATION_MASTER_TOOLS";

    /**
     * Set in onCreate; getNotification and prepareNotification use it to look up and create the
     * foreground channel, so neither may run before onCreate.
     */
    private NotificationManager mNotificationManager;



    /**
     * Actions of the refresh broadcasts sent when a paradas_automaticas or avisos_urgentes_new
     * document arrives and when the matching remotesIDs acknowledgement (editaMotivoParada,
     * editaAccionCorrectora, editaAccionCorrectoraTexto) comes back; onDataAdded writes these
     * values as literals.
     */
    public static final String REFRESH_MESSAGE_PARADA_AUTOMATICA = "com.mastertool.backend.REFRESH_MESSAGE_PARADA_AUTOMATICA";
    public static final String REFRESH_MESSAGE_ACCION_CORRECTORA = "com.mastertool.backend.REFRESH_MESSAGE_ACCION_CORRECTORA";

    /**
     * Extra key carried with NOTIFICATION_RESULT; the handlers put "1" under it after processing a
     * message.
     */
    public static final String NOTIFICATION_MESSAGE = "com.mastertool.copame.backend.NotificationService.MSG";
    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    /**
     * Holds the same action string as NOTIFICATION_RESULT, so a receiver registered for either
     * constant gets the same REQUEST_PROCESSED broadcasts.
     */
    public static final String NOTIFICATION_RESULT2 = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    /**
     * Action sent whenever StaticVars.listaCorrectivo changes because of a trazabilidad document,
     * in onDataAdded and onDataChanged, with "CONECTADO" under the SEND_MESSAGE key.
     */
    public static final String NOTIFICATION_RESULT_TRAZABILIDAD = "com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD";



    /**
     * Extra key reused well beyond sends: the trazabilidad, paradas and avisos urgentes broadcasts
     * also put their value under this key.
     */
    public static final String SEND_MESSAGE = "com.mastertool.backend.SendService.MSG";
    /**
     * Sent with "CONECTADO" after an AvisoEditar acknowledgement lowers enviando, telling
     * listeners the send has ended.
     */
    public static final String SEND_RESULT = "com.mastertool.backend.SendService.RESULT";


    public static final String CONNECTION_MESSAGE = "com.mastertool.backend.ConnectionService.MSG";
    /**
     * Connection status action: onConnect sends "CONECTADO" and onDisconnect "DESCONECTADO" under
     * CONNECTION_MESSAGE.
     */
    public static final String CONNECTION_RESULT = "com.mastertool.backend.ConnectionService.RESULT";


    /**
     * With a null intent the service drops any foreground state and stops itself; otherwise it
     * only logs the start id and keeps running. Any exception here is swallowed. START_NOT_STICKY
     * tells the system not to recreate the service after its process is killed.
     */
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
    /**
     * Handler bound to the thread that builds the service, its main thread; onDataAdded uses it to
     * retry dispatchdatas and dataoperadors documents one second later while a send is running.
     */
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


    /**
     * Row counts of the child tables for the aviso or diario being handled, computed by
     * onNewNotification and onNewData before anything is written. A count of zero lets
     * GetDataAsyncTaskManoObra, GetDataAsyncTaskGastos, their Diario versions and
     * GetDataAsyncTaskOperaciones replace the rows with the server's; a non-zero count keeps local
     * rows untouched. archivos counts the firmas tables, and diamedi > 0 makes
     * GetDataAsyncTaskDiamediRefreshing carry local results over.
     */
    private int gastos = 0;
    private int archivos = 0;
    private int manoObra = 0;
    private int operaciones = 0;
    private int diamedi = 0;



    /**
     * Ids for createNotification: the group summary always uses 100, so each new summary replaces
     * the previous one, while singleNotificationId moves up by one per call (101, 102, 103) so
     * every single message stays visible.
     */
    int bundleNotificationId = 100;
    int singleNotificationId = 100;

    NotificationCompat.Builder summaryNotificationBuilder;

    /**
     * Set by onConfigurationChanged and cleared by onBind; onUnbind reads it so that an unbind
     * caused by a configuration change does not promote the service to the foreground.
     */
    private boolean mChangingConfiguration = false;

    /**
     * Single binder instance handed to every client in onBind.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Package-private, so only clients in this package can get the service object through the
         * binder and call its public methods directly.
         */
        GetInfoService getService() {
            return GetInfoService.this;
        }
    }

    /**
     * While a client is bound the foreground notification is removed, and the configuration flag
     * is reset so the next unbind is judged on its own.
     */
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

            // Promoted only when the flag is clear and Utils.requestingLocationUpdates says
            // updates are requested; the notification comes from getNotification, which needs
            // mNotificationManager from onCreate.
            startForeground(NOTIFICATION_ID, getNotification());
        }
        return true; // Ensures onRebind() is called when a client re-binds.
    }


    /**
     * Builds and returns a {@link NotificationCompat} intended for the
     * foreground service.
     */
    private Notification getNotification() {

        // On Android O and later the channel is created only when missing, with no sound and no
        // vibration. The platform fixes a channel's sound and vibration once created, so changing
        // these lines has no effect on devices where the channel already exists.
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

        // NEW_TASK is needed to start an activity from a non-activity context such as this
        // service, and CLEAR_TASK clears any existing task so MainActivity starts as its only
        // activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        PendingIntent intent;
        // FLAG_IMMUTABLE exists from API 23 on, and recent Android versions refuse a PendingIntent
        // without a mutability flag, so it is added where available; FLAG_UPDATE_CURRENT refreshes
        // an existing PendingIntent with request code 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder;

        // On O and later a notification must name a channel or it is not shown, so the channel-id
        // constructor is used there and the older one below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }


        // Silent, minimum-priority notification without title or text; tapping it opens
        // MainActivity through the PendingIntent built above.
        builder.setSmallIcon(R.mipmap.icon_mt_ubicacion)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(intent);

        return builder.build();
    }


    @Override
    public void onCreate() {

        // Must be set before getNotification or prepareNotification can run, since both query
        // channels through it.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        broadcaster = LocalBroadcastManager.getInstance(this);
        stateService = 0;

        Meteor.setLoggingEnabled(false);

        // Started at boot or by NetworkUtil in a new process, it loads the signed-in operator's session
        if (StaticVars.operador.equals("")) checkOperador();
        // The server host comes from the linkIpServer string resource; port 3000 and the
        // /websocket path are fixed here. The InMemoryDatabase keeps the subscribed documents,
        // which onDataChanged scans through mMeteor.getDatabase().
        mMeteor = new Meteor(this,"ws://" + getString(R.string.linkIpServer) +":3000/websocket" , new InMemoryDatabase());
        // The callback is registered before connect so that onConnect and the data callbacks of
        // the very first session reach this service.
        mMeteor.addCallback(this);
        Log.e("METEOR::::", "establish the connection");
        mMeteor.connect();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Marks the next unbind as coming from a configuration change, so onUnbind leaves the service
     * in the background; onBind clears the mark.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mChangingConfiguration = true;
    }

    /**
     * Runs on the first connect and on every reconnect. Without a signed-in operator it returns at
     * once: nothing is subscribed, no status is broadcast and isConnectedNotificationService keeps
     * its old value.
     */
    @Override
    public void onConnect(boolean reconnection) {

        if(StaticVars.operador.equals("")){
            return;
        }
        // Static flag other code reads to know the DDP link is up; onDisconnect lowers it.
        SQLiteAdapter.isConnectedNotificationService = true;

        try{
            Intent backIntent = new Intent(CONNECTION_RESULT);
            backIntent.putExtra(CONNECTION_MESSAGE, "CONECTADO");
            broadcaster.sendBroadcast(backIntent);
        }catch (Exception e){

        }

        // Each subscription passes the operator id, except getMaquinas, which takes none; their
        // documents then arrive through onDataAdded. Any exception is swallowed, so the
        // subscriptions after a failing one are not made.
        try {
            Log.i("onConnected to Meteor", "onConnect");
            mMeteor.subscribe("getNotificaciones", new Object[]{StaticVars.operador});
            mMeteor.subscribe("getDataOperadores", new Object[]{StaticVars.operador});
            mMeteor.subscribe("getRemoteID", new Object[]{StaticVars.operador});
            mMeteor.subscribe("getMaquinas");
            mMeteor.subscribe("getNotificacionesAvisosLeidos",new Object[]{StaticVars.operador});
            // Only operators whose per_calidad is "1" subscribe to the two quality publications
            // that feed the qualities and avisos_urgentes_new branches of onDataAdded.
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

        // The in-memory trazabilidad list is reset on every connect, before the once-per-session
        // check, so it is rebuilt from the trazabilidad documents that arrive after subscribing.
        StaticVars.listaCorrectivo = new ArrayList<>();

        // Initial download only runs once per session
        if(!StaticVars.info_cargada.equals("")){
            return;
        }

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        //--------------------------------------------------------
        //Preventivo/Correctivo
        //--------------------------------------------------------


        Cursor cursorAvisos = mySQLiteAdapter.sqLiteDatabase.rawQuery("Select * From avisos ", null);
        // Both arrays are sized from the row count, so an empty avisos table gives empty arrays
        // and an empty joined string for getDocs.
        String[] cols = new String[cursorAvisos.getCount()];
        String[] avisos = new String[cursorAvisos.getCount()];

        int i = 0;

        if (cursorAvisos.moveToFirst()) {
            do {

                // Each code is wrapped in single quotes for the list sent to the server; the
                // unquoted array is filled alongside it.
                String contenido = "'" + cursorAvisos.getString(cursorAvisos.getColumnIndex("avi_codigo")) + "'";
                String avi_codigo = cursorAvisos.getString(cursorAvisos.getColumnIndex("avi_codigo"));
                cols[i] = contenido;
                avisos[i] = avi_codigo;

                i++;
            } while (cursorAvisos.moveToNext());
        }

        // For codes A1 and A2 the joined text is "'A1', 'A2'"; with no rows it is "".
        String avisos2 = TextUtils.join(", ", cols);

        // Same scheme for the diario table, using dia_codigo.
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
        // Opens the loading indicator; every outcome of getDocs below, success, failure inside the
        // success path or error, sends "Cerrar" to close it.
        backIntent.putExtra(LOADING_MESSAGE, "Cargando");
        broadcaster.sendBroadcast(backIntent);
        // Static flag shared with other code; it is lowered before the download call.
        SQLiteAdapter.recibiendo=false;

        // Calls the server method getDocs with the quoted diario codes, the quoted avisos codes
        // and the operator id, in that order; the result text is only logged.
        mMeteor.call("getDocs", new Object[] {diario2,avisos2,StaticVars.operador}, new ResultListener() {
            @Override
            public void onSuccess(final String result) {
                try {
                    Log.i("Result::::", result);
                    Intent backIntent = new Intent(LOADING_RESULT);
                    backIntent.putExtra(LOADING_MESSAGE, "Cerrar");
                    broadcaster.sendBroadcast(backIntent);
                    // On success the operator's session row gets info_cargada = "1" in SQLite and
                    // in StaticVars, so later connects, and checkOperador after a restart, skip
                    // this download block.
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    ContentValues cv = new ContentValues();
                    cv.put("info_cargada", "1");
                    mySQLiteAdapter.sqLiteDatabase.update("session", cv, "userid=?", new String[]{StaticVars.operador});
                    StaticVars.info_cargada = "1";

                } catch (Exception e) {
                    // An exception in the success path still closes the indicator, but
                    // info_cargada may stay empty, in which case the next connect repeats getDocs.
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

    @Override
    public void onDataAdded (String collectionName, String documentID, String newValuesJson) {

        Log.i("documentID::::", documentID);

        // Saved so createNotification can pair the message with this document and
        // setNotificacionDesplegada can drop the record when the document is removed.
        DOCUMENTID = documentID;

        try {
            // A missing avi_codigo or avi_estructura throws before the server call, the
            // notification and the refresh broadcast.
            if (collectionName.equals("paradas_automaticas")) {
                JSONObject data = new JSONObject(newValuesJson);
                String AVI_CODIGO = data.getString("avi_codigo");
                String MAQUINA = data.getString("avi_estructura");
                // The call is sent without a result listener, so its outcome is not awaited before
                // the notification.
                mMeteor.call("eliminarNotificacionParadasAutomaticas", new Object[]{StaticVars.operador});
                createNotificationWithBodyQualities("Parada Automática", "Se ha Generado un Aviso de Parada Automática" + ": " + AVI_CODIGO + ", Máquina: " + MAQUINA);

                // Action is the value of REFRESH_MESSAGE_PARADA_AUTOMATICA and the extra key is
                // the value of SEND_MESSAGE.
                Intent intent = new Intent("com.mastertool.backend.REFRESH_MESSAGE_PARADA_AUTOMATICA");
                intent.putExtra("com.mastertool.backend.SendService.MSG", "REFRESH_MESSAGE_PARADA_AUTOMATICA");
                broadcaster.sendBroadcast(intent);

            }
            // Same pattern as paradas_automaticas, refreshing under the
            // REFRESH_MESSAGE_ACCION_CORRECTORA action.
            if (collectionName.equals("avisos_urgentes_new")) {
                JSONObject data = new JSONObject(newValuesJson);
                String AVI_CODIGO = data.getString("avi_codigo");
                String MAQUINA = data.getString("avi_estructura");
                mMeteor.call("eliminarNotificacionAvisosUrgentes", new Object[]{StaticVars.operador});
                createNotificationWithBodyQualities("Aviso Urgente", "Se ha Generado un Aviso Urgente" + ": " + AVI_CODIGO + ", Máquina: " + MAQUINA);

                Intent intent = new Intent("com.mastertool.backend.REFRESH_MESSAGE_ACCION_CORRECTORA");
                intent.putExtra("com.mastertool.backend.SendService.MSG", "REFRESH_MESSAGE_ACCION_CORRECTORA");
                broadcaster.sendBroadcast(intent);


            }
            // avi_accioncorr "1" adds the required action text; any other value reports no action.
            // For code Q7 with action text "limpiar" the message reads "Aviso Urgente: Q7 , Acción
            // Requerida: limpiar".
            if (collectionName.equals("qualities")) {
                JSONObject data = new JSONObject(newValuesJson);

                String AVI_CODIGO = data.getString("avi_codigo");
                String AVI_ACCIONCOR = data.getString("avi_accioncorr");
                String AVI_ACCIONCORRTEXTO = data.getString("avi_accioncorrtexto");

                String Body;
                if(AVI_ACCIONCOR.equals("1")) {
                    Body = ", Acción Requerida: "+AVI_ACCIONCORRTEXTO;
                }else{
                    Body = ", Sin Acción Requerida";
                }

                mMeteor.call("eliminarNotificacionQualities", new Object[]{StaticVars.operador});
                createNotificationWithBodyQualities("Aviso Urgente", "Aviso Urgente: " + AVI_CODIGO + " "+Body);

            }
            // Keeps StaticVars.listaCorrectivo in step with trazabilidad documents. The getString
            // calls on detector and categoria whose results are discarded act as presence checks:
            // a missing one throws and ends the branch before the list is touched.
            if (collectionName.equals("trazabilidad")) {
                JSONObject data = new JSONObject(newValuesJson);
                String AVISO = data.getString("aviso");
                String OPERADOR = data.getString("operador");
                String FECHA = data.getString("fecha");
                data.getString("detector");
                String RESPONSABLE = data.getString("responsable");
                String ESTADO = data.getString("estado");
                String VISTO;
                data.getString("categoria");
                // leido is optional and becomes "" when absent.
                if (!data.has("leido")) {
                    VISTO = "";
                }else{
                    VISTO = data.getString("leido");
                }

                if (data.has("motivo_reapertura")) {
                    data.getString("motivo_reapertura");
                }

                // REALIZADO and ANULADO entries return here, so they are neither added nor
                // updated.
                if (ESTADO.equals("REALIZADO")) {
                    return;
                }

                if (ESTADO.equals("ANULADO")) {
                    return;
                }

                // Extended JSON dates arrive as text of the form {"$date": <milliseconds>}; the
                // millisecond value must parse as a long, getDate cuts it to the start of the
                // local day, and it is stored as dd-MM-yyyy. Any other text is kept as sent.
                if (FECHA.indexOf("$date") > 0) {
                    JSONObject fechajson = new JSONObject(FECHA);
                    Date date = getDate((Long.valueOf(fechajson.getString("$date"))));
                    SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    DateFormat mSDF = new DateFormat();
                    String formattedDate = mSDF.format("dd-MM-yyyy", date).toString();
                    FECHA = formattedDate;
                }

                // Linear search by aviso code: the first matching entry takes the new estado and
                // visto, the refresh broadcast goes out and the call ends.
                for (int i = 0; i < StaticVars.listaCorrectivo.size(); i++){

                    if (StaticVars.listaCorrectivo.get(i).getAvi_codigo().equals(AVISO)){
                        Correctivo correctivo = StaticVars.listaCorrectivo.get(i);
                        correctivo.setAvi_estado(ESTADO);
                        correctivo.setAvi_visto(VISTO);
                        StaticVars.listaCorrectivo.set(i, correctivo);

                        Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                        intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                        broadcaster.sendBroadcast(intent);
                        return;
                    }

                }

                // New entries store the document id as their _id, which onDataRemoved uses to find
                // them; AVISO, FECHA, OPERADOR, ESTADO, VISTO and RESPONSABLE fill their
                // positions, the other strings are empty and the one int argument is 0.
                StaticVars.listaCorrectivo.add(new Correctivo (documentID, AVISO, "", "",
                        "","","","",
                        FECHA,"","","",
                        "","","","","",
                        "","",OPERADOR,"",
                        ESTADO,"","","",
                        "","","","",
                        "",VISTO,"","",
                        RESPONSABLE,"","",0,
                        "","","","",
                        "",""));

                Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                broadcaster.sendBroadcast(intent);

            }

            // Shows a "read" notification, then removes the document. averia and maquina are
            // optional and default to "". AVI_CODIGO_LEIDO is set first because
            // createNotificationWithBody builds its title from it.
            if (collectionName.equals("notificacionesAvisosLeidos")) {

                JSONObject data = new JSONObject(newValuesJson);

                AVI_CODIGO_LEIDO = data.getString("avi_codigo");

                String STATUS;
                if (!data.has("averia")) {
                    STATUS = "";
                }else{
                    STATUS = data.getString("averia");
                }

                String MAQUINA;
                if (!data.has("maquina")) {
                    MAQUINA = "";
                }else{
                    MAQUINA = data.getString("maquina");
                }

                // DOC is assigned here, but createNotificationWithBody does not consult DOC or the
                // notification record, so each such document posts its own notification.
                DOC = "Aviso: "+AVI_CODIGO_LEIDO+" Leido";
                String DESC = "Equipo: "+MAQUINA;
                // Expanded text: for maquina M1 and averia "fuga" it reads "Equipo: M1\nAveria:
                // fuga".
                String bigtextstyle = DESC + "\nAveria: "+STATUS;
                createNotificationWithBody("Aviso: "+AVI_CODIGO_LEIDO+" Leido", DESC, bigtextstyle);

                // The document is removed only after the notification is shown; the return keeps
                // it out of the branches below.
                mMeteor.remove("notificacionesAvisosLeidos", documentID);
                return;

            }
            // Copies eight maq_ fields into maquinas with replace, which inserts a new row or
            // overwrites one that collides on a unique key, then removes the document. Any
            // failure, including a missing field, is swallowed and the document stays.
            if(collectionName.equals("maquinas")){
                    try {

                        JSONObject data = new JSONObject(newValuesJson);
                        String maq_maquina = data.getString("maq_Maquina");
                        String maq_serie = data.getString("maq_Serie");
                        String maq_empresa = data.getString("maq_Empresa");
                        String maq_edificio = data.getString("maq_Edificio");
                        String maq_situacion = data.getString("maq_Situacion");
                        String maq_nombre = data.getString("maq_nombre");
                        String maq_estructura = data.getString("maq_estructura");
                        String maq_codigoint = data.getString("maq_codigoint");

                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values = new ContentValues();
                        values.put("maq_Maquina", maq_maquina);
                        values.put("maq_Serie", maq_serie);
                        values.put("maq_Empresa", maq_empresa);
                        values.put("maq_Edificio", maq_edificio);
                        values.put("maq_Situacion", maq_situacion);
                        values.put("maq_nombre", maq_nombre);
                        values.put("maq_estructura", maq_estructura);
                        values.put("maq_codigoint", maq_codigoint);

                        mySQLiteAdapter.sqLiteDatabase.replace("maquinas", null, values);

                        mMeteor.remove("maquinas", documentID);

                    } catch (Exception ex) {
                    }
                    return;
            }
            // A notice or order that arrives while a send is in progress is handled once it has
            // ended: the handlers skip it then, and it would be acknowledged unprocessed.
            if ((collectionName.equals("dispatchdatas") || collectionName.equals("dataoperadors")) && SQLiteAdapter.enviando) {
                // Re-posts the same call on mHandler after 1000 ms; it keeps retrying every second
                // until enviando is false, with no limit on the number of tries.
                mHandler.postDelayed(() -> onDataAdded(collectionName, documentID, newValuesJson), 1000);
                return;
            }
            // dispatchdatas events: AvisoNuevo and DiarioNuevo go to onNewNotification,
            // operadorDiarioCambiado and operadorAvisoCambiado to their handlers, and any other
            // event is only acknowledged. eliminarNotificacion is called and the document removed
            // whatever the handler did, also when it returned early.
            if(collectionName.equals("dispatchdatas")){

                JSONObject data = new JSONObject(newValuesJson);

                // Local variable; it shadows the field, which the handlers fill themselves from
                // the same JSON.
                String idNotificacion = data.getString("idNotificacion");
                String evento = data.getString("evento");
                switch (evento) {
                    case "AvisoNuevo":
                        onNewNotification(data);
                        break;
                    case "DiarioNuevo":
                        onNewNotification(data);
                        break;
                    case "operadorDiarioCambiado":
                        onOperadorDiarioCambiado(data);
                        break;
                    case "operadorAvisoCambiado":
                        onOperadorAvisoCambiado(data);
                        break;
                    default:
                }

                Log.i("eliminarNotificacion::::", idNotificacion);

                mMeteor.call("eliminarNotificacion", new Object[]{idNotificacion});
                mMeteor.remove("dispatchdatas", documentID);
                return;

            }
            // dataoperadors events: AvisoExistente and DiarioExistente go to onNewData, others are
            // only acknowledged through eliminarData. This branch does not remove the document,
            // unlike dispatchdatas.
            if(collectionName.equals("dataoperadors")){

                JSONObject data = new JSONObject(newValuesJson);

                String idNotificacion = data.getString("idNotificacion");
                String evento = data.getString("evento");

                switch (evento) {
                    case "AvisoExistente":
                        onNewData(data);
                        break;
                    case "DiarioExistente":
                        onNewData(data);
                        break;
                    default:
                }

                Log.i("eliminarData::::", idNotificacion);

                mMeteor.call("eliminarData", new Object[]{idNotificacion});

                // Lowers recibiendo and sends the LOADING_RESULT_CLOSE action with no extras.
                SQLiteAdapter.recibiendo = false;
                Intent intent = new Intent("LOADING_RESULT_CLOSE");
                broadcaster.sendBroadcast(intent);
            }
            else if (!collectionName.equals("remotesIDs")) {
                Intent intent = new Intent("com.mastertool.services.LOADING_RESULT");
                intent.putExtra("com.mastertool.services.MSG", "Cerrar");
                broadcaster.sendBroadcast(intent);
            }
            // Acknowledgements from the server of data this app sent: tipo names the kind, idlocal
            // the local _id, iddoc a server document and idremoto the value for the row's idremoto
            // column. Most cases clear the row's modificado mark, remove the acknowledgement and
            // call setModificado, which drops the matching entry from SQLiteAdapter.offlineList
            // and saves it. An unknown tipo does nothing and the acknowledgement is kept.
            if (collectionName.equals("remotesIDs")) {
                JSONObject data = new JSONObject(newValuesJson);
                String tipo = data.getString("tipo");
                String idlocal = data.getString("idlocal");
                String iddoc = data.getString("iddoc");
                String idremoto = data.getString("idremoto");

                switch (tipo) {
                    // Clears modificado on the avisos row; the offline-list entry removed is the
                    // one whose funcion is "avisos".
                    case "Correctivo":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values = new ContentValues();

                        values.put("modificado", "");

                        mySQLiteAdapter.sqLiteDatabase.update("avisos", values, "_id=?", new String[]{idlocal});

                        mMeteor.remove("remotesIDs", documentID);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "avisos");
                        break;
                    // A diario can wait for a state change and an observaciones change at once.
                    // modificado is cleared only when no observaciones change is pending, while
                    // the dia_estado_cambio mark is cleared in any case. With
                    // dia_observaciones_cambio "x", the row keeps modificado until the Preventivo
                    // acknowledgement clears the observaciones mark.
                    case "DiarioEstado":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String SQL_GET_OBSERVACIONES = "Select COALESCE(dia_observaciones_cambio, '') AS dia_observaciones_cambio From diario Where _id=? ";
                        Cursor cursor_observaciones = mySQLiteAdapter.sqLiteDatabase.rawQuery(SQL_GET_OBSERVACIONES ,new String[]{idlocal});
                        String OBSERVACIONES_CAMBIO = "";
                        if (cursor_observaciones.moveToFirst()) {
                            do {
                                OBSERVACIONES_CAMBIO = cursor_observaciones.getString(cursor_observaciones.getColumnIndex("dia_observaciones_cambio"));
                            } while (cursor_observaciones.moveToNext());
                        }

                        ContentValues values8 = new ContentValues();

                        // COALESCE in the query turns a NULL column into "", so a row without
                        // pending observaciones takes this branch.
                        if (OBSERVACIONES_CAMBIO.equals("")) {
                            values8.put("modificado", "");
                        }
                        values8.put("dia_estado_cambio", "");

                        mySQLiteAdapter.sqLiteDatabase.update("diario", values8, "_id=?", new String[]{idlocal});

                        mMeteor.remove("remotesIDs", documentID);

                        Toast.makeText(getApplicationContext(), "Estado Preventivo, Recibido", Toast.LENGTH_SHORT).show();
                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "estado_diario");
                        break;
                    // setModificadoPorID closes the current database handle, reopens one and
                    // clears modificado on the equipos_preventivo row with this _id.
                    case "EquiposPreventivo":
                        setModificadoPorID("equipos_preventivo", "_id", idlocal);

                        mMeteor.remove("remotesIDs", documentID);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "equipos_preventivo");
                        break;
                    // Same steps for the opedia row with this _id, removing the offline entry
                    // whose funcion is "opedia".
                    case "OperacionesPreventivo":
                        setModificadoPorID("opedia", "_id", idlocal);

                        mMeteor.remove("remotesIDs", documentID);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "opedia");
                        break;
                    // Stores idremoto on the gastos_preventivo row, asks the gastos screen to
                    // refresh, removes the acknowledgement and the server document iddoc in
                    // gastos_preventivo, then clears modificado and the offline entry.
                    case "GastosPreventivo":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values4 = new ContentValues();
                        values4.put("idremoto", idremoto);

                        mySQLiteAdapter.sqLiteDatabase.update("gastos_preventivo", values4, "_id=?", new String[]{idlocal});

                        Intent intent2 = new Intent("REFRESH_MESSAGE_GASTOS");
                        intent2.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent2);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("gastos_preventivo", iddoc);

                        setModificadoPorID("gastos_preventivo", "_id", idlocal);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "gastos_preventivo");
                        break;
                    // Same steps as GastosPreventivo for gastos_correctivo, with its own refresh
                    // action.
                    case "GastosCorrectivo":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values5 = new ContentValues();
                        values5.put("idremoto", idremoto);

                        mySQLiteAdapter.sqLiteDatabase.update("gastos_correctivo", values5, "_id=?", new String[]{idlocal});

                        Intent intent1 = new Intent("REFRESH_MESSAGE_GASTOS_CORRECTIVO");
                        intent1.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent1);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("gastos_correctivo", iddoc);

                        setModificadoPorID("gastos_correctivo", "_id", idlocal);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "gastos_correctivo");
                        break;
                    // An empty idremoto leaves the column as it is; the refresh, the removals and
                    // the modificado clearing run in both cases.
                    case "ManoObraCorrectivo":
                        if (!idremoto.equals("")) {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            ContentValues values2 = new ContentValues();
                            values2.put("idremoto", idremoto);

                            mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_correctivo", values2, "_id=?", new String[]{idlocal});
                        }

                        Intent intent4 = new Intent("REFRESH_MESSAGE_MANO_DE_OBRA_CORRECTIVO");
                        intent4.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent4);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("mano_de_obra_correctivo", iddoc);

                        setModificadoPorID("mano_de_obra_correctivo", "_id", idlocal);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "mano_de_obra_correctivo");
                        break;
                    // Preventivo counterpart of ManoObraCorrectivo, on mano_de_obra_preventivo.
                    case "ManoObraPreventivo":
                        if (!idremoto.equals("")) {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            ContentValues values3 = new ContentValues();
                            values3.put("idremoto", idremoto);

                            mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_preventivo", values3, "_id=?", new String[]{idlocal});
                        }

                        Intent intent3 = new Intent("REFRESH_MESSAGE_MANO_DE_OBRA");
                        intent3.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent3);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("mano_de_obra_preventivo", iddoc);

                        setModificadoPorID("mano_de_obra_preventivo", "_id", idlocal);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "mano_de_obra_preventivo");
                        break;
                    // Mirror of DiarioEstado: modificado is cleared only when no state change is
                    // still pending, and the observaciones mark is always cleared.
                    case "Preventivo":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String SQL_GET_ESTADO = "Select COALESCE(dia_estado_cambio, '') AS dia_estado_cambio From diario Where _id=? ";
                        Cursor cursor_estado = mySQLiteAdapter.sqLiteDatabase.rawQuery(SQL_GET_ESTADO ,new String[]{idlocal});
                        String ESTADO_CAMBIO = "";
                        if (cursor_estado.moveToFirst()) {
                            do {
                                ESTADO_CAMBIO = cursor_estado.getString(cursor_estado.getColumnIndex("dia_estado_cambio"));
                            } while (cursor_estado.moveToNext());
                        }

                        ContentValues values7 = new ContentValues();

                        if (ESTADO_CAMBIO.equals("")) {
                            values7.put("modificado", "");
                        }

                        values7.put("dia_observaciones_cambio", "");

                        mySQLiteAdapter.sqLiteDatabase.update("diario", values7, "_id=?", new String[]{idlocal});

                        mMeteor.remove("remotesIDs", documentID);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "observaciones_diario");
                        break;
                    // Same rule for avisos: modificado stays while avi_observaciones_cambio holds
                    // text, and the avi_estado_cambio mark is always cleared.
                    case "AvisoEstado":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String SQL_GET_OBSERVACIONES_CAMBIO = "Select COALESCE(avi_observaciones_cambio, '') AS avi_observaciones_cambio From avisos Where _id=? ";
                        Cursor cursor_observaciones_cambio = mySQLiteAdapter.sqLiteDatabase.rawQuery(SQL_GET_OBSERVACIONES_CAMBIO ,new String[]{idlocal});
                        String OBSERVACIONES_CAMBIO_AVISO = "";
                        if (cursor_observaciones_cambio.moveToFirst()) {
                            do {
                                OBSERVACIONES_CAMBIO_AVISO = cursor_observaciones_cambio.getString(cursor_observaciones_cambio.getColumnIndex("avi_observaciones_cambio"));
                            } while (cursor_observaciones_cambio.moveToNext());
                        }

                        ContentValues values9 = new ContentValues();

                        if (OBSERVACIONES_CAMBIO_AVISO.equals("")) {
                            values9.put("modificado", "");
                        }

                        values9.put("avi_estado_cambio", "");

                        mySQLiteAdapter.sqLiteDatabase.update("avisos", values9, "_id=?", new String[]{idlocal});

                        mMeteor.remove("remotesIDs", documentID);

                        Toast.makeText(getApplicationContext(), "Estado Correctivo, Recibido", Toast.LENGTH_SHORT).show();
                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "estado_aviso");
                        break;
                    // Reads the aviso's new state. FINALIZADO always deletes the aviso with its
                    // mano_de_obra_correctivo and gastos_correctivo rows; ASIGNADO and REABIERTA
                    // delete them when the responsable is another operator, PENDIENTE DE REVISION
                    // when the detector is. In every case modificado is then cleared, enviando
                    // lowered and SEND_RESULT sent with "CONECTADO".
                    case "AvisoEditar":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String ESTADO = data.getString("avi_estado");
                        String AVI_RESPONSABLE = data.getString("avi_responsable");
                        String AVI_DETECTOR = data.getString("avi_detector");
                        String AVI_CODIGO = data.getString("avi_codigo");

                        // The finalized code is also recorded in offlineListCorrectivoFinalizado,
                        // so the next AvisoExistente for it is skipped by onNewData, which then
                        // drops the record.
                        if (ESTADO.equals("FINALIZADO")) {
                            String AVI_CODIGO_FINALIZADO = data.getString("avi_codigo");

                            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{AVI_CODIGO_FINALIZADO});
                            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_FINALIZADO});
                            mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_FINALIZADO});

                            // DOC must equal the text passed to createNotification for its
                            // duplicate check to compare the right message.
                            DOC = "Correctivo N°: " + AVI_CODIGO+", Fue Finalizado";
                            createNotification("Correctivo N°: " + AVI_CODIGO+", Fue Finalizado");

                            // Also deletes the code's rows from avisos_finalizados.
                            deleteAvisosFinalizadosEnviados(AVI_CODIGO_FINALIZADO);

                            HashMap<String, String> listado_avisos_finalizados_correctivos = new HashMap<>();
                            listado_avisos_finalizados_correctivos.put("idlocal", idlocal);
                            listado_avisos_finalizados_correctivos.put("avi_codigo", AVI_CODIGO_FINALIZADO);

                            SQLiteAdapter.offlineListCorrectivoFinalizado.add(listado_avisos_finalizados_correctivos);
                        }

                        if (ESTADO.equals("ASIGNADO")) {
                            if (!AVI_RESPONSABLE.equals(StaticVars.operador)) {
                                String AVI_CODIGO_ASIGNADO = data.getString("avi_codigo");

                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{AVI_CODIGO_ASIGNADO});
                                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_ASIGNADO});
                                mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_ASIGNADO});

                                DOC = "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE;
                                createNotification("Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE);

                                System.out.println("ASIGNADO::::" + "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE);
                            }
                        }

                        if (ESTADO.equals("PENDIENTE DE REVISION")) {
                            if (!AVI_DETECTOR.equals(StaticVars.operador)) {
                                String AVI_CODIGO_PENDIENTE_REVISION = data.getString("avi_codigo");

                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{AVI_CODIGO_PENDIENTE_REVISION});
                                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_PENDIENTE_REVISION});
                                mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_PENDIENTE_REVISION});

                                DOC = "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_DETECTOR;
                                createNotification("Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_DETECTOR);

                                System.out.println("PENDIENTE DE REVISION::::" + "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_DETECTOR);
                            }
                        }

                        if (ESTADO.equals("REABIERTA")) {
                            if (!AVI_RESPONSABLE.equals(StaticVars.operador)) {
                                String AVI_CODIGO_REABIERTA = data.getString("avi_codigo");

                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{AVI_CODIGO_REABIERTA});
                                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_REABIERTA});
                                mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{AVI_CODIGO_REABIERTA});

                                DOC = "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE;
                                createNotification("Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE);

                                System.out.println("REABIERTA::::" + "Correctivo N°: " + AVI_CODIGO + ", Fue Enviado al Operador: " + AVI_RESPONSABLE);
                            }
                        }

                        ContentValues values6 = new ContentValues();
                        values6.put("modificado", "");

                        mySQLiteAdapter.sqLiteDatabase.update("avisos", values6, "_id=?", new String[]{idlocal});

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("avisos", iddoc);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "avisoseditar");

                        // Ends the send; setModificado above has already lowered enviando, and
                        // SEND_RESULT below tells listeners.
                        SQLiteAdapter.enviando = false;
                        Intent intent = new Intent("com.mastertool.backend.SendService.RESULT");
                        intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                        broadcaster.sendBroadcast(intent);
                        break;
                    // Changes no local row: it sends the corrective-action refresh with REFRESH
                    // "1" and removes the acknowledgement and the server aviso iddoc.
                    case "editaAccionCorrectoraTexto":
                        Intent intent5 = new Intent("com.mastertool.backend.REFRESH_MESSAGE_ACCION_CORRECTORA");
                        intent5.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent5);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("avisos", iddoc);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "editaaccioncorrectoratexto");
                        break;
                    // Same as editaAccionCorrectoraTexto, with its own funcion name for the
                    // offline entry.
                    case "editaAccionCorrectora":
                        Intent intent6 = new Intent("com.mastertool.backend.REFRESH_MESSAGE_ACCION_CORRECTORA");
                        intent6.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent6);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("avisos", iddoc);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "editaaccioncorrectora");
                        break;
                    // Same pattern, refreshing under the paradas automáticas action.
                    case "editaMotivoParada":
                        Intent intent7 = new Intent("com.mastertool.backend.REFRESH_MESSAGE_PARADA_AUTOMATICA");
                        intent7.putExtra("REFRESH", "1");
                        broadcaster.sendBroadcast(intent7);

                        mMeteor.remove("remotesIDs", documentID);
                        mMeteor.remove("avisos", iddoc);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "editamotivoparada");
                        break;
                    // If the aviso now belongs to another operator, its local row is deleted by
                    // _id; its child rows are not touched. REQUEST_PROCESSED then goes out with
                    // "1" and recibiendo is lowered.
                    case "cambioOperador":
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String OPERADOR_ASIGNADO = data.getString("operadorAsignado");

                        if (!OPERADOR_ASIGNADO.equals(StaticVars.operador)) {
                            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "_id=?", new String[]{idlocal});
                        }

                        mMeteor.remove("remotesIDs", documentID);

                        setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "cambioOperador");

                        // Assigns the intent variable declared in the AvisoEditar case; this
                        // compiles because all cases share one switch block, and it is assigned
                        // here before any use.
                        intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);

                        SQLiteAdapter.recibiendo = false;
                        break;
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; other exceptions leave this method.
            e.printStackTrace();
        }
    }


    /**
     * Deletes every avisos_finalizados row with this code; String.valueOf turns a null code into
     * the text "null".
     */
    private void deleteAvisosFinalizadosEnviados(String Aviso) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        mySQLiteAdapter.sqLiteDatabase.delete("avisos_finalizados", "avi_codigo=?", new String[]{String.valueOf(Aviso)});
    }

    /**
     * Removes every copy of the code from StaticVars.avisosEnviados, walking from the end so that
     * removing index i does not shift entries still to be checked. Errors are swallowed.
     */
    private void deleteAvisosEnviados(String Aviso) {
        try {
            for (int i = StaticVars.avisosEnviados.size() - 1; i > -1; i--) {
                if (Aviso.equals(StaticVars.avisosEnviados.get(i))) {
                    StaticVars.avisosEnviados.remove(i);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only trazabilidad changes are handled; changes in other collections are just printed.
     */
    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        System.out.println("Data changed in <" + collectionName + "> in document <" + documentID + ">");
        System.out.println("    Updated: " + updatedValuesJson);
        System.out.println("    Removed: " + removedValuesJson);

        if (collectionName.equals("trazabilidad")) {
            Log.i("documentID Updated::::", documentID);
            // Dashes are stripped for the removal match below, while the estado update matches by
            // aviso code. For id "ab-cd" the list is searched for _id "abcd".
            String documentIDTraz = documentID.replaceAll("-", "");

            // Scans the cached documents of the collection and handles only documentID, the one
            // that changed; it ends the callback at its return.
            Document[] data = mMeteor.getDatabase().getCollection(collectionName).find();
            for (int i = 0; i < data.length; i++) {
                Document doc = data[i];
                // Gson serialises the Document's internal state, so the id sits under "mId" and
                // the fields as a nested JSON string under "mFields", parsed a second time. Any
                // missing field throws JSONException and skips this document. The getString calls
                // whose results are discarded serve only as presence checks.
                final String json = new Gson().toJson(doc);

                try {

                    JSONObject jsonTraza = new JSONObject(json);
                    if (!jsonTraza.getString("mId").equals(documentID)) continue;
                    String jsonT = jsonTraza.getString("mFields");
                    JSONObject jsonObjFields = new JSONObject(jsonT);
                    String aviso = jsonObjFields.getString("aviso");
                    jsonObjFields.getString("operador");
                    String fecha = jsonObjFields.getString("fecha");
                    jsonObjFields.getString("detector");
                    jsonObjFields.getString("responsable");
                    String estado = jsonObjFields.getString("estado");
                    jsonObjFields.getString("categoria");
                    // leido is required here, unlike in onDataAdded, so a changed document without
                    // it throws and is skipped.
                    String leido = jsonObjFields.getString("leido");

                    // These three states take the entry out of the list: the first whose _id
                    // equals the dash-free id is removed, and the callback ends whether or not one
                    // matched.
                    if (estado.equals("FINALIZADO") || estado.equals("PENDIENTE DE REVISION") || estado.equals("ASIGNADO")) {
                        for (int y = 0; y < StaticVars.listaCorrectivo.size(); y++) {
                            if (StaticVars.listaCorrectivo.get(y).get_id().equals(documentIDTraz)) {
                                StaticVars.listaCorrectivo.remove(y);
                                return;
                            }
                        }
                        return;

                    } else {
                        Date fechaAviso = null;
                        if (fecha.indexOf("$date") > 0) {
                            JSONObject dd = new JSONObject(fecha);
                            String date = dd.getString("$date");
                            fechaAviso = getDate(Long.valueOf(date));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            final DateFormat dFormat = new DateFormat();
                            String fechasola = dFormat.format("dd-MM-yyyy", fechaAviso).toString();
                        }

                        // Otherwise the first entry with the same aviso code gets the new estado
                        // and leido. The trazabilidad broadcast is sent once, matched or not, and
                        // a missing entry is not added here.
                        for (int y = 0; y < StaticVars.listaCorrectivo.size(); y++) {
                            if (StaticVars.listaCorrectivo.get(y).getAvi_codigo().equals(aviso)) {
                                Correctivo correctivo = StaticVars.listaCorrectivo.get(y);
                                correctivo.setAvi_estado(estado);
                                correctivo.setAvi_visto(leido);

                                StaticVars.listaCorrectivo.set(y, correctivo);

                                Intent intent = new Intent();
                                intent.setAction("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                                intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                                broadcaster.sendBroadcast(intent);
                                return;
                            }
                        }
                        Intent intent = new Intent();
                        intent.setAction("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                        intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                        broadcaster.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs for every removed document: it first drops the notification record for that id, then
     * sends a refresh for the four child-row collections or removes the trazabilidad entry.
     * Exceptions are swallowed.
     */
    @Override
    public void onDataRemoved(String collectionName, String documentID) {
        try {
            System.out.println("Data removed from <" + collectionName + "> in document <" + documentID + ">");

            // Applies to every collection: any record in offlineListCorrectivo whose documentID
            // equals this id is forgotten, so the same message can be shown again later.
            setNotificacionDesplegada(documentID);

            // Maps the collection name to a case number; any name not listed keeps -1 and ends in
            // the default, which does nothing.
            int methodNumber = -1; // Default value for unknown names

            switch (collectionName) {
                case "mano_de_obra_preventivo":
                    methodNumber = 0;
                    break;
                case "mano_de_obra_correctivo":
                    methodNumber = 1;
                    break;
                case "gastos_correctivo":
                    methodNumber = 2;
                    break;
                case "gastos_preventivo":
                    methodNumber = 3;
                    break;
                case "trazabilidad":
                    methodNumber = 4;
                    break;
            }

            switch (methodNumber) {
                case 0:
                    Intent intentR = new Intent();
                    intentR.setAction("REFRESH_MESSAGE_MANO_DE_OBRA");
                    intentR.putExtra("REFRESH", "1");
                    broadcaster.sendBroadcast(intentR);
                    break;
                case 1:
                    Intent intentRCorrectivo = new Intent();
                    intentRCorrectivo.setAction("REFRESH_MESSAGE_MANO_DE_OBRA_CORRECTIVO");
                    intentRCorrectivo.putExtra("REFRESH", "1");
                    broadcaster.sendBroadcast(intentRCorrectivo);
                    break;
                case 2:
                    Intent intentRGastosCorrectivo = new Intent();
                    intentRGastosCorrectivo.setAction("REFRESH_MESSAGE_GASTOS_CORRECTIVO");
                    intentRGastosCorrectivo.putExtra("REFRESH", "1");
                    broadcaster.sendBroadcast(intentRGastosCorrectivo);
                    break;
                case 3:
                    Intent intentRGastos = new Intent();
                    intentRGastos.setAction("REFRESH_MESSAGE_GASTOS");
                    intentRGastos.putExtra("REFRESH", "1");
                    broadcaster.sendBroadcast(intentRGastos);
                    break;

                // Matches the document id as received, dashes included, and removes only the first
                // match.
                case 4:
                    for (int i = 0; i < StaticVars.listaCorrectivo.size(); i++) {
                        if (StaticVars.listaCorrectivo.get(i).get_id().equals(documentID)) {
                            StaticVars.listaCorrectivo.remove(i);
                            break;
                        }
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception e) {

        }
    }

    /**
     * Static, so any caller with a context can use it; the answer comes from ConnectionDetector.
     */
    public static boolean checkInternet(Context context) {
        return new ConnectionDetector(context).isConnectingToInternet();
    }


    /**
     * Removes from lista every entry whose "idlocal" equals idLocal and whose "funcion" equals
     * equipo, walking backwards so removals do not skip entries. It then lowers enviando and saves
     * SQLiteAdapter.offlineList through the current mySQLiteAdapter. An entry without "funcion"
     * throws; this is logged and the save is skipped.
     */
    public void setModificado(ArrayList<HashMap<String, String>> lista, String tabla, String idLocal, String equipo) {
        try {
            for (int i = lista.size() - 1; i > -1; i--) {
                String idLocalList = lista.get(i).get("idlocal");
                String funcion = lista.get(i).get("funcion");
                if (idLocal.equals(idLocalList) && (funcion.equals(equipo))) {
                    lista.remove(i);
                }
            }
            SQLiteAdapter.enviando = false;
            mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
        } catch (Exception e) {
            Log.e("Error:::::::::::::::::: ", e.toString());
        }
    }

    /**
     * Lowers enviando and removes the foreground notification; the service keeps running.
     */
    public void cancelNotification() {
        try {
            SQLiteAdapter.enviando = false;
            stopForeground(true);
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Builds an upload notification on the foreground channel, with an indeterminate progress bar
     * and public visibility on Lollipop and later. Tapping it reuses an existing MainActivity
     * through CLEAR_TOP and SINGLE_TOP instead of clearing the task as getNotification does.
     */
    private Notification prepareNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager.getNotificationChannel("foreground_channel_id_2") == null) {
                CharSequence name = getString(R.string.text_name_notification);
                NotificationChannel defaultChannel = new NotificationChannel("foreground_channel_id_2", name, NotificationManager.IMPORTANCE_DEFAULT);
                defaultChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(defaultChannel);
            }
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("test.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flag);

        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, "foreground_channel_id_2");
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        notificationBuilder.setSmallIcon(android.R.drawable.ic_menu_upload)
                .setContentTitle("Enviando Master Tools Padesa Amposta...")
                .setTicker("Starting uploads")
                .setContentIntent(pendingIntent);

        // With indeterminate true the max and progress values are ignored and an animated bar is
        // shown.
        notificationBuilder.setProgress(100, 0, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        return notificationBuilder.build();
    }

    /**
     * Posts one message as a grouped notification. The duplicate check reads DOC, not bcc, so
     * callers must set DOC to the same text first. Each shown message is recorded with DOC and
     * DOCUMENTID, a single notification gets a new id, and the group summary is re-posted under
     * the fixed bundleNotificationId.
     */
    public void createNotification(String bcc) {
        if (existsNotificacionDesplegada(DOC)) {
            return;
        }

        HashMap<String, String> docs = new HashMap<>();
        docs.put("doc", DOC);
        docs.put("documentID", DOCUMENTID);
        offlineListCorrectivo.add(docs);


        // The launcher intent of this package, with its package cleared and NEW_TASK set so a
        // service can start it; RESET_TASK_IF_NEEDED brings an existing task forward.
        Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName())
                .setPackage(null)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("notification", "Summary Notification Clicked");
        intent.putExtra("notification_id", bundleNotificationId);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the summary id, so this PendingIntent never collides with the single
        // ones, which use their own ids; FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, bundleNotificationId, intent, flag);

        Bitmap bitmapLogoMT = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.logomt_icon_notificaciones);
        // The summary heads the group; its text is always the latest message, and it plays the
        // default notification sound with a one-second vibrate pattern.
        summaryNotificationBuilder = new NotificationCompat.Builder(this, "bundle_channel_id")
                .setGroup("bundle_notification_master_tools")
                .setGroupSummary(true)
                .setContentTitle("Master Tools Padesa Amposta")
                .setContentText(bcc)
                .setSmallIcon(R.drawable.logomt_notification)
                .setLargeIcon(bitmapLogoMT)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000})
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // First call: 100 equals 100, so the single id becomes 101; later calls add one (102,
        // 103). The counter is per instance, so a recreated service starts again at 101 and
        // replaces earlier notifications with those ids.
        if (singleNotificationId == bundleNotificationId) {
            singleNotificationId = bundleNotificationId + 1;
        } else {
            singleNotificationId = singleNotificationId + 1;
        }

        Intent intent2 = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName())
                .setPackage(null)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent2.putExtra("notification", "Single notification clicked");
        intent2.putExtra("notification_id", singleNotificationId);

        flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        // Each single notification has its own request code, so tapping an older one still
        // delivers its own notification_id extra.
        PendingIntent pendingIntent2 = PendingIntent.getActivity(this, singleNotificationId, intent2, flag);

        NotificationCompat.Builder singleNotificationBuilder = new NotificationCompat.Builder(this, "bundle_channel_id")
                .setGroup("bundle_notification_master_tools")
                .setContentTitle("Master Tools Padesa Amposta")
                .setContentText(bcc)
                .setSmallIcon(R.drawable.logomt_notification)
                .setLargeIcon(bitmapLogoMT)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000})
                .setAutoCancel(true)
                .setContentIntent(pendingIntent2);

        // Creating a channel that already exists is accepted by the platform and only updates its
        // name and description, so this runs on every call.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "bundle_channel_id";
            String CHANNEL_NAME = "bundle_channel_name";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Description");
            notificationManager.createNotificationChannel(channel);
        }

        // The child is posted before the summary, and both share the group key set on their
        // builders.
        notificationManager.notify(singleNotificationId, singleNotificationBuilder.build());
        notificationManager.notify(bundleNotificationId, summaryNotificationBuilder.build());

    }

    /**
     * Posts a standalone notification in the bundle channel. The title is built from
     * AVI_CODIGO_LEIDO, so that field must be set first; text is the short line and byTecnico the
     * expanded BigTextStyle body. No duplicate check is made.
     */
    public void createNotificationWithBody(String titulo, String text, String byTecnico) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "bundle_channel_id";// The id of the channel.
            String CHANNEL_NAME = "bundle_channel_name";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            // Configure the notification channel.
            mChannel.setDescription("Description");
            notificationManager.createNotificationChannel(mChannel);
        }

        Bitmap myIcon = BitmapFactory.decodeResource(getResources(), R.drawable.iconopadesa);
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "bundle_channel_id")
                .setSmallIcon(R.drawable.logomt_notification)
                .setContentTitle("Master Tools Padesa Amposta: Aviso " + AVI_CODIGO_LEIDO + " Leido")
                .setContentText(text)
                .setLargeIcon(myIcon) /*Notification icon image*/
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(byTecnico))
                .build();
        // Current time in whole seconds, reduced modulo Integer.MAX_VALUE to fit an int; for
        // 5,000,999 ms the id is 5000. Two calls in the same second share an id, so the second
        // replaces the first.
        int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        notificationManager.notify(notificationId, notification);
    }

    /**
     * Same as createNotificationWithBody, but with the given title, and the text is also the
     * expanded body. No duplicate check is made.
     */
    public void createNotificationWithBodyQualities(String titulo, String text) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "bundle_channel_id";// The id of the channel.
            String CHANNEL_NAME = "bundle_channel_name";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            // Configure the notification channel.
            mChannel.setDescription("Description");
            notificationManager.createNotificationChannel(mChannel);
        }

        Bitmap myIcon = BitmapFactory.decodeResource(getResources(), R.drawable.iconopadesa);
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "bundle_channel_id")
                .setSmallIcon(R.drawable.logomt_notification)
                .setContentTitle(titulo)
                .setContentText(text)
                .setLargeIcon(myIcon) /*Notification icon image*/
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text))
                .build();
        int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        notificationManager.notify(notificationId, notification);
    }

    /**
     * Builds a PendingIntent that opens Splash on top of its declared parent stack.
     */
    private PendingIntent getEmptyPendingIntent(Context context) {
        Intent mNotificationIntent = new Intent(context, Splash.class);
        // A time-based action makes each intent differ for filterEquals, so every call yields its
        // own PendingIntent instead of updating the previous one.
        mNotificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        mNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        TaskStackBuilder mTaskStackBuilder = TaskStackBuilder.create(context);
        mTaskStackBuilder.addParentStack(Splash.class);
        mTaskStackBuilder.addNextIntent(mNotificationIntent);
        mTaskStackBuilder.getIntentCount();
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }

        return mTaskStackBuilder.getPendingIntent(0, flag);
    }


    /**
     * Handles an aviso taken from this operator: notifies only if it was stored locally, then
     * deletes it from avisos. Returns at once when no one is logged in or a send is running;
     * otherwise recibiendo is raised and lowered on both exits.
     */
    private void onOperadorAvisoCambiado(JSONObject notificacion) {
        if (!StaticVars.logged) {
            return;
        }
        if (SQLiteAdapter.enviando) {
            return;
        }

        SQLiteAdapter.recibiendo = true;
        try {

            // action and tabla are read only so that a message missing them fails with an
            // exception before anything is deleted.
            notificacion.getString("action");
            notificacion.getString("tabla");
            idNotificacion = notificacion.getString("idNotificacion");
            Log.i("idNotificacion Aviso ::::::", idNotificacion);


            JSONObject fields = notificacion.getJSONObject("fields_values_olds");

            String AVI_CODIGO = fields.getString("avi_Codigo");
            fields.getString("AVI_ESTADO");


            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            String SQL = "SELECT * from avisos Where avi_Codigo=?;";
            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(SQL, new String[]{AVI_CODIGO});
            // The notification depends on the row existing; DOC is set to the same text first for
            // the duplicate check.
            if (cursor.getCount() > 0) {

                DOC = "Correctivo N°: " + AVI_CODIGO + ", Fue Asignado a Otro Operador";

                createNotification("Correctivo N°: " + AVI_CODIGO + ", Fue Asignado a Otro Operador");

                Log.i("onOperadorAvisoCambiado:::::::::::::::::::::", "Correctivo N°: " + AVI_CODIGO + ", Fue Asignado a Otro Operador");

            }
            // Deletes by code whether or not a row existed; the aviso's mano_de_obra_correctivo
            // and gastos_correctivo rows remain.
            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{AVI_CODIGO});


            SQLiteAdapter.procesando = false;
            Intent intent = new Intent();
            intent.setAction("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
            broadcaster.sendBroadcast(intent);
            SQLiteAdapter.recibiendo = false;
        } catch (Exception e) {
            SQLiteAdapter.recibiendo = false;
            Log.e("Error: ", String.valueOf(e.getMessage()));
        }

    }

    /**
     * Diario counterpart of onOperadorAvisoCambiado. It has no logged-in check and deletes the
     * diario together with its rows in eight child tables.
     */
    private void onOperadorDiarioCambiado(JSONObject notificacion) {
        if (SQLiteAdapter.enviando) {
            return;
        }

        SQLiteAdapter.recibiendo = true;
        try {

            notificacion.getString("action");
            notificacion.getString("tabla");
            idNotificacion = notificacion.getString("idNotificacion");
            Log.i("idNotificacion Diario::::::", idNotificacion);

            JSONObject fields = notificacion.getJSONObject("fields_values_olds");

            // Stored in the dia_Codigo field, the same one the preventivo helpers read.
            dia_Codigo = fields.getString("dia_Codigo");
            fields.getString("DIA_ESTADO");

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            String SQL = "SELECT * from diario Where dia_codigo=?;";
            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(SQL, new String[]{dia_Codigo});
            if (cursor.getCount() > 0) {

                DOC = "Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador";
                createNotification("Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador");

                Log.i("onOperadorDiarioCambiado:::::::::::::::::::::", "Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador");

            }
            // One argument array serves every delete; each child table names its code column
            // differently: dim_diario, cod_preventivo or opd_diario.
            String[] args = new String[]{dia_Codigo};
            mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", args);
            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", "dim_diario=?", args);
            mySQLiteAdapter.sqLiteDatabase.delete("equipos_preventivo", "cod_preventivo=?", args);
            mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", "cod_preventivo=?", args);
            mySQLiteAdapter.sqLiteDatabase.delete("opedia", "opd_diario=?", args);
            mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", "cod_preventivo=?", args);
            mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", "cod_preventivo=?", args);
            mySQLiteAdapter.sqLiteDatabase.delete("firmas_preventivo", "cod_preventivo=?", args);
            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", "cod_preventivo=?", args);


            SQLiteAdapter.procesando = false;
            Intent intent = new Intent();
            intent.setAction("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
            broadcaster.sendBroadcast(intent);
            SQLiteAdapter.recibiendo = false;
        } catch (Exception e) {
            SQLiteAdapter.recibiendo = false;
            Log.e("Error: ", String.valueOf(e.getMessage()));
        }

    }

    /**
     * Counts rows where column equals value, with the value bound as an argument, so it needs no
     * escaping; the column name goes into the SQL as given. It uses the current mySQLiteAdapter,
     * which the caller must have opened.
     */
    private int countRowsWhere(String table, String column, String value) {
        return (int) DatabaseUtils.queryNumEntries(mySQLiteAdapter.sqLiteDatabase, table, column + "=?", new String[]{value});
    }

    /*
     * Handles an incoming notification: stores, updates or deletes the daily reports and the
     * faults in the local database, fetches their related data and sends the result broadcast.
     */
    private void onNewNotification(JSONObject notificacion) {
        // Returns without touching any flag when no one is logged in or a send is running; past
        // this point recibiendo stays true until one of the exits below lowers it.
        if (!StaticVars.logged) return;
        if (SQLiteAdapter.enviando) return;
        SQLiteAdapter.recibiendo = true;

        StaticVars.existsFiles = false;

        String action = "";
        String tabla = "";
        String dia_Estado = "";
        String dia_FechaR = "";

        try {
            action = notificacion.getString("action");
            idNotificacion = notificacion.getString("idNotificacion");
            tabla = notificacion.getString("tabla");
            // procesando is set only after action, idNotificacion and tabla have been read, and
            // cleared with recibiendo on every exit below.
            SQLiteAdapter.procesando = true;
            JSONObject json = notificacion.getJSONObject("fields_values_olds");

            // For a diario, existing child rows are counted first because the helpers called later
            // replace child rows only where the count is zero.
            if (tabla.equals("diario")) {
                dia_Codigo = json.getString("dia_Codigo");


                    mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    // For example, with two local mano_de_obra_preventivo rows manoObra is 2, and
                    // GetDataAsyncTaskManoObraDiario keeps them instead of loading the server's.
                    // archivos here counts firmas_preventivo rows.
                    diamedi = countRowsWhere("diamedi", "dim_diario", dia_Codigo);
                    manoObra = countRowsWhere("mano_de_obra_preventivo", "cod_preventivo", dia_Codigo);
                    gastos = countRowsWhere("gastos_preventivo", "cod_preventivo", dia_Codigo);
                    archivos = countRowsWhere("firmas_preventivo", "cod_preventivo", dia_Codigo);
                    operaciones = countRowsWhere("opedia", "opd_diario", dia_Codigo);

                    dia_Estado = json.getString("DIA_ESTADO");
                    // REALIZADO from the server is stored as FINALIZADO.
                    if (dia_Estado.equals("REALIZADO")) dia_Estado = "FINALIZADO";

                    dia_FechaR = json.getString("dia_FechaR");
                    // org.json's getString turns a JSON null into the text "null", so that text,
                    // like "", is stored as empty.
                    if (dia_FechaR.equals("") || dia_FechaR.equals("null")) dia_FechaR = "";

                    // Si el estado es ANULADO, vamos a borrar el preventivo
                    if (dia_Estado.equals("ANULADO")) {
                        // ANULADO: the notification appears only if the diario was stored locally,
                        // and the delete then removes the diario row alone, leaving its child
                        // rows.
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String queryDiscoverD = "SELECT * from diario Where dia_codigo=?;";

                        Cursor cc = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverD, new String[]{dia_Codigo});
                        if (cc.getCount() > 0) {
                            createNotification("Preventivo N°: " + dia_Codigo + " Anulado");
                        }
                        mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        SQLiteAdapter.procesando = false;
                        return;
                    }

                    // Si el estado es VALIDADO, vamos a borrar el preventivo
                    if (dia_Estado.equals("VALIDADO")) {
                        // VALIDADO is handled exactly like ANULADO apart from the message text.
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String queryDiscoverV = "SELECT * from diario Where dia_codigo=?;";

                        Cursor cv = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverV, new String[]{dia_Codigo});
                        if (cv.getCount() > 0) {
                            createNotification("Preventivo N°: " + dia_Codigo + " Validado");

                        }
                        mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        SQLiteAdapter.procesando = false;
                        return;
                    }

                    // insert: adds the diario without checking for an existing row, then reloads
                    // its children from the arrays in the message. A missing array throws
                    // JSONException, which skips the notification and broadcast; the catch at the
                    // end still lowers both flags.
                    if (action.equals("insert")) {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values = new ContentValues();
                        values.put("dia_codigo", json.getString("dia_Codigo"));
                        values.put("dia_nempresa", json.getString("dia_empresan"));
                        values.put("dia_nedificio", json.getString("dia_edificion"));
                        values.put("dia_empresa", json.getString("dia_Empresa"));
                        values.put("dia_edificio", json.getString("dia_Edificio"));
                        values.put("dia_estructura", json.getString("dia_estructura"));
                        values.put("dia_fecha", json.getString("dia_Fecha"));
                        values.put("dia_fechar", dia_FechaR);
                        values.put("dia_estado", dia_Estado);
                        // The operario column always gets the signed-in operator, whatever the
                        // message holds.
                        values.put("dia_operario", StaticVars.operador);
                        values.put("dia_observaciones", json.getString("dia_Observaciones"));
                        values.put("dia_operacion", json.getString("dia_Operacion"));

                        // Optional fields default to ""; dia_maquinan also loses its newlines.
                        String direccion = "", telefono = "", agrupacion = "";
                        direccion   = (json.has("direccion"))?json.getString("direccion"):"";
                        telefono    = (json.has("telefono"))?json.getString("telefono"):"";
                        agrupacion  = (json.has("dia_agrupacionDescripcion"))?json.getString("dia_agrupacionDescripcion"):"";

                        values.put("dia_direccion", direccion);
                        values.put("dia_telefono", telefono);
                        values.put("dia_agrupacionDescripcion", agrupacion);

                        // New rows are marked unseen with dia_visto "0" unless already FINALIZADO.
                        if (!dia_Estado.equals("FINALIZADO")) values.put("dia_visto", "0");
                        values.put("dia_nombrecliente", (json.has("dia_nombrecliente"))?json.getString("dia_nombrecliente"):"");
                        values.put("dia_dnicliente", (json.has("dia_dnicliente"))?json.getString("dia_dnicliente"):"");
                        values.put("dia_maquinan", ((json.has("dia_maquinan"))?json.getString("dia_maquinan"):"").replaceAll("\n",""));
                        mySQLiteAdapter.sqLiteDatabase.insert("diario", null, values);
                        // Closed before the helpers: each opens its own adapter, except
                        // GetDataAsyncTaskOperaciones, which writes through the one the earlier
                        // helpers left.
                        mySQLiteAdapter.close();

                        // Order matters: GetDataAsyncTaskDiamediRefreshing always opens an
                        // adapter, and GetDataAsyncTaskOperaciones depends on an open one being in
                        // place before it runs.
                        GetDataAsyncTaskDiamediRefreshing(notificacion.getJSONArray("equipos"));
                        GetDataAsyncTaskManoObraDiario(notificacion.getJSONArray("manoObra"));
                        GetDataAsyncTaskGastosDiario(notificacion.getJSONArray("gastos"));
                        GetDataAsyncTaskOperaciones(notificacion.getJSONArray("operaciones"));
                        getArchivosDiario(notificacion.getJSONArray("archivos"));

                        JSONArray archivosEquipos = notificacion.getJSONArray("archivosEquipos");
                        getArchivosEquipos(archivosEquipos);


                            createNotification("Nuevo Preventivo N°: " + json.getString("dia_Codigo"));


                        // Static flag raised for other code once a new diario has been stored.
                        SQLiteAdapter.NuevoPreventivo = true;
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        SQLiteAdapter.procesando = false;
                        return;
                    } else {
                        // Other actions: the diario is looked up by code and inserted as in the
                        // insert path if absent, otherwise updated when compararDiario finds a
                        // difference.
                        SQLiteAdapter.recibiendo = true;
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String query = "SELECT * from diario Where dia_codigo=?;";
                        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{json.getString("dia_Codigo")});
                        // Si no existe, lo inserta
                        if (c.getCount() == 0) {
                            ContentValues values = new ContentValues();
                            values.put("dia_codigo", json.getString("dia_Codigo"));
                            values.put("dia_nempresa", json.getString("dia_empresan"));
                            values.put("dia_nedificio", json.getString("dia_edificion"));
                            values.put("dia_empresa", json.getString("dia_Empresa"));
                            values.put("dia_edificio", json.getString("dia_Edificio"));
                            values.put("dia_estructura", json.getString("dia_estructura"));
                            values.put("dia_fecha", json.getString("dia_Fecha"));
                            values.put("dia_fechar", dia_FechaR);
                            values.put("dia_estado", dia_Estado);
                            values.put("dia_operario", StaticVars.operador);
                            values.put("dia_observaciones", json.getString("dia_Observaciones"));
                            values.put("dia_operacion", json.getString("dia_Operacion"));

                            String direccion = "", telefono = "", agrupacion = "";
                            direccion = (json.has("direccion"))?json.getString("direccion"):"";
                            telefono = (json.has("telefono"))?json.getString("telefono"):"";
                            agrupacion = (json.has("dia_agrupacionDescripcion"))?json.getString("dia_agrupacionDescripcion"):"";

                            values.put("dia_direccion", direccion);
                            values.put("dia_telefono", telefono);
                            values.put("dia_agrupacionDescripcion", agrupacion);

                            if (!dia_Estado.equals("FINALIZADO")) values.put("dia_visto", "0");
                            values.put("dia_nombrecliente", (json.has("dia_nombrecliente"))?json.getString("dia_nombrecliente"):"");
                            values.put("dia_dnicliente", (json.has("dia_dnicliente"))?json.getString("dia_dnicliente"):"");
                            values.put("dia_maquinan", ((json.has("dia_maquinan"))?json.getString("dia_maquinan"):"").replaceAll("\n",""));
                            mySQLiteAdapter.sqLiteDatabase.insert("diario", null, values);
                            mySQLiteAdapter.close();

                            GetDataAsyncTaskDiamediRefreshing(notificacion.getJSONArray("equipos"));
                            GetDataAsyncTaskManoObraDiario(notificacion.getJSONArray("manoObra"));
                            GetDataAsyncTaskGastosDiario(notificacion.getJSONArray("gastos"));
                            GetDataAsyncTaskOperaciones(notificacion.getJSONArray("operaciones"));
                            getArchivosDiario(notificacion.getJSONArray("archivos"));

                            JSONArray archivosEquipos = notificacion.getJSONArray("archivosEquipos");
                            getArchivosEquipos(archivosEquipos);

                                createNotification("Nuevo Preventivo N°: " + json.getString("dia_Codigo"));

                            SQLiteAdapter.NuevoPreventivo = true;
                            Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                            broadcaster.sendBroadcast(intent);
                            SQLiteAdapter.recibiendo = false;
                            SQLiteAdapter.procesando = false;
                            return;
                        } else {
                            // compararDiario returns true on any difference, false on none or on
                            // an error. The update leaves dia_estado, dia_observaciones and
                            // dia_visto as stored locally and reloads no child rows.
                            if (compararDiario(c, json)) {
                                ContentValues values = new ContentValues();
                                values.put("dia_codigo", json.getString("dia_Codigo"));
                                values.put("dia_nempresa", json.getString("dia_empresan"));
                                values.put("dia_nedificio", json.getString("dia_edificion"));
                                values.put("dia_empresa", json.getString("dia_Empresa"));
                                values.put("dia_edificio", json.getString("dia_Edificio"));
                                values.put("dia_estructura", json.getString("dia_estructura"));
                                values.put("dia_fecha", json.getString("dia_Fecha"));
                                values.put("dia_fechar", dia_FechaR);
                                values.put("dia_operario", StaticVars.operador);
                                values.put("dia_operacion", json.getString("dia_Operacion"));

                                String direccion = "", telefono = "", agrupacion = "";
                                direccion = (json.has("direccion"))?json.getString("direccion"):"";
                                telefono = (json.has("telefono"))?json.getString("telefono"):"";
                                agrupacion = (json.has("dia_agrupacionDescripcion"))?json.getString("dia_agrupacionDescripcion"):"";

                                values.put("dia_direccion", direccion);
                                values.put("dia_telefono", telefono);
                                values.put("dia_agrupacionDescripcion", agrupacion);

                                values.put("dia_nombrecliente", (json.has("dia_nombrecliente"))?json.getString("dia_nombrecliente"):"");
                                values.put("dia_dnicliente", (json.has("dia_dnicliente"))?json.getString("dia_dnicliente"):"");
                                values.put("dia_maquinan", ((json.has("dia_maquinan"))?json.getString("dia_maquinan"):"").replaceAll("\n",""));

                                mySQLiteAdapter.sqLiteDatabase.update("diario", values, "dia_codigo=?", new String[]{json.getString("dia_Codigo")});
                                mySQLiteAdapter.close();
                            }
                            // Sent whether or not a difference was found.
                            Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                            broadcaster.sendBroadcast(intent);
                            SQLiteAdapter.recibiendo = false;
                            SQLiteAdapter.procesando = false;
                            return;
                        }
                    }

            } else {
                // For an aviso, the gastos_correctivo, firmas_correctivo and
                // mano_de_obra_correctivo rows are counted before any change, for the same
                // keep-or-replace rule.
                if (tabla.equals("avisos")) {
                    avi_Codigo = json.getString("avi_Codigo");
                    mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    gastos = countRowsWhere("gastos_correctivo", "cod_correctivo", avi_Codigo);
                    archivos = countRowsWhere("firmas_correctivo", "cod_correctivo", avi_Codigo);
                    manoObra = countRowsWhere("mano_de_obra_correctivo", "cod_correctivo", avi_Codigo);

                    // The aviso state is kept in the dia_Estado variable, shared with the diario
                    // path.
                    dia_Estado = json.getString("AVI_ESTADO");
                    //Si el estado recibido es ANULADO, lo borra
                    if (dia_Estado.equals("ANULADO")) {
                        // ANULADO and VALIDADO notify only if the aviso is stored locally, then
                        // delete the avisos row alone.
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String queryDiscoverA = "SELECT * from avisos Where avi_codigo=?;";
                        Cursor ca = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverA, new String[]{avi_Codigo});
                        if (ca.getCount() > 0) {
                            createNotification("Correctivo N°: " + avi_Codigo + " Anulado");
                        }
                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        SQLiteAdapter.procesando = false;
                        return;
                    }
                    //Si el estado recibido es VALIDADO, lo borra
                    if (dia_Estado.equals("VALIDADO")) {
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String queryDiscoverV = "SELECT * from avisos Where avi_codigo=?;";
                        Cursor cv = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverV, new String[]{avi_Codigo});
                        if (cv.getCount() > 0) {
                            createNotification("Correctivo N°: " + avi_Codigo + " Validado");

                        }
                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        SQLiteAdapter.procesando = false;
                        return;
                    }
                    // REALIZADO becomes FINALIZADO only after the ANULADO and VALIDADO checks.
                    if (dia_Estado.equals("REALIZADO")) dia_Estado = "FINALIZADO";

                    // Empty or "null" text becomes "".
                    dia_FechaR = json.getString("avi_FechaR");
                    if (dia_FechaR.equals("") || dia_FechaR.equals("null")) dia_FechaR = "";

                    // insert: only an aviso not yet stored is handled; an existing one is left
                    // unchanged but still gets the broadcast.
                    if (action.equals("insert")) {
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String queryDiscoverA = "SELECT * from avisos Where avi_Codigo=?;";
                        Cursor ca = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverA, new String[]{json.getString("avi_Codigo")});
                        if (ca.getCount() == 0) {
                            ContentValues values = new ContentValues();
                            values.put("avi_codigo", json.getString("avi_Codigo"));
                            values.put("avi_nempresa", json.getString("avi_empresan"));
                            values.put("avi_nedificio", json.getString("avi_edificion"));
                            values.put("avi_nins", "");
                            values.put("avi_nmaquina", json.getString("avi_maquinan"));
                            values.put("avi_serie", json.getString("avi_Serie"));
                            values.put("avi_fecha", json.getString("avi_Fecha"));
                            values.put("avi_llmador", "");
                            values.put("avi_averia", json.getString("avi_Averia"));
                            values.put("avi_urgencia", json.getString("avi_TipoUrgencia"));
                            values.put("avi_situacion", json.getString("avi_situacion"));
                            values.put("avi_poblacion", json.getString("avi_Poblacion"));
                            values.put("avi_domicilio", json.getString("avi_Domicilio"));
                            values.put("avi_fechar", dia_FechaR);
                            values.put("avi_reparado", json.getString("avi_Reparado"));
                            values.put("avi_observaciones", json.getString("avi_Reparado"));
                            values.put("avi_email", json.getString("avi_email"));
                            values.put("avi_operario", json.getString("avi_operario"));
                            values.put("avi_tipo", json.getString("avi_TipoTrabajo"));
                            values.put("avi_estado", dia_Estado);
                            values.put("avi_fechap", json.getString("avi_fechaplanificado"));
                            values.put("avi_maqcodigoint", json.getString("avi_maquinacodigoint"));
                            values.put("avi_nestructura", json.getString("avi_estructura"));
                            values.put("avi_tipo_correctivo", json.getString("avi_tipo_correctivo"));
                            values.put("avi_tipo_ot", json.getString("avi_tipo_ot"));
                            values.put("avi_auditoria", json.getString("avi_auditoria"));
                            values.put("avi_categoria", json.getString("avi_categoria"));
                            values.put("avi_subtipoot", json.getString("avi_subtipoot"));
                            values.put("avi_descripcion", json.getString("avi_descripcion"));
                            values.put("avi_detector", json.getString("avi_detector"));
                            values.put("avi_departamento", json.getString("avi_departamento"));
                            values.put("avi_responsable", json.getString("avi_responsable"));
                            values.put("avi_coordinador", json.getString("avi_coordinador"));
                            values.put("avi_prioridad", json.getString("avi_prioridad"));
                            values.put("avi_fecha_planificacion", json.getString("avi_fecha_planificacion"));
                            values.put("avi_nro_ot", json.getString("avi_nro_ot"));
                            values.put("avi_tiempo", json.getString("avi_tiempo"));
                            values.put("avi_visto", "0");
                            values.put("avi_comp_limpieza", json.getString("avi_comp_limpieza"));

                            // The four optional fields are read one by one, so a missing key skips
                            // only that column.
                            try {
                                values.put("avi_altura", json.getString("avi_altura"));
                            } catch (Exception e) {// Do nothing

                            }
                            try {
                                values.put("avi_caliente", json.getString("avi_caliente"));
                            } catch (Exception e) {// Do nothing
                            }
                            try {
                                values.put("avi_frio", json.getString("avi_frio"));
                            } catch (Exception e) {// Do nothing
                            }
                            try {
                                values.put("avi_electrico", json.getString("avi_electrico"));
                            } catch (Exception e) {// Do nothing
                            }

                            // avi_motivo_reapertura is required: a missing key throws, which lands
                            // in the outer catch, lowers both flags and sends no broadcast.
                            values.put("avi_motivo_reapertura", json.getString("avi_motivo_reapertura"));
                            values.put("avi_despachador", (json.has("avi_despachador"))?json.getString("avi_despachador"):"");
                            // avi_leido defaults to "0" when absent.
                            values.put("avi_leido", (!json.has("avi_leido"))?"0":json.getString("avi_leido") );

                            // A FINALIZADO aviso is not stored, yet the time report, child reloads
                            // and notification below still run for it.
                            if (!dia_Estado.equals("FINALIZADO")) {
                                mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, values);
                            }

                            _AVI_ESTADO = dia_Estado;
                            // Reports the reception time to the server for avi_Codigo with
                            // _AVI_ESTADO; any failure is ignored.
                            try { enviarHoraAvisoRecibido(); }catch(Exception e) {};
                            GetDataAsyncTaskManoObra(notificacion.getJSONArray("manoObra"));
                            GetDataAsyncTaskGastos(notificacion.getJSONArray("gastos"));
                            getArchivos(notificacion.getJSONArray("archivos"));

                            // DOC matches the createNotification text, so a repeat of the same
                            // code does not notify twice while its record lasts.
                            DOC = "Nuevo Aviso N°: " + avi_Codigo;
                            createNotification("Nuevo Aviso N°: " + avi_Codigo);
                        }

                        SQLiteAdapter.procesando = false;
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    } else {
                        // Other actions: insert when absent, with the same steps as above;
                        // otherwise update without comparing first.
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                            mySQLiteAdapter.openToRead();
                            String queryDiscoverA = "SELECT * from avisos Where avi_Codigo=?;";
                            Cursor ca = mySQLiteAdapter.sqLiteDatabase.rawQuery(queryDiscoverA, new String[]{json.getString("avi_Codigo")});
                            // Si no existe, lo inserta
                            if (ca.getCount() == 0) {
                                ContentValues values = new ContentValues();
                                values.put("avi_codigo", json.getString("avi_Codigo"));
                                values.put("avi_nempresa", json.getString("avi_empresan"));
                                values.put("avi_nedificio", json.getString("avi_edificion"));
                                values.put("avi_nins", "");
                                values.put("avi_nmaquina", json.getString("avi_maquinan"));
                                values.put("avi_serie", json.getString("avi_Serie"));
                                values.put("avi_fecha", json.getString("avi_Fecha"));
                                values.put("avi_llmador", "");
                                values.put("avi_averia", json.getString("avi_Averia"));
                                values.put("avi_urgencia", json.getString("avi_TipoUrgencia"));
                                values.put("avi_situacion", json.getString("avi_situacion"));
                                values.put("avi_poblacion", json.getString("avi_Poblacion"));
                                values.put("avi_domicilio", json.getString("avi_Domicilio"));
                                values.put("avi_fechar", dia_FechaR);
                                values.put("avi_reparado", json.getString("avi_Reparado"));
                                values.put("avi_observaciones", json.getString("avi_Reparado"));
                                values.put("avi_email", json.getString("avi_email"));
                                values.put("avi_operario", json.getString("avi_operario"));
                                values.put("avi_tipo", json.getString("avi_TipoTrabajo"));
                                values.put("avi_estado", dia_Estado);
                                values.put("avi_fechap", json.getString("avi_fechaplanificado"));
                                values.put("avi_maqcodigoint", json.getString("avi_maquinacodigoint"));
                                values.put("avi_tipo_correctivo", json.getString("avi_tipo_correctivo"));
                                values.put("avi_tipo_ot", json.getString("avi_tipo_ot"));
                                values.put("avi_auditoria", json.getString("avi_auditoria"));
                                values.put("avi_categoria", json.getString("avi_categoria"));
                                values.put("avi_subtipoot", json.getString("avi_subtipoot"));
                                values.put("avi_descripcion", json.getString("avi_descripcion"));
                                values.put("avi_detector", json.getString("avi_detector"));
                                values.put("avi_departamento", json.getString("avi_departamento"));
                                values.put("avi_responsable", json.getString("avi_responsable"));
                                values.put("avi_coordinador", json.getString("avi_coordinador"));
                                values.put("avi_prioridad", json.getString("avi_prioridad"));
                                values.put("avi_fecha_planificacion", json.getString("avi_fecha_planificacion"));
                                values.put("avi_nro_ot", json.getString("avi_nro_ot"));
                                values.put("avi_tiempo", json.getString("avi_tiempo"));
                                values.put("avi_nestructura", json.getString("avi_estructura"));
                                if (!dia_Estado.equals("FINALIZADO")) values.put("avi_visto", "0");
                                values.put("avi_comp_limpieza", json.getString("avi_comp_limpieza"));

                                try {
                                    values.put("avi_altura", json.getString("avi_altura"));
                                } catch (Exception e) {// Do nothing
                                }
                                try {
                                    values.put("avi_caliente", json.getString("avi_caliente"));
                                } catch (Exception e) {// Do nothing
                                }
                                try {
                                    values.put("avi_frio", json.getString("avi_frio"));
                                } catch (Exception e) {// Do nothing
                                }
                                try {
                                    values.put("avi_electrico", json.getString("avi_electrico"));
                                } catch (Exception e) {// Do nothing
                                }

                                values.put("avi_motivo_reapertura", json.getString("avi_motivo_reapertura"));
                                values.put("avi_despachador", (json.has("avi_despachador"))?json.getString("avi_despachador"):"");
                                values.put("avi_leido", (!json.has("avi_leido"))?"0":json.getString("avi_leido") );

                                if (!dia_Estado.equals("FINALIZADO")) {
                                    mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, values);
                                }

                                _AVI_ESTADO = dia_Estado;
                                try { enviarHoraAvisoRecibido(); }catch(Exception e) {};
                                GetDataAsyncTaskManoObra(notificacion.getJSONArray("manoObra"));
                                GetDataAsyncTaskGastos(notificacion.getJSONArray("gastos"));
                                getArchivos(notificacion.getJSONArray("archivos"));

                                DOC = "Nuevo Aviso N°: " + avi_Codigo;
                                createNotification("Nuevo Aviso N°: " + avi_Codigo);

                                SQLiteAdapter.procesando = false;
                                Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                                intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                                broadcaster.sendBroadcast(intent);
                                SQLiteAdapter.recibiendo = false;
                                return;
                            }

                            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            ContentValues values = new ContentValues();

                            // These fields must be present, otherwise the update is not done
                            json.getString("avi_operario");
                            json.getString("avi_detector");
                            json.getString("avi_responsable");
                            json.getString("avi_coordinador");

                            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            values = new ContentValues();
                            values.put("avi_codigo", json.getString("avi_Codigo"));
                            values.put("avi_nempresa", json.getString("avi_empresan"));
                            values.put("avi_nedificio", json.getString("avi_edificion"));
                            values.put("avi_nmaquina", json.getString("avi_maquinan"));
                            values.put("avi_serie", json.getString("avi_Serie"));
                            values.put("avi_fecha", json.getString("avi_Fecha"));
                            values.put("avi_averia", json.getString("avi_Averia"));
                            values.put("avi_urgencia", json.getString("avi_TipoUrgencia"));
                            values.put("avi_situacion", json.getString("avi_situacion"));
                            values.put("avi_poblacion", json.getString("avi_Poblacion"));
                            values.put("avi_domicilio", json.getString("avi_Domicilio"));
                            values.put("avi_fechar", dia_FechaR);
                            values.put("avi_reparado", json.getString("avi_Reparado"));
                            values.put("avi_observaciones", json.getString("avi_Reparado"));
                            values.put("avi_email", json.getString("avi_email"));
                            // Here avi_operario is the signed-in operator, while both insert paths
                            // above copy it from the message.
                            values.put("avi_operario", StaticVars.operador);
                            values.put("avi_tipo", json.getString("avi_TipoTrabajo"));
                            values.put("avi_estado", dia_Estado);
                            values.put("avi_fechap", json.getString("avi_fechaplanificado"));
                            values.put("avi_maqcodigoint", json.getString("avi_maquinacodigoint"));
                            values.put("avi_tipo_correctivo", json.getString("avi_tipo_correctivo"));
                            values.put("avi_tipo_ot", json.getString("avi_tipo_ot"));
                            values.put("avi_auditoria", json.getString("avi_auditoria"));
                            values.put("avi_categoria", json.getString("avi_categoria"));
                            values.put("avi_subtipoot", json.getString("avi_subtipoot"));
                            values.put("avi_descripcion", json.getString("avi_descripcion"));
                            values.put("avi_detector", json.getString("avi_detector"));
                            values.put("avi_departamento", json.getString("avi_departamento"));
                            values.put("avi_responsable", json.getString("avi_responsable"));
                            values.put("avi_coordinador", json.getString("avi_coordinador"));
                            values.put("avi_prioridad", json.getString("avi_prioridad"));
                            values.put("avi_fecha_planificacion", json.getString("avi_fecha_planificacion"));
                            values.put("avi_nro_ot", json.getString("avi_nro_ot"));
                            values.put("avi_nestructura", json.getString("avi_estructura"));
                            values.put("avi_tiempo", json.getString("avi_tiempo"));
                            values.put("avi_comp_limpieza", json.getString("avi_comp_limpieza"));

                            try {
                                values.put("avi_altura", json.getString("avi_altura"));
                            } catch (Exception e) {// Do nothing
                            }
                            try {
                                values.put("avi_caliente", json.getString("avi_caliente"));
                            } catch (Exception e) {// Do nothing
                            }
                            try {
                                values.put("avi_frio", json.getString("avi_frio"));
                            } catch (Exception e) {// Do nothing
                            }
                            try {
                                values.put("avi_electrico", json.getString("avi_electrico"));
                            } catch (Exception e) {// Do nothing
                            }

                            values.put("avi_motivo_reapertura", json.getString("avi_motivo_reapertura"));

                            String despacador = (json.has("avi_despachador"))?json.getString("avi_despachador"):"";
                            values.put("avi_leido", (!json.has("avi_leido"))?"0":json.getString("avi_leido") );
                            values.put("avi_despachador", despacador);

                            mySQLiteAdapter.sqLiteDatabase.update("avisos", values, "avi_codigo=?", new String[]{json.getString("avi_Codigo")});

                            GetDataAsyncTaskManoObra((notificacion.getJSONArray("manoObra")));
                            GetDataAsyncTaskGastos(notificacion.getJSONArray("gastos"));
                            getArchivos(notificacion.getJSONArray("archivos"));

                            // DOC is set to each candidate text just before its state test, so
                            // whichever state matches, DOC equals the text shown. For state CURSO
                            // the check and the notification use "Aviso: X En Curso".
                            DOC = "Aviso: " + avi_Codigo + " Asignado";
                            if (dia_Estado.equals("ASIGNADO"))
                                createNotification("Aviso: " + avi_Codigo + " Asignado");

                            DOC = "Aviso: " + avi_Codigo + " Reabierto";
                            if (dia_Estado.equals("REABIERTA"))
                                createNotification("Aviso: " + avi_Codigo + " Reabierto");

                            DOC = "Aviso: " + avi_Codigo + " En Curso";
                            if (dia_Estado.equals("CURSO"))
                                createNotification("Aviso: " + avi_Codigo + " En Curso");

                            DOC = "Aviso: " + avi_Codigo + ", Pendiente de Revisión";
                            if (dia_Estado.equals("PENDIENTE DE REVISION"))
                                createNotification("Aviso: " + avi_Codigo + ", Pendiente de Revisión");

                            _AVI_ESTADO = dia_Estado;
                            try { enviarHoraAvisoRecibido(); }catch(Exception e) {};

                            SQLiteAdapter.procesando = false;

                        } catch (JSONException e) {
                            // A missing field in this path lowers both flags and returns without
                            // the broadcast.
                            SQLiteAdapter.recibiendo = false;
                            SQLiteAdapter.procesando = false;
                            Log.e("Error: ", String.valueOf(e.getMessage()));
                            return;
                        }

                        // Reached after a successful update; procesando was already lowered inside
                        // the try.
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        SQLiteAdapter.recibiendo = false;
                        return;
                    }
                } else if (tabla.equals("conceptos")) {
                    // conceptos: one gastos_correctivo row (par_tipo GA) or one
                    // mano_de_obra_correctivo row (MO) is added from fields_values, while the
                    // aviso code and operator come from fields_values_olds. Other par_tipo values
                    // store nothing, and no broadcast is sent.
                    SQLiteAdapter.recibiendo = true;
                    JSONObject json2 = notificacion.getJSONObject("fields_values");
                    mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    ContentValues values = new ContentValues();
                    String par_tipo;
                    String avi_codigo;
                    String envi_operador;
                    par_tipo = json2.getString("par_tipo");
                    avi_codigo = json.getString("avi_codigo");
                    envi_operador = json.getString("avi_operario");
                    if (par_tipo.equals("GA")) {
                        values = new ContentValues();
                        String par_texto = json2.getString("par_texto");
                        String par_precioUnidad = json2.getString("par_precioUnidad");
                        String par_unidades = json2.getString("par_unidades");
                        values.put("material", par_texto);
                        values.put("precio", par_precioUnidad);
                        values.put("unidades", par_unidades);
                        values.put("cod_correctivo", avi_codigo);
                        values.put("operador", envi_operador);
                        mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, values);
                    }
                    if (par_tipo.equals("MO")) {
                        values = new ContentValues();
                        String par_Empleado = json2.getString("par_Empleado");
                        String par_Fecha = json2.getString("par_Fecha");
                        // Each hour and minute part goes through SQLiteAdapter.agregarCeros with
                        // width 2, and hours and minutes are then joined with a colon into desde
                        // and hasta.
                        String par_HH_Desde = SQLiteAdapter.agregarCeros(json2.getString("par_HH_Desde"), 2);
                        String par_MM_Desde = SQLiteAdapter.agregarCeros(json2.getString("par_MM_Desde"), 2);
                        String par_HH_Hasta = SQLiteAdapter.agregarCeros(json2.getString("par_HH_Hasta"), 2);
                        String par_MM_Hasta = SQLiteAdapter.agregarCeros(json2.getString("par_MM_Hasta"), 2);

                        String Desde = par_HH_Desde + ":" + par_MM_Desde;
                        String Hasta = par_HH_Hasta + ":" + par_MM_Hasta;

                        values.put("usuario", par_Empleado);
                        values.put("fecha", par_Fecha);
                        values.put("desde", Desde);
                        values.put("hasta", Hasta);
                        values.put("cod_correctivo", avi_codigo);
                        values.put("operador", envi_operador);
                        mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, values);
                    }
                    SQLiteAdapter.recibiendo = false;
                    SQLiteAdapter.procesando = false;
                    return;
                }
            }
            // Every diario, avisos and conceptos path returns before this point, so it is reached
            // only when tabla matches none of them. In that case no broadcast is sent.
            SQLiteAdapter.recibiendo = false;
            // Both flags are lowered without a broadcast.
            SQLiteAdapter.procesando = false;
        } catch (JSONException e) {
            // Only JSONException is caught: both flags are lowered and nothing is broadcast.
            SQLiteAdapter.recibiendo = false;
            SQLiteAdapter.procesando = false;
            Log.e("Error: ", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Returns the names of the compared fields that differ, ignoring letter case, in the order
     * checked; an empty list means a match. dia_empresa, dia_edificio and dia_maquinan are not
     * compared. A null field in diarioOffline throws NullPointerException, while a null in diario
     * counts as a difference.
     */
    public static List<String> differenceDiario(Diario diarioOffline, Diario diario) {
        List<String> differenceList = new ArrayList<String>();
        if(!diarioOffline.dia_codigo.equalsIgnoreCase(diario.dia_codigo))
            differenceList.add("dia_codigo");
        if(!diarioOffline.dia_nempresa.equalsIgnoreCase(diario.dia_nempresa))
            differenceList.add("dia_nempresa");
        if(!diarioOffline.dia_nedificio.equalsIgnoreCase(diario.dia_nedificio))
            differenceList.add("dia_nedificio");
        if(!diarioOffline.dia_estructura.equalsIgnoreCase(diario.dia_estructura))
            differenceList.add("dia_estructura");
        if(!diarioOffline.dia_fecha.equalsIgnoreCase(diario.dia_fecha))
            differenceList.add("dia_fecha");
        if(!diarioOffline.dia_fechar.equalsIgnoreCase(diario.dia_fechar))
            differenceList.add("dia_fechar");
        if(!diarioOffline.dia_estado.equalsIgnoreCase(diario.dia_estado))
            differenceList.add("dia_estado");
        if(!diarioOffline.dia_operario.equalsIgnoreCase(diario.dia_operario))
            differenceList.add("dia_operario");
        if(!diarioOffline.dia_observaciones.equalsIgnoreCase(diario.dia_observaciones))
            differenceList.add("dia_observaciones");
        if(!diarioOffline.dia_operacion.equalsIgnoreCase(diario.dia_operacion))
            differenceList.add("dia_operacion");
        if(!diarioOffline.dia_direccion.equalsIgnoreCase(diario.dia_direccion))
            differenceList.add("dia_direccion");
        if(!diarioOffline.dia_telefono.equalsIgnoreCase(diario.dia_telefono))
            differenceList.add("dia_telefono");
        return differenceList;
    }

    /**
     * Loads the cursor's first row and the message into two AvisosCompare objects and returns true
     * when differenceAvisos lists any field. Dates on both sides go through convertirFecha, so
     * only the day is compared. An empty cursor or any exception gives false; a JSON error on the
     * message side is logged and the comparison continues with the fields set so far.
     */
    private boolean compararAvisos(Cursor aviso,JSONObject empJSON ){

        try {
        AvisosCompare avisoOfflineCompare = new AvisosCompare();

        String fechar = "";
        String fecha = "";

        aviso.moveToFirst();
        fechar = convertirFecha(aviso.getString(aviso.getColumnIndexOrThrow("avi_fechar")));
        fecha = convertirFecha(aviso.getString(aviso.getColumnIndexOrThrow("avi_fecha")));
        avisoOfflineCompare.avi_codigo = aviso.getString(aviso.getColumnIndexOrThrow("avi_codigo"));
        avisoOfflineCompare.avi_nempresa =aviso.getString(aviso.getColumnIndexOrThrow("avi_nempresa"));
        avisoOfflineCompare.avi_nedificio = aviso.getString(aviso.getColumnIndexOrThrow("avi_nedificio"));
        avisoOfflineCompare.avi_maquina = aviso.getString(aviso.getColumnIndexOrThrow("avi_maquina"));
        avisoOfflineCompare.avi_nmaquina =  aviso.getString(aviso.getColumnIndexOrThrow("avi_nmaquina"));
        avisoOfflineCompare.avi_serie = aviso.getString(aviso.getColumnIndexOrThrow("avi_serie"));
        avisoOfflineCompare.avi_fecha = fecha;
        avisoOfflineCompare.avi_averia =  aviso.getString(aviso.getColumnIndexOrThrow("avi_averia"));
        avisoOfflineCompare.avi_urgencia =  aviso.getString(aviso.getColumnIndexOrThrow("avi_urgencia"));
        avisoOfflineCompare.avi_situacion =  aviso.getString(aviso.getColumnIndexOrThrow("avi_situacion"));
        avisoOfflineCompare.avi_nequipo = "";
        avisoOfflineCompare.avi_poblacion =  aviso.getString(aviso.getColumnIndexOrThrow("avi_poblacion"));
        avisoOfflineCompare.avi_domicilio = aviso.getString(aviso.getColumnIndexOrThrow("avi_domicilio"));
        avisoOfflineCompare.avi_fechar = fechar;
        avisoOfflineCompare.avi_reparado = aviso.getString(aviso.getColumnIndexOrThrow("avi_reparado"));
        avisoOfflineCompare.avi_observaciones = aviso.getString(aviso.getColumnIndexOrThrow("avi_reparado"));
        avisoOfflineCompare.avi_email = aviso.getString(aviso.getColumnIndexOrThrow("avi_email"));
        avisoOfflineCompare.avi_operario = aviso.getString(aviso.getColumnIndexOrThrow("avi_operario"));
        avisoOfflineCompare.avi_tipo = aviso.getString(aviso.getColumnIndexOrThrow("avi_tipo"));
        avisoOfflineCompare.avi_estado = aviso.getString(aviso.getColumnIndexOrThrow("avi_estado"));
        avisoOfflineCompare.avi_fechap = aviso.getString(aviso.getColumnIndexOrThrow("avi_fechap"));
        avisoOfflineCompare.avi_maqcodigoint = aviso.getString(aviso.getColumnIndexOrThrow("avi_maqcodigoint"));
        avisoOfflineCompare.avi_direccion = aviso.getString(aviso.getColumnIndexOrThrow("avi_direccion"));
        avisoOfflineCompare.avi_telefono = aviso.getString(aviso.getColumnIndexOrThrow("avi_telefono"));

        AvisosCompare avisoCompare = new AvisosCompare();

            try {
                String fechaR = "";
                String fechaRConvertida = "";
                fechaR = empJSON.getString("avi_FechaR");
                // Empty or "null" text is cleared; convertirFecha then turns "" into "" after a
                // logged parse error.
                if(fechaR.equals("") || fechaR.equals("null")) {
                    fechaR = "";
                }
                fechaRConvertida = convertirFecha(fechaR);

                String finalizado = empJSON.getString("AVI_ESTADO");
                // REALIZADO is compared as FINALIZADO, the value the handlers store.
                if (finalizado.equals("REALIZADO"))
                    finalizado = "FINALIZADO";


                avisoCompare.avi_codigo = empJSON.getString("avi_Codigo");
                avisoCompare.avi_nempresa = empJSON.getString("avi_empresan");
                avisoCompare.avi_nedificio = empJSON.getString("avi_edificion");
                avisoCompare.avi_maquina = empJSON.getString("avi_Maquina");
                avisoCompare.avi_nmaquina = empJSON.getString("avi_maquinan");
                avisoCompare.avi_serie = empJSON.getString("avi_Serie");
                avisoCompare.avi_fecha = convertirFecha(empJSON.getString("avi_Fecha"));
                avisoCompare.avi_averia = empJSON.getString("avi_Averia");
                avisoCompare.avi_urgencia = empJSON.getString("avi_TipoUrgencia");
                avisoCompare.avi_situacion = empJSON.getString("avi_situacion");
                avisoCompare.avi_nequipo = "";
                avisoCompare.avi_poblacion = empJSON.getString("avi_Poblacion");
                avisoCompare.avi_domicilio = empJSON.getString("avi_Domicilio");
                avisoCompare.avi_fechar = fechaRConvertida;
                avisoCompare.avi_reparado = empJSON.getString("avi_Reparado");
                avisoCompare.avi_observaciones = empJSON.getString("avi_Reparado");
                avisoCompare.avi_email = empJSON.getString("avi_email");
                avisoCompare.avi_operario = empJSON.getString("avi_operario");
                avisoCompare.avi_tipo = empJSON.getString("avi_TipoTrabajo");
                avisoCompare.avi_estado = finalizado;
                avisoCompare.avi_fechap = empJSON.getString("avi_fechaplanificado");
                avisoCompare.avi_maqcodigoint = empJSON.getString("avi_maquinacodigoint");
                avisoCompare.avi_direccion = empJSON.getString("direccion");
                avisoCompare.avi_telefono = empJSON.getString("telefono");

            } catch (JSONException e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));

            }


            if (GetInfoService.differenceAvisos(avisoOfflineCompare, avisoCompare).size() > 0) {
                return true;
            }

        }
        catch (Exception e) {
        }
        return false;
    }


    /**
     * Same approach for a diario: dia_fecha and dia_fechar on both sides go through
     * convertirFecha, the state maps REALIZADO to FINALIZADO, and the result is true only when
     * differenceDiario lists a field. Any exception, such as an empty cursor, gives false.
     */
    private boolean compararDiario(Cursor diarioOffline,JSONObject empJSON ){
        String fechar = "";
        String fecha = "";
        try {
            Diario diarioOfflineCompare = new Diario();

            diarioOffline.moveToFirst();
            fecha = convertirFecha(diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_fecha")));
            fechar = convertirFecha(diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_fechar")));
                diarioOfflineCompare.dia_codigo = diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_codigo"));
                diarioOfflineCompare.dia_nempresa = diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_nempresa"));
                diarioOfflineCompare.dia_nedificio = diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_nedificio"));
                diarioOfflineCompare.dia_estructura = diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_estructura"));
                diarioOfflineCompare.dia_fecha = fecha;
                diarioOfflineCompare.dia_fechar = fechar;
                diarioOfflineCompare.dia_estado = diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_estado"));
                diarioOfflineCompare.dia_operario = diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_operario"));
                diarioOfflineCompare.dia_observaciones = diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_observaciones"));
                diarioOfflineCompare.dia_operacion = diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_operacion"));
                diarioOfflineCompare.dia_direccion = diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_direccion"));
                diarioOfflineCompare.dia_telefono = diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_telefono"));
                diarioOfflineCompare.dia_maquinan = diarioOffline.getString(diarioOffline.getColumnIndexOrThrow("dia_maquinan"));



                Diario diarioCompare = new Diario();

                try {
                    String fechaWeb = "";
                    String fecharWeb = "";
                    String fechaConvertida = "";
                    String fecharConvertida = "";
                    fechaWeb = empJSON.getString("dia_Fecha");
                    fecharWeb = empJSON.getString("dia_FechaR");
                    if(fecharWeb.equals("") || fecharWeb.equals("null")) {
                        fecharWeb = "";
                    }

                    fecharConvertida = convertirFecha(fecharWeb);
                    fechaConvertida = convertirFecha(fechaWeb);

                    // The stored row holds FINALIZADO for a server REALIZADO, so the message side
                    // is mapped the same way before comparing.
                    String estado = empJSON.getString("DIA_ESTADO");
                    String finalizado = estado;
                    if (estado.equals("REALIZADO"))
                        finalizado = "FINALIZADO";

                    diarioCompare.dia_codigo = empJSON.getString("dia_Codigo");
                    diarioCompare.dia_nempresa = empJSON.getString("dia_empresan");
                    diarioCompare.dia_nedificio = empJSON.getString("dia_edificion");
                    diarioCompare.dia_estructura = empJSON.getString("dia_estructura");
                    diarioCompare.dia_fecha = fechaConvertida;
                    diarioCompare.dia_fechar = fecharConvertida;
                    diarioCompare.dia_estado = finalizado;
                    diarioCompare.dia_operario = empJSON.getString("dia_Operario");
                    diarioCompare.dia_observaciones = empJSON.getString("dia_Observaciones");
                    diarioCompare.dia_operacion = empJSON.getString("dia_operacion");
                    diarioCompare.dia_direccion = empJSON.getString("direccion");
                    diarioCompare.dia_telefono = empJSON.getString("telefono");
                    diarioCompare.dia_maquinan = empJSON.getString("dia_maquinan");



                } catch (JSONException e) {
                    Log.e("Error: ", String.valueOf(e.getMessage()));

                }


                if (GetInfoService.differenceDiario(diarioOfflineCompare, diarioCompare).size() > 0) {
                    return true;
                }


        } catch (Exception e) {
        }
        return false;



    }





    /**
     * Parses text of the form yyyy-MM-dd HH:mm:ss and returns only the yyyy-MM-dd part. Any other
     * form, including "" and a day without a time, fails to parse, is logged and gives "". A null
     * argument throws NullPointerException, which is not caught here.
     */
    private String convertirFecha(String date){
        String fechaConvertida = "";
        try {
            System.out.println(date);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            java.text.DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date convertedDate = new Date();

            convertedDate = sdf.parse(date);
            System.out.println(date);
            fechaConvertida = sdf2.format(convertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return fechaConvertida;

    }

    /**
     * Case-insensitive comparison of 24 fields, returning the names of those that differ in the
     * order checked. If only avi_estado differs, the list is [avi_estado] and compararAvisos
     * returns true. Null handling is as in differenceDiario.
     */
    public static List<String> differenceAvisos(AvisosCompare avisoOffline, AvisosCompare aviso) {
        List<String> differenceList = new ArrayList<String>();
        if(!avisoOffline.avi_codigo.equalsIgnoreCase(aviso.avi_codigo))
            differenceList.add("avi_codigo");
        if(!avisoOffline.avi_nempresa.equalsIgnoreCase(aviso.avi_nempresa))
            differenceList.add("avi_nempresa");
        if(!avisoOffline.avi_nedificio.equalsIgnoreCase(aviso.avi_nedificio))
            differenceList.add("avi_nedificio");
        if(!avisoOffline.avi_maquina.equalsIgnoreCase(aviso.avi_maquina))
            differenceList.add("avi_maquina");
        if(!avisoOffline.avi_nmaquina.equalsIgnoreCase(aviso.avi_nmaquina))
            differenceList.add("avi_nmaquina");
        if(!avisoOffline.avi_serie.equalsIgnoreCase(aviso.avi_serie))
            differenceList.add("avi_serie");
        if(!avisoOffline.avi_fecha.equalsIgnoreCase(aviso.avi_fecha))
            differenceList.add("avi_fecha");
        if(!avisoOffline.avi_averia.equalsIgnoreCase(aviso.avi_averia))
            differenceList.add("avi_averia");
        if(!avisoOffline.avi_urgencia.equalsIgnoreCase(aviso.avi_urgencia))
            differenceList.add("avi_urgencia");
        if(!avisoOffline.avi_situacion.equalsIgnoreCase(aviso.avi_situacion))
            differenceList.add("avi_situacion");
        if(!avisoOffline.avi_nequipo.equalsIgnoreCase(aviso.avi_nequipo))
            differenceList.add("avi_nequipo");
        if(!avisoOffline.avi_poblacion.equalsIgnoreCase(aviso.avi_poblacion))
            differenceList.add("avi_poblacion");
        if(!avisoOffline.avi_domicilio.equalsIgnoreCase(aviso.avi_domicilio))
            differenceList.add("avi_domicilio");
        if(!avisoOffline.avi_fechar.equalsIgnoreCase(aviso.avi_fechar))
            differenceList.add("avi_fechar");
        if(!avisoOffline.avi_reparado.equalsIgnoreCase(aviso.avi_reparado))
            differenceList.add("avi_reparado");
        if(!avisoOffline.avi_observaciones.equalsIgnoreCase(aviso.avi_observaciones))
            differenceList.add("avi_observaciones");
        if(!avisoOffline.avi_email.equalsIgnoreCase(aviso.avi_email))
            differenceList.add("avi_email");
        if(!avisoOffline.avi_operario.equalsIgnoreCase(aviso.avi_operario))
            differenceList.add("avi_operario");
        if(!avisoOffline.avi_tipo.equalsIgnoreCase(aviso.avi_tipo))
            differenceList.add("avi_tipo");
        if(!avisoOffline.avi_estado.equalsIgnoreCase(aviso.avi_estado))
            differenceList.add("avi_estado");
        if(!avisoOffline.avi_fechap.equalsIgnoreCase(aviso.avi_fechap))
            differenceList.add("avi_fechap");
        if(!avisoOffline.avi_maqcodigoint.equalsIgnoreCase(aviso.avi_maqcodigoint))
        differenceList.add("avi_maqcodigoint");
        if(!avisoOffline.avi_direccion.equalsIgnoreCase(aviso.avi_direccion))
        differenceList.add("avi_direccion");
        if(!avisoOffline.avi_telefono.equalsIgnoreCase(aviso.avi_telefono))
        differenceList.add("avi_telefono");
        return differenceList;
    }


    /**
     * Loads the session table into StaticVars. Each row overwrites the same fields, so with
     * several rows the last wins; with none, operador stays empty and onConnect does nothing. A
     * null or empty per_gps becomes "0", info_cargada is copied only when not NULL, and logged is
     * set once a row is read. Errors are logged and swallowed.
     */
    private void checkOperador(){
        try {

            mySQLiteAdapter = new SQLiteAdapter(this);
            mySQLiteAdapter.openToWrite();

            Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from session;",null);
            if (c.moveToFirst()){
                do {
                    // Load the stored session into the static state
                   StaticVars.operador = c.getString(c.getColumnIndex("userid"));
                   StaticVars.empresa = c.getString(c.getColumnIndex("empresa"));
                   StaticVars.usermailid = c.getString(c.getColumnIndex("usermailid"));
                   StaticVars.pwd = c.getString(c.getColumnIndex("pwd"));
                   StaticVars.per_gps = c.getString(c.getColumnIndex("per_gps"));
                   StaticVars.per_Nombre = c.getString(c.getColumnIndex("username"));
                   StaticVars.per_calidad = c.getString(c.getColumnIndex("per_calidad"));
                   if (!c.isNull(c.getColumnIndex("info_cargada"))) StaticVars.info_cargada = c.getString(c.getColumnIndex("info_cargada"));
                    if(StaticVars.per_gps== null){
                        StaticVars.per_gps = "0";
                    }
                    if(StaticVars.per_gps.equals("")){
                        StaticVars.per_gps = "0";
                    }
                    StaticVars.logged = true;
                } while(c.moveToNext());
            }

        }catch (Exception e){
            Log.e("ERROR::::::CHECK OPERADOR::::",e.toString());
        }

    }

    /**
     * Closes the current database handle if open, then opens a new adapter, sets modificado to ""
     * on the rows where column ID equals valor and lowers enviando. ID goes into the SQL as given;
     * valor is bound as an argument.
     */
    public void setModificadoPorID(String tabla, String ID,String valor){
        try{
            if(mySQLiteAdapter.sqLiteDatabase.isOpen()){
                mySQLiteAdapter.sqLiteDatabase.close();
            }
        }catch (Exception e){
            Log.e("Error: ",e.toString());
        }

        try{

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            ContentValues contentValues = new ContentValues();
            contentValues.put("modificado", "");
            mySQLiteAdapter.sqLiteDatabase.update(tabla, contentValues,
                    ID + "=?", new String[]{String.valueOf(valor)});
            SQLiteAdapter.enviando = false;
        }catch (Exception e){
            Log.e("Error:::::::::::::::::: ",e.toString());
        }
    }

    /**
     * Processes a change sent by the server: stores, updates or deletes diario and avisos
     * records and their related rows, and stores conceptos as gastos or mano de obra.
     */
    private void onNewData(JSONObject response) {

        // Same guards as onNewNotification: nothing is done, and no flag changes, without a login
        // or during a send.
        if(!StaticVars.logged){
            return;
        }
        
		if(SQLiteAdapter.enviando){
			return;
		}

        SQLiteAdapter.recibiendo = true;
		StaticVars.existsFiles = false;

        try {

            String action = response.getString("action");
            idNotificacion = response.getString("idNotificacion");
            String doctype = response.getString("tabla");
            
            // procesando is raised only after the three header fields have been read.
            SQLiteAdapter.procesando=true;
            JSONObject values = response.getJSONObject("fields_values_olds");

            if(doctype.equals("diario")) {
            	
            	dia_Codigo = values.getString("dia_Codigo");
            	
            	mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            	mySQLiteAdapter.openToWrite();
            	// getRowCountWhere takes a raw WHERE text, so the code is escaped and quoted by
            	// sqlEscapeString; for code D'1 the clause becomes dim_diario='D''1'.
            	String diaCodigoSql = DatabaseUtils.sqlEscapeString(dia_Codigo);
            	diamedi = mySQLiteAdapter.getRowCountWhere("diamedi", "dim_diario="+ diaCodigoSql);
            	manoObra = mySQLiteAdapter.getRowCountWhere("mano_de_obra_preventivo", "cod_preventivo="+ diaCodigoSql);
    	        gastos = mySQLiteAdapter.getRowCountWhere("gastos_preventivo", "cod_preventivo="+ diaCodigoSql);
    	        archivos= mySQLiteAdapter.getRowCountWhere("firmas_preventivo", "cod_preventivo="+ diaCodigoSql);
    	        operaciones= mySQLiteAdapter.getRowCountWhere("opedia", "opd_diario="+ diaCodigoSql);
    	        // Closed after counting; each later step opens its own adapter.
    	        mySQLiteAdapter.close();
            	
    	        String diaEstado = values.getString("DIA_ESTADO");
    			
                // REALIZADO maps to FINALIZADO. This path has no ANULADO case, so an ANULADO
                // diario is stored like any other state.
                if(diaEstado.equals("REALIZADO"))
                    diaEstado = "FINALIZADO";

    			String diaFechaR = values.getString("dia_FechaR");
    			
    			if(diaFechaR.equals("") || diaFechaR.equals("null"))
    				diaFechaR = "";
        
                // VALIDADO: notifies if the diario is stored locally and deletes the diario row
                // only.
                if(diaEstado.equals("VALIDADO")) {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
	                    mySQLiteAdapter.openToWrite();
	                    String where = "SELECT * from diario Where dia_codigo=?;";
	                    Cursor resultCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(where, new String[]{dia_Codigo});
	                                        
	                    if (resultCursor.getCount() > 0) {
		                    //Notificacion 
		                    String MensajeNotificacion = "Preventivo N°: " + dia_Codigo + " Validado";
							createNotification(MensajeNotificacion);
						}
	                    
	                    mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});
	                    resultCursor.close();
	                    mySQLiteAdapter.close();
	                    
	                // add the data to the intent
                    Intent intent = new Intent(
                            "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");

                    broadcaster.sendBroadcast(intent);                    
                    SQLiteAdapter.recibiendo = false;
                    SQLiteAdapter.procesando = false;
                    return;
                } else {
                    
	                // insert: as in onNewNotification, the diario is added without an existence
	                // check and its children are reloaded.
	                if(action.equals("insert")) {	                		
	                	
		            	mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		            	mySQLiteAdapter.openToWrite();
		                
		                ContentValues contentValues = new ContentValues();
		                contentValues.put("dia_codigo", values.getString("dia_Codigo"));
		                contentValues.put("dia_nempresa", values.getString("dia_empresan"));
		                contentValues.put("dia_nedificio", values.getString("dia_edificion"));
						contentValues.put("dia_empresa", values.getString("dia_Empresa"));
						contentValues.put("dia_edificio", values.getString("dia_Edificio"));
						contentValues.put("dia_estructura", values.getString("dia_estructura"));
						contentValues.put("dia_fecha", values.getString("dia_Fecha"));
						contentValues.put("dia_fechar", diaFechaR);
		                contentValues.put("dia_estado", diaEstado);
		                // The operario column always gets the signed-in operator.
		                contentValues.put("dia_operario", StaticVars.operador);
		                contentValues.put("dia_observaciones", values.getString("dia_Observaciones"));
		                contentValues.put("dia_operacion", values.getString("dia_Operacion"));

						contentValues.put("dia_direccion", values.has("direccion") ? values.getString("direccion") : "");
						contentValues.put("dia_telefono", values.has("telefono") ? values.getString("telefono") : "");
						contentValues.put("dia_agrupacionDescripcion", values.has("dia_agrupacionDescripcion") ? values.getString("dia_agrupacionDescripcion") : "");
						contentValues.put("dia_nombrecliente", values.has("dia_nombrecliente") ? values.getString("dia_nombrecliente") : "");
						contentValues.put("dia_dnicliente", values.has("dia_dnicliente") ? values.getString("dia_dnicliente") : "");
						contentValues.put("dia_maquinan", values.has("dia_maquinan") ? values.getString("dia_maquinan").replaceAll("\n","") : "");
		                
        				// New rows are marked unseen unless FINALIZADO.
        				if(!diaEstado.equals("FINALIZADO"))
        					contentValues.put("dia_visto", "0");
        				
		                mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);
		                
		                mySQLiteAdapter.close();
		                
		                // GetDataAsyncTaskOperaciones, called after the diamedi, mano de obra and
		                // gastos helpers, writes through the adapter they left open, so this order
		                // has to stay.
		                GetDataAsyncTaskDiamediRefreshing(response.getJSONArray("equipos"));
		                
		                GetDataAsyncTaskManoObraDiario(response.getJSONArray("manoObra"));		                
		                
		                GetDataAsyncTaskGastosDiario(response.getJSONArray("gastos"));	
						GetDataAsyncTaskOperaciones(response.getJSONArray("operaciones"));
		                
		                getArchivosDiario(response.getJSONArray("archivos"));

		                getArchivosEquipos(response.getJSONArray("archivosEquipos"));

		                String MensajeNotificacion = "Nuevo Preventivo N°: " + values.getString("dia_Codigo");
		                createNotification(MensajeNotificacion);

		                SQLiteAdapter.NuevoPreventivo = true;
		                // add the data to the intent
	                    Intent intent = new Intent(
	                            "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
	                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
	
	                    broadcaster.sendBroadcast(intent);
	                } else {

		            	// Other actions: the diario is inserted if absent, otherwise updated when
		            	// compararDiario finds a difference.
		            	SQLiteAdapter.recibiendo=true;

				        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
				        mySQLiteAdapter.openToWrite();
		                
		                String where = "SELECT * from diario Where dia_codigo=?;";
		                Cursor resultCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(where, new String[]{values.getString("dia_Codigo")});
		                                    
		                if (resultCursor.getCount() == 0) {
		                    
			                ContentValues contentValues = new ContentValues();
			                contentValues.put("dia_codigo", values.getString("dia_Codigo"));
			                contentValues.put("dia_nempresa", values.getString("dia_empresan"));
			                contentValues.put("dia_nedificio", values.getString("dia_edificion"));
			                contentValues.put("dia_empresa", values.getString("dia_Empresa"));
			                contentValues.put("dia_edificio", values.getString("dia_Edificio"));
							contentValues.put("dia_estructura", values.getString("dia_estructura"));
			                contentValues.put("dia_fecha", values.getString("dia_Fecha"));
			                contentValues.put("dia_fechar", diaFechaR);
			                contentValues.put("dia_estado", diaEstado);
			                contentValues.put("dia_operario", StaticVars.operador);
			                contentValues.put("dia_observaciones", values.getString("dia_Observaciones"));
			                contentValues.put("dia_operacion", values.getString("dia_Operacion"));

							contentValues.put("dia_direccion", values.has("direccion") ? values.getString("direccion") : "");
							contentValues.put("dia_telefono", values.has("telefono") ? values.getString("telefono") : "");
							contentValues.put("dia_agrupacionDescripcion", values.has("dia_agrupacionDescripcion") ? values.getString("dia_agrupacionDescripcion") : "");
							contentValues.put("dia_nombrecliente", values.has("dia_nombrecliente") ? values.getString("dia_nombrecliente") : "");
							contentValues.put("dia_dnicliente", values.has("dia_dnicliente") ? values.getString("dia_dnicliente") : "");
							contentValues.put("dia_maquinan", values.has("dia_maquinan") ? values.getString("dia_maquinan").replaceAll("\n","") : "");
							
	        				if(!diaEstado.equals("FINALIZADO"))
	        					contentValues.put("dia_visto", "0");
	        				
			                mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);
			                
			                mySQLiteAdapter.close();
			                
			                GetDataAsyncTaskDiamediRefreshing(response.getJSONArray("equipos"));
			                
			                GetDataAsyncTaskManoObraDiario(response.getJSONArray("manoObra"));

			                GetDataAsyncTaskGastosDiario(response.getJSONArray("gastos"));

							GetDataAsyncTaskOperaciones(response.getJSONArray("operaciones"));
			                
			                getArchivosDiario(response.getJSONArray("archivos"));

			                getArchivosEquipos(response.getJSONArray("archivosEquipos"));

			                String MensajeNotificacion = "Nuevo Preventivo N°: " + values.getString("dia_Codigo");
			                createNotification(MensajeNotificacion);

			                SQLiteAdapter.NuevoPreventivo = true;
			                // add the data to the intent
		                    Intent intent = new Intent(
		                            "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
		                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
		
		                    broadcaster.sendBroadcast(intent);
	                    
	                    } else {
	                    	// the diario already exists: update it when it has changed
		                    if (compararDiario(resultCursor, values))
		                    {
		                    
			                    // The update leaves dia_estado, dia_observaciones and dia_visto as
			                    // stored locally and reloads no child rows.
			                    ContentValues contentValues = new ContentValues();		                    
			                    contentValues.put("dia_codigo", values.getString("dia_Codigo"));
				                contentValues.put("dia_nempresa", values.getString("dia_empresan"));
				                contentValues.put("dia_nedificio", values.getString("dia_edificion"));
				                contentValues.put("dia_empresa", values.getString("dia_Empresa"));
								contentValues.put("dia_edificio", values.getString("dia_Edificio"));
								contentValues.put("dia_estructura", values.getString("dia_estructura"));
								contentValues.put("dia_fecha", values.getString("dia_Fecha"));
								contentValues.put("dia_fechar", diaFechaR);
								contentValues.put("dia_operario", StaticVars.operador);
								contentValues.put("dia_operacion", values.getString("dia_Operacion"));

								contentValues.put("dia_direccion", values.has("direccion") ? values.getString("direccion") : "");
								contentValues.put("dia_telefono", values.has("telefono") ? values.getString("telefono") : "");
								contentValues.put("dia_agrupacionDescripcion", values.has("dia_agrupacionDescripcion") ? values.getString("dia_agrupacionDescripcion") : "");
								contentValues.put("dia_nombrecliente", values.has("dia_nombrecliente") ? values.getString("dia_nombrecliente") : "");
								contentValues.put("dia_dnicliente", values.has("dia_dnicliente") ? values.getString("dia_dnicliente") : "");
								contentValues.put("dia_maquinan", values.has("dia_maquinan") ? values.getString("dia_maquinan").replaceAll("\n","") : "");
								
		                        mySQLiteAdapter.sqLiteDatabase.update("diario", contentValues, "dia_codigo=?", new String[]{values.getString("dia_Codigo")});
	
		                        // below is the method to close our sqlite database.
		                        mySQLiteAdapter.close();
		                    }

	                        Intent intent = new Intent(
	                                "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
		                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
		
		                    broadcaster.sendBroadcast(intent);
	                    }
	                    // Runs after either branch; the branch may already have closed
	                    // mySQLiteAdapter.
	                    resultCursor.close();
	                    mySQLiteAdapter.close();
	                
	                }
	                
	                
	                // Lowers the flags after either diario path, insert or update.
	                SQLiteAdapter.recibiendo = false;
	                SQLiteAdapter.procesando = false;
	                
	            }
            
            } else if (doctype.equals("avisos")) {

            	// For an aviso, a code recorded by an AvisoEditar FINALIZADO acknowledgement is
            	// skipped once: its records are removed and nothing is stored or broadcast.
            	avi_Codigo = values.getString("avi_Codigo");

            	Boolean existeEnFinalizados = false;

				for (HashMap<String, String> map : SQLiteAdapter.offlineListCorrectivoFinalizado) {
					if (map.get("avi_codigo").equals(avi_Codigo)) {
						existeEnFinalizados = true;
					}
				}

				if (existeEnFinalizados) {
					Log.i("AVISO FINALIZADO NO SE GUARDA::::","avi_Codigo");
					try {
						// Backwards, so removals do not skip entries.
						for (int i = SQLiteAdapter.offlineListCorrectivoFinalizado.size()-1; i > -1; i--) {
							if (SQLiteAdapter.offlineListCorrectivoFinalizado.get(i).get("avi_codigo").equals(avi_Codigo)) {
								SQLiteAdapter.offlineListCorrectivoFinalizado.remove(i);
							}
						}
					} catch (Exception e) {
						Log.e("Error:::::::::::::::::: ", e.toString());
					}
					SQLiteAdapter.recibiendo = false;
					SQLiteAdapter.procesando = false;
					return;
				}
            	
            	mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            	mySQLiteAdapter.openToWrite();
            	// Escaped and quoted the same way as the diario code above.
            	String aviCodigoSql = DatabaseUtils.sqlEscapeString(avi_Codigo);
            	gastos = mySQLiteAdapter.getRowCountWhere("gastos_correctivo", "cod_correctivo="+ aviCodigoSql);
    	        archivos = mySQLiteAdapter.getRowCountWhere("firmas_correctivo", "cod_correctivo="+ aviCodigoSql);
    	        manoObra = mySQLiteAdapter.getRowCountWhere("mano_de_obra_correctivo", "cod_correctivo="+ aviCodigoSql);
    	        mySQLiteAdapter.close();

                String avisoEstado = values.getString("AVI_ESTADO");
                           
                // VALIDADO: notifies if present and deletes the avisos row; this path broadcasts
                // the "filter_string" action with key "key", not REQUEST_PROCESSED.
                if(avisoEstado.equals("VALIDADO")) {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
	                    mySQLiteAdapter.openToWrite();
	                    String where = "SELECT * from avisos Where avi_codigo=?;";
	                    Cursor resultCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(where, new String[]{avi_Codigo});
	                                        
	                    if (resultCursor.getCount() > 0) {
	                    	DOC = "Correctivo N°: " + avi_Codigo + " Validado";
		                    
		                    //Notificacion
		                    String MensajeNotificacion = "Correctivo N°: " + avi_Codigo + " Validado";
		                    createNotification(MensajeNotificacion);
	                    }
	                    
	                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});
	                    resultCursor.close();
	                    mySQLiteAdapter.close();
	                    
	                    // add the data to the intent
		                Intent intent = new Intent("filter_string");
						intent.putExtra("key", "My Data");
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	                    
	                    SQLiteAdapter.recibiendo = false;
	                    SQLiteAdapter.procesando = false;
	                    return;
                }
                	
                	// REALIZADO maps to FINALIZADO; there is no ANULADO case on this path either.
                	if(avisoEstado.equals("REALIZADO"))
                		avisoEstado = "FINALIZADO";
                	
	                String avisoFechaR = values.getString("avi_FechaR");
	                
        			if(avisoFechaR.equals("") || avisoFechaR.equals("null"))
        				avisoFechaR = "";
        			
                	 // insert: an aviso is stored only when no row exists. compararAvisos on that
                	 // empty cursor returns false, so its negation lets the insert go ahead.
                	 if(action.equals("insert")) {
                		 
                		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
     	                mySQLiteAdapter.openToWrite();
     	                
     	                String where = "SELECT * from avisos Where avi_Codigo=?;";
     	                Cursor resultCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(where, new String[]{values.getString("avi_Codigo")});
     	                                    
     	                if (resultCursor.getCount() == 0) {      		 
     		 
     		                 // the aviso does not exist yet: insert it with its related rows
                    		if(!compararAvisos(resultCursor, values))
                    		{ 	    			
                        		// Unlike the insert paths of onNewNotification, this insert sends
                        		// no notification and no time report.
                        		ContentValues contentValues = new ContentValues();
     	                        contentValues.put("avi_codigo", values.getString("avi_Codigo"));
     	                        contentValues.put("avi_nempresa", values.getString("avi_empresan"));
     	                        contentValues.put("avi_nedificio", values.getString("avi_edificion"));
     	                        contentValues.put("avi_nins", "");
     	                        contentValues.put("avi_nmaquina", values.getString("avi_maquinan"));
     	                        contentValues.put("avi_serie", values.getString("avi_Serie"));
     	                        contentValues.put("avi_fecha", values.getString("avi_Fecha"));
     	                        contentValues.put("avi_llmador", "");
     	                        contentValues.put("avi_averia", values.getString("avi_Averia"));
     	                        contentValues.put("avi_urgencia", values.getString("avi_TipoUrgencia"));
     	                        contentValues.put("avi_situacion", values.getString("avi_situacion"));
     	                        contentValues.put("avi_poblacion", values.getString("avi_Poblacion"));
     	                        contentValues.put("avi_domicilio", values.getString("avi_Domicilio"));
     	                        contentValues.put("avi_fechar", avisoFechaR);
     	                        contentValues.put("avi_reparado", values.getString("avi_Reparado"));
     	                        contentValues.put("avi_observaciones", values.getString("avi_Reparado"));
     	                        contentValues.put("avi_email", values.getString("avi_email"));
     	                        // On these paths avi_operario is always the signed-in operator.
     	                        contentValues.put("avi_operario", StaticVars.operador);
     	                        contentValues.put("avi_tipo", values.getString("avi_TipoTrabajo"));
     	                        contentValues.put("avi_estado", avisoEstado);
     	                        contentValues.put("avi_fechap", values.getString("avi_fechaplanificado"));
     	                        contentValues.put("avi_maqcodigoint", values.getString("avi_maquinacodigoint"));
     	                        contentValues.put("avi_nestructura", values.getString("avi_estructura"));
     	                        
     	                        
    	                        contentValues.put("avi_tipo_correctivo", values.getString("avi_tipo_correctivo"));
    	                        contentValues.put("avi_tipo_ot", values.getString("avi_tipo_ot"));
    	                        contentValues.put("avi_auditoria", values.getString("avi_auditoria"));
    	                        contentValues.put("avi_categoria", values.getString("avi_categoria"));
    	                        contentValues.put("avi_subtipoot", values.getString("avi_subtipoot"));
    	                        contentValues.put("avi_descripcion", values.getString("avi_descripcion"));
    	                        contentValues.put("avi_detector", values.getString("avi_detector"));
    	                        contentValues.put("avi_departamento", values.getString("avi_departamento"));
    	                        contentValues.put("avi_responsable", values.getString("avi_responsable"));
    	                        contentValues.put("avi_coordinador", values.getString("avi_coordinador"));
    	                        contentValues.put("avi_prioridad", values.getString("avi_prioridad"));
    	                        contentValues.put("avi_fecha_planificacion", values.getString("avi_fecha_planificacion"));
    	                        contentValues.put("avi_nro_ot", values.getString("avi_nro_ot"));
     	                        
     	                        contentValues.put("avi_tiempo", values.getString("avi_tiempo"));
    	        				// avi_visto is set to "0" here even for a FINALIZADO aviso, which
    	        				// is stored as well.
    	        				contentValues.put("avi_visto", "0");
    	        				contentValues.put("avi_comp_limpieza", values.getString("avi_comp_limpieza"));
    	                        
	    	                        try {
	    	                        	contentValues.put("avi_altura", values.getString("avi_altura"));
	    	                        }catch(Exception e){}
	    	                        try {
	    	                        	contentValues.put("avi_caliente", values.getString("avi_caliente"));
	    	                        }catch(Exception e){}
	    	                        try {
	    	                        	contentValues.put("avi_frio", values.getString("avi_frio"));
	    	                        }catch(Exception e){}
	    	                        try {
	    	                        	contentValues.put("avi_electrico", values.getString("avi_electrico"));
	    	                        }catch(Exception e){}
	    	                        
	    	                        contentValues.put("avi_motivo_reapertura", values.getString("avi_motivo_reapertura"));

                                    String avi_despachador = values.has("avi_despachador") ? values.getString("avi_despachador") : "";
                                    // avi_leido defaults to "0" when absent.
                                    String avi_leido = values.has("avi_leido") ? values.getString("avi_leido") : "0";

									contentValues.put("avi_despachador", avi_despachador);
									contentValues.put("avi_leido", avi_leido);
    	                        
    	                        mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);
    	                                                        
    	                        GetDataAsyncTaskManoObra(response.getJSONArray("manoObra"));
    	                        
    	                        GetDataAsyncTaskGastos(response.getJSONArray("gastos"));
    	                        
    	                        
    	                        getArchivos(response.getJSONArray("archivos")); 	                                                             				
     		 
                            } 
     	                }
	                        // The cursor is closed and REQUEST_PROCESSED sent whether or not a row
	                        // was inserted.
	                        resultCursor.close();
	                        mySQLiteAdapter.close();

	                        Intent intent = new Intent(
	                                "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
		                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
		
		                    broadcaster.sendBroadcast(intent);
		
		                    SQLiteAdapter.recibiendo = false;
		                    SQLiteAdapter.procesando = false;
		                    return; 
		            	} else {

                            // Other actions: insert when absent, without a notification, otherwise
                            // update when compararAvisos finds a difference.
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String where = "SELECT * from avisos Where avi_Codigo=?;";
                            Cursor resultCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(where, new String[]{values.getString("avi_Codigo")});

                            if (resultCursor.getCount() == 0) {
                                // Closed here because this path returns before the shared close
                                // below.
                                resultCursor.close();

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("avi_codigo", values.getString("avi_Codigo"));
                                contentValues.put("avi_nempresa", values.getString("avi_empresan"));
                                contentValues.put("avi_nedificio", values.getString("avi_edificion"));
                                contentValues.put("avi_nins", "");
                                contentValues.put("avi_nmaquina", values.getString("avi_maquinan"));
                                contentValues.put("avi_serie", values.getString("avi_Serie"));
                                contentValues.put("avi_fecha", values.getString("avi_Fecha"));
                                contentValues.put("avi_llmador", "");
                                contentValues.put("avi_averia", values.getString("avi_Averia"));
                                contentValues.put("avi_urgencia", values.getString("avi_TipoUrgencia"));
                                contentValues.put("avi_situacion", values.getString("avi_situacion"));
                                contentValues.put("avi_poblacion", values.getString("avi_Poblacion"));
                                contentValues.put("avi_domicilio", values.getString("avi_Domicilio"));
                                contentValues.put("avi_fechar", avisoFechaR);
                                contentValues.put("avi_reparado", values.getString("avi_Reparado"));
                                contentValues.put("avi_observaciones", values.getString("avi_Reparado"));
                                contentValues.put("avi_email", values.getString("avi_email"));
                                contentValues.put("avi_operario", StaticVars.operador);
                                contentValues.put("avi_tipo", values.getString("avi_TipoTrabajo"));
                                contentValues.put("avi_estado", avisoEstado);
                                contentValues.put("avi_fechap", values.getString("avi_fechaplanificado"));
                                contentValues.put("avi_maqcodigoint", values.getString("avi_maquinacodigoint"));
                                contentValues.put("avi_nestructura", values.getString("avi_estructura"));


                                contentValues.put("avi_tipo_correctivo", values.getString("avi_tipo_correctivo"));
                                contentValues.put("avi_tipo_ot", values.getString("avi_tipo_ot"));
                                contentValues.put("avi_auditoria", values.getString("avi_auditoria"));
                                contentValues.put("avi_categoria", values.getString("avi_categoria"));
                                contentValues.put("avi_subtipoot", values.getString("avi_subtipoot"));
                                contentValues.put("avi_descripcion", values.getString("avi_descripcion"));
                                contentValues.put("avi_detector", values.getString("avi_detector"));
                                contentValues.put("avi_departamento", values.getString("avi_departamento"));
                                contentValues.put("avi_responsable", values.getString("avi_responsable"));
                                contentValues.put("avi_coordinador", values.getString("avi_coordinador"));
                                contentValues.put("avi_prioridad", values.getString("avi_prioridad"));
                                contentValues.put("avi_fecha_planificacion", values.getString("avi_fecha_planificacion"));
                                contentValues.put("avi_nro_ot", values.getString("avi_nro_ot"));

                                contentValues.put("avi_tiempo", values.getString("avi_tiempo"));
                                contentValues.put("avi_visto", "0");
                                contentValues.put("avi_comp_limpieza", values.getString("avi_comp_limpieza"));

                                try {
                                    contentValues.put("avi_altura", values.getString("avi_altura"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_caliente", values.getString("avi_caliente"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_frio", values.getString("avi_frio"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_electrico", values.getString("avi_electrico"));
                                } catch (Exception e) {
                                }

                                contentValues.put("avi_motivo_reapertura", values.getString("avi_motivo_reapertura"));

                                String avi_despachador = values.has("avi_despachador") ? values.getString("avi_despachador") : "";
                                String avi_leido = values.has("avi_leido") ? values.getString("avi_leido") : "0";

                                contentValues.put("avi_despachador", avi_despachador);
                                contentValues.put("avi_leido", avi_leido);

                                mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);

                                GetDataAsyncTaskManoObra(response.getJSONArray("manoObra"));

                                GetDataAsyncTaskGastos(response.getJSONArray("gastos"));

                                getArchivos(response.getJSONArray("archivos"));

                                Intent intent = new Intent(
                                        "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                                intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");

                                broadcaster.sendBroadcast(intent);

                                SQLiteAdapter.recibiendo = false;
                                SQLiteAdapter.procesando = false;
                                return;
                            }

                            // A new adapter is opened while resultCursor still comes from the
                            // previous one; compararAvisos reads that cursor and the update goes
                            // through the new handle.
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // the aviso already exists: update it when it has changed
                            if (compararAvisos(resultCursor, values))
                            {

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("avi_codigo", values.getString("avi_Codigo"));
                                contentValues.put("avi_nempresa", values.getString("avi_empresan"));
                                contentValues.put("avi_nedificio", values.getString("avi_edificion"));
                                contentValues.put("avi_nins", "");
                                contentValues.put("avi_nmaquina", values.getString("avi_maquinan"));
                                contentValues.put("avi_serie", values.getString("avi_Serie"));
                                contentValues.put("avi_fecha", values.getString("avi_Fecha"));
                                contentValues.put("avi_llmador", "");
                                contentValues.put("avi_averia", values.getString("avi_Averia"));
                                contentValues.put("avi_urgencia", values.getString("avi_TipoUrgencia"));
                                contentValues.put("avi_situacion", values.getString("avi_situacion"));
                                contentValues.put("avi_poblacion", values.getString("avi_Poblacion"));
                                contentValues.put("avi_domicilio", values.getString("avi_Domicilio"));
                                contentValues.put("avi_fechar", avisoFechaR);
                                contentValues.put("avi_reparado", values.getString("avi_Reparado"));
                                contentValues.put("avi_observaciones", values.getString("avi_Reparado"));
                                contentValues.put("avi_email", values.getString("avi_email"));
                                contentValues.put("avi_operario", StaticVars.operador);
                                contentValues.put("avi_tipo", values.getString("avi_TipoTrabajo"));
                                contentValues.put("avi_estado", avisoEstado);
                                contentValues.put("avi_fechap", values.getString("avi_fechaplanificado"));
                                contentValues.put("avi_maqcodigoint", values.getString("avi_maquinacodigoint"));
                                contentValues.put("avi_nestructura", values.getString("avi_estructura"));


                                contentValues.put("avi_tipo_correctivo", values.getString("avi_tipo_correctivo"));
                                contentValues.put("avi_tipo_ot", values.getString("avi_tipo_ot"));
                                contentValues.put("avi_auditoria", values.getString("avi_auditoria"));
                                contentValues.put("avi_categoria", values.getString("avi_categoria"));
                                contentValues.put("avi_subtipoot", values.getString("avi_subtipoot"));
                                contentValues.put("avi_descripcion", values.getString("avi_descripcion"));
                                contentValues.put("avi_detector", values.getString("avi_detector"));
                                contentValues.put("avi_departamento", values.getString("avi_departamento"));
                                contentValues.put("avi_responsable", values.getString("avi_responsable"));
                                contentValues.put("avi_coordinador", values.getString("avi_coordinador"));
                                contentValues.put("avi_prioridad", values.getString("avi_prioridad"));
                                contentValues.put("avi_fecha_planificacion", values.getString("avi_fecha_planificacion"));
                                contentValues.put("avi_nro_ot", values.getString("avi_nro_ot"));

                                contentValues.put("avi_tiempo", values.getString("avi_tiempo"));
                                // avi_visto goes back to "0" on every detected change, marking the
                                // aviso unseen again.
                                contentValues.put("avi_visto", "0");
                                contentValues.put("avi_comp_limpieza", values.getString("avi_comp_limpieza"));

                                try {
                                    contentValues.put("avi_altura", values.getString("avi_altura"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_caliente", values.getString("avi_caliente"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_frio", values.getString("avi_frio"));
                                } catch (Exception e) {
                                }
                                try {
                                    contentValues.put("avi_electrico", values.getString("avi_electrico"));
                                } catch (Exception e) {
                                }

                                contentValues.put("avi_motivo_reapertura", values.getString("avi_motivo_reapertura"));

                                String avi_despachador = values.has("avi_despachador") ? values.getString("avi_despachador") : "";
                                String avi_leido = values.has("avi_leido") ? values.getString("avi_leido") : "0";

                                contentValues.put("avi_leido", avi_leido);
                                contentValues.put("avi_despachador", avi_despachador);

                                mySQLiteAdapter.sqLiteDatabase.update("avisos", contentValues, "avi_codigo=?", new String[]{values.getString("avi_Codigo")});
                            }
                            resultCursor.close();
                            mySQLiteAdapter.close();

                            Intent intent = new Intent(
                                    "com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");

                            broadcaster.sendBroadcast(intent);

                            SQLiteAdapter.recibiendo = false;
                            SQLiteAdapter.procesando = false;
                            return;
                        } 
                    
                } else if (doctype.equals("conceptos")) {
                    // Same as conceptos in onNewNotification, except that mano de obra rows also
                    // keep par_codint as idremoto.
                    SQLiteAdapter.recibiendo = true;
                    JSONObject dataValues = response.getJSONObject("fields_values");
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    ContentValues contentValues = new ContentValues();
                    
                    String par_tipo      = dataValues.getString("par_tipo");
                    String cod_correctivo = values.getString("avi_codigo");
                    String operador = values.getString("avi_operario");
                    
                    //GASTOS
                    if(par_tipo.equals("GA")){
                    	
                        contentValues = new ContentValues();
                                                
                        String material = dataValues.getString("par_texto");
                        String precio   = dataValues.getString("par_precioUnidad");
                        String unidades = dataValues.getString("par_unidades");
                                                
                        contentValues.put("material", material);
                        contentValues.put("precio", precio);
                        contentValues.put("unidades", unidades);
                    							                      		 
                    	contentValues.put("cod_correctivo", cod_correctivo);
    	                contentValues.put("operador", operador);
    	                                    
                        mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, contentValues);                                     
                    }

                    //MANO DE OBRA
                    if(par_tipo.equals("MO")){
                        contentValues = new ContentValues();
                        String usuario = dataValues.getString("par_Empleado");
                        String fecha   = dataValues.getString("par_Fecha");

                        //Convertir horas y minutos a dos digitos
                        String hh_desde =  SQLiteAdapter.agregarCeros(dataValues.getString("par_HH_Desde"), 2);
                        String mm_desde =  SQLiteAdapter.agregarCeros(dataValues.getString("par_MM_Desde"), 2);
                        String hh_hasta =  SQLiteAdapter.agregarCeros(dataValues.getString("par_HH_Hasta"), 2);
                        String mm_hasta =  SQLiteAdapter.agregarCeros(dataValues.getString("par_MM_Hasta"), 2);

                        String desde = hh_desde + ":" + mm_desde;
                        String hasta = hh_hasta + ":" + mm_hasta;


                        contentValues.put("usuario", usuario);
                        contentValues.put("fecha", fecha);
                        contentValues.put("desde", desde);
                        contentValues.put("hasta", hasta);

	                   	contentValues.put("cod_correctivo", cod_correctivo);
    	                contentValues.put("operador", operador);
    	                
    	                contentValues.put("idremoto", dataValues.getString("par_codint"));
                        
                        mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, contentValues);
                    }
                    // No broadcast; the flags are lowered after the try.
                    mySQLiteAdapter.close();
                }
        } catch (JSONException e) {
            // A missing field lowers both flags and returns.
            SQLiteAdapter.recibiendo = false;
            SQLiteAdapter.procesando = false;
            Log.e("Error: ", String.valueOf(e.getMessage()));
            return;
        }
        
        // Reached by the diario insert and update paths, conceptos and unknown tables; the avisos
        // and VALIDADO paths return earlier.
        SQLiteAdapter.recibiendo = false;
        SQLiteAdapter.procesando = false;
    }

    /**
     * Replaces the mano_de_obra_correctivo rows of avi_Codigo with the array's elements, but only
     * when manoObra is 0; otherwise the local rows are kept. It runs synchronously on the caller's
     * thread.
     */
    private void GetDataAsyncTaskManoObra(JSONArray _JSONArray){

        try {

            if (manoObra == 0) {
                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();

                int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{String.valueOf(this.avi_Codigo)});

                try {
                    for (int i = 0; i < _JSONArray.length(); i++) {
                        JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        this.mySQLiteAdapter.openToWrite();

                        String fecha = _JSONObject.getString("par_Fecha");

                        // A $date value becomes the local day as dd-MM-yyyy; other text is stored
                        // unchanged.
                        if(fecha.indexOf("$date")>0){
                            JSONObject fechajson = new JSONObject(fecha);
                            String dateString = fechajson.getString("$date");
                            Date date = getDate(Long.valueOf(dateString));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            DateFormat dateFormat = new DateFormat();
                            fecha = dateFormat.format("dd-MM-yyyy", date).toString();
                        }

                        ContentValues values2 = new ContentValues();
                        values2.put("idremoto", _JSONObject.getString("par_codint"));
                        values2.put("usuario", _JSONObject.getString("par_Empleado"));
                        values2.put("fecha", fecha);

                        // Hour and minute parts are padded through agregarCeros and joined with a
                        // colon into desde and hasta.
                        String hhDesde = _JSONObject.getString("par_HH_Desde");
                        hhDesde = SQLiteAdapter.agregarCeros(hhDesde, 2);
                        String mmDesde = _JSONObject.getString("par_MM_Desde");
                        mmDesde = SQLiteAdapter.agregarCeros(mmDesde, 2);

                        String hhHasta = _JSONObject.getString("par_HH_Hasta");
                        hhHasta = SQLiteAdapter.agregarCeros(hhHasta, 2);
                        String mmHasta = _JSONObject.getString("par_MM_Hasta");
                        mmHasta = SQLiteAdapter.agregarCeros(mmHasta, 2);

                        String desde = hhDesde + ":" + mmDesde;
                        String hasta = hhHasta + ":" + mmHasta;
                        values2.put("desde", desde);
                        values2.put("hasta", hasta);
                        values2.put("cod_correctivo", this.avi_Codigo);
                        values2.put("operador", StaticVars.operador);
                        values2.put("idremoto", _JSONObject.getString("par_codint"));

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, values2);

                    }
                }catch (Exception ex){
                    // A bad element stops the loop; rows inserted before it stay.
                    Log.e("ERROR::::::::", ex.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the gastos_correctivo rows of avi_Codigo with the array's elements only when gastos
     * is 0.
     */
    private void GetDataAsyncTaskGastos(JSONArray _JSONArray){

        try {

            if (gastos == 0) {
                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();

                int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{String.valueOf(this.avi_Codigo)});

                try {
                    for (int i = 0; i < _JSONArray.length(); i++) {
                        JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        this.mySQLiteAdapter.openToWrite();

                        ContentValues values2 = new ContentValues();
                        String texto = _JSONObject.getString("par_texto");
                        String precio = _JSONObject.getString("par_precioUnidad");
                        String unidades = _JSONObject.getString("par_unidades");
                        values2.put("material", texto);
                        values2.put("precio", precio);
                        values2.put("unidades", unidades);
                        values2.put("cod_correctivo", this.avi_Codigo);
                        values2.put("operador", StaticVars.operador);
                        values2.put("idremoto", _JSONObject.getString("par_codint"));

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, values2);

                    }
                }catch (Exception ex){
                    Log.e("ERROR::::::::", ex.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always replaces the archivo_correctivo and firmas_correctivo rows of avi_Codigo, whatever
     * the archivos count. Elements of tipo "firma" go to firmas_correctivo, the rest to
     * archivo_correctivo. Each row stores the element's own cod_correctivo rather than avi_Codigo.
     */
    private void getArchivos(JSONArray _JSONArray) {
        try {
            this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            this.mySQLiteAdapter.openToWrite();

            int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", "cod_correctivo=?", new String[]{String.valueOf(this.avi_Codigo)});
            int borrado2 = this.mySQLiteAdapter.sqLiteDatabase.delete("firmas_correctivo", "cod_correctivo=?", new String[]{String.valueOf(this.avi_Codigo)});

            for (int i = 0; i < _JSONArray.length(); i++) {

                JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                ContentValues values = new ContentValues();

                String tipo = _JSONObject.getString("tipo");

                if (tipo.equals("firma")) {
                    this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    this.mySQLiteAdapter.openToWrite();
                    ContentValues values2 = new ContentValues();
                    values2.put("archivo", _JSONObject.getString("archivo"));
                    // The stored path is rutaDisco + "/DorlaTo/" + src. For example, src
                    // "a/b.jpg" gives rutaDisco + "/DorlaTo/a/b.jpg".
                    values2.put("src", (StaticVars.rutaDisco + "/DorlaTo/" + _JSONObject.getString("src")));
                    values2.put("cod_correctivo", _JSONObject.getString("cod_correctivo"));
                    values2.put("operador", StaticVars.operador);

                    long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("firmas_correctivo", null, values2);
                }else {
                    String nombre = _JSONObject.getString("archivo");

                    // indexOf <= 0 keeps names without FIRMA or starting with it: "FIRMA_1.png"
                    // gives 0 and is stored, "A_FIRMA.png" gives 2 and is skipped.
                    if(nombre.indexOf("FIRMA")<=0){
                        this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        this.mySQLiteAdapter.openToWrite();
                        ContentValues values2 = new ContentValues();
                        values2.put("archivo", _JSONObject.getString("archivo"));
                        values2.put("src", (StaticVars.rutaDisco + "/DorlaTo/" + _JSONObject.getString("src")));
                        values2.put("cod_correctivo", _JSONObject.getString("cod_correctivo"));
                        values2.put("operador", StaticVars.operador);

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("archivo_correctivo", null, values2);

                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //************PREVENTIVO**********************
    private void GetDataAsyncTaskManoObraDiario(JSONArray _JSONArray){

        // Preventivo version, keyed on dia_Codigo and cod_preventivo; it reloads only when
        // manoObra is 0.
        try {

            if (manoObra == 0) {
                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();

                int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});

                try {
                    for (int i = 0; i < _JSONArray.length(); i++) {
                        JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        this.mySQLiteAdapter.openToWrite();

                        String fecha = _JSONObject.getString("par_Fecha");

                        // A $date value becomes the local day as dd-MM-yyyy; other text is stored
                        // unchanged.
                        if(fecha.indexOf("$date")>0){
                            JSONObject fechajson = new JSONObject(fecha);
                            String dateString = fechajson.getString("$date");
                            Date date = getDate(Long.valueOf(dateString));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            DateFormat dateFormat = new DateFormat();
                            fecha = dateFormat.format("dd-MM-yyyy", date).toString();
                        }

                        ContentValues values2 = new ContentValues();
                        values2.put("idremoto", _JSONObject.getString("par_codint"));
                        values2.put("usuario", _JSONObject.getString("par_Empleado"));
                        values2.put("fecha", fecha);

                        String hhDesde = _JSONObject.getString("par_HH_Desde");
                        hhDesde = SQLiteAdapter.agregarCeros(hhDesde, 2);
                        String mmDesde = _JSONObject.getString("par_MM_Desde");
                        mmDesde = SQLiteAdapter.agregarCeros(mmDesde, 2);

                        String hhHasta = _JSONObject.getString("par_HH_Hasta");
                        hhHasta = SQLiteAdapter.agregarCeros(hhHasta, 2);
                        String mmHasta = _JSONObject.getString("par_MM_Hasta");
                        mmHasta = SQLiteAdapter.agregarCeros(mmHasta, 2);

                        String desde = hhDesde + ":" + mmDesde;
                        String hasta = hhHasta + ":" + mmHasta;
                        values2.put("desde", desde);
                        values2.put("hasta", hasta);
                        values2.put("cod_preventivo", this.dia_Codigo);
                        values2.put("operador", StaticVars.operador);

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_preventivo", null, values2);

                    }
                }catch (Exception ex){
                    Log.e("ERROR::::::::", ex.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the revisado value saved for this equipo and diario in SQLiteAdapter._objDiamedi, or
     * "" when there is none.
     */
    private String existsResultado(String equipo, String diario){

        for(int i=0;i<SQLiteAdapter._objDiamedi.size();i++){
            if(SQLiteAdapter._objDiamedi.get(i).equipo.equals(equipo)
                    && SQLiteAdapter._objDiamedi.get(i).dim_diario.equals(diario)){
                return SQLiteAdapter._objDiamedi.get(i).revisado;
            }
        }

        return "";
    }

    /**
     * Returns the saved comment for this equipo and diario, or "" when there is none.
     */
    private String existsComentario(String equipo, String diario){

        for(int i=0;i<SQLiteAdapter._objDiamedi.size();i++){
            if(SQLiteAdapter._objDiamedi.get(i).equipo.equals(equipo)
                    && SQLiteAdapter._objDiamedi.get(i).dim_diario.equals(diario)){
                return SQLiteAdapter._objDiamedi.get(i).dim_comentarios;
            }
        }

        return "";
    }

    /**
     * Rebuilds the diamedi and equipos_preventivo rows of dia_Codigo from the array, whatever the
     * counts. When diamedi > 0 it first saves the local rows in SQLiteAdapter._objDiamedi, so
     * local revisado values and comments survive the delete.
     */
    private void GetDataAsyncTaskDiamediRefreshing(JSONArray _JSONArray){

        try {

            // Reset on every call, so lookups never see equipos saved for another diario.
            SQLiteAdapter._objDiamedi = new ArrayList<>();

            if (diamedi > 0) {

                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();
                String query="SELECT * from diamedi where dim_diario=?;";
                Cursor c=this.mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(this.dia_Codigo)});
                if(c.moveToFirst()){
                    do{
                        String equipo = c.getString(c.getColumnIndex("dim_codmaq"));
                        String nombre = c.getString(c.getColumnIndex("dim_nombre"));
                        String situacion = c.getString(c.getColumnIndex("dim_situacion"));
                        String revisado = c.getString(c.getColumnIndex("dim_revisado"));
                        String ubicacion = c.getString(c.getColumnIndex("dim_numero"));
                        String comentarios = c.getString(c.getColumnIndex("dim_comentarios"));
                        String gama = c.getString(c.getColumnIndex("ope_gama"));
                        SQLiteAdapter._objDiamedi.add(new Diamedi(equipo,nombre,situacion,revisado,ubicacion,this.dia_Codigo, comentarios, gama));

                    }while (c.moveToNext());
                }
            }

            this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            this.mySQLiteAdapter.openToWrite();

            int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("diamedi", "dim_diario=?", new String[]{String.valueOf(this.dia_Codigo)});
            int borrado2 = this.mySQLiteAdapter.sqLiteDatabase.delete("equipos_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});

            for (int i = 0; i < _JSONArray.length(); i++) {
                JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                String revisado;

                // A server "1" always wins. Otherwise, when local rows existed, the saved value is
                // used: a local "1" over a server "0", or "" if that equipo was not saved; with no
                // local rows the server value is kept.
                if(_JSONObject.getString("dim_revisado").equals("1")){
                    revisado = _JSONObject.getString("dim_revisado");
                }else{
                    if(diamedi>0){
                        revisado = this.existsResultado(_JSONObject.getString("dim_codmaq"), this.dia_Codigo);
                    }else{
                        revisado = _JSONObject.getString("dim_revisado");
                    }
                }

                // A non-empty local comment wins over the server's.
                String comentarios = this.existsComentario(_JSONObject.getString("dim_codmaq"), this.dia_Codigo);
                if(comentarios.equals("")){
                    comentarios = _JSONObject.getString("dim_comentarios");
                }

                // The revisado timestamp is the device's current time, not a value from the
                // server.
                String fecha_revisado= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                values.put("dim_diario", _JSONObject.getString("dim_diario"));
                values.put("dim_codmaq", _JSONObject.getString("dim_codmaq"));
                values.put("dim_nombre", _JSONObject.getString("dim_nombre"));
                values.put("dim_situacion", _JSONObject.getString("dim_situacion"));
                values.put("dim_numero", _JSONObject.getString("dim_numero"));
                values.put("ope_gama", _JSONObject.getString("ope_gama"));
                values.put("dim_comentarios", comentarios);
                values.put("dim_fecha_revisado", fecha_revisado);
                values.put("dim_revisado", revisado);

                long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("diamedi", null, values);

                String revisadoN;

                // equipos_preventivo stores "true" for "1" and "false" for anything else, ""
                // included.
                if(revisado.equals("1")) revisadoN="true";
                else revisadoN="false";

                ContentValues values2 = new ContentValues();
                values2.put("equipo", _JSONObject.getString("dim_codmaq"));
                values2.put("nequipo", _JSONObject.getString("dim_nombre"));
                values2.put("situacion", _JSONObject.getString("dim_situacion"));
                values2.put("revisado", revisadoN);
                values2.put("cod_preventivo", _JSONObject.getString("dim_diario"));
                values2.put("operador", StaticVars.operador);
                values2.put("ope_gama", _JSONObject.getString("ope_gama"));

                long _id2 = this.mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, values2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the gastos_preventivo rows of dia_Codigo with the array's elements only when gastos
     * is 0.
     */
    private void GetDataAsyncTaskGastosDiario(JSONArray _JSONArray){

        try {

            if (gastos == 0) {
                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();

                int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});

                try {
                    for (int i = 0; i < _JSONArray.length(); i++) {
                        JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        this.mySQLiteAdapter.openToWrite();

                        ContentValues values2 = new ContentValues();
                        String texto = _JSONObject.getString("par_texto");
                        String precio = _JSONObject.getString("par_precioUnidad");
                        String unidades = _JSONObject.getString("par_unidades");
                        values2.put("material", texto);
                        values2.put("precio", precio);
                        values2.put("unidades", unidades);
                        values2.put("cod_preventivo", this.dia_Codigo);
                        values2.put("operador", StaticVars.operador);
                        values2.put("idremoto", _JSONObject.getString("par_codint"));

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo", null, values2);

                    }
                }catch (Exception ex){
                    Log.e("ERROR::::::::", ex.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetDataAsyncTaskOperaciones(JSONArray _JSONArray){
        // Replaces the opedia and operaciones_preventivo rows of dia_Codigo when operaciones is 0.
        // It opens no adapter and uses this.mySQLiteAdapter as the caller's previous steps left
        // it, so an open handle must be in place; otherwise the delete throws, which is logged.
        if (operaciones == 0) {
            try {
                String seleccion = "opd_diario=? ";
                int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("opedia", seleccion, new String[]{String.valueOf(this.dia_Codigo)});
                int borrado2 = this.mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});

                for (int i = 0; i < _JSONArray.length(); i++) {
                    JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                    ContentValues values = new ContentValues();

                    // Rows are keyed on each element's opd_preventivo, while the deletes above
                    // used dia_Codigo.
                    values.put("opd_diario", _JSONObject.getString("opd_preventivo"));
                    values.put("opd_codmaquina", _JSONObject.getString("opd_codmaq"));
                    values.put("opd_operacion", _JSONObject.getString("opd_operacion"));
                    values.put("ope_gama", _JSONObject.getString("ope_gama"));
                    String resultado = _JSONObject.getString("opd_resultado");
                    // The text "null", which getString gives for a JSON null, is stored as "".
                    if (resultado.equals("null")) {
                        resultado = "";
                    }
                    values.put("opd_resultado", resultado);
                    String resultadoN = _JSONObject.getString("opd_resultadoN");
                    if (resultadoN.equals("null")) {
                        resultadoN = "";
                    }
                    values.put("opd_resultadon", resultadoN);

                    long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, values);


                    ContentValues values2 = new ContentValues();
                    String noperacion = _JSONObject.getString("ope_descripcion");
                    values2.put("operacion", _JSONObject.getString("opd_operacion"));
                    values2.put("noperacion", noperacion);
                    values2.put("resultado", resultado);
                    values2.put("cod_preventivo", _JSONObject.getString("opd_preventivo"));
                    values2.put("tipo", _JSONObject.getString("opd_tipo"));
                    values2.put("orden", _JSONObject.getString("ope_orden"));
                    values2.put("ope_gama", _JSONObject.getString("ope_gama"));

                    long _id2 = this.mySQLiteAdapter.sqLiteDatabase.insert("operaciones_preventivo", null, values2);

                    Log.e("Cargando opedia: ", _JSONObject.getString("opd_operacion"));
                }
            }catch (Exception ex){
                Log.e("Error: ", ex.toString());
            }
        }
    }

    /**
     * Always replaces the archivo_preventivo and firmas_preventivo rows of dia_Codigo. Elements of
     * tipo "firma" go to firmas_preventivo; others are stored only when FIRMA does not appear
     * after the first character, as in getArchivos. One adapter serves the whole loop.
     */
    private void getArchivosDiario(JSONArray _JSONArray) {
        try {
            this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            this.mySQLiteAdapter.openToWrite();

            int borrado = this.mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});
            int borrado2 = this.mySQLiteAdapter.sqLiteDatabase.delete("firmas_preventivo", "cod_preventivo=?", new String[]{String.valueOf(this.dia_Codigo)});

            for (int i = 0; i < _JSONArray.length(); i++) {

                JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                ContentValues values = new ContentValues();

                String tipo = _JSONObject.getString("tipo");

                if (tipo.equals("firma")) {
                    ContentValues values2 = new ContentValues();
                    values2.put("archivo", _JSONObject.getString("archivo"));
                    values2.put("src", (StaticVars.rutaDisco + "/DorlaTo/" + _JSONObject.getString("src")));
                    values2.put("cod_preventivo", _JSONObject.getString("cod_preventivo"));
                    values2.put("operador", StaticVars.operador);

                    long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("firmas_preventivo", null, values2);
                }else {
                    String nombre = _JSONObject.getString("archivo");
                    if(nombre.indexOf("FIRMA")<=0){
                        ContentValues values2 = new ContentValues();
                        values2.put("archivo", _JSONObject.getString("archivo"));
                        values2.put("src", (StaticVars.rutaDisco + "/DorlaTo/" + _JSONObject.getString("src")));
                        values2.put("cod_preventivo", _JSONObject.getString("cod_preventivo"));
                        values2.put("operador", StaticVars.operador);

                        long _id = this.mySQLiteAdapter.sqLiteDatabase.insert("archivo_preventivo", null, values2);
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts a millisecond time to midnight of its day in the device time zone by formatting it as
     * yyyy-MM-dd and parsing that back; 15:30 on some day gives 00:00 of the same day. If parsing
     * failed, the current time would be returned.
     */
    private Date getDate(long milliSeconds) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(tz);
        String f = simpleDateFormat.format(new Date(milliSeconds));
        Date date = new Date();
        try {
            date = simpleDateFormat.parse(f);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns true if a recorded notification has exactly this text. An entry with a null text
     * throws, which ends the search and gives false.
     */
    public boolean existsNotificacionDesplegada(String aviso){

        try {

            for (HashMap<String, String> item : offlineListCorrectivo) {

                String noficicacion = item.get("doc");
                String id = item.get("documentID");

                if(noficicacion.equals(aviso)){
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("Error:::::::::::::::::: ", e.toString());
        }

        return false;
    }

    /**
     * Removes every record whose documentID equals the given id, walking backwards so removals do
     * not skip entries.
     */
    public void setNotificacionDesplegada(String aviso){

        try {

            for(int i= offlineListCorrectivo.size()-1 ;i>-1;i--){
                if(offlineListCorrectivo.get(i).get("documentID").equals(aviso)){
                    offlineListCorrectivo.remove(i);
                }
            }

        } catch (Exception e) {
            Log.e("Error:::::::::::::::::: ", e.toString());
        }
    }

    /**
     * Inserts a hora_trazabilidad document with the aviso code, the current local time as
     * yyyy-MM-dd HH:mm:ss and _AVI_ESTADO. Errors are ignored.
     */
    private void enviarHoraAvisoRecibido(){
        try {
            Calendar cal1 = Calendar.getInstance();
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf3.format(cal1.getTime());
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("aviso", avi_Codigo);
            values.put("hora_recibido", time);
            values.put("estado", _AVI_ESTADO);

            mMeteor.insert("hora_trazabilidad", values, new ResultListener() {
                @Override
                public void onSuccess(String s) {
                    // The insert result comes back quoted, so "\"abc\"" becomes abc, which is then
                    // used as the id to remove the document again.
                    s= s.replaceAll("\"", "");
                    mMeteor.remove("hora_trazabilidad", s);
                }
                @Override
                public void onError(String s, String s1, String s2) {
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Adds one archivo_equipos row per element with replace, so an element colliding on a unique
     * key overwrites the old row; nothing is deleted first. The path is built as in getArchivos.
     */
    private void getArchivosEquipos(JSONArray _JSONArray) {
        try {
            this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            this.mySQLiteAdapter.openToWrite();

            for (int i = 0; i < _JSONArray.length(); i++) {

                JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                ContentValues values = new ContentValues();

                this.mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                this.mySQLiteAdapter.openToWrite();
                ContentValues values2 = new ContentValues();
                values2.put("archivo", _JSONObject.getString("archivo"));
                values2.put("src", StaticVars.rutaDisco + "/DorlaTo/" + _JSONObject.getString("src"));
                values2.put("cod_equipo", _JSONObject.getString("dim_codmaq"));
                values2.put("cod_preventivo", _JSONObject.getString("cod_preventivo"));
                values2.put("operador", StaticVars.operador);

                long _id = this.mySQLiteAdapter.sqLiteDatabase.replace("archivo_equipos", null, values2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions reported by the DDP client are ignored.
     */
    @Override
    public void onException(Exception e) {
    }


    /**
     * Handles one change message: the same job as onNewData, which does it. The context is not
     * needed there, since onNewData uses the application context.
     */
    public void onNewDataAsync(JSONObject object, Context context) {
        onNewData(object);
    }

    /**
     * Counts rows where campo equals valor: the same count as countRowsWhere.
     */
    private int contarFilas(String tabla, String campo, String valor) {
        return countRowsWhere(tabla, campo, valor);
    }

    /**
     * Retrofit description of a form-encoded POST with the fields action, sync, web, operador and
     * function; the body is returned as a String, and the base URL comes from whoever builds the
     * Retrofit instance.
     */
    interface PostInterface {
        @FormUrlEncoded
        @POST("/recieveDataFromAppPadesa")
        Call<String> getInfo(@Field("action") String action, @Field("sync") String sync, @Field("web") String web,
                @Field("operador") String operador, @Field("function") String function);
    }
}
