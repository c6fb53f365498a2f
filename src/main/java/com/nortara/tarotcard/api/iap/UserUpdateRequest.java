/*
 * Posts an mb_source value to the user update path with no product fields, because "none" resolves
 * to no product.
 */
package com.nortara.tarotcard.api.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateRequest extends PurchaseRequest {

    private String mbSource;

    /**
     * mbSource is read only when send() builds the body.
     */
    public UserUpdateRequest(String mbSource) {
        super("none");
        this.mbSource = mbSource;
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("mb_source", mbSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected String getPath() {
        return "/api/v2/user/update";
    }

}
