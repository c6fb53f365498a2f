/*
 * Stands for one loaded Smaato interstitial. The manager's onAd callbacks map onto the base class
 * notifications, while onShow and onRelease go back to the shared SmaatoInterstitialManager under
 * placementKey.
 */
package net.vallara.ads.adadapter.SmaatoInterstitialAdapter;

import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.common.i.AcbError;

/**
 * Forwards manager callbacks to the interstitial ad notifications.
 */
public class SmaatoInterstitialListener extends AcbInterstitialAd implements VendorAdManager.ManagedAd {
    public SmaatoInterstitialListener(AdInfo adInfo) {
        super(adInfo);
    }

    @Override
    public void onAdShowFailed(AcbError errorInfo) {
        notifyShowFailed(errorInfo);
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
    public void onAdRewarded() {

    }

    @Override
    protected void onShow() {
        // The manager's showAd ignores its listener argument and shows whatever its single
        // interstitialAd field holds, so the shown ad is the one from the most recent load.
        SmaatoInterstitialManager.getInstance().requestShow(SmaatoInterstitialManager.placementKey, this);
    }


    @Override
    protected void onRelease() {
        super.onRelease();
        SmaatoInterstitialManager.getInstance().unregister(SmaatoInterstitialManager.placementKey, this);
    }
}
