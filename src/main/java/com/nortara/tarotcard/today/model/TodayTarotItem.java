package com.nortara.tarotcard.today.model;

import org.json.JSONObject;

/**
 * One card of today's reading: the card id (0..77) and its direction (1 upright, 2 reversed).
 */
public class TodayTarotItem {

    private int cardId;
    private int direction;

    public TodayTarotItem(JSONObject json) {
        cardId = json.optInt("id");
        // A missing "direction" counts as upright, as in AnswerData.
        direction = json.optInt("direction", 1);
    }

    public int getCardId() {
        return cardId;
    }

    public int getDirection() {
        return direction;
    }
}
