/*
 * Runs the daily three-card pick screen. After the enter transition ends, or after a 500 ms
 * fallback, it takes today's reading from TodayTarotStore or fetches it with TodayTarotQuery, then
 * starts the card group animation. The group view calls back through CardGroupListener:
 * onReadyToPick computes the slot centers and opens the first slot, and each onCardSelected hides
 * the current slot, records the card and moves on until the last slot is filled. Finishing stores
 * the pick time, flips the picked cards one by one and fades in a continue button, which replaces
 * this fragment with ReadingResultFragment. currentIndex, slotPoints and pickedCards are shared by
 * these steps, so slotPoints must be computed before the first advance.
 */
package com.nortara.tarotcard.today.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.api.TodayTarotQuery;
import com.nortara.tarotcard.feedback.DrawableIds;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.gemstone.view.RewardViewFactory;
import com.nortara.tarotcard.today.TodayTarotActivity;
import com.nortara.tarotcard.today.TransitionEndListener;
import com.nortara.tarotcard.today.data.TodayTarotStore;
import com.nortara.tarotcard.today.model.TodayCardResult;
import com.nortara.tarotcard.today.model.TodayTarotItem;
import com.nortara.tarotcard.today.view.TodayCardView;
import com.nortara.tarotcard.today.view.TodayTarotCardGroupView;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DateUtils2;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.nortara.tarotcard.view.shimmer.ShimmerAnimator;
import com.nortara.tarotcard.view.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.List;

