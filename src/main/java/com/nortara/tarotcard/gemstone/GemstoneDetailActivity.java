/*
 * Shows the gemstone balance and three ways to add to it: a rewarded "tiger" ad and consumable
 * purchases of the I099 and I499 SKUs. A purchase runs through PurchaseCenter with this activity
 * as listener. onPurchased shows the overlay and sends pay and receipt requests, onVerified grants
 * gemstones by SKU, and onVerifyError leaves an error overlay whose tap restarts the purchase. The
 * loading and purchasing flags block the back key while an ad or a purchase is in flight, and
 * onResume animates the count whenever the stored balance has changed.
 */
package com.nortara.tarotcard.gemstone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortara.tarotcard.MainActivity;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.AdManager;
import com.nortara.tarotcard.api.iap.PayRequest;
import com.nortara.tarotcard.api.iap.ReceiptRequest;
import com.nortara.tarotcard.collect.CollectCardActivity;
import com.nortara.tarotcard.collect.CollectManager;
import com.nortara.tarotcard.gemstone.view.CountTextView;
import com.nortara.tarotcard.iap.ProductCatalog;
import com.nortara.tarotcard.today.data.TodayTarotStore;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.ihs.commons.f.e;

public class GemstoneDetailActivity extends StatusBarActivity implements View.OnClickListener, net.vallara.api.purchase.PurchaseCenter.PurchaseListener {

    /**
     * Last count shown on screen; onResume compares it with GemstoneManager to decide whether to
     * animate.
     */
    private int gemCount;
    /**
     * Set by setLoading(true) and cleared when the ad reports a failed open or finishes; while
     * set, onBackPressed does nothing.
     */
    private boolean loading;
    /**
     * True from a purchase click until onPurchaseError, onCancelled, onVerified or onVerifyError
     * runs; while set, onBackPressed does nothing.
     */
    private boolean purchasing;

    private CountTextView countView;
    private TextView infoText;
    private ProgressBar progressBar;
    private View promoView;
    private LoadingLayout loadingLayout;

