/*
 * Serves files exactly as FileProvider does, except that every query result is passed through
 * LegacyCompatCursorWrapper before it is returned.
 */
package com.dorlato.padesa.amposta.utils;

import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.commonsware.cwac.provider.LegacyCompatCursorWrapper;

public class LegacyCompatFileProvider extends FileProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The superclass still does the lookup; only the Cursor it returns is replaced by the
        // wrapper around it.
        Cursor wrappedCursor=
            new LegacyCompatCursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder));

        return(wrappedCursor);
    }
}
