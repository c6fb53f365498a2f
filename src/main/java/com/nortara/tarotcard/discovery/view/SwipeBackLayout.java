/*
 * Wraps an activity's content so that a rightward drag slides the content off to the right and
 * then finishes the activity. attachTo moves the window's content into this layout.
 * onInterceptTouchEvent records the down point and claims mostly horizontal moves to the right,
 * and onTouchEvent shifts the content with scrollBy. On release a Scroller animates the content
 * back or out; computeScroll drives each frame and calls finish once the content is fully out. The
 * navigation bar alpha can fade with the offset.
 */
package com.nortara.tarotcard.discovery.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nortara.tarotcard.util.ActivityLauncher;

public class SwipeBackLayout extends FrameLayout {
    private Scroller scroller;
    /**
     * A negative scrollX means the content is shifted right. viewWidth and swipeThreshold are
     * refreshed on every ACTION_DOWN.
     */
    private int viewWidth = -1;
    private int lastTouchX;
    private Activity activity;
    private int edgeWidth;
    private int swipeThreshold;
    float initialNavAlpha;
    private float downRawX;
    private float downRawY;

    private boolean touchInterceptEnabled = true;
    private boolean navBarAnimationEnabled = false;

    public SwipeBackLayout(@NonNull Activity context) {
        this(context, null);
    }

    public SwipeBackLayout(@NonNull Activity context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(@NonNull Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Activity activity) {
        this.activity = activity;
        scroller = new Scroller(this.activity);
        edgeWidth = (int) activity.getResources().getDisplayMetrics().density * 16;
    }

    // Moves the activity's content into this layout so it can be swiped away
    public void attachTo(Activity activity) {
        // Takes the decor view's first child and places it inside this layout. The child is
        // removed before it is added here because a view can have only one parent.
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
        View rootView = contentView.getChildAt(0);
        contentView.removeView(rootView);
        this.addView(rootView);
        contentView.addView(this);
    }

    public void setTouchIntercept(boolean leftEnable) {
        this.touchInterceptEnabled = leftEnable;
    }

    public void setNavBarAnimatioin(boolean enable) {
        navBarAnimationEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialNavAlpha = ActivityLauncher.getNavigationBarAlpha(activity);
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                lastTouchX = (int) downRawX;
                viewWidth = getWidth();
                // A tenth of the width, for example 108 px on a 1080 px layout. Moves made with
                // the finger left of this line do not shift the content.
                swipeThreshold = viewWidth / 10;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - downRawX;
                float deltaY = event.getRawY() - downRawY;
                // Claims the gesture once the finger has moved more than 30 px to the right and
                // less vertically than horizontally. Leftward or steep moves stay with the
                // children, and nothing is claimed while interception is disabled.
                if (deltaX > 30 && (Math.abs(deltaY) / deltaX < 1)) {
                    intercept = touchInterceptEnabled;
                }
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved left since the last event, so scrolling by this
                // value moves the content along with the finger.
                int deltaX = lastTouchX - (int) event.getX();
                // The content is never scrolled left of its resting place; any step that would
                // reach scrollX 0 or above pins it there.
                if (getScrollX() + deltaX >= 0) {
                    scrollTo(0, 0);
                } else if ((int) event.getX() > swipeThreshold) {
                    setNavigationBarAlpha(-(getScrollX() + deltaX));
                    scrollBy(deltaX, 0);
                }
                lastTouchX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // On release the content slides back if less than a third of the width is
                // off-screen, and slides out otherwise. On a 1080 px layout, 300 px slides back
                // and 400 px slides out.
                if (-getScrollX() < (viewWidth / 3)) {
                    slideBack();
                } else {
                    slideOut();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                slideBack();
                break;
        }
        return true;
    }

    private void slideBack() {
        int startScrollX = getScrollX();
        int scrollDisX = -getScrollX();
        scroller.startScroll(startScrollX, 0, scrollDisX, 0, 300);
        invalidate();
    }

    private void slideOut() {
        int startScrollX = getScrollX();
        // Ends at scrollX -viewWidth, the fully-out position that computeScroll checks before it
        // finishes the activity.
        int scrollDisX = -getScrollX() - viewWidth;
        scroller.startScroll(startScrollX, 0, scrollDisX, 0, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its position and posts another redraw. Once
        // it stops, finish is called only if the content sits exactly one width to the right.
        if (scroller.computeScrollOffset()) {
            setNavigationBarAlpha(-scroller.getCurrX());
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (-getScrollX() == viewWidth) {
            activity.finish();
        }
        super.computeScroll();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    // Fades the navigation bar as the content slides out
    private void setNavigationBarAlpha(int offset) {
        if (navBarAnimationEnabled) {
            // The alpha falls linearly from its value at touch down to 0 as the offset reaches the
            // width. For example, a starting alpha of 1 with an offset of 540 on a 1080 px width
            // gives 0.5.
            ActivityLauncher.setNavigationBarAlpha(activity, initialNavAlpha - (initialNavAlpha * offset) / getWidth());
        }
        // Within 30 px of fully out, the alpha is set to 0 when fading is on, or set back to its
        // starting value when fading is off.
        if (getWidth() - offset < 30) {
            ActivityLauncher.setNavigationBarAlpha(activity, navBarAnimationEnabled ? 0 : initialNavAlpha);
        }
    }
}
