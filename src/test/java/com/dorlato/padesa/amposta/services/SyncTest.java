/*
 * Robolectric tests that run the app's sync against a stub backend started fresh for each test,
 * checking local tables, list adapters, notifications and the server's collections. setUp writes a
 * signed-in session row and mirrors it into the static fields of StaticVars, and resets the static
 * upload queue and sending flag, since static state outlives a test. startApp builds MainActivity
 * and runs by hand the sync services it started. Tests then either queue upload entries in
 * SQLiteAdapter.offlineList or make the server push changes, and poll with waitFor until the
 * expected effect shows. tearDown disconnects and clears the static GetInfoService.mMeteor
 * connection so the next test opens its own.
 */
package com.dorlato.padesa.amposta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlato.padesa.amposta.activities.AgregarCorrectivoActivity;
import com.dorlato.padesa.amposta.activities.DetalleCorrectivoActivity;
import com.dorlato.padesa.amposta.activities.DetallePreventivoActivity;
import com.dorlato.padesa.amposta.activities.ManoDeObraActivity;
import com.dorlato.padesa.amposta.activities.ManoDeObraActivityTest;
import com.dorlato.padesa.amposta.models.Avisos;
import com.dorlato.padesa.amposta.models.ManoDeObraCorrectivo;
import com.dorlato.padesa.amposta.activities.OperacionesActivity;
import com.dorlato.padesa.amposta.activities.OperacionesActivityTest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;

import stubserver.BackendServer;

