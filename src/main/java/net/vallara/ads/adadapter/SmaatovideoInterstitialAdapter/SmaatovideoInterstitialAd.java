/*
 * Wraps a loaded Smaato video interstitial for display. onShow hands the ad to the shared
 * SmaatovideoInterstitialManager under the single adTypeKey that every Smaato request uses. The
 * manager's display, close, click and show-failure callbacks go straight to the base class notify
 * methods. Release unregisters the ad from the manager after the base release has run.
 */
package net.vallara.ads.adadapter.SmaatovideoInterstitialAdapter;

import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.common.i.AcbError;

public class SmaatovideoInterstitialAd extends AcbInterstitialAd implements VendorAdManager.ManagedAd {

    public SmaatovideoInterstitialAd(AdInfo AdInfo) {
        super(AdInfo);
    }

    @Override
    protected void onShow() {
        SmaatovideoInterstitialManager.getInstance().requestShow(SmaatovideoInterstitialManager.adTypeKey, this);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        SmaatovideoInterstitialManager.getInstance().unregister(SmaatovideoInterstitialManager.adTypeKey, this);
    }

    @Override
    public void onAdShowFailed(AcbError error) {
        notifyShowFailed(error);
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
}
