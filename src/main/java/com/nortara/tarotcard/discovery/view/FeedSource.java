/*
 * Tags the feed list a card came from; each label is shared by a quiz and a discovery constant.
 */
package com.nortara.tarotcard.discovery.view;

public enum FeedSource {
    QUIZ_LATEST("latest"),
    QUIZ_TRENDING("trending"),
    DISCOVERY_LATEST("latest"),
    DISCOVERY_TRENDING("trending");

    private String label;

    FeedSource(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
