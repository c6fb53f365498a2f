/*
 * Loads a Facebook banner of 300x250 or 320x50, either directly from the configured placement or
 * from a won bid. requestBid asks for a bid and keeps a successful response in bidResponse; an
 * expiry timer reports it lost if it goes unused. onLoad builds the AdView and loads it from that
 * response's payload when the placement is bidding. adListener turns a successful load into a
 * FacebookBannerAd that takes over the AdView, and reports failures as load errors. The load body,
 * bid responses and release cleanup all run as posts to the shared handler.
 */
package net.vallara.ads.adadapter.FacebookBannerAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbExpressAd;
import net.vallara.ads.base.BiddingNotifier;
import net.vallara.ads.base.BiddingListener;
import net.vallara.ads.base.BiddingAdapter;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.base.config.AdsConfig;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.common.timer.AdTimer;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.HandlerProvider;

public class FacebookBannerAdapter extends AcbAdapter implements BiddingAdapter {
    /**
     * Held only from the start of a load until onAdLoaded, which hands the view to the ad and
     * clears this field.
     */
    private AdView adView = null;
    /**
     * Copied from the bid response before loading, because bidResponse is cleared right after
     * loadAdFromBid while onAdLoaded still needs the price.
     */
    private double bidPrice;
    /**
     * A successful bid not yet used; it is cleared when a load consumes it, when its expiry timer
     * fires, or on release.
     */
    private FBAdBidResponse bidResponse;
    private BiddingNotifier resultNotifier;
    /**
     * Key of the open RequestTracker entry; each load callback ends it.
     */
    private String requestKey;
    /**
     * Captured from adInfo at load time and read in onAdLoaded to decide whether the ad carries a
     * bid price.
     */
    private boolean isBidding = false;
    private AdListener adListener;

