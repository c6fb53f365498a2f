/*
 * Wraps a loaded banner for the vendor ad manager. It hands out the layout that
 * InmobiBannerManager stores for its first placement id, and passes display and close events on to
 * listeners; show failures, clicks and rewards go no further.
 */
package net.vallara.ads.adadapter.InmobiBannerAdapter;

import android.content.Context;
import android.view.View;

import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.base.AcbExpressAd;
import net.vallara.ads.common.i.AcbError;

public class InmobiBannerAd extends AcbExpressAd implements VendorAdManager.ManagedAd
{

    public InmobiBannerAd(final AdInfo adInfo) {
        super(adInfo);
    }

    @Override
    protected void onRelease() {
        InmobiBannerManager.getInstance().unregister(this.adInfo.getPlacementIds()[0], this);
        super.onRelease();
    }

    @Override
    public View getAdView(final Context context) {
        // requestShow is issued before the view is fetched, and getAdView returns null when no
        // layout is stored for the placement, for example after releaseAd removed it.
        InmobiBannerManager.getInstance().requestShow(this.adInfo.getPlacementIds()[0], this);
        return InmobiBannerManager.getInstance().getAdView(this.adInfo.getPlacementIds()[0]);
    }

    @Override
    public void onAdShowFailed(AcbError error) {
    }

    @Override
    public void onAdDisplayed() {
        this.notifyDisplayed();
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClosed() {
        this.notifyClosed();
    }

    @Override
    public void onAdRewarded() {
    }
}
