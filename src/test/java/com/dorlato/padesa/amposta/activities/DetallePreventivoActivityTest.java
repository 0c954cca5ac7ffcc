/*
 * Opens the preventive-order detail screen for an order stored with one machine, one labour line,
 * one material and one file, and checks its lists and actions in one test. Tapping the machine
 * starts the checklist screen and fills StaticVars with that machine. The test then sets the
 * all-done flag itself and pauses and resumes the screen, after which the machine row is reviewed,
 * flagged and queued for upload. After that it deletes the uploaded material, and it saves a
 * technician signature through the preventive sign screen. The insert, queued, confirm and HOY
 * helpers come from the corrective detail test.
 */
package com.dorlato.padesa.amposta.activities;

import static com.dorlato.padesa.amposta.activities.DetalleCorrectivoActivityTest.HOY;
import static com.dorlato.padesa.amposta.activities.DetalleCorrectivoActivityTest.confirm;
import static com.dorlato.padesa.amposta.activities.DetalleCorrectivoActivityTest.insert;
import static com.dorlato.padesa.amposta.activities.DetalleCorrectivoActivityTest.queued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 2: the detail of a preventive order (StaticVars.diario, preventive tab). */
@RunWith(RobolectricTestRunner.class)
public class DetallePreventivoActivityTest {

    @Test
    public void machinesOpenTheirChecklistAndTheListsQueueTheirChanges() {
        Application app = RuntimeEnvironment.getApplication();
        // Opening for write gives the tables the inserts below go into.
        SQLiteDatabase db = new SQLiteAdapter(app).openToWrite().sqLiteDatabase;
        // The upload queue is static, so it is emptied before anything is queued.
        SQLiteAdapter.offlineList.clear();
        StaticVars.operador = "OP1";
        StaticVars.rutaDisco = app.getFilesDir().getAbsolutePath();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        insert(db, "personal", "per_codigo", "OP1", "per_nombre", "Ana");
        insert(db, "diario", "dia_codigo", "D1", "dia_nempresa", "Padesa", "dia_estado", "ASIGNADO");
        // The machine starts with revisado "0", so a later "1" can only come from the resume step.
        insert(db, "equipos_preventivo", "cod_preventivo", "D1", "equipo", "M1", "nequipo", "Prensa", "situacion", "Nave 2", "revisado", "0");
        insert(db, "diamedi", "dim_diario", "D1", "dim_codmaq", "M1", "dim_numero", "1");
        insert(db, "mano_de_obra_preventivo", "cod_preventivo", "D1", "usuario", "OP1", "fecha", HOY, "desde", "08:00", "hasta", "", "idremoto", "");
        insert(db, "gastos_preventivo", "cod_preventivo", "D1", "material", "Aceite", "precio", "4", "unidades", "1", "idremoto", "9");
        insert(db, "archivo_preventivo", "cod_preventivo", "D1", "archivo", "placa.jpg", "src", "/x/placa.jpg");
        // selectedTab 1 is the preventive tab, and diario names the order the screen loads.
        StaticVars.selectedTab = 1;
        StaticVars.diario = "D1";

        // The controller is kept so the screen can be paused and resumed later on the same
        // instance.
        ActivityController<DetallePreventivoActivity> ctl = Robolectric.buildActivity(DetallePreventivoActivity.class).setup();
        DetallePreventivoActivity act = ctl.get();
        ListView equipos = act.findViewById(R.id.list_equipos);
        assertEquals(1, equipos.getAdapter().getCount());
        assertEquals(1, ((ListView) act.findViewById(R.id.list_mano_obra)).getAdapter().getCount());
        assertEquals(1, ((ListView) act.findViewById(R.id.list_archivos)).getAdapter().getCount());

        // Tapping the machine opens its checklist; all operations done -> the machine is reviewed.
        equipos.performItemClick(equipos.getAdapter().getView(0, null, equipos), 0, 0);
        assertEquals(OperacionesActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals("M1", StaticVars.opd_codmaquina);
        assertEquals("Prensa", StaticVars.nombreMaquina);
        // Sets the flag by hand as the checklist screen would, since that screen is never run
        // here.
        StaticVars.todoRevisado = true;
        ctl.pause().resume();
        assertEquals(1, db.rawQuery("SELECT * FROM equipos_preventivo WHERE revisado='1' AND modificado='1'", null).getCount());
        assertEquals("1", queued("equipos_preventivo").get("revisado"));

        // Deleting an uploaded material queues its "borrado".
        ListView gastos = act.findViewById(R.id.list_gastos);
        // The material row has remote id "9", which makes it an uploaded row whose delete is
        // queued as "borrado".
        gastos.getAdapter().getView(0, null, gastos).findViewById(R.id.deleteGastos).performClick();
        confirm();
        assertEquals("gastos_preventivo", queued("borrado").get("tipo"));
        // The queued delete carries the order code in par_Diario as well as the table name in
        // tipo.
        assertEquals("D1", queued("borrado").get("par_Diario"));

        // The technician signs; the saved signature shows here through viewSign().
        act.findViewById(R.id.btn_firma).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(ActivitySignPreventivoActivity.class.getName(), started.getComponent().getClassName());
        // The signature button sets modulo to "preventivo" before starting the sign screen.
        assertEquals("preventivo", StaticVars.modulo);
        // The sign screen is built from the captured intent and saved, and the detail screen then
        // shows the saved image without being rebuilt.
        Robolectric.buildActivity(ActivitySignPreventivoActivity.class, started).setup().get()
                .findViewById(R.id.save_button).performClick();
        assertNotNull(((ImageView) act.findViewById(R.id.img_firma)).getDrawable());
        // Tapping the shown signature opens the general sign screen.
        act.findViewById(R.id.img_firma).performClick();
        assertEquals(ActivitySignActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
