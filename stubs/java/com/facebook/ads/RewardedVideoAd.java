// Stand-in for Facebook Audience Network's RewardedVideoAd: a load succeeds with a placeholder ad, and
// show() opens the full-screen placeholder (adsdk.PlaceholderAdActivity); closing it counts as having
// watched the video to its end. Callbacks run on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;

import adsdk.FullScreenPlaceholder;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private final FullScreenPlaceholder<RewardedVideoAdListener> placeholder;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
        placeholder = new FullScreenPlaceholder<>(context, new FullScreenPlaceholder.Events<RewardedVideoAdListener>() {
            @Override
            public void onLoaded(RewardedVideoAdListener listener, boolean filled) {
                if (filled) {
                    listener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    listener.onError(RewardedVideoAd.this, new AdError("placement id is empty"));
                }
            }

            @Override
            public void onShown(RewardedVideoAdListener listener) {
                listener.onLoggingImpression(RewardedVideoAd.this);
            }

            @Override
            public void onClicked(RewardedVideoAdListener listener) {
                listener.onAdClicked(RewardedVideoAd.this);
            }

            @Override
            public void onClosed(RewardedVideoAdListener listener) {
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        placeholder.setListener(listener);
    }

    public void loadAd() {
        placeholder.load(!TextUtils.isEmpty(placementId));
    }

    public void loadAdFromBid(String bidPayload) {
        loadAd();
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
