/*
 * One purchase record, built from a receipt JSON object plus its signature, receipt data, extra
 * info and fetch time. The constructor copies the JSON fields into fields once, so most getters
 * read those copies. getJson returns the object that was passed in. The verification time comes
 * from the inherited timestamp, and the developer payload can carry a nested userInfo object.
 */
package net.vallara.api.purchase;

import android.text.TextUtils;

import net.vallara.internal.service.iap.ProductBase;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseRecord extends ProductBase {
	private String signature;
	private String extraInfo;
	private String receiptData;
	private JSONObject json;
	/**
	 * Set by the constructor from the caller's value. 0 is only the initializer, and the
	 * constructor always overwrites it.
	 */
	private long fetchTime = 0;

	// extracted from json
	private String orderId;
	private String packageName;
	private String productId;
	private long purchaseTime;
	private int purchaseState;
	private String developerPayload;
	private String token;
	private boolean autoRenewing;

	/**
	 * info must not be null. Missing keys become "", 0 or false through the opt getters.
	 */
	public PurchaseRecord(String itemType, JSONObject info, String signature, String receiptData, String extraInfo, long fetchTime) {
		this.itemType = itemType;
		this.json = info;
		this.signature = signature;

		orderId = info.optString("orderId");
		packageName = info.optString("packageName");
		productId = info.optString("productId");
		purchaseTime = info.optLong("purchaseTime");
		purchaseState = info.optInt("purchaseState");
		developerPayload = info.optString("developerPayload");
		// The token prefers "token" and falls back to "purchaseToken", then to "" when neither key
		// is present.
		token = info.optString("token", info.optString("purchaseToken"));
		autoRenewing = info.optBoolean("autoRenewing");

		this.receiptData = receiptData;
		this.extraInfo = extraInfo;

		this.fetchTime = fetchTime;
	}

	/**
	 * Returns the itemType given to the constructor.
	 */
	public String getRawData() {
		return itemType;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getProductId() {
		return productId;
	}

	public PurchaseState getState() {
		// 2 maps to refunded and 1 to cancelled. 0 and any other value map to purchased, including
		// the 0 that optInt gives for a missing key.
		switch (purchaseState) {
			case 2:
				return PurchaseState.refunded;
			case 1:
				return PurchaseState.cancelled;
			case 0:
			default:
				return PurchaseState.purchased;
		}
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public JSONObject getJson() {
		return json;
	}

	public String getSignature() {
		return signature;
	}

	public String getReceiptData() {
		return receiptData;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public long getFetchTime() {
		return fetchTime;
	}

	/**
	 * timestamp is inherited from ProductBase and is not set by this constructor.
	 */
	public long getVerifiedAt() {
		return this.timestamp;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(type:" + itemType + ",verified on:" + timestamp + "):" + json;
	}

	/**
	 * The payload is parsed as JSON, and its "userInfo" object is returned. The result is null
	 * when the payload is empty, is not valid JSON, or has no such object.
	 */
	public JSONObject getUserInfo() {
		String payload = getDeveloperPayload();
		if (!TextUtils.isEmpty(payload)) {
			try {
				JSONObject endPoint = new JSONObject(payload);
				return endPoint.optJSONObject("userInfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public enum PurchaseState {
		purchased, cancelled, refunded
	}
}
