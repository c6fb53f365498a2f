/*
 * Shows the gemstone amount needed for a lack type and plays a fixed chain of animations, then
 * reports dismissal with a true result. The entrance fade and rise leads into the icon reveal and
 * text color change, which run together, and the icon reveal leads into the delayed exit. The
 * exit's end calls notifyListener(true). All chained durations add up to about 1450 ms. Back
 * presses are never handled here.
 */
package com.nortara.tarotcard.gemstone.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.feedback.AppConfig;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;

public class GemstoneValueView extends BaseGemstoneView {
    /**
     * reward decides the highlighted look: the starting text color, the icon image and the
     * progress style passed to the value layout.
     */
    public GemstoneValueView(Context context, boolean reward, int lackType) {
        super(context);
        inflate(context, R.layout.fp, this);
        highlighted = reward;
        valueLayout = (GemstoneValueUpdateLinearLayout) findViewById(R.id.ic);
        placeholderView = findViewById(R.id.ib);
        gemIcon = (AppCompatImageView) findViewById(R.id.ud);
        valueText = (TextView) findViewById(R.id.v3);
        FrameLayout.LayoutParams params;
        // Type 6 lifts the value layout with a 200 dp bottom margin. Type 7 leaves the layout as
        // it is. Other types skip both the layout change and the AppConfig call.
        switch (lackType) {
            case 6:
                AppConfig.logSpreadClick();
                params = (FrameLayout.LayoutParams) valueLayout.getLayoutParams();
                params.setMargins(0, 0, 0, DimenUtils.dpToPx(200));
                valueLayout.setLayoutParams(params);
                break;
            case 7:
                AppConfig.logYesNoClick();
                break;
        }

        // Picks the starting color that animateTextColor later blends to white.
        valueText.setTextColor(getResources().getColor(highlighted ? R.color.cu : R.color.ct));
        valueText.setText(AppUtils.formatNumber(GemstoneManager.getAmount(lackType)));
        // Starting here means the whole chain runs once per instance, driven only by animator
        // callbacks.
        playEntranceAnimation();
    }

    private GemstoneValueUpdateLinearLayout valueLayout;
    private View placeholderView;
    private AppCompatImageView gemIcon;
    private TextView valueText;
    private boolean highlighted;


    private void playEntranceAnimation() {
        // Over 500 ms the value layout fades in and rises from 40 dp below its place to it. For
        // example, at value 0.25 it is 30 dp down at alpha 0.25. onAnimationStart sets the
        // starting state first, so no frame shows the layout in its place before the animation
        // moves it.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                valueLayout.setAlpha(value);
                valueLayout.setTranslationY((1 - value) * DimenUtils.dpToPx(40));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                valueLayout.setAlpha(0);
                valueLayout.setTranslationY(DimenUtils.dpToPx(40));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Both follow-up animations start at the same moment.
                playIconAnimation();
                animateTextColor();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(500);
        animator.start();

    }

    private void playIconAnimation() {
        // Over 250 ms the placeholder fades out while the icon fades in. The layout's progress
        // runs to 1.5 rather than 1; at value 0.5 it receives 0.75.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                placeholderView.setAlpha(1 - value);
                gemIcon.setAlpha(value);
                valueLayout.setProgress(highlighted, value * 1.5f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                gemIcon.setAlpha(0);
                // The icon is made visible at alpha 0 so it can fade in rather than pop in. Its
                // image follows highlighted.
                gemIcon.setVisibility(VISIBLE);
                if (highlighted) {
                    gemIcon.setImageResource(R.drawable.kr);
                } else {
                    gemIcon.setImageResource(R.drawable.kz);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The placeholder is removed once fully faded, before the exit starts 200 ms
                // later.
                placeholderView.setVisibility(GONE);
                playExitAnimation();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(250);
        animator.start();
    }


    private void playExitAnimation() {
        // After a 200 ms delay the layout rises 40 dp above its place and fades out over 500 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                valueLayout.setTranslationY(-value * DimenUtils.dpToPx(40));
                valueLayout.setAlpha(1 - value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The only place this view reports dismissal. It always passes true.
                notifyListener(true);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(500);
        animator.setStartDelay(200);
        animator.start();
    }

    /**
     * Blends the text from its starting color to opaque white in 300 ms with ArgbEvaluator, which
     * interpolates each color channel separately.
     */
    private void animateTextColor() {
        int fromColor = highlighted ? getResources().getColor(R.color.cu) : getResources().getColor(R.color.ct);
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, 0xffffffff);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                valueText.setTextColor(color);
            }
        });
        animator.start();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
