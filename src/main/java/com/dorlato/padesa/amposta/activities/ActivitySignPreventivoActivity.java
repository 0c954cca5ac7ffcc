/*
 * Lets the user draw a signature on a gesture pad and save it. Saving first checks a storage or
 * media permission, then writes the pad's drawing cache to an image file. It then inserts or
 * updates a row for that file in a signature table and appends a matching request map to
 * SQLiteAdapter.offlineList. StaticVars.modulo picks the table and the key column, and decides
 * whether the screen just finishes or first calls viewSign on a detail activity. addArchivos,
 * insertarTablas and actualizaTablas set the shared lastid, which becomes the queued idlocal, so
 * the database write must come before the map is built. When permission has to be requested,
 * onRequestPermissionsResult resumes the save.
 */
package com.dorlato.padesa.amposta.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.CustomGestureListener;
import com.dorlato.padesa.amposta.utils.MyPreferences;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Captures a hand-drawn signature, writes it under StaticVars.rutaDisco/DorlaTo/, records it
 * in the local database and queues it in SQLiteAdapter.offlineList. All context (modulo, diario,
 * aviso, selectedTab, operador) is read from StaticVars, so it must be set before this activity
 * starts.
 */
public class ActivitySignPreventivoActivity extends AppCompatActivity {

    /**
     * Matches the permission callback in onRequestPermissionsResult to the request made in
     * checkPermissionAndSaveSignature; the same code is used whether the requested permission is
     * READ_MEDIA_IMAGES or WRITE_EXTERNAL_STORAGE.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;

    private GestureOverlayView gestureOverlayView = null;
    private Button redrawButton = null;
    private Button saveButton = null;

    private String idlocal;
    /**
     * Row id of the signature record, starting at 0. insertarTablas sets it from the insert
     * result, and addArchivos sets it from the matching row's _id. saveSignature sends it as
     * idlocal in the queued map.
     */
    private long lastid=0;
    /**
     * Each of addArchivos, insertarTablas and actualizaTablas replaces this with a new adapter
     * opened for writing.
     */
    private SQLiteAdapter mySQLiteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // The title is first chosen by selectedTab (1 shows diario, any other value shows aviso),
        // then overridden by modulo for the two add flows. For example, agrega_preventivo always
        // ends with the diario title whatever the tab.
        if(StaticVars.selectedTab==1){
            setTitle("Firmar Preventivo: " + StaticVars.diario);
        }else{
            setTitle("Firmar Aviso: " + StaticVars.aviso); }

        if (StaticVars.modulo.equals("agrega_preventivo")){ setTitle("Firmar Preventivo: " + StaticVars.diario); }
        else if (StaticVars.modulo.equals("agrega_correctivo")){ setTitle("Firmar Aviso: " + StaticVars.aviso); }

        // Must run before the listeners are attached, because the three view fields stay null
        // until init looks them up.
        init();

