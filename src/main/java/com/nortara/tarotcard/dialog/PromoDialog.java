/*
 * A full-screen promotional dialog that is offered at most once per calendar day. createIfDue
 * builds it only if the last recorded show time is before today's start, and onCreate records the
 * current time. The body text marks one phrase in italic blue. The accept button calls the
 * listener and dismisses, and the close button only dismisses.
 */
package com.nortara.tarotcard.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.AppUtils;
import com.ihs.commons.f.i;

public class PromoDialog extends AppCompatDialog {
    private OnAcceptListener listener;

    public PromoDialog(Context context) {
        super(context, R.style.f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dp, null);
        // The content view is sized to the full screen width and height.
        setContentView(contentView, new ViewGroup.LayoutParams(AppUtils.getScreenWidth(getContext()), AppUtils.getScreenHeight(getContext())));

        String allText = getContext().getString(R.string.es);
        String linkText = getContext().getString(R.string.et);
        // The span covers the first occurrence of the link string inside the full string. For
        // example, "Tap here now" with "here" gives start 4 and end 8. The link string must appear
        // in the full string.
        int start = allText.indexOf(linkText);
        int end = start + linkText.length();
        SpannableString content = new SpannableString(getContext().getString(R.string.es));
        content.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        content.setSpan(new ForegroundColorSpan(Color.rgb(70, 136, 240)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        ((TextView) findViewById(R.id.uu)).setText(content);
        findViewById(R.id.o).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAccept(v);
                }
                dismiss();
            }
        });

        findViewById(R.id.dq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The time is recorded in onCreate, when the dialog first shows, so a dialog that is built
        // but never shown does not use up the day.
        i.a().c("gpd_last_show_time", System.currentTimeMillis());
    }

    /**
     * The listener is set only through createIfDue.
     */
    private void setListener(OnAcceptListener listener) {
        this.listener = listener;
    }

    public static PromoDialog createIfDue(Context context, OnAcceptListener listener) {
        PromoDialog promoDialog = null;
        // If it was last shown yesterday, the time is before today's start and a dialog is built.
        // If it was already shown today, null is returned, and callers must handle that.
        if (i.a().a("gpd_last_show_time", 0L) < AppUtils.getTodayStartMillis()) {
            promoDialog = new PromoDialog(context);
            promoDialog.setListener(listener);
        }
        return promoDialog;
    }

    public interface OnAcceptListener {
        void onAccept(View view);
    }
}
