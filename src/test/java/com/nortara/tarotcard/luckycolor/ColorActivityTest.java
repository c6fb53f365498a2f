/*
 * Checks the lucky-colour feature. ColorActivity shows a drawn colour whose result ends up saved
 * in DailyColorStore, then a button finishes it and starts ColorDetailActivity with that result as
 * a serializable extra. The other tests walk the ColorCatalog groups to check contrast against the
 * dark background and, item by item, that LuckyColorConnection gets each colour number answered by
 * the local BackendServer.
 */
package com.nortara.tarotcard.luckycolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.TestSupport;
import com.nortara.tarotcard.api.LuckyColorConnection;
import com.nortara.tarotcard.luckycolor.data.DailyColorStore;
import com.nortara.tarotcard.luckycolor.model.ColorCatalog;
import com.nortara.tarotcard.luckycolor.model.ColorGroup;
import com.nortara.tarotcard.luckycolor.model.ColorItem;
import com.nortara.tarotcard.luckycolor.model.DailyColorResult;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Today's lucky colour: drawn from the catalogue asset, explained by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ColorActivityTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    @Test
    public void drawnColourOpensItsDetail() {
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class).setup().get();
        // The name shown at once is the drawn colour; the result saved later must carry the same
        // name.
        String drawn = ((TextView) activity.findViewById(R.id.ed)).getText().toString();
        // the result is fetched while the balls turn; the button opens the detail after the reveal
        TestSupport.until(() -> DailyColorStore.isResultSavedToday() && drawn.equals(DailyColorStore.loadResult().getName()));
        // Waits 8000 ms so the reveal has ended before the button is pressed.
        TestSupport.idle(8000);
        activity.findViewById(R.id.ea).performClick();
        // The press finishes this screen and starts the detail screen with the result under
        // color_detail.
        assertTrue(activity.isFinishing());
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        DailyColorResult result = (DailyColorResult) detailIntent.getSerializableExtra("color_detail");
        assertEquals(drawn, result.getName());

        ColorDetailActivity detail = Robolectric.buildActivity(ColorDetailActivity.class, detailIntent).setup().get();
        // The heading upper-cases the name with Locale.ROOT, so the check does not depend on the
        // default locale.
        assertEquals("Your lucky colour today is " + drawn.toUpperCase(Locale.ROOT),
                ((TextView) detail.findViewById(R.id.fw)).getText().toString());
        assertEquals(result.getDescription(), ((TextView) detail.findViewById(R.id.fs)).getText().toString());
    }

    @Test
    public void everyGroupNamesItsColourReadablyOnTheDarkBackground() {
        int background = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.readings_background);
        for (ColorGroup group : new ColorCatalog().getGroups()) {
            // Only the last item of each group is checked: it needs a contrast ratio of at least 3
            // against readings_background, and its name is the failure message.
            ColorItem last = group.getItems().get(group.getItems().size() - 1);
            assertTrue(last.getName(), ColorUtils.calculateContrast(Color.parseColor(last.getRgbd()), background) >= 3);
        }
    }

    @Test
    public void detailWithoutAResultCloses() {
        // Built without the color_detail extra, the detail screen finishes at once.
        assertTrue(Robolectric.buildActivity(ColorDetailActivity.class).setup().get().isFinishing());
    }

    @Test
    public void everyCatalogueColourIsKnownToTheBackend() {
        for (ColorGroup group : new ColorCatalog().getGroups()) {
            for (ColorItem item : group.getItems()) {
                AtomicReference<DailyColorResult> result = new AtomicReference<>();
                AtomicReference<Boolean> done = new AtomicReference<>();
                // One request per item, each waited for before the next; done holds the success
                // flag, so a failure still ends the wait and then fails the assert named after the
                // item.
                new LuckyColorConnection(item.getNumber(), (success, colour) -> {
                    result.set(colour);
                    done.set(success);
                }).execute();
                TestSupport.until(() -> done.get() != null);
                assertTrue(item.getName(), done.get());
                assertEquals(item.getName(), result.get().getName());
            }
        }
    }
}
