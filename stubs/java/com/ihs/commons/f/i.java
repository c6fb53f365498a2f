// Stand-in for the com.ihs framework's preference helper: one SharedPreferences file per name,
// the app's default file unless a file name is given.
package com.ihs.commons.f;

import android.content.Context;
import android.content.SharedPreferences;

import com.ihs.app.framework.b_2;

public class i {

    private static i defaultHelper;
    private static Context defaultContext;

    private final SharedPreferences preferences;

    private i(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The app's default preferences file, opened again for a new application (each test has its own). */
    public static synchronized i a() {
        Context context = b_2.b();
        if (defaultHelper == null || defaultContext != context) {
            defaultContext = context;
            defaultHelper = new i(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE));
        }
        return defaultHelper;
    }

    public static i a(Context context, String fileName) {
        return new i(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public boolean a(String key) {
        return preferences.contains(key);
    }

    public String a(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean a(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int a(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long a(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void c(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void c(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void c(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void c(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
