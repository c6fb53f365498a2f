package net.vallara.ads.adadapter.SmaatoInterstitialAdapter;

import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.InterstitialAdBase;
import net.vallara.ads.base.InterstitialSdkManager;
import net.vallara.ads.common.utils.ErrorInfo;

/**
 * Forwards manager callbacks to the InterstitialAdBase notifications.
 */
public class SmaatoInterstitialListener extends InterstitialAdBase implements InterstitialSdkManager.AdCallback {
    public SmaatoInterstitialListener(AdInfo adInfo) {
        super(adInfo);
    }

    @Override
    public void onShowFailed(ErrorInfo errorInfo) {
        notifyShowFailed(errorInfo);
    }

    @Override
    public void onDisplayed() {
        notifyDisplayed();
    }

    @Override
    public void onClosed() {
        notifyClosed();
    }

    @Override
    public void onClicked() {
        notifyAdClicked();
    }

    /**
     * Left empty: no reward notification is forwarded.
     */
    @Override
    public void onRewarded() {

    }

    @Override
    public void show() {
        // Shows through the shared placementKey, which ends up on whichever interstitial was
        // loaded last.
        SmaatoInterstitialManager.getInstance().show(SmaatoInterstitialManager.placementKey, this);
    }


    @Override
    protected void onRelease() {
        // Base release first, then the manager releases the shared interstitial.
        super.onRelease();
        SmaatoInterstitialManager.getInstance().release(SmaatoInterstitialManager.placementKey, this);
    }
}
