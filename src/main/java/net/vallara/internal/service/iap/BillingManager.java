/*
 * Runs purchases one at a time from a FIFO queue on the main thread: get a buy intent from the
 * billing service, show it through BillingActivity, record the purchase, verify it with
 * PurchaseVerifier, consume consumables, and finally call succeed or fail, which start the next
 * task. Binder calls run on BillingUtils' looper and post their results back to the main handler,
 * so currentTask and currentStatus are only touched on the main thread. Owned purchases live in
 * InventoryCache, and their verification state lives in PurchaseDatabase. init must run before any
 * other method.
 */
package net.vallara.internal.service.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import net.vallara.api.common.BillingError;
import net.vallara.api.purchase.PurchaseCenter;
import net.vallara.api.purchase.PurchaseRecord;
import net.vallara.api.purchase.SubscriptionPurchase;
import net.vallara.internal.service.utils.Callback;
import net.vallara.internal.service.utils.Logger;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing core: holds the owned purchases (InventoryCache, PurchaseDatabase) and runs the
 * queued purchases one at a time on the main thread: buy through the billing service, verify on
 * the server, consume consumables, then tell the PurchaseTask.
 */
public final class BillingManager {
    private static final BillingManager INSTANCE = new BillingManager();

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    private final Logger logger = new Logger(BillingManager.class.getSimpleName());
    /**
     * currentTask is non-null while a purchase runs, and currentStatus describes that purchase
     * only.
     */
    private final LinkedList<PurchaseTask> tasks = new LinkedList<>();
    private Handler mainHandler;
    private Context context;
    private BillingConnection connection;
    private InventoryCache inventory;
    private PurchaseDatabase database;
    private PurchaseTask currentTask;
    private PurchaseCenter.PurchaseStatus currentStatus;

