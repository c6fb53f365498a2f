/*
 * Holder for built styled text and an integer type; buildSpanned sets the type to 1.
 */
package com.nortara.tarotcard.discovery.text;

public class StyledText {

    private int type;
    private CharSequence text;

    public void setType(int type) {
        this.type = type;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }
}
