/*
 * Interstitial adapter that validates the first placement id and passes loading to the
 * InmobiInterstitialManager singleton, creating an InmobiInterstitialAd from the supplied AdInfo
 * for each managed ad. initializeSDK must run before any load so the manager has its context and
 * the shared initializer has been started.
 */
package net.vallara.ads.adadapter.InmobiInterstitialAdapter;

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

public class InmobiInterstitialAdapter extends AcbAdapter implements VendorAdManager.ManagedAdapter
{

    public InmobiInterstitialAdapter(final Context context, final AdInfo adInfo) {
        super(context, adInfo);
    }

    public static boolean initSDK(final Context context) {
        // API levels below 14 fail with a logged error; the context argument is ignored.
        if (Build.VERSION.SDK_INT < 14) {
            AcbLog.error("InmobiInterstitialAdapter", "Failed to init Inmobi Interstitial Sdk, Android must be IceCreamSandwich or later.");
            return false;
        }
        return true;
    }

    public static void initializeSDK(final Application application, final Runnable runnable) {
        // The shared handler goes to the manager, and new Handler() uses the calling thread's
        // looper, so the caller needs a thread that has one.
        InmobiInterstitialManager.getInstance().initialize(application, HandlerProvider.getInstance().getHandler(), new Handler(), runnable);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Here unregistration follows the base release, the reverse of the order in
        // InmobiInterstitialAd.onRelease.
        InmobiInterstitialManager.getInstance().unregister(this.adInfo.getPlacementIds()[0], this);
    }

    @Override
    public VendorAdManager.ManagedAd createAd(AdInfo adInfo) {
        return new InmobiInterstitialAd(adInfo);
    }

    @Override
    protected boolean isSdkInitialized() {
        return InmobiInterstitialManager.getInstance().isInitialized();
    }

    @Override
    protected void initDefaults() {
        this.adInfo.setDefaults(9000, 100, 5);
    }

    @Override
    protected void onLoad() {
        if (TextUtils.isEmpty(this.adInfo.getPlacementIds()[0])) {
            this.notifyLoadFailed(AcbError.create(15));
            return;
        }
        InmobiInterstitialManager.getInstance().requestLoad(this.adInfo.getPlacementIds()[0], this);
    }
}
