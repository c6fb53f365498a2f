/*
 * Requests one page of the article feed from /api/article/list and hands an ArticlePage to
 * ArticleListCallback. The caller fixes the page size and an optional cursor at construction.
 * createRequest, called from BaseConnection.execute, builds the body from them plus the muid, and
 * returns null when baseUrl is empty. The anonymous b_2 accepts a response only if it has a
 * JSONObject body, ResponseParser.getErrorCode returns 200 and a data object is present. All other
 * outcomes, and the two-argument a override, report (false, null).
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.discovery.feed.ArticlePage;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.a_2.b_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListConnection extends BaseConnection {

    private static final String tag = "b";

    public interface ArticleListCallback {
        /**
         * Callback after query article list result.
         *
         * @param success whether the query succeeded
         * @param result  the article page, or null on failure
         */
        void onArticleListResult(boolean success, ArticlePage result);
    }

    private int limit;
    /**
     * Null or empty means no cursor key is sent; any other value is passed through unchanged.
     */
    private String cursor;
    /**
     * Called on every path without a null check, so it must be set.
     */
    private ArticleListCallback listener;

    public ArticleListConnection(int limit, String cursor, ArticleListCallback listener) {
        this.limit = limit;
        this.cursor = cursor;
        this.listener = listener;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl + "/api/article/list";

        e.b(tag, "Url: " + url);

        c connection = new c(url, com.ihs.commons.b.a.b_2.d.POST, buildRequestBody());
        connection.a(new b_2() {
            @Override
            public void a(a_2 response) {
                e.b(tag, "article list query finished.");
                JSONObject resultBody = response.i();
                if (resultBody == null) {
                    e.d(tag, "article list query failed, connection response does not contain a body");
                    listener.onArticleListResult(false, null);
                } else {
                    e.b(tag, "response data: " + resultBody.toString());
                    int responseCode = ResponseParser.getErrorCode(resultBody);
                    if (responseCode != 200) {
                        e.d(tag, "article list query failed, error code: " + responseCode + " message: " + ResponseParser.getErrorMessage(resultBody) + " type: " + ResponseParser.getErrorType(resultBody));
                        listener.onArticleListResult(false, null);
                    } else {
                        e.b(tag, "article list query succeed.");
                        // A 200 response missing data is still a failure, so callers never receive
                        // (true, null).
                        JSONObject data = resultBody.optJSONObject("data");

                        if (data != null) {
                            ArticlePage result = new ArticlePage(data);
                            listener.onArticleListResult(true, result);
                        } else {
                            listener.onArticleListResult(false, null);
                        }
                    }
                }
            }
            @Override
            public void a(a_2 response, com.ihs.commons.f.d error) {
                e.b(tag, "article list query failed: " + error);
                listener.onArticleListResult(false, null);
            }
        });

        return connection;
    }

    private JSONObject buildRequestBody() {
        JSONObject request = new JSONObject();
        try {
            request.put("muid", AppUtils.getMuid());
            // limit goes out as given with no range check, so zero or a negative value is sent
            // unchanged.
            request.put("limit", limit);
            if (!TextUtils.isEmpty(cursor)) {
                request.put("cursor", cursor);
            }
            e.b(tag, "request data: " + request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }
}
