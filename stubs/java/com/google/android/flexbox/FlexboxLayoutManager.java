// Stand-in for the support-library FlexboxLayoutManager (com.google.android:flexbox, not served):
// a RecyclerView LayoutManager that lays items out in rows, left to right, starting a new row when
// the next item does not fit (flexWrap WRAP, the default) and placing each row by justifyContent.
// The content scrolls vertically. Column directions are not laid out: items always form rows.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * onLayoutChildren scraps the attached views, measures each item and closes a row when the next
 * item would overflow the padded width; layoutRow places that row by justifyContent and returns
 * its tallest outer height. The summed row heights plus bottom padding set contentHeight, which
 * bounds scrollOffset both after layout and in scrollVerticallyBy, so a list shorter than the view
 * never scrolls.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private static final int NOWRAP = 0;
    private static final int FLEX_END = 1;
    private static final int CENTER = 2;
    private static final int SPACE_BETWEEN = 3;
    private static final int SPACE_AROUND = 4;

    private final int flexWrap;
    private int justifyContent;
    private int scrollOffset;
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
        this(context, 0, 1);
    }

    public FlexboxLayoutManager(Context context, int flexDirection) {
        this(context, flexDirection, 1);
    }

    public FlexboxLayoutManager(Context context, int flexDirection, int flexWrap) {
        this.flexWrap = flexWrap;
    }

    public FlexboxLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, 0, 1);
    }

    /** setJustifyContent: 0 flex start, 1 flex end, 2 center, 3 space between, 4 space around. */
    public void d(int justifyContent) {
        if (this.justifyContent != justifyContent) {
            this.justifyContent = justifyContent;
            requestLayout();
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int available = getWidth() - left - getPaddingRight();
        int top = getPaddingTop();
        int count = state.getItemCount();
        int rowStart = 0;
        int rowWidth = 0;
        // Every item is bound, measured and added on each layout pass, not only those that fit on
        // screen as the library does.
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = outerWidth(child);
            if (flexWrap != NOWRAP && i > rowStart && rowWidth + width > available) {
                top += layoutRow(rowStart, i, left, top, available - rowWidth);
                rowStart = i;
                rowWidth = 0;
            }
            rowWidth += width;
        }
        if (count > rowStart) {
            top += layoutRow(rowStart, count, left, top, available - rowWidth);
        }
        contentHeight = top + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    /** Places the children at [start, end) in one row and returns the row's height. */
    private int layoutRow(int start, int end, int left, int top, int free) {
        int items = end - start;
        free = Math.max(free, 0);
        int x = left;
        int gap = 0;
        if (justifyContent == FLEX_END) {
            x += free;
        } else if (justifyContent == CENTER) {
            x += free / 2;
        } else if (justifyContent == SPACE_BETWEEN && items > 1) {
            gap = free / (items - 1);
        } else if (justifyContent == SPACE_AROUND) {
            gap = free / items;
            x += gap / 2;
        }
        int height = 0;
        for (int i = start; i < end; i++) {
            View child = getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            layoutDecoratedWithMargins(child, x, top, x + outerWidth(child),
                    top + getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin);
            x += outerWidth(child) + gap;
            height = Math.max(height, getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin);
        }
        return height;
    }

    private int outerWidth(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        int scrolled = Math.max(0, Math.min(scrollOffset + dy, maxOffset)) - scrollOffset;
        scrollOffset += scrolled;
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(RecyclerView.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
