// Stand-in for the Crashlytics kit (named a_2 as its callers name it): once started by Fabric,
// uncaught exceptions are written to the log before the previous handler runs.
package com.b.a;

import android.content.Context;
import android.util.Log;

public class a_2 {

    public void start(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("Crashlytics", "crash in " + thread.getName(), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
        Log.i("Crashlytics", "started for " + context.getPackageName());
    }
}
