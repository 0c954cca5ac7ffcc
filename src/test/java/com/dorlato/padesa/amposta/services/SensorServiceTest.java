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

import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

    private BackendServer server;

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int count(String sql, String... args) {
        SQLiteAdapter db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToRead();
        try (Cursor c = db.sqLiteDatabase.rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    static List<String> notices() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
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
        await(() -> server.pongs("jgarcia") == 1);

        String code = server.createNotice(Map.of("avi_operario", "jgarcia", "avi_Averia", "Fuga de aceite")).get("avi_Codigo").getAsString();
        await(() -> count("SELECT * FROM avisos WHERE avi_codigo=? AND avi_averia='Fuga de aceite' AND avi_visto='0'", code) == 1);
        server.reassignNotice("2002", "jgarcia");
        await(() -> count("SELECT * FROM diario WHERE dia_codigo='2002' AND dia_operario='jgarcia'") == 1);
        server.reassignNotice("2002", "alopez");
        await(() -> count("SELECT * FROM diario") == 0);
        server.reassignNotice(code, "alopez");
        await(() -> notices().size() == 4);

        assertEquals(Set.of("Nuevo Aviso N°: " + code, "Nuevo Preventivo N°: 2002", "Preventivo N°: 2002, Fue Asignado a Otro Operador",
                "Correctivo N°: " + code + ", Fue Asignado a Otro Operador"), new HashSet<>(notices()));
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
            String code = codes[i] = server.createNotice(Map.of("avi_operario", "jgarcia", "avi_detector", i == 2 ? "jgarcia" : "alopez")).get("avi_Codigo").getAsString();
            await(() -> count("SELECT * FROM avisos WHERE avi_codigo=?", code) == 1);
        }
        server.changeNotice(codes[0], Map.of("AVI_ESTADO", "VALIDADO"));
        server.changeNotice(codes[1], Map.of("AVI_ESTADO", "PENDIENTE DE REVISION"));
        server.changeNotice(codes[2], Map.of("AVI_ESTADO", "PENDIENTE DE REVISION"));
        await(() -> count("SELECT * FROM avisos WHERE avi_estado='PENDIENTE DE REVISION'") == 1);

        assertEquals(1, count("SELECT * FROM avisos"));
        assertEquals(1, count("SELECT * FROM avisos WHERE avi_codigo=?", codes[2]));
        assertTrue(notices().contains("Correctivo N°: " + codes[0] + " Validado"));
    }
}
