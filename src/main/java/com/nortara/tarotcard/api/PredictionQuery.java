/*
 * Asks a prediction service for the integer result of a named event and returns it through a
 * PredictionCallback. Unlike the other queries, it builds its URL from a domain read when the
 * object is created, plus a fixed path. It sends a GET carrying the muid, the event name and the
 * package name. The listener maps every failure to (false, -1) and a valid reply to (true,
 * data.res).
 */
package com.nortara.tarotcard.api;

import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictionQuery extends BaseConnection {

    private static final String TAG = "i";

    // Domain is read from the app config instead of the shared base url
    private final String baseUrl2 = com.ihs.commons.config.a_2.a("",
            new String[]{"Application", "CommonConnection", "Domain"});
    /**
     * No slash is inserted between the domain and this path, so the configured domain must end
     * with "/". For example, "<domain>/" joined with this path gives
     * "<domain>/prediction/api/prediction/result/get".
     */
    private final String path = "prediction/api/prediction/result/get";

    private PredictionCallback callback;
    private String eventName;

    public PredictionQuery(String eventName, PredictionCallback callback) {
        this.callback = callback;
        this.eventName = eventName;
    }

    @Override
    protected c createRequest() {
        // No emptiness check comes before this line, so this createRequest always returns a
        // request, unlike the other queries.
        String url = baseUrl2 + path;
        c request = new c(url, com.ihs.commons.b.a.b_2.d.GET, buildParams());
        request.a(new a_2.b_2() {
            // Success needs a non-null body, an error code of exactly 200 and a "data" object.
            // optInt returns 0 when "res" is missing or not numeric, so such a reply reports
            // success with prediction 0, which differs from the -1 used for every failure.
            @Override
            public void a(com.ihs.commons.b.a_2 connection) {
                e.b(TAG, "prediction query finished.");
                JSONObject rlt = connection.i();
                if (rlt == null) {
                    e.d(TAG, "prediction query failed, connection response does not contain a body");
                    callback.onResult(false, -1);
                } else {
                    e.b(TAG, "response data: " + rlt.toString());
                    int error = ResponseParser.getErrorCode(rlt);
                    if (error != 200) {
                        e.d(TAG, "prediction query failed, error code: " + error +
                                " message: " + ResponseParser.getErrorMessage(rlt) + " type: " + ResponseParser.getErrorType(rlt));
                        callback.onResult(false, -1);
                    } else {
                        e.b(TAG, "prediction query succeed.");
                        JSONObject resultJson = rlt.optJSONObject("data");
                        if (resultJson != null) {
                            callback.onResult(true, resultJson.optInt("res"));
                        } else {
                            callback.onResult(false, -1);
                        }
                    }
                }
            }

            @Override
            public void a(com.ihs.commons.b.a_2 connection, d hsError) {
                e.b(TAG, "prediction query failed: " + hsError);
                callback.onResult(false, -1);
            }
        });
        return request;
    }

    /**
     * The package name is read on each call, together with the muid, so the body reflects the
     * state when createRequest runs.
     */
    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            String muid = AppUtils.getMuid();
            params.put("muid", muid);
            params.put("event_name", eventName);
            params.put("app_package_name", com.ihs.app.framework.b_2.b().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public interface PredictionCallback {
        void onResult(boolean succeed, int prediction);
    }
}
