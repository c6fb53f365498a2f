/*
 * Singleton that holds the one Smaato Interstitial shared by every SmaatoInterstitialAdapter.
 * onInitialize only stores the application context and reports success. loadAd checks the request
 * conditions, then on the HandlerProvider handler builds a new Interstitial, attaches a listener
 * from createLoadListener for the key, sets the app and placement ids and sends the request. The
 * listener turns SDK callbacks into onLoadSucceeded, onLoadFailed, onDisplayed, onClicked and
 * onDismissed, while showAd and releaseAd act on whichever interstitial was created last.
 */
package net.vallara.ads.adadapter.SmaatoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.b.a.c.f;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.base.config.AdsConfig;
import net.vallara.ads.common.utils.HandlerProvider;
import net.vallara.ads.common.utils.AcbLog;

public class SmaatoInterstitialManager extends VendorAdManager {
    /**
     * Created lazily by getInstance, using double-checked locking on the class.
     */
    private static SmaatoInterstitialManager instance;
    private Context appContext;
    /**
     * Every adapter and ad registers under this one key, so all Smaato interstitial requests share
     * it.
     */
    protected static String placementKey = "smaatoInterstitialAd";
    /**
     * Replaced on each loadAd run, and it must have been set by a load before showAd or releaseAd
     * is called.
     */
    private Interstitial interstitialAd;
    /**
     * Written when a request starts, and read by both the loaded and no-fill callbacks to end the
     * tracked request.
     */
    private String requestId;

    public static SmaatoInterstitialManager getInstance() {
        if (instance == null) {
            synchronized (SmaatoInterstitialManager.class) {
                if (instance == null) {
                    instance = new SmaatoInterstitialManager();
                }
            }
        }
        return instance;

    }

    private SmaatoInterstitialManager() {
    }


    @Override
    protected void onInitialize(Application application, Handler handler, Runnable adapterInitRunnable) {
        // Only the application context is stored and no SDK call is made, so initialization
        // succeeds at once.
        appContext = application.getApplicationContext();
        onInitSucceeded(handler, adapterInitRunnable);
    }

    @Override
    protected void loadAd(final String pKey, final VendorAdManager.ManagedAdapter listener) {
        // The cast means loadAd accepts only SmaatoInterstitialAdapter listeners; any other
        // ManagedAdapter throws ClassCastException here.
        final AdInfo adInfo = ((SmaatoInterstitialAdapter)listener).getAdInfo();

        if (RequestConditions.check(appContext, adInfo.getRequestConditions())) {
            HandlerProvider.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    String appId = AdsConfig.getString("", new String[]{"adAdapter", "smaatointerstitial", "appid"});
                    // When the adAdapter.smaatointerstitial.appid setting is missing or empty, the
                    // load fails with code 15, the same code the adapter uses for an empty
                    // placement id.
                    if (TextUtils.isEmpty(appId)) {
                        onLoadFailed(pKey, AcbError.create(15));
                        return;
                    }

                    interstitialAd = new Interstitial(appContext);
                    interstitialAd.a(createLoadListener(pKey));
                    // The app id and placement id must parse as longs, or the load is reported as
                    // failed.
                    try {
                        interstitialAd.getAdSettings().a(
                                Long.parseLong(appId));
                        interstitialAd.getAdSettings().b(
                                Long.parseLong(adInfo.getPlacementIds()[0])
                        );
                    } catch (NumberFormatException e) {
                        onLoadFailed(pKey, AcbError.createVendorError("SmaatoInterstitial", "publisher id or placement id is invalid"));
                        return;
                    }
                    // A Throwable from onRequestStart is passed to f.f().a, and any Throwable from
                    // that call is dropped, so the request below is still sent.
                    try {
                        ((AcbAdapter) listener).onRequestStart();
                    } catch (Throwable e) {
                        try {
                            f.f().a(e);
                        } catch (Throwable ignored) {
                        }
                    }
                    requestId = RequestTracker.startRequest("adapter_request_async", "vendor", "SMAATOINTERSTITIAL");
                    interstitialAd.f();
                }
            });
        } else {
            // When the request conditions fail, the load fails with code 14 and nothing is posted
            // to the handler.
            onLoadFailed(pKey, AcbError.create(14));
        }
    }

    @Override
    protected void releaseAdapter(String pKey, VendorAdManager.ManagedAdapter listener) {

    }

    @Override
    protected void showAd(String pKey, VendorAdManager.ManagedAd listener) {
        // The listener argument is not read; b() is called on the interstitial from the latest
        // load.
        interstitialAd.b();
    }

    @Override
    protected void releaseAd(String pKey, VendorAdManager.ManagedAd listener) {
        interstitialAd.a();
    }

    private InterstitialAdListener createLoadListener(final String pKey) {
        return new InterstitialAdListener() {
            @Override
            public void a() {
                // Tracking ends on the calling thread, and the null check and success report then
                // run on the HandlerProvider handler.
                RequestTracker.endRequest(requestId);
                HandlerProvider.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AcbLog.log("AcbInmobiInterstitialManager", "onInterstitialLoaded is in = " + Thread.currentThread().getName());

                        if (AcbLog.isDebugging()) {
                            AcbLog.debug("AcbInmobiInterstitialManager", "onInterstitialLoaded(), ad = " + interstitialAd);
                        }

                        // A null field is reported as a load failure for the key rather than as a
                        // success.
                        if (interstitialAd == null) {
                            AcbLog.debug("AcbInmobiInterstitialManager", "onInterstitialLoaded(), Load Success, But The ad is Null, Return!");
                            SmaatoInterstitialManager.this.onLoadFailed(pKey, AcbError.createVendorError("SmaatoInterstitial", "Smaato ad is null"));
                            return;
                        }

                        AcbLog.debug("AcbInmobiInterstitialManager", "onInterstitialLoaded(), Load Success, " + "Smaato!");

                        SmaatoInterstitialManager.this.onLoadSucceeded(pKey);
                    }
                });
            }

            // b(), c() and d() forward display, click and dismissal for the same key straight to
            // the base class, without switching threads.
            @Override
            public void b() {
                SmaatoInterstitialManager.this.onDisplayed(pKey);
            }

            @Override
            public void c() {
                SmaatoInterstitialManager.this.onClicked(pKey);
            }

            @Override
            public void d() {
                SmaatoInterstitialManager.this.onDismissed(pKey);
            }

            @Override
            public void e() {
                // The no-fill path ends tracking and fails the load directly on the calling
                // thread, unlike the loaded path, which posts to the handler.
                RequestTracker.endRequest(requestId);
                AcbLog.debug("AcbInmobiInterstitialManager", "onInterstitialFailed(), Load failed, " + "Smaato!" + " no fill");
                SmaatoInterstitialManager.this.onLoadFailed(pKey, AcbError.createVendorError("SmaatoInterstitial", "Smaato is no fill"));
            }
        };
    }
}
