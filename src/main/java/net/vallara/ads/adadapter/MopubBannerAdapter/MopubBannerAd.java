/*
 * Wraps a MoPubView that has already loaded as an express ad whose view is the MoPubView itself.
 * The constructor replaces the view's banner listener with one that only forwards clicks to the
 * framework. Release detaches the listener and destroys the view on the shared handler.
 */
package net.vallara.ads.adadapter.MopubBannerAdapter;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbExpressAd;
import net.vallara.ads.common.utils.HandlerProvider;

public class MopubBannerAd extends AcbExpressAd {
    private MoPubView mopubView;

    public MopubBannerAd(AdInfo acb, MoPubView mopubView) {
        super(acb);
        this.mopubView = mopubView;
        // This replaces the listener MopubBannerAdapter set during loading, so after the handoff,
        // load events no longer reach the adapter.
        this.mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {

            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {

            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                notifyClicked();
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {

            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {

            }

        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Teardown is posted to the same shared handler the adapter uses to build and load views;
        // the null check makes a repeated release do nothing.
        HandlerProvider.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mopubView != null) {
                    mopubView.setBannerAdListener(null);
                    mopubView.destroy();
                    mopubView = null;
                }
            }
        });
    }

    @Override
    public View getAdView(Context context) {
        // The context argument is ignored, and the result is null once posted teardown has run.
        return mopubView;
    }
}
