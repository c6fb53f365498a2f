package com.nortara.tarotcard.discovery.feed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Feed entry of a quiz (any module other than "read"). quizType is "singlequiz" or "random" and
 * picks the quiz page; rod and needUid belong to the "random" kind.
 */
public class QuizItem extends FeedItem implements Serializable {

    private String quizId;
    private String title;
    private String description;
    private String imageUrl;
    private int playCount;
    private String quizType;
    private String rod;
    private int needUid;

    public QuizItem(JSONObject json) {
        super(json);
        quizId = json.optString("quiz_id");
        title = json.optString("title");
        description = json.optString("description");
        imageUrl = json.optString("image");
        playCount = json.optInt("play_count");
        quizType = json.optString("type");
        rod = json.optString("rod");
        needUid = json.optInt("need_uid");
    }

    public String getQuizId() {
        return quizId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getQuizType() {
        return quizType;
    }

    public String getRod() {
        return rod;
    }

    public int getNeedUid() {
        return needUid;
    }
}
