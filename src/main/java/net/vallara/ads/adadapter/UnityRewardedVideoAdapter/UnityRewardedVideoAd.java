package net.vallara.ads.adadapter.UnityRewardedVideoAdapter;

import net.vallara.ads.adadapter.unity.UnityAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.BaseRewardedVideoAd;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AdLog;

/**
 * Rewarded Unity ad. Shows and unregisters under the first placement ID through the shared
 * UnityAdapter.
 */
public class UnityRewardedVideoAd extends BaseRewardedVideoAd implements VendorAdManager.ManagedAd {

    public UnityRewardedVideoAd(AdInfo AdInfo) {
        super(AdInfo);
    }

    @Override
    public void showRewardedVideoAd() {
        AdLog.debug("AcbUnityRewardedVideoAd", "showAd: " + adInfo.getPlacementIds()[0]);
        UnityAdapter.getInstance().requestShow(adInfo.getPlacementIds()[0], this);
    }


    @Override
    public void onRelease() {
        super.onRelease();
        AdLog.debug("AcbUnityRewardedVideoAd", "on Ad released");
        UnityAdapter.getInstance().unregister(adInfo.getPlacementIds()[0], this);
    }

    @Override
    public void onAdDisplayed() {
        notifyDisplayed();
    }

    @Override
    public void onAdClosed() {
        // Close is reported first, then showAd is called on UnityAdapter for the same placement.
        notifyClosed();
        UnityAdapter.getInstance().showAd(adInfo.getPlacementIds()[0], this);
    }

    @Override
    public void onAdClicked() {
        notifyClicked();
    }

    @Override
    public void onAdShowFailed(AdError error) {
        notifyShowFailed(error);
    }

    @Override
    public void onAdRewarded() {
        notifyRewarded();
    }


}
