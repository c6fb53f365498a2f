/*
 * Holds the four text fields of a lucky-colour result, read from JSON and written back to a JSON
 * string under the same keys.
 */
package com.nortara.tarotcard.luckycolor.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's lucky colour detail. toJsonString writes the same keys the constructor reads, so a
 * stored result reads back unchanged.
 */
public class DailyColorResult implements Serializable {

    private String name;
    private String imageUrl;
    private String description;
    private String shareUrl;

    public DailyColorResult(JSONObject json) {
        // optString gives "" for a missing key, so no field is ever null.
        name = json.optString("name");
        imageUrl = json.optString("image_url");
        description = json.optString("description");
        shareUrl = json.optString("share_url");
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        // Puts of string values under literal keys do not throw here. The catch only answers the
        // checked exception; a failure would leave just the keys put so far.
        try {
            json.put("name", name);
            json.put("image_url", imageUrl);
            json.put("description", description);
            json.put("share_url", shareUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
