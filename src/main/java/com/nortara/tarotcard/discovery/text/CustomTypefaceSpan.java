/*
 * A typeface span that applies one given Typeface to the paint for both drawing and measuring.
 * When the paint's current typeface asks for bold or italic and the new typeface lacks that style,
 * the span imitates it with fake bold or a text skew.
 */
package com.nortara.tarotcard.discovery.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyFakeStyle(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyFakeStyle(paint, typeface);
    }

    /**
     * Example: the old style is BOLD_ITALIC and tf is NORMAL, so fake has both bits and gets fake
     * bold plus a -0.25 skew. If tf is BOLD, only the skew is added. A null old typeface counts as
     * style 0, so nothing is faked.
     */
    private static void applyFakeStyle(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        int oldstyle = old == null ? 0 : old.getStyle();

        int fake = oldstyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
