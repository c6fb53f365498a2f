/*
 * Hosts DiscoveryFragment in a bare FragmentActivity and checks its two feed pages, latest
 * articles and trending, loaded from the local backend. It covers refresh and load-more paging,
 * and row and tile taps that start other activities. It then checks rules at unit level: how
 * FeedItem picks its type, how HtmlSpanParser splits text, and how BitmapCache treats keys and
 * copies. discoveryTab commits the fragment and idles so the ViewPager builds both pages. feed
 * picks a page's RecyclerView, and rows counts its bound rows.
 */
package com.nortara.tarotcard.discovery;

import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.TestSupport;
import com.nortara.tarotcard.discovery.feed.FeedItem;
import com.nortara.tarotcard.discovery.feed.FeedItemType;
import com.nortara.tarotcard.discovery.text.HtmlSpanParser;
import com.nortara.tarotcard.discovery.text.HtmlTag;
import com.nortara.tarotcard.discovery.text.TextSegment;
import com.nortara.tarotcard.discovery.view.LatestArticleListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Discovery tab: its two feeds from the backend stand-in, and the rules the feed rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFeedsTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    private static FragmentActivity discoveryTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment before returning, so its views can be found right away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commitNow();
        // lays the pager out, which builds both feed pages
        TestSupport.idle(100);
        return activity;
    }

    /** Feed rows bound so far (the load-more footer is not counted). */
    private static int rows(RecyclerView list) {
        return ((com.andview.refreshview.c.a_2) list.getAdapter()).f();
    }

    private static RecyclerView feed(FragmentActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.g3);
        // Pager children follow page order: 0 is latest articles, 1 is trending.
        return pager.getChildAt(page).findViewById(R.id.qi);
    }

    @Test
    public void discoveryTabShowsLatestArticlesAndTrendingQuizzes() throws Exception {
        FragmentActivity activity = discoveryTab();
        final RecyclerView latest = feed(activity, 0);
        final RecyclerView trending = feed(activity, 1);
        // Both feeds hold ten rows, the size of the first page, and the latest list has laid out
        // at least one row.
        until(() -> rows(latest) == 10 && rows(trending) == 10 && latest.getChildCount() > 0);
        // a12, the newest article, has three pictures.
        assertTrue(latest.getChildAt(0) instanceof com.nortara.tarotcard.discovery.view.ArticleImagesItemView);
        // The newest article's time is kept for the red-point check.
        assertEquals(1765950400000L, com.ihs.commons.f.i.a().a("article_update_time", 0L));
        boolean quiz = false;
        // Scans every adapter position and compares its view type with the quiz type's ordinal;
        // one match is enough.
        for (int i = 0; i < trending.getAdapter().getItemCount(); i++) {
            quiz |= trending.getAdapter().getItemViewType(i) == FeedItemType.QUIZ.ordinal();
        }
        assertTrue("trending feed has quiz rows", quiz);
    }

    @Test
    public void refreshAddsNoRowTwiceAndLoadMoreAppendsTheNextPage() throws Exception {
        FragmentActivity activity = discoveryTab();
        final RecyclerView latest = feed(activity, 0);
        until(() -> rows(latest) == 10);
        LatestArticleListView page = (LatestArticleListView) ((ViewPager) activity.findViewById(R.id.g3)).getChildAt(0);
        final TextView tip = page.findViewById(R.id.o8);
        // A refresh with nothing new shows the R.string.a7 tip and adds no row, so the count stays
        // 10.
        page.onRefresh();
        until(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.a7), tip.getText().toString());
        assertEquals(10, rows(latest));
        // The stand-in holds 12 articles: the second page brings the last two.
        page.onLoadMore();
        until(() -> rows(latest) == 12);
        // At the end a further load-more adds nothing, not page 1 again.
        page.onLoadMore();
        // Waits one second of wall time, so that a page-one reload, had one been requested, would
        // have arrived before the count is checked.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        assertEquals(12, rows(latest));
    }

    @Test
    public void tappingAnArticleRowOpensTheReader() throws Exception {
        FragmentActivity activity = discoveryTab();
        final RecyclerView latest = feed(activity, 0);
        until(() -> latest.getChildCount() > 0);
        View row = latest.getChildAt(0);
        row.findViewById(R.id.qx).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailArticleActivity.class.getName(), next.getComponent().getClassName());
        // The first row is a12, the newest article.
        assertEquals("a12", next.getStringExtra("article_id"));
    }

    @Test
    public void tappingTheQuizTileOpensTheQuizList() {
        FragmentActivity activity = discoveryTab();
        activity.findViewById(R.id.g4).performClick();
        assertEquals("com.nortara.tarotcard.discovery.quiz.QuizListActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedItemTypeFollowsModuleTypeAndImageCount() throws Exception {
        // Three images select ARTICLE_THREE, and two already fall to ARTICLE_ONE.
        assertEquals(FeedItemType.ARTICLE_THREE, item("read", "article", 3).getType());
        assertEquals(FeedItemType.ARTICLE_ONE, item("read", "article", 2).getType());
        // A gallery stays GALLERY whatever its image count; a quiz type under the feature module
        // is QUIZ.
        assertEquals(FeedItemType.GALLERY, item("read", "gallery", 5).getType());
        assertEquals(FeedItemType.QUIZ, item("feature", "singlequiz", 0).getType());
    }

    private static FeedItem item(String module, String type, int images) throws Exception {
        JSONArray urls = new JSONArray();
        // Only the number of image entries varies between calls.
        for (int i = 0; i < images; i++) {
            urls.put("http://localhost/" + i + ".png");
        }
        return new FeedItem(new JSONObject().put("id", "x").put("module", module).put("type", type).put("image", urls));
    }

    @Test
    public void htmlParserKeepsTheFirstListItemAndItsTags() {
        HtmlSpanParser parser = new HtmlSpanParser(RuntimeEnvironment.getApplication());
        // Of two list items, only the first is kept, with its LI tag.
        List<TextSegment> first = parser.parseFirstItem("<li>one</li><li>two</li>");
        assertEquals("one", parser.buildSpanned(first).getText().toString());
        assertEquals(HtmlTag.LI, first.get(0).getTag());
        assertEquals(HtmlTag.H1, parser.parseFirstItem("<h1>Head</h1>").get(0).getTag());
        // Text around a tag becomes segments of its own: "Hi ", then "bold" tagged B, then " end"
        // with its leading space kept.
        List<TextSegment> mixed = parser.parseSegments("Hi <b>bold</b> end");
        assertEquals(3, mixed.size());
        assertEquals(HtmlTag.B, mixed.get(1).getTag());
        assertEquals(" end", mixed.get(2).getText());
    }

    @Test
    public void bitmapCacheKeepsCopiesUnderNonEmptyKeys() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // An empty key stores nothing, so the read back is null.
        BitmapCache.put("", bitmap);
        assertNull(BitmapCache.get(""));
        BitmapCache.put("cover", bitmap);
        Bitmap cached = BitmapCache.get("cover");
        assertEquals(4, cached.getWidth());
        // get returns a different instance than the one put, so the cache holds a copy.
        assertFalse(cached == bitmap);
        // clearCache drops every entry, so the earlier key reads null.
        BitmapCache.clearCache();
        assertNull(BitmapCache.get("cover"));
    }
}
