/*
 * Runs each request class against the BackendServer on DEFAULT_PORT and reads its answer through
 * the model and store classes. Each callback fills an AtomicReference, and await steps the main
 * looper until it is non-null. A callback that delivers null therefore never ends the wait and
 * fails as a timeout. Callbacks with two or more values pack them into an array, so one reference
 * holds them all. One test points the common connection domain at a temporary HttpServer and puts
 * the old domain back in finally.
 */
package com.nortara.tarotcard.api;

import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrovik.fcmbehavior.DataBlock;
import com.melrovik.fcmbehavior.BehaviorLog;
import com.melrovik.fcmbehavior.storage.BehaviorStore;
import com.nortara.tarotcard.UserInfo;
import com.nortara.tarotcard.discovery.feed.ArticleItem;
import com.nortara.tarotcard.discovery.feed.ArticlePage;
import com.nortara.tarotcard.discovery.feed.FeedItem;
import com.nortara.tarotcard.discovery.feed.QuizItem;
import com.nortara.tarotcard.discovery.meme.model.MemeListData;
import com.nortara.tarotcard.horoscope.model.HoroscopePeriod;
import com.nortara.tarotcard.meme.LikeRequest;
import com.nortara.tarotcard.meme.MemeListRequest;
import com.nortara.tarotcard.question.model.AnswerData;
import com.nortara.tarotcard.today.data.TodayTarotStore;
import com.nortara.tarotcard.today.model.TodayTarotItem;
import com.nortara.tarotcard.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each request class against the running backend stand-in; the answer is read where the screens
 * read it.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class. Server state such as meme likes is shared between tests and
        // with other test classes' users.
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    /** Runs the main looper until the callback has set the value, 10 s at most. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // until runs the looper in 10 ms steps with 10 ms real sleeps, and fails with "timed out"
        // after 10 s of real time.
        until(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void todayTarotReadingIsStored() throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        new TodayTarotQuery(done::set).execute();
        assertTrue(await(done));
        assertTrue(TodayTarotStore.hasTodayReading());
        List<TodayTarotItem> items = TodayTarotStore.getTodayReading().getItems();
        // Exactly three items, with three distinct card ids (the set's size), each with direction
        // 1 or 2.
        assertEquals(3, items.size());
        HashSet<Integer> ids = new HashSet<>();
        for (TodayTarotItem item : items) {
            ids.add(item.getCardId());
            assertTrue(item.getDirection() == 1 || item.getDirection() == 2);
        }
        assertEquals(3, ids.size());
    }

    @Test
    public void readings() throws Exception {
        AtomicReference<AnswerData> answer = new AtomicReference<>();
        new AnswerQueryConnection("Will I travel this year?", (question, data) -> answer.set(data)).execute();
        // The share link must point at the local server's address, localhost:18080.
        assertTrue(await(answer).getShareUrl().startsWith("http://localhost:18080/"));

        AtomicReference<Object[]> spread = new AtomicReference<>();
        new SpreadDetailQuery("three_card", null, (ok, result) -> spread.set(new Object[]{ok, result})).execute();
        assertEquals(3, ((com.nortara.tarotcard.spread.model.SpreadResult) await(spread)[1]).getCards().size());

        // With zodiac index 0, today's horoscope content id must begin with "aries-today-".
        AppUtils.setCurrentZodiacIndex(0);
        AtomicReference<Object[]> horoscope = new AtomicReference<>();
        new MyHoroscopeQuery(HoroscopePeriod.TODAY, (ok, result) -> horoscope.set(new Object[]{ok, result})).execute();
        com.nortara.tarotcard.horoscope.model.Horoscope today = (com.nortara.tarotcard.horoscope.model.Horoscope) await(horoscope)[1];
        assertTrue(today.getContentId().startsWith("aries-today-"));
        assertFalse(today.getSections().isEmpty());

        AtomicReference<Object[]> number = new AtomicReference<>();
        new LuckyNumberConnection((ok, result) -> number.set(new Object[]{ok, result})).execute();
        assertEquals(7, ((com.nortara.tarotcard.luckynumber.model.LuckyNumberInfo) await(number)[1]).getNumbers().size());

        AtomicReference<Object[]> color = new AtomicReference<>();
        new LuckyColorConnection("1", (ok, result) -> color.set(new Object[]{ok, result})).execute();
        com.nortara.tarotcard.luckycolor.model.DailyColorResult red = (com.nortara.tarotcard.luckycolor.model.DailyColorResult) await(color)[1];
        assertEquals("Red", red.getName());
        assertTrue(red.getImageUrl().startsWith("http://localhost:18080/"));

        AtomicReference<Integer> prediction = new AtomicReference<>();
        // A failed request maps to -1, so it fails the check that the value is 0 or 1.
        new PredictionQuery("premium", (ok, value) -> prediction.set(ok ? value : -1)).execute();
        assertTrue(await(prediction) == 0 || prediction.get() == 1);
    }

    @Test
    public void discoveryFeeds() throws Exception {
        AtomicReference<ArticlePage> articles = new AtomicReference<>();
        // Page size 10 and a null token ask for the first page. The detail request for its first
        // article must return the same title.
        new ArticleListConnection(10, null, (ok, page) -> articles.set(page)).execute();
        ArticleItem first = await(articles).getArticles().get(0);
        AtomicReference<Object[]> detail = new AtomicReference<>();
        new ArticleContentConnection((ok, result) -> detail.set(new Object[]{ok, result}), first.getId()).execute();
        assertEquals(first.getTitle(), ((com.nortara.tarotcard.discovery.feed.ArticleDetail) await(detail)[1]).getTitle());

        AtomicReference<Object[]> trending = new AtomicReference<>();
        new TrendingListRequest(10, null, (ok, page) -> trending.set(new Object[]{ok, page})).execute();
        boolean quiz = false;
        for (FeedItem item : ((com.nortara.tarotcard.discovery.feed.FeedPage) await(trending)[1]).getItems()) {
            // quiz becomes true once any item in the page is a QuizItem.
            quiz |= item instanceof QuizItem;
        }
        assertTrue(quiz);

        AtomicReference<Object[]> quizzes = new AtomicReference<>();
        new QuizListQuery(QuizListQuery.QuizCategory.HOTTEST, 5, null, (ok, page) -> quizzes.set(new Object[]{ok, page})).execute();
        List<QuizItem> hottest = ((com.nortara.tarotcard.discovery.quiz.model.QuizResponse) await(quizzes)[1]).getItems();
        assertEquals(5, hottest.size());
        // Five items, with play counts not increasing from the first to the second.
        assertTrue(hottest.get(0).getPlayCount() >= hottest.get(1).getPlayCount());

        AtomicReference<boolean[]> flags = new AtomicReference<>();
        new RedPointQuery((ok, article, quizFlag, meme) -> flags.set(new boolean[]{ok, article, quizFlag, meme})).execute();
        assertTrue(await(flags)[0] && flags.get()[1] && flags.get()[2] && flags.get()[3]);
    }

    @Test
    public void likedMemeComesBackLiked() throws Exception {
        AtomicReference<MemeListData> page = new AtomicReference<>();
        new MemeListRequest(null, 10, (ok, data) -> page.set(data)).execute();
        String id = await(page).getMemes().get(0).getId();
        long likes = page.get().getMemes().get(0).getLikeCount(); // other tests' users may like it too
        assertFalse(page.get().getMemes().get(0).isLiked());
        // A non-empty next page token shows that more pages follow.
        assertFalse(page.get().getNextPageToken().isEmpty());

        // LikeRequest takes no callback, so the list is requested again up to 20 times. Each time
        // page is cleared first, so await waits for a fresh answer rather than returning the old
        // one.
        new LikeRequest(id).execute();
        boolean liked = false;
        for (int i = 0; i < 20 && !liked; i++) {
            page.set(null);
            new MemeListRequest(null, 10, (ok, data) -> page.set(data)).execute();
            liked = await(page).getMemes().get(0).isLiked();
        }
        assertTrue(liked);
        // Compared with the count read before the like, so the like must add exactly one.
        assertEquals(likes + 1, page.get().getMemes().get(0).getLikeCount());
    }

    @Test
    public void accountRequests() throws Exception {
        AtomicReference<Boolean> profile = new AtomicReference<>();
        new ProfileUpdateQuery("Ann", new Date(), profile::set).execute();
        assertTrue(await(profile));

        // A temporary file with three bytes serves as the avatar to upload.
        File image = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        AtomicReference<Boolean> avatar = new AtomicReference<>();
        new AvatarUploadQuery(image.getPath(), avatar::set).execute();
        assertTrue(await(avatar));

        // Robolectric's device has no Android id, so none is sent
        UserInfoUpdateRequest.syncUserInfo();
        String expected = new UserInfo().toString();
        // The sync counts as done once the string form of a new UserInfo appears under
        // PREF_KEY_USER_INFO in the store read here.
        until(() -> expected.equals(com.ihs.commons.f.i.a().a("PREF_KEY_USER_INFO", "")));
    }

    @Test
    public void behaviourBlocksAreUploadedAndDropped() throws Exception {
        // Logs an event, so the first load finds at least one block.
        BehaviorLog.a("quiz_play");
        AtomicReference<List<DataBlock>> blocks = new AtomicReference<>();
        BehaviorStore.getInstance().loadBlocks(blocks::set);
        assertFalse(await(blocks).isEmpty());

        // After BehaviorLog.b(), the blocks are reloaded up to 100 times, clearing the reference
        // before each load, until the list comes back empty.
        BehaviorLog.b();
        for (int i = 0; i < 100 && !blocks.get().isEmpty(); i++) {
            blocks.set(null);
            BehaviorStore.getInstance().loadBlocks(blocks::set);
            await(blocks);
        }
        assertTrue(blocks.get().isEmpty());
    }

    @Test
    public void envelopeErrorsGiveFailure() throws Exception {
        // a non-200 code: the stand-in knows no colour 999
        AtomicReference<Object[]> color = new AtomicReference<>();
        new LuckyColorConnection("999", (ok, result) -> color.set(new Object[]{ok, result})).execute();
        assertEquals(false, await(color)[0]);
        assertNull(color.get()[1]);

        // a 200 answer without data, then the same server down
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The meta code is 200 but the body has no data, which the request must report as a
            // failure with the value -1.
            byte[] body = "{\"meta\":{\"code\":200,\"message\":\"ok\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        @SuppressWarnings("unchecked")
        Map<String, Object> common = (Map<String, Object>) com.ihs.commons.config.a_2.c("Application", "CommonConnection");
        // The map is changed in place. put returns the old domain, which finally puts back, so
        // later requests reach the BackendServer again.
        Object domain = common.put("Domain", "http://localhost:" + server.getAddress().getPort() + "/");
        try {
            AtomicReference<Object[]> noData = new AtomicReference<>();
            new PredictionQuery("premium", (ok, value) -> noData.set(new Object[]{ok, value})).execute();
            assertEquals(false, await(noData)[0]);
            assertEquals(-1, noData.get()[1]);

            // stop(0) closes the server at once, so the next request cannot connect and must fail
            // the same way.
            server.stop(0);
            AtomicReference<Object[]> down = new AtomicReference<>();
            new PredictionQuery("premium", (ok, value) -> down.set(new Object[]{ok, value})).execute();
            assertEquals(false, await(down)[0]);
            assertEquals(-1, down.get()[1]);
        } finally {
            common.put("Domain", domain);
            // Stopping again in finally also covers an assertion failing before the first stop.
            server.stop(0);
        }
    }
}
