package com.dorlato.padesa.amposta.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorlato.padesa.amposta.activities.MainActivity;
import com.dorlato.padesa.amposta.activities.Splash;
import com.dorlato.padesa.amposta.services.GeoService;
import com.dorlato.padesa.amposta.services.GetInfoService;
import com.dorlato.padesa.amposta.services.SendInfoService;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import stubserver.BackendServer;

/** The start the tab tests share: a signed-in operator of stubs/data/backend.json, MainActivity as Splash opens it. */
final class Tabs {

    static void insert(SQLiteAdapter db, String table, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        db.sqLiteDatabase.insert(table, null, values);
    }

    /** The session row of a sign-in, plus the staff and contracts the first download leaves. */
    static SQLiteAdapter signIn(String user, String name, String role, String gps, String calidad) {
        SQLiteAdapter.offlineList.clear();
        StaticVars.info_cargada = ""; // as in a new process: an earlier test's offline start may have left null
        SQLiteAdapter db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToWrite();
        insert(db, "session", "userid", user, "username", name, "per_gps", gps, "per_usuario", role, "per_calidad", calidad, "empresa", "E1");
        insert(db, "personal", "per_codigo", "jgarcia", "per_nombre", "Juan García", "per_usuario", "OPERARIO");
        insert(db, "personal", "per_codigo", "alopez", "per_nombre", "Ana López", "per_usuario", "PRODUCCIÓN");
        insert(db, "personal", "per_codigo", "resmant", "per_nombre", "Marta Ruiz", "per_usuario", "ADMINISTRADOR");
        insert(db, "operarioscontratos", "opc_empresa", "E1", "opc_contrato", "C1", "opc_operario", "jgarcia");
        return db;
    }

    /** Splash finds the session and opens MainActivity; the platform binds GeoService for it. */
    static MainActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeoService.class),
                Robolectric.buildService(GeoService.class).create().get().onBind(null));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Runs the sync services that MainActivity started (GetInfoService, SendInfoService) as the platform would: one instance each. */
    static void runSyncServices() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            String name = service.getComponent().getClassName();
            Class<? extends Service> type = name.equals(GetInfoService.class.getName()) ? GetInfoService.class
                    : name.equals(SendInfoService.class.getName()) ? SendInfoService.class : null;
            if (type == null) continue;
            if (!running.containsKey(name)) running.put(name, Robolectric.buildService(type, service).create());
            running.get(name).withIntent(service).startCommand(0, 1);
        }
    }

    /** Ends GetInfoService's DDP connection, if a test started one. */
    static void stopSyncServices() {
        if (GetInfoService.mMeteor != null) GetInfoService.mMeteor.disconnect();
        GetInfoService.mMeteor = null;
    }

    /** The popup window shown last. */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving on (for SendInfoService's loop), until the condition holds or 30 s have passed. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        idle();
    }

    /** Runs steps while 127.0.0.1:8080 answers every request with 503, as a backend down for maintenance does; returns the backend started again. */
    static BackendServer whileUnavailable(BackendServer server, Callable<Void> steps) throws Exception {
        server.stop();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        down.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        try {
            steps.call();
        } finally {
            down.stop(0);
        }
        return BackendServer.start();
    }

    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The last queued upload of that kind, or null. */
    static HashMap<String, String> queued(String funcion) {
        HashMap<String, String> last = null;
        for (HashMap<String, String> map : SQLiteAdapter.offlineList) {
            if (funcion.equals(map.get("funcion"))) {
                last = map;
            }
        }
        return last;
    }
}
