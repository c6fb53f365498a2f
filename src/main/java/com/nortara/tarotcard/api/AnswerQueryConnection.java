/*
 * Sends a tarot question to the /api/tarot/reply URL and reports the reply through AnswerCallback.
 * A caller builds it with the question, an optional earlier result string and a callback, then
 * calls BaseConnection.execute, which calls createRequest. createRequest builds the JSON body at
 * that moment and passes an anonymous b_2 to the request. Its one-argument a override yields an
 * AnswerData when the response passes checkConnectionResult and holds a data object, and null
 * otherwise. The two-argument a override always yields null.
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.question.model.AnswerData;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DateUtils2;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.a_2.b_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerQueryConnection extends BaseConnection {

    private String question;
    private String result;
    /**
     * May be null; every path checks it before calling, so a null callback simply drops the
     * outcome.
     */
    private AnswerCallback callback;

    public interface AnswerCallback {
        /**
         * Callback after query answer result
         *
         * @param question the asked question
         * @param result   the answer, or null on failure
         */
        void onAnswerResult(String question, AnswerData result);
    }

    public AnswerQueryConnection(String question, AnswerCallback callback) {
        this(question, null, callback);
    }

    /**
     * The shorter constructor passes null for result, which buildRequestBody then leaves out of
     * the request.
     */
    public AnswerQueryConnection(String question, String result, AnswerCallback callback) {
        this.question = question;
        this.result = result;
        this.callback = callback;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl + "/api/tarot/reply";

        c connection = new c(url, com.ihs.commons.b.a.b_2.d.POST, buildRequestBody());

        connection.a(new b_2() {
            @Override
            public void a(a_2 hsHttpConnection) {
                boolean hasCorrectResult = checkConnectionResult(url, hsHttpConnection);

                e.b("AnswerQuery", hashCode() + "   onConnectionFinished : query today tarot finished; hasCorrectResult = " + hasCorrectResult);

                // Both the shared status check and a non-null data object are required; a 200
                // response without data takes the null branch, the same as a failure.
                if (hasCorrectResult && hsHttpConnection.i().optJSONObject("data") != null) {
                    // Inside this block the local JSONObject named result hides the String field
                    // result; the field is read only by buildRequestBody.
                    JSONObject result = hsHttpConnection.i();
                    // checkConnectionResult has already proved the body non-null. A missing data
                    // object is treated as a failure.
                    result = result.optJSONObject("data");

                    AnswerData answerData = new AnswerData(result);
                    if (callback != null) {
                        callback.onAnswerResult(question, answerData);
                    }
                } else {
                    if (callback != null) {
                        callback.onAnswerResult(question, null);
                    }
                }

            }

            @Override
            public void a(a_2 hsHttpConnection, com.ihs.commons.f.d hsError) {
                e.b("AnswerQuery", hashCode() + "   onConnectionFailed : query today tarot fail; hsError = " + hsError);
                if (callback != null) {
                    callback.onAnswerResult(question, null);
                }
            }
        });
        return connection;
    }

    private JSONObject buildRequestBody() {
        JSONObject request = new JSONObject();
        try {
            request.put("muid", AppUtils.getMuid());
            request.put("question", question);
            // The date comes from the clock when createRequest runs, so a connection built before
            // midnight and executed after it sends the later day.
            request.put("client_date", DateUtils2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
            if (!TextUtils.isEmpty(result)) {
                request.put("result", result);
            }
            e.b("AnswerQuery", "request data: " + request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }
}
