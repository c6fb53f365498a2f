/*
 * A store product listing read from a JSON object, plus a subscription flag supplied by the
 * caller. Fields are copied once, and missing keys become "" or 0.
 */
package net.vallara.api.purchase;

import org.json.JSONObject;

public class SkuDetails {
	private final String productId;
	private final String type;
	private final String price;
	private final long priceMicros;
	private final String currencyCode;
	private final String title;
	private final String description;

	public final boolean subscription;

	public SkuDetails(JSONObject json, boolean subscription) {
		productId = json.optString("productId");
		type = json.optString("type");
		price = json.optString("price");
		// optLong gives 0 when the key is missing or is not numeric, so 0 cannot be told apart
		// from an absent price.
		priceMicros = json.optLong("price_amount_micros");
		currencyCode = json.optString("price_currency_code");
		title = json.optString("title");
		description = json.optString("description");
		this.subscription = subscription;
	}

	public String getProductId() {
		return productId;
	}

	public String getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(sku=" + productId + ",type=" + type + ",price=" + price + ")";
	}
}
