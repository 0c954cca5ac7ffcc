/*
 * Writes string values into a private SharedPreferences file named "MyPreferences"; callers give
 * the key for each value.
 */
package com.dorlato.padesa.amposta.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's SharedPreferences.
 */
public class MyPreferences {

    private static final String PREFS_NAME = "MyPreferences";
    private final SharedPreferences preferences;

    public MyPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveData(String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so saveData never blocks on I/O.
        preferences.edit().putString(key, value).apply();
    }
}
