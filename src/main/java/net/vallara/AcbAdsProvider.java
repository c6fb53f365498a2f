/*
 * Gives each install one random float in [0, 1), drawn the first time it is asked for and kept in
 * private preferences for later calls.
 */
package net.vallara;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import net.vallara.ads.common.utils.ContextHolder;

/** This device's sampling value: a number in [0, 1) drawn once and kept. */
public class AcbAdsProvider {

    private static final String PREFS = "acb_ads";
    private static final String KEY_SAMPLING = "sampling";

    public static synchronized float getSampling() {
        SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // -1 marks "not drawn yet"; a drawn value is never negative, since nextFloat is at least
        // 0.
        float sampling = prefs.getFloat(KEY_SAMPLING, -1f);
        if (sampling < 0) {
            sampling = new Random().nextFloat();
            // apply writes asynchronously, but the preferences object holds the new value in
            // memory at once, and synchronized keeps two first calls from drawing two different
            // values.
            prefs.edit().putFloat(KEY_SAMPLING, sampling).apply();
        }
        return sampling;
    }
}
