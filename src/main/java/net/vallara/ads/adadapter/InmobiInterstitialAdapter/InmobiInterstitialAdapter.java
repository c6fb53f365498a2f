package net.vallara.ads.adadapter.InmobiInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AdErrors;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AdManager;
import net.vallara.ads.common.util.AdLogger;
import net.vallara.ads.common.util.HandlerProvider;

public class InmobiInterstitialAdapter extends AcbInterstitialAdapter implements AdManager.AdapterListener
{

    public InmobiInterstitialAdapter(final Context context, final AdInfo adInfo) {
        super(context, adInfo);
    }

    /**
     * Returns false on API levels below 14 (Ice Cream Sandwich) and true otherwise; the context is
     * not used.
     */
    public static boolean initSDK(final Context context) {
        if (Build.VERSION.SDK_INT < 14) {
            AdLogger.error("InmobiInterstitialAdapter", "Failed to init Inmobi Interstitial Sdk, Android must be IceCreamSandwich or later.");
            return false;
        }
        return true;
    }

    public static void initializeSDK(final Application application, final Runnable runnable) {
        InmobiInterstitialManager.getInstance().initialize(application, HandlerProvider.getInstance().getHandler(), new Handler(), runnable);
    }

    @Override
    public void release() {
        super.release();
        InmobiInterstitialManager.getInstance().releaseAdapter(this.adConfig.getPlacementIds()[0], this);
    }

    @Override
    public AdManager.AdListener createAd(AdInfo adInfo) {
        return new InmobiInterstitialAd(adInfo);
    }

    @Override
    protected boolean isAdReady() {
        // Ready reflects only the manager's initialization, not a loaded ad.
        return InmobiInterstitialManager.getInstance().isInitialized();
    }

    @Override
    public void configure() {
        // These are the same load parameters as the banner adapter's.
        this.adConfig.setLoadParams(9000, 100, 5);
    }

    @Override
    public void loadAd() {
        // Only the first placement id is used. A null or empty id fails with code 15, which
        // carries no message, before any manager request.
        if (TextUtils.isEmpty(this.adConfig.getPlacementIds()[0])) {
            this.notifyLoadFailed(AdErrors.fromCode(15));
            return;
        }
        InmobiInterstitialManager.getInstance().requestLoad(this.adConfig.getPlacementIds()[0], this);
    }
}
