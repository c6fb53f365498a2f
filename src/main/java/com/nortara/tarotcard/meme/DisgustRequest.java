/*
 * Sends a POST to "/api/user/disgust" under the inherited baseUrl, with a JSON body holding the
 * muid, the content id given at construction and the time of the call in milliseconds.
 * createRequest builds the body through buildBody and attaches an anonymous handler. Both of the
 * handler's a methods only pass messages to e, so the caller never learns whether the request
 * succeeded.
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

public class DisgustRequest extends BaseConnection {

    private static final String TAG = "a";

    private String contentId;

    public DisgustRequest(String contentId) {
        this.contentId = contentId;
    }

    @Override
    protected c createRequest() {
        // Without a baseUrl, null is returned before any body is built.
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String relativePath = baseUrl + "/api/user/disgust";

        // buildBody runs at this point, so action_time records when createRequest was called, not
        // when the response arrives.
        c request = new c(relativePath, com.ihs.commons.b.a.b_2.d.POST, buildBody());

        request.a(new a_2.b_2() {
            @Override
            public void a(a_2 response) {
                e.b(TAG, "meme disgust query finished.");
                JSONObject body = response.i();
                if (body == null) {
                    e.d(TAG, "meme disgust query failed, connection response does not contain a body");
                } else {
                    e.b(TAG, "response data: " + body.toString());
                    int errorCode = ResponseParser.getErrorCode(body);
                    // Only the code 200 from ResponseParser counts as success. Any other value,
                    // for example 500, takes the failure branch together with the message and
                    // type.
                    if (errorCode != 200) {
                        e.d(TAG, "meme disgust query failed, error code: " + errorCode + " message: " + ResponseParser.getErrorMessage(body) + " type: " + ResponseParser.getErrorType(body));
                    } else {
                        e.b(TAG, "meme disgust query succeed.");
                    }
                }
            }

            @Override
            public void a(a_2 response, d error) {
                // The two-argument a is the path taken when a d error is supplied. It does not
                // inspect the response.
                e.b(TAG, "meme disgust query failed: " + error);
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
