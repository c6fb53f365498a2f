/*
 * Loads interstitials either by delegating to a list of child adapters or by requesting directly
 * from the SDK. onLoad picks the path. When children are set it starts the first one, and
 * deliverAds and notifyResult give callers a way to report through this adapter. Otherwise
 * requestAd checks the request conditions and then, on the main thread, builds a
 * PublisherInterstitialAd, attaches load callbacks and starts the request. A successful load hands
 * the SDK object to a new DfpInterstitialAd and drops this adapter's reference, so the wrapper
 * owns it from then on. Every access to publisherAd happens in a runnable posted to the main
 * handler, so these accesses run one at a time in posting order.
 */
package net.vallara.ads.adadapter.DfpInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ConsentManager;
import net.vallara.ads.adadapter.AdapterInitializer;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.HandlerProvider;

public class DfpInterstitialAdapter extends AcbAdapter {
    private static final String TAG = "DfpInterstitialAdapter";
    private static boolean sdkInitFailed = false;
    /**
     * Child adapters. Null or empty means onLoad requests directly through requestAd.
     */
    private List<AcbAdapter> adapters;
    private PublisherInterstitialAd publisherAd;
    /**
     * Tracker id returned by startRequest. Both load callbacks end it.
     */
    private String requestId;

    public DfpInterstitialAdapter(Context context, AdInfo adInfo) {
        super(context, adInfo);
        AdapterInitializer.setUp(context, adInfo, this);
    }

    /**
     * Called only from onLoad after it has checked that placement ids are non-empty, so index 0
     * below exists.
     */
    private void requestAd() {
        // When the conditions fail, no SDK object is created and the load fails at once with error
        // 14.
        if (RequestConditions.check(this.context, this.adInfo.getRequestConditions())) {
            HandlerProvider.getInstance().getMainHandler().post(new Runnable() {
                public void run() {
                    // A new ad object is made for every request; the load callbacks below read
                    // this field rather than a local, so onRelease() clearing it is visible to them.
                    DfpInterstitialAdapter.this.publisherAd = new PublisherInterstitialAd(DfpInterstitialAdapter.this.context);
                    // The first placement id is the ad unit. A second id, if any, is used only as
                    // a test device in debug mode.
                    DfpInterstitialAdapter.this.publisherAd.setAdUnitId(DfpInterstitialAdapter.this.adInfo.getPlacementIds()[0]);
                    DfpInterstitialAdapter.this.publisherAd.setAdListener(new AdListener() {
                        public void onAdFailedToLoad(final int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // The tracker is ended at once. The failure itself is reported later,
                            // from a runnable on the main handler.
                            RequestTracker.endRequest(DfpInterstitialAdapter.this.requestId);
                            HandlerProvider.getInstance().getMainHandler().post(new Runnable() {
                                public void run() {
                                    DfpInterstitialAdapter.this.notifyLoadFailed(AcbError.createVendorError(DfpInterstitialAdapter.this.adInfo.getVendorName(), errorCode));
                                }
                            });
                        }

                        public void onAdLoaded() {
                            super.onAdLoaded();
                            RequestTracker.endRequest(DfpInterstitialAdapter.this.requestId);
                            HandlerProvider.getInstance().getMainHandler().post(new Runnable() {
                                public void run() {
                                    // publisherAd is null here if onRelease's runnable ran first.
                                    // In that case a load failure is reported instead of an ad.
                                    if (DfpInterstitialAdapter.this.publisherAd != null) {
                                        List<AcbAd> adList = new ArrayList<>();
                                        adList.add(new DfpInterstitialAd(DfpInterstitialAdapter.this.adInfo, DfpInterstitialAdapter.this.publisherAd));
                                        // Removing this adapter's listener stops its load
                                        // callbacks from firing again. DfpInterstitialAd sets its
                                        // own listener when it shows.
                                        DfpInterstitialAdapter.this.publisherAd.setAdListener(null);
                                        DfpInterstitialAdapter.this.publisherAd = null;
                                        DfpInterstitialAdapter.this.notifyLoaded(adList);
                                        return;
                                    }
                                    DfpInterstitialAdapter.this.notifyLoadFailed(AcbError.create(0, "publisherInterstitialAd is null"));
                                }
                            });
                        }
                    });
                    PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
                    // Without consent only non-personalized ads are requested
                    if (!ConsentManager.getInstance().hasConsent()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("npa", "1");
                        requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                    }
                    if (!TextUtils.isEmpty(DfpInterstitialAdapter.this.adInfo.getContentUrl())) {
                        requestBuilder.setContentUrl(DfpInterstitialAdapter.this.adInfo.getContentUrl());
                    }
                    // Test devices are added only in debug mode and only when a non-empty second
                    // placement id exists. For example, ids [unit, dev] add both the fixed id and
                    // dev, while [unit] adds none.
                    if (AcbLog.isDebugging() && DfpInterstitialAdapter.this.adInfo.getPlacementIds().length > 1) {
                        String deviceId = DfpInterstitialAdapter.this.adInfo.getPlacementIds()[1];
                        if (!TextUtils.isEmpty(deviceId)) {
                            requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(deviceId);
                        }
                    }
                    try {
                        // onRequestStart runs and requestId is assigned before loadAd, so any
                        // callback triggered by the load finds the id already set.
                        DfpInterstitialAdapter.this.onRequestStart();
                        DfpInterstitialAdapter.this.requestId = RequestTracker.startRequest("adapter_request_async", "vendor", "DFPINTERSTITIAL");
                        DfpInterstitialAdapter.this.publisherAd.loadAd(requestBuilder.build());
                    } catch (Exception e) {
                        // Both exceptions and errors from starting the request become error 9,
                        // carrying the throwable's text.
                        DfpInterstitialAdapter.this.notifyLoadFailed(AcbError.create(9, e.toString()));
                    } catch (Error error) {
                        DfpInterstitialAdapter.this.notifyLoadFailed(AcbError.create(9, error.toString()));
                    }
                }
            });
        } else {
            notifyLoadFailed(AcbError.create(14));
        }
    }

