package net.vallara;

import java.util.HashMap;
import java.util.Map;

/** The ads SDK's analytics events; they go to the delegate the SDK's init sets, else nowhere. */
public class AnalyticsLogger {

    public interface Delegate {
        void logEvent(String event, Map<String, String> params);
    }

    public static Delegate delegate;

    public static void logEvent(String event, Map<String, String> params) {
        Delegate d = delegate;
        if (d != null) {
            d.logEvent(event, params);
        }
    }

    public static void logEventWithValue(String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        logEvent(event, params);
    }
}
