package com.nortara.tarotcard.spread;

import static com.nortara.tarotcard.TestSupport.idle;
import static com.nortara.tarotcard.TestSupport.tapFreeCard;
import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.api.SpreadDetailQuery;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.spread.loader.SpreadRepository;
import com.nortara.tarotcard.spread.model.Spread;
import com.nortara.tarotcard.spread.model.SpreadCategory;
import com.nortara.tarotcard.spread.model.SpreadResult;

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
        backend.BackendServer.start(18080);
    }

    @Test
    public void everySpreadOfTheAssetGetsOneCardPerPlace() throws Exception {
        int spreads = 0;
        for (SpreadCategory category : SpreadRepository.loadSpreads().getCategories()) {
            for (Spread spread : category.getSpreads()) {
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
        assertTrue(spreads >= 6);
    }

    @Test
    public void placedCardsShowTheReadingForItsPrice() throws Exception {
        GemstoneManager.claimReward(4);
        Spread spread = SpreadRepository.loadSpreads().getCategories().get(0).getSpreads().get(0);
        Intent intent = new Intent().setClassName("com.nortara.tarotcard", SpreadActivity.class.getName());
        intent.putExtra("spread_item", spread);
        SpreadActivity activity = Robolectric.buildActivity(SpreadActivity.class, intent).setup().get();
        until(50, () -> GemstoneManager.getGemstoneCount() == 2000 - 210);
        idle(2000);

        for (int i = 0; i < spread.getPlacements().size(); i++) {
            tapFreeCard(activity.findViewById(R.id.om));
            idle(2500);
        }
        idle(5000);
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
