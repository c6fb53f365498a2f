/*
 * Wraps an already loaded PublisherInterstitialAd as an AcbInterstitialAd, so the base class's
 * show and release lifecycle drives it. onShow puts on a display-time listener that forwards the
 * SDK's open, impression, click and close events to the base class's notify methods. It then calls
 * AdapterInitializer.beforeShow and shows the ad. The interstitialAd field is shared by onShow,
 * the close callback and onRelease. The close callback and onRelease each check it for null before
 * detaching the listener and clearing it, so either can run after the other.
 */
package net.vallara.ads.adadapter.DfpInterstitialAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import net.vallara.ads.adadapter.AdapterInitializer;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.common.utils.AcbLog;

public class DfpInterstitialAd extends AcbInterstitialAd {
    private static final String TAG = "a";
    /**
     * Set by the constructor. It becomes null once the ad closes or this object is released.
     */
    private PublisherInterstitialAd interstitialAd;

    public DfpInterstitialAd(AdInfo adInfo, PublisherInterstitialAd interstitialAd) {
        super(adInfo);
        this.interstitialAd = interstitialAd;
    }

    @Override
    protected void onShow() {
        try {
            // Replaces the load listener; a click and leaving the app share one click report, so
            // one tap is reported once.
            this.interstitialAd.setAdListener(new AdListener() {
                // Starts false for every new listener, so the one-report limit applies to each
                // call of onShow separately.
                private boolean clickNotified;

                public void onAdClicked() {
                    super.onAdClicked();
                    if (!clickNotified) {
                        clickNotified = true;
                        DfpInterstitialAd.this.notifyClicked();
                    }
                    AcbLog.debug(DfpInterstitialAd.TAG, "Ad Clicked");
                }

                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (!clickNotified) {
                        clickNotified = true;
                        DfpInterstitialAd.this.notifyClicked();
                    }
                    AcbLog.debug(DfpInterstitialAd.TAG, "Ad Clicked onAdLeftApplication");
                }

                public void onAdOpened() {
                    super.onAdOpened();
                    AcbLog.debug(DfpInterstitialAd.TAG, "Ad Display");
                    DfpInterstitialAd.this.notifyDisplayed();
                }

                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                public void onAdImpression() {
                    DfpInterstitialAd.this.notifyImpression();
                }

                public void onAdClosed() {
                    super.onAdClosed();
                    DfpInterstitialAd.this.notifyClosed();
                    AcbLog.debug(DfpInterstitialAd.TAG, "Ad Closed");
                    // Detaching and dropping the reference here means a later onRelease finds null
                    // and runs only the base release.
                    if (DfpInterstitialAd.this.interstitialAd != null) {
                        DfpInterstitialAd.this.interstitialAd.setAdListener(null);
                        DfpInterstitialAd.this.interstitialAd = null;
                    }
                }
            });
            // The listener is already in place before show() is called, so events raised by
            // showing reach it.
            AdapterInitializer.beforeShow(getAdInfo());
            // Anything thrown while setting the listener or showing is caught and discarded below,
            // so onShow itself never throws.
            this.interstitialAd.show();
        } catch (Throwable th) {
        }
    }

    @Override
    protected void onRelease() {
        AcbLog.debug(TAG, "Ad doRelease");
        // Null when the ad has already closed, in which case only the base release below runs.
        if (this.interstitialAd != null) {
            this.interstitialAd.setAdListener(null);
            this.interstitialAd = null;
        }
        super.onRelease();
    }
}
