/*
 * Robolectric tests of the corrective-notice list shown on MainActivity. They cover which local
 * avisos rows are listed for the signed-in user, and what happens on a tap, on the change-operator
 * button, the floating menu, the refresh button, the new-orders badge and the LOADING_RESULT_CLOSE
 * broadcast. Each test signs in through Tabs.signIn, seeds rows with notice and opens the screen
 * with Tabs.open. It then checks the list adapter, the local table through column, the upload
 * queue through Tabs.queued, and in one test the stub server's data after SendInfoService has
 * uploaded. tearDown destroys any started service and disconnects the shared static Meteor
 * connection and sets it to null.
 */
package com.dorlato.padesa.amposta.fragments;

import static com.dorlato.padesa.amposta.fragments.Tabs.count;
import static com.dorlato.padesa.amposta.fragments.Tabs.idle;
import static com.dorlato.padesa.amposta.fragments.Tabs.insert;
import static com.dorlato.padesa.amposta.fragments.Tabs.queued;
import static com.dorlato.padesa.amposta.fragments.Tabs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.AgregarCorrectivoActivity;
import com.dorlato.padesa.amposta.activities.DetalleCorrectivoActivity;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.dorlato.padesa.amposta.models.Avisos;
import com.dorlato.padesa.amposta.models.Operador;
import com.dorlato.padesa.amposta.services.GetInfoService;
import com.dorlato.padesa.amposta.services.SendInfoService;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import im.delight.android.ddp.Meteor;
import im.delight.android.ddp.db.memory.InMemoryDatabase;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ListaCorrectivoFragmentTest {

    private static BackendServer server;
    /**
     * This is the adapter Tabs.signIn returned; the manager test signs in again and replaces it.
     */
    private SQLiteAdapter db;
    /**
     * Only the upload test starts the service, so this field is null in every other test; hence
     * the check in tearDown.
     */
    private ServiceController<SendInfoService> send;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** jgarcia signed in; GetInfoService's download left his notices 1001 and 1002 of the server's data. */
    @Before
    public void setUp() {
        db = Tabs.signIn("jgarcia", "Juan García", "OPERARIO", "1", "0");
        notice("1001", "ASIGNADO", "jgarcia", "alopez", "AVERÍA");
        notice("1002", "CURSO", "jgarcia", "alopez", "AVERÍA");
    }

    @After
    public void tearDown() {
        if (send != null) send.destroy();
        // mMeteor is a static that outlives the test, so it is disconnected and set to null to
        // keep a later test from finding a live connection.
        if (GetInfoService.mMeteor != null) GetInfoService.mMeteor.disconnect();
        GetInfoService.mMeteor = null;
    }

    /**
     * Every seeded row has jgarcia as avi_operario and avi_visto "0"; only the code, state,
     * responsable, detector and category vary.
     */
    private void notice(String code, String estado, String responsable, String detector, String categoria) {
        insert(db, "avisos", "avi_codigo", code, "avi_operario", "jgarcia", "avi_responsable", responsable,
                "avi_detector", detector, "avi_estado", estado, "avi_categoria", categoria, "avi_visto", "0");
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.listViewCorrectivo);
    }

    /**
     * This is a linear scan of the adapter by avi_codigo; it returns -1 when the code is not
     * listed, which the filter test relies on.
     */
    private static int position(ListView list, String code) {
        for (int i = 0; i < count(list); i++) {
            if (((Avisos) list.getAdapter().getItem(i)).getAvi_codigo().equals(code)) return i;
        }
        return -1;
    }

    /** The row's change button, the staff pick-list, the choice and its confirmation ("Si" or "No"). */
    private static void changeOperator(ListView list, String code, String to, int button) {
        // The row view is built fresh from the adapter rather than taken from the ListView's
        // children, so this works whether or not the row has been laid out.
        list.getAdapter().getView(position(list, code), null, list).findViewById(R.id.btnChange).performClick();
        idle();
        PopupWindow popup = Tabs.popup();
        ListView staff = popup.getContentView().findViewById(R.id.listViewOperarios);
        // The pick-list always offers three staff members in these tests; the matching entry is
        // clicked, and picking it closes the popup.
        assertEquals(3, count(staff));
        for (int i = 0; i < count(staff); i++) {
            if (((Operador) staff.getAdapter().getItem(i)).getCodigo().equals(to)) shadowOf(staff).performItemClick(i);
        }
        assertFalse(popup.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // After the confirmation, idle runs the posted work: the database update, the queue entry
        // and the list reload.
        idle();
    }

    /**
     * On the server the code column is spelled avi_Codigo. The method returns "" when the notice
     * is missing, so the waitFor conditions can compare strings without a null check.
     */
    private static String onServer(String code, String column) {
        for (JsonObject row : server.table("avisos")) {
            if (row.get("avi_Codigo").getAsString().equals(code)) return row.get(column).getAsString();
        }
        return "";
    }

    private String column(String code, String column) {
        // stringForQuery returns the first column of the first row and throws if no row matches;
        // the column name is joined into the SQL, so only fixed names are passed.
        return DatabaseUtils.stringForQuery(db.sqLiteDatabase, "SELECT " + column + " FROM avisos WHERE avi_codigo=?", new String[]{code});
    }

    @Test
    public void listsTheOperatorsNoticesAndATapOpensTheDetail() {
        MainActivity main = Tabs.open();
        ListView list = list(main);
        // Both notices seeded in setUp are listed for jgarcia.
        assertEquals(2, count(list));

        shadowOf(list).performItemClick(position(list, "1002"));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetalleCorrectivoActivity.class.getName(), detail.getComponent().getClassName());
        // The tap stores the notice state, marks it as seen (avi_visto "1"), starts the detail
        // screen and closes the list screen.
        assertEquals("CURSO", StaticVars.estadoAviso);
        assertEquals("1", column("1002", "avi_visto"));
        assertTrue(main.isFinishing());
        // The detail screen is built from the captured intent and shows the tapped code in its
        // header.
        DetalleCorrectivoActivity notice = Robolectric.buildActivity(DetalleCorrectivoActivity.class, detail).setup().get();
        assertEquals("Aviso Nº: 1002", ((TextView) notice.findViewById(R.id.txt_aviso)).getText().toString());
    }

    @Test
    public void changeButtonMovesTheNoticeAndItsUploadShowsTheToast() throws Exception {
        MainActivity main = Tabs.open();
        // The local _id is read before the change so it can be matched against the idlocal of the
        // queued entry.
        String id = column("1001", "_id");
        changeOperator(list(main), "1001", "alopez", AlertDialog.BUTTON_POSITIVE);

        assertEquals("alopez", column("1001", "avi_responsable"));
        // The row is flagged as modified and the queued entry carries both the new and the
        // previous operator.
        assertEquals("1", column("1001", "modificado"));
        HashMap<String, String> change = queued("cambioOperador");
        assertEquals(id, change.get("idlocal"));
        assertEquals("1001", change.get("avi_codigo"));
        assertEquals("alopez", change.get("operador"));
        assertEquals("jgarcia", change.get("operadorOld"));
        // ASIGNADO to someone else: no longer listed
        assertEquals(1, count(list(main)));

        // SendInfoService uploads it over GetInfoService's DDP connection and tells the screen
        GetInfoService.mMeteor = new Meteor(main, "ws://127.0.0.1:3000/websocket", new InMemoryDatabase());
        // The client connects to the stub server's websocket on localhost:3000; waitFor polls
        // until the connection is up.
        GetInfoService.mMeteor.connect();
        waitFor(() -> GetInfoService.mMeteor.isConnected());
        assertTrue(GetInfoService.mMeteor.isConnected());
        // The service is created and sent one start command (flags 0, startId 1), which is when it
        // starts uploading the queue.
        send = Robolectric.buildService(SendInfoService.class).create().startCommand(0, 1);
        waitFor(() -> ShadowToast.showedToast("Subiendo Cambio Operador alopez"));
        assertTrue(ShadowToast.showedToast("Subiendo Cambio Operador alopez"));
        // The upload waits until the server's copy has the new responsable; avi_operario is
        // checked too because the server changes both.
        waitFor(() -> onServer("1001", "avi_responsable").equals("alopez"));
        assertEquals("alopez", onServer("1001", "avi_operario"));
    }

    @Test
    public void floatingMenuOpensTheNewNoticeOfItsType() {
        MainActivity main = Tabs.open();
        // For this OPERARIO sign-in the stop button is GONE while the corrective buttons are not.
        assertEquals(View.GONE, main.findViewById(R.id.btn_paro).getVisibility());
        // the closed menu hides its buttons; those of the role are not GONE, so opening it shows them
        assertNotEquals(View.GONE, main.findViewById(R.id.btn_correctivo).getVisibility());

        main.findViewById(R.id.btn_incidencia_produccion).performClick();
        // Each floating-menu button sets the notice type that the new-notice screen reads; this
        // one sets the production-incident type.
        assertEquals("INCIDENCIAS DE PRODUCCIÓN", SQLiteAdapter.tipoCorrectivo);
        assertEquals(AgregarCorrectivoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loadingDialogFollowsTheRefreshAndTheListReloadsWhenItCloses() throws Exception {
        MainActivity main = Tabs.open();
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(main);
        // GetInfoService closes after every pushed document, also when nothing opened the dialog
        notice("1003", "CURSO", "jgarcia", "alopez", "AVERÍA");
        // The broadcast reloads the list even though no dialog is showing, so the newly inserted
        // 1003 makes three rows.
        broadcaster.sendBroadcast(new Intent("LOADING_RESULT_CLOSE"));
        idle();
        assertEquals(3, count(list(main)));

        main.findViewById(R.id.btn_refresh_send).performClick();
        idle();
        // The refresh opens a ProgressDialog, which stays up until the close broadcast arrives.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the refresh emptied the local lists; the server's answer comes back through GetInfoService
        notice("1002", "CURSO", "jgarcia", "alopez", "AVERÍA");
        broadcaster.sendBroadcast(new Intent("LOADING_RESULT_CLOSE"));
        idle();
        // The close broadcast dismisses the dialog and reloads the list; only 1002 was inserted
        // again, so one row is listed.
        assertFalse(loading.isShowing());
        assertEquals(1, count(list(main)));
    }

    @Test
    public void newOrdersBadgeTapClearsItAndReloadsTheList() {
        MainActivity main = Tabs.open();
        TextView badge = main.findViewById(R.id.nuevas_ots);
        // The badge is put into a "one new order" state by hand, and 9001 is inserted so that the
        // reload caused by the tap can be seen.
        StaticVars.nuevasOts = 1;
        badge.setText("1");
        badge.setVisibility(View.VISIBLE);
        notice("9001", "CURSO", "jgarcia", "alopez", "AVERÍA");

        // The tap resets the counter to 0, hides the badge and reloads the list: 1001, 1002 and
        // 9001.
        badge.performClick();
        assertEquals(0, StaticVars.nuevasOts);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(3, count(list(main)));
    }

    @Test
    public void stateFiltersHideClosedIncidentsOwnReviewsAndOthersAssignments() {
        // Listed are 1001 (ASIGNADO to jgarcia), 1002 (CURSO), 1008 (under review but detected by
        // someone else) and 1011 (no category). Left out are 1003–1005 (finished, cancelled or
        // done), 1006 (a production incident), 1007 (his own review), 1009 (assigned to alopez)
        // and 1010 (in avisos_finalizados). That gives the 4 rows checked below.
        notice("1003", "FINALIZADO", "jgarcia", "alopez", "AVERÍA");
        notice("1004", "ANULADO", "jgarcia", "alopez", "AVERÍA");
        notice("1005", "REALIZADO", "jgarcia", "alopez", "AVERÍA");
        notice("1006", "CURSO", "jgarcia", "alopez", "INCIDENCIAS DE PRODUCCIÓN");
        notice("1007", "PENDIENTE DE REVISION", "jgarcia", "jgarcia", "AVERÍA");
        notice("1008", "PENDIENTE DE REVISION", "jgarcia", "alopez", "AVERÍA");
        notice("1009", "ASIGNADO", "alopez", "alopez", "AVERÍA");
        notice("1010", "CURSO", "jgarcia", "alopez", "AVERÍA");
        insert(db, "avisos_finalizados", "avi_codigo", "1010");
        // pushed by NotificationService without category, detector or responsable
        insert(db, "avisos", "avi_codigo", "1011", "avi_operario", "jgarcia", "avi_estado", "CURSO");

        ListView list = list(Tabs.open());
        assertEquals(4, count(list));
        for (String code : new String[]{"1001", "1002", "1008", "1011"}) {
            assertTrue(code, position(list, code) >= 0);
        }
    }

    @Test
    public void theMaintenanceManagerSeesOwnReviewsAndEveryNoticeType() {
        // A second sign-in as resmant with the ADMINISTRADOR role; the list then shows a single
        // row, the 1012 review that resmant both detected and owns.
        db = Tabs.signIn("resmant", "Marta Ruiz", "ADMINISTRADOR", "1", "1");
        insert(db, "avisos", "avi_codigo", "1012", "avi_operario", "resmant", "avi_responsable", "resmant",
                "avi_detector", "resmant", "avi_estado", "PENDIENTE DE REVISION", "avi_categoria", "AVERÍA");

        MainActivity main = Tabs.open();
        assertEquals(1, count(list(main)));
        for (int id : new int[]{R.id.btn_paro, R.id.btn_solucion_operario, R.id.btn_incidencia_produccion,
                R.id.btn_correctivo, R.id.btn_correctivo_urgente, R.id.btn_nfc_correctivo}) {
            // For this sign-in none of the six floating-menu buttons is GONE, including the stop
            // button that is hidden from the operator.
            assertNotEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void operatorChangeQueuesAStillListedNoticesNewValuesAndNoChangesNothing() {
        MainActivity main = Tabs.open();
        // Answering "No" leaves the responsable as it was and queues nothing.
        changeOperator(list(main), "1002", "resmant", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("jgarcia", column("1002", "avi_responsable"));
        assertNull(queued("cambioOperador"));

        changeOperator(list(main), "1002", "resmant", AlertDialog.BUTTON_POSITIVE);
        // CURSO stays listed (jgarcia is still its operario), so the queued fields are re-read from the list
        assertEquals(2, count(list(main)));
        // The queued entry holds the new responsable together with the notice's current state, as
        // read back from the reloaded list.
        assertEquals("resmant", queued("cambioOperador").get("avi_responsable"));
        assertEquals("CURSO", queued("cambioOperador").get("avi_estado"));
    }
}
