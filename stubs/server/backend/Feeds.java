/*
 * Stand-in backend (see BackendServer): the discovery feeds. Article, trending, quiz and meme
 * pages by cursor and limit from data/, likes and dislikes counted per content id, and the
 * red-dot flags from the update times the app sends.
 */
package backend;

import static backend.BackendServer.obj;

import backend.BackendServer.Failure;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Feeds {

    /** The muids that liked or disliked each content id. */
    static final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> disgusts = new ConcurrentHashMap<>();

    private Feeds() {
    }

    static JsonObject articleList(Request r) {
        r.need("muid");
        JsonObject data = page(r, articles(r), false);
        data.addProperty("last_update_time", latest("articles.json"));
        return data;
    }

    static JsonObject trendingList(Request r) {
        r.need("muid");
        List<JsonObject> items = articles(r);
        items.addAll(quizzes(r));
        items.sort(Comparator.comparingLong((JsonObject item) -> item.get("create_time").getAsLong()).reversed());
        return page(r, items, false);
    }

    static JsonObject quizList(Request r) {
        String category = r.need("category");
        List<JsonObject> items = quizzes(r);
        if (category.equals("hottest")) {
            items.sort(Comparator.comparingLong((JsonObject item) -> item.get("play_count").getAsLong()).reversed());
        } else if (!category.equals("newest")) {
            throw new Failure(400, "unknown category: " + category);
        }
        JsonObject data = page(r, items, false);
        data.addProperty("last_update_time", latest("quizzes.json"));
        return data;
    }

    static JsonObject memeList(Request r) {
        String muid = r.need("muid");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject meme : newestFirst("memes.json")) {
            String id = meme.get("id").getAsString();
            JsonObject item = meme.deepCopy();
            item.addProperty("image", r.url("image", "meme-" + id + ".png"));
            item.addProperty("avatar", r.url("image", "avatar-" + id + ".png"));
            try {
                item.addProperty("preview", Base64.getEncoder().encodeToString(BackendServer.image("meme-" + id)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            item.addProperty("share_url", r.url("share", "meme/" + id));
            item.addProperty("like_count", voters(likes, id).size());
            item.addProperty("liked", voters(likes, id).contains(muid));
            items.add(item);
        }
        // The cursor counts in the full list, so a dislike doesn't shift the client's next page.
        JsonObject data = page(r, items, true);
        data.getAsJsonArray("items").asList().removeIf(item -> voters(disgusts, item.getAsJsonObject().get("id").getAsString()).contains(muid));
        data.addProperty("last_update_time", latest("memes.json"));
        return data;
    }

    /** Adds the muid to the content's likes or dislikes and answers the new count. */
    static JsonObject vote(Request r, Map<String, Set<String>> votes, String countName) {
        String muid = r.need("muid");
        String contentId = r.need("content_id");
        r.number("action_time", 0);
        Set<String> voters = voters(votes, contentId);
        voters.add(muid);
        return obj("content_id", contentId, countName, voters.size());
    }

    private static Set<String> voters(Map<String, Set<String>> votes, String contentId) {
        return votes.computeIfAbsent(contentId, id -> ConcurrentHashMap.newKeySet());
    }

    /** A flag is 1 when content is newer than the update time sent, or when none was sent. */
    static JsonObject notifyUpdate(Request r) {
        r.need("muid");
        return obj("article_updated", r.number("article_last_update_time", -1) < latest("articles.json") ? 1 : 0,
                "feature_updated", r.number("feature_last_update_time", -1) < latest("quizzes.json") ? 1 : 0,
                "meme_updated", r.number("meme_last_update_time", -1) < latest("memes.json") ? 1 : 0);
    }

    static JsonObject articleContent(Request r) {
        String articleId = r.need("article_id");
        JsonObject article = null;
        for (JsonElement item : BackendServer.data("articles.json").getAsJsonArray()) {
            if (item.getAsJsonObject().get("id").getAsString().equals(articleId)) {
                article = item.getAsJsonObject();
            }
        }
        if (article == null) {
            throw new Failure(404, "unknown article_id: " + articleId);
        }
        boolean gallery = article.get("type").getAsString().equals("gallery");
        JsonArray paragraphs = new JsonArray();
        JsonArray texts = article.getAsJsonArray("paragraphs");
        // A gallery shows each text as a picture's caption; an article has a picture after its first paragraph.
        for (int i = 0; i < texts.size(); i++) {
            paragraphs.add(gallery ? picture(r, articleId, i, texts.get(i))
                    : obj("type", "paragraph", "content", texts.get(i)));
            if (!gallery && i == 0) {
                paragraphs.add(picture(r, articleId, 1, article.get("title")));
            }
        }
        return obj("share_url", r.url("share", "article/" + articleId), "article_id", articleId, "version", 1,
                "title", article.get("title"), "article_type", gallery ? "gallery" : "article",
                "briefing", article.get("description"), "create_time", article.get("create_time"),
                "cover_image", obj("url", r.url("image", "article-" + articleId + "-0.png"), "wh_ratio", 1.0),
                "paragraphs", paragraphs);
    }

    private static JsonObject picture(Request r, String articleId, int index, JsonElement caption) {
        return obj("type", "image", "url", r.url("image", "article-" + articleId + "-" + index + ".png"),
                "caption", caption, "wh_ratio", 1.0);
    }

    private static List<JsonObject> articles(Request r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject article : newestFirst("articles.json")) {
            String id = article.get("id").getAsString();
            int count = article.get("images").getAsInt();
            boolean gallery = article.get("type").getAsString().equals("gallery");
            JsonArray images = new JsonArray();
            for (int i = 0; i < (gallery ? count : Math.min(count, 3)); i++) {
                images.add(r.url("image", "article-" + id + "-" + i + ".png"));
            }
            items.add(obj("id", id, "module", "read", "type", gallery ? "gallery" : "article", "title", article.get("title"),
                    "image", images, "image_num", count, "description", article.get("description"), "is_premium", 0,
                    "create_time", article.get("create_time")));
        }
        return items;
    }

    private static List<JsonObject> quizzes(Request r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject quiz : newestFirst("quizzes.json")) {
            String id = quiz.get("id").getAsString();
            JsonObject item = quiz.deepCopy();
            item.addProperty("module", "feature");
            item.addProperty("quiz_id", id);
            item.addProperty("rod", id + "-" + java.time.LocalDate.now());
            item.addProperty("image", r.url("image", "quiz-" + id + ".png"));
            items.add(item);
        }
        return items;
    }

    private static List<JsonObject> newestFirst(String file) {
        List<JsonObject> items = new ArrayList<>();
        BackendServer.data(file).getAsJsonArray().forEach(item -> items.add(item.getAsJsonObject()));
        items.sort(Comparator.comparingLong((JsonObject item) -> item.get("create_time").getAsLong()).reversed());
        return items;
    }

    private static long latest(String file) {
        return newestFirst(file).get(0).get("create_time").getAsLong();
    }

    /**
     * The items from the cursor (an offset) on, at most limit of them. At the end next_cursor is "" where the
     * client stops on it (the memes); the feeds send "" as no cursor, page 1, so theirs is the cursor past
     * the last item, which answers an empty page.
     */
    private static JsonObject page(Request r, List<JsonObject> items, boolean emptyCursorAtEnd) {
        long start = r.number("cursor", 0);
        long limit = r.number("limit", 10);
        if (start < 0 || limit <= 0) {
            throw new Failure(400, "bad cursor or limit");
        }
        JsonArray page = new JsonArray();
        for (long i = start; i < Math.min(items.size(), start + limit); i++) {
            page.add(items.get((int) i));
        }
        String end = emptyCursorAtEnd ? "" : String.valueOf(items.size());
        return obj("next_cursor", start + limit < items.size() ? String.valueOf(start + limit) : end, "items", page);
    }
}
