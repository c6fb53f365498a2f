/*
 * The latest-articles page. It wraps a CustomRefreshLayout and serves its reload, pull-to-refresh
 * and load-more callbacks. Each callback fetches up to 10 articles through ArticleListConnection.
 * It then updates the shared articles list and the pageToken cursor and hands the list back
 * through showData. Reload and refresh always start from the first page, while load-more continues
 * from pageToken. The detached flag stops late responses from touching the view once it has left
 * the window.
 */
package com.nortara.tarotcard.discovery.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.api.ArticleListConnection;
import com.nortara.tarotcard.discovery.feed.ArticleItem;
import com.nortara.tarotcard.discovery.feed.ArticlePage;
import com.nortara.tarotcard.discovery.feed.FeedItem;
import com.nortara.tarotcard.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LatestArticleListView extends DiscoveryBaseView implements CustomRefreshLayout.QueryDataListener {
    private List<FeedItem> articles;
    private CustomRefreshLayout refreshLayout;

    private String pageToken;
    /**
     * Set in onDetachedFromWindow. Every callback checks it first and returns without updating the
     * view or calling stop methods.
     */
    private boolean detached = false;

    public LatestArticleListView(Context context) {
        super(context);
        articles = new ArrayList<>();
        refreshLayout = (CustomRefreshLayout) LayoutInflater.from(context).inflate(R.layout.dw, this, false);
        refreshLayout.setSourceType(FeedSource.DISCOVERY_LATEST);
        refreshLayout.setOnQueryDataListener(this);
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The listener is registered before reload() is called, so any callback that reload()
        // triggers reaches this view.
        refreshLayout.reload();
    }

    @Override
    protected boolean hasData() {
        return articles.size() > 0;
    }

    @Override
    protected boolean isAtTop() {
        LinearLayoutManager linearLayoutManager = refreshLayout.getLinearLayoutManager();
        // True only when item 0 is the first visible item and its top edge is at 0. A partly
        // scrolled first row returns false, and so does a null layout manager.
        return linearLayoutManager != null && linearLayoutManager.findFirstVisibleItemPosition() == 0
                ? linearLayoutManager.findViewByPosition(0).getTop() == 0 : false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public void onReload() {
        refreshLayout.showLoading();
        new ArticleListConnection(10, null, new ArticleListConnection.ArticleListCallback() {
            @Override
            public void onArticleListResult(boolean success, ArticlePage articlePage) {
                if (detached) {
                    return;
                }
                if (success) {
                    // The cursor from the first page becomes the start point for the next
                    // onLoadMore.
                    pageToken = articlePage.getNextCursor();
                    com.ihs.commons.f.i.a().c("article_update_time", articlePage.getLastUpdateTime());
                    AppUtils.setArticleNeedRefresh(false);
                    com.ihs.commons.e.a_2.a("refresh_discovery_red_point");

                    // A reload replaces the whole list instead of merging with it.
                    articles.clear();
                    articles.addAll(articlePage.getArticles());
                    refreshLayout.showData(articles, null);
                    refreshLayout.showContent();

                } else {
                    refreshLayout.showError();
                }
            }
        }).execute();
    }

    @Override
    public void onRefresh() {
        new ArticleListConnection(10, null, new ArticleListConnection.ArticleListCallback() {
            @Override
            public void onArticleListResult(boolean success, ArticlePage articlePage) {
                if (detached) {
                    return;
                }

                if (success) {
                    com.melrovik.fcmbehavior.BehaviorLog.a("discovery_feed_get_content");
                    com.ihs.app.a.a_2.a("discovery_feed_get_content", "type", "latest");

                    // The id of the newest article already shown, or "" when the list is empty.
                    String latestArticleId = articles.size() > 0 ? articles.get(0).getId() : "";
                    List<ArticleItem> list = articlePage.getArticles();
                    // number of new articles before the newest one already shown
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        if (TextUtils.equals(list.get(i).getId(), latestArticleId)) {
                            size = i;
                            break;
                        }
                    }
                    // size 0 means the newest shown article is already first, so the list and
                    // cursor are left unchanged.
                    if (size > 0) {
                        com.ihs.commons.f.i.a().c("article_update_time", articlePage.getLastUpdateTime());
                        AppUtils.setArticleNeedRefresh(false);
                        com.ihs.commons.e.a_2.a("refresh_discovery_red_point");
                        // At 10 or more new items, none of the 10 fetched ids matches the shown
                        // list. The list is therefore replaced and the cursor reset, so load-more
                        // continues from the fetched page.
                        if (size >= 10) {
                            pageToken = articlePage.getNextCursor();
                            articles.clear();
                            articles.addAll(list);

                        } else {
                            articles.addAll(0, list.subList(0, size));
                        }
                    }
                    // Success shows the list with message a7, and failure keeps the list and shows
                    // message ht. stopRefresh runs in both cases.
                    refreshLayout.showData(articles, getContext().getString(R.string.a7));
                } else {
                    refreshLayout.showData(articles, getContext().getString(R.string.ht));
                }
                refreshLayout.stopRefresh();
            }
        }).execute();
    }


    @Override
    public void onLoadMore() {
        new ArticleListConnection(10, pageToken, new ArticleListConnection.ArticleListCallback() {

            @Override
            public void onArticleListResult(boolean success, ArticlePage articlePage) {
                if (detached) {
                    return;
                }

                if (success) {
                    com.melrovik.fcmbehavior.BehaviorLog.a("discovery_feed_get_content");
                    com.ihs.app.a.a_2.a("discovery_feed_get_content", "type", "latest");
                    // A null page or article list leaves the list and cursor unchanged.
                    // stopLoadMore still ends the loading state.
                    if (articlePage != null && articlePage.getArticles() != null) {
                        pageToken = articlePage.getNextCursor();
                        articles.addAll(articlePage.getArticles());
                        refreshLayout.showData(articles, null);
                    }
                }
                refreshLayout.stopLoadMore();
            }
        }).execute();
    }

}
