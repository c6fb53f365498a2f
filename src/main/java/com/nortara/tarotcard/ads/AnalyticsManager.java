/*
 * Keeps at most one preloaded interstitial for the Cetus placement and shows it on demand.
 * loadInterstitial fills pendingAd through a single loader. showAd takes pendingAd, clears the
 * field and starts the next load, while adShowing blocks non-necessary shows until resetShowing
 * clears it. When ads are removed, showAd does nothing and returns false.
 */
package com.nortara.tarotcard.ads;

import com.nortara.tarotcard.feedback.AppConfig;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.util.AppUtils;
import com.ihs.commons.f.e;

import java.util.List;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.interstitialad.AcbInterstitialAdLoader;
import net.vallara.ads.interstitialad.AcbInterstitialAdManager;

public class AnalyticsManager {

    protected final String tag = getClass().getSimpleName();
    private static volatile AnalyticsManager instance = null;

    /**
     * Non-null from the start of a load until the loader's error callback clears it; while set,
     * loadInterstitial returns at once.
     */
    private AcbInterstitialAdLoader interstitialAd;
    private AcbInterstitialAd pendingAd;

    private boolean adShowing = false;

    public interface Callback {
        void onFinished();
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null)
                    instance = new AnalyticsManager();
            }
        }
        return instance;
    }

    public void loadInterstitial(final AnalyticsManager.Callback callback) {
        // A pending ad for which a() is false counts as usable: the callback runs now and no load
        // starts.
        if( pendingAd != null && !pendingAd.a()) {
            if(callback != null) {
                callback.onFinished();
            }

            return;
        }

        // A loader already exists, so this returns without running the callback. The callback runs
        // only from the early return above or from the loader's error callback.
        if (interstitialAd != null)
            return;

        interstitialAd = AcbInterstitialAdManager.a("Cetus");
        interstitialAd.a(1, new AcbInterstitialAdLoader.Listener() {
            @Override
            public void a(AcbInterstitialAdLoader interstitialAd, List<AcbInterstitialAd> list) {
                if (list.size() > 0) {
                    // Before a newer ad replaces the held one, the old one has its callback set to
                    // null and O_ called on it.
                    if (pendingAd != null) {
                        pendingAd.a((AcbInterstitialAd.a_2) null);
                        pendingAd.O_();
                    }

                    pendingAd = list.get(0);

                    e.b(tag,"interstitial cetus ads loaded.");
                } else
                    e.b(tag,"interstitial cetus ads load failed.");
            }

            @Override
            public void a(AcbInterstitialAdLoader interstitialAd, AcbError aeError) {
                // Clearing the field lets the next loadInterstitial build a fresh loader.
                AnalyticsManager.this.interstitialAd.c();
                AnalyticsManager.this.interstitialAd = null;
                if(callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    public void resetShowing() {
        setAdShowing(false);
    }

    public boolean showAd(final boolean necessary, final String position) {

        return showAd(necessary, position, null);
    }

    public boolean showAd(final boolean necessary, final String position, final Runnable onClosed) {
        if (GemstoneManager.isAdsRemoved())
            return false;

        // Example: after an ad was shown and resetShowing was not called, showAd(false, pos)
        // returns false at once, while showAd(true, pos) goes on.
        if (!necessary && isAdShowing())
            return false;

        if (necessary) {
            AppConfig.logInterstitialShouldDisplay();
            com.ihs.app.a.a_2.a("interstitial_should_display", "position", position);
        }

        if (pendingAd != null) {
            final AcbInterstitialAd ad = pendingAd;
            // The field is cleared before loadInterstitial runs below, so that call passes its
            // first check and can start loading the next ad.
            pendingAd = null;
            ad.a(new AcbInterstitialAd.a_2() {
                @Override
                public void a() {
                    AppUtils.logAdDisplay();
                    if (necessary)
                        com.ihs.app.a.a_2.a("interstitial_display_necessary", "position", position);
                    else
                        com.ihs.app.a.a_2.a("interstitial_display_additional", "position", position);
                }

                @Override
                public void a(AcbError error) {
                    // A display that fails ends the ad as a close would, so callers waiting on
                    // onClosed go on.
                    c();
                }

                @Override
                public void b() {
                    com.ihs.app.a.a_2.a("interstitial_click", "position", position);
                }

                @Override
                public void c() {
                    // Clears the ad's callback and calls O_ before onClosed; this path also runs
                    // when display fails.
                    if (ad != null) {
                        ad.a((AcbInterstitialAd.a_2) null);
                        ad.O_();
                    }
                    if (onClosed != null)
                        onClosed.run();
                }
            });
            ad.b("Cetus");
            setAdShowing(true);
            loadInterstitial(null);
            return true;
        } else {
            // No ad is ready, so a load is started for a later call and the caller gets false.
            loadInterstitial(null);
            return false;
        }
    }

    private boolean isAdShowing() {
        return adShowing;
    }

    private void  setAdShowing(boolean showing) {
        adShowing = showing;
    }
}
