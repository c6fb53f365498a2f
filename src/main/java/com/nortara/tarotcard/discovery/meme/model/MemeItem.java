package com.nortara.tarotcard.discovery.meme.model;

import org.json.JSONObject;

/**
 * One meme. likeCount and liked change on the client when the user likes it; imageState is the
 * client's load state of the picture (2 loading, 3 loaded, 4 failed).
 */
public class MemeItem {

    private String id;
    private String title;
    private String imageUrl;
    private String avatarUrl;
    private String shareUrl;
    private String previewData;
    private long likeCount;
    private boolean liked;
    private int imageState;

    public MemeItem(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        imageUrl = json.optString("image");
        avatarUrl = json.optString("avatar");
        shareUrl = json.optString("share_url");
        // A small preview of the picture, base64 encoded.
        previewData = json.optString("preview");
        likeCount = json.optLong("like_count");
        liked = json.optBoolean("liked");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPreviewData() {
        return previewData;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getImageState() {
        return imageState;
    }

    public void setImageState(int imageState) {
        this.imageState = imageState;
    }
}
