/*
 * Holds one card position read from a JSON object: a title, a centre X and Y, and a rotation in
 * degrees. Missing keys leave the defaults of optInt and optString.
 */
package com.nortara.tarotcard.spread.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CardPlacement implements Serializable {
    private int centerX;
    private int centerY;
    private int degrees;
    private String cardTitle;

    public CardPlacement(JSONObject jsonObject) {
        cardTitle = jsonObject.optString("CardTitle");
        centerX = jsonObject.optInt("CenterX");
        centerY = jsonObject.optInt("CenterY");
        degrees = jsonObject.optInt("Degrees");
    }

    /**
     * 卡片放置点中心的X坐标
     */
    public int getCenterX() {
        return centerX;
    }

    /**
     * 卡片放置点中心的Y坐标
     */
    public int getCenterY() {
        return centerY;
    }

    /**
     * 卡片的旋转角度
     */
    public int getDegrees() {
        return degrees;
    }
}
