/*
 * Robolectric tests for OperacionesActivity on machine M7 of preventive order D9, with OP1 as
 * operator. setUp writes two operations, a maintenance one and a reading, links them to D9 and M7
 * in opedia, and adds a diamedi row with earlier comments and the machine's place on the order.
 * start() opens the screen and laidOut waits for the list's adapter and lays the list out, so row
 * views exist to be touched. Each change the screen stores sets modificado "1" and adds an entry
 * to the static SQLiteAdapter.offlineList. Galeria and serveImage stand in for the media provider
 * and image stream used by the photo test.
 */
package com.dorlato.padesa.amposta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import org.robolectric.shadows.ShadowAlertDialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;

/** Job 6: the operations checklist of one machine of one preventive order, and its NFC check. */
@RunWith(RobolectricTestRunner.class)
public class OperacionesActivityTest {

    private Application app;
    private SQLiteAdapter db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static queue and flag are reset so that each test reads only its own entries and
        // outcome.
        SQLiteAdapter.offlineList.clear();
        StaticVars.operador = "OP1";
        StaticVars.diario = "D9";
        StaticVars.opd_codmaquina = "M7";
        StaticVars.nummaquina = "M7";
        StaticVars.nombreMaquina = "Prensa 7";
        StaticVars.situacionMaquina = "Nave 1";
        StaticVars.todoRevisado = false;
        db = new SQLiteAdapter(app).openToWrite();
        // Each array is operation code, name, type and orden; OP-A has orden 2 and OP-B orden 1,
        // so OP-A is listed first. The tests use OP-A's row as a choice list and OP-B's as a
        // number entry.
        Object[][] ops = {{"OP-A", "Revisar frenos", "OPERACIÓN DE MANTENIMIENTO", "2"}, {"OP-B", "Horas de uso", "TOMA DE LECTURAS", "1"}};
        for (Object[] op : ops) {
            db.sqLiteDatabase.execSQL("INSERT INTO operaciones_preventivo (operacion, noperacion, tipo, orden) VALUES (?,?,?,?)", op);
            // opedia ties each operation to order D9 and machine M7, with no result yet, so both
            // count as pending.
            db.sqLiteDatabase.execSQL("INSERT INTO opedia (opd_diario, opd_codmaquina, opd_operacion) VALUES (?,?,?)", new Object[]{"D9", "M7", op[0]});
        }
        // The earlier comment "previo" is shown in the comments box when the screen opens.
        db.sqLiteDatabase.execSQL("INSERT INTO diamedi (dim_diario, dim_codmaq, dim_comentarios) VALUES (?,?,?)", new Object[]{"D9", "M7", "previo"});
        db.sqLiteDatabase.execSQL("INSERT INTO equipos_preventivo (cod_preventivo, equipo) VALUES (?,?)", new Object[]{"D9", "M7"});
    }

    private OperacionesActivity start() {
        return laidOut(Robolectric.buildActivity(OperacionesActivity.class, new Intent(app, OperacionesActivity.class)).setup().get());
    }

    /** The checklist once its operations have loaded, laid out so that each row has its view. */
    public static OperacionesActivity laidOut(OperacionesActivity a) {
        RecyclerView list = a.findViewById(R.id.listViewOperaciones);
        // Idles the main looper with no sleep until the adapter is set, for at most 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A RecyclerView creates row views only during layout, so without this measure and layout
        // findViewHolderForAdapterPosition returns null; an exact 480 by 800 gives every test the
        // same rows on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return a;
    }

    private String opedia(String operacion, String column) {
        // Reads the first opedia row for the operation, so it assumes one row for each operation;
        // with none, getString throws because the result of moveToFirst is not checked.
        Cursor c = db.sqLiteDatabase.rawQuery("SELECT " + column + " FROM opedia WHERE opd_operacion=?", new String[]{operacion});
        c.moveToFirst();
        return c.getString(0);
    }

    @Test
    public void resultAndReadingAreStoredQueuedAndCompleteTheMachine() {
        OperacionesActivity a = start();
        RecyclerView list = a.findViewById(R.id.listViewOperaciones);
        assertEquals("Prensa 7", ((TextView) a.findViewById(R.id.txt_n_equipo)).getText().toString());
        assertEquals("previo", ((EditText) a.findViewById(R.id.txt_comentarios)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        View mant = list.findViewHolderForAdapterPosition(0).itemView;   // orden DESC: OP-A first
        assertEquals("Revisar frenos", ((TextView) mant.findViewById(R.id.txt_operacion)).getText().toString());

        ((EditText) a.findViewById(R.id.txt_comentarios)).setText("engrasada");
        Spinner resultado = mant.findViewById(R.id.txt_Resultado);
        // The spinner is touched first, as a user would; the next test checks that such a touch
        // alone, with no choice, stores nothing.
        resultado.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Position 1 of the result list is stored as "CORRECTO", and the choice is written to
        // opedia and queued at once.
        resultado.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CORRECTO", opedia("OP-A", "opd_resultado"));
        assertEquals("1", opedia("OP-A", "modificado"));
        HashMap<String, String> entry = SQLiteAdapter.offlineList.get(0);
        assertEquals("opedia", entry.get("funcion"));
        assertEquals("CORRECTO", entry.get("opd_resultado"));
        assertEquals("engrasada", entry.get("comentarios"));

        View lectura = list.findViewHolderForAdapterPosition(1).itemView;
        lectura.findViewById(R.id.txt_ResultadoNro).performClick();
        // The reading field opens a popup for the number; Robolectric's shadow keeps the latest
        // popup so the test can fill it.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.txtNumeroMedida)).setText("1520.5");
        // Accepting closes the popup, stores 1520.5 as opd_resultadon and queues the second entry.
        popup.getContentView().findViewById(R.id.accept).performClick();
        assertFalse(popup.isShowing());
        assertEquals("1520.5", opedia("OP-B", "opd_resultadon"));
        entry = SQLiteAdapter.offlineList.get(1);
        assertEquals("1520.5", entry.get("opd_resultadon"));
        assertEquals("OP-B", entry.get("opd_operacion"));

        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("true", shadowOf(a).getResultIntent().getStringExtra("revisado"));
        assertTrue(StaticVars.todoRevisado);
        Cursor c = db.sqLiteDatabase.rawQuery("SELECT dim_comentarios, modificado FROM diamedi", null);
        c.moveToFirst();
        assertEquals("engrasada", c.getString(0));
        assertEquals("1", c.getString(1));
    }

    @Test
    public void aSpinnerTouchedWithoutAChoiceLeavesTheRowsBoundLaterAsStored() {
        // Adds twenty more operations, each with REPARADO already stored, so the list has 22 rows,
        // more than fit in 800 pixels.
        for (int i = 0; i < 20; i++) {
            db.sqLiteDatabase.execSQL("INSERT INTO operaciones_preventivo (operacion, noperacion, tipo, orden) VALUES (?,?,?,?)", new Object[]{"OP-" + i, "Paso " + i, "OPERACIÓN DE MANTENIMIENTO", "0"});
            db.sqLiteDatabase.execSQL("INSERT INTO opedia (opd_diario, opd_codmaquina, opd_operacion, opd_resultado) VALUES (?,?,?,?)", new Object[]{"D9", "M7", "OP-" + i, "REPARADO"});
        }
        OperacionesActivity a = start();
        RecyclerView list = a.findViewById(R.id.listViewOperaciones);
        // The user opens the first row's list and closes it without a choice, then scrolls down.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_Resultado)
                .dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Scrolling 5000 pixels makes the list recycle and rebind row views, among them the one
        // whose spinner was touched.
        list.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 21 is the last of the 22 rows, bound only after the scroll.
        Spinner last = list.findViewHolderForAdapterPosition(21).itemView.findViewById(R.id.txt_Resultado);
        // The rebound spinner shows the stored REPARADO, and with the queue empty and no opedia
        // row marked, setting that value on bind was not taken as a choice.
        assertEquals("REPARADO", last.getSelectedItem().toString());
        assertTrue(SQLiteAdapter.offlineList.isEmpty());
        assertEquals(0, db.sqLiteDatabase.rawQuery("SELECT * FROM opedia WHERE modificado='1'", null).getCount());
    }

    @Test
    public void leavingWithOperationsPendingMarksTheMachineNotReviewed() {
        OperacionesActivity a = start();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertFalse(StaticVars.todoRevisado);
        assertTrue(StaticVars.moduloOperaciones);
        Cursor c = db.sqLiteDatabase.rawQuery("SELECT dim_revisado, dim_fecha_revisado FROM diamedi", null);
        c.moveToFirst();
        assertEquals("", c.getString(0));
        // dim_revisado is left as an empty string, while dim_fecha_revisado is written anyway.
        assertFalse(c.isNull(1));
    }

    @Test
    public void theMachineIsValidatedByTheTagTheNfcDispatchDelivers() {
        OperacionesActivity a = start();
        // The action button starts captureNFC, and the test then builds it from that same intent
        // so the extras match.
        a.findViewById(R.id.floating_action_button1).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(captureNFC.class.getName(), started.getComponent().getClassName());
        ActivityController<captureNFC> controller = Robolectric.buildActivity(captureNFC.class, started).setup();
        captureNFC nfc = controller.get();
        assertFalse(nfc.isFinishing());

        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        // The tag's id is four bytes; it is stored as uppercase hexadecimal, two digits for each
        // byte, so 0x04, 0xA2, 0x1F, 0x7C become "04A21F7C".
        tag.putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04, (byte) 0xA2, 0x1F, 0x7C});
        // newIntent hands captureNFC the tag as the NFC dispatch would, and after that it finishes
        // by itself.
        controller.newIntent(tag);
        assertTrue(nfc.isFinishing());
        Cursor c = db.sqLiteDatabase.rawQuery("SELECT taguid, codigo_nfc, suceso, nro_preventivo, motivo, codigo_tecnico, modificado FROM control_mantenimiento", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("04A21F7C", c.getString(0));
        assertEquals("04A21F7C", c.getString(1));
        assertEquals("VALIDAR MAQUINA", c.getString(2));
        // The record ties the tag to order D9 as nro_preventivo, machine M7 as motivo and OP1 as
        // technician, with suceso "VALIDAR MAQUINA".
        assertEquals("D9", c.getString(3));
        assertEquals("M7", c.getString(4));
        assertEquals("OP1", c.getString(5));
        assertEquals("1", c.getString(6));
    }

    /** The media side of a pick or a capture: the image's name and path, and the row the camera writes into. */
    public static class Galeria extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // With no projection only DISPLAY_NAME is returned; otherwise the cursor has exactly
            // the columns asked for.
            MatrixCursor c = new MatrixCursor(p == null ? new String[]{OpenableColumns.DISPLAY_NAME} : p);
            // The single row answers the file path for the DATA column and "foto.jpg" for any
            // other column asked for.
            c.addRow(Arrays.stream(c.getColumnNames()).map(k -> k.equals(MediaStore.Images.Media.DATA) ? "/sdcard/DCIM/foto.jpg" : "foto.jpg").toArray());
            return c;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * An insert returns the given uri with "5" appended, as if a new media row had been made.
         */
        public Uri insert(Uri uri, ContentValues v) { return Uri.withAppendedPath(uri, "5"); }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Galeria answers for authority, and uri reads as a JPEG image. */
    public static void serveImage(Application app, String authority, Uri uri) throws Exception {
        File foto = new File(app.getCacheDir(), "origen.jpg");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            // A 64 by 48 bitmap saved as JPEG at quality 90 gives the stream real image data that
            // can be decoded.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers Galeria under the authority, so queries for uri reach it.
        Robolectric.setupContentProvider(Galeria.class, authority);
        // Every open of uri gets a new stream on the file; the supplier cannot throw a checked
        // exception, so FileNotFoundException is wrapped.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(foto);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsCompressedFiledRecordedAndQueued() throws Exception {
        StaticVars.rutaDisco = app.getFilesDir().getAbsolutePath();
        // The test creates the DorlaTo folder under rutaDisco before picking the photo.
        new File(StaticVars.rutaDisco + "/DorlaTo").mkdirs();
        Uri uri = Uri.parse("content://galeria/images/5");
        serveImage(app, "galeria", uri);
        OperacionesActivity a = start();
        a.findViewById(R.id.addArchivosAdjuntos).performClick();
        // The attachments dialog offers sources; item 0 starts an ACTION_PICK, whose result is
        // delivered below with the image's uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        Cursor c = db.sqLiteDatabase.rawQuery("SELECT _id, archivo, src, cod_equipo, cod_preventivo FROM archivo_equipos", null);
        assertTrue(c.moveToFirst());
        // The stored name is EQUIPO_, the machine, the order, then twelve digits and .jpg, for
        // example EQUIPO_M7_D9_ followed by twelve digits.
        assertTrue(c.getString(1).matches("EQUIPO_M7_D9_\\d{12}\\.jpg"));
        // src is where the compressed copy was written, and the file must not be empty.
        assertTrue(new File(c.getString(2)).length() > 0);
        assertEquals("M7", c.getString(3));
        HashMap<String, String> entry = SQLiteAdapter.offlineList.get(0);
        assertEquals("archivo_equipos", entry.get("funcion"));
        // The queue entry points to the new archivo_equipos row through idlocal, the row's _id.
        assertEquals(c.getString(0), entry.get("idlocal"));
    }
}
