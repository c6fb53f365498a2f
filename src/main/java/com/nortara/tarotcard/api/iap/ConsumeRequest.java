/*
 * Posts the catalog product for the given id to the consume path; its null body hook leaves only
 * the common and product fields.
 */
package com.nortara.tarotcard.api.iap;

import org.json.JSONObject;

public class ConsumeRequest extends PurchaseRequest {

    public ConsumeRequest(String productId) {
        super(productId);
    }

    @Override
    protected String getPath() {
        return "/api/v2/product/consume";
    }

    @Override
    protected JSONObject getBody() {
        return null;
    }

}
