package net.vallara.ads.adadapter.UnityInterstitialAdapter;

import net.vallara.ads.adadapter.unity.UnityAdapter;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.BaseInterstitialAd;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AdLog;

/**
 * Shows and unregisters under the first placement ID, the same key the adapter loaded with.
 */
public class UnityInterstitialAd extends BaseInterstitialAd implements VendorAdManager.ManagedAd {

    public UnityInterstitialAd(AdInfo AdInfo) {
        super(AdInfo);
    }

    @Override
    public void showInterstitialAd() {
        AdLog.debug("AcbUnityInterstitialAd", "showAd: " + adInfo.getPlacementIds()[0]);
        UnityAdapter.getInstance().requestShow(adInfo.getPlacementIds()[0], this);
    }


    @Override
    public void onRelease() {
        super.onRelease();
        AdLog.debug("AcbUnityInterstitialAd", "on Ad released");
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
    public void onAdShowFailed(AdError error) {
        notifyShowFailed(error);
    }

    @Override
    public void onAdRewarded() {

    }

}
