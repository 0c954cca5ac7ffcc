/*
 * Added columns get the indexes right after the wrapped cursor's own, _data first: a cursor of 3
 * columns lacking both reports 5, with _data at 3 and mime_type at 4, while one lacking only
 * mime_type puts it at 3. The two added names match in any case, and mime_type is null when the
 * display name is missing or has no dot.
 */
package com.commonsware.cwac.provider;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.util.Arrays;

/**
 * Replacement, written for this project, for the CWAC-Provider class of this name (no registry
 * serves that library). Wraps a provider's cursor and adds the legacy MediaStore columns _data and
 * mime_type when the cursor lacks them, for old clients that ask for them. _data is always null
 * (a FileProvider has no path to give); mime_type comes from the extension of the display name.
 */
public class LegacyCompatCursorWrapper extends CursorWrapper {

    private final int dataColumn;
    private final int mimeTypeColumn;

    public LegacyCompatCursorWrapper(Cursor cursor) {
        super(cursor);
        int count = cursor.getColumnCount();
        dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA) < 0 ? count++ : -1;
        mimeTypeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE) < 0 ? count : -1;
    }

    private boolean added(int column) {
        return column >= 0 && (column == dataColumn || column == mimeTypeColumn);
    }

    @Override
    public int getColumnCount() {
        return super.getColumnCount() + (dataColumn < 0 ? 0 : 1) + (mimeTypeColumn < 0 ? 0 : 1);
    }

    @Override
    public int getColumnIndex(String columnName) {
        if (dataColumn >= 0 && MediaStore.MediaColumns.DATA.equalsIgnoreCase(columnName)) return dataColumn;
        if (mimeTypeColumn >= 0 && MediaStore.MediaColumns.MIME_TYPE.equalsIgnoreCase(columnName)) return mimeTypeColumn;
        return super.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        int index = getColumnIndex(columnName);
        if (index < 0) throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == dataColumn) return MediaStore.MediaColumns.DATA;
        if (columnIndex == mimeTypeColumn) return MediaStore.MediaColumns.MIME_TYPE;
        return super.getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        String[] names = Arrays.copyOf(super.getColumnNames(), getColumnCount());
        if (dataColumn >= 0) names[dataColumn] = MediaStore.MediaColumns.DATA;
        if (mimeTypeColumn >= 0) names[mimeTypeColumn] = MediaStore.MediaColumns.MIME_TYPE;
        return names;
    }

    @Override
    public String getString(int columnIndex) {
        if (columnIndex == dataColumn) return null;
        if (columnIndex == mimeTypeColumn) return mimeType();
        return super.getString(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        if (added(columnIndex)) return getString(columnIndex) == null ? FIELD_TYPE_NULL : FIELD_TYPE_STRING;
        return super.getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        if (added(columnIndex)) return getString(columnIndex) == null;
        return super.isNull(columnIndex);
    }

    private String mimeType() {
        int nameColumn = super.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        String name = nameColumn < 0 ? null : super.getString(nameColumn);
        if (name == null || name.lastIndexOf('.') < 0) return null;
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
