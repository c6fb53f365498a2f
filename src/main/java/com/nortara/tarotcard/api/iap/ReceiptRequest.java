/*
 * Sends a purchase receipt to the receipt path, with the iap_source field fixed to google.
 */
package com.nortara.tarotcard.api.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptRequest extends PurchaseRequest {

    private String productId;
    private String receiptData;

    /**
     * productId picks the catalog entry for the shared product fields, while targetId is the value
     * sent as product_id.
     */
    public ReceiptRequest(String productId, String targetId, String receiptData) {
        super(productId);
        this.productId = targetId;
        this.receiptData = receiptData;
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("product_id", productId);
            body.put("iap_source", "google");
            body.put("raw_receipt_data", receiptData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected String getPath() {
        return "/api/v2/asset/receipt";
    }

}
