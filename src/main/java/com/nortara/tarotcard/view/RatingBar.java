/*
 * Builds five equal-width star images in a row; a tap on one marks it and every star before it as
 * selected and tells the listener the new rating. Taps are ignored while the bar itself is not
 * clickable.
 */
package com.nortara.tarotcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortara.tarotcard.R;

/**
 * Five stars; a tap on a star sets the rating to that star's number (1 to 5).
 */
public class RatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The bar's clickable flag is the switch the star taps check, so setClickable(false)
        // freezes the rating.
        setClickable(true);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Each star's listener captures its own number, from 1 for the first child to 5 for
            // the last.
            final int rating = i + 1;
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.rating_star);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable()) {
                        setRating(rating);
                    }
                }
            });
            // Width 0 with weight 1 gives each star an equal share of the bar's width.
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void setRating(int rating) {
        for (int i = 0; i < getChildCount(); i++) {
            // Selection follows child order, e.g. rating 3 selects children 0, 1 and 2 and clears
            // 3 and 4.
            getChildAt(i).setSelected(i < rating);
        }
        if (onRatingChangeListener != null) {
            // The listener is told on every tap, even one that repeats the current rating, and the
            // int rating is widened to float.
            onRatingChangeListener.onRatingChange(rating);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float rating);
    }
}
