/*
 * Looks up product details for a list of SKUs through the in-app billing service and hands them to
 * a ResultCallback. execute records a Handler for the calling thread, connects through the shared
 * BillingConnection and runs queryDetails on the billing looper's thread. Every outcome, success
 * or failure, goes through deliver back to the thread that called execute. queryDetails splits the
 * SKUs into batches of 20, sends one getSkuDetails request per batch and gathers the parsed
 * entries into one list.
 */
package net.vallara.internal.service.iap;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import net.vallara.api.common.BillingError;
import net.vallara.api.common.ResultCallback;
import net.vallara.api.purchase.SkuDetails;
import net.vallara.internal.service.utils.Callback;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsQuery {

    /**
     * Wrapper handed to onSuccess; getItems returns the same list the result was built with, not a
     * copy.
     */
    public static final class DetailsResult {
        private final ArrayList<SkuDetails> items;

        DetailsResult(ArrayList<SkuDetails> details) {
            items = details;
        }

        public ArrayList<SkuDetails> getItems() {
            return items;
        }
    }

    /**
     * Set in execute, so deliver must not run before execute; it binds to the Looper of the thread
     * calling execute, which therefore needs one.
     */
    private Handler handler;
    private final ArrayList<String> skus;
    private final boolean includeSubs;
    private ResultCallback<DetailsResult> callback;

    protected DetailsQuery(ArrayList<String> skus, boolean includeSubs, ResultCallback<DetailsResult> callback) {
        this.skus = skus;
        this.includeSubs = includeSubs;
        this.callback = callback;
    }

    protected void execute() {
        handler = new Handler();

        // A null or empty SKU list succeeds at once with an empty result and never touches the
        // service, so queryDetails is never handed an empty list from here.
        if (skus == null || skus.isEmpty()) {
            deliver(new ArrayList<SkuDetails>(), null);
            return;
        }

        BillingConnection connection = BillingManager.getInstance().getConnection();
        final String packageName = connection.getContext().getPackageName();
        connection.connect(new Callback<IInAppBillingService>() {
            @Override
            public void onResult(final IInAppBillingService payload, BillingError error) {
                // Any connection error is reported as service_unavailable, and the original
                // error's details are dropped.
                if (error != null) {
                    deliver(null, new BillingError("service_unavailable", null, null));
                    return;
                }
                // The blocking remote calls run on the billing looper's thread rather than the
                // thread that received the connection.
                Handler handler = new Handler(BillingUtils.getLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ArrayList<SkuDetails> items = queryDetails(skus, includeSubs, packageName, payload);
                            deliver(items, null);
                        } catch (RemoteException e) {
                            deliver(null, new BillingError("remote_exception", e.getMessage(), null));
                        } catch (RuntimeException e) {
                            deliver(null, new BillingError(e.getMessage(), null, null));
                        }
                    }
                });
            }
        });
    }

    /**
     * A null items list means failure; an empty list still counts as success.
     */
    private void deliver(final ArrayList<SkuDetails> items, final BillingError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the posted runnable runs, so a callback cleared in
                // between receives nothing.
                ResultCallback<DetailsResult> callback = DetailsQuery.this.callback;
                if (callback == null) {
                    return;
                }

                if (items == null) {
                    callback.onFailure(error);
                } else {
                    callback.onSuccess(new DetailsResult(items));
                }
            }
        });
    }

    /**
     * Runs synchronously and blocks on each remote call. The first non-zero response code aborts
     * the whole query with a RuntimeException, so details from earlier batches are discarded;
     * entries whose JSON fails to parse are logged and skipped.
     */
    static ArrayList<SkuDetails> queryDetails(ArrayList<String> skus, boolean includeSubs, String packageName, IInAppBillingService payment) throws RemoteException {
        // split the SKUs into batches of at most 20 per request
        ArrayList<ArrayList<String>> allSkus = new ArrayList<>();
        int preStart = 0;
        int end;
        int total = skus.size();
        int limit = 20;
        // Example: 45 SKUs give batches [0,20), [20,40) and [40,45), and the loop stops once end
        // reaches total; being do-while, it always emits at least one batch.
        do {
            end = Math.min(preStart + limit, total);
            ArrayList<String> batch = new ArrayList<>(limit);
            batch.addAll(skus.subList(preStart, end));
            allSkus.add(batch);
            preStart = end;
        } while (end < total);

        ArrayList<SkuDetails> detailsResult = new ArrayList<>();
        // One Bundle is reused, with each batch replacing the ITEM_ID_LIST entry before its
        // request.
        Bundle payload = new Bundle();
        for (ArrayList<String> batch : allSkus) {
            payload.putStringArrayList("ITEM_ID_LIST", batch);
            // getItemType picks the product type from includeSubs, so a single query covers only
            // one type.
            Bundle response = payment.getSkuDetails(3, packageName, BillingUtils.getItemType(includeSubs), payload);
            int responseCode = response.getInt("RESPONSE_CODE");

            if (responseCode != 0) {
                throw new RuntimeException(BillingUtils.getResponseMessage(responseCode));
            } else {
                ArrayList<String> responseList = response.getStringArrayList("DETAILS_LIST");
                // A successful response with no DETAILS_LIST adds nothing for that batch.
                if (responseList != null) {
                    detailsResult.ensureCapacity(responseList.size());
                    for (String thisResponse : responseList) {
                        try {
                            JSONObject object = new JSONObject(thisResponse);
                            SkuDetails sku = new SkuDetails(object, includeSubs);
                            detailsResult.add(sku);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return detailsResult;
    }
}
