/*
 * Lets the user draw a signature on a gesture pad, saves it as an image under
 * StaticVars.rutaDisco/DorlaTo, and records it both as a row in a local SQLite table and as an
 * entry in SQLiteAdapter.offlineList. The save button runs checkPermissionAndSaveSignature, which
 * calls saveSignature at once if access is granted, or asks for the permission and lets
 * onRequestPermissionsResult call saveSignature after the user grants it. StaticVars.modulo and
 * StaticVars.selectedTab decide whether the record is a preventive or a notice and which screen is
 * refreshed. addArchivos must finish before the offline entry is built, because it sets lastid,
 * which fills that entry's idlocal.
 */
package com.dorlato.padesa.amposta.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentValues;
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
 * Captures a handwritten signature for the current preventive (StaticVars.diario) or notice
 * (StaticVars.aviso), writes it under StaticVars.rutaDisco/DorlaTo and records it in the local
 * database and StaticVars' offline queue.
 */
public class ActivitySignActivity extends AppCompatActivity {

    /**
     * Used for both permission variants requested below, so onRequestPermissionsResult can match
     * the reply with this single code.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    private GestureOverlayView gestureOverlayView = null;
    private Button redrawButton = null;
    private Button saveButton = null;
    /**
     * Row id of the signature record, set by addArchivos: the _id of a matching existing row, or
     * the id returned by insert. Stays 0 until the first save.
     */
    private long lastid=0;
    /**
     * Replaced by a new adapter opened for writing on every database helper call below.
     */
    private SQLiteAdapter mySQLiteAdapter;
    private String idlocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign);

        // The tab picks the first title, then an "agrega_" module overrides it; for example,
        // selectedTab 2 with modulo "agrega_preventivo" ends with the preventive title.
        if (StaticVars.selectedTab == 1 ) {
            setTitle("Firmar Preventivo: " + StaticVars.diario);
        }else{
            setTitle("Firmar Aviso: " + StaticVars.aviso);
        }

        if (StaticVars.modulo.equals("agrega_preventivo")) {
            setTitle("Firmar Preventivo: " + StaticVars.diario);
        }
        else if (StaticVars.modulo.equals("agrega_correctivo")){
            setTitle("Firmar Aviso: " + StaticVars.aviso);
        }

        // Must run before the listeners below are attached, because the view fields stay null
        // until init looks them up.
        init();

        // Set listener on the GestureOverlayView object
        gestureOverlayView.addOnGesturePerformedListener(new CustomGestureListener());

        // Instantiate the listener of the redraw button
        redrawButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Call the method to clean up the sign pad
                gestureOverlayView.clear(false);

            }
        });

        // Instantiate the listener for the save button
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Let's save the signature!
                checkPermissionAndSaveSignature();
            }
        });

    }

    // Initialize the interface controls
    private void init() {

        // The null checks mean a second call keeps the views already found instead of looking them
        // up again.
        if(gestureOverlayView == null) {
            // Initialize the GestureOverlayView object
            gestureOverlayView = (GestureOverlayView) findViewById(R.id.sign_pad);
        }

        if(redrawButton == null) {
            // Initialize the a redraw button
            redrawButton = (Button) findViewById(R.id.redraw_button);
        }

        if(saveButton == null) {
            // Initialzie the save button
            saveButton = (Button) findViewById(R.id.save_button);
        }

    }

    // Check for storage permission, and if it is
    // ok, save the signature image
    private void checkPermissionAndSaveSignature() {

        try {

            int permissionCheck=0;
            // On API 33 (TIRAMISU) and later the check is for READ_MEDIA_IMAGES, and on older
            // versions for WRITE_EXTERNAL_STORAGE; the request below asks for the same permission
            // that was checked.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_MEDIA_IMAGES);
            }
            else
            {
                permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }

            // When access is missing, this click only asks for it, and nothing is saved until the
            // grant reaches onRequestPermissionsResult.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                            REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);

                }
                else
                {

                    ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
                }


            } else {

                 saveSignature();
            }
        } catch (Exception e) {
            // A failure here is only logged, and the user sees no message.
            Log.v("Signature Gestures", String.valueOf(e));
            e.printStackTrace();
        }
    }

    // Save the signature image to a file named after the current preventive or notice
    private void saveSignature() {

        try {

            File directorio;
            try {
                // A failure to create the folder is only logged; if the folder is missing, opening
                // the output stream later throws and reaches the outer catch.
                directorio = new File(StaticVars.rutaDisco +"/DorlaTo/");
                if (!directorio.exists()) {directorio.mkdirs();}
            } catch (Exception e) { Log.e("Error: ", e.toString()); }

                // Clearing the old cache before enabling it makes the snapshot show the strokes
                // currently on the pad rather than an earlier cached drawing.
                gestureOverlayView.destroyDrawingCache();
                gestureOverlayView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(gestureOverlayView.getDrawingCache());

                // Build the App path and the filename of the PNG file
                String filepath = StaticVars.rutaDisco + File.separator;

                // Any module other than "preventivo" gets an AVISO_ name here. The "agrega_"
                // modules then rebuild the path. For example, module "agrega_preventivo" with
                // diario "123" gives rutaDisco/DorlaTo/PREVENTIVO_123_FIRMA.png.
                if (StaticVars.modulo.equals("preventivo")) {
                    filepath = filepath +  "DorlaTo/" + "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png";
                }
                else {
                    filepath = filepath +  "DorlaTo/" + "AVISO_" +StaticVars.aviso +  "_FIRMA.png";
                }

                if (StaticVars.modulo.equals("agrega_preventivo")) {
                    filepath = StaticVars.rutaDisco + File.separator;
                    filepath = filepath +  "DorlaTo/" + "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png";
                }
                else if (StaticVars.modulo.equals("agrega_correctivo")){
                    filepath = StaticVars.rutaDisco + File.separator;
                    filepath = filepath +  "DorlaTo/" + "AVISO_" + StaticVars.aviso + "_FIRMA.png";
                }


                // Replace any previous signature file (stored JPEG-compressed)
                File imagenpng = new File(filepath);
                // Any earlier signature for the same code is dropped, so each preventive or notice
                // keeps one file; opening the stream would truncate an existing file anyway.
                imagenpng.delete(); //borrar previo
                imagenpng.createNewFile();
                FileOutputStream fos = new FileOutputStream(imagenpng);
                // Quality 50 of 100 trades image detail for a smaller file; the name still ends in
                // .png.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
                fos.close();

            // Publishes the written path through StaticVars for other screens to read.
            StaticVars.filePath = filepath;


            // The two "agrega_" modules finish and return here, so they never reach the viewSign
            // calls at the end; "preventivo" and every other module fall through to them.
            if (StaticVars.modulo.equals("agrega_preventivo")){
                File file = new File(filepath);
                // The file's last-modified time, formatted in local time (for example 2024-05-03
                // 14:07:09), fills both the creation and the modification columns.
                Date lastModDate= new Date(file.lastModified());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String fechaa = format.format(lastModDate);

                // Runs before the map is built so that lastid already holds this record's row id
                // when it is copied into idlocal.
                addArchivos( "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png", filepath, "cod_preventivo", "firmas_preventivo",StaticVars.diario,fechaa,fechaa);
                SQLiteAdapter.firmado =true;

                HashMap<String, String> hm = new HashMap<>();
                hm.put("archivo", "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png");
                hm.put("src", filepath);
                hm.put("cod_preventivo", StaticVars.diario);
                hm.put("operador", StaticVars.operador);
                hm.put("idlocal", String.valueOf(lastid));
                hm.put("funcion","firmas_preventivo");
                // The queued map repeats the row's file name, path, code and operator, adds the
                // local row id, and names the target table in "funcion".
                SQLiteAdapter.offlineList.add(hm);

                finish();
                return;
            }
            else{
                if (StaticVars.modulo.equals("agrega_correctivo")){
                    File file = new File(filepath);
                    Date lastModDate= new Date(file.lastModified());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fechaa = format.format(lastModDate);

                    addArchivos( "AVISO_" + StaticVars.aviso + "_FIRMA.png", filepath, "cod_correctivo", "firmas_correctivo",StaticVars.aviso,fechaa,fechaa);

                    HashMap<String, String> hm = new HashMap<>();
                    hm.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMA.png");
                    hm.put("src", filepath);
                    hm.put("cod_correctivo", StaticVars.aviso);
                    hm.put("operador", StaticVars.operador);
                    hm.put("idlocal", String.valueOf(lastid));
                    hm.put("funcion","firmas_correctivo");
                    SQLiteAdapter.offlineList.add(hm);
                    SQLiteAdapter.firmado =true;

                    finish();
                    return;

                }
                else {

                    // A module other than the "agrega_" ones is saved as a preventive only when it
                    // is exactly "preventivo"; every other value is saved as a notice, matching
                    // the AVISO_ file name built above.
                    if (StaticVars.modulo.equals("preventivo")) {
                        File file = new File(filepath);
                        Date lastModDate= new Date(file.lastModified());
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String fechaa = format.format(lastModDate);

                        addArchivos( "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png", filepath, "cod_preventivo", "firmas_preventivo",StaticVars.diario,fechaa,fechaa);

                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("archivo", "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png");
                        hm.put("src", filepath);
                        hm.put("cod_preventivo", StaticVars.diario);
                        hm.put("operador", StaticVars.operador);
                        hm.put("idlocal", String.valueOf(lastid));
                        hm.put("funcion","firmas_preventivo");
                        SQLiteAdapter.offlineList.add(hm);
                        SQLiteAdapter.firmado =true;
                    }
                    else {
                        // The notice branch for any module not handled above, using
                        // StaticVars.aviso and the correctivo table and column.
                        File file = new File(filepath);
                        Date lastModDate= new Date(file.lastModified());
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String fechaa = format.format(lastModDate);

                        addArchivos( "AVISO_" + StaticVars.aviso + "_FIRMA.png", filepath, "cod_correctivo", "firmas_correctivo",StaticVars.aviso,fechaa,fechaa);

                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMA.png");
                        hm.put("src", filepath);
                        hm.put("cod_correctivo", StaticVars.aviso);
                        hm.put("operador", StaticVars.operador);
                        hm.put("idlocal", String.valueOf(lastid));
                        hm.put("funcion","firmas_correctivo");
                        SQLiteAdapter.offlineList.add(hm);
                        SQLiteAdapter.firmado =true;
                    }
                }
            }



            // The screen to refresh is chosen by selectedTab, not by modulo; for example, modulo
            // "preventivo" with selectedTab 2 refreshes DetalleCorrectivoActivity.
            if (StaticVars.selectedTab == 1) {
                DetallePreventivoActivity.viewSign();
                finish();
            }
            else{
                DetalleCorrectivoActivity.viewSign();
                finish();
            }


        } catch (Exception e) {
            // Any failure while capturing, writing the file or updating the database shows this
            // toast and leaves the activity open so the user can try again.
            Log.v("Signature Gestures", String.valueOf(e));
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "No se pudo guardar la firma", Toast.LENGTH_LONG).show();
        }

    }

    // Callback invoked when the user press an authorization option
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only this request code is handled. An empty grantResults, as when the request is
            // cancelled, counts as a denial. On a grant, saveSignature runs directly without
            // checking the permission again.
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSignature();
                } else {

                    //Mostrar un toast si el usuario no da permiso para almacenar la imagen.
                    Toast.makeText(getApplicationContext(), "You denied write external storage permission.",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The "agrega_" modules close without refreshing a detail screen. The Intent built in each
        // branch is never started.
        if (StaticVars.modulo.equals("agrega_preventivo")) {
            Intent mainActivity = new Intent(this, AgregarPreventivoActivity.class);
            finish(); return;

        } else if (StaticVars.modulo.equals("agrega_correctivo")) {
            Intent mainActivity = new Intent(this, AgregarCorrectivoActivity.class);
            finish();
            return;
        }


        // Unlike the save path, the back path picks the screen to refresh from modulo:
        // "preventivo" refreshes the preventive detail and every other module the notice detail.
        if (StaticVars.modulo.equals("preventivo")) {
            DetallePreventivoActivity.viewSign();
        }
        else{
            DetalleCorrectivoActivity.viewSign();
        }

        finish();
    }

    /**
     * Upserts one signature row keyed by code and file name. Every row written is marked
     * modificado "1". For example, code "123" and file "PREVENTIVO_123_FIRMA.png" in
     * firmas_preventivo update the matching row, or insert a new one if none exists. In both cases
     * lastid is left holding that row's id.
     */
    private void addArchivos(String nombre_archivo, String path, String nombrecolumna, String nombretabla,
                             String codigo,String fechacreacion,String fechamodif) {

        final ContentValues values = new ContentValues();
        values.put("archivo", nombre_archivo);
        values.put("src", path);
        values.put(nombrecolumna, codigo);
        values.put("operador", StaticVars.operador);
        values.put("fecha_creacion", fechacreacion );
        values.put("fecha_modificacion",fechamodif );
        values.put("modificado", "1");

        /**======================================
         ***        COMPROBAR EXISTENCIA
         *========================================*/
        final String buscarSQL1 = "SELECT * FROM " + nombretabla + " where " + nombrecolumna + "=? And archivo=?;";
        // Only the lookup values are passed as bound arguments; the table and column names are
        // joined into the SQL string.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery(buscarSQL1, new String[]{codigo, nombre_archivo});
        // Each pass updates every row matching code and file name, so with several matches lastid
        // ends as the _id of the last row the cursor returns.
        if (c.moveToFirst()) {
            do {

                lastid = c.getLong(c.getColumnIndex("_id"));
                actualizaTablas(values, nombrecolumna, nombretabla,codigo);
            } while(c.moveToNext());
        }
        else {
            insertarTablas(values, nombretabla);
        }

    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value goes straight
     * into lastid.
     */
    private void insertarTablas(final ContentValues values, String tabla){

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        lastid = mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, values);

        // Saves the value "1" under the table's name in MyPreferences after the insert.
        MyPreferences myPreferences= new MyPreferences(getApplicationContext());
        myPreferences.saveData(tabla,"1");
    }

    /**
     * Updates all rows whose code column equals valor and whose archivo equals the file name
     * stored in cv, then saves the same preference as insertarTablas.
     */
    private void actualizaTablas(final ContentValues cv, String columna, String tabla,String valor) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        mySQLiteAdapter.sqLiteDatabase.update(tabla, cv, columna+"=? And archivo=?", new String[]{valor, cv.getAsString("archivo")});
        MyPreferences myPreferences= new MyPreferences(getApplicationContext());
        myPreferences.saveData(tabla,"1");

    }

    /**
     * Handles a new intent sent to this already-running activity, for example when a notification
     * is tapped.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle bundle=intent.getExtras();
        if(bundle!=null) {
            // getInt returns 0 when the extras have no "notification_id".
            int notifid = bundle.getInt("notification_id");

            try {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                        .getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

                // Cancels the notification with that id first; cancelAll then clears every
                // notification this app still shows.
                notificationManager.cancel(notifid);
                notificationManager.cancelAll();


            } catch (Exception e) {
                // A failure while cancelling is only logged, and the activity carries on.
                Log.e("Error: ", e.toString());
            }
        }
}

}
