// Stand-in for Play services' OnCompleteListener (named c as its callers name it).
package com.google.android.gms.f;

public interface c<TResult> {
    /** onComplete */
    void a(h<TResult> task);
}
