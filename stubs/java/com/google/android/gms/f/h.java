// Stand-in for Play services' Task (named h as its callers name it): the Firebase stand-ins make
// their results on the spot, so a task is complete with its result when made. Listeners run on
// the main thread, as with the real Task.
package com.google.android.gms.f;

import android.os.Handler;
import android.os.Looper;

public class h<TResult> {
    private final TResult result;

    public h(TResult result) {
        this.result = result;
    }

    /** addOnCompleteListener */
    public h<TResult> a(final c<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(h.this);
            }
        });
        return this;
    }

    /** isSuccessful: a task made with its result has succeeded. */
    public boolean b() {
        return true;
    }

    /** getResult */
    public TResult d() {
        return result;
    }
}
