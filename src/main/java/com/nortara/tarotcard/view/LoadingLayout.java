/*
 * Stacks a centered spinner under a full-size error text and switches between them, with no state
 * of its own beyond the two children's and the layout's visibility. The start and stop methods
 * change only the children, while the show and hide methods also change the layout's own
 * visibility.
 */
package com.nortara.tarotcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortara.tarotcard.R;

/**
 * Overlay for a screen part that loads from the network: a spinner while loading, or an error
 * message that retries when tapped.
 */
public class LoadingLayout extends FrameLayout {
    private ProgressBar progressBar;
    private TextView errorView;
    private OnErrorClickListener errorClickListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        // The spinner is added first and starts visible, so a new layout shows loading before any
        // call.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText(R.string.loading_error);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(GONE);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set any time after construction.
                if (errorClickListener != null) {
                    errorClickListener.onErrorClick();
                }
            }
        });
        // The error text is added last and fills the layout, so when visible it sits above the
        // spinner and takes taps anywhere on it.
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startLoading() {
        // Hiding the error here is what lets a retry go from the error state back to the spinner.
        errorView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        // Leaves the error text and the layout's own visibility as they are.
        progressBar.setVisibility(GONE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        startLoading();
    }

    public void hideLoading() {
        stopLoading();
        // The error text keeps its visibility while the layout is hidden; the next showLoading
        // clears it through startLoading.
        setVisibility(GONE);
    }

    public void showError() {
        // The layout's own visibility is not changed, so after hideLoading the error stays unseen
        // until the layout is shown again.
        progressBar.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    public void setOnClickErrorListener(OnErrorClickListener listener) {
        errorClickListener = listener;
    }

    public interface OnErrorClickListener {
        void onErrorClick();
    }
}
