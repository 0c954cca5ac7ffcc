/*
 * Captures a signature drawn on a gesture pad and stores it for a later upload. A tap on save
 * passes through a storage-permission check and reaches saveSignature, either at once or from the
 * permission-result callback. saveSignature writes the pad to an image file, inserts or updates a
 * row through addArchivos, and then appends a map with that row's id to the shared
 * SQLiteAdapter.offlineList. The calling screen must set the static StaticVars fields (modulo,
 * diario, aviso, operador, rutaDisco) before this activity starts, because they choose the file
 * name, the table and the key column. For the corrective modules, saving also sets
 * SQLiteAdapter.firmado and calls a static viewSignClient on the opening screen before finishing.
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
 * Screen where the client draws a signature. Saving writes the drawing to a file under
 * StaticVars.rutaDisco/DorlaTo, records it in a local SQLite table and queues an offline
 * upload entry. StaticVars.modulo decides the file name, the table and which screen is refreshed.
 */
public class ActivitySignClientActivity extends AppCompatActivity {
    /**
     * Pad whose current strokes become the signature image; init looks up this field and the two
     * buttons only while they are still null.
     */
    private GestureOverlayView gestureOverlayView = null;
    private Button redrawButton = null ;
    private Button saveButton = null;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult, so
     * a grant can resume the save.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    /**
     * Local row id of the most recent signature row. addArchivos or insertarTablas set it, and
     * saveSignature reads it right afterwards as "idlocal"; it keeps its value between saves in
     * the same instance.
     */
    private long lastid = 0;
    /**
     * Replaced by a fresh adapter opened for writing in each database helper call.
     */
    private SQLiteAdapter mySQLiteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // The title depends on selectedTab: 1 shows the preventive code (diario), and any other
        // value shows the notice (aviso). File naming depends on modulo instead, so the two can
        // disagree.
        if (StaticVars.selectedTab == 1)
            this.setTitle("Firmar Preventivo: " + StaticVars.diario);
        else
            this.setTitle("Firmar Aviso: "+ StaticVars.aviso );

