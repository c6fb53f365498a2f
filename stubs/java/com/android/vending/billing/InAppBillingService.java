// Stand-in for the Play Store's billing service, bound by intent action
// com.android.vending.billing.InAppBillingService.BIND. It answers unpaid: it owns nothing, a
// purchase ends cancelled without payment, and consuming fails as not owned. Product details
// (ids, prices) come from products.json beside this class.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class InAppBillingService extends Service {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return supported(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            if (!supported(apiVersion, type)) {
                result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return result;
            }
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus != null) {
                for (String sku : skus) {
                    JSONObject product = findProduct(sku, type);
                    if (product != null) {
                        details.add(product.toString());
                    }
                }
            }
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Unlike Play, which answers a known product with OK and a BUY_INTENT PendingIntent
            // for its purchase screen, this method never puts a BUY_INTENT in the bundle.
            Bundle result = new Bundle();
            if (!supported(apiVersion, type)) {
                result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            } else if (findProduct(sku, type) == null) {
                result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            } else {
                // no payment can be made here: the purchase ends as cancelled
                result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            }
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            if (!supported(apiVersion, type)) {
                result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return result;
            }
            // nothing is owned
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Any token is answered as not owned, whereas Play consumes a purchase token it issued
            // and answers OK.
            return apiVersion >= 3 ? RESULT_ITEM_NOT_OWNED : RESULT_BILLING_UNAVAILABLE;
        }
    };

    private JSONArray products;

    private static boolean supported(int apiVersion, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
    }

    private synchronized JSONObject findProduct(String sku, String type) {
        if (products == null) {
            products = loadProducts();
        }
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product.optString("productId").equals(sku) && product.optString("type").equals(type)) {
                return product;
            }
        }
        return null;
    }

    private static JSONArray loadProducts() {
        try (InputStream in = InAppBillingService.class.getResourceAsStream("products.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("products.json cannot be read", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
