/*
 * Checks GemstoneManager's static balance logic. claimReward adds gems, tryUnlock and
 * getMissingGemstones compare the balance with a price, and openSpreadGemstone either answers its
 * callback at once or starts GemstoneActivity, which answers when it closes. The asserts expect
 * every test to begin with a zero balance, as the exact 100 after one reward and the final 0 show.
 */
package com.nortara.tarotcard.gemstone;

import static com.nortara.tarotcard.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nortara.tarotcard.R;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The gem balance: rewards, unlock prices, the lack screen a short balance opens, and the
 * ads-removed and subscriber rules.
 */
@RunWith(RobolectricTestRunner.class)
public class GemstoneManagerTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    @Test
    public void rewardsAddTheirAmountAndUnlocksSpendOnlyACoveredPrice() {
        // Reward 1 gives 100 gems, less than the 210 that tryUnlock(6) needs, so the unlock fails
        // and the balance is left unchanged.
        GemstoneManager.claimReward(1);
        assertEquals(100, GemstoneManager.getGemstoneCount());
        assertFalse(GemstoneManager.tryUnlock(6));
        assertEquals(100, GemstoneManager.getGemstoneCount());

        // Reward 4 adds 2000, making 2100; the unlock then spends exactly 210, leaving 1890.
        GemstoneManager.claimReward(4);
        assertTrue(GemstoneManager.tryUnlock(6));
        assertEquals(2100 - 210, GemstoneManager.getGemstoneCount());
    }

    @Test
    public void missingGemsCountVideosRoundedUp() {
        // At zero the shortfall of 210 needs two videos of 200, since 210 / 200 is rounded up.
        assertEquals(2, GemstoneManager.getMissingGemstones(6));
        GemstoneManager.claimReward(1);
        // 210 - 100 = 110 needs one video of 200.
        assertEquals(1, GemstoneManager.getMissingGemstones(6));
        // After reward 3 the price is covered, and the result may be zero or negative rather than
        // clamped, hence the <= 0 check.
        GemstoneManager.claimReward(3);
        assertTrue(GemstoneManager.getMissingGemstones(6) <= 0);
    }

    @Test
    public void aShortBalanceOpensTheLackScreenWhichAnswersOnClose() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Boolean> answer = new AtomicReference<>();
        // With an empty balance the callback is not called yet; instead the lack screen is started
        // with source 3.
        GemstoneManager.openSpreadGemstone(app, answer::set);
        assertNull(answer.get());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GemstoneActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("intent_key_start_source", -1));

        GemstoneActivity screen = Robolectric.buildActivity(GemstoneActivity.class, intent).setup().get();
        // Back closes the screen, and after the 2000 ms wait for its exit the callback has
        // received false.
        screen.onBackPressed();
        idle(2000);
        assertEquals(Boolean.FALSE, answer.get());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTapOnTheLackCardKeepsItAndCloseDismissesIt() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger answers = new AtomicInteger();
        GemstoneManager.openSpreadGemstone(app, result -> answers.incrementAndGet());
        GemstoneActivity screen = Robolectric.buildActivity(GemstoneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        int[] at = new int[2];
        // The down and up events are aimed one pixel inside the window position of view it, so
        // they land on that view; the screen stays open afterwards.
        screen.findViewById(R.id.it).getLocationInWindow(at);
        View window = screen.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        idle(2000);
        assertFalse(screen.isFinishing());

        // A second tap while the card slides away gives no second answer.
        screen.findViewById(R.id.dq).performClick();
        screen.findViewById(R.id.dq).performClick();
        idle(2000);
        // After the slide-out the screen finishes, and the callback has run once despite the two
        // taps on dq.
        assertTrue(screen.isFinishing());
        assertEquals(1, answers.get());
    }

    @Test
    public void aCoveredPriceAnswersAtOnceWithoutAScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Reward 4's 2000 gems cover the price, so the callback gets true during the call itself
        // and no activity is queued.
        GemstoneManager.claimReward(4);
        AtomicReference<Boolean> answer = new AtomicReference<>();
        GemstoneManager.openSpreadGemstone(app, answer::set);
        assertEquals(Boolean.TRUE, answer.get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void removingAdsAndTheSubscriberTopUp() {
        assertFalse(GemstoneManager.isAdsRemoved());
        GemstoneManager.removeAds();
        assertTrue(GemstoneManager.isAdsRemoved());
        // Only subscribers are raised to 9999.
        GemstoneManager.maxOutGemstones();
        // The balance stays 0 because no subscription is stored in this test.
        assertEquals(0, GemstoneManager.getGemstoneCount());
    }
}
