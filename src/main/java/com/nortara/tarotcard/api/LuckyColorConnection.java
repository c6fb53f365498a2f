/*
 * Fetches lucky color details for one color id from /api/featured/daily_lucky_color and reports a
 * DailyColorResult to LuckyColorCallback. createRequest, called by BaseConnection.execute, returns
 * null when baseUrl is empty. Otherwise it builds the body from the muid, DateUtils2.getTodayDate
 * and the color id. The anonymous b_2 treats only a JSONObject body with ResponseParser code 200
 * and a data object as success. Every other outcome, including the two-argument a override,
 * reports (false, null).
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.luckycolor.model.DailyColorResult;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DateUtils2;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.a_2.b_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyColorConnection extends BaseConnection {

    private static final String tag = "e";

    public interface LuckyColorCallback {
        /**
         * Callback after query lucky color result.
         *
         * @param success whether the query succeeded
         * @param result  the color detail, or null on failure
         */
        void onLuckyColorResult(boolean success, DailyColorResult result);
    }

    /**
     * Called on every outcome without a null check, so it must be non-null.
     */
    private LuckyColorCallback listener;
    /**
     * Fixed at construction; a null id makes org.json's put remove the key, so the body then has
     * no color_id.
     */
    private String colorId;

    public LuckyColorConnection(String colorId, LuckyColorCallback listener) {
        this.colorId = colorId;
        this.listener = listener;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl + "/api/featured/daily_lucky_color";
        c connection = new c(url, com.ihs.commons.b.a.b_2.d.POST, buildRequestBody());
        connection.a(new b_2() {
            @Override
            public void a(a_2 response) {
                e.b(tag, "color detail query finished.");
                JSONObject resultBody = response.i();
                if (resultBody == null) {
                    e.d(tag, "color detail query failed, connection response does not contain a body");
                    listener.onLuckyColorResult(false, null);
                } else {
                    e.b(tag, "response data: " + resultBody.toString());
                    int responseCode = ResponseParser.getErrorCode(resultBody);
                    // Codes other than 200, including other 2xx values, count as failures.
                    if (responseCode != 200) {
                        e.d(tag, "color detail query failed, error code: " + responseCode + " message: " + ResponseParser.getErrorMessage(resultBody) + " type: " + ResponseParser.getErrorType(resultBody));
                        listener.onLuckyColorResult(false, null);
                    } else {
                        e.b(tag, "color detail query succeed.");
                        // Success requires data in addition to code 200; a body without it reports
                        // (false, null), so a true result is never null.
                        JSONObject data = resultBody.optJSONObject("data");

                        if (data != null) {
                            DailyColorResult result = new DailyColorResult(data);
                            listener.onLuckyColorResult(true, result);
                        } else {
                            listener.onLuckyColorResult(false, null);
                        }
                    }
                }
            }

            @Override
            public void a(a_2 response, com.ihs.commons.f.d error) {
                e.b(tag, "color detail query failed: " + error);
                listener.onLuckyColorResult(false, null);
            }
        });

        return connection;
    }

    private JSONObject buildRequestBody() {
        JSONObject request = new JSONObject();
        try {
            request.put("muid", AppUtils.getMuid());
            // The date is taken when createRequest runs, not when the connection is constructed.
            request.put("client_date", DateUtils2.getTodayDate());
            request.put("color_id", colorId);
            e.b(tag, "request data: " + request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }
}
