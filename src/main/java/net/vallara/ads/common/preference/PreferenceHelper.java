/*
 * Reads and writes ints in the private preferences file "acb_ads", opened through ContextHolder's
 * context, so ContextHolder.init must have run first.
 */
package net.vallara.ads.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import net.vallara.ads.common.utils.ContextHolder;

/** The ads SDK's own preferences. */
public class PreferenceHelper {

    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences("acb_ads", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs().edit().putInt(key, value).apply();
    }
}
