/*
 * Posts a like for one content id to "/api/user/like" under the inherited baseUrl. The body
 * carries the muid, the id and the current time in milliseconds. createRequest builds the body
 * with buildBody and attaches a handler that only passes outcome messages to e, so no result
 * reaches the caller.
 */
package com.nortara.tarotcard.meme;

import android.text.TextUtils;

import com.nortara.tarotcard.api.BaseConnection;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeRequest extends BaseConnection {

    private static final String TAG = "b";

    private String contentId;

    public LikeRequest(String contentId) {
        this.contentId = contentId;
    }

    @Override
    protected c createRequest() {
        // An empty or null baseUrl yields null, and nothing is built.
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String relativePath = baseUrl + "/api/user/like";

        // The body is built here, so the timestamp is taken when the request object is created.
        c request = new c(relativePath, com.ihs.commons.b.a.b_2.d.POST, buildBody());

        request.a(new a_2.b_2() {
            @Override
            public void a(a_2 response) {
                e.b(TAG, "meme like query finished.");
                JSONObject body = response.i();
                if (body == null) {
                    e.d(TAG, "meme like query failed, connection response does not contain a body");
                } else {
                    e.b(TAG, "response data: " + body.toString());
                    int errorCode = ResponseParser.getErrorCode(body);
                    // A body whose code is anything but 200 counts as a failure, even though a
                    // body arrived.
                    if (errorCode != 200) {
                        e.d(TAG, "meme like query failed, error code: " + errorCode + " message: " + ResponseParser.getErrorMessage(body) + " type: " + ResponseParser.getErrorType(body));
                    } else {
                        e.b(TAG, "meme like query succeed.");
                    }
                }
            }

            @Override
            public void a(a_2 response, d error) {
                // Failure path that receives a d error instead of a usable body.
                e.b(TAG, "meme like query failed: " + error);
            }
        });
        return request;
    }

    private JSONObject buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("muid", AppUtils.getMuid());
            json.put("content_id", contentId);
            json.put("action_time", System.currentTimeMillis());
            e.b(TAG, "request data: " + json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
