/*
 * Parses one article card of the feed. FeedItem picks the card layout first, then this class reads
 * the title, image URLs, count, premium flag and time from the same JSON object.
 */
package com.nortara.tarotcard.discovery.feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleItem extends FeedItem implements Serializable {

    private String title;
    private List<String> images;
    private int imageNum;
    private String description;
    private boolean premium;
    private long createTime;
    private String type;

    public ArticleItem(JSONObject json) {
        super(json);
        type = json.optString("type");
        title = json.optString("title");
        images = new ArrayList<>();
        JSONArray imgs = json.optJSONArray("image");
        // A missing image array leaves the list empty rather than null.
        for (int i = 0; imgs != null && i < imgs.length(); i++) {
            images.add(imgs.optString(i));
        }
        // image_num is read separately and is not derived from the size of images.
        imageNum = json.optInt("image_num");
        description = json.optString("description");
        // Only the integer 1 marks premium; 0, a missing key or any other number gives false.
        premium = json.optInt("is_premium") == 1;
        createTime = json.optLong("create_time");
    }

    public String getTitle() {
        return title;
    }

    public List<String> getImages() {
        return images;
    }

    public int getImageNum() {
        return imageNum;
    }

    public long getCreateTime() {
        return createTime;
    }
}
