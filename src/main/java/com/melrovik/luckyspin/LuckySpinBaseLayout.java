package com.melrovik.luckyspin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout of the lucky spin screen; LuckySpinView inflates its content into it.
 */
public class LuckySpinBaseLayout extends FrameLayout {

    public LuckySpinBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
