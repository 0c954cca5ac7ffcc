package com.dorlato.padesa.amposta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.ListView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** The app's sync (GetInfoService down, SendInfoService up) against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private BackendServer server;
    private SQLiteAdapter db;
    private final Application app = RuntimeEnvironment.getApplication();

    /** jgarcia has signed in (the session row and what Splash copies from it); nothing downloaded yet. */
    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        db = new SQLiteAdapter(app);
        db.openToWrite();
        ContentValues session = new ContentValues();
        for (String[] kv : new String[][]{{"userid", "jgarcia"}, {"username", "Juan García"}, {"per_gps", "0"},
                {"per_usuario", "OPERARIO"}, {"per_calidad", "0"}, {"info_cargada", ""}}) {
            session.put(kv[0], kv[1]);
        }
        db.sqLiteDatabase.insert("session", null, session);
        StaticVars.operador = "jgarcia";
        StaticVars.per_Nombre = "Juan García";
        StaticVars.per_gps = "0";
        StaticVars.per_usuario = "OPERARIO";
        StaticVars.per_calidad = "0";
        StaticVars.info_cargada = "";
        StaticVars.logged = true;
        SQLiteAdapter.offlineList.clear();
        SQLiteAdapter.enviando = false;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeoService.class),
                Robolectric.buildService(GeoService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        if (GetInfoService.mMeteor != null) GetInfoService.mMeteor.disconnect();
        GetInfoService.mMeteor = null;
        server.stop();
    }

    /** MainActivity as after login, with the services it starts run by the platform. */
    private MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            String name = service.getComponent().getClassName();
            if (name.equals(GetInfoService.class.getName()) || name.equals(SendInfoService.class.getName())) {
                try {
                    Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return main;
    }

    private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long rows(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(db.sqLiteDatabase, table, where, args);
    }

    @Test
    public void firstDownloadFillsTheTablesAndTheListAndIsSavedForTheNextStart() throws Exception {
        MainActivity main = startApp();
        waitFor("the download", () -> "1".equals(StaticVars.info_cargada) && server.docs("dataoperadors").isEmpty()
                && rows("avisos", null) == 2 && rows("diario", null) == 1);

        assertEquals(1, rows("mano_de_obra_correctivo", "cod_correctivo='1002'"));
        assertEquals(1, rows("gastos_correctivo", "cod_correctivo='1002'"));
        assertEquals(2, rows("diamedi", "dim_diario='2001'"));
        assertEquals(3, rows("opedia", "opd_diario='2001'"));
        assertEquals(1, rows("session", "userid='jgarcia' AND info_cargada='1'"));
        assertEquals(2, ((ListView) main.findViewById(R.id.listViewCorrectivo)).getAdapter().getCount());
    }

    private String notifications() {
        StringBuilder all = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            all.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return all.toString();
    }

    private MainActivity downloaded() throws Exception {
        MainActivity main = startApp();
        waitFor("the download", () -> "1".equals(StaticVars.info_cargada) && server.docs("dataoperadors").isEmpty() && rows("avisos", null) == 2);
        return main;
    }

    @Test
    public void livePushesOfNewChangedAndReassignedNoticesUpdateTheTablesTheListAndAreAcknowledged() throws Exception {
        MainActivity main = downloaded();
        ListView list = main.findViewById(R.id.listViewCorrectivo);

        String code = server.createNotice(Map.of("avi_operario", "jgarcia", "avi_responsable", "jgarcia", "avi_Averia", "Fuga de aceite")).get("avi_Codigo").getAsString();
        waitFor("the new notice", () -> rows("avisos", "avi_codigo=? AND avi_averia='Fuga de aceite'", code) == 1);
        assertTrue(notifications(), notifications().contains("Nuevo Aviso N°: " + code));
        assertEquals(3, list.getAdapter().getCount());

        server.changeNotice(code, Map.of("AVI_ESTADO", "CURSO", "avi_Averia", "Fuga de aceite en la bomba"));
        waitFor("the changed notice", () -> rows("avisos", "avi_codigo=? AND avi_estado='CURSO'", code) == 1);
        assertTrue(notifications(), notifications().contains("Aviso: " + code + " En Curso"));

        server.reassignNotice("1001", "alopez");
        waitFor("the reassignment", () -> rows("avisos", "avi_codigo='1001'") == 0);
        assertTrue(notifications(), notifications().contains("Correctivo N°: 1001, Fue Asignado a Otro Operador"));
        assertEquals(2, list.getAdapter().getCount());
        waitFor("the acknowledgements", () -> server.docs("dispatchdatas").stream().noneMatch(d -> d.get("operador").getAsString().equals("jgarcia")));
    }
}
