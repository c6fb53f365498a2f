/*
 * Wraps a loaded BannerView as an express ad. The constructor takes the banner and routes its a()
 * state callback to notifyClicked. getAdView returns that same banner, and onRelease calls d() on
 * it before the base release.
 */
package net.vallara.ads.adadapter.SmaatoBannerAdapter;

import android.content.Context;
import android.view.View;

import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;

import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbExpressAd;

public class SmaatoBannerView extends AcbExpressAd {
    private BannerView bannerAd;

    public SmaatoBannerView(AdInfo adInfo, BannerView bannerAd) {
        super(adInfo);
        this.bannerAd = bannerAd;
        // b() is left empty, so only a() produces a click notification.
        this.bannerAd.setBannerStateListener(new BannerStateListener() {
            @Override
            public void a(BaseView view) {
                notifyClicked();
            }

            @Override
            public void b(BaseView view) {

            }
        });
    }

    @Override
    protected void onRelease() {
        if (bannerAd != null) {
            bannerAd.d();
        }
        super.onRelease();
    }

    @Override
    public View getAdView(Context context) {
        return bannerAd;
    }
}
