// Stand-in for Facebook Audience Network's NativeAd: a load succeeds with a placeholder ad (texts below;
// its image and icon are the solid MediaView and AdIconView). Once registered, its views report a click
// when tapped and the impression when first shown. Callbacks run on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import adsdk.PlaceholderAd;

public class NativeAd extends NativeAdBase {
    private final String placementId;
    private NativeAdListener listener;
    private boolean destroyed;
    private boolean impressionLogged;
    private View registeredView;
    private List<View> clickableViews;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final MediaCacheFlag mediaCacheFlag) {
        PlaceholderAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(NativeAd.this, new AdError("placement id is empty"));
                    return;
                }
                listener.onAdLoaded(NativeAd.this);
                if (mediaCacheFlag == MediaCacheFlag.ALL && listener != null) {
                    listener.onMediaDownloaded(NativeAd.this);
                }
            }
        });
    }

    /**
     * The bid payload is ignored and the load runs as loadAd does, while Audience Network loads
     * the ad that the bid won.
     */
    public void loadAdFromBid(String bidPayload, MediaCacheFlag mediaCacheFlag) {
        loadAd(mediaCacheFlag);
    }

    /**
     * Fixed text whatever was loaded, as with the next three getters, where Audience Network
     * returns the loaded ad's own content.
     */
    public String getAdvertiserName() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "A placeholder ad";
    }

    public String getAdSocialContext() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView) {
        registerViewForInteraction(view, mediaView, adIconView, Arrays.asList(view, mediaView, adIconView));
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
        unregisterView();
        registeredView = view;
        this.clickableViews = clickableViews;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View clickable : clickableViews) {
            if (clickable != null) {
                clickable.setOnClickListener(click);
            }
        }
        if (view.isAttachedToWindow()) {
            logImpression();
        } else {
            view.addOnAttachStateChangeListener(impressionWatcher);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.removeOnAttachStateChangeListener(impressionWatcher);
            for (View clickable : clickableViews) {
                if (clickable != null) {
                    clickable.setOnClickListener(null);
                }
            }
            registeredView = null;
            clickableViews = null;
        }
    }

    public void destroy() {
        unregisterView();
        destroyed = true;
    }

    private final View.OnAttachStateChangeListener impressionWatcher = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            logImpression();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    private void logImpression() {
        if (!impressionLogged && !destroyed && listener != null) {
            impressionLogged = true;
            listener.onLoggingImpression(this);
        }
    }
}
