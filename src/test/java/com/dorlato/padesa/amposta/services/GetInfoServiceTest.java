package com.dorlato.padesa.amposta.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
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
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GetInfoServiceTest {

    private BackendServer server;
    private ServiceController<GetInfoService> service;
    private SQLiteAdapter db;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        StaticVars.operador = "jgarcia";
        StaticVars.logged = true;
        StaticVars.info_cargada = "";
        StaticVars.per_calidad = "0";
        db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToWrite();
    }

    @After
    public void tearDown() {
        if (service != null) GetInfoService.mMeteor.disconnect();
        server.stop();
    }

    private String rows(String sql) {
        StringBuilder sb = new StringBuilder();
        Cursor c = db.sqLiteDatabase.rawQuery(sql, null);
        while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
        c.close();
        return sb.toString();
    }

    /** Runs the main looper, where the DDP client delivers, a second at a time until sql reads expected or 20 s pass. */
    private String await(String sql, String expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        String now = rows(sql);
        while (!now.equals(expected) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
            now = rows(sql);
        }
        return now;
    }

    @Test
    public void firstConnectionDownloadsTheOperatorsNoticesAndOrdersOverDdp() throws Exception {
        service = Robolectric.buildService(GetInfoService.class).create();

        assertEquals("1001,1002", await("SELECT avi_codigo FROM avisos ORDER BY avi_codigo", "1001,1002"));
        assertEquals("2001", await("SELECT dia_codigo FROM diario", "2001"));
        // the children of the notice come with it, the handled documents are deleted on the server
        assertEquals("Junta tórica 40 mm", rows("SELECT material FROM gastos_correctivo WHERE cod_correctivo='1002'"));
        assertEquals("08:00-09:30", rows("SELECT desde || '-' || hasta FROM mano_de_obra_correctivo WHERE cod_correctivo='1002'"));
        assertEquals("M1,M2", rows("SELECT equipo FROM equipos_preventivo WHERE cod_preventivo='2001' ORDER BY equipo"));
        assertEquals("1", StaticVars.info_cargada);
        long deadline = System.currentTimeMillis() + 10000;
        while (!server.docs("dataoperadors").isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, server.docs("dataoperadors").size());
    }

    @Test
    public void noticeSavedOfflineIsUploadedAndTheServersAcknowledgementClearsItsQueueEntry() throws Exception {
        StaticVars.info_cargada = "1";
        ContentValues values = new ContentValues();
        values.put("avi_codigo", "APP-1");
        values.put("avi_averia", "Ruido en el motor");
        values.put("avi_operario", "jgarcia");
        values.put("avi_estado", "ASIGNADO");
        values.put("modificado", "1");
        long idlocal = db.sqLiteDatabase.insert("avisos", null, values);
        HashMap<String, String> entry = new HashMap<>();
        entry.put("funcion", "avisos");
        entry.put("idlocal", String.valueOf(idlocal));
        entry.put("avi_codigo", "APP-1");
        entry.put("avi_averia", "Ruido en el motor");
        entry.put("avi_estado", "ASIGNADO");
        entry.put("avi_responsable", "jgarcia");
        SQLiteAdapter.offlineList.add(entry);

        service = Robolectric.buildService(GetInfoService.class).create();
        Robolectric.buildService(SendInfoService.class).create().startCommand(0, 1);

        assertEquals("", await("SELECT modificado FROM avisos WHERE avi_codigo='APP-1'", ""));
        assertEquals(0, SQLiteAdapter.offlineList.size());
        assertEquals("Ruido en el motor", server.table("avisos").stream()
                .filter(a -> a.get("avi_Codigo").getAsString().equals("APP-1")).findFirst().get().get("avi_Averia").getAsString());
    }
}
