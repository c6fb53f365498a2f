/*
 * Rounded card image, 4 dp corner radius, that can turn over to show a new face. flipTo turns the
 * card edge-on around the Y axis, swaps the image with setFaceImage at that point, and turns it
 * back. setFaceImage draws the image upright or rotated 180°.
 */
package com.nortara.tarotcard.today.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.view.RoundImageView;

public class TodayCardView extends RoundImageView {
    public TodayCardView(Context context) {
        this(context, null);
    }

    public TodayCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodayCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRadius(DimenUtils.dpToPx(4));
    }

    public void flipTo(final int resourceId, final boolean upright) {
        // The 500 ms applies to each half of the flip, so the whole turn takes one second.
        flipTo(resourceId, upright, 500);
    }

    public void flipTo(final int resourceId, final boolean upright, long duration) {
        flipTo(resourceId, upright, duration, null);
    }

    public void flipTo(final int resourceId, final boolean upright, long duration, Animator.AnimatorListener listener) {
        // The second half starts at −90 so the new face comes in from the opposite edge instead of
        // playing the first turn in reverse.
        ObjectAnimator first = ObjectAnimator.ofFloat(this, "RotationY", 0, 90);
        ObjectAnimator second = ObjectAnimator.ofFloat(this, "RotationY", -90, 0);
        first.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The image is swapped while the card is edge-on, so neither face is seen
                // mid-swap.
                setFaceImage(resourceId, upright);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(first, second);
        // AnimatorSet gives this duration to each child animator, so the total time is twice the
        // value passed.
        animatorSet.setDuration(duration);

        if (listener != null) {
            animatorSet.addListener(listener);
        }

        animatorSet.start();


    }

    public void setFaceImage(int resourceId, boolean upright) {
        // Setting the rotation every time makes the card's orientation depend only on this call,
        // whatever rotation it had before.
        setRotation(upright ? 0 : 180f);
        setImageResource(resourceId);
    }
}
