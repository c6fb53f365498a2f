// Stand-in for XRefreshView's BaseRecyclerAdapter (named a_2 as its callers name it): the
// subclass's items, then the custom load-more footer view as the last row when one is set.
package com.andview.refreshview.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class a_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = -1;

    private View customLoadMoreView;

    /** getViewHolder: the holder for the footer view */
    public abstract RecyclerView.ViewHolder a(View view);

    /** onCreateViewHolder(parent, viewType, isItem) */
    public abstract RecyclerView.ViewHolder a(ViewGroup parent, int viewType, boolean isItem);

    /** onBindViewHolder(holder, position, isItem) */
    public abstract void a(RecyclerView.ViewHolder holder, int position, boolean isItem);

    /** getAdapterItemCount */
    public abstract int f();

    /** getAdapterItemViewType */
    public int c(int position) {
        return 0;
    }

    /** setCustomLoadMoreView */
    public void b(View footerView) {
        customLoadMoreView = footerView;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    private boolean isFooter(int position) {
        return customLoadMoreView != null && position == f();
    }

    @Override
    public int getItemCount() {
        return f() + (customLoadMoreView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : c(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return a(customLoadMoreView);
        }
        return a(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isFooter(position)) {
            a(holder, position, true);
        }
    }
}
