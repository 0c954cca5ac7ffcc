/*
 * Starts ForegroundNotificationService and then NotificationService against the stub backend. It
 * checks the foreground notification and its channel, and that the service keeps running and
 * announces jgarcia. A notice created on the server must then be stored as ASIGNADO, with one
 * notification and one refresh broadcast. tearDown closes the service's private socket by
 * reflection and stops the server.
 */
package com.dorlato.padesa.amposta.services;

import static com.dorlato.padesa.amposta.services.SensorServiceTest.await;
import static com.dorlato.padesa.amposta.services.SensorServiceTest.count;
import static com.dorlato.padesa.amposta.services.SensorServiceTest.notices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import io.socket.client.Socket;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private BackendServer server;
    /**
     * Kept so tearDown can reach the service's socket; it stays null if the start never completed.
     */
    private NotificationService service;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        StaticVars.operador = "jgarcia";
        StaticVars.usermailid = "jgarcia@padesa.test";
        StaticVars.pwd = "1234";
        // A static flag, reset so a value left by an earlier test does not carry over.
        SQLiteAdapter.isConnectedNotificationService = false;
    }

    @After
    public void tearDown() throws Exception {
        // mSocket is private, so it is read by reflection; closing it ends the connection the
        // service opened.
        Field socket = NotificationService.class.getDeclaredField("mSocket");
        socket.setAccessible(true);
        if (service != null && socket.get(service) != null) ((Socket) socket.get(service)).close();
        server.stop();
    }

    @Test
    public void startsInForegroundThroughTheHelperThenStoresEachNewNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous receiver can increment the count.
        int[] refreshes = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter("com.mastertool.backend.NotificationService.REQUEST_PROCESSED"));

        // The helper service is created first; the assertions below read its static instance for
        // the foreground notification.
        Robolectric.buildService(ForegroundNotificationService.class).create().startCommand(0, 1);
        service = Robolectric.buildService(NotificationService.class, new Intent(app, NotificationService.class)).create().startCommand(0, 1).get();
        assertEquals(11, shadowOf(ForegroundNotificationService.instance).getLastForegroundNotificationId());
        // from Android 8 a foreground notification must name an existing channel
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(
                shadowOf(ForegroundNotificationService.instance).getLastForegroundNotification().getChannelId()));
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Waits until the stub records jgarcia as announced before creating a notice, so the event
        // is not sent before the service is connected.
        await(() -> server.announced("jgarcia"));

        String code = server.createNotice(Map.of("avi_operario", "jgarcia", "avi_Averia", "Fuga de aceite")).get("avi_Codigo").getAsString();
        // Exactly one refresh is expected, and the stored row is checked only after it arrives.
        await(() -> refreshes[0] == 1);
        assertEquals(1, count("SELECT * FROM avisos WHERE avi_codigo=? AND avi_averia='Fuga de aceite' AND avi_estado='ASIGNADO'", code));
        // Equality with a one-element list means exactly one notification was posted, with this
        // text.
        assertEquals(List.of("Nuevo Aviso"), notices());
    }
}
