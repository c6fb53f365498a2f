/*
 * Robolectric tests of the lucky spin. Starting it from a host opens LuckySpinActivity, where back
 * finishes the screen, and a tap on the spin button ends with one of three feedback panels
 * showing. Two tests drive RatingStore.nextResult directly, after first setting every category in
 * KEYS so that the expected values do not depend on earlier state: one draw raises only the won
 * category by one, and ratings already at five stay there.
 */
package com.melrovik.luckyspin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nortara.tarotcard.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The lucky spin: its screen, and the star a spin wins.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckySpinTest {

    /**
     * The tests take KEYS to follow LotteryResult's declaration order, since result.ordinal()
     * picks the won entry.
     */
    private static final String[] KEYS = {"Career", "Health", "Money", "Love"};

    @Test
    public void startOpensTheSpinScreen() {
        Activity horoscope = Robolectric.buildActivity(Activity.class).setup().get();
        // Only records the intent on the host's shadow; the spin screen is then built separately
        // from that intent.
        LuckySpin.start(horoscope, "Cetus");
        Intent intent = shadowOf(horoscope).getNextStartedActivity();
        assertEquals(LuckySpinActivity.class.getName(), intent.getComponent().getClassName());
        LuckySpinActivity activity = Robolectric.buildActivity(LuckySpinActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(R.id.spin_drive_click_anim));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSpinEndsWithItsResult() {
        LuckySpinActivity activity = Robolectric.buildActivity(LuckySpinActivity.class).setup().get();
        View button = activity.findViewById(R.id.spin_drive_click_anim);
        long now = SystemClock.uptimeMillis();
        // A down at (1,1) and an up 50 ms later make a tap, and the button's touch handling needs
        // both events.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Polls, bounded by 100, until one of the three result panels is visible; which one shows
        // depends on the draw.
        TestSupport.until(100, () -> activity.findViewById(R.id.feedback_container).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.feedback_goodluck_container).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.feedback_full_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSpinRaisesOnlyTheWonCategory() {
        for (String key : KEYS) {
            LuckySpin.setRating(key, 2);
        }
        // With all four at 2, a draw of ordinal 1 must leave Health at 3 and the other three at 2.
        LotteryResult result = RatingStore.getInstance().nextResult();
        int index = result.ordinal();
        for (int k = 0; k < KEYS.length; k++) {
            // The -1 default marks a missing rating, so a category that was never set fails here.
            assertEquals(k == index ? 3 : 2, LuckySpin.getRating(KEYS[k], -1));
        }
    }

    @Test
    public void ratingsStopAtFive() {
        for (String key : KEYS) {
            LuckySpin.setRating(key, 5);
        }
        // Twenty draws from all-five ratings must leave every rating at 5, and isAllFull must then
        // report true.
        for (int n = 0; n < 20; n++) {
            RatingStore.getInstance().nextResult();
        }
        for (String key : KEYS) {
            assertEquals(5, LuckySpin.getRating(key, -1));
        }
        assertTrue(RatingStore.getInstance().isAllFull());
    }
}
