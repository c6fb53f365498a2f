/*
 * Connects a Facebook interstitial to the adapter flow. onLoad builds an InterstitialAd on the
 * handler and loads it either directly or from a stored bid payload. The listener's onAdLoaded
 * then wraps the ad as a FacebookInterstitialAd and passes it to notifyLoaded. A successful
 * requestBid leaves its response in bidResponse, and the next bidding onLoad consumes it with
 * notifyWin. If the response is still unused, the expiry timer or onRelease reports notifyLoss
 * instead. bidTimer first bounds the bid wait and is then reused as the expiry timer.
 */
package net.vallara.ads.adadapter.FacebookInterstitialAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

import java.util.ArrayList;

import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.BiddingAdapter;
import net.vallara.ads.base.BiddingListener;
import net.vallara.ads.base.BiddingNotifier;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.base.config.AdsConfig;
import net.vallara.ads.common.timer.AdTimer;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.HandlerProvider;

/**
 * Loads one Facebook interstitial, either from the first configured placement id or from a bid
 * response obtained through requestBid. Loading, releasing and bid-response handling are posted to
 * the HandlerProvider handler, so the fields they share change on that handler's thread.
 */
public class FacebookInterstitialAdapter extends AcbAdapter implements BiddingAdapter
{
    /**
     * Snapshot of adInfo.isBidding() taken when a load starts; onAdLoaded reads it later to decide
     * whether the wrapped ad gets a bid price.
     */
    private boolean usingBid;
    /**
     * Price copied from the bid response at load time, because bidResponse is cleared before the
     * load completes.
     */
    private double bidPrice;
    /**
     * The SDK ad currently loading. It is set to null once handed to FacebookInterstitialAd, so
     * onRelease only destroys an ad this adapter still holds.
     */
    private InterstitialAd interstitialAd;
    /**
     * Successful bid not yet used. It is non-null only between a successful bid and the first of
     * three events: the next bidding load, expiry, or release. Each of those clears it, so
     * notifyWin or notifyLoss is sent at most once per stored response.
     */
    private FBAdBidResponse bidResponse;
    private BiddingNotifier notifier = new BiddingNotifier();
    /**
     * Tracker id of the current SDK load, ended by the listener's onError or onAdLoaded.
     */
    private String requestId;

    public FacebookInterstitialAdapter(Context context, AdInfo adInfo)
    {
        super(context, adInfo);
    }

