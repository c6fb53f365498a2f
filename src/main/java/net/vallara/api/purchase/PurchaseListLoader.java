/*
 * Asks BillingManager for the purchase list, passing the subscriptionOnly flag, and reports the
 * outcome to a ResultCallback.
 */
package net.vallara.api.purchase;

import java.util.ArrayList;

import net.vallara.api.common.BillingError;
import net.vallara.api.common.ResultCallback;
import net.vallara.internal.service.iap.BillingManager;
import net.vallara.internal.service.utils.Callback;

public final class PurchaseListLoader {
	private final boolean subscriptionOnly;
	private final ResultCallback<ArrayList<PurchaseRecord>> callback;

	public PurchaseListLoader(boolean subscriptionOnly, ResultCallback<ArrayList<PurchaseRecord>> callback) {
		this.subscriptionOnly = subscriptionOnly;
		this.callback = callback;
	}

	public void load() {
		BillingManager.getInstance().queryPurchases(subscriptionOnly, new Callback<ArrayList<PurchaseRecord>>() {
			@Override
			public void onResult(ArrayList<PurchaseRecord> result, BillingError error) {
				final ResultCallback<ArrayList<PurchaseRecord>> cb = callback;
				if (cb != null) {
					// A null result counts as failure and passes on whatever error came with it.
					// An empty list counts as success. When the callback is null, the outcome is
					// dropped.
					if (result == null) {
						cb.onFailure(error);
					} else {
						cb.onSuccess(result);
					}
				}
			}
		});
	}
}
