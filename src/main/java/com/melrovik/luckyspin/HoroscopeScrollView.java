/*
 * A ScrollView that ignores touch while scrollable is false. It then neither intercepts its
 * children's touches nor scrolls itself, and it resumes when the flag is set back to true.
 */
package com.melrovik.luckyspin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, as while the spin guide shows.
 */
public class HoroscopeScrollView extends ScrollView {

    private boolean scrollable = true;

    public HoroscopeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, the && short-circuits and the superclass never sees the event, so
        // no drag can start.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