    public FacebookBannerAdapter(Context context, AdInfo adInfo) {
        super(context, adInfo);
        resultNotifier = new BiddingNotifier();
        adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                RequestTracker.endRequest(requestKey);
                AcbLog.debug(FacebookBannerAdapter.class.getName(), "adLoader onFailure : " + adError.getErrorMessage());
                notifyLoadFailed(AcbError.createVendorError("Facebook Banner", adError.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                RequestTracker.endRequest(requestKey);
                // adView is null here if onRelease already cleared it; the load is then reported
                // as failed instead of building an ad with no view.
                if (adView == null || ad == null) {
                    AcbLog.info("FacebookBannerAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                    notifyLoadFailed(AcbError.create(20));
                    return;
                }

                AcbLog.info("FacebookBannerAdapter", "onAdLoaded(), Load Success, Facebook!");

                AdInfo adInfo = FacebookBannerAdapter.this.adInfo;
                // The local copy lets the ad receive the current view before the field is cleared
                // below.
                AdView adView = FacebookBannerAdapter.this.adView;

                FacebookBannerAd ad_ = new FacebookBannerAd(adInfo, adView);

                if (isBidding) {
                    ad_.setBidPrice((float)bidPrice);
                }

                List<AcbExpressAd> adList = new ArrayList<>();

                adList.add(ad_);

                // The view now belongs to the loaded ad
                FacebookBannerAdapter.this.adView = null;

                notifyLoaded(adList);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
    }

    /**
     * Returns false only below API level 15.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < 15) {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Marks the request as started in both the base class and RequestTracker; it is called right
     * before each loadAd or loadAdFromBid call.
     */
    private void prepareRequest() {
        onRequestStart();
        requestKey = RequestTracker.startRequest("adapter_request_async", "vendor", "FACEBOOKBIDBANNER");
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Runs on the handler, where loads also run. A bid still held is reported as lost because
        // it will no longer be used.
        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                    adView.setAdListener(null);
                    adView = null;
                }
                if (bidResponse != null) {
                    bidResponse.notifyLoss();
                    bidResponse = null;
                }
            }
        });
    }

    @Override
    public void setBiddingListener(BiddingListener result) {
        resultNotifier.setListener(result);
    }

    @Override
    protected void initDefaults() {
        adInfo.setDefaults(3600, 20, 5, 30);
    }

    @Override
    protected void onLoad() {
        // The placement and request-condition checks run synchronously and fail before anything is
        // posted.
        if (adInfo.getPlacementIds().length < 1) {
            AcbLog.error("FacebookBanner Adapter onLoad() must have PlacementId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!RequestConditions.check(context, adInfo.getRequestConditions())) {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdInfo.BannerSize sizeInfo = adInfo.getAdSize();
                AdSize size;
                // Only these two sizes map to Facebook banner sizes; 728x90, for example, fails
                // with error 16 before any view is created.
                if (sizeInfo.getWidth() == 300 && sizeInfo.getHeight() == 250) {
                    size = AdSize.RECTANGLE_HEIGHT_250;
                } else if (sizeInfo.getWidth() == 320 && sizeInfo.getHeight() == 50) {
                    size = AdSize.BANNER_HEIGHT_50;
                } else {
                    notifyLoadFailed(AcbError.create(16));
                    return;
                }

                try {
                    isBidding = adInfo.isBidding();
                    // When a bid response is present, its placement ID is used instead of the
                    // first configured one; a bidding placement without a response still fails
                    // below.
                    adView = new AdView(context, (isBidding && bidResponse != null) ? bidResponse.getPlacementId() : adInfo.getPlacementIds()[0], size);
                    adView.setAdListener(adListener);

                    if (isBidding) {
                        if (bidResponse != null) {
                            bidPrice = bidResponse.getPrice();
                            // The bid is marked won before loading. It is cleared afterwards so
                            // release and the expiry bidTimer do not also report it as lost.
                            bidResponse.notifyWin();
                            prepareRequest();
                            adView.loadAdFromBid(bidResponse.getPayload());
                            bidResponse = null;
                        } else {
                            // The AdView created above stays in the field in this case, and
                            // onRelease destroys it.
                            notifyLoadFailed(AcbError.createVendorError("FacebookBidBanner", "facebook bid response is null"));
                            return;
                        }
                    } else {

                        // The second placement entry is used as a test device id in debug builds
                        if (AcbLog.isDebugging() && adInfo.getPlacementIds().length > 1 && !TextUtils.isEmpty(adInfo.getPlacementIds()[1])) {
                            AdSettings.addTestDevice(adInfo.getPlacementIds()[1]);
                        }

                        prepareRequest();
                        adView.loadAd();
                    }
                } catch (Throwable t){
                    // Any Throwable from creating the view or loading becomes load error 9
                    // carrying the stack trace.
                    notifyLoadFailed(AcbError.create(9, "Unexpected exception " + ((t == null) ? "exception=null" : Log.getStackTraceString(t))));
                }
            }
        });
    }

    @Override
    public void requestBid() {
        // Checks config and size synchronously, arms a timeout, then asks Facebook for a bid; the
        // response is handled on the shared handler.
        onBidStart();
        // The value under appid defaults to an empty string, which fails the bid with error 15, as
        // does an empty placement list.
        String placementId = AdsConfig.getString("", new String[]{"adAdapter", "facebookbidbanner", "appid"});
        if (TextUtils.isEmpty(placementId) || adInfo.getPlacementIds().length <= 0) {
            resultNotifier.notifyBidFailed(FacebookBannerAdapter.this, AcbError.create(15));
        } else {
            FBAdBidFormat size;
            AdInfo.BannerSize sizeInfo = adInfo.getAdSize();
            if (sizeInfo.getWidth() == 300 && sizeInfo.getHeight() == 250) {
                size = FBAdBidFormat.BANNER_HEIGHT_250;
            } else if (sizeInfo.getWidth() == 320 && sizeInfo.getHeight() == 50) {
                size = FBAdBidFormat.BANNER_HEIGHT_50;
            } else {
                resultNotifier.notifyBidFailed(FacebookBannerAdapter.this, AcbError.create(16));
                return;
            }

            // Any earlier bidTimer is cancelled so only one timeout is pending.
            if (bidTimer != null) {
                bidTimer.cancel();
            }

            bidTimer = new AdTimer();
            // If no response arrives within getBidTimeout, the bid fails with error 19. The
            // response handler cancels this bidTimer.
            bidTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    resultNotifier.notifyBidFailed(FacebookBannerAdapter.this, AcbError.create(19));
                }
            }, getBidTimeout());

            // The configured appid value and the first placement ID identify the bid request, and
            // the format comes from the size mapping above.
            FBAdBidRequest adRequest = new FBAdBidRequest(context, placementId, adInfo.getPlacementIds()[0], size);
            adRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
                @Override
                public void handleBidResponse(final FBAdBidResponse response) {
                    HandlerProvider.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling first stops the timeout from also reporting failure; the
                            // same field is reused below for the expiry timer.
                            if (bidTimer != null) {
                                bidTimer.cancel();
                                bidTimer = null;
                            }

                            if (response.isSuccess()) {
                                // Stored for onLoad, getBidPrice and the expiry timer.
                                bidResponse = response;
                                resultNotifier.notifyBidSucceeded(FacebookBannerAdapter.this, bidResponse.getPrice());
                                // An unused bid response is reported as lost once it expires
                                bidTimer = new AdTimer();
                                bidTimer.scheduleOn(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bidResponse != null) {
                                            bidResponse.notifyLoss();
                                            bidResponse = null;
                                        }
                                    }
                                }, HandlerProvider.getInstance().getHandler(), AdsConfig.getInt(30 * 60 * 1000, new String[]{"adAdapter", "facebookbidbanner", "bidresponseexpiretime"}));
                            } else {
                                // A failed response leaves any earlier bidResponse in place.
                                resultNotifier.notifyBidFailed(FacebookBannerAdapter.this, AcbError.createVendorError(adInfo.getVendorName(), "bid Fail"));
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public double getBidPrice() {
        // Returns -1 when no bid is held, for example before any bid, after expiry, or once onLoad
        // has used it.
        if (bidResponse == null) {
            return -1D;
        }

        return bidResponse.getPrice();
    }
}
