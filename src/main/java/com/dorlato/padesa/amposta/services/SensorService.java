/*
 * Keeps a Socket.IO connection open in the background and copies server-side changes to
 * correctives (avisos), preventives (diario) and concept lines into local SQLite tables. Each
 * socket event runs a listener that checks busy flags on the shared adapter and stores the event
 * id. It then posts a "processing" notice over HTTP, rewrites the matching rows, shows a system
 * notification where relevant, acknowledges the event and sends a local refresh broadcast.
 * Connection state reaches the app as local broadcasts. Reconnection depends on the service being
 * started again, not on the socket library.
 */
package com.dorlato.padesa.amposta.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.Splash;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import com.dorlato.padesa.amposta.utils.Utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorService extends Service {

    /**
     * Within this class it is only ever incremented, once per tick of the timer task, and it feeds
     * nothing but that log line.
     */
    public  int counter=0;
    /**
     * startTimer replaces it and stoptimertask cancels and clears it. stoptimertask can only
     * cancel the timer this field holds at that moment, so a second startTimer without a stop
     * leaves the earlier timer running.
     */
    private  Timer timer;
    private  TimerTask timerTask;
    /**
     * The busy flags (enviando, procesando, recibiendo) and the connection flag are read and
     * written through this field. Most handlers assign a freshly opened adapter to it before
     * touching the database, so later flag reads go through whichever instance was assigned last.
     */
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Set in onStartCommand before connectWs runs, so it is already in place when the socket
     * listeners broadcast through it.
     */
    private LocalBroadcastManager broadcaster;
    private String[] codigosDiario;
    /**
     * Code of the aviso whose nuevoAviso event is in progress. Only the avisos branch of
     * onNewNotification sets it, and empty means no aviso event is pending.
     */
    private String avi_Codigo = "";
    /**
     * Preventive counterpart of avi_Codigo, set only in the diario branch of onNewNotification.
     * Empty means no preventive event is pending.
     */
    private String dia_Codigo = "";
    /**
     * Id of the latest server event, overwritten by each change listener as soon as the payload is
     * read. Both request builders copy it when they are called.
     */
    private String idNotificacion = "";
    /**
     * Created by whichever request method runs first and reused for every later request. onDestroy
     * stops it.
     */
    private RequestQueue queue;
    /**
     * Action and extra key of the local broadcast that reports socket state. The extra holds
     * "CONECTADO" or "DESCONECTADO".
     */
    public static final String CONNECTION_RESULT = "com.mastertool.backend.ConnectionService.RESULT";
    public static final String CONNECTION_MESSAGE = "com.mastertool.backend.ConnectionService.MSG";

    /**
     * NOTIFICATION_RESULT and NOTIFICATION_RESULT2 hold the same action string, so a receiver
     * registered for either one gets broadcasts sent under both names. Every broadcast this class
     * sends under NOTIFICATION_MESSAGE carries "1".
     */
    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public static final String NOTIFICATION_MESSAGE = "com.dorlato.padesa.copame.backend.NotificationService.MSG";


    /**
     * Static, so it outlives the service instance. connectWs replaces it, and onDisconnect and
     * onDestroy remove its listeners, disconnect it and set it to null.
     */
    public static Socket mSocket;
    public static final String NOTIFICATION_RESULT2 = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";

    public SensorService() {
    }

    /**
     * Only logs. The context argument is not stored, so an instance built this way has only the
     * field initialisers as state.
     */
    public SensorService(Context applicationContext) {
        Log.i("HERE", "here I am!");
    }

    /**
     * Returning null refuses binding, so the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        broadcaster = LocalBroadcastManager.getInstance(this);

        // Opens a socket only when the adapter flag says no connection is live. onConnect sets the
        // flag, and onDisconnect, onConnectError and onDestroy clear it, so repeated start
        // commands while connected reuse the existing socket.
        if(!mySQLiteAdapter.isConnectedNotificationService) {
            connectWs();
        }
        // START_STICKY asks the system to recreate the service after killing it and call
        // onStartCommand again, possibly with a null intent. This method never reads the intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resetting the flag lets the next onStartCommand open a new socket, so this one and its
        // request queue are released. The explicit broadcast is addressed to
        // SensorRestarterBroadcastReceiver, which restarts the services.
        mySQLiteAdapter.isConnectedNotificationService=false;
        if (mSocket != null) {
            mSocket.off();
            mSocket.disconnect();
            mSocket = null;
        }
        if (queue != null) queue.stop();
        Log.i("EXIT", "ondestroy!");
        Intent broadcastIntent = new Intent(this, SensorRestarterBroadcastReceiver.class);
        broadcastIntent.setAction("RestartService");
        sendBroadcast(broadcastIntent);

    }

    /**
     * The task built by initializeTimerTask first runs after 1000 ms and then every 1000 ms, on
     * the Timer's own background thread rather than the main thread.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, to wake up every 1 second
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * it sets the timer task that logs the counter on every run
     */
    public  void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // Post-increment, so the first tick logs 0, the second 1, and so on.
                Log.i("in timer", "in timer ++++  "+ (counter++));
            }
        };
    }

    public  void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // cancel stops all future runs. A run already in progress is allowed to finish.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Builds a new socket to the URL in the linkNotificationService string resource, registers
     * every listener and only then connects, so no event can arrive without a handler. If building
     * the socket throws, the error is logged and mSocket keeps its previous value.
     */
    public void connectWs() {
        try {
            IO.Options opts = new IO.Options();
            // forceNew gives this socket its own connection instead of sharing one with an earlier
            // socket to the same URL. With reconnection off, a dropped link stays down until
            // connectWs runs again from onStartCommand.
            opts.forceNew = true;
            opts.reconnection = false;
            // Connect timeout of 60000 ms, that is 60 seconds. When it expires,
            // EVENT_CONNECT_TIMEOUT fires, and it is routed to onConnectError like a refused
            // connection.
            opts.timeout = 60000;
            mSocket = IO.socket(getString(R.string.linkNotificationService), opts);


            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);

            // operadorCreado is only logged, and nuevoAviso carries inserts and updates. The two
            // Cambiado events can remove local rows, and ping1 is answered with pong1.
            mSocket.on("operadorCreado", onOperadorCreado);
            mSocket.on("nuevoAviso", onNewNotification);
            mSocket.on("onOperadorAvisoCambiado", onOperadorAvisoCambiado);
            mSocket.on("onOperadorDiarioCambiado", onOperadorDiarioCambiado);
            mSocket.on("ping1", sendPong);
            mSocket.connect();
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Answers each ping1 with pong1 on the current static socket. Any failure is swallowed,
     * including mSocket already being null after a disconnect.
     */
    private Emitter.Listener sendPong = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                mSocket.emit("pong1");
                Log.e("PING::::PONG", "SOCKET PING");
            } catch (Exception e) {
            }
        }
    };

    long oldTime = 0;

    /**
     * Runs on the socket library's event thread. It marks the connection live, registers this
     * operator with the stored credentials when an operator is set, and reports CONECTADO through
     * a local broadcast.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {


                mySQLiteAdapter.isConnectedNotificationService=true;


                    // With an empty operator nothing is emitted, so the server receives no
                    // nuevoOperador until a later connect finds an operator set.
                    if (!StaticVars.operador.equals("")) {
                        mSocket.emit("nuevoOperador", StaticVars.usermailid, StaticVars.pwd, StaticVars.operador);
                    }
                    Log.i("Info:", "Connected");
                    // Sent through LocalBroadcastManager, so only receivers inside this app's
                    // process get the connection state.
                    Intent intent = new Intent(CONNECTION_RESULT);
                    intent.putExtra(CONNECTION_MESSAGE, "CONECTADO");
                    broadcaster.sendBroadcast(intent);

            } catch (Exception e) {
            }
        }
    };

    /**
     * Removes every listener before disconnecting and clears the static socket, so this socket
     * fires no further events and the next connectWs starts from a fresh one.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {

                mySQLiteAdapter.isConnectedNotificationService=false;
                Log.i("Info:", "Disconnected");

                mSocket.off();
                mSocket.disconnect();
                mSocket = null;

                Intent intent = new Intent(CONNECTION_RESULT);
                intent.putExtra(CONNECTION_MESSAGE, "DESCONECTADO");
                broadcaster.sendBroadcast(intent);

            } catch (Exception e) {
            }
        }
    };

    /**
     * Also handles EVENT_CONNECT_TIMEOUT. Unlike onDisconnect, it leaves the listeners and mSocket
     * in place. Clearing the flag is what allows the next onStartCommand to build a replacement
     * socket.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {

                mySQLiteAdapter.isConnectedNotificationService=false;
                Log.i("Info Error:", "Disconnected");

                Intent intent = new Intent(CONNECTION_RESULT);
                intent.putExtra(CONNECTION_MESSAGE, "DESCONECTADO");
                broadcaster.sendBroadcast(intent);

            } catch (Exception e) {
            }
        }
    };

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

    /**
     * Handles an aviso change pushed to this operator. While logged out, or while a send or
     * another event is in progress, it returns at once. In that case the server gets neither a
     * processing notice nor an acknowledgement, and the event is dropped, not queued.
     */
    private Emitter.Listener onOperadorAvisoCambiado = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (!StaticVars.logged)
                return;

            if(mySQLiteAdapter.enviando)
                return;

            if(mySQLiteAdapter.procesando)
                return;

            // From here on, every exit resets recibiendo: the early return, the normal end and the
            // catch.
            mySQLiteAdapter.recibiendo = true;


            JSONObject json = (JSONObject) args[0];

            try {
                json.getString("action");

                String tabla = json.getString("tabla");
                // Stored before SendProcesandoNotificacion, which copies the field when called, so
                // that request carries this event's id.
                idNotificacion = json.getString("idNotificacion");

                JSONObject aviso = json.getJSONObject("fields_values_olds");
                String aviCodigo = aviso.getString("avi_Codigo");
                // The processing notice is queued before any local change, with an empty
                // cambio_operario.
                SendProcesandoNotificacion(StaticVars.operador, tabla, aviCodigo, "");

                String aviEstado = aviso.getString("AVI_ESTADO");
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();

                // Inner try: a payload without avi_responsable skips this early exit and falls
                // through to the general handling below, instead of failing the whole event.
                try {
                    String aviResponsable = aviso.getString("avi_responsable");
                    // Pending review with this operator as responsable: the local copy is deleted
                    // and the event is acknowledged with an empty cambio_operario, while the
                    // general path below sends "1".
                    if (aviEstado.equals("PENDIENTE DE REVISION") && aviResponsable.equals(StaticVars.operador)) {
                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{aviCodigo});
                        setNotificacionesRecibidas("avisos", aviCodigo, "");

                        mySQLiteAdapter.procesando = false;

                        Intent intent2 = new Intent(NOTIFICATION_RESULT2);
                        intent2.putExtra(NOTIFICATION_MESSAGE, "1");
                        broadcaster.sendBroadcast(intent2);

                        mySQLiteAdapter.recibiendo = false;
                        return;
                    }
                } catch (Exception e) {
                }

                // General path. A notification shows only if the aviso is still stored locally.
                // The row is deleted only when the state is FINALIZADO; in any other state it
                // stays. The acknowledgement carries cambio_operario "1".
                String sql = "SELECT * from avisos" + " Where avi_Codigo=?;";
                Cursor cursorsql = mySQLiteAdapter.sqLiteDatabase.rawQuery(sql, new String[]{aviCodigo});
                if (cursorsql.getCount() > 0)
                    createNotification("Correctivo N°: " + aviCodigo +", Fue Asignado a Otro Operador");

                if (aviEstado.equals("FINALIZADO"))
                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{aviCodigo});

                setNotificacionesRecibidas("avisos", aviCodigo, "1");

                mySQLiteAdapter.procesando = false;

                Intent intent2 = new Intent(NOTIFICATION_RESULT2);
                intent2.putExtra(NOTIFICATION_MESSAGE, "1");
                broadcaster.sendBroadcast(intent2);

                mySQLiteAdapter.recibiendo = false;



            } catch (Exception e) {
                mySQLiteAdapter.recibiendo = false;

                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
        }
    };

    /**
     * Same guards and flag handling as the aviso variant, but the preventive row is deleted
     * whatever its state. A notification shows only when the row was stored, and the event is
     * acknowledged with cambio_operario "1".
     */
    private Emitter.Listener onOperadorDiarioCambiado = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (!StaticVars.logged)
                return;

            if(mySQLiteAdapter.enviando)
                return;

            if(mySQLiteAdapter.procesando)
                return;

            mySQLiteAdapter.recibiendo = true;


            JSONObject json = (JSONObject) args[0];

            try {
                json.getString("action");

                String tabla = json.getString("tabla");
                idNotificacion = json.getString("idNotificacion");

                JSONObject diario = json.getJSONObject("fields_values_olds");
                String diaCodigo = diario.getString("dia_Codigo");

                // Queued before any local change. If a later read or database call throws, the
                // catch only resets recibiendo, so the server has the processing notice but no
                // acknowledgement.
                SendProcesandoNotificacion(StaticVars.operador, tabla, diaCodigo, "");

                diario.getString("DIA_ESTADO");
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();


                String sql = "SELECT * from diario" + " Where dia_codigo=?;";
                Cursor cursorsql = mySQLiteAdapter.sqLiteDatabase.rawQuery(sql, new String[]{diaCodigo});
                if (cursorsql.getCount() > 0)
                    createNotification("Preventivo N°: " + diaCodigo +", Fue Asignado a Otro Operador");

                // Runs whether or not the row existed. Deleting a code that is not stored affects
                // no rows and still leads to the acknowledgement.
                mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{diaCodigo});
                setNotificacionesRecibidas("diario", diaCodigo, "1");

                mySQLiteAdapter.procesando = false;

                Intent intent2 = new Intent(NOTIFICATION_RESULT2);
                intent2.putExtra(NOTIFICATION_MESSAGE, "1");
                broadcaster.sendBroadcast(intent2);

                mySQLiteAdapter.recibiendo = false;



            } catch (Exception e) {
                mySQLiteAdapter.recibiendo = false;

                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
        }
    };



    /**
     * Main handler for nuevoAviso. It drops the event while logged out, while a send or another
     * event is in progress, or while an earlier aviso or diario code is still pending. Otherwise
     * it marks the adapter as receiving and processing, then dispatches on tabla. Preventive and
     * aviso rows are inserted, updated or deleted, each with an acknowledgement and sometimes a
     * notification. Concept lines are inserted without either.
     */
    private Emitter.Listener onNewNotification = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("onNewNotification:::::::::::::::::","Nueva Notificacion");
            if (!StaticVars.logged)
               return;

            if(mySQLiteAdapter.enviando)
                return;

            if(mySQLiteAdapter.procesando)
                return;

            // A previous aviso or diario code that is still set holds off new events until
            // setNotificacionesRecibidas, or the catch of a payload that lacks a field, clears it.
            // An event dropped here is never acknowledged to the server.
            if (!avi_Codigo.equals("")) {
                return;
            }

            if (!dia_Codigo.equals("")) {
                return;
            }

            mySQLiteAdapter.recibiendo = true;
            // Reset for each accepted event. Within this class, only the file sections of
            // setPropiedadesDiario and setPropiedadesCorrectivo set it back to true.
            StaticVars.existsFiles = false;

            JSONObject json = (JSONObject) args[0];

            try {
                String action = json.getString("action");

                String tabla = json.getString("tabla");
                idNotificacion = json.getString("idNotificacion");

                // Set before the rest of the payload is read, so a later event meets the
                // procesando guard. Each branch clears it on success, the catches clear it on
                // failure, and the lines after the try clear it on fall-through.
                mySQLiteAdapter.procesando = true;

                // fields_values_olds carries the record for both tables. The local name aviso is
                // also used for preventive payloads.
                JSONObject aviso = json.getJSONObject("fields_values_olds");

                if (tabla.equals("diario")) {

                    dia_Codigo = aviso.getString("dia_Codigo");
                    // dia_Codigo is already set before this call, so from here until
                    // setNotificacionesRecibidas clears it, the guard above drops further
                    // nuevoAviso events.
                    SendProcesandoNotificacion(StaticVars.operador, tabla, dia_Codigo, "");
                    String estado = aviso.getString("DIA_ESTADO");

                    // REALIZADO is stored locally as FINALIZADO, so the later FINALIZADO checks
                    // also cover it.
                    if(estado.equals("REALIZADO"))
                        estado = "FINALIZADO";

                    // getString renders a JSON null as the text "null". Both that text and an
                    // empty value end up as an empty dia_fechar.
                    String fechaResuelto = aviso.getString("dia_FechaR");

                    if (fechaResuelto.equals("") || fechaResuelto.equals("null")) {
                        fechaResuelto = "";
                    }

                    // A validated preventive is removed locally, with a notification only if it
                    // was stored. This branch broadcasts "filter_string" with key "My Data"
                    // instead of NOTIFICATION_RESULT2, so it reaches different receivers than the
                    // other paths.
                    if(estado.equals("VALIDADO")){
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String sql = "SELECT * from diario" + " Where dia_codigo=?;";
                        Cursor cursorsql = mySQLiteAdapter.sqLiteDatabase.rawQuery(sql, new String[]{dia_Codigo});
                        if (cursorsql.getCount() > 0)
                            createNotification("Preventivo N°: " + dia_Codigo +" Validado");

                        mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});

                        setNotificacionesRecibidas("diario", dia_Codigo, "");

                        mySQLiteAdapter.procesando = false;

                        Intent intent = new Intent("filter_string");
                        intent.putExtra("key", "My Data");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                        mySQLiteAdapter.recibiendo = false;
                        return;
                    }

                    // For action insert the row is written directly, without the existence check
                    // the other actions use. The "Nuevo Preventivo" notification always shows and
                    // NuevoPreventivo is set before the acknowledgement broadcast.
                    if (action.equals("insert")) {

                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues newValues;
                        newValues = new ContentValues();

                        newValues.put("dia_codigo", aviso.getString("dia_Codigo"));
                        newValues.put("dia_nempresa", aviso.getString("dia_empresan"));
                        newValues.put("dia_nedificio", aviso.getString("dia_edificion"));
                        newValues.put("dia_estructura", aviso.getString("dia_estructura"));
                        newValues.put("dia_fecha", aviso.getString("dia_Fecha"));
                        newValues.put("dia_fechar", fechaResuelto);
                        newValues.put("dia_estado", estado);
                        newValues.put("dia_operario", aviso.getString("dia_Operario"));
                        newValues.put("dia_observaciones", aviso.getString("dia_Observaciones"));
                        newValues.put("dia_operacion", aviso.getString("dia_Operacion"));

                        // dia_visto is written as "0" only for unfinished preventives. For
                        // FINALIZADO the column is left out of the values.
                        if(!estado.equals("FINALIZADO"))
                            newValues.put("dia_visto", "0");

                        //Insert diario
                        mySQLiteAdapter.sqLiteDatabase.insert("diario", null, newValues);

                        createNotification("Nuevo Preventivo N°: " + aviso.getString("dia_Codigo"));
                        setNotificacionesRecibidas("diario", dia_Codigo, "");

                        mySQLiteAdapter.NuevoPreventivo = true;
                        mySQLiteAdapter.procesando = false;

                        Intent intent2 = new Intent(NOTIFICATION_RESULT2);
                        intent2.putExtra(NOTIFICATION_MESSAGE, "1");
                        broadcaster.sendBroadcast(intent2);

                        mySQLiteAdapter.recibiendo = false;
                        return;
                    } else {

                       mySQLiteAdapter.recibiendo = true;


                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        // Any other action upserts by code. A new code is inserted with a
                        // notification and NuevoPreventivo set. An existing one is overwritten
                        // field by field with no notification. Both cases are acknowledged.
                        String sql = "SELECT * from diario" + " Where dia_codigo=?;";
                        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(sql, new String[]{aviso.getString("dia_Codigo")});
                        if (cursor.getCount() == 0) {
                            ContentValues newValues;
                            newValues = new ContentValues();

                            newValues.put("dia_codigo", aviso.getString("dia_Codigo"));
                            newValues.put("dia_nempresa", aviso.getString("dia_empresan"));
                            newValues.put("dia_nedificio", aviso.getString("dia_edificion"));
                            newValues.put("dia_estructura", aviso.getString("dia_estructura"));
                            newValues.put("dia_fecha", aviso.getString("dia_Fecha"));
                            newValues.put("dia_fechar", fechaResuelto);
                            newValues.put("dia_estado", estado);
                            newValues.put("dia_operario", aviso.getString("dia_Operario"));
                            newValues.put("dia_observaciones", aviso.getString("dia_Observaciones"));
                            newValues.put("dia_operacion", aviso.getString("dia_Operacion"));
                            if(!estado.equals("FINALIZADO"))
                                newValues.put("dia_visto", "0");

                            //Insert diario
                            mySQLiteAdapter.sqLiteDatabase.insert("diario", null, newValues);

                            createNotification("Nuevo Preventivo N°: " + aviso.getString("dia_Codigo"));
                            setNotificacionesRecibidas("diario", dia_Codigo, "");

                            mySQLiteAdapter.NuevoPreventivo = true;
                            mySQLiteAdapter.procesando = false;

                            Intent intent2 = new Intent(NOTIFICATION_RESULT2);
                            intent2.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent2);

                            mySQLiteAdapter.recibiendo = false;
                            return;
                        } else {

                            ContentValues newValues;
                            newValues = new ContentValues();

                            newValues.put("dia_codigo", aviso.getString("dia_Codigo"));
                            newValues.put("dia_nempresa", aviso.getString("dia_empresan"));
                            newValues.put("dia_nedificio", aviso.getString("dia_edificion"));
                            newValues.put("dia_estructura", aviso.getString("dia_estructura"));
                            newValues.put("dia_fecha", aviso.getString("dia_Fecha"));
                            newValues.put("dia_fechar", fechaResuelto);
                            newValues.put("dia_estado", estado);
                            newValues.put("dia_operario", aviso.getString("dia_Operario"));
                            newValues.put("dia_observaciones", aviso.getString("dia_Observaciones"));
                            newValues.put("dia_operacion", aviso.getString("dia_Operacion"));

                            // Unlike aviso updates, a preventive update writes dia_visto "0" again
                            // for unfinished states, so an updated preventive shows as unseen. For
                            // FINALIZADO the stored value is kept.
                            if(!estado.equals("FINALIZADO"))
                                newValues.put("dia_visto", "0");

                            //Update diario
                            mySQLiteAdapter.sqLiteDatabase.update("diario", newValues, "dia_codigo=?", new String[]{aviso.getString("dia_Codigo")});
                            setNotificacionesRecibidas("diario", dia_Codigo, "");

                            mySQLiteAdapter.procesando = false;

                            Intent intent2 = new Intent(NOTIFICATION_RESULT2);
                            intent2.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent2);

                            mySQLiteAdapter.recibiendo = false;
                            return;
                        }

                    }
                }


                if (tabla.equals("avisos")) {

                    avi_Codigo = aviso.getString("avi_Codigo");
                    // estado and aviEstado read the same field. Only estado is later mapped from
                    // REALIZADO to FINALIZADO, and the insert branch stores the unmapped
                    // aviEstado.
                    String estado = aviso.getString("AVI_ESTADO");

                    // Sent after avi_Codigo is set, so from here the guard holds off further
                    // events until setNotificacionesRecibidas or a catch clears the code.
                    SendProcesandoNotificacion(StaticVars.operador, tabla, avi_Codigo, "");

                    String aviEstado = aviso.getString("AVI_ESTADO");
                    String aviResponsable = aviso.getString("avi_responsable");
                    String aviAsignado = aviso.getString("avi_operario");
                    String fechaResuelto = aviso.getString("avi_FechaR");

                    if (fechaResuelto.equals("") || fechaResuelto.equals("null")) {
                        fechaResuelto = "";
                    }

                    // Branch order matters for avisos: insert first, then review (dropped here unless
                    // this operator is the detector), then VALIDADO, then FINALIZADO/REALIZADO removal, then
                    // the upsert. An "insert" in state PENDIENTE DE REVISION is therefore stored,
                    // not deleted.
                    if (action.equals("insert")) {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String sql = "SELECT * from avisos" + " Where avi_Codigo=?;";
                        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(sql, new String[]{avi_Codigo});
                        // New code: every field is stored, "Nuevo Aviso" shows, and the event is
                        // acknowledged. Existing code: the else branch only acknowledges, so the
                        // stored row keeps its values.
                        if (cursor.getCount() == 0) {
                            ContentValues newValues;
                            newValues = new ContentValues();

                            newValues.put("avi_codigo", aviso.getString("avi_Codigo"));
                            newValues.put("avi_nempresa", aviso.getString("avi_empresan"));
                            newValues.put("avi_nedificio", aviso.getString("avi_edificion"));
                            // avi_nins and avi_llmador have no payload field and are stored empty.
                            newValues.put("avi_nins", "");
                            newValues.put("avi_nmaquina", aviso.getString("avi_maquinan"));
                            newValues.put("avi_serie", aviso.getString("avi_Serie"));
                            newValues.put("avi_fecha", aviso.getString("avi_Fecha"));
                            newValues.put("avi_llmador", "");
                            newValues.put("avi_averia", aviso.getString("avi_Averia"));
                            newValues.put("avi_urgencia", aviso.getString("avi_TipoUrgencia"));
                            newValues.put("avi_situacion", aviso.getString("avi_situacion"));
                            newValues.put("avi_poblacion", aviso.getString("avi_Poblacion"));
                            newValues.put("avi_domicilio", aviso.getString("avi_Domicilio"));
                            newValues.put("avi_fechar", fechaResuelto);
                            newValues.put("avi_reparado", aviso.getString("avi_Reparado"));
                            newValues.put("avi_observaciones", aviso.getString("avi_Reparado"));
                            newValues.put("avi_email", aviso.getString("avi_email"));
                            newValues.put("avi_operario", aviso.getString("avi_operario"));
                            newValues.put("avi_tipo", aviso.getString("avi_TipoTrabajo"));
                            newValues.put("avi_estado", aviEstado);
                            newValues.put("avi_fechap", aviso.getString("avi_fechaplanificado"));
                            newValues.put("avi_maqcodigoint", aviso.getString("avi_maquinacodigoint"));

                            newValues.put("avi_nestructura", aviso.getString("avi_estructura"));
                            newValues.put("avi_tipo_correctivo", aviso.getString("avi_tipo_correctivo"));
                            newValues.put("avi_tipo_ot", aviso.getString("avi_tipo_ot"));
                            newValues.put("avi_auditoria", aviso.getString("avi_auditoria"));
                            newValues.put("avi_categoria", aviso.getString("avi_categoria"));
                            newValues.put("avi_subtipoot", aviso.getString("avi_subtipoot"));
                            newValues.put("avi_descripcion", aviso.getString("avi_descripcion"));
                            newValues.put("avi_detector", aviso.getString("avi_detector"));
                            newValues.put("avi_departamento", aviso.getString("avi_departamento"));
                            newValues.put("avi_responsable", aviso.getString("avi_responsable"));
                            newValues.put("avi_coordinador", aviso.getString("avi_coordinador"));
                            newValues.put("avi_prioridad", aviso.getString("avi_prioridad"));
                            newValues.put("avi_fecha_planificacion", aviso.getString("avi_fecha_planificacion"));
                            newValues.put("avi_nro_ot", aviso.getString("avi_nro_ot"));
                            newValues.put("avi_tiempo", aviso.getString("avi_tiempo"));
                            // Uses the raw state. A REALIZADO insert therefore still gets
                            // avi_visto "0", because the mapping to FINALIZADO happens only in the
                            // later branch.
                            if(!aviEstado.equals("FINALIZADO"))
                                newValues.put("avi_visto", "0");

                            //Insert avisos
                            mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, newValues);

                            createNotification("Nuevo Aviso N°: " + avi_Codigo);
                            setNotificacionesRecibidas("avisos", avi_Codigo, "");

                            mySQLiteAdapter.procesando = false;

                            Intent intent2 = new Intent(NOTIFICATION_RESULT2);
                            intent2.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent2);

                            mySQLiteAdapter.recibiendo = false;
                            return;
                        } else {
                            setNotificacionesRecibidas("avisos", avi_Codigo, "");

                            mySQLiteAdapter.procesando = false;

                            Intent intent2 = new Intent(NOTIFICATION_RESULT2);
                            intent2.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent2);

                            mySQLiteAdapter.recibiendo = false;
                            return;
                        }
                    } else if (aviEstado.equals("PENDIENTE DE REVISION") && !aviso.getString("avi_detector").equals(StaticVars.operador)) {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});
                        setNotificacionesRecibidas("avisos", avi_Codigo, "");

                        mySQLiteAdapter.close();

                        mySQLiteAdapter.procesando = false;
                        Intent intent2 = new Intent(NOTIFICATION_RESULT2);
                        intent2.putExtra(NOTIFICATION_MESSAGE, "1");
                        broadcaster.sendBroadcast(intent2);

                        mySQLiteAdapter.recibiendo = false;
                        return;
                    } else if (estado.equals("VALIDADO")) {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String sql = "SELECT * from avisos" + " Where avi_codigo=?;";
                        Cursor cursorsql = mySQLiteAdapter.sqLiteDatabase.rawQuery(sql, new String[]{avi_Codigo});
                        if (cursorsql.getCount() > 0)
                            createNotification("Correctivo N°: " + avi_Codigo +" Validado");

                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});

                        setNotificacionesRecibidas("avisos", avi_Codigo, "");

                        mySQLiteAdapter.procesando = false;

                        Intent intent = new Intent("filter_string");
                        intent.putExtra("key", "My Data");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                        mySQLiteAdapter.recibiendo = false;
                        return;
                    } else {

                        // REALIZADO and FINALIZADO both end in deleting the local row, with a
                        // notification only if it existed, so finished avisos do not stay on the
                        // device.
                        if(estado.equals("REALIZADO"))
                            estado = "FINALIZADO";

                        if (estado.equals("FINALIZADO")) {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String sql = "SELECT * from avisos" + " Where avi_codigo=?;";
                            Cursor cursorsql = mySQLiteAdapter.sqLiteDatabase.rawQuery(sql, new String[]{avi_Codigo});
                            if (cursorsql.getCount() > 0)
                                createNotification("Correctivo N°: " + avi_Codigo +" Finalizado");

                            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});

                            setNotificacionesRecibidas("avisos", avi_Codigo, "");

                            mySQLiteAdapter.procesando = false;

                            Intent intent2 = new Intent(NOTIFICATION_RESULT2);
                            intent2.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent2);

                            mySQLiteAdapter.recibiendo = false;


                            return;
                        }

                        //Actualizar AVISO

                        if (true) {

                            // The remaining states upsert. The existence check opens an adapter
                            // for reading, and the update path opens another, for writing, before
                            // changing the row.
                            try {
                                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                mySQLiteAdapter.openToRead();
                                String sql = "SELECT * from avisos" + " Where avi_Codigo=?;";
                                Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(sql, new String[]{avi_Codigo});
                                // Unknown code: inserted with the mapped state and announced as a
                                // new aviso.
                                if (cursor.getCount() == 0) {
                                    ContentValues newValues;
                                    newValues = new ContentValues();

                                    newValues.put("avi_codigo", aviso.getString("avi_Codigo"));
                                    newValues.put("avi_nempresa", aviso.getString("avi_empresan"));
                                    newValues.put("avi_nedificio", aviso.getString("avi_edificion"));
                                    newValues.put("avi_nins", "");
                                    newValues.put("avi_nmaquina", aviso.getString("avi_maquinan"));
                                    newValues.put("avi_serie", aviso.getString("avi_Serie"));
                                    newValues.put("avi_fecha", aviso.getString("avi_Fecha"));
                                    newValues.put("avi_llmador", "");
                                    newValues.put("avi_averia", aviso.getString("avi_Averia"));
                                    newValues.put("avi_urgencia", aviso.getString("avi_TipoUrgencia"));
                                    newValues.put("avi_situacion", aviso.getString("avi_situacion"));
                                    newValues.put("avi_poblacion", aviso.getString("avi_Poblacion"));
                                    newValues.put("avi_domicilio", aviso.getString("avi_Domicilio"));
                                    newValues.put("avi_fechar", fechaResuelto);
                                    newValues.put("avi_reparado", aviso.getString("avi_Reparado"));
                                    newValues.put("avi_observaciones", aviso.getString("avi_Reparado"));
                                    newValues.put("avi_email", aviso.getString("avi_email"));
                                    newValues.put("avi_operario", aviso.getString("avi_operario"));
                                    newValues.put("avi_tipo", aviso.getString("avi_TipoTrabajo"));
                                    newValues.put("avi_estado", estado);
                                    newValues.put("avi_fechap", aviso.getString("avi_fechaplanificado"));
                                    newValues.put("avi_maqcodigoint", aviso.getString("avi_maquinacodigoint"));
                                    newValues.put("avi_tipo_correctivo", aviso.getString("avi_tipo_correctivo"));
                                    newValues.put("avi_tipo_ot", aviso.getString("avi_tipo_ot"));
                                    newValues.put("avi_auditoria", aviso.getString("avi_auditoria"));
                                    newValues.put("avi_categoria", aviso.getString("avi_categoria"));
                                    newValues.put("avi_subtipoot", aviso.getString("avi_subtipoot"));
                                    newValues.put("avi_descripcion", aviso.getString("avi_descripcion"));
                                    newValues.put("avi_detector", aviso.getString("avi_detector"));
                                    newValues.put("avi_departamento", aviso.getString("avi_departamento"));
                                    newValues.put("avi_responsable", aviso.getString("avi_responsable"));
                                    newValues.put("avi_coordinador", aviso.getString("avi_coordinador"));
                                    newValues.put("avi_prioridad", aviso.getString("avi_prioridad"));
                                    newValues.put("avi_fecha_planificacion", aviso.getString("avi_fecha_planificacion"));
                                    newValues.put("avi_nro_ot", aviso.getString("avi_nro_ot"));
                                    newValues.put("avi_tiempo", aviso.getString("avi_tiempo"));
                                    newValues.put("avi_nestructura", aviso.getString("avi_estructura"));
                                    if(!estado.equals("FINALIZADO"))
                                        newValues.put("avi_visto", "0");


                                    //Insert avisos
                                    mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, newValues);

                                    createNotification("Nuevo Aviso N°: " + avi_Codigo);
                                    setNotificacionesRecibidas("avisos", avi_Codigo, "");

                                    mySQLiteAdapter.procesando = false;

                                    Intent intent2 = new Intent(NOTIFICATION_RESULT2);
                                    intent2.putExtra(NOTIFICATION_MESSAGE, "1");
                                    broadcaster.sendBroadcast(intent2);

                                    mySQLiteAdapter.recibiendo = false;
                                    return;
                                } else {

                                    String aviOperario = aviso.getString("avi_operario");
                                    aviso.getString("avi_detector");
                                    aviso.getString("avi_responsable");
                                    aviso.getString("avi_coordinador");

                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();


                                    // The update lists every column except avi_nins, avi_llmador
                                    // and avi_visto, so those keep their local values. A row the
                                    // operator has already seen stays seen, unlike preventive
                                    // updates.
                                    ContentValues editValues = new ContentValues();


                                    if (true) {

                                        editValues.put("avi_codigo", aviso.getString("avi_Codigo"));
                                        editValues.put("avi_nempresa", aviso.getString("avi_empresan"));
                                        editValues.put("avi_nedificio", aviso.getString("avi_edificion"));
                                        editValues.put("avi_nmaquina", aviso.getString("avi_maquinan"));
                                        editValues.put("avi_serie", aviso.getString("avi_Serie"));
                                        editValues.put("avi_fecha", aviso.getString("avi_Fecha"));
                                        editValues.put("avi_averia", aviso.getString("avi_Averia"));
                                        editValues.put("avi_urgencia", aviso.getString("avi_TipoUrgencia"));
                                        editValues.put("avi_situacion", aviso.getString("avi_situacion"));
                                        editValues.put("avi_poblacion", aviso.getString("avi_Poblacion"));
                                        editValues.put("avi_domicilio", aviso.getString("avi_Domicilio"));
                                        editValues.put("avi_fechar", fechaResuelto);
                                        editValues.put("avi_reparado", aviso.getString("avi_Reparado"));
                                        editValues.put("avi_observaciones", aviso.getString("avi_Reparado"));
                                        editValues.put("avi_email", aviso.getString("avi_email"));
                                        editValues.put("avi_operario", aviOperario);
                                        editValues.put("avi_tipo", aviso.getString("avi_TipoTrabajo"));
                                        editValues.put("avi_estado", estado);
                                        editValues.put("avi_fechap", aviso.getString("avi_fechaplanificado"));
                                        editValues.put("avi_maqcodigoint", aviso.getString("avi_maquinacodigoint"));
                                        editValues.put("avi_tipo_correctivo", aviso.getString("avi_tipo_correctivo"));
                                        editValues.put("avi_tipo_ot", aviso.getString("avi_tipo_ot"));
                                        editValues.put("avi_auditoria", aviso.getString("avi_auditoria"));
                                        editValues.put("avi_categoria", aviso.getString("avi_categoria"));
                                        editValues.put("avi_subtipoot", aviso.getString("avi_subtipoot"));
                                        editValues.put("avi_descripcion", aviso.getString("avi_descripcion"));
                                        editValues.put("avi_detector", aviso.getString("avi_detector"));
                                        editValues.put("avi_departamento", aviso.getString("avi_departamento"));
                                        editValues.put("avi_responsable", aviso.getString("avi_responsable"));
                                        editValues.put("avi_coordinador", aviso.getString("avi_coordinador"));
                                        editValues.put("avi_prioridad", aviso.getString("avi_prioridad"));
                                        editValues.put("avi_fecha_planificacion", aviso.getString("avi_fecha_planificacion"));
                                        editValues.put("avi_nro_ot", aviso.getString("avi_nro_ot"));
                                        editValues.put("avi_nestructura", aviso.getString("avi_estructura"));
                                        editValues.put("avi_tiempo", aviso.getString("avi_tiempo"));

                                        // Matches on avi_Codigo read from the payload again, the
                                        // same value stored in the avi_Codigo field.
                                        mySQLiteAdapter.sqLiteDatabase.update("avisos", editValues, "avi_codigo=?", new String[]{aviso.getString("avi_Codigo")});

                                        setNotificacionesRecibidas("avisos", avi_Codigo, "");

                                        mySQLiteAdapter.procesando = false;

                                        Intent intent3 = new Intent(NOTIFICATION_RESULT2);
                                        intent3.putExtra(NOTIFICATION_MESSAGE, "1");
                                        broadcaster.sendBroadcast(intent3);

                                        mySQLiteAdapter.recibiendo = false;


                                        return;

                                    }
                                }

                            } catch (JSONException e) {
                                mySQLiteAdapter.recibiendo = false;
                                mySQLiteAdapter.procesando = false;
                                avi_Codigo = "";

                                Log.e("Error: ", String.valueOf(e.getMessage()));
                                return;
                            }

                        }

                    }


                } else {

                    // Concept lines come from fields_values, while the owning aviso code and
                    // operator are read from fields_values_olds. GA rows go to gastos_correctivo
                    // and MO rows to mano_de_obra_correctivo; other types are ignored. Nothing is
                    // notified or acknowledged, and the flags are reset after the try.
                    if (tabla.equals("conceptos")) {

                        mySQLiteAdapter.recibiendo = true;


                        JSONObject concepto = json.getJSONObject("fields_values");
                        ContentValues newValues;

                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        newValues = new ContentValues();

                        String tipo = concepto.getString("par_tipo");
                        String avicodigo = aviso.getString("avi_codigo");
                        String operario = aviso.getString("avi_operario");

                        if (tipo.equals("GA")) {

                            newValues = new ContentValues();

                            String material = concepto.getString("par_texto");
                            String precio = concepto.getString("par_precioUnidad");
                            String unidades = concepto.getString("par_unidades");

                            newValues.put("material", material);
                            newValues.put("precio", precio);
                            newValues.put("unidades", unidades);
                            newValues.put("cod_correctivo", avicodigo);
                            newValues.put("operador", operario);

                            //Insert CONCEPTO
                            mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, newValues);
                        }

                        if (tipo.equals("MO")) {

                            newValues = new ContentValues();

                            String usuario = concepto.getString("par_Empleado");
                            String fecha = concepto.getString("par_Fecha");

                            // Hours and minutes each pass through agregarCeros with width 2 and
                            // are joined with a colon to form desde and hasta.
                            String hh_mm_desde = mySQLiteAdapter.agregarCeros(concepto.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(concepto.getString("par_MM_Desde"), 2);
                            String hh_mm_hasta = mySQLiteAdapter.agregarCeros(concepto.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(concepto.getString("par_MM_Hasta"), 2);

                            newValues.put("usuario", usuario);
                            newValues.put("fecha", fecha);
                            newValues.put("desde", hh_mm_desde);
                            newValues.put("hasta", hh_mm_hasta);
                            newValues.put("cod_correctivo", avicodigo);
                            newValues.put("operador", operario);

                            //Insert MANO DE OBRA
                            mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, newValues);
                        }


                        mySQLiteAdapter.recibiendo = false;

                    }


                }

            } catch (JSONException e) {
                mySQLiteAdapter.recibiendo = false;

                mySQLiteAdapter.procesando = false;
                avi_Codigo = "";
                dia_Codigo = "";
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
            // Reached after the catch and on paths that do not return: the conceptos branch and
            // any other tabla. The returns inside the branches skip it.
            mySQLiteAdapter.recibiendo = false;
            mySQLiteAdapter.procesando = false;
        }
    };



    /**
     * Replaces the detail tables of one preventive from arrays in json, in this order: equipos,
     * gastos, manoObra, operaciones (local rows, then the shared catalogue) and archivos. Each
     * section deletes the stored rows for the code and then inserts one row per element. Each
     * section has its own try, so a failure is logged and the next section still runs, possibly
     * after its rows were deleted and only some re-inserted. Writes go through the current
     * adapter, which must already be open for writing.
     */
    private void setPropiedadesDiario(JSONObject json, String diario){
        mySQLiteAdapter.recibiendo = true;


        ContentValues newValues;
        newValues = new ContentValues();
        try {
            // Each array is read with getString and parsed again, so the key must hold a JSON
            // array or its text. A missing key throws before the delete, so that section leaves
            // the stored rows untouched.
            String equipos = json.getString("equipos");
            JSONArray arrayData = new JSONArray(equipos);

            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", "dim_diario=?", new String[]{diario});

            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject equipo = arrayData.getJSONObject(i);

                newValues = new ContentValues();

                // Each equipment item goes into two tables: diamedi, keyed by dim_diario, and
                // equipos_preventivo, tagged with this operator. Both start as not revised ("0").
                newValues.put("dim_diario", equipo.getString("dim_diario"));
                newValues.put("dim_codmaq", equipo.getString("dim_codmaq"));
                newValues.put("dim_nombre", equipo.getString("dim_nombre"));
                newValues.put("dim_situacion", equipo.getString("dim_situacion"));
                newValues.put("dim_numero", equipo.getString("dim_numero"));
                newValues.put("dim_comentarios", equipo.getString("dim_comentarios"));
                newValues.put("dim_revisado", "0");

                //Insert diamedi
                mySQLiteAdapter.sqLiteDatabase.insert("diamedi", null, newValues);

                newValues = new ContentValues();
                newValues.put("equipo", equipo.getString("dim_codmaq"));
                newValues.put("nequipo", equipo.getString("dim_nombre"));
                newValues.put("situacion", equipo.getString("dim_situacion"));
                newValues.put("revisado", "0");
                newValues.put("cod_preventivo", equipo.getString("dim_diario"));
                newValues.put("operador", StaticVars.operador);

                //TABLA EQUIPOS
                mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, newValues);
            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        try {
            String gastos = json.getString("gastos");
            JSONArray arrayData = new JSONArray(gastos);

            // The delete uses the diario argument, but inserted rows take cod_preventivo from
            // par_Diario in each element. The two must match for a later call to clear these rows.
            mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", "cod_preventivo=?", new String[]{diario});

            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject concepto = arrayData.getJSONObject(i);

                newValues = new ContentValues();

                String material = concepto.getString("par_texto");
                String precio = concepto.getString("par_precioUnidad");
                String unidades = concepto.getString("par_unidades");

                newValues.put("material", material);
                newValues.put("precio", precio);
                newValues.put("unidades", unidades);
                newValues.put("cod_preventivo", concepto.getString("par_Diario"));
                newValues.put("operador", StaticVars.operador);

                //TABLA GASTOS
                mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo", null, newValues);
            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        //MANO DE OBRA
        try {
            String manoObra = json.getString("manoObra");
            JSONArray arrayData = new JSONArray(manoObra);
            String cod_preventivo = diario;


            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", "cod_preventivo=?", new String[]{cod_preventivo});

            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject mano = arrayData.getJSONObject(i);

                newValues = new ContentValues();

                String usuario = mano.getString("par_Empleado");
                String fecha = mano.getString("par_Fecha");

                String hh_mm_desde = mySQLiteAdapter.agregarCeros(mano.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(mano.getString("par_MM_Desde"), 2);
                String hh_mm_hasta = mySQLiteAdapter.agregarCeros(mano.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(mano.getString("par_MM_Hasta"), 2);

                newValues.put("usuario", usuario);
                newValues.put("fecha", fecha);
                newValues.put("desde", hh_mm_desde);
                newValues.put("hasta", hh_mm_hasta);
                newValues.put("cod_preventivo", mano.getString("par_Diario"));
                newValues.put("operador", StaticVars.operador);

                //TABLA MANO DE OBRA
                mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_preventivo", null, newValues);
            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        //CODMAQ
        try {
            // opedia keeps the operation's result fields with "null" turned into "".
            // operaciones_preventivo repeats the operation code with its description and the
            // cleaned result for the preventive.
            String codmaqs = json.getString("operaciones");
            JSONArray arrayData = new JSONArray(codmaqs);

            String dia_codigo = diario;

            String whereClause = "opd_diario=? ";
            mySQLiteAdapter.sqLiteDatabase.delete("opedia", whereClause, new String[]{diario});
            mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", "cod_preventivo=?", new String[]{dia_codigo});

            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject codmaq = arrayData.getJSONObject(i);

                newValues = new ContentValues();
                newValues.put("opd_diario", codmaq.getString("opd_preventivo"));
                newValues.put("opd_codmaquina", codmaq.getString("opd_codmaq"));
                newValues.put("opd_operacion", codmaq.getString("opd_operacion"));

                String resultado = codmaq.getString("opd_resultado");
                if (resultado.equals("null"))
                    resultado = "";
                newValues.put("opd_resultado", resultado);

                String resultadoN = codmaq.getString("opd_resultadoN");
                if (resultadoN.equals("null"))
                    resultadoN = "";
                newValues.put("opd_resultadon", resultadoN);

                //TABLA OPERACIONES
                mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, newValues);

                newValues = new ContentValues();

                String ope_desc = codmaq.getString("ope_descripcion");

                newValues.put("operacion", codmaq.getString("opd_operacion"));
                newValues.put("noperacion", ope_desc);
                newValues.put("resultado", resultado);
                newValues.put("cod_preventivo", codmaq.getString("opd_preventivo"));

                //TABLA OPERACIONES_PREVENTIVO
                mySQLiteAdapter.sqLiteDatabase.insert("operaciones_preventivo", null, newValues);

            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        // A second pass over the same operaciones array upserts each operation into the shared
        // catalogue through checkExistsOperacion. One failing element stops the rest of this pass.
        try {
            String operaciones = json.getString("operaciones");
            JSONArray arrayData = new JSONArray(operaciones);

            //se insertan las operaciones en operaciones
            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject operacionJSON = arrayData.getJSONObject(i);

                String ope_codigo = operacionJSON.getString("opd_operacion");
                String ope_nombre = operacionJSON.getString("ope_descripcion");
                String tipo = operacionJSON.getString("opd_tipo");
                String orden = operacionJSON.getString("ope_orden");

                checkExistsOperacion(ope_codigo, ope_nombre, tipo, orden);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        try {
            String files = json.getString("archivos");
            JSONArray arrayData = new JSONArray(files);
            String cod_preventivo = diario;

            String whereClause = "cod_preventivo=?";
            // Stored paths are rebuilt under rutaDisco. A file whose src does not exist as given
            // is requested through Utils.getImageFromUploads with its name and extension.
            mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", whereClause, new String[]{diario});


            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject file = arrayData.getJSONObject(i);

                newValues = new ContentValues();

                newValues.put("archivo", file.getString("archivo"));
                // The stored path is rutaDisco + "/DorlaTo/" + src; src "uploads/a.jpg"
                // becomes rutaDisco/DorlaTo/uploads/a.jpg.
                newValues.put("src", StaticVars.rutaDisco+"/DorlaTo/" + file.getString("src"));
                newValues.put("cod_preventivo", file.getString("cod_preventivo"));
                newValues.put("operador", StaticVars.operador);

                //Insert archivo_preventivo
                mySQLiteAdapter.sqLiteDatabase.insert("archivo_preventivo", null, newValues);

                //SACA EL ARCHIVO DEL HOST
                String source = file.getString("src");
                String archivo = file.getString("archivo");
                // The extension includes the dot, so "foto.jpg" gives ".jpg". For a name without a
                // dot, lastIndexOf returns -1 and substring throws, which ends the file section
                // after that file's row was already inserted.
                String extension = archivo.substring(archivo.lastIndexOf("."));
                File fileSource = new File(source);
                if(!fileSource.exists()) {
                    Utils.getImageFromUploads(this.getApplicationContext(), archivo, extension);
                }
                // Set once any file row is processed, whether or not a download was requested.
                StaticVars.existsFiles = true;

            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        mySQLiteAdapter.recibiendo = false;
    }

    /**
     * Correctivo counterpart with three sections, gastos, manoObra and archivos, each using the
     * same delete-then-insert pattern. The delete uses the correctivo argument, while each
     * inserted row takes its code from par_Aviso or cod_correctivo in the element.
     */
    private void setPropiedadesCorrectivo(JSONObject json, String correctivo){
        mySQLiteAdapter.recibiendo = true;


        ContentValues newValues;
        newValues = new ContentValues();

        //GASTOS
        try {
            String gastos = json.getString("gastos");
            JSONArray arrayData = new JSONArray(gastos);

            mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{correctivo});

            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject concepto = arrayData.getJSONObject(i);

                newValues = new ContentValues();

                String material = concepto.getString("par_texto");
                String precio = concepto.getString("par_precioUnidad");
                String unidades = concepto.getString("par_unidades");

                newValues.put("material", material);
                newValues.put("precio", precio);
                newValues.put("unidades", unidades);
                newValues.put("cod_correctivo", concepto.getString("par_Aviso"));
                newValues.put("operador", StaticVars.operador);

                //TABLA GASTOS
                mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, newValues);
            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        //MANO DE OBRA
        try {
            String manoObra = json.getString("manoObra");
            JSONArray arrayData = new JSONArray(manoObra);

            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{correctivo});

            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject mano = arrayData.getJSONObject(i);

                newValues = new ContentValues();

                String usuario = mano.getString("par_Empleado");
                String fecha = mano.getString("par_Fecha");

                String hh_mm_desde = mySQLiteAdapter.agregarCeros(mano.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(mano.getString("par_MM_Desde"), 2);
                String hh_mm_hasta = mySQLiteAdapter.agregarCeros(mano.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(mano.getString("par_MM_Hasta"), 2);

                newValues.put("usuario", usuario);
                newValues.put("fecha", fecha);
                newValues.put("desde", hh_mm_desde);
                newValues.put("hasta", hh_mm_hasta);
                newValues.put("cod_correctivo", mano.getString("par_Aviso"));
                newValues.put("operador", StaticVars.operador);

                //TABLA MANO DE OBRA
                mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, newValues);
            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        //FILES
        try {
            String files = json.getString("archivos");
            JSONArray arrayData = new JSONArray(files);

            String whereClause = "cod_correctivo=?";
            mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", whereClause, new String[]{correctivo});


            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject file = arrayData.getJSONObject(i);

                newValues = new ContentValues();

                newValues.put("archivo", file.getString("archivo"));
                newValues.put("src", StaticVars.rutaDisco+"/DorlaTo/" + file.getString("src"));
                newValues.put("cod_correctivo", file.getString("cod_correctivo"));
                newValues.put("operador", StaticVars.operador);

                //Insert archivo_correctivo
                mySQLiteAdapter.sqLiteDatabase.insert("archivo_correctivo", null, newValues);

                String source = file.getString("src");
                String archivo = file.getString("archivo");
                // Same extension rule, and the same failure on a name without a dot, as for
                // preventive files.
                String extension = archivo.substring(archivo.lastIndexOf("."));
                //SACA EL ARCHIVO DEL HOST
                File fileSource = new File(source);
                if(!fileSource.exists()) {
                    Utils.getImageFromUploads(this.getApplicationContext(), archivo, extension);
                }
                StaticVars.existsFiles = true;

            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        mySQLiteAdapter.recibiendo = false;
    }


    /**
     * Upserts one row of the operaciones catalogue by ope_codigo, using a freshly opened adapter
     * that it closes at the end. Because it assigns the shared mySQLiteAdapter field, the field
     * afterwards refers to the instance closed here.
     */
    private void checkExistsOperacion(String ope_codigo, String ope_nombre, String tipo, String orden) {

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();


        ContentValues newValues;
        String sql = "SELECT * from operaciones" + " Where ope_codigo=?;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(sql, new String[]{ope_codigo});
        if (cursor.getCount() == 0) {
            //Insert
            newValues = new ContentValues();
            newValues.put("ope_codigo", ope_codigo);
            newValues.put("ope_tipo", tipo);
            newValues.put("ope_nombre", ope_nombre);
            newValues.put("ope_orden", orden);
            mySQLiteAdapter.sqLiteDatabase.insert("operaciones", null, newValues);
        } else {
            //Update
            newValues = new ContentValues();
            newValues.put("ope_codigo", ope_codigo);
            newValues.put("ope_tipo", tipo);
            newValues.put("ope_nombre", ope_nombre);
            newValues.put("ope_orden", orden);
            // The update rewrites all four columns, including ope_codigo with its own value.
            mySQLiteAdapter.sqLiteDatabase.update("operaciones", newValues, "ope_codigo=?", new String[]{ope_codigo});
        }

        cursor.close();
        mySQLiteAdapter.close();
    }


    /**
     * Builds the tap action for the notifications: it opens Splash on top of the parent stack
     * declared for it in the manifest.
     */
    private PendingIntent getEmptyPendingIntent(Context context) {
        Intent intent = new Intent(context, Splash.class);
        // A unique action on each call makes the intent compare unequal to earlier ones, so
        // FLAG_UPDATE_CURRENT creates a new PendingIntent instead of updating one already attached
        // to a shown notification.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // CLEAR_TOP with SINGLE_TOP reuses a Splash already at the top of the task instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Splash.class);
        stackBuilder.addNextIntent(intent);

        int size = stackBuilder.getIntentCount();
        int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android M an immutability flag is accepted, and newer releases require an explicit
        // mutability flag, so FLAG_IMMUTABLE is added from M onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }

        // Request code 0 on every call; the unique action keeps the PendingIntents apart.
        PendingIntent mContentIntent = stackBuilder.getPendingIntent(0, intentFlag);

        return mContentIntent;
    }


    /**
     * Posts one system notification with the given text. The socket handlers call it from the
     * socket event thread.
     */
    public void createNotification(String mensaje) {

        String millis = String.valueOf(new Date().getTime());
        // The id is the last five digits of the current time in milliseconds, so it runs from 0 to
        // 99999, and a time ending in 12345 gives 12345. Calls in the same millisecond, or exactly
        // 100000 ms apart, reuse an id, and the later notification replaces the earlier one.
        int notificationId = Integer.valueOf(millis.substring(millis.length() - 5));

        NotificationManager  notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        // Channels exist from Android O onward. Creating the same channel id on every call is
        // allowed and keeps the user's settings for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_id_01",
                    "My Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // Waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);


            notificationManager.createNotificationChannel(channel);
        }

        Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.mipmap.logomt_icon_notificaciones);
        NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext(), "my_channel_id_01");
        // BigTextStyle lets long messages expand past one line. The sound and vibration set on the
        // builder apply only below Android O; from O on, the channel settings decide.
        mNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(mensaje))
                .setSmallIcon(R.drawable.logomt_notification)

                .setContentTitle("Master Tools Padesa Amposta")
                .setContentText(mensaje)
                .setLargeIcon(icon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000}).setContentIntent(getEmptyPendingIntent(this))
                .setAutoCancel(true);
        Notification notification = mNotification.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * cambioOperario is "" from onNewNotification and from the pending-review exit of
     * onOperadorAvisoCambiado. It is "1" from the general paths of both Cambiado listeners.
     */
    private void setNotificacionesRecibidas(String modulo, String valormodulo, String cambioOperario){

        try {

            SendNotificacionesRecibidas(StaticVars.operador, modulo, valormodulo, cambioOperario);

            // Clearing both codes is what lets onNewNotification run again, because its guards
            // drop every event while either code is non-empty. Any path that stores avi_Codigo or
            // dia_Codigo must reach this line or, like the JSONException catches of
            // onNewNotification, clear them itself, or every later nuevoAviso is ignored. The codes
            // are cleared as soon as the request is queued, before any server reply. If
            // SendNotificacionesRecibidas throws, the catch below skips this and both codes stay
            // set.
            avi_Codigo = "";
            dia_Codigo = "";

        } catch (Exception e) {

            Log.e("Error: ", e.toString());

        }


    }

    /**
     * Queues a form POST to the linkApiNode URL with function notificacionesRecibidas, reporting
     * that the event was applied locally. Replies and errors are only logged, so a failed
     * acknowledgement changes no local state and this class does not send it again.
     */
    private void SendNotificacionesRecibidas(final String operador, final String modulo, final String valormodulo, final String cambio_operario)
    {
        final String id = idNotificacion;
        String url = getString(R.string.linkApiNode);
        Log.w(this.getClass().getName(),  url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("Response", response);
                        try {
                            Log.i("Response", response.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String> ();
                // action, sync and web are always "1". The remaining fields identify the operator,
                // the table name passed as modulo, and the record code passed as nromodulo.
                params.put("action", "1");
                params.put("sync","1");
                params.put("web","1");
                params.put("operador",operador);
                params.put("modulo",modulo);
                params.put("nromodulo",valormodulo);
                params.put("cambio_operario",cambio_operario);
                // The event id as it was when the request was queued; Volley builds the body later,
                // on its own thread, when the field may already hold the next event's id.
                params.put("idNotificacion",id);
                params.put("function",   "notificacionesRecibidas");

                return params;
            }

            @Override
            public String getBodyContentType()
            {
                // Returns the default form-encoded content type, which matches the key-value pairs
                // from getParams.
                return super.getBodyContentType();
            }

        };

        // The queue is made on first use and shared with SendProcesandoNotificacion. Requests run
        // on Volley's threads, so this method returns at once.
        if (queue == null) queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }

    /**
     * Same request as SendNotificacionesRecibidas except for the function name,
     * procesandoNotificacion. The handlers send it before touching the database, so the server
     * learns that an event was taken even if processing later fails.
     */
    private void SendProcesandoNotificacion(final String operador, final String modulo, final String valormodulo, final String cambio_operario)
    {
        final String id = idNotificacion;
        String url = getString(R.string.linkApiNode);
        Log.w(this.getClass().getName(),  url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("Response", response);
                        try {
                            Log.i("Response", response.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String> ();
                params.put("action", "1");
                params.put("sync","1");
                params.put("web","1");
                params.put("operador",operador);
                params.put("modulo",modulo);
                params.put("nromodulo",valormodulo);
                params.put("cambio_operario",cambio_operario);
                // As in the acknowledgement request, the id is the one the field held when this
                // method was called.
                params.put("idNotificacion",id);
                params.put("function",   "procesandoNotificacion");

                return params;
            }

            @Override
            public String getBodyContentType()
            {
                return super.getBodyContentType();
            }

        };

        if (queue == null) queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }

    /**
     * Clears procesando and broadcasts NOTIFICATION_RESULT with "1", the same action as
     * NOTIFICATION_RESULT2, then clears recibiendo. Unlike the handler paths, it sends nothing to
     * the server and leaves avi_Codigo and dia_Codigo as they are.
     */
    private void enviarRecibido() {

        mySQLiteAdapter.procesando = false;

        //enviar terminado
        Intent intent = new Intent(NOTIFICATION_RESULT);
        intent.putExtra(NOTIFICATION_MESSAGE, "1");
        broadcaster.sendBroadcast(intent);

        mySQLiteAdapter.recibiendo = false;

    }
}
