/*
 * Represents one purchase request and routes its outcome to a PurchaseListener. start binds a
 * Handler to the calling thread and queues the task on BillingManager. The notify methods are
 * called later from within the package and post the listener calls back to that thread.
 */
package net.vallara.internal.service.iap;

import android.os.Handler;

import net.vallara.api.common.BillingError;
import net.vallara.api.purchase.PurchaseCenter;

import java.util.ArrayList;

import org.json.JSONObject;

public class PurchaseTask {

    /**
     * Created in start, so notifyResult and notifyCompletion must not run before start when a
     * listener is set.
     */
    private Handler handler;

    protected final PurchaseRequest request;
    private PurchaseCenter.PurchaseListener listener;

    protected PurchaseTask(String sku, ArrayList<String> oldSkus, PurchaseCenter.ProductType type,
                           JSONObject extra, PurchaseCenter.PurchaseListener listener) {
        request = new PurchaseRequest(sku, oldSkus, type, extra);
        this.listener = listener;
    }

    public void start() {
        handler = new Handler();
        BillingManager.getInstance().enqueue(this);
    }

    /**
     * An error with code cancelled goes to onCancelled whatever isPurchase says; otherwise
     * isPurchase chooses between the purchase and the verification error callbacks. Nothing is
     * posted without a listener.
     */
    void notifyResult(final BillingError error, final boolean isPurchase) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ("cancelled".equals(error.getCode())) {
                        listener.onCancelled();
                    } else if (isPurchase) {
                        listener.onPurchaseError(error);
                    } else {
                        listener.onVerifyError(error);
                    }
                }
            });
        }
    }

    /**
     * Does nothing without a listener. false: the purchase is made; true: it is also verified.
     */
    void notifyCompletion(final boolean verified) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (verified) {
                        listener.onVerified();
                    } else {
                        listener.onPurchased();
                    }
                }
            });
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(sku=" + request.sku + ",type=" + request.getItemType() + ",payload=" + request.getPayload() + ")";
    }
}
