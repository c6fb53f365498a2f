/*
 * Loads Facebook rewarded videos for the ad framework, either by plain placement ID or through
 * Facebook bidding. requestBid fetches a bid, reports its price through callbackHelper and keeps
 * the FBAdBidResponse in bidResponse until an expiry timer reports a loss. onLoad consumes that
 * response when the placement is marked as bidding, calling notifyWin and clearing it. The SDK's
 * load success is moved to the main thread, where the loaded ad is wrapped in a FacebookRewardAd
 * and handed to notifyLoaded. Every change to bidResponse and rewardedVideoAd runs in a runnable
 * posted to the main handler.
 */
package net.vallara.ads.adadapter.FacebookRewardedVideoAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AcbRewardedVideoAd;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.BiddingNotifier;
import net.vallara.ads.base.BiddingListener;
import net.vallara.ads.base.BiddingAdapter;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.base.config.AdsConfig;
import net.vallara.ads.common.timer.AdTimer;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.HandlerProvider;

public class FacebookRewardedVideoAdapter extends AcbAdapter implements BiddingAdapter {

    private RewardedVideoAd rewardedVideoAd;
    /**
     * Copied from adInfo on each load so that onAdLoaded knows whether to attach a bid price to
     * the wrapper.
     */
    private boolean useBidding = false;

    private double bidPrice;
    private FBAdBidResponse bidResponse;

