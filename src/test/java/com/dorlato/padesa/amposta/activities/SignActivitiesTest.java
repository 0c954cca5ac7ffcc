/*
 * Robolectric tests that drive the signature screens and check what each save leaves behind: the
 * PNG files under StaticVars.rutaDisco, the firmas_correctivo rows, the entries queued in
 * SQLiteAdapter.offlineList and the images shown back on the new-notice screen. setUp sets the
 * shared statics these screens read, so each test starts from an empty queue, the CORRECTIVO
 * notice type, operator OP1 and the app's files directory as storage root. The sign helper runs
 * the whole menu-to-save path and checks which screen the menu item started. The second test
 * covers the preventive module and a save that cannot create its folder.
 */
package com.dorlato.padesa.amposta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

/** Job 7: the signatures taken from the new-notice screen. */
@RunWith(RobolectricTestRunner.class)
public class SignActivitiesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The queue is static and shared with the screens, so it is emptied first; the counts
        // asserted later (3, then 1) then cover only the saves made in that test.
        SQLiteAdapter.offlineList.clear();
        SQLiteAdapter.tipoCorrectivo = "CORRECTIVO";
        StaticVars.operador = "OP1";
        // Every signature file is written under this root, which is why the expected paths are
        // rebuilt from it; the second test points it at a plain file to make the save fail.
        StaticVars.rutaDisco = app.getFilesDir().getAbsolutePath();
        // Granted before any activity is built, so the screens built in the tests already hold
        // this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** Opens the sign screen the menu item starts, draws nothing more than the pad, saves. */
    private void sign(AgregarCorrectivoActivity host, int menuItem) {
        // Clicking the menu item only records the started intent; Robolectric does not launch it,
        // so the intent is read back and the target screen is built from it by hand.
        shadowOf(host).clickMenuItem(menuItem);
        Intent started = shadowOf(host).getNextStartedActivity();
        // The client menu id maps to the client screen; any other id passed here, in practice
        // action_firma_nrpt, maps to the work-permit screen.
        Class<? extends Activity> screen = menuItem == R.id.action_firma_cliente
                ? ActivitySignClientActivity.class : ActivitySignPermisoTrabajoActivity.class;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity sign = Robolectric.buildActivity(screen, started).setup().get();
        // Saving with an untouched pad is enough here; isFinishing being true shows the save went
        // through and the screen closed itself.
        sign.findViewById(R.id.save_button).performClick();
        assertTrue(sign.isFinishing());
    }

    @Test
    public void clientAndWorkPermitSignaturesAreFiledRecordedQueuedAndShown() {
        AgregarCorrectivoActivity host = Robolectric.buildActivity(AgregarCorrectivoActivity.class).setup().get();
        // Read after the host is set up; this notice code is part of both file names and is the
        // key of the firmas_correctivo query.
        String aviso = StaticVars.aviso;

        sign(host, R.id.action_firma_cliente);
        sign(host, R.id.action_firma_nrpt);
        sign(host, R.id.action_firma_cliente);   // signing again replaces only the client's

        File cliente = new File(StaticVars.rutaDisco + "/DorlaTo/AVISO_" + aviso + "_FIRMACLIENTE.png");
        File nrpt = new File(StaticVars.rutaDisco + "/DorlaTo/AVISO_" + aviso + "_FIRMA_NO_REQUIERE_PERMISO_TRABAJO.png");
        // A non-zero length shows an image was actually written for each kind of signature, not
        // just an empty file created.
        assertTrue(cliente.length() > 0);
        assertTrue(nrpt.length() > 0);

        Cursor c = new SQLiteAdapter(app).openToWrite().sqLiteDatabase.rawQuery(
                "SELECT _id, archivo, src, modificado FROM firmas_correctivo WHERE cod_correctivo=? ORDER BY _id", new String[]{aviso});
        // Three saves give two rows, so the repeated client save did not add a row; ordered by
        // _id, the client row comes first because it was signed first.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(cliente.getName(), c.getString(1));
        assertEquals(cliente.getPath(), c.getString(2));
        // Each row is flagged as modified ("1") so it is picked up as a local change.
        assertEquals("1", c.getString(3));
        String idCliente = c.getString(0);
        c.moveToNext();
        assertEquals(nrpt.getName(), c.getString(1));

        // Unlike the table, the queue grows on every save: 3 entries for 3 saves. Index 2 is the
        // repeated client save, and its idlocal equals the client row's _id, which shows the
        // re-sign reused that row.
        assertEquals(3, SQLiteAdapter.offlineList.size());
        HashMap<String, String> last = SQLiteAdapter.offlineList.get(2);
        assertEquals("firmas_correctivo", last.get("funcion"));
        assertEquals(aviso, last.get("cod_correctivo"));
        assertEquals(idCliente, last.get("idlocal"));
        assertTrue(SQLiteAdapter.firmado);

        // After the sign screens have finished, the host shows both signatures in its own
        // ImageViews.
        assertNotNull(((ImageView) host.findViewById(R.id.img_firma_cliente)).getDrawable());
        assertNotNull(((ImageView) host.findViewById(R.id.img_firma_nrpt)).getDrawable());
    }

    @Test
    public void aNewPreventivesSignatureIsQueuedForItsTableAndAFailedSaveIsShown() throws Exception {
        // With the module set to agrega_preventivo, the generic sign screen files the signature
        // under firmas_preventivo and keys it by StaticVars.diario ("D5").
        StaticVars.modulo = "agrega_preventivo";
        StaticVars.diario = "D5";
        Activity sign = Robolectric.buildActivity(ActivitySignActivity.class).setup().get();
        sign.findViewById(R.id.save_button).performClick();
        assertTrue(sign.isFinishing());
        assertEquals("firmas_preventivo", SQLiteAdapter.offlineList.get(0).get("funcion"));
        assertEquals("D5", SQLiteAdapter.offlineList.get(0).get("cod_preventivo"));

        // No folder can be made under a plain file: nothing is saved, and the user is told.
        File ocupado = new File(app.getFilesDir(), "ocupado");
        ocupado.createNewFile();
        // Any folder the save tries to create now has to sit under a regular file, so creating it
        // fails.
        StaticVars.rutaDisco = ocupado.getPath();
        sign = Robolectric.buildActivity(ActivitySignActivity.class).setup().get();
        sign.findViewById(R.id.save_button).performClick();
        // On failure the screen stays open, the queue still holds only the first entry, and the
        // only feedback is the toast.
        assertFalse(sign.isFinishing());
        assertEquals(1, SQLiteAdapter.offlineList.size());
        assertEquals("No se pudo guardar la firma", ShadowToast.getTextOfLatestToast());
    }
}
