/*
 * Wraps android.util.Log: methods taking a tag log under it, while warn, error(message) and
 * log(message) use AcbAds. Both log overloads write at debug level, like debug. isDebugging is
 * false until ContextHolder.init has run.
 */
package net.vallara.ads.common.utils;

import android.util.Log;

/** The ad framework's log: everything goes to logcat under the given tag (or "AcbAds"). */
public class AcbLog {

    private static final String TAG = "AcbAds";

    public static boolean isDebugging() {
        return ContextHolder.isDebuggable();
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
