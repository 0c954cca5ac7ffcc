/*
 * Robolectric tests for entering labour hours on the notice A100, whose local row id setUp stores
 * in StaticVars.idaviso. Helpers drive the screens as a user would: time() picks a time for one
 * field, save() presses the save item, and rows() reads the newest labour line of a table. A save
 * that passes its checks writes a line with modificado "1", adds an entry to the static
 * SQLiteAdapter.offlineList that points to the line by idlocal, and finishes the host. A refused
 * save leaves the host open, and then no line is written and nothing is queued.
 */
package com.dorlato.padesa.amposta.activities;

import static com.dorlato.padesa.amposta.activities.DetalleCorrectivoActivityTest.HOY;
import static com.dorlato.padesa.amposta.activities.DetalleCorrectivoActivityTest.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import org.robolectric.shadows.ShadowToast;
import java.util.HashMap;

/** Job 4: labour entry through ManoDeObraActivity (FullScreenDialog) and DetailActivity, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class ManoDeObraActivityTest {

    /**
     * The adapter's writable database, used both to seed rows and to read back what the screens
     * stored.
     */
    private SQLiteDatabase db;
    /**
     * Local row id of notice A100, as returned by the shared insert helper.
     */
    private long avisoId;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        db = new SQLiteAdapter(app).openToWrite().sqLiteDatabase;
        // The offline queue is static, so it is emptied here so that positions such as get(0)
        // refer only to this test's entries.
        SQLiteAdapter.offlineList.clear();
        StaticVars.operador = "OP2";
        insert(db, "personal", "per_codigo", "OP1", "per_nombre", "Ana");
        insert(db, "personal", "per_codigo", "OP2", "per_nombre", "Luis");
        avisoId = insert(db, "avisos", "avi_codigo", "A100", "avi_estado", "CURSO");
        StaticVars.idaviso = String.valueOf(avisoId);
        StaticVars.aviso = "A100";
        StaticVars.estadoAviso = "CURSO";
        // D1 turns up as cod_preventivo in the queue entry of a preventive labour line.
        StaticVars.diario = "D1";
    }

    /** Picks a time in the field as the user does: tap the field, then the picker answers the host. */
    public static void time(AppCompatActivity host, int field, int h, int m) {
        // onTimeSet gets only hour and minute, so the host knows which field to fill only from
        // this earlier click, and the click must come first; the idle lets the picker open.
        host.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.TimePickerDialog.OnTimeSetListener) host).onTimeSet(null, h, m);
    }

    /**
     * The idle runs what the save posts, such as a rejection dialog or the finish, before the
     * caller checks for it.
     */
    private static void save(AppCompatActivity host) {
        shadowOf(host).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the cursor on the row with the highest _id, the newest line, with columns 0 to 5 in
     * the order selected; callers never close it.
     */
    private Cursor rows(String table) {
        Cursor c = db.rawQuery("SELECT _id, usuario, fecha, desde, hasta, modificado FROM " + table + " ORDER BY _id", null);
        c.moveToLast();
        return c;
    }

    @Test
    public void everyLabourDialogSavesIntoTheListOfTheOpenOrder() {
        // New line from the corrective detail.
        DetalleCorrectivoActivity detalle = Robolectric.buildActivity(DetalleCorrectivoActivity.class).setup().get();
        detalle.findViewById(R.id.btn_add_mano_obra).performClick();
        Intent intent = shadowOf(detalle).getNextStartedActivity();
        ManoDeObraActivity host = Robolectric.buildActivity(ManoDeObraActivity.class, intent).setup().get();
        // Hour 9 and minute 5 are stored as "09:05", zero-padded.
        time(host, R.id.desde_text, 9, 5);
        time(host, R.id.hasta_text, 17, 30);
        save(host);
        assertTrue(host.isFinishing());
        Cursor c = rows("mano_de_obra_correctivo");
        assertEquals("OP2", c.getString(1));
        assertEquals(HOY, c.getString(2));
        assertEquals("09:05", c.getString(3));
        assertEquals("17:30", c.getString(4));
        assertEquals("1", c.getString(5));
        HashMap<String, String> q = SQLiteAdapter.offlineList.get(0);
        assertEquals("mano_de_obra_correctivo", q.get("funcion"));
        assertEquals("A100", q.get("cod_correctivo"));
        // The queue entry's idlocal is the new line's _id, which links the upload to the local
        // row.
        assertEquals(c.getString(0), q.get("idlocal"));

        // Tapping the line edits it in place.
        detalle = Robolectric.buildActivity(DetalleCorrectivoActivity.class).setup().get();
        ListView list = detalle.findViewById(R.id.list_mano_obra);
        // Tapping the first row reopens ManoDeObraActivity on that line, with its stored times
        // filled in.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host = Robolectric.buildActivity(ManoDeObraActivity.class, shadowOf(detalle).getNextStartedActivity()).setup().get();
        assertEquals("17:30", ((TextView) host.findViewById(R.id.hasta_text)).getText().toString());
        time(host, R.id.hasta_text, 18, 0);
        save(host);
        c = rows("mano_de_obra_correctivo");
        // The count stays at one after the second save, so the edit updated the line instead of
        // adding one.
        assertEquals(1, c.getCount());
        assertEquals("18:00", c.getString(4));

        // DetailActivity: ManoDeObraDialog for a notice, ArchivosDialog for a preventive order; both give the worker code.
        StaticVars.modulo = "detalle_correctivo";
        DetailActivity parte = Robolectric.buildActivity(DetailActivity.class).setup().get();
        // Only the end time is picked, and the save still passes, so the start field already holds
        // a value when this screen opens.
        time(parte, R.id.hasta_text, 12, 0);
        save(parte);
        c = rows("mano_de_obra_correctivo");
        assertEquals(2, c.getCount());
        // The line belongs to OP1, not to the session operator OP2.
        assertEquals("OP1", c.getString(1));
        assertEquals("12:00", c.getString(4));
        StaticVars.modulo = "preventivo";
        parte = Robolectric.buildActivity(DetailActivity.class).setup().get();
        time(parte, R.id.desde_text, 7, 0);
        save(parte);
        // With modulo "preventivo" the line goes into mano_de_obra_preventivo, and its queue entry
        // is the last one.
        c = rows("mano_de_obra_preventivo");
        assertEquals("OP1", c.getString(1));
        assertEquals(HOY, c.getString(2));
        assertEquals("07:00", c.getString(3));
        assertEquals("D1", SQLiteAdapter.offlineList.get(SQLiteAdapter.offlineList.size() - 1).get("cod_preventivo"));
    }

    @Test
    public void withNoStaffDownloadedNoLabourDialogSavesALine() {
        db.delete("personal", null, null);
        // Static flag, set here so that ManoDeObraActivity opens for a new line whatever an
        // earlier test left.
        StaticVars.modificandoManoObra = false;
        StaticVars.modulo = "detalle_correctivo";
        // The third host is built only after modulo changes, so the two DetailActivity screens
        // cover the corrective and the preventive case.
        AppCompatActivity[] hosts = {Robolectric.buildActivity(ManoDeObraActivity.class).setup().get(),
                Robolectric.buildActivity(DetailActivity.class).setup().get(), null};
        StaticVars.modulo = "preventivo";
        hosts[2] = Robolectric.buildActivity(DetailActivity.class).setup().get();
        for (AppCompatActivity host : hosts) {
            save(host);
            // With the staff table empty each save is refused with a toast, and the host stays
            // open.
            assertFalse(host.isFinishing());
            assertEquals("No hay personal para asignar", ShadowToast.getTextOfLatestToast());
        }
        // UNION ALL counts the rows of both labour tables in one query, so zero means neither got
        // a line.
        assertEquals(0, db.rawQuery("SELECT _id FROM mano_de_obra_correctivo UNION ALL SELECT _id FROM mano_de_obra_preventivo", null).getCount());
        assertTrue(SQLiteAdapter.offlineList.isEmpty());
    }

    /**
     * Saves, expects a refusal dialog, reads its message, presses OK and checks that the host is
     * still open and the end field has been emptied; it returns the message for the caller to
     * compare.
     */
    private String rejected(ManoDeObraActivity host) {
        save(host);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(d).getMessage().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.isFinishing());
        assertEquals("", ((TextView) host.findViewById(R.id.hasta_text)).getText().toString());
        return msg;
    }

    @Test
    public void timesAreValidatedAndOnlyTodaysLabourCanBeFinished() {
        StaticVars.modulo = "detalle_correctivo";
        StaticVars.modificandoManoObra = false;
        ManoDeObraActivity host = Robolectric.buildActivity(ManoDeObraActivity.class).setup().get();
        ((TextView) host.findViewById(R.id.desde_text)).setText("");
        time(host, R.id.hasta_text, 10, 0);
        assertEquals("Seleccione el Campo Desde", rejected(host));
        time(host, R.id.desde_text, 10, 0);
        // The end field has to be picked again because each rejection empties it; 10:00 to 9:59
        // ends one minute before it starts, so the range is refused.
        time(host, R.id.hasta_text, 9, 59);
        assertEquals("El Rango de Fecha es Erróneo, Por Favor Revise...", rejected(host));
        assertEquals(0, db.rawQuery("SELECT * FROM mano_de_obra_correctivo", null).getCount());

        // An open line, with an empty hasta, dated 2020-01-01, which is not HOY.
        insert(db, "mano_de_obra_correctivo", "cod_correctivo", "A100", "usuario", "OP1", "fecha", "2020-01-01", "desde", "08:00", "hasta", "", "idremoto", "");
        DetalleCorrectivoActivity detalle = Robolectric.buildActivity(DetalleCorrectivoActivity.class).setup().get();
        ListView list = detalle.findViewById(R.id.list_mano_obra);
        // The row's finish button checks the line's date, and for a line from another day it shows
        // the dialog below.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_finalizar).performClick();
        assertEquals("Solo se puede finalizar la mano de obra de hoy",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The line is still open and nothing was queued, so a refused finish changes nothing.
        assertEquals(1, db.rawQuery("SELECT * FROM mano_de_obra_correctivo WHERE hasta=''", null).getCount());
        assertTrue(SQLiteAdapter.offlineList.isEmpty());
    }
}
