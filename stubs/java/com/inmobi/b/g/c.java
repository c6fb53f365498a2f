// Stand-in for InMobi's native ad listener (named c as its callers name it): every event does nothing
// unless overridden.
package com.inmobi.b.g;

import com.inmobi.b.d_2;
import com.inmobi.b.g_2;

public abstract class c {
    /** onAdLoadSucceeded */
    public void a(g_2 ad) {
    }

    /** onAdLoadFailed */
    public void a(g_2 ad, d_2 status) {
    }

    /** onAdImpressed */
    public void f(g_2 ad) {
    }

    /** onAdClicked */
    public void g(g_2 ad) {
    }
}
