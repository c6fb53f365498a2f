/*
 * Shows a reward video through the AdManager singleton on a plain activity and records each
 * listener call as a string. After the looper runs, closeShownAd closes the ad screen. The list's
 * text must then be exactly displayed followed by finished true, so any loaded or clicked call, or
 * a different order, fails. The test then runs the looper past the load timeout to check that no
 * further activity is started.
 */
package com.nortara.tarotcard.ads;

import static com.nortara.tarotcard.TestSupport.idle;
import static com.nortara.tarotcard.ads.AdsTest.closeShownAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reward video through AdManager. Its own class (so its own process): AdManager holds the ad it preloads. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    @Test
    public void rewardVideoReportsDisplayAndRewardOnClose() {
        final List<String> events = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Events are added in call order, and comparing the list's toString checks both order and
        // absence in one assertion.
        AdManager.getInstance().show(activity, new AdManager.AdListener2() {
            @Override
            public void onDisplayed() {
                events.add("displayed");
            }

            @Override
            public void onFinished(boolean rewarded) {
                events.add("finished " + rewarded);
            }

            @Override
            public void onClicked() {
                events.add("clicked");
            }

            @Override
            public void onLoaded(boolean success) {
                events.add("loaded " + success);
            }
        });
        idle();
        closeShownAd();
        assertEquals("[displayed, finished true]", events.toString());
        // the load answered, so its 8 s timeout opens no fallback video afterwards
        idle(9000);
        // A null means nothing was started during the 9 s of looper time.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
