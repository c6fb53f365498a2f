/*
 * Turns a small HTML subset (li, b, i, h1, h2) into styled Android text. Text is first split into
 * list-item blocks. Each block is stripped of tags and rebuilt as offset-ordered TextSegment
 * pieces, tagged or plain, that together cover the stripped text. buildSpanned then gives each
 * piece size, colour and typeface spans chosen by its tag, taking resources from the Context.
 */
package com.nortara.tarotcard.discovery.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import com.nortara.tarotcard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlSpanParser {
    /**
     * Orders segments by their start offset in the stripped text. Collections.sort is stable, so
     * segments with equal offsets keep the order they were added in.
     */
    private Comparator<TextSegment> comparator = new Comparator<TextSegment>() {
        @Override
        public int compare(TextSegment x, TextSegment y) {
            return compareOffsets(x, y);
        }

        public int compareOffsets(TextSegment o1, TextSegment o2) {
            if (o1.getOffset() > o2.getOffset()) return 1;
            if (o1.getOffset() < o2.getOffset()) return -1;
            return 0;
        }
    };

    private Context context;

    public HtmlSpanParser(Context context) {
        this.context = context;
    }


    // 返回第一个能解析出内容的列表项
    public List<TextSegment> parseFirstItem(String text) {
        // Null only for null or empty text. Without any li block, the whole text is the single
        // item.
        List<String> items = extractListItems(text);
        if (items != null && items.size() > 0) {
            for (String item : items) {
                List<TextSegment> segments = parseSegments(item);
                if (segments != null && segments.size() > 0) {
                    return segments;
                }
            }
        }
        // Null when the text is empty or no item produced any segment.
        return null;
    }

    private List<String> extractListItems(String text) {
        if (text == null || text.length() == 0) return null;
        List<String> items = new ArrayList<String>();
        // group() takes the whole match including the li tags, so parseSegments later sees each
        // item as an LI-tagged segment. The lazy [\s\S]*? stops at the first closing tag and spans
        // newlines.
        Pattern pattern = Pattern.compile("<li>([\\s\\S]*?)</li>");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String item = matcher.group();
            if (item != null && item.length() > 0) {
                items.add(item);
            }
        }
        if (items.size() == 0) items.add(text);
        return items;
    }

    /**
     * Concatenates the styled pieces in segment order and skips empty ones. The result is wrapped
     * in a StyledText with type 1.
     */
    public StyledText buildSpanned(List<TextSegment> segments) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (TextSegment segment : segments) {
            String text = segment.getText();

            if (text == null || text.length() == 0) continue;
            CharSequence itemText = applySpans(segment);
            builder.append(itemText);

        }
        StyledText item = new StyledText();
        item.setText(builder);
        item.setType(1);
        return item;
    }


    /**
     * Every segment gets a size, a colour and a typeface span across its full length. They start
     * from default resources, and H1 and H2 replace all three with a custom font, another colour
     * and a heading size.
     */
    private CharSequence applySpans(TextSegment segment) {
        String text = segment.getText();
        HtmlTag tag = segment.getTag();

        int start = 0;
        int end = start + text.length();

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        int color = ContextCompat.getColor(context, R.color.ch);
        // getDimension yields pixels. The value is cut to an int and given to AbsoluteSizeSpan
        // with dip false, so it is used as pixels.
        int textSize = (int) context.getResources().getDimension(R.dimen.dw);
        TypefaceSpan typefaceSpan = new TypefaceSpan(context.getResources().getString(R.string.dm));

        switch (tag) {
            case H1:
                typefaceSpan = new CustomTypefaceSpan("", ResourcesCompat.getFont(context, R.font.a));
                color = ContextCompat.getColor(context, R.color.ck);
                textSize = (int) context.getResources().getDimension(R.dimen.dx);
                break;
            case H2:
                typefaceSpan = new CustomTypefaceSpan("", ResourcesCompat.getFont(context, R.font.a));
                color = ContextCompat.getColor(context, R.color.ck);
                textSize = (int) context.getResources().getDimension(R.dimen.dv);
                break;
            case LI:
                float gapWidth = 30;
                // The bullet is attached to just the first character, with a 30-pixel gap, in the
                // default body colour.
                builder.setSpan(new BulletSpan((int) gapWidth, color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case I:
                builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case B:
                builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize, false);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

        builder.setSpan(absoluteSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(typefaceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 把html里的格式标签提取出来
     */
    public List<TextSegment> parseSegments(String text) {
        // Patterns with no matches are left out of matchMap, so matchMap's size counts the tag
        // kinds that were found.
        List<TextSegment> segments = new ArrayList<TextSegment>();
        String[] patterns = HtmlTag.TAG_PATTERNS;
        Map<String, List<String>> matchMap = new HashMap<String, List<String>>();
        for (String pattern : patterns) {
            List<String> matches = findMatches(text, pattern);
            if (matches != null && matches.size() > 0) {
                matchMap.put(pattern, matches);
            }

        }

        // Segment offsets refer to this tag-free string, not to the input.
        String strippedText = text.replaceAll("<[^>]+>", "");
        if (matchMap.size() == 0) {
            // not found any format tags
            segments.add(new TextSegment(strippedText, HtmlTag.NONE, 0));
            return segments;
        }
        // Each match is searched for in the stripped text, starting just after the previous match
        // of the same tag.
        for (String pattern : matchMap.keySet()) {
            // prevOffset restarts for each tag kind. Example: stripped "hi there hi" with two b
            // matches "hi" gives offsets 0 and then 9, since the second search starts at 2.
            int prevOffset = 0;
            List<String> matches = matchMap.get(pattern);
            for (String match : matches) {
                int offset = strippedText.indexOf(match, prevOffset);
                prevOffset = offset + match.length();
                HtmlTag tag = HtmlTag.fromPattern(pattern);
                segments.add(new TextSegment(match, tag, offset));
            }
        }

        // Matches of different tags were added tag by tag in HashMap key order. Sorting puts them
        // into reading order.
        Collections.sort(segments, comparator);

        List<TextSegment> finalTextSegment = new ArrayList<>();
        int cursor = 0;

        // cursor marks the end of text already covered by emitted segments.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.size() && cursor < strippedText.length(); i++) {
            TextSegment segment = segments.get(i);

            String segmentText = segment.getText();
            int segmentOffset = segment.getOffset();
            // A segment that starts before cursor overlaps one already emitted and is skipped.
            // Example: for "<li><b>x</b> y</li>" the LI "x y" and B "x" both start at 0. Whichever
            // sorts first is kept, and any text after it comes out as plain trailing text.
            if (cursor <= segmentOffset) {
                String unformatText = strippedText.substring(cursor, segmentOffset);
                if (unformatText != null && unformatText.length() > 0) {
                    TextSegment unformatSegment = new TextSegment(unformatText, HtmlTag.NONE, cursor);
                    finalTextSegment.add(unformatSegment);
                    sb.append(unformatSegment.getText());
                }
                // 添加相应的tag
                finalTextSegment.add(segment);
                sb.append(segment.getText());
                cursor = segmentOffset + segmentText.length();
            }
            // After the last segment, any text past cursor becomes a plain trailing segment.
            if (i == segments.size() - 1 && cursor < strippedText.length()) {
                String trailingText = strippedText.substring(cursor);
                TextSegment trailingSegment = new TextSegment(trailingText, HtmlTag.NONE, cursor);
                finalTextSegment.add(trailingSegment);
                sb.append(trailingSegment.getText());
            }
        }
        return finalTextSegment;
    }


    /**
     * Collects each capture group 1 with nested tags removed. Empty inner text is skipped before
     * stripping, so a match made only of tags still adds an empty string.
     */
    private List<String> findMatches(String text, String pattern) {
        List<String> matchesList = new ArrayList<String>();
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        while (m.find()) {
            String match = m.group(1);
            if (match != null && match.length() > 0) {
                matchesList.add(match.replaceAll("<[^>]+>", ""));
            }
        }
        return matchesList;
    }
}
