/*
 * Robolectric tests of three custom views, each driven directly with its listener results kept in
 * a list or counter. LoadingLayout switches between loading and an error child whose tap asks for
 * a retry. RatingBar turns a star tap into a rating, and CustomTouchLinearLayout turns a vertical
 * swipe into an UP or DOWN report.
 */
package com.nortara.tarotcard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadingErrorTapRetries() {
        LoadingLayout loadingLayout = new LoadingLayout(context);
        final int[] retries = {0};
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                retries[0]++;
            }
        });
        loadingLayout.showLoading();
        // The error view is the layout's second child; while loading it stays gone.
        View errorView = loadingLayout.getChildAt(1);
        assertEquals(View.GONE, errorView.getVisibility());
        loadingLayout.showError();
        assertEquals(View.VISIBLE, errorView.getVisibility());
        // One tap on the error view gives exactly one retry call.
        errorView.performClick();
        assertEquals(1, retries[0]);
        loadingLayout.hideLoading();
        // hideLoading hides the layout itself, not only its error child.
        assertEquals(View.GONE, loadingLayout.getVisibility());
    }

    @Test
    public void ratingIsTheTappedStarAndIsGivenOnce() {
        RatingBar ratingBar = new RatingBar(context);
        final List<Float> ratings = new ArrayList<>();
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float rating) {
                ratings.add(rating);
            }
        });
        // Child 3 is the fourth star, so the reported rating is 4: the index plus one.
        ratingBar.getChildAt(3).performClick();
        assertTrue(ratingBar.getChildAt(3).isSelected());
        // RatingDialog turns the bar off after the first rating.
        ratingBar.setClickable(false);
        // With the bar no longer clickable, this tap on the first star must not report a second
        // rating.
        ratingBar.getChildAt(0).performClick();
        assertEquals(1, ratings.size());
        assertEquals(4f, ratings.get(0), 0f);
    }

    @Test
    public void verticalSwipeReportsItsDirection() {
        CustomTouchLinearLayout layout = new CustomTouchLinearLayout(context);
        final List<CustomTouchLinearLayout.TouchDirection> directions = new ArrayList<>();
        layout.setCustomTouchListener(new CustomTouchLinearLayout.CustomTouchListener() {
            @Override
            public void onTouch(CustomTouchLinearLayout.TouchDirection touchDirection) {
                directions.add(touchDirection);
            }
        });
        // A DOWN at y 400 and an UP at y 100 is a 300-pixel move toward the top, reported as UP,
        // and the reverse is DOWN. A 1-pixel move reports nothing.
        swipe(layout, 400, 100);
        swipe(layout, 100, 400);
        swipe(layout, 100, 101);
        assertEquals(2, directions.size());
        assertEquals(CustomTouchLinearLayout.TouchDirection.UP, directions.get(0));
        assertEquals(CustomTouchLinearLayout.TouchDirection.DOWN, directions.get(1));
    }

    /**
     * Only a DOWN and an UP, 100 ms apart at the same x, are dispatched, so the swipe is
     * recognised from those two events alone.
     */
    private static void swipe(ViewGroup view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
