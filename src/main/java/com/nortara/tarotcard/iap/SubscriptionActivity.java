/*
 * Shows a subscription offer with a monthly and a yearly choice, runs the purchase through
 * SubscriptionManager and hands a result back to the caller. Intent extras choose the title and
 * the source label sent with each PayRequest. The activity is its own PurchaseListener. A tap sets
 * purchasing and pendingProduct, and onPurchased sends the success and receipt reports. onVerified
 * saves the subscription and finishes with RESULT_OK, while onVerifyError shows an error state
 * whose tap retries the same product. The back key and close button obey isCloseAllowed(), and
 * back is also ignored while purchasing is true.
 */
package com.nortara.tarotcard.iap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.feedback.AppConfig;
import com.nortara.tarotcard.api.iap.PayRequest;
import com.nortara.tarotcard.api.iap.ReceiptRequest;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.ihs.commons.f.e;
import com.ihs.commons.config.a_2;

import java.math.BigDecimal;
import java.util.Locale;

import net.vallara.api.purchase.PurchaseCenter;

public class SubscriptionActivity extends StatusBarActivity
    implements View.OnClickListener, PurchaseCenter.PurchaseListener {

    /**
     * Intent extra keys read once in readIntentExtras().
     */
    private static final String KEY_START_SOURCE = "start_source";
    private static final String KEY_FLURRY_LOG_KEY = "flurry_log_key";
    private static final String KEY_FLURRY_LOG_VALUE = "flurry_log_value";

    /**
     * Values of the start_source extra; PREDICTION (3) is the fallback when the extra is missing.
     */
    private static final int START_SOURCE_SPREAD = 1;
    private static final int START_SOURCE_PREDICTION = 3;
    private static final int START_SOURCE_YES_NO = 2;
    private static final int START_SOURCE_ME = 4;

    private final String logTag = this.getClass().getSimpleName();

    private TextView titleView;
    private TextView priceView;
    private TextView monthlyPriceView;
    private LoadingLayout loadingLayout;

    private final PriceStore.ProductType monthlyProduct = PriceStore.ProductType.P3M999;
    private final PriceStore.ProductType yearlyProduct = PriceStore.ProductType.P3Y1999;

    /**
     * Product of the latest flow; null until a purchase button is tapped, so an error-state tap
     * before that does nothing.
     */
    private PriceStore.ProductType pendingProduct = null;
    private String flurryLogKey;
    private String flurryLogValue;

    /**
     * Set true on a purchase tap and cleared by onPurchaseError, onCancelled, onVerified and
     * onVerifyError; onPurchased leaves it true.
     */
    private boolean purchasing = false;
    private int startSource;
    private String source;
    private boolean destroyed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_);
        overridePendingTransition(R.anim.r, R.anim.o);

        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        flurryLogKey = getIntent().getStringExtra(KEY_FLURRY_LOG_KEY);
        flurryLogValue = getIntent().getStringExtra(KEY_FLURRY_LOG_VALUE);

        // A missing extra gives 3, and any value other than 1, 2 or 4 ends in the "prediction"
        // label.
        startSource = getIntent().getIntExtra(KEY_START_SOURCE, START_SOURCE_PREDICTION);

        if (startSource == START_SOURCE_ME) {
            source = "me";
        } else if (startSource == START_SOURCE_SPREAD) {
            source = "spread";
        } else if (startSource == START_SOURCE_YES_NO) {
            // The yes-no label carries AppConfig.getMultiplier() after "yesno_".
            source = "yesno_" + AppConfig.getMultiplier();
        } else {
            source = "prediction";
        }
    }

    private void initViews() {
        loadingLayout = (LoadingLayout) findViewById(R.id.lv);
        // Retries the same product without sending a new pay_initial PayRequest and without
        // setting purchasing again.
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                if (pendingProduct != null) {
                    SubscriptionManager.startSubscription(pendingProduct, SubscriptionActivity.this);
                    showLoading();
                }
            }
        });

        titleView = (TextView) findViewById(R.id.u8);
        // Spread and yes-no each get their own title; me, prediction and any other value share
        // R.string.jk.
        switch (startSource) {
            case START_SOURCE_SPREAD:
                titleView.setText(R.string.jm);
                break;
            case START_SOURCE_YES_NO:
                titleView.setText(R.string.jl);
                break;
            default:
                titleView.setText(R.string.jk);
                break;
        }

        priceView = (TextView) findViewById(R.id.u6);
        // Falls back to "$9.99", built from the monthly product's defaultPrice, when no stored
        // price exists.
        priceView.setText(getString(R.string.ji,
            PriceStore.getPrice(monthlyProduct, "$" + monthlyProduct.defaultPrice)));

        monthlyPriceView = (TextView) findViewById(R.id.u9);
        String priceYearlyString = PriceStore.getPrice(yearlyProduct, "$" + yearlyProduct.defaultPrice);
        // keep only the numeric part of the localized price
        String priceNumber = priceYearlyString.replaceAll("[^\\d.]+|\\.(?!\\d)","");
        // Worked case: "$19.99" strips to "19.99", and 19.99 / 12 is about 1.6658, formatted as
        // "1.67" (Locale.ENGLISH keeps the dot). Replacing the number in the original gives
        // "$1.67". If the price holds no digits, priceNumber is empty and Float.valueOf throws
        // NumberFormatException.
        String priceMonthlyString = priceYearlyString.replace(priceNumber, String.format(Locale.ENGLISH, "%.2f", Float.valueOf(priceNumber) / 12));
        monthlyPriceView.setText(getString(R.string.jn, priceMonthlyString));

        // onClick has no case for this layout's id, so taps on it take no action there.
        loadingLayout.setOnClickListener(this);
        findViewById(R.id.u4).setOnClickListener(this);
        findViewById(R.id.u7).setOnClickListener(this);
        findViewById(R.id.u_).setOnClickListener(this);
        // Uses the same rule as onBackPressed, so the close button is gone exactly when back is
        // ignored.
        findViewById(R.id.u4).setVisibility(isCloseAllowed() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    public void finishWithResult(boolean isItemPurchased) {
        // RESULT_OK is set only from onVerified; every other exit through this method reports
        // RESULT_CANCELED.
        setResult(isItemPurchased ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish path, including the result 1111 path in onPurchaseError(), so the exit animation
        // always applies.
        overridePendingTransition(R.anim.o, R.anim.s);
    }

    @Override
    public void onBackPressed() {
        // When closing is not allowed, back never finishes the screen, even when no purchase is
        // running.
        if (!isCloseAllowed()) {
            return;
        }
        if (!purchasing) {
            finishWithResult(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.u4://close button
                finishWithResult(false);
                break;
            case R.id.u7:
                // purchasing and pendingProduct are set before the flow starts, so every listener
                // callback sees the chosen product; the pay_initial report goes out first.
                purchasing = true;
                pendingProduct = monthlyProduct;
                new PayRequest(pendingProduct.key, pendingProduct.name, "pay_initial", source).send();
                SubscriptionManager.startSubscription(pendingProduct, this);
                break;
            case R.id.u_:
                purchasing = true;
                pendingProduct = yearlyProduct;
                new PayRequest(pendingProduct.key, pendingProduct.name, "pay_initial", source).send();
                SubscriptionManager.startSubscription(pendingProduct, this);
                break;
        }
    }

    @Override
    public void onPurchased() {
        e.b(logTag, "onPurchaseSuccess.");
        // Relies on pendingProduct having been set in onClick. The revenue value comes from
        // defaultPrice, not the localized stored price. Loading stays shown: onVerified() hides it, and onVerifyError()
        // replaces it with the error state.
        new PayRequest(pendingProduct.key, pendingProduct.name, "pay_success", source).send();
        new ReceiptRequest(pendingProduct.key, pendingProduct.name, net.vallara.internal.service.iap.BillingManager.getInstance().getPurchase(pendingProduct.productId).getSignature()).send();
        com.ihs.app.a.a_2.a(pendingProduct.productId, BigDecimal.valueOf(Double.valueOf(pendingProduct.defaultPrice)));
        showLoading();
    }

    @Override
    public void onPurchaseError(net.vallara.api.common.ApiError purchaseError) {
        purchasing = false;
        e.b(logTag, "onPurchaseFailure. Error: " + purchaseError.toString());
        // Only spread and yes-no callers get result 1111 and an immediate finish. For other
        // sources the screen stays open with purchasing cleared.
        if (startSource == START_SOURCE_SPREAD || startSource == START_SOURCE_YES_NO) {
            setResult(1111);
            finish();
        }
    }

    @Override
    public void onCancelled() {
        // Only clears purchasing; the screen stays open so another choice can be made.
        purchasing = false;
        e.b(logTag, "onUserCancel.");
    }

    @Override
    public void onVerified() {
        purchasing = false;
        e.b(logTag, "onVerificationSuccess.");
        // The product is saved before finishing, so the caller already sees the new subscription
        // state when RESULT_OK arrives.
        SubscriptionManager.saveSubscription(pendingProduct);
        hideLoading();
        finishWithResult(true);
    }

    @Override
    public void onVerifyError(net.vallara.api.common.ApiError purchaseError) {
        purchasing = false;
        e.b(logTag, "onVerificationFailure. Error: " + purchaseError.toString());
        // The layout stays visible in its error state, and its error tap listener set in initViews
        // retries pendingProduct.
        showErrorState();
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
    }

    private void showErrorState() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showError();
        ToastUtils.showToast(getString(R.string.jf));
    }

    private void hideLoading() {
        loadingLayout.hideLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    private boolean isCloseAllowed() {
        // Closing is allowed for every user who is not at the special level; for those who are, it
        // follows a_2.a(true, "Application", "IAP", "BackShow").
        return !AppUtils.isSpecialUserLevel() || a_2.a(true, "Application", "IAP", "BackShow");
    }
}
