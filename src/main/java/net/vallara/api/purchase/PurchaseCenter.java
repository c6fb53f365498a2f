/*
 * Public face of PurchaseTask. The constructor forwards the product id, type, user info and
 * listener, and passes null as the second argument. start only delegates to the base class. The
 * static helpers return purchase status and subscription data from the BillingManager singleton.
 */
package net.vallara.api.purchase;

import org.json.JSONObject;

import net.vallara.api.common.ApiError;
import net.vallara.internal.service.iap.BillingManager;
import net.vallara.internal.service.iap.PurchaseTask;

public class PurchaseCenter extends PurchaseTask {
	public static PurchaseStatus getPurchaseStatus(String productId) {
		return BillingManager.getInstance().getPurchaseStatus(productId);
	}

	public static SubscriptionPurchase getSubscription(String productId) {
		return BillingManager.getInstance().getSubscription(productId);
	}

	public PurchaseCenter(String productId, ProductType productType, JSONObject userInfo, PurchaseListener listener) {
		super(productId, null, productType, userInfo, listener);
	}

	@Override
	public void start() {
		super.start();
	}

	/**
	 * The type is passed through to PurchaseTask with each purchase.
	 */
	public enum ProductType {
		CONSUMABLE,
		NON_CONSUMABLE,
		SUBSCRIPTION
	}

	public enum PurchaseStatus {
		NONE,
		PURCHASING,
		VERIFYING,
		SHOULD_VERIFY,
		VERIFIED
	}

	/**
	 * Callbacks for the stages of a purchase: verification, user cancel, purchase error, verify
	 * error, purchase made (verification follows).
	 */
	public interface PurchaseListener {
		void onVerified();

		void onCancelled();

		void onPurchaseError(ApiError error);

		void onVerifyError(ApiError error);

		void onPurchased();
	}
}