public class CardPickFragment extends Fragment implements
        View.OnClickListener,
        TodayTarotCardGroupView.CardGroupListener {

    /**
     * Indexed by currentIndex and used as each picked card's transition name, so its length must
     * match indicatorViews and cardSlotViews.
     */
    private static final int[] titleIds = {R.string.j2, R.string.j1, R.string.iz};
    /**
     * Hint shown in the shimmer text while the slot at the same index is being filled.
     */
    private static final int[] hintIds = {R.string.jz, R.string.k0, R.string.k1};

    private LoadingLayout loadingLayout;
    private TodayTarotActivity tarotActivity;
    /**
     * -1 means no slot is active yet. advanceToNextSlot increments before it reads, so the first
     * slot used is index 0.
     */
    private int currentIndex = -1;
    private List<View> indicatorViews;
    private List<Point> slotPoints;
    /**
     * Holds cards in pick order. Index i is flipped to reading item i in scheduleCardReveal and
     * becomes a shared element in goToReading.
     */
    private List<TodayCardView> pickedCards;

    private TodayTarotCardGroupView cardGroupView;
    private List<View> cardSlotViews;
    private ViewGroup cardContainer;

    private View tipView;

    private ShimmerAnimator shimmerAnimator;
    private ShimmerTextView shimmerTextView;
    /**
     * Set in onDestroy so that card group callbacks arriving later do nothing.
     */
    private boolean destroyed = false;
    private TodayCardResult todayReading;

    private boolean shuffleMode = false;
    /**
     * Makes sure loadContent runs only once, whether the fallback runnable or the transition
     * listener fires first.
     */
    private boolean contentShown = false;
    private boolean startedFromPush = false;

    /**
     * Becomes true when the continue button's fade-in ends and is exposed through isAnimationDone.
     */
    private boolean animationDone = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast ties this fragment to TodayTarotActivity; any other host throws
        // ClassCastException here.
        tarotActivity = (TodayTarotActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags default to false when there are no arguments.
        shuffleMode = getArguments() != null && getArguments().getBoolean("is_show_shuffle", false);

        startedFromPush = getArguments() != null && getArguments().getBoolean("intent_key_start_from_push", false);

        pickedCards = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ca, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fallback in case the enter transition never reports its end.
        final Handler handler = new Handler();
        final Runnable contentLoader = new Runnable() {
            @Override
            public void run() {
                if (!contentShown) {
                    loadContent();
                }
            }
        };
        // If the transition listener never fires, content still loads after 500 ms.
        handler.postDelayed(contentLoader, 500);

        // Without a window enter transition (pre-Lollipop or shuffle mode), content loads at once.
        // The delayed runnable still runs later, but contentShown stops a second load.
        if (AppUtils.isAtLeastLollipop && !shuffleMode) {
            // Load content once the enter transition has finished.
            tarotActivity.getWindow().getEnterTransition().addListener(new TransitionEndListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // Detaches itself so it fires only once, and cancels the fallback so it cannot
                    // race this load.
                    transition.removeListener(this);
                    handler.removeCallbacks(contentLoader);
                    if (!contentShown) {
                        loadContent();
                    }
                }
            });
        } else {
            loadContent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
        shimmerAnimator.cancel();
    }

    private void loadContent() {
        contentShown = true;

        // A cached reading starts the animation directly. Otherwise the cards are reset to their
        // positions and the animation waits for the query.
        if (TodayTarotStore.hasTodayReading()) {
            todayReading = TodayTarotStore.getTodayReading();
            cardGroupView.startAnimation();
        } else {
            cardGroupView.resetCardPositions();

            loadTodayReading();
        }

        // The tip view only serves the enter transition, so it is hidden 100 ms after content
        // loads.
        tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.setVisibility(View.GONE);
            }
        }, 100);
    }

    private void loadTodayReading() {
        loadingLayout.showLoading();
        new TodayTarotQuery(new TodayTarotQuery.TodayCallback() {
            @Override
            public void onResult(boolean success) {
                // The store is read whether or not the query succeeded. On failure the error
                // view's click handler calls loadTodayReading again.
                todayReading = TodayTarotStore.getTodayReading();
                if (success) {
                    loadingLayout.hideLoading();
                    loadingLayout.setVisibility(View.GONE);
                    cardGroupView.startAnimation();
                } else {
                    loadingLayout.showError();
                }
            }
        }).execute();
    }

    private void initViews(View rootView) {
        cardContainer = (ViewGroup) rootView.findViewById(R.id.qx);

        TextView titleView = (TextView) rootView.findViewById(R.id.va);
        // The pattern gives the full month name, a two-digit day and a four-digit year.
        titleView.setText(DateUtils2.formatDate(System.currentTimeMillis(), "MMMM dd, yyyy"));

        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.m0);
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // retry loading today reading
                loadTodayReading();
            }
        });

        indicatorViews = new ArrayList<>();
        // The order here sets slot order: index 0 is the first slot to fill. cardSlotViews below
        // must keep the same order.
        indicatorViews.add(rootView.findViewById(R.id.kr));
        indicatorViews.add(rootView.findViewById(R.id.kq));
        indicatorViews.add(rootView.findViewById(R.id.ko));

        cardSlotViews = new ArrayList<>();
        cardSlotViews.add(rootView.findViewById(R.id.x6));
        cardSlotViews.add(rootView.findViewById(R.id.x5));
        cardSlotViews.add(rootView.findViewById(R.id.x4));

        cardGroupView = (TodayTarotCardGroupView) rootView.findViewById(R.id.xo);
        cardGroupView.setOnCardGroupListener(this);
        cardGroupView.setMode(shuffleMode ? TodayTarotCardGroupView.CardMode.SHUFFLE_MODE :
                TodayTarotCardGroupView.CardMode.NORMAL_MODE);

        initShimmer(rootView);

        tipView = rootView.findViewById(R.id.jb);
        // The tip view is visible only when a window enter transition will run.
        if (shuffleMode || !AppUtils.isAtLeastLollipop) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }

        // Transition names
        ViewUtils.setTransitionName(tipView, getString(R.string.iy));
        ViewGroup.LayoutParams lp = tipView.getLayoutParams();
        // Width is one 7.5th of the screen, e.g. 1080 px gives 144 px. The height divides that
        // width by the same ratio that adjustCardHeights uses.
        lp.width = (int) (AppUtils.getScreenWidth(rootView.getContext()) / 7.5f);
        lp.height = (int) (lp.width / AppUtils.getDimensionRatio(rootView.getContext()));

        // Slot widths are known only after layout, so the heights are fixed in the first pre-draw,
        // and the listener removes itself so this runs once.
        cardContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                cardContainer.getViewTreeObserver().removeOnPreDrawListener(this);

                // Update single card slot height.
                adjustCardHeights();

                return true;
            }
        });

        // An empty view is added only so that it can carry the "shareView" transition name.
        View shareView = new View(getContext());
        cardContainer.addView(shareView);

        ViewUtils.setTransitionName(shareView, "shareView");
    }

    private void adjustCardHeights() {
        // Every slot gets the height of the first slot's width divided by the dimension ratio. The
        // card group receives the same size as its zoom size.
        float realSlotHeight = cardSlotViews.get(0).getMeasuredWidth() / AppUtils.getDimensionRatio(cardContainer.getContext());
        for (View slotView : cardSlotViews) {
            ViewGroup.LayoutParams lp = slotView.getLayoutParams();
            lp.height = (int) realSlotHeight;
            slotView.setLayoutParams(lp);
        }

        cardGroupView.setZoomSize(cardSlotViews.get(0).getMeasuredWidth(), realSlotHeight);
    }

    private void initShimmer(View rootView) {
        shimmerTextView = (ShimmerTextView) rootView.findViewById(R.id.v6);
        shimmerTextView.setShimmering(false);
        shimmerTextView.setPrimaryColor(ContextCompat.getColor(tarotActivity, R.color.ei));
        shimmerTextView.setReflectionColor(ContextCompat.getColor(tarotActivity, R.color.ej));
        shimmerAnimator = new ShimmerAnimator();
        // Each shimmer pass lasts two seconds.
        shimmerAnimator.setDuration(2 * 1000);
    }

    @Override
    public void onClick(View v) {
        // Only the continue button registers this listener, and it stays disabled until its
        // fade-in starts.
        if (v.getId() == R.id.x8) {
            goToReading();
            com.melrovik.fcmbehavior.BehaviorLog.a("dailytarot_get_reading");
        }
    }

    private void goToReading() {
        // Any exception, such as fewer than three picked cards, is printed and the screen stays as
        // it is.
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            if (AppUtils.isAtLeastLollipop) {
                // Each transition name was set from titleIds in onCardSelected, so the three names
                // differ.
                ft.addSharedElement(pickedCards.get(0),
                        ViewUtils.getTransitionName(pickedCards.get(0)));
                ft.addSharedElement(pickedCards.get(1),
                        ViewUtils.getTransitionName(pickedCards.get(1)));
                ft.addSharedElement(pickedCards.get(2),
                        ViewUtils.getTransitionName(pickedCards.get(2)));
            }

            Fragment fragment = new ReadingResultFragment();
            Bundle args = new Bundle();
            args.putBoolean("intent_key_start_from_push", startedFromPush);
            args.putBoolean("arguments_key_replace_from_choose_card", true);

            fragment.setArguments(args);
            // The result fragment takes the place of this one in the activity's R.id.hv container.
            ft.replace(R.id.hv, fragment);
            ft.commit();

            com.ihs.app.a.a_2.a("dailytarot_complete");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReadyToPick() {
        if (destroyed) {
            return;
        }

        // The event is logged only when a network is available.
        if (AppUtils.isNetworkAvailable(com.ihs.app.framework.b_2.b())) {
            com.ihs.app.a.a_2.a("pv_daily_drag");
        }

        // The result container is made visible before slot centers are measured, and slotPoints
        // must exist before advanceToNextSlot reads it.
        showResultContainer();
        computeSlotPositions();

        // start picking card
        advanceToNextSlot();
        shimmerTextView.setVisibility(View.VISIBLE);
        shimmerAnimator.start(shimmerTextView);

        if (startedFromPush) {
            GemstoneManager.openGemstoneOnStart(tarotActivity);
        }
    }

    @Override
    public void onCardSelected(TodayCardView cardView) {
        if (destroyed) {
            return;
        }

        // update the indicator view
        indicatorViews.get(currentIndex).setSelected(false);

        cardSlotViews.get(currentIndex).setVisibility(View.INVISIBLE);
        pickedCards.add(cardView);

        // set transition names
        ViewUtils.setTransitionName(cardView, getString(titleIds[currentIndex]));

        // pick next slot if have
        if (currentIndex == indicatorViews.size() - 1) {
            finishPicking();
        } else {
            advanceToNextSlot();
        }
    }

    private void advanceToNextSlot() {
        //进度更新到下一张牌
        currentIndex++;
        indicatorViews.get(currentIndex).setSelected(true);

        //切换到滑动卡牌到下一个牌位
        Point slot = slotPoints.get(currentIndex);
        // The card group aims the next dragged card at this slot's screen center.
        cardGroupView.setTargetCenter(slot.x, slot.y);

        shimmerTextView.setText(getString(hintIds[currentIndex]));
    }

    private void finishPicking() {
        // A reward is claimed only when a cached reading exists. The argument is 0 when
        // checkFirstShowToday(false) returns true and 1 otherwise.
        if (TodayTarotStore.hasTodayReading()) {
            if (RewardViewFactory.checkFirstShowToday(false)) {
                GemstoneManager.claimReward(0);
            } else {
                GemstoneManager.claimReward(1);
            }
        }

        // cache
        TodayTarotStore.savePickTime(System.currentTimeMillis());

        // Touch is turned off so that no more cards can be picked after the third.
        cardGroupView.startQuickShuffle();
        cardGroupView.setTouchEnabled(false);

        scheduleCardReveal();

        showContinueButton();

        shimmerAnimator.cancel();
        shimmerTextView.setVisibility(View.GONE);
    }


    /**
     * With three items the flips start at 0, 300 and 600 ms. Each item index must also exist in
     * pickedCards.
     */
    private void scheduleCardReveal() {
        Handler handler = new Handler();
        long delay = 0;

        List<TodayTarotItem> items = todayReading.getItems();
        for (int i = 0; i < items.size(); i++) {
            final TodayCardView cardView = pickedCards.get(i);
            final TodayTarotItem item = items.get(i);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A direction of 1 is passed as true, and any other value as false.
                    cardView.flipTo(DrawableIds.getFirstIcon(item.getCardId()), item.getDirection() == 1);
                }
            }, delay);
            delay += 300;
        }

    }

    private void showContinueButton() {
        final View btnContinue = cardContainer.findViewById(R.id.x8);
        // The button is enabled when the fade-in starts, after 1500 ms. The fade then runs 1000
        // ms, so animationDone turns true about 2500 ms after this call.
        btnContinue.setEnabled(false);
        btnContinue.setOnClickListener(this);
        btnContinue.setVisibility(View.VISIBLE);
        btnContinue.setAlpha(0f);
        btnContinue.animate().alpha(1f).setDuration(1000).setStartDelay(1500)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                btnContinue.setEnabled(true);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animationDone = true;
                            }
                        }
                );
    }

    private void showResultContainer() {
        View container = cardContainer.findViewById(R.id.ks);
        // The view is only made visible here and never hidden again.
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
    }

    private void computeSlotPositions() {
        slotPoints = new ArrayList<>();

        // loc is reused for each slot. For example, a slot at (100, 500) sized 200x300, with a 60
        // px status bar, gives a center of (200, 590).
        int[] loc = new int[2];
        // Slot centers on screen, shifted up by the status bar height.
        for (View v : cardSlotViews) {
            v.getLocationOnScreen(loc);
            loc[0] += v.getWidth() / 2;
            loc[1] -= DimenUtils.getStatusBarHeight(com.ihs.app.framework.b_2.b());
            loc[1] += v.getHeight() / 2;

            slotPoints.add(new Point(loc[0], loc[1]));
        }
    }

    /**
     * Returns the live list, so callers see cards as they are added.
     */
    public List<TodayCardView> getPickedCards() {
        return pickedCards;
    }

    public boolean isAnimationDone() {
        return animationDone;
    }

}
