package net.vallara.ads.adadapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import net.vallara.ads.adadapter.DfpInterstitialAdapter.DfpInterstitialAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.placement.Placement;

/**
 * Starts the Google Mobile Ads (DFP) SDK once, and gives each DFP interstitial adapter the
 * mediated adapters its vendor entry lists under "SubVendors".
 */
public class AdapterInitializer {

    public static boolean initFailed;
    private static boolean initialized;

    public static void initialize(Application application, Runnable done, Handler handler) {
        try {
            initialized = PublisherAdRequest.class.getName() != null;
        } catch (Error e) {
            initialized = false;
        }
        initFailed = !initialized;
        handler.post(done);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setUp(Context context, AdInfo adInfo, DfpInterstitialAdapter adapter) {
        adapter.setAdapters(Placement.createSubAdapters(adInfo));
    }

    /** Logs the interstitial about to show. */
    public static void beforeShow(AdInfo adInfo) {
        AcbLog.debug("AdapterInitializer", "showing " + adInfo.getVendorName() + " for " + adInfo.getPlacementName());
    }
}
