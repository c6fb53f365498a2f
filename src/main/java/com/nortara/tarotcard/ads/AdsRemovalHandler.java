/*
 * Sets up the ads library and tells its interstitial, express and rewarded-video managers which
 * placements to act on, based on the ads-removal and collect states.
 */
package com.nortara.tarotcard.ads;

import android.app.Application;

import com.nortara.tarotcard.collect.CollectManager;
import com.nortara.tarotcard.gemstone.GemstoneManager;

public class AdsRemovalHandler {

    public static final String[] INTERSTITIAL_PLACEMENTS = { "Dragon", "Cetus" };
    public static final String[] SNAKE_PLACEMENTS = { "Snake" };
    public static final String[] TIGER_PLACEMENTS = { "Tiger" };

    public static void init(Application application) {
        // initialize the ads SDK
        net.vallara.AcbAds.a().a(application);
        refreshPlacements();
    }

    /**
     * Reads the current state on each call, so calling it again after the ads-removal or collect
     * state changes takes the other branch for the affected placements.
     */
    public static void refreshPlacements() {
        if (GemstoneManager.isAdsRemoved()) {
            net.vallara.ads.interstitialad.AcbInterstitialAdManager.a().a(INTERSTITIAL_PLACEMENTS);
            net.vallara.ads.expressad.AcbExpressAdManager.b().a(SNAKE_PLACEMENTS);
        } else {
            net.vallara.ads.interstitialad.AcbInterstitialAdManager.a().b(INTERSTITIAL_PLACEMENTS);
            net.vallara.ads.expressad.AcbExpressAdManager.b().b(SNAKE_PLACEMENTS);
        }

        // Schedule takes the b call only while collecting is enabled in config and not yet
        // complete; otherwise it takes the a call.
        if (CollectManager.isCollectEnabledInConfig() && !CollectManager.isCollectComplete()) {
            net.vallara.ads.expressad.AcbExpressAdManager.b().b("Schedule");
        } else {
            net.vallara.ads.expressad.AcbExpressAdManager.b().a("Schedule");
        }

        // The Tiger placement gets the same call regardless of either state.
        net.vallara.ads.c.AcbRewardedVideoAdManager.a().a(TIGER_PLACEMENTS);
    }
}
