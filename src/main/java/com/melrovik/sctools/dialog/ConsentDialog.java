/*
 * Builds a non-cancellable consent dialog in code and keeps the answer in a private
 * SharedPreferences file. create checks the stored flag first, so a caller must handle a null
 * result. The accept button writes the flag with apply and then dismisses. The link passes the
 * click to the listener and dismisses without writing, so the next create builds the dialog again.
 * Texts and the accent colour are set after create through the setters.
 */
package com.melrovik.sctools.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Privacy consent asked once: the dialog closes on its button, which records the consent, or on
 * the policy link, which leaves it to be asked again. create returns null once consent is given.
 */
public class ConsentDialog extends Dialog {
    private static final String PREFS = "sctools_consent";
    private static final String KEY_GRANTED = "consent_granted";

    private final TextView titleView;
    private final TextView messageView;
    private final TextView linkView;
    private final Button button;

    public interface OnLinkClickListener {
        void onLinkClick(View v);
    }

    public static ConsentDialog create(Activity activity, OnLinkClickListener listener) {
        // A missing flag reads as false, so a fresh install shows the dialog.
        if (prefs(activity).getBoolean(KEY_GRANTED, false)) {
            return null;
        }
        return new ConsentDialog(activity, listener);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private ConsentDialog(Context context, final OnLinkClickListener listener) {
        super(context);
        // Back presses and outside taps don't close it, so only the link or the button does.
        setCancelable(false);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        linkView = new TextView(context);
        linkView.setPaintFlags(linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and the dialog still closes.
                if (listener != null) {
                    listener.onLinkClick(v);
                }
                dismiss();
            }
        });
        button = new Button(context);
        button.setId(com.nortara.tarotcard.R.id.consent_accept);
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag goes to the same named preferences file that create reads, so the next
                // create returns null. apply writes to disk in the background.
                prefs(getContext()).edit().putBoolean(KEY_GRANTED, true).apply();
                dismiss();
            }
        });
        root.addView(titleView);
        root.addView(messageView);
        root.addView(linkView);
        root.addView(button);
        setContentView(root);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public void setLinkText(String text) {
        linkView.setText(text);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    /**
     * One colour drives both the link text and the button background. It is a colour value, not a
     * resource id as in FeedbackConfig.
     */
    public void setAccentColor(int color) {
        linkView.setTextColor(color);
        button.setBackgroundColor(color);
    }
}
