/*
 * Reads ads_config.json from the assets once, through ContextHolder's context, and converts it
 * into plain Maps, Lists and JSON scalars, so lookups need no org.json types. get walks a key path
 * through nested maps; the typed getters return their default when the path is missing or the
 * value has another type.
 */
package net.vallara.ads.base.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.ContextHolder;

/**
 * The ads settings from the asset ads_config.json: the placements with their vendor entries, and
 * the adapters' keys under adAdapter/vendor/key. Values are looked up by key path with a default.
 */
public class AdsConfig {

    private static final String ASSET = "ads_config.json";

    /**
     * Parsed config, set on the first successful read and kept for the process.
     */
    private static Map<String, Object> config;

    private static synchronized Map<String, Object> load() {
        if (config == null) {
            try (InputStream in = ContextHolder.getContext().getAssets().open(ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                config = toMap(new JSONObject(out.toString("UTF-8")));
            } catch (Exception ex) {
                AcbLog.error("AdsConfig", "cannot read " + ASSET + ": " + ex);
                // A failed read isn't cached: this call gets an empty map, so every lookup yields
                // its default, and the next lookup reads the asset again.
                return new HashMap<>();
            }
        }
        return config;
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so a key set to null reads like a missing one and the
        // getters fall back to their defaults.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Returns null as soon as a step meets a value that isn't a map. Example: with {"a": {"b":
     * 2}}, path a,b gives 2, while a,b,c gives null because 2 isn't a map.
     */
    private static Object find(Map<?, ?> map, String... path) {
        Object value = map;
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public static Object get(String... path) {
        return find(load(), path);
    }

    public static String getString(String defValue, String... path) {
        Object value = get(path);
        return value == null ? defValue : value.toString();
    }

    public static int getInt(int defValue, String... path) {
        Object value = get(path);
        // Any Number is narrowed, so 3.7 gives 3; the string "3" gives the default.
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public static float getFloat(float defValue, String... path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).floatValue() : defValue;
    }

    public static boolean getBoolean(boolean defValue, String... path) {
        return getBoolean(load(), defValue, path);
    }

    /**
     * Takes any map, such as a vendor entry read with get, under the same path rules.
     */
    public static boolean getBoolean(Map<?, ?> map, boolean defValue, String... path) {
        Object value = find(map, path);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public static String getSdkVersion() {
        return getString("1.0", "SdkVersion");
    }

    public static String getAdapterVersion(String vendor) {
        // Falls back to SdkVersion, which itself falls back to "1.0".
        return getString(getSdkVersion(), "adAdapter", vendor, "version");
    }
}
