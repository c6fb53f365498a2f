package net.vallara.ads.adadapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.ads.adadapter.MopubBannerAdapter.MopubBannerAdapter;
import net.vallara.ads.base.AcbAdapter;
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
        List<AcbAdapter> subAdapters = new ArrayList<>();
        Object entries = adInfo.getConfigMap().get("SubVendors");
        if (entries instanceof List) {
            for (Object entry : (List<?>) entries) {
                if (entry instanceof Map) {
                    @SuppressWarnings("unchecked")
                    AdInfo subInfo = new AdInfo(adInfo.getPlacementName(), adInfo.getAdType(), (Map<String, Object>) entry);
                    AcbAdapter subAdapter = Placement.createAdapter(subInfo);
                    if (subAdapter != null) {
                        subAdapters.add(subAdapter);
                    }
                }
            }
        }
        adapter.setSubAdapters(subAdapters);
    }
}
