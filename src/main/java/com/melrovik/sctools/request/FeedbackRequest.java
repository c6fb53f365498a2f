/*
 * Sends one feedback as a JSON POST. The two callback methods build a message with TAG and pass it
 * to e, and nothing reaches the caller. Params wraps an untyped key/value map. Builder fills that
 * map through named setters or put, and build copies it, so a Params stays fixed when the builder
 * is reused. FeedbackActivity extends Params made by the launcher through the copying Builder
 * constructor.
 */
package com.melrovik.sctools.request;

import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts one feedback (a text, a rating or both, with the app and user fields) as JSON to the
 * given url.
 */
public class FeedbackRequest {

    private static final String TAG = "FeedbackRequest";

    /**
     * Nothing is returned, so callers learn neither success nor failure.
     */
    public static void send(String url, Params params) {
        c request = new c(url, com.ihs.commons.b.a.b_2.d.POST, params.toJson());
        request.a(new a_2.b_2() {
            @Override
            public void a(a_2 connection) {
                e.b(TAG, "feedback sent: " + connection.i());
            }

            @Override
            public void a(a_2 connection, d error) {
                e.d(TAG, "feedback failed: " + error);
            }
        });
        request.b();
    }

    /**
     * The request fields; serializable so that they can travel to the feedback screen.
     */
    public static class Params implements Serializable {
        /**
         * Every value must be Serializable for Params to travel in an intent. The named setters
         * store String, Integer, Long or Boolean, which are Serializable.
         */
        private final HashMap<String, Object> values;

        private Params(HashMap<String, Object> values) {
            this.values = values;
        }

        /**
         * Copies each pair into a JSONObject, and a null value leaves that key out. JSONObject.put
         * throws for a non-finite number, and the catch then ends the loop, so only the pairs
         * added before it are sent.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException ignored) {
            }
            return json;
        }

        public static class Builder {
            private final HashMap<String, Object> values = new HashMap<>();

            public Builder() {
            }

            public Builder(Params params) {
                // Starts from a copy of the given Params, whose fields can then be overwritten, as
                // the feedback screen does with content and email.
                values.putAll(params.values);
            }

            public Builder setMuid(String muid) {
                return put("muid", muid);
            }

            public Builder setPackageName(String packageName) {
                return put("package", packageName);
            }

            public Builder setVersionCode(int versionCode) {
                return put("version_code", versionCode);
            }

            public Builder setCountry(String country) {
                return put("country", country);
            }

            public Builder setInstallTime(long installTime) {
                return put("install_time", installTime);
            }

            public Builder setSubscribed(boolean subscribed) {
                return put("subscribed", subscribed);
            }

            public Builder setContent(String content) {
                return put("content", content);
            }

            public Builder put(String key, Object value) {
                values.put(key, value);
                return this;
            }

            public Params build() {
                // The map is copied again, so later builder calls leave this Params unchanged.
                return new Params(new HashMap<>(values));
            }
        }
    }
}
