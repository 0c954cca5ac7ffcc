/*
 * Keeps a socket.io connection open while running and mirrors pushed notice changes into the local
 * "avisos" table. onStartCommand first puts ForegroundNotificationService.instance into the
 * foreground. It then calls connectWs unless the static
 * SQLiteAdapter.isConnectedNotificationService flag says a connection is already up. connectWs
 * registers the listeners and connects; onConnect sets that flag and announces the operator. A
 * disconnect, connect error or timeout clears the flag and asks SensorRestarterBroadcastReceiver
 * to restart services. Each "nuevoAviso" event inserts or updates a row, posts a system
 * notification and sends a local broadcast so in-process screens can refresh.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {

    /**
     * Lets a component bound in the same process reach this instance directly; getService is
     * package-private, so only classes in this package can call it.
     */
    public class LocalBinder extends Binder {
        NotificationService getService() {
            return NotificationService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Shared id for the foreground notification the startForeground helper posts on both services;
     * notifications from createNotification use time-derived ids instead.
     */
    private static final int NOTIFICATION_ID = 11;
    /**
     * Action and extra key of the local broadcast sent after each stored notice; both notice paths
     * put "1" in the extra.
     */
    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public static final String NOTIFICATION_MESSAGE = "com.dorlato.padesa.copame.backend.NotificationService.MSG";
    public static final String NOTIFICATION_RESULT2 = "com.dorlato.padesa.backend.NotificationService.REQUEST_PROCESSED2";
    private Socket mSocket;
    public ListaCorrectivoFragment _ListaCorrectivoFragment;
    private LocalBroadcastManager broadcaster;
    private SQLiteAdapter mySQLiteAdapter;
    private int numMessages = 0;
    private int count = 1;


    public NotificationService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * On O and later a channel must exist before a notification can be posted, so it is created
     * first. The empty notification then moves the given service into the foreground under
     * NOTIFICATION_ID.
     */
    private static void startForeground(Service instance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("my_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        instance.startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(instance, "my_channel_id_01").build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            super.onStartCommand(intent, flags, startId);

            // The exception is caught by the catch below, so when the companion service is not
            // running this start returns START_STICKY without touching foreground state or the
            // socket.
            if (ForegroundNotificationService.instance == null) {
                throw new RuntimeException(ForegroundNotificationService.class.getSimpleName() + " not running");
            }
            startForeground(ForegroundNotificationService.instance);
            // Promoting and then demoting this service meets the platform rule that a service
            // started with startForegroundService must call startForeground. stopForeground(true)
            // then drops its foreground state and removes its notification.
            startForeground(this);
            stopForeground(true);

            // Must be set before connectWs, because the event listeners send through it once
            // notices arrive.
            broadcaster = LocalBroadcastManager.getInstance(this);

            // The flag prevents a second socket on repeated start commands; it turns true only in
            // onConnect and false on disconnect, connect error, timeout and onDestroy.
            if (!SQLiteAdapter.isConnectedNotificationService) {
                connectWs();
            }
            // START_STICKY asks the system to recreate the service with a null intent after it is
            // killed; the catch returns the same value, so errors keep the same restart policy.
            return START_STICKY;
        }
        catch (Exception e){
            return START_STICKY;
        }
    }


    private String[] dias = new String[8];
    private String dia = "";

    public void connectWs() {
        try {
            // IO.socket only parses the URL from the string resource and builds the client; a
            // malformed URL throws, is logged by the catch and leaves no socket.
            mSocket = IO.socket(getString(R.string.linkNotificationService));

            DateFormatSymbols symbols = new DateFormatSymbols(Locale.US);
            // getWeekdays returns eight entries with an empty first one, because
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. A Tuesday gives 3,
            // and dayNames[3] is "Tuesday"; dias is sized eight to be indexed the same way.
            String[] dayNames = symbols.getWeekdays();

            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(new Date());
            int currentDay = currentDate.get(Calendar.DAY_OF_WEEK);

            System.out.println(currentDay);
            System.out.println(dayNames[currentDay]);

            dia = dias[currentDay];


            // Listeners are attached before connect so the first connect event cannot be missed;
            // connect errors and timeouts share one handler.
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.on("operadorCreado", onOperadorCreado);
            mSocket.on("nuevoAviso", onNewNotification);
            // connect returns at once; the listeners later run on the client library's own thread,
            // not the main thread.
            mSocket.connect();
        }
        catch (Exception e){
            Log.e("Error: ",e.toString());
        }
    }

    /**
     * args.toString prints the array's type and identity hash, not the values the server sent.
     */
    private Emitter.Listener onOperadorCreado = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.i("operario conectado: ", args.toString());
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
        }
    };

    private Emitter.Listener onNewNotification = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // An event with no arguments throws ArrayIndexOutOfBoundsException here, and a first
            // argument that is not a JSONObject throws ClassCastException below; the JSONException
            // handler catches neither.
            Log.i("args: ",args[0].toString());

            String action;
            String table;
            JSONObject object = (JSONObject) args[0];
            try {
            action = object.getString("action");
            table = object.getString("tabla");
            JSONObject fields_values = object.getJSONObject("fields_values");
                // Any action other than exactly "insert" is treated as an update.
                if (action.equals("insert")) {

                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    // Every getString runs before the database write, so a missing key throws
                    // JSONException and nothing is stored or announced for that event.
                    ContentValues valores = new ContentValues();
                    valores.put("avi_codigo", fields_values.getString("avi_Codigo"));
                    valores.put("avi_nempresa", fields_values.getString("avi_empresan"));
                    valores.put("avi_nedificio", fields_values.getString("avi_edificion"));
                    // Columns the server does not send start as empty strings, and avi_visto
                    // starts as "0".
                    valores.put("avi_nins", "");
                    valores.put("avi_nmaquina", fields_values.getString("avi_maquinan"));
                    valores.put("avi_serie", fields_values.getString("avi_Serie"));
                    valores.put("avi_fecha", fields_values.getString("avi_Fecha"));
                    valores.put("avi_llmador", "");
                    valores.put("avi_averia", fields_values.getString("avi_Averia"));
                    valores.put("avi_urgencia", fields_values.getString("avi_TipoUrgencia"));
                    valores.put("avi_situacion", fields_values.getString("avi_situacion"));
                    valores.put("avi_poblacion", fields_values.getString("avi_Poblacion"));
                    valores.put("avi_domicilio", fields_values.getString("avi_Domicilio"));
                    valores.put("avi_fechar", fields_values.getString("avi_FechaR"));
                    valores.put("avi_reparado", fields_values.getString("avi_Reparado"));
                    valores.put("avi_email", fields_values.getString("avi_email"));
                    valores.put("avi_operario", fields_values.getString("avi_operario"));
                    valores.put("avi_tipo", fields_values.getString("avi_TipoTrabajo"));
                    valores.put("avi_estado", fields_values.getString("AVI_ESTADO"));
                    valores.put("avi_fechap", fields_values.getString("avi_fechaplanificado"));
                    valores.put("avi_maqcodigoint", fields_values.getString("avi_maquinacodigoint"));
                    valores.put("avi_nestructura", "");
                    valores.put("avi_visto", "0");
                    // SQLiteDatabase.insert reports failure by returning -1 rather than throwing,
                    // so the notification and broadcast below still happen if the row is rejected.
                    mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, valores);
                    createNotification("Nuevo Aviso");
                    Intent intent = new Intent(NOTIFICATION_RESULT);
                    intent.putExtra(NOTIFICATION_MESSAGE, "1");
                    broadcaster.sendBroadcast(intent);

                } else {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    // This set omits avi_nins, avi_llmador, avi_nestructura and avi_visto, so an
                    // update keeps their stored values.
                    ContentValues valores = new ContentValues();
                    valores.put("avi_codigo", fields_values.getString("avi_Codigo"));
                    valores.put("avi_nempresa", fields_values.getString("avi_empresan"));
                    valores.put("avi_nedificio", fields_values.getString("avi_edificion"));
                    valores.put("avi_nmaquina", fields_values.getString("avi_maquinan"));
                    valores.put("avi_serie", fields_values.getString("avi_Serie"));
                    valores.put("avi_fecha", fields_values.getString("avi_Fecha"));
                    valores.put("avi_averia", fields_values.getString("avi_Averia"));
                    valores.put("avi_urgencia", fields_values.getString("avi_TipoUrgencia"));
                    valores.put("avi_situacion", fields_values.getString("avi_situacion"));
                    valores.put("avi_poblacion", fields_values.getString("avi_Poblacion"));
                    valores.put("avi_domicilio", fields_values.getString("avi_Domicilio"));
                    valores.put("avi_fechar", fields_values.getString("avi_FechaR"));
                    valores.put("avi_reparado", fields_values.getString("avi_Reparado"));
                    valores.put("avi_email", fields_values.getString("avi_email"));
                    valores.put("avi_operario", fields_values.getString("avi_operario"));
                    valores.put("avi_tipo", fields_values.getString("avi_TipoTrabajo"));
                    valores.put("avi_estado", fields_values.getString("AVI_ESTADO"));
                    valores.put("avi_fechap", fields_values.getString("avi_fechaplanificado"));
                    valores.put("avi_maqcodigoint", fields_values.getString("avi_maquinacodigoint"));
                    // Only the notice with the received code is modified
                    mySQLiteAdapter.sqLiteDatabase.update("avisos", valores, "avi_codigo = ?",
                            new String[]{fields_values.getString("avi_Codigo")});
                    // Shown even when no row has the code and the update changes nothing.
                    createNotification("Aviso Modificado");
                    Intent intent = new Intent(NOTIFICATION_RESULT);
                    intent.putExtra(NOTIFICATION_MESSAGE, "1");
                    broadcaster.sendBroadcast(intent);

                }
            } catch (JSONException e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
        }
    };

    /**
     * Posts a system notification whose title is "Aviso!" and whose body is notificationMsg, under
     * a fresh id per call so earlier ones normally stay visible.
     */
    public void createNotification(String notificationMsg){
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), pendingFlags);

        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable._logomt_notification);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists is allowed and does not throw, so it is repeated
        // on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("my_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // On O and later the channel, not the sound and vibrate settings here, decides how the
        // notification alerts. On older releases the pattern {1000, 1000} waits one second and
        // then vibrates for one second.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "my_channel_id_01")
                .setSmallIcon(R.drawable.logomt_notification)
                .setTicker("Aviso!")
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle("Aviso!")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
                .setLargeIcon(largeIcon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000L, 1000L})
                .setContentText(notificationMsg)
                .build();
        // This assignment replaces every flag the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Notification id from the last five digits of the current time
        String time = String.valueOf(new Date().getTime());
        // A millisecond time ending in 00042 gives id 42, so ids repeat every 100 seconds. Two
        // calls in the same millisecond share an id, and the second replaces the first.
        notificationManager.notify(Integer.parseInt(time.substring(time.length() - 5)), notification);
    }

	/**
	 * Clearing the flag lets the next onStartCommand open a new connection.
	 */
	@Override
	public void onDestroy() {
        try {
            SQLiteAdapter.isConnectedNotificationService = false;
            super.onDestroy();
        } catch (Exception e) {

        }
	}
    /**
     * Marks the connection up and sends the "nuevoOperador" event with StaticVars.usermailid, pwd
     * and operador, in that order.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            try {
                SQLiteAdapter.isConnectedNotificationService = true;
                mSocket.emit("nuevoOperador", StaticVars.usermailid, StaticVars.pwd, StaticVars.operador);
                Log.i("Info:" , "Connected");

            } catch (Exception e) {

            }
        }
    };

    /**
     * Setting the receiver class makes the broadcast explicit, so it reaches
     * SensorRestarterBroadcastReceiver even on O and later, where implicit broadcasts do not reach
     * receivers declared in the manifest. That receiver accepts the "RestartService" action and
     * starts SendInfoService and GetInfoService.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            try {
                SQLiteAdapter.isConnectedNotificationService = false;
                Log.i("Info:" , "Disconnected");
                Intent intent = new Intent("RestartService");
                intent.setClass(getApplicationContext(), SensorRestarterBroadcastReceiver.class);
                sendBroadcast(intent);

            } catch (Exception e) {

            }
        }


    };

    /**
     * Handles both connect errors and connect timeouts exactly like a disconnect.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            try {
                SQLiteAdapter.isConnectedNotificationService = false;
                Log.i("Info Error:" , "Disconnected");
                Intent intent = new Intent("RestartService");
                intent.setClass(getApplicationContext(), SensorRestarterBroadcastReceiver.class);
                sendBroadcast(intent);

            } catch (Exception e) {

            }
        }


    };
}
