/*
 * Hosts a discovery feed: a RecyclerView inside an XRefreshView, plus a loading/error layout and a
 * short-lived tip text. Pull-to-refresh, auto load-more and error retry are forwarded to a
 * QueryDataListener. The owner answers with showData and switches states with showLoading,
 * showError and showContent. An inner adapter turns each FeedItem's type ordinal into a matching
 * card view holder and binds it from the shared items list. Child views are found in
 * onFinishInflate, so the state methods need inflation done and the view not yet detached.
 */
package com.nortara.tarotcard.discovery.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.discovery.feed.ArticleItem;
import com.nortara.tarotcard.discovery.feed.FeedItem;
import com.nortara.tarotcard.discovery.feed.FeedItemType;
import com.nortara.tarotcard.discovery.feed.QuizItem;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomRefreshLayout extends FrameLayout {
    private final static String TAG = "CustomRefreshLayout";
    public interface QueryDataListener {
        void onRefresh();
        void onLoadMore();
        void onReload();
    }

    private XRefreshView refreshView;
    private RecyclerView recyclerView;
    /**
     * Owned here and read by the adapter by position. showData copies into it, so the caller's
     * list is not kept.
     */
    private List<FeedItem> items = new ArrayList<>();
    private DiscoveryAdapter adapter;
    private LoadingLayout loadingLayout;
    /**
     * Passed into each card view when its holder is created, so it must be set before the first
     * items are shown; later changes reach only newly created holders.
     */
    private FeedSource sourceType;
    private QueryDataListener queryListener;
    private LinearLayoutManager layoutManager;
    private TextView tipView;

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The lookups below fill every field that the state methods use; nothing else assigns
        // them.
        super.onFinishInflate();
        loadingLayout = (LoadingLayout) ViewUtils.findViewOfView(this, R.id.lv);
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // Error retry goes through reload, which ends in QueryDataListener.onReload.
                reload();
            }
        });
        tipView = (TextView) ViewUtils.findViewOfView(this,R.id.o8);
        refreshView = (XRefreshView) ViewUtils.findViewOfView(this,R.id.qh);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setAutoLoadMore(true);
        recyclerView = (RecyclerView) ViewUtils.findViewOfView(this,R.id.qi);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DiscoveryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setClipToPadding(false);
        RefreshHeaderView headerView = new RefreshHeaderView(getContext());
        RefreshFooterView footerView = new RefreshFooterView(getContext());
        refreshView.setCustomHeaderView(headerView);
        // The footer view is handed to the adapter, while the header goes to the refresh view.
        adapter.b(footerView);
        refreshView.setXRefreshViewListener(new XRefreshView.a_2() {
            @Override
            public void a(boolean isPullDown) {
                if(queryListener != null) {
                    queryListener.onRefresh();
                }
            }

            @Override
            public void b(boolean isSilence) {
                if(queryListener != null) {
                    queryListener.onLoadMore();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(refreshView != null) {
            refreshView.removeAllViews();
            refreshView = null;
        }
        if(recyclerView != null) {
            recyclerView.removeAllViews();
            recyclerView = null;
        }
    }

    /**
     * Does nothing until a listener is set.
     */
    public void reload() {
        if(queryListener != null) {
            queryListener.onReload();
        }
    }

    /**
     * data must not be null, because addAll would throw. The feed is replaced wholesale, and an
     * empty list clears it. An empty or null tipMsg leaves the tip untouched.
     */
    public void showData(List<FeedItem> data, String tipMsg) {
        if(!TextUtils.isEmpty(tipMsg)) {
            tipView.setText(tipMsg);
            // show the tip briefly, then hide it again
            DimenUtils.fadeIn(tipView, 200, 0, new Runnable() {
                @Override
                public void run() {
                    // Timing: a 200 ms fade-in, 1000 ms fully shown, then a 500 ms fade-out. The
                    // Handler binds to the calling thread's Looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DimenUtils.fadeOut(tipView, 500, null);
                        }
                    }, 1000);
                }
            });
        }

        items.clear();
        items.addAll(data);
        // Every row is rebound, which also restores the divider on the row that was last before.
        adapter.notifyDataSetChanged();
    }

    public void showLoading() {
        loadingLayout.setVisibility(VISIBLE);
        loadingLayout.startLoading();
        // The feed stays hidden until showContent.
        refreshView.setVisibility(GONE);
    }

    public void showError() {
        // Only the loading layout changes; the refresh view keeps whatever visibility showLoading
        // gave it.
        loadingLayout.showError();
    }

    public void showContent() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(GONE);
        refreshView.setVisibility(VISIBLE);
    }

    public void stopRefresh() {
        refreshView.e();
    }

    public void stopLoadMore() {
        refreshView.f();
    }

    public void setOnQueryDataListener(QueryDataListener queryDataListener) {
        queryListener = queryDataListener;
    }

    public void setSourceType(FeedSource sourceType) {
        this.sourceType = sourceType;
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return layoutManager;
    }

    /**
     * The divider is looked up only for main holders and stays null otherwise. bind is a no-op
     * here, so a row created by the fallback branch shows an unbound ArticleItemView.
     */
    private static class BaseViewHolder extends RecyclerView.ViewHolder {
        public ImageView divider;

        BaseViewHolder(View itemView,boolean isMain) {
            super(itemView);
            if(isMain) {
                divider = (ImageView) ViewUtils.findViewOfView(itemView, R.id.bw);
            }
        }

        public void bind(FeedItem item,int position) {

        }
    }

    private static class ArticleOneViewHolder extends BaseViewHolder {
        public ArticleItemView articleOneView;

        public ArticleOneViewHolder(View itemView,boolean isMain) {
            super(itemView,isMain);
            if(isMain) {
                articleOneView = (ArticleItemView) itemView;
            }
        }

        @Override
        public void bind(FeedItem item, int position) {
            // An item of the wrong class is skipped, so a recycled view keeps its previous
            // content.
            if(item instanceof ArticleItem) {
                articleOneView.bind((ArticleItem) item,position);
            }
        }
    }

    private static class ArticleThreeViewHolder extends BaseViewHolder {
        public ArticleImagesItemView articleThreeView;

        public ArticleThreeViewHolder(View itemView,boolean isMain) {
            super(itemView,isMain);
            if(isMain) {
                articleThreeView = (ArticleImagesItemView) itemView;
            }
        }

        @Override
        public void bind(FeedItem item, int position) {
            // Same guard as the single-image holder: non-article items leave the view unbound.
            if(item instanceof ArticleItem) {
                articleThreeView.bind((ArticleItem) item,position);
            }
        }
    }

    private static class GalleryViewHolder extends BaseViewHolder {
        public ArticleCardView galleryView;

        public GalleryViewHolder(View itemView,boolean isMain) {
            super(itemView,isMain);
            if(isMain) {
                galleryView = (ArticleCardView) itemView;
            }
        }

        @Override
        public void bind(FeedItem item, int position) {
            // Same guard: only ArticleItem instances are bound.
            if(item instanceof ArticleItem) {
                galleryView.bind((ArticleItem) item,position);
            }
        }
    }

    private static class QuizViewHolder extends BaseViewHolder {
        public QuizCardView quizView;

        public QuizViewHolder(View itemView,boolean isMain) {
            super(itemView,isMain);
            if(isMain) {
                quizView = (QuizCardView) itemView;
            }
        }

        @Override
        public void bind(FeedItem item, int position) {
            // Only QuizItem instances are bound.
            if(item instanceof QuizItem) {
                quizView.bind((QuizItem) item,position);
            }
        }
    }

    /**
     * Reads the outer layout's items and sourceType directly, so it always reflects the latest
     * showData call.
     */
    private class DiscoveryAdapter extends com.andview.refreshview.c.a_2 {

        @Override
        public RecyclerView.ViewHolder a(View view) {
            return createBaseHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder a(ViewGroup parent, int viewType, boolean isMain) {
            return createViewHolder(parent, viewType, isMain);
        }

        @Override
        public void a(RecyclerView.ViewHolder holder, int position, boolean isMain) {
            bindItem((BaseViewHolder) holder, position, isMain);
        }

        public BaseViewHolder createBaseHolder(View view) {
            return new BaseViewHolder(view,false);
        }

        /**
         * viewType is the FeedItemType ordinal returned by c. The isMain argument is ignored, and
         * every holder made here is main. An unmatched type falls back to an unbound
         * ArticleItemView.
         */
        public BaseViewHolder createViewHolder(ViewGroup parent, int viewType, boolean isMain) {
            if(viewType == FeedItemType.ARTICLE_ONE.ordinal()) {
                return new ArticleOneViewHolder(new ArticleItemView(getContext(),this,sourceType),true);
            } else if(viewType == FeedItemType.ARTICLE_THREE.ordinal()) {
                return new ArticleThreeViewHolder(new ArticleImagesItemView(getContext(),this,sourceType),true);
            } else if(viewType == FeedItemType.GALLERY.ordinal()) {
                return new GalleryViewHolder(new ArticleCardView(getContext(),this,sourceType),true);
            } else if(viewType == FeedItemType.QUIZ.ordinal()) {
                return new QuizViewHolder(new QuizCardView(getContext(),this,sourceType),true);
            }
            return new BaseViewHolder(new ArticleItemView(getContext(),this,sourceType),true);
        }

        public void bindItem(BaseViewHolder holder, int position, boolean isMain) {
            if(isMain) {
                // position must be below items.size(). The divider is never null here, because
                // isMain holders always looked it up.
                holder.bind(items.get(position),position);
                // no divider below the last item
                if(position == (items.size() - 1)) {
                    holder.divider.setVisibility(GONE);
                } else {
                    holder.divider.setVisibility(VISIBLE);
                }
            }
        }

        @Override
        public int f() {
            return items.size();
        }

        @Override
        public int c(int position) {
            // Both this and createViewHolder use ordinal(), so reordering FeedItemType constants
            // keeps them consistent with each other.
            return items.get(position).getType().ordinal();
        }
    }
}
