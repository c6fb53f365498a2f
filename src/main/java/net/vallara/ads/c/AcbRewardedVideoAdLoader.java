package net.vallara.ads.c;

import net.vallara.ads.base.AcbRewardedVideoAd;
import net.vallara.ads.placement.Placement;
import net.vallara.ads.placement.PlacementLoader;

/** A load of rewarded videos for one placement: a(count, listener) starts it, c() cancels it. */
public class AcbRewardedVideoAdLoader extends PlacementLoader<AcbRewardedVideoAd, AcbRewardedVideoAdLoader> {

    public interface Listener extends PlacementLoader.Listener<AcbRewardedVideoAdLoader, AcbRewardedVideoAd> {
    }

    AcbRewardedVideoAdLoader(Placement placement) {
        super(placement);
    }
}