    private final String tag = getClass().getSimpleName();
    /**
     * SKU of the latest purchase click, read by the purchase callbacks and the error-overlay tap;
     * it is null until the first click.
     */
    private ProductCatalog.ProductSku selectedProduct = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av);

        overridePendingTransition(R.anim.m, R.anim.o);

        setSystemUiMode(1);

        countView = findViewById(R.id.wg);
        infoText = findViewById(R.id.wp);
        progressBar = findViewById(R.id.lw);
        promoView = findViewById(R.id.fe);
        loadingLayout = findViewById(R.id.lv);

        View premiumBadge = findViewById(R.id.po);

        if (AppUtils.isLastPurchasePrediction()) {
            premiumBadge.setVisibility(View.VISIBLE);
        } else {
            premiumBadge.setVisibility(View.GONE);
        }

        View backToCollectPanel = findViewById(R.id.e9);
        // The panel shows only when collecting is enabled in config and not yet unlocked.
        if (CollectManager.isCollectEnabledInConfig() && !CollectManager.isCollectUnlocked()) {
            backToCollectPanel.setVisibility(View.VISIBLE);
            com.ihs.app.a.a_2.a("collect_entry_start_show", "type", "current_balance");
        } else {
            backToCollectPanel.setVisibility(View.GONE);
        }

        findViewById(R.id.ij).setOnClickListener(this);
        findViewById(R.id.xs).setOnClickListener(this);
        findViewById(R.id.pp).setOnClickListener(this);
        findViewById(R.id.pn).setOnClickListener(this);
        findViewById(R.id.k5).setOnClickListener(this);
        findViewById(R.id.k6).setOnClickListener(this);

        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // Restarts the whole purchase for the last chosen SKU and puts the overlay back
                // into loading; before any purchase click, the tap does nothing.
                if (selectedProduct != null) {
                    new net.vallara.api.purchase.PurchaseCenter(selectedProduct.productId, net.vallara.api.purchase.PurchaseCenter.ProductType.CONSUMABLE, null, GemstoneDetailActivity.this)
                            .start();
                    showLoading();
                }
            }
        });

        gemCount = GemstoneManager.getGemstoneCount();
        countView.setText(AppUtils.formatNumber(gemCount));
    }

    @Override public void onBackPressed() {
        if (loading || purchasing) {
            return;
        }
        super.onBackPressed();
    }

    @Override protected void onResume() {
        super.onResume();
        int newCount = GemstoneManager.getGemstoneCount();
        // Example: the balance was 10 when shown and is 13 on return. The view animates from 10 to
        // 13, and gemCount becomes 13 so the next resume does not animate again.
        if (gemCount != newCount) {
            countView.animateCount(gemCount, newCount);
            gemCount = newCount;
        }
        // The promo view is hidden once today's reading is completed and shown otherwise.
        if (TodayTarotStore.isTodayCompleted()) {
            promoView.setVisibility(View.GONE);
        } else {
            promoView.setVisibility(View.VISIBLE);
        }
    }

    @Override public void finish() {
        super.finish();
        overridePendingTransition(R.anim.o, R.anim.n);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.xs:
            // A visible progress bar means an ad is already being shown, so a second tap is
            // ignored.
            if (progressBar.getVisibility() != View.VISIBLE) {
                showTigerAd();
            }
            break;
        case R.id.ij:
            launchTarotPick();
            break;
        case R.id.pp:
            // Set before the billing flow starts so the back key is blocked while it is open.
            purchasing = true;
            selectedProduct = ProductCatalog.ProductSku.I099;
            // The "pay_initial" request goes out before the billing flow starts; onPurchased later
            // sends "pay_success" for the same SKU.
            new PayRequest(selectedProduct.key, selectedProduct.id, "pay_initial", "current_balance").send();
            new net.vallara.api.purchase.PurchaseCenter(selectedProduct.productId, net.vallara.api.purchase.PurchaseCenter.ProductType.CONSUMABLE, null, this)
                    .start();
            com.ihs.app.a.a_2.a("premium_099_click", "from", "current_balance");
            com.melrovik.fcmbehavior.BehaviorLog.a("premium_click");
            break;
        case R.id.pn:
            purchasing = true;
            selectedProduct = ProductCatalog.ProductSku.I499;
            new PayRequest(selectedProduct.key, selectedProduct.id, "pay_initial", "current_balance").send();
            new net.vallara.api.purchase.PurchaseCenter(selectedProduct.productId, net.vallara.api.purchase.PurchaseCenter.ProductType.CONSUMABLE, null, this)
                    .start();
            com.ihs.app.a.a_2.a("premium_499_click", "from", "current_balance");
            com.melrovik.fcmbehavior.BehaviorLog.a("premium_click");
            break;
        case R.id.k5:
            onBackPressed();
            break;
        case R.id.k6:
            CollectManager.logEvent("collect_entry_start_click", "type", "current_balance");
            Intent collectIntent = new Intent(this, CollectCardActivity.class);
            // The collect screen opens with "first" set to true, and this screen closes behind it.
            collectIntent.putExtra("first", true);
            ActivityLauncher.launch(this, collectIntent);
            finish();
            break;
        default:
            break;
        }
    }

    private void launchTarotPick() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("start_source", 4);
        ActivityLauncher.launch(this, intent);
        com.ihs.app.a.a_2.a("pick_tarot_cards");
        finish();
    }

    private void setLoading(boolean loading) {
        // Both views come from onCreate; if either is missing, neither the views nor the loading
        // flag change.
        if (infoText == null || progressBar == null) {
            return;
        }
        if (loading) {
            this.loading = true;
            infoText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            infoText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            this.loading = false;
        }
    }

    private void showTigerAd() {
        // Without network only a toast is shown, and neither the spinner nor the ad starts.
        if (!AppUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(getString(R.string.gc));
            return;
        }
        setLoading(true);
        AdManager.getInstance().show(this, new AdManager.AdListener2() {
            @Override public void onDisplayed() {
                com.ihs.app.a.a_2.a("tiger_display", "position", "current_balance");
                com.melrovik.fcmbehavior.BehaviorLog.a("tiger_display");
            }

            @Override public void onLoaded(boolean openAdFailed) {
                // Only a failed open clears the spinner here; otherwise onFinished does.
                if (openAdFailed) {
                    setLoading(false);
                }
            }

            @Override public void onClicked() {
                com.ihs.app.a.a_2.a("tiger_click", "position", "current_balance");
            }

            // The spinner clears either way, but scene 3 is granted only when the ad reports
            // success.
            @Override public void onFinished(boolean success) {
                setLoading(false);
                if (success) {
                    grantGemstones(3);
                }
            }
        });
        com.ihs.app.a.a_2.a("tiger_should_display", "position", "current_balance");
        com.melrovik.fcmbehavior.BehaviorLog.a("tiger_should_display");
    }

    @Override
    public void onPurchased() {
        e.b(tag, "onPurchaseSuccess.");
        com.melrovik.fcmbehavior.BehaviorLog.a("premium_join");
        // The overlay stays in loading until onVerified hides it or onVerifyError turns it into an
        // error screen.
        showLoading();

        new PayRequest(selectedProduct.key, selectedProduct.id, "pay_success", "current_balance").send();
        // The receipt carries the signature of the billing purchase looked up by this SKU's
        // productId.
        new ReceiptRequest(selectedProduct.key, selectedProduct.id,
                net.vallara.internal.service.iap.BillingManager.getInstance().getPurchase(selectedProduct.productId).getSignature()).send();

        // Only the first purchase writes the mark; later purchases skip the write.
        if (!GemstoneManager.isAlreadyPurchased()) {
            GemstoneManager.markPurchased();
        }
    }

    @Override public void onPurchaseError(net.vallara.api.common.ApiError purchaseError) {
        // Failure and cancel leave the overlay and the selected SKU as they are; only the back key
        // is released.
        purchasing = false;
        e.b(tag, "onPurchaseFailure. Error: " + purchaseError.toString());
    }

    @Override public void onCancelled() {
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
            PurchaseAnalytics.trackPremium499Purchase("current_balance");
        } else if (ProductCatalog.ProductSku.I099.equals(selectedProduct)) {
            grantGemstones(4);
            PurchaseAnalytics.trackPremium099Purchase("current_balance");
        }
    }

    private void grantGemstones(int scene) {
        // Claims the reward for the scene first, then opens the gemstone screen for the same scene
        // with this activity as context and no listener.
        GemstoneManager.claimReward(scene);
        GemstoneManager.openGemstone(this, scene, null);
    }

    @Override
    public void onVerifyError(net.vallara.api.common.ApiError purchaseError) {
        purchasing = false;
        e.b(tag, "onVerificationFailure. Error: " + purchaseError.toString());
        // purchasing is already cleared here, so the back key works while the error overlay is
        // showing.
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
}
