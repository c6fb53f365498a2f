// Stand-in for Facebook Audience Network's InterstitialAd: a load succeeds with a placeholder ad, and
// show() opens the full-screen placeholder (adsdk.PlaceholderAdActivity). Callbacks run on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;

import adsdk.FullScreenPlaceholder;

public class InterstitialAd implements Ad {
    private final String placementId;
    private final FullScreenPlaceholder placeholder;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
        placeholder = new FullScreenPlaceholder(context, new FullScreenPlaceholder.Events() {
            @Override
            public void onLoaded(boolean filled) {
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, new AdError("placement id is empty"));
                }
            }

            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onLoggingImpression(InterstitialAd.this);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(InterstitialAd.this);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(CacheFlag cacheFlag) {
        placeholder.load(!TextUtils.isEmpty(placementId));
    }

    public void loadAdFromBid(String bidPayload) {
        placeholder.load(!TextUtils.isEmpty(placementId));
    }

    public boolean isAdLoaded() {
        return placeholder.isReady();
    }

    public boolean isAdInvalidated() {
        return placeholder.isDestroyed();
    }

    /** Shows the ad once; it is no longer loaded afterwards. */
    public boolean show() {
        return placeholder.show();
    }

    public void destroy() {
        placeholder.destroy();
    }
}
