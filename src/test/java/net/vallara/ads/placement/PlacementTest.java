package net.vallara.ads.placement;

import static com.nortara.tarotcard.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbInterstitialAd;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.interstitialad.a_2;
import net.vallara.ads.interstitialad.b_2;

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
        b_2.a().a(new String[] {"Cetus"});
        final List<AcbInterstitialAd> ads = new ArrayList<>();
        final AcbError[] error = {null};
        b_2.a("Cetus").a(1, new a_2.a_3() {
            @Override
            public void a(a_2 loader, List<AcbInterstitialAd> received) {
                ads.addAll(received);
            }

            @Override
            public void a(a_2 loader, AcbError err) {
                error[0] = err;
            }
        });
        idle();
        assertTrue(ads.isEmpty());
        assertEquals(21, error[0].a());
        assertTrue(b_2.a("Cetus", 1).isEmpty());
    }

    @Test
    public void preloadedAdIsFetchedOnce() {
        b_2.a().b(new String[] {"Cetus"});
        b_2.a(1, "Cetus");
        idle();
        List<AcbInterstitialAd> first = b_2.a("Cetus", 1);
        assertEquals(1, first.size());
        assertTrue(!first.get(0).a());
        assertTrue(b_2.a("Cetus", 1).isEmpty());
    }
}
