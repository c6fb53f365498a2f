/*
 * Hands out one wrapper per preferences file name, cached in a static map, and routes int and long
 * reads and writes to that file. Writes use apply and are serialized per key bucket; reads take no
 * lock. If the wrapped SharedPreferences is null, calls go to the cache field instead.
 */
package com.melrovik.luckyspin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferencesCache {

    public static synchronized PreferencesCache getInstance(String preferenceName) {
        PreferencesCache instance = instances.get(preferenceName);
        if (instance == null) {
            // Because the method is synchronized on the class, two callers cannot create separate
            // wrappers for the same name.
            instance = new PreferencesCache(com.ihs.app.framework.b_2.b().getSharedPreferences(preferenceName, Context.MODE_PRIVATE));
            instances.put(preferenceName, instance);
        }
        return instance;
    }

    public SharedPreferences.Editor edit() {
        if (preferences == null) {
            return null;
        }
        return preferences.edit();
    }

    public int getInt(String key, int defValue) {
        if (preferences == null) {
            return cache.a(key, defValue);
        }
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        synchronized (lockFor(key)) {
            if (preferences == null) {
                cache.c(key, value);
            } else {
                preferences.edit().putInt(key, value).apply();
            }
        }
    }

    public long getLong(String key, long defValue) {
        if (preferences == null) {
            return cache.a(key, defValue);
        }
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        synchronized (lockFor(key)) {
            if (preferences == null) {
                cache.c(key, value);
            } else {
                preferences.edit().putLong(key, value).apply();
            }
        }
    }

    // Keys are bucketed by hash so writes to the same bucket share one boxed lock object
    private Object lockFor(String key) {
        // String hashCode can be negative, so indices run from -127 to 127. Boxing goes through
        // Integer.valueOf, which reuses objects for -128..127, so equal indices give the same
        // lock. For example, two keys whose hashes both leave remainder 5 contend for one lock.
        int index = key.hashCode() % 128;
        return index;
    }

    private PreferencesCache(SharedPreferences preferences) {
        this.preferences = preferences;
    }


    private static Map<String, PreferencesCache> instances = new HashMap<>();

    private com.ihs.commons.f.i cache;
    private SharedPreferences preferences;
}
