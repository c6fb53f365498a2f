package net.vallara.ads.expressad;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.placement.Placement;

/** The express (banner and native) placements: a(...) switches them off, b(...) on. */
public class AcbExpressAdManager {

    private static final AcbExpressAdManager INSTANCE = new AcbExpressAdManager();

    public static AcbExpressAdManager b() {
        return INSTANCE;
    }

    public void a(String[] placements) {
        for (String name : placements) {
            a(name);
        }
    }

    public void b(String[] placements) {
        for (String name : placements) {
            b(name);
        }
    }

    public void a(String placement) {
        Placement.get(placement, AcbAd.class).setEnabled(false);
    }

    public void b(String placement) {
        Placement.get(placement, AcbAd.class).setEnabled(true);
    }

    /** Preloads: fills the placement's pool up to count ads. */
    public static void a(int count, String placement) {
        Placement.get(placement, AcbAd.class).preload(count);
    }
}
