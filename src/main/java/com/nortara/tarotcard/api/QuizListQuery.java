/*
 * Requests one page of quizzes for a category and passes the parsed QuizResponse to a
 * QuizCallback. The constructor fixes the category, page size and cursor. buildParams turns them
 * into the JSON body that createRequest posts to the quiz list endpoint, and the listener converts
 * the reply. Paging is left to the caller, who passes a cursor value or leaves it null or empty to
 * omit it.
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.discovery.quiz.model.QuizResponse;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizListQuery extends BaseConnection {

    private static final String TAG = "j";

    private QuizCategory category;
    /**
     * The limit is sent unchanged; no bounds are applied to it here.
     */
    private int limit;
    private String cursor;
    private QuizCallback callback;

    public QuizListQuery(QuizCategory category, int limit, String cursor,
                         QuizCallback callback) {
        this.category = category;
        this.limit = limit;
        this.cursor = cursor;
        this.callback = callback;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl + "/api/quiz/list";
        e.b(TAG, "Url: " + url);
        c request = new c(url, com.ihs.commons.b.a.b_2.d.POST, buildParams());
        // Success needs a body, an error code of exactly 200 and a "data" object, which
        // QuizResponse then parses. Any missing step gives (false, null), so a true flag always
        // comes with a response.
        request.a(new a_2.b_2() {
            @Override
            public void a(com.ihs.commons.b.a_2 connection) {
                e.b(TAG, "quiz list query finished.");
                JSONObject rlt = connection.i();
                if (rlt == null) {
                    e.d(TAG, "quiz list query failed, connection response does not contain a body");
                    callback.onResult(false, null);
                } else {
                    e.b(TAG, "response data: " + rlt.toString());
                    int error = ResponseParser.getErrorCode(rlt);
                    if (error != 200) {
                        e.d(TAG, "quiz list query failed, error code: " + error +
                                " message: " + ResponseParser.getErrorMessage(rlt) + " type: " + ResponseParser.getErrorType(rlt));
                        callback.onResult(false, null);
                    } else {
                        e.b(TAG, "quiz list query succeed.");
                        JSONObject resultJson = rlt.optJSONObject("data");
                        if (resultJson != null) {
                            QuizResponse response = new QuizResponse(resultJson);
                            callback.onResult(true, response);
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                }
            }

            @Override
            public void a(com.ihs.commons.b.a_2 connection, d hsError) {
                e.b(TAG, "quiz list query failed: " + hsError);
                callback.onResult(false, null);
            }
        });
        return request;
    }

    /**
     * Unlike the other queries, no muid is sent, so the body depends only on category, limit and
     * cursor. For HOTTEST, 20 and a null cursor, the body is {"category":"hottest","limit":20}.
     */
    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("category", category.getValue());
            params.put("limit", limit);
            // A null or empty cursor is left out entirely rather than sent as a blank value.
            if (!TextUtils.isEmpty(cursor)) {
                params.put("cursor", cursor);
            }
            e.b(TAG, "request data: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public interface QuizCallback {
        void onResult(boolean succeed, QuizResponse response);
    }

    /**
     * Each constant carries the lowercase string that getValue returns for the "category" field.
     * The enum name itself is never sent.
     */
    public static enum QuizCategory {
        HOTTEST("hottest"),
        NEWEST("newest");

        private String value;

        QuizCategory(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
