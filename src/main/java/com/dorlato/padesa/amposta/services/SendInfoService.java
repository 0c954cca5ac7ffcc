/*
 * Runs as a started background service that, about every 8 seconds while the DDP client and the
 * internet are both available, pushes locally pending changes to the server. Each poll asks
 * SQLiteAdapter, category by category, whether any rows are marked modified. If any are, it starts
 * a background task that uploads files and signatures over multipart HTTP. It then walks the
 * shared SQLiteAdapter.offlineList and sends each entry of a flagged category through the DDP
 * client held in GetInfoService.mMeteor, while control_mantenimiento rows are read straight from
 * SQLite and posted form-encoded. Progress goes out as local broadcasts, and
 * SQLiteAdapter.enviando is raised while sending and lowered once each sender has queued its
 * calls.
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
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.dorlato.padesa.amposta.activities.Splash;
import com.dorlato.padesa.amposta.utils.ConnectionDetector;
import com.dorlato.padesa.amposta.utils.Logger;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import im.delight.android.ddp.ResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Per-poll state lives in the instance fields below. The pending work itself lives in the static
 * SQLiteAdapter.offlineList and in SQLite tables that the rest of the app also reads and writes.
 */
public class SendInfoService extends Service {
    /**
     * Action and extra key for the broadcast that sendData sends when a sending pass throws; the
     * extra carries the text CONECTADO.
     */
    public static final String SEND_MESSAGE
            = "com.mastertool.backend.SendService.MSG";
    public static final String SEND_RESULT
            = "com.mastertool.backend.SendService.RESULT";
    public final static String CONNECTION_RESULT
            = "com.mastertool.backend.ConnectionService.RESULT";
    public final static String CONNECTION_MESSAGE
            = "com.mastertool.backend.ConnectionService.MSG";
    /**
     * Extra key that carries "1" on the NOTIFICATION_RESULT2 broadcasts sent after a DDP reply.
     */
    public final static String NOTIFICATION_MESSAGE
            = "com.mastertool.copame.backend.NotificationService.MSG";
    /**
     * NOTIFICATION_RESULT and NOTIFICATION_RESULT2 hold the same action string, so a receiver
     * registered for either one gets the broadcasts sent here under NOTIFICATION_RESULT2.
     */
    public static final String NOTIFICATION_RESULT
            = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public final static String NOTIFICATION_RESULT2
            = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";

    /**
     * Action of the local broadcast that SendToast sends; the message text travels in the SUBIENDO
     * extra.
     */
    public final static String LAUNCH_TOAST = "LAUNCH_TOAST";

    // Integer constants
    public final static int notify = 5000;
    private static final String TAG = SendInfoService.class.getSimpleName(); //Service name

    private NotificationManager mNotificationManager;
    /**
     * Channel id looked up and created by prepareNotification; createNotification posts to
     * channels with other ids.
     */
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id_2";
    private Logger logger;
    /**
     * Static, so it is shared by every instance of the service; onCreate resets it to 0.
     */
    private static int stateService;
    int count = 0;

    private Handler mHandler = new Handler();
    private Timer mTimer = null;

    private LocalBroadcastManager broadcaster;
    /**
     * Public static lists that other classes can reach. Of these, the methods here fill only
     * offlineListControlMantenimiento, which SendDataAsyncControlMantenimiento recreates on each
     * call.
     */
    public static ArrayList<HashMap<String, String>> offlineListControlMantenimiento;
    public static ArrayList<HashMap<String, String>> offlineListPreventivo;
    public static ArrayList<HashMap<String, String>> offlineListOperacionesPreventivo;
    public static ArrayList<HashMap<String, String>> offlineListManoObraPreventivo;
    public static ArrayList<HashMap<String, String>> offlineListGastosPreventivo;
    public static ArrayList<HashMap<String, String>> offlineListEquiposPreventivo;

    public static ArrayList<HashMap<String, String>> offlineListPreventivoEstado;
    public static ArrayList<HashMap<String, String>> offlineListCorrectivo;
    public static ArrayList<HashMap<String, String>> offlineListCorrectivoEstado;
    public static ArrayList<HashMap<String, String>> offlineListManoObraCorrectivo;
    public static ArrayList<HashMap<String, String>> offlineListGastosCorrectivo;
    public static ArrayList<HashMap<String, String>> offlineListBorrado;


    ArrayList<HashMap<String, String>> offlineList;

    /**
     * Each of these holds "1" or "" from the latest obtenerModificados call for its category.
     * sendData refills all of them before it decides whether to send anything and which senders to
     * run.
     */
    String avisos = "";
    String avisosEstado = "";
    String mano_de_obra_correctivo = "";
    String archivo_correctivo = "";
    String gastos_correctivo = "";
    String diario = "";
    String diarioEstado = "";
    String gastos_preventivo = "";
    String mano_de_obra_preventivo = "";
    String equipos_preventivo = "";
    String archivo_preventivo = "";
    String archivo_equipo = "";
    String firmas_preventivo = "";
    String firmas_correctivo = "";
    String opedia = "";
    String control_mantenimiento = "";
    String borrado = "";
    String avisoseditar = "";
    String cambioOperador = "";
    String editaaccioncorrectoratexto = "";
    String editaaccioncorrectora = "";
    String editamotivoparada = "";

    /**
     * Replaced by a new adapter on every obtenerModificados call, in
     * SendDataAsyncControlMantenimiento and in setModificadoCTRL. SendInfo, setModificado and the
     * close calls in some senders use whichever instance was assigned last.
     */
    private SQLiteAdapter mySQLiteAdapter;
    private String avi_codigo_sent = "";
    /**
     * Set by SendInfo each time it starts a new SyncArchivos task.
     */
    private SyncArchivos sendArchivos;

