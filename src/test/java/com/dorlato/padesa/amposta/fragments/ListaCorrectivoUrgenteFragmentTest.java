/*
 * Robolectric tests of the urgent-notice tab and of the progress bars on the lists that load from
 * the server. Notices are created on the stub server, and the sync services are started with
 * Tabs.runSyncServices and stopped after each test. The tab's list is filled from the server when
 * the tab opens, after each yes/no answer and on the REFRESH_MESSAGE_ACCION_CORRECTORA broadcast,
 * which is why most checks poll with Tabs.waitFor. Answers go into the upload queue as
 * editaaccioncorrectora entries. The second test makes the server unavailable and checks that each
 * server-fed list still hides its progress bar.
 */
package com.dorlato.padesa.amposta.fragments;

import static com.dorlato.padesa.amposta.fragments.Tabs.count;
import static com.dorlato.padesa.amposta.fragments.Tabs.idle;
import static com.dorlato.padesa.amposta.fragments.Tabs.queued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.InformeTabActivity;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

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

    @After
    public void stopSync() {
        // The sync services run on their own threads, so they are stopped after every test to keep
        // them from acting on the next one.
        Tabs.stopSyncServices();
    }

    /**
     * confirm clicks the yes or no button on a freshly built row view, accepts the confirmation
     * dialog with its positive button whichever answer was chosen, and then drains the main
     * looper.
     */
    private static void confirm(ListView list, int position, int button) {
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void urgentTabListsEveryOpenUrgentNoticeAfterAnAnswerAndCanBeLeft() throws Exception {
        for (String machine : new String[]{"Bobinadora 1", "Bobinadora 2"}) {
            // Two urgent notices by jgarcia are created on the server before anyone signs in.
            server.createNotice(Map.of("avi_operario", "jgarcia", "avi_TipoUrgencia", "URGENTE", "avi_estructura", machine));
        }
        Tabs.signIn("alopez", "Ana López", "PRODUCCIÓN", "0", "1");
        MainActivity main = Tabs.open();
        // The sync services are started only after the main screen is open.
        Tabs.runSyncServices();
        // the new notices' alerts are taken before the tab opens
        Tabs.waitFor(() -> server.docs("avisos_urgentes_new").stream()
                .noneMatch(d -> d.get("operador").getAsString().equals("alopez")));
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // For this PRODUCCIÓN sign-in the urgent tab is shown in the bottom navigation.
        assertTrue(navigation.getMenu().findItem(R.id.navigation_corr_urg).isVisible());
        navigation.setSelectedItemId(R.id.navigation_corr_urg);
        idle();
        ListView list = main.findViewById(R.id.listViewCorrectivo);

        // opening the tab loads the list
        Tabs.waitFor(() -> count(list) == 3);
        assertEquals(3, count(list));
        // Row 2 is notice 1002, showing its current corrective action.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Aviso Nº: 1002", ((TextView) row.findViewById(R.id.txt_aviso)).getText().toString());
        assertEquals("Cambiar la junta", ((TextView) row.findViewById(R.id.txt_accion_correctora)).getText().toString());

        confirm(list, 2, R.id.btn_yes);
        PopupWindow popup = Tabs.popup();
        // Accepting with an empty text only shows a toast; nothing is queued and the popup stays
        // open for the text.
        popup.getContentView().findViewById(R.id.accept).performClick();
        assertEquals("Escriba la Acción Correctora", ShadowToast.getTextOfLatestToast());
        assertNull(queued("editaaccioncorrectora"));
        ((EditText) popup.getContentView().findViewById(R.id.txtAccionCorrectora)).setText("Sustituir la válvula");
        popup.getContentView().findViewById(R.id.accept).performClick();
        // A "yes" answer queues code 1002, accioncorr "1", the typed text and the signed-in
        // operator.
        HashMap<String, String> yes = queued("editaaccioncorrectora");
        assertEquals("1002", yes.get("avi_codigo"));
        assertEquals("1", yes.get("accioncorr"));
        assertEquals("Sustituir la válvula", yes.get("accioncorrtexto"));
        assertEquals("alopez", yes.get("operador"));
        // emptied until the server has taken the answer, then every open urgent notice again
        assertEquals(0, count(list));
        Tabs.waitFor(() -> count(list) == 3);
        assertEquals(3, count(list));
        // The server's copy of 1002 now holds the typed text, which shows the answer was uploaded.
        assertEquals("Sustituir la válvula", server.table("avisos").stream()
                .filter(a -> a.get("avi_Codigo").getAsString().equals("1002")).findFirst().get().get("avi_accioncorrtexto").getAsString());

        // A "no" answer queues accioncorr "0" with an empty text, and the list is filled again
        // once the server has taken it.
        confirm(list, 2, R.id.btn_no);
        HashMap<String, String> no = queued("editaaccioncorrectora");
        assertEquals("1002", no.get("avi_codigo"));
        assertEquals("0", no.get("accioncorr"));
        assertEquals("", no.get("accioncorrtexto"));
        Tabs.waitFor(() -> count(list) == 3);
        assertEquals(3, count(list));

        // the server has no urgent notice left: the next reload empties the list
        synchronized (server) {
            server.table("avisos").clear();
        }
        // This broadcast makes the tab reload from the now empty server.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(ListaCorrectivoUrgenteFragment.REFRESH_MESSAGE_ACCION_CORRECTORA));
        Tabs.waitFor(() -> count(list) == 0);
        assertEquals(0, count(list));

        // leaving the tab
        navigation.setSelectedItemId(R.id.navigation_home);
        idle();
        // Switching to home takes the urgent fragment's list out of the window.
        assertFalse(list.isAttachedToWindow());
    }

    /** Waits for the reply to the shown list of that type and checks that its progress bar is gone. */
    private static void progressGone(FragmentActivity activity, Class<? extends Fragment> type) throws InterruptedException {
        // The loop keeps the bar of the last fragment of the given type; if none is found, bar
        // stays null and the wait fails with an exception.
        idle();
        View bar = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) bar = f.getView().findViewById(R.id.progressBar);
        }
        // The value is copied into a local variable that is never reassigned, because the lambda
        // below cannot capture bar, which is assigned inside the loop.
        View progress = bar;
        Tabs.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(type.getSimpleName(), View.GONE, progress.getVisibility());
    }

    @Test
    public void serverListsHideTheirProgressWhenTheServerIsUnavailable() throws Exception {
        Tabs.signIn("jgarcia", "Juan García", "OPERARIO", "1", "1");
        MainActivity main = Tabs.open();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // whileUnavailable returns a server that is stored back into the static field, so
        // stopServer stops that instance.
        server = Tabs.whileUnavailable(server, () -> {
            navigation.setSelectedItemId(R.id.navigation_corr_urg);
            progressGone(main, ListaCorrectivoUrgenteFragment.class);
            navigation.setSelectedItemId(R.id.navigation_paradas);
            progressGone(main, ListaParadasFragment.class);
            navigation.setSelectedItemId(R.id.navigation_notifications);
            // The notifications item starts InformeTabActivity for a result instead of showing a
            // fragment, so that activity is built from the captured intent and its traceability
            // list is checked there.
            Intent informe = shadowOf(main).getNextStartedActivityForResult().intent;
            progressGone(Robolectric.buildActivity(InformeTabActivity.class, informe).setup().get(), ListaCorrectivoTrazabilidadFragment.class);
            return null;
        });
    }
}
