/*
 * Covers today's reading from three sides: picking three cards on TodayTarotActivity, reopening a
 * stored reading, and the Today tab's HomeFragment, which must start the activity at index 1 to
 * pick and at index 2 to read. TodayTarotStore holds the shared state: save stores the reading
 * JSON and savePickTime stamps the pick. isTodayCompleted is false for a stored reading with no
 * pick time, or with a pick time two days old. storeReading writes a fixed three-card reading so
 * that shown text can be compared exactly.
 */
package com.nortara.tarotcard.today;

import static com.nortara.tarotcard.TestSupport.idle;
import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.today.data.TodayTarotStore;
import com.nortara.tarotcard.today.home.HomeFragment;
import com.nortara.tarotcard.today.home.ReadingResultFragment;
import com.nortara.tarotcard.today.model.TodayTarotItem;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Today's reading: three cards picked on TodayTarotActivity as MainActivity starts it, the reading
 * stored and shown, and the Today tab that leads there.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayTarotTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    /** Taps the centre of the last free card of the group, as a finger would. */
    private static void tapFreeCard(ViewGroup group) {
        // Walks from the last child down and stops at the first visible, unselected card. The hit
        // point adds translation to the layout position, so a card that has been moved is still
        // hit at its drawn centre.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View card = group.getChildAt(i);
            if (card.getVisibility() == View.VISIBLE && !card.isSelected()) {
                float x = card.getLeft() + card.getTranslationX() + card.getWidth() / 2f;
                float y = card.getTop() + card.getTranslationY() + card.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // Down and up at the same point, 50 ms apart, form a tap rather than a drag.
                group.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
    }

    /**
     * The index chooses the screen, with 1 to pick and 2 to read, the same values HomeFragment is
     * checked to send; is_show_shuffle is always true here.
     */
    private static TodayTarotActivity open(int index) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.nortara.tarotcard", TodayTarotActivity.class.getName());
        intent.putExtra("intent_key_start_fragment_index", index);
        Bundle args = new Bundle();
        args.putBoolean("is_show_shuffle", true);
        intent.putExtra("intent_key_start_fragment_bundle", args);
        return Robolectric.buildActivity(TodayTarotActivity.class, intent).setup().get();
    }

    private static void storeReading() throws Exception {
        // Direction 2 is shown as reversed: the stored-reading test expects the middle card to
        // read "Five of Cups (reversed)".
        TodayTarotStore.save("{\"items\":["
                + "{\"id\":3,\"direction\":1,\"title\":\"Love\",\"name\":\"The Empress\",\"interpretation\":\"Care grows.\"},"
                + "{\"id\":40,\"direction\":2,\"title\":\"Work\",\"name\":\"Five of Cups\",\"interpretation\":\"Let go.\"},"
                + "{\"id\":7,\"direction\":1,\"title\":\"Wellbeing\",\"name\":\"The Chariot\",\"interpretation\":\"Move on.\"}]}");
    }

    @Test
    public void threePickedCardsGiveTodaysReadingAndGems() throws Exception {
        TodayTarotActivity activity = open(1);
        // The picks wait until today's reading has been stored.
        until(50, TodayTarotStore::hasTodayReading);
        ViewGroup group = activity.findViewById(R.id.xo);
        // 9 s of idle passes before the first tap, and each pick then gets 2 s.
        idle(9000);
        for (int pick = 0; pick < 3; pick++) {
            tapFreeCard(group);
            idle(2000);
        }
        assertTrue(TodayTarotStore.isTodayCompleted());
        // The first completed pick pays the first reward.
        assertEquals(GemstoneManager.getAmount(0), GemstoneManager.getGemstoneCount());

        idle(3000);
        activity.findViewById(R.id.x8).performClick();
        idle(1000);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.hv);
        assertTrue(shown instanceof ReadingResultFragment);
        // The result screen must show the middle item of the stored reading, index 1 of 3.
        TodayTarotItem middle = TodayTarotStore.getTodayReading().getItems().get(1);
        TextView name = activity.findViewById(R.id.today_reading_name);
        assertTrue(name.getText().toString().contains(middle.getName()));
    }

    @Test
    public void storedReadingOpensAtIndexTwoWithTheMiddleCardSelected() throws Exception {
        storeReading();
        // With the pick stamped now, index 2 must open on the result for the middle card, with its
        // animation already done.
        TodayTarotStore.savePickTime(System.currentTimeMillis());
        TodayTarotActivity activity = open(2);
        idle(1000);
        assertEquals("Five of Cups (reversed)", ((TextView) activity.findViewById(R.id.today_reading_name)).getText().toString());
        assertEquals("Let go.", ((TextView) activity.findViewById(R.id.today_reading_interpretation)).getText().toString());
        assertTrue(((ReadingResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.hv)).isAnimationDone());
    }

    @Test
    public void todayTabPicksFirstAndReadsOncePicked() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        TextView draw = host.findViewById(R.id.today_home_draw);

        draw.performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(TodayTarotActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("intent_key_start_fragment_index", -1));
        assertTrue(pick.getBundleExtra("intent_key_start_fragment_bundle").getBoolean("is_show_shuffle"));

        storeReading();
        TodayTarotStore.savePickTime(System.currentTimeMillis());
        // Calls onActivityResult with request code 901 and result 17, with 17 repeated in
        // key_result_code and key_this_time_finish_drawing_card set to true; after this the draw
        // view must read today_read.
        Intent result = new Intent().putExtra("key_result_code", 17).putExtra("key_this_time_finish_drawing_card", true);
        home.onActivityResult(901, 17, result);
        assertEquals(host.getString(R.string.today_read), draw.getText().toString());

        draw.performClick();
        Intent read = shadowOf(host).getNextStartedActivityForResult().intent;
        // Once it reads today_read, the same view must start the activity at index 2.
        assertEquals(2, read.getIntExtra("intent_key_start_fragment_index", -1));
    }

    @Test
    public void aPickFromAnotherDayIsNotTodays() throws Exception {
        storeReading();
        assertTrue(TodayTarotStore.hasTodayReading());
        assertFalse(TodayTarotStore.isTodayCompleted());
        // Two days back in milliseconds is 2 * 24 * 3600 * 1000 = 172,800,000; the L on 1000 makes
        // the last multiplication long.
        TodayTarotStore.savePickTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertFalse(TodayTarotStore.isTodayCompleted());
    }
}
