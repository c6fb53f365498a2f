/*
 * A ScrollView whose height can be capped by a dimension read from XML attributes. touch handling
 * swallows IllegalArgumentException.
 */
package com.nortara.tarotcard.discovery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.nortara.tarotcard.AppResources;

public class CustomScrollView extends ScrollView {
    /**
     * Any value of zero or below disables the cap.
     */
    private int maxHeightPx = -1;

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context,attrs);
    }

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context,AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, AppResources.ShareBannerStyleable.CustomScrollView);
        // getDimension returns pixels as a float, and the cast truncates it; a missing attribute
        // gives -1.
        maxHeightPx = (int) typedArray.getDimension(0,-1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED parent gives no bound: only the cap applies, and without one the spec stays.
        boolean unbounded = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED;
        // With a cap of 600: EXACTLY 1000 becomes AT_MOST 600, AT_MOST 400 becomes AT_MOST 400,
        // and UNSPECIFIED becomes AT_MOST 600.
        if((unbounded || height > maxHeightPx) && maxHeightPx > 0) {
            height = maxHeightPx;
            unbounded = false;
        }
        // AT_MOST lets shorter content measure smaller than the cap, whatever bounded mode the
        // parent passed.
        super.onMeasure(widthMeasureSpec, unbounded ? heightMeasureSpec : View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }

    // touch handling may throw IllegalArgumentException; such events are ignored
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
