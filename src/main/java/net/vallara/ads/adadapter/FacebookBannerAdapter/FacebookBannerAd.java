/*
 * Wraps a loaded Facebook banner AdView as an express ad whose view is the banner itself. The
 * constructor installs a listener that forwards clicks and logged impressions to the base class.
 * isExpired also treats a banner that the SDK has invalidated as expired. Release destroys the
 * banner on the shared handler.
 */
package net.vallara.ads.adadapter.FacebookBannerAdapter;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import net.vallara.ads.base.AcbExpressAd;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.HandlerProvider;

public class FacebookBannerAd extends AcbExpressAd{

    private AdView adView;
    public FacebookBannerAd(AdInfo adInfo, AdView adView) {
        super(adInfo);
        this.adView = adView;
        // This replaces the listener set while loading, so once this ad owns the view, load
        // callbacks no longer reach the adapter; load and error events are ignored here.
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                notifyClicked();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                notifyImpression();
            }

        });
    }
    @Override
    protected void onRelease() {
        super.onRelease();
        // Destruction is posted to the shared handler, the one the adapter loads on; the null
        // check makes a second release do nothing.
        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                    adView.setAdListener(null);
                    adView = null;
                }
            }
        });
    }

    @Override
    public View getAdView(Context context) {
        // Returns null once release has run on the handler.
        return adView;
    }

    @Override
    public boolean isExpired() {
        AcbLog.debug("AcbFacebookBannerAd", "ad is invalidated " + (adView != null && adView.isAdInvalidated()));
        // With no view left, for example after release, only the base expiry applies.
        return adView != null ? adView.isAdInvalidated() || super.isExpired() : super.isExpired();
    }

}
