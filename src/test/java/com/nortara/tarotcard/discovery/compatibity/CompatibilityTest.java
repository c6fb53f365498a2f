/*
 * Drives the compatibility flow under Robolectric against a local BackendServer started once for
 * the class. The helper pick opens ZodiacChoiceActivity from a picker slot, taps in it and feeds
 * its result back into the picker. The tests then check what the picker shows and which intent it
 * starts. Result codes carry each outcome between screens: 2224 after a sign is chosen, 2223 and
 * 2222 from the result screen, and 2222 also when the chooser is closed.
 */
package com.nortara.tarotcard.discovery.compatibity;

import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Picking two signs and reading their compatibility from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompatibilityTest {

    @BeforeClass
    public static void startServer() {
        // The result screen's reading comes from this server, so without it the wait for es in the
        // first test would not end.
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    /** Opens the picker from the slot, taps a gender and a sign, and hands its result back. */
    private static void pick(CompatibilityActivity picker, int slot, int gender, int sign) {
        picker.findViewById(slot).performClick();
        // getNextStartedActivity takes the intent the click queued; the same intent is passed to
        // receiveResult so the picker can match the result to its request.
        Intent choose = shadowOf(picker).getNextStartedActivity();
        ZodiacChoiceActivity choice = Robolectric.buildActivity(ZodiacChoiceActivity.class, choose).setup().get();
        choice.findViewById(gender).performClick();
        choice.findViewById(sign).performClick();
        // Waits 250 ms through TestSupport.idle before the result code is read, giving the chooser
        // time to set its result after the tap.
        TestSupport.idle(250);
        ShadowActivity shadow = shadowOf(choice);
        // 2224 is what the chooser answers once a sign is tapped; a chooser closed with du answers
        // 2222 instead, as the last test shows.
        assertEquals(2224, shadow.getResultCode());
        shadowOf(picker).receiveResult(choose, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void twoSignsOpenTheirCompatibilityReading() throws Exception {
        CompatibilityActivity picker = Robolectric.buildActivity(CompatibilityActivity.class).setup().get();
        // Before either slot is filled eu is hidden; the assert after the two picks shows it turns
        // visible only then.
        assertEquals(View.GONE, picker.findViewById(R.id.eu).getVisibility());
        pick(picker, R.id.hd, R.id.uu, R.id.kx);
        pick(picker, R.id.rw, R.id.ie, R.id.oy);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.eu).getVisibility());
        picker.findViewById(R.id.eu).performClick();
        Intent open = shadowOf(picker).getNextStartedActivity();
        // Entries 0 and 2 are the signs of the two slots, 4 and 11, which the result screen names
        // Leo and Pisces; entries 1 and 3 are 0 and 1, following the gender taps uu and ie.
        assertArrayEquals(new int[]{4, 0, 11, 1}, open.getIntArrayExtra("ZODIAC_SIGN"));

        final CompatibilityResultActivity result = Robolectric.buildActivity(CompatibilityResultActivity.class, open).setup().get();
        // until polls until es is visible, which is when the reading has arrived.
        until(() -> result.findViewById(R.id.es).getVisibility() == View.VISIBLE);
        assertEquals("Leo", ((TextView) result.findViewById(R.id.hk)).getText().toString());
        assertEquals("Pisces", ((TextView) result.findViewById(R.id.s3)).getText().toString());
        assertEquals(3, ((TabLayout) result.findViewById(R.id.uf)).getTabCount());
        assertEquals(View.VISIBLE, result.findViewById(R.id.sd).getVisibility());
    }

    @Test
    public void resultScreenCodesResetOrClose() {
        CompatibilityActivity picker = Robolectric.buildActivity(CompatibilityActivity.class).setup().get();
        pick(picker, R.id.hd, R.id.uu, R.id.az);
        pick(picker, R.id.rw, R.id.ie, R.id.ax);
        picker.findViewById(R.id.eu).performClick();
        Intent result = shadowOf(picker).getNextStartedActivity();
        // Code 2223 resets the picker: eu hides again, hj shows, and hk goes back to the string
        // iw.
        shadowOf(picker).receiveResult(result, 2223, null);
        assertEquals(View.GONE, picker.findViewById(R.id.eu).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.hj).getVisibility());
        assertEquals(picker.getString(R.string.iw), ((TextView) picker.findViewById(R.id.hk)).getText().toString());
        // Code 2222 from the result screen finishes the picker itself.
        shadowOf(picker).receiveResult(result, 2222, null);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void closingThePickerLeavesTheSlotEmpty() {
        CompatibilityActivity picker = Robolectric.buildActivity(CompatibilityActivity.class).setup().get();
        picker.findViewById(R.id.hd).performClick();
        Intent choose = shadowOf(picker).getNextStartedActivity();
        // Slot hd tells the chooser its origin through SOURCE 0.
        assertEquals(0, choose.getIntExtra("SOURCE", -1));
        ZodiacChoiceActivity choice = Robolectric.buildActivity(ZodiacChoiceActivity.class, choose).setup().get();
        // Tapping du closes the chooser with 2222 and no data, after which the picker shows he
        // again and the slot stays unfilled.
        choice.findViewById(R.id.du).performClick();
        assertEquals(2222, shadowOf(choice).getResultCode());
        shadowOf(picker).receiveResult(choose, 2222, null);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.he).getVisibility());
    }
}
