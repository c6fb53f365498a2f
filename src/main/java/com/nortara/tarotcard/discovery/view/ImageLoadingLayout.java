/*
 * Shows the loading state for one gallery image, as either a circular progress indicator or a
 * result image. setProgress switches to the indicator and passes a 0–1 fraction to it, and
 * showImage switches to the result image. A tap anywhere on the layout reports an error click only
 * while the result image is visible.
 */
package com.nortara.tarotcard.discovery.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.ViewUtils;

public class ImageLoadingLayout extends FrameLayout {
    private ProgressView progressView;
    private ErrorClickListener errorListener;
    private AppCompatImageView resultImage;

    public ImageLoadingLayout(Context context) {
        this(context, null);
    }

    public ImageLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dq, this);
        progressView = ViewUtils.findViewOfView(this, R.id.m2);
        resultImage = ViewUtils.findViewOfView(this, R.id.ly);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during progress are ignored; the listener fires only once the result image
                // is showing.
                if (errorListener != null && resultImage.getVisibility() == VISIBLE) {
                    errorListener.onErrorClick();
                }
            }
        });
    }

    /**
     * Expects a fraction from 0 to 1, not a percentage, and hides the result image on each call.
     */
    public void setProgress(float percent) {
        progressView.setVisibility(VISIBLE);
        resultImage.setVisibility(GONE);
        progressView.setPercent(percent);
    }

    public void showImage() {
        progressView.setVisibility(GONE);
        resultImage.setVisibility(VISIBLE);
    }

    public void setOnClickErrorListener(ErrorClickListener listener) {
        this.errorListener = listener;
    }

    public interface ErrorClickListener {
        void onErrorClick();
    }
}
