/*
 * Makes two checks on spreads. The first loads every category and spread from SpreadRepository and
 * runs a SpreadDetailQuery for each, requiring success and exactly one result card per placement.
 * The second opens SpreadActivity with the first spread, waits for its price to be taken, taps a
 * free card once per placement with real touch events, and swipes the pack once after the first
 * pick. It then follows the completion view to SpreadDetailActivity, whose list must hold one row
 * per placement.
 */
package com.nortara.tarotcard.spread;

import static com.nortara.tarotcard.TestSupport.idle;
import static com.nortara.tarotcard.TestSupport.tapFreeCard;
import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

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
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    @Test
    public void everySpreadOfTheAssetGetsOneCardPerPlace() throws Exception {
        int spreads = 0;
        for (SpreadCategory category : SpreadRepository.loadSpreads().getCategories()) {
            for (Spread spread : category.getSpreads()) {
                // The callback's ok flag and detail are handed back together in one array through
                // an AtomicReference, which the next line polls until it is set.
                AtomicReference<Object[]> result = new AtomicReference<>();
                new SpreadDetailQuery(spread.getType(), null, (ok, detail) -> result.set(new Object[]{ok, detail})).execute();
                until(50, () -> result.get() != null);
                assertTrue(spread.getType(), (Boolean) result.get()[0]);
                assertEquals(spread.getTitle(), spread.getPlacements().size(), ((SpreadResult) result.get()[1]).getCards().size());
                if (spread.getTitle().equals("Body, Mind, Spirit")) {
                    assertEquals("Body", ((SpreadResult) result.get()[1]).getCards().get(0).getTitle());
                }
                spreads++;
            }
        }
        // At least six spreads must exist, so an asset that loads empty cannot pass the loop
        // without checking anything.
        assertTrue(spreads >= 6);
    }

    @Test
    public void placedCardsShowTheReadingForItsPrice() throws Exception {
        GemstoneManager.claimReward(4);
        Spread spread = SpreadRepository.loadSpreads().getCategories().get(0).getSpreads().get(0);
        Intent intent = new Intent().setClassName("com.nortara.tarotcard", SpreadActivity.class.getName());
        intent.putExtra("spread_item", spread);
        SpreadActivity activity = Robolectric.buildActivity(SpreadActivity.class, intent).setup().get();
        // The wait passes only when the count is exactly 2000 minus 210, that is 1790, which shows
        // the spread was charged once.
        until(50, () -> GemstoneManager.getGemstoneCount() == 2000 - 210);
        idle(2000);

        ViewGroup pack = activity.findViewById(R.id.om);
        for (int i = 0; i < spread.getPlacements().size(); i++) {
            // Records the cards visible before this tap, so that after the first pick the card
            // that left the pack can be found.
            List<View> shown = new ArrayList<>();
            for (int c = 0; c < pack.getChildCount(); c++) {
                if (pack.getChildAt(c).getVisibility() == View.VISIBLE) {
                    shown.add(pack.getChildAt(c));
                }
            }
            tapFreeCard(pack);
            idle(2500);
            if (i == 0) {
                // Turning the pack leaves the card just placed out of it.
                View placed = null;
                for (View card : shown) {
                    // Keeps the last card from the record that has become GONE since the tap.
                    placed = card.getVisibility() == View.GONE ? card : placed;
                }
                long now = SystemClock.uptimeMillis();
                int y = pack.getHeight() / 2;
                // A leftward drag at mid height: down at 80% of the width, then six moves 20 ms
                // apart, each 10% further left (step 3 is at 50%), then up at 20% after 140 ms.
                pack.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pack.getWidth() * 0.8f, y, 0));
                for (int step = 1; step <= 6; step++) {
                    pack.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, pack.getWidth() * (0.8f - 0.1f * step), y, 0));
                }
                pack.dispatchTouchEvent(MotionEvent.obtain(now, now + 140, MotionEvent.ACTION_UP, pack.getWidth() * 0.2f, y, 0));
                idle(1000);
                // The placed card must stay out of the pack after the pack has turned.
                assertEquals(View.GONE, placed.getVisibility());
            }
        }
        idle(5000);
        View complete = activity.findViewById(R.id.o);
        assertEquals(View.VISIBLE, complete.getVisibility());
        complete.performClick();
        // The detail screen is started for result, so it is read through
        // getNextStartedActivityForResult, and its spread_detail extra must be present.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SpreadDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getSerializableExtra("spread_detail"));

        SpreadDetailActivity detailActivity = Robolectric.buildActivity(SpreadDetailActivity.class, detail).setup().get();
        RecyclerView list = detailActivity.findViewById(R.id.qd);
        assertEquals(spread.getPlacements().size(), list.getAdapter().getItemCount());
    }
}
