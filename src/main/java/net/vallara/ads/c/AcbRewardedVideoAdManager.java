package net.vallara.ads.c;

import net.vallara.ads.base.AcbRewardedVideoAd;
import net.vallara.ads.placement.Placement;

/** The rewarded video placements: a(names) switches them on. */
public class AcbRewardedVideoAdManager {

    private static final AcbRewardedVideoAdManager INSTANCE = new AcbRewardedVideoAdManager();

    public static AcbRewardedVideoAdManager a() {
        return INSTANCE;
    }

    public void a(String[] placements) {
        for (String name : placements) {
            Placement.get(name, AcbRewardedVideoAd.class).setEnabled(true);
        }
    }

    public static AcbRewardedVideoAdLoader a(String placement) {
        return new AcbRewardedVideoAdLoader(Placement.get(placement, AcbRewardedVideoAd.class));
    }

    /** Preloads: fills the placement's pool up to count ads. */
    public static void a(int count, String placement) {
        Placement.get(placement, AcbRewardedVideoAd.class).preload(count);
    }

    /** The number of ready ads the placement holds. */
    public static int c(String placement) {
        return Placement.get(placement, AcbRewardedVideoAd.class).getCachedCount();
    }
}
