/*
 * Checks the login screen against a personal row and an operarioscontratos row of the kind the
 * first download leaves. login() fills both fields, taps the button, idles the looper and returns
 * the activity. An empty password or a wrong password shows a toast, starts nothing and writes no
 * session. The right password writes one session row built from both tables and moves on to
 * MainActivity. A Splash started afterwards reads that row back into StaticVars.
 */
package com.dorlato.padesa.amposta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh Robolectric application, and so an empty database, before setUp seeds it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private SQLiteAdapter db;

    @Before
    public void setUp() {
        // What Splash's first download step leaves in table personal
        db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        // The adapter is kept open so the tests can query session directly through sqLiteDatabase.
        db.openToWrite();
        ContentValues worker = new ContentValues();
        worker.put("per_codigo", "jgarcia");
        worker.put("per_nombre", "Juan García");
        worker.put("per_usuario", "MANTENIMIENTO");
        worker.put("per_email", "jgarcia@example.com");
        // The password is compared with this column, so "secreto" logs in and "otra" does not.
        worker.put("per_contrasena", "secreto");
        worker.put("per_gps", "0");
        worker.put("per_calidad", "1");
        db.sqLiteDatabase.insert("personal", null, worker);
        ContentValues contrato = new ContentValues();
        contrato.put("opc_operario", "jgarcia");
        // The company code in this table, not in personal, is what ends up in the session's
        // empresa column.
        contrato.put("opc_empresa", "7");
        db.sqLiteDatabase.insert("operarioscontratos", null, contrato);
    }

    /**
     * Each call builds a new LoginActivity, so the second attempt in a test starts from fresh
     * fields.
     */
    private LoginActivity login(String usuario, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txt_usuario)).setText(usuario);
        ((EditText) activity.findViewById(R.id.txt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        // Idling lets work posted by the login click run before the toast, the started activity
        // and the session table are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void emptyFieldOrWrongPasswordSaysSoAndStays() {
        LoginActivity activity = login("jgarcia", "");
        assertEquals("Escriba el usuario y la contraseña", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity = login("jgarcia", "otra");
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Neither failed attempt may write a session row.
        assertEquals(0, db.sqLiteDatabase.rawQuery("SELECT * FROM session", null).getCount());
    }

    @Test
    public void rightPasswordWritesTheSessionAndALaterStartGoesToMain() {
        LoginActivity activity = login("jgarcia", "secreto");

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Cursor session = db.sqLiteDatabase.rawQuery("SELECT userid, username, empresa, usermailid, pwd, per_gps, per_usuario, per_calidad, per_nombre FROM session", null);
        assertEquals(1, session.getCount());
        session.moveToFirst();
        // The joined values show the mapping: userid from per_codigo, username and per_nombre both
        // from per_nombre, empresa from opc_empresa, pwd from per_contrasena, and the remaining
        // columns copied from their namesakes.
        assertEquals("jgarcia|Juan García|7|jgarcia@example.com|secreto|0|MANTENIMIENTO|1|Juan García",
                String.join("|", session.getString(0), session.getString(1), session.getString(2), session.getString(3), session.getString(4),
                        session.getString(5), session.getString(6), session.getString(7), session.getString(8)));

        // A later start (online) reads the session and goes straight to MainActivity.
        StaticVars.operador = "";
        // operador was blanked just before, so these assertions show that Splash loaded it,
        // per_usuario and per_calidad from the session row.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("jgarcia", StaticVars.operador);
        assertEquals("MANTENIMIENTO", StaticVars.per_usuario);
        assertEquals("1", StaticVars.per_calidad);
    }
}
