/*
 * Parses one page of the quiz list into QuizItem entries, the server's last update time and the
 * cursor for the next page; QuizListView reads all three after each query.
 */
package com.nortara.tarotcard.discovery.quiz.model;

import com.nortara.tarotcard.discovery.feed.QuizItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizResponse {
    private List<QuizItem> items;
    private long lastUpdateTime;
    private String nextCursor;

    /**
     * Missing keys fall back to org.json defaults: 0 for the time and an empty string for the
     * cursor. A missing or non-array items value leaves the list empty.
     */
    public QuizResponse(JSONObject data) {
        lastUpdateTime = data.optLong("last_update_time");
        nextCursor = data.optString("next_cursor");
        items = new ArrayList<>();

        JSONArray jsonArray = data.optJSONArray("items");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            items.add(new QuizItem(item));
        }
    }


    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public List<QuizItem> getItems() {
        return items;
    }
}
