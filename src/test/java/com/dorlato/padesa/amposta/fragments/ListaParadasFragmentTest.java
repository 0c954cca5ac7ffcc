package com.dorlato.padesa.amposta.fragments;

import static com.dorlato.padesa.amposta.fragments.Tabs.count;
import static com.dorlato.padesa.amposta.fragments.Tabs.idle;
import static com.dorlato.padesa.amposta.fragments.Tabs.queued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ListaParadasFragmentTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void stopsTabListsTheAutomaticStopsWithoutFaultAndQueuesTheStopReason() throws Exception {
        // a machine stops: the server opens an automatic stop with no fault yet (1003 already has one)
        String stop = server.createNotice(Map.of("avi_operario", "alopez", "avi_tipo_correctivo", "PARADA AUTOMATICA",
                "avi_estructura", "Línea de bobinado")).get("avi_Codigo").getAsString();
        Tabs.signIn("jgarcia", "Juan García", "OPERARIO", "1", "0");
        MainActivity main = Tabs.open();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(R.id.navigation_paradas).isVisible());
        navigation.setSelectedItemId(R.id.navigation_paradas);
        idle();
        ListView list = main.findViewById(R.id.listViewParadas);
        Tabs.waitFor(() -> count(list) == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Aviso Nº: " + stop, ((TextView) row.findViewById(R.id.txt_aviso)).getText().toString());

        row.findViewById(R.id.txt_averia).performClick();
        PopupWindow popup = Tabs.popup();
        popup.getContentView().findViewById(R.id.accept).performClick();
        assertEquals("Escriba el Motivo de Parada", ShadowToast.getTextOfLatestToast());
        assertNull(queued("editamotivoparada"));
        ((EditText) popup.getContentView().findViewById(R.id.txtMotivoParada)).setText("Sobrecarga del motor");
        popup.getContentView().findViewById(R.id.accept).performClick();
        idle();
        HashMap<String, String> reason = queued("editamotivoparada");
        assertEquals(stop, reason.get("avi_codigo"));
        assertEquals("Sobrecarga del motor", reason.get("motivoparada"));
        assertEquals("jgarcia", reason.get("operador"));
        assertEquals(0, count(list));
    }
}
