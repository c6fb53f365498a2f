/*
 * Times named events: startRequest stores event, key, value and a start on the elapsed-realtime
 * clock under a random UUID, and endRequest with that id hands the three strings plus
 * "duration_ms" and the elapsed milliseconds to a_2.a.
 */
package net.vallara.ads.base.analytics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Timed request events: startRequest gives an id, endRequest logs the event with its duration. */
public class RequestTracker {

    private static final Map<String, Object[]> REQUESTS = new HashMap<>();

    public static synchronized String startRequest(String event, String key, String value) {
        String id = UUID.randomUUID().toString();
        REQUESTS.put(id, new Object[] {event, key, value, SystemClock.elapsedRealtime()});
        return id;
    }

    public static synchronized void endRequest(String id) {
        // A null, unknown or already ended id does nothing, so each request is passed on at most
        // once.
        Object[] request = id == null ? null : REQUESTS.remove(id);
        if (request != null) {
            long millis = SystemClock.elapsedRealtime() - (Long) request[3];
            com.ihs.app.a.a_2.a((String) request[0], (String) request[1], (String) request[2],
                    "duration_ms", String.valueOf(millis));
        }
    }
}