    /**
     * Binding is not supported and any bind attempt reaches this throw, so the service is driven
     * only through startService and onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The system calls this before the first onStartCommand, so broadcaster is set before any
     * sender calls SendToast or sends a result broadcast.
     */
    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        broadcaster = LocalBroadcastManager.getInstance(this);
        stateService = 0;
    }

    /**
     * Created by the first onStartCommand. Its non-null value is what keeps later start requests
     * from posting a second polling loop.
     */
    private Handler handlerUpdateLocation;

    /**
     * Repeated start requests only return START_STICKY, because the null check lets the runnable
     * be posted just once per service instance. The Handler is built on the thread running
     * onStartCommand, which is the main thread, so every sendData call also runs there.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (handlerUpdateLocation == null) {
            handlerUpdateLocation = new Handler();
            handlerUpdateLocation.post(runnableUpdateLocation);
        }
        return START_STICKY;
    }

    /**
     * Each run calls sendData and then reposts itself 8000 ms later. The gap is therefore counted
     * from the end of one run, so a slow sendData pushes the next poll back by the same amount.
     */
    private Runnable runnableUpdateLocation = new Runnable() {
        @Override
        public void run() {
            sendData();
                Log.i("sendData();","sendData();");
            handlerUpdateLocation.postDelayed(this, 8000);
        }
    };

    boolean borrarAviso=false;

    /**
     * Checks the DDP link first, then builds one flag per category. Only when the link, the
     * internet and at least one flag are all present does it start the file task and the
     * per-category senders. Each sender only queues asynchronous calls, so this method returns
     * long before any server reply arrives.
     */
    public void sendData() {
        try {
            // If GetInfoService.mMeteor is still null, this call throws a NullPointerException and
            // the outer catch only logs it, so the poll is skipped until the client exists.
            if (!GetInfoService.mMeteor.isConnected()) {
                return;
            }

            // Each call opens its own SQLiteAdapter and answers "1" when the matching table has
            // modified rows. Keys and table names do not always match: avisosEstado reads
            // estado_aviso, and the archivo_equipo field is filled from the key archivo_equipos.
            avisos = obtenerModificados("avisos");
            avisosEstado = obtenerModificados("avisosEstado");
            mano_de_obra_correctivo = obtenerModificados("mano_de_obra_correctivo");
            archivo_correctivo = obtenerModificados("archivo_correctivo");
            gastos_correctivo = obtenerModificados("gastos_correctivo");
            diario = obtenerModificados("diario");
            diarioEstado = obtenerModificados("diarioEstado");
            gastos_preventivo = obtenerModificados("gastos_preventivo");
            mano_de_obra_preventivo = obtenerModificados("mano_de_obra_preventivo");
            equipos_preventivo = obtenerModificados("equipos_preventivo");
            archivo_preventivo = obtenerModificados("archivo_preventivo");
            archivo_equipo = obtenerModificados("archivo_equipos");
            firmas_preventivo = obtenerModificados("firmas_preventivo");
            firmas_correctivo = obtenerModificados("firmas_correctivo");
            opedia = obtenerModificados("opedia");
            control_mantenimiento = obtenerModificados("control_mantenimiento");
            borrado = obtenerModificados("borrado");
            avisoseditar = obtenerModificados("avisoseditar");
            cambioOperador = obtenerModificados("cambioOperador");
            editaaccioncorrectoratexto = obtenerModificados("editaaccioncorrectoratexto");
            editaaccioncorrectora = obtenerModificados("editaaccioncorrectora");
            editamotivoparada = obtenerModificados("editamotivoparada");


            // found becomes true if any of the 22 category strings is non-empty. Nothing resets it
            // once set, so the order of these checks does not matter.
            boolean found = false;
            if (!avisos.equals("")) {
                found = true;
            }
            if (!avisosEstado.equals("")) {
                found = true;
            }
            if (!mano_de_obra_correctivo.equals("")) {
                found = true;
            }
            if (!archivo_correctivo.equals("")) {
                found = true;
            }
            if (!gastos_correctivo.equals("")) {
                found = true;
            }
            if (!diario.equals("")) {
                found = true;
            }
            if (!diarioEstado.equals("")) {
                found = true;
            }
            if (!gastos_preventivo.equals("")) {
                found = true;
            }
            if (!mano_de_obra_preventivo.equals("")) {
                found = true;
            }
            if (!equipos_preventivo.equals("")) {
                found = true;
            }
            if (!archivo_preventivo.equals("")) {
                found = true;
            }
            if (!archivo_equipo.equals("")) {
                found = true;
            }
            if (!firmas_preventivo.equals("")) {
                found = true;
            }
            if (!firmas_correctivo.equals("")) {
                found = true;
            }
            if (!opedia.equals("")) {
                found = true;
            }
            if (!control_mantenimiento.equals("")) {
                found = true;
            }
            if (!borrado.equals("")) {
                found = true;
            }
            if (!avisoseditar.equals("")) {
                found = true;
            }
            if (!cambioOperador.equals("")) {
                found = true;
            }
            if (!editaaccioncorrectoratexto.equals("")) {
                found = true;
            }
            if (!editaaccioncorrectora.equals("")) {
                found = true;
            }
            if (!editamotivoparada.equals("")) {
                found = true;
            }

            // The connection is checked a second time because 22 database reads run between the
            // two checks. When any condition fails, the empty branch means nothing is sent on this
            // poll and the next run simply tries again.
            if (!checkInternet(getApplicationContext()) || !(found) || !GetInfoService.mMeteor.isConnected()) {
            } else {

                Log.i("ENVIANDO::::: ", "checkInternet(getApplicationContext()) && found && mMeteor.isConnected()");

                try {

                    // Raised before any sending starts. The senders below raise it again and lower
                    // it as their loops end, so its value after this block reflects only the last
                    // sender that ran.
                    SQLiteAdapter.enviando = true;
                    // Called whenever anything at all is pending, not only when a file category is
                    // flagged, so the upload task scans offlineList on every sending poll.
                    SendInfo();
                    // The senders run in this fixed order, with the operator change first. Each
                    // one only queues DDP or HTTP calls, though, so the server may answer them in
                    // any order.
                    if (!cambioOperador.equals("")) {
                        SendDataAsyncTaskCorrectivoCambioOperador();

                    }
                    if (!equipos_preventivo.equals("")) {
                        SendDataAsyncTaskEquiposPreventivo();
                    }
                    if (!gastos_preventivo.equals("")) {
                        SendDataAsyncTaskGastosPreventivo();
                    }
                    if (!gastos_correctivo.equals("")) {
                        SendDataAsyncTaskGastosCorrectivo();
                    }
                    if (!mano_de_obra_correctivo.equals("")) {
                        SendDataAsyncTaskManoObraCorrectivo();
                    }
                    if (!mano_de_obra_preventivo.equals("")) {
                        SendDataAsyncTaskManoObraPreventivo();
                    }
                    if (!opedia.equals("")) {
                        SendDataAsyncTaskOperacionesPreventivo();
                    }
                    if (!diario.equals("")) {
                        SendDataAsyncTaskPreventivo();
                    }
                    if (!diarioEstado.equals("")) {
                        SendDataAsyncTaskPreventivoEstado();
                    }
                    if (!avisoseditar.equals("")) {
                        SendDataAsyncTaskCorrectivoEditando();
                    }
                    if (!avisos.equals("")) {
                        SendDataAsyncTaskCorrectivo();
                    }

                    if (!avisosEstado.equals("")) {
                        SendDataAsyncTaskCorrectivoEstado();
                    }
                    if (!editaaccioncorrectora.equals("")) {
                        SendDataAsyncTaskCorrectivoAccionesCorrectivas();
                    }
                    if (!editaaccioncorrectoratexto.equals("")) {
                        SendDataAsyncTaskCorrectivoAccionesCorrectivasTexto();
                    }
                    if (!editamotivoparada.equals("")) {
                        SendDataAsyncTaskCorrectivoMotivoParada();
                    }
                    if (!control_mantenimiento.equals("")) {
                        SendDataAsyncControlMantenimiento();
                    }
                    if (!borrado.equals("")) {
                        SendDataAsyncBorrado();
                    }
                } catch (Exception e) {
                    SQLiteAdapter.enviando = false;
                    Intent intent1 = new Intent(SEND_RESULT);
                    intent1.putExtra(SEND_MESSAGE, "CONECTADO");
                    broadcaster.sendBroadcast(intent1);
                }
                return;
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

    }


    // SEND DATA TO THE SERVER
    private void SendDataAsyncBorrado() {
        // Sends every offlineList entry whose funcion is borrado as one DDP method call named
        // borrado. A successful reply is taken as the id of the handled entry, and setModificado
        // removes the entries that have that id and funcion borrado.
        if (SQLiteAdapter.offlineList.size() > 0) {

            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
                if (!map.get("funcion").equals("borrado")) {
                    continue;
                }
                String tipo = map.get("tipo");
                String nombre_archivo = map.get("nombre_archivo");
                String par_Diario = map.get("par_Diario");
                String par_Aviso = map.get("par_Aviso");
                String id = map.get("id");
                SQLiteAdapter.enviando = true;
                String nombre_tipo = "";

                // Maps the local tipo to the name passed as the last call argument, and the three
                // archivo types share borrarArchivo. An unknown tipo leaves nombre_tipo empty and
                // the call still goes out, while a null tipo makes the switch throw.
                switch (tipo) {
                    case "gastos_preventivo":
                        nombre_tipo = "borrarGastosPreventivo";
                        break;
                    case "mano_de_obra_preventivo":
                        nombre_tipo = "borrarManoObraPreventivo";
                        break;
                    case "gastos_correctivo":
                        nombre_tipo = "borrarGastosCorrectivo";
                        break;
                    case "mano_de_obra_correctivo":
                        nombre_tipo = "borrarManoObraCorrectivo";
                        break;
                    case "archivo_correctivo":
                    case "archivo_equipos":
                    case "archivo_preventivo":
                        nombre_tipo = "borrarArchivo";
                        break;
                    default:
                        break;
                }
                SendToast("Subiendo " + nombre_tipo);
                // The arguments are positional: nombre_archivo, par_Diario, par_Aviso, id,
                // nombre_tipo. For example, a reply of 17 wrapped in double quotes loses its
                // quotes, becomes 17, and the entries with id 17 and funcion borrado are removed
                // and the list is saved.
                GetInfoService.mMeteor.call("borrado", new Object[]{nombre_archivo, par_Diario, par_Aviso, id, nombre_tipo}, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                            setModificado(SQLiteAdapter.offlineList, "id", result, "borrado");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                        Log.e("Error: ", error);

                    }
                });

            }
            // Lowered as soon as every call has been queued, before any reply has arrived.
            SQLiteAdapter.enviando = false;
        } else {
            SQLiteAdapter.enviando = false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns "1" when the table tied to key has rows counted as modified. It returns "" when none
     * are, when the key has no case, or when any step throws. Each call creates and opens a new
     * SQLiteAdapter and stores it in mySQLiteAdapter, where later code in the same poll picks it
     * up.
     */
    private String obtenerModificados(String key) {
        try {
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            // A key with no case here leaves the switch at once and yields "".
            switch (key) {
                case "avisosEstado":
                    // The two single-line cases have no inner try, so an exception from their
                    // count falls to the outer catch, which also ends in "".
                    return mySQLiteAdapter.getRowCountModificado("estado_aviso") > 0 ? "1" : "";
                case "archivo_equipos":
                    return mySQLiteAdapter.getRowCountModificado("archivo_equipos") > 0 ? "1" : "";
                case "avisos":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("avisos");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "mano_de_obra_correctivo":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("mano_de_obra_correctivo");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "archivo_correctivo":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("archivo_correctivo");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "gastos_correctivo":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("gastos_correctivo");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "diario":
                    try {

                        // diario and diarioEstado both query table diario through
                        // getRowCountModificadoDiario and are told apart by the second argument.
                        // That argument matches the funcion value their senders look for:
                        // observaciones_diario and estado_diario.
                        int modificados = mySQLiteAdapter.getRowCountModificadoDiario("diario", "observaciones_diario");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "diarioEstado":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificadoDiario("diario", "estado_diario");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "gastos_preventivo":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("gastos_preventivo");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "mano_de_obra_preventivo":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("mano_de_obra_preventivo");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "equipos_preventivo":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("equipos_preventivo");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "archivo_preventivo":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("archivo_preventivo");
                        if (modificados > 0) {
                            return "1";
                        }
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                    // Here the break sits outside the try, but the result is the same as in the
                    // other cases: a zero count leaves the switch and the method returns "".
                    break;
                case "firmas_preventivo":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("firmas_preventivo");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "firmas_correctivo":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("firmas_correctivo");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "opedia":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("opedia");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "control_mantenimiento":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("control_mantenimiento");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "borrado":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("borrado");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "avisoseditar":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("avisoseditar");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "cambioOperador":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("cambioOperador");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "editaaccioncorrectora":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("editaaccioncorrectora");
                        if (modificados > 0) {
                            return "1";
                        }
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                    // no break: also checks editaaccioncorrectoratexto
                case "editaaccioncorrectoratexto":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("editaaccioncorrectoratexto");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
                case "editamotivoparada":
                    try {
                        int modificados = mySQLiteAdapter.getRowCountModificado("editamotivoparada");
                        if (modificados > 0) {
                            return "1";
                        }
                        break;
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        return "";
                    }
            }


            // Reached only when the switch finishes without returning.
            mySQLiteAdapter.close();
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        return "";

    }

    /**
     * Relies on mySQLiteAdapter having been opened by the obtenerModificados calls earlier in the
     * same sendData run. If that adapter is missing, the exception is logged and no upload task
     * starts.
     */
    private void SendInfo() {
        try {
            int modificados = mySQLiteAdapter.getRowCountModificado("archivo_preventivo");
            modificados = mySQLiteAdapter.getRowCountModificado("archivo_correctivo");
            // Each call starts a new SyncArchivos task without checking whether the one from the
            // previous poll is still running.
            sendArchivos = new SyncArchivos();
            sendArchivos.execute();
            SQLiteAdapter.salirDetalle = false;
        } catch (Exception e1) {
            Log.e("Error:::::::::::::::::::::::::::: ", e1.toString());

        }
    }

    /**
     * Runs on the SyncArchivos background thread. For each archivo_preventivo entry it uploads the
     * file at src together with its idlocal and cod_preventivo. The upload reply, through
     * submitData, is what removes the entry, not this loop.
     */
    private void SendDataAsyncTaskArchivosPreventivo() {
        if (SQLiteAdapter.offlineList.size() > 0) {

            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {

                if (!map.get("funcion").equals("archivo_preventivo")) {
                    continue;
                }

                String nombre_arch = map.get("archivo");
                String arch_src = map.get("src");
                String cod_preventivo = map.get("cod_preventivo");
                String operador = map.get("operador");

                SendToast("Enviando Archivo Preventivo: " + nombre_arch);
                submitData(arch_src, "archivo_preventivo", map.get("idlocal"), cod_preventivo);


            }

        }
    }

    /** Uploads every pending "archivo_equipos" entry (a machine's photo in a preventive order) like the files above. */
    private void SendDataAsyncTaskArchivosEquipos() {
        // Unlike the other file passes there is no size check, which changes nothing because an
        // empty list just skips the loop. The order code is read from the preventivo key rather
        // than cod_preventivo.
        for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
            if (map.get("funcion").equals("archivo_equipos")) {
                submitData(map.get("src"), "archivo_equipos", map.get("idlocal"), map.get("preventivo"));
            }
        }
    }

    /**
     * Makes two passes over offlineList: first the firmas_preventivo entries with cod_preventivo,
     * then the firmas_correctivo entries with cod_correctivo, each uploaded through submitData.
     * The corrective code still travels in the part named num.
     */
    private void sendSigns() {


        if (SQLiteAdapter.offlineList.size() > 0) {

            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {

                if (!map.get("funcion").equals("firmas_preventivo")) {
                    continue;
                }

                String nombre_arch = map.get("archivo");
                String arch_src = map.get("src");
                String cod_preventivo = map.get("cod_preventivo");
                String operador = map.get("operador");

                SendToast("Enviando Firmas Preventivo: " + nombre_arch);
                submitData(arch_src, "firmas_preventivo", map.get("idlocal"), cod_preventivo);


            }

        }

        if (SQLiteAdapter.offlineList.size() > 0) {

            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {

                if (!map.get("funcion").equals("firmas_correctivo")) {
                    continue;
                }

                String nombre_arch = map.get("archivo");
                String arch_src = map.get("src");
                String cod_correctivo = map.get("cod_correctivo");
                String operador = map.get("operador");

                SendToast("Enviando Firmas Correctivo: " + nombre_arch);
                submitData(arch_src, "firmas_correctivo", map.get("idlocal"), cod_correctivo);


            }

        }

    }

    /**
     * Same as the preventive file pass but for archivo_correctivo entries, passing cod_correctivo
     * as the order code. It is the first pass that SyncArchivos runs.
     */
    private void SendDataAsyncTaskArchivosCorrectivo() {
        if (SQLiteAdapter.offlineList.size() > 0) {

            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {

                if (!map.get("funcion").equals("archivo_correctivo")) {
                    continue;
                }

                String nombre_arch = map.get("archivo");
                String arch_src = map.get("src");
                String cod_correctivo = map.get("cod_correctivo");
                String operador = map.get("operador");

                SendToast("Enviando Archivo Correctivo: " + nombre_arch);
                submitData(arch_src, "archivo_correctivo", map.get("idlocal"), cod_correctivo);

            }
        }
    }

    /**
     * Static so that other classes can call it with their own Context. The answer comes entirely
     * from ConnectionDetector.isConnectingToInternet.
     */
    public static boolean checkInternet(Context context) {

        ConnectionDetector cd = new ConnectionDetector(context);

        // Check for Internet Connection
        boolean isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            return true;
        }

        return false;
    }

    // SEND DATA TO THE SERVER
    private void SendDataAsyncTaskEquiposPreventivo() {
        // Sends each equipos_preventivo entry as a DDP insert into the equipos_preventivo
        // collection, copying idlocal, equipo, nequipo, cod_preventivo, operador, revisado and
        // comentarios. A reply only clears enviando and logs, and onError is empty.
        SQLiteAdapter.enviando = true;

        SQLiteAdapter.enviando = true;

        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
                if (!map.get("funcion").equals("equipos_preventivo")) {
                    continue;
                }

                Map<String, Object> dataUser = new HashMap<>();
                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("equipo", map.get("equipo"));
                dataUser.put("nequipo", map.get("nequipo"));
                dataUser.put("cod_preventivo", map.get("cod_preventivo"));
                dataUser.put("operador", map.get("operador"));
                dataUser.put("revisado", map.get("revisado"));
                dataUser.put("comentarios", map.get("comentarios"));

                SendToast("Subiendo equipos preventivo " + map.get("cod_preventivo"));

                GetInfoService.mMeteor.insert("equipos_preventivo", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "equipos_preventivo");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });

            }
        }
        // Cleared after the loop has queued every insert, so replies may arrive when enviando is
        // already false.
        SQLiteAdapter.enviando = false;
    }

    // SEND DATA TO THE SERVER
    private void SendDataAsyncTaskGastosPreventivo() {
        // Sends each gastos_preventivo entry as a DDP insert with material, precio, unidades,
        // cod_preventivo and operador, all passed as the stored strings.
        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
                if (!map.get("funcion").equals("gastos_preventivo")) {
                    continue;
                }

                Map<String, Object> dataUser = new HashMap<>();
                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("material", map.get("material"));
                dataUser.put("precio", map.get("precio"));
                dataUser.put("unidades", map.get("unidades"));
                dataUser.put("cod_preventivo", map.get("cod_preventivo"));
                dataUser.put("operador", map.get("operador"));

                SendToast("Subiendo gastos preventivo " + map.get("cod_preventivo"));

                GetInfoService.mMeteor.insert("gastos_preventivo", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "gastos_preventivo");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });

            }


        }
        SQLiteAdapter.enviando = false;

    }

    // SEND DATA TO THE SERVER
    private void SendDataAsyncTaskGastosCorrectivo() {
        // Same shape as the preventive expenses sender but keyed by cod_correctivo. It also closes
        // mySQLiteAdapter, the adapter last opened by obtenerModificados, on both branches.
        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
                if (!map.get("funcion").equals("gastos_correctivo")) {
                    continue;
                }

                Map<String, Object> dataUser = new HashMap<>();
                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("material", map.get("material"));
                dataUser.put("precio", map.get("precio"));
                dataUser.put("unidades", map.get("unidades"));
                dataUser.put("cod_correctivo", map.get("cod_correctivo"));
                dataUser.put("operador", map.get("operador"));

                SendToast("Subiendo gastos correctivo " + map.get("cod_correctivo"));

                GetInfoService.mMeteor.insert("gastos_correctivo", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "gastos_correctivo");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });


            }
            SQLiteAdapter.enviando = false;
            mySQLiteAdapter.close();

        } else {
            mySQLiteAdapter.close();
            SQLiteAdapter.enviando = false;
        }
    }

    // SEND DATA TO THE SERVER
    private void SendDataAsyncTaskManoObraCorrectivo() {

        // Sends each mano_de_obra_correctivo entry as a DDP insert with usuario, fecha, desde,
        // hasta, cod_correctivo and operador.
        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
                if (!map.get("funcion").equals("mano_de_obra_correctivo")) {
                    continue;
                }
                Map<String, Object> dataUser = new HashMap<>();
                String idlocal = map.get("idlocal");
                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("usuario", map.get("usuario"));
                dataUser.put("fecha", map.get("fecha"));
                dataUser.put("desde", map.get("desde"));

                String hasta = map.get("hasta");
                dataUser.put("hasta", map.get("hasta"));

                // An entry with an empty hasta is dropped from offlineList instead of being sent.
                // The return right after it is needed: setModificado has just changed the list,
                // and letting this for-each move on would throw ConcurrentModificationException.
                // Entries after this one wait for the next poll. A null hasta throws here.
                if (hasta.equals("")) {
                    setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "mano_de_obra_correctivo");
                    return;
                }

                dataUser.put("cod_correctivo", map.get("cod_correctivo"));
                dataUser.put("operador", map.get("operador"));

                SendToast("Subiendo mano de obra correctivo " + map.get("cod_correctivo"));

                GetInfoService.mMeteor.insert("mano_de_obra_correctivo", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "mano_de_obra_correctivo");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });


            }

            SQLiteAdapter.enviando = false;

        } else {
            SQLiteAdapter.enviando = false;
        }
    }

    // SEND DATA TO THE SERVER
    private void SendDataAsyncTaskManoObraPreventivo() {

        // Preventive twin of the sender above. Here hasta is added to the payload only after the
        // empty check, which makes no difference because the empty case returns.
        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
                if (!map.get("funcion").equals("mano_de_obra_preventivo")) {
                    continue;
                }
                Map<String, Object> dataUser = new HashMap<>();

                String idlocal = map.get("idlocal");
                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("usuario", map.get("usuario"));
                dataUser.put("fecha", map.get("fecha"));
                dataUser.put("desde", map.get("desde"));

                String hasta = map.get("hasta");

                // Same early exit as in the corrective sender: the entry is dropped, and the
                // method returns before the iterator reaches the removed element.
                if (hasta.equals("")) {
                    setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "mano_de_obra_preventivo");
                    return;
                }


                dataUser.put("hasta", map.get("hasta"));
                dataUser.put("cod_preventivo", map.get("cod_preventivo"));
                dataUser.put("operador", map.get("operador"));

                SendToast("Subiendo mano de obra preventivo " + map.get("cod_preventivo"));

                GetInfoService.mMeteor.insert("mano_de_obra_preventivo", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "mano_de_obra_preventivo");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });


            }

            SQLiteAdapter.enviando = false;


        } else {
            SQLiteAdapter.enviando = false;
        }
    }

    // SEND DATA TO THE SERVER
    private void SendDataAsyncTaskOperacionesPreventivo() {
        // Sends each opedia entry as a DDP insert. The comment is read from the comentarios key
        // but sent as opd_comentario, and operador comes from StaticVars.operador rather than from
        // the entry.
        if (SQLiteAdapter.offlineList.size() > 0) {

            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {

                if (!map.get("funcion").equals("opedia")) {
                    continue;
                }


                Map<String, Object> dataUser = new HashMap<>();
                String opd_resultadoN = map.get("opd_resultadon");
                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("opd_diario", map.get("opd_diario"));
                dataUser.put("opd_codmaquina", map.get("opd_codmaquina"));
                dataUser.put("opd_operacion", map.get("opd_operacion"));
                dataUser.put("opd_resultado", map.get("opd_resultado"));
                dataUser.put("opd_comentario", map.get("comentarios"));
                dataUser.put("opd_resultadon", opd_resultadoN);
                dataUser.put("operador", StaticVars.operador);


                SendToast("Subiendo Operaciones Preventivo " + map.get("opd_diario"));

                GetInfoService.mMeteor.insert("opedia", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "opedia");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });


            }

            SQLiteAdapter.enviando = false;
            mySQLiteAdapter.close();


        } else {
            mySQLiteAdapter.close();
        }
    }


    // SEND DATA TO THE SERVER
    private void SendDataAsyncTaskPreventivo() {

        // Sends observaciones_diario entries, the ones counted for the diario flag, as DDP inserts
        // into diario with funcion set to observaciones and the operator taken from StaticVars.
        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {

                if (!map.get("funcion").equals("observaciones_diario")) {
                    continue;
                }
                String codigo = map.get("dia_codigo");
                String dia_observaciones = map.get("dia_observaciones");

                Map<String, Object> dataUser = new HashMap<>();

                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("dia_codigo", codigo);
                dataUser.put("dia_observaciones", dia_observaciones);
                dataUser.put("funcion", "observaciones");
                dataUser.put("operador", StaticVars.operador);

                SendToast("Subiendo Observaciones Preventivo " + codigo);

                GetInfoService.mMeteor.insert("diario", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                            // On success the reply, stripped of its quotes, is passed to remove as
                            // a document id in the diario collection. A NOTIFICATION_RESULT2
                            // broadcast with "1" then goes out.
                            GetInfoService.mMeteor.remove("diario", result);
                            Intent intent1 = new Intent(NOTIFICATION_RESULT2);
                            intent1.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent1);

                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivo");


                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
            }

            SQLiteAdapter.enviando = false;

        }

    }

    // SEND DATA TO THE SERVER
    private void SendDataAsyncTaskCorrectivo() {

        // Sends each avisos entry as a DDP insert into avisos with funcion avisos and the operator
        // from StaticVars.operador. Several stored keys are sent twice under different names:
        // avi_nempresa as avi_Empresa and avi_empresan, avi_nedificio as avi_Edificio and
        // avi_edificion, and avi_nmaquina as avi_equipo and avi_maquinan.
        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {

                if (!map.get("funcion").equals("avisos")) {
                    continue;
                }

                Map<String, Object> dataUser = new HashMap<>();
                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("funcion", "avisos");
                dataUser.put("operador", StaticVars.operador);
                dataUser.put("avi_codigo", map.get("avi_codigo"));
                dataUser.put("avi_observaciones", map.get("avi_observaciones"));
                dataUser.put("avi_estado", map.get("avi_estado"));
                dataUser.put("avi_fechar", map.get("avi_fechar"));
                dataUser.put("avi_Empresa", map.get("avi_nempresa"));
                dataUser.put("avi_Edificio", map.get("avi_nedificio"));
                dataUser.put("avi_email", map.get("avi_email"));
                dataUser.put("avi_empresan", map.get("avi_nempresa"));
                dataUser.put("avi_edificion", map.get("avi_nedificio"));
                dataUser.put("avi_estructura", map.get("avi_nestructura"));
                dataUser.put("avi_equipo", map.get("avi_nmaquina"));
                dataUser.put("avi_maquinan", map.get("avi_nmaquina"));
                dataUser.put("avi_maquina", map.get("avi_maquina"));
                dataUser.put("avi_tipo_departamento", map.get("avi_tipo_departamento"));
                dataUser.put("avi_tipo_correctivo", map.get("avi_tipo_correctivo"));
                dataUser.put("avi_tipo_ot", map.get("avi_tipo_ot"));
                dataUser.put("avi_auditoria", map.get("avi_auditoria"));
                dataUser.put("avi_categoria", map.get("avi_categoria"));
                dataUser.put("avi_subtipoot", map.get("avi_subtipoot"));
                dataUser.put("avi_descripcion", map.get("avi_descripcion"));
                dataUser.put("avi_detector", map.get("avi_detector"));
                dataUser.put("avi_departamento", map.get("avi_departamento"));
                dataUser.put("avi_responsable", map.get("avi_responsable"));
                dataUser.put("avi_coordinador", map.get("avi_coordinador"));
                dataUser.put("avi_prioridad", map.get("avi_prioridad"));
                dataUser.put("avi_fecha_planificacion", map.get("avi_fecha_planificacion"));
                dataUser.put("avi_nro_ot", map.get("avi_nro_ot"));
                dataUser.put("avi_averia", map.get("avi_averia"));
                dataUser.put("avi_tiempo", map.get("avi_tiempo"));
                dataUser.put("avi_serie", map.get("avi_serie"));
                // avi_maquina is put a second time with the same value, and HashMap keeps a single
                // entry for it.
                dataUser.put("avi_maquina", map.get("avi_maquina"));
                dataUser.put("avi_comp_limpieza", map.get("avi_comp_limpieza"));
                // HashMap.get returns null for a missing key and put accepts null, so a field that
                // is absent from the entry is sent as a null value.
                try {
                    dataUser.put("avi_nro_personas", map.get("avi_nro_personas"));
                } catch (Exception e) {
                }
                try {
                    dataUser.put("avi_origen", map.get("avi_origen"));
                } catch (Exception e) {
                }
                try {
                    dataUser.put("avi_destino", map.get("avi_destino"));
                } catch (Exception e) {
                }
                try {
                    dataUser.put("avi_fecha_hora_inicio", map.get("avi_fecha_hora_inicio"));
                } catch (Exception e) {
                }
                try {
                    dataUser.put("avi_fecha_hora_fin", map.get("avi_fecha_hora_fin"));
                } catch (Exception e) {
                }
                try {
                    dataUser.put("avi_altura", map.get("avi_altura"));
                } catch (Exception e) {
                }
                try {
                    dataUser.put("avi_caliente", map.get("avi_caliente"));
                } catch (Exception e) {
                }
                try {
                    dataUser.put("avi_frio", map.get("avi_frio"));
                } catch (Exception e) {
                }
                try {
                    dataUser.put("avi_electrico", map.get("avi_electrico"));
                } catch (Exception e) {
                }
                try {
                    dataUser.put("avi_no_requiere_permiso_de_trabajo", map.get("avi_no_requiere_permiso_de_trabajo"));
                } catch (Exception e) {
                }
                dataUser.put("avi_motivo_reapertura", map.get("avi_motivo_reapertura"));
                dataUser.put("avi_noperario", map.get("avi_noperario"));
                dataUser.put("avi_despachador", map.get("avi_despachador"));
                dataUser.put("avi_codaveria", map.get("avi_codaveria"));
                SQLiteAdapter.enviando = true;

                SendToast("Subiendo Correctivo " + map.get("avi_codigo"));

                GetInfoService.mMeteor.insert("avisos", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                            GetInfoService.mMeteor.remove("avisos", result);
                            Intent intent1 = new Intent(NOTIFICATION_RESULT2);
                            intent1.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent1);

                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivo");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
                // Raised again after each queued insert, because a reply that has already arrived
                // may have cleared it. The assignment after the loop lowers it once all inserts
                // are queued.
                SQLiteAdapter.enviando = true;

            }

            SQLiteAdapter.enviando = false;

        } else {
            SQLiteAdapter.enviando = false;
        }
    }

    /**
     * Sends avisoseditar entries to the same avisos collection. They differ from new avisos by
     * funcion avisoseditar, and only the editable fields, the work-permit flags and the operator
     * from StaticVars go out.
     */
    private void SendDataAsyncTaskCorrectivoEditando() {

        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {

                if (!map.get("funcion").equals("avisoseditar")) {
                    continue;
                }

                Map<String, Object> dataUser = new HashMap<>();

                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("avi_codigo", map.get("avi_codigo"));
                dataUser.put("avi_observaciones", map.get("avi_observaciones"));
                dataUser.put("avi_estado", map.get("avi_estado"));
                dataUser.put("avi_responsable", map.get("avi_responsable"));
                dataUser.put("avi_averia", map.get("avi_averia"));
                dataUser.put("avi_motivo_reapertura", map.get("avi_motivo_reapertura"));
                dataUser.put("avi_detector", map.get("avi_detector"));
                dataUser.put("avi_categoria", map.get("avi_categoria"));
                dataUser.put("avi_altura", map.get("avi_altura"));
                dataUser.put("avi_caliente", map.get("avi_caliente"));
                dataUser.put("avi_frio", map.get("avi_frio"));
                dataUser.put("avi_electrico", map.get("avi_electrico"));
                try {
                    dataUser.put("avi_no_requiere_permiso_de_trabajo", map.get("avi_no_requiere_permiso_de_trabajo"));
                } catch (Exception e) {
                }
                dataUser.put("operador", StaticVars.operador);
                dataUser.put("funcion", "avisoseditar");

                SQLiteAdapter.enviando = true;

                SendToast("Subiendo Correctivo " + map.get("avi_codigo"));

                GetInfoService.mMeteor.insert("avisos", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                            GetInfoService.mMeteor.remove("avisos", result);
                            Intent intent1 = new Intent(NOTIFICATION_RESULT2);
                            intent1.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent1);

                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivo");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
                SQLiteAdapter.enviando = true;


            }

            SQLiteAdapter.enviando = false;

        } else {
            SQLiteAdapter.enviando = false;
        }
    }

    /**
     * Sends cambioOperador entries to avisos, with both operadorOld and the new operador read from
     * the entry rather than from StaticVars. sendData runs this sender before any other DDP
     * sender.
     */
    private void SendDataAsyncTaskCorrectivoCambioOperador() {

        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {

                if (!map.get("funcion").equals("cambioOperador")) {
                    continue;
                }


                Map<String, Object> dataUser = new HashMap<>();

                dataUser.put("idlocal", map.get("idlocal"));

                dataUser.put("avi_codigo", map.get("avi_codigo"));
                dataUser.put("operadorOld", map.get("operadorOld"));
                dataUser.put("operador", map.get("operador"));
                dataUser.put("avi_detector", map.get("avi_detector"));
                dataUser.put("avi_responsable", map.get("avi_responsable"));
                dataUser.put("avi_estado", map.get("avi_estado"));
                dataUser.put("avi_categoria", map.get("avi_categoria"));
                dataUser.put("avi_motivo_reapertura", map.get("avi_motivo_reapertura"));
                dataUser.put("avi_nmaquina", map.get("avi_nmaquina"));
                dataUser.put("funcion", "cambioOperador");

                SQLiteAdapter.enviando = true;

                SendToast("Subiendo Cambio Operador " + map.get("operador"));

                GetInfoService.mMeteor.insert("avisos", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                            GetInfoService.mMeteor.remove("avisos", result);
                            Intent intent1 = new Intent(NOTIFICATION_RESULT2);
                            intent1.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent1);

                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivo");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
                SQLiteAdapter.enviando = true;


            }

            SQLiteAdapter.enviando = false;

        } else {
            SQLiteAdapter.enviando = false;
        }
    }

    /**
     * Removes from cursor every entry whose columna value equals id and whose funcion equals
     * funcion. It then saves SQLiteAdapter.offlineList through mySQLiteAdapter, whatever list was
     * passed in.
     */
    public void setModificado(ArrayList<HashMap<String, String>> cursor, String columna, String id, String funcion) {

        try {


            // Walks from the last index down so that a removal never shifts an entry not yet
            // visited. Example with id 5 and funcion x: for A(idlocal 5, x), B(idlocal 5, y),
            // C(idlocal 5, x), i=2 removes C, i=1 keeps B and i=0 removes A. id must be non-null;
            // an entry that matches id but has no funcion throws, and the catch then skips the
            // save.
            for (int i = (cursor.size() - 1); i > -1; i--) {
                String _id = cursor.get(i).get(columna);
                String _funcion = cursor.get(i).get("funcion");
                if (id.equals(_id) && _funcion.equals(funcion)) {
                    cursor.remove(i);
                }
            }
            SQLiteAdapter.enviando = false;

            mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
        } catch (Exception e3) {
            Log.e("Error:::::::::::::::::: ", e3.toString());
        }
    }

    /**
     * stopForeground(true) takes the service out of the foreground state and removes its
     * notification. enviando is cleared first, so it is lowered even if that call throws.
     */
    public void cancelNotification() {
        try {
            SQLiteAdapter.enviando = false;
            stopForeground(true);
        } catch (Exception ie) {
            Log.e("Error: ", ie.toString());
        }
    }


    /**
     * Builds the upload notification with an indeterminate progress bar; because the indeterminate
     * flag is true, the 100 and 0 are not shown. On Android O and later the channel is created
     * only if getNotificationChannel finds none with FOREGROUND_CHANNEL_ID.
     */
    private Notification prepareNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = FOREGROUND_CHANNEL_ID;// The id of the channel.
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);

            if (mChannel == null) {
                CharSequence name = getString(R.string.text_name_notification);// The user-visible name of the channel.

                int importance = NotificationManager.IMPORTANCE_DEFAULT;//Set the importance level
                mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("test.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = null;
        // FLAG_IMMUTABLE is added from Android M, the first level that defines it. A tap opens
        // MainActivity and, because of CLEAR_TOP and SINGLE_TOP, reuses an instance already at the
        // top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder notificationBuilder;
        // Below O, channels do not exist, so the builder without a channel id is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        notificationBuilder
                .setSmallIcon(android.R.drawable.ic_menu_upload)
                .setContentTitle("Enviando Master Tools...")
                .setTicker("Starting uploads")
                .setContentIntent(intent);

        notificationBuilder.setProgress(100, 0, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        Notification notification = notificationBuilder.build();
        return notification;
    }


    /**
     * Runs the file and signature uploads off the main thread in this order: corrective files,
     * preventive files, machine files, then signatures. An exception in one pass stops the passes
     * after it, and its message is discarded. The UI-thread callbacks do nothing.
     */
    private class SyncArchivos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                SendDataAsyncTaskArchivosCorrectivo();
                SendDataAsyncTaskArchivosPreventivo();
                SendDataAsyncTaskArchivosEquipos();
                sendSigns();


            } catch (Exception e) {
                String param = e.getMessage();
            }

            // publishProgress(100) reaches the empty onProgressUpdate, and both branches of the
            // isCancelled check return true.
            publishProgress(100);
            if (isCancelled()) {
                return true;
            }
            return true;
        }

        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Summary notification id. It never changes, so every createNotification call replaces the
     * previous summary. It also names the group, bundle_notification_100.
     */
    int bundleNotificationId = 100;
    /**
     * Starts equal to the summary id and is incremented before each single notification is posted,
     * so the singles use 101, 102 and so on.
     */
    int singleNotificationId = 100;
    NotificationCompat.Builder summaryNotificationBuilder;
    NotificationManager notificationManager;

    /**
     * Posts one single notification with the message, plus a group summary with the same text.
     * Both go into group bundle_notification_100 and channel my_channel_id_01, and both open
     * MainActivity with a notification_id extra.
     */
    public void createNotification(String message) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        String bundleId = "bundle_notification_" + bundleNotificationId;
        Intent i;
        i = new Intent(this,
                MainActivity.class);

        i = new Intent(this, MainActivity.class);
        i.putExtra("notification",
                "Summary Notification Clicked");
        i.putExtra("notification_id",
                bundleNotificationId);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The summary PendingIntent uses request code bundleNotificationId and the single one uses
        // singleNotificationId. Distinct codes keep FLAG_UPDATE_CURRENT from overwriting one
        // intent's extras with the other's.
        int intentFlag = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                bundleNotificationId,
                i,
                intentFlag);

        NotificationChannel notificationChannel = null;
        String bundleChannelId = "";
        String channelId = "";
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The two bundle channels are created only while the app has fewer than two channels.
            // my_channel_id_01 is created on every call, and for an id that already exists this
            // only updates its name.
            if (notificationManager.getNotificationChannels().size() < 2) {

                bundleChannelId = "bundle_channel_id";
                CharSequence bundleChannelName = "bundle_channel_name";
                notificationChannel = new NotificationChannel(
                        bundleChannelId,
                        bundleChannelName,
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);

                channelId = "channel_id";
                CharSequence channelName = "channel_name";
                notificationChannel = new NotificationChannel(
                        channelId,
                        channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The channel both notifications below are posted to
            notificationManager.createNotificationChannel(new NotificationChannel("my_channel_id_01", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.logomt_icon_notificaciones);
        // Summary notification
        summaryNotificationBuilder = new NotificationCompat.Builder(this, "my_channel_id_01")
                .setGroup(bundleId)
                .setGroupSummary(true)
                .setContentTitle("Master Tools Padesa Amposta")
                .setContentText(message)
                .setSmallIcon(R.drawable.logomt_notification)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent);


        // Single notification
        if (singleNotificationId == bundleNotificationId) {
            // Both branches add one. On the first call 100 equals 100, so it becomes 101; on the
            // next call 101 differs from 100 and becomes 102.
            singleNotificationId++;
        } else {
            singleNotificationId = singleNotificationId + 1;
        }
        i = new Intent(this, MainActivity.class);
        i.putExtra("notification",
                "Single notification clicked");
        i.putExtra("notification_id",
                singleNotificationId);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intentFlag = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        pendingIntent = PendingIntent.getActivity(this,
                singleNotificationId,
                i,
                intentFlag);
        NotificationCompat.Builder singleNotificationBuilder = new NotificationCompat.Builder(this, "my_channel_id_01")
                .setGroup(bundleId)
                .setContentTitle("Master Tools Padesa Amposta")
                .setContentText(message)
                .setSmallIcon(R.drawable.logomt_notification)
                .setGroupSummary(false)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent);

        // The single notification is posted before the summary, and the summary reuses id 100 each
        // time.
        notificationManager.notify(singleNotificationId, singleNotificationBuilder.build());
        notificationManager.notify(bundleNotificationId, summaryNotificationBuilder.build());
    }


    /**
     * Builds a PendingIntent that opens Splash on top of its declared parent activities. The
     * action is set to the current time in milliseconds so that each intent differs under
     * Intent.filterEquals. As a result, FLAG_UPDATE_CURRENT with request code 0 produces a new
     * PendingIntent instead of updating an earlier one.
     */
    private PendingIntent getEmptyPendingIntent(Context context) {
        Intent intent = new Intent(context, Splash.class);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Splash.class);
        stackBuilder.addNextIntent(intent);

        int nCount = stackBuilder.getIntentCount();
        int intentFlag = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        return stackBuilder.getPendingIntent(0, intentFlag);
    }


    /**
     * Unlike the other senders, this one reads pending rows straight from the
     * control_mantenimiento table (modificado = '1') instead of walking offlineList. It sends one
     * form-encoded POST per row through Retrofit.
     */
    private void SendDataAsyncControlMantenimiento() {
        // Recreated on every call, so it holds only the _id maps of rows read during this call.
        offlineListControlMantenimiento = new ArrayList<HashMap<String, String>>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());

        mySQLiteAdapter.openToWrite();
        SQLiteDatabase sql = mySQLiteAdapter.sqLiteDatabase;

        Cursor res = sql.rawQuery("SELECT * from control_mantenimiento Where modificado='1';", null);

        if (res.moveToFirst()) {

            do {
                HashMap<String, String> map = new HashMap<String, String>();
                // getColumnIndex returns -1 for a missing column, and getString(-1) then throws,
                // so every column named here must exist in the table.
                String fecha = res.getString(res.getColumnIndex("fecha"));
                String posicionGPS = res.getString(res.getColumnIndex("posicion_gps"));
                String nroPreventivo = res.getString(res.getColumnIndex("nro_preventivo"));
                String nroCorrectivo = res.getString(res.getColumnIndex("nro_correctivo"));
                String codigoNFC = res.getString(res.getColumnIndex("codigo_nfc"));
                String suceso = res.getString(res.getColumnIndex("suceso"));
                String motivo = res.getString(res.getColumnIndex("motivo"));
                String codigoTecnico = res.getString(res.getColumnIndex("codigo_tecnico"));
                String imei = res.getString(res.getColumnIndex("imei"));
                String lat = res.getString(res.getColumnIndex("lat"));
                String lon = res.getString(res.getColumnIndex("lon"));
                String taguid = res.getString(res.getColumnIndex("taguid"));
                String _id = res.getString(res.getColumnIndex("_id"));
                map.put("_id", _id);
                // Each row adds its _id to the shared list, and one POST is sent per row. A
                // successful reply resets modificado for that row alone (filaEnviada).
                offlineListControlMantenimiento.add(map);
                final ArrayList<HashMap<String, String>> filaEnviada = new ArrayList<>();
                filaEnviada.add(map);

                SQLiteAdapter.enviando = true;

                HashMap<String, Object> dataUser = new HashMap<>();

                dataUser.put("ControlMantenimiento", offlineListControlMantenimiento);

                Gson gson = new GsonBuilder().create();
                // A new Retrofit client is built for every row. ScalarsConverterFactory lets the
                // reply body come back as a plain String.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.linkApiNodeURL))
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                PostInterfaceNFC service = retrofit.create(PostInterfaceNFC.class);

                // Arguments are matched by position to PostInterfaceNFC.getInfo, not by name.
                // fecha fills "web". nroCorrectivo comes before nroPreventivo to match the
                // declared field order. Reordering either list shifts every value that follows.
                Call<String> call = service.getInfo(
                        "1",
                        "1",
                        fecha,
                        posicionGPS,
                        nroCorrectivo,
                        nroPreventivo,
                        codigoNFC,
                        suceso,
                        motivo,
                        codigoTecnico,
                        imei,
                        lat,
                        lon,
                        "sendNFCInfo",
                        taguid);

                // enqueue sends the request asynchronously, and Retrofit delivers onResponse and
                // onFailure on the main thread on Android, so the loop finishes before any reply
                // is handled.
                call.enqueue(new Callback<String>() {

                    public void onResponse(Call<String> call, Response<String> response) {

                        Log.i("Responsestring", String.valueOf(response.body()));
                        // Only a 2xx reply with a body resets the row. An error status or an empty
                        // body leaves modificado at '1', so the row is read and posted again on
                        // the next poll.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {

                                Log.i("onSuccess", response.body().toString());

                                String jsonresponse = response.body().toString();
                                try {
                                    // filaEnviada holds only this row's map, so only this row's
                                    // modificado is set to '0'. Any exception is dropped, and the
                                    // row then stays pending.
                                    setModificadoCTRL("control_mantenimiento", filaEnviada, "_id");
                                } catch (Exception ee) {
                                }

                                try {
                                    // The body is also parsed as a JSON array. A parse failure
                                    // only prints a stack trace and does not undo the reset above.
                                    JSONArray json = new JSONArray(jsonresponse);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {

                                Log.i("onEmptyResponse", "Returned empty response");

                            }
                        }
                    }

                    // A network failure does nothing, so the row keeps modificado '1' and is
                    // posted again on a later poll.
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });

            }
            while (res.moveToNext());

            SQLiteAdapter.enviando = false;

        } else {

            SQLiteAdapter.enviando = false;
        }
    }


    /**
     * Form fields posted for one control_mantenimiento row. The parameter order here is the order
     * that the positional arguments at the call site must follow.
     */
    interface PostInterfaceNFC {
        @FormUrlEncoded
        @POST("/recieveDataFromAppPadesa")
        Call<String> getInfo(
                @Field("action") String action,
                @Field("sync") String sync,
                @Field("web") String web,
                @Field("posicion_gps") String posicionGPS,
                @Field("nro_correctivo") String nroCorrectivo,
                @Field("nro_preventivo") String nroPreventivo,
                @Field("codigo_nfc") String codigoNFC,
                @Field("suceso") String suceso,
                @Field("motivo") String motivo,
                @Field("codigo_tecnico") String codigoTecnico,
                @Field("imei") String imei,
                @Field("lat") String lat,
                @Field("lon") String lon,
                @Field("function") String function,
                @Field("NFCtagId") String NFCtagId);

    }

    /**
     * Form-encoded POST with the nombre_archivo, par_Diario, par_Aviso and id fields that also go
     * to the borrado DDP call, plus action, sync, web and function.
     */
    interface PostInterfaceBorrar {
        @FormUrlEncoded
        @POST("/recieveDataFromApp")
        Call<String> getInfo(
                @Field("action") String action,
                @Field("sync") String sync,
                @Field("web") String web,
                @Field("nombre_archivo") String nombre_archivo,
                @Field("par_Diario") String par_Diario,
                @Field("par_Aviso") String par_Aviso,
                @Field("id") String id,
                @Field("function") String function);

    }

    /**
     * Form-encoded POST that carries a table name in the function field and its data as a single
     * string in arreglo.
     */
    interface PostInterface {
        @FormUrlEncoded
        @POST("/recieveDataFromAppPadesa")
        Call<String> setEnvio(
                @Field("action") String action,
                @Field("sync") String sync,
                @Field("web") String web,
                @Field("function") String nombre_tabla,
                @Field("arreglo") String arreglo);
    }

    // UPLOAD IMAGES TO SERVER
    private interface ApiService {

        /**
         * One multipart request per file: the file part, its name, and three text parts.
         * submitData passes funcion as action, idlocal as doc, and the preventive or corrective
         * order code as num.
         */
        @Multipart
        @POST("index.php")
        Call<PostResponse> postData(
                @Part MultipartBody.Part image,
                @Part("name") RequestBody name,
                @Part("action") String action,
                @Part("doc") String doc,
                @Part("num") String cod_preventivo);
    }

    /**
     * Gson fills success from the JSON field of the same name. submitData expects it to hold a
     * funcion and an idlocal joined by four colons.
     */
    private class PostResponse {
        @SerializedName("success")
        private String success;

        public void setSuccess(String success) {
            this.success = success;
        }

        public String getSuccess() {
            return success;
        }
    }

    /**
     * Uploads one local file and, when the reply names a funcion and an idlocal, drops the
     * matching entries from offlineList. It is called from the SyncArchivos background thread, and
     * the request itself runs asynchronously through enqueue.
     */
    private void submitData(String filePath, final String funcion, final String idlocal, final String cod_preventivo) {
        try {

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.linkIpUploadsImages))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // A null src throws here and is only logged. A path with no file behind it fails only
            // when OkHttp writes the body, and then ends in onFailure.
            File file = new File(filePath);

            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

            RequestBody requestName = RequestBody.create(MediaType.parse("text/plain"), file.getName());

            ApiService apiService = retrofit.create(ApiService.class);
            Call<PostResponse> call = apiService.postData(body, requestName, funcion, idlocal, cod_preventivo);


            call.enqueue(new Callback<PostResponse>() {
                @Override
                public void onResponse(Call<PostResponse> call, Response<PostResponse> response) {
                    try {
                        // Example: a success value of archivo_correctivo::::42 splits into
                        // archivo_correctivo and 42, so the entries with idlocal 42 and funcion
                        // archivo_correctivo are removed. A null body or a null success throws
                        // into the outer catch, and nothing happens.
                        String servidorResp = response.body().getSuccess();
                        servidorResp = servidorResp.replaceAll("\"", "");
                        String[] respArr = servidorResp.split("::::");
                        try {
                            // If the reply has no four-colon separator, respArr has one element
                            // and this index throws. The removal is then skipped, but the toast
                            // below still shows respArr[0].
                            setModificado(SQLiteAdapter.offlineList, "idlocal", respArr[1], respArr[0]);

                        } catch (Exception e) {

                        }

                        SendToast(respArr[0] + " Recibido...");

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<PostResponse> call, Throwable t) {
                    // Showing a Toast needs the main thread, which is where Retrofit delivers this
                    // callback on Android.
                    Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
            Log.e("ERROR::::", ex.toString());
        }
    }


    /**
     * Sets modificado to '0' in tabla for each map's idData value, then empties cursor. It first
     * closes the database of the current mySQLiteAdapter and leaves a newly opened adapter in the
     * field.
     */
    public void setModificadoCTRL(String tabla, ArrayList<HashMap<String, String>> cursor, String idData) {

        try {
            if (mySQLiteAdapter.sqLiteDatabase.isOpen()) {
                mySQLiteAdapter.sqLiteDatabase.close();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        try {
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();


            for (HashMap<String, String> map : cursor) {
                String id = map.get(idData);
                ContentValues values = new ContentValues();
                values.put("modificado", "0");
                // The id is bound as a ? argument, while the column name from idData is placed
                // into the where clause as text. Example: filaEnviada holding _id 7 gives UPDATE
                // control_mantenimiento SET modificado = '0' WHERE _id = 7.
                mySQLiteAdapter.sqLiteDatabase.update(tabla, values, idData + "=?", new String[]{id});
            }

            // Removes from the end so the indices stay valid; the list is empty afterwards.
            for (int i = (cursor.size() - 1); i >= 0; i--) {

                String id = cursor.get(i).get(idData);
                cursor.remove(i);
            }

            SQLiteAdapter.enviando = false;
        } catch (Exception e3) {
            Log.e("Error:::::::::::::::::: ", e3.toString());
        }
    }

    /**
     * Only broadcasts the text under LAUNCH_TOAST. Showing it is left to whatever receiver has
     * registered for that action.
     */
    private void SendToast(final String msg) {
        Intent intent = new Intent(LAUNCH_TOAST);
        intent.putExtra("SUBIENDO", msg);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sends estado_aviso entries, the ones counted for avisosEstado, as DDP inserts into avisos
     * with funcion estado. Unlike the other avisos senders, a reply here only broadcasts and does
     * not remove the returned document.
     */
    private void SendDataAsyncTaskCorrectivoEstado() {

        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
                if (!map.get("funcion").equals("estado_aviso")) {
                    continue;
                }

                // The code is read from the key Codigo with a capital C and sent under the same
                // name.
                String codigo = map.get("Codigo");
                String estado = map.get("estado");
                String fecha = map.get("fecha");

                Map<String, Object> dataUser = new HashMap<>();

                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("Codigo", codigo);
                dataUser.put("estado", estado);
                dataUser.put("fecha", fecha);
                dataUser.put("funcion", "estado");
                dataUser.put("operador", StaticVars.operador);

                SendToast("Subiendo estado correctivo " + codigo);

                GetInfoService.mMeteor.insert("avisos", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");

                            Intent intent1 = new Intent(NOTIFICATION_RESULT2);
                            intent1.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent1);
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskCorrectivoEstado");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
                SQLiteAdapter.enviando = true;

            }

            SQLiteAdapter.enviando = false;

        } else {
            SQLiteAdapter.enviando = false;
        }
    }

    /**
     * Sends editaaccioncorrectora entries to avisos with both the action code and its text. The
     * text-only variant below handles the editaaccioncorrectoratexto entries.
     */
    private void SendDataAsyncTaskCorrectivoAccionesCorrectivas() {

        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
                if (!map.get("funcion").equals("editaaccioncorrectora")) {
                    continue;
                }

                Map<String, Object> dataUser = new HashMap<>();

                dataUser.put("idlocal", map.get("idlocal"));

                dataUser.put("avi_codigo", map.get("avi_codigo"));
                dataUser.put("accioncorr", map.get("accioncorr"));
                dataUser.put("accioncorrtexto", map.get("accioncorrtexto"));
                dataUser.put("operador", map.get("operador"));
                dataUser.put("funcion", "editaaccioncorrectora");

                SendToast("Subiendo acción correctora " + map.get("avi_codigo"));

                GetInfoService.mMeteor.insert("avisos", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                            GetInfoService.mMeteor.remove("avisos", result);
                            Intent intent1 = new Intent(NOTIFICATION_RESULT2);
                            intent1.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent1);

                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskCorrectivoAccionesCorrectivas");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
                SQLiteAdapter.enviando = true;

            }

            SQLiteAdapter.enviando = false;

        } else {
            SQLiteAdapter.enviando = false;
        }
    }

    /**
     * Text-only variant: sends accioncorrtexto without accioncorr, using the entry's own operador.
     */
    private void SendDataAsyncTaskCorrectivoAccionesCorrectivasTexto() {

        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
                if (!map.get("funcion").equals("editaaccioncorrectoratexto")) {
                    continue;
                }

                Map<String, Object> dataUser = new HashMap<>();

                dataUser.put("idlocal", map.get("idlocal"));

                dataUser.put("avi_codigo", map.get("avi_codigo"));
                dataUser.put("accioncorrtexto", map.get("accioncorrtexto"));
                dataUser.put("operador", map.get("operador"));
                dataUser.put("funcion", "editaaccioncorrectoratexto");

                SendToast("Subiendo acción correctora " + map.get("avi_codigo"));

                GetInfoService.mMeteor.insert("avisos", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                            GetInfoService.mMeteor.remove("avisos", result);
                            Intent intent1 = new Intent(NOTIFICATION_RESULT2);
                            intent1.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent1);

                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskCorrectivoAccionesCorrectivas");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
                SQLiteAdapter.enviando = true;

            }

            SQLiteAdapter.enviando = false;

        } else {
            SQLiteAdapter.enviando = false;
        }
    }

    /**
     * Sends editamotivoparada entries to avisos with motivoparada and the entry's own operador.
     * The reply removes the returned document and broadcasts, like the other avisos editors.
     */
    private void SendDataAsyncTaskCorrectivoMotivoParada() {

        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
                if (!map.get("funcion").equals("editamotivoparada")) {
                    continue;
                }

                Map<String, Object> dataUser = new HashMap<>();
                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("avi_codigo", map.get("avi_codigo"));
                dataUser.put("motivoparada", map.get("motivoparada"));
                dataUser.put("operador", map.get("operador"));
                dataUser.put("funcion", "editamotivoparada");

                SendToast("Subiendo Motivo Parada " + map.get("avi_codigo"));

                GetInfoService.mMeteor.insert("avisos", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");
                            GetInfoService.mMeteor.remove("avisos", result);
                            Intent intent1 = new Intent(NOTIFICATION_RESULT2);
                            intent1.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent1);

                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskCorrectivoAccionesCorrectivas");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
                SQLiteAdapter.enviando = true;

            }

            SQLiteAdapter.enviando = false;

        } else {
            SQLiteAdapter.enviando = false;
        }
    }

    /**
     * Sends estado_diario entries, the ones counted for diarioEstado, as inserts into diario with
     * funcion estado. It then removes the returned document and broadcasts, like the observations
     * sender.
     */
    private void SendDataAsyncTaskPreventivoEstado() {
        if (SQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> map : SQLiteAdapter.offlineList) {

                if (!map.get("funcion").equals("estado_diario")) {
                    continue;
                }

                String codigo = map.get("Codigo");
                String estado = map.get("estado");
                String fecha = map.get("fecha");


                Map<String, Object> dataUser = new HashMap<>();

                dataUser.put("idlocal", map.get("idlocal"));
                dataUser.put("Codigo", codigo);
                dataUser.put("estado", estado);
                dataUser.put("fecha", fecha);
                dataUser.put("funcion", "estado"); // estado = estado diario
                dataUser.put("operador", StaticVars.operador);

                SendToast("Subiendo Estado Preventivo " + codigo);

                GetInfoService.mMeteor.insert("diario", dataUser, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            result = result.replaceAll("\"", "");

                            GetInfoService.mMeteor.remove("diario", result);

                            Intent intent1 = new Intent(NOTIFICATION_RESULT2);
                            intent1.putExtra(NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent1);
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        SQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivoEstado");

                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });

            }

            SQLiteAdapter.enviando = false;

        }


    }

}
