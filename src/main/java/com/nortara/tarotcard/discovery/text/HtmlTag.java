/*
 * Lists the formatting tags HtmlSpanParser knows, plus NONE for plain text, and the regex that
 * finds each tag's inner text.
 */
package com.nortara.tarotcard.discovery.text;

public enum HtmlTag {
    NONE,
    B,
    LI,
    I,
    H1,
    H2,
    ;

    /**
     * Lazy patterns, so one match ends at the first closing tag. [\s\S] crosses newlines, and
     * group 1 holds the inner text.
     */
    public static final String[] TAG_PATTERNS = new String[]{"<i>([\\s\\S]*?)</i>", "<b>([\\s\\S]*?)</b>", "<li>([\\s\\S]*?)</li>",
            "<h1>([\\s\\S]*?)</h1>","<h2>([\\s\\S]*?)</h2>",};

    /**
     * Matches by exact string equality against the same literals as TAG_PATTERNS, so both must
     * change together. Any other string yields NONE.
     */
    public static HtmlTag fromPattern(String pattern) {
        HtmlTag tag = NONE;
        if ("<i>([\\s\\S]*?)</i>".equals(pattern)) {
            tag = I;
        } else if ("<b>([\\s\\S]*?)</b>".equals(pattern)) {
            tag = B;
        } else if ("<li>([\\s\\S]*?)</li>".equals(pattern)) {
            tag = LI;
        } else if ("<h1>([\\s\\S]*?)</h1>".equals(pattern)) {
            tag = H1;
        }else if ("<h2>([\\s\\S]*?)</h2>".equals(pattern)) {
            tag = H2;
        }
        return tag;
    }
}
