/*
 * Represents one block of an article body, either text or an image, parsed from a JSON object.
 * Every field is read whatever the type, so a text block carries an empty url and a NaN wh_ratio.
 * Callers choose the fields that match getType.
 */
package com.nortara.tarotcard.discovery.feed;

import java.io.Serializable;

import org.json.JSONObject;

public class ArticleParagraph implements Serializable {
    private ParagraphType type;
    private String content;
    private String url;
    private String caption;
    private double whRatio;

    public ArticleParagraph(JSONObject json) {
        type = ParagraphType.fromValue(json.optString("type"));
        content = json.optString("content");
        url = json.optString("url");
        caption = json.optString("caption");
        whRatio = json.optDouble("wh_ratio");
    }

    public ParagraphType getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }

    public double getWhRatio() {
        return whRatio;
    }

    public enum ParagraphType {
        PARAGRAPH("paragraph"),
        IMAGE("image");

        private String value;

        ParagraphType(String value) {
            this.value = value;
        }

        /**
         * Unknown or missing type strings map to null, not to a default block kind.
         */
        public static ParagraphType fromValue(String value) {
            switch (value) {
                case "paragraph":
                    return PARAGRAPH;
                case "image":
                    return IMAGE;
                default:
                    return null;
            }
        }
    }
}
