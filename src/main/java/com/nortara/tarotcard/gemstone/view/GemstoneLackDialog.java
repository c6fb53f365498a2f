/*
 * Full-screen overlay that offers a rewarded video, two consumable purchases, an option step and a
 * link to the balance screen when gemstones are missing for lack type 6 ("spread") or 7
 * ("yesorno"). Every tap goes through onClick. A premium tap starts a PurchaseCenter flow, and its
 * callbacks on this class run onPurchased and then onVerified or onVerifyError, with the loading
 * overlay covering the wait. A verified purchase and a rewarded video both end in addGems, which
 * claims the gems, refreshes the balance text and closes the dialog with a true result once
 * nothing is missing. Every close runs through animateDialog, which notifies the DismissListener
 * only when the hide animation ends.
 */
package com.nortara.tarotcard.gemstone.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.ads.AdManager;
import com.nortara.tarotcard.api.iap.PayRequest;
import com.nortara.tarotcard.api.iap.ReceiptRequest;
import com.nortara.tarotcard.gemstone.GemstoneDetailActivity;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.gemstone.PurchaseAnalytics;
import com.nortara.tarotcard.iap.ProductCatalog.ProductSku;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.ihs.commons.f.i;

public class GemstoneLackDialog extends BaseGemstoneView implements View.OnClickListener, net.vallara.api.purchase.PurchaseCenter.PurchaseListener {
    private final String logTag = getClass().getSimpleName();

    private TextView balanceView;
    private ViewGroup videoContainer;
    private ProgressBar videoProgress;
    private ViewGroup premium099Button;
    private ViewGroup premium499Button;
    private ViewGroup optionButton;
    private TextView predictionText;
    private LoadingLayout loadingLayout;
    /**
     * Only 6 and 7 set positionName and the ad event positions; any other value leaves
     * positionName null.
     */
    private int lackType;

    /**
     * Product from the latest premium tap. The purchase callbacks, the retry handler and
     * getFlurryValueForPrice all read it. It stays null until a premium button is tapped.
     */
    private ProductSku selectedProduct = null;
    /**
     * True from a premium tap until onPurchaseError, onCancelled, onVerified or onVerifyError.
     * onPurchased leaves it set. onBackPressed reads it.
     */
    private boolean purchasing = false;
    /**
     * Kept in step by setVideoLoading. onClick does not read this field; it uses isLoading(),
     * which checks the progress bar's visibility.
     */
    private boolean videoLoading = false;
    /**
     * Set only in the constructor's first-show branch. It picks the first_lack_* event names over
     * the normal_lack_* ones for the dialog's whole life.
     */
    private boolean firstShow = false;
    /**
     * Set when a hide animation starts and never cleared, so onClick ignores every tap once the
     * dialog is leaving.
     */
    private boolean isHiding;

    private String typeName;
    private String positionName;

    public GemstoneLackDialog(Context context, int type) {
        super(context);
        lackType = type;
        // Maps the lack type to the position label used in the show and click events; 6 gives
        // "spread", 7 gives "yesorno".
        if (type == 6) {
            positionName = "spread";
        } else if (type == 7) {
            positionName = "yesorno";
        }
        // Views must be inflated before the visibility branches below touch them.
        setupViews(context);
        // In the first-show branch only the option button is visible, and the same key is then
        // written false. Otherwise premium099Button always shows, and premium499Button with its
        // prediction text shows only when AppUtils.isLastPurchasePrediction() is true, which also
        // sets typeName.
        if (i.a().a("pref_key_cgv_first_show", true)) {
            firstShow = true;
            i.a().c("pref_key_cgv_first_show", false);
            optionButton.setVisibility(View.VISIBLE);
            premium099Button.setVisibility(View.GONE);
            premium499Button.setVisibility(View.GONE);
            predictionText.setVisibility(View.GONE);
        } else {
            optionButton.setVisibility(View.GONE);
            premium099Button.setVisibility(View.VISIBLE);
            if (AppUtils.isLastPurchasePrediction()) {
                typeName = "prediction";
                premium499Button.setVisibility(View.VISIBLE);
                predictionText.setVisibility(View.VISIBLE);
            } else {
                typeName = "normal";
                premium499Button.setVisibility(View.GONE);
                predictionText.setVisibility(View.GONE);
            }
        }

        // The balance line shows only when more than one gemstone is missing. For example, if
        // getMissingGemstones(type) returns 1, the line is hidden and typeName keeps no suffix; if
        // it returns 3, "_balance" is appended.
        if (GemstoneManager.getMissingGemstones(type) > 1) {
            typeName += "_balance";
            balanceView.setVisibility(View.VISIBLE);
        } else {
            balanceView.setVisibility(View.GONE);
        }

        if (firstShow) {
            com.ihs.app.a.a_2.a("first_lack_show", "position", positionName);
        } else {
            com.ihs.app.a.a_2.a("normal_lack_show", "position", positionName, "type", typeName);
        }
        // Starts the show animation: the dialog fades in and the content slides up 100 dp. No
        // listener is notified for a show.
        animateDialog(true, false);

    }

