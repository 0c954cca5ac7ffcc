/*
 * Opens the corrective-notice detail screen over a seeded database and walks through its actions
 * in one test. It finishes an open labour line, deletes an uploaded labour line and a file, saves
 * a new state with observations, captures a client signature and leaves through back. setUp stores
 * one notice with two labour lines, one material and one file, then sets the StaticVars fields the
 * notice list would set for a tapped notice. Each action is checked twice, first in the local
 * tables and then in SQLiteAdapter.offlineList, the queue of pending uploads. The static helpers
 * insert, queued, confirm and HOY are also used by the other tests in this package.
 */
package com.dorlato.padesa.amposta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/** Job 1: the detail of a corrective notice, opened as ListaCorrectivoFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class DetalleCorrectivoActivityTest {

    /**
     * Today's date as yyyy-MM-dd, written into fecha so both seeded labour lines fall on the
     * current day.
     */
    static final String HOY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private Application app;
    private SQLiteDatabase db;

    /**
     * kv alternates column and value, so insert(db, "personal", "per_codigo", "OP1", "per_nombre",
     * "Ana") writes two columns. An odd count throws on kv[i + 1]. The return value is the row id,
     * or -1 if SQLiteDatabase.insert fails.
     */
    static long insert(SQLiteDatabase db, String table, String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        return db.insert(table, null, v);
    }

    /**
     * Returns the first queued entry whose funcion matches, or null if there is none. With several
     * matches the earliest wins, which is why the file delete's entry is read from the end of the
     * queue instead.
     */
    static HashMap<String, String> queued(String funcion) {
        for (HashMap<String, String> map : SQLiteAdapter.offlineList) if (funcion.equals(map.get("funcion"))) return map;
        return null;
    }

    /**
     * Presses the positive button of the most recent dialog, then idles the main looper so work
     * posted by the confirmed action runs before the next assertion.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Opening for write is what the tests rely on to have every table in place before the
        // inserts below.
        db = new SQLiteAdapter(app).openToWrite().sqLiteDatabase;
        // The queue is static, so it is cleared each time to keep queued() from finding entries
        // from another test.
        SQLiteAdapter.offlineList.clear();
        StaticVars.operador = "OP1";
        StaticVars.rutaDisco = app.getFilesDir().getAbsolutePath();
        // Grants the media-read permission in advance, so the screen runs as if the user had
        // already allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        insert(db, "personal", "per_codigo", "OP1", "per_nombre", "Ana");
        // This row's id becomes StaticVars.idaviso below.
        long id = insert(db, "avisos", "avi_codigo", "A100", "avi_estado", "CURSO", "avi_nempresa", "Padesa", "avi_observaciones", "");
        // The open labour line, with an empty hasta and no remote id, is the one the finish button
        // acts on.
        insert(db, "mano_de_obra_correctivo", "cod_correctivo", "A100", "usuario", "OP1", "fecha", HOY, "desde", "08:00", "hasta", "", "idremoto", "");
        // The closed labour line, already uploaded as remote id 77, is the one deleted later. Its
        // "borrado" entry must carry that 77.
        insert(db, "mano_de_obra_correctivo", "cod_correctivo", "A100", "usuario", "OP1", "fecha", HOY, "desde", "06:00", "hasta", "07:00", "idremoto", "77");
        insert(db, "gastos_correctivo", "cod_correctivo", "A100", "material", "Tornillo", "precio", "2", "unidades", "3", "idremoto", "55");
        insert(db, "archivo_correctivo", "cod_correctivo", "A100", "archivo", "foto.jpg", "src", "/x/foto.jpg");
        // What the list sets for the tapped notice (ListaCorrectivoFragment:542-549).
        StaticVars.selectedTab = 0;
        StaticVars.idaviso = String.valueOf(id);
        StaticVars.aviso = "A100";
        StaticVars.estadoAviso = "CURSO";
        StaticVars.averia = "Fuga";
        StaticVars.motivoApertura = "";
        StaticVars.observaciones = "";
        StaticVars.avi_categoria = "CORRECTIVO";
    }

    @Test
    public void showsNoticeAndQueuesFinishDeleteEditAndSignatures() {
        DetalleCorrectivoActivity act = Robolectric.buildActivity(DetalleCorrectivoActivity.class).setup().get();
        assertEquals("Aviso Nº: A100", ((TextView) act.findViewById(R.id.txt_aviso)).getText().toString());
        ListView manoObra = act.findViewById(R.id.list_mano_obra);
        // Both labour lines are listed. Position 0 is the open 08:00 line and position 1 is the
        // uploaded one, as the later queries show.
        assertEquals(2, manoObra.getAdapter().getCount());
        assertEquals(1, ((ListView) act.findViewById(R.id.list_gastos)).getAdapter().getCount());
        ListView archivos = act.findViewById(R.id.list_archivos);
        assertEquals(1, archivos.getAdapter().getCount());

        // Finish the open labour line: hasta now, modificado, queued.
        manoObra.getAdapter().getView(0, null, manoObra).findViewById(R.id.btn_finalizar).performClick();
        Cursor c = db.rawQuery("SELECT hasta, modificado FROM mano_de_obra_correctivo WHERE desde='08:00'", null);
        c.moveToFirst();
        // Finishing fills hasta with the current time as HH:mm, for example "14:05", and sets
        // modificado to "1".
        assertTrue(c.getString(0).matches("\\d\\d:\\d\\d"));
        assertEquals("1", c.getString(1));
        assertEquals(c.getString(0), queued("mano_de_obra_correctivo").get("hasta"));

        // Delete the uploaded labour line and the file: gone locally, "borrado" queued.
        manoObra.getAdapter().getView(1, null, manoObra).findViewById(R.id.deleteManoObra).performClick();
        confirm();
        assertEquals(1, db.rawQuery("SELECT * FROM mano_de_obra_correctivo", null).getCount());
        // This is the first "borrado" entry in the queue, so queued() returns it even after the
        // file delete appends more.
        assertEquals("77", queued("borrado").get("id"));
        assertEquals("mano_de_obra_correctivo", queued("borrado").get("tipo"));
        archivos.getAdapter().getView(0, null, archivos).findViewById(R.id.deleteArchivo).performClick();
        confirm();
        assertEquals(0, db.rawQuery("SELECT * FROM archivo_correctivo", null).getCount());
        // The file delete's entry is the last one appended and carries the file's name.
        assertEquals("foto.jpg", SQLiteAdapter.offlineList.get(SQLiteAdapter.offlineList.size() - 1).get("nombre_archivo"));

        // State and observations.
        ((Spinner) act.findViewById(R.id.spn_estado)).setSelection(2);
        ((TextView) act.findViewById(R.id.txt_observaciones)).setText("Cambiada la junta");
        // One save queues two entries, a notice edit ("avisoseditar") and a state change
        // ("estado_aviso"), and also updates and flags the local avisos row.
        act.findViewById(R.id.btn_guardar).performClick();
        assertEquals("PENDIENTE DE REVISION", queued("avisoseditar").get("avi_estado"));
        assertEquals("Cambiada la junta", queued("avisoseditar").get("avi_observaciones"));
        assertEquals("PENDIENTE DE REVISION", queued("estado_aviso").get("estado"));
        assertEquals(1, db.rawQuery("SELECT * FROM avisos WHERE modificado='1' AND avi_estado='PENDIENTE DE REVISION'", null).getCount());

        // Client signature: the sign screen saves and shows it here through viewSignClient().
        act.findViewById(R.id.btn_firma_cliente).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(ActivitySignClientActivity.class.getName(), started.getComponent().getClassName());
        // The client-signature button sets modulo before starting the sign screen.
        assertEquals("detalle_correctivo", StaticVars.modulo);
        // The sign screen is built from the intent that was really started. Its save stores the
        // image under a name built from the notice code, and the detail screen then shows it
        // without being rebuilt.
        Robolectric.buildActivity(ActivitySignClientActivity.class, started).setup().get()
                .findViewById(R.id.save_button).performClick();
        assertTrue(StaticVars.filePath.endsWith("AVISO_A100_FIRMACLIENTE.png"));
        assertNotNull(((ImageView) act.findViewById(R.id.img_firma_cliente)).getDrawable());
        act.findViewById(R.id.btn_firma).performClick();
        assertEquals(ActivitySignActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        act.findViewById(R.id.btn_firma_nrpt).performClick();
        assertEquals(ActivitySignPermisoTrabajoActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // Back leaves by starting MainActivity and finishing this screen.
        act.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
