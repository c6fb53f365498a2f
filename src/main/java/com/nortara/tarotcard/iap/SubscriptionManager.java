/*
 * Static helpers that link purchase results to the stored subscription state and to a daily
 * prediction offer. startSubscription starts a purchase flow. refreshInventory then checks each
 * product's status and saves every verified product, re-runs flows for those needing verification,
 * or saves NONE when neither exists. saveSubscription writes the product name under
 * "product_name", which isSubscribed compares with "none". It also refreshes ad placements,
 * requests a new prediction when a subscription ends and updates the static pendingProduct that
 * getManageSubscriptionIntent uses. The quota helpers gate how often GemstonePredictionActivity is
 * launched.
 */
package com.nortara.tarotcard.iap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nortara.tarotcard.ActivityTracker;
import com.nortara.tarotcard.MainActivity;
import com.nortara.tarotcard.MyApplication;
import com.nortara.tarotcard.ads.AdsRemovalHandler;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.gemstone.GemstonePredictionActivity;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.PredictionHelper;
import com.ihs.commons.f.e;
import com.ihs.commons.f.i;

import java.util.ArrayList;
import java.util.List;

import net.vallara.api.common.ApiError;
import net.vallara.api.common.ResultCallback;
import net.vallara.api.purchase.PurchaseCenter;
import net.vallara.api.purchase.PurchaseListLoader;
import net.vallara.api.purchase.PurchaseRecord;
import net.vallara.api.purchase.SubscriptionPurchase;

public class SubscriptionManager {

    private static final String TAG = "b";

    /**
     * Product whose auto-renewing subscription has a PENDING payment; written only by
     * updatePendingProduct, and null means no manage intent.
     */
    private static PriceStore.ProductType pendingProduct = null;

    public static void startSubscription(PriceStore.ProductType productType, PurchaseCenter.PurchaseListener purchaseListener) {
        // A new PurchaseCenter is built on each call and no reference is kept here, so results reach the caller
        // only through the listener.
        PurchaseCenter purchaseCenter = new PurchaseCenter(productType.productId, PurchaseCenter.ProductType.SUBSCRIPTION, null, purchaseListener);
        purchaseCenter.start();
    }

