// Stand-in for Facebook Audience Network's banner AdView: a solid view that says "Ad", as tall as its
// AdSize. A load succeeds; the impression is logged when the view is first shown, a tap is a click.
// Callbacks run on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import adsdk.PlaceholderAd;
import adsdk.PlaceholderBanner;

public class AdView extends PlaceholderBanner implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context, "Ad", Color.rgb(0x3B, 0x59, 0x98));
        this.placementId = placementId;
        setMinimumHeight(Math.round(adSize.height * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(AdView.this, new AdError("placement id is empty"));
                } else {
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void loadAdFromBid(String bidPayload) {
        loadAd();
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onPlaceholderShown() {
        if (!destroyed && listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    @Override
    protected void onPlaceholderClicked() {
        if (!destroyed && listener != null) {
            listener.onAdClicked(this);
        }
    }
}
