/*
 * Gives the continue buttons on the result overlays a press feedback: the touched view scales down
 * to 0.9 on DOWN and back to 1 on release, each over 100 ms. A release that is neither a CANCEL
 * nor held past the system long-press timeout then asks the LuckySpinView to play its result exit
 * with continueSpin true, once the grow-back has ended. One instance is shared by several buttons,
 * so its fields always belong to the most recent touch.
 */
package com.melrovik.luckyspin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

class FeedbackTouchListener implements View.OnTouchListener {
    final LuckySpinView luckySpinView;
    /**
     * Time of the last DOWN, compared on release to tell a tap from a long press.
     */
    long pressStartMillis;
    ValueAnimator pressAnimator;
    ValueAnimator releaseAnimator;

    FeedbackTouchListener(LuckySpinView luckySpinView) {
        this.luckySpinView = luckySpinView;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressStartMillis = System.currentTimeMillis();
                if (pressAnimator != null) {
                    pressAnimator.cancel();
                }
                if (releaseAnimator != null) {
                    releaseAnimator.cancel();
                }
                // A fresh animator is built on every DOWN, so end listeners added during an
                // earlier release never carry over to this one.
                pressAnimator = ValueAnimator.ofFloat(1f, 0.9f);
                pressAnimator.setDuration(100);
                pressAnimator.setInterpolator(new LinearInterpolator());
                pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        v.setScaleX((Float) animator.getAnimatedValue());
                        v.setScaleY((Float) animator.getAnimatedValue());
                    }
                });
                pressAnimator.start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A hold longer than the long-press timeout, or a CANCEL, still animates the view
                // back to full size but never triggers the exit.
                final boolean isLongPress = System.currentTimeMillis() - pressStartMillis > ViewConfiguration.getLongPressTimeout();
                final boolean isCancel = event.getAction() == MotionEvent.ACTION_CANCEL;
                if (releaseAnimator != null) {
                    releaseAnimator.cancel();
                }
                releaseAnimator = ValueAnimator.ofFloat(0.9f, 1f);
                releaseAnimator.setDuration(100);
                releaseAnimator.setInterpolator(new LinearInterpolator());
                releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        v.setScaleX((Float) animator.getAnimatedValue());
                        v.setScaleY((Float) animator.getAnimatedValue());
                    }
                });
                releaseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Checked only after the grow-back ends, so the overlay exit starts once
                        // the button is back at scale 1.
                        if (!isCancel && !isLongPress) {
                            luckySpinView.playResultAnimation(true);
                        }
                    }
                });
                // If the shrink is still playing, the grow-back waits for its end, so the scale
                // never jumps from a mid-shrink value to the 0.9 start of the release curve.
                if (pressAnimator.isRunning()) {
                    pressAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            releaseAnimator.start();
                        }
                    });
                } else {
                    releaseAnimator.start();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
