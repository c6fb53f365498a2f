/*
 * Fetches one page of memes by POSTing the muid, an optional cursor and a limit to
 * "/api/meme/get_list", then reports the outcome to the ListCallback given at construction.
 * createRequest builds the body with buildBody and attaches a handler whose every path calls
 * onResult once. A missing body, a non-200 code or the error path each give false with null data.
 * Success gives true with a MemeListData built from the "data" object.
 */
package com.nortara.tarotcard.meme;

import android.text.TextUtils;

import com.nortara.tarotcard.api.BaseConnection;
import com.nortara.tarotcard.discovery.meme.model.MemeListData;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

public class MemeListRequest extends BaseConnection {

    private static final String TAG = "c";

    private String cursor;
    private int limit;
    /**
     * Every handler path calls this without a null check, so it must be non-null.
     */
    private ListCallback callback;

    public MemeListRequest(String cursor, int limit, ListCallback callback) {
        this.cursor = cursor;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    protected c createRequest() {
        // Returning null here means onResult is never called for this request.
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String relativePath = baseUrl + "/api/meme/get_list";

        c request = new c(relativePath, com.ihs.commons.b.a.b_2.d.POST, buildBody());

        request.a(new a_2.b_2() {
            @Override
            public void a(a_2 response) {
                e.b(TAG, "meme list query finished.");
                JSONObject body = response.i();
                if (body == null) {
                    e.d(TAG, "meme list query failed, connection response does not contain a body");
                    callback.onResult(false, null);
                } else {
                    e.b(TAG, "response data: " + body.toString());
                    int errorCode = ResponseParser.getErrorCode(body);
                    if (errorCode != 200) {
                        e.d(TAG, "meme list query failed, error code: " + errorCode + " message: " + ResponseParser.getErrorMessage(body) + " type: " + ResponseParser.getErrorType(body));
                        callback.onResult(false, null);
                    } else {
                        e.b(TAG, "meme list query succeed.");
                        // optJSONObject yields null when "data" is absent or is not an object, so
                        // MemeListData can receive null.
                        callback.onResult(true, new MemeListData(body.optJSONObject("data")));
                    }
                }
            }

            @Override
            public void a(a_2 response, d error) {
                e.b(TAG, "meme list query failed: " + error);
                callback.onResult(false, null);
            }
        });
        return request;
    }

    /**
     * On false, data is always null. On true, data is never null.
     */
    public interface ListCallback {
        void onResult(boolean success, MemeListData data);
    }

    /**
     * Unlike the other requests, this method is public. Each call builds a fresh object.
     */
    public JSONObject buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("muid", AppUtils.getMuid());
            // The cursor is left out when null or empty, as for a first page. The limit is always
            // sent, even 0.
            if (!TextUtils.isEmpty(cursor)) {
                json.put("cursor", cursor);
            }
            json.put("limit", limit);
            e.b(TAG, "request data: " + json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