    /**
     * Returns false, with a log line, on API levels below 15, and true otherwise.
     */
    public static boolean initSDK(Context context)
    {
        // facebook要求最低是ICE_CREAM_SANDWICH_MR1
        if (Build.VERSION.SDK_INT < 15)
        {
            AcbLog.info("FacebookInterstitialAdapter", "create Ad, FACEBOOK, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    protected void initDefaults()
    {
        adInfo.setDefaults(3600, 100, 5);
    }

    /**
     * Called immediately before each SDK load call, so tracking starts only for loads that
     * actually reach the SDK; the early failures in onLoad never open a request.
     */
    private void prepareRequest()
    {
        onRequestStart();
        requestId = RequestTracker.startRequest("adapter_request_async", "vendor", "FACEBOOKINTERSTITIAL");
    }

    @Override
    protected void onLoad()
    {
        // 1 发现plamentid 为空
        if (adInfo.getPlacementIds().length <= 0)
        {
            AcbLog.error("Facebook Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!RequestConditions.check(context, adInfo.getRequestConditions()))
        {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // The SDK work is posted to the shared handler. Bid-response handling, the bid expiry
        // timer and onRelease also run there, so reads and writes of bidResponse and
        // interstitialAd do not interleave.
        HandlerProvider.getInstance().getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    usingBid = adInfo.isBidding();
                    // With a stored bid, the ad uses the placement id from the bid response;
                    // otherwise it uses the first configured id. Example: bidding is on but
                    // requestBid never succeeded, so the ad gets placement id [0] and the load
                    // then fails just below.
                    interstitialAd = new InterstitialAd(context, (usingBid && bidResponse != null) ? bidResponse.getPlacementId() : adInfo.getPlacementIds()[0]);
                    // Set a listener to get notified on changes or when the user interact with the ad.
                    interstitialAd.setAdListener(adListener);

                    if (usingBid)
                    {
                        if (bidResponse == null)
                        {
                            notifyLoadFailed(AcbError.createVendorError("FacebookBidInterstitial", "facebook bid response is null"));
                            return;
                        }
                        // The price is saved before the response is cleared, and notifyWin is sent
                        // before the payload is loaded.
                        bidPrice = bidResponse.getPrice();
                        bidResponse.notifyWin();
                        interstitialAd.setAdListener(adListener);
                        prepareRequest();
                        interstitialAd.loadAdFromBid(bidResponse.getPayload());
                        // Clearing marks the bid as used, so neither the expiry timer nor
                        // onRelease reports it as lost, and getBidPrice returns -1 from here on.
                        bidResponse = null;
                    }
                    else
                    {
                        prepareRequest();
                        interstitialAd.loadAd(CacheFlag.ALL);
                    }
                }
                catch (Throwable t)
                {
                    // Any throwable while building or starting the load becomes error 9 carrying
                    // the stack trace.
                    notifyLoadFailed(AcbError.create(9, "Unexpected exception " + (t == null ? "exception=null" : Log.getStackTraceString(t))));
                }
            }
        });
    }

    @Override
    public void onRelease()
    {
        // Destruction is posted rather than done here, so it runs on the handler after any load
        // work already queued there.
        super.onRelease();
        HandlerProvider.getInstance().getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (interstitialAd != null)
                {
                    interstitialAd.destroy();
                }
                // A successful bid that is still unused at release is reported as lost.
                if (bidResponse != null)
                {
                    bidResponse.notifyLoss();
                    bidResponse = null;
                }
            }
        });
    }

    /**
     * Only load outcomes are handled here. Display, dismissal, click and impression events are
     * reported by FacebookInterstitialAd, whose constructor attaches its own listener to the same
     * SDK ad.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener()
    {

        @Override
        public void onInterstitialDisplayed(Ad ad)
        {
            // Interstitial displayed callback
        }

        @Override
        public void onInterstitialDismissed(Ad ad)
        {
            // Interstitial dismissed callback
        }

        @Override
        public void onError(Ad ad, AdError adError)
        {
            // 6 广告加载失败的回调
            RequestTracker.endRequest(requestId);
            // Runs on whichever thread the SDK calls back on, without posting to the handler.
            notifyLoadFailed(AcbError.createVendorError("Facebook Interstitial", adError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(Ad ad)
        {
            RequestTracker.endRequest(requestId);
            // The success path is posted to the handler, so interstitialAd is read on the same
            // thread that assigns it in onLoad.
            HandlerProvider.getInstance().getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // 7 请求成功
                    if (AcbLog.isDebugging())
                        AcbLog.info("FacebookInterstitialAdapter", "onAdLoaded(), ad = " + ad);

                    // Both the callback's ad and the field must be non-null; otherwise the load
                    // fails with error 20.
                    if (ad != null && interstitialAd != null)
                    {
                        AcbLog.info("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, Facebook!");
                        FacebookInterstitialAd facebookInterstitialAD = new FacebookInterstitialAd(adInfo, interstitialAd);
                        if (usingBid)
                        {
                            // The bid price is attached only for a bidding load, narrowed from
                            // double to float.
                            facebookInterstitialAD.setBidPrice((float) bidPrice);
                        }

                        ArrayList list = new ArrayList<>();
                        list.add(facebookInterstitialAD);
                        // The wrapper now holds the ad; clearing the field keeps a later onRelease
                        // from destroying the ad that is being delivered.
                        interstitialAd = null;
                        notifyLoaded(list);
                    }
                    else
                    {
                        AcbLog.info("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AcbError.create(20));
                    }
                }
            });
        }

        @Override
        public void onAdClicked(Ad ad)
        {
            // Ad clicked callback
        }

        @Override
        public void onLoggingImpression(Ad ad)
        {
            // Ad impression logged callback
        }
    };

    @Override
    public void requestBid()
    {
        onBidStart();
        String s = AdsConfig.getString("", new String[] {"adAdapter", "facebookbidinterstitial", "appid"});
        // An empty app id from config, or no placement id, fails the bid at once with error 15
        // before any timer or request starts.
        if (TextUtils.isEmpty(s) || adInfo.getPlacementIds().length <= 0)
        {
            notifier.notifyBidFailed(this, AcbError.create(15));
            return;
        }
        // Any previous timer is cancelled, then a new one reports error 19 if no response is
        // handled within getBidTimeout().
        if (bidTimer != null)
        {
            bidTimer.cancel();
        }
        bidTimer = new AdTimer();
        bidTimer.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                notifier.notifyBidFailed(FacebookInterstitialAdapter.this, AcbError.create(19));
            }
        }, getBidTimeout());

        (new FBAdBidRequest(context, s, adInfo.getPlacementIds()[0], FBAdBidFormat.INTERSTITIAL))
                .getFBBid(new FBAdBidRequest.BidResponseCallback()
                {
                    @Override
                    public void handleBidResponse(final FBAdBidResponse bidResponse)
                    {

                        HandlerProvider.getInstance().getHandler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The timeout is cancelled first, so it cannot report a failure
                                // once a response is being handled.
                                if (bidTimer != null)
                                {
                                    bidTimer.cancel();
                                    bidTimer = null;
                                }
                                if (bidResponse.isSuccess())
                                {
                                    // The response is kept for the next bidding onLoad, and its
                                    // price is reported to the bidding listener.
                                    FacebookInterstitialAdapter.this.bidResponse = bidResponse;
                                    notifier.notifyBidSucceeded(FacebookInterstitialAdapter.this, FacebookInterstitialAdapter.this.bidResponse.getPrice());
                                    // Report the bid as lost if it is still unused when it expires
                                    FacebookInterstitialAdapter.this.bidTimer = new AdTimer();
                                    // bidTimer is reused as the expiry timer and runs on the
                                    // handler; its delay comes from config, with 1800000 as the
                                    // default.
                                    FacebookInterstitialAdapter.this.bidTimer.scheduleOn(new Runnable()
                                    {
                                        public void run()
                                        {
                                            // Only a response still unused at expiry is reported
                                            // lost; one consumed by onLoad is already null.
                                            if (FacebookInterstitialAdapter.this.bidResponse != null)
                                            {
                                                FacebookInterstitialAdapter.this.bidResponse.notifyLoss();
                                                FacebookInterstitialAdapter.this.bidResponse = null;
                                            }
                                        }
                                    }, HandlerProvider.getInstance().getHandler(), AdsConfig.getInt(1800000, new String[] {"adAdapter", "facebookbidinterstitial", "bidresponseexpiretime"}));
                                }
                                else
                                {
                                    // An unsuccessful response fails the bid with a vendor error
                                    // named after adInfo's vendor.
                                    notifier.notifyBidFailed(FacebookInterstitialAdapter.this, AcbError.createVendorError(adInfo.getVendorName(), "bid Fail"));
                                }
                            }
                        });
                    }
                });

    }

    @Override
    public double getBidPrice()
    {
        // -1.0 means no pending bid, which includes the state after onLoad has consumed it;
        // otherwise the stored response's price is returned.
        if (bidResponse == null)
            return -1.0;
        return bidResponse.getPrice();
    }

    @Override
    public void setBiddingListener(final BiddingListener eventListener)
    {
        notifier.setListener(eventListener);
    }

}
