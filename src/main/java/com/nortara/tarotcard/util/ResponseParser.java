package com.nortara.tarotcard.util;

import org.json.JSONObject;

/**
 * Reads the envelope of a backend answer: {"meta":{"code":200,"message":"...","type":"..."},"data":{...}}.
 */
public class ResponseParser {

    /**
     * The code in meta, or -1 when the body has no meta object or no code.
     */
    public static int getErrorCode(JSONObject response) {
        JSONObject meta = response.optJSONObject("meta");
        if (meta == null) {
            return -1;
        }
        return meta.optInt("code", -1);
    }

    public static String getErrorMessage(JSONObject response) {
        JSONObject meta = response.optJSONObject("meta");
        return meta == null ? "" : meta.optString("message");
    }

    public static String getErrorType(JSONObject response) {
        JSONObject meta = response.optJSONObject("meta");
        return meta == null ? "" : meta.optString("type");
    }
}
