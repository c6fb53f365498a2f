package com.nortara.tarotcard.discovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waiting on the backend stand-in: the com.ihs HTTP stand-in answers on the main looper. */
public final class DiscoveryTestSupport {

    private DiscoveryTestSupport() {
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Feed rows bound so far (the load-more footer is not counted). */
    public static int rows(RecyclerView list) {
        return ((com.andview.refreshview.c.a_2) list.getAdapter()).f();
    }
}
