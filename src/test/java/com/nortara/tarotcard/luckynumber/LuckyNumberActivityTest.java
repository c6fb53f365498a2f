/*
 * Starts LuckyNumberActivity with a start date and an availability flag in its intent, with a
 * backend server started once for the class, and checks two paths. With the flag false, the
 * activity must store the date, seven numbers and tips in LuckyNumberPrefs and show them after its
 * intro. With the flag true, it must show whatever LuckyNumberPrefs already holds. Views are read
 * through the text helper, so every assertion compares plain strings.
 */
package com.nortara.tarotcard.luckynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.TestSupport;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Today's lucky numbers: fetched from the backend stand-in while the figure turns, or shown from the last result. */
@RunWith(RobolectricTestRunner.class)
public class LuckyNumberActivityTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    /**
     * Both extras go under literal string keys, so these must match the keys LuckyNumberActivity
     * reads for the date and the flag.
     */
    private static Intent start(String date, boolean available) {
        return new Intent(RuntimeEnvironment.getApplication(), LuckyNumberActivity.class)
                .putExtra("INTENT_KEY_START_DATE", date)
                .putExtra("INTENT_KEY_TODAY_NUMBER_AVAILABLE", available);
    }

    private static String text(LuckyNumberActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fetchedNumbersAreRevealedAndKept() throws Exception {
        // Clearing the last date first means the wait below can only pass once this run has stored
        // the new date.
        LuckyNumberPrefs.setLastDate("");
        LuckyNumberActivity activity = Robolectric.buildActivity(LuckyNumberActivity.class, start("Dec 16, 2026", false)).setup().get();
        TestSupport.until(() -> "Dec 16, 2026".equals(LuckyNumberPrefs.getLastDate()));
        // the numbers show once the intro (about 2 s) is over, at the next one-second poll
        TestSupport.idle(5000);

        JSONArray numbers = LuckyNumberPrefs.getLastNumbers();
        assertEquals(7, numbers.length());
        assertEquals(String.valueOf(numbers.getInt(6)), text(activity, R.id.dc));
        // On the fetched path the tips text must end with a blank line, unlike the stored path
        // below, which ends after a single newline.
        assertEquals("Tips:\n" + LuckyNumberPrefs.getLastTips() + "\n \n", text(activity, R.id.ma));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lastNumbersShowWithoutFetching() {
        // Seeding seven numbers and tips, with the flag true, means the shown values can only come
        // from storage; the last entry, 77, is the one expected in R.id.dc.
        LuckyNumberPrefs.setLastNumbers("[11,22,33,44,55,66,77]");
        LuckyNumberPrefs.setLastTips("Trust the quiet hours.");
        LuckyNumberActivity activity = Robolectric.buildActivity(LuckyNumberActivity.class, start("Dec 15, 2026", true)).setup().get();

        assertEquals("77", text(activity, R.id.dc));
        assertEquals("Tips:\nTrust the quiet hours.\n", text(activity, R.id.ma));
        assertEquals("Dec 15, 2026", text(activity, R.id.m9));
    }
}
