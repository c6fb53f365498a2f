/*
 * Exercises the meme viewer against the local BackendServer. memes() builds the activity and polls
 * until its pager is visible with at least one page; each test then acts on the first page and
 * confirms the effect on the server with its own MemeListRequest. The server state is shared by
 * both tests, so the like and the delete each change what later requests see.
 */
package com.nortara.tarotcard.discovery.meme;

import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.meme.MemeListRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The meme viewer against the backend stand-in: paging in, liking and deleting a meme. */
@RunWith(RobolectricTestRunner.class)
public class MemeActivityTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    private static MemeActivity memes() {
        final MemeActivity activity = Robolectric.buildActivity(MemeActivity.class).setup().get();
        final ViewPager pager = activity.findViewById(R.id.no);
        // Pages arrive asynchronously, so the wait checks both visibility and a non-empty adapter
        // before any test reads page views.
        until(() -> pager.getVisibility() == View.VISIBLE && pager.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void likeCountsOnceAndReachesTheServer() throws Exception {
        MemeActivity activity = memes();
        TextView count = activity.findViewById(R.id.nf);
        long before = Long.parseLong(count.getText().toString());
        activity.findViewById(R.id.nh).performClick();
        // The count rises by one at once, without waiting for the server, and nh stops being
        // clickable so a second tap cannot add again.
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        assertFalse(activity.findViewById(R.id.nh).isClickable());
        // The meme shown first (the newest) now lists this user among its likers.
        final boolean[] liked = {false};
        // asking keeps a single request in flight: until re-runs the lambda many times, and a new
        // request is sent only after the previous callback has cleared the flag.
        final boolean[] asking = {false};
        until(() -> {
            if (!asking[0]) {
                asking[0] = true;
                // A null first argument asks for the first page of 10, whereas "10" in the last
                // test asks for the page after the first ten memes.
                new MemeListRequest(null, 10, (ok, data) -> {
                    liked[0] = data.getMemes().get(0).isLiked();
                    asking[0] = false;
                }).execute();
            }
            return liked[0];
        });
    }

    @Test
    public void deletingAMemeAsksFirstThenDropsIt() throws Exception {
        MemeActivity activity = memes();
        ViewPager pager = activity.findViewById(R.id.no);
        int pages = pager.getAdapter().getCount();
        String title = ((TextView) activity.findViewById(R.id.w1)).getText().toString();
        // After w0 and nk a dialog must be showing; the meme is removed only once its positive
        // button is pressed.
        activity.findViewById(R.id.w0).performClick();
        activity.findViewById(R.id.nk).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the adapter, the title and the toast reflect the
        // deletion before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages - 1, pager.getAdapter().getCount());
        assertFalse(title.equals(((TextView) activity.findViewById(R.id.w1)).getText().toString()));
        assertEquals(activity.getString(R.string.i8), ShadowToast.getTextOfLatestToast());
        // Reopened, Memes leaves the deleted meme out.
        until(() -> !title.equals(((TextView) memes().findViewById(R.id.w1)).getText().toString()));
        // Page 2, counted before the dislike, still holds the 11th and 12th of the stand-in's 12 memes.
        final int[] next = {-1};
        // next starts at -1 so the wait can tell the callback has run, even if the page were empty
        // and its size 0.
        new MemeListRequest("10", 10, (ok, data) -> next[0] = data.getMemes().size()).execute();
        until(() -> next[0] >= 0);
        assertEquals(2, next[0]);
    }
}
