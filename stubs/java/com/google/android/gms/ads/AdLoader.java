// Stand-in for Google Mobile Ads' native AdLoader: a load succeeds with a placeholder app-install or
// content ad (taking turns when both are asked for); an empty ad unit id fails as an invalid request.
// Callbacks run on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import adsdk.PlaceholderAd;

/**
 * loadAd posts to the main looper, checks the ad unit id and listeners, then picks a format: a
 * content listener alone gives content, and with both listeners a class-wide flag shared by every
 * loader alternates, the first such load giving content.
 */
public class AdLoader {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NO_FILL = 3;
    private static boolean contentTurn;

    private final String adUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        appInstallListener = builder.appInstallListener;
        contentListener = builder.contentListener;
        adListener = builder.adListener;
    }

    /**
     * The request is ignored here, unlike the library, which sends its targeting and extras with
     * the load.
     */
    public void loadAd(PublisherAdRequest request) {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId) || (appInstallListener == null && contentListener == null)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(TextUtils.isEmpty(adUnitId) ? ERROR_CODE_INVALID_REQUEST : ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                boolean content = appInstallListener == null || (contentListener != null && takeContentTurn());
                if (content) {
                    contentListener.onContentAdLoaded(new NativeContentAd(adListener));
                } else {
                    appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(adListener));
                }
            }
        });
    }

    private static synchronized boolean takeContentTurn() {
        contentTurn = !contentTurn;
        return contentTurn;
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
