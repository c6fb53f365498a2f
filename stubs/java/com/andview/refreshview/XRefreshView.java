// Stand-in for XRefreshView (com.andview.refreshview, not served): wraps a scrolling content
// child (a RecyclerView) with pull to refresh and load more. Dragging down while the content is at
// its top pulls the custom header in; releasing it past its height refreshes (listener a(true))
// until e() stops it. Scrolling a RecyclerView to its end loads more (listener b(false)) through
// the adapter's custom load-more footer until f() stops it. The header jumps to place, unanimated.
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.andview.refreshview.a.b_2;

public class XRefreshView extends LinearLayout {

    /** XRefreshViewListener */
    public interface a_2 {
        /** onRefresh */
        void a(boolean isPullDown);

        /** onLoadMore */
        void b(boolean isSilence);
    }

    private final int touchSlop;
    private View header;
    private a_2 listener;
    private boolean moveForHorizontal;
    private boolean pullRefreshEnable = true;
    private boolean autoLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean ready;
    private int offset;
    private float downX;
    private float downY;
    private float lastY;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setXRefreshViewListener(a_2 listener) {
        this.listener = listener;
    }

    /** The header sits above the content, hidden until pulled. */
    public void setCustomHeaderView(View headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only RecyclerView children get a scroll listener here, so other content never loads
        // more, while XRefreshView also serves other scrolling content such as ListView.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            startLoadMore(recyclerView);
                        }
                    }
                });
            }
        }
    }

    private com.andview.refreshview.a.a_2 footerOf(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() instanceof com.andview.refreshview.c.a_2) {
            View footer = ((com.andview.refreshview.c.a_2) recyclerView.getAdapter()).getCustomLoadMoreView();
            if (footer instanceof com.andview.refreshview.a.a_2) {
                return (com.andview.refreshview.a.a_2) footer;
            }
        }
        return null;
    }

    private void startLoadMore(RecyclerView recyclerView) {
        com.andview.refreshview.a.a_2 footer = footerOf(recyclerView);
        if (loadingMore || refreshing || listener == null || footer == null) {
            return;
        }
        if (!autoLoadMore) {
            footer.a(this);
            return;
        }
        loadingMore = true;
        footer.b();
        listener.b(false);
    }

    /** stopRefresh */
    public void e() {
        if (refreshing) {
            refreshing = false;
            ((b_2) header).a(true);
            ((b_2) header).c();
        }
        moveHeader(0);
    }

    /** stopLoadMore */
    public void f() {
        loadingMore = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                com.andview.refreshview.a.a_2 footer = footerOf((RecyclerView) getChildAt(i));
                if (footer != null) {
                    footer.a(true);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /** The content fills the view, moved down by the pulled offset; the header sits just above it. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                child.layout(getPaddingLeft(), top - child.getMeasuredHeight(),
                        getPaddingLeft() + child.getMeasuredWidth(), top);
            } else if (child.getVisibility() != GONE) {
                child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || !pullRefreshEnable || header == null
                || refreshing || loadingMore) {
            return false;
        }
        float dy = ev.getY() - downY;
        float dx = Math.abs(ev.getX() - downX);
        if (dy > touchSlop && (!moveForHorizontal || dy > dx) && contentAtTop()) {
            lastY = ev.getY();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // half of the finger's travel, as a pull that resists
                moveHeader(Math.max(0, offset + (int) ((ev.getY() - lastY) / 2)));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveHeader(int newOffset) {
        if (header == null || newOffset == offset) {
            return;
        }
        b_2 callback = (b_2) header;
        int delta = newOffset - offset;
        offset = newOffset;
        int headerHeight = callback.getHeaderHeight();
        callback.a(headerHeight > 0 ? (double) offset / headerHeight : 0, offset, delta);
        if (!refreshing && offset >= headerHeight && !ready) {
            ready = true;
            callback.d();
        } else if (!refreshing && offset < headerHeight && ready) {
            ready = false;
            callback.c();
        }
        requestLayout();
    }

    private void release() {
        b_2 callback = (b_2) header;
        if (!refreshing && ready && listener != null) {
            refreshing = true;
            ready = false;
            moveHeader(callback.getHeaderHeight());
            callback.e();
            listener.a(true);
        } else if (!refreshing) {
            moveHeader(0);
        }
    }
}
