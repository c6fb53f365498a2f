/*
 * Shows seven lucky numbers arranged as a center disc, three triangles and three ring slots. The
 * numbers come either from values cached by LuckyNumberPrefs or from a LuckyNumberConnection
 * request. On the cached path, onCreate fills the numbers and fades in the result panel straight
 * away. On the request path it chains three intro stages (playIntroAnimation,
 * revealUpperTriangles, revealRingAndTriangleView) while a Handler shows random numbers once a
 * second. When the reply has arrived and the last stage has set triangleReady,
 * hideOverlayAndPulseNumbers and then showResultPanel run; an eight-second timer closes the screen
 * if no numbers came back. The fields hasNumbers, triangleReady, destroyed and the shared numbers
 * list tie the callback, the handler runnables and the animator listeners together.
 */
package com.nortara.tarotcard.luckynumber;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.api.LuckyNumberConnection;
import com.nortara.tarotcard.luckynumber.model.LuckyNumberInfo;
import com.nortara.tarotcard.luckynumber.util.LuckyNumberParser;
import com.nortara.tarotcard.luckynumber.view.LuckyNumberTriangleView;
import com.nortara.tarotcard.util.BitmapDecoder;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.view.ShareBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

/**
 * Besides the views found by id, the six outer image and number pairs are created in code in
 * onCreate. Each image and its number text always receive the same layout params object, so the
 * number is drawn exactly over its image, sized to the center image.
 */
public class LuckyNumberActivity extends StatusBarActivity {

    private ShareBannerView shareBanner;
    private ImageView topTriangleImage;
    private ImageView topRingImage;
    private ImageView leftTriangleImage;
    private ImageView leftRingImage;
    private ImageView rightTriangleImage;
    private ImageView rightRingImage;
    private ImageView centerImage;
    private TextView topTriangleNumberText;
    private TextView leftTriangleNumberText;
    private TextView rightTriangleNumberText;
    private TextView topRingNumberText;
    private TextView leftRingNumberText;
    private TextView rightRingNumberText;
    private TextView centerNumberText;
    private TextView titleText;
    private TextView subtitleText;
    private TextView todayLabelText;
    private TextView startDateText;
    private ViewGroup ringContainer;
    private ViewGroup triangleContainer;
    private View wheelView;
    private ViewGroup tipsContainer;
    private TextView tipsText;
    private View overlayView;
    private View triangleView;

    /**
     * True once numbers are known, either from the intent flag or from a successful request. The
     * ticker reads it to stop, and the timeout reads it to decide whether to close.
     */
    private boolean hasNumbers;
    /**
     * Tip text shown under the result, taken from the cache or from the request result; it is only
     * read in the two result-panel methods.
     */
    private String tips;
    /**
     * Set only when the 60 degree ring turn in revealRingAndTriangleView ends, about two seconds
     * after the intro starts (1000 + 500 + 500 ms). The ticker waits for it so the real numbers
     * never appear mid-intro.
     */
    private boolean triangleReady;
    /**
     * Checked by the end listeners of the first two intro stages so a finished activity does not
     * start the next stage.
     */
    private boolean destroyed;

    /**
     * The three endless spin animators are kept in fields only so onDestroy can cancel them; the
     * one-shot animators are left to run out.
     */
    private ValueAnimator ringSpinAnimator;
    private ValueAnimator triangleSpinAnimator;
    private ObjectAnimator centerSpinAnimator;

