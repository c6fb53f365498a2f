/*
 * Shows a dimmed full-screen overlay that grants a reward as soon as it is built, then offers an
 * ad for a second reward or a dismissal. The constructor logs the show, calls
 * GemstoneManager.claimReward(10), inflates the layout and fades the overlay in. Tapping the
 * reward button switches to a loading bar through setLoading and asks AdManager to show an ad.
 * When the ad completes, the listener claims reward 11 and fades the overlay out. The isHiding
 * flag and the loading bar's visibility together gate onClick, and the end callback in
 * animateOverlay is the only place notifyListener reports the outcome.
 */
package com.nortara.tarotcard.gemstone.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.ads.AdManager;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.notification.NotificationHelper;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ChurnRewardView extends BaseGemstoneView implements View.OnClickListener {

    private ViewGroup rewardButton;
    private ProgressBar loadingBar;
    private View dismissView;
    private View contentView;
    private View pressMask;
    /**
     * Set when a fade-out starts and never cleared in this class, so from then on onClick ignores
     * every tap.
     */
    private boolean isHiding;

    public ChurnRewardView(Context context) {
        super(context);
        FirebaseAnalytics.getInstance(getContext()).logEvent("churn_reward_show", null);
        com.ihs.app.a.a_2.a("churn_reward_show");
        com.melrovik.fcmbehavior.BehaviorLog.a("churn_reward_show");
        // This reward is claimed during construction, before the user taps anything; the ad path
        // later claims a separate id.
        GemstoneManager.claimReward(10);
        AppUtils.markRecallDialogDisplayed();
        NotificationHelper.cancelNotification(10002);
        initViews(context);
        // Top padding equal to the status bar height keeps the inflated content below the status
        // bar.
        setPadding(0,DimenUtils.getStatusBarHeight(context),0,0);
        // Alpha 204 of 255 gives a black scrim at 80% opacity.
        setBackgroundColor(Color.argb(204,0,0,0));
        // Starts from alpha 0 and fades in; with show true the result arguments are never read.
        animateOverlay(true,false,false);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dv,this,true);
        dismissView = findViewById(R.id.dq);
        rewardButton = (ViewGroup) findViewById(R.id.qp);
        loadingBar = (ProgressBar) findViewById(R.id.lw);
        
        dismissView.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        // The fy child and the root are also routed to onClick, but only dq and qp have cases, so
        // taps on them do nothing except consume the click.
        findViewById(R.id.fy).setOnClickListener(this);
        setOnClickListener(this);
        
        contentView = findViewById(R.id.xt);
        pressMask = findViewById(R.id.qq);
        // Press feedback shrinks the content to 96% and shows the mask on ACTION_DOWN, and
        // restores both on ACTION_UP; returning false leaves normal click handling in place, so
        // onClick still fires.
        rewardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    contentView.setScaleX(0.96f);
                    contentView.setScaleY(0.96f);
                    pressMask.setVisibility(VISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    contentView.setScaleX(1f);
                    contentView.setScaleY(1f);
                    pressMask.setVisibility(GONE);
                }
                return false;
            }
        });
    }
    
    /**
     * Swaps the button for the progress bar and disables dismissal while an ad is pending;
     * isLoading reads the bar's visibility, so this method is what blocks onClick.
     */
    private void setLoading(boolean loading) {
        if (rewardButton == null || loadingBar == null) {
            return;
        }
        if (loading) {
            rewardButton.setVisibility(GONE);
            loadingBar.setVisibility(VISIBLE);
            dismissView.setEnabled(false);
        } else {
            rewardButton.setVisibility(VISIBLE);
            loadingBar.setVisibility(GONE);
            dismissView.setEnabled(true);
        }
    }

    private void showTigerAd() {
        // Without a network connection only a toast appears, and the button stays visible and
        // usable.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext().getString(R.string.gc));
            return;
        }
        
        setLoading(true);
        // The listener's callbacks drive the UI from here on: onLoaded and onFinished clear the
        // loading state, and onFinished decides whether the overlay closes.
        AdManager.getInstance().show(getContext(), new AdManager.AdListener2() {
            @Override
            public void onDisplayed() {
                com.ihs.app.a.a_2.a("tiger_display","position","churn_reward");
                com.melrovik.fcmbehavior.BehaviorLog.a("tiger_display");
            }

            @Override
            public void onFinished(boolean shouldReward) {
                // Loading is cleared whether or not the ad was completed, so an unrewarded ad
                // returns the user to the button with the overlay still open.
                setLoading(false);
                if (shouldReward) {
                    FirebaseAnalytics.getInstance(getContext()).logEvent("churn_reward_double_complete", null);
                    com.ihs.app.a.a_2.a("churn_reward_double_complete");
                    com.melrovik.fcmbehavior.BehaviorLog.a("churn_reward_double_complete");
                    GemstoneManager.claimReward(11);
                    // Fades out with shouldRewardOnClose true, so when the animation ends the
                    // gemstone is opened and its success flag, not result, is reported.
                    animateOverlay(false, true, true);
                }
            }

            @Override
            public void onClicked() {
                com.ihs.app.a.a_2.a("tiger_click","position","churn_reward");
            }

            @Override
            public void onLoaded(boolean isReady) {
                // While isReady is false the bar stays up; animateButtonAlpha(!isReady) then fades
                // fy from 0 to 1, and when ready it fades fy from 1 to 0.
                if (isReady) {
                    setLoading(false);
                }
                animateButtonAlpha(!isReady);
            }
        });
        com.ihs.app.a.a_2.a("tiger_should_display","position","churn_reward");
        com.melrovik.fcmbehavior.BehaviorLog.a("tiger_should_display");
    }
    
    /**
     * Loading is inferred from the progress bar being VISIBLE; if the bar is null this returns
     * false.
     */
    public boolean isLoading() {
        return loadingBar != null && loadingBar.getVisibility() == VISIBLE;
    }
    
    @Override
    public boolean onBackPressed() {
        // Back presses change no state here and report false.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Every click, dismissal included, is ignored while an ad is loading or the overlay hides.
        if (isLoading() || isHiding) {
            return;
        }
        int viewId = v.getId();
        switch (viewId) {
            case R.id.dq:
                // Dismissal fades out with result true and no gemstone step, so
                // notifyListener(true) runs when the 300 ms fade ends.
                animateOverlay(false, true, false);
                break;
            case R.id.qp:
                if (loadingBar.getVisibility() == VISIBLE) {
                    return;
                }
                // Logged before the network check in showTigerAd, so taps are counted even when no
                // ad request follows.
                FirebaseAnalytics.getInstance(getContext()).logEvent("churn_reward_double_click", null);
                com.ihs.app.a.a_2.a("churn_reward_double_click");
                com.melrovik.fcmbehavior.BehaviorLog.a("churn_reward_double_click");
                showTigerAd();
                break;
        }
    }


    // Fades the overlay in or out; once hidden, either opens the gemstone reward or reports the result.
    private void animateOverlay(boolean show, final boolean result, final boolean shouldRewardOnClose) {
        if (!show) {
            isHiding = true;
        }
        float startAlpha = show ? 0f : 1f;
        float endAlpha = show ? 1f : 0f;
        // The fy view slides 100dp: on show from +100dp up to 0, on hide from 0 down to +100dp,
        // while the whole overlay fades between alpha 0 and 1.
        float animOffset = DimenUtils.dpToPx(100);
        float btnStartY = show ? animOffset : 0;
        float btnEndY = show ? 0 : animOffset;
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, View.ALPHA, new float[]{startAlpha, endAlpha});
        ObjectAnimator buttonAnim = ObjectAnimator.ofFloat(findViewById(R.id.fy), TRANSLATION_Y, new float[]{btnStartY, btnEndY});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnim, buttonAnim);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Both animators share this 300 ms duration and the interpolator set on the AnimatorSet.
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A fade-in ends without any callback; only a fade-out leads to notifyListener.
                if (!show) {
                    if (shouldRewardOnClose) {
                        // The gemstone result arrives through RewardCallback, and its isSuccess
                        // flag is passed on as the overlay's outcome.
                        GemstoneManager.openGemstone(getContext(), 12, new GemstoneManager.RewardCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                notifyListener(isSuccess);
                            }
                        });
                    } else {
                        notifyListener(result);
                    }
                }
            }
        });
        animatorSet.start();
    }

    /**
     * With show true fy fades from 0 to 1, otherwise from 1 to 0, over 300 ms; the start value is
     * set explicitly, so any alpha it already had is replaced at once.
     */
    private void animateButtonAlpha(boolean show) {
        float startAlpha = show ? 0f : 1f;
        float endAlpha = show ? 1f : 0f;
        ObjectAnimator alpha = ObjectAnimator.ofFloat(findViewById(R.id.fy), View.ALPHA, new float[]{startAlpha, endAlpha});
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.setDuration(300);
        alpha.start();
    }
}
