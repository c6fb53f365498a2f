// Stand-in for the com.ihs framework's log helper: android.util.Log behind one on/off switch.
package com.ihs.commons.f;

import android.util.Log;

public class e {

    private static volatile boolean enabled = true;

    public static void a(boolean enable) {
        enabled = enable;
    }

    /** Verbose. */
    public static void a(String tag, String message) {
        if (enabled) {
            Log.v(tag, String.valueOf(message));
        }
    }

    /** Debug. */
    public static void b(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    /** Warning. */
    public static void d(String tag, String message) {
        if (enabled) {
            Log.w(tag, String.valueOf(message));
        }
    }

    /** Error. */
    public static void e(String tag, String message) {
        if (enabled) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
