/*
 * Shows the operations recorded for one machine on one daily record, lets the operator enter their
 * results and attach photos or videos, and on leaving decides whether the machine counts as fully
 * reviewed. The machine, daily record and operator come from StaticVars, and the data lives in the
 * SQLite tables opedia, operaciones_preventivo, diamedi, equipos_preventivo and archivo_equipos.
 * onCreate starts OperacionesTask, which fills the shared items list, builds the adapter and wires
 * the attachment icon. Every edit updates opedia with modificado "1" and appends a parameter map
 * to SQLiteAdapter.offlineList. onActivityResult copies or compresses the chosen media into
 * rutaDisco/DorlaTo and records it through addArchivos, and onBackPressed returns RESULT_OK only
 * when every counted operation has a result.
 */
package com.dorlato.padesa.amposta.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.dorlato.padesa.amposta.Adapters.AdapterOperaciones;
import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.dialogs.OperacionesDialog;
import com.dorlato.padesa.amposta.models.Operaciones;
import com.dorlato.padesa.amposta.utils.FileUtil;
import com.dorlato.padesa.amposta.utils.MyPreferences;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import com.vincent.videocompressor.VideoCompress;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OperacionesActivity extends AppCompatActivity {

	/**
	 * Listens for the local REFRESH_LOADING broadcast and calls showProgress(false), whose body is
	 * empty in this class.
	 */
	private BroadcastReceiver receiverRefreshLoading;
	public static final String REFRESH_LOADING = "REFRESH_LOADING";

	private ProgressDialog dialog = null;

	private SQLiteAdapter mySQLiteAdapter;
	OperacionesDialog newFragment = new OperacionesDialog();
	private TextView txt_codigo_equipo;
	private TextView txt_n_equipo;
	private TextView txt_situacion;

	private EditText txtNumeroMedida;

	private ProgressDialog progressDialog;

	private RecyclerView.Adapter adapterOperaciones;
	private RecyclerView listViewOperaciones;
	private LinearLayoutManager lManager;

	private ImageView _addArchivosAdjuntos;

	/**
	 * Operation code of the row whose number popup is open; setValorOperacionOnClickHandler sets
	 * it, and the popup's accept handler uses it in its WHERE clause.
	 */
	private String CodOperaciones = "";

	private String opd_resultadon;

	private EditText txt_comentarios;

	/**
	 * Raw list of Operaciones shared by OperacionesTask, which fills it, by existsOperaciones,
	 * which checks it for duplicates, by the adapter, and by onBackPressed, which counts completed
	 * rows in it.
	 */
	List items = new ArrayList<>();
	private PopupWindow mpopup;
	/**
	 * Set to true when the attachment icon is clicked; onActivityResult handles camera and gallery
	 * results only while it is true.
	 */
	private boolean IS_PICK = false;
	/**
	 * Row id returned by the last insert into archivo_equipos; addArchivos sends it as idlocal in
	 * the offline map.
	 */
	private long lastid = 0;
	/**
	 * Adapter position of the row being edited in the popup, passed to notifyItemChanged after a
	 * result is saved.
	 */
	private int posicion = 0;

	int CAMERA_REQUEST = 1;
	private Uri mCapturedImageURI;
	private String resultado;
	/**
	 * Request codes that onActivityResult dispatches on: 1 for a gallery pick and 2 for a camera
	 * capture.
	 */
	private int GALLERY = 1, CAMERA = 2;
	private OperacionesTask mOperacionesTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operaciones_popup);

		receiverRefreshLoading = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					showProgress(false);
				} catch (Exception ignore) {}
			}
		};

		try {
			// Any registration failure is swallowed, so the screen still opens without the
			// receiver.
			LocalBroadcastManager.getInstance(this).registerReceiver(
					receiverRefreshLoading, new IntentFilter(REFRESH_LOADING));
		} catch (Exception ignored) {}

		try {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle("Operaciones");
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			txt_comentarios = findViewById(R.id.txt_comentarios);
			FloatingActionButton btnAnadirOpe = findViewById(R.id.floating_action_button1);
			btnAnadirOpe.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Stores the event name in StaticVars.suceso before captureNFC starts, so the
					// NFC screen is opened with the machine-validation event already set.
					StaticVars.suceso = "VALIDAR MAQUINA";
					Intent i = new Intent(getApplicationContext(), captureNFC.class);
					startActivity(i);

				}
			});
			// Obtener el Recycler
			try {
				listViewOperaciones = (RecyclerView) findViewById(R.id.listViewOperaciones);
				listViewOperaciones.setHasFixedSize(true);
				// Usar un administrador para LinearLayout
				lManager = new LinearLayoutManager(OperacionesActivity.this);
				listViewOperaciones.setLayoutManager(lManager);
				// doInBackground posts its work with runOnUiThread, so that work runs on the main
				// thread only after onCreate returns; txt_comentarios must already be found at
				// that point, because the task writes the stored comments into it.
				new OperacionesTask().execute();
			} catch (Exception ignored) {
			}

			txt_codigo_equipo = findViewById(R.id.txt_codigo_equipo);
			txt_n_equipo = findViewById(R.id.txt_n_equipo);
			txt_situacion = findViewById(R.id.txt_situacion);
			// The header text comes from the machine fields already set in StaticVars, not from
			// the database.
			txt_codigo_equipo.setText(StaticVars.nummaquina);
			txt_n_equipo.setText(StaticVars.nombreMaquina);
			txt_situacion.setText(StaticVars.situacionMaquina);
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
		}
	}

	private void showPictureDialog() {
		// Item index 0 opens the gallery and index 1 opens the camera, matching the switch below.
		AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this, R.style.Theme_MyDialog);
		pictureDialog.setTitle("Seleccione una Acción");
		String[] pictureDialogItems = {"Seleccione una imagen de la galería", "Tomar una Foto"};
		pictureDialog.setItems(pictureDialogItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						choosePhotoFromGallary();
						break;
					case 1:
						takePhotoFromCamera();
						break;
				}
			}
		});
		pictureDialog.show();
	}

	public void choosePhotoFromGallary() {
		// The result comes back to onActivityResult under the GALLERY code, with the picked
		// content URI in the intent data.
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, GALLERY);
	}

	private void takePhotoFromCamera() {

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// When no camera app resolves the intent nothing is started, so no result ever arrives.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
			// Creates a MediaStore entry titled temp.jpg for the camera to write the full image
			// into; onActivityResult reads the photo back from mCapturedImageURI rather than from
			// the returned intent.
			mCapturedImageURI = this.getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
			startActivityForResult(takePictureIntent, CAMERA);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Camera branch: copies the capture under a generated name, compresses it, puts the
			// compressed file under that name and records it.
			if (requestCode == CAMERA && resultCode == RESULT_OK && IS_PICK) {
				try {
					File F = null;
					String[] projection = {MediaStore.Images.Media.DATA};
					// The DATA column gives the file path of the captured image; only its name and
					// extension are used from it.
					Cursor cursor = managedQuery(mCapturedImageURI, projection, null,
							null, null);
					int column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();

					String capturedImageFilePath = cursor.getString(column_index_data);
					F = new File(capturedImageFilePath);
					InputStream inStream = getContentResolver().openInputStream(mCapturedImageURI);

					String name = F.getName();
					// The extension keeps its dot, so "IMG_1.jpg" gives ".jpg"; a name with no dot
					// makes substring throw, and the catch below ends the method without recording
					// anything.
					String ext = name.substring(name.lastIndexOf("."));
					// Integer division gives whole kilobytes, so 2,048,000 bytes become 2000.
					long _size = F.length() / 1024;

					// The pattern uses hh, a 12-hour clock, so the name carries day, month,
					// two-digit year, hour, minute and second with no AM/PM mark. Each file is
					// named EQUIPO_<machine>_<daily record>_<timestamp><ext>.
					DateFormat dateFormat = new SimpleDateFormat("ddMMyyhhmmss");
					String imageFileName = "EQUIPO_" + StaticVars.opd_codmaquina + "_" + StaticVars.diario + "_" + dateFormat.format(new Date()) + ext;

					// The raw capture is first copied under the final name in DorlaTo.
					OutputStream outputStream = new FileOutputStream(
							new File(StaticVars.rutaDisco + "/DorlaTo/" + imageFileName));
					// Copies the stream in 1 KB chunks until read returns -1.
					int read = 0;
					byte[] bytes = new byte[1024];
					while ((read = inStream.read(bytes)) != -1) {
						outputStream.write(bytes, 0, read);
					}

					//photo compressor
					File actualImage = FileUtil.from(this, mCapturedImageURI);
					// Compresses to JPEG at quality 50 into DorlaTo; the output keeps
					// actualImage's name, and the next line rebuilds that path.
					Compressor imageFile = new Compressor(this);
					File compressedImage = null;
					// Compress image in main thread
					imageFile.setQuality(50)
							.setCompressFormat(Bitmap.CompressFormat.JPEG)
							.setDestinationDirectoryPath(StaticVars.rutaDisco + "/DorlaTo/")
							.compressToFile(actualImage);
					compressedImage = new File(StaticVars.rutaDisco + "/DorlaTo/" + actualImage.getName());

					File from = new File(StaticVars.rutaDisco + "/DorlaTo/" + compressedImage.getName());
					File to = new File(StaticVars.rutaDisco + "/DorlaTo/" + imageFileName);
					// Moves the compressed file onto imageFileName, where the raw copy was just
					// written. The boolean returned by rename is not checked.
					rename(from, to);

				  addArchivos(imageFileName, StaticVars.rutaDisco + "/DorlaTo/" + imageFileName);
				  // The compressed file is still at its first path only if the rename did not
				  // happen, so it is removed here.
				  if(from.exists()) {
						from.delete();
					}
				} catch (Exception e) {
					// Any failure in the camera branch drops the capture without recording it.
					return;
				}

			} else if (requestCode == GALLERY && resultCode == RESULT_OK && IS_PICK) {
				// Gallery branch: images are compressed and renamed, while videos are copied byte
				// for byte.
				Uri contentURI = data.getData();

				String filePath = contentURI.toString();
				OutputStream outputStream = null;
				InputStream inStream = null;
				String displayName = null;
				File myFile = new File(filePath);
				String path = myFile.getAbsolutePath();
				String ext = null;
				String extension;
				long tamano = 0;

				try {

					// Content URIs get their display name from OpenableColumns.DISPLAY_NAME, and
					// file URIs from the file name. Any other scheme leaves displayName null, so
					// the substring below throws and the outer catch ends the method.
					if (filePath.startsWith("content://")) {
						Cursor cursor = null;
						try {
							cursor = getContentResolver().query(contentURI, null, null, null, null);
							if (cursor != null && cursor.moveToFirst()) {
								displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
							}
						} finally {
							cursor.close();
						}
					} else if (filePath.startsWith("file://")) {
						displayName = myFile.getName();
					}

					ext = displayName.substring(displayName.lastIndexOf("."));
					tamano = myFile.length() / 1024;

					// The extension is lowercased before matching. Anything other than jpg, jpeg,
					// png or mp4 becomes "", and the second switch then does nothing, so the file
					// is ignored.
					switch (ext.toLowerCase()) {
						case ".jpg":
							extension = ".jpg";
							break;
						case ".jpeg":
							extension = ".jpeg";
							break;
						case ".png":
							extension = ".png";
							break;
						case ".mp4":
							extension = ".mp4";
							break;
						case ".MP4":
							extension = ".MP4";
							break;
						default:
							extension = "";// valor predeterminado
					}

					switch (extension) {
						case ".jpg":
						case ".jpeg":
						case ".png":
							try {
								tamano = myFile.length() / 1024;
								inStream = getContentResolver().openInputStream(contentURI);
								DateFormat dateFormat = new SimpleDateFormat("ddMMyyhhmmss");
								String imageFileName = "EQUIPO_" + StaticVars.opd_codmaquina + "_" + StaticVars.diario + "_" + dateFormat.format(new Date()) + ext;

								//photo compressor
								File actualImage = FileUtil.from(this, data.getData());
								Compressor imageFile = new Compressor(this);
								File compressedImage = null;
								// Compress image in main thread
								imageFile.setQuality(50)
										.setCompressFormat(Bitmap.CompressFormat.JPEG)
										.setDestinationDirectoryPath(StaticVars.rutaDisco + "/DorlaTo/")
										.compressToFile(actualImage);
								compressedImage = new File(StaticVars.rutaDisco + "/DorlaTo/" + actualImage.getName());
								File from = new File(StaticVars.rutaDisco + "/DorlaTo/" + compressedImage.getName());
								File to = new File(StaticVars.rutaDisco + "/DorlaTo/" + imageFileName);
								// As in the camera branch, the compressed file is moved to the
								// generated EQUIPO_ name and recorded under it.
								rename(from, to);

								addArchivos(imageFileName, StaticVars.rutaDisco + "/DorlaTo/" + imageFileName);
								if (from.exists()) {
									from.delete();
								}
							} finally {
								if (inStream != null) {
									inStream.close();
								}
							}
							break;

						case ".MP4":
						case ".mp4":
						try {
							tamano = myFile.length() / 1024;
							inStream = getContentResolver().openInputStream(contentURI);
							DateFormat dateFormat = new SimpleDateFormat("ddMMyyhhmmss");
							String imageFileName = "EQUIPO_" + StaticVars.opd_codmaquina + "_" + StaticVars.diario + "_" + dateFormat.format(new Date()) + ext;
							// The picked video is first copied byte for byte to its final name in
							// DorlaTo.
							outputStream = new FileOutputStream(
									new File(StaticVars.rutaDisco + "/DorlaTo/" + imageFileName));
							int read = 0;
							byte[] bytes = new byte[1024];
							while ((read = inStream.read(bytes)) != -1) {
								outputStream.write(bytes, 0, read);
							}
							// Low-quality compression writes into DorlaTo, and every listener
							// callback is empty. addArchivos runs right after this call and
							// records the plain copy made above, without waiting for compression
							// to finish.
							VideoCompress.compressVideoLow(path, StaticVars.rutaDisco + "/DorlaTo/", new VideoCompress.CompressListener() {
								@Override
								public void onStart() { }

								@Override
								public void onSuccess() { }

								@Override
								public void onFail() { }

								@Override
								public void onProgress(float percent) { }
							});

							addArchivos(imageFileName, StaticVars.rutaDisco + "/DorlaTo/" + imageFileName);

						} finally {
							if (inStream != null) {
								inStream.close();
							}
							if (outputStream != null) {
								outputStream.close(); // flush and close the stream
							}
						}
						break;

					}
				}catch (Exception ignored){}
			}
		}catch (Exception ignored){}
	}

	/**
	 * Short-circuits to false without trying when the source or its folder is missing; otherwise
	 * it returns renameTo's result.
	 */
	private boolean rename(File from, File to) {
		return from.getParentFile().exists() && from.exists() && from.renameTo(to);
	}

	/**
	 * Order matters: insertarTabla sets lastid before the offline map reads it as idlocal. The map
	 * sends the daily record under "preventivo", while the table column is cod_preventivo.
	 * offlineList is not saved here, only appended to, and the archivo_equipo preference is set to
	 * "1".
	 */
	private void addArchivos(String imageFileName,String ruta) {
		ContentValues nuevoRegistro = new ContentValues();
		nuevoRegistro.put("archivo", imageFileName);
		nuevoRegistro.put("src", ruta);
		nuevoRegistro.put("cod_equipo", StaticVars.opd_codmaquina);
		nuevoRegistro.put("operador", StaticVars.operador);
		nuevoRegistro.put("cod_preventivo", StaticVars.diario);
		nuevoRegistro.put("modificado", "1");
		insertarTabla(nuevoRegistro, "archivo_equipos");

		HashMap<String, String> hParam = new HashMap<String,String>();
		hParam.put("archivo", imageFileName);
		hParam.put("src", ruta);
		hParam.put("cod_equipo", StaticVars.opd_codmaquina);
		hParam.put("operador", StaticVars.operador);
		hParam.put("idlocal", String.valueOf(lastid));
		hParam.put("preventivo", StaticVars.diario);
		hParam.put("funcion", "archivo_equipos");
		SQLiteAdapter.offlineList.add(hParam);

		MyPreferences myPreferences = new MyPreferences(getApplicationContext());
		myPreferences.saveData("archivo_equipo", "1");
	}

	/*añadir datos*/
	private void insertarTabla(ContentValues nuevoRegistro, String table) {
		// Opens a new adapter for writing on every call and keeps the row id that insert returns.
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();
		lastid =  mySQLiteAdapter.sqLiteDatabase.insert(table, null, nuevoRegistro);
	}

	/**
	 * Deletes opedia rows whose _id equals each stored entry, using whatever existsOperaciones put
	 * in idsToDelete. Slots it never filled stay null and are skipped. OperacionesTask must
	 * already have created the array.
	 */
	private void deleteOperaciones() {
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();
		for (String idToDelete : idsToDelete) {
			if(idToDelete == null) {
				continue;
			}
			mySQLiteAdapter.sqLiteDatabase.delete("opedia", "_id=?", new String[]{idToDelete});
		}
	}

	/**
	 * The clicked row view must carry its Operaciones as its tag. The code and position are kept
	 * in fields because the popup's accept handler reads them later.
	 */
	public void setValorOperacionOnClickHandler(View v) {
		Operaciones ope = (Operaciones) v.getTag();
		CodOperaciones = ope.getOpd_operacion();
		posicion = ope.getPosition();
		showPopup(ope);
	}

	/**
	 * Depth-first search that returns the first EditText found, descending into nested groups and
	 * stopping at the first match; it returns null if there is none.
	 */
	private EditText findInput(ViewGroup v) {
		EditText ret = null;
		for (int i=0;i<v.getChildCount(); i++) {
			View c = v.getChildAt(i);
			if(c instanceof  ViewGroup) {
				ret = findInput((ViewGroup)c);
			} else if (c instanceof EditText) {
				ret = (EditText) c;
			}
			if (ret != null)
				break;
		}
		return ret;
	}

	/**
	 * Takes focus first so the keyboard shown with SHOW_IMPLICIT is attached to this field.
	 */
	public static void showKeyboard(EditText e, Context c) {
		e.requestFocus();
		InputMethodManager imm = (InputMethodManager) c.getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * Judges each keystroke only by the text already in the field (dest); it ignores the inserted
	 * characters and their positions. Returning "" rejects the insertion, and returning null
	 * accepts it unchanged.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {

		Pattern mPattern;
		public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
			// Built with one less than each limit because it tests the text before the keystroke.
			// For (6,2) it allows up to 5 digits, an optional dot and up to 1 decimal, plus the
			// empty or "." alternatives. Example: "12345" matches, so a sixth digit is accepted,
			// but "123456" fails, so a seventh is rejected; ".5" accepts one more decimal, but
			// ".55" blocks a third.
			mPattern=Pattern.compile("[0-9]{0,"+(digitsBeforeZero-1)+"}+((\\.[0-9]{0,"+(digitsAfterZero-1)+"})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Matcher matcher=mPattern.matcher(dest);
			if(!matcher.matches())
				return "";
			return null;
		}
	}

	/**
	 * Opens a focusable number popup over the list. Accept stores the value as the numeric result
	 * of the current operation, queues it for sync and refreshes the row, while cancel only closes
	 * the popup.
	 */
	public void showPopup(final Operaciones operacion) {

		int popupWidth = WindowManager.LayoutParams.WRAP_CONTENT;
		int popupHeight = WindowManager.LayoutParams.WRAP_CONTENT;

		// Inflate the number picker popup layout
		LayoutInflater inflater = getLayoutInflater();
		final View contentView = inflater.inflate(R.layout.popup_number_picker, null);

		// Define a new popup window
		mpopup = new PopupWindow(contentView, popupWidth, popupHeight, true);

		mpopup.showAtLocation(listViewOperaciones, Gravity.CENTER, 0, 0);

		txtNumeroMedida = contentView.findViewById(R.id.txtNumeroMedida);
		txtNumeroMedida.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(6,2) });

		try {
			showKeyboard(txtNumeroMedida, getApplicationContext());
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
		}

		// Alpha 230 out of 255 leaves the popup background slightly see-through.
		contentView.findViewById(R.id.content).getBackground().setAlpha(230);
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();
		// Close the popup window on button clicked

		FloatingActionButton accept = contentView.findViewById(R.id.accept);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String dato = txtNumeroMedida.getText().toString();
				try {
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					ContentValues values = new ContentValues();
					values.put("opd_resultadon", dato);
					values.put("modificado", "1");
					String where = "opd_diario =? And opd_codmaquina=? And opd_operacion=?";
					// Matches the row by daily record, machine and the CodOperaciones field; when
					// opened from a row click, that field holds the same code as operacion.
					String[] whereArgs = new String[]{String.valueOf(StaticVars.diario), String.valueOf(StaticVars.opd_codmaquina), String.valueOf(CodOperaciones)};
					// The comment is written to opedia only when the box is not empty, but the
					// offline map below always carries its current text.
					if(!txt_comentarios.getText().toString().equals("")) {
						values.put("comentarios", txt_comentarios.getText().toString().trim());
					}
					mySQLiteAdapter.sqLiteDatabase.update("opedia", values, where, whereArgs);

					HashMap<String, String> hParam = new HashMap<String,String>();
					hParam.put("idlocal", operacion.getId());
					hParam.put("opd_diario", StaticVars.diario);
					hParam.put("opd_codmaquina", StaticVars.opd_codmaquina);
					hParam.put("opd_operacion", CodOperaciones);
					// This popup only sets the numeric result, so the text result goes out empty.
					hParam.put("opd_resultado", "");
					hParam.put("comentarios", txt_comentarios.getText().toString());
					hParam.put("opd_resultadon", dato);
					hParam.put("operador", StaticVars.operador);
					hParam.put("funcion", "opedia");
					SQLiteAdapter.offlineList.add(hParam);

					// Saves the whole offline list under "offlineList" after each append, so
					// queued changes are persisted by the adapter.
					mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");

					// Updates the in-memory model so that onBackPressed counts this row as
					// completed without reloading from the database.
					operacion.setResultadoNro(dato);

					adapterOperaciones.notifyItemChanged(posicion,operacion);

					MyPreferences myPreferences = new MyPreferences(getApplicationContext());
					myPreferences.saveData("opedia", "1");
				} catch (Exception e) {
					Log.e("Error: ", e.toString());
				}

				// The popup is dismissed even if saving failed; the error is only logged.
				mpopup.dismiss();
			}
		});
		FloatingActionButton cancel = contentView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopup.dismiss();
			}
		});

	}


	/**
	 * Home goes through the same onBackPressed logic; the method returns true for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		}


		return true;
	}

	/**
	 * Does not call super, so finish() in each branch is what closes the screen. First the comment
	 * box is saved to diamedi and equipos_preventivo and to StaticVars.ultimo_comentario_maquina,
	 * then completeness decides the result.
	 */
	public void onBackPressed(){

		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		String currentDate = dateFormat.format(new Date());

		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();
		ContentValues values = new ContentValues();
		String where = "dim_diario =? And dim_codmaq=? ";
		values.put("modificado", "1");
		values.put("dim_comentarios", txt_comentarios.getText().toString().trim());
		mySQLiteAdapter.sqLiteDatabase.update("diamedi", values, where, new String[]{String.valueOf(StaticVars.diario), String.valueOf(StaticVars.opd_codmaquina)});
		StaticVars.ultimo_comentario_maquina = txt_comentarios.getText().toString().trim();

		ContentValues values1 = new ContentValues();
		String where1 = "cod_preventivo =? And equipo=? ";
		values1.put("modificado", "1");
		values1.put("comentarios", txt_comentarios.getText().toString().trim());
		mySQLiteAdapter.sqLiteDatabase.update("equipos_preventivo", values1, where1, new String[]{String.valueOf(StaticVars.diario), String.valueOf(StaticVars.opd_codmaquina)});

		int cantMant = 0;
		int cantOpe = 0;
		int cantMantComp = 0;
		int cantOpeComp = 0;
		// Rows whose tipo is exactly "OPERACIÓN DE MANTENIMIENTO" are maintenance and count as
		// done by their text result; every other type counts as done by its numeric result.
		// OperacionesTask adds only rows with a non-empty tipo, so tipo is never null here.
		for (int i = 0; i < items.size(); i++) {
			Operaciones ope = (Operaciones) items.get(i);
			String tipo = ope.getOpe_tipo();
			String result = ope.getResultado();
			String resultn = ope.getResultadoNro();

			if(tipo.equals("OPERACIÓN DE MANTENIMIENTO")) {
				cantMant++;
			}else{
				cantOpe++;
			}
		}

		// Only maintenance rows. Example: 3 rows with 2 text results gives cantMantComp 2, not 3,
		// so the else branch runs.
		if (cantMant > 0 && cantOpe == 0) {
			for (int i = 0; i < items.size(); i++) {
				Operaciones ope = (Operaciones) items.get(i);
				String tipo = ope.getOpe_tipo();
				String result = ope.getResultado();

				if(tipo.equals("OPERACIÓN DE MANTENIMIENTO")) {
					if(!result.equals("")) {
						cantMantComp++;
					}
				}
			}

			if(cantMant==cantMantComp) {
				Bundle bundle = new Bundle();
				bundle.putString("status", "true");
				bundle.putString("revisado", "true");
				bundle.putString("comentarios", txt_comentarios.getText().toString().trim());
				bundle.putString("listv", "operaciones");
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				StaticVars.todoRevisado = true;
				finish();
			}else{
				ContentValues values2 = new ContentValues();
				String where2 = "dim_codmaq=? And dim_diario=? ";
				values2.put("dim_revisado", "");
				values2.put("dim_fecha_revisado", currentDate);
				mySQLiteAdapter.sqLiteDatabase.update("diamedi", values2, where2, new String[]{String.valueOf(StaticVars.opd_codmaquina), String.valueOf(StaticVars.diario)});

				StaticVars.todoRevisado = false;
				StaticVars.moduloOperaciones = true;
				finish();
			}

		}else if (cantMant == 0 && cantOpe > 0) {
			for (int i = 0; i < items.size(); i++) {
				Operaciones ope = (Operaciones) items.get(i);
				String tipo = ope.getOpe_tipo();
				String resultn = ope.getResultadoNro();

				if(!tipo.equals("OPERACIÓN DE MANTENIMIENTO")) {
					if(!resultn.equals("")) {
						cantOpeComp++;
					}
				}
			}

			if(cantOpe==cantOpeComp) {
				Bundle bundle = new Bundle();
				bundle.putString("status", "true");
				bundle.putString("revisado", "true");
				bundle.putString("listv", "operaciones");
				bundle.putString("comentarios", txt_comentarios.getText().toString().trim());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				StaticVars.todoRevisado=true;
				finish();
			}else{
				ContentValues values2 = new ContentValues();
				String where2 = "dim_codmaq=? And dim_diario=? ";
				values2.put("dim_revisado", "");
				values2.put("dim_fecha_revisado", currentDate);
				mySQLiteAdapter.sqLiteDatabase.update("diamedi", values2, where2, new String[]{String.valueOf(StaticVars.opd_codmaquina), String.valueOf(StaticVars.diario)});

				StaticVars.todoRevisado = false;
				StaticVars.moduloOperaciones = true;
				finish();
			}

		}else if (cantMant > 0 && cantOpe > 0) {
			for (int i = 0; i < items.size(); i++) {
				Operaciones ope = (Operaciones) items.get(i);
				String tipo = ope.getOpe_tipo();
				String result = ope.getResultado();
				String resultn = ope.getResultadoNro();

				if(tipo.equals("OPERACIÓN DE MANTENIMIENTO")) {
					if(!result.equals("")) {
						cantMantComp++;
					}
				}else{
					if(!resultn.equals("")) {
						cantOpeComp++;
					}
				}
			}

			if (cantMant==cantMantComp && cantOpe==cantOpeComp) {
				Bundle bundle = new Bundle();
				bundle.putString("status", "true");
				bundle.putString("revisado", "true");
				bundle.putString("listv", "operaciones");
				bundle.putString("comentarios", txt_comentarios.getText().toString().trim());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				StaticVars.todoRevisado = true;
				finish();
			} else {
				ContentValues values2 = new ContentValues();
				String where2 = "dim_codmaq=? And dim_diario=? ";
				values2.put("dim_revisado", "");
				values2.put("dim_fecha_revisado", currentDate);
				mySQLiteAdapter.sqLiteDatabase.update("diamedi", values2, where2, new String[]{String.valueOf(StaticVars.opd_codmaquina), String.valueOf(StaticVars.diario)});

				StaticVars.todoRevisado = false;
				StaticVars.moduloOperaciones = true;
				finish();
			}
		}else {
			finish();
		}
	}

	/**
	 * Returns the given operation, name and result to the caller under listv "operaciones" and
	 * closes the screen.
	 */
	public void addOperaciones(String operacion, String noperacion, String resultado) {

		Bundle bundle = new Bundle ();
		bundle.putString("operacion", operacion);
		bundle.putString("noperacion", noperacion);
		bundle.putString("resultado", resultado);
		bundle.putString("listv", "operaciones");
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();

	}

	/**
	 * doInBackground only posts the loading work to the UI thread and returns true at once, so the
	 * queries, the list fill and the adapter setup all run on the main thread.
	 */
	public class OperacionesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			OperacionesActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					// The join brings in each operation's type and name. Grouping by machine and
					// operation yields one row per operation, ordered by orden descending.
					String selectQuery = "SELECT opedia._id, opedia.opd_diario, opedia.opd_codmaquina, opedia.opd_operacion, opedia.opd_resultado, opedia.opd_resultadon, opedia.modificado, operaciones_preventivo.tipo, operaciones_preventivo.noperacion FROM opedia INNER JOIN operaciones_preventivo ON opedia.opd_operacion = operaciones_preventivo.operacion WHERE opedia.opd_diario =? And opd_codmaquina=? Group By opedia.opd_codmaquina, opedia.opd_operacion Order By operaciones_preventivo.orden DESC;";
					Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(StaticVars.diario), String.valueOf(StaticVars.opd_codmaquina)});
					SQLiteAdapter.cargando = true;
					// Both arrays are sized to the row count so that existsOperaciones can record
					// a duplicate for any row.
					idsToDelete = new String[cursor.getCount()];
					idsToDelete2 = new String[cursor.getCount()];

					StaticVars.listViewOperacionesCount = cursor.getCount();
					if (cursor.moveToFirst())
					{
						int pos=0;
						do
						{

							String op_id = cursor.getString(cursor.getColumnIndex("_id"));
							String op_operacion = cursor.getString(cursor.getColumnIndex("opd_operacion"));
							String op_codeq = cursor.getString(cursor.getColumnIndex("opd_codmaquina"));
							String op_noperacion = cursor.getString(cursor.getColumnIndex("noperacion"));
							// A NULL result becomes "" so that the completeness checks in
							// onBackPressed can compare with "".
							String op_resultadoalfa = cursor.isNull(cursor.getColumnIndex("opd_resultado")) ? "" : cursor.getString(cursor.getColumnIndex("opd_resultado"));
							String op_resultadonum = cursor.isNull(cursor.getColumnIndex("opd_resultadon")) ? "" : cursor.getString(cursor.getColumnIndex("opd_resultadon"));
							String op_tipo = cursor.getString(cursor.getColumnIndex("tipo"));

							// Rows whose type is null, empty or the text "null" are skipped and do
							// not advance pos. A row skipped as a duplicate still advances pos, so
							// pos counts every typed row, not every added one.
							if (op_tipo != null && !op_tipo.equals("") && !op_tipo.equals("null")) {
								if (!existsOperaciones(op_operacion, op_codeq, op_id)) {

									items.add(new Operaciones(op_id, op_operacion, op_codeq, op_noperacion, op_resultadoalfa, op_resultadonum, op_tipo, pos));
								}
								pos++;
							}
						}
						while (cursor.moveToNext());
					}
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					// Loads the machine's saved comment into the box; if several rows match, the
					// last one read wins.
					selectQuery = "SELECT dim_comentarios FROM diamedi WHERE dim_diario =? And dim_codmaq=? ";
					cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(StaticVars.diario), String.valueOf(StaticVars.opd_codmaquina)});
					SQLiteAdapter.cargando = true;
					if (cursor.moveToFirst())
					{
						do
						{
							String op_dim_comentarios = cursor.getString(cursor.getColumnIndex("dim_comentarios"));
							txt_comentarios.setText(op_dim_comentarios);
						}
						while (cursor.moveToNext());
					}
					// The adapter reports edits here. fieldToUpdate "resultado" writes the text
					// result, and any other value writes the numeric one, leaving the other field
					// empty in the offline map. The map is queued and saved before opedia is
					// updated.
					adapterOperaciones = new AdapterOperaciones(getApplicationContext(), items, new AdapterOperaciones.OnDataChangeListener() {
						@Override
						public void onDataChanged(Operaciones modelObject, String text, String fieldToUpdate, int position) {
							try {
								mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
								mySQLiteAdapter.openToWrite();
								ContentValues values = new ContentValues();
								String dato;
								String datoNro = "";
								String where;
								if (fieldToUpdate.equals("resultado")) {
									dato = text;
									values.put("opd_resultado", dato);
								} else {
									dato = "";
									datoNro = text;
									values.put("opd_resultadon", text);
								}
								values.put("modificado", "1");
								String operacion = modelObject.getOpd_operacion();
								where = "opd_diario =? And opd_codmaquina=? And opd_operacion=?";
								HashMap<String, String> hParam = new HashMap<String,String>();
								hParam.put("idlocal", modelObject.getId());
								hParam.put("opd_diario", StaticVars.diario);
								hParam.put("opd_codmaquina", StaticVars.opd_codmaquina);
								hParam.put("opd_operacion", operacion);
								hParam.put("opd_resultado", dato);
								hParam.put("comentarios", txt_comentarios.getText().toString());
								hParam.put("opd_resultadon", datoNro);
								hParam.put("operador", StaticVars.operador);
								hParam.put("funcion", "opedia");
								SQLiteAdapter.offlineList.add(hParam);
								mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
								mySQLiteAdapter.sqLiteDatabase.update("opedia", values, where, new String[]{String.valueOf(StaticVars.diario), String.valueOf(StaticVars.opd_codmaquina), String.valueOf(operacion)});

								MyPreferences myPreferences = new MyPreferences(getApplicationContext());
								myPreferences.saveData("opedia", "1");
							} catch (Exception e) {
								Log.e("Error: ", e.toString());
							}

						}
					});
					listViewOperaciones.setAdapter(adapterOperaciones);
					// The attachment icon is wired only once the list has loaded. IS_PICK is set
					// right after the chooser dialog opens, before the user makes a choice.
					_addArchivosAdjuntos = (ImageView) findViewById(R.id.addArchivosAdjuntos);
					_addArchivosAdjuntos.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showPictureDialog();
							IS_PICK = true;
						}
					});
				}
			});
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mOperacionesTask = null;
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Parallel arrays of the operation and machine codes for duplicate rows; idx is the next free
	 * slot across calls.
	 */
	private String[] idsToDelete;
	private String[] idsToDelete2;
	int idx = 0;
	/**
	 * Returns true when items already holds the same operation code and the same value from
	 * getCodOperaciones, recording the duplicate at idx. The id argument is not compared.
	 */
	private boolean existsOperaciones(String Operacion, String Codigoequipo, String id) {
		for (int i = 0; i < items.size(); i++) {
			Operaciones operaciones = (Operaciones) items.get(i);
			String OpcionItem = operaciones.getOpd_operacion();
			String CodigoequipoItem = operaciones.getCodOperaciones();
			if (OpcionItem.equals(Operacion) && CodigoequipoItem.equals(Codigoequipo)) {
				idsToDelete[idx] = Operacion;
				idsToDelete2[idx] = Codigoequipo;
				idx++;
				return true;
			}
		}
		return false;
	}

	/**
	 * Cancels the notification id passed in the extras, which is 0 when absent, and then every
	 * notification of the app.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();
		if (extras != null) {
			int notifID = extras.getInt("notification_id");
			try {
				NotificationManager notificationManager = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(notifID);
				notificationManager.cancelAll();
			} catch (Exception e) {
				Log.e("Error: ", e.toString());
			}
		}
	}

	/**
	 * Deletes the rows where campo equals valor; campo is joined into the SQL text, so it must be
	 * a column name. It then clears the preference named after the table.
	 */
	private void borrarTablas(String valor, String campo, String tabla) {
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();
		mySQLiteAdapter.sqLiteDatabase.delete(tabla, campo + "=?", new String[]{String.valueOf(valor)});

		MyPreferences myPreferences = new MyPreferences(getApplicationContext());
		myPreferences.saveData(tabla, "");
	}

	public void openArchivoOnClickHandler(View v) {
	}

	/**
	 * Empty body, so the REFRESH_LOADING receiver has no visible effect.
	 */
	private void showProgress(final boolean show) {
	}

}
