/*
 * Builds one drawn card's details from a JSON object, such as its id, title, name, direction,
 * interpretation and keyword list. Missing scalar keys take the opt* defaults. getKeywordsText
 * joins the keywords into one display string.
 */
package com.nortara.tarotcard.spread.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpreadCardInfo implements Serializable {
    private int cardId;
    private String title;
    private String name;
    private int direction;
    private List<String> keywords;
    private String interpretation;
    private String image;

    public SpreadCardInfo(JSONObject jsonObject) {
        // The list is created before parsing, so it is never null and getKeywordsText works even
        // when there are no keywords.
        keywords = new ArrayList<>();
        cardId = jsonObject.optInt("id");
        title = jsonObject.optString("title");
        name = jsonObject.optString("name");
        direction = jsonObject.optInt("direction");
        interpretation = jsonObject.optString("interpretation");
        image = jsonObject.optString("image");
        // A missing or non-array "keywords" gives null here, and the loop adds no keywords.
        JSONArray jsonArray = jsonObject.optJSONArray("keywords");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            keywords.add(jsonArray.optString(i));
        }
    }

    public int getCardId() {
        return cardId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Puts a comma and a space before every keyword but the first. For example, ["love", "trust"]
     * gives "love, trust", and an empty list gives an empty builder.
     */
    public String getKeywordsText() {
        StringBuilder keywordsText = new StringBuilder();
        for (int i = 0; i < keywords.size(); i++) {
            if (i > 0) {
                keywordsText.append(", ");
            }
            keywordsText.append(keywords.get(i));
        }
        return keywordsText.toString();
    }

    public String getInterpretation() {
        return interpretation;
    }
}
