/*
 * One piece of tag-stripped text with its formatting tag and its start offset in the stripped
 * string; the parser sorts segments by that offset.
 */
package com.nortara.tarotcard.discovery.text;

public class TextSegment {
    private String text;
    private HtmlTag tag;
    private int offset;

    public TextSegment(String text, HtmlTag tag, int offset) {
        this.text = text;
        this.tag = tag;
        this.offset = offset;
    }

    public String getText() {
        return text;
    }

    public HtmlTag getTag() {
        return tag;
    }

    public int getOffset() {
        return offset;
    }
}
