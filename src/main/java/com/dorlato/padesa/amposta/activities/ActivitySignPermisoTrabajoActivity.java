/*
 * Captures a handwritten signature from a gesture pad and saves it as an image under
 * StaticVars.rutaDisco/DorlaTo. It then records the file in a local SQLite table and in
 * SQLiteAdapter.offlineList. The save button runs checkPermissionAndSaveSignature, which calls
 * saveSignature directly or after a grant arrives in onRequestPermissionsResult. StaticVars.modulo
 * chooses the file name, table, key column and which caller's viewSignNRPT runs before the screen
 * closes. addArchivos sets the shared field lastid, and saveSignature reads it afterwards for the
 * offline entry, so that call order matters.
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

public class ActivitySignPermisoTrabajoActivity extends AppCompatActivity {

	private GestureOverlayView gestureOverlayView = null;
	private Button redrawButton = null;
	private Button saveButton = null;
	private SQLiteAdapter mySQLiteAdapter;
	/**
	 * Row id of the signature record last inserted or matched by addArchivos; 0 until a save
	 * happens, and it is copied into the "idlocal" entry of the offline map.
	 */
	private long lastid = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);

		// Tab 1 is the preventive view, so its title shows diario. Any other tab shows aviso.
		if (StaticVars.selectedTab == 1) {
			setTitle("Firmar Preventivo: " + StaticVars.diario);
		} else {
			setTitle("Firmar Aviso: " + StaticVars.aviso);
		}

		// Must run before the listeners below are attached, because the view fields are null until
		// init looks them up.
		this.init();

		gestureOverlayView.addOnGesturePerformedListener(new CustomGestureListener());

		redrawButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wipes the strokes without the fade animation so the user can sign again at once.
				gestureOverlayView.clear(false);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPermissionAndSaveSignature();
			}
		});
	}

	/**
	 * Each lookup runs only while its field is still null, so repeated calls keep the same view
	 * instances.
	 */
	private void init() {
		if (gestureOverlayView == null) {
			gestureOverlayView = (GestureOverlayView)findViewById(R.id.sign_pad);
		}

		if (redrawButton == null) {
			redrawButton = (Button)findViewById(R.id.redraw_button);
		}

		if (saveButton == null) {
			saveButton = (Button)findViewById(R.id.save_button);
		}
	}

	// Check if user has saveSignature file in ExternalStorage permission.
	private void checkPermissionAndSaveSignature() {
		try {
			int writeExternalStoragePermission = 0;
			String requiredPermission;
			// On API 33 and above the checked permission is READ_MEDIA_IMAGES; below it,
			// WRITE_EXTERNAL_STORAGE.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// Check if the READ_MEDIA_IMAGES permission has been granted
				requiredPermission = Manifest.permission.READ_MEDIA_IMAGES;
			} else {
				// Check if the WRITE_EXTERNAL_STORAGE permission has been granted
				requiredPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			}
			writeExternalStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
					requiredPermission);

			// The request is asynchronous, so nothing is saved here; the save resumes in
			// onRequestPermissionsResult under request code 1.
			if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
				// If do not grant write external storage permission.

				// Request user to grant write external storage permission.
				ActivityCompat.requestPermissions(this, new String[]{requiredPermission},
						REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
			} else {
				saveSignature();
			}
		}catch(Exception e){
			Log.v("Signature Gestures",String.valueOf(e));
			e.printStackTrace();
		}
	}

	// Save signature to a local image jpeg file.
	private void saveSignature() {
		try {
			// A failure here is only logged. Writing the image below then fails and is reported in
			// its own catch.
			File folder = new File(StaticVars.rutaDisco+"/DorlaTo/");
			if (!folder.exists()) {
				folder.mkdirs();
			}
		}catch (Exception e){
			Log.e("Error: ", e.toString());
		}

		try {

			// Get gesture overlay view bitmap.
			gestureOverlayView.destroyDrawingCache();
			gestureOverlayView.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(gestureOverlayView.getDrawingCache());

			// Build the target file path for the current module.
			   String filePath=StaticVars.rutaDisco + File.separator;

            // For example, modulo "correctivo" with aviso "123" gives
            // rutaDisco/DorlaTo/AVISO_123_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png. For any other
            // modulo the path stays the bare base directory, and no database record or offline
            // entry is made below. A null modulo throws here and ends in the toast of the catch.
            if(StaticVars.modulo.equals("preventivo")){
                filePath = StaticVars.rutaDisco + File.separator + "DorlaTo/PREVENTIVO_"+StaticVars.diario+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png";
            }else if(StaticVars.modulo.equals("correctivo")){
                filePath = StaticVars.rutaDisco + File.separator + "DorlaTo/AVISO_"+StaticVars.aviso+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png";
            }
            else if(StaticVars.modulo.equals("agrega_correctivo")){
                filePath = StaticVars.rutaDisco + File.separator + "DorlaTo/AVISO_"+StaticVars.aviso+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png";
            }
            else if(StaticVars.modulo.equals("detalle_correctivo")){
                filePath = StaticVars.rutaDisco + File.separator + "DorlaTo/AVISO_"+StaticVars.aviso+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png";
            }


			File myImageFile = new File(filePath);

			// Deleting and recreating the file means signing the same record again replaces the
			// earlier image.
			if (myImageFile.exists()) {
				myImageFile.delete();
			}

			myImageFile.createNewFile();
			FileOutputStream fileOutputStream =
					new FileOutputStream(myImageFile);

			// The bitmap is written with JPEG compression at quality 50, whatever the file
			// extension says.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);

			fileOutputStream.flush();
			fileOutputStream.close();

			// Published in shared static state so other screens can find the latest signature
			// file.
			StaticVars.filePath = filePath;

			if(StaticVars.modulo.equals("preventivo")){
				File file = new File(filePath);
				// The written file's modification time, formatted as yyyy-MM-dd HH:mm:ss, serves
				// as both the creation and the modification date of the record.
				Date lastModified = new Date(file.lastModified());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String fecha_modificacion=formatter.format(lastModified);

				// Runs before the map is built because it sets lastid, which becomes the map's
				// "idlocal".
				addArchivos("PREVENTIVO_"+StaticVars.diario+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png",filePath,"cod_preventivo","firmas_preventivo",StaticVars.diario,fecha_modificacion,fecha_modificacion);

				HashMap<String,String> mapListItemsLog=new HashMap<String, String>();
				mapListItemsLog.put("archivo","PREVENTIVO_"+StaticVars.diario+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png");
				mapListItemsLog.put("src",filePath);
				mapListItemsLog.put("cod_preventivo",StaticVars.diario);
				mapListItemsLog.put("operador",StaticVars.operador);
				mapListItemsLog.put("idlocal", String.valueOf(lastid));
				mapListItemsLog.put("funcion","firmas_preventivo");
				// Unlike the three corrective branches, the preventive branch leaves
				// SQLiteAdapter.firmado unchanged.
				SQLiteAdapter.offlineList.add(mapListItemsLog);

			}else if(StaticVars.modulo.equals("correctivo")){
				File file = new File(filePath);
				Date lastModified = new Date(file.lastModified());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String fecha_modificacion=formatter.format(lastModified);

				addArchivos("AVISO_"+StaticVars.aviso+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png",filePath,"cod_correctivo","firmas_correctivo",StaticVars.aviso,fecha_modificacion,fecha_modificacion);

				HashMap<String,String> mapListItemsLog=new HashMap<String, String>();
				mapListItemsLog.put("archivo","AVISO_"+StaticVars.aviso+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png");
				mapListItemsLog.put("src",filePath);
				mapListItemsLog.put("cod_correctivo",StaticVars.aviso);
				mapListItemsLog.put("operador",StaticVars.operador);
				mapListItemsLog.put("idlocal", String.valueOf(lastid));
				mapListItemsLog.put("funcion","firmas_correctivo");
				SQLiteAdapter.offlineList.add(mapListItemsLog);


				// Flags in shared state that a corrective signature has been stored.
				SQLiteAdapter.firmado=true;
			}else if(StaticVars.modulo.equals("agrega_correctivo")){
				File file = new File(filePath);
				Date lastModified = new Date(file.lastModified());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String fecha_modificacion=formatter.format(lastModified);

				addArchivos("AVISO_"+StaticVars.aviso+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png",filePath,"cod_correctivo","firmas_correctivo",StaticVars.aviso,fecha_modificacion,fecha_modificacion);

				HashMap<String,String> mapListItemsLog=new HashMap<String, String>();
				mapListItemsLog.put("archivo","AVISO_"+StaticVars.aviso+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png");
				mapListItemsLog.put("src",filePath);
				mapListItemsLog.put("cod_correctivo",StaticVars.aviso);
				mapListItemsLog.put("operador",StaticVars.operador);
				mapListItemsLog.put("idlocal", String.valueOf(lastid));
				mapListItemsLog.put("funcion","firmas_correctivo");
				SQLiteAdapter.offlineList.add(mapListItemsLog);


				SQLiteAdapter.firmado=true;
			}else if(StaticVars.modulo.equals("detalle_correctivo")){
				File file = new File(filePath);
				Date lastModified = new Date(file.lastModified());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String fecha_modificacion=formatter.format(lastModified);

				addArchivos("AVISO_"+StaticVars.aviso+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png",filePath,"cod_correctivo","firmas_correctivo",StaticVars.aviso,fecha_modificacion,fecha_modificacion);

				HashMap<String,String> mapListItemsLog=new HashMap<String, String>();
				mapListItemsLog.put("archivo","AVISO_"+StaticVars.aviso+"_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png");
				mapListItemsLog.put("src",filePath);
				mapListItemsLog.put("cod_correctivo",StaticVars.aviso);
				mapListItemsLog.put("operador",StaticVars.operador);
				mapListItemsLog.put("idlocal", String.valueOf(lastid));
				mapListItemsLog.put("funcion","firmas_correctivo");
				SQLiteAdapter.offlineList.add(mapListItemsLog);


				SQLiteAdapter.firmado=true;
			}


			// The corrective modules refresh the caller's signature view and close this screen.
			// For preventivo the screen stays open after saving.
			if(!StaticVars.modulo.equals("preventivo")){
				if(StaticVars.modulo.equals("correctivo")){
					DetalleCorrectivoActivity.viewSignNRPT();
					finish();
				}else if(StaticVars.modulo.equals("agrega_correctivo")){
					AgregarCorrectivoActivity.viewSignNRPT();
					finish();
				}else if(StaticVars.modulo.equals("detalle_correctivo")){
					DetalleCorrectivoActivity.viewSignNRPT();
					finish();
				}
			}


		}catch (Exception e){
			Log.v("Signature Gestures",String.valueOf(e));
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "No se pudo guardar la firma", Toast.LENGTH_LONG).show();
		}
	}

	// This method will be invoked automatically when user allow or deny permission granting.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults array, as when the permission dialog is dismissed, is handled as a
		// denial.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION) {

			// If user press allow button.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// The permission was just granted, so the save runs without checking again.
				saveSignature();
			}else {
				Toast.makeText(getApplicationContext(), "You denied write external storage permission.", Toast.LENGTH_LONG).show();
			}
		}
	}


	@Override
	public void onBackPressed() {
		// The caller's signature view is refreshed the same way as after a save, even though
		// nothing was saved.
		super.onBackPressed();
		if(!StaticVars.modulo.equals("preventivo")){
			if(StaticVars.modulo.equals("correctivo")){
				DetalleCorrectivoActivity.viewSignNRPT();
			}else if(StaticVars.modulo.equals("agrega_correctivo")){
				AgregarCorrectivoActivity.viewSignNRPT();
			}else if(StaticVars.modulo.equals("detalle_correctivo")){
				DetalleCorrectivoActivity.viewSignNRPT();
			}
		}
		finish();
	}

	private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;




	/**
	 * Upserts a file record keyed by the pair (codLlave, archivo). For example, table
	 * firmas_correctivo with key cod_correctivo builds "SELECT * FROM firmas_correctivo where
	 * cod_correctivo=? And archivo=?;". Table and column names are concatenated into the SQL,
	 * while the values are bound. When rows match, each matching row sets lastid and reruns an
	 * update covering every match, so lastid ends as the last row's _id. With no match a new row
	 * is inserted.
	 */
	private void addArchivos(String archivo,String src,String codLlave,String tabla, String codigo, String fecha_creacion, String fecha_modificacion){
		ContentValues newValues = new ContentValues();
		newValues.put("archivo",archivo);
		newValues.put("src",src);
		newValues.put(codLlave,codigo);
		newValues.put("operador",StaticVars.operador);
		newValues.put("fecha_creacion",fecha_creacion);
		newValues.put("fecha_modificacion",fecha_modificacion);
		// The record is marked with modificado "1".
		newValues.put("modificado","1");
		String query = "SELECT * FROM "+tabla+" where "+codLlave+"=? And archivo=?;";
		// Each helper builds and opens a fresh adapter into this field; none of them closes it
		// here.
		mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
		mySQLiteAdapter.openToWrite();
		Cursor cursor;
		cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(codigo), String.valueOf(archivo)});
		if (cursor.moveToFirst()) {
			do {
				lastid=cursor.getLong(cursor.getColumnIndex("_id"));
				actualizaTablas(newValues,codLlave,tabla,codigo);
			} while (cursor.moveToNext());
		}else{
			// Only reached when no row holds this key and file name, so a re-signed record is
			// updated rather than duplicated.
			insertarTablas(newValues,tabla);
		}
	}
	private void insertarTablas(ContentValues newValues,String tabla){
		mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
		mySQLiteAdapter.openToWrite();
		// SQLiteDatabase.insert returns -1 on failure, and that value would then go into
		// "idlocal".
		lastid=mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, newValues);
		MyPreferences saveNotify=new MyPreferences(this.getApplicationContext());
		// Stores "1" under the table's name through MyPreferences, the same as after an update.
		saveNotify.saveData(tabla, "1");
	}

	private void actualizaTablas(ContentValues newValues,String codLlave,String tabla, String codigo){
		mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
		mySQLiteAdapter.openToWrite();
		// Uses the same key-and-file condition as the lookup in addArchivos, so it changes every
		// matching row.
		mySQLiteAdapter.sqLiteDatabase.update(tabla, newValues, codLlave+"=? And archivo=?" , new String[]{String.valueOf(codigo), newValues.getAsString("archivo")});
		MyPreferences saveNotify=new MyPreferences(this.getApplicationContext());
		saveNotify.saveData(tabla, "1");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extra = intent.getExtras();
		if (extra != null) {
			int id = extra.getInt("notification_id");
			try {
				NotificationManager n = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				n.cancel(id);
				n.cancelAll();
			} catch (Exception e) {
				Log.e("Error: ", e.toString());
			}
		}
	}
}
