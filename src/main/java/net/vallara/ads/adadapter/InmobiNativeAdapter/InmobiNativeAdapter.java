/*
 * Loads one Inmobi native ad for the placement in AdInfo and hands it to the framework as an
 * InmobiNativeAd. onLoad checks the placement list and the request conditions, then posts work to
 * the shared handler that builds a g_2 loader bound to loadListener and starts it. The listener
 * callback that logs onAdLoadSucceeded wraps the result in currentAd and reports it. Later
 * impression and click callbacks forward into that ad. SDK setup goes through InmobiInitializer,
 * and isSdkInitialized reads its state.
 */
package net.vallara.ads.adadapter.InmobiNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.inmobi.b.d_2;
import com.inmobi.b.g.c;
import com.inmobi.b.g_2;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.InmobiInitializer;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.common.utils.ContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.HandlerProvider;

public class InmobiNativeAdapter extends AcbAdapter {
    private static final String LOG_TAG = InmobiNativeAdapter.class.getSimpleName();

    /**
     * Replaced by a new loader on each posted load, and its reference is kept only here.
     */
    private g_2 adLoader;
    /**
     * Replaced on each successful load, so impression and click callbacks always go to the ad
     * loaded last, and they are dropped while it is still null.
     */
    private InmobiNativeAd currentAd;

    private c loadListener = new c() {
        @Override
        public void a(g_2 ad) {
            super.a(ad);
            AcbLog.debug(LOG_TAG, "=onAdLoadSucceeded");
            // A null result is reported as a failure with error code 20 and no ad list is built.
            if (ad != null) {
                List<AcbAd> adList = new ArrayList<AcbAd>();
                currentAd = new InmobiNativeAd(adInfo, ad);
                adList.add(currentAd);
                notifyLoaded(adList);
            }
            else {
                AcbLog.log("inmobi ad is null or empty");
                notifyLoadFailed(net.vallara.ads.common.i.AcbError.create(20));
            }
        }

        @Override
        public void a(g_2 ad, d_2 error) {
            super.a(ad, error);
            AcbLog.debug(LOG_TAG, "=onAdLoadFailed +" + error.b());
            // The value of error.b() goes both into the debug log and into the vendor error, which
            // is tagged "InmobiNative".
            notifyLoadFailed(net.vallara.ads.common.i.AcbError.createVendorError("InmobiNative", error.b()));
        }

        @Override
        public void f(g_2 ad) {
            super.f(ad);
            AcbLog.debug(LOG_TAG, "=onAdImpressed");
            // Guards against an impression callback that arrives before any successful load has
            // set currentAd.
            if (currentAd != null) {
                currentAd.reportImpression();
            }

        }

        @Override
        public void g(g_2 ad) {
            super.g(ad);
            AcbLog.debug(LOG_TAG, "=onAdClicked");
            if (currentAd != null) {
                currentAd.reportClick();
            }
        }
    };


    public InmobiNativeAdapter(Context context, AdInfo acb) {
        super(context, acb);
    }


    /**
     * Always returns true, so initializeSDK always goes on to InmobiInitializer.
     */
    public static boolean initSDK(Context context) {
        return true;
    }


    public static void initializeSDK(Application application, Runnable callback) {
        // initSDK here returns true, so initialization always goes on to InmobiInitializer, which
        // gets the callback and the shared handler.
        if( !initSDK(application)) {
            return;
        }
        InmobiInitializer.initialize(application, callback, HandlerProvider.getInstance().getHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return InmobiInitializer.isInitialized();
    }

    @Override
    protected void initDefaults() {
        adInfo.setDefaults(9000, 100, 5);
    }

    @Override
    protected void onLoad() {
        // The placement check fails first with code 15 and the request-condition check fails next
        // with code 14; both are reported at once, before anything is posted.
        if (adInfo.getPlacementIds().length < 1) {
            AcbLog.warn("Inmobi native Adapter onLoad() must have plamentId");
            notifyLoadFailed(net.vallara.ads.common.i.AcbError.create(15));
            return;
        }

        if (!RequestConditions.check(context, adInfo.getRequestConditions())) {
            notifyLoadFailed(net.vallara.ads.common.i.AcbError.create(14));
            return;
        }

        // The loader is built and started on the shared handler, so onLoad returns before any
        // request is made.
        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    String placementID = adInfo.getPlacementIds()[0];
                    // Only the first placement id is used, trimmed and parsed as a long, so " 1234
                    // " becomes 1234L; a non-numeric id throws NumberFormatException, which the
                    // catch below reports as code 9.
                    adLoader = new g_2(ContextHolder.getContext(), Long.parseLong(placementID.trim()), loadListener);
                    adLoader.a(true);
                    adLoader.a();

                } catch (Exception e) {
                    // Any exception thrown while building or starting the loader becomes a load
                    // failure with code 9 and the full stack trace.
                    notifyLoadFailed(net.vallara.ads.common.i.AcbError.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }

}