    public static void refreshInventory() {
        PurchaseListLoader purchaseListLoader = new PurchaseListLoader(true, new ResultCallback<ArrayList<PurchaseRecord>>() {

                        // The purchases list is not read; each product's status is taken from
                        // PurchaseCenter.getPurchaseStatus instead.
                        @Override
                        public void onSuccess(ArrayList<PurchaseRecord> purchases) {
                            e.b(TAG, "AcbIAPInventoryRefreshRequest Success.");
                            e.b(TAG, "Inventory payment:");

                            // Becomes true once any product is VERIFIED, and then no SHOULD_VERIFY
                            // product is re-run.
                            boolean shouldSave = false;

                            List<PriceStore.ProductType> pro = new ArrayList<>();
                            // Walks enum order NONE, P0Y1999, P0M699, P3Y1999, P3M999, so with
                            // several VERIFIED products the last one saved wins. For example,
                            // P3Y1999 and P3M999 both verified leaves "p3m999" stored.
                            for (PriceStore.ProductType product: PriceStore.ProductType.values()) {
                                PurchaseCenter.PurchaseStatus payMentState = PurchaseCenter.getPurchaseStatus(product.productId);
                                switch (payMentState) {
                                    case VERIFIED:
                                        saveSubscription(product);
                                        shouldSave = true;
                                        break;

                                    case SHOULD_VERIFY:
                                        pro.add(product);
                                        break;

                                    default:
                                        break;

                                }
                            }
                            // NONE is saved only when no product is VERIFIED or SHOULD_VERIFY.
                            // With only SHOULD_VERIFY products, the stored state waits for those
                            // flows to verify.
                            if (!shouldSave) {
                                if (pro.isEmpty()) {
                                    saveSubscription(PriceStore.ProductType.NONE);
                                } else {
                                    for (final PriceStore.ProductType productType: pro) {
                                        // Restarts the flow to obtain verification. The result is
                                        // saved only if the state reads VERIFIED once onVerified() runs.
                                        startSubscription(productType, new PurchaseCenter.PurchaseListener() {
                                            @Override
                                            public void onPurchased() {
                                                e.b(TAG, "onPurchaseSuccess.");
                                            }

                                            @Override
                                            public void onPurchaseError(ApiError purchaseError) {
                                                e.b(TAG, "onPurchaseFailure. Error: " + purchaseError.toString());
                                            }

                                            @Override
                                            public void onCancelled() {
                                                e.b(TAG, "onUserCancel.");
                                            }

                                            @Override
                                            public void onVerified() {
                                                e.b(TAG, "onVerificationSuccess.");
                                                PurchaseCenter.PurchaseStatus payMentState = PurchaseCenter.getPurchaseStatus(productType.productId);
                                                if (PurchaseCenter.PurchaseStatus.VERIFIED.equals(payMentState)) {
                                                    saveSubscription(productType);
                                                }
                                            }

                                            @Override
                                            public void onVerifyError(ApiError purchaseError) {
                                                e.b(TAG, "onVerificationFailure. Error: " + purchaseError.toString());
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(ApiError purchaseError) {
                            // A failed load saves nothing, so the previously stored product stays.
                            e.b(TAG, "AcbIAPInventoryRefreshRequest Success. Error: " + purchaseError.toString());
                        }
                    });
        purchaseListLoader.load();
    }

    public static void saveSubscription(PriceStore.ProductType productType) {
        e.b(TAG, "Set subscription product: " + productType.name);
        // Read before the write so a move from subscribed to not subscribed can be seen. For
        // example, stored "p3m999" and then NONE saved gives true then false, which triggers
        // requestPrediction(true).
        boolean wasSubscribed = isSubscribed();
        i.a().c("product_name", productType.name);
        if (wasSubscribed && !isSubscribed()) {
            PredictionHelper.requestPrediction(true);
        }
        // Runs on every save, even when the stored name does not change.
        AdsRemovalHandler.refreshPlacements();
        updatePendingProduct(productType);
    }

    private static void updatePendingProduct(PriceStore.ProductType productType) {
        // Cleared first so a product that no longer qualifies is never left behind.
        pendingProduct = null;
        // For a real product, pendingProduct becomes that product only if its subscription is
        // non-null, auto-renewing and PENDING. Otherwise it stays null.
        if (!PriceStore.ProductType.NONE.equals(productType)) {
            SubscriptionPurchase subscription = PurchaseCenter.getSubscription(productType.productId);
            if (subscription != null && subscription.isAutoRenewing() && SubscriptionPurchase.PaymentState.PENDING.equals(subscription.getPaymentState())) {
                pendingProduct = productType;
            }
        } else {
            long lastStart = 0;
            PriceStore.ProductType targetProduct = null;
            for (PriceStore.ProductType product : PriceStore.ProductType.values()) {
                SubscriptionPurchase subscription = PurchaseCenter.getSubscription(product.productId);
                // Picks the match with the latest start time. lastStart begins at 0, so a start of 0
                // or less never wins, and on a tie the earlier enum entry stays.
                if (subscription != null && subscription.isAutoRenewing() && SubscriptionPurchase.PaymentState.PENDING.equals(subscription.getPaymentState()) && subscription.getStartTimeMillis() > lastStart) {
                    lastStart = subscription.getStartTimeMillis();
                    targetProduct = product;
                }
            }

            pendingProduct = targetProduct;
            // Only a live MainActivity gets updateBottomPanel(), and this happens only on the NONE
            // path.
            Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            if (activity != null) {
                if (!activity.isDestroyed() && activity instanceof MainActivity) {
                    ((MainActivity) activity).updateBottomPanel();
                }
            }
        }
    }

    public static Intent getManageSubscriptionIntent() {
        if (pendingProduct == null) {
            // Callers must handle null, which means no pending subscription to manage.
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL carries the pending product's store id as sku and the package name from
        // com.ihs.app.framework.b_2.b().
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions" + "?sku=" + pendingProduct.productId + "&package=" + com.ihs.app.framework.b_2.b().getPackageName()));
        return intent;
    }

    public static boolean isSubscribed() {
        final PriceStore.ProductType noSubsProduct = PriceStore.ProductType.NONE;
        // With nothing stored the read yields "none", so the state counts as not subscribed until
        // a real product is saved.
        String product = i.a().a("product_name", noSubsProduct.name);

        return !noSubsProduct.name.equals(product);
    }

    /**
     * The offer dialog is due once a day (PromoDialog records when it last showed); between its
     * showings the home screen's panel carries the offer.
     */
    public static boolean shouldShowOfferDialog() {
        // A stored time of 0, the fallback, is always before today's start, so the dialog is due
        // until a show time is recorded.
        return i.a().a("gpd_last_show_time", 0L) < AppUtils.getTodayStartMillis();
    }

    /**
     * Returns true only when it launched GemstonePredictionActivity. Each launch takes one from
     * the quota and records the time, so at most one launch happens per day. For example, a quota
     * of 7 allows launches on up to 7 separate days.
     */
    public static boolean tryShowPrediction(Activity activity) {
        if (isSubscribed()) {
            return false;
        }
        if (GemstoneManager.isAlreadyPurchased()) {
            return false;
        }

        // -1 means the quota was never set, which blocks launches until resetPredictionQuota
        // writes it.
        int quota = i.a().a("pref_key_psoc", -1);
        long lastShowTime = i.a().a("pref_key_pslot", 0L);
        if (quota > 0 && lastShowTime < AppUtils.getTodayStartMillis()) {
            i.a().c("pref_key_psoc", quota - 1);
            i.a().c("pref_key_pslot", System.currentTimeMillis());
            ActivityLauncher.launch(activity, new Intent(activity, GemstonePredictionActivity.class));
            return true;
        }

        return false;
    }

    public static void resetPredictionQuota(boolean isForSubs) {
        int quota = i.a().a("pref_key_psoc", -1);
        // An already set quota, including a used-up 0, goes back to 7. A never-set quota (-1) is
        // set only when isForSubs is true.
        if (quota >= 0 || isForSubs) {
            i.a().c("pref_key_psoc", 7);
        }
    }
}
