/*
 * Checks what a device boot does with a session saved by an earlier sign-in. The boot broadcast
 * must start exactly SendInfoService, GetInfoService and CheckConnectionService. GetInfoService
 * must load the saved operator and download that operator's notices from the stub backend.
 * CheckConnectionService must start the sync services again when connectivity changes. setUp
 * writes the session row and resets StaticVars as a new process would have them.
 */
package com.dorlato.padesa.amposta.services;

import static com.dorlato.padesa.amposta.services.SensorServiceTest.await;
import static com.dorlato.padesa.amposta.services.SensorServiceTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BootReceiversTest {

    /**
     * A fresh stub backend for each test, started in setUp and stopped in tearDown.
     */
    private BackendServer server;

    /** Who the app has started since the last call, by class name -> the last intent. */
    private static Map<String, Intent> started(Application app) {
        // Drains Robolectric's queue of started services, so a second call sees only services
        // started after the first. If a service was started twice, the map keeps its last intent.
        Map<String, Intent> started = new HashMap<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.put(i.getComponent().getShortClassName(), i);
        return started;
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // what a sign-in of jgarcia saved; after the boot the process is new, so nothing is loaded
        SQLiteAdapter db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToWrite();
        ContentValues session = new ContentValues();
        // Each pair is a column and its value, put into one ContentValues that becomes the saved
        // session row.
        for (String[] kv : new String[][]{{"userid", "jgarcia"}, {"username", "Juan García"}, {"empresa", "E1"}, {"usermailid", "jgarcia@padesa.test"},
                {"pwd", "1234"}, {"per_gps", "1"}, {"per_usuario", "OPERARIO"}, {"per_calidad", "0"}}) session.put(kv[0], kv[1]);
        db.sqLiteDatabase.insert("session", null, session);
        // With these cleared, StaticVars.operador can only become jgarcia by reading the session
        // row, which the test checks later.
        StaticVars.operador = "";
        StaticVars.logged = false;
        StaticVars.info_cargada = "";
    }

    @After
    public void tearDown() {
        // mMeteor is static, so it outlives the service object; it is disconnected here so it does
        // not stay connected into the next test.
        if (GetInfoService.mMeteor != null) GetInfoService.mMeteor.disconnect();
        server.stop();
    }

    @Test
    public void bootStartsTheSyncWithTheSavedSessionAndTheConnectionWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Drains the main looper so the boot receiver runs before the queue of started services is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Intent> started = started(app);
        // Comparing sets fails on any missing or extra service, so exactly these three must start.
        assertEquals(Set.of(".services.SendInfoService", ".services.GetInfoService", ".services.CheckConnectionService"), started.keySet());

        // GetInfoService, started by the system, loads the signed-in operator and downloads that operator's notices
        Robolectric.buildService(GetInfoService.class, started.get(".services.GetInfoService")).create().startCommand(0, 1);
        // Waits up to 20 s until two avisos rows for jgarcia exist; only then is
        // StaticVars.operador checked.
        await(() -> count("SELECT * FROM avisos WHERE avi_operario='jgarcia'") == 2);
        assertEquals("jgarcia", StaticVars.operador);

        // CheckConnectionService watches the network: a change starts the sync services again
        Robolectric.buildService(CheckConnectionService.class, started.get(".services.CheckConnectionService")).create().startCommand(0, 1);
        // started(app) already drained the earlier starts, so after this broadcast containsAll
        // shows that new starts happened.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started(app).keySet().containsAll(Set.of(".services.SendInfoService", ".services.GetInfoService")));
    }
}
