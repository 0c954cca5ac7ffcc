/*
 * Tests SensorService's socket link to the stub backend. The service must answer the server's ping
 * and store new notices. It must also add or remove preventive orders on reassignment and drop
 * notices that are validated or under another detector's review. Each event must be acknowledged
 * with its own id, an event missing a field must not stop later ones, and destroying the service
 * must release its socket and Volley threads. The static helpers await, count and notices are also
 * used by other service tests.
 */
package com.dorlato.padesa.amposta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkDispatcher;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import io.socket.emitter.Emitter;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

    private BackendServer server;

    /**
     * Polls every 20 ms, draining the main looper each round so main-thread callbacks run, and
     * fails with "timed out" after 20 s. A final idle runs work posted by the step that made the
     * condition true.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a new read handle on each call and returns the number of rows the query yields; args
     * fill the ? placeholders in order.
     */
    static int count(String sql, String... args) {
        SQLiteAdapter db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToRead();
        // try-with-resources closes the cursor after it is counted.
        try (Cursor c = db.sqLiteDatabase.rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    static List<String> notices() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        // String.valueOf turns a missing text into "null" instead of throwing.
        for (Notification n : shadowOf(nm).getAllNotifications()) texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // the signed-in operator, as LoginActivity leaves it
        StaticVars.operador = "jgarcia";
        StaticVars.usermailid = "jgarcia@padesa.test";
        StaticVars.pwd = "1234";
        StaticVars.logged = true;
        // a new process: no connection, no transfer under way
        SQLiteAdapter.isConnectedNotificationService = SQLiteAdapter.enviando = SQLiteAdapter.procesando = false;
    }

    @After
    public void tearDown() {
        // mSocket is static, so it is closed here or it would outlive the service into the next
        // test.
        if (SensorService.mSocket != null) SensorService.mSocket.close();
        server.stop();
    }

    @Test
    public void startedServiceAnswersPingAndAppliesNoticesAndReassignments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int[] refreshes = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter("com.mastertool.backend.NotificationService.REQUEST_PROCESSED"));

        Robolectric.buildService(SensorService.class, new Intent(app, SensorService.class)).create().startCommand(0, 1);
        // One pong from jgarcia shows the service connected and answered the server's ping.
        await(() -> server.pongs("jgarcia") == 1);

        String code = server.createNotice(Map.of("avi_operario", "jgarcia", "avi_Averia", "Fuga de aceite")).get("avi_Codigo").getAsString();
        // A new notice must be stored unseen, with avi_visto='0'.
        await(() -> count("SELECT * FROM avisos WHERE avi_codigo=? AND avi_averia='Fuga de aceite' AND avi_visto='0'", code) == 1);
        // Order 2002 reassigned to jgarcia is added to diario, and reassigned to alopez it is
        // removed, leaving diario empty. The notice reassigned to alopez then gives the fourth
        // notification.
        server.reassignNotice("2002", "jgarcia");
        await(() -> count("SELECT * FROM diario WHERE dia_codigo='2002' AND dia_operario='jgarcia'") == 1);
        server.reassignNotice("2002", "alopez");
        await(() -> count("SELECT * FROM diario") == 0);
        server.reassignNotice(code, "alopez");
        await(() -> notices().size() == 4);

        // Compared as a set, so the order in which notifications were posted does not matter.
        assertEquals(Set.of("Nuevo Aviso N°: " + code, "Nuevo Preventivo N°: 2002", "Preventivo N°: 2002, Fue Asignado a Otro Operador",
                "Correctivo N°: " + code + ", Fue Asignado a Otro Operador"), new HashSet<>(notices()));
        // One refresh broadcast per event, four in all.
        await(() -> refreshes[0] == 4);
        // each event is acknowledged to index.php, a reassignment with cambio_operario=1
        await(() -> server.table("notificaciones").stream().anyMatch(n -> n.get("function").getAsString().equals("notificacionesRecibidas")
                && n.get("nromodulo").getAsString().equals(code) && n.get("cambio_operario").getAsString().equals("1")));
    }

    /** A validated notice, or one sent for review to another detector, leaves the device; one this operator reviews stays. */
    @Test
    public void validatedOrReviewedElsewhereNoticesLeaveTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(SensorService.class, new Intent(app, SensorService.class)).create().startCommand(0, 1);
        await(() -> server.pongs("jgarcia") == 1);
        String[] codes = new String[3];
        for (int i = 0; i < 3; i++) {
            // Notices 0 and 1 have alopez as detector and notice 2 has jgarcia; each is awaited so
            // they arrive one at a time.
            String code = codes[i] = server.createNotice(Map.of("avi_operario", "jgarcia", "avi_detector", i == 2 ? "jgarcia" : "alopez")).get("avi_Codigo").getAsString();
            await(() -> count("SELECT * FROM avisos WHERE avi_codigo=?", code) == 1);
        }
        // Notice 0 is validated and notices 1 and 2 are sent for review. Only notice 2, whose
        // detector is jgarcia, stays. So one reviewed row and one row in total show that the other
        // two were deleted.
        server.changeNotice(codes[0], Map.of("AVI_ESTADO", "VALIDADO"));
        server.changeNotice(codes[1], Map.of("AVI_ESTADO", "PENDIENTE DE REVISION"));
        server.changeNotice(codes[2], Map.of("AVI_ESTADO", "PENDIENTE DE REVISION"));
        await(() -> count("SELECT * FROM avisos WHERE avi_estado='PENDIENTE DE REVISION'") == 1);

        assertEquals(1, count("SELECT * FROM avisos"));
        assertEquals(1, count("SELECT * FROM avisos WHERE avi_codigo=?", codes[2]));
        // The validated notice also raises its own notification.
        assertTrue(notices().contains("Correctivo N°: " + codes[0] + " Validado"));
    }

    /** Events that lack a field or come close together are each handled alone; the service's socket and request threads end with it. */
    @Test
    public void eachEventIsHandledAloneAndTheSocketEndsWithTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counts live Volley dispatcher threads before the service starts, so the end can check
        // that it released its own.
        long threads = volleyThreads();
        ServiceController<SensorService> controller = Robolectric.buildService(SensorService.class, new Intent(app, SensorService.class)).create().startCommand(0, 1);
        await(() -> server.pongs("jgarcia") == 1);
        // onNewNotification is private, so it is read by reflection and events are fed straight
        // into the listener, bypassing the server.
        Field listener = SensorService.class.getDeclaredField("onNewNotification");
        listener.setAccessible(true);
        Emitter.Listener onNew = (Emitter.Listener) listener.get(controller.get());
        String code = null;
        // an update of a stored notice without its detector, then one without its responsable: the next notice still arrives
        for (String missing : new String[]{"", "avi_detector", "avi_responsable"}) {
            if (code != null) onNew.call(event("x", code, "EN CURSO", missing));
            String next = code = server.createNotice(Map.of("avi_operario", "jgarcia")).get("avi_Codigo").getAsString();
            await(() -> acks(next).size() == 1);
        }
        // Three notices are stored, one per round.
        assertEquals(3, count("SELECT * FROM avisos"));
        // two events in a row: each acknowledgement carries its own event's id
        onNew.call(event("n1", "V1", "VALIDADO", ""));
        onNew.call(event("n2", "V2", "VALIDADO", ""));
        await(() -> acks("V1").size() + acks("V2").size() == 2);
        assertEquals(List.of("n1", "n2"), List.of(acks("V1").get(0), acks("V2").get(0)));
        // While running, the service may add at most 4 live dispatcher threads.
        assertTrue(volleyThreads() - threads <= 4);
        // Destroying must close the socket, so the server no longer counts jgarcia as announced.
        // It must also end the dispatcher threads, bringing the count back to the one taken at the
        // start.
        controller.destroy();
        await(() -> !server.announced("jgarcia") && volleyThreads() == threads);
    }

    /**
     * Builds an avisos update event with the given id, code and state. Its old values name jgarcia
     * as responsable, operario and detector, minus the field named by missing.
     */
    private static JSONObject event(String id, String code, String state, String missing) throws JSONException {
        JSONObject olds = new JSONObject(Map.of("avi_Codigo", code, "AVI_ESTADO", state, "avi_responsable", "jgarcia", "avi_operario", "jgarcia", "avi_FechaR", "", "avi_detector", "jgarcia"));
        olds.remove(missing);
        return new JSONObject().put("action", "update").put("tabla", "avisos").put("idNotificacion", id).put("fields_values_olds", olds);
    }

    /** The idNotificacion of each acknowledgement the server got for a notice. */
    private List<String> acks(String code) {
        return server.table("notificaciones").stream().filter(n -> n.get("function").getAsString().equals("notificacionesRecibidas")
                && n.get("nromodulo").getAsString().equals(code)).map(n -> n.get("idNotificacion").getAsString()).collect(Collectors.toList());
    }

    private static long volleyThreads() {
        // NetworkDispatcher is a Thread subclass, so live dispatchers are found among all JVM
        // threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }
}
