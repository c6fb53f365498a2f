package com.nortara.tarotcard.today.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Today's reading: one item per picked card, in pick order, from the "items" array.
 */
public class TodayCardResult {

    private List<TodayTarotItem> items = new ArrayList<>();

    public TodayCardResult(JSONObject json) {
        JSONArray cards = json.optJSONArray("items");
        if (cards != null) {
            for (int i = 0; i < cards.length(); i++) {
                items.add(new TodayTarotItem(cards.optJSONObject(i)));
            }
        }
    }

    public List<TodayTarotItem> getItems() {
        return items;
    }
}
