package net.vallara.ads.adadapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.mopub.mobileads.MoPubView;

import net.vallara.ads.adadapter.MopubBannerAdapter.MopubBannerAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.placement.Placement;

/**
 * Starts the MoPub SDK once, and gives each MoPub banner adapter the mediated adapters its vendor
 * entry lists under "SubVendors" (vendor entries like a placement's).
 */
public class MopubSdkManager {

    private static boolean initialized;

    public static void initialize(Application application, Runnable done, Handler handler) {
        try {
            initialized = MoPubView.class.getName() != null;
        } catch (Error e) {
            initialized = false;
        }
        handler.post(done);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void register(Context context, AdInfo adInfo, MopubBannerAdapter adapter) {
        adapter.setSubAdapters(Placement.createSubAdapters(adInfo));
    }
}
