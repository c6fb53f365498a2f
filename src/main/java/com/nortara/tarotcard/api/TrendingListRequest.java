/*
 * Builds a POST to the trending list endpoint under the inherited base URL and turns the reply
 * into a FeedPage for the caller. The body carries the user id, the page limit and, when set, a
 * cursor. The one-argument response override checks three things in order: a missing body, a code
 * other than 200 and a missing data object. Each of these failures reports false with a null page.
 * Only a reply that passes all three yields true with a page built from data.
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.discovery.feed.FeedPage;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendingListRequest extends BaseConnection {

    private final static String logTag = "p";

    public interface TrendingListCallback {
        void onResult(boolean success, FeedPage feedPage);
    }

    private int limit;
    private String cursor;
    private TrendingListCallback callback;

    /**
     * The callback is called without a null check in every outcome, so it must be non-null. Limit
     * and cursor are read only later, when the body is built.
     */
    public TrendingListRequest(int limit, String cursor, TrendingListCallback callback) {
        this.limit = limit;
        this.cursor = cursor;
        this.callback = callback;
    }

    @Override
    protected com.ihs.commons.b.c createRequest() {
        // With no base URL there is nothing to post to, so no request is built and this class
        // never calls the callback.
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        String url = baseUrl + "/api/trending/list";
        com.ihs.commons.f.e.b(logTag, "Url: " + url);

        com.ihs.commons.b.c request = new com.ihs.commons.b.c(url, com.ihs.commons.b.a.b_2.d.POST, buildRequestBody());
        request.a(new com.ihs.commons.b.a_2.b_2() {
            @Override
            public void a(com.ihs.commons.b.a_2 response) {
                com.ihs.commons.f.e.b(logTag, "trending list query finished.");
                JSONObject responseBody = response.i();
                if (responseBody == null) {
                    com.ihs.commons.f.e.d(logTag, "trending list query failed, connection response does not contain a body");
                    callback.onResult(false, null);
                    return;
                }
                com.ihs.commons.f.e.b(logTag, "response data: " + responseBody.toString());

                int errorCode = ResponseParser.getErrorCode(responseBody);
                if (errorCode != 200) {
                    com.ihs.commons.f.e.d(logTag, "trending list query failed, error code: " + errorCode
                            + " message: " + ResponseParser.getErrorMessage(responseBody)
                            + " type: " + ResponseParser.getErrorType(responseBody));
                    callback.onResult(false, null);
                    return;
                }
                com.ihs.commons.f.e.b(logTag, "trending list query succeed.");
                JSONObject data = responseBody.optJSONObject("data");
                // A 200 reply without a data object still counts as a failure.
                if (data != null) {
                    callback.onResult(true, new FeedPage(data));
                } else {
                    callback.onResult(false, null);
                }
            }

            // The override that takes an error reports the same false, null result as a rejected
            // reply, and the error itself goes only to the log.
            @Override
            public void a(com.ihs.commons.b.a_2 response, com.ihs.commons.f.d error) {
                com.ihs.commons.f.e.b(logTag, "trending list query failed: " + error);
                callback.onResult(false, null);
            }
        });
        return request;
    }

    private JSONObject buildRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("muid", AppUtils.getMuid());
            body.put("limit", limit);
            // TextUtils.isEmpty covers both null and empty, so either one leaves the cursor key
            // out instead of sending an empty value.
            if (!TextUtils.isEmpty(cursor)) {
                body.put("cursor", cursor);
            }

            com.ihs.commons.f.e.b(logTag, "request data: " + body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

}
