package net.vallara.internal.service.iap;

import android.content.Context;

import net.vallara.api.common.ApiError;
import net.vallara.api.common.BillingError;
import net.vallara.api.purchase.PurchaseRecord;
import net.vallara.internal.service.http.HttpConnection;
import net.vallara.internal.service.http.HttpJsonConnection;
import net.vallara.internal.service.utils.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app's IAP server to check one purchase with the store. The answer's "data" holds the
 * purchase's details (for a subscription: start and expiry time, auto renewing, payment state and
 * any cancel reason). The callback runs on the thread that called execute.
 */
final class PurchaseVerifier {

    static final class VerifyResult {
        final JSONObject response;

        VerifyResult(JSONObject response) {
            this.response = response;
        }
    }

    private final Context context;
    private final PurchaseRecord purchase;
    private final Callback<VerifyResult> callback;

    PurchaseVerifier(Context context, PurchaseRecord purchase, Callback<VerifyResult> callback) {
        this.context = context;
        this.purchase = purchase;
        this.callback = callback;
    }

    void execute(boolean subscription) {
        String url = com.ihs.commons.config.a_2.a("", "Application", "CommonConnection", "Domain") + "iap/api/v2/asset/verify";
        JSONObject body = new JSONObject();
        try {
            // PurchaseRecord keeps the purchase data string under getSignature and the store's
            // signature under getReceiptData.
            body.put("package_name", context.getPackageName());
            body.put("product_id", purchase.getProductId());
            body.put("purchase_token", purchase.getToken());
            body.put("purchase_data", purchase.getSignature());
            body.put("signature", purchase.getReceiptData());
            body.put("subscription", subscription);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpJsonConnection connection = new HttpJsonConnection(context, url, HttpConnection.Method.POST, body);
        connection.setListener(new HttpJsonConnection.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject meta = response.optJSONObject("meta");
                if (meta != null && meta.optInt("code") == 200) {
                    callback.onResult(new VerifyResult(response), null);
                } else {
                    callback.onResult(null, new BillingError("verify_failed", meta == null ? null : meta.optString("message")));
                }
            }

            @Override
            public void onFailure(ApiError error) {
                callback.onResult(null, new BillingError("network_error", error.toString()));
            }
        });
        connection.start();
    }
}
