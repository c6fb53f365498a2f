package com.nortara.tarotcard.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.gemstone.GemstoneManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The card collection: a draw on CollectCardActivity adds the server's card, and the free-draw and
 * new-card rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectCardTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(18080);
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            runFor(50);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void tapFreeCard(ViewGroup group) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View card = group.getChildAt(i);
            float x = card.getLeft() + card.getTranslationX() + card.getWidth() / 2f;
            float y = card.getTop() + card.getTranslationY() + card.getHeight() / 2f;
            if (card.getVisibility() == View.VISIBLE && !card.isSelected()
                    && x > 0 && x < group.getWidth() && y > 0 && y < group.getHeight()) {
                long now = SystemClock.uptimeMillis();
                group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                group.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
    }

    @Test
    public void theFirstDrawUnlocksTheCollectionAndAddsTheDrawnCard() throws Exception {
        Intent intent = new Intent().setClassName("com.nortara.tarotcard", CollectCardActivity.class.getName());
        intent.putExtra("first", true);
        CollectCardActivity activity = Robolectric.buildActivity(CollectCardActivity.class, intent).setup().get();
        assertTrue(CollectManager.isCollectUnlocked());
        assertEquals(GemstoneManager.getAmount(13), GemstoneManager.getGemstoneCount());

        runFor(6000);
        tapFreeCard(activity.findViewById(R.id.ck));
        waitFor(() -> CollectManager.getDrawCount() == 1);
        runFor(5000);

        int owned = CollectManager.getCollectStates().indexOf(true);
        assertTrue(owned >= 0);
        assertEquals(owned, CollectManager.getCollectStates().lastIndexOf(true));
        assertEquals(2, CollectManager.getFreeDrawCount());
        TextView button = activity.findViewById(R.id.fr);
        assertEquals(activity.getString(R.string.ai), button.getText().toString());
        button.performClick();
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(owned, done.getIntExtra("card_id", -1));
    }

    @Test
    public void aCardCountsAsNewOnceAndFreeDrawsComeBackNextDay() {
        assertTrue(CollectManager.collectCard(5));
        assertFalse(CollectManager.collectCard(5));
        assertEquals(2, CollectManager.getDrawCount());

        CollectManager.consumeFreeDraw();
        CollectManager.consumeFreeDraw();
        assertEquals(1, CollectManager.getFreeDrawCount());
        com.ihs.commons.f.i.a().c("collect_card_last_draw_time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertEquals(3, CollectManager.getFreeDrawCount());
    }
}
