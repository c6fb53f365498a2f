/*
 * Asks whether articles, quizzes and memes have new content since the client's last recorded
 * update times, and reports three flags to a RedPointCallback. buildParams reads those times and
 * includes only the ones that were recorded. createRequest posts them to the notify/update
 * endpoint, and the listener turns the numeric flags into booleans. Every failure reports succeed
 * and all three flags as false. This class only reads the stored times; nothing here writes them.
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;
import com.ihs.commons.f.i;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPointQuery extends BaseConnection {

    private static final String TAG = "k";

    private RedPointCallback callback;

    public RedPointQuery(RedPointCallback callback) {
        this.callback = callback;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl + "/api/notify/update";
        c request = new c(url, com.ihs.commons.b.a.b_2.d.POST, buildParams());
        // The checks run in order: a body, an error code of exactly 200, then a "data" object. A
        // missing data object is treated as failure and returns early.
        request.a(new a_2.b_2() {
            @Override
            public void a(a_2 connection) {
                e.b(TAG, "red point query finished.");
                JSONObject rlt = connection.i();
                if (rlt == null) {
                    e.d(TAG, "red point query failed, connection response does not contain a body");
                    callback.onResult(false, false, false, false);
                } else {
                    e.b(TAG, "response data: " + rlt.toString());
                    int error = ResponseParser.getErrorCode(rlt);
                    if (error != 200) {
                        e.d(TAG, "red point query failed, error code: " + error +
                                " message: " + ResponseParser.getErrorMessage(rlt) + " type: " + ResponseParser.getErrorType(rlt));
                        callback.onResult(false, false, false, false);
                    } else {
                        e.b(TAG, "red point query succeed.");
                        JSONObject resultJson = rlt.optJSONObject("data");
                        if (resultJson == null) {
                            e.d(TAG, "red point query failed, response does not contain a data object");
                            callback.onResult(false, false, false, false);
                            return;
                        }
                        // optInt gives 0 for absent fields, so only a positive value sets a flag.
                        // For example, article_updated 2 gives true, and a missing meme_updated
                        // gives false. The "feature_updated" value fills the quizUpdated argument.
                        callback.onResult(true, resultJson.optInt("article_updated") > 0,
                                resultJson.optInt("feature_updated") > 0, resultJson.optInt("meme_updated") > 0);
                    }
                }
            }

            @Override
            public void a(a_2 connection, d hsError) {
                e.b(TAG, "red point query failed: " + hsError);
                callback.onResult(false, false, false, false);
            }
        });
        return request;
    }

    /**
     * Unlike the sibling queries, this builder is public, so the body can also be built outside
     * createRequest.
     */
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            String muid = AppUtils.getMuid();
            params.put("muid", muid);
            // -1 is passed as the fallback and also serves as the "never recorded" marker. A
            // stored value of exactly -1 therefore looks the same as no value and also leaves the
            // field out.
            long lastArticleUpdateTime = i.a().a("article_update_time", -1L);
            if (lastArticleUpdateTime != -1L) {
                params.put("article_last_update_time", lastArticleUpdateTime);
            }
            // The quiz time is read under a "quiz" key but sent as feature_last_update_time, which
            // pairs with the feature_updated flag in the reply.
            long lastQuizUpdateTime = i.a().a("quiz_update_time", -1L);
            if (lastQuizUpdateTime != -1L) {
                params.put("feature_last_update_time", lastQuizUpdateTime);
            }
            long lastMemeUpdateTime = i.a().a("meme_update_time", -1L);
            if (lastMemeUpdateTime != -1L) {
                params.put("meme_last_update_time", lastMemeUpdateTime);
            }
            e.b(TAG, "request data: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public interface RedPointCallback {
        void onResult(boolean succeed, boolean articleUpdated, boolean quizUpdated, boolean memeUpdated);
    }
}