    private BillingManager() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        connection = new BillingConnection(this.context);
        inventory = new InventoryCache();
        database = new PurchaseDatabase(this.context);
        // Stored subscription details are put into the inventory before the first load, so
        // getSubscription can answer before the billing service does.
        for (Map.Entry<String, SubscriptionPurchase> detail : database.getAllDetails().entrySet()) {
            inventory.putDetail(detail.getKey(), detail.getValue());
        }
        // This load passes false where queryPurchases passes true; on success the result is stored
        // the same way.
        inventory.load(this.context, false, new Callback<InventoryCache>() {
            @Override
            public void onResult(InventoryCache cache, BillingError error) {
                if (error == null) {
                    storeVerified();
                }
            }
        });
    }

    public BillingConnection getConnection() {
        return connection;
    }

    /**
     * The owned purchase of a product, or null.
     */
    public PurchaseRecord getPurchase(String productId) {
        return inventory.getProduct(productId);
    }

    public SubscriptionPurchase getSubscription(String productId) {
        return inventory.getDetail(productId);
    }

    /**
     * PURCHASING or VERIFYING while its purchase runs; else VERIFIED for an owned product that the
     * server confirmed, SHOULD_VERIFY for one it has not, NONE when it is not owned.
     */
    public PurchaseCenter.PurchaseStatus getPurchaseStatus(String productId) {
        // The running purchase's status takes precedence over what the inventory and database
        // hold.
        if (currentTask != null && currentTask.request.sku.equals(productId)) {
            return currentStatus;
        }
        if (inventory.getProduct(productId) == null) {
            return PurchaseCenter.PurchaseStatus.NONE;
        }
        // An owned product is VERIFIED only when the database recorded that state for it, and any
        // other stored state reads as SHOULD_VERIFY.
        return PurchaseCenter.PurchaseStatus.VERIFIED.equals(database.getPurchaseState(productId))
                ? PurchaseCenter.PurchaseStatus.VERIFIED : PurchaseCenter.PurchaseStatus.SHOULD_VERIFY;
    }

    /**
     * Reloads the owned purchases from the billing service (subscriptions verified again) and
     * answers them, or only the subscriptions.
     */
    public void queryPurchases(final boolean subscriptionOnly, final Callback<ArrayList<PurchaseRecord>> callback) {
        inventory.load(context, true, new Callback<InventoryCache>() {
            @Override
            public void onResult(InventoryCache cache, BillingError error) {
                if (error != null) {
                    // On a failed load the callback gets a null list together with the error.
                    callback.onResult(null, error);
                    return;
                }
                storeVerified();
                ArrayList<PurchaseRecord> purchases = new ArrayList<>();
                for (PurchaseRecord purchase : cache.getProducts()) {
                    if (!subscriptionOnly || purchase.isSubscription()) {
                        purchases.add(purchase);
                    }
                }
                callback.onResult(purchases, null);
            }
        });
    }

    /**
     * After a load: subscriptions the server confirmed are stored as VERIFIED with their details;
     * stored ones the load dropped (cancelled) are deleted.
     */
    private void storeVerified() {
        // This deletion runs before the saves below, so a subscription that is still owned is
        // written again after any stale row is removed.
        for (PurchaseRecord stored : database.getAllPurchases()) {
            if (stored.isSubscription() && inventory.getProduct(stored.getProductId()) == null) {
                database.deletePurchase(stored.getProductId());
            }
        }
        for (PurchaseRecord purchase : inventory.getProducts()) {
            SubscriptionPurchase detail = inventory.getDetail(purchase.getProductId());
            // Only subscriptions with server details are saved here; other owned products are left
            // unchanged in the database.
            if (purchase.isSubscription() && detail != null) {
                purchase.setVerifiedAt(System.currentTimeMillis());
                database.savePurchase(purchase, PurchaseCenter.PurchaseStatus.VERIFIED);
                database.saveDetail(purchase.getProductId(), detail);
            }
        }
    }

    public void enqueue(PurchaseTask task) {
        tasks.add(task);
        // An idle manager starts the task at once; otherwise it waits until succeed or fail calls
        // startNext.
        if (currentTask == null) {
            startNext();
        }
    }

    private void startNext() {
        // An empty queue leaves currentTask null, which marks the manager as idle.
        currentTask = tasks.poll();
        if (currentTask == null) {
            return;
        }
        final PurchaseTask task = currentTask;
        currentStatus = PurchaseCenter.PurchaseStatus.PURCHASING;
        logger.log("purchase:", task);
        connection.connect(new Callback<IInAppBillingService>() {
            @Override
            public void onResult(final IInAppBillingService service, BillingError error) {
                // A failed connect ends the task as a purchase failure; fail replaces a null error
                // with service_unavailable.
                if (service == null) {
                    fail(error, true);
                    return;
                }
                new Handler(BillingUtils.getLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int code;
                        PendingIntent buyIntent = null;
                        try {
                            Bundle answer = service.getBuyIntent(3, context.getPackageName(), task.request.sku,
                                    task.request.getItemType(), task.request.getPayload());
                            code = BillingUtils.getResponseCode(answer);
                            if (code == 0) {
                                buyIntent = answer.getParcelable("BUY_INTENT");
                            }
                        } catch (RemoteException e) {
                            // A failed binder call maps to code 6, which then goes through
                            // onBuyIntent's failure branch.
                            code = 6;
                        }
                        final int responseCode = code;
                        final PendingIntent intent = buyIntent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onBuyIntent(responseCode, intent);
                            }
                        });
                    }
                });
            }
        });
    }

    private void onBuyIntent(int responseCode, PendingIntent buyIntent) {
        // A code of 0 without a buy intent also falls into the final failure branch.
        if (responseCode == 0 && buyIntent != null) {
            // The store's buy screen answers in BillingActivity, which hands it to onBuyResult.
            Intent intent = new Intent(context, BillingActivity.class);
            intent.putExtra(BillingActivity.EXTRA_BUY_INTENT, buyIntent);
            // The start uses the application context, which has no task of its own, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (responseCode == 7) {
            // Already owned (e.g. bought but not yet verified): verify what the store holds.
            inventory.load(context, true, new Callback<InventoryCache>() {
                @Override
                public void onResult(InventoryCache cache, BillingError error) {
                    PurchaseRecord owned = cache.getProduct(currentTask.request.sku);
                    if (owned == null) {
                        fail(new BillingError(BillingUtils.getResponseMessage(7), "owned item not found"), true);
                    } else {
                        verify(owned);
                    }
                }
            });
        } else {
            fail(new BillingError(BillingUtils.getResponseMessage(responseCode), "response_code_not_ok"), true);
        }
    }

    void onBuyResult(int resultCode, Intent data) {
        if (currentTask == null) {
            return;
        }
        // With no data, a cancel maps to code 1 and anything else to 6. For example, when the user
        // backs out, resultCode is RESULT_CANCELED and data is null, so the response code is 1 and
        // the task fails.
        int responseCode = data == null ? (resultCode == Activity.RESULT_CANCELED ? 1 : 6) : BillingUtils.getResponseCode(data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A result that is not OK, a nonzero response code, or missing purchase data each fails
        // the task; a cancel is always reported with code 1.
        if (resultCode != Activity.RESULT_OK || responseCode != 0 || purchaseData == null) {
            fail(new BillingError(BillingUtils.getResponseMessage(resultCode == Activity.RESULT_CANCELED ? 1 : responseCode), "purchase not made"), true);
            return;
        }
        PurchaseRecord purchase;
        try {
            // Same argument order as InventoryQuery, so the record reads back alike from the database.
            purchase = new PurchaseRecord(currentTask.request.getItemType(), new JSONObject(purchaseData), purchaseData, signature, "", 0L);
        } catch (JSONException e) {
            fail(new BillingError("bad_response_received", e.getMessage()), true);
            return;
        }
        // The store's answer must be for the product this task asked for.
        if (!currentTask.request.sku.equals(purchase.getProductId())) {
            fail(new BillingError("bad_response_received", "purchase of another product"), true);
            return;
        }
        // The purchase is recorded and added to the inventory before verification, so getPurchase
        // already finds it while the server check runs.
        database.savePurchase(purchase, PurchaseCenter.PurchaseStatus.VERIFYING);
        inventory.addProduct(purchase);
        // The task hears of the purchase here with false, before verification; the final notice
        // with true comes from succeed.
        currentTask.notifyCompletion(false);
        verify(purchase);
    }

    private void verify(final PurchaseRecord purchase) {
        currentStatus = PurchaseCenter.PurchaseStatus.VERIFYING;
        final String sku = purchase.getProductId();
        new PurchaseVerifier(context, purchase, new Callback<PurchaseVerifier.VerifyResult>() {
            @Override
            public void onResult(PurchaseVerifier.VerifyResult result, BillingError error) {
                // A missing or non-object "data" field means the purchase stays owned but is
                // stored as SHOULD_VERIFY, and the task fails with isPurchase false.
                JSONObject data = result == null ? null : result.response.optJSONObject("data");
                if (data == null) {
                    database.savePurchase(purchase, PurchaseCenter.PurchaseStatus.SHOULD_VERIFY);
                    fail(error != null ? error : new BillingError("bad_response_received", "'data' is not object."), false);
                    return;
                }
                purchase.setVerifiedAt(System.currentTimeMillis());
                // Only subscriptions get their server details cached and stored.
                if (purchase.isSubscription()) {
                    SubscriptionPurchase detail = new SubscriptionPurchase(data);
                    inventory.putDetail(sku, detail);
                    database.saveDetail(sku, detail);
                }
                database.savePurchase(purchase, PurchaseCenter.PurchaseStatus.VERIFIED);
                // Consumables are consumed after verification, and every other product type ends
                // the task here.
                if (currentTask.request.type == PurchaseCenter.ProductType.CONSUMABLE) {
                    consume(purchase);
                } else {
                    succeed();
                }
            }
        }).execute(purchase.isSubscription());
    }

    /**
     * A consumable is used up at once, so that it can be bought again.
     */
    private void consume(final PurchaseRecord purchase) {
        connection.connect(new Callback<IInAppBillingService>() {
            @Override
            public void onResult(final IInAppBillingService service, BillingError error) {
                if (service == null) {
                    fail(error, false);
                    return;
                }
                new Handler(BillingUtils.getLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int code;
                        try {
                            // The consume call is identified by the purchase token, and a failed
                            // binder call maps to 6 as in startNext.
                            code = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                        } catch (RemoteException e) {
                            code = 6;
                        }
                        final int responseCode = code;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When consuming fails, the product stays in the inventory and
                                // stays VERIFIED in the database.
                                if (responseCode != 0) {
                                    fail(new BillingError(BillingUtils.getResponseMessage(responseCode), "consume failed"), false);
                                    return;
                                }
                                // After consuming, the product counts as not owned, so
                                // getPurchaseStatus returns NONE for it.
                                inventory.removeProduct(purchase.getProductId());
                                database.deletePurchase(purchase.getProductId());
                                succeed();
                            }
                        });
                    }
                });
            }
        });
    }

    private void succeed() {
        PurchaseTask task = currentTask;
        // currentTask is cleared before the task is notified, so status queries from the callback
        // read the inventory and database instead of currentStatus.
        currentTask = null;
        task.notifyCompletion(true);
        startNext();
    }

    private void fail(BillingError error, boolean isPurchase) {
        PurchaseTask task = currentTask;
        currentTask = null;
        logger.log("purchase failed:", task, error);
        // A null error, as can come from a failed connect, is replaced by service_unavailable.
        task.notifyResult(error != null ? error : new BillingError("service_unavailable", "Billing Service Unavailable"), isPurchase);
        startNext();
    }
}
