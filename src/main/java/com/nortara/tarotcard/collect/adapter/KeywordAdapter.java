/*
 * Shows keyword strings as text labels in a RecyclerView, building each label in code rather than
 * inflating a layout. The highlighted flag chooses one of two text colour and background pairs.
 * setItems copies the given list into the adapter's own list and refreshes the whole view. The
 * RecyclerView callbacks hand off to bindItem and buildViewHolder.
 */
package com.nortara.tarotcard.collect.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class KeywordAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The adapter owns this list; setItems copies into it, so later changes to the caller's list
     * do not show up here.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Read only when a holder is created, so changing it later affects only holders built
     * afterwards.
     */
    boolean highlighted;

    /**
     * Bind data to the item view.
     * @param holder target view holder.
     * @param position position of the item.
     */
    public void bindItem(KeywordViewHolder holder, int position) {
        holder.label.setText(items.get(position));
    }

    /**
     * Build the item view.
     * @param parent parent container.
     * @param viewType view type.
     *
     * @return view holder wrapping the new label.
     */
    public KeywordViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // The parent is not used; each label is built from the adapter's own context.
        TextView label = new AppCompatTextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        if (highlighted) {
            label.setTextColor(0xFFD4B1E4);
            label.setBackgroundResource(R.drawable.ax);
        } else {
            label.setTextColor(0xFF7F7F7F);
            label.setBackgroundResource(R.drawable.ay);
        }
        // 18dp of horizontal and 8dp of vertical padding, converted to pixels for the screen
        // density.
        label.setPadding(
                DimenUtils.dpToPx(18),
                DimenUtils.dpToPx(8),
                DimenUtils.dpToPx(18),
                DimenUtils.dpToPx(8)
        );
        // Each label sizes to its text, which lets a wrapping layout manager fit several labels on
        // one line.
        label.setLayoutParams(
                new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.WRAP_CONTENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                )
        );
        return new KeywordViewHolder(label);
    }

    /**
     * ViewHolder class
     */
    public static class KeywordViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public KeywordViewHolder(TextView itemView) {
            super(itemView);
            label = itemView;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((KeywordViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public KeywordAdapter(Context context, boolean highlighted) {
        super();
        this.context = context;
        this.highlighted = highlighted;
    }

    public KeywordAdapter(Context context) {
        this(context, false);
    }

    public void setItems(List<String> list) {
        // A null list is ignored and the current items stay; an empty list clears them.
        if (list == null) {
            return;
        }
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
}
