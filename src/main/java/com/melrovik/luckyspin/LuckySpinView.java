/*
 * Runs a lucky-spin screen with a prize wheel, four rows of star ratings, three kinds of result
 * overlay and twenty small star sprites that fly onto the rows. A spin-button tap calls startSpin,
 * which takes the result from RatingStore, prepares its overlay and turns the wheel; the end
 * animation then calls awardStar, which shows an ad or the overlay. A continue tap, or
 * dismissFeedbackIfShown, runs playResultAnimation to clear the overlay and spin again or go back
 * to the idle loop. touchLocked, busy and adShowing are shared across these steps.
 */
package com.melrovik.luckyspin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keeps the state of one spin cycle in fields instead of passing it along: prize is written by
 * startSpin and read later by playResultAnimation and resumePendingFeedback.
 */
public class LuckySpinView extends LuckySpinBaseLayout {


    /**
     * Only used by setStateAndMode to decide whether the idle loop starts: 4 leaves it stopped,
     * every other value starts it.
     */
    private int state = 0;
    // mode 1 shows the guide layer
    private int mode = 2;
    private View tapToHome;
    private View horoscopeLotteryMsgText;
    private View horoscopeStarGreetingView;
    private View guideBlackLayerView;
    /**
     * Its scroll offset is subtracted in all alignment maths, and in guide mode its scrolling
     * stays off until dismissGuideLayer turns it back on.
     */
    private HoroscopeScrollView scrollView;

    /**
     * Builds the whole view tree during construction, so every view field is set before any public
     * method can run.
     */
    public LuckySpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LuckySpinView(Context context) {
        this(context, null);
    }

