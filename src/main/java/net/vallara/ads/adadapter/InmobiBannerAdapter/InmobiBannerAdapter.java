/*
 * Banner adapter that checks the first placement id and hands loading to the shared
 * InmobiBannerManager singleton, which does the vendor work and calls back through this adapter.
 * initializeSDK must run before any load so the manager has its context, and both this adapter and
 * its ads unregister from that manager when released.
 */
package net.vallara.ads.adadapter.InmobiBannerAdapter;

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

public class InmobiBannerAdapter extends AcbAdapter implements VendorAdManager.ManagedAdapter
{

    public InmobiBannerAdapter(final Context context, final AdInfo adInfo) {
        super(context, adInfo);
    }

    public static boolean initSDK(final Context context) {
        // API levels below 14 are rejected with a logged error; the context argument is not used.
        if (Build.VERSION.SDK_INT < 14) {
            AcbLog.error("InmobiBannerAdapter", "Failed to init Inmobi Banner Sdk, Android must be IceCreamSandwich or later.");
            return false;
        }
        return true;
    }

    public static void initializeSDK(final Application application, final Runnable runnable) {
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one, such as the main thread.
        InmobiBannerManager.getInstance().initialize(application, HandlerProvider.getInstance().getHandler(), new Handler(), runnable);
    }

    @Override
    public AdInfo getAdInfo() {
        return this.adInfo;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        InmobiBannerManager.getInstance().unregister(this.adInfo.getPlacementIds()[0], this);
    }

    @Override
    public VendorAdManager.ManagedAd createAd(AdInfo adInfo) {
        return new InmobiBannerAd(this.adInfo);
    }

    @Override
    protected boolean isSdkInitialized() {
        return InmobiBannerManager.getInstance().isInitialized();
    }

    @Override
    protected void initDefaults() {
        this.adInfo.setDefaults(9000, 100, 5);
    }

    @Override
    protected void onLoad() {
        // An empty or null first placement id fails at once with error 15 and never reaches the
        // manager.
        if (TextUtils.isEmpty(this.adInfo.getPlacementIds()[0])) {
            this.notifyLoadFailed(AcbError.create(15, "placement is empty"));
            return;
        }
        InmobiBannerManager.getInstance().requestLoad(this.adInfo.getPlacementIds()[0], this);
    }
}
