/*
 * Drives the card-collection screens under Robolectric against the local backend, and also checks
 * CollectManager's counters directly. The first test opens CollectCardActivity with the "first"
 * extra and taps the free card. It then waits until the draw is counted and follows the started
 * intents through CollectDoneActivity and CollectDetailActivity to the owned card's detail panel.
 * The second test pauses the Choreographer so the sparkle advances only when the clock moves,
 * which lets it check that destroying the activity freezes the animation. The third test calls
 * CollectManager directly for the new-card and free-draw rules.
 */
package com.nortara.tarotcard.collect;

import static com.nortara.tarotcard.TestSupport.idle;
import static com.nortara.tarotcard.TestSupport.tapFreeCard;
import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.gemstone.GemstoneManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The card collection: a draw on CollectCardActivity adds the server's card, and the free-draw and
 * new-card rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectCardTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    @Test
    public void theFirstDrawUnlocksTheCollectionAndAddsTheDrawnCard() throws Exception {
        Intent intent = new Intent().setClassName("com.nortara.tarotcard", CollectCardActivity.class.getName());
        intent.putExtra("first", true);
        // setup() runs create, start, resume and visible, so the "first" extra has been acted on
        // before the assertions below.
        CollectCardActivity activity = Robolectric.buildActivity(CollectCardActivity.class, intent).setup().get();
        assertTrue(CollectManager.isCollectUnlocked());
        // Opening with "first" leaves the gemstone balance equal to GemstoneManager.getAmount(13).
        assertEquals(GemstoneManager.getAmount(13), GemstoneManager.getGemstoneCount());

        idle(6000);
        tapFreeCard(activity.findViewById(R.id.ck));
        until(50, () -> CollectManager.getDrawCount() == 1);
        idle(5000);

        // indexOf and lastIndexOf agreeing proves there is exactly one true entry, so the draw
        // owned one card.
        int owned = CollectManager.getCollectStates().indexOf(true);
        assertTrue(owned >= 0);
        assertEquals(owned, CollectManager.getCollectStates().lastIndexOf(true));
        // A full day gives three free draws (the third test sees 3), so the first draw leaves 2.
        assertEquals(2, CollectManager.getFreeDrawCount());
        TextView button = activity.findViewById(R.id.fr);
        assertEquals(activity.getString(R.string.ai), button.getText().toString());
        button.performClick();
        // getNextStartedActivity returns the intent the button click started. card_id defaults to
        // -1, so a missing extra fails the equality.
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(owned, done.getIntExtra("card_id", -1));

        // Back on the done screen shows the card flying into its place in the collection
        CollectDoneActivity doneActivity = Robolectric.buildActivity(CollectDoneActivity.class, done).setup().get();
        doneActivity.onBackPressed();
        // The back press on the done screen started CollectDetailActivity; its intent is turned
        // into a live activity here.
        CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class, shadowOf(doneActivity).getNextStartedActivity()).setup().get();
        idle(5000);
        // the overlay goes once the card has landed
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.cy).getVisibility());

        // the first tap on the owned card opens its detail panel
        View list = detail.findViewById(R.id.qd);
        View cell = list.findViewWithTag(owned);
        // findViewWithTag can return a view nested inside a row. Climbing to the list's direct
        // child gives the row that takes the click.
        while (cell.getParent() != list) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        idle(1000);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ch).getVisibility());
        assertEquals(CollectManager.getCardName(owned), ((TextView) detail.findViewById(R.id.cj)).getText().toString());
    }

    @Test
    public void leavingDuringTheNewCardSparkleStopsItsAnimation() {
        Intent intent = new Intent().setClassName("com.nortara.tarotcard", CollectCardActivity.class.getName());
        ActivityController<CollectCardActivity> controller = Robolectric.buildActivity(CollectCardActivity.class, intent.putExtra("first", true)).setup();
        CollectCardActivity activity = controller.get();
        // frames come only as the test moves the clock, so the 3 s sparkle is caught while it runs
        ShadowChoreographer.setPaused(true);
        idle(6000);
        tapFreeCard(activity.findViewById(R.id.ck));
        LottieAnimationView sparkle = activity.findViewById(R.id.d1);
        until(50, () -> sparkle.getVisibility() == View.VISIBLE);
        // Pause, stop and destroy in that order, as when the user leaves. The progress is read
        // right after, while frames are still paused.
        controller.pause().stop().destroy();
        float progress = sparkle.getProgress();
        idle(2000);
        // A delta of 0 means exact equality, so any frame drawn after destroy would fail the test.
        assertEquals(progress, sparkle.getProgress(), 0f);
    }

    @Test
    public void aCardCountsAsNewOnceAndFreeDrawsComeBackNextDay() {
        // collectCard returns true only the first time a card id is collected; collecting the same
        // id again returns false.
        assertTrue(CollectManager.collectCard(5));
        assertFalse(CollectManager.collectCard(5));
        // Both calls count as draws, the duplicate included.
        assertEquals(2, CollectManager.getDrawCount());

        CollectManager.consumeFreeDraw();
        CollectManager.consumeFreeDraw();
        // Two consumed draws from a full three leave 1.
        assertEquals(1, CollectManager.getFreeDrawCount());
        // 2 * 24 * 3600 * 1000L is 172,800,000 ms, which is two days; the long literal makes the
        // product long. With this value under the last-draw key, the count reads 3 again.
        com.ihs.commons.f.i.a().c("collect_card_last_draw_time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertEquals(3, CollectManager.getFreeDrawCount());
    }
}
