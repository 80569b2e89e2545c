/*
 * Opens the named private preferences file on each call and reads or writes one boolean or string
 * key in it.
 */
package com.solrovo.utils;

import android.content.Context;

/**
 * Reads and writes SharedPreferences by file name.
 */
public class PreferenceHelper {

    /**
     * defValue is returned when the key is unset; a key stored with a non-boolean value makes
     * getBoolean throw.
     */
    public static boolean readBoolean(Context context, String fileName, String key, boolean defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    /**
     * Returns "" when the key is unset.
     */
    public static String readString(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void write(Context context, String fileName, String key, boolean value) {
        // commit writes synchronously on the calling thread, so the value has reached storage when
        // the call returns.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static void write(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
