/*
 * Parses one page of the meme feed into its update time, the cursor for the next page and the
 * MemeItem objects in server order.
 */
package com.nortara.tarotcard.discovery.meme.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of memes. A null data object gives an empty last page.
 */
public class MemeListData {

    private long updateTime;
    private String nextPageToken = "";
    private List<MemeItem> memes = new ArrayList<>();

    public MemeListData(JSONObject json) {
        // A null page keeps the defaults: update time 0, an empty cursor and an empty list.
        if (json == null) {
            return;
        }
        updateTime = json.optLong("last_update_time");
        // "" marks the last page.
        nextPageToken = json.optString("next_cursor");
        JSONArray items = json.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                memes.add(new MemeItem(items.optJSONObject(i)));
            }
        }
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    /**
     * The list itself is returned, so changes made through it alter this page.
     */
    public List<MemeItem> getMemes() {
        return memes;
    }
}
