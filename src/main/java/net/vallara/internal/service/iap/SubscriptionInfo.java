package net.vallara.internal.service.iap;

import org.json.JSONObject;

/**
 * Subscription details as the verification server answers them, kept as JSON.
 */
public class SubscriptionInfo {
    protected final JSONObject json;

    public SubscriptionInfo(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
