// Stand-in for Firebase's FirebaseApp (named b_2 as its callers name it): initializeApp keeps the
// application context for the other Firebase stand-ins. No Google service is reached.
package com.google.firebase;

import android.content.Context;

public class b_2 {
    private static b_2 instance;

    private final Context context;

    private b_2(Context context) {
        this.context = context;
    }

    /** FirebaseApp.initializeApp: the first call makes the default app, later calls return it. */
    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized b_2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
