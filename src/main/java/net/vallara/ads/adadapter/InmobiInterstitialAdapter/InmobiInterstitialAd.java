package net.vallara.ads.adadapter.InmobiInterstitialAdapter;

import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AdManager;
import net.vallara.ads.base.InterstitialAd;
import net.vallara.ads.common.util.AdError;

public class InmobiInterstitialAd extends InterstitialAd implements AdManager.AdListener
{

    public InmobiInterstitialAd(final AdInfo adInfo) {
        super(adInfo);
    }

    @Override
    public void onPrepare() {
        // Asks the shared manager to show the ad for the first placement id only.
        net.vallara.ads.adadapter.InmobiInterstitialAdapter.InmobiInterstitialManager.getInstance().requestShow(this.adInfo.getPlacementIds()[0], this);
    }

    @Override
    protected void onRelease() {
        // Manager-side state is released before the base cleanup runs.
        net.vallara.ads.adadapter.InmobiInterstitialAdapter.InmobiInterstitialManager.getInstance().releaseAd(this.adInfo.getPlacementIds()[0], this);
        super.onRelease();
    }

    @Override
    public void onAdEvent(AdError error) {
        // Errors, displays, clicks and closes are forwarded to listeners; timeouts are ignored.
        this.notifyError(error);
    }

    @Override
    public void onDisplay() {
        this.notifyDisplayed();
    }

    @Override
    public void onClick() {
        this.notifyClicked();
    }

    @Override
    public void onClose() {
        this.notifyClosed();
    }

    @Override
    public void onTimeout() {
    }
}
