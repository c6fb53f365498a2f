/*
 * Builds a full article from its JSON object. Scalar fields are read with the org.json opt
 * getters, and the cover fields come from a nested cover_image object. Each entry of the
 * paragraphs array becomes an ArticleParagraph, kept in array order. The type string is mapped to
 * ArticleType, and the object is Serializable so it can be passed as one value.
 */
package com.nortara.tarotcard.discovery.feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleDetail implements Serializable {

    private String shareUrl;
    private String articleId;
    private int version;
    private String title;
    private ArticleType type;
    private String briefing;
    private long createTime;
    private String coverImageUrl;
    private double coverWhRatio;
    private List<ArticleParagraph> paragraphs;

    /**
     * Expects cover_image to be an object and paragraphs to be an array. Missing scalar keys fall
     * back to an empty string or 0, and a missing wh_ratio becomes NaN.
     */
    public ArticleDetail(JSONObject json) {
        shareUrl = json.optString("share_url");
        articleId = json.optString("article_id");
        version = json.optInt("version");
        title = json.optString("title");
        type = ArticleType.fromValue(json.optString("article_type"));
        briefing = json.optString("briefing");
        createTime = json.optLong("create_time");
        JSONObject coverImg = json.optJSONObject("cover_image");
        coverImageUrl = coverImg.optString("url");
        coverWhRatio = coverImg.optDouble("wh_ratio");
        JSONArray contents = json.optJSONArray("paragraphs");
        paragraphs = new ArrayList<>();
        for (int i = 0; i < contents.length(); i++) {
            paragraphs.add(new ArticleParagraph(contents.optJSONObject(i)));
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public double getCoverWhRatio() {
        return coverWhRatio;
    }

    public List<ArticleParagraph> getParagraphs() {
        return paragraphs;
    }

    public long getCreateTime() {
        return createTime;
    }

    public enum ArticleType {
        ARTICLE("article"),
        GALLERY("gallery");

        private String value;

        ArticleType(String value) {
            this.value = value;
        }

        /**
         * Matches only the exact lowercase strings. Any other text, including the empty string
         * that optString gives for a missing key, yields null, so callers must handle a null type.
         */
        public static ArticleType fromValue(String value) {
            switch (value) {
                case "article":
                    return ARTICLE;
                case "gallery":
                    return GALLERY;
                default:
                    return null;
            }
        }
    }
}
