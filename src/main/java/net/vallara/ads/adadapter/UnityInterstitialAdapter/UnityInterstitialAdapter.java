/*
 * Unity Ads interstitial adapter. It confirms that the Unity Ads classes are present and the API
 * level is supported, then initialises the shared UnityAdapter, which also serves the rewarded
 * video adapter. Loads and releases go through UnityAdapter under the first placement ID, and
 * createAd produces the UnityInterstitialAd that later shows under that same key.
 */
package net.vallara.ads.adadapter.UnityInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.b.a.c.f;
import com.unity3d.ads.UnityAds;

import net.vallara.ads.adadapter.unity.UnityAdapter;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.HandlerProvider;

public class UnityInterstitialAdapter extends AcbAdapter implements VendorAdManager.ManagedAdapter {

    public UnityInterstitialAdapter(Context applicationContext, AdInfo AdInfo) {
        super(applicationContext, AdInfo);
    }

    public static void initializeSDK(Application context, Runnable initFinishedCallback) {
        // When the check fails, this returns without running initFinishedCallback.
        if (!initSDK(context)) {
            return;
        }
        HandlerProvider adManager = HandlerProvider.getInstance();
        UnityAdapter.getInstance().initialize(context, adManager.getHandler(), new Handler(), initFinishedCallback);
    }

    public static boolean initSDK(Context context) {

        try {
            // Touching UnityAds.class forces the class to load; if the library is absent, this
            // throws an Error such as NoClassDefFoundError, which is caught and makes the check
            // return false.
            UnityAds.class.getSimpleName();
        } catch (Error e) {
            // Handling the error is itself wrapped, so nothing from it escapes the check.
            try {
                f.f().a(e);
            } catch (Throwable ex) {
                // do nothing
            }
            return false;
        }


        // API level 9 is the minimum.
        if (Build.VERSION.SDK_INT < 9) {
            AcbLog.info("UnityInterstitialAdapter", "Failed to init Unity Interstitial Sdk, Android must be GINGERBREAD or later.");

            return false;
        }
        return true;
    }

    @Override
    protected boolean isSdkInitialized() {
        // Uses the context-taking getInstance, while initializeSDK and the ad use the no-argument
        // one.
        return UnityAdapter.getInstance(context).isInitialized();
    }

    @Override
    protected void initDefaults() {
        adInfo.setDefaults(3600,
                6,
                180);
    }
    @Override
    protected void onLoad() {
        // Only an empty array is rejected here. The ad still indexes placementIds[0]
        // directly.
        if (adInfo.getPlacementIds().length <= 0) {
            AcbLog.debug("UnityInterstitialAdapter", "Unity Interstitial ads need placementName!");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        UnityAdapter.getInstance(context).requestLoad(adInfo.getPlacementIds()[0], this);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The length guard stops release from indexing an empty array after onLoad rejected it.
        if (adInfo.getPlacementIds().length > 0) {
            UnityAdapter.getInstance().unregister(adInfo.getPlacementIds()[0], this);
        }
    }

    @Override
    public VendorAdManager.ManagedAd createAd(AdInfo AdInfo) {
        return new UnityInterstitialAd(AdInfo);
    }

    @Override
    protected int getLoadTimeout() {
        return 60000;
    }
}
