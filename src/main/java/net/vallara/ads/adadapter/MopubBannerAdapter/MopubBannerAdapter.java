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
import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.AdAdapter;
import net.vallara.ads.base.AdErrors;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.BaseAd;
import net.vallara.ads.base.ExpressAdInfo;
import net.vallara.ads.base.KeywordBuilder;
import net.vallara.ads.base.LoadConditionChecker;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.common.utils.ThreadManager;

/**
 * Banner adapter that either delegates to the first sub-adapter, when sub-adapters are set, or
 * loads a MoPubView itself.
 */
public class MopubBannerAdapter extends AcbExpressAdapter {
    private static final String LOG_TAG = MopubBannerAdapter.class.getSimpleName();
    private MoPubView mopubView;
    private List<AdAdapter> subAdapters;

    private String trackingId;

    public MopubBannerAdapter(Context context, AdInfo acb) {
        super(context, acb);
        // Registers with MopubSdkManager at construction. The AdInfo must be an ExpressAdInfo, or
        // the cast throws ClassCastException.
        MopubSdkManager.register(context, (ExpressAdInfo) acb, this);
    }

    public static boolean initSDK(Context context) {
        // API levels below 16 are refused.
        if( Build.VERSION.SDK_INT < 16) {
            Logger.error(LOG_TAG, "Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, Runnable callback) {
        MopubSdkManager.initialize(application, callback, ThreadManager.getInstance().getHandler());
    }

    private void loadBanner() {
        if (!LoadConditionChecker.isSatisfied(context, adInfo.getLoadConditions())) {
            onAdLoadFailed(AdErrors.create(14));
            return;
        }

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {

                    mopubView = new MoPubView(context);
                    mopubView.setAdUnitId(adInfo.getPlacementIds()[0]);
                    // Auto-refresh is off, so the view keeps the single ad from this load.
                    mopubView.setAutorefreshEnabled(false);
                    String keyWordStr = KeywordBuilder.build(adInfo.getTargetingParams());
                    // Keywords are set only when the built string is non-empty.
                    if (!TextUtils.isEmpty(keyWordStr)) {
                        Logger.info("MopubBanner", "keywords" + keyWordStr);
                        mopubView.setKeywords(keyWordStr);
                    }
                    // Request timing and tracking start just before loadAd. Both the loaded and
                    // failed callbacks end this tracking id.
                    markRequestStart();
                    trackingId = RequestTracker.begin("adapter_request_async", "vendor", "MOPUBBANNER");
                    mopubView.loadAd();

                } catch (Throwable em) {
                    onAdLoadFailed(AdErrors.createWithMessage(9, "Unexpected exception " + ((em == null) ? "exception=null" : Log.getStackTraceString(em))));
                }
                mopubView.setBannerAdListener(createBannerListener());
            }
        });
    }

    @Override
    public void release() {
        // Sub-adapters are released first. The view is then torn down on the handler thread, and
        // the base release runs without waiting for that post.
        for (int i = 0; i < subAdapters.size(); i++) {
            subAdapters.get(i).release();
        }

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mopubView != null) {
                    mopubView.setBannerAdListener(null);
                    mopubView.destroy();

                    mopubView = null;
                }
            }
        });

        super.release();
    }

    public void setSubAdapters(List<AdAdapter> adapters) {
        subAdapters = adapters;
    }

    /**
     * Reports the given error as a load failure.
     */
    public void setCallback(AdError callback) {
        onAdLoadFailed(callback);
    }

    @Override
    protected boolean isSdkInitialized() {
        return MopubSdkManager.isInitialized();
    }

    @Override
    public void setDefaultConfig() {
        adInfo.setLoadConfig(3600, 20, 5);
    }

    public void notifyAdsLoaded(List<BaseAd> ads) {
        onAdsLoaded(ads);
    }

    @Override
    public void onLoad() {
        if (!(adInfo.getPlacementIds().length > 0)) {
            Logger.error(LOG_TAG, "onLoad() must have plamentId");
            onAdLoadFailed(AdErrors.create(15));
            return;
        }

        // With sub-adapters present, the first one loads using this adapter's listener, so its
        // results reach the same listener and no MoPubView is created.
        if (hasCachedAds()) {
            if (subAdapters.size() > 0) {
                AdAdapter subAdapter = subAdapters.get(0);
                subAdapter.setListener(listener);
                subAdapter.load();
            } else {
                onAdLoadFailed(AdErrors.create(17));
            }

        } else {
            loadBanner();
        }
    }

    /**
     * True only when sub-adapters are set and non-empty; loaded banners are not considered.
     */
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
                RequestTracker.end(trackingId);
                // The handoff runs on the handler thread. The view passes to MopubBannerAd and the
                // field is cleared, so release() will not destroy a view the ad now shows. If
                // release already cleared the field, the load is reported as cancelled with error
                // 0.
                ThreadManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mopubView != null) {
                            List<BaseAd> adList = new ArrayList<BaseAd>();
                            adList.add(new MopubBannerAd(adInfo, mopubView));
                            mopubView = null;
                            onAdsLoaded(adList);

                        } else {
                            onAdLoadFailed(AdErrors.createWithMessage(0, "Already cancelled, MoPubView is null"));
                        }
                    }
                });
            }

            @Override
            public void onBannerFailed(MoPubView mopubView, MoPubErrorCode moPubErrorCode) {
                RequestTracker.end(trackingId);
                // The string form of the MoPub error code is passed on as the vendor error.
                onAdLoadFailed(AdErrors.createVendorError(adInfo.getVendorName(), moPubErrorCode.toString()));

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
