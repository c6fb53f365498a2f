/*
 * Plays a Lottie gemstone animation in two phases, a one-time intro and then an endlessly
 * repeating loop, and fades the surrounding content in partway through the intro. introAnimator
 * drives progress from 0 to about 0.294 over 2 s, and its end handler sets introDone and starts
 * loopAnimator, which cycles progress from about 0.294 to 0.724. Taps and back presses call
 * startFadeOut, which acts only after the intro is done, and the end of the fade reports true to
 * the listener. The attach and detach hooks stop the animators when the view leaves the window and
 * resume the loop when it returns.
 */
package com.nortara.tarotcard.gemstone.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.feedback.AppConfig;
import com.nortara.tarotcard.util.DimenUtils;

public class FirstRewardView extends BaseGemstoneView implements View.OnClickListener {

    private LottieAnimationView lottieView;
    private ValueAnimator introAnimator;
    private ValueAnimator loopAnimator;
    private ValueAnimator fadeOutAnimator;
    
    private View topView;
    private View bottomView;
    private ViewGroup buttonGroup;

    
    /**
     * Set only by the intro's end handler; it gates startFadeOut and the loop restart on reattach.
     */
    private boolean introDone = false;
    /**
     * Lets revealContent run once even though the intro calls it on every frame past the
     * threshold.
     */
    private boolean contentShown = false;

    public FirstRewardView(Context context) {
        super(context);
        com.ihs.app.a.a_2.a("first_reward_show");
        LayoutInflater.from(context).inflate(R.layout.e2, this, true);
        topView = findViewById(R.id.ve);
        topView.setVisibility(INVISIBLE);
        bottomView = findViewById(R.id.it);
        bottomView.setVisibility(INVISIBLE);
        buttonGroup = (ViewGroup) findViewById(R.id.a2);
        buttonGroup.setVisibility(INVISIBLE);
        lottieView = (LottieAnimationView) findViewById(R.id.m3);
        lottieView.setAnimation(AppConfig.getTodayGemstoneFile());
        lottieView.setImageAssetsFolder("gemstone/today_first/");

        setPadding(0, DimenUtils.getStatusBarHeight(context), 0, 0);
        setBackgroundColor(Color.argb(0xdd, 0, 0, 0));
        buttonGroup.setOnClickListener(this);
        setOnClickListener(this);

        // Animators are built and started in the constructor, so the intro runs before the view is
        // attached.
        introAnimator = ValueAnimator.ofFloat(0.0f, 0.29447854f);
        introAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                lottieView.setProgress(value);
                // reveal the surrounding content partway through the intro
                if (value > 0.17177914f) {
                    revealContent();
                }
            }
        });
        introAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                introDone = true;
                // This is the only place introDone becomes true, so the loop always follows the
                // intro.
                loopAnimator.start();
            }
        });
        introAnimator.setDuration(2000);

        loopAnimator = ValueAnimator.ofFloat(0.29447854f, 0.72392637f);
        loopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lottieView.setProgress((Float) animation.getAnimatedValue());
            }
        });
        loopAnimator.setDuration(2916);
        // Repeats without end, restarting at about 0.294 every 2916 ms until it is cancelled.
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);

        fadeOutAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener always receives true from this view, as this fade is its only exit.
                notifyListener(true);
            }
        });
        fadeOutAnimator.setDuration(300);

        introAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On reattach after the intro, the content is shown (a no-op if already shown) and the
        // loop restarts, unless a fade-out has begun or the loop is still running.
        if (introDone && !fadeOutAnimator.isStarted() && !loopAnimator.isStarted()) {
            revealContent();
            loopAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling the intro ends it and starts the loop, so the loop is cancelled after it.
        introAnimator.cancel();
        loopAnimator.cancel();
        super.onDetachedFromWindow();
    }

    private void revealContent() {
        if (contentShown) {
            return;
        }
        contentShown = true;
        // Each view is set to alpha 0 before becoming VISIBLE so it fades in over 300 ms instead
        // of appearing at once.
        topView.setAlpha(0f);
        topView.setVisibility(VISIBLE);
        bottomView.setAlpha(0f);
        bottomView.setVisibility(VISIBLE);
        buttonGroup.setAlpha(0f);
        buttonGroup.setVisibility(VISIBLE);
        topView.animate().alpha(1f).setDuration(300).start();
        bottomView.animate().alpha(1f).setDuration(300).start();
        buttonGroup.animate().alpha(1f).setDuration(300).start();
    }

    @Override
    public boolean onBackPressed() {
        startFadeOut();
        // Starts the fade but still returns false.
        return false;
    }

    @Override
    public void onClick(View v) {
        startFadeOut();
    }

    private void startFadeOut() {
        // Before the intro ends, taps and back presses do nothing; the isStarted check stops
        // repeated taps from restarting the fade.
        if (introDone && !fadeOutAnimator.isStarted()) {
            // The loop is stopped first so it no longer drives Lottie progress while the view
            // fades.
            loopAnimator.cancel();
            fadeOutAnimator.start();
        }
    }
}
