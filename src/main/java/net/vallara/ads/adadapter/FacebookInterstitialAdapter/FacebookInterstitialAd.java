/*
 * Wraps an already created Facebook InterstitialAd as an AcbInterstitialAd, so the program can
 * show it and learn what the user does with it. The constructor attaches the listener field to the
 * SDK ad, and that listener forwards display, dismissal, click and impression callbacks to the
 * base class notify methods. Expiry combines the SDK's invalidation flag with the base class rule.
 */
package net.vallara.ads.adadapter.FacebookInterstitialAdapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.common.utils.AcbLog;

public class FacebookInterstitialAd extends AcbInterstitialAd
{
    /**
     * SDK ad that this wrapper works on once constructed; the adapter that loaded it drops its own
     * reference when it hands the ad over.
     */
    private InterstitialAd interstitialAd;

    public FacebookInterstitialAd(AdInfo adInfo, InterstitialAd interstitialInstance)
    {
        super(adInfo);
        this.interstitialAd = interstitialInstance;
        // The listener field is already set at this point, because field initializers run after
        // super(adInfo) and before the constructor body; from here on, SDK events for this ad
        // reach this object.
        interstitialAd.setAdListener(listener);
    }

    @Override
    public void onShow()
    {
        AcbLog.info("AcbFBInterstitialAd", "show(), interstitialAd = " + interstitialAd);

        if (interstitialAd == null)
            return;
        AcbLog.info("AcbFBInterstitialAd", "showAd(), interstitialAd.isLoaded() = " + interstitialAd.isAdLoaded());

        try
        {
            // An ad that is not loaded is skipped silently: nothing is shown and no failure is
            // notified.
            if (interstitialAd.isAdLoaded())
            {
                interstitialAd.show();
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
            // Any throwable from the SDK show call becomes a show failure with error code 9
            // instead of reaching the caller.
            notifyShowFailed(AcbError.create(9));
        }
    }

    @Override
    public boolean isExpired()
    {
        AcbLog.debug("AcbFBInterstitialAd", "ad is invalidated " + interstitialAd.isAdInvalidated());

        if (interstitialAd != null)
        {
            // The ad counts as expired as soon as either the SDK reports it invalidated or the
            // base class considers it expired.
            return interstitialAd.isAdInvalidated() || super.isExpired();
        }
        else
        {
            return super.isExpired();
        }
    }

    /**
     * Forwards only user-facing events. Load success and load errors are handled by the adapter's
     * listener, which was attached earlier during loading.
     */
    private InterstitialAdListener listener = new InterstitialAdListener()
    {

        @Override
        public void onInterstitialDisplayed(Ad ad)
        {
            // Interstitial displayed callback
            AcbLog.info("AcbFBInterstitialAd", "onInterstitialDisplayed(), Ad display");
            notifyDisplayed();
        }

        @Override
        public void onInterstitialDismissed(Ad ad)
        {
            // Interstitial dismissed callback
            AcbLog.info("AcbFBInterstitialAd", "onInterstitialDismissed(), user closed the Ad");
            notifyClosed();
        }

        @Override
        public void onError(Ad ad, AdError adError)
        {
        }

        @Override
        public void onAdLoaded(Ad ad)
        {
        }

        @Override
        public void onAdClicked(Ad ad)
        {
            AcbLog.info("AcbFBInterstitialAd", "onAdClicked(), user click the Ad");
            notifyClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad)
        {
            // Ad impression logged callback
            notifyImpression();
        }
    };

}
