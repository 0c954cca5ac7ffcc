/*
 * Copies whatever a content or file Uri points to into the app's cache directory and returns that
 * copy. The name comes from the provider's display name, then from the Uri's last path segment,
 * and otherwise from a generated temporary file.
 */
package com.dorlato.padesa.amposta.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the content behind a Uri into a file in the cache directory, under the Uri's own file
 * name.
 */
public class FileUtil {

    public static File from(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        String name = null;
        // The query asks only for DISPLAY_NAME, so column 0 is that name. A null cursor or an
        // empty cursor leaves name null and the code falls through to the path segment.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // new File(name).getName() keeps only the last part of the name, so "a/b/report.pdf"
        // becomes "report.pdf". An existing cache file of the same name is overwritten. With no
        // name at all, createTempFile adds a ".tmp" suffix to a unique name.
        File file = name == null ? File.createTempFile("file", null, context.getCacheDir()) : new File(context.getCacheDir(), new File(name).getName());
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The input stream is closed in finally, so it is released even when a read or write
            // throws. The output stream is closed by the try-with-resources.
            in.close();
        }
        return file;
    }
}
