package com.dorlato.padesa.amposta.fragments;

import static com.dorlato.padesa.amposta.fragments.Tabs.count;
import static com.dorlato.padesa.amposta.fragments.Tabs.idle;
import static com.dorlato.padesa.amposta.fragments.Tabs.queued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ListaCorrectivoUrgenteFragmentTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The user's pull: SwipeRefreshLayout calls its listener. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static void confirm(ListView list, int button) {
        list.getAdapter().getView(0, null, list).findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pullToRefreshListsTheUrgentNoticesAndYesOrNoQueueTheCorrectiveAction() throws Exception {
        Tabs.signIn("alopez", "Ana López", "PRODUCCIÓN", "0", "1");
        MainActivity main = Tabs.open();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(R.id.navigation_corr_urg).isVisible());
        navigation.setSelectedItemId(R.id.navigation_corr_urg);
        idle();
        ListView list = main.findViewById(R.id.listViewCorrectivo);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);

        // opening the tab loads the list
        Tabs.waitFor(() -> count(list) == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Aviso Nº: 1002", ((TextView) row.findViewById(R.id.txt_aviso)).getText().toString());
        assertEquals("Cambiar la junta", ((TextView) row.findViewById(R.id.txt_accion_correctora)).getText().toString());

        confirm(list, R.id.btn_yes);
        PopupWindow popup = Tabs.popup();
        popup.getContentView().findViewById(R.id.accept).performClick();
        assertEquals("Escriba la Acción Correctora", ShadowToast.getTextOfLatestToast());
        assertNull(queued("editaaccioncorrectora"));
        ((EditText) popup.getContentView().findViewById(R.id.txtAccionCorrectora)).setText("Sustituir la válvula");
        popup.getContentView().findViewById(R.id.accept).performClick();
        HashMap<String, String> yes = queued("editaaccioncorrectora");
        assertEquals("1002", yes.get("avi_codigo"));
        assertEquals("1", yes.get("accioncorr"));
        assertEquals("Sustituir la válvula", yes.get("accioncorrtexto"));
        assertEquals("alopez", yes.get("operador"));
        // emptied until the server's answer comes back, or a pull
        assertEquals(0, count(list));

        pull(swipe);
        Tabs.waitFor(() -> count(list) == 1);
        confirm(list, R.id.btn_no);
        HashMap<String, String> no = queued("editaaccioncorrectora");
        assertEquals("1002", no.get("avi_codigo"));
        assertEquals("0", no.get("accioncorr"));
        assertEquals("", no.get("accioncorrtexto"));
    }
}
