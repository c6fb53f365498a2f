/*
 * Loads one Smaato banner per request. onLoad checks the request conditions, then on the shared
 * handler reads the configured app id, builds a BannerView sized from the ad height, registers
 * adListener, sets the app id and first placement id, turns auto reload off and sends the request.
 * When adListener gets a non-error result, it wraps the banner in a SmaatoBannerView and clears
 * bannerAd, so the wrapper takes over the banner. Each failing step reports through
 * notifyLoadFailed and returns instead of throwing.
 */
package net.vallara.ads.adadapter.SmaatoBannerAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.base.config.AdsConfig;
import net.vallara.ads.common.utils.HandlerProvider;
import net.vallara.ads.common.utils.AcbLog;

public class SmaatoBannerAdapter extends AcbAdapter {
    private static boolean initialized;
    private String requestId;
    private BannerView bannerAd;

    /**
     * Returns false, after logging an error, on Android API levels below 14.
     */
    public static boolean initSDK(Context context){
        if (Build.VERSION.SDK_INT < 14) {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Smaato support version is 14");
            return false;
        }
        return true;
    }
    public SmaatoBannerAdapter(Context context, AdInfo adInfo) {
        super(context, adInfo);
    }

    @Override
    protected void onRelease() {
        // bannerAd is null before any load and after a successful delivery, so d() is only called
        // on a banner this adapter still holds.
        if (bannerAd != null) {
            bannerAd.d();
        }
        super.onRelease();
    }

    @Override
    protected boolean isSdkInitialized() {
        // Always reports initialized, so unlike the interstitial adapter no SDK setup step gates
        // loading.
        return true;
    }

    @Override
    protected void initDefaults() {
        // Uses the same default values as SmaatoInterstitialAdapter.
        adInfo.setDefaults(240, 4, 1);
    }

    @Override
    protected void onLoad() {
        // When the request conditions fail, the load ends with error code 14 before any view is
        // built.
        if (!RequestConditions.check(context, adInfo.getRequestConditions())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }
        // The view is created and configured on the HandlerProvider handler, so onLoad returns at
        // once and every later failure is reported from that handler.
        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                // When the adAdapter.smaatobanner.appid setting is missing or empty,
                // TextUtils.isEmpty catches it and the load fails with a vendor error.
                String appId = AdsConfig.getString("", new String[]{"adAdapter", "smaatobanner", "appid"});
                if (TextUtils.isEmpty(appId)) {
                    notifyLoadFailed(AcbError.createVendorError(adInfo.getVendorName(), "publisher id is empty"));
                    return;
                }

                bannerAd = new BannerView(context);
                // Height 50 selects the standard banner, anything else a medium rectangle
                if (adInfo.getAdSize().getHeight() == 50) {
                    bannerAd.getAdSettings().setAdDimension(AdDimension.DEFAULT);
                } else {
                    bannerAd.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
                }
                // adListener is passed to a() before the request is sent, and onReceiveAd later
                // passes the same listener to b() before handing the banner off.
                bannerAd.a(adListener);
                // The app id and the first placement id must be decimal longs, or the load is
                // reported as failed.
                try {
                    bannerAd.getAdSettings().a(Long.parseLong(appId));
                    bannerAd.getAdSettings().b(Long.parseLong(adInfo.getPlacementIds()[0]));
                } catch (NumberFormatException e) {
                    notifyLoadFailed(AcbError.createVendorError(adInfo.getVendorName(), "publisher id or placement id is invalid"));
                    return;
                }

                // Auto reload is switched off before the single request below, since each load
                // call delivers one banner.
                bannerAd.setAutoReloadEnabled(false);

                // requestId is kept in a field so onReceiveAd can end this same tracked request.
                onRequestStart();
                requestId = RequestTracker.startRequest("adapter_request_async", "vendor", "SMAATOBANNER");
                bannerAd.f();
            }
        });
    }

    /**
     * Result listener for the banner: it ends request tracking on the calling thread, then moves
     * the status check and delivery onto the HandlerProvider handler.
     */
    AdListenerInterface adListener = new AdListenerInterface() {
        @Override
        public void onReceiveAd(AdDownloaderInterface downloader, final ReceivedBannerInterface receivedBanner) {
            RequestTracker.endRequest(requestId);
            HandlerProvider.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Any status other than ERROR counts as a success, but if bannerAd is already
                    // null, as after an earlier delivery, the load is reported as cancelled.
                    if (receivedBanner.a() != com.smaato.soma.a.a.b_2.ERROR) {
                        if (bannerAd != null) {
                            List ads = new ArrayList<>();
                            ads.add(new SmaatoBannerView(adInfo, bannerAd));
                            bannerAd.b(adListener);
                            // Clearing the field hands the banner to the SmaatoBannerView, so this
                            // adapter's onRelease no longer calls d() on a banner that is on
                            // display.
                            bannerAd = null;
                            notifyLoaded(ads);
                        } else {
                            notifyLoadFailed(AcbError.createVendorError(adInfo.getVendorName(), "Smaato Load Fail : Cancel"));
                        }
                    } else {
                        notifyLoadFailed(AcbError.createVendorError(adInfo.getVendorName(), "Smaato Load getStatus ==Error"));
                    }
                }
            });
        }
    };
}