    private void setupViews(Context context) {
        // Attaches the inflated layout directly to this FrameLayout, so findViewById below
        // searches the dialog's own children.
        LayoutInflater.from(context).inflate(R.layout.dj, this, true);

        AppUtils.setEnglishLocale(getContext());
        balanceView = (TextView) findViewById(R.id.it);
        // The plural form is picked by the current gemstone count. The format receives the amount
        // needed for lackType first, then that count. addGems repeats this same formatting after
        // each grant.
        balanceView.setText(getResources().getQuantityString(R.plurals.c,
                GemstoneManager.getGemstoneCount(),
                GemstoneManager.getAmount(lackType), GemstoneManager.getGemstoneCount()));

        videoContainer = (ViewGroup) findViewById(R.id.qp);
        videoProgress = (ProgressBar) findViewById(R.id.lw);
        premium099Button = (ViewGroup) findViewById(R.id.j4);
        premium499Button = (ViewGroup) findViewById(R.id.j5);
        optionButton = (ViewGroup) findViewById(R.id.nx);

        videoContainer.setOnClickListener(this);
        premium099Button.setOnClickListener(this);
        premium499Button.setOnClickListener(this);
        optionButton.setOnClickListener(this);

        predictionText = (TextView) findViewById(R.id.sw);

        loadingLayout = (LoadingLayout) findViewById(R.id.lv);
        // The error state appears only after onVerifyError. Tapping it restarts the purchase flow
        // for the same product and shows the spinner again; with no product selected the tap does
        // nothing.
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                if (selectedProduct != null) {
                    new net.vallara.api.purchase.PurchaseCenter(
                            selectedProduct.productId,
                            net.vallara.api.purchase.PurchaseCenter.ProductType.CONSUMABLE,
                            null,
                            GemstoneLackDialog.this).start();
                    showLoading();
                }
            }
        });
        // Taps on the overlay reach onClick, where its id has no case, so they fall through to the
        // dismiss at the end unless loading or hiding blocks them.
        loadingLayout.setOnClickListener(this);

        findViewById(R.id.fy).setOnClickListener(this);
        findViewById(R.id.x3).setOnClickListener(this);
        findViewById(R.id.dq).setOnClickListener(this);
        // The root catches taps on the dimmed area outside the content, and they also reach the
        // dismiss path.
        setOnClickListener(this);

        // 顶部状态条的间距
        setPadding(0, DimenUtils.getStatusBarHeight(context), 0, 0);
        // An alpha of 204 out of 255 makes a black scrim that is about 80% opaque.
        setBackgroundColor(Color.argb(204, 0, 0, 0));
    }

    @Override
    public void onClick(View view) {
        // Ignores every tap, including dismiss taps, while the rewarded video is loading or the
        // dialog is hiding.
        if (isLoading() || isHiding) return;
        switch (view.getId()) {
            // Both premium cases set purchasing and selectedProduct before anything else, because
            // the purchase callbacks and the price label read them. The "pay_initial" request is
            // sent before PurchaseCenter starts, and the purchase result arrives later through
            // this class's listener methods.
            case R.id.j4:
                purchasing = true;
                selectedProduct = ProductSku.I099;
                new PayRequest(selectedProduct.key, selectedProduct.id, "pay_initial", "lack_dialog").send();
                new net.vallara.api.purchase.PurchaseCenter(selectedProduct.productId, net.vallara.api.purchase.PurchaseCenter.ProductType.CONSUMABLE, null, this).start();
                com.ihs.app.a.a_2.a("premium_099_click", "from", "lack_dialog");
                if (firstShow) {
                    com.ihs.app.a.a_2.a("first_lack_premium_click", "position", positionName, "price", getFlurryValueForPrice());
                } else {
                    com.ihs.app.a.a_2.a("normal_lack_premium_click", "position", positionName, "type", typeName, "price", getFlurryValueForPrice());
                }
                com.melrovik.fcmbehavior.BehaviorLog.a("premium_click");
                return;
            // Same flow as the I099 case, with the I499 product. This button is visible only when
            // AppUtils.isLastPurchasePrediction() was true.
            case R.id.j5:
                purchasing = true;
                selectedProduct = ProductSku.I499;
                new PayRequest(selectedProduct.key, selectedProduct.id, "pay_initial", "lack_dialog").send();
                new net.vallara.api.purchase.PurchaseCenter(selectedProduct.productId, net.vallara.api.purchase.PurchaseCenter.ProductType.CONSUMABLE, null, this).start();
                com.ihs.app.a.a_2.a("premium_499_click", "from", "lack_dialog");
                if (firstShow) {
                    com.ihs.app.a.a_2.a("first_lack_premium_click", "position", positionName, "price", getFlurryValueForPrice());
                } else {
                    com.ihs.app.a.a_2.a("normal_lack_premium_click", "position", positionName, "type", typeName, "price", getFlurryValueForPrice());
                }
                com.melrovik.fcmbehavior.BehaviorLog.a("premium_click");
                return;
            // Taps on this view are absorbed so they don't fall through to the dismiss at the end
            // of onClick.
            case R.id.fy:
                return;
            case R.id.dq:
                break;
            // Opens the gemstone detail screen and then breaks rather than returns, so the dialog
            // also starts hiding.
            case R.id.x3:
                if (firstShow) {
                    com.ihs.app.a.a_2.a("first_lack_balance_click", "position", positionName);
                } else {
                    com.ihs.app.a.a_2.a("normal_lack_balance_click", "position", positionName, "type", typeName);
                }
                ActivityLauncher.launch(getContext(), new Intent(getContext(), GemstoneDetailActivity.class));
                com.ihs.app.a.a_2.a("pv_current_balance", "from", "lack_dialog");
                break;
            // Second step of the first-show flow. It swaps the option button for the purchase
            // buttons using the same prediction rule as the constructor, and returns so the dialog
            // stays open.
            case R.id.nx:
                com.ihs.app.a.a_2.a("first_lack_option_click");
                optionButton.setVisibility(View.GONE);
                premium099Button.setVisibility(View.VISIBLE);
                if (AppUtils.isLastPurchasePrediction()) {
                    premium499Button.setVisibility(View.VISIBLE);
                    predictionText.setVisibility(View.VISIBLE);
                } else {
                    premium499Button.setVisibility(View.GONE);
                    predictionText.setVisibility(View.GONE);
                }
                return;
            // The progress bar is visible while an ad is loading. The early return keeps a second
            // showRewardAd from starting.
            case R.id.qp:
                if (videoProgress.getVisibility() == VISIBLE) return;
                if (firstShow) {
                    com.ihs.app.a.a_2.a("first_lack_video_click", "position", positionName);
                } else {
                    com.ihs.app.a.a_2.a("normal_lack_video_click", "position", positionName, "type", typeName);
                }
                showRewardAd();
                return;
        }
        // Any other tap, including the balance button, dismisses the dialog
        animateDialog(false, false);

    }


    /**
     * Purchase completed. The loading overlay stays up until onVerified hides it or onVerifyError
     * turns it into the error state. This method reads selectedProduct, so it relies on a premium
     * tap or a retry having set it.
     */
    @Override
    public void onPurchased() {
        com.ihs.commons.f.e.b(logTag, "onPurchaseSuccess.");

        com.melrovik.fcmbehavior.BehaviorLog.a("premium_join");
        showLoading();
        if (firstShow) {
            com.ihs.app.a.a_2.a("first_lack_premium_paid", "position", positionName, "price", getFlurryValueForPrice());

        } else {
            com.ihs.app.a.a_2.a("normal_lack_premium_paid", "position", positionName, "type", typeName, "price", getFlurryValueForPrice());
        }
        new PayRequest(selectedProduct.key, selectedProduct.id, "pay_success", "lack_dialog").send();
        // The receipt carries the signature of the purchase that BillingManager holds for this
        // product id.
        new ReceiptRequest(selectedProduct.key,
                selectedProduct.id, net.vallara.internal.service.iap.BillingManager.getInstance().getPurchase(selectedProduct.productId).getSignature()).send();
        // Marks the purchased state only the first time; later purchases leave it as it is.
        if (!GemstoneManager.isAlreadyPurchased()) {
            GemstoneManager.markPurchased();
        }
    }

    @Override
    public void onPurchaseError(net.vallara.api.common.ApiError purchaseError) {
        // Clears purchasing so back can close the dialog again. No error overlay is shown here;
        // the buttons simply stay available.
        purchasing = false;
        com.ihs.commons.f.e.b(logTag, "onPurchaseFailure. Error: " + purchaseError.toString());
    }

    @Override
    public void onCancelled() {
        purchasing = false;
        com.ihs.commons.f.e.b(logTag, "onUserCancel.");
    }

    @Override
    public void onVerified() {
        purchasing = false;
        com.ihs.commons.f.e.b(logTag, "onVerificationSuccess.");

        // Removes the spinner before granting, because addGems may hide or close the dialog.
        hideLoading();
        // A verified I499 purchase grants 5 gems and I099 grants 4. Any other selectedProduct
        // grants nothing.
        if (ProductSku.I499.equals(selectedProduct)) {
            addGems(5);
            PurchaseAnalytics.trackPremium499Purchase("lack_dialog");
        } else if (ProductSku.I099.equals(selectedProduct)) {
            addGems(4);
            PurchaseAnalytics.trackPremium099Purchase("lack_dialog");
        }
    }


    /**
     * Shared by verified purchases (4 or 5) and rewarded videos (3). It claims the gems, rewrites
     * the balance text the same way setupViews does, and then starts GemstoneManager.openGemstone
     * with the count just added.
     */
    private void addGems(int addCount) {
        GemstoneManager.claimReward(addCount);
        AppUtils.setEnglishLocale(getContext());
        balanceView.setText(getResources().getQuantityString(R.plurals.c,
                GemstoneManager.getGemstoneCount(),
                GemstoneManager.getAmount(lackType), GemstoneManager.getGemstoneCount()));
        // If nothing is missing any more, the dialog is hidden at once, and the openGemstone
        // callback then runs the hide animation with result true, whatever value is passed as
        // granted. For example, if 10 are needed and 7 are held, a rewarded video adds 3, nothing
        // is missing, and the dialog closes. With 6 held it stays open and openGemstone gets no
        // callback.
        if (GemstoneManager.getMissingGemstones(lackType) <= 0) {
            setVisibility(View.GONE);
            GemstoneManager.openGemstone(getContext(), addCount, new GemstoneManager.RewardCallback() {
                @Override
                public void onResult(boolean granted) {
                    animateDialog(false, true);
                }
            });
        } else {
            GemstoneManager.openGemstone(getContext(), addCount, null);
        }


    }

    /**
     * Switches the overlay to its error state and shows a toast. The error-click handler from
     * setupViews then lets the user retry the same product.
     */
    @Override
    public void onVerifyError(net.vallara.api.common.ApiError purchaseError) {
        purchasing = false;
        com.ihs.commons.f.e.b(logTag, "onVerificationFailure. Error: " + purchaseError.toString());
        showLoadError();
    }


    /**
     * The overlay covers the buttons, so it blocks taps while a purchase is being completed or
     * verified.
     */
    private void showLoading() {
        loadingLayout.setVisibility(VISIBLE);
        loadingLayout.showLoading();
    }

    private void showLoadError() {
        loadingLayout.setVisibility(VISIBLE);
        loadingLayout.showError();
        ToastUtils.showToast(getContext().getString(R.string.jf));
    }


    /**
     * Hides the layout's own spinner before removing the layout.
     */
    private void hideLoading() {
        loadingLayout.hideLoading();
        loadingLayout.setVisibility(GONE);
    }


    /**
     * The null guard allows calls before the views exist. Loading swaps the video button for the
     * progress bar and disables the other buttons. isLoading() checks that same progress bar, so
     * onClick ignores all taps during this state.
     */
    private void setVideoLoading(boolean loading) {
        if (videoContainer == null || videoProgress == null) return;

        if (loading) {
            videoContainer.setVisibility(GONE);
            videoProgress.setVisibility(VISIBLE);

            premium099Button.setEnabled(false);
            premium499Button.setEnabled(false);
            optionButton.setEnabled(false);
            videoLoading = true;
        } else {
            videoContainer.setVisibility(VISIBLE);
            videoProgress.setVisibility(GONE);

            premium099Button.setEnabled(true);
            premium499Button.setEnabled(true);
            optionButton.setEnabled(true);
            videoLoading = false;
        }
    }

    /**
     * With no network it shows a toast and returns before entering the loading state, so nothing
     * needs resetting. Otherwise the loading state stays on until onLoaded reports a visible ad or
     * onFinished runs.
     */
    private void showRewardAd() {
        if (!AppUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext().getString(R.string.gc));
            return;
        }
        setVideoLoading(true);
        final AdManager adManager = AdManager.getInstance();

        adManager.show(getContext(), new AdManager.AdListener2() {
            @Override
            public void onDisplayed() {
                if (lackType == 6) {
                    com.ihs.app.a.a_2.a("tiger_display", "position", "lack_dialog_spread");
                } else if (lackType == 7) {
                    com.ihs.app.a.a_2.a("tiger_display", "position", "lack_dialog_yesorno");
                }
                com.melrovik.fcmbehavior.BehaviorLog.a("tiger_display");
            }

            @Override
            public void onFinished(boolean rewarded) {
                // Restores the buttons whatever the outcome. Only a rewarded finish grants the 3
                // gems.
                setVideoLoading(false);
                if (rewarded) {
                    addGems(3);
                }
            }

            @Override
            public void onClicked() {
                if (lackType == 6) {
                    com.ihs.app.a.a_2.a("tiger_click", "position", "lack_dialog_spread");
                } else if (lackType == 7) {
                    com.ihs.app.a.a_2.a("tiger_click", "position", "lack_dialog_yesorno");
                }
            }

            @Override
            public void onLoaded(boolean visible) {
                // Loading ends once the ad is visible. The ad may also close without becoming
                // visible; onFinished resets it then.
                if (visible) {
                    setVideoLoading(false);
                }
                // Fades the dialog content against the ad's visibility. With visible true the
                // content goes from alpha 1 to 0, so it is hidden behind the ad; with false it
                // goes from 0 back to 1.
                fadeContent(!visible);
            }
        });

        if (lackType == 6) {
            com.ihs.app.a.a_2.a("tiger_should_display", "position", "lack_dialog_spread");
        } else if (lackType == 7) {
            com.ihs.app.a.a_2.a("tiger_should_display", "position", "lack_dialog_yesorno");
        }
        com.melrovik.fcmbehavior.BehaviorLog.a("tiger_should_display");
    }

    /**
     * True only while the progress bar is visible, which setVideoLoading(true) arranges. It
     * returns false before the views exist.
     */
    public boolean isLoading() {
        return videoProgress != null && videoProgress.getVisibility() == VISIBLE;
    }

    /**
     * While a purchase or a video load is in progress, back leaves the dialog open. Otherwise it
     * starts the hide animation with result false. Both paths return false.
     */
    @Override
    public boolean onBackPressed() {
        if (purchasing || videoLoading) {
            return false;
        } else {
            animateDialog(false, false);
            return false;
        }
    }

    /**
     * Returns the price label for the selected product, or "none" when no premium button has been
     * tapped yet.
     */
    private String getFlurryValueForPrice() {
        if (ProductSku.I499.equals(selectedProduct)) {
            return "499";
        } else if (ProductSku.I099.equals(selectedProduct)) {
            return "099";
        }
        return "none";
    }

    /**
     * Runs alpha and the content's translation together for 300 ms. Showing goes from alpha 0 and
     * +100 dp down to alpha 1 and 0; hiding goes the reverse way. Only a hide marks isHiding and,
     * when the animation ends, passes result to notifyListener. result is true only on the path
     * from addGems where nothing is missing.
     */
    private void animateDialog(final boolean show, final boolean result) {
        if (!show) {
            isHiding = true;
        }
        float fromAlpha = show ? 0f : 1f;
        float toAlpha = show ? 1f : 0f;
        float fromY = show ? DimenUtils.dpToPx(100) : 0f;
        float toY = show ? 0f : DimenUtils.dpToPx(100);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, View.ALPHA, fromAlpha, toAlpha);
        ObjectAnimator translate = ObjectAnimator.ofFloat(findViewById(R.id.ex), View.TRANSLATION_Y, fromY, toY);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, translate);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    notifyListener(result);
                }
            }
        });
        set.start();
    }

    /**
     * Animates only the content view's alpha over 300 ms, leaving the dimmed background in place.
     * fadeOut true goes from 0 to 1 and false goes from 1 to 0.
     */
    private void fadeContent(final boolean fadeOut) {
        float fromAlpha = fadeOut ? 0f : 1f;
        float toAlpha = fadeOut ? 1f : 0f;
        ObjectAnimator alpha = ObjectAnimator.ofFloat(findViewById(R.id.ex), View.ALPHA, fromAlpha, toAlpha);
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.setDuration(300);
        alpha.start();
    }
}
