// Stand-in for Google Mobile Ads' PublisherInterstitialAd (DFP): a load succeeds with a placeholder ad
// (an empty ad unit id fails as an invalid request), and show() opens the full-screen placeholder
// (adsdk.PlaceholderAdActivity). The listener in place at each event hears it, on the main looper.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;

import adsdk.FullScreenPlaceholder;

public final class PublisherInterstitialAd {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final FullScreenPlaceholder<AdListener> placeholder;
    private String adUnitId;

    public PublisherInterstitialAd(Context context) {
        placeholder = new FullScreenPlaceholder<>(context, new FullScreenPlaceholder.Events<AdListener>() {
            @Override
            public void onLoaded(AdListener listener, boolean filled) {
                if (filled) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }

            @Override
            public void onShown(AdListener listener) {
                listener.onAdOpened();
                listener.onAdImpression();
            }

            @Override
            public void onClicked(AdListener listener) {
                listener.onAdLeftApplication();
            }

            @Override
            public void onClosed(AdListener listener) {
                listener.onAdClosed();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        placeholder.setListener(listener);
    }

    public void loadAd(PublisherAdRequest request) {
        placeholder.load(!TextUtils.isEmpty(adUnitId));
    }

    /** Shows the loaded ad once. */
    public void show() {
        placeholder.show();
    }
}
