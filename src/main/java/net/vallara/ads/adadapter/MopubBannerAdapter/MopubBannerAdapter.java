/*
 * Loads MoPub banners for a placement, either by starting a sub-adapter or by building and loading
 * a MoPubView itself. The constructor registers with MopubSdkManager. setSubAdapters, setCallback
 * and notifyAdsLoaded are public entry points for delivering sub-adapters, failures and loaded
 * ads. In onLoad, when hasCachedAds is true the first sub-adapter is started with this adapter's
 * listener, and otherwise loadBanner creates, configures and loads a view on the shared handler.
 * When a banner loads, the view moves into a new MopubBannerAd and the adapter's field is cleared,
 * so onRelease only destroys a view that was never handed off.
 */
package net.vallara.ads.adadapter.MopubBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.MopubSdkManager;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.KeywordBuilder;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.HandlerProvider;

public class MopubBannerAdapter extends AcbAdapter {
    private static final String LOG_TAG = MopubBannerAdapter.class.getSimpleName();
    private MoPubView mopubView;
    /**
     * Null until setSubAdapters is called, and hasCachedAds treats null and empty the same way.
     */
    private List<AcbAdapter> subAdapters;

    /**
     * Set by each loadBanner call from RequestTracker.startRequest and ended in whichever of
     * onBannerLoaded or onBannerFailed fires.
     */
    private String trackingId;

    public MopubBannerAdapter(Context context, AdInfo acb) {
        super(context, acb);
        // Registers with MopubSdkManager at construction, which hands back the sub-adapters.
        MopubSdkManager.register(context, acb, this);
    }

    public static boolean initSDK(Context context) {
        // Devices below API level 16 are rejected with a logged error, and this version check is
        // the only condition.
        if( Build.VERSION.SDK_INT < 16) {
            AcbLog.error(LOG_TAG, "Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable callback) {
        MopubSdkManager.initialize(application, callback, HandlerProvider.getInstance().getHandler());
    }

    private void loadBanner() {
        // Request conditions are checked at once, and a failure is reported as code 14 without
        // posting anything.
        if (!RequestConditions.check(context, adInfo.getRequestConditions())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {

                    mopubView = new MoPubView(context);
                    mopubView.setAdUnitId(adInfo.getPlacementIds()[0]);
                    // With auto-refresh off, the view makes one request per loadAd call.
                    mopubView.setAutorefreshEnabled(false);
                    String keyWordStr = KeywordBuilder.build(adInfo.getTargetingParams());
                    // Keywords from the targeting params are applied only when the built string is
                    // non-empty.
                    if (!TextUtils.isEmpty(keyWordStr)) {
                        AcbLog.info("MopubBanner", "keywords" + keyWordStr);
                        mopubView.setKeywords(keyWordStr);
                    }
                    // Request start and tracking begin right before loadAd, so the tracked span
                    // covers only the request itself.
                    onRequestStart();
                    trackingId = RequestTracker.startRequest("adapter_request_async", "vendor", "MOPUBBANNER");
                    mopubView.loadAd();

                } catch (Throwable em) {
                    // Catching Throwable also covers errors, and they are reported as code 9 with
                    // the stack trace; the return skips attaching the listener.
                    notifyLoadFailed(AcbError.create(9, "Unexpected exception " + ((em == null) ? "exception=null" : Log.getStackTraceString(em))));
                    return;
                }
                // The listener is attached only when view setup and loadAd finished without
                // throwing.
                mopubView.setBannerAdListener(createBannerListener());
            }
        });
    }

    @Override
    protected void onRelease() {
        // Sub-adapters are released first, then view teardown is posted to the handler, and
        // super.onRelease runs last.
        for (int i = 0; i < subAdapters.size(); i++) {
            subAdapters.get(i).release();
        }

        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mopubView != null) {
                    mopubView.setBannerAdListener(null);
                    mopubView.destroy();

                    mopubView = null;
                }
            }
        });

        super.onRelease();
    }

    /**
     * Replaces the whole list, which onLoad and onRelease then read.
     */
    public void setSubAdapters(List<AcbAdapter> adapters) {
        subAdapters = adapters;
    }

    /**
     * Reports the given AcbError as this adapter's load failure.
     */
    public void setCallback(AcbError callback) {
        notifyLoadFailed(callback);
    }

    @Override
    protected boolean isSdkInitialized() {
        return MopubSdkManager.isInitialized();
    }

    @Override
    protected void initDefaults() {
        adInfo.setDefaults(3600, 20, 5);
    }

    public void notifyAdsLoaded(List<AcbAd> ads) {
        notifyLoaded(ads);
    }

    @Override
    protected void onLoad() {
        // An empty placement list fails with code 15 before any cache check.
        if (!(adInfo.getPlacementIds().length > 0)) {
            AcbLog.error(LOG_TAG, "onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (hasCachedAds()) {
            // Only the sub-adapter at index 0 is started, and it shares this adapter's listener,
            // so its results go directly to the same receiver.
            if (subAdapters.size() > 0) {
                AcbAdapter subAdapter = subAdapters.get(0);
                subAdapter.setListener(listener);
                subAdapter.startLoad();
            } else {
                notifyLoadFailed(AcbError.create(17));
            }

        } else {
            loadBanner();
        }
    }

    public boolean hasCachedAds() {
        if (subAdapters != null && !subAdapters.isEmpty()) {
            return true;
        }
        return false;
    }

    protected MoPubView.BannerAdListener createBannerListener() {
        return new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                // Tracking ends on the callback thread before the handoff is posted.
                RequestTracker.endRequest(trackingId);
                // The handoff runs on the shared handler, in order with the posted teardown in
                // onRelease; if that teardown already cleared mopubView, the result is a code 0
                // failure instead of an ad.
                HandlerProvider.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mopubView != null) {
                            List<AcbAd> adList = new ArrayList<AcbAd>();
                            adList.add(new MopubBannerAd(adInfo, mopubView));
                            // Clearing the field after wrapping means onRelease will not destroy a
                            // view that the MopubBannerAd now owns.
                            mopubView = null;
                            notifyLoaded(adList);

                        } else {
                            notifyLoadFailed(AcbError.create(0, "Already cancelled, MoPubView is null"));
                        }
                    }
                });
            }

            @Override
            public void onBannerFailed(MoPubView mopubView, MoPubErrorCode moPubErrorCode) {
                RequestTracker.endRequest(trackingId);
                // The failure carries the vendor name from adInfo and the MoPub error code's
                // string form.
                notifyLoadFailed(AcbError.createVendorError(adInfo.getVendorName(), moPubErrorCode.toString()));

            }

            @Override
            public void onBannerClicked(MoPubView mopubView) {

            }

            @Override
            public void onBannerExpanded(MoPubView mopubView) {

            }

            @Override
            public void onBannerCollapsed(MoPubView mopubView) {

            }
        };
    }


}
