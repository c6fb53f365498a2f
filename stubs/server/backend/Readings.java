/*
 * Stand-in backend (see BackendServer): the readings. Today's cards, spreads, yes/no answers,
 * horoscopes, lucky colour and numbers, the collect-card draw and the prediction result, each
 * worked out from the request's fields with the content in data/.
 */
package backend;

import static backend.BackendServer.obj;

import backend.BackendServer.Failure;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

final class Readings {

    private Readings() {
    }

    /** Three different cards for the muid's day; the same muid and date give the same cards. */
    static JsonObject today(Request r) {
        String date = r.need("client_date");
        JsonObject data = reading(r, "today", BackendServer.seed(r.need("muid"), date), null);
        data.addProperty("date", date);
        return data;
    }

    /** One card for each place of the spread, no card twice; a "result" sent back repeats it. */
    static JsonObject spread(Request r) {
        String spreadId = r.need("spread_id");
        return reading(r, spreadId, BackendServer.seed(r.need("muid"), spreadId, LocalDate.now()), r.opt("result", null));
    }

    private static JsonObject reading(Request r, String spreadId, Random random, String result) {
        JsonElement places = BackendServer.data("spreads.json").getAsJsonObject().get(spreadId);
        if (places == null) {
            throw new Failure(404, "unknown spread_id: " + spreadId);
        }
        int[][] cards = result != null ? decode(result) : draw(random, places.getAsJsonArray().size());
        if (cards.length != places.getAsJsonArray().size()) {
            throw new Failure(400, "result does not fit spread " + spreadId);
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < cards.length; i++) {
            list.add(card(r, cards[i][0], cards[i][1], places.getAsJsonArray().get(i).getAsString()));
        }
        return obj("result", encode(cards), "share_url", r.url("share", "spread/" + spreadId + "/" + encode(cards)),
                spreadId.equals("today") ? "items" : "card_info_list", list);
    }

    /** Yes or no from the question's text and date; the card's direction gives the answer. */
    static JsonObject reply(Request r) {
        r.need("muid");
        String question = r.need("question").trim().toLowerCase(Locale.ROOT);
        Random random = BackendServer.seed(question, r.need("client_date"));
        int[] drawn = r.has("result") ? decode(r.need("result"))[0] : draw(random, 1)[0];
        JsonObject data = card(r, drawn[0], drawn[1], "");
        JsonObject lucky = BackendServer.data("lucky.json").getAsJsonObject();
        JsonArray answers = lucky.getAsJsonArray(drawn[1] == 1 ? "yes_answers" : "no_answers");
        data.addProperty("reply", drawn[1] == 1 ? 1 : 0);
        data.addProperty("general_desc", data.get("interpretation").getAsString() + " "
                + answers.get(random.nextInt(answers.size())).getAsString());
        data.addProperty("result", encode(new int[][]{drawn}));
        data.addProperty("share_url", r.url("share", "answer/" + encode(new int[][]{drawn})));
        return data;
    }

    private static int[][] draw(Random random, int count) {
        List<Integer> deck = new ArrayList<>();
        for (int i = 0; i < 78; i++) {
            deck.add(i);
        }
        Collections.shuffle(deck, random);
        int[][] cards = new int[count][];
        for (int i = 0; i < count; i++) {
            cards[i] = new int[]{deck.get(i), random.nextInt(3) == 0 ? 2 : 1};
        }
        return cards;
    }

    /** "12_1,40_2" is card 12 upright and card 40 reversed. */
    private static String encode(int[][] cards) {
        StringBuilder text = new StringBuilder();
        for (int[] card : cards) {
            text.append(text.length() > 0 ? "," : "").append(card[0]).append('_').append(card[1]);
        }
        return text.toString();
    }

