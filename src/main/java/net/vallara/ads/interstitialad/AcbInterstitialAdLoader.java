package net.vallara.ads.interstitialad;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.placement.Placement;
import net.vallara.ads.placement.PlacementLoader;

/** A load of interstitials for one placement: a(count, listener) starts it, c() cancels it. */
public class AcbInterstitialAdLoader extends PlacementLoader<AcbInterstitialAd, AcbInterstitialAdLoader> {

    public interface Listener extends PlacementLoader.Listener<AcbInterstitialAdLoader, AcbInterstitialAd> {
    }

    AcbInterstitialAdLoader(Placement placement) {
        super(placement);
    }
}
