/*
 * Turns a vertical drag into one UP or DOWN callback by comparing where the finger went down with
 * where it lifted, ignoring moves no longer than the system touch slop. Only those two points
 * count, not the path between them.
 */
package com.nortara.tarotcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Reports a vertical swipe over it as UP or DOWN.
 */
public class CustomTouchLinearLayout extends LinearLayout {
    private CustomTouchListener customTouchListener;
    private final int touchSlop;
    private float downY;

    public CustomTouchLinearLayout(Context context) {
        this(context, null);
    }

    public CustomTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is scaled for the screen density and is the smallest distance that counts as a
        // swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCustomTouchListener(CustomTouchListener listener) {
        customTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Returning true for DOWN is what makes the view receive the matching UP.
                return true;
            case MotionEvent.ACTION_UP:
                // Negative means the finger moved up, e.g. down at y=500 and up at y=420 gives
                // -80, reported as UP when the slop is below 80.
                float deltaY = event.getY() - downY;
                if (customTouchListener != null && Math.abs(deltaY) > touchSlop) {
                    customTouchListener.onTouch(deltaY < 0 ? TouchDirection.UP : TouchDirection.DOWN);
                }
                return true;
            default:
                // Other actions, including MOVE and CANCEL, go to the default handling, and downY
                // keeps its last value until the next DOWN.
                return super.onTouchEvent(event);
        }
    }

    public enum TouchDirection {
        UP, DOWN
    }

    public interface CustomTouchListener {
        void onTouch(TouchDirection touchDirection);
    }
}