        // Must run before the listeners are attached, or the view fields are still null.
        init();
        gestureOverlayView .addOnGesturePerformedListener(new CustomGestureListener());
        redrawButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passing false clears the strokes at once, without the fade-out animation.
                gestureOverlayView.clear(false);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Saving may not happen during this click: if a permission dialog is shown, the
                // save continues in onRequestPermissionsResult.
                checkPermissionAndSaveSignature();
            }
        });
    }

    private void init() {
        if (gestureOverlayView == null)  {
            gestureOverlayView = (GestureOverlayView)findViewById(R.id.sign_pad);
        }
        if (redrawButton == null)  {
            redrawButton = (Button)findViewById(R.id.redraw_button);
        }
        if (saveButton == null)  {
            saveButton = (Button)findViewById(R.id.save_button);
        }
    }

    private void checkPermissionAndSaveSignature() {
        try {
            int permissionCheck = PackageManager.PERMISSION_GRANTED;
            String permission;

            // Android 13 (TIRAMISU) and later check READ_MEDIA_IMAGES; earlier versions check
            // WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            } else {
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), permission);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) { // Check whether the storage permission has been granted or not.
                // Nothing is saved here; the result arrives asynchronously with the request code.
                ActivityCompat.requestPermissions(this, new String[] {permission}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);    // Request the storage permission.
            }
            else {
                saveSignature();    // Save signature.
            }
        }
        catch (Exception ex) {
            // Failures here are only logged, with no message to the user.
            Log.v("Signature Gestures", String.valueOf(ex));
            ex.printStackTrace();
        }
    }

    private void saveSignature() {
        try{

            // Creates the DorlaTo folder under rutaDisco if needed. A failure is only logged; a
            // missing folder then makes the file steps below throw, which shows the failure toast.
            File dir = new File(StaticVars.rutaDisco + "/DorlaTo/");
            if(!dir.exists())
            {
                dir.mkdirs();
            }
        }catch(Exception ex)
        {
            Log.e("Error: ",ex.toString());
        }
        try {
            // Destroying the cache first makes the next capture rebuild it from the current
            // strokes, so a redraw after an earlier save is not captured from a stale cache.
            gestureOverlayView.destroyDrawingCache();    // Use the drawing cache to get the signature bitmap.
            gestureOverlayView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(gestureOverlayView.getDrawingCache());
            String file_path =  StaticVars.rutaDisco + File.separator;
            // Example: modulo "correctivo" with aviso "123" gives rutaDisco +
            // "/DorlaTo/AVISO_123_FIRMACLIENTE.png". All three corrective modules share the AVISO_
            // naming, and "preventivo" uses PREVENTIVO_ with diario.
            if (StaticVars.modulo.equals("preventivo"))
                file_path = file_path + "DorlaTo/PREVENTIVO_" + StaticVars.diario + "_FIRMACLIENTE.png";
            else if (StaticVars.modulo.equals("correctivo"))
                file_path = StaticVars.rutaDisco + File.separator + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png";
            else if (StaticVars.modulo.equals("agrega_correctivo"))
                file_path = StaticVars.rutaDisco + File.separator + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png";
            else if (StaticVars.modulo.equals("detalle_correctivo"))
                file_path = StaticVars.rutaDisco + File.separator + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png";


            File storeImageFile = new File(file_path);
            storeImageFile.delete();    // If the same path exists, delete the old image and save the new one.
            storeImageFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(storeImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);

            fos.flush();
            fos.close();
            // Published only after the stream is closed, so readers of StaticVars.filePath see a
            // complete file.
            StaticVars.filePath = file_path;
            if (StaticVars.modulo.equals("preventivo")) {
                //Obtenemos fecha creacion
                File file = new File(file_path);
                // The file's last-modified time, formatted as "yyyy-MM-dd HH:mm:ss", is used for
                // both the creation and the modification column.
                Date lastModDate = new Date(file.lastModified());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String fecha = sdf.format(lastModDate);

                // Must run before queryValues is built, because it sets lastid, which is read a
                // few lines below.
                addArchivos("PREVENTIVO_" + StaticVars.diario + "_FIRMACLIENTE.png", file_path, "cod_preventivo", "firmas_preventivo", StaticVars.diario, fecha, fecha);
                HashMap<String, String> queryValues = new HashMap<String, String>();
                queryValues.put("archivo", "PREVENTIVO_" + StaticVars.diario + "_FIRMACLIENTE.png");
                queryValues.put("src", file_path);
                queryValues.put("cod_preventivo", StaticVars.diario);
                queryValues.put("operador", StaticVars.operador);
                // Links the queued upload entry to the local row that addArchivos just inserted or
                // matched.
                queryValues.put("idlocal", String.valueOf(lastid));
                queryValues.put("funcion", "firmas_preventivo");
                // Unlike the corrective branches, the preventive branch does not set
                // SQLiteAdapter.firmado.
                SQLiteAdapter.offlineList.add(queryValues);
            }
            else if (StaticVars.modulo.equals("correctivo")) {
                //Obtenemos fecha creacion
                File file = new File(file_path);
                Date lastModDate = new Date(file.lastModified());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String fecha = sdf.format(lastModDate);
                addArchivos("AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png", file_path, "cod_correctivo", "firmas_correctivo", StaticVars.aviso, fecha, fecha);
                HashMap<String, String> queryValues = new HashMap<String, String>();
                queryValues.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png");
                queryValues.put("src", file_path);
                queryValues.put("cod_correctivo", StaticVars.aviso);
                queryValues.put("operador", StaticVars.operador);
                queryValues.put("idlocal", String.valueOf(lastid));
                queryValues.put("funcion", "firmas_correctivo");
                SQLiteAdapter.offlineList.add(queryValues);
                // Static flag shared through SQLiteAdapter, marking that a corrective signature
                // was stored.
                SQLiteAdapter.firmado = true;
            }else if (StaticVars.modulo.equals("agrega_correctivo")) {
                //Obtenemos fecha creacion
                File file = new File(file_path);
                Date lastModDate = new Date(file.lastModified());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String fecha = sdf.format(lastModDate);
                addArchivos("AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png", file_path, "cod_correctivo", "firmas_correctivo", StaticVars.aviso, fecha, fecha);
                HashMap<String, String> queryValues = new HashMap<String, String>();
                queryValues.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png");
                queryValues.put("src", file_path);
                queryValues.put("cod_correctivo", StaticVars.aviso);
                queryValues.put("operador", StaticVars.operador);
                queryValues.put("idlocal", String.valueOf(lastid));
                queryValues.put("funcion", "firmas_correctivo");
                SQLiteAdapter.offlineList.add(queryValues);
                SQLiteAdapter.firmado = true;
            }else if (StaticVars.modulo.equals("detalle_correctivo")) {
                //Obtenemos fecha creacion
                File file = new File(file_path);
                Date lastModDate = new Date(file.lastModified());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String fecha = sdf.format(lastModDate);
                addArchivos("AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png", file_path, "cod_correctivo", "firmas_correctivo", StaticVars.aviso, fecha, fecha);
                HashMap<String, String> queryValues = new HashMap<String, String>();
                queryValues.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png");
                queryValues.put("src", file_path);
                queryValues.put("cod_correctivo", StaticVars.aviso);
                queryValues.put("operador", StaticVars.operador);
                queryValues.put("idlocal", String.valueOf(lastid));
                queryValues.put("funcion", "firmas_correctivo");
                SQLiteAdapter.offlineList.add(queryValues);
                SQLiteAdapter.firmado = true;
            }
            // The corrective modules refresh the opening screen and close this one; for
            // "preventivo" the activity stays open after saving.
            if (!StaticVars.modulo.equals("preventivo")) {
                if (StaticVars.modulo.equals("correctivo")) {
                    // "correctivo" and "detalle_correctivo" both refresh
                    // DetalleCorrectivoActivity.
                    DetalleCorrectivoActivity.viewSignClient();
                    finish();
                }
                else if (StaticVars.modulo.equals("agrega_correctivo")) {
                    AgregarCorrectivoActivity.viewSignClient();
                    finish();
                }
                else if (StaticVars.modulo.equals("detalle_correctivo")) {
                    DetalleCorrectivoActivity.viewSignClient();
                    finish();
                }
            }
        }
        catch (Exception ex) {
            Log.v("Signature Gestures", String.valueOf(ex));
            ex.printStackTrace();
            // Shown for any failure in the capture, file or database steps. A failure after
            // addArchivos leaves the row written but no upload entry queued.
            Toast.makeText(getApplicationContext(), "No se pudo guardar la firma", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Only this activity's request code is handled; results for other codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {    // If request is cancelled, the result arrays are empty.
                    // Permission is granted.
                    saveSignature();
                }
                else {   // Permission is denied.
                    Toast.makeText(getApplicationContext(), "You denied write external storage permission.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // After the default back handling, the matching corrective screen is refreshed as on a
        // save. For "preventivo", nothing is refreshed.
        super.onBackPressed();
        if (!StaticVars.modulo.equals("preventivo")) {
            if (StaticVars.modulo.equals("correctivo"))
                DetalleCorrectivoActivity.viewSignClient();
            else if (StaticVars.modulo.equals("agrega_correctivo"))
                AgregarCorrectivoActivity.viewSignClient();
            else if (StaticVars.modulo.equals("detalle_correctivo"))
                DetalleCorrectivoActivity.viewSignClient();
        }
        finish();
    }

    /**
     * Insert-or-update keyed by the pair (id column, archivo). Example: table firmas_correctivo,
     * cod_correctivo "123" and archivo AVISO_123_FIRMACLIENTE.png. A matching row is updated and
     * its _id goes to lastid; with no match, a new row is inserted. Setting modificado to "1"
     * marks the row as changed.
     */
    private void addArchivos(String archivo, String src, String id, String Tabla, String idMovil, String fecha_creacion, String fecha_modificacion) {
        ContentValues values = new ContentValues();
        values.put("archivo", archivo);
        values.put("src", src);
        values.put(id, idMovil);
        values.put("operador", StaticVars.operador);
        values.put("fecha_creacion", fecha_creacion);
        values.put("fecha_modificacion", fecha_modificacion);
        values.put("modificado", "1");
        // The table and column names are concatenated into the SQL, while the values are bound
        // through ? placeholders. So Tabla and id must come from fixed strings, as they do in
        // saveSignature.
        String Query = "SELECT * FROM " + Tabla + " where " + id + "=?" + " And archivo=?;";
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(Query, new String[] {String.valueOf(idMovil), String.valueOf(archivo)});
        // With several matching rows, each pass updates all of them again, and lastid ends as the
        // _id of the last row returned.
        if (cursor.moveToFirst()) {
            do {
                lastid = cursor.getLong(cursor.getColumnIndex("_id"));
                actualizaTablas(values, id, Tabla, idMovil);
            } while (cursor.moveToNext());
        } else {
            insertarTablas(values, Tabla);
        }
    }


    private void insertarTablas(ContentValues values, String Tabla) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
        // becomes idlocal.
        lastid = mySQLiteAdapter.sqLiteDatabase.insert(Tabla, null, values);
        // Stores "1" in preferences under the table name after each write, the same as after an
        // update.
        new MyPreferences(getApplicationContext()).saveData(Tabla, "1");
    }

    private void actualizaTablas(ContentValues values, String id, String Tabla, String idMovil) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        // Filters on the same two columns as the lookup in addArchivos, so every matching row
        // receives the new values.
        mySQLiteAdapter.sqLiteDatabase.update(Tabla, values, id + "=? And archivo=?", new String[] {String.valueOf(idMovil), values.getAsString("archivo")});
        new MyPreferences(getApplicationContext()).saveData(Tabla, "1");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when "notification_id" is absent.
            int id = extras.getInt("notification_id");
            try {
                Context context = getApplicationContext();
                NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(id);
                // Clears every notification from the app, not just the one with the given id.
                notificationManager.cancelAll();
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
            }
        }


    }
}
