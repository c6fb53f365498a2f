/*
 * Sets up and drives Unity rewarded video loads. Static initialisation checks that the Unity Ads
 * classes exist and the API level is supported before initialising the shared UnityAdapter. onLoad
 * passes the request to UnityAdapter under the first placement ID, and createAd returns the
 * UnityRewardedVideoAd that shows under that same key. The static checks and the onRelease guard
 * match UnityInterstitialAdapter, but the defaults differ and there is no load timeout override.
 */
package net.vallara.ads.adadapter.UnityRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.b.a.c.f;
import com.unity3d.ads.UnityAds;

import net.vallara.ads.adadapter.unity.UnityAdapter;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.HandlerProvider;

/**
 * Unity rewarded video adapter. It extends AcbAdapter directly and shares UnityAdapter with the
 * interstitial adapter, keyed by the first placement ID.
 */
public class UnityRewardedVideoAdapter extends AcbAdapter implements VendorAdManager.ManagedAdapter {

    public UnityRewardedVideoAdapter(Context applicationContext, AdInfo AdInfo) {
        super(applicationContext, AdInfo);
    }

    public static void initializeSDK(Application context, Runnable initFinishedCallback) {
        if (!initSDK(context)) {
            // When the check fails, this returns without running initFinishedCallback.
            return;
        }
        HandlerProvider adManager = HandlerProvider.getInstance();
        UnityAdapter.getInstance().initialize(context, adManager.getHandler(), new Handler(), initFinishedCallback);
    }

    public static boolean initSDK(Context context) {

        try {
            // Loading UnityAds.class throws an Error when the library is absent; it is caught, its
            // handling is wrapped, and false is returned so SDK setup is skipped.
            UnityAds.class.getSimpleName();
        } catch (Error e) {
            try {
                f.f().a(e);
            } catch (Throwable ex) {
                // do nothing
            }
            return false;
        }

        // API level 9 is the minimum, as in the interstitial adapter.
        if (Build.VERSION.SDK_INT < 9) {
            AcbLog.info("UnityRewardedVideoAdapter", "Failed to init Unity Rewarded Video Sdk, Android must be GINGERBREAD or later.");

            return false;
        }
        return true;

    }

    @Override
    protected void initDefaults() {

        // The defaults are written as products: 7 * 24 * 60 * 60 = 604800 and 24 * 60 = 1440, far
        // larger than the interstitial's 3600 and 180.
        adInfo.setDefaults(7 * 24 * 60 * 60,
                25,
                24 * 60);
    }

    @Override
    protected boolean isSdkInitialized() {
        // Reads the no-argument getInstance, while onLoad uses the context-taking one.
        return UnityAdapter.getInstance().isInitialized();
    }

    @Override
    protected void onLoad() {
        // Only an empty array fails, with error 15. release then has nothing to unregister.
        if (adInfo.getPlacementIds().length <= 0) {
            AcbLog.debug("UnityRewardedVideoAdapter", "Unity Interstitial ads need placementName!");
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        UnityAdapter.getInstance(context).requestLoad(adInfo.getPlacementIds()[0], this);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // As in the interstitial adapter, the guard stops an empty placement array, already
        // refused by onLoad, from being indexed.
        if (adInfo.getPlacementIds().length > 0) {
            UnityAdapter.getInstance().unregister(adInfo.getPlacementIds()[0], this);
        }
    }

    @Override
    public VendorAdManager.ManagedAd createAd(AdInfo AdInfo) {
        return new UnityRewardedVideoAd(AdInfo);
    }

}
