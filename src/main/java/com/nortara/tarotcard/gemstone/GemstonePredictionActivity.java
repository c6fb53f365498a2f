/*
 * Premium purchase screen where a Lottie animation plays and, when it ends, the I099 and I499
 * purchase buttons are made visible. Purchases follow a PurchaseCenter callback path with
 * "prediction_premium" as the source: onPurchased shows the overlay and sends pay and receipt
 * requests, onVerified grants by SKU, and onVerifyError shows a retryable error. A verified
 * purchase closes this screen before opening the gemstone screen. canExitWithoutPurchase decides
 * at creation whether the close button is visible and, on each back press, whether leaving is
 * allowed.
 */
package com.nortara.tarotcard.gemstone;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.api.iap.PayRequest;
import com.nortara.tarotcard.api.iap.ReceiptRequest;
import com.nortara.tarotcard.iap.ProductCatalog;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.ihs.commons.f.e;

public class GemstonePredictionActivity extends StatusBarActivity implements View.OnClickListener, net.vallara.api.purchase.PurchaseCenter.PurchaseListener {

    private LottieAnimationView animationView;
    private View button499;
    private View button099;
    private LoadingLayout loadingLayout;

    private final String tag = getClass().getSimpleName();

    /**
     * True from a purchase click until any purchase or verification callback clears it; while set,
     * the back key is ignored.
     */
    private boolean purchasing;
    private ProductCatalog.ProductSku selectedProduct = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aw);

        overridePendingTransition(R.anim.r, R.anim.o);

        loadingLayout = findViewById(R.id.lv);
        animationView = findViewById(R.id.m3);
        button099 = findViewById(R.id.pp);
        button499 = findViewById(R.id.pn);

        button099.setOnClickListener(this);
        button499.setOnClickListener(this);
        AppCompatImageView close = findViewById(R.id.k5);
        close.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space in the layout when leaving is not
        // allowed.
        close.setVisibility(canExitWithoutPurchase() ? View.VISIBLE : View.INVISIBLE);

        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // Restarts the purchase for the last chosen SKU and returns the overlay to
                // loading; before any purchase click, the tap does nothing.
                if (selectedProduct != null) {
                    new net.vallara.api.purchase.PurchaseCenter(selectedProduct.productId, net.vallara.api.purchase.PurchaseCenter.ProductType.CONSUMABLE, null, GemstonePredictionActivity.this)
                            .start();
                    showLoading();
                }
            }
        });

        animationView.playAnimation();
        // Only onAnimationEnd acts, making both purchase buttons visible.
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                button099.setVisibility(View.VISIBLE);
                button499.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        com.ihs.app.a.a_2.a("pv_prediction_premium");
        com.melrovik.fcmbehavior.BehaviorLog.a("premium_show");
    }

    @Override
    public void onBackPressed() {
        // Back is ignored when leaving needs a purchase or a purchase is in flight; the close
        // button goes through the same check because it calls onBackPressed.
        if (!canExitWithoutPurchase() || purchasing) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.o, R.anim.s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pp:
            purchasing = true;
            selectedProduct = ProductCatalog.ProductSku.I099;
            // "pay_initial" is sent before the billing flow starts; onPurchased later sends
            // "pay_success" for the same SKU and source.
            new PayRequest(selectedProduct.key, selectedProduct.id, "pay_initial", "prediction_premium").send();
            new net.vallara.api.purchase.PurchaseCenter(selectedProduct.productId, net.vallara.api.purchase.PurchaseCenter.ProductType.CONSUMABLE, null, this)
                    .start();
            com.ihs.app.a.a_2.a("premium_099_click", "from", "prediction_premium");
            com.melrovik.fcmbehavior.BehaviorLog.a("premium_click");
            break;
        case R.id.pn:
            purchasing = true;
            selectedProduct = ProductCatalog.ProductSku.I499;
            new PayRequest(selectedProduct.key, selectedProduct.id, "pay_initial", "prediction_premium").send();
            new net.vallara.api.purchase.PurchaseCenter(selectedProduct.productId, net.vallara.api.purchase.PurchaseCenter.ProductType.CONSUMABLE, null, this)
                    .start();
            com.ihs.app.a.a_2.a("premium_499_click", "from", "prediction_premium");
            com.melrovik.fcmbehavior.BehaviorLog.a("premium_click");
            break;
        case R.id.k5:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onPurchased() {
        e.b(tag, "onPurchaseSuccess.");
        com.melrovik.fcmbehavior.BehaviorLog.a("premium_join");
        // The overlay stays in loading until onVerified hides it or onVerifyError switches it to
        // the error state.
        showLoading();

        new PayRequest(selectedProduct.key, selectedProduct.id, "pay_success", "prediction_premium").send();
        new ReceiptRequest(selectedProduct.key, selectedProduct.id,
                net.vallara.internal.service.iap.BillingManager.getInstance().getPurchase(selectedProduct.productId).getSignature()).send();

        // Only the first purchase writes the mark; later purchases skip the write.
        if (!GemstoneManager.isAlreadyPurchased()) {
            GemstoneManager.markPurchased();
        }
    }

    @Override
    public void onPurchaseError(net.vallara.api.common.ApiError purchaseError) {
        // Failure and cancel only release the back key; the selected SKU stays for a later click.
        purchasing = false;
        e.b(tag, "onPurchaseFailure. Error: " + purchaseError.toString());
    }

    @Override
    public void onCancelled() {
        purchasing = false;
        e.b(tag, "onUserCancel.");
    }

    @Override
    public void onVerified() {
        purchasing = false;
        e.b(tag, "onVerificationSuccess.");
        hideLoading();

        // I499 grants scene 5 and I099 grants scene 4; any other SKU grants nothing.
        if (ProductCatalog.ProductSku.I499.equals(selectedProduct)) {
            grantGemstones(5);
            PurchaseAnalytics.trackPremium499Purchase("prediction_premium");
        } else if (ProductCatalog.ProductSku.I099.equals(selectedProduct)) {
            grantGemstones(4);
            PurchaseAnalytics.trackPremium099Purchase("prediction_premium");
        }
    }

    private void grantGemstones(int source) {
        GemstoneManager.claimReward(source);
        // This screen finishes before the gemstone screen opens, and the application context is
        // used because this activity is already closing.
        finish();
        GemstoneManager.openGemstone(getApplicationContext(), source, null);
    }

    @Override
    public void onVerifyError(net.vallara.api.common.ApiError purchaseError) {
        purchasing = false;
        e.b(tag, "onVerificationFailure. Error: " + purchaseError.toString());
        // The error overlay stays up and its tap restarts the purchase through onErrorClick.
        showVerificationError();
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
    }

    private void showVerificationError() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showError();
        ToastUtils.showToast(getString(R.string.jf));
    }

    private void hideLoading() {
        loadingLayout.hideLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    private boolean canExitWithoutPurchase() {
        // Leaving is allowed unless the special user level applies and the "BackShow" config flag is off
        return !AppUtils.isSpecialUserLevel()
                || com.ihs.commons.config.a_2.a(true, new String[]{"Application", "IAP", "BackShow"});
    }

}
