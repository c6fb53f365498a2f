/*
 * Follows the feedback flow from a fragment. FeedbackHelper.openFeedback starts FeedbackActivity
 * through the fragment's host, the screen built from that intent must give its text a contrast of
 * at least 4.5 against the background, a submit with empty text keeps the screen open, and a
 * submit after typing finishes it with RESULT_OK. A local backend server is started once for the
 * class.
 */
package com.melrovik.sctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.ColorUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melrovik.sctools.feedback.FeedbackActivity;
import com.nortara.tarotcard.feedback.FeedbackHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Me tab's feedback screen: opened for a result, it sends only a written text.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {

    /**
     * Runs once, before any screen in the class is built.
     */
    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    @Test
    public void feedbackIsSentOnlyWithText() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so openFeedback can start an activity from it
        // and the intent lands on the host's shadow.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "me").commitNow();
        FeedbackHelper.openFeedback(fragment);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());

        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // The views are reached by position under the content view, with child 1 as the text field
        // and child 3 as submit, so reordering the layout breaks these casts.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        Button submit = (Button) root.getChildAt(3);
        // the black text reads on the screen's background
        assertTrue(ColorUtils.calculateContrast(((EditText) root.getChildAt(1)).getCurrentTextColor(),
                ((ColorDrawable) root.getBackground()).getColor()) >= 4.5);
        // Empty text: the click must not finish the screen.
        submit.performClick();
        assertFalse(screen.isFinishing());

        ((EditText) root.getChildAt(1)).setText("Love the daily card");
        // With text in place, submit finishes the screen and hands RESULT_OK to the caller.
        submit.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
