/*
 * Fetches today's tarot data, saves the raw "data" JSON through TodayTarotStore, and tells a
 * TodayCallback whether this worked. createRequest posts the muid and today's date. The listener
 * uses the inherited checkConnectionResult to judge the reply before saving. On failure it also
 * records one event name for server errors and another for network errors, but only when a
 * callback is set and com.ihs.app.c.c.a() returns true.
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.today.data.TodayTarotStore;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DateUtils2;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayTarotQuery extends BaseConnection {

    private TodayCallback callback;

    public TodayTarotQuery(TodayCallback callback) {
        this.callback = callback;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        // The URL is final so the anonymous listener can pass it to checkConnectionResult.
        final String url = baseUrl + "/api/tarot/today";
        c request = new c(url, com.ihs.commons.b.a.b_2.d.POST, buildParams());
        request.a(new a_2.b_2() {
            @Override
            public void a(a_2 connection) {
                // hashCode() here belongs to the anonymous listener, not to the query, so both log
                // lines for one request carry the same value.
                boolean success = checkConnectionResult(url, connection);
                e.b("TodayTarotCardsQuery", hashCode() + "" +
                        "   onConnectionFinished : " +
                        "query today tarot finished; " +
                        "hasCorrectResult = " + success);
                // Both the inherited check and a non-null "data" object are required. The save
                // happens before the callback is told true, and connection.i() is read once for
                // the test and again for the data.
                if (success && connection.i().optJSONObject("data") != null) {
                    JSONObject resultData = connection.i().optJSONObject("data");
                    TodayTarotStore.save(resultData.toString());
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                        // This is nested inside the callback null check, so with no callback no
                        // event is recorded either. This path records "animation_server_err", and
                        // the failure method records "animation_network_err".
                        if (com.ihs.app.c.c.a()) {
                            com.ihs.app.a.a_2.a("animation_server_err");
                        }
                    }
                }
            }

            @Override
            public void a(a_2 connection, d hsError) {
                e.b("TodayTarotCardsQuery", hashCode() + "" +
                        "   onConnectionFailed : " +
                        "query today tarot fail; hsError = " + hsError);
                if (callback != null) {
                    callback.onResult(false);
                    if (com.ihs.app.c.c.a()) {
                        com.ihs.app.a.a_2.a("animation_network_err");
                    }
                }
            }
        });
        return request;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            String muid = AppUtils.getMuid();
            params.put("muid", muid);
            // The date is taken from the device clock at request-building time and formatted as
            // year-month-day in the default time zone.
            params.put("client_date", DateUtils2.formatDate(System.currentTimeMillis(),
                    "yyyy-MM-dd"));
            e.b("TodayTarotCardsQuery", "request data: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public interface TodayCallback {
        void onResult(boolean succeed);
    }
}