    /**
     * Hosts both the once-a-second ticker and the eight-second timeout.
     * removeCallbacksAndMessages(null) drops every pending runnable at once, so one call ends
     * both.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as);
        overridePendingTransition(R.anim.r, R.anim.o);

        // Shown as the start date in the result panel, and stored with the fresh numbers when a
        // request succeeds.
        String date = getIntent().getStringExtra("INTENT_KEY_START_DATE");
        // A missing extra counts as false, which sends the screen down the request-and-animate
        // path.
        hasNumbers = getIntent().getBooleanExtra("INTENT_KEY_TODAY_NUMBER_AVAILABLE", false);

        shareBanner = findViewById(R.id.m_);
        // Final so the request callback and the ticker runnable can share it; the callback
        // replaces its contents and the ticker hands it to setNumbers.
        final List<Integer> numbers = new ArrayList<>();
        if (hasNumbers) {
            // cached numbers
            JSONArray json = LuckyNumberPrefs.getLastNumbers();
            // The cached list must hold at least seven entries, because setNumbers reads indices 0
            // to 6.
            numbers.addAll(LuckyNumberParser.parseNumbers(json));
            tips = LuckyNumberPrefs.getLastTips();
            shareBanner.setShareUrl(LuckyNumberPrefs.getLastSharedUrl());
        }

        // The click ends the activity through the overridden finish(), so the exit transition
        // plays too.
        findViewById(R.id.dt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipsContainer = findViewById(R.id.mb);
        tipsText = findViewById(R.id.ma);
        // Lets the tips text scroll inside its own box when the tip is longer than the visible
        // area.
        tipsText.setMovementMethod(ScrollingMovementMethod.getInstance());

        centerImage = findViewById(R.id.db);
        centerNumberText = findViewById(R.id.dc);
        todayLabelText = findViewById(R.id.mc);
        startDateText = findViewById(R.id.m9);
        startDateText.setText(date);

        titleText = findViewById(R.id.av);
        subtitleText = findViewById(R.id.m7);

        triangleContainer = findViewById(R.id.bp);
        // One bitmap is decoded at the center image's size and shared by all three triangle
        // images.
        Bitmap bmp = BitmapDecoder.decode(getResources(), R.drawable.jp, centerImage.getWidth(), centerImage.getHeight());
        topTriangleImage = new ImageView(this);
        topTriangleImage.setImageBitmap(bmp);
        // Each image is inserted at index 1 and its text at index 2. After the three pairs the
        // children read: original child 0, right image, right text, left image, left text, top
        // image, top text, then the original later children. Every text is therefore drawn just
        // above its own image. The container must already hold at least one child, or the index-1
        // insert fails.
        triangleContainer.addView(topTriangleImage, 1);
        topTriangleNumberText = new AppCompatTextView(this);
        topTriangleNumberText.setTextAppearance(this, R.style.l1);
        topTriangleNumberText.setGravity(Gravity.CENTER);
        triangleContainer.addView(topTriangleNumberText, 2);

        leftTriangleImage = new ImageView(this);
        leftTriangleImage.setImageBitmap(bmp);
        triangleContainer.addView(leftTriangleImage, 1);
        leftTriangleNumberText = new AppCompatTextView(this);
        leftTriangleNumberText.setTextAppearance(this, R.style.l1);
        leftTriangleNumberText.setGravity(Gravity.CENTER);
        triangleContainer.addView(leftTriangleNumberText, 2);

        rightTriangleImage = new ImageView(this);
        rightTriangleImage.setImageBitmap(bmp);
        triangleContainer.addView(rightTriangleImage, 1);
        rightTriangleNumberText = new AppCompatTextView(this);
        rightTriangleNumberText.setTextAppearance(this, R.style.l1);
        rightTriangleNumberText.setGravity(Gravity.CENTER);
        triangleContainer.addView(rightTriangleNumberText, 2);

        ringContainer = findViewById(R.id.qe);
        // The ring bitmap is shared by the three ring images. These are appended rather than
        // inserted, so they are drawn above everything already in ringContainer.
        bmp = BitmapDecoder.decode(getResources(), R.drawable.jq, centerImage.getWidth(), centerImage.getHeight());
        topRingImage = new ImageView(this);
        topRingImage.setImageBitmap(bmp);
        ringContainer.addView(topRingImage);
        topRingNumberText = new AppCompatTextView(this);
        topRingNumberText.setTextAppearance(this, R.style.l1);
        topRingNumberText.setGravity(Gravity.CENTER);
        ringContainer.addView(topRingNumberText);

        leftRingImage = new ImageView(this);
        leftRingImage.setImageBitmap(bmp);
        ringContainer.addView(leftRingImage);
        leftRingNumberText = new AppCompatTextView(this);
        leftRingNumberText.setTextAppearance(this, R.style.l1);
        leftRingNumberText.setGravity(Gravity.CENTER);
        ringContainer.addView(leftRingNumberText);

        rightRingImage = new ImageView(this);
        rightRingImage.setImageBitmap(bmp);
        ringContainer.addView(rightRingImage);
        rightRingNumberText = new AppCompatTextView(this);
        rightRingNumberText.setTextAppearance(this, R.style.l1);
        rightRingNumberText.setGravity(Gravity.CENTER);
        ringContainer.addView(rightRingNumberText);

        // Posted so the offsets are computed from the center image's laid-out left and top, rather
        // than the zeros it reports before layout.
        centerImage.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(topTriangleImage.getLayoutParams());
                // The triangle slots lie on a 100 dp circle around the center image, 120 degrees
                // apart. Top is (0, -100), and left and right are (-86.6, +50) and (+86.6, +50),
                // since 100·cos30° ≈ 86.6 and 100·sin30° = 50.
                layoutParams.setMargins(centerImage.getLeft(), centerImage.getTop() - DimenUtils.dpToPx(100), 0, 0);
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
                relativeLayoutParams.width = centerImage.getWidth();
                relativeLayoutParams.height = centerImage.getHeight();
                topTriangleImage.setLayoutParams(relativeLayoutParams);
                topTriangleNumberText.setLayoutParams(relativeLayoutParams);

                // layoutParams is reused here, but each pair gets a fresh
                // RelativeLayout.LayoutParams, so the pairs do not share one params object.
                layoutParams.setMargins(centerImage.getLeft() - DimenUtils.dpToPx(86.6f), centerImage.getTop() + DimenUtils.dpToPx(50), 0, 0);
                relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
                relativeLayoutParams.width = centerImage.getWidth();
                relativeLayoutParams.height = centerImage.getHeight();
                leftTriangleImage.setLayoutParams(relativeLayoutParams);
                leftTriangleNumberText.setLayoutParams(relativeLayoutParams);

                layoutParams.setMargins(centerImage.getLeft() + DimenUtils.dpToPx(86.6f), centerImage.getTop() + DimenUtils.dpToPx(50), 0, 0);
                relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
                relativeLayoutParams.width = centerImage.getWidth();
                relativeLayoutParams.height = centerImage.getHeight();
                rightTriangleImage.setLayoutParams(relativeLayoutParams);
                rightTriangleNumberText.setLayoutParams(relativeLayoutParams);

                // The ring slots are the triangle slots turned 60 degrees clockwise. Top (0, -100)
                // goes to (86.6, -50), left (-86.6, 50) goes to (-86.6, -50), and right (86.6, 50)
                // goes to (0, 100). They sit in the gaps between the triangles.
                layoutParams = new ViewGroup.MarginLayoutParams(topTriangleImage.getLayoutParams());
                layoutParams.setMargins(centerImage.getLeft() + DimenUtils.dpToPx(86.6f), centerImage.getTop() - DimenUtils.dpToPx(50), 0, 0);
                relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
                relativeLayoutParams.width = centerImage.getWidth();
                relativeLayoutParams.height = centerImage.getHeight();
                topRingImage.setLayoutParams(relativeLayoutParams);
                topRingNumberText.setLayoutParams(relativeLayoutParams);

                layoutParams = new ViewGroup.MarginLayoutParams(topTriangleImage.getLayoutParams());
                layoutParams.setMargins(centerImage.getLeft() - DimenUtils.dpToPx(86.6f), centerImage.getTop() - DimenUtils.dpToPx(50), 0, 0);
                relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
                relativeLayoutParams.width = centerImage.getWidth();
                relativeLayoutParams.height = centerImage.getHeight();
                leftRingImage.setLayoutParams(relativeLayoutParams);
                leftRingNumberText.setLayoutParams(relativeLayoutParams);

                layoutParams = new ViewGroup.MarginLayoutParams(topTriangleImage.getLayoutParams());
                layoutParams.setMargins(centerImage.getLeft(), centerImage.getTop() + DimenUtils.dpToPx(100), 0, 0);
                relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
                relativeLayoutParams.width = centerImage.getWidth();
                relativeLayoutParams.height = centerImage.getHeight();
                rightRingImage.setLayoutParams(relativeLayoutParams);
                rightRingNumberText.setLayoutParams(relativeLayoutParams);
            }
        });


        // No cached numbers: start the request, the random ticker, the timeout and the intro
        // animation, all from this branch.
        if (!hasNumbers) {
            LuckyNumberConnection connection = new LuckyNumberConnection(new LuckyNumberConnection.LuckyNumberCallback() {
                @Override
                public void onLuckyNumberResult(boolean success, LuckyNumberInfo result) {
                    // A failed request changes nothing here. The ticker keeps spinning until the
                    // eight-second timeout finds hasNumbers still false and closes the screen.
                    if (success) {
                        hasNumbers = true;
                        numbers.clear();
                        // The list is cleared first, so a second successful reply replaces the
                        // numbers instead of appending past index 6.
                        numbers.addAll(result.getNumbers());
                        tips = result.getTips();
                        shareBanner.setShareUrl(result.getShareUrl());
                        // Saved through the same LuckyNumberPrefs keys the cached branch reads, so
                        // a later launch with the availability flag set can skip the request.
                        LuckyNumberPrefs.setLastDate(date);
                        LuckyNumberPrefs.setLastNumbers(result.getRawJson());
                        LuckyNumberPrefs.setLastSharedUrl(result.getShareUrl());
                        LuckyNumberPrefs.setLastTips(result.getTips());
                    }
                }
            });
            connection.execute();

            // The first tick comes one second in and then every second after that. Because
            // triangleReady is only set near the two-second mark, the earliest real reveal happens
            // on a tick at or after that point.
            final Random random = new Random();
            // 动画，每秒生成7个随机数字
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both conditions are needed: the numbers must exist and the ring stage must
                    // have ended, so the overlay and triangle view that hideOverlayAndPulseNumbers
                    // fades have been set up.
                    if (hasNumbers && triangleReady) {
                        // 停止随机，显示正确的数字
                        hideOverlayAndPulseNumbers();
                        setNumbers(numbers);
                        // This also cancels the pending eight-second timeout, so a successful
                        // reveal cannot later trigger the failure toast.
                        handler.removeCallbacksAndMessages(null);
                    } else {
                        // nextInt(100) yields 0 to 99, so each placeholder shows one or two
                        // digits.
                        centerNumberText.setText(String.valueOf(random.nextInt(100)));
                        topTriangleNumberText.setText(String.valueOf(random.nextInt(100)));
                        leftTriangleNumberText.setText(String.valueOf(random.nextInt(100)));
                        rightTriangleNumberText.setText(String.valueOf(random.nextInt(100)));
                        topRingNumberText.setText(String.valueOf(random.nextInt(100)));
                        rightRingNumberText.setText(String.valueOf(random.nextInt(100)));
                        leftRingNumberText.setText(String.valueOf(random.nextInt(100)));
                        // The ticker re-posts itself until the reveal branch runs or the handler
                        // is cleared in onDestroy.
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);

            // 8秒后如果没有返回数字，终止
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Closes only when no numbers arrived. If numbers arrived but triangleReady is
                    // still false at eight seconds, nothing happens here and the ticker keeps
                    // waiting.
                    if (!hasNumbers) {
                        ToastUtils.showToast(getString(R.string.gb));
                        LuckyNumberActivity.this.finish();
                    }
                }
            }, 8 * 1000);

            // The intro runs alongside the request and the ticker; none of them waits for another
            // except through the hasNumbers and triangleReady checks.
            playIntroAnimation();
        } else {
            // Cached path: the real numbers are shown at once and no ticker, timeout or intro is
            // started.
            setNumbers(numbers);
            showResultImmediately();
        }

    }

    @Override
    protected void onDestroy() {
        // Setting destroyed and clearing the handler stops the ticker, the timeout and the next
        // intro stage from touching this finished activity.
        super.onDestroy();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        // The endless spins would otherwise keep running; each may still be null if the intro
        // never reached the stage that creates it.
        if (ringSpinAnimator != null) {
            ringSpinAnimator.cancel();
        }
        if (triangleSpinAnimator != null) {
            triangleSpinAnimator.cancel();
        }
        if (centerSpinAnimator != null) {
            centerSpinAnimator.cancel();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // finish() is overridden so every path that closes the screen, including the click and the
        // timeout, plays the same exit transition.
        overridePendingTransition(R.anim.o, R.anim.s);
    }

    /**
     * 动态加载过程
     */
    private void playIntroAnimation() {
        final AnimatorSet animatorSet;

        // All six outer pairs start hidden. Only the center disc and its number are visible during
        // the first stage.
        centerImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        topTriangleImage.setVisibility(View.GONE);
        topTriangleNumberText.setVisibility(View.GONE);
        leftTriangleImage.setVisibility(View.GONE);
        leftTriangleNumberText.setVisibility(View.GONE);
        rightTriangleImage.setVisibility(View.GONE);
        rightTriangleNumberText.setVisibility(View.GONE);
        topRingImage.setVisibility(View.GONE);
        topRingNumberText.setVisibility(View.GONE);
        leftRingImage.setVisibility(View.GONE);
        leftRingNumberText.setVisibility(View.GONE);
        rightRingNumberText.setVisibility(View.GONE);
        rightRingImage.setVisibility(View.GONE);

        // 标题和标题文字滑出显示
        titleText.setTranslationY(DimenUtils.dpToPx(20));
        // The title starts 20 dp low and transparent, and the update listener below slides it up
        // to 0 while raising alpha to 1.
        titleText.setAlpha(0);
        subtitleText.setTranslationY(DimenUtils.dpToPx(20));
        subtitleText.setAlpha(0);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                titleText.setTranslationY(DimenUtils.dpToPx(20) * (1 - progress));
                titleText.setAlpha(progress);
                subtitleText.setTranslationY(DimenUtils.dpToPx(20) * (1 - progress));
                // The subtitle tops out at half opacity, the same 0.5 factor used for the start
                // date in the result panel.
                subtitleText.setAlpha(progress * 0.5f);
            }
        });
        valueAnimator.start();

        // 图片旋转
        centerSpinAnimator = ObjectAnimator.ofFloat(centerImage, "rotation", 0f, 360f);
        // One full turn every three seconds, repeated until onDestroy cancels it; it keeps going
        // after the reveal.
        centerSpinAnimator.setDuration(3000);
        centerSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        centerSpinAnimator.setInterpolator(new LinearInterpolator());
        centerSpinAnimator.start();

        // 图片和数字的淡入动画
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(centerImage, "scaleX", 0.0f, 1.0f);
        animatorScaleX.setRepeatCount(0);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(centerImage, "scaleY", 0.0f, 1.0f);
        animatorScaleY.setRepeatCount(0);
        ObjectAnimator animatorScaleXDigit = ObjectAnimator.ofFloat(centerNumberText, "scaleX", 0.0f, 1.0f);
        animatorScaleXDigit.setRepeatCount(0);
        ObjectAnimator animatorScaleYDigit = ObjectAnimator.ofFloat(centerNumberText, "scaleY", 0.0f, 1.0f);
        animatorScaleYDigit.setRepeatCount(0);
        animatorSet = new AnimatorSet();
        // The center disc and its number grow from nothing to full size together over one second.
        // Only then do the triangles appear.
        animatorSet.playTogether(animatorScaleX, animatorScaleY, animatorScaleXDigit, animatorScaleYDigit);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity may have been destroyed during the one-second scale; in that case
                // the next stage must not run.
                if (destroyed) {
                    return;
                }
                revealUpperTriangles();
            }
        });
        animatorSet.start();
    }

    /**
     * 显示上面的三角形和底部的轮子
     */
    private void revealUpperTriangles() {
        // The triangles are first moved onto the center image and then animated outward by
        // translation, so they appear to burst out of the center.
        topTriangleImage.setVisibility(View.VISIBLE);
        topTriangleNumberText.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(topTriangleImage.getLayoutParams());
        // Margins equal to the center image's, so all six triangle views start stacked exactly on
        // it. This replaces the spread-out slots set earlier by the posted layout runnable.
        layoutParams.setMargins(centerImage.getLeft(), centerImage.getTop(), 0, 0);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
        relativeLayoutParams.width = centerImage.getWidth();
        relativeLayoutParams.height = centerImage.getHeight();
        topTriangleImage.setLayoutParams(relativeLayoutParams);
        topTriangleNumberText.setLayoutParams(relativeLayoutParams);
        leftTriangleImage.setLayoutParams(relativeLayoutParams);
        leftTriangleNumberText.setLayoutParams(relativeLayoutParams);
        rightTriangleImage.setLayoutParams(relativeLayoutParams);
        rightTriangleNumberText.setLayoutParams(relativeLayoutParams);

        leftTriangleImage.setVisibility(View.VISIBLE);
        leftTriangleNumberText.setVisibility(View.VISIBLE);
        rightTriangleImage.setVisibility(View.VISIBLE);
        rightTriangleNumberText.setVisibility(View.VISIBLE);


        // Hardware layers are set on every view that is about to be transformed every frame.
        topTriangleImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        topTriangleNumberText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        leftTriangleImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        leftTriangleNumberText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rightTriangleImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rightTriangleNumberText.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        wheelView = findViewById(R.id.wf);
        wheelView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        wheelView.setVisibility(View.VISIBLE);
        // Only the triangle images spin; their number texts are not rotated and stay upright.
        triangleSpinAnimator = ValueAnimator.ofFloat(0, 360);
        triangleSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        triangleSpinAnimator.setInterpolator(new LinearInterpolator());
        triangleSpinAnimator.setDuration(3000);
        triangleSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                topTriangleImage.setRotation(value);
                leftTriangleImage.setRotation(value);
                rightTriangleImage.setRotation(value);
            }
        });
        triangleSpinAnimator.start();

        // The translation targets match the posted layout offsets: top goes 100 dp up, and left
        // and right go 86.6 dp sideways and 50 dp down. The triangles end on the same 100 dp
        // circle.
        ObjectAnimator topTriangleUp = ObjectAnimator.ofFloat(topTriangleImage, "translationY", 0f, -DimenUtils.dpToPx(100));
        ObjectAnimator topTriangleDigitUp = ObjectAnimator.ofFloat(topTriangleNumberText, "translationY", 0f, -DimenUtils.dpToPx(100));
        ObjectAnimator leftTriangleLeft = ObjectAnimator.ofFloat(leftTriangleImage, "translationX", 0f, -DimenUtils.dpToPx(86.6f));
        ObjectAnimator leftTriangleDigitLeft =
                ObjectAnimator.ofFloat(leftTriangleNumberText, "translationX", 0f, -DimenUtils.dpToPx(86.6f));
        ObjectAnimator leftTriangleDown = ObjectAnimator.ofFloat(leftTriangleImage, "translationY", 0f, DimenUtils.dpToPx(50));
        ObjectAnimator leftTriangleDigitDown = ObjectAnimator.ofFloat(leftTriangleNumberText, "translationY",
                0f, DimenUtils.dpToPx(50));
        ObjectAnimator rightTriangleRight = ObjectAnimator.ofFloat(rightTriangleImage, "translationX", 0f, DimenUtils.dpToPx(86.6f));
        ObjectAnimator rightTriangleDigitRight =
                ObjectAnimator.ofFloat(rightTriangleNumberText, "translationX", 0f, DimenUtils.dpToPx(86.6f));
        ObjectAnimator rightTriangleDown = ObjectAnimator.ofFloat(rightTriangleImage, "translationY", 0f, DimenUtils.dpToPx(50));
        ObjectAnimator rightTriangleDigitDown = ObjectAnimator.ofFloat(rightTriangleNumberText, "translationY",
                0f, DimenUtils.dpToPx(50));
        ObjectAnimator wheelScaleX = ObjectAnimator.ofFloat(wheelView, "scaleX", 0.0f, 1.0f);
        wheelScaleX.setRepeatCount(0);
        ObjectAnimator wheelScaleY = ObjectAnimator.ofFloat(wheelView, "scaleY", 0.0f, 1.0f);
        wheelScaleY.setRepeatCount(0);
        AnimatorSet animatorSet = new AnimatorSet();
        // All twelve animators share the 500 ms linear timing set on the set, so triangles,
        // numbers and the growing wheel finish together.
        animatorSet.playTogether(topTriangleUp, topTriangleDigitUp, leftTriangleLeft, leftTriangleDown,
                rightTriangleRight, rightTriangleDown, wheelScaleX, wheelScaleY, leftTriangleDigitLeft,
                leftTriangleDigitDown, rightTriangleDigitRight, rightTriangleDigitDown);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(500);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (destroyed) {
                    return;
                }
                // Reached half a second after the triangles start moving, about 1.5 s into the
                // intro.
                revealRingAndTriangleView();
            }
        });
        animatorSet.start();
    }

    /**
     * 显示外圈和外圈的指针
     */
    private void revealRingAndTriangleView() {
        // The ring pairs are still unpositioned and hidden from onCreate until this stage shows
        // them.
        ringContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        topRingImage.setVisibility(View.VISIBLE);
        topRingNumberText.setVisibility(View.VISIBLE);
        leftRingImage.setVisibility(View.VISIBLE);
        leftRingNumberText.setVisibility(View.VISIBLE);
        rightRingImage.setVisibility(View.VISIBLE);
        rightRingNumberText.setVisibility(View.VISIBLE);

        topRingImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        topRingNumberText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        leftRingImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        leftRingNumberText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rightRingImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rightRingNumberText.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The ring slots are placed on the triangle points first, not the interleaved ones. The
        // container turn below carries them into the gaps.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(topRingImage.getLayoutParams());
        layoutParams.setMargins(centerImage.getLeft(), centerImage.getTop() - DimenUtils.dpToPx(100), 0, 0);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
        relativeLayoutParams.width = centerImage.getWidth();
        relativeLayoutParams.height = centerImage.getHeight();
        topRingImage.setLayoutParams(relativeLayoutParams);
        topRingNumberText.setLayoutParams(relativeLayoutParams);

        layoutParams = new ViewGroup.MarginLayoutParams(leftRingImage.getLayoutParams());
        layoutParams.setMargins(centerImage.getLeft() - DimenUtils.dpToPx(86.6f), centerImage.getTop() + DimenUtils.dpToPx(50), 0, 0);
        relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
        relativeLayoutParams.width = centerImage.getWidth();
        relativeLayoutParams.height = centerImage.getHeight();
        leftRingImage.setLayoutParams(relativeLayoutParams);
        leftRingNumberText.setLayoutParams(relativeLayoutParams);

        layoutParams = new ViewGroup.MarginLayoutParams(rightRingImage.getLayoutParams());
        layoutParams.setMargins(centerImage.getLeft() + DimenUtils.dpToPx(86.6f), centerImage.getTop() + DimenUtils.dpToPx(50), 0, 0);
        relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
        relativeLayoutParams.width = centerImage.getWidth();
        relativeLayoutParams.height = centerImage.getHeight();
        rightRingImage.setLayoutParams(relativeLayoutParams);
        rightRingNumberText.setLayoutParams(relativeLayoutParams);

        // Inserted at index 0 so it is drawn below the ring images and texts, which were appended
        // in onCreate.
        triangleView = new LuckyNumberTriangleView(this);
        triangleView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ringContainer.addView(triangleView, 0);
        // Positioned and sized to match the wheel view.
        layoutParams = new ViewGroup.MarginLayoutParams(wheelView.getLayoutParams());
        layoutParams.setMargins(wheelView.getLeft(), wheelView.getTop(), 0, 0);
        relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
        relativeLayoutParams.width = wheelView.getWidth();
        relativeLayoutParams.height = wheelView.getHeight();
        triangleView.setLayoutParams(relativeLayoutParams);

        overlayView = findViewById(R.id.is);
        overlayView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Turns the whole ring container from 0 to 60 degrees in 500 ms. For example, the top slot
        // at (0, -100) ends at about (86.6, -50), between two triangles. On the cached path the
        // container is not turned, and the ring pairs keep the interleaved slots set by the posted
        // layout runnable.
        ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0, 60);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(500);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ringContainer.setRotation(value);

                // Each ring number turns the opposite way by the same angle, cancelling the
                // container's rotation so the digits stay upright.
                leftRingNumberText.setRotation(-value);
                rightRingNumberText.setRotation(-value);
                topRingNumberText.setRotation(-value);
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the end of the intro. From the next tick on, the ticker may reveal the
                // real numbers.
                triangleReady = true;
                // 阴影盖住三角形和轮子，直到获取到属性
                overlayView.setVisibility(View.VISIBLE);
            }
        });
        rotateAnimator.start();

        // 旋转外圈的图片
        ringSpinAnimator = ValueAnimator.ofFloat(0, 360);
        ringSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ringSpinAnimator.setInterpolator(new LinearInterpolator());
        ringSpinAnimator.setDuration(3000);
        ringSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                topRingImage.setRotation(value);
                leftRingImage.setRotation(value);
                rightRingImage.setRotation(value);
            }
        });
        ringSpinAnimator.start();
    }

    private void hideOverlayAndPulseNumbers() {
        // Created first but started only when the pulse below ends. It fades the overlay, wheel
        // and triangle view from fully shown to invisible in 300 ms.
        final ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
        fadeOutAnimator.setDuration(300);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                overlayView.setAlpha(progress);
                wheelView.setAlpha(progress);
                triangleView.setAlpha(progress);
            }
        });
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs after the 600 ms pulse and the 300 ms fade, about 0.9 s after the reveal
                // starts.
                showResultPanel();
            }
        });


        // Goes 1 → 1.3 → 1 over 600 ms, so all seven pairs swell by 30% at 300 ms and return to
        // normal size.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1, 1.3f, 1);
        scaleAnimator.setDuration(600);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                centerImage.setScaleX(progress);
                centerImage.setScaleY(progress);
                centerNumberText.setScaleX(progress);
                centerNumberText.setScaleY(progress);

                topTriangleImage.setScaleX(progress);
                topTriangleImage.setScaleY(progress);
                topTriangleNumberText.setScaleX(progress);
                topTriangleNumberText.setScaleY(progress);
                leftTriangleImage.setScaleX(progress);
                leftTriangleImage.setScaleY(progress);
                leftTriangleNumberText.setScaleX(progress);
                leftTriangleNumberText.setScaleY(progress);
                rightTriangleImage.setScaleX(progress);
                rightTriangleImage.setScaleY(progress);
                rightTriangleNumberText.setScaleX(progress);
                rightTriangleNumberText.setScaleY(progress);

                topRingImage.setScaleX(progress);
                topRingImage.setScaleY(progress);
                topRingNumberText.setScaleX(progress);
                topRingNumberText.setScaleY(progress);
                leftRingImage.setScaleX(progress);
                leftRingImage.setScaleY(progress);
                leftRingNumberText.setScaleX(progress);
                leftRingNumberText.setScaleY(progress);
                rightRingImage.setScaleX(progress);
                rightRingImage.setScaleY(progress);
                rightRingNumberText.setScaleX(progress);
                rightRingNumberText.setScaleY(progress);
            }
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The fade waits for the pulse, so the overlay is still covering the wheel while
                // the numbers swell.
                fadeOutAnimator.start();
            }
        });
        scaleAnimator.start();
    }

    private void showResultPanel() {
        // Show today label
        todayLabelText.setVisibility(View.VISIBLE);
        // Each result element starts 20 dp low and fully transparent. It is made visible first so
        // the animators below have something to show.
        todayLabelText.setTranslationY(DimenUtils.dpToPx(20));
        todayLabelText.setAlpha(0);
        // Show start date
        startDateText.setVisibility(View.VISIBLE);
        startDateText.setTranslationY(DimenUtils.dpToPx(20));
        startDateText.setAlpha(0);
        // Show tips
        tipsContainer.setVisibility(View.VISIBLE);
        tipsContainer.setTranslationY(DimenUtils.dpToPx(20));
        tipsContainer.setAlpha(0);
        // Show share banner
        shareBanner.setVisibility(View.VISIBLE);
        shareBanner.setTranslationY(DimenUtils.dpToPx(20));
        shareBanner.setAlpha(0);

        // The tips text is filled before the fade-in starts, so it never appears empty.
        tipsText.setText("Tips:\n" + tips + "\n" + " \n");

        // Fade in the result elements
        final ValueAnimator elementsAnimator = ValueAnimator.ofFloat(0, 1);
        elementsAnimator.setDuration(600);
        elementsAnimator.setInterpolator(new LinearInterpolator());
        elementsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                tipsContainer.setTranslationY(DimenUtils.dpToPx(20) * (1 - progress));
                tipsContainer.setAlpha(progress);
                todayLabelText.setTranslationY(DimenUtils.dpToPx(20) * (1 - progress));
                todayLabelText.setAlpha(progress);
                startDateText.setTranslationY(DimenUtils.dpToPx(20) * (1 - progress));
                startDateText.setAlpha(progress * 0.5f);
                shareBanner.setTranslationY(DimenUtils.dpToPx(20) * (1 - progress));
                shareBanner.setAlpha(progress);
            }
        });
        elementsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The "number_result0" tag marks the animated path; the cached path uses
                // "number_result1".
                EventTracker.getInstance().showAd(false, "number_result0");
            }
        });

        ValueAnimator titleAndIndicatorAnimator = ValueAnimator.ofFloat(0, 1);
        titleAndIndicatorAnimator.setDuration(400);
        titleAndIndicatorAnimator.setInterpolator(new LinearInterpolator());
        titleAndIndicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                titleText.setAlpha(1 - progress);
                subtitleText.setAlpha((1 - progress) * 0.5f);
                // Both containers rise 50 dp as the title fades out, making room for the result
                // panel below.
                triangleContainer.setTranslationY(-DimenUtils.dpToPx(50) * progress);
                ringContainer.setTranslationY(-DimenUtils.dpToPx(50) * progress);
            }
        });
        titleAndIndicatorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                elementsAnimator.start();
            }
        });
        titleAndIndicatorAnimator.start();

    }

    /**
     * Cached path: the title and subtitle are removed outright, with no fade.
     */
    private void showResultImmediately() {
        // Hide title and sub title
        titleText.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);

        // Show today label
        todayLabelText.setVisibility(View.VISIBLE);
        todayLabelText.setTranslationY(DimenUtils.dpToPx(20));
        todayLabelText.setAlpha(0);
        // Show start date
        startDateText.setVisibility(View.VISIBLE);
        startDateText.setTranslationY(DimenUtils.dpToPx(20));
        startDateText.setAlpha(0);
        // Show tips
        tipsContainer.setVisibility(View.VISIBLE);
        tipsContainer.setTranslationY(DimenUtils.dpToPx(20));
        tipsContainer.setAlpha(0);
        // Show share banner
        shareBanner.setVisibility(View.VISIBLE);
        shareBanner.setTranslationY(DimenUtils.dpToPx(20));
        shareBanner.setAlpha(0);

        // Same tips format as the animated path, minus its trailing blank line.
        tipsText.setText("Tips:\n" + tips + "\n" );

        // Fade in the result elements
        final ValueAnimator elementsAnimator = ValueAnimator.ofFloat(0, 1);
        elementsAnimator.setDuration(600);
        elementsAnimator.setInterpolator(new LinearInterpolator());
        elementsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                tipsContainer.setTranslationY(DimenUtils.dpToPx(20) * (1 - progress));
                tipsContainer.setAlpha(progress);
                todayLabelText.setTranslationY(DimenUtils.dpToPx(20) * (1 - progress));
                todayLabelText.setAlpha(progress);
                startDateText.setTranslationY(DimenUtils.dpToPx(20) * (1 - progress));
                startDateText.setAlpha(progress * 0.5f);
                shareBanner.setTranslationY(DimenUtils.dpToPx(20) * (1 - progress));
                shareBanner.setAlpha(progress);

                // With no title animator on this path, the 50 dp lift of both containers runs in
                // the same 600 ms animator as the panel fade-in.
                triangleContainer.setTranslationY(-DimenUtils.dpToPx(50) * progress);
                ringContainer.setTranslationY(-DimenUtils.dpToPx(50) * progress);
            }
        });
        elementsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires when the single fade-in ends, tagged so this path can be told apart from
                // the animated one.
                EventTracker.getInstance().showAd(false, "number_result1");
            }
        });
        elementsAnimator.start();
    }

    /**
     * 指定了数字
     * @param numbers 每个位置的数字，预计是7个数字，否则会出错
     */
    private void setNumbers(List<Integer> numbers) {
        // The list order is fixed: indices 0 to 2 are top, left and right triangle, 3 to 5 are
        // top, left and right ring, and 6 is the center. Any list shorter than seven throws at the
        // first missing index.
        topTriangleNumberText.setText(String.valueOf(numbers.get(0)));
        leftTriangleNumberText.setText(String.valueOf(numbers.get(1)));
        rightTriangleNumberText.setText(String.valueOf(numbers.get(2)));

        topRingNumberText.setText(String.valueOf(numbers.get(3)));
        leftRingNumberText.setText(String.valueOf(numbers.get(4)));
        rightRingNumberText.setText(String.valueOf(numbers.get(5)));

        centerNumberText.setText(String.valueOf(numbers.get(6)));
    }
}
