/*
 * Turns a JSON array of category objects into SpreadCategory instances, in array order. Each
 * category gets the drawable looked up by its CategoryID in a fixed map of six ids.
 */
package com.nortara.tarotcard.spread.model;

import com.nortara.tarotcard.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SpreadCategoryList implements Serializable {
    private List<SpreadCategory> categories = new ArrayList<>();

    /**
     * Built once when the class loads and shared by all instances; keys must match the CategoryID
     * strings in the JSON.
     */
    private static final Map<String, Integer> iconResIds = buildIconMap();

    public SpreadCategoryList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            SpreadCategory category = new SpreadCategory(jsonArray.optJSONObject(i));
            // The icon must be set after construction, because the category's id is only known
            // once its JSON is parsed.
            category.setIconRes(iconResIds.get(category.getCategoryId()));
            categories.add(category);
        }
    }

    private static Map<String, Integer> buildIconMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("BasicSpreads", R.drawable.m_);
        map.put("LoveRelationship", R.drawable.md);
        map.put("Career", R.drawable.ma);
        map.put("FutureChoice", R.drawable.mb);
        map.put("Health", R.drawable.mc);
        map.put("Spirituality", R.drawable.me);
        return map;
    }

    public List<SpreadCategory> getCategories() {
        return categories;
    }
}
