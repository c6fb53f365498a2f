package com.nortara.tarotcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nortara.tarotcard.util.DimenUtils;

/**
 * Root of an edge-to-edge screen: padded by default to keep its content clear of the status bar
 * and the navigation bar. A full-screen screen sets the padding back to 0.
 */
public class CustomRootView extends FrameLayout {

    public CustomRootView(Context context) {
        this(context, null);
    }

    public CustomRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, DimenUtils.getStatusBarHeight(context), 0, DimenUtils.getNavBarHeight(context));
    }
}
