package net.vallara.ads.adadapter.SmaatoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AdErrors;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.InterstitialSdkManager;
import net.vallara.ads.common.utils.HandlerManager;
import net.vallara.ads.common.utils.Logger;

/**
 * Each adapter only feeds loads into the shared SmaatoInterstitialManager singleton.
 */
public class SmaatoInterstitialAdapter extends AcbInterstitialAdapter implements InterstitialSdkManager.LoadCallback {
    public SmaatoInterstitialAdapter(Context context, AdInfo adInfo) {
        super(context, adInfo);
    }

    public static boolean initSDK(Context context) {
        // Returns false below API 16, after logging an error.
        if (Build.VERSION.SDK_INT < 16) {
            Logger.error("Failed to Create Ad, The Android version wasn't supported! Smaato Interstitial support version is 16");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        // On unsupported versions the runnable still runs right away, so callers waiting on init
        // are released.
        if (!initSDK(application)) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            SmaatoInterstitialManager.getInstance().initialize(application, HandlerManager.getInstance().getHandler(), new Handler(), runnable);
        }
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    protected boolean isSdkInitialized() {
        return SmaatoInterstitialManager.getInstance().isInitialized();
    }

    @Override
    public void configureAdInfo() {
        adInfo.setLoadSettings(240, 4, 1);
    }

    @Override
    public InterstitialSdkManager.AdCallback createAd(AdInfo adInfo) {
        return new SmaatoInterstitialListener(adInfo);
    }

    @Override
    public void release() {
        // Cancels this adapter's pending request in the shared manager once the base release has
        // run.
        super.release();
        SmaatoInterstitialManager.getInstance().cancelLoad(adInfo.getPlacementIds()[0], this);
    }

    @Override
    public void onLoad() {
        // An empty first placement id fails with code 15 and never reaches the manager.
        if (!TextUtils.isEmpty(adInfo.getPlacementIds()[0])) {
            // The fixed placementKey is used, so all Smaato interstitials share one manager slot.
            SmaatoInterstitialManager.getInstance().load(SmaatoInterstitialManager.placementKey, this);
        } else {
            notifyLoadFailed(AdErrors.fromCode(15));
        }
    }
}
