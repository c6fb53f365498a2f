package net.vallara.ads.adadapter.InmobiBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import net.vallara.ads.base.AdAdapter;
import net.vallara.ads.base.AdErrors;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AdManager;
import net.vallara.ads.common.util.AdLogger;
import net.vallara.ads.common.util.HandlerProvider;

public class InmobiBannerAdapter extends AdAdapter implements AdManager.AdapterListener
{

    public InmobiBannerAdapter(final Context context, final AdInfo adInfo) {
        super(context, adInfo);
    }

    /**
     * Returns false on API levels below 14 (Ice Cream Sandwich) and true otherwise; the context is
     * not used.
     */
    public static boolean initSDK(final Context context) {
        if (Build.VERSION.SDK_INT < 14) {
            AdLogger.error("InmobiBannerAdapter", "Failed to init Inmobi Banner Sdk, Android must be IceCreamSandwich or later.");
            return false;
        }
        return true;
    }

    public static void initializeSDK(final Application application, final Runnable runnable) {
        InmobiBannerManager.getInstance().initialize(application, HandlerProvider.getInstance().getHandler(), new Handler(), runnable);
    }

    @Override
    public AdInfo getAdConfig() {
        return this.adConfig;
    }

    @Override
    public void release() {
        super.release();
        InmobiBannerManager.getInstance().releaseAdapter(this.adConfig.getPlacementIds()[0], this);
    }

    @Override
    public AdManager.AdListener createAd(AdInfo adInfo) {
        return new InmobiBannerAd(this.adConfig);
    }

    @Override
    protected boolean isAdReady() {
        // Ready reflects only that the shared manager finished initializing, not that an ad has
        // loaded.
        return InmobiBannerManager.getInstance().isInitialized();
    }

    @Override
    public void configure() {
        // These are the same load parameters as the interstitial adapter's.
        this.adConfig.setLoadParams(9000, 100, 5);
    }

    @Override
    public void loadAd() {
        // Only the first placement id is used, so the id array must not be empty. A null or empty
        // id fails with code 15 before any manager request.
        if (TextUtils.isEmpty(this.adConfig.getPlacementIds()[0])) {
            this.notifyLoadFailed(AdErrors.fromCodeAndMessage(15, "placement is empty"));
            return;
        }
        InmobiBannerManager.getInstance().requestLoad(this.adConfig.getPlacementIds()[0], this);
    }
}
