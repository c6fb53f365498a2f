/*
 * Fetches every purchase the billing service reports, first of type inapp and then subs, and turns
 * them into PurchaseRecords. start connects through the shared BillingConnection, runs the paged
 * getPurchases calls on the billing looper's thread and posts the combined list, or the first
 * error, to the thread that called start. The result is all-or-nothing: an error on either type
 * discards everything gathered.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import net.vallara.api.common.BillingError;
import net.vallara.api.purchase.PurchaseRecord;
import net.vallara.internal.service.utils.Callback;
import net.vallara.internal.service.utils.Logger;
import net.vallara.internal.service.utils.ServiceException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class InventoryQuery {

    private final Logger logger;

    private Callback<ArrayList<PurchaseRecord>> callback;
    private Context context;

    /**
     * Runs the blocking service calls.
     */
    private Handler workHandler;
    /**
     * Bound to the thread that calls start, which must have a Looper; results are delivered there.
     */
    private Handler mainHandler;

    InventoryQuery(Context context, Callback<ArrayList<PurchaseRecord>> callback) {
        this.context = context;
        logger = new Logger(context, getClass().getSimpleName());
        this.callback = callback;
    }

    void start() {
        workHandler = new Handler(BillingUtils.getLooper());
        mainHandler = new Handler();
        BillingConnection connection = BillingManager.getInstance().getConnection();
        connection.connect(new Callback<IInAppBillingService>() {
            @Override
            public void onResult(final IInAppBillingService payload, BillingError error) {
                // A missing service with no error still fails, with a service_unavailable error
                // supplied.
                if (payload == null) {
                    if (error == null) {
                        error = new BillingError("service_unavailable", "Billing Service Unavailable", null);
                    }
                    deliver(null, error);
                    return;
                }

                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<PurchaseRecord> records = new ArrayList<>();

                        // Records from both types go into one list, inapp entries first.
                        for (String type : new String[]{"inapp", "subs"}) {
                            try {
                                records.addAll(queryPurchases2(type, payload));
                            } catch (ServiceException e) {
                                logger.log("Exception:", e.error);
                                // Stops at the first failure, so records already gathered for
                                // inapp are not delivered.
                                deliver(null, e.error);
                                return;
                            }
                        }

                        logger.log("query succeeded:", String.valueOf(records.size()));
                        deliver(records, null);
                    }
                });
            }
        });
    }

    /**
     * Pages through getPurchases with the continuation token until the service returns none. Any
     * page with a non-zero response code or without both the data and signature lists ends the
     * whole query with ServiceException; data entries are paired with signatures by index.
     */
    private ArrayList<PurchaseRecord> queryPurchases2(String itemType, IInAppBillingService payment) throws ServiceException {
        String packageName = context.getPackageName();
        ArrayList<PurchaseRecord> purchaseRecords = new ArrayList<>();

        // A null token asks for the first page.
        String token = null;
        do {
            try {
                Bundle payload = payment.getPurchases(3, packageName, itemType, token);
                int responseCode = BillingUtils.getResponseCode(payload);
                if (responseCode != 0) {
                    throw new ServiceException(new BillingError(BillingUtils.getResponseMessage(responseCode), "response_code_not_ok"));
                }

                ArrayList<String> purchaseDataList = null;
                if (payload.containsKey("INAPP_PURCHASE_DATA_LIST")) {
                    purchaseDataList = payload.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                }

                ArrayList<String> signatureList = null;
                if (payload.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                    signatureList = payload.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                }

                if ((purchaseDataList == null) || (signatureList == null)) {
                    BillingError error = new BillingError("bad_response_received", "some_list_is_null");
                    logger.log("queryPurchases()", error.getMessage(), "purchaseDataList:", purchaseDataList, "signatureList:", signatureList);
                    throw new ServiceException(error);
                }

                // An empty page adds nothing but may still carry a continuation token.
                if (purchaseDataList != null && purchaseDataList.size() > 0) {
                    logger.log("Querying owned items,", itemType);

                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        // A data entry with no signature at the same index is skipped rather than
                        // failing the page.
                        if (signatureList.size() <= i) {
                            continue;
                        }
                        JSONObject purchase;
                        String purchaseData = purchaseDataList.get(i);
                        try {
                            purchase = new JSONObject(purchaseData);
                        } catch (JSONException e) {
                            continue;
                        }

                        String signature = signatureList.get(i);
                        // The last two arguments are left empty and zero here; readPurchase in
                        // PurchaseDatabase fills the same positions from the google_account and
                        // google_event_id columns.
                        PurchaseRecord record = new PurchaseRecord(itemType, purchase, purchaseData, signature, "", 0L);
                        purchaseRecords.add(record);
                        logger.log(String.valueOf(i), record.toString());
                    }
                }

                // A missing or empty token ends the loop, since TextUtils.isEmpty treats null as
                // empty.
                token = payload.getString("INAPP_CONTINUATION_TOKEN");
            } catch (RemoteException e) {
                e.printStackTrace();
                // A RemoteException on any page becomes a bad_response_received error.
                throw new ServiceException(new BillingError("bad_response_received", e.getMessage()));
            }

        } while (!TextUtils.isEmpty(token));
        return purchaseRecords;
    }

    /**
     * Called from the worker thread; it hands the result to the thread that ran start, and posts
     * nothing without a callback.
     */
    private void deliver(final ArrayList<PurchaseRecord> purchases, final BillingError error) {
        if (callback == null)
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(purchases, error);
            }
        });
    }
}
