/*
 * Stand-in backend (see BackendServer): what the app reports about its user. Device info,
 * profile and avatar stored per muid, feedback, the behaviour-block upload (each block checked
 * against its hash and chain, the last accepted hash acked) and the IAP reports, all in memory.
 */
package backend;

import static backend.BackendServer.obj;

import backend.BackendServer.Failure;
import backend.BackendServer.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Accounts {

    static final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    static final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    static final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
    static final Map<String, String> lastBehaviorHash = new ConcurrentHashMap<>();
    static final Set<String> behaviorHashes = ConcurrentHashMap.newKeySet();
    static final Map<String, List<JsonObject>> iapReports = new ConcurrentHashMap<>();

    private Accounts() {
    }

    static JsonObject userUpdate(Request r) {
        String muid = r.need("muid");
        devices.put(muid, r.params.deepCopy());
        return obj("muid", muid);
    }

    /** Stores the name and birthday sent and answers the whole stored profile. */
    static JsonObject setProfile(Request r) {
        String muid = r.need("muid");
        JsonObject profile = profiles.computeIfAbsent(muid, id -> new JsonObject());
        synchronized (profile) {
            if (r.has("name")) {
                profile.addProperty("name", r.need("name"));
            }
            if (r.has("birthday")) {
                try {
                    profile.addProperty("birthday", LocalDate.parse(r.need("birthday")).toString());
                } catch (DateTimeParseException e) {
                    throw new Failure(400, "birthday is not yyyy-MM-dd");
                }
            }
            JsonObject data = profile.deepCopy();
            data.addProperty("muid", muid);
            return data;
        }
    }

    static JsonObject setAvatar(Request r) {
        String muid = r.need("muid");
        byte[] avatar = r.files.get("avatar");
        if (avatar == null || avatar.length == 0) {
            throw new Failure(400, "missing file part: avatar");
        }
        avatars.put(muid, avatar);
        return obj("muid", muid, "avatar_size", avatar.length);
    }

    /** Keeps a rating or a written feedback; one of the two must be there. */
    static JsonObject feedback(Request r) {
        r.need("muid");
        if (!r.has("rating")) {
            r.need("content");
        }
        feedbacks.add(r.params.deepCopy());
        return obj("feedback_count", feedbacks.size());
    }

    /**
     * Accepts the blocks in order while each file part's MD5 is its hash and its prev_hash is the
     * last accepted hash (the muid before the first); "force" skips the chain check, and a block
     * already accepted is acked again without moving the chain back. Answers the last accepted hash, or 409 when none was.
     */
    static synchronized JsonObject behavior(Request r) {
        String muid = r.need("muid");
        boolean force = Boolean.parseBoolean(r.opt("force", "false"));
        String last = lastBehaviorHash.getOrDefault(muid, muid);
        String acked = null;
        boolean added = false;
        for (JsonElement element : r.array("behaviors")) {
            JsonObject behavior = element.getAsJsonObject();
            String hash = behavior.has("hash") ? behavior.get("hash").getAsString() : "";
            byte[] block = behavior.has("filename") ? r.files.get(behavior.get("filename").getAsString()) : null;
            if (block == null || !md5Hex(block).equals(hash)) {
                break;
            }
            String prevHash = behavior.has("prev_hash") ? behavior.get("prev_hash").getAsString() : "";
            if (!behaviorHashes.contains(muid + hash) && !force && !prevHash.equals(last)) {
                break;
            }
            added |= behaviorHashes.add(muid + hash);
            last = hash;
            acked = hash;
        }
        if (acked == null) {
            throw new Failure(409, "no block accepted");
        }
        if (added) {
            lastBehaviorHash.put(muid, last);
        }
        return obj("hash", acked);
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The purchase check of net.vallara's PurchaseVerifier. No store stands behind this server and
     * the billing stand-in takes no payment, so no purchase token is known to be paid.
     */
    static JsonObject iapVerify(Request r) {
        r.need("package_name");
        r.need("product_id");
        throw new Failure(404, "no payment known for purchase token " + r.need("purchase_token"));
    }

    /** Records an IAP report per muid; nothing is granted or paid here. */
    static JsonObject iapReport(Request r, String path) {
        String muid = r.need("muid");
        r.need("bundle_id");
        r.need("platform");
        switch (path) {
            case "user/update":
                r.need("mb_source");
                break;
            case "product/pay":
                r.need("product_id");
                r.need("event");
                break;
            case "asset/receipt":
                r.need("product_id");
                r.need("raw_receipt_data");
                break;
            case "product/reward":
                r.need("activity_id");
                r.need("internal_product_id");
                break;
            case "product/consume":
                r.need("internal_product_id");
                break;
            default:
        }
        JsonObject report = r.params.deepCopy();
        report.addProperty("path", path);
        List<JsonObject> reports = iapReports.computeIfAbsent(muid, id -> new CopyOnWriteArrayList<>());
        reports.add(report);
        return obj("muid", muid, "report_count", reports.size());
    }
}
