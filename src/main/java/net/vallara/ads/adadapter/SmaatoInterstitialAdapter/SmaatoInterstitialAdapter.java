/*
 * Fits Smaato interstitials into the VendorAdManager flow. initializeSDK checks the API level and
 * then either runs the callback at once or initializes the SmaatoInterstitialManager singleton.
 * onLoad hands loading to that manager under its single placementKey, and createAd supplies a
 * SmaatoInterstitialListener for each ad. Every adapter instance shares that one key, and
 * onRelease unregisters this adapter from it after the base release.
 */
package net.vallara.ads.adadapter.SmaatoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.common.utils.HandlerProvider;
import net.vallara.ads.common.utils.AcbLog;

public class SmaatoInterstitialAdapter extends AcbAdapter implements VendorAdManager.ManagedAdapter {
    public SmaatoInterstitialAdapter(Context context, AdInfo adInfo) {
        super(context, adInfo);
    }

    public static boolean initSDK(Context context) {
        // API levels below 16 are refused, with an error logged.
        if (Build.VERSION.SDK_INT < 16) {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Smaato Interstitial support version is 16");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        if (!initSDK(application)) {
            // On an unsupported device the runnable, if not null, still runs here, even though the
            // manager is never initialized.
            if (runnable != null) {
                runnable.run();
            }
        } else {
            // Passes the HandlerProvider handler plus a new Handler bound to the calling thread's
            // Looper, so this must be called on a thread that has a Looper.
            SmaatoInterstitialManager.getInstance().initialize(application, HandlerProvider.getInstance().getHandler(), new Handler(), runnable);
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
    protected void initDefaults() {
        adInfo.setDefaults(240, 4, 1);
    }

    @Override
    public VendorAdManager.ManagedAd createAd(AdInfo adInfo) {
        return new SmaatoInterstitialListener(adInfo);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        SmaatoInterstitialManager.getInstance().unregister(SmaatoInterstitialManager.placementKey, this);
    }

    @Override
    protected void onLoad() {
        // Only the first placement id is checked; if it is empty the load fails with error code 15
        // and never reaches the manager.
        if (!TextUtils.isEmpty(adInfo.getPlacementIds()[0])) {
            SmaatoInterstitialManager.getInstance().requestLoad(SmaatoInterstitialManager.placementKey, this);
        } else {
            notifyLoadFailed(AcbError.create(15));
        }
    }
}
