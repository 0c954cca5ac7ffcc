/*
 * Runs the main screen against BackendServer, a local DDP stub, with a stored session, two notices
 * and one preventive order. Location permission is granted and GeoService is bound so the screen
 * finds it. The tests cover the reports tab and its two traceability lists, the drawer's user
 * name, refresh, location switch and sign-out, and the connection icon as the network drops and
 * returns. GetInfoService.mMeteor is a static DDP client shared across tests, so setUp clears it
 * and tearDown disconnects it. Server replies arrive on other threads, so waitFor keeps idling the
 * main looper until a condition holds or twenty seconds pass.
 */
package com.dorlato.padesa.amposta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoTrazabilidadFragment;
import com.dorlato.padesa.amposta.fragments.ListaCorrectivoTrazabilidadFragment2;
import com.dorlato.padesa.amposta.services.GeoService;
import com.dorlato.padesa.amposta.services.GetInfoService;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** The main screen's reports tab, drawer and connectivity, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    /**
     * A new stub server is started for each test and stopped in tearDown.
     */
    private BackendServer server;
    private Application app;
    private SQLiteAdapter db;
    /**
     * The same GeoService instance is returned to MainActivity's bind, so the location it records
     * lands in rastreo_operarios.
     */
    private GeoService geo;

    /**
     * Same column and value pairing as the shared insert helper, but written through this test's
     * adapter.
     */
    private void insert(String table, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        db.sqLiteDatabase.insert(table, null, values);
    }

    /** jgarcia signed in before (session row, his notices and order stored); Splash copied the session. */
    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        db = new SQLiteAdapter(app).openToWrite();
        // info_cargada "1" and the matching StaticVars value mean the work data counts as already
        // loaded when MainActivity opens.
        insert("session", "userid", "jgarcia", "username", "Juan García", "empresa", "E1", "per_gps", "1",
                "per_usuario", "OPERARIO", "per_calidad", "0", "per_nombre", "Juan García", "info_cargada", "1");
        // Both notices belong to the signed-in operator with avi_visto "0". Together with the
        // order they make the three local codes that refresh sends.
        insert("avisos", "avi_codigo", "1001", "avi_operario", "jgarcia", "avi_responsable", "jgarcia", "avi_detector", "alopez",
                "avi_estado", "ASIGNADO", "avi_categoria", "AVERÍA", "avi_visto", "0");
        insert("avisos", "avi_codigo", "1002", "avi_operario", "jgarcia", "avi_responsable", "jgarcia", "avi_detector", "alopez",
                "avi_estado", "CURSO", "avi_categoria", "AVERÍA", "avi_visto", "0");
        insert("diario", "dia_codigo", "2001", "dia_operario", "jgarcia", "dia_estado", "PENDIENTE", "dia_visto", "0");
        StaticVars.operador = "jgarcia";
        StaticVars.empresa = "E1";
        StaticVars.per_gps = "1";
        StaticVars.per_Nombre = "Juan García";
        StaticVars.per_usuario = "OPERARIO";
        StaticVars.per_calidad = "0";
        StaticVars.info_cargada = "1";
        StaticVars.logged = true;
        // The client is static, so one left from an earlier test would otherwise be reused.
        GetInfoService.mMeteor = null;
        // The platform's part: location allowed, GeoService bound
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        geo = Robolectric.buildService(GeoService.class).create().get();
        // Robolectric hands this binder to any bindService call for GeoService, standing in for
        // the platform's binding.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeoService.class), geo.onBind(null));
    }

    @After
    public void tearDown() {
        // mMeteor stays null in tests that never start GetInfoService.
        if (GetInfoService.mMeteor != null) {
            GetInfoService.mMeteor.disconnect();
        }
        server.stop();
    }

    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Idling runs the work MainActivity posted while starting, such as loading lists and
        // delivering the GeoService connection.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Takes the services MainActivity started so far and runs its GetInfoService: it connects to the DDP server. */
    private void runGetInfoService() throws Exception {
        Intent getInfo = null;
        // Drains every service started so far and keeps the last GetInfoService intent. If there
        // is none, getInfo stays null and the service is built without an intent.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent().getClassName().equals(GetInfoService.class.getName())) getInfo = service;
        }
        Robolectric.buildService(GetInfoService.class, getInfo).create().startCommand(0, 1);
        // Returns only once the DDP client has connected to the stub server.
        waitFor(() -> GetInfoService.mMeteor.isConnected());
    }

    /**
     * Idling every 20 ms lets callbacks posted from network threads reach the UI. The final assert
     * fails with "timed out" if the condition still does not hold after twenty seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private long count(String table) {
        // Counts through a newly opened adapter, so the count reflects what is in the database
        // file at that moment.
        return DatabaseUtils.queryNumEntries(new SQLiteAdapter(app).openToRead().sqLiteDatabase, table);
    }

    private static int rows(ListView list) {
        // A list whose adapter has not been set yet counts as empty, so waitFor can poll before
        // the data arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Identifies the connection icon by the resource its background drawable was created from.
     */
    private static int icon(MainActivity main) {
        return shadowOf(main.findViewById(R.id.img_ll_connect_disconnect).getBackground()).getCreatedFromResId();
    }

    private void moveTo(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // Feeds the fix to the shadow LocationManager, which passes it to every registered
        // listener. The looper is then idled so the listener runs before the test counts rows.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsTabListsBothTraceabilityListsFromTheServerFollowsTheServiceAndComesBack() throws Exception {
        MainActivity main = open();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Selecting the reports tab starts InformeTabActivity for a result instead of switching a
        // fragment.
        navigation.setSelectedItemId(R.id.navigation_notifications);
        ShadowActivity.IntentForResult informe = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InformeTabActivity.class.getName(), informe.intent.getComponent().getClassName());

        InformeTabActivity tabs = Robolectric.buildActivity(InformeTabActivity.class, informe.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView general = null, mantenimiento = null;
        // The two fragments have their own types, which tells the general list apart from the
        // maintenance list even though both use the same view id.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            ListView list = f.getView().findViewById(R.id.listViewCorrectivo);
            if (f instanceof ListaCorrectivoTrazabilidadFragment) general = list;
            if (f instanceof ListaCorrectivoTrazabilidadFragment2) mantenimiento = list;
        }
        final ListView g = general, m = mantenimiento;
        // every open notice, and those of the maintenance department
        waitFor(() -> rows(g) == 3 && rows(m) == 2);

        // GetInfoService hears notice 1001 was finished: the general list drops it
        GetInfoService service = Robolectric.buildService(GetInfoService.class).create().get();
        // A traceability document marks notice 1001 as FINALIZADO, and the general list drops it,
        // going from 3 to 2 rows.
        service.onDataAdded("trazabilidad", "t1", "{\"aviso\":\"1001\",\"operador\":\"jgarcia\",\"fecha\":\"10-12-2026\",\"detector\":\"alopez\","
                + "\"responsable\":\"jgarcia\",\"estado\":\"FINALIZADO\",\"categoria\":\"AVERÍA\",\"leido\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(general));

        tabs.onBackPressed();
        // Hands the tab screen's result back to MainActivity, which then selects the home tab
        // again.
        shadowOf(main).receiveResult(informe.intent, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_home, navigation.getSelectedItemId());
    }

    @Test
    public void drawerShowsTheUserAndRefreshSendsTheLocalCodesAndReloadsTheWork() throws Exception {
        MainActivity main = open();
        assertEquals("Juan García", ((TextView) main.findViewById(R.id.txt_nameuser)).getText().toString());

        main.findViewById(R.id.ll_refresh).performClick();
        // checkDocs knew every local code, so the server sends each record as an update
        waitFor(() -> server.docs("dataoperadors").size() == 3);
        for (JsonObject doc : server.docs("dataoperadors")) {
            assertEquals("update", doc.get("action").getAsString());
        }
        // The local notices and orders are removed before the server's answer is applied.
        assertEquals(0, count("avisos"));
        assertEquals(0, count("diario"));

        // the running GetInfoService takes the server's answer
        runGetInfoService();
        // Once GetInfoService is connected it applies the documents and the stub's queue empties,
        // which brings back two notices and one order.
        waitFor(() -> count("avisos") == 2 && count("diario") == 1 && server.docs("dataoperadors").isEmpty());
        ListView list = main.findViewById(R.id.listViewCorrectivo);
        waitFor(() -> rows(list) == 2);
    }

    @Test
    public void drawerLocationSwitchStopsAndRestartsRecording() throws Exception {
        MainActivity main = open();
        TextView btngeo = main.findViewById(R.id.btngeo);
        // The label offers to turn location off, so recording is on when the screen opens.
        assertEquals("Des. Localización", btngeo.getText().toString());
        moveTo(40.70, 0.57);
        // One fix while recording is on stores one tracking row.
        assertEquals(1, count("rastreo_operarios"));

        main.findViewById(R.id.ll_geo).performClick();
        assertEquals("Act. Localización", btngeo.getText().toString());
        // Switching off stops GeoService, and the next fix adds no row.
        assertEquals(GeoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        moveTo(40.71, 0.58);
        assertEquals(1, count("rastreo_operarios"));

        main.findViewById(R.id.ll_geo).performClick();
        assertEquals("Des. Localización", btngeo.getText().toString());
        moveTo(40.72, 0.59);
        // Switching back on resumes recording, and the third fix makes two rows.
        assertEquals(2, count("rastreo_operarios"));
    }

    @Test
    public void drawerLocationSwitchWorksBeforeTheServiceConnects() {
        // started, the binding's connection not yet delivered
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).create().start().get();
        main.findViewById(R.id.ll_geo).performClick();
        assertEquals("Act. Localización", ((TextView) main.findViewById(R.id.btngeo)).getText().toString());
    }

    @Test
    public void signOutDisconnectsStopsTheServicesDeletesTheDataAndOpensSplash() throws Exception {
        MainActivity main = open();
        runGetInfoService();

        main.findViewById(R.id.ll_signout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the sign-out dialog runs the whole sign-out. The idle lets its posted steps
        // finish before the checks.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Splash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(GetInfoService.mMeteor.isConnected());
        assertEquals(GetInfoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Set<String> actions = new HashSet<>();
        // Collects the services started during sign-out, including the GeoService intent whose
        // action asks it to stop.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            actions.add(service.getComponent().getShortClassName() + " " + service.getAction());
        }
        assertTrue(actions.toString(), actions.contains(".services.GeoService test.action.stop"));
        // The file check comes before count(), which opens the database again through a new
        // SQLiteAdapter.
        assertFalse(app.getDatabasePath("MantenimientoPadesaAmposta.sqlite").exists());
        assertEquals(0, count("session"));
        assertEquals(0, count("avisos"));
        // Sign-out also clears the operator code in StaticVars.
        assertEquals("", StaticVars.operador);
    }

    @Test
    public void drawerWithoutSessionOffersSignIn() {
        // Without a session row or an operator code, the drawer shows the sign-in text and hides
        // sign-out.
        db.sqLiteDatabase.delete("session", null, null);
        StaticVars.operador = "";
        StaticVars.logged = false;
        MainActivity main = open();

        TextView name = main.findViewById(R.id.txt_nameuser);
        assertEquals(main.getString(R.string.txt_signin), name.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.ll_signout).getVisibility());
        name.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkChangesShowTheStateReconnectAndStartTheServices() throws Exception {
        MainActivity main = open();
        runGetInfoService();
        // The icon switches to the connected drawable once the DDP client is up.
        waitFor(() -> icon(main) == R.drawable.icons8_connected_26);

        // the network goes: the icon follows, the DDP link is down
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, with the DDP link dropped by hand, is what the connectivity broadcast
        // reports as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        GetInfoService.mMeteor.disconnect();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.icons8_disconnected_26, icon(main));

        // a wired network comes back: the services are started and the DDP client reconnects
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> GetInfoService.mMeteor.isConnected() && icon(main) == R.drawable.icons8_connected_26);
        Set<String> started = new HashSet<>();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getShortClassName());
        }
        // Exactly these three services are expected, with nothing else started in between.
        assertEquals(Set.of(".services.GeoService", ".services.SendInfoService", ".services.GetInfoService"), started);
    }
}
