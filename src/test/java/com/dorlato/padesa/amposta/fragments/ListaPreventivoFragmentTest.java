/*
 * Checks the preventive tab using local data only. Two diario rows are inserted, one for jgarcia
 * and one for alopez, and only the signed-in operator's row should appear. Tapping it must set the
 * shared StaticVars selection and start DetallePreventivoActivity. That activity is then built
 * from the captured intent and must show the order number.
 */
package com.dorlato.padesa.amposta.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.DetallePreventivoActivity;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListaPreventivoFragmentTest {

    @Test
    public void preventiveTabListsTheOperatorsOrdersAndATapOpensTheDetail() {
        SQLiteAdapter db = Tabs.signIn("jgarcia", "Juan García", "OPERARIO", "1", "0");
        Tabs.insert(db, "diario", "dia_codigo", "2001", "dia_operario", "jgarcia", "dia_estado", "PENDIENTE", "dia_empresa", "E1", "dia_edificio", "B1");
        // This row belongs to alopez and must not be listed, so the count below is 1 and not 2.
        Tabs.insert(db, "diario", "dia_codigo", "2002", "dia_operario", "alopez", "dia_estado", "PENDIENTE");
        MainActivity main = Tabs.open();

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        Tabs.idle();
        // Selecting the dashboard item is expected to leave StaticVars.selectedTab at 1.
        assertEquals(1, StaticVars.selectedTab);
        ListView list = main.findViewById(R.id.listViewPreventivo);
        assertEquals(1, Tabs.count(list));
        // The click must start the detail activity and set StaticVars.diario and
        // StaticVars.modulo. Robolectric only records the start, so the activity is built from the
        // captured intent afterwards.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetallePreventivoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2001", StaticVars.diario);
        assertEquals("preventivo", StaticVars.modulo);
        DetallePreventivoActivity order = Robolectric.buildActivity(DetallePreventivoActivity.class, detail).setup().get();
        assertEquals("Nº OT: 2001", ((TextView) order.findViewById(R.id.txt_diario)).getText().toString());
    }
}
