/*
 * Base for the purchase-related calls: each subclass supplies a path and optional body fields, and
 * send() posts to the configured prefix plus that path. The body merges the subclass fields with
 * shared device fields and, when a ProductInfo is set, its id, quantity and asset values. The
 * response handler logs the outcome. It reports success to an optional callback only for a reply
 * that has a body and a code of 200.
 */
package com.nortara.tarotcard.api.iap;

import android.os.Build;
import android.text.TextUtils;

import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DateUtils2;
import com.nortara.tarotcard.util.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchaseRequest {

    // Configured connection domain followed by the "iap" path segment
    private static final String apiPrefix = com.ihs.commons.config.a_2.a("",
            new String[]{"Application", "CommonConnection", "Domain"}) + "iap";

    protected abstract String getPath();

    protected abstract JSONObject getBody();

    /**
     * getClass() resolves to the concrete subclass, so log lines carry names such as PayRequest
     * instead of the base class name.
     */
    private final String tag = getClass().getSimpleName();

    private com.ihs.commons.b.c request;

    public interface PurchaseCallback {
        void onResult(boolean success);
    }

    private ProductInfo productInfo;
    private PurchaseCallback callback;

    /**
     * Each String-based constructor resolves the id through ProductCatalog. The one-argument
     * constructor passes a null callback, and every shown subclass uses it, so their outcomes
     * reach only the log.
     */
    public PurchaseRequest(ProductInfo productInfo, PurchaseCallback callback) {
        this.productInfo = productInfo;
        this.callback = callback;
    }

    public PurchaseRequest(String productId) {
        this(productId, null);
    }

    public PurchaseRequest(String productId, PurchaseCallback callback) {
        this(ProductCatalog.getProductInfo(productId), callback);
    }

    /**
     * The body, including the asset values, is built here and not in the constructor, so
     * previous_asset and current_asset reflect the gemstone count at the moment send() runs. An
     * empty path builds nothing, so no callback fires.
     */
    public void send() {
        com.ihs.commons.b.c request = buildRequest();

        if (request != null) {
            request.a(30000);
            request.b();
            this.request = request;
        }
    }

    private com.ihs.commons.b.c buildRequest() {
        if (TextUtils.isEmpty(getPath())) {
            return null;
        }

        String url = apiPrefix + getPath();

        com.ihs.commons.b.c request = new com.ihs.commons.b.c(url, com.ihs.commons.b.a.b_2.d.POST, buildRequestBody());
        request.a(new com.ihs.commons.b.a_2.b_2() {
            @Override
            public void a(com.ihs.commons.b.a_2 response) {
                com.ihs.commons.f.e.b(tag, "Query finished.");
                JSONObject responseBody = response.i();
                if (responseBody == null) {
                    com.ihs.commons.f.e.d(tag, "Query failed, connection response does not contain a body");
                    notifyResult(false);
                    return;
                }
                com.ihs.commons.f.e.b(tag, "response data: " + responseBody.toString());

                int errorCode = ResponseParser.getErrorCode(responseBody);
                if (errorCode != 200) {
                    com.ihs.commons.f.e.d(tag, "Query failed, error code: " + errorCode
                            + " message: " + ResponseParser.getErrorMessage(responseBody)
                            + " type: " + ResponseParser.getErrorType(responseBody));
                    notifyResult(false);
                    return;
                }

                com.ihs.commons.f.e.b(tag, "Query succeed.");
                notifyResult(true);
            }

            @Override
            public void a(com.ihs.commons.b.a_2 response, com.ihs.commons.f.d error) {
                com.ihs.commons.f.e.b(tag, "subscription register query failed: " + error);
                notifyResult(false);
            }
        });
        return request;
    }

    private void notifyResult(boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }

    private JSONObject buildRequestBody() {
        // A subclass may return null to add no fields of its own. The common fields are put
        // afterwards, so a subclass key with the same name would be replaced.
        JSONObject body = getBody();
        if (body == null) {
            body = new JSONObject();
        }
        // If a put throws, the fields added so far are kept and the partial body is still returned
        // and sent.
        try {
            // common
            body.put("bundle_id", com.ihs.app.framework.b_2.b().getPackageName());
            body.put("platform", "android");
            body.put("version_code", 35);
            body.put("muid", AppUtils.getMuid());
            body.put("device_id", AppUtils.getDeviceId(com.ihs.app.framework.b_2.b()));
            body.put("device_type", "phone");
            body.put("device_brand", Build.BRAND);
            body.put("device_model", Build.MODEL);
            body.put("device_time_zone", String.valueOf(DateUtils2.getTimezoneOffset()));
            body.put("os_version", Build.VERSION.RELEASE);
            body.put("country", AppUtils.getLocale(com.ihs.app.framework.b_2.b()).getCountry().toLowerCase());
            body.put("client_time_ms", String.valueOf(System.currentTimeMillis()));
            // product
            if (productInfo != null) {
                // Reached only when product info is set; with the "none" id, the body carries the
                // common fields alone.
                body.put("internal_product_id", productInfo.getProductId());
                body.put("deal_platform", "google");
                body.put("quantity", productInfo.getQuantity());
                body.put("previous_asset", productInfo.getPreviousAsset());
                body.put("current_asset", productInfo.getCurrentAsset());
            }

            com.ihs.commons.f.e.b(tag, "request data: " + body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Subclasses call this from their constructor to replace the info that the superclass
     * constructor resolved; null removes the product fields.
     */
    protected void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

}
