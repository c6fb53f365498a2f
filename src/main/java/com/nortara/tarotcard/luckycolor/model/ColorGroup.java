/*
 * Wraps one JSON array of color objects as ColorItems in array order, which ColorActivity relies
 * on when it takes a contiguous window and uses the last item's dark color.
 */
package com.nortara.tarotcard.luckycolor.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ColorGroup {

    private List<ColorItem> items;

    public ColorGroup(JSONArray arr) {
        items = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            items.add(new ColorItem(arr.optJSONObject(i)));
        }
    }

    public List<ColorItem> getItems() {
        return items;
    }
}
