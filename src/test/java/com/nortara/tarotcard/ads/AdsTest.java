/*
 * Exercises the app's ad calls: EventTracker and AnalyticsManager interstitials, and an
 * AcbExpressAdView filled in a given layout. A shown interstitial starts an activity.
 * closeShownAd, which RewardAdTest also uses, takes that intent from the application's queue and
 * builds the activity. It then finds the button reading "Close" by walking the view tree, clicks
 * it, and tears the activity down. Each load or show is followed by idle, so callbacks posted to
 * the main looper have run before the assertions.
 */
package com.nortara.tarotcard.ads;

import static com.nortara.tarotcard.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.gemstone.GemstoneManager;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.expressad.AcbExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's ad jobs through the ad framework and the SDK stand-ins' placeholder ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Opens the full-screen placeholder ad the SDK started and presses its Close control. */
    static void closeShownAd() {
        // A null here means the show started no screen, and the assertion below reports it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no ad screen started", next);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(adActivity(next), next).setup();
        idle();
        findButton(controller.get().getWindow().getDecorView(), "Close").performClick();
        // Clicking Close must finish the activity. The lifecycle is then ended and the looper run,
        // so callbacks posted during teardown, such as a close runnable, run before the caller
        // checks them.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> adActivity(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first in child order: the first Button whose text matches is returned, or null if none
     * does. contentEquals lets the text be any CharSequence.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void interstitialLoadsShowsAndRunsOnClosedThenCapsAdditionalShows() {
        EventTracker tracker = EventTracker.getInstance();
        // One-element arrays let the anonymous callbacks set a value the test can read, since they
        // can only capture effectively final locals.
        final boolean[] loaded = {false};
        tracker.loadInterstitial(new EventTracker.Callback() {
            @Override
            public void onFinished() {
                loaded[0] = true;
            }
        });
        idle();
        assertTrue(loaded[0]);

        final boolean[] closed = {false};
        // showAd returns true only when an ad is shown. The runnable is expected to run once the
        // ad is closed.
        assertTrue(tracker.showAd(true, "app_open", new Runnable() {
            @Override
            public void run() {
                closed[0] = true;
            }
        }));
        idle();
        closeShownAd();
        assertTrue(closed[0]);

        // the refill has loaded the next ad, but an additional show waits for the next session
        assertFalse(tracker.showAd(false, "article_back"));
        // Only after resetShowing does the same call succeed.
        tracker.resetShowing();
        assertTrue(tracker.showAd(false, "article_back"));
    }

    @Test
    public void removedAdsShowNoInterstitial() {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        // A null callback is passed, and the test only needs the looper run afterwards. After
        // removeAds, both managers return false for a show.
        manager.loadInterstitial(null);
        idle();
        GemstoneManager.removeAds();
        assertFalse(manager.showAd(true, "horo_result"));
        assertFalse(EventTracker.getInstance().showAd(true, "app_close"));
    }

    @Test
    public void expressViewShowsASnakeAdInTheGivenLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two layout holders carry the same five view ids: one for layout dg, set as the view's
        // custom layout, and one for df, passed with the name facebooknative.
        ContainerView.a_2 layout = new ContainerView.a_2(R.layout.df);
        layout.d(R.id.j6).b(R.id.o).a(R.id.ve).f(R.id.ua).c(R.id.dj);
        final AcbExpressAdView adView = new AcbExpressAdView(activity, "Snake", "Snake");
        adView.setCustomLayout(new ContainerView.a_2(R.layout.dg).d(R.id.j6).b(R.id.o).a(R.id.ve).f(R.id.ua).c(R.id.dj));
        adView.a("facebooknative", layout);
        // Holds "ready", or the AcbError from a failed prepare, so a failure shows the error in
        // the assertion's message.
        final Object[] result = {null};
        adView.a(new AcbExpressAdView.PrepareListener() {
            @Override
            public void a(AcbExpressAdView view, float price) {
                result[0] = "ready";
            }

            @Override
            public void a(AcbExpressAdView view, AcbError error) {
                result[0] = error;
            }
        });
        idle();
        assertEquals("ready", result[0]);
        // One child after the prepare, and none after the no-argument call.
        assertEquals(1, adView.getChildCount());
        adView.a();
        assertEquals(0, adView.getChildCount());
    }
}