    /**
     * In mode 1 the guide flow is armed: guideActive is set, scrolling is disabled until the first
     * spin tap, and one second later the spin button's Lottie frame is set to 0.5.
     */
    public void setStateAndMode(int state, int mode) {
        this.state = state;
        this.mode = mode;
        if (this.mode == 1) {
            guideActive = true;
            if (scrollView != null) {
                scrollView.setScrollable(false);
            }
            if (spinDriveClickAnim != null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinDriveClickAnim.setProgress(0.5f);
                    }
                }, 1000);
            }
        }
        // States 1, 2, 3 and any value other than 4 all start the idle loop; 4 starts nothing.
        switch (this.state) {
            case 1:
                loopSpinAnimation();
                break;
            case 2:
                loopSpinAnimation();
                break;
            case 3:
                loopSpinAnimation();
                break;
            case 4:
                break;
            default:
                loopSpinAnimation();
                break;
        }
    }

    /**
     * Stores the greeting view, which dismissGuideLayer later makes clickable, and swaps the
     * message text for the tap-to-home button.
     */
    public void setHoroscopeStarGreetingViews(View view) {
        horoscopeStarGreetingView = view;
        if (horoscopeLotteryMsgText != null) {
            horoscopeLotteryMsgText.setVisibility(GONE);
        }
        if (tapToHome != null) {
            tapToHome.setVisibility(VISIBLE);
        }
    }

    /**
     * This layer is faded out and set GONE by dismissGuideLayer on the first spin tap while
     * guideActive is set.
     */
    public void setGuideViewBlackLayerView(View view) {
        guideBlackLayerView = view;
    }

    /**
     * Used only for the idle loop; the spin button's DOWN and onDetachedFromWindow clear every
     * message on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Replays the idle button frames every 2020 ms: the run from 0 to 0.86 takes 1720 ms, leaving
     * the button resting at 0.86 for 300 ms. Clearing mainHandler first keeps at most one pending
     * repeat, so a call from a cancel or an exit restarts the cycle instead of doubling it.
     */
    public void loopSpinAnimation() {
        mainHandler.removeCallbacksAndMessages(null);
        startIdleAnimation();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loopSpinAnimation();
            }
        }, 2020);
    }

    public void setTapToHOmeBtnClickListener(View.OnClickListener listener) {
        if (tapToHome != null) {
            tapToHome.setOnClickListener(listener);
        }
    }

    /**
     * Returns the Lottie view whose progress drives the spin button's idle, press and release
     * frames.
     */
    public View getSpinButton() {
        return spinDriveClickAnim;
    }

    /**
     * Built once and restarted by each loop; the spin button's DOWN cancels it so the press frames
     * take over.
     */
    private ValueAnimator idleProgressAnimator;

    /**
     * Creates the animator lazily on first use; later calls reuse it with its single update
     * listener.
     */
    private void startIdleAnimation() {
        if (idleProgressAnimator == null) {
            idleProgressAnimator = ValueAnimator.ofFloat(0f, 0.86f);
            idleProgressAnimator.setDuration(1720);
            idleProgressAnimator.setInterpolator(new LinearInterpolator());
            idleProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    spinDriveClickAnim.setProgress((Float) animation.getAnimatedValue());
                }
            });
        }
        idleProgressAnimator.start();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Order matters: cancelling a running spinAnimatorSet fires its end and cancel listeners,
     * which start the spin end animation and call loopSpinAnimation. The idle animator, the end
     * animation and mainHandler are stopped after that cancel, which also stops what those
     * listeners have just started.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (spinDriveClickAnim != null) {
            spinDriveClickAnim.cancelAnimation();
        }
        if (feedbackDots != null) {
            feedbackDots.cancelAnimation();
        }
        if (feedbackResult != null) {
            feedbackResult.cancelAnimation();
        }
        if (spinAnimatorSet != null) {
            spinAnimatorSet.cancel();
        }
        if (bgAnimatorSet != null) {
            bgAnimatorSet.cancel();
        }
        if (idleProgressAnimator != null) {
            idleProgressAnimator.cancel();
        }
        if (spinEndAnim != null) {
            spinEndAnim.cancelAnimation();
        }
        for (LottieAnimationView starAnim : littleStars) {
            starAnim.cancelAnimation();
        }
        mainHandler.removeCallbacksAndMessages(null);
    }


    private ViewGroup spinWheelContainer;
    private View spinPointer;
    private ImageView spinBlurredImage;
    private LottieAnimationView spinDriveClickAnim;
    private LottieAnimationView spinEndAnim;
    private HoroscopeStars loveStars;
    private HoroscopeStars careerStars;
    private HoroscopeStars moneyStars;
    private HoroscopeStars healthStars;
    /**
     * Local copies of the four ratings, read from RatingStore by refreshRatings, raised by
     * awardStar up to 5, and read by setupFeedbackContent to choose the star composition.
     */
    private int loveRating;
    private int careerRating;
    private int moneyRating;
    private int healthRating;
    private View lovePic;
    private View careerPic;
    private View moneyPic;
    private View healthPic;
    private ImageView spinBlurredBlueImage, spinBlueImage;
    private FrameLayout blueGranuleContainer;

    /**
     * Single-category overlay, shown by showFeedback for LOVE, CAREER, MONEY or HEALTH when not
     * every rating is full; its feedbackResult flies onto the won row in playResultAnimation.
     */
    private View feedbackContainer;
    private TextView feedbackTitle;
    private TextView feedbackSubtitle;
    private LottieAnimationView feedbackResult;
    private LottieAnimationView feedbackDots;
    private View feedbackContinue;
    private View feedbackBg;

    /**
     * Overlay for the four GOOD_LUCK results, which take precedence over the all-full check.
     */
    private View feedbackGoodluckContainer;
    private View feedbackGoodluckBg;
    private View feedbackGoodluckTitle;
    private View feedbackGoodluckSubtitle;
    private View feedbackGoodluckContinue;
    private LottieAnimationView feedbackGoodluckResult;
    private LottieAnimationView feedbackGoodluckDots;

    /**
     * Overlay for any non-good-luck result while RatingStore reports every rating full.
     */
    private View feedbackFullContainer;
    private View feedbackFullBg;
    private View feedbackFullTitle;
    private View feedbackFullSubtitle;
    private View feedbackFullContinue;
    private View feedbackFullImgs;
    private LottieAnimationView feedbackFullResult;
    private LottieAnimationView feedbackFullDots;

    /**
     * The first five are also fields because alignLittleStars and the single-category exit address
     * them by position; the list holds all twenty.
     */
    private LottieAnimationView littleStar1, littleStar2, littleStar3, littleStar4, littleStar5;
    private final ArrayList<LottieAnimationView> littleStars = new ArrayList<>();

    /**
     * While true, dispatchTouchEvent consumes every touch. It is set by startSpin, showFeedback
     * and playResultAnimation, and cleared when an overlay intro ends, when an exit returns to
     * idle, when a spin is cancelled, or 80 ms after the end animation while an ad is showing.
     */
    private boolean touchLocked;
    /**
     * True while an overlay exit runs, so dismissFeedbackIfShown does nothing then; startSpin and
     * the return to idle clear it.
     */
    private boolean busy = false;

    /**
     * Kept so onDetachedFromWindow can cancel a running spin.
     */
    private AnimatorSet spinAnimatorSet;
    private AnimatorSet bgAnimatorSet;

    /**
     * Result of the latest startSpin, read later by playResultAnimation and by
     * resumePendingFeedback after an ad.
     */
    private LotteryResult prize;
    /**
     * Fade time in milliseconds for the guide's black layer.
     */
    private int GUIDE_BLACK_LAYER_ALPHA_ANIMATION_DURATION = 240;
    /**
     * Eight full turns (8 x 360). The wheel spins to SPIN_DEGREES minus the slot angle, which faces
     * the same way as minus the slot angle. The end listener can therefore reset rotation to
     * -prizeAngle without a visible jump.
     */
    private static final long SPIN_DEGREES = 2880;

    /**
     * Cubic Bezier easing with control points (0.4, 0) and (0.2, 1), giving the 5000 ms wheel turn
     * a gentle start and a long slow finish.
     */
    private Interpolator decelerateInterpolator = PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f);
    /**
     * Set when showAdOrFeedback hands the turn to an ad; while set, resumePendingFeedback shows
     * the deferred overlay and playSpinEndAnimation unlocks touch 80 ms after the end animation.
     */
    private boolean adShowing;

    /**
     * Together with the end ratio below, marks the progress window of feedbackResult, 0.7 to 0.8,
     * during which playResultAnimation moves it onto the won block.
     */
    private static final float FEEDBACK_DOTS_ANIM_START_RATIO = 0.7f;
    private static final float FEEDBACK_STARS_AND_DOTS_ANIM_END_RATIO = 0.8f;

    /**
     * Inflates the layout into this view and caches every child used later; the three continue
     * buttons share one FeedbackTouchListener and the spin button gets its own handler. Later code
     * dereferences these fields directly.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setBackgroundResource(R.drawable.horoscopestar_bg);
        LayoutInflater.from(getContext()).inflate(R.layout.horoscopestar_main, this);
        spinWheelContainer = findViewById(R.id.spin_wheel_container);
        spinPointer = findViewById(R.id.spin_pointer);
        spinBlurredImage = findViewById(R.id.spin_blurred_image);
        spinDriveClickAnim = findViewById(R.id.spin_drive_click_anim);
        spinEndAnim = findViewById(R.id.spin_end_anim);

        horoscopeLotteryMsgText = findViewById(R.id.horoscope_lottery_msg_text);
        tapToHome = findViewById(R.id.tap_to_home);

        lovePic = findViewById(R.id.love_pic);
        careerPic = findViewById(R.id.career_pic);
        moneyPic = findViewById(R.id.money_pic);
        healthPic = findViewById(R.id.health_pic);
        loveStars = findViewById(R.id.love_stars);
        careerStars = findViewById(R.id.career_stars);
        moneyStars = findViewById(R.id.money_stars);
        healthStars = findViewById(R.id.health_stars);

        spinBlurredBlueImage = findViewById(R.id.spin_blurred_blue_image);
        blueGranuleContainer = findViewById(R.id.blue_granule_container);
        spinBlueImage = findViewById(R.id.spin_blue_image);

        feedbackContainer = findViewById(R.id.feedback_container);
        feedbackBg = findViewById(R.id.feedback_bg);
        feedbackTitle = findViewById(R.id.feedback_title);
        feedbackSubtitle = findViewById(R.id.feedback_subtitle);
        feedbackResult = findViewById(R.id.feedback_result);
        feedbackDots = findViewById(R.id.feedback_dots);
        feedbackContinue = findViewById(R.id.feedback_continue);

        feedbackGoodluckContainer = findViewById(R.id.feedback_goodluck_container);
        feedbackGoodluckBg = findViewById(R.id.feedback_goodluck_bg);
        feedbackGoodluckTitle = findViewById(R.id.feedback_goodluck_title);
        feedbackGoodluckSubtitle = findViewById(R.id.feedback_goodluck_subtitle);
        feedbackGoodluckContinue = findViewById(R.id.feedback_goodluck_continue);
        feedbackGoodluckResult = findViewById(R.id.feedback_goodluck_result);
        feedbackGoodluckDots = findViewById(R.id.feedback_goodluck_dots);

        feedbackFullContainer = findViewById(R.id.feedback_full_container);
        feedbackFullBg = findViewById(R.id.feedback_full_bg);
        feedbackFullTitle = findViewById(R.id.feedback_full_title);
        feedbackFullSubtitle = findViewById(R.id.feedback_full_subtitle);
        feedbackFullContinue = findViewById(R.id.feedback_full_continue);
        feedbackFullImgs = findViewById(R.id.feedback_full_imgs);
        feedbackFullResult = findViewById(R.id.feedback_full);
        feedbackFullDots = findViewById(R.id.feedback_full_dots);

        littleStar1 = findViewById(R.id.little_star1);
        littleStar2 = findViewById(R.id.little_star2);
        littleStar3 = findViewById(R.id.little_star3);
        littleStar4 = findViewById(R.id.little_star4);
        littleStar5 = findViewById(R.id.little_star5);

        // Insertion order defines the indexes: alignLittleStarsToStars pairs the i-th row star
        // with the i-th entry, and the all-full exit groups entries by index mod 5.
        littleStars.add(littleStar1);
        littleStars.add(littleStar2);
        littleStars.add(littleStar3);
        littleStars.add(littleStar4);
        littleStars.add(littleStar5);
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star6));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star7));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star8));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star9));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star10));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star11));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star12));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star13));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star14));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star15));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star16));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star17));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star18));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star19));
        littleStars.add((LottieAnimationView) findViewById(R.id.little_star20));

        scrollView = findViewById(R.id.scrollview);

        // One listener serves all three continue buttons, so its animators are per listener, not
        // per button.
        FeedbackTouchListener feedbackTouchListener = new FeedbackTouchListener(this);
        feedbackContinue.setOnTouchListener(feedbackTouchListener);
        feedbackGoodluckContinue.setOnTouchListener(feedbackTouchListener);
        feedbackFullContinue.setOnTouchListener(feedbackTouchListener);

        // The spin button's Lottie progress is its press state: the idle loop leaves it at 0.86, a
        // press moves it to 0.93, and a spin fires once the release run toward 1 passes 0.93.
        spinDriveClickAnim.setOnTouchListener(new OnTouchListener() {
            long pressStartMillis;
            ValueAnimator pressAnimator;
            ValueAnimator releaseAnimator;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With neither Wi-Fi nor mobile data connected, each event shows a toast and is
                // not consumed, so no spin starts from this touch while offline.
                if (!NetworkUtils.isNetworkConnected(ConnectivityManager.TYPE_WIFI) && !NetworkUtils.isNetworkConnected(ConnectivityManager.TYPE_MOBILE)) {
                    ToastUtils.showShortToast(R.string.horoscope_network_error_try_again);
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressStartMillis = System.currentTimeMillis();
                        // Stops the idle loop and its animator so the press frames own the button.
                        mainHandler.removeCallbacksAndMessages(null);
                        if (idleProgressAnimator != null) {
                            idleProgressAnimator.cancel();
                        }
                        if (pressAnimator != null) {
                            pressAnimator.cancel();
                        }
                        if (releaseAnimator != null) {
                            releaseAnimator.cancel();
                        }
                        // Built once per handler and reused; the cancel above leaves it ready to
                        // start again from 0.86.
                        if (pressAnimator == null) {
                            pressAnimator = ValueAnimator.ofFloat(0.86f, 0.93f);
                            pressAnimator.setDuration(140);
                            pressAnimator.setInterpolator(new LinearInterpolator());
                            pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    spinDriveClickAnim.setProgress((Float) animation.getAnimatedValue());
                                }
                            });
                        }
                        pressAnimator.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A release after the long-press timeout, or a CANCEL, still plays the
                        // release frames but starts no spin.
                        boolean isLongPress = System.currentTimeMillis() - pressStartMillis > ViewConfiguration.getLongPressTimeout();
                        final boolean isCancel = event.getAction() == MotionEvent.ACTION_CANCEL;
                        final float progress = spinDriveClickAnim.getProgress();
                        if (pressAnimator != null) {
                            pressAnimator.cancel();
                        }
                        if (releaseAnimator != null) {
                            releaseAnimator.cancel();
                        }
                        // The release starts wherever the press left the button. Duration is 140
                        // ms plus 140 ms times the uncovered share of the 0.86 to 0.93 press: from
                        // 0.93 it is 140 ms, from 0.895 it is 210 ms, from 0.86 it is 280 ms, and
                        // from an idle frame of 0.5 it is 140 + 140 x 6.14, about 1000 ms.
                        releaseAnimator = ValueAnimator.ofFloat(progress, 1f);
                        releaseAnimator.setDuration((long) (140 + 140 * (1 - (progress - 0.86f) / 0.07f)));
                        releaseAnimator.setInterpolator(new LinearInterpolator());
                        releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            // A new listener is made per release, so this flag limits each release
                            // to one spin even though many frames pass 0.93.
                            boolean triggered;

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float progress = (Float) animation.getAnimatedValue();
                                spinDriveClickAnim.setProgress(progress);
                                if (progress > 0.93f && !isCancel && !isLongPress && !triggered) {
                                    triggered = true;
                                    // dismissGuideLayer returns true when it has started the guide
                                    // fade, whose end action starts the spin; spinning here as
                                    // well would start it twice.
                                    if (!dismissGuideLayer()) {
                                        startSpin();
                                    }
                                }
                            }
                        });
                        releaseAnimator.start();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        feedbackResult.useHardwareAcceleration();

        if (LuckySpin.getCallback() == null) {
            net.vallara.ads.interstitialad.AcbInterstitialAdManager.a(1, LuckySpin.source);
        }

        // Fills the local ratings and the four star rows before any spin can run.
        refreshRatings();
    }

    /**
     * Set only by setStateAndMode in mode 1 and never cleared; after the first fade the black
     * layer is GONE, so later taps skip the fade.
     */
    private boolean guideActive = false;

    /**
     * Ends the guide on the first spin tap in mode 1 by turning scrolling back on and making the
     * greeting view clickable. If the black layer is still visible it fades out over 240 ms and
     * then starts the spin, and the method returns true so the caller does not spin too; in every
     * other case it returns false.
     */
    private boolean dismissGuideLayer() {
        if (mode == 1) {
            scrollView.setScrollable(true);
            if (guideActive && guideBlackLayerView != null) {
                if (guideBlackLayerView.getVisibility() == VISIBLE) {
                    guideBlackLayerView.animate().alpha(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            guideBlackLayerView.setVisibility(GONE);
                            if (horoscopeStarGreetingView != null) {
                                horoscopeStarGreetingView.setClickable(true);
                            }
                            startSpin();
                        }
                    }).setDuration(GUIDE_BLACK_LAYER_ALPHA_ANIMATION_DURATION).start();
                    return true;
                }
            }
            if (horoscopeStarGreetingView != null) {
                horoscopeStarGreetingView.setClickable(true);
            }
            return false;
        }
        return false;
    }

    /**
     * Copies the four ratings from the RatingStore singleton into the local fields and the star
     * rows; awards afterwards change only the local fields.
     */
    private void refreshRatings() {
        loveRating = RatingStore.getInstance().getLoveRating();
        careerRating = RatingStore.getInstance().getCareerRating();
        moneyRating = RatingStore.getInstance().getMoneyRating();
        healthRating = RatingStore.getInstance().getHealthRating();
        loveStars.setRatings(loveRating);
        careerStars.setRatings(careerRating);
        moneyStars.setRatings(moneyRating);
        healthStars.setRatings(healthRating);
    }


    /**
     * Moves little stars 1 to 5 so each is centred on the matching animated star of the won row,
     * index 0 to littleStar1 and so on; any index above 4 also uses littleStar1. Example: a star
     * centred at (300, 500) with scrollY 100 gives (300, 400), so a little star centred at (200,
     * 350) is translated by (100, 50).
     */
    private void alignLittleStars(ArrayList<View> animatedStars) {
        for (int i = 0; i < animatedStars.size(); i++) {
            View animatedStar = animatedStars.get(i);
            // getWidth() / 2 is integer division, so an odd width such as 41 gives 20 and the
            // centre may be half a pixel off.
            float animatedStarX = getOffsetX(animatedStar) + animatedStar.getWidth() / 2;
            float animatedStarY = getOffsetY(animatedStar) + animatedStar.getHeight() / 2 - scrollView.getScrollY();

            View littleStar;
            switch (i) {
                case 1:
                    littleStar = littleStar2;
                    break;
                case 2:
                    littleStar = littleStar3;
                    break;
                case 3:
                    littleStar = littleStar4;
                    break;
                case 4:
                    littleStar = littleStar5;
                    break;
                default:
                    littleStar = littleStar1;
                    break;
            }

            // getOffsetX and getOffsetY sum layout positions, which leave out translation, so a
            // little star's earlier offset does not feed into the new one.
            float littleStarX = getOffsetX(littleStar) + littleStar.getWidth() / 2;
            float littleStarY = getOffsetY(littleStar) + littleStar.getHeight() / 2;

            littleStar.setTranslationX(animatedStarX - littleStarX);
            littleStar.setTranslationY(animatedStarY - littleStarY);
        }
    }

    /**
     * Plays the exit of the overlay the last prize opened, with touchLocked and busy set.
     * continueSpin true, from a continue button, spins again after a pause; false, from
     * dismissFeedbackIfShown, clears both flags and restarts the idle loop. Branch order matches
     * showFeedback: good-luck results first, then the all-full check, then the single-category
     * overlay.
     */
    void playResultAnimation(final boolean continueSpin) {
        if (prize == LotteryResult.GOOD_LUCK_1 || prize == LotteryResult.GOOD_LUCK_2 || prize == LotteryResult.GOOD_LUCK_3 || prize == LotteryResult.GOOD_LUCK_4) {
            touchLocked = true;
            busy = true;

            ObjectAnimator defaultFeedbackTitleAnim = ObjectAnimator.ofFloat(feedbackGoodluckTitle, "alpha", 0f);
            ObjectAnimator defaultFeedbackSubtitleAnim = ObjectAnimator.ofFloat(feedbackGoodluckSubtitle, "alpha", 0f);
            ObjectAnimator defaultFeedbackContinueAnim = ObjectAnimator.ofFloat(feedbackGoodluckContinue, "alpha", 0f);
            ObjectAnimator defaultFeedbackDotsAnim = ObjectAnimator.ofFloat(feedbackGoodluckDots, "alpha", 0f);
            ObjectAnimator defaultFeedbackBgAnim = ObjectAnimator.ofFloat(feedbackGoodluckBg, "alpha", 0f);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(280);
            set.playTogether(defaultFeedbackTitleAnim, defaultFeedbackSubtitleAnim, defaultFeedbackContinueAnim, defaultFeedbackDotsAnim, defaultFeedbackBgAnim);
            set.start();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    feedbackGoodluckDots.cancelAnimation();
                }
            }, 280);


            // Finishes the good-luck composition from 0.9478 to its last frame in 280 ms, matching
            // the fade; the container is hidden only when this ends.
            final ValueAnimator resultProgressAnimator = ValueAnimator.ofFloat(0.9478f, 1f);
            resultProgressAnimator.setInterpolator(new LinearInterpolator());
            resultProgressAnimator.setDuration(280);
            resultProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    feedbackGoodluckResult.setProgress(progress);
                }
            });

            resultProgressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    feedbackGoodluckContainer.setVisibility(View.INVISIBLE);
                    // With continueSpin the lock stays on into startSpin, which sets it again;
                    // otherwise the flags are cleared here and the idle loop resumes.
                    if (continueSpin) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startSpin();
                            }
                        }, 200);
                    } else {
                        touchLocked = false;
                        busy = false;
                        loopSpinAnimation();
                    }
                }
            });

            resultProgressAnimator.start();
        } else if (RatingStore.getInstance().isAllFull()) {
            touchLocked = true;
            busy = true;

            // Drives the all-full result frames from 0.75 to the end over 280 ms, alongside the
            // fade.
            ValueAnimator textBlockTranslateY = ValueAnimator.ofFloat(0.75f, 1f);
            textBlockTranslateY.setInterpolator(new LinearInterpolator());
            textBlockTranslateY.setDuration(280);
            textBlockTranslateY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    feedbackFullResult.setProgress(progress);
                }
            });
            textBlockTranslateY.start();

            ObjectAnimator defaultFeedbackTitleAnim = ObjectAnimator.ofFloat(feedbackFullTitle, "alpha", 0);
            ObjectAnimator defaultFeedbackSubtitleAnim = ObjectAnimator.ofFloat(feedbackFullSubtitle, "alpha", 0);
            ObjectAnimator defaultFeedbackContinueAnim = ObjectAnimator.ofFloat(feedbackFullContinue, "alpha", 0);
            ObjectAnimator defaultFeedbackBgAnim = ObjectAnimator.ofFloat(feedbackFullBg, "alpha", 0);
            ObjectAnimator defaultFeedbackStarsAnim = ObjectAnimator.ofFloat(feedbackFullImgs, "alpha", 0);
            ObjectAnimator defaultFeedbackDotsAnim = ObjectAnimator.ofFloat(feedbackFullDots, "alpha", 0);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(280);
            set.playTogether(defaultFeedbackTitleAnim, defaultFeedbackSubtitleAnim, defaultFeedbackContinueAnim, defaultFeedbackBgAnim, defaultFeedbackStarsAnim, defaultFeedbackDotsAnim);
            set.start();
            // The container is hidden after 280 ms, when the fade set ends, by a posted runnable
            // rather than an animator listener; the next spin then waits a further 500 ms.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    feedbackFullDots.cancelAnimation();
                    feedbackFullContainer.setVisibility(INVISIBLE);
                    if (continueSpin) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startSpin();
                            }
                        }, 500);
                    } else {
                        touchLocked = false;
                        busy = false;
                        loopSpinAnimation();
                    }
                }
            }, 280);


            // Splits the twenty little stars by index mod 5 into five groups of four, for example
            // indexes 0, 5, 10 and 15 in group1. The groups start 50 ms apart, from 0 to 200 ms,
            // so the stars, already placed on the rows by setupFeedbackContent, light up in five
            // waves.
            final ArrayList<LottieAnimationView> group1 = new ArrayList<>();
            final ArrayList<LottieAnimationView> group2 = new ArrayList<>();
            final ArrayList<LottieAnimationView> group3 = new ArrayList<>();
            final ArrayList<LottieAnimationView> group4 = new ArrayList<>();
            final ArrayList<LottieAnimationView> group5 = new ArrayList<>();
            for (int i = 0; i < littleStars.size(); i++) {
                switch (i % 5) {
                    case 0:
                        group1.add(littleStars.get(i));
                        break;
                    case 1:
                        group2.add(littleStars.get(i));
                        break;
                    case 2:
                        group3.add(littleStars.get(i));
                        break;
                    case 3:
                        group4.add(littleStars.get(i));
                        break;
                    case 4:
                        group5.add(littleStars.get(i));
                        break;
                }
            }

            post(new Runnable() {
                @Override
                public void run() {
                    for (final LottieAnimationView littleStar : group1) {
                        littleStar.setVisibility(VISIBLE);
                        littleStar.playAnimation();
                    }
                }
            });

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (final LottieAnimationView littleStar : group2) {
                        littleStar.setVisibility(VISIBLE);
                        littleStar.playAnimation();
                    }
                }
            }, 50);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (final LottieAnimationView littleStar : group3) {
                        littleStar.setVisibility(VISIBLE);
                        littleStar.playAnimation();
                    }
                }
            }, 100);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (final LottieAnimationView littleStar : group4) {
                        littleStar.setVisibility(VISIBLE);
                        littleStar.playAnimation();
                    }
                }
            }, 150);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (final LottieAnimationView littleStar : group5) {
                        littleStar.setVisibility(VISIBLE);
                        littleStar.playAnimation();
                    }
                }
            }, 200);

            // At 300 ms, after the last wave has started, all four rows are drawn with 5 stars.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loveStars.setRatings(5);
                    careerStars.setRatings(5);
                    moneyStars.setRatings(5);
                    healthStars.setRatings(5);
                }
            }, 300);
        } else {
            touchLocked = true;
            busy = true;

            View animatedBlock = null;
            ArrayList<View> animatedStars = null;
            // Picks the won row's picture and its animated stars; a prize outside the four
            // categories leaves both null and the method returns with no exit animation.
            switch (prize) {
                case LOVE:
                    animatedBlock = lovePic;
                    animatedStars = loveStars.getAnimatedStars();
                    break;
                case CAREER:
                    animatedBlock = careerPic;
                    animatedStars = careerStars.getAnimatedStars();
                    break;
                case MONEY:
                    animatedBlock = moneyPic;
                    animatedStars = moneyStars.getAnimatedStars();
                    break;
                case HEALTH:
                    animatedBlock = healthPic;
                    animatedStars = healthStars.getAnimatedStars();
                    break;
            }
            if (animatedStars == null) {
                return;
            }

            alignLittleStars(animatedStars);

            // With one animated star only littleStar1 lights, and its HoroscopeStars parent
            // animates the new star 100 ms later; with more, littleStar1 to littleStar5 light at
            // 50 ms steps from 1250 ms.
            if (animatedStars.size() == 1) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        littleStar1.setVisibility(VISIBLE);
                        littleStar1.playAnimation();
                    }
                }, 1250);
                final HoroscopeStars parent = (HoroscopeStars) animatedStars.get(0).getParent();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.animateNewStar();
                    }
                }, 1250 + 100);
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        littleStar1.setVisibility(VISIBLE);
                        littleStar1.playAnimation();
                    }
                }, 1250);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        littleStar2.setVisibility(VISIBLE);
                        littleStar2.playAnimation();
                    }
                }, 1250 + 50);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        littleStar3.setVisibility(VISIBLE);
                        littleStar3.playAnimation();
                    }
                }, 1250 + 100);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        littleStar4.setVisibility(VISIBLE);
                        littleStar4.playAnimation();
                    }
                }, 1250 + 150);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        littleStar5.setVisibility(VISIBLE);
                        littleStar5.playAnimation();
                    }
                }, 1250 + 200);
            }

            // Timeline from the call: texts and dots fade over 25 to 475 ms, the background over
            // 775 to 1225 ms, and the little stars start at 1250 ms. The dots' Lottie animation is
            // cancelled once its fade ends.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator defaultFeedbackTitleAnim = ObjectAnimator.ofFloat(feedbackTitle, "alpha", 1, 0);
                    ObjectAnimator defaultFeedbackSubtitleAnim = ObjectAnimator.ofFloat(feedbackSubtitle, "alpha", 1, 0);
                    ObjectAnimator defaultFeedbackContinueAnim = ObjectAnimator.ofFloat(feedbackContinue, "alpha", 1, 0);
                    ObjectAnimator defaultFeedbackDotsAnim = ObjectAnimator.ofFloat(feedbackDots, "alpha", 1, 0);
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(450);
                    set.playTogether(defaultFeedbackTitleAnim, defaultFeedbackSubtitleAnim, defaultFeedbackContinueAnim, defaultFeedbackDotsAnim);
                    set.start();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            feedbackDots.cancelAnimation();
                        }
                    }, 450);
                }
            }, 25);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(feedbackBg, "alpha", 1f, 0f);
                    bgAnimator.setDuration(450);
                    bgAnimator.start();
                }
            }, 775);

            // Centre of the won block in this view's coordinates, corrected for scroll like the
            // little stars.
            final float animatedBlockX = getOffsetX(animatedBlock) + animatedBlock.getWidth() / 2;
            final float animatedBlockY = getOffsetY(animatedBlock) + animatedBlock.getHeight() / 2 - scrollView.getScrollY();

            // The Y target moves the point of feedbackResult at this fraction of its height onto
            // the block centre; the X target is the block centre less half the result's width.
            final float resultView_y = feedbackResult.getHeight() * 0.5598958f + getOffsetY(feedbackResult);
            final float resultView_toX = animatedBlockX - feedbackResult.getWidth() * 0.5f;
            final float resultView_toY = animatedBlockY - resultView_y;
            final ValueAnimator resultProgressAnimator;
            // The switch has only a default branch, so every category uses this same curve.
            switch (prize) {
                default:
                    // Continues from 0.54, where showFeedback stopped this composition, to its
                    // last frame over 2125 ms. Progress is linear, so 0.7 falls at about 739 ms
                    // and 0.8 at about 1201 ms, and the flight ends just before the little stars
                    // appear at 1250 ms.
                    resultProgressAnimator = ValueAnimator.ofFloat(0.54f, 1f);
                    resultProgressAnimator.setInterpolator(new LinearInterpolator());
                    resultProgressAnimator.setDuration(2125);
                    resultProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float progress = (Float) animation.getAnimatedValue();
                            feedbackResult.setProgress(progress);

                            // Translation grows linearly across the window: at progress 0.75 the
                            // ratio is 0.05, so the result has moved half way; past 0.8 it is
                            // pinned at the target, and below 0.7 it stays at the 0 set by
                            // setupFeedbackContent.
                            if (progress >= FEEDBACK_DOTS_ANIM_START_RATIO && progress <= FEEDBACK_STARS_AND_DOTS_ANIM_END_RATIO) {
                                float ratio = progress - FEEDBACK_DOTS_ANIM_START_RATIO;

                                // the result flies to the won block between 0.7 and 0.8 progress
                                float resultView_x = resultView_toX * ratio / 0.1f;
                                float resultView_y1 = resultView_toY * ratio / 0.1f;
                                feedbackResult.setTranslationX(resultView_x);
                                feedbackResult.setTranslationY(resultView_y1);
                            } else if (progress > FEEDBACK_STARS_AND_DOTS_ANIM_END_RATIO) {
                                feedbackResult.setTranslationX(resultView_toX);
                                feedbackResult.setTranslationY(resultView_toY);
                            }
                        }
                    });
                    resultProgressAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            feedbackContainer.setVisibility(INVISIBLE);
                            if (continueSpin) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startSpin();
                                    }
                                }, 200);
                            } else {
                                touchLocked = false;
                                busy = false;
                                loopSpinAnimation();
                            }
                        }
                    });
                    break;
            }

            resultProgressAnimator.start();
        }
    }

    /**
     * Returning true without calling super consumes each event, so neither this view nor any
     * child, the scroll view and buttons included, sees touches while touchLocked is set.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchLocked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Starts one spin. RatingStore decides the result, and its overlay is prepared now, including
     * the asynchronous Lottie load, so it is ready when the wheel stops. Touch stays locked and
     * busy is cleared; every animator runs in one 5000 ms set whose end plays the spin end
     * animation, which in turn awards the result.
     */
    void startSpin() {
        final LotteryResult result = RatingStore.getInstance().nextResult();
        prize = result;
        // Little stars go back to zero offset and INVISIBLE before setupFeedbackContent may
        // realign them for the all-full case.
        resetLittleStars();
        setupFeedbackContent(prize);

        touchLocked = true;
        busy = false;
        // A still-running end animation from the previous spin is stopped and hidden so it cannot
        // overlap this spin.
        if (spinEndAnim.isAnimating()) {
            spinEndAnim.cancelAnimation();
            spinEndAnim.setVisibility(GONE);
        }
        // Slot index times 45 degrees, eight slots to a turn. Example: MONEY is slot 4, giving 180
        // degrees and a target rotation of 2880 - 180 = 2700.
        float prizeAngle = getPrizeAngle(prize) * 45f;

        // Only the end value is given, so the spin starts from the current rotation; after the
        // previous end listener that is -prizeAngle, so going from -180 to a LOVE target of 2880
        // turns 3060 degrees.
        ObjectAnimator wheelSpinAnimator = ObjectAnimator.ofFloat(spinWheelContainer, View.ROTATION, SPIN_DEGREES - prizeAngle);
        wheelSpinAnimator.setDuration(5000).setInterpolator(decelerateInterpolator);

        // The blurred blue image makes six turns and the blue image half a turn, both over the
        // same 5000 ms with the default interpolator.
        ObjectAnimator blueSpinAnimator = ObjectAnimator.ofFloat(spinBlurredBlueImage, View.ROTATION, 0, 2160f);
        blueSpinAnimator.setDuration(5000);
        ObjectAnimator blueImage = ObjectAnimator.ofFloat(spinBlueImage, View.ROTATION, 0, 180f);
        blueImage.setDuration(5000);

        spinAnimatorSet = new AnimatorSet();

        // The halo fades in over 240 to 760 ms and out over 3600 to 4600 ms; the granules rise to
        // 0.7 over 480 to 1040 ms and fade over 3200 to 4200 ms, all before the wheel stops at
        // 5000 ms.
        ObjectAnimator haloShowAnimator = ObjectAnimator.ofFloat(spinBlurredImage, View.ALPHA, 1f);
        haloShowAnimator.setDuration(520).setStartDelay(240);
        ObjectAnimator haloHideAnimator = ObjectAnimator.ofFloat(spinBlurredImage, View.ALPHA, 0f);
        haloHideAnimator.setDuration(1000).setStartDelay(3600);

        ObjectAnimator blueShowAnimator = ObjectAnimator.ofFloat(blueGranuleContainer, View.ALPHA, 0.7f);
        blueShowAnimator.setDuration(560).setStartDelay(480);
        ObjectAnimator blueHideAnimator = ObjectAnimator.ofFloat(blueGranuleContainer, View.ALPHA, 0f);
        blueHideAnimator.setDuration(1000).setStartDelay(3200);

        // The pointer grows to 1.3 in the first 320 ms and shrinks back from 4360 ms, X over 320
        // ms and Y over 200 ms, so both are back at 1.0 by 4680 ms.
        ObjectAnimator pointerScaleUpX = ObjectAnimator.ofFloat(spinPointer, View.SCALE_X, 1.3f);
        pointerScaleUpX.setDuration(320);
        ObjectAnimator pointerScaleUpY = ObjectAnimator.ofFloat(spinPointer, View.SCALE_Y, 1.3f);
        pointerScaleUpY.setDuration(320);
        ObjectAnimator pointerScaleDownX = ObjectAnimator.ofFloat(spinPointer, View.SCALE_X, 1.0f);
        pointerScaleDownX.setDuration(320).setStartDelay(4360);
        ObjectAnimator pointerScaleDownY = ObjectAnimator.ofFloat(spinPointer, View.SCALE_Y, 1.0f);
        pointerScaleDownY.setDuration(200).setStartDelay(4360);

        spinAnimatorSet.playTogether(
                wheelSpinAnimator,
                haloShowAnimator, haloHideAnimator,
                blueImage, blueSpinAnimator, blueShowAnimator, blueHideAnimator,
                pointerScaleUpX, pointerScaleUpY,
                pointerScaleDownX, pointerScaleDownY
        );
        // On end, the end animation plays and rotation is normalised to -prizeAngle, which faces
        // the same way as SPIN_DEGREES - prizeAngle. A cancel calls onAnimationCancel and then
        // onAnimationEnd, so it reaches both methods.
        spinAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                playSpinEndAnimation(result);
                spinWheelContainer.setRotation(-prizeAngle);
            }

            // Only a cancel, such as the one from onDetachedFromWindow, unlocks touch here and
            // restarts the idle loop; a normal end leaves the lock to the later steps.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                touchLocked = false;
                loopSpinAnimation();
            }
        });
        spinAnimatorSet.start();
        com.ihs.app.a.a_2.a("Lucky_Spin_click");
    }

    /**
     * The award and the ad or overlay start when this animation ends. touchLocked, set by
     * startSpin, is released 80 ms after that when an ad is showing; otherwise the overlay intro
     * releases it.
     */
    private void playSpinEndAnimation(final LotteryResult result) {

        // Alpha is restored because the previous end faded it to 0 without hiding the view.
        spinEndAnim.setVisibility(VISIBLE);
        spinEndAnim.setAlpha(1f);
        try {
            // Each call adds a listener, so earlier ones are removed first to award only once per
            // spin; if the Lottie library in use lacks this method, the error is swallowed and the
            // new listener is added anyway.
            spinEndAnim.removeAllAnimatorListeners();
        } catch (NoSuchMethodError ignore) {
        }
        spinEndAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Fades over 200 ms but leaves the view VISIBLE; startSpin hides it only when it
                // is still animating.
                spinEndAnim.animate().alpha(0).setDuration(200);

                awardStar(result);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adShowing) {
                            touchLocked = false;
                        }
                    }
                }, 80);
            }
        });
        spinEndAnim.playAnimation();
    }

    /**
     * Shows the ad or overlay before raising the rating, so the overlay, prepared from the count
     * before this award, appears first. Each category is capped at 5: a rating of 4 becomes 5 and
     * 5 stays 5. Good-luck results change nothing.
     */
    private void awardStar(LotteryResult result) {
        showAdOrFeedback(result);
        switch (result) {
            case LOVE:
                if (loveRating < 5) {
                    loveRating++;
                }
                break;
            case CAREER:
                if (careerRating < 5) {
                    careerRating++;
                }
                break;
            case MONEY:
                if (moneyRating < 5) {
                    moneyRating++;
                }
                break;
            case HEALTH:
                if (healthRating < 5) {
                    healthRating++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * With a host callback, showAd's result decides: if an ad showed, the overlay waits for
     * resumePendingFeedback, otherwise it opens now. Without a callback, the first interstitial
     * from the manager, if any, is shown and adShowing set; with none, the overlay opens at once.
     */
    private void showAdOrFeedback(LotteryResult result) {
        if (LuckySpin.getCallback() != null) {
            adShowing = LuckySpin.getCallback().showAd();
            com.ihs.commons.f.e.b("HoroscopeStarMain", "lucky spin isAdShow=" + adShowing);
            if (!adShowing) {
                showFeedback(result);
            }
        } else {
            List<net.vallara.ads.base.AcbInterstitialAd> allInstances = net.vallara.ads.interstitialad.AcbInterstitialAdManager.a(LuckySpin.source, 1);
            if (allInstances != null && allInstances.size() != 0) {
                final net.vallara.ads.base.AcbInterstitialAd interstitial = allInstances.get(0);
                interstitial.a(new net.vallara.ads.base.AcbInterstitialAd.a_2() {
                    @Override
                    public void a() {
                        com.ihs.app.a.a_2.a("ad_display_necessary", LuckySpin.positionKey, "lucky_spin");
                    }

                    @Override
                    public void b() {
                        com.ihs.app.a.a_2.a("ad_click", LuckySpin.positionKey, "lucky_spin");
                    }

                    @Override
                    public void c() {
                        releaseAndReload();
                    }

                    @Override
                    public void a(net.vallara.ads.common.i.AcbError error) {
                        com.ihs.commons.f.e.e("HoroscopeStarMain", "load ad error: " + error.b());
                        releaseAndReload();
                    }

                    private void releaseAndReload() {
                        if (interstitial != null) {
                            interstitial.O_();
                        }
                        net.vallara.ads.interstitialad.AcbInterstitialAdManager.a(1, LuckySpin.source);
                    }
                });
                interstitial.show();
                // From here the overlay opens only through resumePendingFeedback.
                adShowing = true;
            } else {
                net.vallara.ads.interstitialad.AcbInterstitialAdManager.a(1, LuckySpin.source);
                showFeedback(result);
            }
            com.ihs.app.a.a_2.a("ad_should_display", LuckySpin.positionKey, "lucky_spin");
        }
    }

    /**
     * Opens the overlay for result, keeping touch locked until its intro ends. Good-luck results,
     * and any value reaching default, get the good-luck overlay; a category result gets the
     * all-full overlay when RatingStore reports every rating full, else the single-category one.
     */
    private void showFeedback(LotteryResult result) {
        String feedbackTag;
        switch (result) {
            default:
            case GOOD_LUCK_1:
            case GOOD_LUCK_2:
            case GOOD_LUCK_3:
            case GOOD_LUCK_4:
                feedbackTag = "Goodluck";
                break;
            case LOVE:
                feedbackTag = "Love";
                break;
            case CAREER:
                feedbackTag = "Career";
                break;
            case MONEY:
                feedbackTag = "Money";
                break;
            case HEALTH:
                feedbackTag = "Health";
                break;
        }
        if ("Goodluck".equals(feedbackTag)) {
            ObjectAnimator resultBgFadeInAnimator = ObjectAnimator.ofFloat(feedbackGoodluckBg, View.ALPHA, 0f, 0.85f);
            resultBgFadeInAnimator.setDuration(200);
            ObjectAnimator titleFadeInAnimator = ObjectAnimator.ofFloat(feedbackGoodluckTitle, View.ALPHA, 0f, 1f);
            titleFadeInAnimator.setDuration(480);
            ObjectAnimator subtitleFadeInAnimator = ObjectAnimator.ofFloat(feedbackGoodluckSubtitle, View.ALPHA, 0f, 0.8f);
            subtitleFadeInAnimator.setDuration(480);
            ObjectAnimator continueFadeInAnimator = ObjectAnimator.ofFloat(feedbackGoodluckContinue, View.ALPHA, 0f, 1f);
            continueFadeInAnimator.setDuration(480);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    resultBgFadeInAnimator,
                    titleFadeInAnimator,
                    subtitleFadeInAnimator,
                    continueFadeInAnimator
            );
            feedbackGoodluckContainer.setVisibility(VISIBLE);

            // The good-luck background reaches 0.85 in 200 ms and the texts fade in over 480 ms,
            // while these result frames, 0 to 0.18, run for 960 ms; touch unlocks only when the
            // frames end, at 960 ms.
            final ValueAnimator resultProgressAnimator = ValueAnimator.ofFloat(0f, 0.18f);
            resultProgressAnimator.setInterpolator(new LinearInterpolator());
            resultProgressAnimator.setDuration(960);
            resultProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    feedbackGoodluckResult.setProgress(progress);
                }
            });

            resultProgressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    touchLocked = false;
                }
            });
            touchLocked = true;
            resultProgressAnimator.start();
            feedbackGoodluckDots.playAnimation();
            set.start();

        } else if (RatingStore.getInstance().isAllFull()) {
            ObjectAnimator resultBgFadeInAnimator = ObjectAnimator.ofFloat(feedbackFullBg, View.ALPHA, 0f, 0.85f);
            resultBgFadeInAnimator.setDuration(200);
            ObjectAnimator titleFadeInAnimator = ObjectAnimator.ofFloat(feedbackFullTitle, View.ALPHA, 0f, 1f);
            titleFadeInAnimator.setDuration(480);
            ObjectAnimator subtitleFadeInAnimator = ObjectAnimator.ofFloat(feedbackFullSubtitle, View.ALPHA, 0f, 0.8f);
            subtitleFadeInAnimator.setDuration(480);
            ObjectAnimator continueFadeInAnimator = ObjectAnimator.ofFloat(feedbackFullContinue, View.ALPHA, 0f, 1f);
            continueFadeInAnimator.setDuration(480);
            ObjectAnimator imgsFadeInAnimator = ObjectAnimator.ofFloat(feedbackFullImgs, View.ALPHA, 0f, 1f);
            imgsFadeInAnimator.setDuration(480);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    resultBgFadeInAnimator,
                    titleFadeInAnimator,
                    subtitleFadeInAnimator,
                    continueFadeInAnimator,
                    imgsFadeInAnimator
            );
            feedbackFullContainer.setVisibility(VISIBLE);
            // Here the unlock follows the 480 ms fade set rather than the 400 ms result frames, 0
            // to 0.358.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    touchLocked = false;
                }
            });

            final ValueAnimator resultProgressAnimator = ValueAnimator.ofFloat(0f, 0.358f);
            resultProgressAnimator.setInterpolator(new LinearInterpolator());
            resultProgressAnimator.setDuration(400);
            resultProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    feedbackFullResult.setProgress(progress);
                }
            });

            resultProgressAnimator.start();
            touchLocked = true;
            feedbackFullDots.playAnimation();
            set.start();
        } else {
            // The background fades in over 0 to 200 ms and the texts over 200 to 400 ms.
            ObjectAnimator resultBgFadeInAnimator = ObjectAnimator.ofFloat(feedbackBg, View.ALPHA, 0f, 1f);
            resultBgFadeInAnimator.setDuration(200);
            ObjectAnimator titleFadeInAnimator = ObjectAnimator.ofFloat(feedbackTitle, View.ALPHA, 0f, 1f);
            titleFadeInAnimator.setDuration(200).setStartDelay(200);
            ObjectAnimator subtitleFadeInAnimator = ObjectAnimator.ofFloat(feedbackSubtitle, View.ALPHA, 0f, 1f);
            subtitleFadeInAnimator.setDuration(200).setStartDelay(200);
            ObjectAnimator continueFadeInAnimator = ObjectAnimator.ofFloat(feedbackContinue, View.ALPHA, 0f, 1f);
            continueFadeInAnimator.setDuration(200).setStartDelay(200);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    resultBgFadeInAnimator,
                    titleFadeInAnimator,
                    subtitleFadeInAnimator,
                    continueFadeInAnimator
            );
            feedbackContainer.setVisibility(VISIBLE);

            // Runs to 0.54 over 2500 ms and unlocks touch at the end; playResultAnimation later
            // resumes the same composition from 0.54, so the frames join without a jump.
            final ValueAnimator resultProgressAnimator = ValueAnimator.ofFloat(0f, 0.54f);
            resultProgressAnimator.setInterpolator(new LinearInterpolator());
            resultProgressAnimator.setDuration(2500);
            resultProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    feedbackResult.setProgress(progress);
                }
            });

            resultProgressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    touchLocked = false;
                }
            });
            touchLocked = true;
            resultProgressAnimator.start();
            feedbackDots.playAnimation();
            set.start();
        }
    }

    /**
     * Clears offsets and hides all twenty little stars, so no star from the previous result stays
     * on screen or keeps its old placement.
     */
    private void resetLittleStars() {
        for (LottieAnimationView littleStar : littleStars) {
            littleStar.setTranslationX(0);
            littleStar.setTranslationY(0);
            littleStar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Decodes a PNG from assets under lottie/horoscope_replace for the single-category
     * composition. Returns null if the asset cannot be opened, otherwise whatever decodeStream
     * returns, which is null for data it cannot decode; the stream is closed either way.
     */
    private Bitmap loadHoroscopeImage(String imageId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        // The source is declared to be at the default density, 160 dpi.
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;

        String imageFileName = "lottie/horoscope_replace/" + imageId + ".png";
        InputStream stream = null;
        try {
            stream = getContext().getAssets().open(imageFileName);
        } catch (IOException e) {
            Log.w("LOTTIE", "Unable to open asset.", e);
            return null;
        }

        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            try {
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }


    /**
     * Places one little star on each star of the four rows, in the order love, career, money,
     * health, pairing the i-th star with the i-th little star; the all-full waves then light these
     * stars in place. Scroll correction and centre rounding work as in alignLittleStars.
     */
    private void alignLittleStarsToStars() {
        ArrayList<View> stars = new ArrayList<>();
        stars.addAll(loveStars.getAllStars());
        stars.addAll(careerStars.getAllStars());
        stars.addAll(moneyStars.getAllStars());
        stars.addAll(healthStars.getAllStars());

        for (int i = 0; i < stars.size(); i++) {
            View star = stars.get(i);
            float starX = getOffsetX(star) + star.getWidth() / 2;
            float starY = getOffsetY(star) + star.getHeight() / 2 - scrollView.getScrollY();

            View littleStar = littleStars.get(i);

            float littleStarX = getOffsetX(littleStar) + littleStar.getWidth() / 2;
            float littleStarY = getOffsetY(littleStar) + littleStar.getHeight() / 2;

            littleStar.setTranslationX(starX - littleStarX);
            littleStar.setTranslationY(starY - littleStarY);
        }
    }

    /**
     * Prepares the overlay for prize before the wheel stops. The single-category overlay is always
     * reset to hidden, zero offset and full-alpha dots; then the good-luck overlay is reset, the
     * little stars are aligned for the all-full case, or the single-category texts and star
     * composition are chosen.
     */
    private void setupFeedbackContent(LotteryResult prize) {
        feedbackContainer.setVisibility(INVISIBLE);
        feedbackResult.setTranslationX(0);
        feedbackResult.setTranslationY(0);
        feedbackDots.setAlpha(1f);

        if (prize == LotteryResult.GOOD_LUCK_1 || prize == LotteryResult.GOOD_LUCK_2 || prize == LotteryResult.GOOD_LUCK_3 || prize == LotteryResult.GOOD_LUCK_4) {
            feedbackGoodluckContainer.setVisibility(INVISIBLE);
            feedbackGoodluckDots.setAlpha(1f);
        } else if (RatingStore.getInstance().isAllFull()) {
            alignLittleStarsToStars();
            feedbackFullDots.setAlpha(1f);
        } else {
            int ratings = 0;
            Bitmap feedbackImage = null;
            Bitmap feedbackLittleImage = null;
            String starSubtitle = null;
            String subtitle = "";
            boolean isFull = false;
            switch (prize) {
                case LOVE:
                    ratings = loveRating;
                    feedbackImage = loadHoroscopeImage("horoscope_feedback_love");
                    feedbackLittleImage = loadHoroscopeImage("horoscope_feedback_love_little");
                    starSubtitle = getResources().getString(R.string.horoscope_main_feedback_subtitle_love);
                    // Uses the count before this award, so a rating of 4 means the award brings
                    // the row to 5.
                    isFull = ratings >= 4;
                    if (isFull) {
                        subtitle = getResources().getString(R.string.horoscope_main_feedback_single_full_subtitle_love);
                    }
                    break;
                case CAREER:
                    ratings = careerRating;
                    feedbackImage = loadHoroscopeImage("horoscope_feedback_career");
                    feedbackLittleImage = loadHoroscopeImage("horoscope_feedback_career_little");
                    starSubtitle = getResources().getString(R.string.horoscope_main_feedback_subtitle_career);
                    isFull = ratings >= 4;
                    if (isFull) {
                        subtitle = getResources().getString(R.string.horoscope_main_feedback_single_full_subtitle_career);
                    }
                    break;
                case MONEY:
                    ratings = moneyRating;
                    feedbackImage = loadHoroscopeImage("horoscope_feedback_money");
                    feedbackLittleImage = loadHoroscopeImage("horoscope_feedback_money_little");
                    starSubtitle = getResources().getString(R.string.horoscope_main_feedback_subtitle_money);
                    isFull = ratings >= 4;
                    if (isFull) {
                        subtitle = getResources().getString(R.string.horoscope_main_feedback_single_full_subtitle_money);
                    }
                    break;
                case HEALTH:
                    ratings = healthRating;
                    feedbackImage = loadHoroscopeImage("horoscope_feedback_health");
                    feedbackLittleImage = loadHoroscopeImage("horoscope_feedback_health_little");
                    starSubtitle = getResources().getString(R.string.horoscope_main_feedback_subtitle_health);
                    isFull = ratings >= 4;
                    if (isFull) {
                        subtitle = getResources().getString(R.string.horoscope_main_feedback_single_full_subtitle_health);
                    }
                    break;
            }
            if (isFull) {
                feedbackTitle.setText(getResources().getString(R.string.horoscope_main_feedback_single_full_title));
                feedbackSubtitle.setText(subtitle);
            } else {
                feedbackTitle.setText(getResources().getString(R.string.horoscope_main_feedback_title));
                feedbackSubtitle.setText(starSubtitle);
            }

            // Chosen from the count before the award: 0 picks stars_one, 3 picks stars_four, 5
            // picks stars_full, and a value outside 0 to 5 keeps the stars_one default.
            String lottieImageURL = "lottie/horoscope_feedback_stars_one.json";
            switch (ratings) {
                case 0:
                    lottieImageURL = "lottie/horoscope_feedback_stars_one.json";
                    break;
                case 1:
                    lottieImageURL = "lottie/horoscope_feedback_stars_two.json";
                    break;
                case 2:
                    lottieImageURL = "lottie/horoscope_feedback_stars_three.json";
                    break;
                case 3:
                    lottieImageURL = "lottie/horoscope_feedback_stars_four.json";
                    break;
                case 4:
                    lottieImageURL = "lottie/horoscope_feedback_stars_five.json";
                    break;
                case 5:
                    lottieImageURL = "lottie/horoscope_feedback_stars_full.json";
                    break;
            }

            // The callback can capture only final locals; it runs once the composition has loaded,
            // rewinds it to frame 0 and swaps in the two decoded bitmaps.
            final Bitmap finalFeedbackImage = feedbackImage;
            final Bitmap finalFeedbackLittleImage = feedbackLittleImage;
            LottieComposition.Factory.fromAssetFileName(getContext(), lottieImageURL, new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    if (composition != null) {
                        feedbackResult.setComposition(composition);
                        feedbackResult.setProgress(0F);
                        feedbackResult.updateBitmap("image_10", finalFeedbackImage);
                        feedbackResult.updateBitmap("image_11", finalFeedbackLittleImage);
                    }
                }
            });
        }
    }


    /**
     * Sums getLeft up the parent chain until it reaches this view, giving the layout position
     * inside this layout without translation. The view must be this or a descendant, since each
     * parent is cast to View on the way up. Example: left 30 inside a parent at left 100 gives
     * 130.
     */
    private int getOffsetX(View view) {
        if (view == this) {
            return 0;
        } else {
            View parent = (View) view.getParent();
            return view.getLeft() + getOffsetX(parent);
        }
    }

    /**
     * Same walk with getTop; scroll is not included, so callers subtract the scroll view's scroll
     * Y for views inside it.
     */
    private int getOffsetY(View view) {
        if (view == this) {
            return 0;
        } else {
            View parent = (View) view.getParent();
            return view.getTop() + getOffsetY(parent);
        }
    }

    /**
     * Returns a wheel slot from 0 to 7, which startSpin multiplies by 45 degrees. Categories have
     * fixed even slots: LOVE 0, HEALTH 2, MONEY 4, CAREER 6. Good-luck results, and any value
     * reaching default, get a random odd slot: nextInt(4) gives 0 to 3, so 1, 3, 5 or 7.
     */
    public int getPrizeAngle(LotteryResult result) {
        int prizeAngle;
        switch (result) {
            default:
            case GOOD_LUCK_1:
            case GOOD_LUCK_2:
            case GOOD_LUCK_3:
            case GOOD_LUCK_4:
                prizeAngle = (new Random()).nextInt(4) * 2 + 1;
                break;
            case LOVE:
                prizeAngle = 0;
                break;
            case CAREER:
                prizeAngle = 6;
                break;
            case MONEY:
                prizeAngle = 4;
                break;
            case HEALTH:
                prizeAngle = 2;
                break;
        }

        return prizeAngle;
    }


    /**
     * If the last award went to an ad, clears adShowing and posts showFeedback for the stored
     * prize, returning true; otherwise returns false. Because the flag is cleared first, a second
     * call does nothing.
     */
    public boolean resumePendingFeedback() {
        if (adShowing) {
            adShowing = false;
            post(new Runnable() {
                @Override
                public void run() {
                    showFeedback(prize);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Plays the exit with continueSpin false when any overlay is visible and no exit is running,
     * and reports whether it did.
     */
    public boolean dismissFeedbackIfShown() {
        if (!busy && (feedbackContainer.getVisibility() == VISIBLE || feedbackGoodluckContainer.getVisibility() == VISIBLE || feedbackFullContainer.getVisibility() == VISIBLE)) {
            playResultAnimation(false);
            return true;
        } else {
            return false;
        }
    }
}
