/*
 * Drives MainActivity's stops tab against a stub backend that starts once for the whole class. The
 * server opens two automatic stops, jgarcia signs in, and the sync services run. The tab's list is
 * then checked for order, for the reason popup's empty-text check, and for the upload a valid
 * reason queues. Finally it checks how the list reloads on refresh broadcasts. Tabs supplies the
 * sign-in, opening, looper and wait helpers.
 */
package com.dorlato.padesa.amposta.fragments;

import static com.dorlato.padesa.amposta.fragments.Tabs.count;
import static com.dorlato.padesa.amposta.fragments.Tabs.idle;
import static com.dorlato.padesa.amposta.fragments.Tabs.queued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ListaParadasFragmentTest {

    /**
     * One server instance serves every test in the class; startServer creates it before any test
     * and stopServer ends it after all of them.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs after each test so that GetInfoService's connection, opened through runSyncServices,
     * ends before the next test starts.
     */
    @After
    public void stopSync() {
        Tabs.stopSyncServices();
    }

    @Test
    public void stopsTabListsEveryOpenStopAndListsThemAgainOnceTheStopReasonIsTaken() throws Exception {
        // two machines stop: the server opens two automatic stops with no fault yet (1003 already has one)
        String older = server.createNotice(Map.of("avi_operario", "alopez", "avi_tipo_correctivo", "PARADA AUTOMATICA",
                "avi_estructura", "Línea de bobinado")).get("avi_Codigo").getAsString();
        // createNotice returns the stored notice as JSON, and its avi_Codigo is kept to match list
        // rows later. older is created first, and the assertions below expect newer at position 0,
        // so the list is newest first.
        String newer = server.createNotice(Map.of("avi_operario", "alopez", "avi_tipo_correctivo", "PARADA AUTOMATICA",
                "avi_estructura", "Caldera")).get("avi_Codigo").getAsString();
        // The operator who signs in is jgarcia, not alopez who raised both notices; the stops item
        // is still expected in this operator's menu.
        Tabs.signIn("jgarcia", "Juan García", "OPERARIO", "1", "0");
        MainActivity main = Tabs.open();
        // Starts GetInfoService and SendInfoService from the intents MainActivity queued. Without
        // this nothing fetches the notices, the waits below run to their 30 s limit, and the count
        // assertions then fail.
        Tabs.runSyncServices();
        // the new notices' alerts are taken before the tab opens
        Tabs.waitFor(() -> server.docs("paradas_automaticas").stream()
                .noneMatch(d -> d.get("operador").getAsString().equals("jgarcia")));
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(R.id.navigation_paradas).isVisible());
        navigation.setSelectedItemId(R.id.navigation_paradas);
        // Drains the main looper so the tab switch and the fragment's first load actually run.
        idle();
        ListView list = main.findViewById(R.id.listViewParadas);
        // The list fills asynchronously from the server, so the count is polled; if 30 s pass
        // first, the assertion reports the real count.
        Tabs.waitFor(() -> count(list) == 2);
        assertEquals(2, count(list));
        assertEquals("Aviso Nº: " + newer, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_aviso)).getText().toString());
        // Rows are built through the adapter's getView, and row 1 holds the earlier notice, whose
        // reason is filled in next.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Aviso Nº: " + older, ((TextView) row.findViewById(R.id.txt_aviso)).getText().toString());

        // Tapping the fault field of the older stop opens the reason popup, which Tabs.popup
        // fetches as the latest popup window.
        row.findViewById(R.id.txt_averia).performClick();
        PopupWindow popup = Tabs.popup();
        popup.getContentView().findViewById(R.id.accept).performClick();
        // Accepting with no text only shows this toast. queued returns null, so nothing was added
        // to the offline list.
        assertEquals("Escriba el Motivo de Parada", ShadowToast.getTextOfLatestToast());
        assertNull(queued("editamotivoparada"));
        ((EditText) popup.getContentView().findViewById(R.id.txtMotivoParada)).setText("Sobrecarga del motor");
        // A second accept with text queues an editamotivoparada entry carrying the notice code,
        // the reason and the signed-in operator.
        popup.getContentView().findViewById(R.id.accept).performClick();
        idle();
        HashMap<String, String> reason = queued("editamotivoparada");
        assertEquals(older, reason.get("avi_codigo"));
        assertEquals("Sobrecarga del motor", reason.get("motivoparada"));
        assertEquals("jgarcia", reason.get("operador"));
        // The list is emptied as soon as the reason is queued, before any reload comes back.
        assertEquals(0, count(list));

        // the server takes the reason: the tab lists the open stops again
        Tabs.waitFor(() -> count(list) == 2);
        assertEquals(2, count(list));
        // Both stops are listed again, and the server's row for older now carries the reason, so
        // the queued upload reached it.
        assertEquals("Sobrecarga del motor", server.table("avisos").stream()
                .filter(a -> a.get("avi_Codigo").getAsString().equals(older)).findFirst().get().get("avi_motivoparada").getAsString());

        // two reloads asked at once (two stops raised together): each stop is listed once
        int replies = ShadowLog.getLogsForTag("posicion::::").size();
        // Two reloads are sent back to back. The log count taken just before them lets the wait
        // expect exactly two more entries under that tag, one per broadcast.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(ListaParadasFragment.REFRESH_MESSAGE_PARADA_AUTOMATICA));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(ListaParadasFragment.REFRESH_MESSAGE_PARADA_AUTOMATICA));
        Tabs.waitFor(() -> ShadowLog.getLogsForTag("posicion::::").size() == replies + 2);
        // After both replies the list holds 2 rows, not 4, so a later reply replaces the rows
        // instead of appending.
        assertEquals(2, count(list));

        // the server has no stop left: the next reload empties the list
        synchronized (server) {
            server.table("avisos").clear();
        }
        // With the avisos table empty, this reload's reply has no stops, and the list must drop to
        // 0 instead of keeping the previous rows.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(ListaParadasFragment.REFRESH_MESSAGE_PARADA_AUTOMATICA));
        Tabs.waitFor(() -> count(list) == 0);
        assertEquals(0, count(list));
    }
}
