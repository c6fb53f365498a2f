/*
 * Keeps the account's owned purchases in memory keyed by product id, along with verified
 * subscription details. load runs at most one InventoryQuery at a time; callers arriving while it
 * runs are queued and all answered together by finishLoad. After a successful query, the map is
 * refilled from the service's list and topped up with subscriptions saved in PurchaseDatabase.
 * Each subscription is then checked by its own PurchaseVerifier, and those whose result shows a
 * cancel reason are dropped. The load completes only when the last verifier has reported.
 */
package net.vallara.internal.service.iap;

import android.content.Context;

import net.vallara.api.common.BillingError;
import net.vallara.api.purchase.PurchaseRecord;
import net.vallara.api.purchase.SubscriptionPurchase;
import net.vallara.internal.service.utils.Callback;
import net.vallara.internal.service.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

final class InventoryCache {
    /**
     * Set true only by a load that finished without error; nothing sets it back to false.
     */
    private boolean loaded = false;
    private final HashMap<String, PurchaseRecord> products = new HashMap<>();
    /**
     * Filled only through putDetail and not cleared when the inventory is reloaded.
     */
    private final HashMap<String, SubscriptionPurchase> details = new HashMap<>();
    /**
     * Non-null while a query is running; this is what stops a second query from starting.
     */
    private InventoryQuery inventoryQuery;
    /**
     * Keyed by SKU; the load finishes when this map becomes empty.
     */
    private final HashMap<String, PurchaseVerifier> verifyTasks = new HashMap<>();
    private final ArrayList<Callback<InventoryCache>> pendingCallbacks = new ArrayList<>();

    boolean isLoaded() {
        return loaded;
    }

    /**
     * With forceRefresh false and a completed load, the callback is answered at once on the
     * calling thread. Otherwise it is queued, and a query starts only if none is running, so a
     * forced refresh during a running query just waits for that query.
     */
    void load(final Context context, boolean forceRefresh, Callback<InventoryCache> callback) {
        if (!forceRefresh && loaded) {
            if (callback != null) {
                callback.onResult(this, null);
            }
            return;
        }

        if (callback != null) {
            pendingCallbacks.add(callback);
        }

        if (null != inventoryQuery) {
            return;
        }

        inventoryQuery = new InventoryQuery(context, new Callback<ArrayList<PurchaseRecord>>() {
            @Override
            public void onResult(ArrayList<PurchaseRecord> payload, final BillingError error) {
                Logger logger = new Logger(InventoryCache.class.getSimpleName());
                logger.log("inventory did query:" + payload, "error:" + error);
                // if payload!=null, then query is successful.
                // start to verify each subscription.
                if (payload != null) {
                    synchronized (products) {
                        products.clear();
                        for (PurchaseRecord r : payload) {
                            products.put(r.getProductId(), r);
                        }
                        PurchaseDatabase database = new PurchaseDatabase(context);
                        ArrayList<PurchaseRecord> all = database.getAllPurchases();
                        // Stored records fill in only subscriptions the service did not return, so
                        // on a duplicate product id the service's record wins.
                        for (PurchaseRecord r : all) {
                            if (r.isSubscription() && !products.containsKey(r.getProductId()))
                                products.put(r.getProductId(), r);
                        }
                    }

                    // Every verifier is registered before any is started, so verifyTasks cannot
                    // empty out and end the load while this loop is still adding tasks.
                    for (PurchaseRecord r : products.values()) {
                        if (!r.isSubscription()) {
                            continue;
                        }

                        final String sku = r.getProductId();
                        verifyTasks.put(sku, new PurchaseVerifier(context, r, new Callback<PurchaseVerifier.VerifyResult>() {
                            @Override
                            public void onResult(PurchaseVerifier.VerifyResult payload, BillingError verifyError) {
                                if (payload != null) {
                                    JSONObject data = payload.response.optJSONObject("data");
                                    SubscriptionPurchase detail = data == null ? null : new SubscriptionPurchase(data);
                                    if (detail != null) {
                                        putDetail(sku, detail);
                                    }
                                    // A cancelled subscription leaves products, but its detail
                                    // stays in details.
                                    if (detail != null && !SubscriptionPurchase.CancelReason.NONE.equals(detail.getCancelReason())) {
                                        products.remove(sku);
                                    }
                                }
                                // A failed verification also counts as done, and the finish uses
                                // the inventory query's error, so verification failures do not
                                // fail the load.
                                verifyTasks.remove(sku);
                                if (verifyTasks.isEmpty()) {
                                    finishLoad(error);
                                }
                            }
                        }));
                    }
                }

                // With no verifiers registered, as after a failed query or one with no
                // subscriptions, the load finishes at once.
                if (verifyTasks.isEmpty()) {
                    finishLoad(error);
                } else {
                    for (PurchaseVerifier verifier : verifyTasks.values()) {
                        verifier.execute(true);
                    }
                }
            }
        });

        inventoryQuery.start();
    }

    /**
     * Clearing inventoryQuery lets the next load start a query; on error, loaded keeps its earlier
     * value. Every queued callback gets the same error, null on success.
     */
    private void finishLoad(BillingError error) {
        inventoryQuery = null;
        if (error == null) {
            loaded = true;
        }
        if (!pendingCallbacks.isEmpty()) {
            for (Callback<InventoryCache> callback : pendingCallbacks) {
                callback.onResult(InventoryCache.this, error);
            }
            pendingCallbacks.clear();
        }
    }

    PurchaseRecord getProduct(String sku) {
        return products.get(sku);
    }

    void removeProduct(String sku) {
        if (products.containsKey(sku)) {
            products.remove(sku);
        }
    }

    ArrayList<PurchaseRecord> getProducts() {
        // Returns a new list of the values, so callers can change it without touching the map.
        return new ArrayList<>(products.values());
    }

    void addProduct(PurchaseRecord payload) {
        products.put(payload.getProductId(), payload);
    }

    SubscriptionPurchase getDetail(String sku) {
        return details.get(sku);
    }

    void putDetail(String sku, SubscriptionPurchase detail) {
        details.put(sku, detail);
    }

    /**
     * Verifies a single purchase outside the load cycle, leaving products and details unchanged.
     * The callback gets either a SubscriptionPurchase built from the response's data object or an
     * error, never both.
     */
    void verifyPurchase(Context context, PurchaseRecord purchase, final Callback<SubscriptionPurchase> callback) {
        PurchaseVerifier verifier = new PurchaseVerifier(context, purchase, new Callback<PurchaseVerifier.VerifyResult>() {
            @Override
            public void onResult(PurchaseVerifier.VerifyResult payload, BillingError error) {
                if (payload != null) {
                    JSONObject data = payload.response.optJSONObject("data");
                    if (data != null) {
                        callback.onResult(new SubscriptionPurchase(data), null);
                    } else {
                        callback.onResult(null, new BillingError("bad_response_received", "'data' is not object."));
                    }
                } else {
                    callback.onResult(null, error);
                }
            }
        });
        verifier.execute(true);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + products + ")";
    }
}
