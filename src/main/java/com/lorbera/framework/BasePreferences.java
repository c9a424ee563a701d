/*
 * Reads and writes one private SharedPreferences file through the application context held by
 * FrameworkLibManager; every write goes through submit.
 */
package com.lorbera.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Static access to the app's preferences; objects are stored as Gson JSON, strings as they are.
 */
public class BasePreferences {
    private static final String PREFS_NAME = "lorbera_preferences";
    private static final Gson gson = new Gson();

    /**
     * FrameworkLibManager.init must have run; before that the context is null and this throws.
     */
    public static SharedPreferences getPrefs() {
        return FrameworkLibManager.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void submit(SharedPreferences.Editor editor) {
        // apply writes to disk in the background; reads through the same preferences see the new
        // value at once.
        editor.apply();
    }

    public static <T> T get(String key, Class<T> clazz) {
        String json = getPrefs().getString(key, null);
        // A missing key gives null.
        return json == null ? null : gson.fromJson(json, clazz);
    }

    public static String get(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    /**
     * A String argument picks this overload and is stored raw; any other object goes through JSON,
     * e.g. set("n", 5) stores 5 and get("n", Integer.class) reads it back.
     */
    public static void set(String key, String value) {
        submit(getPrefs().edit().putString(key, value));
    }

    public static void set(String key, Object value) {
        // A null value is stored with putString(key, null), which SharedPreferences treats as
        // removing the key.
        submit(getPrefs().edit().putString(key, value == null ? null : gson.toJson(value)));
    }

    public static void remove(String key) {
        submit(getPrefs().edit().remove(key));
    }
}
