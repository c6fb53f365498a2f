/*
 * Runs one tarot spread: the user drags cards from a pack onto a spread layout while the reading
 * is fetched in the background. onCreate fires a silent prefetch and plays an intro animation.
 * Each finished drag reveals the next slot. When all cards are placed, a hide animation runs. It
 * then either turns the cards over with the cached result or repeats the request with a visible
 * loading state. The flags requesting, pendingShow, destroyed and introShown let the network
 * callback and the animations finish in either order. The complete button then opens the detail
 * screen with the stored result.
 */
package com.nortara.tarotcard.spread;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.api.SpreadDetailQuery;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.spread.model.Spread;
import com.nortara.tarotcard.spread.model.SpreadResult;
import com.nortara.tarotcard.spread.view.PackView;
import com.nortara.tarotcard.spread.view.SpreadView;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.nortara.tarotcard.view.shimmer.ShimmerAnimator;
import com.nortara.tarotcard.view.shimmer.ShimmerTextView;
import com.melrovik.fcmbehavior.BehaviorLog;

public class SpreadActivity extends StatusBarActivity {


    /**
     * Computed once when the class loads; the hide animation slides the pack and the bottom bar
     * down by this many pixels.
     */
    private static final int slideDistance = DimenUtils.dpToPx(50);
    private Spread spreadItem;
    /**
     * True from the start of the intro until the hide animation ends; onResume and onPause restart
     * or stop the shimmer only while it is set.
     */
    private boolean introShown = false;
    /**
     * Set in onDestroy so a query result arriving after the screen is gone is dropped.
     */
    private boolean destroyed = false;
    private LinearLayout bottomLayout;
    private SpreadView spreadView;
    private PackView packView;
    private ShimmerTextView shimmerText;
    private LoadingLayout loadingLayout;

