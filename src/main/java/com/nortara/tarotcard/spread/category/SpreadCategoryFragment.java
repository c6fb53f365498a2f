/*
 * Shows the list of spread categories parsed from the bundled spread JSON, with a header item in
 * front of them. onCreate loads the category list once through SpreadRepository.loadSpreads.
 * initViews builds a RecyclerView whose adapter maps position 0 to the header and each later
 * position to one category. A scroll listener shows a separate title bar only after that header
 * has fully left the screen. Tapping a category opens SpreadListActivity with the category as an
 * extra, using request code 100.
 */
package com.nortara.tarotcard.spread.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.spread.SpreadListActivity;
import com.nortara.tarotcard.spread.loader.SpreadRepository;
import com.nortara.tarotcard.spread.model.SpreadCategory;
import com.nortara.tarotcard.spread.model.SpreadCategoryList;
import com.nortara.tarotcard.util.ActivityLauncher;

public class SpreadCategoryFragment extends Fragment {
    private SpreadCategoryList categoryList;

    private TextView titleView;
    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any view is built, so the adapter reads a ready list. loadSpreads gives
        // null when the asset is not valid JSON.
        categoryList = SpreadRepository.loadSpreads();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cd, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.ve);

        RecyclerView spreadCategoryList = (RecyclerView) view.findViewById(R.id.qd);
        layoutManager = new LinearLayoutManager(getActivity());
        spreadCategoryList.setLayoutManager(layoutManager);
        spreadCategoryList.setAdapter(new CategoryAdapter(getActivity()));
        spreadCategoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Show the title bar once the header item has scrolled out of view
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    // Position 0 is the header. If its bottom edge (top plus height) is still
                    // below the list's top, part of it shows and the title stays hidden. For
                    // example, top -120 with height 200 gives 80, so the title is hidden; top -200
                    // gives 0, so it is shown.
                    View view = layoutManager.findViewByPosition(0);
                    if (view.getTop() + view.getHeight() > 0) {
                        titleView.setVisibility(View.INVISIBLE);
                    } else {
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The ordinals serve as the RecyclerView view-type ints, TITLE 0 and ITEM 1. getItemViewType
     * and onCreateViewHolder must use the same mapping.
     */
    private enum ViewType {
        TITLE, ITEM
    }

    /**
     * The header row has no data, so this holder only wraps the inflated view.
     */
    private class TitleHolder extends RecyclerView.ViewHolder {
        public TitleHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The click listener reads the category field set by bind, so a recycled row opens the
     * category it currently shows.
     */
    private class CategoryHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView countText;
        private SpreadCategory category;

        public CategoryHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.f6);
            titleText = (TextView) itemView.findViewById(R.id.ve);
            countText = (TextView) itemView.findViewById(R.id.f5);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (category != null) {
                        com.melrovik.fcmbehavior.BehaviorLog.a("spreadcategory_click");
                        com.ihs.app.a.a_2.a("spreadcategory_click", "type", category.getCategoryId());

                        Intent intent = new Intent(getActivity(), SpreadListActivity.class);
                        intent.putExtra("spread_category_item", category);
                        // The category travels as a serializable extra under
                        // "spread_category_item", the key SpreadListActivity reads.
                        ActivityLauncher.launch(getActivity(), intent, 100);
                    }
                }
            });
        }

        public void bind(SpreadCategory category) {
            this.category = category;
            coverImage.setImageResource(category.getIconRes());
            // Only this exact name gets a line break inserted; every other name is shown as given.
            if (TextUtils.equals("Love & Relationship", category.getCategoryName())) {
                titleText.setText("Love & \nRelationship");
            } else {
                titleText.setText(category.getCategoryName());
            }
            // Formats the R.string.jb string with the number of spreads in the category.
            countText.setText(getString(R.string.jb, category.getSpreads().size()));
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        private CategoryAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ViewType.TITLE.ordinal()) {
                return new TitleHolder(inflater.inflate(R.layout.d4, parent, false));
            } else {
                return new CategoryHolder(inflater.inflate(R.layout.d3, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header rows have nothing to bind, so only ITEM rows are filled.
            if (getItemViewType(position) == ViewType.ITEM.ordinal()) {
                CategoryHolder categoryHolder = (CategoryHolder) holder;
                // Subtracting 1 skips the header at position 0. For example, adapter position 1
                // binds category 0 and position 3 binds category 2.
                categoryHolder.bind(categoryList.getCategories().get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // The extra item is the header, so an empty category list still shows one row.
            return categoryList.getCategories().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ViewType.TITLE.ordinal();
            } else {
                return ViewType.ITEM.ordinal();
            }
        }
    }
}
