// Stand-in for Firebase Dynamic Links (named a_2 as its callers name it): the link of an intent is
// its data Uri, handed back in a completed task.
package com.google.firebase.a;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.f.h;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    /** getDynamicLink(intent): null when the intent carries no link. */
    public h<Uri> a(Intent intent) {
        return new h<>(intent == null ? null : intent.getData());
    }
}
