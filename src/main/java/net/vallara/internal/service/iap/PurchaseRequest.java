package net.vallara.internal.service.iap;

import net.vallara.api.purchase.PurchaseCenter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one purchase asks billing for. The developer payload carries the caller's extra under
 * "userInfo", where PurchaseRecord.getUserInfo reads it back.
 */
final class PurchaseRequest {
    final String sku;
    final PurchaseCenter.ProductType type;
    private final JSONObject extra;

    PurchaseRequest(String sku, ArrayList<String> oldSkus, PurchaseCenter.ProductType type, JSONObject extra) {
        this.sku = sku;
        this.type = type;
        this.extra = extra;
    }

    String getItemType() {
        return BillingUtils.getItemType(type == PurchaseCenter.ProductType.SUBSCRIPTION);
    }

    String getPayload() {
        JSONObject payload = new JSONObject();
        try {
            payload.putOpt("userInfo", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }
}
