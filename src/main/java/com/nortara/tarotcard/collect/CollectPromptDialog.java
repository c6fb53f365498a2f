/*
 * Asks the user to choose before a collect action and reports the choice through CollectListener.
 * The close button calls onCancel and the watch-video button calls onResult(true), and both then
 * dismiss the dialog.
 */
package com.nortara.tarotcard.collect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.DimenUtils;

public class CollectPromptDialog extends Dialog {
    private CollectListener listener;

    public CollectPromptDialog(Context context, CollectListener listener) {
        super(context, R.style.h8);
        this.listener = listener;

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Not cancelable, so back presses and outside taps cannot close it without going through
        // one of the two buttons.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bz);

        findViewById(R.id.dq).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        TextView watchVideoButton = findViewById(R.id.oi);
        String watchVideoText = getContext().getString(R.string.an);
        // Locates the "+++" marker in the button text; the icon span then replaces exactly those
        // three characters.
        int start = watchVideoText.indexOf("+++");
        int end = start + "+++".length();
        SpannableString spanString = new SpannableString(watchVideoText);
        Drawable vipIcon = ContextCompat.getDrawable(getContext(), R.drawable.k1);
        if (vipIcon != null) {
            vipIcon.setBounds(0, 0, DimenUtils.dpToPx(13), DimenUtils.dpToPx(14));
            spanString.setSpan(new ImageSpan(vipIcon, ImageSpan.ALIGN_BASELINE), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        watchVideoButton.setText(spanString);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A null listener only skips the callback; the dialog still dismisses.
                if (listener != null) {
                    listener.onResult(true);
                }
                dismiss();
            }
        });
    }
}
