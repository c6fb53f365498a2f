/*
 * Reads one spread category from JSON: its id, its name and a list of spreads, each built from its
 * own JSON object. The icon resource isn't read from JSON; SpreadCategoryList sets it afterwards.
 */
package com.nortara.tarotcard.spread.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpreadCategory implements Serializable {
    private String categoryId;
    private String categoryName;
    private List<Spread> spreads;
    /**
     * Stays 0 until setIconRes is called; SpreadCategoryList sets it from the category id.
     */
    private int iconRes;

    public SpreadCategory(JSONObject jsonObject) {
        categoryId = jsonObject.optString("CategoryID");
        categoryName = jsonObject.optString("CategoryName");
        spreads = new ArrayList<>();

        JSONArray spreadListArray = jsonObject.optJSONArray("SpreadList");
        for (int i = 0; i < spreadListArray.length(); i++) {
            spreads.add(new Spread(spreadListArray.optJSONObject(i)));
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<Spread> getSpreads() {
        return spreads;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
