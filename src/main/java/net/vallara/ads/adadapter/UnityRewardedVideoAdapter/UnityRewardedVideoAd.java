/*
 * Unity Ads rewarded video that shows and unregisters itself through the shared UnityAdapter under
 * its first placement ID. It forwards display, close, click, show-failure and reward callbacks to
 * the base notify methods. Unlike the interstitial, it leaves the UnityAdapter placement as soon
 * as it closes.
 */
package net.vallara.ads.adadapter.UnityRewardedVideoAdapter;

import net.vallara.ads.adadapter.unity.UnityAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbRewardedVideoAd;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.common.utils.AcbLog;

public class UnityRewardedVideoAd extends AcbRewardedVideoAd implements VendorAdManager.ManagedAd {

    public UnityRewardedVideoAd(AdInfo AdInfo) {
        super(AdInfo);
    }

    @Override
    protected void doShow() {
        AcbLog.debug("AcbUnityRewardedVideoAd", "showAd: " + adInfo.getPlacementIds()[0]);
        UnityAdapter.getInstance().requestShow(adInfo.getPlacementIds()[0], this);
    }


    @Override
    public void onRelease() {
        super.onRelease();
        AcbLog.debug("AcbUnityRewardedVideoAd", "on Ad released");
        // If onAdClosed already ran, this is a second unregister for the same placement.
        UnityAdapter.getInstance().unregister(adInfo.getPlacementIds()[0], this);
    }

    @Override
    public void onAdDisplayed() {
        notifyDisplayed();
    }

    @Override
    public void onAdClosed() {
        // Close is reported first, then the ad leaves UnityAdapter's placement.
        notifyClosed();
        UnityAdapter.getInstance().unregister(adInfo.getPlacementIds()[0], this);
    }

    @Override
    public void onAdClicked() {
        notifyClicked();
    }

    @Override
    public void onAdShowFailed(AcbError error) {
        notifyShowFailed(error);
    }

    @Override
    public void onAdRewarded() {
        // The interstitial ignores this callback, but here it reaches notifyRewarded so the reward
        // is reported.
        notifyRewarded();
    }


}
