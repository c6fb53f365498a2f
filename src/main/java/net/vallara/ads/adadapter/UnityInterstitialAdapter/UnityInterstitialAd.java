/*
 * Unity Ads interstitial that shows and releases itself through the shared UnityAdapter, keyed by
 * its first placement ID. It forwards UnityAdapter's display, close, click and show-failure
 * callbacks to the base notify methods. The key is the same one UnityInterstitialAdapter passes to
 * requestLoad.
 */
package net.vallara.ads.adadapter.UnityInterstitialAdapter;

import net.vallara.ads.adadapter.unity.UnityAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.common.utils.AcbLog;

public class UnityInterstitialAd extends AcbInterstitialAd implements VendorAdManager.ManagedAd {

    public UnityInterstitialAd(AdInfo AdInfo) {
        super(AdInfo);
    }

    @Override
    protected void onShow() {
        AcbLog.debug("AcbUnityInterstitialAd", "showAd: " + adInfo.getPlacementIds()[0]);
        UnityAdapter.getInstance().requestShow(adInfo.getPlacementIds()[0], this);
    }


    @Override
    public void onRelease() {
        super.onRelease();
        AcbLog.debug("AcbUnityInterstitialAd", "on Ad released");
        // The ad unregisters from UnityAdapter only after the base release has run.
        UnityAdapter.getInstance().unregister(adInfo.getPlacementIds()[0], this);
    }

    @Override
    public void onAdDisplayed() {
        notifyDisplayed();
    }

    @Override
    public void onAdClosed() {
        notifyClosed();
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

    }

}
