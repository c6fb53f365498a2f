/*
 * Loads one native ad through the SDK's AdLoader and wraps it as an AdmobNativeAd. onLoad checks
 * for a placement id and the request conditions. It then, on the main thread, builds the native
 * options and registers a loaded callback for each category adInfo supports: app install for 1 and
 * content for 2. It also attaches a WeakAdListener and sends the request. Whichever category
 * callback fires stores its wrapper in nativeAd and reports it as loaded. Failure, click and
 * impression events reach the adapter through the weak listener, which records clicks and
 * impressions on nativeAd. startMuted is read once in the constructor and applied to every
 * request's video options.
 */
package net.vallara.ads.adadapter.DfpNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.ref.WeakReference;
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
import net.vallara.ads.base.config.AdsConfig;
import net.vallara.ads.common.utils.HandlerProvider;

public class DfpNativeAdapter extends AcbAdapter {
    /**
     * Replaced by a newly built loader on each request.
     */
    private AdLoader adLoader;
    /**
     * Set by whichever loaded callback fires. The weak listener's click and impression handlers
     * call into it.
     */
    public AdmobNativeAd nativeAd;
    /**
     * Tracker id for the current request. The loaded callbacks and the failure handler end it.
     */
    public String requestId;
    /**
     * Read once from the config map in the constructor and used for every request's video options.
     */
    private boolean startMuted;

    // Holds the adapter weakly so a pending request does not keep it alive
    private static class WeakAdListener extends AdListener {
        /**
         * Cleared once the adapter is no longer strongly reachable. Each handler below checks
         * get() for null and skips the adapter work in that case.
         */
        private WeakReference<DfpNativeAdapter> adapterRef;

        private WeakAdListener(DfpNativeAdapter dfpNativeAdapter) {
            this.adapterRef = new WeakReference(dfpNativeAdapter);
        }

        public void onAdClosed() {
            AcbLog.info("DfpNativeAdapter", "onAdClosed()");
        }

        public void onAdFailedToLoad(int errorCode) {
            // Ends a tracker entry keyed by this fixed string. The adapter's own request id is
            // ended as well, but only while the adapter is still alive.
            RequestTracker.endRequest("adapter_request");
            AcbLog.info("DfpNativeAdapter", "onAdFailedToLoad(), Dfp Native Ad Request Failed! error code = " + errorCode);
            if (this.adapterRef.get() != null) {
                RequestTracker.endRequest(this.adapterRef.get().requestId);
                // Only a live adapter is told of the failure. Otherwise the event is only logged.
                this.adapterRef.get().notifyLoadFailed(AcbError.createVendorError("Dfp Native", errorCode));
            }
        }

        public void onAdLeftApplication() {
            AcbLog.info("DfpNativeAdapter", "onAdLeftApplication(), The Ad Is Clicked.");
            if (this.adapterRef.get() != null) {
                // Leaving the app is treated as the click and recorded on the loaded wrapper.
                this.adapterRef.get().nativeAd.recordClick();
            }
        }

        public void onAdOpened() {
            AcbLog.info("DfpNativeAdapter", "onAdOpened()");
        }

        public void onAdImpression() {
            if (this.adapterRef.get() != null) {
                // Impressions reported by the SDK are recorded on the wrapper stored by a loaded
                // callback.
                this.adapterRef.get().nativeAd.recordImpression();
            }
        }
    }

    public DfpNativeAdapter(Context context, AdInfo adInfo) {
        super(context, adInfo);
        this.startMuted = AdsConfig.getBoolean(adInfo.getConfigMap(), true, new String[]{"videoStartMuted"});
    }

    /**
     * Probes only that AdLoader can be referenced, and an Error here, such as a missing class,
     * gives false. Unlike the interstitial adapter, it has no API-level check.
     */
    public static boolean initSDK(Context context) {
        try {
            AdLoader.class.getSimpleName();
            return true;
        } catch (Error e) {
            return false;
        }
    }

