/*
 * Fetches the day's lucky numbers from /api/featured/daily_lucky_number and hands a
 * LuckyNumberInfo to LuckyNumberCallback. BaseConnection.execute calls createRequest, which
 * returns null when baseUrl is empty and otherwise builds a body of the muid and
 * DateUtils2.getTodayDate. Unlike the other connections here, the anonymous b_2 also requires the
 * data object to hold a numbers array before it reports success.
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.luckynumber.model.LuckyNumberInfo;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DateUtils2;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.a_2.b_2;
import com.ihs.commons.b.c;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyNumberConnection extends BaseConnection {

    private static final String tag = "g";

    public interface LuckyNumberCallback {
        /**
         * Callback after query lucky number result.
         *
         * @param success whether the query succeeded
         * @param result  the lucky number info, or null on failure
         */
        void onLuckyNumberResult(boolean success, LuckyNumberInfo result);
    }

    /**
     * Must be non-null; every path calls it without a check.
     */
    private LuckyNumberCallback listener;

    public LuckyNumberConnection(LuckyNumberCallback listener) {
        this.listener = listener;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl + "/api/featured/daily_lucky_number";
        c connection = new c(url, com.ihs.commons.b.a.b_2.d.POST, buildRequestBody());
        connection.a(new b_2() {
            @Override
            public void a(a_2 response) {
                // Success needs a body, code 200 and a data object with numbers. Every other
                // outcome, including the error callback, gives (false, null).
                JSONObject resultBody = response.i();
                if (resultBody == null) {
                    listener.onLuckyNumberResult(false, null);
                } else {
                    int responseCode = ResponseParser.getErrorCode(resultBody);
                    if (responseCode != 200) {
                        listener.onLuckyNumberResult(false, null);
                    } else {
                        JSONObject data = resultBody.optJSONObject("data");

                        // optJSONArray returns null when numbers is absent or not an array, e.g. a
                        // string value; either case reports (false, null).
                        if (data != null && data.optJSONArray("numbers") != null) {
                            LuckyNumberInfo result = new LuckyNumberInfo(data);
                            listener.onLuckyNumberResult(true, result);
                        } else {
                            listener.onLuckyNumberResult(false, null);
                        }
                    }
                }
            }

            @Override
            public void a(a_2 response, com.ihs.commons.f.d error) {
                // The error argument is not passed on; the callback sees the same (false, null) as
                // for a bad response.
                listener.onLuckyNumberResult(false, null);
            }
        });

        return connection;
    }

    private JSONObject buildRequestBody() {
        JSONObject request = new JSONObject();
        try {
            request.put("muid", AppUtils.getMuid());
            // There are no per-request parameters, so every instance sends the same body for a
            // given muid and date.
            request.put("client_date", DateUtils2.getTodayDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }
}
