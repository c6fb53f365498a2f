package com.melrovik.luckyspin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A row of five stars; the first "ratings" of them are lit. -1 (no rating yet) lights none.
 */
public class HoroscopeStars extends LinearLayout {

    private static final int MAX = 5;
    private int ratings;

    public HoroscopeStars(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < MAX; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.horoscope_star);
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = size / 4;
            addView(star, lp);
        }
        setRatings(0);
    }

    public void setRatings(int ratings) {
        this.ratings = Math.max(0, Math.min(MAX, ratings));
        for (int i = 0; i < MAX; i++) {
            getChildAt(i).setAlpha(i < this.ratings ? 1f : 0.25f);
        }
    }

    /**
     * The star that the next win lights, or all five when the row is already full.
     */
    public ArrayList<View> getAnimatedStars() {
        ArrayList<View> stars = new ArrayList<>();
        if (ratings < MAX) {
            stars.add(getChildAt(ratings));
        } else {
            stars.addAll(getAllStars());
        }
        return stars;
    }

    public Collection<View> getAllStars() {
        ArrayList<View> stars = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            stars.add(getChildAt(i));
        }
        return stars;
    }

    /**
     * Lights the next star with a small pop.
     */
    public void animateNewStar() {
        if (ratings >= MAX) {
            return;
        }
        View star = getChildAt(ratings);
        setRatings(ratings + 1);
        star.setScaleX(1.5f);
        star.setScaleY(1.5f);
        star.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
