/*
 * Drives the new-corrective-notice screen under Robolectric against a real SQLite database. That
 * database is seeded with one worker, one structure, one machine placed in that structure and one
 * fault type, so each pick dialog has a single item at position 0. setUp clears the shared static
 * upload queue and sets the StaticVars fields the screen reads, and start() brings the activity to
 * resumed. One test picks the machine and fault, saves through the menu, and checks the avisos
 * row, the last queued upload entry and the return to MainActivity. The other saves with nothing
 * picked and checks that nothing is written or queued.
 */
package com.dorlato.padesa.amposta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Job 3: a new corrective notice, as ListaCorrectivoFragment's FAB starts it. */
@RunWith(RobolectricTestRunner.class)
public class AgregarCorrectivoActivityTest {

    private Application app;
    private SQLiteAdapter db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // offlineList is static and outlives each test, so it is emptied first. Otherwise the
        // isEmpty check and the read of the last entry would see entries left over from another
        // test.
        SQLiteAdapter.offlineList.clear();
        // The saved notice is expected to carry this code as avi_responsable, and the detector
        // field shows the per_nombre of the personal row with the same code.
        StaticVars.operador = "OP1";
        StaticVars.rutaDisco = app.getFilesDir().getAbsolutePath();
        db = new SQLiteAdapter(app).openToWrite();
        db.sqLiteDatabase.execSQL("INSERT INTO personal (per_codigo, per_nombre) VALUES (?, ?)", new Object[]{"OP1", "Ana Ruiz"});
        db.sqLiteDatabase.execSQL("INSERT INTO estructura (es_estructura, es_nombre) VALUES (?, ?)", new Object[]{"E1", "Nave 1"});
        // maq_estructura "E1" points at the structure row above, which is how picking this machine
        // fills the structure field with that structure's es_nombre.
        db.sqLiteDatabase.execSQL("INSERT INTO maquinas (maq_codigoint, maq_Maquina, maq_Serie, maq_Empresa, maq_Edificio, maq_estructura, maq_nombre) VALUES (?,?,?,?,?,?,?)",
                new Object[]{"CI7", "M7", "S7", "EMP", "ED1", "E1", "Prensa 7"});
        db.sqLiteDatabase.execSQL("INSERT INTO incidencias_averia (iav_id, iav_nombre, iac_orden) VALUES (?, ?, ?)", new Object[]{"AV3", "Fuga de aceite", "1"});
        // as the FAB "btn_correctivo" does before starting the screen
        SQLiteAdapter.tipoCorrectivo = "CORRECTIVO";
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so views and the options menu
     * exist before the test clicks anything.
     */
    private AgregarCorrectivoActivity start() {
        ActivityController<AgregarCorrectivoActivity> c = Robolectric.buildActivity(AgregarCorrectivoActivity.class,
                new Intent(app, AgregarCorrectivoActivity.class)).setup();
        return c.get();
    }


    @Test
    public void savesTheNoticeQueuesItForUploadAndReturnsToMain() {
        AgregarCorrectivoActivity a = start();
        // Building the screen sets StaticVars.modulo to this value, which the test checks before
        // any interaction.
        assertEquals("agrega_correctivo", StaticVars.modulo);
        assertEquals("Ana Ruiz", a.txtDetector.getText().toString());

        a.cambiarMaquina.performClick();
        // The dialog is shown through work posted to the main looper, so the looper is idled
        // before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog maquinas = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(maquinas).clickOnItem(0);
        a.cambiarAveria.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the fault dialog is the only seeded fault type.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        a.txtPrioridad.setText("ALTA");
        assertEquals("Prensa 7", a.txt_equipo.getText().toString());
        assertEquals("Nave 1", a.txt_estructura.getText().toString());

        // clickMenuItem reports whether the save item was handled, so a false here means the menu
        // never saw the click.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_guardar));

        // The row is found by the notice code the save left in StaticVars.aviso, and the getString
        // indexes below follow this column order, with 0 being _id.
        Cursor c = db.sqLiteDatabase.rawQuery("SELECT _id, avi_nmaquina, avi_maquina, avi_codaveria, avi_averia, avi_tipo_correctivo, avi_prioridad, avi_responsable, modificado FROM avisos WHERE avi_codigo=?",
                new String[]{StaticVars.aviso});
        assertTrue(c.moveToFirst());
        assertEquals("Prensa 7", c.getString(1));
        assertEquals("M7", c.getString(2));
        assertEquals("AV3", c.getString(3));
        assertEquals("Fuga de aceite", c.getString(4));
        assertEquals("CORRECTIVO", c.getString(5));
        assertEquals("ALTA", c.getString(6));
        assertEquals("OP1", c.getString(7));
        // modificado is "1" on the new row, the same flag getRowCountModificado counts further
        // down.
        assertEquals("1", c.getString(8));

        // The save's entry is expected to be the last one appended to the queue.
        HashMap<String, String> entry = SQLiteAdapter.offlineList.get(SQLiteAdapter.offlineList.size() - 1);
        assertEquals("avisos", entry.get("funcion"));
        // idlocal must equal the local _id as text, which ties the queued upload back to this row.
        assertEquals(c.getString(0), entry.get("idlocal"));
        assertEquals(StaticVars.aviso, entry.get("avi_codigo"));
        assertEquals("Prensa 7", entry.get("avi_nmaquina"));
        assertEquals("AV3", entry.get("avi_codaveria"));
        assertTrue(db.getRowCountModificado("avisos") > 0);

        // Saving ends the screen by starting MainActivity and finishing itself.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutAMachineNothingIsSaved() {
        AgregarCorrectivoActivity a = start();
        // No machine was picked, so the save shows a toast and stops before touching the database
        // or the queue.
        shadowOf(a).clickMenuItem(R.id.action_guardar);
        assertEquals("Seleccione una Máquina", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        Cursor c = db.sqLiteDatabase.rawQuery("SELECT * FROM avisos", null);
        assertEquals(0, c.getCount());
        assertTrue(SQLiteAdapter.offlineList.isEmpty());
    }
}
