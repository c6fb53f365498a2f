/*
 * Robolectric tests of the interstitial ad manager for the placement Cetus. TestSupport.idle runs
 * the main looper between steps, so loader answers and pool changes are visible before they are
 * checked.
 */
package net.vallara.ads.placement;

import static com.nortara.tarotcard.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.interstitialad.AcbInterstitialAdLoader;
import net.vallara.ads.interstitialad.AcbInterstitialAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Placement rules: a switched-off placement loads nothing; a preload fills the pool once. */
@RunWith(RobolectricTestRunner.class)
public class PlacementTest {

    @Test
    public void disabledPlacementFinishesWithoutAds() {
        // the app's start (its config notices) switches the placements first
        idle();
        AcbInterstitialAdManager.a().a(new String[] {"Cetus"});
        final List<AcbInterstitialAd> ads = new ArrayList<>();
        final AcbError[] error = {null};
        AcbInterstitialAdManager.a("Cetus").a(1, new AcbInterstitialAdLoader.Listener() {
            @Override
            public void a(AcbInterstitialAdLoader loader, List<AcbInterstitialAd> received) {
                ads.addAll(received);
            }

            @Override
            public void a(AcbInterstitialAdLoader loader, AcbError err) {
                error[0] = err;
            }
        });
        // The loader answers on the main looper, so nothing is received until the looper is
        // drained.
        idle();
        assertTrue(ads.isEmpty());
        assertEquals(21, error[0].a());
        // No ad is left in the pool for Cetus afterwards.
        assertTrue(AcbInterstitialAdManager.a("Cetus", 1).isEmpty());
    }

    @Test
    public void preloadedAdIsFetchedOnce() {
        AcbInterstitialAdManager.a().b(new String[] {"Cetus"});
        AcbInterstitialAdManager.a(1, "Cetus");
        // The preload fills the pool only once the main looper has run.
        idle();
        List<AcbInterstitialAd> first = AcbInterstitialAdManager.a("Cetus", 1);
        assertEquals(1, first.size());
        assertTrue(!first.get(0).a());
        // The first fetch takes the one preloaded ad out of the pool. A second fetch therefore
        // finds it empty, with no further load having refilled it.
        assertTrue(AcbInterstitialAdManager.a("Cetus", 1).isEmpty());
    }
}
