package com.nortara.tarotcard.today.model;

import org.json.JSONObject;

/**
 * One card of today's reading: the card id (0..77), its direction (1 upright, 2 reversed), the
 * place it stands for, its name and its meaning.
 */
public class TodayTarotItem {

    private int cardId;
    private int direction;
    private String title;
    private String name;
    private String interpretation;

    public TodayTarotItem(JSONObject json) {
        cardId = json.optInt("id");
        // A missing "direction" counts as upright, as in AnswerData.
        direction = json.optInt("direction", 1);
        title = json.optString("title");
        name = json.optString("name");
        interpretation = json.optString("interpretation");
    }

    public int getCardId() {
        return cardId;
    }

    public int getDirection() {
        return direction;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getInterpretation() {
        return interpretation;
    }
}
