/*
 * Interstitial ad object that asks InmobiInterstitialManager to show its first placement and
 * passes the manager's show-failed, displayed, clicked and closed events on to listeners. On
 * release it unregisters from the manager before the base cleanup runs.
 */
package net.vallara.ads.adadapter.InmobiInterstitialAdapter;

import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.common.i.AcbError;

public class InmobiInterstitialAd extends AcbInterstitialAd implements VendorAdManager.ManagedAd
{

    public InmobiInterstitialAd(final AdInfo adInfo) {
        super(adInfo);
    }

    @Override
    protected void onShow() {
        // Only the first placement id is used, here and when unregistering.
        net.vallara.ads.adadapter.InmobiInterstitialAdapter.InmobiInterstitialManager.getInstance().requestShow(this.adInfo.getPlacementIds()[0], this);
    }

    @Override
    protected void onRelease() {
        net.vallara.ads.adadapter.InmobiInterstitialAdapter.InmobiInterstitialManager.getInstance().unregister(this.adInfo.getPlacementIds()[0], this);
        super.onRelease();
    }

    @Override
    public void onAdShowFailed(AcbError error) {
        // Errors, displays, clicks and closes are forwarded to listeners; an interstitial gives
        // no reward.
        this.notifyShowFailed(error);
    }

    @Override
    public void onAdDisplayed() {
        this.notifyDisplayed();
    }

    @Override
    public void onAdClicked() {
        this.notifyClicked();
    }

    @Override
    public void onAdClosed() {
        this.notifyClosed();
    }

    @Override
    public void onAdRewarded() {
    }
}
