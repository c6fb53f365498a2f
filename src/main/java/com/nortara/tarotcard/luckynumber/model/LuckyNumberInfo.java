/*
 * Reads one lucky-number result from a JSON object: the int list via LuckyNumberParser, the "tips"
 * and "share_url" strings, and the "numbers" array's own text kept for saving later.
 */
package com.nortara.tarotcard.luckynumber.model;

import com.nortara.tarotcard.luckynumber.util.LuckyNumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckyNumberInfo implements Serializable {

    private List<Integer> numbers = new ArrayList<>();
    private String tips;
    private String shareUrl;

    private String rawJson;

    /**
     * The object must hold a "numbers" array, since its text is taken for rawJson. Missing "tips"
     * or "share_url" become "" through optString.
     */
    public LuckyNumberInfo(JSONObject jsonObject) {
        JSONArray numbersArray = jsonObject.optJSONArray("numbers");
        numbers.addAll(LuckyNumberParser.parseNumbers(numbersArray));
        tips = jsonObject.optString("tips");
        shareUrl = jsonObject.optString("share_url");
        rawJson = numbersArray.toString();
    }

    /**
     * Returns the held list itself, so a caller's changes show up in this object.
     */
    public List<Integer> getNumbers() {
        return numbers;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getTips() {
        return tips;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
