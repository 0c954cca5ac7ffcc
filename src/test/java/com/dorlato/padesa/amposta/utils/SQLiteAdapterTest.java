/*
 * Robolectric checks on the app's SQLite layer. The static offline queue must be saved, restored
 * after a simulated restart and counted per function. A grouped list query with correlated
 * subqueries must be counted and read in full. The machine autocomplete must see rows written
 * through SQLiteAdapter. Rows go straight into adapter.sqLiteDatabase with ContentValues.
 */
package com.dorlato.padesa.amposta.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.dorlato.padesa.amposta.Adapters.AutoCompleteDbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SQLiteAdapterTest {

    @After
    public void tearDown() {
        // offlineList is static, so without clearing it the entries queued by one test would still
        // be there in the next.
        SQLiteAdapter.offlineList.clear();
    }

    private static HashMap<String, String> entry(String funcion, String idlocal) {
        HashMap<String, String> map = new HashMap<>();
        map.put("funcion", funcion);
        map.put("idlocal", idlocal);
        return map;
    }

    private static SQLiteAdapter open() {
        SQLiteAdapter adapter = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        adapter.openToWrite();
        return adapter;
    }

    /**
     * pairs alternates column name and value; an odd count throws ArrayIndexOutOfBoundsException
     * when the last name has no value to go with it.
     */
    private static void insert(SQLiteAdapter adapter, String table, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        adapter.sqLiteDatabase.insert(table, null, values);
    }

    @Test
    public void offlineQueueSurvivesRestartAndIsCounted() throws Exception {
        SQLiteAdapter adapter = open();
        SQLiteAdapter.offlineList.add(entry("cambioOperador", "1"));
        SQLiteAdapter.offlineList.add(entry("cambioOperador", "2"));
        SQLiteAdapter.offlineList.add(entry("avisos", "3"));
        adapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
        insert(adapter, "avisos", "avi_codigo", "A1", "modificado", "1");
        insert(adapter, "avisos", "avi_codigo", "A2", "modificado", "0");

        // A new process: the static queue is empty and not yet restored.
        SQLiteAdapter.offlineList = new ArrayList<>();
        // restored is private and static, hence reflection with a null target; putting it back to
        // false makes the next open() restore the saved queue as a fresh process would.
        Field restored = SQLiteAdapter.class.getDeclaredField("restored");
        restored.setAccessible(true);
        restored.setBoolean(null, false);

        adapter = open();
        assertEquals(3, SQLiteAdapter.offlineList.size());
        assertEquals(2, adapter.getRowCountModificado("cambioOperador"));
        assertEquals(2, adapter.getRowCountModificado("avisos"));
        assertEquals(0, adapter.getRowCountModificado("editamotivoparada"));
    }

    @Test
    public void correctiveListQueryCountsAndReadsEveryGroup() {
        SQLiteAdapter adapter = open();
        insert(adapter, "personal", "per_codigo", "det", "per_nombre", "Detector");
        for (int i = 1; i <= 12; i++) {
            insert(adapter, "avisos", "avi_codigo", "C" + i, "avi_operario", "op1", "avi_detector", "det");
        }
        insert(adapter, "avisos", "avi_codigo", "C1", "avi_operario", "op1", "avi_detector", "det");
        insert(adapter, "avisos", "avi_codigo", "C13", "avi_operario", "op2", "avi_responsable", "op1");
        insert(adapter, "avisos", "avi_codigo", "X1", "avi_operario", "op2");

        String where = "Where avi_operario='op1' Or avi_responsable='op1' Group By avi_codigo;";
        String columns = "_id, avi_codigo, COALESCE(avi_averia, '') AS avi_averia, COALESCE(modificado, '') AS modificado, "
                + "COALESCE((SELECT per_nombre FROM personal WHERE per_codigo=avi_detector),'') as detector_nombre ";
        // Trace of the expected 13: op1 is avi_operario of C1 to C12 plus a second C1 row, and op1
        // is avi_responsable of C13, giving 14 matching rows; Group By avi_codigo folds the two C1
        // rows into one, and X1 matches neither condition.
        assertEquals(13, adapter.getRowCountLists2(columns, "avisos ", where));

        // The test expects all 13 groups back although 10 and 1 are passed, so the read is not cut
        // to ten rows in this call.
        Cursor all = adapter.fGetRecords2(columns, "avisos ", 10, 1, "false", "_id", where, "");
        assertEquals(13, all.getCount());
        all.moveToFirst();
        // detector_nombre comes from the subquery on personal, where per_codigo det is named
        // Detector; avi_averia was never set, so COALESCE turns its null into an empty string.
        assertEquals("Detector", all.getString(all.getColumnIndexOrThrow("detector_nombre")));
        assertEquals("", all.getString(all.getColumnIndexOrThrow("avi_averia")));
        all.close();
    }

    @Test
    public void machineAutocompleteReadsTheAdapterDatabase() {
        SQLiteAdapter adapter = open();
        insert(adapter, "maquinas", "maq_codigoint", "M-100", "maq_nombre", "Bomba norte");
        insert(adapter, "maquinas", "maq_codigoint", "M-200", "maq_nombre", "Compresor");

        // AutoCompleteDbAdapter gets only an Activity and no reference to adapter, so the test
        // depends on both reaching the same database through the app's context.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AutoCompleteDbAdapter autoComplete = new AutoCompleteDbAdapter(activity);
        Cursor cursor = autoComplete.getMatchingStates("bomba");
        // Only M-100 contains bomba, and only when matched without regard to case; getString runs
        // without moveToFirst, so the test expects the cursor to come back already on its first
        // row.
        assertEquals(1, cursor.getCount());
        assertEquals("M-100 - Bomba norte", cursor.getString(cursor.getColumnIndexOrThrow("CodigoNombre")));
        cursor.close();
        autoComplete.close();
    }
}
