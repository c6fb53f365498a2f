/*
 * Checks HoroscopeActivity against the local BackendServer by comparing what its pages display
 * with what MyHoroscopeQuery returns for the same period. fetch runs the query and polls for its
 * callback, and loadedPage scans the pager's children for the page tagged with the period once it
 * has items. headline, selectedHeaderStars and tintedStars then read the first row, the header
 * star selection and one aspect's tinted stars. The sign is set through
 * AppUtils.setCurrentZodiacIndex before each activity is built, and LuckySpin holds the ratings
 * the screen shows.
 */
package com.nortara.tarotcard.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrovik.luckyspin.LuckySpin;
import com.nortara.tarotcard.ChooseZodiacActivity;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.TestSupport;
import com.nortara.tarotcard.api.MyHoroscopeQuery;
import com.nortara.tarotcard.horoscope.model.Horoscope;
import com.nortara.tarotcard.horoscope.model.HoroscopePeriod;
import com.nortara.tarotcard.horoscope.model.HoroscopeSection;
import com.nortara.tarotcard.horoscope.view.HoroscopeView;
import com.nortara.tarotcard.util.AppUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The horoscope screen: each period page is loaded from the backend stand-in for the chosen sign.
 * A phone-sized screen leaves the pages room under the sign panel and the banner ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class HoroscopeActivityTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    private static Horoscope fetch(HoroscopePeriod period) {
        AtomicReference<Horoscope> result = new AtomicReference<>();
        // The success flag is ignored; a null horoscope would keep the wait below from ever seeing
        // a value.
        new MyHoroscopeQuery(period, (success, horoscope) -> result.set(horoscope)).execute();
        TestSupport.until(() -> result.get() != null);
        return result.get();
    }

    /** The live page of the period, once its sections are in and laid out. */
    private static RecyclerView loadedPage(HoroscopeActivity activity, HoroscopePeriod period) {
        AtomicReference<HoroscopeView> page = new AtomicReference<>();
        TestSupport.until(() -> {
            ViewGroup pager = activity.findViewById(R.id.o0);
            // Only pages the pager has already created are children, so the scan is repeated until
            // the wanted period's page exists and has items.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (period.equals(child.getTag()) && ((HoroscopeView) child).hasItems()) {
                    page.set((HoroscopeView) child);
                }
            }
            return page.get() != null;
        });
        // Gives the RecyclerView 100 ms to lay out its rows, so findViewHolderForAdapterPosition
        // can return them.
        TestSupport.idle(100);
        return page.get().findViewById(R.id.iy);
    }

    private static String headline(RecyclerView list) {
        // Reads the io text of row 0, the first section; the holder is null if row 0 is not laid
        // out.
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.io)).getText().toString();
    }

    private static int selectedHeaderStars(HoroscopeActivity activity) {
        int count = 0;
        // Counts how many of the five header star views are selected, giving a value from 0 to 5.
        for (int id : new int[]{R.id.to, R.id.tp, R.id.tq, R.id.tr, R.id.ts}) {
            count += activity.findViewById(id).isSelected() ? 1 : 0;
        }
        return count;
    }

    /** Stars tinted in the rating line of the given aspect. */
    private static int tintedStars(RecyclerView list, String aspect) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled into place and given time to bind, since rows off screen have
            // no view holder.
            list.scrollToPosition(i);
            TestSupport.idle(100);
            ViewGroup lines = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.qx);
            // Rows without qx give null and are skipped; inside a rating row each child is one
            // aspect line, named in tu.
            for (int j = 0; lines != null && j < lines.getChildCount(); j++) {
                TextView name = lines.getChildAt(j).findViewById(R.id.tu);
                if (name != null && aspect.equals(name.getText().toString())) {
                    int tinted = 0;
                    for (int id : new int[]{R.id.to, R.id.tp, R.id.tq, R.id.tr, R.id.ts}) {
                        // A star counts as tinted when it carries a colour filter, so an untinted
                        // star has none.
                        tinted += ((AppCompatImageView) lines.getChildAt(j).findViewById(id)).getColorFilter() != null ? 1 : 0;
                    }
                    return tinted;
                }
            }
        }
        // Reached only when no row holds a line named after the aspect.
        throw new AssertionError("no rating line " + aspect);
    }

    @Test
    public void todayPageShowsTheSignsHoroscope() {
        // Index 4 is the sign the header then names Leo.
        AppUtils.setCurrentZodiacIndex(4);
        Horoscope expected = fetch(HoroscopePeriod.TODAY);
        HoroscopeActivity activity = Robolectric.buildActivity(HoroscopeActivity.class).setup().get();

        assertEquals("Leo", ((TextView) activity.findViewById(R.id.ve)).getText().toString());
        RecyclerView today = loadedPage(activity, HoroscopePeriod.TODAY);
        // every section, then the share row
        assertEquals(expected.getSections().size() + 1, today.getAdapter().getItemCount());
        assertEquals(expected.getSections().get(0).getText(), headline(today));
        // the header stars show the first rating, which the list leaves out
        Map<String, Integer> ratings = null;
        for (HoroscopeSection section : expected.getSections()) {
            if (section.getType() == HoroscopeSection.SectionType.RATING) {
                ratings = section.getRatings();
                break;
            }
        }
        assertNotNull(ratings);
        // The header star count must equal the first entry in the ratings map's iteration order.
        assertEquals((int) ratings.values().iterator().next(), selectedHeaderStars(activity));
        // LuckySpin holds the same career rating as the backend returned.
        assertEquals((int) ratings.get("Career"), LuckySpin.getCareerRating());
        assertEquals((int) ratings.get("Career"), tintedStars(today, "Career"));
    }

    @Test
    public void todayRatingsRaisedByTheLuckySpinStayForTheSameContent() {
        AppUtils.setCurrentZodiacIndex(1);
        loadedPage(Robolectric.buildActivity(HoroscopeActivity.class).setup().get(), HoroscopePeriod.TODAY);
        // Cycles within 1 to 5 so the value always differs: 5 gives 1, 3 gives 4.
        int raised = LuckySpin.getCareerRating() % 5 + 1;
        LuckySpin.setRating("Career", raised);

        // A new activity for the same sign and content keeps the raised rating instead of the
        // server's, and the header shows LuckySpin's average.
        HoroscopeActivity again = Robolectric.buildActivity(HoroscopeActivity.class).setup().get();
        assertEquals(raised, tintedStars(loadedPage(again, HoroscopePeriod.TODAY), "Career"));
        assertEquals(LuckySpin.getAverageRating(), selectedHeaderStars(again));
    }

    @Test
    public void changingTheSignReloadsEveryPage() {
        AppUtils.setCurrentZodiacIndex(0);
        ActivityController<HoroscopeActivity> controller = Robolectric.buildActivity(HoroscopeActivity.class).setup();
        HoroscopeActivity activity = controller.get();
        loadedPage(activity, HoroscopePeriod.YEAR);

        activity.findViewById(R.id.dg).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseZodiacActivity.class.getName(), choose.getComponent().getClassName());
        // This screen opens ChooseZodiacActivity with start_source 2.
        assertEquals(2, choose.getIntExtra("start_source", 0));

        // the sign chosen there is read back when the screen resumes
        controller.pause();
        // Index 9 is set while the activity is paused; on resume it is read back and the header
        // shows Capricorn.
        AppUtils.setCurrentZodiacIndex(9);
        controller.resume();
        assertEquals("Capricorn", ((TextView) activity.findViewById(R.id.ve)).getText().toString());
        // The YEAR page is polled until its headline starts with the new sign's name, which shows
        // the page was fetched again.
        TestSupport.until(() -> headline(loadedPage(activity, HoroscopePeriod.YEAR)).startsWith("Capricorn"));
    }
}
