/*
 * Stand-in backend (see BackendServer): the compatibility reading of two signs, worked out from
 * both signs' elements and the two genders, with its texts in data/compatibility.json.
 */
package backend;

import static backend.BackendServer.obj;

import backend.BackendServer.Failure;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Compatibility {

    private Compatibility() {
    }

    /** Three aspects, each a percent section and its paragraphs; the same pair gives the same reading. */
    static JsonObject reading(Request r) {
        r.need("muid");
        int first = Readings.zodiac(r.need("zodiac_first"));
        int second = Readings.zodiac(r.need("zodiac_second"));
        int genderFirst = gender(r.need("gender_first"));
        int genderSecond = gender(r.need("gender_second"));
        JsonArray signs = BackendServer.data("horoscope.json").getAsJsonObject().getAsJsonArray("signs");
        JsonObject signFirst = signs.get(first).getAsJsonObject();
        JsonObject signSecond = signs.get(second).getAsJsonObject();
        String elementFirst = signFirst.get("element").getAsString();
        String elementSecond = signSecond.get("element").getAsString();
        JsonObject texts = BackendServer.data("compatibility.json").getAsJsonObject();
        String relation = elementFirst.equals(elementSecond) ? "same"
                : texts.getAsJsonArray("friendly").contains(new com.google.gson.JsonPrimitive(elementFirst + "-" + elementSecond))
                ? "friendly" : "tense";
        int base = texts.getAsJsonObject("base").get(relation).getAsInt();
        String pair = signFirst.get("name").getAsString() + " and " + signSecond.get("name").getAsString();
        JsonArray sections = new JsonArray();
        JsonArray aspects = texts.getAsJsonArray("aspects");
        for (int i = 0; i < aspects.size(); i++) {
            JsonObject aspect = aspects.get(i).getAsJsonObject();
            // the sign distance and the genders move each aspect a little around the element's base
            int percent = Math.min(99, base + (Math.abs(first - second) * (i + 3) + genderFirst * 4 + genderSecond * 2 + i * 5) % 15);
            sections.add(obj("type", "compatibility", "text", aspect.get("name"), "percent", percent));
            sections.add(obj("type", "paragraph", "text", pair + ": " + aspect.getAsJsonObject("texts").get(relation).getAsString()));
            sections.add(obj("type", "paragraph", "text", elementFirst + " meets " + elementSecond + ". "
                    + signSecond.get("traits").getAsString()));
        }
        String contentId = "compatibility-" + first + "-" + genderFirst + "-" + second + "-" + genderSecond;
        return obj("title", pair, "share_url", r.url("share", contentId), "content_id", contentId, "version", 1,
                "data", sections);
    }

    private static int gender(String gender) {
        if (!gender.equals("0") && !gender.equals("1")) {
            throw new Failure(400, "unknown gender: " + gender);
        }
        return Integer.parseInt(gender);
    }
}
