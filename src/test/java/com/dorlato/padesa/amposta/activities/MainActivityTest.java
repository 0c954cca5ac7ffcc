/*
 * Robolectric tests for MainActivity, built on a database and static state shaped like a finished
 * login. setUp writes a session, a contract and two notices through the adapter's writable
 * database, copies the same user into StaticVars, grants fine location and makes bindService
 * return the binder of a real GeoService. open() runs the activity through its whole start-up and
 * then drains the main looper, so work it posts is done before the asserts. One test checks the
 * screen and the services it starts; the other follows the drawer into the documents screen, first
 * against a stub backend and then offline.
 */
package com.dorlato.padesa.amposta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.services.GeoService;
import com.dorlato.padesa.amposta.services.GetInfoService;
import com.dorlato.padesa.amposta.services.SendInfoService;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fills a ContentValues from alternating column and value arguments, stepping two at a time,
     * so "userid", "jgarcia" puts jgarcia into userid; an odd count makes pairs[i + 1] go past the
     * end. Every value is stored as a String, even flags such as per_gps.
     */
    private static void insert(SQLiteAdapter db, String table, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // Writes through the adapter's public database field, so it needs openToWrite to have run
        // first; insert's -1 result on failure is ignored.
        db.sqLiteDatabase.insert(table, null, values);
    }

    /**
     * Opened for writing in setUp and kept open, so tests can add rows before open() and query
     * tables after it.
     */
    private SQLiteAdapter db;

    /** What a login of jgarcia (OPERARIO, GPS on) and GetInfoService's download leave. */
    @Before
    public void setUp() {
        db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToWrite();
        insert(db, "session", "userid", "jgarcia", "username", "Juan García", "per_gps", "1", "per_usuario", "OPERARIO", "per_calidad", "0");
        insert(db, "operarioscontratos", "opc_empresa", "E1", "opc_contrato", "C1", "opc_operario", "jgarcia");
        // Notice 1001 has jgarcia as operator and responsible, while 1003 below belongs to alopez;
        // the first test expects one row in the corrective list from these two.
        insert(db, "avisos", "avi_codigo", "1001", "avi_operario", "jgarcia", "avi_responsable", "jgarcia", "avi_detector", "alopez",
                "avi_estado", "ASIGNADO", "avi_categoria", "AVERÍA", "avi_averia", "Rotura de correa", "avi_visto", "0");
        insert(db, "avisos", "avi_codigo", "1003", "avi_operario", "alopez", "avi_responsable", "alopez", "avi_detector", "alopez",
                "avi_estado", "ASIGNADO", "avi_categoria", "PARADA", "avi_visto", "0");
        // What Splash copies from that session row
        StaticVars.operador = "jgarcia";
        StaticVars.per_Nombre = "Juan García";
        StaticVars.per_gps = "1";
        StaticVars.per_usuario = "OPERARIO";
        StaticVars.per_calidad = "0";
        StaticVars.logged = true;

        // The platform hands a bound GeoService's binder to MainActivity
        Application app = RuntimeEnvironment.getApplication();
        // Grants the permission up front, so the activity finds location access already given.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric answers a bindService for GeoService by connecting with this binder, taken
        // from a GeoService created in the test; onBind gets a null Intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeoService.class),
                Robolectric.buildService(GeoService.class).create().get().onBind(null));
    }

    private MainActivity open() {
        // setup() drives create, start, resume and visibility; the idle then runs the tasks queued
        // on the main looper during those steps.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void opensWithTheCorrectiveListTheDrawerTheRoleTabsAndTheServices() {
        MainActivity main = open();

        // the migration added the tables it creates
        db.sqLiteDatabase.rawQuery("SELECT idlocal, per_usuario FROM avisos_finalizados", null).close();
        ListView list = main.findViewById(R.id.listViewCorrectivo);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Juan García", ((TextView) main.findViewById(R.id.txt_nameuser)).getText().toString());
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
        assertTrue(tabs.findItem(R.id.navigation_home).isVisible());
        assertTrue(tabs.findItem(R.id.navigation_dashboard).isVisible());
        // With per_usuario OPERARIO and per_calidad "0", the urgent-corrective tab is the one
        // hidden and the other three are shown.
        assertFalse(tabs.findItem(R.id.navigation_corr_urg).isVisible());
        assertTrue(tabs.findItem(R.id.navigation_paradas).isVisible());
        Set<String> started = new HashSet<>();
        // getNextStartedService removes each recorded start and returns null once none are left,
        // so the loop collects every service the activity started.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        // The set is the failure message, so a missing service shows which ones did start.
        assertTrue(started.toString(), started.contains(SendInfoService.class.getName()));
        assertTrue(started.toString(), started.contains(GetInfoService.class.getName()));
        assertTrue(started.toString(), started.contains(GeoService.class.getName()));
    }

    @Test
    public void drawerDocumentsListsTheServersDocumentsOnlineAndTheSavedOnesOffline() throws Exception {
        // saved by an earlier download; the server no longer has it
        insert(db, "documentos_maquinas", "doc_id_maquina", "M2", "doc_ruta", "https://docs.papelera.test/M2/viejo.pdf", "doc_nombre", "Manual antiguo", "doc_tipo", "pdf");
        MainActivity main = open();
        // The drawer's documents row only starts AyudaMaquinasDocsActivity; the intent is kept so
        // both screens below get the same extras.
        main.findViewById(R.id.ll_docs).performClick();
        Intent docs = shadowOf(main).getNextStartedActivity();
        assertEquals(AyudaMaquinasDocsActivity.class.getName(), docs.getComponent().getClassName());
        BackendServer server = BackendServer.start();
        try {
            ListView list = Robolectric.buildActivity(AyudaMaquinasDocsActivity.class, docs).setup().get().findViewById(R.id.listViewDocs);
            // The list's adapter is set only once the download has come back to the main thread,
            // so this idles the looper every 20 ms until an adapter appears or 30 seconds pass.
            for (long end = System.currentTimeMillis() + 30_000; list.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Three documents come from the stub backend in this online run.
            assertEquals(3, list.getAdapter().getCount());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the stub server running
            // for later tests.
            server.stop();
        }

        SplashTest.goOffline();
        // Rebuilt from the same intent after going offline, the screen must fill its list from
        // saved rows, and it has an adapter as soon as setup returns.
        AyudaMaquinasDocsActivity saved = Robolectric.buildActivity(AyudaMaquinasDocsActivity.class, docs).setup().get();
        ListView list = saved.findViewById(R.id.listViewDocs);
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // A tap on the first document opens its stored URL as the data of the started activity.
        assertEquals("https://docs.papelera.test/M1/esquema_electrico.pdf", shadowOf(saved).getNextStartedActivity().getDataString());
    }
}
