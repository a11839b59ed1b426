/*
 * Static key-value store over one private SharedPreferences file, used for flags, counters and
 * timestamps. XSBusi.context must be set before any call.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

public class DataCenter {
    private static final String SP_NAME = "xsbusi_data";

    /**
     * Looked up on each call; the framework caches the instance per file name.
     */
    private static SharedPreferences getSp() {
        return XSBusi.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously on the calling thread, so each put returns only after the
        // write has finished.
        getSp().edit().putString(key, value).commit();
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException instead of
     * returning the default.
     */
    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getSp().edit().putInt(key, value).commit();
    }

    public static float getFloat(String key, float defValue) {
        return getSp().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        getSp().edit().putFloat(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return getSp().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getSp().edit().putLong(key, value).commit();
    }

    public static void remove(String key) {
        getSp().edit().remove(key).commit();
    }
}
