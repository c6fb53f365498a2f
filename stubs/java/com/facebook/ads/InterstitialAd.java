// Stand-in for Facebook Audience Network's InterstitialAd: a load succeeds with a placeholder ad, and
// show() opens the full-screen placeholder (adsdk.PlaceholderAdActivity). Callbacks run on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;

import adsdk.PlaceholderAd;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(CacheFlag cacheFlag) {
        load();
    }

    public void loadAdFromBid(String bidPayload) {
        load();
    }

    private void load() {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(InterstitialAd.this, new AdError("placement id is empty"));
                    return;
                }
                loaded = true;
                listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** Shows the ad once; it is no longer loaded afterwards. */
    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        PlaceholderAd.showFullScreen(context, new PlaceholderAd.Listener() {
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
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
