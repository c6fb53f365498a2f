/*
 * Shows a scrolling list of trending feed items inside a refresh layout, and keeps the loaded
 * items and the next-page cursor in this view. The constructor inflates the layout and registers
 * this view as its query listener. It then asks the layout to reload. The listener methods
 * onReload, onRefresh and onLoadMore each build a request with a count of 10. Reload and refresh
 * ask for the newest page, while load more asks for the page after the stored cursor. Each
 * callback first checks the detached flag, so results that arrive after the view leaves the window
 * change neither the list nor the layout.
 */
package com.nortara.tarotcard.discovery.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.api.TrendingListRequest;
import com.nortara.tarotcard.discovery.feed.FeedItem;
import com.nortara.tarotcard.discovery.feed.FeedPage;

import java.util.ArrayList;
import java.util.List;

public class TrendingFeedView extends DiscoveryBaseView implements CustomRefreshLayout.QueryDataListener
{
    private CustomRefreshLayout refreshLayout;

    /**
     * The single list handed to showData; every callback changes it in place rather than replacing
     * the reference.
     */
    private List<FeedItem> items = new ArrayList<>();
    /**
     * Holds the value from getNextCursor. It is set on reload, on load more, and when a refresh
     * replaces the whole list, and stays null until one of these succeeds; onLoadMore sends it.
     */
    private String cursor;
    /**
     * Guards the request callbacks against touching the layout once the view is off the window;
     * nothing in this class sets it back to false.
     */
    private boolean detached;

    public TrendingFeedView(Context context)
    {
        super(context);

        detached = false;

        refreshLayout = (CustomRefreshLayout) LayoutInflater.from(context).inflate(R.layout.dw, this, false);
        refreshLayout.setSourceType(FeedSource.DISCOVERY_TRENDING);
        refreshLayout.setOnQueryDataListener(this);

        addView(refreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Starts the first load during construction, so the feed begins loading without any call
        // from outside.
        refreshLayout.reload();
    }

    @Override
    protected boolean hasData()
    {
        // Becomes true once any reload, refresh or load more has put at least one item into the
        // list.
        return items.size() > 0;
    }

    @Override
    protected boolean isAtTop()
    {
        LinearLayoutManager layoutManager = refreshLayout.getLinearLayoutManager();

        // The list counts as at the top only when row 0 is the first visible row and its top edge
        // sits exactly at 0, so a partly scrolled first row gives false; a null layout manager
        // also gives false.
        if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0)
        {
            return (layoutManager.findViewByPosition(0).getTop() == 0);
        }

        return false;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        detached = true;
    }

    @Override
    public void onReload()
    {
        // The loading state shown here is replaced by content on success or by the error state on
        // failure.
        refreshLayout.showLoading();

        TrendingListRequest listRequest = new TrendingListRequest(10, null, new TrendingListRequest.TrendingListCallback()
        {
            @Override
            public void onResult(boolean success, FeedPage feedPage)
            {
                if (detached)
                    return;

                if (success)
                {
                    // A reload discards whatever was loaded before and takes both the items and
                    // the cursor from the fresh page.
                    cursor = feedPage.getNextCursor();
                    items.clear();
                    items.addAll(feedPage.getItems());

                    refreshLayout.showData(items, null);
                    refreshLayout.showContent();
                }
                else
                {
                    refreshLayout.showError();
                }
            }
        });
        listRequest.execute();
    }

    @Override
    public void onRefresh()
    {
        // A refresh passes a null cursor to get the newest page, not the stored cursor, and then
        // merges that page with the list.
        TrendingListRequest listRequest = new TrendingListRequest(10, null, new TrendingListRequest.TrendingListCallback()
        {
            @Override
            public void onResult(boolean success, FeedPage feedPage)
            {
                if (detached)
                    return;

                if (success)
                {
                    com.melrovik.fcmbehavior.BehaviorLog.a("discovery_feed_get_content");
                    com.ihs.app.a.a_2.a("discovery_feed_get_content", "type", "trending");

                    // The current first item is the anchor: incoming items before it are new, and
                    // items from it onward are already shown.
                    String firstId = "";
                    if (items.size() > 0)
                        firstId = items.get(0).getId();

                    // Count the new items that come before the current first item
                    List<FeedItem> incomingItems = feedPage.getItems();
                    // If the anchor is not in the page, every incoming item counts as new. For
                    // example, with first id "a" and incoming ids [x, y, a, b], the loop stops at
                    // index 2 and two items are inserted.
                    int countToInsert = incomingItems.size();
                    for (int i = 0; i < incomingItems.size(); i++)
                    {
                        FeedItem item = incomingItems.get(i);
                        if (TextUtils.equals(item.getId(), firstId))
                        {
                            countToInsert = i;
                            break;
                        }
                    }

                    if (countToInsert > 0)
                    {
                        // At 10 or more new items, the gap to the old list may be larger than one
                        // page, so the list and cursor are replaced. For example, 10 incoming
                        // items with no match replace everything.
                        if (countToInsert >= 10)
                        {
                            cursor = feedPage.getNextCursor();
                            items.clear();
                            items.addAll(incomingItems);
                        }
                        else
                        {
                            // Fewer than 10 new items are prepended in order and the cursor is
                            // left as is, because later pages still continue from the end of the
                            // existing list.
                            items.addAll(0, incomingItems.subList(0, countToInsert));
                        }
                    }

                    refreshLayout.showData(items, getContext().getString(R.string.a7));
                }
                else
                {
                    // A failed refresh keeps the current items and only shows them with a
                    // different string resource.
                    refreshLayout.showData(items, getContext().getString(R.string.ht));
                }
                // Runs after both success and failure, so the refresh indicator is stopped unless
                // the view was detached.
                refreshLayout.stopRefresh();
            }
        });
        listRequest.execute();
    }

    @Override
    public void onLoadMore()
    {
        // Sends the stored cursor, which is null if no reload or full-replace refresh has yet set
        // it.
        TrendingListRequest listRequest = new TrendingListRequest(10, cursor, new TrendingListRequest.TrendingListCallback()
        {
            @Override
            public void onResult(boolean success, FeedPage feedPage)
            {
                if (detached)
                    return;

                if (success)
                {
                    com.melrovik.fcmbehavior.BehaviorLog.a("discovery_feed_get_content");
                    com.ihs.app.a.a_2.a("discovery_feed_get_content", "type", "trending");

                    // A null page or item list leaves the list and cursor as they were.
                    // stopLoadMore still runs on failure.
                    if (feedPage != null && feedPage.getItems() != null)
                    {
                        cursor = feedPage.getNextCursor();
                        items.addAll(feedPage.getItems());
                        refreshLayout.showData(items, null);
                    }
                }
                refreshLayout.stopLoadMore();
            }
        });
        listRequest.execute();
    }
}
