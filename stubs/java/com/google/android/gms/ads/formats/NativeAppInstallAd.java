// Stand-in for Google Mobile Ads' NativeAppInstallAd (see NativeAd): the placeholder has no icon image.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(AdListener adListener) {
        super(adListener);
    }

    public NativeAd.Image getIcon() {
        return null;
    }
}
