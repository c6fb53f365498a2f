/*
 * Opens the article reader, gallery and quiz activities with ids the local backend serves, and
 * waits with until for the loaded content before asserting. open builds an explicit intent on the
 * Robolectric application. quiz() builds a QuizItem from JSON with a chosen type and need_uid, and
 * opens DetailQuizActivity on it. Each quiz kind can then be checked by the URL the WebView last
 * loaded after the start button is tapped.
 */
package com.nortara.tarotcard.discovery;

import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.TestSupport;
import com.nortara.tarotcard.discovery.feed.QuizItem;
import com.nortara.tarotcard.discovery.quiz.QuizListActivity;
import com.nortara.tarotcard.discovery.view.FeedSource;
import com.nortara.tarotcard.util.AppUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Article reader, gallery and quiz screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    private static Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void articleReaderShowsCoverTitleDateAndParagraphs() throws Exception {
        DetailArticleActivity activity = Robolectric.buildActivity(DetailArticleActivity.class,
                open(DetailArticleActivity.class).putExtra("article_id", "a1")).setup().get();
        final RecyclerView list = activity.findViewById(R.id.b_);
        // a1: two paragraphs and a picture after the first, behind cover, title and date rows.
        until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 1);
        assertEquals(6, list.getAdapter().getItemCount());
        // Child 0 is the cover row, so child 1 is the title.
        assertEquals("What the Major Arcana Tell You", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.w3).getVisibility());
    }

    @Test
    public void unknownArticleLeavesTheReaderOnItsErrorView() throws Exception {
        DetailArticleActivity activity = Robolectric.buildActivity(DetailArticleActivity.class,
                open(DetailArticleActivity.class).putExtra("article_id", "missing")).setup().get();
        final ViewGroup loading = activity.findViewById(R.id.b9);
        // The second child of the loading container is the error view. It turns visible while the
        // list stays GONE, which shows the load failed.
        until(() -> loading.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.b_).getVisibility());
    }

    @Test
    public void galleryPagesThroughThePictures() throws Exception {
        DetailGalleryActivity activity = Robolectric.buildActivity(DetailGalleryActivity.class,
                open(DetailGalleryActivity.class).putExtra("article_id", "a3")).setup().get();
        final ViewPager pager = activity.findViewById(R.id.i5);
        // Four pages for a3; the counter text shows the page index plus one over the count.
        until(() -> pager.getAdapter().getCount() == 4);
        assertTrue(((TextView) activity.findViewById(R.id.hw)).getText().toString().startsWith("1/4"));
        pager.setCurrentItem(2);
        // setCurrentItem(2) is the third page, so the counter starts with 3/4.
        assertTrue(((TextView) activity.findViewById(R.id.hw)).getText().toString().startsWith("3/4"));
    }

    @Test
    public void quizListOpensAQuizThatPlaysInTheWebView() throws Exception {
        QuizListActivity list = Robolectric.buildActivity(QuizListActivity.class).setup().get();
        TestSupport.idle(100);
        // The quiz list pager's first child is the trending page that holds the RecyclerView.
        final RecyclerView trending = ((ViewPager) list.findViewById(R.id.quiz_list_pager)).getChildAt(0).findViewById(R.id.qi);
        until(() -> trending.getChildCount() > 0);
        trending.getChildAt(0).findViewById(R.id.qx).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        QuizItem quiz = (QuizItem) next.getSerializableExtra("quiz");
        // The hottest quiz comes first: q5, a "random" quiz that needs the user's id.
        assertEquals("q5", quiz.getQuizId());
        // The source type travels with the quiz to the detail screen.
        assertEquals(FeedSource.QUIZ_TRENDING, next.getSerializableExtra("source_type"));
        DetailQuizActivity detail = Robolectric.buildActivity(DetailQuizActivity.class, next).setup().get();
        detail.findViewById(R.id.pv).performClick();
        // Tapping the start button hides the R.id.pu view before the quiz loads in the WebView.
        assertEquals(View.GONE, detail.findViewById(R.id.pu).getVisibility());
        // q5 needs the user's id, so the result URL carries both rod and ohuid set to the muid.
        assertEquals("https://quiz.example/q5/result?rod=" + quiz.getRod() + "&ohuid=" + AppUtils.getMuid(),
                shadowOf((WebView) detail.findViewById(R.id.q3)).getLastLoadedUrl());
    }

    private static DetailQuizActivity quiz(String type, int needUid) throws Exception {
        QuizItem quiz = new QuizItem(new JSONObject().put("id", "q9").put("module", "feature").put("quiz_id", "q9")
                .put("type", type).put("rod", "r1").put("need_uid", needUid));
        return Robolectric.buildActivity(DetailQuizActivity.class, open(DetailQuizActivity.class).putExtra("quiz", quiz)
                .putExtra("source_type", FeedSource.DISCOVERY_TRENDING)).setup().get();
    }

    @Test
    public void quizPageDependsOnTheQuizKind() throws Exception {
        DetailQuizActivity single = quiz("singlequiz", 0);
        single.findViewById(R.id.pv).performClick();
        // A singlequiz loads its question page, with no rod.
        assertEquals("https://quiz.example/q9/question", shadowOf((WebView) single.findViewById(R.id.q3)).getLastLoadedUrl());
        DetailQuizActivity random = quiz("random", 0);
        random.findViewById(R.id.pv).performClick();
        // A random quiz goes straight to its result page with the rod; with need_uid 0 the ohuid
        // is left off, unlike q5.
        assertEquals("https://quiz.example/q9/result?rod=r1", shadowOf((WebView) random.findViewById(R.id.q3)).getLastLoadedUrl());
        // A type the screen does not handle, such as poll, finishes the activity during setup.
        assertTrue(quiz("poll", 0).isFinishing());
    }
}
