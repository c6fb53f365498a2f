/*
 * Entry points for interstitial placements, each looked up by name through Placement.get with
 * AcbInterstitialAd as the kind. The instance methods switch listed placements off or on. The
 * static methods build a loader, fill a placement's pool, or take ads out of it. Placement.get
 * creates and remembers a placement the first time a name is seen, so any of these calls registers
 * an unknown name.
 */
package net.vallara.ads.interstitialad;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.placement.Placement;

/** The interstitial placements: a(names) switches them off, b(names) on. */
public class AcbInterstitialAdManager {

    private static final AcbInterstitialAdManager INSTANCE = new AcbInterstitialAdManager();

    public static AcbInterstitialAdManager a() {
        return INSTANCE;
    }

    public void a(String[] placements) {
        for (String name : placements) {
            Placement.get(name, AcbInterstitialAd.class).setEnabled(false);
        }
    }

    public void b(String[] placements) {
        for (String name : placements) {
            Placement.get(name, AcbInterstitialAd.class).setEnabled(true);
        }
    }

    /**
     * The loader does nothing until its a(count, listener) runs, and that posts the actual start
     * to the main looper.
     */
    public static AcbInterstitialAdLoader a(String placement) {
        return new AcbInterstitialAdLoader(Placement.get(placement, AcbInterstitialAd.class));
    }

    /** Preloads: fills the placement's pool up to count ads. */
    public static void a(int count, String placement) {
        Placement.get(placement, AcbInterstitialAd.class).preload(count);
    }

    /** Takes up to count preloaded ads. */
    public static List<AcbInterstitialAd> a(String placement, int count) {
        List<AcbInterstitialAd> ads = new ArrayList<>();
        // The cast assumes the placement was first created with AcbInterstitialAd as its kind,
        // because only ads of that kind pass the filter in Request before reaching the pool.
        for (AcbAd ad : Placement.get(placement, AcbInterstitialAd.class).fetch(count)) {
            ads.add((AcbInterstitialAd) ad);
        }
        return ads;
    }
}
