package com.nortara.tarotcard.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.gemstone.GemstoneManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView;
import net.vallara.ads.common.i.c;
import net.vallara.ads.expressad.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The reward video through AdManager. Its own class (so its own process): AdManager holds the ad it preloads. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Opens the full-screen placeholder ad the SDK started and presses its Close control. */
    private static void closeShownAd() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no ad screen started", next);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(adActivity(next), next).setup();
        idle();
        findButton(controller.get().getWindow().getDecorView(), "Close").performClick();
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
    public void rewardVideoReportsDisplayAndRewardOnClose() {
        final List<String> events = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
    }
}
