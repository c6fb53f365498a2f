// Stand-in for the com.ihs framework's config reader: reads the app's settings from the asset
// config.json (a JSON tree; objects become HashMaps, arrays ArrayLists), looks values up by key
// path with a typed default, and posts hs.commons.config.CONFIG_CHANGED on the main looper once
// loaded.
package com.ihs.commons.config;

import android.os.Handler;
import android.os.Looper;

import com.ihs.app.framework.b_2;
import com.ihs.commons.f.e;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class a_2 {

    static final String ASSET = "config.json";
    static final String CONFIG_CHANGED = "hs.commons.config.CONFIG_CHANGED";

    private static Map<String, Object> config;

    private static synchronized Map<String, Object> load() {
        if (config == null) {
            try (InputStream in = b_2.b().getAssets().open(ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                config = toMap(new JSONObject(out.toString("UTF-8")));
            } catch (Exception ex) {
                e.e("Config", "cannot read " + ASSET + ": " + ex);
                return new HashMap<>();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    com.ihs.commons.e.a_2.a(CONFIG_CHANGED);
                }
            });
        }
        return config;
    }

    private static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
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
        return value == JSONObject.NULL ? null : value;
    }

    /** The value at the key path (a String, Number, Boolean, HashMap or ArrayList), or null. */
    public static Object c(String... path) {
        Object node = load();
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    public static String a(String defValue, String... path) {
        Object value = c(path);
        return value == null || value instanceof Map || value instanceof List ? defValue : value.toString();
    }

    public static boolean a(boolean defValue, String... path) {
        Object value = c(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            return Boolean.parseBoolean((String) value);
        }
        return defValue;
    }

    public static int a(int defValue, String... path) {
        Object value = c(path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defValue;
    }
}
