/*
 * Wraps a loaded Facebook RewardedVideoAd as an AcbRewardedVideoAd. The SDK's click, impression,
 * completion and close callbacks are passed to the base class's notify and close hooks. doShow
 * plays the video only when the SDK reports it loaded. The SDK ad is destroyed when the video
 * closes and again when the wrapper is released.
 */
package net.vallara.ads.adadapter.FacebookRewardedVideoAdapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import net.vallara.ads.base.AcbRewardedVideoAd;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.common.utils.AcbLog;

public class FacebookRewardAd extends AcbRewardedVideoAd {
    private RewardedVideoAd rewardedVideoAd;

    public FacebookRewardAd(AdInfo adInfo, RewardedVideoAd mRewardedVideoAd) {
        super(adInfo);
        rewardedVideoAd = mRewardedVideoAd;
        // adListener is a field initializer, so it is already set before the constructor body runs
        // and is never null here.
        rewardedVideoAd.setAdListener(adListener);
    }


    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            AcbLog.info("AcbFBRewardAd", "RewardAd clicked");
            notifyClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            AcbLog.info("AcbFBRewardAd", "RewardAd start to display");
            notifyDisplayed();
        }

        // The reward is granted when the video plays to the end, not when it is closed.
        @Override
        public void onRewardedVideoCompleted() {
            AcbLog.info("AcbFBRewardAd", "RewardAd play to end");
            notifyRewarded();
        }

        // Closing goes through this class's own onAdClosed, so the SDK ad is destroyed as soon as
        // the video is dismissed.
        @Override
        public void onRewardedVideoClosed() {
            AcbLog.info("AcbFBRewardAd", "RewardAd closed");
            onAdClosed();
        }
    };

    @Override
    public void doShow() {
        AcbLog.info("AcbFBRewardAd", "show(), rewardAd = " + rewardedVideoAd + "; rewardedVideoAd.isAdLoaded() = " + rewardedVideoAd.isAdLoaded());
        // When the ad is not loaded the call does nothing, and no failure or close is reported.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        AcbLog.debug("AcbFBRewardAd", "doRelease");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
    }

    /**
     * The ad is expired when the SDK reports it invalidated or when the base class's expiry rule
     * says so.
     */
    @Override
    public boolean isExpired() {
        AcbLog.debug("AcbFBRewardAd", "ad is invalidated " + rewardedVideoAd.isAdInvalidated());
        if (rewardedVideoAd != null) {
            return rewardedVideoAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }


}
