/*
 * Adds a machine to a preventive order through the machine picker that the detail screen's add
 * button starts. The picker's suggestion adapter is queried directly, and the chosen text is put
 * in the field. The machine is marked reviewed and saved through the menu. The test then checks
 * the new equipos_preventivo row and its queued upload, and rebuilds the detail screen to see the
 * machine listed with the checked icon.
 */
package com.dorlato.padesa.amposta.activities;

import static com.dorlato.padesa.amposta.activities.DetalleCorrectivoActivityTest.insert;
import static com.dorlato.padesa.amposta.activities.DetalleCorrectivoActivityTest.queued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.components.CustomAutoCompleteView;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: adding a machine to the preventive order from the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class EquiposActivityTest {

    @Test
    public void pickedMachineIsAddedReviewedToTheOrder() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new SQLiteAdapter(app).openToWrite().sqLiteDatabase;
        // The queue is static, so it is emptied before queued() looks for the new entry.
        SQLiteAdapter.offlineList.clear();
        // Two machines exist, so the "torn" query below has to tell them apart by name.
        insert(db, "maquinas", "maq_codigoint", "M7", "maq_nombre", "Torno");
        insert(db, "maquinas", "maq_codigoint", "M8", "maq_nombre", "Prensa");
        StaticVars.operador = "OP1";
        StaticVars.diario = "D1";
        // StaticVars.diario "D1" is the order the detail screen opens and the picker adds to.
        DetallePreventivoActivity detalle = Robolectric.buildActivity(DetallePreventivoActivity.class).setup().get();
        detalle.findViewById(R.id.btn_add_equipo).performClick();

        // The picker is built from the intent the add button really started.
        EquiposActivity host = Robolectric.buildActivity(EquiposActivity.class,
                shadowOf(detalle).getNextStartedActivity()).setup().get();
        CustomAutoCompleteView text = host.findViewById(R.id.text_equipo);
        CursorAdapter suggestions = (CursorAdapter) text.getAdapter();
        // runQueryOnBackgroundThread runs the adapter's filter synchronously here. "torn" matches
        // only the machine named "Torno", so the cursor holds one row.
        Cursor c = suggestions.runQueryOnBackgroundThread("torn");
        assertEquals(1, c.getCount());
        // convertToString turns the matched row into the text the field would get if the
        // suggestion were tapped.
        text.setText(suggestions.convertToString(c));
        ((SwitchCompat) host.findViewById(R.id.chkRevisado)).setChecked(true);
        // Saving reads the field text and the switch, and writes the row with revisado and
        // modificado both "1".
        shadowOf(host).clickMenuItem(R.id.action_save);
        assertTrue(host.isFinishing());

        assertEquals(1, db.rawQuery("SELECT * FROM equipos_preventivo WHERE cod_preventivo='D1' AND equipo='M7'"
                + " AND nequipo='Torno' AND revisado='1' AND modificado='1'", null).getCount());
        assertEquals("M7", queued("equipos_preventivo").get("equipo"));

        // A fresh detail screen reloads the order from the database, so the new machine is the
        // only row, at position 0.
        detalle = Robolectric.buildActivity(DetallePreventivoActivity.class).setup().get();
        ListView list = detalle.findViewById(R.id.list_equipos);
        ImageView check = list.getAdapter().getView(0, null, list).findViewById(R.id.chkRevisado);
        // getCreatedFromResId tells which drawable the row's check image was made from; "cheked"
        // is the resource's real name.
        assertEquals(R.drawable.cheked, shadowOf(check.getDrawable()).getCreatedFromResId());
    }
}
