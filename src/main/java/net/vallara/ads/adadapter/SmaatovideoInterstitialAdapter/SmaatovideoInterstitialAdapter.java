/*
 * Smaato video interstitial adapter. Initialisation first checks the platform level and then
 * initialises the shared SmaatovideoInterstitialManager. Loads go through that manager under one
 * fixed ad type key rather than a placement key. createAd builds the SmaatovideoInterstitialAd
 * that the manager later shows, and isSdkInitialized simply reports the manager's state.
 */
package net.vallara.ads.adadapter.SmaatovideoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.HandlerProvider;

public class SmaatovideoInterstitialAdapter extends AcbAdapter implements VendorAdManager.ManagedAdapter {
    public SmaatovideoInterstitialAdapter(Context applicationContext, AdInfo AdInfo) {
        super(applicationContext, AdInfo);
    }

    public static boolean initSDK(Context context) {
        // API level 16 is the minimum; below it initialisation is refused and false is returned.
        if (Build.VERSION.SDK_INT < 16) {
            AcbLog.warn("Failed to Create Ad, The Android version wasn't supported! Smaato Interstitial support version is 16");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application context, final Runnable initFinishedCallback) {
        // The callback still runs when the check fails, so a caller waiting on initialisation is
        // not left waiting.
        if (!initSDK(context)) {
            if (initFinishedCallback != null) {
                initFinishedCallback.run();
            }
            return;
        }
        HandlerProvider adManager = HandlerProvider.getInstance();
        // Passes the shared HandlerProvider handler and a new Handler bound to the calling
        // thread's looper.
        SmaatovideoInterstitialManager.getInstance().initialize(context, adManager.getHandler(), new Handler(), initFinishedCallback);
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        SmaatovideoInterstitialManager.getInstance().unregister(SmaatovideoInterstitialManager.adTypeKey, this);
    }

    @Override
    public VendorAdManager.ManagedAd createAd(AdInfo AdInfo) {
        return new SmaatovideoInterstitialAd(AdInfo);
    }

    @Override
    protected boolean isSdkInitialized() {
        return SmaatovideoInterstitialManager.getInstance().isInitialized();
    }

    @Override
    protected void initDefaults() {
        adInfo.setDefaults(900, 4, 1);
    }

    @Override
    protected void onLoad() {
        // Only the first placement ID is checked; TextUtils.isEmpty treats null and empty alike,
        // and either fails the load with error 15 before the manager is involved.
        if (TextUtils.isEmpty(adInfo.getPlacementIds()[0])) {
            notifyLoadFailed(AcbError.create(15));
            return;
        }
        // Every Smaato load is registered under the same adTypeKey, not under a placement ID.
        SmaatovideoInterstitialManager.getInstance().requestLoad(SmaatovideoInterstitialManager.adTypeKey, this);
    }
}