    private BiddingNotifier callbackHelper = new BiddingNotifier();
    /**
     * Set by resetRequestId for each load attempt and ended by whichever of onError or onAdLoaded
     * fires.
     */
    private String requestId;

    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {

        @Override
        public void onError(final Ad ad, final AdError adError) {
            // Unlike onAdLoaded, this path is not posted to the main handler. The tracked request
            // ends first, then the SDK's message is reported as a vendor error.
            RequestTracker.endRequest(requestId);
            AcbLog.debug("FacebookRewardAdapter", adError.getErrorMessage());
            notifyLoadFailed(AcbError.createVendorError("Facebook Rewarded Video", adError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(final Ad ad) {
            // The tracked request ends before the post, so the measured time covers the SDK load
            // only.
            RequestTracker.endRequest(requestId);
            HandlerProvider.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (AcbLog.isDebugging()) {
                        AcbLog.info("FacebookRewardAdapter", "onAdLoaded(), ad = " + ad);
                    }
                    if (ad != null && rewardedVideoAd != null) {
                        AcbLog.info("FacebookRewardAdapter", "onAdLoaded(), Load Success, Facebook!");
                        // The wrapper takes over the SDK ad, and the adapter drops its reference
                        // below so that onRelease does not destroy an ad now owned by the wrapper.
                        FacebookRewardAd facebookRewardAd = new FacebookRewardAd(adInfo, rewardedVideoAd);
                        if (useBidding) {
                            facebookRewardAd.setBidPrice((float) bidPrice);
                        }

                        List<AcbRewardedVideoAd> mAds = new ArrayList<>();
                        mAds.add(facebookRewardAd);
                        rewardedVideoAd = null;

                        notifyLoaded(mAds);
                    } else {
                        AcbLog.info("FacebookRewardAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AcbError.create(20));
                    }
                }
            });
        }

        @Override
        public void onAdClicked(final Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }

        @Override
        public void onRewardedVideoClosed() {

        }
    };

    public FacebookRewardedVideoAdapter(Context context, AdInfo info) {
        super(context, info);
    }

    /**
     * Touching the two SDK classes throws an Error when the Facebook SDK classes cannot be loaded,
     * and that makes this method return false.
     */
    public static boolean initSDK(Context context) {
        try {
            RewardedVideoAd.class.getSimpleName();
            RewardedVideoAdListener.class.getSimpleName();
        } catch (Error error) {
            try {
                // Anything thrown by this call is swallowed, so initSDK still returns false.
                com.b.a.c.f.f().a(error);
            } catch (Throwable ignored) {
            }
            return false;
        }

        // Devices below API level ICE_CREAM_SANDWICH_MR1 are refused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AcbLog.info("FacebookRewardAdapter", "create Ad, FACEBOOK, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    @Override
    public void setBiddingListener(BiddingListener listener) {
        callbackHelper.setListener(listener);
    }

    @Override
    public void requestBid() {
        // onBidStart runs before any check, so even the early failure below follows a started bid.
        onBidStart();

        // The app ID comes from config path adAdapter/facebookbidrewardedvideo/appid and defaults
        // to empty. An empty ID or no placement IDs fails at once with code 15, before any timer
        // is set.
        String bidAppId = AdsConfig.getString("", new String[]{"adAdapter", "facebookbidrewardedvideo", "appid"});
        if (TextUtils.isEmpty(bidAppId) || adInfo.getPlacementIds().length <= 0) {
            callbackHelper.notifyBidFailed(this, AcbError.create(15));
            return;
        }

        // A timer from an earlier requestBid is cancelled so that its timeout cannot fail this
        // request.
        if (bidTimer != null) {
            bidTimer.cancel();
        }
        bidTimer = new AdTimer();
        // If no response arrives within getBidTimeout(), the bid is reported failed with code 19.
        // The response handler cancels this timer.
        bidTimer.schedule(new Runnable() {
            @Override
            public void run() {
                callbackHelper.notifyBidFailed(FacebookRewardedVideoAdapter.this, AcbError.create(19));
            }
        }, getBidTimeout());

        // Only the first placement ID is bid on.
        FBAdBidRequest request = new FBAdBidRequest(context, bidAppId, adInfo.getPlacementIds()[0], FBAdBidFormat.REWARDED_VIDEO);
        request.getFBBid(new FBAdBidRequest.BidResponseCallback() {
            @Override
            public void handleBidResponse(final FBAdBidResponse response) {
                HandlerProvider.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The timeout timer is cancelled on the main thread, where it was also
                        // replaced.
                        if (bidTimer != null) {
                            bidTimer.cancel();
                            bidTimer = null;
                        }
                        if (response.isSuccess()) {
                            bidResponse = response;
                            callbackHelper.notifyBidSucceeded(FacebookRewardedVideoAdapter.this, bidResponse.getPrice());
                            // The same bidTimer field is reused for expiry. After
                            // bidresponseexpiretime ms (default 30 * 60 * 1000 = 1,800,000, or 30
                            // minutes), an unused response is reported lost and cleared, so
                            // getBidPrice then returns -1.
                            bidTimer = new AdTimer();
                            bidTimer.scheduleOn(new Runnable() {
                                @Override
                                public void run() {
                                    if (bidResponse != null) {
                                        bidResponse.notifyLoss();
                                        bidResponse = null;
                                    }
                                }
                            }, HandlerProvider.getInstance().getMainHandler(), AdsConfig.getInt(30 * 60 * 1000, new String[]{"adAdapter", "facebookrewardedvideo", "bidresponseexpiretime"}));
                        } else {
                            callbackHelper.notifyBidFailed(FacebookRewardedVideoAdapter.this, AcbError.createVendorError(adInfo.getVendorName(), "bid Fail"));
                        }
                    }
                });
            }
        });
    }

    @Override
    public double getBidPrice() {
        // -1 means there is no usable bid: bidding has not succeeded, or the response expired, was
        // used or was released.
        if (bidResponse == null) {
            return -1;
        }

        return bidResponse.getPrice();
    }

    @Override
    protected void initDefaults() {
        adInfo.setDefaults(60 * 60, 2, 1);
    }

    @Override
    protected void onLoad() {
        // The checks run in order: at least one placement ID (otherwise code 15), then the request
        // conditions (otherwise code 14). Only then is the SDK work posted to the main handler.
        if (adInfo.getPlacementIds().length <= 0) {
            AcbLog.error("FacebookRewardAdapter", "Facebook reward Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
        } else if (!RequestConditions.check(context, adInfo.getRequestConditions())) {
            notifyLoadFailed(AcbError.create(14));
        } else {
            HandlerProvider.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AcbLog.debug("FacebookRewardAdapter", "facebook reward adapter on loading");
                    // In debug mode, a second placement ID entry is passed to
                    // AdSettings.addTestDevice.
                    if (AcbLog.isDebugging() && adInfo.getPlacementIds().length > 1) {
                        AdSettings.addTestDevice(adInfo.getPlacementIds()[1]);
                    }

                    try {
                        // In bidding mode, the SDK ad is built from the placement in bidResponse
                        // and loaded from its payload. This needs an earlier successful, unexpired
                        // requestBid; if bidResponse is null, the failure is caught below as code
                        // 9.
                        FacebookRewardedVideoAdapter.this.useBidding = adInfo.isBidding();
                        FacebookRewardedVideoAdapter.this.rewardedVideoAd = new RewardedVideoAd(
                                context, useBidding ? bidResponse.getPlacementId() : adInfo.getPlacementIds()[0]);
                        FacebookRewardedVideoAdapter.this.rewardedVideoAd.setAdListener(adListener);
                        // The request ID is reset after the listener is attached and before the
                        // load starts, so both SDK callbacks end this attempt's ID.
                        resetRequestId();
                        if (useBidding) {
                            rewardedVideoAd.loadAdFromBid(bidResponse.getPayload());
                            // The response is cleared after notifyWin so that the expiry timer and
                            // onRelease do not also report a loss for a bid that was used.
                            bidResponse.notifyWin();
                            bidResponse = null;
                        } else {
                            rewardedVideoAd.loadAd();
                        }
                    } catch (Exception e) {
                        notifyLoadFailed(AcbError.create(9, "Unexpected exception " + (e == null ? "exception=null" : Log.getStackTraceString(e))));
                    } catch (Error error) {
                        notifyLoadFailed(AcbError.create(9, "Unexpected exception " + (error == null ? "exception=null" : Log.getStackTraceString(error))));
                    }
                }
            });
        }
    }

    /**
     * Calls onRequestStart and opens a new tracked request for each load attempt, replacing the
     * previous requestId.
     */
    private void resetRequestId() {
        onRequestStart();
        this.requestId = RequestTracker.startRequest("adapter_request_async", "vendor", "FACEBOOKREWARD");
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Release runs on the main handler like the other writes. It destroys an SDK ad that was
        // not yet handed to a FacebookRewardAd and reports any unused bid response as lost.
        HandlerProvider.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy();
                }

                if (bidResponse != null) {
                    bidResponse.notifyLoss();
                    bidResponse = null;
                }
            }
        });
    }
}
