// Stand-in for CrashlyticsCore (named f as its callers name it): a non-fatal report goes to the log.
package com.b.a.c;

import android.util.Log;

public class f {
    private static final f instance = new f();

    /** getInstance */
    public static f f() {
        return instance;
    }

    /** logException */
    public void a(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal", throwable);
    }
}