    private TextView completeButton;
    /**
     * Guards against a second query while one is in flight; cleared as soon as a callback arrives.
     */
    private boolean requesting = false;
    /**
     * Holds the latest caller's wish to see the result, read by the in-flight query's callback
     * when it returns.
     */
    private boolean pendingShow;
    private ShimmerAnimator shimmerController;
    /**
     * Cached reading; once non-null, requestSpreadResult returns at once.
     */
    private SpreadResult spreadResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b7);

        overridePendingTransition(R.anim.m, R.anim.o);
        // Must run before initViews, which reads the title from spreadItem and hands it to the
        // spread view.
        readSpreadItem();

        initViews();
        // Prefetch with showResult false: no loading indicator, and the result is only cached, so
        // it is usually ready when the last card is placed.
        requestSpreadResult(false);
        playIntroAnimation();
        com.ihs.app.a.a_2.a("gems_spread_cost_click", "type", spreadItem.getType());
        // The same number 6 is passed to GemstoneManager.tryUnlock when a result arrives.
        GemstoneManager.openGemstoneFromAd(this, 6, null);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the exit animation pair, the reverse of the enter pair set in onCreate.
        overridePendingTransition(R.anim.o, R.anim.n);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the hide animation the shimmer text has faded out, so introShown stops a pointless
        // restart.
        if(shimmerController != null && shimmerText != null && introShown) {
            shimmerController.start(shimmerText);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(shimmerController != null && introShown) {
            shimmerController.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        shimmerController.cancel();
    }

    private void readSpreadItem() {
        spreadItem = (Spread) getIntent().getSerializableExtra("spread_item");
    }

    private void initViews() {
        findViewById(R.id.dt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.ve)).setText(spreadItem.getTitle());
        loadingLayout = (LoadingLayout) findViewById(R.id.m0);
        // A retry asks to show the result, so the loading view stays up and the turn animation
        // follows a success.
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                requestSpreadResult(true);
            }
        });

        packView = (PackView) findViewById(R.id.om);
        packView.setOnCardDragFinishListener(new PackView.OnCardDragFinishListener() {
            @Override
            public void onDragFinish() {
                // Each completed drag fills the next slot; the remaining count is read only after
                // the slot is filled.
                spreadView.showNextCard();

                int residueCardCount = spreadView.getResidueCardCount();
                // With 3 cards left the counted message is shown with 3; at 1 or 0 the single
                // fixed message replaces it.
                if (residueCardCount > 1) {
                    shimmerText.setText(getString(R.string.j8, residueCardCount));
                } else {
                    shimmerText.setText(getString(R.string.j7));
                }
            }
        });

        spreadView = (SpreadView) findViewById(R.id.tb);
        spreadView.setSpreadItem(spreadItem);
        spreadView.setOnShowNextCardListener(new SpreadView.ShowNextCardListener() {
            @Override
            public void onCardShown(RectF rect, float cardWidth) {
                // The spread view reports where the next card goes, and the pack uses those bounds
                // as the drop target for the next drag.
                packView.setTargetBounds(rect, cardWidth);
            }
        });

        spreadView.setOnShowAllCardFinishListener(new SpreadView.AllCardsShownListener() {
            @Override
            public void onAllCardsShown() {
                // Dragging is switched off before the hide animation so no further card can be
                // pulled from the pack.
                packView.setTouchEnabled(false);
                playHideAnimation();
            }
        });

        completeButton = (TextView) findViewById(R.id.o);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BehaviorLog.a("spread_complete");
                com.ihs.app.a.a_2.a("spread_complete", "type", spreadItem.getType());
                Intent i = new Intent(SpreadActivity.this, SpreadDetailActivity.class);
                i.putExtra("spread_title", spreadItem.getTitle());
                // The reading goes across as an extra; the detail screen closes itself if it is
                // null. This button is faded in only by showCompleteButton, which runs after the
                // turn animation, and that needs a stored result.
                i.putExtra("spread_detail", spreadResult);
                ActivityLauncher.launch(SpreadActivity.this, i, 102);
            }
        });

        bottomLayout = (LinearLayout) findViewById(R.id.iu);
        shimmerText = (ShimmerTextView) findViewById(R.id.v6);
        shimmerText.setShimmering(false);
        shimmerText.setPrimaryColor(ContextCompat.getColor(this, R.color.ei));
        shimmerText.setReflectionColor(ContextCompat.getColor(this, R.color.ej));

        shimmerController = new ShimmerAnimator();
        shimmerController.setDuration(1500);
    }

    /**
     * Returns at once if a result is cached. Otherwise it records pendingShow, showing the loader
     * if it is true, and starts a query only when none is running. Example: the silent prefetch is
     * still running when the hide animation ends and calls this with true. The loader appears, no
     * second query starts, and the prefetch callback then sees pendingShow true and plays the turn
     * animation.
     */
    private void requestSpreadResult(boolean showResult) {
        // 如果已经有缓存结果了，则不请求
        if(spreadResult != null) {
            return;
        }
        pendingShow = showResult;
        if (pendingShow) {
            showLoading();
        }
        if(requesting) {
            return;
        }
        requesting = true;
        new SpreadDetailQuery(spreadItem.getType(), null, new SpreadDetailQuery.SpreadDetailCallback() {
            @Override
            public void onResult(boolean result, SpreadResult spreadDetail) {
                // Cleared before the destroyed check so the flag always reflects that no query is
                // in flight.
                requesting = false;
                if (destroyed) {
                    return;
                }
                if (result) {
                    com.ihs.app.a.a_2.a("gems_spread_cost_final", "type", spreadItem.getType());
                    // Called only after a successful query.
                    GemstoneManager.tryUnlock(6);
                    // Stored before the pendingShow check so a later hide animation finds it and
                    // skips the network.
                    spreadResult = spreadDetail;
                    if (pendingShow) {
                        hideLoading();
                        showResultAnimation();
                    }
                } else {
                    // A failed silent prefetch leaves no trace; the next call with true starts a
                    // fresh query and shows any error.
                    if (pendingShow) {
                        showLoadError();
                    }
                }
            }
        }).execute();
    }

    private void playHideAnimation() {
        // The spread grows to 110 percent while the pack and the bottom bar slide down and fade
        // out, all together over 300 ms.
        ObjectAnimator obj1 = ObjectAnimator.ofPropertyValuesHolder(spreadView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f));
        ObjectAnimator obj2 = ObjectAnimator.ofPropertyValuesHolder(packView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, slideDistance),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0));
        ObjectAnimator obj3 = ObjectAnimator.ofPropertyValuesHolder(bottomLayout,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, slideDistance),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(obj1, obj2, obj3);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // A hardware layer is used only for the length of the scale and is dropped when it
                // ends.
                spreadView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                spreadView.setLayerType(View.LAYER_TYPE_NONE, null);
                // Clearing introShown stops onResume from restarting the shimmer on text that is
                // now hidden.
                introShown = false;
                shimmerController.cancel();

                // A finished prefetch leads straight to the turn animation; otherwise the request
                // is repeated in visible mode, which shows the loader.
                if (spreadResult != null) {
                    showResultAnimation();
                } else {
                    requestSpreadResult(true);
                }
            }
        });
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private void showResultAnimation() {
        // Requires spreadResult to be non-null; both callers check or set it first.
        spreadView.startTurnAnimation(spreadResult, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showCompleteButton();
            }
        });
    }

    private void showCompleteButton() {
        // Alpha is zeroed before the view becomes visible so the button never flashes at full
        // opacity before fading in over 600 ms.
        completeButton.setAlpha(0);
        completeButton.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(completeButton, View.ALPHA, 1);
        animator.setDuration(600);
        animator.start();
    }

    private void playIntroAnimation() {
        // Sets the hidden start state before any animator runs so the views do not show in their
        // layout positions for a frame.
        packView.setAlpha(0);
        packView.setTranslationY(DimenUtils.dpToPx(200));
        bottomLayout.setAlpha(0);
        spreadView.setAlpha(0);
        shimmerController.start(shimmerText);

        introShown = true;

        // The repeated 200 dp and 0 alpha keyframes hold the pack hidden below for the early part
        // of the 1200 ms, then it rises with a slight overshoot.
        ObjectAnimator allPackAnim = ObjectAnimator.ofPropertyValuesHolder(packView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, DimenUtils.dpToPx(200), DimenUtils.dpToPx(200), 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 0, 1));
        allPackAnim.setInterpolator(new OvershootInterpolator(0.6f));
        allPackAnim.setDuration(1200);

        ObjectAnimator allBottomAnim = ObjectAnimator.ofPropertyValuesHolder(bottomLayout,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1));
        // The bottom bar starts fading in at 900 ms and lasts 300 ms, so it ends with the 1200 ms
        // pack animation.
        allBottomAnim.setStartDelay(900);
        allBottomAnim.setDuration(300);

        ObjectAnimator spreadInAnim = ObjectAnimator.ofPropertyValuesHolder(spreadView,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1));
        allBottomAnim.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        // The spread fades in only after both the pack and the bottom bar animations have
        // finished.
        animatorSet.play(allPackAnim).with(allBottomAnim).before(spreadInAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Touch stays off for the whole intro so a card cannot be dragged from a pack that
                // is still moving.
                packView.setTouchEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                packView.setTouchEnabled(true);
            }
        });
        animatorSet.start();
    }

    /**
     * Made visible before loading starts because hideLoading leaves the layout GONE.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
    }

    private void showLoadError() {
        // The layout stays visible here, so its error click can call requestSpreadResult for a
        // retry.
        loadingLayout.showError();
    }

    private void hideLoading() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(View.GONE);
    }

}
