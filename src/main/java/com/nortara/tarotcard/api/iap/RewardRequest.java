/*
 * Posts to the reward path, adding the activity id and activity info to the catalog product
 * fields.
 */
package com.nortara.tarotcard.api.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardRequest extends PurchaseRequest {

    private String activityId;

    private String activityInfo;

    /**
     * The catalog entry for productId sets the quantity and assets; for example, daily_reward adds
     * its configured gemstone amount to the current count.
     */
    public RewardRequest(String productId, String activityId, String activityInfo) {
        super(productId);
        this.activityId = activityId;
        this.activityInfo = activityInfo;
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("activity_id", activityId);
            body.put("activity_info", activityInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected String getPath() {
        return "/api/v2/product/reward";
    }
}
