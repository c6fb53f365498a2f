/*
 * Turns one JSON section object into a typed section, and which fields get filled depends on its
 * "type". Headline and paragraph keep trimmed text, rating and matches build name-to-number maps
 * from a "data" array, compatibility keeps text and a percent, and table builds rows of
 * name-to-text maps. Fields a type does not use stay null or zero, so callers must read them
 * according to getType.
 */
package com.nortara.tarotcard.horoscope.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HoroscopeSection implements Serializable {
    private SectionType type;
    private String text;
    private List<Map<String, String>> table;
    //Type == RATING
    private Map<String, Integer> ratings;
    //Type == MATCHES
    private Map<String, Integer> matches;
    // Type == COMPATIBILITY
    private int percent;

    public HoroscopeSection(JSONObject json) {
        // A type string that is missing or unknown falls back to HEADLINE through fromValue, so
        // such a section is read as plain text.
        type = SectionType.fromValue(json.optString("type"));
        if (type == SectionType.HEADLINE || type == SectionType.PARAGRAPH) {
            // Trimmed, unlike the compatibility text below, which is stored exactly as received.
            text = json.optString("text").trim();
        } else {
            JSONArray dataArray = json.optJSONArray("data");
            if (type == SectionType.RATING) {
                // LinkedHashMap keeps the order of the JSON array. A repeated name overwrites the
                // earlier value but keeps its first position, and a missing rating reads as 0.
                ratings = new LinkedHashMap<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.optJSONObject(i);
                    ratings.put(obj.optString("name"), obj.optInt("rating"));
                }
            } else if (type == SectionType.MATCHES) {
                // Built the same way as the ratings, keyed by name with the "match" number, where
                // a missing value reads as 0.
                matches = new LinkedHashMap<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.optJSONObject(i);
                    matches.put(obj.optString("name"), obj.optInt("match"));
                }
            } else if (type == SectionType.COMPATIBILITY) {
                text = json.optString("text");
                percent = json.optInt("percent");
            } else {
                // TABLE is the only type that reaches this branch. Each element of "data" is
                // itself an array of cells, and each cell's name and text become one entry of an
                // ordered row map; for example [[{name:"Lucky day",text:"Friday"}]] yields one row
                // {Lucky day=Friday}.
                table = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONArray rowArray = dataArray.optJSONArray(i);
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int j = 0; j < rowArray.length(); j++) {
                        JSONObject data = rowArray.optJSONObject(j);
                        row.put(data.optString("name"), data.optString("text"));
                    }
                    table.add(row);
                }
            }
        }
    }

    public SectionType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public int getPercent() {
        return percent;
    }

    public Map<String, Integer> getRatings() {
        return ratings;
    }

    public Map<String, Integer> getMatches() {
        return matches;
    }

    public List<Map<String, String>> getTable() {
        return table;
    }

    public enum SectionType {
        HEADLINE("headline"),
        PARAGRAPH("paragraph"),
        RATING("rating"),
        MATCHES("matches"),
        TABLE("table"),
        COMPATIBILITY("compatibility");

        private String value;

        SectionType(String value) {
            this.value = value;
        }

        /**
         * Matches the lower-case JSON strings exactly, and any other string returns HEADLINE.
         */
        public static SectionType fromValue(String value) {
            switch (value) {
                case "headline":
                    return HEADLINE;
                case "paragraph":
                    return PARAGRAPH;
                case "rating":
                    return RATING;
                case "matches":
                    return MATCHES;
                case "table":
                    return TABLE;
                case "compatibility":
                    return COMPATIBILITY;
                default:
                    return HEADLINE;
            }
        }
    }
}
