/*
 * An image view that, on click, shares stored content through ShareHelper, with an icon that
 * reflects whether it targets the Facebook platform or Others. Callers supply the Activity, the
 * share URL and the content through setters. Either icon drawable can be swapped at any time, and
 * the displayed image refreshes at once.
 */
package com.nortara.tarotcard.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.feedback.ShareHelper;

public class ShareIconView extends AppCompatImageView implements View.OnClickListener {
    private String title;
    private String description;
    private String imageUrl;
    private String extra;

    private String shareUrl;

    /**
     * Drawables for the two modes; these defaults apply until the setters below replace them.
     */
    private int facebookResource = R.drawable.ct;
    private int defaultResource = R.drawable.d3;

    private Activity activity;

    /**
     * Picks both the displayed drawable and the platform passed to ShareHelper; starts false.
     */
    private boolean useFacebook = false;

    public ShareIconView(Context context) {
        this(context, null);
    }

    public ShareIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Shows the default drawable right away, since useFacebook is false during construction.
        updateIcon();
        setOnClickListener(this);
    }

    public void setFacebookShareResource(int facebookResource) {
        this.facebookResource = facebookResource;
        updateIcon();
    }

    public void setDefaultShareResource(int defaultResource) {
        this.defaultResource = defaultResource;
        updateIcon();
    }

    private void updateIcon() {
        // Calls the superclass setter directly to apply the chosen resource.
        super.setImageResource(useFacebook ? facebookResource : defaultResource);
    }

    public void setShareInfo(String title, String description, String imageUrl, String extra) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.extra = extra;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setActivity supplies an Activity to share from.
        if (activity != null) {
            if (useFacebook) {
                ShareHelper.share(activity, shareUrl, ShareHelper.SharePlatform.Facebook, title, description, imageUrl, extra);
            } else {
                ShareHelper.share(activity, shareUrl, ShareHelper.SharePlatform.Others, title, description, imageUrl, extra);
            }
        }
    }
}
