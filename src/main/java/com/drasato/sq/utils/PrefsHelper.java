/*
 * Keeps one wrapper per preferences file name around Android SharedPreferences, created lazily by
 * getInstance and reused on later calls with the same name. A null or whitespace-only name
 * resolves to the file "spUtils", so getInstance(context) and getInstance("  ", context) return
 * the same object. Every write opens an editor and finishes with apply, while every read goes
 * straight to the preferences with a caller-supplied or built-in default.
 */
package com.drasato.sq.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SharePreferences帮助类，提供增删改查操作，支持String, String Set等类型
 */
@SuppressWarnings("unused")
public class PrefsHelper {

    /**
     * Keyed by the resolved file name; entries are never removed, so each helper stays reachable
     * for as long as the class is loaded.
     */
    private static Map<String, PrefsHelper> instances = new HashMap<>();
    private SharedPreferences prefs;

    /**
     * Passes an empty name, which isBlank treats as blank, so this always targets the default
     * file.
     */
    public static PrefsHelper getInstance(Context context) {
        return getInstance("", context);
    }

    public static PrefsHelper getInstance(String prefsName, Context context) {
        if (isBlank(prefsName)) {
            prefsName = "spUtils";
        }
        // The lookup happens after blank names are replaced, so blank and default requests share
        // one cache entry.
        PrefsHelper helper = instances.get(prefsName);
        if (helper == null) {
            helper = new PrefsHelper(prefsName, context);
            instances.put(prefsName, helper);
        }
        return helper;
    }

    private PrefsHelper(String prefsName, Context context) {
        // MODE_PRIVATE limits the file to the calling app.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void putString(@NonNull String key, @NonNull String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getString right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(@NonNull String key) {
        // A missing key yields the empty string rather than null.
        return getString(key, "");
    }

    public String getString(@NonNull String key, @NonNull String def) {
        return prefs.getString(key, def);
    }


    public void putInt2(@NonNull String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(@NonNull String key) {
        // Returns -1 for a missing key, so a stored -1 cannot be told apart from absence without
        // contains.
        return getInt(key, -1);
    }

    public int getInt(@NonNull String key, int def) {
        return prefs.getInt(key, def);
    }


    public void putLong2(@NonNull String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(@NonNull String key) {
        return getLong(key, -1L);
    }

    public long getLong(@NonNull String key, long def) {
        return prefs.getLong(key, def);
    }


    public void putFloat2(@NonNull String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public float getFloat(@NonNull String key) {
        return getFloat(key, -1.0F);
    }

    public float getFloat(@NonNull String key, float def) {
        return prefs.getFloat(key, def);
    }


    public void putBoolean(@NonNull String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(@NonNull String key, boolean def) {
        return prefs.getBoolean(key, def);
    }


    public void putStringSet2(@NonNull String key, @NonNull Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    public Set<String> getStringSet(@NonNull String key) {
        // A missing key yields an immutable empty set.
        return getStringSet(key, Collections.<String>emptySet());
    }

    public Set<String> getStringSet(@NonNull String key, @NonNull Set<String> def) {
        return prefs.getStringSet(key, def);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public void remove2(@NonNull String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean contains(@NonNull String key) {
        // Lets callers tell a stored sentinel such as -1 or "" from a key that was never written.
        return prefs.contains(key);
    }

    public void clear2() {
        prefs.edit().clear().apply();
    }


    /**
     * Returns true for null, empty or all-whitespace input; for example "  " finds no
     * non-whitespace character and returns true, while " a" returns false at index 1.
     */
    private static boolean isBlank(String str) {
        if (str != null) {
            for (int i = 0, len = str.length(); i < len; i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
}
