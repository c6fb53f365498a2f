/*
 * Builds a spread layout from one JSON object and keeps it in plain fields. Each "CardList" entry
 * becomes a CardPlacement, in array order. The thumbnail and image paths are not part of the JSON
 * and stay null until their setters are called. Because the class is Serializable, CardPlacement
 * must also be Serializable for a whole Spread to serialize.
 */
package com.nortara.tarotcard.spread.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One spread layout from spread/spread.json. Sizes, positions and the card corner radius are in
 * spread units, which SpreadView and SpreadRepository scale to the screen.
 */
public class Spread implements Serializable {
    private String id;
    private String type;
    private String title;
    private String description;
    private int style;
    private int width;
    private int height;
    private int cardWidth;
    private int cardHeight;
    private float cardRadius;
    private List<CardPlacement> placements;
    private String thumbnailPath;
    private String imagePath;

    /**
     * Every key is read with an opt method, so a missing or mistyped key gives "" for strings and
     * 0 for numbers rather than throwing.
     */
    public Spread(JSONObject jsonObject) {
        id = jsonObject.optString("SpreadID");
        type = jsonObject.optString("Type");
        title = jsonObject.optString("Title");
        description = jsonObject.optString("Description");
        style = jsonObject.optInt("Style");
        width = jsonObject.optInt("Width");
        height = jsonObject.optInt("Height");
        cardWidth = jsonObject.optInt("CardWidth");
        cardHeight = jsonObject.optInt("CardHeight");
        // Read as a double so a fractional radius such as 12.5 keeps its fraction after the cast
        // to float.
        cardRadius = (float) jsonObject.optDouble("CardRadius", 0);
        // The list is never null; with no "CardList" array the spread has no placements.
        placements = new ArrayList<>();
        JSONArray cardList = jsonObject.optJSONArray("CardList");
        if (cardList != null) {
            for (int i = 0; i < cardList.length(); i++) {
                placements.add(new CardPlacement(cardList.optJSONObject(i)));
            }
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Sent to the server as spread_id.
     */
    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCardWidth() {
        return cardWidth;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    public float getCardRadius() {
        return cardRadius;
    }

    /**
     * Returns the list the spread holds, so changes made by a caller show in this spread.
     */
    public List<CardPlacement> getPlacements() {
        return placements;
    }

    /**
     * Stays null until setThumbnailPath is called.
     */
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Stays null until setImagePath is called.
     */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
