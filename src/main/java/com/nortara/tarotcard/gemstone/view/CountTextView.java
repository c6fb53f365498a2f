/*
 * Animates a TextView's text through the whole numbers between two values over one second,
 * formatting each step with AppUtils.formatNumber.
 */
package com.nortara.tarotcard.gemstone.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.nortara.tarotcard.util.AppUtils;

/**
 * A number that counts from one value to another.
 */
public class CountTextView extends AppCompatTextView {

    private ValueAnimator animator;

    public CountTextView(Context context) {
        super(context);
    }

    public CountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateCount(int from, int to) {
        // Cancelling the previous run stops it from writing into the text, so a new count never
        // interleaves with an old one.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so the cast unboxes them. A count from 0 to 10
                // steps through whole numbers, never fractions.
                setText(AppUtils.formatNumber((int) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
