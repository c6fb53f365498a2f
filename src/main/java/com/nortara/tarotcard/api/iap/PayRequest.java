/*
 * Posts a payment event to the pay path, sending the target product id, the event and the position
 * alongside the shared purchase fields.
 */
package com.nortara.tarotcard.api.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest extends PurchaseRequest {

    private String productId;
    private String event;
    private String position;

    public PayRequest(String productId, String targetProductId, String event, String position) {
        super(productId);
        this.productId = targetProductId;
        this.event = event;
        this.position = position;

        // Only a pay_initial event swaps in the pay catalog entry, whose quantity is zero. An id
        // unknown there yields null, which drops the product fields.
        if ("pay_initial".equals(event)) {
            setProductInfo(ProductCatalog.getPayProductInfo(productId));
        }
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("product_id", productId);
            body.put("event", event);
            body.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected String getPath() {
        return "/api/v2/product/pay";
    }

}