    private static int[][] decode(String result) {
        String[] parts = result.split(",");
        int[][] cards = new int[parts.length][];
        try {
            for (int i = 0; i < parts.length; i++) {
                String[] pair = parts[i].trim().split("_");
                cards[i] = new int[]{Integer.parseInt(pair[0]), Integer.parseInt(pair[1])};
                if (cards[i][0] < 0 || cards[i][0] > 77 || cards[i][1] < 1 || cards[i][1] > 2) {
                    throw new NumberFormatException();
                }
            }
        } catch (RuntimeException e) {
            throw new Failure(400, "bad result: " + result);
        }
        return cards;
    }

    private static JsonObject card(Request r, int id, int direction, String title) {
        JsonObject meaning = BackendServer.data("cards.json").getAsJsonArray().get(id).getAsJsonObject();
        return obj("id", id, "title", title, "name", meaning.get("name"), "direction", direction,
                "keywords", meaning.get("keywords"), "interpretation", meaning.get(direction == 1 ? "upright" : "reversed"),
                "image", r.url("image", "card-" + id + ".png"));
    }

    /** Sections for the sign and period, worked out from the sign, period and date. */
    static JsonObject horoscope(Request r, String period) {
        String muid = r.need("muid");
        JsonObject horoscope = BackendServer.data("horoscope.json").getAsJsonObject();
        JsonObject profile = Accounts.profiles.get(muid);
        int signIndex = r.has("zodiac") || profile == null || !profile.has("birthday") ? zodiac(r.need("zodiac"))
                : signOf(LocalDate.parse(profile.get("birthday").getAsString()));
        JsonObject sign = horoscope.getAsJsonArray("signs").get(signIndex).getAsJsonObject();
        LocalDate date = date(r.need("client_date"));
        String name = sign.get("name").getAsString();
        String shown;
        String texts;
        switch (period) {
            case "tomorrow":
                date = date.plusDays(1);
                // fall through
            case "today":
                shown = date.toString();
                texts = "day";
                break;
            case "month":
                shown = date.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
                texts = "month";
                break;
            case "year":
                shown = String.valueOf(date.getYear());
                texts = "year";
                break;
            default:
                shown = "";
                texts = null;
        }
        String contentId = (name + "-" + period + (shown.isEmpty() ? "" : "-" + shown))
                .toLowerCase(Locale.ROOT).replace(' ', '-');
        Random random = BackendServer.seed(contentId);
        JsonArray sections = new JsonArray();
        sections.add(obj("type", "headline",
                "text", texts == null ? name + " (" + sign.get("dates").getAsString() + ")" : name + ", " + shown));
        if (texts == null) {
            sections.add(obj("type", "paragraph", "text", sign.get("traits")));
            JsonArray table = new JsonArray();
            table.add(list(obj("name", "Element", "text", sign.get("element")),
                    obj("name", "Ruling planet", "text", sign.get("planet"))));
            table.add(list(obj("name", "Quality", "text", sign.get("quality")),
                    obj("name", "Lucky day", "text", sign.get("day"))));
            sections.add(obj("type", "table", "data", table));
        } else {
            JsonArray pool = horoscope.getAsJsonArray(texts);
            sections.add(obj("type", "paragraph", "text", pool.get(random.nextInt(pool.size()))));
            JsonArray ratings = new JsonArray();
            for (String aspect : new String[]{"Overall", "Career", "Health", "Money", "Love"}) {
                ratings.add(obj("name", aspect, "rating", 1 + random.nextInt(5)));
            }
            sections.add(obj("type", "rating", "data", ratings));
            if (texts.equals("day")) {
                JsonArray matches = new JsonArray();
                for (String aspect : new String[]{"Love", "Friendship", "Career"}) {
                    matches.add(obj("name", aspect, "match", random.nextInt(12)));
                }
                sections.add(obj("type", "matches", "data", matches));
            }
        }
        return obj("title", name + (shown.isEmpty() ? "" : " " + shown),
                "cover_image", r.url("image", "sign-" + signIndex + ".png"),
                "share_url", r.url("share", "horoscope/" + contentId), "date", shown, "content_id", contentId,
                "version", 1, "data", sections);
    }

    private static JsonArray list(JsonElement... items) {
        JsonArray list = new JsonArray();
        for (JsonElement item : items) {
            list.add(item);
        }
        return list;
    }

