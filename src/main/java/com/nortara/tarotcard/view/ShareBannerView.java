/*
 * Builds a share bar from an inflated layout holding two clickable buttons and a text label with
 * an icon. The buttons' backgrounds and the second button's image come from XML attributes.
 * Callers first store the share content with setShareInfo and a target URL with setShareUrl. A
 * click then passes all of them to ShareHelper.share, choosing the Facebook platform for one
 * button and Others for any other view. A parent can use hitTest to check touches against the
 * buttons and setInterval to change the gap between them.
 */
package com.nortara.tarotcard.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortara.tarotcard.AppResources;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.feedback.ShareHelper;
import com.nortara.tarotcard.util.ViewUtils;

public class ShareBannerView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ShareBannerView";

    /**
     * Share content held until a click hands it to ShareHelper; all four stay null until
     * setShareInfo is called.
     */
    private String title;
    private String description;
    private String imageUrl;
    private String extra;

    /**
     * Clicks do nothing while this is null or empty.
     */
    private String shareUrl;

    /**
     * Cast to Activity when sharing, so clicks need the view to be built with an Activity context.
     */
    private Context context;

    private FrameLayout facebookButton;
    private AppCompatImageView othersButton;

    public ShareBannerView(Context context) {
        this(context, null);
    }

    public ShareBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root adds the layout's views as children, so the lookups below
        // search inside this view.
        LayoutInflater.from(context).inflate(R.layout.e0, this);
        this.context = context;

        facebookButton = (FrameLayout) ViewUtils.findViewOfView(this, R.id.sb);
        facebookButton.setOnClickListener(this);

        othersButton = (AppCompatImageView) ViewUtils.findViewOfView(this, R.id.sf);
        othersButton.setOnClickListener(this);

        TextView facebookIcon = (TextView) ViewUtils.findViewOfView(this, R.id.sc);

        // Scale the vector icon so its height equals the label's text size and its width keeps the
        // drawable's aspect ratio; e.g. text size 30px with an intrinsic 20x10 drawable gives
        // bounds 60 by 30.
        final Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.c9, context.getTheme());
        drawable.setBounds(
                0,
                0,
                (int) (facebookIcon.getTextSize() / drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth()),
                (int) (facebookIcon.getTextSize())
        );

        // setCompoundDrawables uses the bounds set above instead of the drawable's intrinsic size.
        facebookIcon.setCompoundDrawables(drawable, null, null, null);

        // Attribute indexes 0, 1 and 2 give the first button's background, the second button's
        // background and the second button's image; each falls back to a built-in drawable when
        // absent, and the array is recycled after reading.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.ShareBannerStyleable.ShareBannerView);
        facebookButton.setBackgroundResource(typedArray.getResourceId(0, R.drawable.f4));
        othersButton.setBackgroundResource(typedArray.getResourceId(1, R.drawable.f6));
        othersButton.setImageResource(typedArray.getResourceId(2, R.drawable.d4));
        typedArray.recycle();
    }

    public void setShareInfo(String title, String description, String imageUrl, String extra) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.extra = extra;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public void onClick(View v) {
        // Without a URL neither button shares.
        if (TextUtils.isEmpty(shareUrl)) return;

        final int id = v.getId();
        // Only the view with id sb uses the Facebook platform; every other clicked view, the
        // second button included, shares to Others.
        if (id == R.id.sb) {
            ShareHelper.share((Activity) context, shareUrl, ShareHelper.SharePlatform.Facebook, title, description, imageUrl, extra);
        } else {
            ShareHelper.share((Activity) context, shareUrl, ShareHelper.SharePlatform.Others, title, description, imageUrl, extra);
        }
    }

    /**
     * True when the point lies within either button, as judged by ViewUtils.isPointInView.
     */
    public boolean hitTest(float x, float y) {
        return ViewUtils.isPointInView(facebookButton, x, y) || ViewUtils.isPointInView(othersButton, x, y);
    }

    /**
     * Sets the second button's left margin to interval pixels and clears its other margins;
     * requestLayout makes the new margin take effect.
     */
    public void setInterval(int interval) {
        ((LinearLayout.LayoutParams) othersButton.getLayoutParams()).setMargins(interval, 0, 0, 0);

        othersButton.requestLayout();
    }
}