/** The app's sync (GetInfoService down, SendInfoService up) against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Stub backend, started in setUp and stopped in tearDown. Tests both drive it (creating,
     * changing and reassigning notices, publishing documents) and read its tables and collections
     * back.
     */
    private BackendServer server;
    /**
     * Opened for writing in setUp. Tests seed rows through its sqLiteDatabase and read back,
     * through it, the rows the app's code writes.
     */
    private SQLiteAdapter db;
    private final Application app = RuntimeEnvironment.getApplication();

    /** jgarcia has signed in (the session row and what Splash copies from it); nothing downloaded yet. */
    @Before
    public void setUp() throws Exception {
        // Started first so the services launched later in the test have a server to connect to.
        server = BackendServer.start();
        db = new SQLiteAdapter(app);
        db.openToWrite();
        // An empty info_cargada is what later tests wait to see become "1" once the download ends.
        ContentValues session = new ContentValues();
        for (String[] kv : new String[][]{{"userid", "jgarcia"}, {"username", "Juan García"}, {"per_gps", "0"},
                {"per_usuario", "OPERARIO"}, {"per_calidad", "0"}, {"info_cargada", ""}}) {
            session.put(kv[0], kv[1]);
        }
        // Inserted straight into the table, so the later "next start" step in the first test can
        // read this session row back with info_cargada updated.
        db.sqLiteDatabase.insert("session", null, session);
        StaticVars.operador = "jgarcia";
        StaticVars.per_Nombre = "Juan García";
        StaticVars.per_gps = "0";
        StaticVars.per_usuario = "OPERARIO";
        StaticVars.per_calidad = "0";
        StaticVars.info_cargada = "";
        StaticVars.logged = true;
        // The queue and the flag are static, so entries or a raised flag left by an earlier test
        // would leak into this one without these resets.
        SQLiteAdapter.offlineList.clear();
        SQLiteAdapter.enviando = false;
        // Any bindService the app makes for GeoService receives the binder of a GeoService built
        // and created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeoService.class),
                Robolectric.buildService(GeoService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        // The connection is a static field; disconnecting and nulling it keeps the next test's
        // GetInfoService from reusing this test's socket to a server that is stopped next.
        if (GetInfoService.mMeteor != null) GetInfoService.mMeteor.disconnect();
        GetInfoService.mMeteor = null;
        server.stop();
    }

    /** MainActivity as after login, with the services it starts run by the platform. */
    private MainActivity startApp() {
        // setup() takes the activity through create, start and resume, so the services it starts
        // are already queued in the shadow application.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the shadow's started-service queue until it returns null, because Robolectric
        // records started services but does not run them; any other service taken from the queue
        // is skipped.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            String name = service.getComponent().getClassName();
            if (name.equals(GetInfoService.class.getName()) || name.equals(SendInfoService.class.getName())) {
                try {
                    // The class is loaded from the recorded component name and built with the
                    // recorded intent, so any extras reach the service; startCommand(0, 1) passes
                    // flags 0 and start id 1.
                    Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    // Not expected here, since the name has just been matched against loaded
                    // classes; wrapped so the test fails instead of declaring the checked
                    // exception.
                    throw new AssertionError(e);
                }
            }
        }
        return main;
    }

    /**
     * Polls the condition against a 20 000 ms wall-clock deadline. Each round advances the main
     * looper by 50 ms of virtual time and sleeps 20 ms of real time so server replies on other
     * threads can arrive. On timeout the failure message shows the upload queue and the server's
     * remotesIDs collection.
     */
    private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + ": queue " + SQLiteAdapter.offlineList + ", remotesIDs " + server.docs("remotesIDs"),
                    System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the clock moves on for SendInfoService's loop
            Thread.sleep(20);
        }
        // One last idle runs whatever was posted alongside the change that made the condition
        // true, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Row count through DatabaseUtils.queryNumEntries; a null where counts every row, and ?
     * placeholders take args in order.
     */
    private long rows(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(db.sqLiteDatabase, table, where, args);
    }

    @Test
    public void firstDownloadFillsTheTablesAndTheListAndIsSavedForTheNextStart() throws Exception {
        MainActivity main = startApp();
        // The download counts as done once info_cargada is "1" and the server's dataoperadors
        // collection is empty; the counts of 2 notices and 1 order are those the stub serves for
        // jgarcia.
        waitFor("the download", () -> "1".equals(StaticVars.info_cargada) && server.docs("dataoperadors").isEmpty()
                && rows("avisos", null) == 2 && rows("diario", null) == 1);

        assertEquals(1, rows("mano_de_obra_correctivo", "cod_correctivo='1002'"));
        assertEquals(1, rows("gastos_correctivo", "cod_correctivo='1002'"));
        assertEquals(2, rows("diamedi", "dim_diario='2001'"));
        assertEquals(3, rows("opedia", "opd_diario='2001'"));
        assertEquals(1, rows("session", "userid='jgarcia' AND info_cargada='1'"));
        // Both downloaded notices appear in the corrective list.
        assertEquals(2, ((ListView) main.findViewById(R.id.listViewCorrectivo)).getAdapter().getCount());

        // the next start (as after boot, reading the session back) does not download again
        GetInfoService.mMeteor.disconnect();
        db.sqLiteDatabase.delete("avisos", null, null);
        StaticVars.operador = "";
        StaticVars.info_cargada = "";
        Robolectric.buildService(GetInfoService.class).create().startCommand(0, 1);
        waitFor("the connection", () -> GetInfoService.mMeteor.isConnected());
        // A fixed wait, since the expected result is that nothing happens: with the session
        // already marked loaded, avisos stays empty.
        settle(1500);
        assertEquals(0, rows("avisos", null));
    }

    /**
     * Joins the EXTRA_TEXT of every posted notification, one per line, so callers can assert on
     * substrings and print them all on failure.
     */
    private String notifications() {
        StringBuilder all = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            all.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return all.toString();
    }

    /**
     * Like startApp, but waits for the end of the first download without checking table counts.
     */
    private MainActivity downloaded() throws Exception {
        MainActivity main = startApp();
        waitFor("the download", () -> "1".equals(StaticVars.info_cargada) && server.docs("dataoperadors").isEmpty());
        return main;
    }

    @Test
    public void livePushesOfNewChangedAndReassignedNoticesUpdateTheTablesTheListAndAreAcknowledged() throws Exception {
        MainActivity main = downloaded();
        ListView list = main.findViewById(R.id.listViewCorrectivo);

        // createNotice returns the server's new document; its generated avi_Codigo is the key for
        // later checks.
        String code = server.createNotice(Map.of("avi_operario", "jgarcia", "avi_responsable", "jgarcia", "avi_Averia", "Fuga de aceite")).get("avi_Codigo").getAsString();
        waitFor("the new notice", () -> rows("avisos", "avi_codigo=? AND avi_averia='Fuga de aceite'", code) == 1);
        // Passing notifications() as the message prints every notification text if the assertion
        // fails.
        assertTrue(notifications(), notifications().contains("Nuevo Aviso N°: " + code));
        // 3 = the 2 downloaded notices plus the pushed one.
        assertEquals(3, list.getAdapter().getCount());

        server.changeNotice(code, Map.of("AVI_ESTADO", "CURSO", "avi_Averia", "Fuga de aceite en la bomba"));
        waitFor("the changed notice", () -> rows("avisos", "avi_codigo=? AND avi_estado='CURSO'", code) == 1);
        assertTrue(notifications(), notifications().contains("Aviso: " + code + " En Curso"));

        // Moving 1001 to alopez must delete it locally and drop the list back to 2.
        server.reassignNotice("1001", "alopez");
        waitFor("the reassignment", () -> rows("avisos", "avi_codigo='1001'") == 0);
        assertTrue(notifications(), notifications().contains("Correctivo N°: 1001, Fue Asignado a Otro Operador"));
        assertEquals(2, list.getAdapter().getCount());
        // Acknowledged once no dispatchdatas document addressed to jgarcia remains on the server.
        waitFor("the acknowledgements", () -> server.docs("dispatchdatas").stream().noneMatch(d -> d.get("operador").getAsString().equals("jgarcia")));
    }

    /** An upload queue entry as the screens add it. */
    private static HashMap<String, String> queue(String... kv) {
        HashMap<String, String> entry = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) entry.put(kv[i], kv[i + 1]);
        SQLiteAdapter.offlineList.add(entry);
        return entry;
    }

    /**
     * The where text is pasted into the SQL as is, so callers give quoted literals; stringForQuery
     * returns the first row's _id.
     */
    private String id(String table, String where) {
        return DatabaseUtils.stringForQuery(db.sqLiteDatabase, "SELECT _id FROM " + table + " WHERE " + where, null);
    }

    /**
     * First server row whose key field equals value, or null when none matches.
     */
    private JsonObject remote(String table, String key, String value) {
        return server.table(table).stream().filter(r -> r.get(key).getAsString().equals(value)).findFirst().orElse(null);
    }

    @Test
    public void changedRowsAreUploadedStoredAndMarkedSent() throws Exception {
        downloaded();
        String aviso = id("avisos", "avi_codigo='1002'"), diario = id("diario", "dia_codigo='2001'");
        // Marks the notice as locally modified; the assertion below that modificado is '' shows
        // the upload reply cleared it.
        db.sqLiteDatabase.execSQL("UPDATE avisos SET modificado='1', avi_estado='PENDIENTE DE REVISION' WHERE _id=" + aviso);
        // Entries mix several funcion kinds in one queue, each keyed by its local idlocal so the
        // reply can mark that row as sent.
        queue("funcion", "avisoseditar", "idlocal", aviso, "avi_codigo", "1002", "avi_observaciones", "Bomba cambiada",
                "avi_estado", "PENDIENTE DE REVISION", "avi_responsable", "jgarcia", "avi_detector", "jgarcia", "operador", "jgarcia");
        queue("funcion", "estado_aviso", "idlocal", aviso, "Codigo", "1002", "estado", "PENDIENTE DE REVISION", "fecha", "2026-12-17 09:00:00");
        queue("funcion", "mano_de_obra_correctivo", "idlocal", "1", "usuario", "jgarcia", "fecha", "17-12-2026", "desde", "08:00",
                "hasta", "09:30", "cod_correctivo", "1002", "operador", "jgarcia");
        queue("funcion", "gastos_preventivo", "idlocal", "1", "material", "Filtro", "precio", "12", "unidades", "2",
                "cod_preventivo", "2001", "operador", "jgarcia");
        queue("funcion", "equipos_preventivo", "idlocal", "1", "equipo", "M1", "nequipo", "Prensa", "cod_preventivo", "2001",
                "operador", "jgarcia", "revisado", "true", "comentarios", "");
        // Uses a real local opedia _id, so the reply matches an existing row.
        queue("funcion", "opedia", "idlocal", id("opedia", "opd_diario='2001' LIMIT 1"), "opd_diario", "2001", "opd_codmaquina", "M1",
                "opd_operacion", "OP1", "opd_resultado", "", "comentarios", "Engrasado", "opd_resultadon", "1", "operador", "jgarcia");
        queue("funcion", "observaciones_diario", "idlocal", diario, "dia_codigo", "2001", "dia_observaciones", "Todo en orden");
        queue("funcion", "estado_diario", "idlocal", diario, "Codigo", "2001", "estado", "REALIZADO", "fecha", "2026-12-17 10:00:00");
        queue("funcion", "cambioOperador", "idlocal", id("avisos", "avi_codigo='1001'"), "avi_codigo", "1001", "operadorOld", "jgarcia",
                "operador", "alopez", "avi_estado", "ASIGNADO");

        // Done when the local queue is empty and the server holds no remotesIDs documents.
        waitFor("the acknowledgements", () -> SQLiteAdapter.offlineList.isEmpty() && server.docs("remotesIDs").isEmpty());
        // On the server the notice's observations land in avi_Reparado, and the status in
        // AVI_ESTADO.
        assertEquals("Bomba cambiada|PENDIENTE DE REVISION", remote("avisos", "avi_Codigo", "1002").get("avi_Reparado").getAsString()
                + "|" + remote("avisos", "avi_Codigo", "1002").get("AVI_ESTADO").getAsString());
        assertEquals(1, rows("avisos", "_id=? AND modificado=''", aviso));
        // The cambioOperador entry moves 1001 to alopez on the server and removes it locally.
        assertEquals("alopez", remote("avisos", "avi_Codigo", "1001").get("avi_operario").getAsString());
        assertEquals(0, rows("avisos", "avi_codigo='1001'"));
        // Five conceptos lines carry par_usuario jgarcia after these uploads.
        assertEquals(5, server.table("conceptos").stream().filter(c -> c.get("par_usuario").getAsString().equals("jgarcia")).count());
        assertEquals("Todo en orden|REALIZADO", remote("diario", "dia_Codigo", "2001").get("dia_Observaciones").getAsString()
                + "|" + remote("diario", "dia_Codigo", "2001").get("DIA_ESTADO").getAsString());
    }

    /** Runs the main looper for a while (the clock too), for replies that change nothing visible. */
    private void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Three bytes are enough, because tests check only that the file reaches the server's upload
     * directory under its name.
     */
    private String photo(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f.getPath();
    }

    @Test
    public void filesAndSignaturesAreUploadedAsMultipartAndMarkedSentFromTheReply() throws Exception {
        downloaded();
        queue("funcion", "archivo_correctivo", "idlocal", "1", "archivo", "fuga.jpg", "src", photo("fuga.jpg"), "cod_correctivo", "1002", "operador", "jgarcia");
        queue("funcion", "archivo_preventivo", "idlocal", "1", "archivo", "prensa.jpg", "src", photo("prensa.jpg"), "cod_preventivo", "2001", "operador", "jgarcia");
        queue("funcion", "firmas_preventivo", "idlocal", "2", "archivo", "firma_cliente.png", "src", photo("firma_cliente.png"), "cod_preventivo", "2001", "operador", "jgarcia");
        queue("funcion", "firmas_correctivo", "idlocal", "2", "archivo", "firma_tecnico.png", "src", photo("firma_tecnico.png"), "cod_correctivo", "1002", "operador", "jgarcia");
        // archivo_equipos also carries the order in "preventivo", besides the machine code.
        queue("funcion", "archivo_equipos", "idlocal", "3", "archivo", "bobinadora.jpg", "src", photo("bobinadora.jpg"), "cod_equipo", "M1", "operador", "jgarcia", "preventivo", "2001");

        // Waits only for the queue to drain; the reply to each multipart upload takes its entry
        // off.
        waitFor("the uploads", () -> SQLiteAdapter.offlineList.isEmpty());
        for (String name : new String[]{"fuga.jpg", "prensa.jpg", "firma_cliente.png", "firma_tecnico.png", "bobinadora.jpg"}) {
            assertTrue(name, Files.exists(server.uploadDir.resolve(name)));
        }
        // A corrective signature is stored with esFirma and esAviso both true and cod set to the
        // notice, 1002.
        assertEquals("true|true|1002", remote("archivos", "archivo", "firma_tecnico.png").get("esFirma").getAsString() + "|"
                + remote("archivos", "archivo", "firma_tecnico.png").get("esAviso").getAsString() + "|" + remote("archivos", "archivo", "firma_tecnico.png").get("cod").getAsString());
    }

    @Test
    public void aDeletedFileGoesThroughTheBorradoMethod() throws Exception {
        downloaded();
        // A deletion is queued by file type and name, with order 2001 and an empty notice field.
        queue("funcion", "borrado", "tipo", "archivo_preventivo", "nombre_archivo", "esquema_bobinadora.pdf", "par_Diario", "2001", "par_Aviso", "", "id", "7");

        waitFor("the deletion", () -> SQLiteAdapter.offlineList.isEmpty());
        // Removed from the server's archivos, so the lookup finds nothing.
        assertEquals(null, remote("archivos", "archivo", "esquema_bobinadora.pdf"));
    }

    @Test
    public void nfcControlsArePostedWithTheirOwnValuesAndOnlyTakenRowsAreMarkedSent() throws Exception {
        downloaded();
        // Two pending control rows, identical except that the second has an empty NFC code.
        for (String nfc : new String[]{"NFC-M1", ""}) {
            ContentValues row = new ContentValues();
            for (String[] kv : new String[][]{{"fecha", "2026-12-17 09:00:00"}, {"posicion_gps", "40.7,0.58"}, {"nro_preventivo", "2001"},
                    {"nro_correctivo", ""}, {"codigo_nfc", nfc}, {"suceso", "VALIDAR MAQUINA"}, {"motivo", "M1"}, {"codigo_tecnico", "jgarcia"},
                    {"imei", "35"}, {"lat", "40.7"}, {"lon", "0.58"}, {"taguid", "04AB"}, {"modificado", "1"}}) {
                row.put(kv[0], kv[1]);
            }
            db.sqLiteDatabase.insert("control_mantenimiento", null, row);
        }

        // The row with an NFC code is sent and flipped from modificado '1' to '0'.
        waitFor("the taken row", () -> rows("control_mantenimiento", "codigo_nfc='NFC-M1' AND modificado='0'") == 1);
        // Extra time so that, had the empty-code row been sent, its flag would have changed by the
        // check at the end.
        settle(1000);
        JsonObject taken = remote("control_mantenimiento", "codigo_nfc", "NFC-M1");
        // The server keeps the row's own suceso and position, and stores taguid as NFCtagId.
        assertEquals("VALIDAR MAQUINA|40.7,0.58|04AB", taken.get("suceso").getAsString() + "|" + taken.get("posicion_gps").getAsString() + "|" + taken.get("NFCtagId").getAsString());
        assertEquals(1, rows("control_mantenimiento", "codigo_nfc='' AND modificado='1'"));
    }

    @Test
    public void machinesQualityUrgentStopAlertsAndReadReceiptsAreStoredOrNotifiedAndRemoved() throws Exception {
        // Switched to a quality worker before the download, so the services start with alopez's
        // session and its quality rights.
        db.sqLiteDatabase.execSQL("UPDATE session SET userid='alopez', per_calidad='1'");
        StaticVars.operador = "alopez";
        StaticVars.per_calidad = "1";
        downloaded();
        server.publish("maquinas", Map.of("maq_Maquina", "PRE-04", "maq_Serie", "SN-4", "maq_Empresa", "E1", "maq_Edificio", "B1",
                "maq_Situacion", "Línea 2", "maq_nombre", "Prensa 4", "maq_estructura", "S2", "maq_codigoint", "M4"));
        // The published machine is written to the local maquinas table.
        waitFor("the machine", () -> rows("maquinas", "maq_codigoint='M4' AND maq_nombre='Prensa 4'") == 1);
        // one alert at a time: alerts posted within the same second share a notification id
        String urgent = server.createNotice(Map.of("avi_operario", "jgarcia", "avi_TipoUrgencia", "URGENTE", "avi_estructura", "S1")).get("avi_Codigo").getAsString();
        // Urgent alerts name the structure, S1, after "Máquina:".
        shows("Se ha Generado un Aviso Urgente: " + urgent + ", Máquina: S1");
        String stop = server.createNotice(Map.of("avi_operario", "jgarcia", "avi_tipo_correctivo", "PARADA AUTOMATICA", "avi_estructura", "S2")).get("avi_Codigo").getAsString();
        shows("Se ha Generado un Aviso de Parada Automática: " + stop + ", Máquina: S2");
        server.publish("qualities", Map.of("operador", "alopez", "avi_codigo", "1003", "avi_accioncorr", "1", "avi_accioncorrtexto", "Limpiar"));
        shows("Aviso Urgente: 1003 , Acción Requerida: Limpiar");
        server.publish("notificacionesAvisosLeidos", Map.of("operador", "alopez", "avi_codigo", "1003", "averia", "Parada", "maquina", "M3"));
        // The read-receipt notification names the machine code.
        shows("Equipo: M3");

        // Done when none of the five collections still holds a document that has no operador field
        // or is addressed to alopez.
        waitFor("the removals", () -> java.util.Arrays.stream(new String[]{"maquinas", "avisos_urgentes_new", "paradas_automaticas", "qualities",
                "notificacionesAvisosLeidos"}).allMatch(c -> server.docs(c).stream().noneMatch(d -> !d.has("operador") || d.get("operador").getAsString().equals("alopez"))));
    }

    private void shows(String text) throws InterruptedException {
        waitFor(text, () -> notifications().contains(text));
        // 1100 ms puts the next alert past a one-second boundary, so it gets a notification id of
        // its own.
        settle(1100);
    }

    @Test
    public void theConnectionStateReachesTheIconAndALostConnectionIsReopened() throws Exception {
        MainActivity main = downloaded();
        View icon = main.findViewById(R.id.img_ll_connect_disconnect);
        // The icon's background drawable resource reflects the connection state.
        assertEquals(R.drawable.icons8_connected_26, shadowOf(icon.getBackground()).getCreatedFromResId());

        // After dropping every connection, the icon must first show disconnected and then
        // connected again, without the test restarting anything.
        server.dropConnections();
        waitFor("the disconnection", () -> shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.icons8_disconnected_26);
        waitFor("the reconnection", () -> shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.icons8_connected_26);
        String code = server.createNotice(Map.of("avi_operario", "jgarcia")).get("avi_Codigo").getAsString();
        // A push received after reconnecting proves the subscription was restored too.
        waitFor("a push on the new connection", () -> rows("avisos", "avi_codigo=?", code) == 1);
    }

    private long sends(String equipo) {
        // Counts the server's equipos_preventivo documents for one machine, which this test reads
        // as the number of times it was sent.
        return server.docs("equipos_preventivo").stream().filter(d -> d.get("equipo").getAsString().equals(equipo)).count();
    }

    @Test
    public void anAcknowledgedUploadIsNotSentAgainWhileAnUnacknowledgedOneIs() throws Exception {
        downloaded();
        queue("funcion", "equipos_preventivo", "idlocal", "1", "equipo", "M1", "nequipo", "Bobinadora", "cod_preventivo", "2001",
                "operador", "jgarcia", "revisado", "true", "comentarios", "");
        // queued under another operator: its acknowledgement goes to that operator's subscription
        HashMap<String, String> other = queue("funcion", "equipos_preventivo", "idlocal", "2", "equipo", "M2", "nequipo", "Prensa",
                "cod_preventivo", "2001", "operador", "alopez", "revisado", "true", "comentarios", "");

        // Waits until jgarcia's entry has been acknowledged and removed, and alopez's has been
        // sent at least once.
        waitFor("the acknowledgement", () -> SQLiteAdapter.offlineList.size() == 1 && sends("M2") > 0);
        assertTrue(SQLiteAdapter.offlineList.contains(other));
        // Snapshot of both send counts before letting the send loop run longer.
        long acknowledged = sends("M1"), pending = sends("M2");
        settle(8000); // more cycles of the 8 s loop
        assertEquals(acknowledged, sends("M1"));
        // The unacknowledged entry is sent again on later cycles, while the acknowledged one is
        // not.
        assertTrue(sends("M2") > pending);
    }

    @Test
    public void aNoticeOrOrderReassignedAwayIsDeletedWithItsRowsAndOneReassignedHereArrives() throws Exception {
        downloaded();
        server.reassignNotice("2001", "alopez");
        server.reassignNotice("1003", "jgarcia");
        server.reassignNotice("2002", "jgarcia");
        // Order 2001 leaves, while notice 1003 and order 2002 arrive, all in one wait.
        waitFor("the reassignments", () -> rows("diario", "dia_codigo='2001'") == 0 && rows("avisos", "avi_codigo='1003'") == 1
                && rows("diario", "dia_codigo='2002'") == 1);
        assertFalse(SQLiteAdapter.procesando); // an order pushed last leaves SensorService taking events
        // Each string ends in the column linking its table to the order, so the query reads, for
        // example, SELECT COUNT(*) FROM opedia WHERE opd_diario='2001'.
        for (String t : new String[]{"diamedi WHERE dim_diario", "opedia WHERE opd_diario", "mano_de_obra_preventivo WHERE cod_preventivo"}) {
            assertEquals(t, 0, DatabaseUtils.longForQuery(db.sqLiteDatabase, "SELECT COUNT(*) FROM " + t + "='2001'", null));
        }
        assertTrue(notifications(), notifications().contains("Preventivo N°: 2001, Fue Asignado a Otro Operador"));
        assertTrue(notifications(), notifications().contains("Nuevo Aviso N°: 1003"));
    }

    @Test
    public void aSeenUnchangedNoticeStaysSeenAndADownloadEndingWithANoticeLowersTheProcessingFlag() throws Exception {
        // notice 1001 as the app keeps it, already seen; jgarcia's only order moves away, so notices come last
        JsonObject a = remote("avisos", "avi_Codigo", "1001");
        ContentValues row = new ContentValues();
        // Pairs of local column and server field; several names differ only in case or spelling
        // between the two sides.
        String[] cols = {"avi_codigo", "avi_Codigo", "avi_nempresa", "avi_empresan", "avi_nedificio", "avi_edificion", "avi_maquina", "avi_Maquina",
                "avi_nmaquina", "avi_maquinan", "avi_serie", "avi_Serie", "avi_fecha", "avi_Fecha", "avi_averia", "avi_Averia",
                "avi_urgencia", "avi_TipoUrgencia", "avi_situacion", "avi_situacion", "avi_poblacion", "avi_Poblacion", "avi_domicilio", "avi_Domicilio",
                "avi_fechar", "avi_FechaR", "avi_reparado", "avi_Reparado", "avi_email", "avi_email", "avi_operario", "avi_operario",
                "avi_tipo", "avi_TipoTrabajo", "avi_estado", "AVI_ESTADO", "avi_fechap", "avi_fechaplanificado", "avi_maqcodigoint", "avi_maquinacodigoint",
                "avi_direccion", "direccion", "avi_telefono", "telefono"};
        // Copies each server field into its local column; every named server field must be
        // present.
        for (int i = 0; i < cols.length; i += 2) row.put(cols[i], a.get(cols[i + 1]).getAsString());
        row.put("avi_visto", "1");
        db.sqLiteDatabase.insert("avisos", null, row);
        // With 2001 moved away before the download, jgarcia has no order left to download.
        server.reassignNotice("2001", "alopez");

        downloaded();
        // The download left the unchanged notice marked as seen.
        assertEquals(1, rows("avisos", "avi_codigo='1001' AND avi_visto='1'"));
        assertFalse(SQLiteAdapter.procesando);
    }

    @Test
    public void aPushThatArrivesWhileASendIsInProgressIsHandledWhenItEnds() throws Exception {
        downloaded();
        // Raised before the push arrives, as during an upload.
        SQLiteAdapter.enviando = true;
        String code = server.createNotice(Map.of("avi_operario", "jgarcia")).get("avi_Codigo").getAsString();
        settle(1500);
        // While sending, the push changes nothing locally.
        assertEquals(0, rows("avisos", "avi_codigo=?", code));
        assertEquals(1, server.docs("dispatchdatas").size()); // not acknowledged yet

        SQLiteAdapter.enviando = false;
        // Once the flag drops, the waiting push is applied and acknowledged.
        waitFor("the notice", () -> rows("avisos", "avi_codigo=?", code) == 1 && server.docs("dispatchdatas").isEmpty());
    }

    /** Machine M1's checklist of order 2001, opened from the preventive tab through DetallePreventivoActivity. */
    private OperacionesActivity checklist(MainActivity main, ActivityController<DetallePreventivoActivity>[] order) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        // Lets the tab switch fill the preventive list before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) main.findViewById(R.id.listViewPreventivo)).performItemClick(0);
        // The detail is built from the intent the list tap started; it is stored in order[0] so
        // the caller can later pause and resume it.
        order[0] = Robolectric.buildActivity(DetallePreventivoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView machines = order[0].get().findViewById(R.id.list_equipos);
        // A view from the adapter is passed so the item-click listener gets a real row for
        // position 0.
        machines.performItemClick(machines.getAdapter().getView(0, null, machines), 0, 0);
        // The machine tap sets the current order and machine in StaticVars before the checklist
        // starts.
        assertEquals("2001|M1", StaticVars.diario + "|" + StaticVars.opd_codmaquina);
        return OperacionesActivityTest.laidOut(Robolectric.buildActivity(OperacionesActivity.class, shadowOf(order[0].get()).getNextStartedActivity()).setup().get());
    }

    @Test
    public void aDownloadedChecklistTakesItsReadingAndTheFullyAnsweredMachineIsStoredAndSentAsReviewed() throws Exception {
        // A generic array cannot be created directly, hence the unchecked raw array used as an
        // out-parameter.
        @SuppressWarnings("unchecked")
        ActivityController<DetallePreventivoActivity>[] order = new ActivityController[1];
        OperacionesActivity ops = checklist(downloaded(), order);
        RecyclerView list = ops.findViewById(R.id.listViewOperaciones);
        // Position 0 is a numeric reading and position 1 an answer chosen from a list.
        View reading = list.findViewHolderForAdapterPosition(0).itemView, result = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Medir temperatura del motor (ºC)", ((TextView) reading.findViewById(R.id.txt_operacion)).getText().toString());
        // A reading row hides the answer spinner.
        assertEquals(View.GONE, reading.findViewById(R.id.txt_Resultado).getVisibility());

        // Tapping the number opens a popup where the reading is typed and accepted.
        reading.findViewById(R.id.txt_ResultadoNro).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.txtNumeroMedida)).setText("68");
        popup.getContentView().findViewById(R.id.accept).performClick();
        // The reading is stored against operation OP2 of M1, and the first queued entry carries
        // the same 68.
        assertEquals(1, rows("opedia", "opd_diario='2001' AND opd_codmaquina='M1' AND opd_operacion='OP2' AND opd_resultadon='68'"));
        assertEquals("68", SQLiteAdapter.offlineList.get(0).get("opd_resultadon"));

        Spinner spinner = result.findViewById(R.id.txt_Resultado);
        // A touch is dispatched before the selection is set, as a user's finger would come before
        // a choice.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the checklist returns revisado "true" once every operation is answered.
        ops.onBackPressed();
        assertEquals("true", shadowOf(ops).getResultIntent().getStringExtra("revisado"));
        // The detail is paused and resumed, as on return from the checklist; after that, the
        // machine's row reads revisado='1'.
        order[0].pause().resume();
        assertEquals(1, rows("equipos_preventivo", "cod_preventivo='2001' AND equipo='M1' AND revisado='1'"));

        waitFor("the uploads", () -> SQLiteAdapter.offlineList.isEmpty());
        // On the server a reviewed machine has dim_revisado "1", and the reading sits in
        // opd_resultadoN.
        JsonObject machine = server.table("diamedi").stream().filter(m -> m.get("dim_diario").getAsString().equals("2001")
                && m.get("dim_codmaq").getAsString().equals("M1")).findFirst().get();
        assertEquals("1", machine.get("dim_revisado").getAsString());
        assertEquals("68", server.table("opedia").stream().filter(o -> o.get("opd_codmaq").getAsString().equals("M1")
                && o.get("opd_operacion").getAsString().equals("OP2")).findFirst().get().get("opd_resultadoN").getAsString());
    }

    @Test
    public void onAFreshInstallTheFirstCameraPhotoOfAMachineIsRecordedAndQueued() throws Exception {
        @SuppressWarnings("unchecked")
        ActivityController<DetallePreventivoActivity>[] order = new ActivityController[1];
        OperacionesActivity ops = checklist(downloaded(), order);
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so the capture intent resolves
        // on this fresh install.
        ActivityInfo camera = new ActivityInfo();
        camera.packageName = "camera.app";
        camera.name = "camera.app.Capture";
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = camera;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), resolve);
        // Content the checklist's photo handling can read for media id 5.
        OperacionesActivityTest.serveImage(app, "media", Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5"));

        ops.findViewById(R.id.addArchivosAdjuntos).performClick();
        // Item 1 of the attachment dialog is the camera, as the next assertion confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(ops).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // RESULT_OK with no data intent; the photo is taken from the path the activity prepared.
        shadowOf(ops).receiveResult(capture, Activity.RESULT_OK, null);

        String id = DatabaseUtils.stringForQuery(db.sqLiteDatabase, "SELECT _id FROM archivo_equipos WHERE cod_equipo='M1' AND cod_preventivo='2001' AND archivo LIKE 'EQUIPO%'", null);
        String src = DatabaseUtils.stringForQuery(db.sqLiteDatabase, "SELECT src FROM archivo_equipos WHERE _id=?", new String[]{id});
        // The stored path ends in DorlaTo/EQUIPO_M1_2001_ followed by 12 digits and .jpg, and the
        // file is not empty.
        assertTrue(src, src.matches(".*/DorlaTo/EQUIPO_M1_2001_\\d{12}\\.jpg") && new File(src).length() > 0);
        // The photo is queued last, keyed by its new local row id.
        HashMap<String, String> entry = SQLiteAdapter.offlineList.get(SQLiteAdapter.offlineList.size() - 1);
        assertEquals("archivo_equipos|" + id, entry.get("funcion") + "|" + entry.get("idlocal"));
    }

    /** Notice 1002's detail as a tap in the corrective list opens it. */
    private ActivityController<DetalleCorrectivoActivity> notice1002(MainActivity main) {
        ListView list = main.findViewById(R.id.listViewCorrectivo);
        // Clicks every list position whose notice code is 1002; the detail is built from the first
        // activity started.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Avisos) list.getAdapter().getItem(i)).getAvi_codigo().equals("1002")) shadowOf(list).performItemClick(i);
        }
        return Robolectric.buildActivity(DetalleCorrectivoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The server's line of 1002 that jgarcia's labour from 00:00 made. */
    private JsonObject line() {
        // The server line for notice 1002 whose employee is jgarcia and whose start hour is "00",
        // or null.
        return server.table("conceptos").stream().filter(c -> c.get("par_Aviso").getAsString().equals("1002")
                && "jgarcia".equals(c.get("par_Empleado").getAsString()) && "00".equals(c.get("par_HH_Desde").getAsString())).findFirst().orElse(null);
    }

    @Test
    public void aFinishedOpenLabourLineAndAnEditOfTheUploadedLineReachTheServersLine() throws Exception {
        // The labour screen needs the operator among the local staff.
        db.sqLiteDatabase.execSQL("INSERT INTO personal (per_codigo, per_nombre) VALUES ('jgarcia', 'Juan García')"); // as Splash downloads it
        ActivityController<DetalleCorrectivoActivity> detail = notice1002(downloaded());
        DetalleCorrectivoActivity notice = detail.get();
        notice.findViewById(R.id.btn_add_mano_obra).performClick();
        ManoDeObraActivity labour = Robolectric.buildActivity(ManoDeObraActivity.class, shadowOf(notice).getNextStartedActivity()).setup().get();
        // Sets the start time to 00:00 and saves with no end, leaving an open line.
        ManoDeObraActivityTest.time(labour, R.id.desde_text, 0, 0);
        shadowOf(labour).clickMenuItem(R.id.action_save);
        // Pause and resume reload the labour list from the table.
        detail.pause().resume();
        ListView lines = notice.findViewById(R.id.list_mano_obra);
        // Index of the first line with an empty end time; the list must contain such a line.
        int open = 0;
        while (!((ManoDeObraCorrectivo) lines.getAdapter().getItem(open)).getHasta().isEmpty()) open++;
        lines.getAdapter().getView(open, null, lines).findViewById(R.id.btn_finalizar).performClick();
        // Finishing writes the current time as the end, so the expected value is read back rather
        // than predicted.
        String hasta = DatabaseUtils.stringForQuery(db.sqLiteDatabase, "SELECT hasta FROM mano_de_obra_correctivo WHERE cod_correctivo='1002' AND desde='00:00'", null);
        assertEquals(1, SQLiteAdapter.offlineList.size());

        waitFor("the finished line", () -> SQLiteAdapter.offlineList.isEmpty() && line() != null);
        // The server splits the end time into hour and minute fields.
        assertEquals(hasta, line().get("par_HH_Hasta").getAsString() + ":" + line().get("par_MM_Hasta").getAsString());

        // the uploaded line, corrected to end at 23:59
        detail.pause().resume();
        // Opening the uploaded line edits it instead of adding a new one.
        lines.performItemClick(lines.getAdapter().getView(open, null, lines), open, 0);
        labour = Robolectric.buildActivity(ManoDeObraActivity.class, shadowOf(notice).getNextStartedActivity()).setup().get();
        ManoDeObraActivityTest.time(labour, R.id.hasta_text, 23, 59);
        shadowOf(labour).clickMenuItem(R.id.action_save);
        long count = server.table("conceptos").size();
        waitFor("the edited line", () -> SQLiteAdapter.offlineList.isEmpty() && server.docs("remotesIDs").isEmpty());
        assertEquals("23:59", line().get("par_HH_Hasta").getAsString() + ":" + line().get("par_MM_Hasta").getAsString());
        // The edit changed the same server line, so the number of conceptos stays the same.
        assertEquals(count, server.table("conceptos").size());
    }

    @Test
    public void anUrgentNoticeCreatedInTheAppBringsTheQualityWorkersTheUrgentAlert() throws Exception {
        db.sqLiteDatabase.execSQL("UPDATE session SET userid='alopez', per_calidad='1'");
        StaticVars.operador = "alopez";
        StaticVars.per_calidad = "1";
        MainActivity main = downloaded();
        // the reference tables as Splash downloads them
        db.sqLiteDatabase.execSQL("INSERT INTO personal (per_codigo, per_nombre) VALUES ('alopez', 'Ana López')");
        db.sqLiteDatabase.execSQL("INSERT INTO estructura (es_estructura, es_nombre) VALUES ('S2', 'Caldera')");
        db.sqLiteDatabase.execSQL("INSERT INTO maquinas (maq_codigoint, maq_Maquina, maq_Serie, maq_Empresa, maq_Edificio, maq_estructura, maq_nombre)"
                + " VALUES ('M3', 'CAL-01', 'SN-2001', 'E1', 'B1', 'S2', 'Caldera de vapor')");
        db.sqLiteDatabase.execSQL("INSERT INTO incidencias_averia (iav_id, iav_nombre, iac_orden) VALUES ('AV1', 'Fuga de vapor', '1')");

        main.findViewById(R.id.btn_correctivo_urgente).performClick();
        AgregarCorrectivoActivity create = Robolectric.buildActivity(AgregarCorrectivoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        create.findViewById(R.id.cambiarMaquina).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 is the only machine, M3, whose structure S2 is named Caldera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        create.findViewById(R.id.cambiarAveria).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // clickMenuItem returns true when the save item is handled, and the new notice's code is
        // then read from StaticVars.aviso.
        assertTrue(shadowOf(create).clickMenuItem(R.id.action_guardar));
        String code = StaticVars.aviso;

        // The quality worker's urgent alert names the structure, Caldera, after "Máquina:".
        waitFor("the urgent alert", () -> notifications().contains("Se ha Generado un Aviso Urgente: " + code + ", Máquina: Caldera"));
        assertEquals("URGENTE", remote("avisos", "avi_Codigo", code).get("avi_TipoUrgencia").getAsString());
    }
}
