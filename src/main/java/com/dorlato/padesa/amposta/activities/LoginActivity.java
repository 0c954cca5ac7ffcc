/*
 * Checks the typed code and password against table personal and looks up the operator's company in
 * operarioscontratos. It then replaces the session row and copies the same values into StaticVars
 * before opening MainActivity. login runs on each button tap. It returns early with a toast when a
 * field is empty or the pair is wrong, and nothing is written in those cases.
 */
package com.dorlato.padesa.amposta.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;

/**
 * Signs the operator in against the workers Splash downloaded into table personal (code and
 * password), so it works offline too. A right password writes the one session row that Splash and
 * MainActivity read on every later start, and opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText txt_usuario, txt_password;
    private SQLiteAdapter mySQLiteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StaticVars.changeStatsBarColor(LoginActivity.this);

        txt_usuario = findViewById(R.id.txt_usuario);
        txt_password = findViewById(R.id.txt_password);
        Button btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        // Only the code is trimmed; spaces in the password count, so " abc" and "abc" differ.
        String usuario = txt_usuario.getText().toString().trim();
        String password = txt_password.getText().toString();
        // An empty field stops here, before the database is opened.
        if (usuario.equals("") || password.equals("")) {
            Toast.makeText(this, R.string.login_campos_vacios, Toast.LENGTH_SHORT).show();
            return;
        }

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        // Code and password must both match exactly; if several rows match, the first is used.
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * FROM personal WHERE per_codigo=? AND per_contrasena=?;", new String[]{usuario, password});
        if (!cursor.moveToFirst()) {
            cursor.close();
            Toast.makeText(this, R.string.login_incorrecto, Toast.LENGTH_SHORT).show();
            return;
        }
        // Columns are looked up by name because the query selects *.
        String per_codigo = cursor.getString(cursor.getColumnIndex("per_codigo"));
        String per_nombre = cursor.getString(cursor.getColumnIndex("per_nombre"));
        String per_email = cursor.getString(cursor.getColumnIndex("per_email"));
        String per_gps = cursor.getString(cursor.getColumnIndex("per_gps"));
        String per_usuario = cursor.getString(cursor.getColumnIndex("per_usuario"));
        String per_calidad = cursor.getString(cursor.getColumnIndex("per_calidad"));
        cursor.close();

        // The operator's company is the one of his first contract, if he has any.
        String empresa = "";
        cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT opc_empresa FROM operarioscontratos WHERE opc_operario=?;", new String[]{per_codigo});
        if (cursor.moveToFirst()) {
            empresa = cursor.getString(0);
        }
        cursor.close();

        // The session row holds the same values that are copied into StaticVars below, the typed
        // password included.
        ContentValues values = new ContentValues();
        values.put("userid", per_codigo);
        values.put("username", per_nombre);
        values.put("empresa", empresa);
        values.put("usermailid", per_email);
        values.put("pwd", password);
        values.put("per_gps", per_gps);
        values.put("per_usuario", per_usuario);
        values.put("per_calidad", per_calidad);
        values.put("per_nombre", per_nombre);
        // Splash opens MainActivity once per session row, so only one may exist.
        mySQLiteAdapter.sqLiteDatabase.delete("session", null, null);
        mySQLiteAdapter.sqLiteDatabase.insert("session", null, values);

        // The current process gets the values directly, without rereading session. info_cargada is
        // reset to empty and logged is set to true for the new session.
        StaticVars.operador = per_codigo;
        StaticVars.empresa = empresa;
        StaticVars.usermailid = per_email;
        StaticVars.pwd = password;
        StaticVars.per_gps = per_gps;
        StaticVars.per_Nombre = per_nombre;
        StaticVars.per_usuario = per_usuario;
        StaticVars.per_calidad = per_calidad;
        StaticVars.info_cargada = "";
        StaticVars.logged = true;

        Intent lactivity = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(lactivity);
        // Finishing removes the login screen, so Back from MainActivity does not return to it.
        LoginActivity.this.finish();
    }
}
