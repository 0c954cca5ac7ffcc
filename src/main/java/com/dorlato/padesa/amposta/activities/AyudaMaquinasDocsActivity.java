package com.dorlato.padesa.amposta.activities;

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

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;

/**
 * Drawer entry "documents": the machine documents of table documentos_maquinas (name and machine).
 * A tap opens the document's address in a viewer.
 */
public class AyudaMaquinasDocsActivity extends AppCompatActivity {

    private SQLiteAdapter mySQLiteAdapter;
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda_maquinas_docs);
        setTitle(R.string.docs_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT _id, doc_nombre, doc_id_maquina, doc_ruta FROM documentos_maquinas ORDER BY doc_id_maquina, doc_nombre;", null);

        ListView listView = findViewById(R.id.listViewDocs);
        listView.setEmptyView(findViewById(R.id.txt_sin_documentos));
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{"doc_nombre", "doc_id_maquina"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cursor.moveToPosition(position);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("doc_ruta")))));
                } catch (Exception e) {
                    Log.e("ERROR::::", e.toString());
                }
            }
        });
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
        cursor.close();
        super.onDestroy();
    }
}
