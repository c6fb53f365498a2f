/*
 * Posts to the register path with the "none" id, which gives no product info, so only the common
 * fields are sent.
 */
package com.nortara.tarotcard.api.iap;

import org.json.JSONObject;

public class RegisterRequest extends PurchaseRequest {

    public RegisterRequest() {
        super("none");
    }

    @Override
    protected String getPath() {
        return "/api/v2/user/register";
    }

    @Override
    protected JSONObject getBody() {
        return null;
    }
    
}
