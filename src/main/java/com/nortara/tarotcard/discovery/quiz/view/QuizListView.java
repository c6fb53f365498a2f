/*
 * Shows one sorted quiz list inside an inflated CustomRefreshLayout and answers that layout's
 * reload, pull-to-refresh and load-more callbacks. Each callback starts a QuizListQuery for pages
 * of 5 items. Reload replaces the shared item list, refresh prepends only the items newer than the
 * current first one, and load-more appends the page that follows nextCursor. Every result is
 * ignored once the view has left the window, so late network replies cannot touch a discarded
 * layout.
 */
package com.nortara.tarotcard.discovery.quiz.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.api.QuizListQuery;
import com.nortara.tarotcard.api.QuizListQuery.QuizCallback;
import com.nortara.tarotcard.discovery.feed.FeedItem;
import com.nortara.tarotcard.discovery.feed.QuizItem;
import com.nortara.tarotcard.discovery.quiz.model.QuizResponse;
import com.nortara.tarotcard.discovery.quiz.model.QuizSortOrder;
import com.nortara.tarotcard.discovery.view.CustomRefreshLayout;
import com.nortara.tarotcard.discovery.view.FeedSource;
import com.nortara.tarotcard.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class QuizListView extends FrameLayout implements CustomRefreshLayout.QueryDataListener {

    private QuizSortOrder sortOrder;

    /**
     * Cursor for the page after the loaded ones. Only onReload, a refresh that replaces the whole
     * list and onLoadMore change it, and onLoadMore sends it.
     */
    private String nextCursor;

    private CustomRefreshLayout refreshLayout;

    /**
     * The same list instance is passed to showData on every update, so in-place edits here are
     * what the layout displays.
     */
    private List<FeedItem> items = new ArrayList<>();
    /**
     * Set once in onDetachedFromWindow and never reset. Every query callback checks it first and
     * returns without touching state or the layout.
     */
    private boolean detached = false;

    public QuizListView(@NonNull Context context, QuizSortOrder sortOrder) {
        super(context);
        this.sortOrder = sortOrder;

        refreshLayout = (CustomRefreshLayout) LayoutInflater.from(context).inflate(R.layout.dw, this, false);
        if (QuizSortOrder.LATEST.equals(sortOrder)) {
            refreshLayout.setSourceType(FeedSource.QUIZ_LATEST);
        } else {
            refreshLayout.setSourceType(FeedSource.QUIZ_TRENDING);
        }
        refreshLayout.setOnQueryDataListener(this);
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts loading as soon as the view is built, so a new instance fetches its first page
        // without outside calls.
        refreshLayout.reload();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public void onReload() {
        refreshLayout.showLoading();
        // No cursor is passed, so the query asks for the first page of 5 items in this order's
        // category.
        new QuizListQuery(sortOrder.getSortOrder(), 5, null, new QuizCallback() {
            @Override
            public void onResult(boolean success, QuizResponse response) {
                if (detached) {
                    return;
                }
                if (success) {
                    nextCursor = response.getNextCursor();
                    // Only the latest-order list does the update-time bookkeeping, which includes
                    // clearing the quiz-refresh flag through AppUtils.
                    if (sortOrder.equals(QuizSortOrder.LATEST)) {
                        com.ihs.commons.f.i.a().c("quiz_update_time", response.getLastUpdateTime());
                        AppUtils.setQuizNeedRefresh(false);
                        com.ihs.commons.e.a_2.a("refresh_discovery_red_point");
                    }
                    // A reload discards everything shown before and keeps just the fresh first
                    // page.
                    items.clear();
                    items.addAll(response.getItems());
                    refreshLayout.showData(items, null);
                    refreshLayout.showContent();
                } else {
                    refreshLayout.showError();
                }
            }
        }).execute();
    }

    @Override
    public void onRefresh() {
        new QuizListQuery(sortOrder.getSortOrder(), 5, null, new QuizCallback() {
            @Override
            public void onResult(boolean success, QuizResponse response) {
                if (detached) {
                    return;
                }
                if (success) {
                    com.melrovik.fcmbehavior.BehaviorLog.a("quiz_get_content");
                    com.ihs.app.a.a_2.a("quiz_get_content", "type", QuizSortOrder.LATEST.equals(sortOrder) ? "latest" : "trending");
                    // With an empty list the id stays empty. The loop below then finds no match in
                    // the normal case, and the whole page counts as new.
                    String firstItemId = "";
                    if (items.size() > 0) {
                        firstItemId = items.get(0).getId();
                    }
                    List<QuizItem> itemList = response.getItems();
                    int size = itemList.size();
                    // items before the current first item are new; if it is not found, all are new
                    int countNew = size;
                    // Example: the list starts with X and the page is [A, B, X, C, D], so countNew
                    // becomes 2. If X is absent, countNew stays 5.
                    for (int i = 0; i < size; ++i) {
                        if (TextUtils.equals(itemList.get(i).getId(), firstItemId)) {
                            countNew = i;
                            break;
                        }
                    }
                    if (countNew > 0) {
                        if (sortOrder.equals(QuizSortOrder.LATEST)) {
                            com.ihs.commons.f.i.a().c("quiz_update_time", response.getLastUpdateTime());
                            AppUtils.setQuizNeedRefresh(false);
                            com.ihs.commons.e.a_2.a("refresh_discovery_red_point");
                        }
                        // Fewer than 5 new items means the page reached the old first item, so
                        // only the new ones are inserted at the front. Example: countNew 2 gives
                        // A, B, X, … . A full page of 5 new items may leave a gap, so the list and
                        // cursor are replaced with this page.
                        if (countNew < 5) {
                            items.addAll(0, itemList.subList(0, countNew));
                        } else {
                            nextCursor = response.getNextCursor();
                            items.clear();
                            items.addAll(itemList);
                        }
                    }
                    // The refresh always ends by redrawing the current list with a message string.
                    // The failure branch keeps the list as it was and only changes the message.
                    refreshLayout.showData(items, getContext().getString(R.string.a7));
                } else {
                    refreshLayout.showData(items, getContext().getString(R.string.ht));
                }
                // Runs on success and failure alike, so the pull-to-refresh indicator is always
                // released.
                refreshLayout.stopRefresh();
            }
        }).execute();
    }

    @Override
    public void onLoadMore() {
        new QuizListQuery(sortOrder.getSortOrder(), 5, nextCursor, new QuizCallback() {
            @Override
            public void onResult(boolean success, QuizResponse response) {
                if (detached) {
                    return;
                }
                if (success) {
                    com.melrovik.fcmbehavior.BehaviorLog.a("quiz_get_content");
                    com.ihs.app.a.a_2.a("quiz_get_content", "type", QuizSortOrder.LATEST.equals(sortOrder) ? "latest" : "trending");
                    // On failure, or if the response or its items are null, the list and cursor
                    // stay unchanged and only the load-more indicator stops.
                    if (response != null && response.getItems() != null) {
                        nextCursor = response.getNextCursor();
                        items.addAll(response.getItems());
                        refreshLayout.showData(items, null);
                    }
                }
                refreshLayout.stopLoadMore();
            }
        }).execute();
    }
}
