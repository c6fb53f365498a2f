/*
 * Runs the app's billing classes end to end under Robolectric: PriceStore, SubscriptionActivity,
 * SubscriptionManager and PurchaseCenter work with a bound billing service and the local
 * BackendServer. Two tests change the binding, one by turning real service binding off and one by
 * mapping the bind intent to an IInAppBillingService stub, and each re-runs BillingManager.init so
 * the new binding is used. Billing state is shared across the tests, and every test ends by
 * asserting that the user is not subscribed.
 */
package com.nortara.tarotcard.iap;

import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.ihs.commons.f.i;
import com.nortara.tarotcard.R;

import net.vallara.api.common.ApiError;
import net.vallara.api.common.ResultCallback;
import net.vallara.api.purchase.PurchaseCenter;
import net.vallara.api.purchase.PurchaseListLoader;
import net.vallara.api.purchase.PurchaseRecord;
import net.vallara.internal.service.iap.BillingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The billing jobs through the app's own classes against the Play billing stand-in (a service of
 * the app, bound for real) and the backend stand-in: it sells nothing, so the app stays free.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

    /**
     * The product id of P3M999, used to ask PurchaseCenter about the monthly subscription.
     */
    private static final String MONTHLY = PriceStore.ProductType.P3M999.productId;

    @BeforeClass
    public static void setUp() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    @Test
    public void pricesFetchedAtStartShowOnTheSubscriptionScreen() throws Exception {
        // Waits until the yearly price has replaced the "none" default, which shows prices have
        // been fetched; the other prices are then read directly.
        until(() -> !"none".equals(PriceStore.getPrice(PriceStore.ProductType.P3Y1999, "none")));
        assertEquals("$9.99", PriceStore.getPrice(PriceStore.ProductType.P3M999, "none"));
        assertEquals("$6.99", PriceStore.getPrice(PriceStore.ProductType.P0M699, "none"));

        Activity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // String ji formats the monthly $9.99 into u6.
        assertEquals(screen.getString(R.string.ji, "$9.99"), ((TextView) screen.findViewById(R.id.u6)).getText().toString());
        // the yearly price per month
        assertEquals(screen.getString(R.string.jn, "$1.67"), ((TextView) screen.findViewById(R.id.u9)).getText().toString());
    }

    @Test
    public void purchaseEndsUnpaidAndTheAppStaysFree() throws Exception {
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent().putExtra("start_source", 4)).setup();
        SubscriptionActivity screen = controller.get();
        // u7 starts the purchase; while it runs a press of back leaves the screen open.
        screen.findViewById(R.id.u7).performClick();
        // back is ignored while the purchase runs
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // Back is pressed on every poll, so the screen closes on the first press after the
        // purchase has ended.
        until(() -> {
            screen.onBackPressed();
            return screen.isFinishing();
        });
        // The unpaid purchase closes with RESULT_CANCELED, leaves the user unsubscribed and leaves
        // the monthly product's status NONE.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(SubscriptionManager.isSubscribed());
        assertEquals(PurchaseCenter.PurchaseStatus.NONE, PurchaseCenter.getPurchaseStatus(MONTHLY));
    }

    @Test
    public void withoutBillingAPurchaseFailsAndTheSpreadScreenClosesWith1111() throws Exception {
        // With real service binding off, the bind in init finds no billing service; the finally
        // block turns it back on so later tests bind again.
        System.setProperty("robolectric.bindRealServices", "false");
        try {
            // a fresh start whose bind finds no billing service
            BillingManager.getInstance().init(RuntimeEnvironment.getApplication());
            SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class,
                    new Intent().putExtra("start_source", 1)).setup().get();
            screen.findViewById(R.id.u_).performClick();
            until(screen::isFinishing);
            // Opened from start_source 1, the screen closes with 1111 when the purchase fails.
            assertEquals(1111, shadowOf(screen).getResultCode());
            assertFalse(SubscriptionManager.isSubscribed());
        } finally {
            System.setProperty("robolectric.bindRealServices", "true");
        }
    }

    @Test
    public void refreshFindsNothingOwnedAndEndsAStoredSubscription() throws Exception {
        // After this call isSubscribed reports true, which gives refreshInventory a subscription
        // to end.
        i.a().c("product_name", PriceStore.ProductType.P3M999.name);
        assertTrue(SubscriptionManager.isSubscribed());

        SubscriptionManager.refreshInventory();
        // refreshInventory works asynchronously; the bound service owns nothing, so the stored
        // subscription ends.
        until(() -> !SubscriptionManager.isSubscribed());

        AtomicReference<Object> stored = new AtomicReference<>();
        // Either callback fills stored, so the wait ends on success or failure alike; the assert
        // then expects an empty list, not an error.
        new PurchaseListLoader(false, new ResultCallback<ArrayList<PurchaseRecord>>() {
            @Override
            public void onSuccess(ArrayList<PurchaseRecord> result) {
                stored.set(result);
            }

            @Override
            public void onFailure(ApiError error) {
                stored.set(error);
            }
        }).load();
        until(() -> stored.get() != null);
        assertEquals(new ArrayList<PurchaseRecord>(), stored.get());
    }

    /**
     * Paid by test code alone: a billing service that owns the monthly subscription. The backend
     * knows no payment for it, so verification fails, the purchase flow that refreshInventory
     * restarts to verify it fails too, and the app stays free.
     */
    @Test
    public void anOwnedSubscriptionTheServerCannotVerifyDoesNotSubscribe() throws Exception {
        AtomicInteger buyCalls = new AtomicInteger();
        // The stub counts getBuyIntent calls, letting the test see that the purchase flow was
        // started again.
        IInAppBillingService.Stub owning = new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                return new Bundle();
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                buyCalls.incrementAndGet();
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 7);
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                ArrayList<String> data = new ArrayList<>();
                if ("subs".equals(type)) {
                    // Only the "subs" query reports an owned purchase, the monthly product with
                    // token token-1; other types get an empty data list.
                    data.add("{\"productId\":\"" + MONTHLY + "\",\"purchaseToken\":\"token-1\",\"purchaseTime\":1,\"autoRenewing\":true}");
                }
                Bundle answer = new Bundle();
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("sig")));
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String token) {
                return 8;
            }
        };
        // The billing bind action in this app's package is mapped to the stub, so the next bind
        // made by init receives it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), "OwningBillingService"), owning);
        // billing was bound at start; a fresh start binds the owning service
        BillingManager.getInstance().init(RuntimeEnvironment.getApplication());

        SubscriptionManager.refreshInventory();
        // Waits until getBuyIntent has been called and the monthly purchase is marked
        // SHOULD_VERIFY; even then the user is not subscribed and no subscription is stored.
        until(() -> buyCalls.get() > 0 && PurchaseCenter.getPurchaseStatus(MONTHLY) == PurchaseCenter.PurchaseStatus.SHOULD_VERIFY);
        assertFalse(SubscriptionManager.isSubscribed());
        assertNull(PurchaseCenter.getSubscription(MONTHLY));
    }
}
