/*
 * Builds a horoscope from a JSON object by reading its title, cover image, share link, date,
 * content id, version and a "data" array whose elements each become a HoroscopeSection. The raw
 * JSON and an optional HoroscopePeriod are kept alongside the parsed values. Only the share link,
 * content id and section list are exposed.
 */
package com.nortara.tarotcard.horoscope.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Horoscope implements Serializable {
    private String title;
    private String coverImage;
    private String shareUrl;
    private String date;
    private String contentId;
    private int version;
    private HoroscopePeriod period;

    private List<HoroscopeSection> sections;

    private JSONObject json;

    /**
     * Holds only the given sections, so every parsed field, the period and the JSON stay unset.
     */
    public Horoscope(List<HoroscopeSection> sections) {
        this.sections = sections;
    }

    public Horoscope(JSONObject json) {
        this.json = json;
        parse(json);
    }

    public Horoscope(JSONObject json, HoroscopePeriod period) {
        this.json = json;
        this.period = period;
        parse(json);
    }

    /**
     * optString yields an empty string and optInt yields zero for a missing key, so absent fields
     * never throw. sections is always replaced with a fresh list, which stays empty when "data" is
     * absent or is not an array.
     */
    private void parse(JSONObject json) {
        title = json.optString("title");
        coverImage = json.optString("cover_image");
        shareUrl = json.optString("share_url");
        date = json.optString("date");
        contentId = json.optString("content_id");
        version = json.optInt("version");
        sections = new ArrayList<>();
        JSONArray sectionJsons = json.optJSONArray("data");
        if (sectionJsons != null) {
            for (int i = 0; i < sectionJsons.length(); i++) {
                sections.add(new HoroscopeSection(sectionJsons.optJSONObject(i)));
            }
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public List<HoroscopeSection> getSections() {
        return sections;
    }
}
