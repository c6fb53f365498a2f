/*
 * Common fields for purchase records: item type, last verification time and purchase status, with
 * isSubscription matching the type subs in any case.
 */
package net.vallara.internal.service.iap;

import net.vallara.api.purchase.PurchaseCenter;

public abstract class ProductBase {
    protected String itemType;
    protected long timestamp;
    protected PurchaseCenter.PurchaseStatus state;

    protected void setVerifiedAt(long time) {
        timestamp = time;
    }

    protected void setState(PurchaseCenter.PurchaseStatus state) {
        this.state = state;
    }

    protected boolean isSubscription() {
        return "subs".equalsIgnoreCase(itemType);
    }
}
