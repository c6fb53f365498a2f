/*
 * Singleton that drives the Smaato video SDK for every Smaato interstitial adapter and ad.
 * Initialisation only stores the application context and reports success. loadAd checks request
 * conditions, then posts work to the HandlerProvider handler that reads the app ID from config,
 * builds a new SDK video object, attaches a listener bound to the instance key and starts the
 * request. The listener turns SDK callbacks into the base manager's load, display, dismiss and
 * click events. showAd and releaseAd act on whichever video object was built last, since videoAd
 * and requestId are single shared fields.
 */
package net.vallara.ads.adadapter.SmaatovideoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.b.a.c.f;
import com.smaato.soma.video.b_2;
import com.smaato.soma.video.d;

import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.base.config.AdsConfig;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.ContextHolder;
import net.vallara.ads.common.utils.HandlerProvider;

public class SmaatovideoInterstitialManager extends VendorAdManager {

    /**
     * Shared key under which adapters and ads register with the base manager; it is the same for
     * every Smaato request.
     */
    protected static String adTypeKey = "smaatovideoInterstitialAd";
    private static SmaatovideoInterstitialManager instance = null;
    /**
     * Replaced on each load on the handler thread, then read by showAd, releaseAd and the
     * load-success callback.
     */
    private d videoAd;
    private Context context;
    /**
     * Tracking id from RequestTracker.startRequest, ended by either listener outcome; a newer load
     * overwrites it.
     */
    private String requestId;

    private SmaatovideoInterstitialManager() {
    }

    /**
     * Captures instanceKey so each event reaches whatever is registered under that key in the base
     * manager.
     */
    private b_2 createVideoListener(final String instanceKey) {

        return new b_2() {

            @Override
            public void a() {
                // The tracked request is ended on the calling thread before the result is posted
                // to the HandlerProvider handler.
                RequestTracker.endRequest(requestId);
                HandlerProvider.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AcbLog.debug("AcbInmobiInterstitialManager", "onVideoLoaded is in = " + Thread.currentThread().getName());
                        if (AcbLog.isDebugging()) {
                            AcbLog.info("AcbInmobiInterstitialManager", "onVideoLoaded(), ad = " + videoAd);
                        }

                        // videoAd is read when the posted task runs, not when a() is called; if it
                        // is null, the load is reported as a vendor failure instead of a success.
                        if (videoAd == null) {
                            AcbLog.info("AcbInmobiInterstitialManager", "onVideoLoaded(), Load Success, But The ad is Null, Return!");
                            onLoadFailed(instanceKey, AcbError.createVendorError("SmaatoInterstitial", "Smaato ad is null"));
                            return;
                        }
                        AcbLog.info("AcbInmobiInterstitialManager", "onVideoLoaded(), Load Success, Smaato!");
                        onLoadSucceeded(instanceKey);
                    }
                });

            }

            @Override
            public void b() {
                // b, c and d are forwarded unchanged and without posting to the displayed,
                // dismissed and clicked events.
                onDisplayed(instanceKey);
            }

            @Override
            public void c() {
                onDismissed(instanceKey);
            }

            @Override
            public void d() {
                onClicked(instanceKey);
            }

            @Override
            public void e() {
                // Unlike a(), this ends the request and calls onLoadFailed directly on the calling
                // thread, without posting.
                RequestTracker.endRequest(requestId);
                AcbLog.info("AcbInmobiInterstitialManager", "onVideoFailed(), Load failed, Smaato! no fill");
                onLoadFailed(instanceKey, AcbError.createVendorError("SmaatoInterstitial", "Smaato is no fill"));
            }
        };
    }

    /**
     * Lazily creates the single instance, re-checking inside the class lock so that two racing
     * callers build it once.
     */
    public static SmaatovideoInterstitialManager getInstance() {
        if (instance == null) {
            synchronized (SmaatovideoInterstitialManager.class) {
                if (instance == null) {
                    instance = new SmaatovideoInterstitialManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onInitialize(Application context, Handler handler, Runnable initFinishedCallback) {
        // Keeps only the application context, so no Activity is held; no SDK call is made, and
        // success is reported at once.
        this.context = context.getApplicationContext();
        onInitSucceeded(handler, initFinishedCallback);
    }

    @Override
    protected void showAd(final String instanceKey, final VendorAdManager.ManagedAd ad) {
        // Acts on the current videoAd field, not on the ad passed in.
        videoAd.g();
    }

    @Override
    protected void loadAd(final String instanceKey, final VendorAdManager.ManagedAdapter adapter) {
        final AdInfo AdInfo = ((SmaatovideoInterstitialAdapter) adapter).getAdInfo();
        // Request conditions are checked on the calling thread; a failure reports error 14 and
        // posts no work.
        if (!RequestConditions.check(ContextHolder.getContext(), AdInfo.getRequestConditions())) {
            onLoadFailed(instanceKey, AcbError.create(14));
            return;
        }
        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                String appId = AdsConfig.getString("", new String[]{"adAdapter", "smaatovideointerstitial", "appid"});
                // An empty or null app ID from config fails the load with error 15.
                if (TextUtils.isEmpty(appId)) {
                    onLoadFailed(instanceKey, AcbError.create(15));
                } else {
                    // A fresh SDK object is built for each load from the stored context, so
                    // onInitialize must already have set that context.
                    videoAd = new d(context);
                    videoAd.a(createVideoListener(instanceKey));
                    // Both the app ID and the first placement ID must parse as decimal longs, or
                    // the load is reported as failed.
                    try {
                        videoAd.f().a(Long.parseLong(appId));
                        videoAd.f().b(Long.parseLong(AdInfo.getPlacementIds()[0]));
                    } catch (NumberFormatException e) {
                        onLoadFailed(instanceKey, AcbError.createVendorError("SmaatoInterstitial", "publisher id or placement id is invalid"));
                        return;
                    }
                    videoAd.a(true);
                    // Any Throwable from onRequestStart is caught, including one raised while
                    // handling it, so the load still proceeds.
                    try {
                        ((AcbAdapter) adapter).onRequestStart();
                    } catch (Throwable ex) {
                        try {
                            f.f().a(ex);
                        } catch (Throwable e) {
                            // do nothing
                        }
                    }
                    // The id is stored before the final SDK call so that either listener outcome
                    // can end it.
                    requestId = RequestTracker.startRequest("adapter_request_async", "vendor", "SMAATOVIDEOINTERSTITIAL");
                    videoAd.e();
                }
            }
        });
    }

    @Override
    protected void releaseAd(String instanceKey, VendorAdManager.ManagedAd ad) {
        // Calls j on the current videoAd field, whichever load created it, regardless of the ad
        // passed in.
        videoAd.j();
    }

    @Override
    protected void releaseAdapter(String instanceKey, VendorAdManager.ManagedAdapter adapter) {

    }

}
