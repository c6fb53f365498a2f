package com.nortara.tarotcard.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.api.SpreadDetailQuery;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.spread.loader.SpreadRepository;
import com.nortara.tarotcard.spread.model.Spread;
import com.nortara.tarotcard.spread.model.SpreadCategory;
import com.nortara.tarotcard.spread.model.SpreadResult;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A spread reading: the spreads of spread/spread.json against the backend, and one spread laid
 * card by card on SpreadActivity, paid in gems, with its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SpreadReadingTest {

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

    /** Taps the centre of a free card lying inside the pack's bounds. */
    private static void tapFreeCard(ViewGroup pack) {
        for (int i = pack.getChildCount() - 1; i >= 0; i--) {
            View card = pack.getChildAt(i);
            float x = card.getLeft() + card.getTranslationX() + card.getWidth() / 2f;
            float y = card.getTop() + card.getTranslationY() + card.getHeight() / 2f;
            if (card.getVisibility() == View.VISIBLE && !card.isSelected()
                    && x > 0 && x < pack.getWidth() && y > 0 && y < pack.getHeight()) {
                long now = SystemClock.uptimeMillis();
                pack.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                pack.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
    }

    @Test
    public void everySpreadOfTheAssetGetsOneCardPerPlace() throws Exception {
        int spreads = 0;
        for (SpreadCategory category : SpreadRepository.loadSpreads().getCategories()) {
            for (Spread spread : category.getSpreads()) {
                AtomicReference<Object[]> result = new AtomicReference<>();
                new SpreadDetailQuery(spread.getType(), null, (ok, detail) -> result.set(new Object[]{ok, detail})).execute();
                waitFor(() -> result.get() != null);
                assertTrue(spread.getType(), (Boolean) result.get()[0]);
                assertEquals(spread.getTitle(), spread.getPlacements().size(), ((SpreadResult) result.get()[1]).getCards().size());
                spreads++;
            }
        }
        assertTrue(spreads >= 6);
    }

    @Test
    public void placedCardsShowTheReadingForItsPrice() throws Exception {
        GemstoneManager.claimReward(4);
        Spread spread = SpreadRepository.loadSpreads().getCategories().get(0).getSpreads().get(0);
        Intent intent = new Intent().setClassName("com.nortara.tarotcard", SpreadActivity.class.getName());
        intent.putExtra("spread_item", spread);
        SpreadActivity activity = Robolectric.buildActivity(SpreadActivity.class, intent).setup().get();
        waitFor(() -> GemstoneManager.getGemstoneCount() == 2000 - 210);
        runFor(2000);

        for (int i = 0; i < spread.getPlacements().size(); i++) {
            tapFreeCard(activity.findViewById(R.id.om));
            runFor(2500);
        }
        runFor(5000);
        View complete = activity.findViewById(R.id.o);
        assertEquals(View.VISIBLE, complete.getVisibility());
        complete.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SpreadDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getSerializableExtra("spread_detail"));

        SpreadDetailActivity detailActivity = Robolectric.buildActivity(SpreadDetailActivity.class, detail).setup().get();
        RecyclerView list = detailActivity.findViewById(R.id.qd);
        assertEquals(spread.getPlacements().size(), list.getAdapter().getItemCount());
    }
}
