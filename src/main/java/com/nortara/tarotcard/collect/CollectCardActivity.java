/*
 * Runs one card draw: the user picks a card from an animated deck, the card flies from a small
 * slot to its full position, then flips to show the drawn card with its keywords and buttons. The
 * drawn card id arrives asynchronously from loadCard, which runs at start and again after each
 * reset. cardId holds the id, with -1 meaning not yet known, and loading blocks a second request
 * while one is in flight. If the fly-in ends before the id arrives, the loading layout is shown
 * and the request's callback calls showResult instead. resetState puts every view back to its
 * pre-draw state so another free draw can run.
 */
package com.nortara.tarotcard.collect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.AnalyticsManager;
import com.nortara.tarotcard.api.CollectCardConnection;
import com.nortara.tarotcard.collect.adapter.KeywordAdapter;
import com.nortara.tarotcard.collect.flexbox.FlexibleFlexboxLayoutManager;
import com.nortara.tarotcard.collect.view.CardGroupView;
import com.nortara.tarotcard.feedback.DrawableIds;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.util.DateUtils2;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.nortara.tarotcard.view.RoundImageView;

public class CollectCardActivity extends StatusBarActivity {

    /**
     * Slide offset for the reveal: the result title comes in from above, and the keyword list and
     * buttons come in from below.
     */
    private final float slideDistance = DimenUtils.dpToPx(30);
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private TextView titleView;
    private TextView dateView;
    private RoundImageView targetCardView;
    private CardGroupView cardGroupView;
    private LoadingLayout loadingLayout;
    private View progressOverlay;
    private AppCompatTextView resultTitleView;
    private View cardGlowView;
    private RoundImageView cardView;
    private LottieAnimationView newCardLottie;
    private LottieAnimationView resultLottie;
    private LottieAnimationView landingLottie;
    private RecyclerView keywordList;
    private AppCompatTextView primaryButton;
    private AppCompatTextView detailButton;
    private KeywordAdapter keywordAdapter;
    private Animator sparkleAnimator;
    private Animator loopAnimator;
    private Animator pulseAnimator;
    /**
     * -1 means no id yet; loadCard returns early while this is >= 0, so a known id is kept until
     * resetState clears it.
     */
    private int cardId = -1;
    /**
     * Set in onDestroy; read by the connection callback and by the sparkle end listener.
     */
    private boolean released = false;
    /**
     * True while a CollectCardConnection is in flight; during that time a further loadCard call
     * only updates showProgress.
     */
    private boolean loading = false;
    /**
     * Decides whether the pending response drives the UI; the latest loadCard call overwrites it,
     * so its choice applies when the response arrives.
     */
    private boolean showProgress;
    /**
     * From the "start_source" extra, default 0; the value 1 selects different ad placements in
     * startDraw, openDetail and the draw-again button.
     */
    private int startSource;
    /**
     * Cards picked in this activity; with startSource 1, the "_1" placements are used only while
     * this is 1.
     */
    private int drawCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai);
        startSource = getIntent().getIntExtra("start_source", 0);
        // With the "first" extra, collecting is enabled and id 13 is opened and claimed before any
        // view is set up.
        if (getIntent().getBooleanExtra("first", false)) {
            CollectManager.enableCollect();
            GemstoneManager.openGemstone(this, 13, null);
            GemstoneManager.claimReward(13);
        }
        // Views must be bound first because loadCard's callback may call showResult; the silent
        // fetch then overlaps the deck intro.
        initViews();
        loadCard(false);
        startDraw();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must come before the cancels below, because the sparkle's end listener reads this flag.
        released = true;

        Animator[] animators = {sparkleAnimator, loopAnimator, pulseAnimator};
        for (Animator animator : animators) {
            if (animator != null) {
                animator.cancel();
            }
        }
        for (LottieAnimationView v : new LottieAnimationView[]{newCardLottie, resultLottie, landingLottie}) {
            if (v != null) {
                v.cancelAnimation();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the loading layout is visible, so the draw and reveal cannot be
        // left partway through; during loading or error it closes the screen.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.vr);
        dateView = (TextView) findViewById(R.id.fj);
        // Formats the current time with the pattern "MMMM dd, yyyy": full month name, two-digit
        // day, four-digit year.
        dateView.setText(DateUtils2.formatDate(System.currentTimeMillis(), "MMMM dd, yyyy"));

        loadingLayout = (LoadingLayout) findViewById(R.id.m0);
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // Retries with progress shown; it does nothing if an id was already stored.
                loadCard(true);
            }
        });
        progressOverlay = findViewById(R.id.ey);
        cardGroupView = (CardGroupView) findViewById(R.id.ck);
        cardGroupView.setOnCardGroupListener(new CardGroupView.CardGroupListener() {
            @Override
            public void onProgressReached() {
                // Fades the overlay to full alpha over 300 ms; resetState sets it back to 0 for
                // the next draw.
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(progressOverlay, View.ALPHA, 1f);
                fadeIn.setDuration(300);
                fadeIn.start();
            }

            @Override
            public void onCardSelected(View selectedCard) {
                // Shows the real card view and hides the slot and R.id.ur, so the card that flies
                // seems to be the one that was in the slot.
                drawCount++;
                cardView.setVisibility(View.VISIBLE);
                findViewById(R.id.ur).setVisibility(View.INVISIBLE);
                targetCardView.setVisibility(View.INVISIBLE);
                cardGroupView.playOutro();
                animateCardToTarget();
            }
        });

        targetCardView = (RoundImageView) findViewById(R.id.uq);
        // post defers until after layout so positions and sizes are nonzero; cardView is assigned
        // further down in initViews but before this Runnable runs.
        targetCardView.post(new Runnable() {
            @Override
            public void run() {
                // The rect uses the slot's parent-relative left and top.
                cardGroupView.setTargetRectF(new RectF(targetCardView.getLeft(), targetCardView.getTop(),
                        targetCardView.getLeft() + targetCardView.getWidth(),
                        targetCardView.getTop() + targetCardView.getHeight()));

                // Place the card view over the target slot so it can later animate back to its own spot
                int[] leftLocation = new int[2];
                targetCardView.getLocationOnScreen(leftLocation);
                int[] rightLocation = new int[2];
                cardView.getLocationOnScreen(rightLocation);

                // Difference between the two centers in screen coordinates; for example, a slot
                // center y of 400 and a card center y of 900 give deltaY -500, which lifts the
                // card onto the slot.
                float deltaY = leftLocation[1] + targetCardView.getHeight() / 2f - (rightLocation[1] + cardView.getHeight() / 2f);
                float deltaX = leftLocation[0] + targetCardView.getWidth() / 2f - (rightLocation[0] + cardView.getWidth() / 2f);

                cardView.setTranslationY(deltaY);
                cardView.setTranslationX(deltaX);
                // Shrinks the card to the slot size; for example, a slot width of 120 and a card
                // width of 480 give a scale of 0.25.
                cardView.setScaleX(1f * targetCardView.getWidth() / cardView.getWidth());
                cardView.setScaleY(1f * targetCardView.getHeight() / cardView.getHeight());
            }
        });

        resultTitleView = (AppCompatTextView) findViewById(R.id.fw);
        // Top padding equal to the status bar height keeps the title clear of the status bar.
        resultTitleView.setPadding(0, DimenUtils.getStatusBarHeight(this), 0, 0);
        cardGlowView = findViewById(R.id.cm);
        cardView = (RoundImageView) findViewById(R.id.cl);
        newCardLottie = (LottieAnimationView) findViewById(R.id.d1);
        resultLottie = (LottieAnimationView) findViewById(R.id.d4);
        landingLottie = (LottieAnimationView) findViewById(R.id.dz);
        keywordList = (RecyclerView) findViewById(R.id.cp);
        primaryButton = (AppCompatTextView) findViewById(R.id.fr);
        detailButton = (AppCompatTextView) findViewById(R.id.ft);

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });

        FlexibleFlexboxLayoutManager layoutManager = new FlexibleFlexboxLayoutManager(this);
        layoutManager.d(2);
        keywordList.setLayoutManager(layoutManager);
        keywordAdapter = new KeywordAdapter(this, true);
        keywordList.setAdapter(keywordAdapter);
    }

    private void openDetail() {
        // Opens the detail screen and closes this one; startSource 1 on the first draw uses
        // "collect_get_old_1" with false, and every other case uses "collect_get_old_0" with true.
        startActivity(new Intent(CollectCardActivity.this, CollectDetailActivity.class));
        if (startSource == 1 && drawCount == 1) {
            AnalyticsManager.getInstance().showAd(false, "collect_get_old_1");
        } else {
            AnalyticsManager.getInstance().showAd(true, "collect_get_old_0");
        }
        finish();
    }

    private void loadCard(boolean show) {
        // Once an id is known there is nothing to fetch; showResult reads cardId directly.
        if (cardId >= 0) {
            return;
        }

        // Assigned before the loading check, so a loadCard(true) made during a silent request
        // still makes that request's response show the loading layout and then the result.
        showProgress = show;
        if (showProgress) {
            showLoading();
        }
        if (loading) {
            return;
        }
        loading = true;
        new CollectCardConnection(new CollectCardConnection.CollectCardCallback() {
            @Override
            public void onCollectCardResult(boolean success, int cardType) {
                // Cleared first so a later retry can start even when the screen is gone.
                loading = false;
                if (released) {
                    return;
                }
                if (success) {
                    // With showProgress false the id is only stored, and the end of the fly-in
                    // calls showResult later.
                    cardId = cardType;
                    if (showProgress) {
                        hideLoading();
                        showResult();
                    }
                } else {
                    // A silent failure leaves cardId at -1, so the landing's loadCard(true)
                    // retries with the loading layout shown.
                    if (showProgress) {
                        showError();
                    }
                }
            }
        }).execute();
    }

    private void startDraw() {
        boolean shown = false;
        // Only startSource 1 tries an ad; if showAd returns true the deck is started only by the
        // Runnable passed to it, otherwise it starts below.
        if (startSource == 1) {
            shown = AnalyticsManager.getInstance().showAd(true, "collect_activity_click", new Runnable() {
                @Override
                public void run() {
                    startCardGroup();
                }
            });
        }
        if (!shown) {
            startCardGroup();
        }
    }

    private void startCardGroup() {
        cardGroupView.playIntro();
    }

    private void animateCardToTarget() {
        // Animates from the slot-matching transform set in initViews or resetState back to scale 1
        // and translation 0, the card's laid-out spot, over 1000 ms; despite its name, this one
        // animator drives all four properties.
        ObjectAnimator scaleX = ObjectAnimator.ofPropertyValuesHolder(cardView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
        scaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Uses a hardware layer only for the duration of the flight and removes it at the
                // end.
                cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cardView.setLayerType(View.LAYER_TYPE_NONE, null);
                // If the id has already arrived the reveal starts now; otherwise the loading
                // layout is shown and the request's callback calls showResult.
                if (cardId >= 0) {
                    showResult();
                } else {
                    loadCard(true);
                }

                // The landing animation starts at alpha 0 and fades in over 500 ms while it plays.
                landingLottie.setAlpha(0);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(landingLottie, View.ALPHA, 1f);
                fadeIn.setDuration(500);
                fadeIn.start();
                landingLottie.setVisibility(View.VISIBLE);
                landingLottie.playAnimation();
            }
        });
        scaleX.setDuration(1000);
        scaleX.start();
    }

    private void showResult() {
        // Each reveal uses one free draw; the event is logged when the count reaches 0.
        CollectManager.consumeFreeDraw();
        if (CollectManager.getFreeDrawCount() == 0) {
            CollectManager.logEvent("collect_free_times_done");
        }
        // The return value picks the new-card branch and is captured for the end listener of the
        // reveal.
        final boolean isNewCard = CollectManager.collectCard(cardId);
        if (isNewCard) {
            com.ihs.app.a.a_2.a("collect_get_new");
            net.vallara.ads.expressad.AcbExpressAdManager.a(1, "Schedule");
            resultTitleView.setText(R.string.aj);
            primaryButton.setText(R.string.ai);
            // A new card opens the done screen with card_id and closes this one; the detail button
            // stays hidden.
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CollectCardActivity.this, CollectDoneActivity.class);
                    intent.putExtra("card_id", cardId);
                    startActivity(intent);
                    finish();
                }
            });
            detailButton.setVisibility(View.INVISIBLE);
        } else {
            com.ihs.app.a.a_2.a("collect_get_old");
            resultTitleView.setText(R.string.al);
            // With free draws left, the button offers another draw and the detail button is shown;
            // with none left, the button opens the detail screen.
            if (CollectManager.getFreeDrawCount() > 0) {
                com.ihs.app.a.a_2.a("collect_free_entry_show", "type", "collect_old");
                primaryButton.setText(R.string.ak);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CollectManager.logEvent("collect_free_entry_click", "type", "collect_old");
                        boolean shown = false;
                        // shown is the negation of showAd's result: when showAd returns false,
                        // redrawWithFade fades out and restarts the deck itself; when it returns
                        // true, only resetState runs here and startCardGroup is left to the
                        // Runnable.
                        if (startSource == 1 && drawCount == 1) {
                            shown = !AnalyticsManager.getInstance().showAd(false, "collect_draw_again_1", new Runnable() {
                                @Override
                                public void run() {
                                    startCardGroup();
                                }
                            });
                        } else {
                            shown = !AnalyticsManager.getInstance().showAd(true, "collect_draw_again_0", new Runnable() {
                                @Override
                                public void run() {
                                    startCardGroup();
                                }
                            });
                        }
                        if (shown) {
                            redrawWithFade();
                        } else {
                            resetState();
                        }
                    }
                });
                detailButton.setVisibility(View.VISIBLE);
            } else {
                primaryButton.setText(R.string.am);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail();
                    }
                });
                detailButton.setVisibility(View.INVISIBLE);
            }
        }
        // Fills the keyword list for the drawn card.
        keywordAdapter.setItems(CollectManager.getCardKeywords(cardId));

        // Made visible before the animation starts; the first half holds their alpha at 0 so they
        // don't flash.
        keywordList.setVisibility(View.VISIBLE);
        resultTitleView.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.VISIBLE);
        // First half flips the card back away, second half flips the face in and reveals the result views
        ValueAnimator revealAnim = ValueAnimator.ofFloat(0, 1f);
        revealAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                // First half, v from 0 to 0.5: mV goes from 1 to 0 and fades the title and date,
                // while the rotation goes from 0 to 90 so the card turns edge-on with
                // R.drawable.j2; for example, v 0.25 gives mV 0.5 and 45 degrees.
                if (v < 0.5f) {
                    float mV = 1 - v / 0.5f;
                    titleView.setAlpha(mV);
                    dateView.setAlpha(mV);
                    cardView.setImageResource(R.drawable.j2);
                    cardView.setRotationY(v * 180);
                    cardGlowView.setRotationY(v * 180);
                    resultTitleView.setAlpha(0);
                    keywordList.setAlpha(0);
                    primaryButton.setAlpha(0);
                    detailButton.setAlpha(0);
                } else {
                    titleView.setAlpha(0);
                    dateView.setAlpha(0);
                    cardView.setImageResource(DrawableIds.getFirstIcon(cardId));
                    cardView.setRotationY(v * 180 - 180);
                    cardGlowView.setRotationY(v * 180 - 180);
                    float sV = decelerateInterpolator.getInterpolation((v - 0.5f) / 0.5f);
                    cardGlowView.setAlpha(sV);
                    resultTitleView.setAlpha(sV);
                    keywordList.setAlpha(sV);
                    primaryButton.setAlpha(sV);
                    detailButton.setAlpha(sV);

                    resultTitleView.setTranslationY(-slideDistance * (1 - sV));
                    keywordList.setTranslationY(slideDistance * (1 - sV));
                    primaryButton.setTranslationY(slideDistance * (1 - sV));
                    detailButton.setTranslationY(slideDistance * (1 - sV));
                }
            }
        });
        revealAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a new card gets the sparkle; the animator is created once and reused on
                // later draws.
                if (isNewCard) {
                    if (sparkleAnimator == null) {
                        sparkleAnimator = createSparkleAnimator();
                    }
                    newCardLottie.setVisibility(View.VISIBLE);
                    sparkleAnimator.start();
                }

                // The glow pulse and the result animation run for every result, new or old.
                if (pulseAnimator == null) {
                    pulseAnimator = createPulseAnimator();
                }
                pulseAnimator.start();

                resultLottie.setAlpha(0);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(resultLottie, View.ALPHA, 1f);
                fadeIn.setDuration(500);
                fadeIn.start();
                resultLottie.setVisibility(View.VISIBLE);
                resultLottie.playAnimation();
            }
        });
        revealAnim.setDuration(1200);
        revealAnim.start();
    }

    private Animator createSparkleAnimator() {
        // Drives newCardLottie progress from 0 to 0.42 over 3 s, then its end listener hands off
        // to the loop, so this first segment plays once.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 0.42f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                newCardLottie.setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.setDuration(3000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling the sparkle in onDestroy ends it too; the loop must not start then.
                if (released) {
                    return;
                }
                if (loopAnimator == null) {
                    loopAnimator = createLoopAnimator();
                }
                loopAnimator.start();
            }
        });
        return animator;
    }

    private Animator createLoopAnimator() {
        // Repeats progress from 0.42 to 1 every 4 s until it is cancelled in resetState or
        // onDestroy.
        ValueAnimator animator = ValueAnimator.ofFloat(0.42f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                newCardLottie.setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.setDuration(4000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    private Animator createPulseAnimator() {
        // Glow alpha goes 1 to 0.6 to 1 every 2 s at a constant rate, repeating until it is
        // cancelled.
        ObjectAnimator animator = ObjectAnimator.ofFloat(cardGlowView, View.ALPHA, 1f, 0.6f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(2000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        return animator;
    }

    private void redrawWithFade() {
        // Removes the click listener and disables the detail button so neither can fire again
        // during the 300 ms fade.
        primaryButton.setOnClickListener(null);
        detailButton.setEnabled(false);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(findViewById(R.id.fv), View.ALPHA, 1f, 0f);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // resetState leaves R.id.fv alone, so its alpha is restored here before the deck
                // restarts.
                resetState();
                findViewById(R.id.fv).setAlpha(1);

                startCardGroup();
            }
        });
        fadeOut.setDuration(300);
        fadeOut.start();
    }

    private void resetState() {
        // Returns the deck, the overlay, the title and the slot to their pre-draw state.
        cardGroupView.reset();
        cardGroupView.setVisibility(View.VISIBLE);
        progressOverlay.setAlpha(0);
        titleView.setAlpha(1);
        dateView.setAlpha(1);
        findViewById(R.id.ur).setVisibility(View.VISIBLE);
        targetCardView.setVisibility(View.VISIBLE);

        // Same slot-matching transform as the posted Runnable in initViews, so the next
        // animateCardToTarget starts from the slot; the screen is already laid out, so the sizes
        // are valid.
        int[] leftLocation = new int[2];
        targetCardView.getLocationOnScreen(leftLocation);
        int[] rightLocation = new int[2];
        cardView.getLocationOnScreen(rightLocation);

        float deltaY = leftLocation[1] + targetCardView.getHeight() / 2f - (rightLocation[1] + cardView.getHeight() / 2f);
        float deltaX = leftLocation[0] + targetCardView.getWidth() / 2f - (rightLocation[0] + cardView.getWidth() / 2f);

        cardView.setTranslationY(deltaY);
        cardView.setTranslationX(deltaX);
        cardView.setScaleX(1f * targetCardView.getWidth() / cardView.getWidth());
        cardView.setScaleY(1f * targetCardView.getHeight() / cardView.getHeight());
        cardView.setRotationY(0);
        cardView.setImageResource(R.drawable.j2);
        cardView.setVisibility(View.INVISIBLE);

        cardGlowView.setAlpha(0);
        cardGlowView.setRotationY(0);
        // Result views get full alpha and zero offset but stay hidden; showResult makes them
        // visible and its animation sets their alpha.
        resultTitleView.setAlpha(1f);
        resultTitleView.setTranslationY(0);
        resultTitleView.setVisibility(View.INVISIBLE);
        keywordList.setAlpha(1f);
        keywordList.setTranslationY(0);
        keywordList.setVisibility(View.INVISIBLE);
        primaryButton.setAlpha(1f);
        primaryButton.setTranslationY(0);
        primaryButton.setVisibility(View.INVISIBLE);
        detailButton.setAlpha(1f);
        detailButton.setTranslationY(0);
        detailButton.setVisibility(View.INVISIBLE);
        detailButton.setEnabled(true);

        newCardLottie.setVisibility(View.INVISIBLE);
        // If the sparkle is still running, cancelling it fires its end listener, which starts the
        // loop; the loop is cancelled after that, so this order matters.
        if (sparkleAnimator != null) {
            sparkleAnimator.cancel();
        }
        if (loopAnimator != null) {
            loopAnimator.cancel();
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }

        resultLottie.cancelAnimation();
        resultLottie.setVisibility(View.INVISIBLE);

        landingLottie.cancelAnimation();
        landingLottie.setVisibility(View.INVISIBLE);

        // Clears the id and prefetches silently for the next draw.
        cardId = -1;
        loadCard(false);
    }

    private void showLoading() {
        // A visible loading layout is also what lets back close the screen.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
    }

    private void showError() {
        loadingLayout.showError();
    }

    private void hideLoading() {
        loadingLayout.stopLoading();
        // GONE rather than INVISIBLE, which makes onBackPressed ignore back again.
        loadingLayout.setVisibility(View.GONE);
    }
}
