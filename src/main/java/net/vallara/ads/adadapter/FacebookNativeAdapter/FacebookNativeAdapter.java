/*
 * Loads one Facebook native ad, either from the first configured placement id or from a bid
 * obtained through requestBid. onLoad builds the NativeAd on the HandlerProvider handler and
 * starts the SDK load. The listener's onAdLoaded then wraps the result as a FacebookNativeAd and
 * passes it to notifyLoaded. A successful requestBid leaves its FBAdBidResponse in bidResponse,
 * and the next bidding onLoad consumes it with notifyWin. If it is still unused, the expiry timer
 * or onRelease sends notifyLoss. bidTimer serves first as the bid timeout and then as the expiry
 * timer.
 */
package net.vallara.ads.adadapter.FacebookNativeAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

import java.util.ArrayList;

import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.BiddingAdapter;
import net.vallara.ads.base.BiddingListener;
import net.vallara.ads.base.BiddingNotifier;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.base.config.AdsConfig;
import net.vallara.ads.common.timer.AdTimer;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.HandlerProvider;

public class FacebookNativeAdapter extends AcbAdapter implements BiddingAdapter
{

    /**
     * Set at each load from adInfo.isBidding() and read again when the load completes, to decide
     * whether the delivered ad carries a bid price.
     */
    private boolean usingBid = false;
    /**
     * Tag used for the onAdLoaded log lines.
     */
    private String logTag = "AcbLog.FacebookAdapter";
    /**
     * Keeps the bid price after bidResponse is cleared, for use when the load completes.
     */
    private double bidPrice;
    /**
     * The ad being loaded. It is cleared once passed to FacebookNativeAd, so onRelease destroys
     * only an ad still held here.
     */
    private NativeAd nativeAd;
    /**
     * Pending successful bid. It is set by requestBid's response handler and cleared by a bidding
     * load, by expiry or by release, each on the handler thread.
     */
    private FBAdBidResponse bidResponse;
    private BiddingNotifier notifier = new BiddingNotifier();
    /**
     * Tracker id of the current SDK load, closed by the listener's onError or onAdLoaded.
     */
    private String requestId;

    public FacebookNativeAdapter(Context context, AdInfo adInfo)
    {
        super(context, adInfo);
    }

    /**
     * Returns false below API level 15, logging an error, and true otherwise.
     */
    public static boolean initSDK(Context context)
    {
        // facebook要求最低是ICE_CREAM_SANDWICH_MR1
        if (Build.VERSION.SDK_INT < 15)
        {
            AcbLog.error("Failed to Create Ad, The Android version wasn't supported! Facebook support version is 15");
            return false;

        }
        return true;
    }

    @Override
    protected void initDefaults()
    {
        adInfo.setDefaults(3600, 100, 5, 30);
    }

    /**
     * Starts request tracking right before the SDK load call, so the early exits in onLoad leave
     * no open request.
     */
    private void prepareRequest()
    {
        onRequestStart();
        requestId = RequestTracker.startRequest("adapter_request_async", "vendor", "FACEBOOKNATIVE");
    }

