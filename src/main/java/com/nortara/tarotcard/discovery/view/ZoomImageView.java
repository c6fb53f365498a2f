package com.nortara.tarotcard.discovery.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A CustomImageView that zooms by pinch or double tap and pans while zoomed. The zoomed image
 * keeps covering the display area (the part of the screen between the bars) where it is large
 * enough. Touches are taken only while the view is clickable, i.e. once its image has loaded.
 */
public class ZoomImageView extends CustomImageView {
    private static final float DEFAULT_SCALE_MAX = 3f;

    private float scaleMax = DEFAULT_SCALE_MAX;
    private float scale = 1f;
    private RectF displayArea;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > 1f ? 1f : Math.min(2f, scaleMax));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    setTranslationX(bound(getTranslationX() - distanceX, getWidth(), area().left, area().right));
                    setTranslationY(bound(getTranslationY() - distanceY, getHeight(), area().top, area().bottom));
                }
                return true;
            }
        });
    }

    /**
     * A value of 1 or less keeps the default maximum of 3.
     */
    public void setScaleMax(float scaleMax) {
        this.scaleMax = scaleMax > 1f ? scaleMax : DEFAULT_SCALE_MAX;
    }

    public void setDisplayArea(RectF displayArea) {
        this.displayArea = displayArea;
    }

    /**
     * Back to the unzoomed image, as when its page is left.
     */
    public void applyDefaultStyle() {
        zoomTo(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the drag for paging.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    private void zoomTo(float newScale) {
        scale = Math.max(1f, Math.min(newScale, scaleMax));
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(scale > 1f ? bound(getTranslationX(), getWidth(), area().left, area().right) : 0f);
        setTranslationY(scale > 1f ? bound(getTranslationY(), getHeight(), area().top, area().bottom) : 0f);
    }

    private RectF area() {
        return displayArea != null ? displayArea : new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * Keeps the scaled view's edges outside [areaStart, areaEnd]; a view too small for that is
     * centred between the two limits.
     */
    private float bound(float translation, int size, float areaStart, float areaEnd) {
        float half = size * scale / 2f;
        float max = areaStart - size / 2f + half;
        float min = areaEnd - size / 2f - half;
        return min > max ? (min + max) / 2f : Math.max(min, Math.min(max, translation));
    }
}
