// Stand-in for Facebook Audience Network's InterstitialAd: a load succeeds with a placeholder ad, and
// show() opens the full-screen placeholder (adsdk.PlaceholderAdActivity). Callbacks run on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;

import adsdk.FullScreenPlaceholder;

public class InterstitialAd implements Ad {
    private final String placementId;
    private final FullScreenPlaceholder<InterstitialAdListener> placeholder;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
        placeholder = new FullScreenPlaceholder<>(context, new FullScreenPlaceholder.Events<InterstitialAdListener>() {
            @Override
            public void onLoaded(InterstitialAdListener listener, boolean filled) {
                if (filled) {
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, new AdError("placement id is empty"));
                }
            }

            @Override
            public void onShown(InterstitialAdListener listener) {
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
            }

            @Override
            public void onClicked(InterstitialAdListener listener) {
                listener.onAdClicked(InterstitialAd.this);
            }

            @Override
            public void onClosed(InterstitialAdListener listener) {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    public void setAdListener(InterstitialAdListener listener) {
        placeholder.setListener(listener);
    }

    /**
     * The cache flag is ignored, unlike Audience Network, which precaches the assets the flag
     * names before reporting the ad loaded.
     */
    public void loadAd(CacheFlag cacheFlag) {
        placeholder.load(!TextUtils.isEmpty(placementId));
    }

    /**
     * The bid payload is ignored, so the ad loads just as loadAd does, while Audience Network
     * loads the ad that the bid won.
     */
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
