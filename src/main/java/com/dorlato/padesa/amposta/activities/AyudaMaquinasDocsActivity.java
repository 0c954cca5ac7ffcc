/*
 * Shows the machine documents stored in table documentos_maquinas, first replacing them with a
 * fresh download when a connection is detected. onCreate picks the path: when online it posts a
 * request and lists only from the response or error callback; when offline it lists at once.
 * listar swaps the single screen-wide cursor, which the item click handler reads by position and
 * onDestroy closes.
 */
package com.dorlato.padesa.amposta.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.ConnectionDetector;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Drawer entry "documents": the machine documents of table documentos_maquinas (name and machine),
 * downloaded again when online. A tap opens the document's address in a viewer.
 */
public class AyudaMaquinasDocsActivity extends AppCompatActivity {

    private SQLiteAdapter mySQLiteAdapter;
    /**
     * listar, the click handler and onDestroy all share this cursor. It is null until the first
     * listar call.
     */
    private Cursor cursor;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda_maquinas_docs);
        setTitle(R.string.docs_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        listView = findViewById(R.id.listViewDocs);
        // ListView shows the empty view while it has no adapter or no rows, so the "no documents"
        // text is also visible while a download is pending.
        listView.setEmptyView(findViewById(R.id.txt_sin_documentos));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The SimpleCursorAdapter wraps this same cursor, so the position maps to the
                // tapped row.
                cursor.moveToPosition(position);
                try {
                    // doc_ruta is opened as a URI with ACTION_VIEW. Any failure, such as no app
                    // able to handle it, is caught and only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("doc_ruta")))));
                } catch (Exception e) {
                    Log.e("ERROR::::", e.toString());
                }
            }
        });
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            GetDataAsyncTaskDocumentos();
        } else {
            listar();
        }
    }

    /** Lists the saved documents. */
    private void listar() {
        // The previous cursor is closed before the new query replaces it along with its adapter.
        if (cursor != null) cursor.close();
        // CursorAdapter requires the _id column. Rows are grouped by machine, then sorted by
        // document name.
        cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT _id, doc_nombre, doc_id_maquina, doc_ruta FROM documentos_maquinas ORDER BY doc_id_maquina, doc_nombre;", null);
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{"doc_nombre", "doc_id_maquina"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    /** Downloads the machine documents as Splash downloads the reference tables, replaces the saved ones with them and lists them. */
    private void GetDataAsyncTaskDocumentos() {
        String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        StringRequest putRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray obj = new JSONArray(response);
                    // The old rows are cleared only after the response parses as a JSON array. A
                    // missing key in an element throws and stops the loop, keeping the rows
                    // inserted up to that point.
                    mySQLiteAdapter.sqLiteDatabase.delete("documentos_maquinas", null, null);
                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject element = obj.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        for (String column : new String[]{"doc_id_maquina", "doc_ruta", "doc_nombre", "doc_tipo"}) {
                            values.put(column, element.getString(column));
                        }
                        mySQLiteAdapter.sqLiteDatabase.insert("documentos_maquinas", null, values);
                    }
                } catch (Exception e) {
                    Log.e("ERROR::::", e.toString());
                }
                // The list is shown in every case, including after a parse failure.
                listar();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                // On a network error the saved rows are listed unchanged.
                listar();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These are sent as POST form fields; the function name selects the documents
                // export on the server.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("function", "Sql2JSONDocumentosMaquinas");
                return params;
            }
        };
        // A new request queue is created on each call.
        Volley.newRequestQueue(this).add(putRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) cursor.close();
        super.onDestroy();
    }
}
