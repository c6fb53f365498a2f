package net.vallara.ads.interstitialad;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.placement.Placement;

/** The interstitial placements: a(names) switches them off, b(names) on. */
public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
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

    public static a_2 a(String placement) {
        return new a_2(Placement.get(placement, AcbInterstitialAd.class));
    }

    /** Preloads: fills the placement's pool up to count ads. */
    public static void a(int count, String placement) {
        Placement.get(placement, AcbInterstitialAd.class).preload(count);
    }

    /** Takes up to count preloaded ads. */
    public static List<AcbInterstitialAd> a(String placement, int count) {
        List<AcbInterstitialAd> ads = new ArrayList<>();
        for (AcbAd ad : Placement.get(placement, AcbInterstitialAd.class).fetch(count)) {
            ads.add((AcbInterstitialAd) ad);
        }
        return ads;
    }
}
