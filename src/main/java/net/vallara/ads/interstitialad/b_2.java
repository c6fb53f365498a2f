package net.vallara.ads.interstitialad;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.j;
import net.vallara.ads.placement.Placement;

/** The interstitial placements: a(names) switches them off, b(names) on. */
public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    public void a(String[] placements) {
        for (String name : placements) {
            Placement.get(name, j.class).setEnabled(false);
        }
    }

    public void b(String[] placements) {
        for (String name : placements) {
            Placement.get(name, j.class).setEnabled(true);
        }
    }

    public static a_2 a(String placement) {
        return new a_2(Placement.get(placement, j.class));
    }

    /** Preloads: fills the placement's pool up to count ads. */
    public static void a(int count, String placement) {
        Placement.get(placement, j.class).preload(count);
    }

    /** Takes up to count preloaded ads. */
    public static List<j> a(String placement, int count) {
        List<j> ads = new ArrayList<>();
        for (AcbAd ad : Placement.get(placement, j.class).fetch(count)) {
            ads.add((j) ad);
        }
        return ads;
    }
}
