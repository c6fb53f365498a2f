package net.vallara.ads.c;

import net.vallara.ads.base.AcbRewardedVideoAd;
import net.vallara.ads.placement.Placement;
import net.vallara.ads.placement.PlacementLoader;

/** A load of rewarded videos for one placement: a(count, listener) starts it, c() cancels it. */
public class a_2 extends PlacementLoader<AcbRewardedVideoAd, a_2> {

    public interface a_3 extends PlacementLoader.Listener<a_2, AcbRewardedVideoAd> {
    }

    a_2(Placement placement) {
        super(placement);
    }
}
