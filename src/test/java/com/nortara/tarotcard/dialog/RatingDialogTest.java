/*
 * Tests RatingDialog as StatusBarActivity shows it when the user returns from a share.
 * returnFromShare starts an ACTION_SEND, answers it with RESULT_OK and drains the main looper, so
 * the dialog exists before it is looked up. The first test picks a low score and checks the layout
 * and input color. It then checks that OK with an empty box only toasts, that a written reason
 * closes the dialog, and that a second share shows none. The second test builds the dialog
 * directly, picks five stars and runs the same layout check, assertStackedInTheCard.
 */
package com.nortara.tarotcard.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rating prompt after a share: asked once ever; a low score needs a written reason.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    private static void returnFromShare(StatusBarActivity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_SEND), 800);
        // The started intent is answered with RESULT_OK, as if the user came back from the share
        // screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Drains what the result handler posted, so getLatestDialog sees the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lowScoreNeedsFeedbackAndThePromptComesOnce() {
        StatusBarActivity activity = Robolectric.buildActivity(StatusBarActivity.class).setup().get();
        returnFromShare(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);

        ((ViewGroup) dialog.findViewById(R.id.xm)).getChildAt(1).performClick();
        TestSupport.idle(1000);
        assertStackedInTheCard(dialog);
        View card = (View) dialog.findViewById(R.id.vc).getParent();
        // The typed text color must differ from the card's background color, or the reason would
        // not be readable against the card.
        assertNotEquals(((GradientDrawable) card.getBackground()).getColor().getDefaultColor(),
                ((EditText) dialog.findViewById(R.id.gr)).getCurrentTextColor());
        // OK with an empty box shows the R.string.he toast and leaves the dialog open.
        dialog.findViewById(R.id.xj).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.he), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.gr)).setText("Cards load slowly");
        dialog.findViewById(R.id.xj).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.hl), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // reset clears the recorded latest dialog, so a null afterwards means the second share
        // showed none.
        ShadowDialog.reset();
        returnFromShare(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theThanksAfterFiveStarsStaysInTheCardWithoutOverlap() {
        StatusBarActivity activity = Robolectric.buildActivity(StatusBarActivity.class).setup().get();
        RatingDialog dialog = new RatingDialog(activity);
        dialog.show();
        ((ViewGroup) dialog.findViewById(R.id.xm)).getChildAt(4).performClick();
        TestSupport.idle(1500);
        assertStackedInTheCard(dialog);
    }

    /** Title, message, stars and the form (box and OK) end one below another, inside the card. */
    private static void assertStackedInTheCard(Dialog dialog) {
        // above holds the bottom edge of the previous view. Starting at 0 also requires the title
        // not to sit above the card's top.
        float above = 0;
        for (int id : new int[]{R.id.vc, R.id.v9, R.id.xm, R.id.km}) {
            View view = dialog.findViewById(id);
            // translationY is added so views moved by animation are judged where they are drawn.
            float top = view.getTop() + view.getTranslationY();
            assertTrue(top >= above);
            above = top + view.getHeight();
        }
        // The last bottom edge must fit within the card, the title's parent.
        assertTrue(above <= ((View) dialog.findViewById(R.id.vc).getParent()).getHeight());
    }
}
