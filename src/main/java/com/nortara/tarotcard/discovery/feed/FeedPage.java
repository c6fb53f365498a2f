/*
 * Parses one page of the mixed feed. It keeps the next cursor and turns each entry into an
 * ArticleItem when its module is read and into a QuizItem otherwise.
 */
package com.nortara.tarotcard.discovery.feed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedPage {
    private String nextCursor;
    private List<FeedItem> items;

    public String getNextCursor() {
        return nextCursor;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public FeedPage(JSONObject json) {
        nextCursor = json.optString("next_cursor");
        items = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each entry has to be a JSON object. A missing items array just gives an empty list.
            JSONObject item = array.optJSONObject(i);
            if ("read".equals(item.optString("module"))) {
                items.add(new ArticleItem(item));
            } else {
                items.add(new QuizItem(item));
            }
        }
    }
}
