/*
 * Serves as the base of the feed entries. It keeps the id, a visited flag the caller may set, and
 * a layout kind chosen from the module, type and image fields of the JSON object.
 */
package com.nortara.tarotcard.discovery.feed;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedItem implements Serializable {

    private String id;

    /**
     * Starts false for each parsed item, changes only through setVisited, and is serialized with
     * the item.
     */
    private boolean visited = false;

    private FeedItemType type;

    public FeedItem(JSONObject json) {
        id = json.optString("id");
        // Example: module read, type article and three or more images give ARTICLE_THREE, while
        // fewer images or none give ARTICLE_ONE. Module read with any other type gives GALLERY.
        // Any other module, or none, gives QUIZ.
        if ("read".equals(json.optString("module"))) {
            if ("article".equals(json.optString("type"))) {
                if (json.optJSONArray("image") != null && json.optJSONArray("image").length() >= 3) {
                    type = FeedItemType.ARTICLE_THREE;
                } else {
                    type = FeedItemType.ARTICLE_ONE;
                }
            } else {
                type = FeedItemType.GALLERY;
            }
        } else {
            type = FeedItemType.QUIZ;
        }
    }

    public FeedItemType getType() {
        return type;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public String getId() {
        return id;
    }
}
