/*
 * Asks /api/featured/draw to draw a card and reports the drawn card's number to
 * CollectCardCallback. buildRequestBody sends the muid, CollectManager's draw count and a cards
 * object built from CollectManager's collect states. These values are read when createRequest runs
 * from BaseConnection.execute. On a 200 response with data, the anonymous b_2 parses the card
 * number from the id string. Any failure, including a parse error, reports (false, 0).
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.collect.CollectManager;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.a_2.b_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.e;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectCardConnection extends BaseConnection {

    private static final String tag = "d";

    public interface CollectCardCallback {
        /**
         * Callback after query collect card result.
         *
         * @param success whether the query succeeded
         * @param cardId  the drawn card id, or 0 on failure
         */
        void onCollectCardResult(boolean success, int cardId);
    }

    /**
     * Must be non-null: every path calls it directly.
     */
    private CollectCardCallback listener;

    public CollectCardConnection(CollectCardCallback listener) {
        this.listener = listener;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl + "/api/featured/draw";
        c connection = new c(url, com.ihs.commons.b.a.b_2.d.POST, buildRequestBody());
        connection.a(new b_2() {
            @Override
            public void a(a_2 response) {
                e.b(tag, "collect card query finished.");
                JSONObject resultBody = response.i();
                if (resultBody == null) {
                    e.d(tag, "collect card query failed, connection response does not contain a body");
                    listener.onCollectCardResult(false, 0);
                } else {
                    e.b(tag, "response data: " + resultBody.toString());
                    int responseCode = ResponseParser.getErrorCode(resultBody);
                    if (responseCode != 200) {
                        e.d(tag, "collect card query failed, error code: " + responseCode + " message: " + ResponseParser.getErrorMessage(resultBody) + " type: " + ResponseParser.getErrorType(resultBody));
                        listener.onCollectCardResult(false, 0);
                    } else {
                        e.b(tag, "collect card query succeed.");
                        JSONObject data = resultBody.optJSONObject("data");

                        if (data != null) {
                            try {
                                // getString throws when id is missing or null, and Integer.valueOf
                                // throws on a non-numeric prefix; both land in the catch below.
                                String id = data.getString("id");
                                // Only the part before the first underscore counts, e.g. id "12_1"
                                // splits to ["12", "1"] and gives 12; an id with no underscore is
                                // parsed whole.
                                int cardId = Integer.valueOf(id.split("_")[0]);
                                // An id such as "0_1" also gives 0, so success, not cardId,
                                // separates a draw from a failure.
                                listener.onCollectCardResult(true, cardId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onCollectCardResult(false, 0);
                            }
                        } else {
                            listener.onCollectCardResult(false, 0);
                        }
                    }
                }
            }

            @Override
            public void a(a_2 response, com.ihs.commons.f.d error) {
                e.b(tag, "collect card query failed: " + error);
                listener.onCollectCardResult(false, 0);
            }
        });

        return connection;
    }

    private JSONObject buildRequestBody() {
        JSONObject request = new JSONObject();
        try {
            request.put("muid", AppUtils.getMuid());
            request.put("count", CollectManager.getDrawCount());

            JSONObject cards = new JSONObject();
            // The request carries one key per list entry, so an empty list sends an empty cards
            // object.
            List<Boolean> collectStates = CollectManager.getCollectStates();
            for (int i = 0; i < collectStates.size(); ++i) {
                // Keys pair the index with a fixed "_1" suffix, and values are 1 for true and 0
                // for false: states [true, false] give {"0_1":1,"1_1":0}.
                String key = i + "_1";
                cards.put(key, collectStates.get(i) ? 1 : 0);
            }
            request.put("cards", cards);

            e.b(tag, "request data: " + request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }
}