    /**
     * Returns false below API 14, and from API 24 up when both failure flags are set. Otherwise it
     * probes that the SDK classes can be referenced, and an Error during the probe, such as a
     * missing class, gives false.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < 14) {
            AcbLog.warn("Failed to Create Ad, The Android version wasn't supported! DFPBanner support version is " + 14);
            return false;
        } else if (sdkInitFailed && AdapterInitializer.initFailed && Build.VERSION.SDK_INT >= 24) {
            return false;
        } else {
            try {
                PublisherInterstitialAd.class.getName();
                PublisherAdRequest.class.getName();
                return true;
            } catch (Error e) {
                return false;
            }
        }
    }

    /**
     * Delegates to the shared AdapterInitializer, passing the main handler along with the caller's
     * runnable.
     */
    public static void initializeSDK(Application application, Runnable runnable) {
        AdapterInitializer.initialize(application, runnable, HandlerProvider.getInstance().getMainHandler());
    }

    @Override
    protected void onRelease() {
        // Each child adapter is released before this adapter clears its own SDK object.
        for (int i = 0; i < this.adapters.size(); i++) {
            this.adapters.get(i).release();
        }
        // Posted to the same main-handler queue as the load runnables. It therefore runs after any
        // handover already queued from onAdLoaded, never in the middle of one.
        HandlerProvider.getInstance().getMainHandler().post(new Runnable() {
            public void run() {
                if (DfpInterstitialAdapter.this.publisherAd != null) {
                    DfpInterstitialAdapter.this.publisherAd.setAdListener(null);
                    DfpInterstitialAdapter.this.publisherAd = null;
                }
            }
        });
        super.onRelease();
    }

    public void setAdapters(List<AcbAdapter> list) {
        this.adapters = list;
    }

    /**
     * Public pass-through to notifyLoadFailed for callers outside this class.
     */
    public void notifyResult(AcbError acbError) {
        notifyLoadFailed(acbError);
    }

    @Override
    protected boolean isSdkInitialized() {
        return AdapterInitializer.isInitialized();
    }

    @Override
    protected void initDefaults() {
        // The same defaults as the native adapter uses.
        this.adInfo.setDefaults(3600, 100, 5);
    }

    /**
     * Public pass-through to notifyLoaded, the success counterpart of notifyResult.
     */
    public void deliverAds(List<AcbAd> list) {
        notifyLoaded(list);
    }

    @Override
    protected void onLoad() {
        // A placement id is required even when child adapters do the loading. Without one, the
        // load fails with error 15 whichever path would apply.
        if (this.adInfo.getPlacementIds().length > 0) {
            if (hasAdapters()) {
                if (this.adapters.size() > 0) {
                    // Only the first child is started here. Nothing in this class starts the
                    // others.
                    this.adapters.get(0).startLoad();
                } else {
                    notifyLoadFailed(AcbError.create(17));
                }
            } else {
                requestAd();
            }
        } else {
            AcbLog.error(TAG, getClass().getSimpleName() + " Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
        }
    }

    /**
     * True only for a non-null, non-empty list.
     */
    public boolean hasAdapters() {
        return this.adapters != null && !this.adapters.isEmpty();
    }
}
