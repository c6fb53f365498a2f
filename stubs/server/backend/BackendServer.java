/*
 * Stand-in for the app's own backend, which cannot be had here: the endpoints that
 * com.nortara.tarotcard.api.*, api.iap.*, meme.*, com.melrovik.fcmbehavior.BehaviorUploadRequest,
 * PredictionQuery and the billing library's PurchaseVerifier call. It runs on the JDK's HTTP server
 * with its content in data/*.json and its state (likes, profiles, avatars, reports) in memory.
 * Every answer is {"meta":{"code":..,"message":..},"data":{..}}; a missing field gives code 400.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Serves the app's backend calls over HTTP by looking up the normalized request path in a fixed
 * route table and handing a parsed Request to the matching handler. Whatever JsonObject the
 * handler returns becomes the "data" of a 200 envelope. A Failure thrown anywhere in routing or
 * parsing becomes a meta-only envelope carrying its code, and any other runtime error becomes a
 * bare HTTP 500. Paths under /image/ skip the envelope and return a generated PNG. Handlers build
 * answers with obj, get repeatable randomness from seed, and read content files through data,
 * which caches each file after its first read.
 */
public class BackendServer {

    /**
     * Used by main when no port argument is given.
     */
    public static final int DEFAULT_PORT = 18080;

    /**
     * Set by start only after the socket is bound; while it is non-null, later start calls in this
     * class loader return at once.
     */
    private static HttpServer server;
    /**
     * Keys are exact paths as handle normalizes them. The map is filled only in the static block
     * and only read afterwards, so handler threads share it without locking.
     */
    private static final Map<String, Function<Request, JsonObject>> routes = new HashMap<>();

    static {
        routes.put("/api/tarot/today", Readings::today);
        routes.put("/api/tarot/spread", Readings::spread);
        routes.put("/api/tarot/reply", Readings::reply);
        // Each period gets its own path, so /api/my_horoscope/zodiac/month calls
        // Readings.horoscope(r, "month").
        for (String period : new String[]{"today", "tomorrow", "month", "year", "characteristic"}) {
            routes.put("/api/my_horoscope/zodiac/" + period, r -> Readings.horoscope(r, period));
        }
        routes.put("/api/featured/daily_lucky_color", Readings::luckyColor);
        routes.put("/api/featured/daily_lucky_number", Readings::luckyNumber);
        routes.put("/api/featured/draw", Readings::draw);
        routes.put("/api/compatibility", Compatibility::reading);
        routes.put("/prediction/api/prediction/result/get", Readings::prediction);
        routes.put("/api/article/list", Feeds::articleList);
        routes.put("/api/article/get_content", Feeds::articleContent);
        routes.put("/api/trending/list", Feeds::trendingList);
        routes.put("/api/quiz/list", Feeds::quizList);
        routes.put("/api/meme/get_list", Feeds::memeList);
        // Like and disgust share one handler and differ only in the store and the count field they
        // report.
        routes.put("/api/user/like", r -> Feeds.vote(r, Feeds.likes, "like_count"));
        routes.put("/api/user/disgust", r -> Feeds.vote(r, Feeds.disgusts, "disgust_count"));
        routes.put("/api/notify/update", Feeds::notifyUpdate);
        routes.put("/api/user/update", Accounts::userUpdate);
        routes.put("/api/user/set_profile", Accounts::setProfile);
        routes.put("/api/user/set_avatar", Accounts::setAvatar);
        routes.put("/api/feedback", Accounts::feedback);
        routes.put("/pegasus/api/user/u2/behavior", Accounts::behavior);
        // The path suffix is passed on so iapReport can decide which extra fields to require;
        // "user/register" falls to its default case and needs only muid, bundle_id and platform.
        for (String path : new String[]{"user/register", "user/update", "product/pay", "asset/receipt",
                "product/reward", "product/consume"}) {
            routes.put("/iap/api/v2/" + path, r -> Accounts.iapReport(r, path));
        }
        routes.put("/iap/api/v2/asset/verify", Accounts::iapVerify);
    }

