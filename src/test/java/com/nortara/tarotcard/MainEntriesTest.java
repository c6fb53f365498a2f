/*
 * Drives MainActivity, built from the package's launch intent, by clicking its entry views and
 * checking which activity each click would start and with which extras. The BackendServer is
 * started once for the class. Before each test, startApp stores consent and marks today's cards as
 * opened, sets the activity up, runs the main looper and empties the queues of started intents.
 * The click helper clicks a view, runs the looper for 100 ms and returns the next intent queued on
 * the activity's shadow. Tests share controller and main, and one test replaces main after a
 * recreate.
 */
package com.nortara.tarotcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortara.tarotcard.collect.CollectCardActivity;
import com.nortara.tarotcard.horoscope.HoroscopeActivity;
import com.nortara.tarotcard.iap.PriceStore;
import com.nortara.tarotcard.iap.SubscriptionActivity;
import com.nortara.tarotcard.luckycolor.ColorActivity;
import com.nortara.tarotcard.luckycolor.ColorDetailActivity;
import com.nortara.tarotcard.luckycolor.data.DailyColorStore;
import com.nortara.tarotcard.luckycolor.model.DailyColorResult;
import com.nortara.tarotcard.luckynumber.LuckyNumberActivity;
import com.nortara.tarotcard.luckynumber.LuckyNumberPrefs;
import com.nortara.tarotcard.question.QuestionActivity;
import com.nortara.tarotcard.today.data.TodayTarotStore;
import com.nortara.tarotcard.util.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The entries of the Today and Me tabs and the collection, from MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainEntriesTest {

    /**
     * Kept so tests can drive the lifecycle (pause and resume, recreate); main is the activity it
     * currently holds, and after a recreate main must be re-read from it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Runs once before any startApp, so every test's requests find the server on DEFAULT_PORT.
     */
    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    /** A returning user: consent given and today's cards already opened, so the app starts on the Today tab. */
    @Before
    public void startApp() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the activity below is built
        // and created.
        app.getSharedPreferences("sctools_consent", Context.MODE_PRIVATE).edit().putBoolean("consent_granted", true).commit();
        TodayTarotStore.setOpenedToday(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main = controller.get();
        // Runs the looper for 2 s so that startup work, including answers arriving from other
        // threads, is done before the start queues are emptied.
        TestSupport.idle();
        // Both queues are emptied so that intents started during startup cannot be taken for the
        // result of a test's own click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * A click that starts nothing returns null, and callers that chain getComponent then fail with
     * a NullPointerException rather than a clear assertion.
     */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        TestSupport.idle(100);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void todayTabAsksTheYesNoQuestion() {
        assertEquals(QuestionActivity.class.getName(), click(R.id.today_home_question).getComponent().getClassName());
    }

    @Test
    public void todayTabPicksTheSignFirstThenOpensTheHoroscope() {
        // With the index at -1 the entry goes to ChooseZodiacActivity; after the index is set to
        // 4, the same entry opens HoroscopeActivity directly.
        AppUtils.setCurrentZodiacIndex(-1);
        Intent pick = click(R.id.today_home_horoscope);
        assertEquals(ChooseZodiacActivity.class.getName(), pick.getComponent().getClassName());
        // The default of 0 makes a missing extra fail rather than pass as 1.
        assertEquals(1, pick.getIntExtra("start_source", 0));

        AppUtils.setCurrentZodiacIndex(4);
        assertEquals(HoroscopeActivity.class.getName(), click(R.id.today_home_horoscope).getComponent().getClassName());
    }

    @Test
    public void todayTabShowsTodaysColourAndOpensItAgainTheSameDay() throws Exception {
        assertEquals(ColorActivity.class.getName(), click(R.id.today_home_color).getComponent().getClassName());
        assertEquals(View.GONE, main.findViewById(R.id.today_home_color_ball).getVisibility());

        // The third colour saved here, 0xFFFFFFFF, is the value expected below as the "color"
        // extra of the second visit.
        DailyColorStore.saveResult(new DailyColorResult(new JSONObject("{\"name\":\"Teal\"}")), 0xFF008080, 0xFF004040, 0xFFFFFFFF);
        // The assertions after pause and resume expect the saved name and a visible ball without
        // the activity being rebuilt.
        controller.pause().resume();
        assertEquals("Teal", ((TextView) main.findViewById(R.id.today_home_color_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.today_home_color_ball).getVisibility());

        // a second visit the same day shows the saved colour instead of drawing another
        Intent again = click(R.id.today_home_color);
        assertEquals(ColorDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("Teal", ((DailyColorResult) again.getSerializableExtra("color_detail")).getName());
        assertEquals(0xFFFFFFFF, again.getIntExtra("color", 0));
    }

    @Test
    public void todayTabOpensTheLuckyNumberWithTodaysResultOnceFetched() {
        // An empty last date means no fetched result matches today. The default of true on the
        // next check makes a missing extra fail.
        LuckyNumberPrefs.setLastDate("");
        Intent first = click(R.id.today_home_number);
        assertEquals(LuckyNumberActivity.class.getName(), first.getComponent().getClassName());
        assertFalse(first.getBooleanExtra("INTENT_KEY_TODAY_NUMBER_AVAILABLE", true));

        // Storing the start date the first intent carried as the last date is what makes the
        // second click report today's number as available.
        LuckyNumberPrefs.setLastDate(first.getStringExtra("INTENT_KEY_START_DATE"));
        assertTrue(click(R.id.today_home_number).getBooleanExtra("INTENT_KEY_TODAY_NUMBER_AVAILABLE", false));
    }

    @Test
    public void theDiscoveryDotForNewArticlesShowsInsideItsTab() {
        AppUtils.setArticleNeedRefresh(true);
        View oldDot = main.findViewById(R.id.qf);
        // The recreate destroys the screen and builds a new one. oldDot still points into the
        // destroyed screen, so the broadcast below can be checked against both.
        main = controller.recreate().get();
        TestSupport.idle(100);
        View dot = main.findViewById(R.id.qf);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The dot's right edge must lie within its parent's width, so it is not clipped.
        assertTrue(dot.getRight() <= ((View) dot.getParent()).getWidth());

        // the refresh broadcast reaches the live screen only, not the one the recreate destroyed
        oldDot.setVisibility(View.GONE);
        dot.setVisibility(View.GONE);
        com.ihs.commons.e.a_2.a("refresh_discovery_red_point");
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(View.GONE, oldDot.getVisibility());
    }

    @Test
    public void meTabOpensTheSubscriptionWithThePricesOfTheBillingStandIn() {
        // Waits until the P3M999 price is no longer the "none" default, so the screen below has a
        // price to format.
        TestSupport.until(() -> !"none".equals(PriceStore.getPrice(PriceStore.ProductType.P3M999, "none")));
        click(R.id.mn);
        Intent premium = click(R.id.me_subscription);
        assertEquals(4, premium.getIntExtra("start_source", 0));
        // Built from the intent the click produced, so the screen gets the same extras; the text
        // of u6 must equal string ji formatted with "$9.99".
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class, premium).setup().get();
        assertEquals(screen.getString(R.string.ji, "$9.99"), ((TextView) screen.findViewById(R.id.u6)).getText().toString());
    }

    @Test
    public void collectionEntriesShowOnTheMainScreenAndTheMeTab() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.mh).getVisibility());
        // The helper is not used because a dialog opens in between: the click on oi in the newest
        // dialog is what starts the activity, read from the queue right after.
        main.findViewById(R.id.mh).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.oi).performClick();
        assertEquals(CollectCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(R.id.mn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.e0).getVisibility());
    }
}
