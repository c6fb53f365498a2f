/*
 * Holds at most one preloaded interstitial for the Dragon placement and shows it when asked,
 * mirroring AnalyticsManager, which uses Cetus. loadInterstitial stores the first loaded ad in
 * pendingAd using one loader at a time. showAd hands that ad out, empties the field and triggers
 * the next load. adShowing, once set by a show, rejects non-necessary shows until resetShowing.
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

public class EventTracker {

    protected final String tag = getClass().getSimpleName();
    private static volatile EventTracker instance = null;

    /**
     * Stays set from the start of a load until the loader's error callback clears it; any
     * loadInterstitial call in between returns early without starting a second load.
     */
    private AcbInterstitialAdLoader interstitialAd;
    private AcbInterstitialAd pendingAd;

    private boolean adShowing = false;

    public interface Callback {
        void onFinished();
    }

    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null)
                    instance = new EventTracker();
            }
        }
        return instance;
    }

    public void loadInterstitial(final Callback callback) {
        // If the held ad's a() is false, the ad is kept, the callback runs immediately and nothing
        // loads.
        if( pendingAd != null && !pendingAd.a()) {
            if(callback != null) {
                callback.onFinished();
            }

            return;
        }

        // Here the callback is dropped: only the branch above and the error callback below run it.
        if (interstitialAd != null)
            return;

        interstitialAd = net.vallara.ads.interstitialad.AcbInterstitialAdManager.a("Dragon");
        interstitialAd.a(1, new AcbInterstitialAdLoader.Listener() {
            @Override
            public void a(AcbInterstitialAdLoader interstitialAd, List<AcbInterstitialAd> list) {
                if (list.size() > 0) {
                    // Before the held ad is replaced, its callback is set to null and O_ is called
                    // on it.
                    if (pendingAd != null) {
                        pendingAd.a((AcbInterstitialAd.a_2) null);
                        pendingAd.O_();
                    }

                    pendingAd = list.get(0);

                    e.b(tag,"interstitial ads loaded.");
                } else
                    e.b(tag,"interstitial ads load failed.");
            }

            @Override
            public void a(AcbInterstitialAdLoader interstitialAd, AcbError aeError) {
                // Calls c() on the loader and clears the field, so a later loadInterstitial starts
                // over.
                EventTracker.this.interstitialAd.c();
                EventTracker.this.interstitialAd = null;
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

        // Non-necessary shows give way to adShowing; necessary ones also pass position to the
        // should-display event.
        if (!necessary && isAdShowing())
            return false;

        if (necessary) {
            AppConfig.logInterstitialShouldDisplay();
            com.ihs.app.a.a_2.a("interstitial_should_display", "position", position);
        }

        if (pendingAd != null) {
            final AcbInterstitialAd ad = pendingAd;
            // Emptying pendingAd first lets loadInterstitial below get past its first check.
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
                    if (ad != null) {
                        ad.a((AcbInterstitialAd.a_2) null);
                        ad.O_();
                    }
                    if (onClosed != null)
                        onClosed.run();
                }
            });
            // Shows under the Dragon name, then marks adShowing and asks for a replacement ad.
            ad.b("Dragon");
            setAdShowing(true);
            loadInterstitial(null);
            return true;
        } else {
            // With nothing pending, the call returns false but still starts a load for next time.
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
