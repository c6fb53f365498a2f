/*
 * Fetches the detail of a tarot spread, optionally with a result string, and delivers a parsed
 * SpreadResult to a SpreadDetailCallback. createRequest posts the muid, spread id and result from
 * buildParams to the tarot spread endpoint. The listener parses the "data" object on success and
 * sends (false, null) on each failure path.
 */
package com.nortara.tarotcard.api;

import android.text.TextUtils;

import com.nortara.tarotcard.spread.model.SpreadResult;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ResponseParser;
import com.ihs.commons.b.a_2;
import com.ihs.commons.b.c;
import com.ihs.commons.f.d;
import com.ihs.commons.f.e;

import org.json.JSONException;
import org.json.JSONObject;

public class SpreadDetailQuery extends BaseConnection {

    private static final String TAG = "n";

    private SpreadDetailCallback callback;

    /**
     * spreadId is put in unconditionally, while result is dropped when null or empty.
     */
    private String spreadId, result;

    public SpreadDetailQuery(String spreadId, String result, SpreadDetailCallback callback) {
        this.callback = callback;
        this.spreadId = spreadId;
        this.result = result;
    }

    @Override
    protected c createRequest() {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        String url = baseUrl + "/api/tarot/spread";
        c request = new c(url, com.ihs.commons.b.a.b_2.d.POST, buildParams());
        request.a(new a_2.b_2() {
            // The checks run in order: a non-null body, an error code of exactly 200, then a
            // "data" object. Any failing step ends with (false, null), so a true flag always comes
            // with a non-null SpreadResult.
            @Override
            public void a(a_2 connection) {
                e.b(TAG, "spread detail query finished.");
                JSONObject rlt = connection.i();
                if (rlt == null) {
                    e.d(TAG, "spread detail query failed, connection response does not contain a body");
                    callback.onResult(false, null);
                } else {
                    e.b(TAG, "response data: " + rlt.toString());
                    int error = ResponseParser.getErrorCode(rlt);
                    if (error != 200) {
                        e.d(TAG, "spread detail query failed, error code: " + error +
                                " message: " + ResponseParser.getErrorMessage(rlt) + " type: " + ResponseParser.getErrorType(rlt));
                        callback.onResult(false, null);
                    } else {
                        e.b(TAG, "spread detail query succeed.");
                        JSONObject resultJson = rlt.optJSONObject("data");
                        if (resultJson != null) {
                            SpreadResult response = new SpreadResult(resultJson);
                            callback.onResult(true, response);
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                }
            }

            // Failures with no response share the (false, null) result with server rejections.
            @Override
            public void a(a_2 connection, d hsError) {
                e.b(TAG, "spread detail query failed: " + hsError);
                callback.onResult(false, null);
            }
        });
        return request;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            String muid = AppUtils.getMuid();
            params.put("muid", muid);
            // JSONObject.put with a null value removes the key instead of storing null, so a null
            // spreadId leaves spread_id out of the body.
            params.put("spread_id", spreadId);
            // result is added only when it has content, so the same class builds requests with or
            // without a result.
            if (!TextUtils.isEmpty(result)) {
                params.put("result", result);
            }
            e.b(TAG, "request data: " + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    public interface SpreadDetailCallback {
        void onResult(boolean succeed, SpreadResult result);
    }
}
