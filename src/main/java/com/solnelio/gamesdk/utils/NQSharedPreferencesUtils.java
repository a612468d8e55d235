/*
 * Thin static access to private SharedPreferences files by name. Every call opens the named file
 * through the context. A null context turns writes into no-ops and makes reads return the
 * defaults.
 */
package com.solnelio.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one key of a named SharedPreferences file; the value's type picks the setter.
 */
public class NQSharedPreferencesUtils {

    public static void setParams(Context context, String fileName, String key, Object value) {
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // Boolean, Integer and Long keep their types. Any other object, e.g. a Float, is stored as
        // its String.valueOf text, and null is stored as "", so getString reads both back as text.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? "" : String.valueOf(value));
        }
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value, so an immediate read sees it.
        editor.apply();
    }

    public static String getString(Context context, String fileName, String key) {
        if (context == null) return "";
        // Missing keys read as "", which getUUID takes as "not stored yet"; a key stored with
        // another type makes getString throw ClassCastException.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean getBool(Context context, String fileName, String key) {
        if (context == null) return false;
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