    /** The sign whose dates ("M/D - M/D") hold the birthday: the latest start on or before it, else the latest of all. */
    private static int signOf(LocalDate birthday) {
        JsonArray signs = BackendServer.data("horoscope.json").getAsJsonObject().getAsJsonArray("signs");
        int day = birthday.getMonthValue() * 100 + birthday.getDayOfMonth();
        int best = -1;
        int bestStart = -1;
        int latest = -1;
        int latestStart = -1;
        for (int i = 0; i < signs.size(); i++) {
            String[] start = signs.get(i).getAsJsonObject().get("dates").getAsString().split(" ")[0].split("/");
            int startDay = Integer.parseInt(start[0]) * 100 + Integer.parseInt(start[1]);
            if (startDay <= day && startDay > bestStart) {
                best = i;
                bestStart = startDay;
            }
            if (startDay > latestStart) {
                latest = i;
                latestStart = startDay;
            }
        }
        return best >= 0 ? best : latest;
    }

    /** A sign index 0 (Aries) to 11 (Pisces), or a sign's name. */
    static int zodiac(String zodiac) {
        JsonArray signs = BackendServer.data("horoscope.json").getAsJsonObject().getAsJsonArray("signs");
        for (int i = 0; i < signs.size(); i++) {
            String name = signs.get(i).getAsJsonObject().get("name").getAsString();
            if (zodiac.equals(String.valueOf(i)) || zodiac.equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new Failure(400, "unknown zodiac: " + zodiac);
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.substring(0, Math.min(10, text.length())));
        } catch (DateTimeParseException e) {
            throw new Failure(400, "client_date is not yyyy-MM-dd: " + text);
        }
    }

    /** The chosen colour's reading for the muid's day. */
    static JsonObject luckyColor(Request r) {
        String colorId = r.need("color_id");
        JsonObject color = BackendServer.data("colors.json").getAsJsonObject().getAsJsonObject(colorId);
        if (color == null) {
            throw new Failure(404, "unknown color_id: " + colorId);
        }
        String date = date(r.need("client_date")).toString();
        Random random = BackendServer.seed(r.need("muid"), date, colorId);
        return obj("color_id", colorId, "name", color.get("name"),
                "image_url", r.url("image", "rgb-" + color.get("rgb").getAsString() + ".png"),
                "description", color.get("description").getAsString()
                        + " Your best hour today is " + (8 + random.nextInt(14)) + ":00.",
                "share_url", r.url("share", "color/" + colorId + "/" + date));
    }

    /** Seven different numbers from 0 to 99 for the muid's day, with a tip. */
    static JsonObject luckyNumber(Request r) {
        String date = date(r.need("client_date")).toString();
        Random random = BackendServer.seed(r.need("muid"), date);
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            all.add(i);
        }
        Collections.shuffle(all, random);
        JsonArray tips = BackendServer.data("lucky.json").getAsJsonObject().getAsJsonArray("number_tips");
        return obj("numbers", all.subList(0, 7), "tips", tips.get(random.nextInt(tips.size())),
                "share_url", r.url("share", "number/" + date));
    }

    /** One of the 22 collectable cards ("N_1"), taken from those the request marks as not yet collected. */
    static JsonObject draw(Request r) {
        JsonObject cards = r.object("cards");
        List<Integer> missing = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            JsonElement state = cards.get(i + "_1");
            if (state == null || state.getAsInt() == 0) {
                missing.add(i);
            }
        }
        Random random = BackendServer.seed(r.need("muid"), r.number("count", 0), cards);
        int card = missing.isEmpty() ? random.nextInt(22) : missing.get(random.nextInt(missing.size()));
        return obj("id", card + "_1");
    }

    /** Whether the event is predicted (1) or not (0) for the muid today. */
    static JsonObject prediction(Request r) {
        return obj("res", BackendServer.seed(r.need("muid"), r.need("event_name"), LocalDate.now()).nextInt(2));
    }
}
