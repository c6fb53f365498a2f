/*
 * Fetches the horoscope for one HoroscopePeriod and passes a parsed Horoscope to a
 * HoroscopeCallback. createRequest appends the period's path to the my_horoscope endpoint, posts
 * the JSON from buildParams, and attaches a listener that turns the reply into callback.onResult.
 * Every failure route passes (false, null), so a true flag always comes with a non-null Horoscope.
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.horoscope.model.Horoscope;
import com.nortara.tarotcard.horoscope.model.HoroscopePeriod;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DateUtils2;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHoroscopeQuery extends BaseConnection {

    private static final String TAG = "h";

    /**
     * Despite its name, this field is the period. It picks the URL suffix and is passed to the
     * Horoscope constructor, while the zodiac sent in the body comes from AppUtils.
     */
    private HoroscopePeriod zodiac;
    private HoroscopeCallback callback;

    public MyHoroscopeQuery(HoroscopePeriod zodiac, HoroscopeCallback callback) {
        this.zodiac = zodiac;
        this.callback = callback;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        // The value from getPath is appended as it is, so it must carry its own leading separator
        // if the endpoint needs one.
        String url = baseUrl + "/api/my_horoscope/zodiac" + zodiac.getPath();
        c request = new c(url, com.ihs.commons.b.a.b_2.d.POST, buildParams());
        request.a(new a_2.b_2() {
            // Three checks run in order: a non-null body from connection.i(), an error code of
            // exactly 200, and a "data" object. Only when all three pass is a Horoscope built from
            // the data and the same period.
            @Override
            public void a(com.ihs.commons.b.a_2 connection) {
                e.b(TAG, "my horoscope query finished.");
                JSONObject rlt = connection.i();
                if (rlt == null) {
                    e.d(TAG, "my horoscope query failed, connection response does not contain a body");
                    callback.onResult(false, null);
                } else {
                    e.b(TAG, "response data: " + rlt.toString());
                    int error = ResponseParser.getErrorCode(rlt);
                    if (error != 200) {
                        e.d(TAG, "my horoscope query failed, error code: " + error +
                                " message: " + ResponseParser.getErrorMessage(rlt) + " type: " + ResponseParser.getErrorType(rlt));
                        callback.onResult(false, null);
                    } else {
                        e.b(TAG, "my horoscope query succeed.");
                        JSONObject resultJson = rlt.optJSONObject("data");
                        if (resultJson != null) {
                            Horoscope result = new Horoscope(resultJson, zodiac);
                            callback.onResult(true, result);
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                }
            }

            // Failures that arrive before any response are folded into the same (false, null)
            // result.
            @Override
            public void a(com.ihs.commons.b.a_2 connection, d hsError) {
                e.b(TAG, "my horoscope query failed: " + hsError);
                callback.onResult(false, null);
            }
        });
        return request;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            String muid = AppUtils.getMuid();
            params.put("muid", muid);
            // The zodiac index and the client date are read when buildParams runs, which is during
            // createRequest, not when the query is constructed.
            params.put("zodiac", AppUtils.getCurrentZodiacIndex());
            params.put("client_date", DateUtils2.getTodayDate());
            e.b(TAG, "request data: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public interface HoroscopeCallback {
        void onResult(boolean succeed, Horoscope horoscope);
    }
}