    /**
     * Starts the server once, on daemon threads; later calls return at once. A system property
     * marks the port, so a copy of this class in another class loader (a Robolectric sandbox)
     * leaves the running server alone too.
     */
    public static synchronized void start(int port) {
        // A matching property means a copy of this class in another class loader already bound
        // this port, so binding again would fail.
        if (server != null || String.valueOf(port).equals(System.getProperty("backend.stand-in.port"))) {
            return;
        }
        try {
            // A backlog of 0 lets the JDK use its default, and a bind failure is rethrown
            // unchecked.
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
        // The property is set only after a successful bind, so a failed attempt does not block a
        // retry.
        System.setProperty("backend.stand-in.port", String.valueOf(port));
        // Exchanges run on daemon threads, so they never keep the JVM alive by themselves.
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        // A single root context sends every path to handle, which does its own routing.
        server.createContext("/", BackendServer::handle);
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            // Waiting for the starter makes start return only after HttpServer.start has launched
            // the dispatcher.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("backend stand-in listening on http://localhost:" + port);
        // Joining its own thread never returns, which keeps the process alive even though every
        // server thread is a daemon.
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // Runs of slashes collapse and one trailing slash is dropped, so "//api//tarot/today/"
        // becomes "/api/tarot/today". A bare "/" is kept.
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        try {
            if (path.startsWith("/image/")) {
                // substring(7) strips the "/image/" prefix, leaving only the image name.
                send(exchange, "image/png", image(path.substring(7)));
                return;
            }
            Function<Request, JsonObject> route = routes.get(path);
            JsonObject answer;
            // This inner catch handles only Failure, and the reply still goes out with HTTP status
            // 200. The error code appears only in meta.code, and the envelope has no "data".
            try {
                if (route == null) {
                    throw new Failure(404, "no endpoint " + path);
                }
                JsonObject data = route.apply(new Request(exchange));
                answer = obj("meta", obj("code", 200, "message", "ok"), "data", data);
            } catch (Failure failure) {
                answer = obj("meta", obj("code", failure.code, "message", failure.getMessage()));
            }
            send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
        } finally {
            // The exchange is closed on every path, including an IOException from image, which
            // passes straight out of handle.
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A solid square: "rgb-RRGGBB" in that colour, other names in a colour worked out from the name. */
    static byte[] image(String name) throws IOException {
        // Everything from the first character that is not a letter, digit or hyphen is cut off, so
        // "rgb-1A2B3C.png" gives the key "rgb-1A2B3C".
        String key = name.replaceAll("[^A-Za-z0-9-].*$", "");
        BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        // For "rgb-1A2B3C", parseInt reads the hex 0x1A2B3C and the Color(int) constructor makes
        // it opaque. Any other key takes its hue from a Random seeded by the key, so the same name
        // always gives the same colour.
        Color color = key.matches("rgb-\\p{XDigit}{6}") ? new Color(Integer.parseInt(key.substring(4), 16))
                : Color.getHSBColor(seed(key).nextFloat(), 0.55f, 0.85f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                picture.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private static final Gson gson = new Gson();

    /** An object from name and value pairs. */
    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        // Arguments alternate name and value, and each name must be a String. Gson turns numbers
        // and strings into primitives and passes nested JsonObjects from obj through unchanged.
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    /** The same parts always give the same sequence. */
    static Random seed(Object... parts) {
        try {
            StringBuilder text = new StringBuilder();
            for (Object part : parts) {
                // Each part is followed by a bar, so seed("a", 1) hashes "a|1|" and seed("a1")
                // hashes "a1|".
                text.append(part).append('|');
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            long value = 0;
            for (int i = 0; i < 8; i++) {
                // The first eight SHA-256 bytes are packed big-endian into the long seed.
                // java.util.Random's algorithm is fixed, so the sequence repeats across runs.
                value = (value << 8) | (digest[i] & 0xff);
            }
            return new Random(value);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Read and written only inside the synchronized data method.
     */
    private static final Map<String, JsonElement> dataFiles = new HashMap<>();

    /** A content file from data/, read once. */
    static synchronized JsonElement data(String name) {
        return dataFiles.computeIfAbsent(name, n -> {
            try (InputStream in = BackendServer.class.getResourceAsStream("data/" + n)) {
                // A missing resource gives a null stream, which makes the InputStreamReader
                // constructor throw NullPointerException.
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException | NullPointerException e) {
                // computeIfAbsent caches nothing when this throws, so a missing file fails again
                // on each call and reaches the client as a 500.
                throw new IllegalStateException("backend data file missing: " + n, e);
            }
        });
    }

    /** An answer code other than 200, with its message. */
    static final class Failure extends RuntimeException {
        /**
         * This code goes into meta.code, while the HTTP status stays 200.
         */
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The request's fields, from the query string and from a JSON, form or multipart body. */
    static final class Request {
        /**
         * Query fields are added first and body fields after. A named body field replaces a query
         * field of the same name, but members spread from a JSON object never overwrite an
         * existing field.
         */
        final JsonObject params = new JsonObject();
        /**
         * Only multipart parts with a filename attribute are stored here, keyed by their name
         * attribute.
         */
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final String base;

        Request(HttpExchange exchange) {
            base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            addForm(exchange.getRequestURI().getRawQuery());
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            } catch (IOException e) {
                throw new Failure(400, "unreadable body");
            }
            // valueOf turns a missing header into the text "null", so the checks below fall
            // through to the form branch instead of throwing.
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("multipart/form-data") && type.contains("boundary=")) {
                // For the header value boundary="abc"; charset=x, the quotes are removed, the text
                // is split at ';' and trimmed, leaving the boundary abc.
                addParts(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                // Only a body that starts with '{' is read as JSON; its members become fields.
                // Anything else is parsed as URL-encoded form text.
                if (text.startsWith("{")) {
                    addField(null, text);
                } else {
                    addForm(text);
                }
            }
        }

        private void addForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                // Pairs with no '=' or an empty name are dropped, so "a=1&b&=2" yields only a.
                if (equals > 0) {
                    // URLDecoder also turns '+' into a space.
                    addField(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }

        /**
         * A JSON value is kept parsed under its name; an object's members are also added, since a
         * whole body or a multipart JSON part carries all fields in one object.
         */
        private void addField(String name, String value) {
            String text = value.trim();
            JsonElement json = null;
            // A value parses as JSON only when it starts with '{' or '['. Text that looks like
            // JSON but fails to parse stays a plain string.
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    json = JsonParser.parseString(text);
                } catch (RuntimeException notJson) {
                    json = null;
                }
            }
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> member : json.getAsJsonObject().entrySet()) {
                    if (!params.has(member.getKey())) {
                        params.add(member.getKey(), member.getValue());
                    }
                }
            }
            if (name != null) {
                // The value is stored either as parsed JSON or as the original untrimmed string.
                params.add(name, json != null ? json : new com.google.gson.JsonPrimitive(value));
            }
        }

        private void addParts(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                // Adding 2 skips the CRLF after the delimiter. The closing "--boundary--" has no
                // delimiter after it, so the loop ends there.
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                // Parsing stops at the first part whose header block does not end before the next
                // delimiter.
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                // The content stops two bytes before the next delimiter to drop the CRLF ahead of
                // it. Math.max keeps the range from going negative.
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                String name = attribute(headers, "name");
                if (attribute(headers, "filename") != null) {
                    files.put(name, content);
                } else if (name != null) {
                    // Text parts go through addField, so a JSON part's object members also become
                    // fields.
                    addField(name, new String(content, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String attribute(String headers, String key) {
            // Requiring ';' or a space before the key keeps "name" from matching inside
            // filename="…".
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        boolean has(String name) {
            JsonElement value = params.get(name);
            // Missing fields, JSON nulls and empty strings all count as absent, but an empty
            // object or list counts as present.
            return value != null && !value.isJsonNull() && !(value.isJsonPrimitive() && value.getAsString().isEmpty());
        }

        /** A field that must be there; its absence is answered with code 400. */
        String need(String name) {
            if (!has(name)) {
                throw new Failure(400, "missing field: " + name);
            }
            JsonElement value = params.get(name);
            // An object or list field is returned as its JSON text.
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        String opt(String name, String fallback) {
            return has(name) ? need(name) : fallback;
        }

        long number(String name, long fallback) {
            try {
                // The text is trimmed before parsing, so " 42 " gives 42, while "4.2" gives code
                // 400.
                return has(name) ? Long.parseLong(need(name).trim()) : fallback;
            } catch (NumberFormatException e) {
                throw new Failure(400, "not a number: " + name);
            }
        }

        JsonObject object(String name) {
            // A form or multipart value whose text is a JSON object was parsed by addField, so it
            // passes this check like a JSON body member does.
            JsonElement value = params.get(name);
            if (value == null || !value.isJsonObject()) {
                throw new Failure(400, "missing object: " + name);
            }
            return value.getAsJsonObject();
        }

        JsonArray array(String name) {
            JsonElement value = params.get(name);
            if (value == null || !value.isJsonArray()) {
                throw new Failure(400, "missing list: " + name);
            }
            return value.getAsJsonArray();
        }

        String url(String kind, String name) {
            return base + "/" + kind + "/" + name;
        }
    }
}