        gestureOverlayView.addOnGesturePerformedListener(new CustomGestureListener());

        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false clears the strokes without the fade-out animation, so the user can
                // redraw at once.
                gestureOverlayView.clear(false);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save may not happen here: if permission is missing it is deferred to
                // onRequestPermissionsResult.
                checkPermissionAndSaveSignature();
            }
        });
    }



    /**
     * Each view is looked up only while its field is still null, so repeated calls keep the same
     * references.
     */
    private void init() {
        if (gestureOverlayView == null) {
            gestureOverlayView = (GestureOverlayView) findViewById(R.id.sign_pad);
        }
        if (redrawButton == null) {
            redrawButton = (Button) findViewById(R.id.redraw_button);
        }
        if (saveButton == null) {
            saveButton = (Button) findViewById(R.id.save_button);
        }
    }

    private void checkPermissionAndSaveSignature() {
        try {
            int permissionCheck;
            // From Android 13 (TIRAMISU) the check uses READ_MEDIA_IMAGES instead of
            // WRITE_EXTERNAL_STORAGE. The request below repeats the same SDK test, so it always
            // asks for the permission that was checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // When the permission is not granted, nothing is saved now. The save only runs if the
            // user grants it in the callback.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
            } else {
                saveSignature();
            }
        } catch (Exception e) {
            // Failures here are only logged; the user gets no message from this path.
            Log.v("Signature Gestures", String.valueOf(e));
            e.printStackTrace();
        }
    }

    /**
     * The file name depends on modulo: "PREVENTIVO_<diario>_FIRMA.png" for the preventive flows
     * and "AVISO_<aviso>_FIRMA.png" otherwise. For example, diario "123" gives
     * <rutaDisco>/DorlaTo/PREVENTIVO_123_FIRMA.png.
     */
    private void saveSignature() {
        try {

            // A failure to create the folder is only logged; the write below then fails and is
            // reported there.
            File rutaPreventivo = new File(StaticVars.rutaDisco + "/DorlaTo/");
            if (!rutaPreventivo.exists()) {
                rutaPreventivo.mkdirs();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        try {
            // Destroying and re-enabling the drawing cache makes getDrawingCache render the
            // current strokes rather than an earlier cached image.
            gestureOverlayView.destroyDrawingCache();
            gestureOverlayView.setDrawingCacheEnabled(true);
            Bitmap signature = Bitmap.createBitmap(gestureOverlayView.getDrawingCache());

            String path;
            // First choice is by modulo == "preventivo"; the two add flows then override it. For
            // example, agrega_correctivo with aviso "7" and rutaDisco "/sdcard" gives
            // /sdcard/DorlaTo/AVISO_7_FIRMA.png.
            if(StaticVars.modulo.equals("preventivo")){
                path = StaticVars.rutaDisco + File.separator + "DorlaTo/" + "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png";
            }
            else {
                path = StaticVars.rutaDisco + File.separator + "DorlaTo/" + "AVISO_" + StaticVars.aviso + "_FIRMA.png";
            }

            if(StaticVars.modulo.equals("agrega_preventivo")) {
                path = StaticVars.rutaDisco + File.separator + "DorlaTo/" + "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png";
            }
            else if(StaticVars.modulo.equals("agrega_correctivo")) {
                path = StaticVars.rutaDisco + File.separator + "DorlaTo/" + "AVISO_" + StaticVars.aviso + "_FIRMA.png";
            }

            File file = new File(path);
            // A signature for the same code is deleted and recreated under the same name. Signing
            // again overwrites the file, and addArchivos then finds the existing row and updates
            // it.
            file.delete();
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Quality is 50 of 100. The stream is flushed and closed before the file's
            // last-modified time is read below.
            signature.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // The Signature is saved successfully!

            StaticVars.filePath=path;


            // Three-way dispatch on modulo. The two add flows store the row, queue the map and
            // finish. Every other modulo stores by the preventivo/aviso rule used for the path and
            // then refreshes a detail screen.
            if(StaticVars.modulo.equals("agrega_preventivo")) {
                // Guardo en la Base de Datos
                File image_file = new File(path);
                // Creation and modification dates both take the file's last-modified time,
                // formatted as yyyy-MM-dd HH:mm:ss.
                Date lastModDate = new Date(image_file.lastModified());
                SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String fecha = formatoFecha.format(lastModDate);
                String archivo = "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png";
                // Must run before formParams is built, because it sets lastid, which is sent as
                // idlocal.
                addArchivos(archivo, path,"cod_preventivo","firmas_preventivo",StaticVars.diario, fecha, fecha);
                // Static flag shared through SQLiteAdapter, set to true once a signature has been
                // stored.
                SQLiteAdapter.firmado=true;


                HashMap<String, String> formParams = new HashMap<>();
                formParams.put("archivo", "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png");
                formParams.put("src", path);
                formParams.put("cod_preventivo", StaticVars.diario);
                formParams.put("operador", StaticVars.operador);
                formParams.put("idlocal", String.valueOf(lastid));
                formParams.put("funcion", "firmas_preventivo");
                // offlineList is static and only appended to here, so signing the same code twice
                // queues two maps for the same file name.
                SQLiteAdapter.offlineList.add(formParams);

                // Returns to the caller without calling viewSign on any detail activity.
                finish();

            }
            else if(StaticVars.modulo.equals("agrega_correctivo")) {
                // Guardo en la Base de Datos
                File image_file = new File(path);
                Date lastModDate = new Date(image_file.lastModified());
                SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String fecha = formatoFecha.format(lastModDate);
                String archivo = "AVISO_" + StaticVars.aviso + "_FIRMA.png";
                addArchivos(archivo, path,"cod_correctivo","firmas_correctivo",StaticVars.aviso, fecha, fecha);


                HashMap<String, String> formParams = new HashMap<>();
                formParams.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMA.png");
                formParams.put("src", path);
                formParams.put("cod_correctivo", StaticVars.aviso);
                formParams.put("operador", StaticVars.operador);
                formParams.put("idlocal", String.valueOf(lastid));
                formParams.put("funcion", "firmas_correctivo");
                SQLiteAdapter.offlineList.add(formParams);
                SQLiteAdapter.firmado=true;

                finish();
            }
            else{
                // Outside the add flows, "preventivo" stores in firmas_preventivo keyed by diario.
                // Any other modulo stores in firmas_correctivo keyed by aviso, matching the path
                // chosen above.
                if (StaticVars.modulo.equals("preventivo")) {
                    // Guardo en la Base de Datos
                    File image_file = new File(path);
                    Date lastModDate = new Date(image_file.lastModified());
                    SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fecha = formatoFecha.format(lastModDate);
                    String archivo = "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png";
                    addArchivos(archivo, path, "cod_preventivo", "firmas_preventivo", StaticVars.diario, fecha, fecha);


                    HashMap<String, String> formParams = new HashMap<>();
                    formParams.put("archivo", "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png");
                    formParams.put("src", path);
                    formParams.put("cod_preventivo", StaticVars.diario);
                    formParams.put("operador", StaticVars.operador);
                    formParams.put("idlocal", String.valueOf(lastid));
                    formParams.put("funcion", "firmas_preventivo");
                    SQLiteAdapter.offlineList.add(formParams);
                    SQLiteAdapter.firmado = true;
                }else {
                    // Guardo en la Base de Datos
                    File image_file = new File(path);
                    Date lastModDate = new Date(image_file.lastModified());
                    SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fecha = formatoFecha.format(lastModDate);
                    String archivo = "AVISO_" + StaticVars.aviso + "_FIRMA.png";
                    addArchivos(archivo, path, "cod_correctivo", "firmas_correctivo", StaticVars.aviso, fecha, fecha);


                    HashMap<String, String> formParams = new HashMap<>();
                    formParams.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMA.png");
                    formParams.put("src", path);
                    formParams.put("cod_correctivo", StaticVars.aviso);
                    formParams.put("operador", StaticVars.operador);
                    formParams.put("idlocal", String.valueOf(lastid));
                    formParams.put("funcion", "firmas_correctivo");
                    SQLiteAdapter.offlineList.add(formParams);
                    SQLiteAdapter.firmado = true;
                }

                // The detail screen to refresh is picked by selectedTab (1 selects
                // DetallePreventivoActivity), whereas onBackPressed picks it by modulo.
                if(StaticVars.selectedTab==1){
                    DetallePreventivoActivity.viewSign();
                    finish();
                }
                else{
                    DetalleCorrectivoActivity.viewSign();
                    finish();
                }
            }
        } catch (Exception e) {
            // Any failure from the drawing cache, the file write or the database ends up here. It
            // shows a toast and leaves the activity open, so the user can try again.
            Log.v("Signature Gestures", String.valueOf(e));
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "No se pudo guardar la firma", Toast.LENGTH_LONG).show();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code from checkPermissionAndSaveSignature is handled. An empty
        // grantResults, as when the request is cancelled, counts as denied.
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveSignature();
            } else {
                Toast.makeText(getApplicationContext(), "You denied write external storage permission.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed(){
        // For the add flows the screen only closes. Otherwise the detail screen chosen by modulo
        // gets viewSign before closing, although nothing was saved here.
        super.onBackPressed();
        if (StaticVars.modulo.equals("agrega_preventivo")) {
            Intent pts = new Intent(this, AgregarPreventivoActivity.class);
            finish();
        }else if (StaticVars.modulo.equals("agrega_correctivo")) {
            Intent pts = new Intent(this, AgregarCorrectivoActivity.class);
            finish();
        }else{
            if(StaticVars.modulo.equals("preventivo")){
                DetallePreventivoActivity.viewSign();
            }else{
                DetalleCorrectivoActivity.viewSign();
            }
            finish();
        }

    }

    // Inserta o actualiza el registro del archivo en la tabla indicada
    private void addArchivos(String file, String path, String elcodigo,String tabla, String unCodigo, String laFechaCreacion, String laFechaModificado) {
        String miTabla = tabla;
        ContentValues values = new ContentValues();
        values.put("archivo", file);
        values.put("src", path);
        values.put(elcodigo, unCodigo);
        values.put("operador", StaticVars.operador);
        values.put("fecha_creacion",laFechaCreacion);
        values.put("fecha_modificacion",laFechaModificado);
        values.put("modificado", "1");

        // Table and column names are concatenated into the SQL, while code and file name are bound
        // as ? parameters. tabla and elcodigo must therefore be the fixed names passed by
        // saveSignature.
        String query = "SELECT * FROM " + miTabla +" where " + elcodigo + "=? And archivo=?;";

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(unCodigo), String.valueOf(file)});
        // Each row matching code and file name sets lastid to its _id and calls actualizaTablas.
        // With no match, the values are inserted instead.
        if (cursor.moveToFirst()) {
            do {
                // si ya existe el archivo se actualiza, si no se agrega

                lastid=cursor.getLong(cursor.getColumnIndex("_id"));
                actualizaTablas(values,elcodigo,miTabla,unCodigo);

            } while (cursor.moveToNext());
        } else {
            insertarTablas(values,miTabla);
        }
    }

    private void insertarTablas(ContentValues valores, String tabla) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        // insert returns the new row id, which becomes lastid for the queued map.
        lastid=mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, valores);

        MyPreferences pref = new MyPreferences(getApplicationContext());
        // Stores the value "1" under the table's name in MyPreferences, the same marker
        // actualizaTablas writes.
        pref.saveData(tabla, "1");

    }

    private void actualizaTablas(ContentValues valores, String columna, String tabla, String codigo) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        // Matches on the code column and the file name read back from valores, the same pair
        // addArchivos queried by.
        mySQLiteAdapter.sqLiteDatabase.update(tabla, valores, columna+"=? And archivo=?", new String[]{String.valueOf(codigo), valores.getAsString("archivo")});

        MyPreferences pref = new MyPreferences(getApplicationContext());
        pref.saveData(tabla, "1");
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // Only an intent with extras cancels notifications; getInt returns 0 when notification_id
        // is absent.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int valor = extras.getInt("notification_id");
            try {
                // Recuperamos el Servicio del Sistema encargado de las Notificaciones.
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancelamos la notificación por su ID.
                notificationManager.cancel(valor);
                // After cancelling the given id, all of the app's notifications are cleared as
                // well.
                notificationManager.cancelAll();
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
        }
    }

}
