/*
 * Robolectric tests of the Splash start screen against a local stub BackendServer that is started
 * once for the whole class. When online, Splash downloads the reference tables one after another,
 * naming each step on lblsinc, and then opens Login. When offline, it shows a warning dialog and,
 * once that is accepted, opens Login or Main depending on whether a session row exists. Because
 * the online work finishes asynchronously, runUntilNextScreen alternates draining the main looper
 * with short sleeps. count and goOffline are shared helpers for reading table sizes and cutting
 * the network.
 */
package com.dorlato.padesa.amposta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs Splash until it starts the next screen; returns that intent. */
    static Intent runUntilNextScreen(Splash splash) throws InterruptedException {
        // The loop gives up after 30 s and returns null; the caller's getComponent call then fails
        // instead of the test hanging.
        long deadline = System.currentTimeMillis() + 30_000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            // idle runs every message posted to the main thread so far, such as label updates and
            // the final startActivity; the 10 ms sleep lets other threads make progress between
            // passes.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }

    static long count(String table) {
        // A new adapter is opened for each call; queryNumEntries counts every row of the table
        // with no filter.
        SQLiteAdapter db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToRead();
        return android.database.DatabaseUtils.queryNumEntries(db.sqLiteDatabase, table);
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric reports no connection to code that asks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void onlineFreshInstallDownloadsTheReferenceTablesAndOpensLogin() throws Exception {
        // The logs are cleared so the error check below only sees messages from this run.
        ShadowLog.clear();
        // The activity is only created at this point, so the label's first text and the watcher
        // are both in place before start and resume begin the download.
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).create();
        Splash splash = controller.get();
        TextView lblsinc = splash.findViewById(R.id.lblsinc);
        final List<String> texts = new ArrayList<>();
        texts.add(lblsinc.getText().toString());
        lblsinc.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        controller.start().resume().visible();

        Intent next = runUntilNextScreen(splash);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Each recorded text has "Sincronizando " and "..." removed before the comparison, so
        // "Sincronizando Personal..." counts as "Personal". The list includes the text read before
        // start, so it checks both the first label and the order of every later step.
        assertEquals(Arrays.asList("Personal", "Contratos", "Estructuras", "Equipos", "Edificios", "Empresas", "Tipo OT", "Auditoria",
                "Departamentos", "Tipo de Trabajo", "Máquinas", "Incidencias Avería"), texts.stream().map(t -> t.replace("Sincronizando ", "").replace("...", "")).collect(Collectors.toList()));
        // The tables are listed in the same order as the labels; each must hold at least one
        // downloaded row.
        for (String table : new String[]{"personal", "operarioscontratos", "estructura", "equipo", "edificios", "empresas", "tipoot",
                "auditoria", "departamentos", "tipotrabajo", "maquinas", "incidencias_averia"}) {
            assertTrue(table, count(table) > 0);
        }

        // Step 1's reply runs every CREATE and ALTER; on the complete schema one may only find
        // its column, index or view there already.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only entries logged with the exact tag "Error: " are checked, and any other message
            // under that tag fails the test.
            if (item.tag.equals("Error: ")) {
                assertTrue(item.msg, item.msg.contains("duplicate column name") || item.msg.contains("already exists"));
            }
        }
        SQLiteAdapter db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToRead();
        // rawQuery throws on an unknown view or column, so these two queries show that the view
        // and the session columns exist; the cursors are closed straight away.
        db.sqLiteDatabase.rawQuery("SELECT es_nombre FROM vw_maquinas", null).close();
        db.sqLiteDatabase.rawQuery("SELECT info_cargada, per_calidad, per_nombre, per_gps, per_usuario FROM session", null).close();
    }

    @Test
    public void offlineWithoutSessionWarnsAndOpensLogin() throws Exception {
        // The network is cut before the activity is built, so Splash takes its offline branch from
        // the start.
        goOffline();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Verifique su conexión a Internet, se trabajará en modo desconectado...", shadowOf(dialog).getMessage().toString());
        // Splash only moves on once the positive button is pressed; the idle lets the posted
        // navigation run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Not logged in and no personal rows: nothing was downloaded while offline.
        assertEquals(false, StaticVars.logged);
        assertEquals(0, count("personal"));
    }

    @Test
    public void offlineWithSessionWarnsAndOpensMain() throws Exception {
        // A session row is written before Splash runs; the offline branch reads the operator, name
        // and permissions from it.
        SQLiteAdapter db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToWrite();
        ContentValues values = new ContentValues();
        values.put("userid", "op1");
        values.put("username", "Ana");
        values.put("per_gps", "0");
        values.put("per_usuario", "OPERARIO");
        values.put("per_calidad", "1");
        db.sqLiteDatabase.insert("session", null, values);
        // Blanked so that the "1" asserted below can only have come from the session row.
        StaticVars.per_calidad = "";
        goOffline();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With a session present, the offline path goes to Main and copies userid to operador and
        // username to per_Nombre.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("op1", StaticVars.operador);
        assertEquals("Ana", StaticVars.per_Nombre);
        assertEquals("1", StaticVars.per_calidad);
        assertTrue(StaticVars.logged);
    }
}
