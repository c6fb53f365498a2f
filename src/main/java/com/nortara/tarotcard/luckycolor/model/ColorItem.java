/*
 * Holds one color entry read from JSON: a number, a name, and the RGBL and RGBD hex strings that
 * ColorActivity converts to ARGB ints.
 */
package com.nortara.tarotcard.luckycolor.model;

import org.json.JSONObject;

public class ColorItem {

    private String number;
    private String name;
    private String rgbl;
    private String rgbd;
    private int sort;

    public ColorItem(JSONObject object) {

        // The opt readers return defaults for missing keys instead of throwing, so a partial entry
        // still builds.
        number = object.optString("number");
        name = object.optString("name");
        rgbl = object.optString("RGBL");
        rgbd = object.optString("RGBD");
        sort = object.optInt("sort");
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getRgbl() {
        return rgbl;
    }

    public String getRgbd() {
        return rgbd;
    }
}
