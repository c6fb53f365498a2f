/*
 * Builds the list of color groups from the asset color/color.json, whose top level is an array of
 * arrays. Each inner array becomes one ColorGroup, in file order.
 */
package com.nortara.tarotcard.luckycolor.model;

import com.nortara.tarotcard.MyApplication;
import com.nortara.tarotcard.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ColorCatalog {

    private List<ColorGroup> groups;

    /**
     * Reads and parses the asset on each construction; nothing is cached between instances.
     */
    public ColorCatalog() {
        JSONArray groupsArr = readColorArray();
        groups = new ArrayList<>();
        for (int i = 0; i < groupsArr.length(); i++) {
            groups.add(new ColorGroup(groupsArr.optJSONArray(i)));
        }
    }

    public List<ColorGroup> getGroups() {
        return groups;
    }

    private static JSONArray readColorArray() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(FileUtils.readAssetAsString(com.ihs.app.framework.b_2.b(), "color/color.json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
