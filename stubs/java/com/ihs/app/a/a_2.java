// Stand-in for the com.ihs framework's analytics logger: each event, with its parameters given
// as key/value pairs or a map, or a revenue amount, goes to the log (tag "Analytics").
package com.ihs.app.a;

import android.util.Log;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {

    private static final String TAG = "Analytics";

    public static void a(String event) {
        a(event, new LinkedHashMap<String, String>());
    }

    /** Parameters as key, value, key, value...; pairs with a null key are left out. */
    public static void a(String event, String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        a(event, params);
    }

    public static void a(String event, Map<String, String> params) {
        if (com.ihs.app.framework.c.isAnalyticsEnabled()) {
            Log.i(TAG, event + " " + params);
        }
    }

    /** A revenue event: the product bought and its price. */
    public static void a(String productId, BigDecimal price) {
        if (com.ihs.app.framework.c.isAnalyticsEnabled()) {
            Log.i(TAG, "revenue " + productId + " " + price);
        }
    }
}
