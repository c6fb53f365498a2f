/*
 * A VideoView whose measured size is forced to a width and height given at run time. It falls back
 * to VideoView's own measuring until both are set.
 */
package com.nortara.tarotcard.gemstone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that keeps the size it is given instead of the video's own size.
 */
public class FixedVideoView extends VideoView {

    private int fixedWidth;
    private int fixedHeight;

    public FixedVideoView(Context context) {
        super(context);
    }

    public FixedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        // A new layout pass is needed for onMeasure to apply the size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must be positive; setVideoSize(0, 0) restores the default measuring.
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void release() {
        stopPlayback();
    }
}
