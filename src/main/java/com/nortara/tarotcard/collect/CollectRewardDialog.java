/*
 * Dialog on the collect tab that offers a free draw when any remain, or a rewarded video ad when
 * none do. The free path reports onResult(false) at once. The video path checks the network, shows
 * a spinner while AdManager loads, and reports onResult(false) only after the ad finishes
 * successfully. setLoading swaps between content and spinner and locks closing while loading.
 */
package com.nortara.tarotcard.collect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.ads.AdManager;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ToastUtils;

public class CollectRewardDialog extends Dialog {
    private CollectListener listener;

    private ViewGroup contentView;
    private ProgressBar progressBar;
    private View closeButton;

    public CollectRewardDialog(Context context, CollectListener listener) {
        super(context, R.style.h8);
        this.listener = listener;

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Starts non-cancelable; only setLoading(false) later makes it cancelable.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c0);

        contentView = findViewById(R.id.y);
        progressBar = findViewById(R.id.lw);
        closeButton = findViewById(R.id.dq);

        TextView freeTime = findViewById(R.id.ua);

        // Read once at creation; both the branch below and the click handler use this snapshot, so
        // a count that changes while the dialog is open is not reflected.
        final int freeCount = CollectManager.getFreeDrawCount();
        // Zero or negative counts take the video path and also show the R.id.a3 view.
        if (freeCount <= 0) {
            com.ihs.app.a.a_2.a("collect_video_entry_show", "type", "collect_tab");
            freeTime.setText(R.string.aq);
            findViewById(R.id.a3).setVisibility(View.VISIBLE);
        } else {
            com.ihs.app.a.a_2.a("collect_free_entry_show", "type", "collect_tab");
            AppUtils.setEnglishLocale(getContext());
            String numberString = getContext().getString(R.string.aw, freeCount);
            // The plural form is chosen by freeCount and embeds the separately formatted number,
            // whose position indexOf then finds for highlighting.
            String formatString = getContext().getResources().getQuantityString(R.plurals.a, freeCount, numberString);
            int start = formatString.indexOf(numberString);
            int end = start + numberString.length();
            SpannableString span = new SpannableString(formatString);
            span.setSpan(new ForegroundColorSpan(0xFFFEE785), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            freeTime.setText(span);
            findViewById(R.id.a3).setVisibility(View.GONE);
        }

        findViewById(R.id.a2).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A visible spinner means an ad request is in progress, so repeated taps are
                // ignored.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (freeCount <= 0) {
                    CollectManager.logEvent("collect_video_entry_click", "type", "collect_tab");
                    requestReward();
                } else {
                    CollectManager.logEvent("collect_free_entry_click", "type", "collect_tab");
                    if (listener != null) {
                        listener.onResult(false);
                    }
                    dismiss();
                }
            }
        });

        // setLoading disables this button during loading; a tap here closes the dialog without
        // notifying the listener.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setLoading(boolean loadingState) {
        // Does nothing if called before onCreate has bound the views.
        if (contentView == null || progressBar == null) {
            return;
        }

        // Loading hides the content, shows the spinner and blocks the close button as well as back
        // and outside dismissal.
        if (loadingState) {
            contentView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            closeButton.setEnabled(false);
            setCancelable(false);
        } else {
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            closeButton.setEnabled(true);
            setCancelable(true);
        }
    }

    private void requestReward() {
        // When offline, only a toast is shown and the loading state is never entered.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext().getString(R.string.gc));
            return;
        }

        // Entered before the ad call, so the spinner is already up when callbacks arrive.
        setLoading(true);
        AdManager.getInstance().show(getContext(), new AdManager.AdListener2() {
            @Override public void onLoaded(boolean success) {
                // Only a successful load clears the loading state here; otherwise it is cleared in
                // onFinished.
                if (success) {
                    setLoading(false);
                }
            }

            @Override public void onClicked() {
                com.ihs.app.a.a_2.a("tiger_click", "position", "collect_tab");
            }

            @Override public void onDisplayed() {
                com.ihs.app.a.a_2.a("tiger_display", "position", "collect_tab");
                com.melrovik.fcmbehavior.BehaviorLog.a("tiger_display");
            }

            @Override public void onFinished(boolean success) {
                // Loading is cleared whether or not the ad succeeded, which re-enables closing.
                setLoading(false);

                // Only a successful finish with a listener grants the draw and closes the dialog;
                // otherwise the dialog stays open for another try.
                if (success && listener != null) {
                    CollectManager.logEvent("collect_free_time_get", "type", "collect_tab");
                    listener.onResult(false);
                    dismiss();
                }
            }
        });
        com.ihs.app.a.a_2.a("tiger_should_display", "position", "collect_tab");
        com.melrovik.fcmbehavior.BehaviorLog.a("tiger_should_display");
    }
}
