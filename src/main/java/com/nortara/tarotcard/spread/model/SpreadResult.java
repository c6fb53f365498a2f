package com.nortara.tarotcard.spread.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpreadResult implements Serializable {
    private String result;
    private String shareUrl;
    private List<SpreadCardInfo> cards;

    public SpreadResult(JSONObject jsonObject) {
        cards = new ArrayList<>();
        result = jsonObject.optString("result");
        shareUrl = jsonObject.optString("share_url");
        // A missing or non-array "card_info_list" gives null here, and the loop adds no cards. An empty
        // array gives no cards.
        JSONArray jsonArray = jsonObject.optJSONArray("card_info_list");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            cards.add(new SpreadCardInfo(jsonArray.optJSONObject(i)));
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<SpreadCardInfo> getCards() {
        return cards;
    }
}