    public static void initializeSDK(Application application, Runnable runnable) {
        AdapterInitializer.initialize(application, runnable, HandlerProvider.getInstance().getMainHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return AdapterInitializer.isInitialized();
    }

    @Override
    protected void initDefaults() {
        this.adInfo.setDefaults(3600, 100, 5);
    }

    @Override
    protected void onLoad() {
        // This try covers only the synchronous part of onLoad. Anything thrown there becomes error
        // 9 with its text, while code in the posted runnable runs later, outside it.
        try {
            if (this.adInfo.getPlacementIds().length > 0) {
                if (RequestConditions.check(this.context, this.adInfo.getRequestConditions())) {
                    // All SDK work runs later on the main thread, and onLoad returns right after
                    // posting.
                    HandlerProvider.getInstance().getMainHandler().post(new Runnable() {
                        public void run() {
                            com.google.android.gms.ads.formats.NativeAdOptions.Builder optionsBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
                            optionsBuilder.setRequestMultipleImages(false);
                            optionsBuilder.setImageOrientation(2);
                            optionsBuilder.setAdChoicesPlacement(1);
                            optionsBuilder.setVideoOptions(new VideoOptions.Builder().setStartMuted(DfpNativeAdapter.this.startMuted).build());
                            NativeAdOptions adOptions = optionsBuilder.build();
                            try {
                                AdLoader.Builder builder = new AdLoader.Builder(DfpNativeAdapter.this.context, DfpNativeAdapter.this.adInfo.getPlacementIds()[0]);
                                // The categories are checked independently. With both 1 and 2
                                // supported, the loader gets both callbacks, and with neither it
                                // gets none, yet the request is still sent.
                                if (DfpNativeAdapter.this.adInfo.supportsCategory(1)) {
                                    AcbLog.log("Dfp load categogy : app");
                                    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                                            AcbLog.info("DfpNativeAdapter", "onAppInstallAdLoaded()");
                                            // A null ad is reported as load failure 20 and returns
                                            // before the tracker is ended.
                                            if (nativeAppInstallAd == null) {
                                                DfpNativeAdapter.this.notifyLoadFailed(AcbError.create(20));
                                                return;
                                            }
                                            RequestTracker.endRequest(DfpNativeAdapter.this.requestId);
                                            // The second constructor argument takes a content ad
                                            // and the third an app-install ad. Each callback fills
                                            // one of them and passes null for the other.
                                            DfpNativeAdapter.this.nativeAd = new AdmobNativeAd(DfpNativeAdapter.this.adInfo, null, nativeAppInstallAd);
                                            List<AcbAd> ads = new ArrayList<>();
                                            ads.add(DfpNativeAdapter.this.nativeAd);
                                            DfpNativeAdapter.this.notifyLoaded(ads);
                                        }
                                    });
                                }
                                if (DfpNativeAdapter.this.adInfo.supportsCategory(2)) {
                                    AcbLog.log("Dfp load categogy : link");
                                    builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                                            AcbLog.info("DfpNativeAdapter", "onContentAdLoaded()");
                                            if (nativeContentAd == null) {
                                                DfpNativeAdapter.this.notifyLoadFailed(AcbError.create(20));
                                                return;
                                            }
                                            RequestTracker.endRequest(DfpNativeAdapter.this.requestId);
                                            // Mirror of the app-install path, with the content ad
                                            // in the second slot and null in the third.
                                            DfpNativeAdapter.this.nativeAd = new AdmobNativeAd(DfpNativeAdapter.this.adInfo, nativeContentAd, null);
                                            List<AcbAd> ads = new ArrayList<>();
                                            ads.add(DfpNativeAdapter.this.nativeAd);
                                            DfpNativeAdapter.this.notifyLoaded(ads);
                                        }
                                    });
                                }
                                // Only the weak listener is given to the loader, so failure, click
                                // and impression events stop reaching the adapter once it is gone.
                                DfpNativeAdapter.this.adLoader = builder.withAdListener(new WeakAdListener(DfpNativeAdapter.this)).withNativeAdOptions(adOptions).build();
                            } catch (NullPointerException npe) {
                                // Only a NullPointerException from building the loader is handled
                                // here, reported as error 9 with its stack trace. The method then
                                // returns without sending a request.
                                DfpNativeAdapter.this.notifyLoadFailed(AcbError.create(9, "Unexpected exception " + (npe == null ? "exception=null" : Log.getStackTraceString(npe))));
                                return;
                            }
                            PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
                            // Without consent only non-personalized ads are requested
                            if (!ConsentManager.getInstance().hasConsent()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("npa", "1");
                                requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                            }
                            if (!TextUtils.isEmpty(DfpNativeAdapter.this.adInfo.getContentUrl())) {
                                requestBuilder.setContentUrl(DfpNativeAdapter.this.adInfo.getContentUrl());
                            }
                            if (AcbLog.isDebugging()) {
                                // In debug mode exactly one test device is added: the second
                                // placement id when it exists and is non-empty, otherwise the
                                // fixed id. For example, [unit] adds the fixed id and [unit, dev]
                                // adds dev.
                                requestBuilder.addTestDevice((DfpNativeAdapter.this.adInfo.getPlacementIds().length <= 1 || TextUtils.isEmpty(DfpNativeAdapter.this.adInfo.getPlacementIds()[1])) ? "B3EEABB8EE11C2BE770B684D95219ECB" : DfpNativeAdapter.this.adInfo.getPlacementIds()[1]);
                            }
                            // onRequestStart runs and requestId is assigned before loadAd, so the
                            // callbacks find the id already set when they end it.
                            DfpNativeAdapter.this.onRequestStart();
                            DfpNativeAdapter.this.requestId = RequestTracker.startRequest("adapter_request_async", "vendor", "DFPNATIVE");
                            DfpNativeAdapter.this.adLoader.loadAd(requestBuilder.build());
                        }
                    });
                    return;
                } else {
                    // Failing request conditions end with error 14, and nothing is posted.
                    notifyLoadFailed(AcbError.create(14));
                    return;
                }
            }
            // Reached only when adInfo has no placement ids.
            AcbLog.error("DfpNativeAdapter", "onLoad must have plamentId");
            notifyLoadFailed(AcbError.create(15));
        } catch (Throwable e) {
            notifyLoadFailed(AcbError.create(9, e.toString()));
        }
    }
}
