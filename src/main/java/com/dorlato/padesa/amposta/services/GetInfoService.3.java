package com.dorlato.padesa.amposta.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.dorlato.padesa.amposta.activities.Splash;
import com.dorlato.padesa.amposta.models.Correctivo;
import com.dorlato.padesa.amposta.utils.ConnectionDetector;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import im.delight.android.ddp.Meteor;
import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.db.Document;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInfoService extends Service implements MeteorCallback {

    /**
     * Static so the same client is shared. onDataChanged reads its local collection cache through
     * this field.
     */
    public static Meteor mMeteor;

    /**
     * Fixed id of the group summary, also used as its PendingIntent request code.
     */
    int bundleNotificationId = 100;

    NotificationManager notificationManager;
    NotificationCompat.Builder summaryNotificationBuilder;

    private SQLiteAdapter mySQLiteAdapter;

    private LocalBroadcastManager broadcaster;

    private NotificationManager mNotificationManager;

    private String idNotificacion;

    private String dia_Codigo;


    /**
     * Opens a new adapter on every call and replaces the mySQLiteAdapter field.
     */
    private void deleteAvisosFinalizadosEnviados(String Aviso) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        mySQLiteAdapter.sqLiteDatabase.delete("avisos_finalizados", "avi_codigo=?", new String[]{String.valueOf(Aviso)});
    }

    /**
     * Walks backwards so removing an element does not skip its neighbour, and every duplicate of
     * Aviso is removed. A null Aviso throws inside the try and leaves the list unchanged.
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

    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {
        System.out.println("Data changed in <" + collectionName + "> in document <" + documentID + ">");
        System.out.println("    Updated: " + updatedValuesJson);
        System.out.println("    Removed: " + removedValuesJson);

        if (collectionName.equals("trazabilidad")) {
            Log.i("documentID Updated::::", documentID);
            // The hyphen-free form is the one compared with get_id() below.
            String documentIDTraz = documentID.replaceAll("-", "");

            // Rescans every cached document in the collection, not only documentID. The first
            // document that reaches a return ends the whole callback.
            Document[] data = mMeteor.getDatabase().getCollection(collectionName).find();
            for (int i = 0; i < data.length; i++) {
                Document doc = data[i];
                // Gson serialises the Document's internal state, so the fields sit as a nested
                // JSON string under "mFields" and are parsed a second time. Any missing field
                // throws JSONException and skips this document. The getString calls whose results
                // are discarded serve only as presence checks.
                final String json = new Gson().toJson(doc);

                try {

                    JSONObject jsonTraza = new JSONObject(json);
                    String jsonT = jsonTraza.getString("mFields");
                    JSONObject jsonObjFields = new JSONObject(jsonT);
                    String aviso = jsonObjFields.getString("aviso");
                    jsonObjFields.getString("operador");
                    String fecha = jsonObjFields.getString("fecha");
                    jsonObjFields.getString("detector");
                    jsonObjFields.getString("responsable");
                    String estado = jsonObjFields.getString("estado");
                    jsonObjFields.getString("categoria");
                    String leido = jsonObjFields.getString("leido");

                    if (estado.equals("FINALIZADO") || estado.equals("PENDIENTE DE REVISION") || estado.equals("ASIGNADO")) {
                        for (int y = 0; y < StaticVars.listaCorrectivo.size(); y++) {
                            if (StaticVars.listaCorrectivo.get(y).get_id().equals(documentIDTraz)) {
                                return;
                            }
                        }
                        StaticVars.listaCorrectivo.remove(0);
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

                        // Only the first Correctivo with a matching avi_codigo is updated with the
                        // new estado and leido. set() stores back the same object.
                        for (int y = 0; y < StaticVars.listaCorrectivo.size(); y++) {
                            if (StaticVars.listaCorrectivo.get(y).getAvi_codigo().equals(aviso)) {
                                Correctivo ssc = StaticVars.listaCorrectivo.get(y);
                                ssc.setAvi_estado(estado);
                                ssc.setAvi_visto(leido);

                                StaticVars.listaCorrectivo.set(y, ssc);

                                Intent intent = new Intent();
                                intent.setAction("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                                intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                                broadcaster.sendBroadcast(intent);
                                return;
                            }
                        }
                        // Sent even when no local Correctivo matches, so listeners refresh in both
                        // cases.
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

    @Override
    public void onDataRemoved(String collectionName, String documentID) {
        // Any exception in this callback is swallowed without logging.
        try {
            System.out.println("Data removed from <" + collectionName + "> in document <" + documentID + ">");

            // Runs for every removed document, whatever its collection.
            setNotificacionDesplegada(documentID);

            // Unknown collection names keep -1 and fall through to the default branch, which does
            // nothing.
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

            // Each collection has its own action string with the extra REFRESH="1". Receivers must
            // register for these exact actions.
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

                // documentID is compared as received here, with any hyphens kept, unlike the
                // stripped form used in onDataChanged.
                case 4:
                    boolean returnArray = false;
                    for (int i = 0; i < StaticVars.listaCorrectivo.size(); i++) {
                        if (StaticVars.listaCorrectivo.get(i).get_id().equals(documentID)) {
                            returnArray = true;
                            break;
                        }
                    }
                    if (!returnArray) {
                        StaticVars.listaCorrectivo.remove(0);
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception e) {

        }
    }

    public static boolean checkInternet(Context context) {
        return new ConnectionDetector(context).isConnectingToInternet();
    }


    /**
     * Walks backwards so remove(i) does not shift entries not yet visited. Every entry matching
     * both idlocal and funcion is removed. The list saved afterwards is always
     * SQLiteAdapter.offlineList, whichever list was passed in. mySQLiteAdapter must already be
     * assigned.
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
     * enviando is cleared before stopForeground(true), which also removes the foreground
     * notification.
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
     * Builds the notification for the foreground upload. On API 26 and above, the channel is
     * created only if it does not exist yet.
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
        // FLAG_IMMUTABLE exists from API 23 on. Older versions get FLAG_UPDATE_CURRENT alone.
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

        // Indeterminate, so the max of 100 and the progress of 0 are not shown.
        notificationBuilder.setProgress(100, 0, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the full content appear on the lock screen.
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        return notificationBuilder.build();
    }


    /**
     * Starts equal to bundleNotificationId, so the first child skips id 100.
     */
    int singleNotificationId = 100;

    private ArrayList<HashMap<String, String>> offlineListCorrectivo = new ArrayList<>();
    private String AVI_CODIGO_LEIDO = "";
    private String DOC = "";
    private String DOCUMENTID = "";

    /**
     * Posts one child notification plus the group summary for bcc. Callers must assign DOC first,
     * because it is the key used to skip duplicates. Each accepted call also records DOC and
     * DOCUMENTID in offlineListCorrectivo.
     */
    public void createNotification(String bcc) {
        if (existsNotificacionDesplegada(DOC)) {
            return;
        }

        HashMap<String, String> docs = new HashMap<>();
        docs.put("doc", DOC);
        docs.put("documentID", DOCUMENTID);
        offlineListCorrectivo.add(docs);


        Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName())
                .setPackage(null)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("notification", "Summary Notification Clicked");
        intent.putExtra("notification_id", bundleNotificationId);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, bundleNotificationId, intent, flag);

        Bitmap bitmapLogoMT = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.logomt_icon_notificaciones);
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

        // Keeps each single notification's id, and its PendingIntent request code, apart from the
        // summary's id of 100. Starting from 100, the first call gives 101, the next 102, and so
        // on. Distinct request codes stop FLAG_UPDATE_CURRENT from overwriting an earlier
        // notification's extras.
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

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            String CHANNEL_ID = "bundle_channel_id";
            String CHANNEL_NAME = "bundle_channel_name";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Description");
            notificationManager.createNotificationChannel(channel);
        }

        // The child is posted before the summary. The summary always reuses id 100, so each call
        // replaces it instead of adding another.
        notificationManager.notify(singleNotificationId, singleNotificationBuilder.build());
        notificationManager.notify(bundleNotificationId, summaryNotificationBuilder.build());

    }

    /**
     * The collapsed text is text, while the expanded text is byTecnico. The title is built from
     * AVI_CODIGO_LEIDO.
     */
    public void createNotificationWithBody(String titulo, String text, String byTecnico) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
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
        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the id fits in an int. For
        // example, 1,700,000,000,000 ms gives 1,700,000,000 s, which is below 2,147,483,647 and
        // stays as is. Two calls in the same second share an id, and the later one replaces the
        // earlier.
        int date = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        notificationManager.notify(date, notification);
    }

    public void createNotificationWithBodyQualities(String titulo, String text) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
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
        // Same id scheme as above: one id per second, so calls within a second collapse into one
        // notification.
        int date = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        notificationManager.notify(date, notification);
    }

    private PendingIntent getEmptyPendingIntent(Context context) {
        Intent mNotificationIntent = new Intent(context, Splash.class);
        // A unique action makes each Intent differ under filterEquals. Each call then gets its own
        // PendingIntent, even though the request code is always 0.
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
     * Does nothing unless the user is logged in and no send is in progress (enviando). While it
     * runs, recibiendo is true, and it is reset on both the success and the failure path.
     */
    private void onOperadorAvisoCambiado(JSONObject obj) {
        if (!StaticVars.logged) {
            return;
        }
        if (SQLiteAdapter.enviando) {
            return;
        }

        SQLiteAdapter.recibiendo = true;
        try {

            obj.getString("action");
            obj.getString("tabla");
            idNotificacion = obj.getString("idNotificacion");
            Log.i("idNotificacion Aviso ::::::", idNotificacion);


            // All of action, tabla, idNotificacion, fields_values_olds, avi_Codigo and AVI_ESTADO
            // must be present. A missing one throws before any row is touched. The calls whose
            // results are discarded act only as presence checks.
            JSONObject obj2 = obj.getJSONObject("fields_values_olds");

            String AVI_CODIGO = obj2.getString("avi_Codigo");
            obj2.getString("AVI_ESTADO");


            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            String SQL = "SELECT * from avisos Where avi_Codigo=?;";
            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(SQL, new String[]{AVI_CODIGO});
            // The notification is shown only if the aviso exists locally. The delete below runs
            // either way.
            if (cursor.getCount() > 0) {

                // DOC is set to exactly the text passed to createNotification, so repeating the
                // same message is suppressed.
                DOC = "Correctivo N°: " + AVI_CODIGO + ", Fue Asignado a Otro Operador";

                createNotification("Correctivo N°: " + AVI_CODIGO + ", Fue Asignado a Otro Operador");

                Log.i("onOperadorAvisoCambiado:::::::::::::::::::::", "Correctivo N°: " + AVI_CODIGO + ", Fue Asignado a Otro Operador");

            }
            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{AVI_CODIGO});


            // procesando is cleared and REQUEST_PROCESSED is sent only when everything above
            // succeeded.
            SQLiteAdapter.procesando = false;
            Intent intent = new Intent();
            intent.setAction("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
            broadcaster.sendBroadcast(intent);
            SQLiteAdapter.recibiendo = false;
        } catch (Exception e) {
            SQLiteAdapter.recibiendo = false;
            Log.e("Error: ", e.getMessage());
        }

    }

    /**
     * Same flow as onOperadorAvisoCambiado, but without the logged-in check. It removes the diario
     * row and every child row keyed by the same code.
     */
    private void onOperadorDiarioCambiado(JSONObject obj) {
        if (SQLiteAdapter.enviando) {
            return;
        }

        SQLiteAdapter.recibiendo = true;
        try {

            obj.getString("action");
            obj.getString("tabla");
            idNotificacion = obj.getString("idNotificacion");
            Log.i("idNotificacion Diario::::::", idNotificacion);

            JSONObject obj2 = obj.getJSONObject("fields_values_olds");

            dia_Codigo = obj2.getString("dia_Codigo");
            obj2.getString("DIA_ESTADO");

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            String SQL = "SELECT * from diario Where dia_codigo=?;";
            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(SQL, new String[]{dia_Codigo});
            if (cursor.getCount() > 0) {

                DOC = "Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador";
                createNotification("Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador");

                Log.i("onOperadorDiarioCambiado:::::::::::::::::::::", "Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador");

            }
            // The deletes are separate statements with no transaction. If one throws, the tables
            // already deleted stay deleted and the rest are left in place.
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
            Log.e("Error: ", e.getMessage());
        }

    }


}
