/*
 * Drives a ShimmerTextView's gradientX property from 0 to 1 over and over, turning its shimmering
 * flag on at start and off at cancel. One instance runs one animation at a time on one target.
 */
package com.nortara.tarotcard.view.shimmer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Sweeps a ShimmerTextView's reflection across it again and again until cancelled.
 */
public class ShimmerAnimator {
    private long duration = 1000;
    private ObjectAnimator animator;
    private ShimmerTextView target;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(ShimmerTextView textView) {
        // Cancelling first stops any running sweep and switches shimmering off on the previous
        // target before a new one starts.
        cancel();
        target = textView;
        target.setShimmering(true);
        // The property name makes ObjectAnimator call setGradientX by reflection, so that setter
        // must keep its name.
        animator = ObjectAnimator.ofFloat(textView, "gradientX", 0f, 1f);
        animator.setDuration(duration);
        // Each repeat restarts from 0, so the band sweeps the same way every time.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    /**
     * Safe to call twice, since both fields are cleared after use.
     */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (target != null) {
            target.setShimmering(false);
            target = null;
        }
    }
}
