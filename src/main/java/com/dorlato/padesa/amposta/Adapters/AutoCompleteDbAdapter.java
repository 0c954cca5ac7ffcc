/*
 * Runs substring searches over machine codes and names for an autocomplete field and returns a
 * Cursor already moved to its first row. The constructor opens a readable database through a
 * helper whose onCreate and onUpgrade do nothing, so the maquinas table must already exist in the
 * file. getMatchingStates queries it, and close releases it.
 */
package com.dorlato.padesa.amposta.Adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Searches the maquinas table in MantenimientoPadesaAmposta.sqlite for autocomplete. The database opens in the
 * constructor and stays open until close().
 */
public class AutoCompleteDbAdapter {
    private static final String TABLE_NAME = "maquinas";
    private static final String DATABASE_NAME = "MantenimientoPadesaAmposta.sqlite";
    private static final int DATABASE_VERSION = 33;
    public static final String[][] Clientes = new String[0][0];
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Activity mActivity;

    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

public AutoCompleteDbAdapter(Activity activity)
{
mActivity = activity;
mDbHelper = new DatabaseHelper(activity);
mDb = mDbHelper.getReadableDatabase();
    }

    public void close()
    {
        mDbHelper.close();
    }

    public Cursor getMatchingStates(String matchString) throws SQLException
    {
        // With no filter every row comes back. CodigoNombre joins code and name, so "M01" and
        // "Prensa" give "M01 - Prensa"; _id is selected because a CursorAdapter needs a column of
        // that name.
        String query = "SELECT _id, maq_codigoint, maq_nombre, (maq_codigoint || ' - ' || maq_nombre) as CodigoNombre FROM " + TABLE_NAME;
        String[] selectionArgs = null;

            if (matchString != null) {
                // Trimmed input is wrapped in % wildcards and bound twice, once per LIKE, so " 12
                // " becomes %12% and matches any code or name containing 12.
                String matchStringWithWildcards = "%" + matchString.trim() + "%";
                query = "SELECT _id, maq_codigoint, maq_nombre, (maq_codigoint || ' - ' || maq_nombre) as CodigoNombre FROM " + TABLE_NAME + " WHERE " +
                        "maq_codigoint LIKE ?" + " OR " +
                        "maq_nombre" + " LIKE ?" + " ";
                selectionArgs = new String[]{matchStringWithWildcards, matchStringWithWildcards};
            }
try
{
        // A failing query, such as a missing table or a database already closed, is logged and
        // returns null, so callers must check for null.
        Cursor cursor = mDb.rawQuery(query, selectionArgs);
        if (cursor != null) cursor.moveToFirst();
        return cursor;
        }
        catch (Exception e)
        {
        Log.e("AutoCompleteDbAdapter", e.toString());
        return null;
        }
        }

  }
