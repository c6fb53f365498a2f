// Stand-in for MoPub's banner MoPubView: a solid view that says "Ad". A load succeeds when an ad unit id
// is set; a tap is a click. Callbacks run on the main looper, to the listener in place at that time.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import adsdk.PlaceholderAd;
import adsdk.PlaceholderBanner;

public class MoPubView extends PlaceholderBanner {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private String keywords;
    private boolean autorefreshEnabled = true;
    private BannerAdListener listener;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context, "Ad", Color.rgb(0x1F, 0x88, 0x8F));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** A placeholder banner never changes, so refreshing is only kept as set. */
    public void setAutorefreshEnabled(boolean autorefreshEnabled) {
        this.autorefreshEnabled = autorefreshEnabled;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onPlaceholderClicked() {
        if (!destroyed && listener != null) {
            listener.onBannerClicked(this);
        }
    }
}
