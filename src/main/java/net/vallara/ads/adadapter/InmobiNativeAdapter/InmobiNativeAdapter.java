package net.vallara.ads.adadapter.InmobiNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.inmobi.b.d_2;
import com.inmobi.b.g.c;
import com.inmobi.b.g_2;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.InmobiSdkManager;
import net.vallara.ads.base.AdAdapter;
import net.vallara.ads.base.AdErrors;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.BaseAd;
import net.vallara.ads.base.LoadConditionChecker;
import net.vallara.ads.common.utils.ContextProvider;
import net.vallara.ads.common.utils.Logger;
import net.vallara.ads.common.utils.ThreadManager;

/**
 * Adapter that loads one native ad per request for the first configured placement, then forwards
 * impression and click callbacks to the ad it last produced.
 */
public class InmobiNativeAdapter extends AdAdapter {
    private static final String LOG_TAG = InmobiNativeAdapter.class.getSimpleName();

    private g_2 adLoader;
    private InmobiNativeAd currentAd;

    /**
     * Listener given to the loader. Each override calls super first, then turns the callback into
     * adapter events.
     */
    private c loadListener = new c() {
        @Override
        public void a(g_2 ad) {
            super.a(ad);
            Logger.debug(LOG_TAG, "=onAdLoadSucceeded");
            // A null result is reported as a load failure with error 20, not as an empty list.
            if (ad != null) {
                List<BaseAd> adList = new ArrayList<BaseAd>();
                currentAd = new InmobiNativeAd(adInfo, ad);
                adList.add(currentAd);
                onAdsLoaded(adList);
            }
            else {
                Logger.log("inmobi ad is null or empty");
                onAdLoadFailed(AdErrors.create(20));
            }
        }

        @Override
        public void a(g_2 ad, d_2 error) {
            super.a(ad, error);
            Logger.debug(LOG_TAG, "=onAdLoadFailed +" + error.b());
            onAdLoadFailed(AdErrors.createVendorError("InmobiNative", error.b()));
        }

        @Override
        public void f(g_2 ad) {
            super.f(ad);
            Logger.debug(LOG_TAG, "=onAdImpressed");
            // Impression and click callbacks that arrive before a load succeeds have no ad to
            // report to, so they are dropped.
            if (currentAd != null) {
                currentAd.reportImpression();
            }

        }

        @Override
        public void g(g_2 ad) {
            super.g(ad);
            Logger.debug(LOG_TAG, "=onAdClicked");
            if (currentAd != null) {
                currentAd.reportClick();
            }
        }
    };


    public InmobiNativeAdapter(Context context, AdInfo acb) {
        super(context, acb);
    }


    /**
     * Always returns true, so initializeSDK always goes on to InmobiSdkManager.
     */
    public static boolean initSDK(Context context) {
        return true;
    }


    public static void initializeSDK(Application application, Runnable callback) {
        if( !initSDK(application)) {
            return;
        }
        InmobiSdkManager.initialize(application, callback, ThreadManager.getInstance().getHandler());
    }

    @Override
    protected boolean isSdkInitialized() {
        return InmobiSdkManager.isInitialized();
    }

    @Override
    public void setDefaultConfig() {
        adInfo.setLoadConfig(9000, 100, 5);
    }

    @Override
    public void onLoad() {
        // An empty placement list fails with error 15 before load conditions are checked or
        // anything is posted.
        if (adInfo.getPlacementIds().length < 1) {
            Logger.warn("Inmobi native Adapter onLoad() must have plamentId");
            onAdLoadFailed(AdErrors.create(15));
            return;
        }

        if (!LoadConditionChecker.isSatisfied(context, adInfo.getLoadConditions())) {
            onAdLoadFailed(AdErrors.create(14));
            return;
        }

        // Loader creation and loading run on the ThreadManager handler. Any exception there is
        // reported as error 9 with its stack trace, including a placement id that is not a decimal
        // number.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first placement id is used. Surrounding whitespace is trimmed
                    // before parsing, so " 12345 " becomes 12345L.
                    String placementID = adInfo.getPlacementIds()[0];
                    adLoader = new g_2(ContextProvider.getContext(), Long.parseLong(placementID.trim()), loadListener);
                    adLoader.a(true);
                    adLoader.a();

                } catch (Exception e) {
                    onAdLoadFailed(AdErrors.createWithMessage(9, "Unexpected exception " + Log.getStackTraceString(e)));
                }
            }
        });
    }

}
