/*
 * Lists the four layout kinds that FeedItem assigns to each feed entry.
 */
package com.nortara.tarotcard.discovery.feed;

public enum FeedItemType {
    ARTICLE_ONE, ARTICLE_THREE, GALLERY, QUIZ
}
