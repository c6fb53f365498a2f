package com.nortara.tarotcard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: the backend stand-in and the workers answer on their own threads, so tests run the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper in 10 ms steps until the condition holds, 10 s of real time at most. */
    public static void until(BooleanSupplier condition) {
        until(10, condition);
    }

    /** Runs the main looper stepMillis at a time until the condition holds, 10 s of real time at most. */
    public static void until(long stepMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(stepMillis);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper 2 s in 100 ms steps. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            idle(100);
        }
    }

    /** Taps the centre of a free card lying inside the group's bounds. */
    public static void tapFreeCard(ViewGroup group) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View card = group.getChildAt(i);
            float x = card.getLeft() + card.getTranslationX() + card.getWidth() / 2f;
            float y = card.getTop() + card.getTranslationY() + card.getHeight() / 2f;
            if (card.getVisibility() == View.VISIBLE && !card.isSelected()
                    && x > 0 && x < group.getWidth() && y > 0 && y < group.getHeight()) {
                long now = SystemClock.uptimeMillis();
                group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                group.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
    }
}
