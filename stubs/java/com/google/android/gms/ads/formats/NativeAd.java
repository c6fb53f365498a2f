// Stand-in for Google Mobile Ads' native NativeAd: what the placeholder app-install and content ads
// share. Its texts are plain placeholders; it has no images (the MediaView shows a solid placeholder)
// and no video. Shown in a NativeAdView, it reports its impression once and each tap on an asset view
// as a click that leaves the app, to the AdLoader's AdListener on the main looper.
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    /** An image of the ad. */
    public abstract static class Image {
        public abstract Uri getUri();
    }

    private final AdListener adListener;
    private final VideoController videoController = new VideoController();
    private boolean destroyed;
    private boolean impressionRecorded;

    NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public CharSequence getHeadline() {
        return "Ad";
    }

    public CharSequence getBody() {
        return "A placeholder ad";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (!destroyed && !impressionRecorded && adListener != null) {
            impressionRecorded = true;
            adListener.onAdImpression();
        }
    }

    void performClick() {
        if (!destroyed && adListener != null) {
            adListener.onAdLeftApplication();
        }
    }
}
