// Stand-in for Google Mobile Ads' AdListener (see adsdk.PlaceholderAd): every event does nothing unless
// overridden. Calls arrive on the main looper; a click opens the landing page and so leaves the app
// (onAdLeftApplication).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
