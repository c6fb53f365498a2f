/*
 * Subscription details backed by the JSON object kept in the SubscriptionInfo base class. Each
 * getter reads that object on every call instead of caching values. Numeric codes map to the
 * PaymentState and CancelReason enums.
 */
package net.vallara.api.purchase;

import org.json.JSONObject;

public final class SubscriptionPurchase extends net.vallara.internal.service.iap.SubscriptionInfo {
	public SubscriptionPurchase(JSONObject info) {
		super(info);
	}

	/**
	 * optLong returns 0 when the key is missing, so 0 means the time is unknown.
	 */
	public long getStartTimeMillis() {
		return this.json.optLong("startTimeMillis");
	}

	public long getExpiryTimeMillis() {
		return this.json.optLong("expiryTimeMillis");
	}

	public boolean isAutoRenewing() {
		return this.json.optBoolean("autoRenewing");
	}

	public PaymentState getPaymentState() {
		// A missing key gives -1 and maps to NONE. Codes 0, 1 and 2 map to PENDING, RECEIVED and
		// FREE_TRAIL, and any other code also gives NONE.
		switch (this.json.optInt("paymentState", -1)) {
			case 0:
				return PaymentState.PENDING;
			case 1:
				return PaymentState.RECEIVED;
			case 2:
				return PaymentState.FREE_TRAIL;
			default:
				return PaymentState.NONE;
		}
	}

	public CancelReason getCancelReason() {
		// A missing key gives -1 and maps to NONE. Codes 0 to 3 map in order to BY_USER,
		// BY_SYSTEM, REPLACED and BY_DEVELOPER, and any other code gives NONE.
		switch (this.json.optInt("cancelReason", -1)) {
			case 0:
				return CancelReason.BY_USER;
			case 1:
				return CancelReason.BY_SYSTEM;
			case 2:
				return CancelReason.REPLACED;
			case 3:
				return CancelReason.BY_DEVELOPER;
			default:
				return CancelReason.NONE;
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + this.json;
	}

	public enum PaymentState {
		NONE, PENDING, RECEIVED, FREE_TRAIL;
	}

	public enum CancelReason {
		NONE, BY_USER, BY_SYSTEM, REPLACED, BY_DEVELOPER;
	}
}