    @Override
    protected void onLoad()
    {
        // 1 发现plamentid 为空
        if (adInfo.getPlacementIds().length <= 0)
        {
            // These synchronous checks fail the load before any handler work: error 15 without a
            // placement id, error 14 when the request conditions fail.
            AcbLog.error("Facebook Adapter onLoad() must have plamentId");
            notifyLoadFailed(AcbError.create(15));
            return;
        }

        if (!RequestConditions.check(context, adInfo.getRequestConditions()))
        {
            notifyLoadFailed(AcbError.create(14));
            return;
        }

        // Posted to the handler that also runs bid handling, expiry and release, so nativeAd and
        // bidResponse are touched on one thread.
        HandlerProvider.getInstance().getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    usingBid = adInfo.isBidding();

                    AdContextWrapper ctext = new AdContextWrapper(context);
                    // The placement comes from the bid response only when bidding with a stored
                    // response; otherwise the first configured id is used, and a bidding load
                    // without a response fails just below.
                    nativeAd = new NativeAd(ctext, (usingBid && bidResponse != null) ? bidResponse.getPlacementId() : adInfo.getPlacementIds()[0]);

                    // Set a listener to get notified when the ad was loaded.
                    nativeAd.setAdListener(adListener);

                    // Media caching is ALL when either video or image is enabled, and NONE only
                    // when both are off. Example: video off and image on gives ALL.
                    boolean enableVideo = adInfo.isVideoEnabled(), enableImage = adInfo.isImageEnabled();
                    if (usingBid)
                    {
                        if (bidResponse == null)
                        {
                            notifyLoadFailed(AcbError.createVendorError("FacebookBidNative", "facebook bid response is null"));
                            return;
                        }
                        bidPrice = bidResponse.getPrice();
                        // notifyWin is sent before the payload load starts, and the price is saved
                        // first because bidResponse is cleared right after.
                        bidResponse.notifyWin();
                        prepareRequest();
                        if (enableVideo || enableImage)
                        {
                            nativeAd.loadAdFromBid(bidResponse.getPayload(), NativeAdBase.MediaCacheFlag.ALL);
                        }
                        else
                        {
                            nativeAd.loadAdFromBid(bidResponse.getPayload(), NativeAdBase.MediaCacheFlag.NONE);
                        }
                        // Clearing marks the bid as used, so neither expiry nor onRelease reports
                        // it lost, and getBidPrice returns -1 afterwards.
                        bidResponse = null;
                    }
                    else
                    {
                        // 测试模式时需要加入当前设备
                        if (AcbLog.isDebugging() && adInfo.getPlacementIds().length > 1 && !TextUtils.isEmpty(adInfo.getPlacementIds()[1]))
                        {
                            // Only the non-bid path does this, and only in debug mode: a non-empty
                            // second placement id is passed to AdSettings as a test device id.
                            AdSettings.addTestDevice(adInfo.getPlacementIds()[1]);
                        }

                        prepareRequest();
                        if (enableVideo || enableImage)
                        {
                            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                        }
                        else
                        {
                            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
                        }
                    }
                }
                catch (Throwable t)
                {
                    // Any throwable while building or starting the load becomes error 9 with the
                    // stack trace attached.
                    notifyLoadFailed(AcbError.create(9, "Unexpected exception " + (t == null ? "exception=null" : Log.getStackTraceString(t))));
                }
            }
        });
    }

    @Override
    public void onRelease()
    {
        // The destroy and the loss report are posted, so they run after any load already queued on
        // the handler.
        super.onRelease();
        HandlerProvider.getInstance().getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (nativeAd != null)
                {
                    nativeAd.destroy();
                }
                if (bidResponse != null)
                {
                    // A successful bid still unused at release is reported as lost and dropped.
                    bidResponse.notifyLoss();
                    bidResponse = null;
                }
            }
        });
    }

    @Override
    public void requestBid()
    {
        onBidStart();
        String s = AdsConfig.getString("", new String[]{"adAdapter", "facebookbidnative", "appid"});

        // Fails at once with error 15 when the configured app id is empty or there is no placement
        // id; no timer or bid request is started.
        if (TextUtils.isEmpty(s) || adInfo.getPlacementIds().length <= 0)
        {
            notifier.notifyBidFailed(this, AcbError.create(15));
            return;
        }

        // Cancels any previous timer, then schedules error 19 in case no response is handled
        // within getBidTimeout().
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
                notifier.notifyBidFailed(FacebookNativeAdapter.this, AcbError.create(19));
            }
        }, getBidTimeout());

        (new FBAdBidRequest(context, s, adInfo.getPlacementIds()[0], FBAdBidFormat.NATIVE))
                .getFBBid(new FBAdBidRequest.BidResponseCallback()
                {
                    // The bid request uses the configured app id and the first placement id in
                    // NATIVE format; this callback only posts its work to the handler.
                    @Override
                    public void handleBidResponse(final FBAdBidResponse bidResponse)
                    {

                        HandlerProvider.getInstance().getHandler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Cancelled first, so the timeout cannot report a failure once a
                                // response is being handled.
                                if (bidTimer != null)
                                {
                                    bidTimer.cancel();
                                    bidTimer = null;
                                }
                                if (bidResponse.isSuccess())
                                {
                                    // The response is stored for the next bidding onLoad, and its
                                    // price goes to the bidding listener.
                                    FacebookNativeAdapter.this.bidResponse = bidResponse;
                                    notifier.notifyBidSucceeded(FacebookNativeAdapter.this, FacebookNativeAdapter.this.bidResponse.getPrice());
                                    // Report the bid as lost if it is still unused when it expires
                                    bidTimer = new AdTimer();
                                    // The same field now holds the expiry timer, run on the
                                    // handler; its delay is read from config, defaulting to
                                    // 1800000.
                                    bidTimer.scheduleOn(new Runnable()
                                    {
                                        public void run()
                                        {
                                            // Only a bid still unused at expiry is reported lost;
                                            // a bid consumed by onLoad is already null here.
                                            if (FacebookNativeAdapter.this.bidResponse != null)
                                            {
                                                FacebookNativeAdapter.this.bidResponse.notifyLoss();
                                                FacebookNativeAdapter.this.bidResponse = null;
                                            }
                                        }
                                    }, HandlerProvider.getInstance().getHandler(), AdsConfig.getInt(1800000, new String[]{"adAdapter", "facebookbidnative", "bidresponseexpiretime"}));
                                }
                                else
                                {
                                    // An unsuccessful response fails the bid with a vendor error
                                    // using adInfo's vendor name.
                                    notifier.notifyBidFailed(FacebookNativeAdapter.this, AcbError.createVendorError(adInfo.getVendorName(), "bid Fail"));
                                }
                            }
                        });
                    }
                });

    }

    @Override
    public double getBidPrice()
    {
        // -1f widens to -1.0 and means no pending bid, which includes the state after a load has
        // consumed it.
        if (bidResponse == null)
            return -1f;
        return bidResponse.getPrice();
    }

    @Override
    public void setBiddingListener(final BiddingListener eventListener)
    {
        notifier.setListener(eventListener);
    }

    /**
     * Only the load outcome callbacks act here; the click, impression and media callbacks are left
     * empty in this adapter.
     */
    private NativeAdListener adListener = new NativeAdListener()
    {

        @Override
        public void onError(Ad ad, AdError adError)
        {
            // 6 广告加载失败的回调
            RequestTracker.endRequest(requestId);
            // Reported directly on the SDK's callback thread, not posted to the handler.
            notifyLoadFailed(AcbError.createVendorError("Facebook Native", adError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(Ad ad)
        {
            // Tracking ends before the hand-off is posted; the rest runs on the handler, where
            // nativeAd is assigned.
            RequestTracker.endRequest(requestId);
            // 7 请求成功
            HandlerProvider.getInstance().getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (AcbLog.isDebugging())
                        AcbLog.info(logTag, "onAdLoaded(), ad = " + ad);

                    // A null ad fails the load with error 20; otherwise the current nativeAd field
                    // is wrapped and delivered.
                    if (ad == null)
                    {
                        AcbLog.info(logTag, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                        notifyLoadFailed(AcbError.create(20));
                    }
                    else
                    {
                        AcbLog.info(logTag, "onAdLoaded(), Load Success, Facebook!");
                        FacebookNativeAd facebookAD = new FacebookNativeAd(adInfo, nativeAd);
                        if (usingBid)
                        {
                            // The bid price is set only for a bidding load, narrowed from double
                            // to float.
                            facebookAD.setBidPrice((float) bidPrice);
						}

						ArrayList list = new ArrayList<>();
                        list.add(facebookAD);
                        // Clearing the field leaves the ad with the wrapper, so a later onRelease
                        // does not destroy the delivered ad.
                        nativeAd = null;
                        notifyLoaded(list);
                    }
                }
            });
        }

        @Override
        public void onMediaDownloaded(Ad ad)
        {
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


}
