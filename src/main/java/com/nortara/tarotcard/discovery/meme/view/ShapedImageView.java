package com.nortara.tarotcard.discovery.meme.view;

import android.content.Context;
import android.util.AttributeSet;

import com.nortara.tarotcard.view.RoundImageView;

/**
 * The meme author's avatar: a RoundImageView clipped to a circle.
 */
public class ShapedImageView extends RoundImageView {

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShapeMode(0);
    }
}
