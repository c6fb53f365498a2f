/*
 * Fetches one article's content from /api/article/get_content by article id and hands an
 * ArticleDetail to ArticleContentCallback. BaseConnection.execute calls createRequest.
 * createRequest returns null when baseUrl is empty and otherwise builds the request with a body
 * holding only article_id. The anonymous b_2 checks the response inline rather than through
 * checkConnectionResult. It needs a JSONObject from response.i(), a ResponseParser.getErrorCode of
 * 200 and a data object. Any other outcome, and the two-argument a override, report (false, null).
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.discovery.feed.ArticleDetail;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.a_2.b_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleContentConnection extends BaseConnection {

    private static final String tag = "f";

    public interface ArticleContentCallback {
        /**
         * Callback after query article content result.
         *
         * @param success    whether the query succeeded
         * @param resultBody the article detail, or null on failure
         */
        void onArticleContentResult(boolean success, ArticleDetail resultBody);
    }

    /**
     * Called on every outcome without a null check, so it must be non-null before execute.
     */
    private ArticleContentCallback listener;
    private String articleId;

    /**
     * The callback comes first and the id second, the reverse of the argument order in
     * LuckyColorConnection.
     */
    public ArticleContentConnection(ArticleContentCallback listener, String articleId) {
        this.listener = listener;
        this.articleId = articleId;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl + "/api/article/get_content";

        c connection = new c(url, com.ihs.commons.b.a.b_2.d.GET, buildRequestBody());
        connection.a(new b_2() {
            @Override
            public void a(a_2 response) {
                e.b(tag, "article content query finished.");
                JSONObject resultBody = response.i();
                if (resultBody == null) {
                    e.d(tag, "article content query failed, connection response does not contain a body");
                    listener.onArticleContentResult(false, null);
                } else {
                    e.b(tag, "response data: " + resultBody.toString());
                    int responseCode = ResponseParser.getErrorCode(resultBody);
                    if (responseCode != 200) {
                        e.d(tag, "article content query failed, error code: " + responseCode + " message: " + ResponseParser.getErrorMessage(resultBody) + " type: " + ResponseParser.getErrorType(resultBody));
                        listener.onArticleContentResult(false, null);
                    } else {
                        e.b(tag, "article content query succeed.");
                        // Only a 200 with a data object counts as success; a 200 body with no data
                        // object still reports (false, null), so a true result is never null.
                        JSONObject data = resultBody.optJSONObject("data");

                        if (data != null) {
                            ArticleDetail result = new ArticleDetail(data);
                            listener.onArticleContentResult(true, result);
                        } else {
                            listener.onArticleContentResult(false, null);
                        }
                    }
                }
            }

            @Override
            public void a(a_2 response, com.ihs.commons.f.d error) {
                e.b(tag, "article content query failed: " + error);
                listener.onArticleContentResult(false, null);
            }
        });

        return connection;
    }

    private JSONObject buildRequestBody() {
        JSONObject params = new JSONObject();
        try {
            // A null articleId makes org.json's put remove the key, leaving the body without
            // article_id.
            params.put("article_id", articleId);
            e.b(tag, "request data: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
