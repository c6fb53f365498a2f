// Stand-in for Firebase's FirebaseInstanceId: the push token is an id generated on this device on
// first use and kept in the app's preferences, so it stays the same across starts.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.f.h;
import com.google.firebase.b_2;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    /** getInstance: needs the default app (b_2.a) to be initialized first. */
    public static synchronized FirebaseInstanceId a() {
        if (instance == null) {
            instance = new FirebaseInstanceId(b_2.getInstance().getApplicationContext());
        }
        return instance;
    }

    /** getInstanceId */
    public synchronized h<a_2> d() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return new h<>(new a_2(token));
    }
}
