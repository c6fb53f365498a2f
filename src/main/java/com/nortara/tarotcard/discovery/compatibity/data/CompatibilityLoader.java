/*
 * Builds a POST request that sends the user's muid with both zodiacs and genders to the
 * compatibility endpoint, then turns the reply into one callback. load() hands off to the
 * inherited execute(), which obtains the request from createRequest(). The five constructor values
 * are kept, so each retry sends the same pair.
 */
package com.nortara.tarotcard.discovery.compatibity.data;

import android.text.TextUtils;

import com.nortara.tarotcard.api.BaseConnection;
import com.nortara.tarotcard.horoscope.model.Horoscope;
import com.nortara.tarotcard.util.AppUtils;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the compatibility reading of two signs and genders as a Horoscope. Every failure
 * reaches the callback as (false, null). load() may be called again to retry.
 */
public class CompatibilityLoader extends BaseConnection {

    private static final String TAG = "CompatibilityLoader";

    private LoadCallback callback;
    private int zodiacFirst;
    private int zodiacSecond;
    private int genderFirst;
    private int genderSecond;

    /**
     * Zodiac and gender values are sent as given, with no range check here.
     */
    public CompatibilityLoader(LoadCallback callback, int zodiacFirst, int zodiacSecond, int genderFirst, int genderSecond) {
        this.callback = callback;
        this.zodiacFirst = zodiacFirst;
        this.zodiacSecond = zodiacSecond;
        this.genderFirst = genderFirst;
        this.genderSecond = genderSecond;
    }

    public void load() {
        execute();
    }

    @Override
    protected c createRequest() {
        // With no base URL, no request is built and null is returned instead.
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        final String url = baseUrl + "/api/compatibility";
        JSONObject params = new JSONObject();
        // If a put fails, the stack trace is printed and the request still goes out with whatever
        // keys were already set.
        try {
            params.put("muid", AppUtils.getMuid());
            params.put("zodiac_first", zodiacFirst);
            params.put("gender_first", genderFirst);
            params.put("zodiac_second", zodiacSecond);
            params.put("gender_second", genderSecond);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        c request = new c(url, com.ihs.commons.b.a.b_2.d.POST, params);
        request.a(new a_2.b_2() {
            @Override
            public void a(a_2 connection) {
                // Success is reported only when the connection check passes and the reply holds a
                // "data" object. A passing check with no such object still yields (false, null).
                JSONObject data = checkConnectionResult(url, connection) ? connection.i().optJSONObject("data") : null;
                callback.onLoaded(data != null, data != null ? new Horoscope(data) : null);
            }

            @Override
            public void a(a_2 connection, d error) {
                e.b(TAG, "compatibility load failed: " + error);
                callback.onLoaded(false, null);
            }
        });
        return request;
    }

    public interface LoadCallback {
        void onLoaded(boolean success, Horoscope horoscope);
    }
}
