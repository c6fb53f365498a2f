// Stand-in for Unity Ads: no ad network is reached and nothing needs starting, so every placement is
// ready with a placeholder ad. show() opens the full-screen placeholder (adsdk.PlaceholderAdActivity);
// closing it finishes the ad as watched to its end. Callbacks run on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import adsdk.PlaceholderAd;

public final class UnityAds {
    public enum PlacementState {
        READY
    }

    public enum UnityAdsError {
        SHOW_ERROR
    }

    public enum FinishState {
        COMPLETED
    }

    private static IUnityAdsExtendedListener listener;

    private UnityAds() {
    }

    public static void setListener(IUnityAdsExtendedListener listener) {
        UnityAds.listener = listener;
    }

    public static boolean isInitialized() {
        return true;
    }

    public static boolean isReady(String placementId) {
        return !TextUtils.isEmpty(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            PlaceholderAd.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + placementId + " is not ready");
                    }
                }
            });
            return;
        }
        PlaceholderAd.showFullScreen(activity, new PlaceholderAd.Listener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onUnityAdsStart(placementId);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onUnityAdsClick(placementId);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }
}
