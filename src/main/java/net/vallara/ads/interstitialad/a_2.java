package net.vallara.ads.interstitialad;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.placement.Placement;
import net.vallara.ads.placement.PlacementLoader;

/** A load of interstitials for one placement: a(count, listener) starts it, c() cancels it. */
public class a_2 extends PlacementLoader<AcbInterstitialAd, a_2> {

    public interface a_3 extends PlacementLoader.Listener<a_2, AcbInterstitialAd> {
    }

    a_2(Placement placement) {
        super(placement);
    }
}
