/*
 * Holds one page of articles from a JSON response: the last update time, the cursor for the next
 * page and the items, each parsed as an ArticleItem in array order.
 */
package com.nortara.tarotcard.discovery.feed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticlePage {

    private long lastUpdateTime;
    private String nextCursor;
    private List<ArticleItem> articles;

    public ArticlePage(JSONObject json) {
        lastUpdateTime = json.optLong("last_update_time");
        // An absent next_cursor becomes an empty string.
        nextCursor = json.optString("next_cursor");
        articles = new ArrayList<>();
        JSONArray items = json.optJSONArray("items");
        // Unlike FeedPage, turns every entry into an ArticleItem whatever its module, and a
        // missing items array gives an empty list.
        for (int i = 0; items != null && i < items.length(); i++) {
            articles.add(new ArticleItem(items.optJSONObject(i)));
        }
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public List<ArticleItem> getArticles() {
        return articles;
    }
}
