/*
 * Hosts either the card-picking screen or the reading-result screen in one container and controls
 * how the activity exits. onCreate picks the fragment from the start index and decides whether
 * finishing must wait for the window enter transition. Back presses and
 * supportFinishAfterTransition both go through tryFinish, which uses isEnterAnimationDone and
 * isExiting to allow a single exit. Each exit path sets a result code with a flag telling whether
 * drawing was completed and registers the views to hand back as shared elements. It then finishes
 * with a transition suited to the platform level, and a home key watcher, when registered, reports
 * analytics tagged with the static source position.
 */
package com.nortara.tarotcard.today;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.View;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.monitor.HomeKeyWatcher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.today.home.CardPickFragment;
import com.nortara.tarotcard.today.home.ReadingResultFragment;
import com.nortara.tarotcard.today.view.TodayCardHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TodayTarotActivity extends StatusBarActivity {

    /**
     * Finishing is refused until this is true. It is set when the enter transition ends, in
     * onResume, or at once when no window transition is awaited.
     */
    private boolean isEnterAnimationDone = false;
    /**
     * Set when an exit begins, so repeated back presses cannot start a second one.
     */
    private boolean isExiting = false;
    private boolean isShowShuffle = false;
    private HomeKeyWatcher homeKeyWatcher = null;
    /**
     * Static, so it is shared by all instances and can be set before the activity starts. Reports
     * are skipped while it is empty or null.
     */
    private static String sourcePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bb);
        int startIndex = getIntent().getIntExtra("intent_key_start_fragment_index", -1);
        Fragment startFragment;
        Bundle bundle = getIntent().getBundleExtra("intent_key_start_fragment_bundle");
        // The bundle is optional; without it shuffle mode stays off and the fragment gets null
        // arguments.
        if (bundle != null) {
            isShowShuffle = bundle.getBoolean("is_show_shuffle", false);
        }
        // With the custom pending animation there is no window transition to wait for.
        if (!AppUtils.isAtLeastLollipop || isShowShuffle) {
            overridePendingTransition(R.anim.r, R.anim.o);
            isEnterAnimationDone = true;
        } else {
            Transition transition = getWindow().getEnterTransition();
            if (transition != null) {
                transition.addListener(new TransitionEndListener() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // The listener removes itself so it fires only once.
                        transition.removeListener(this);
                        isEnterAnimationDone = true;
                    }
                });
            }
        }
        // Index 2 opens the result screen; any other value, including the default -1, opens card
        // picking.
        if (startIndex == 2) {
            startFragment = new ReadingResultFragment();
        } else {
            startFragment = new CardPickFragment();
        }
        startFragment.setArguments(bundle);
        showFragment(startFragment);
        if (com.ihs.app.c.c.a()) {
            initHomeKeyWatcher();
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setTransition(8194)
                .replace(R.id.hv, fragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseHomeKeyWatcher();
    }

    @Override
    protected void onResume() {
        // An IllegalArgumentException from the superclass resume is printed and ignored so the
        // activity keeps running.
        try {
            super.onResume();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Resuming also unlocks finishing, even if the enter transition listener has not fired
        // yet.
        isEnterAnimationDone = true;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.hv);
        // Back is ignored while the card-picking animation is still running.
        if (fragment instanceof CardPickFragment && !((CardPickFragment) fragment).isAnimationDone())
            return;
        tryFinish();
    }

    @Override
    public void supportFinishAfterTransition() {
        // Routed through tryFinish so the same gates apply. finishActivity calls the superclass
        // version directly, because this override would return early once isExiting is set.
        tryFinish();
    }

    private void tryFinish() {
        if (!isEnterAnimationDone || isExiting)
            return;
        isExiting = true;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.hv);
        if (fragment instanceof CardPickFragment) {
            finishWithDrawResult((CardPickFragment) fragment);
        } else if (fragment instanceof ReadingResultFragment) {
            finishWithShuffleResult((ReadingResultFragment) fragment);
        }
    }

    private void finishWithDrawResult(CardPickFragment fragment) {
        // Drawing counts as finished only with exactly three picked cards. Only then are those
        // cards handed back as shared elements; otherwise an empty mapping is used and the
        // container is hidden before exit.
        boolean isThisTimeFinishDrawCards = (fragment.getPickedCards().size() == 3);
        Bundle bundle = new Bundle();
        bundle.putInt("key_result_code", 17);
        bundle.putBoolean("key_this_time_finish_drawing_card", isThisTimeFinishDrawCards);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundle);
        setResult(17, resultIntent);
        List<? extends View> cardViews;
        if (isThisTimeFinishDrawCards) {
            cardViews = fragment.getPickedCards();
        } else {
            cardViews = new ArrayList<>();
        }
        setSharedElements(cardViews);
        if (!isThisTimeFinishDrawCards)
            findViewById(R.id.hv).setVisibility(View.INVISIBLE);
        finishActivity();
    }

    private void finishWithShuffleResult(ReadingResultFragment fragment) {
        final TodayCardHeaderView headerView = (TodayCardHeaderView) findViewById(R.id.x9);
        // The exit is postponed rather than refused for good: isExiting is reset so a later
        // attempt can proceed.
        if (!fragment.isAnimationDone()) {
            isExiting = false;
            return;
        }
        // The result and the exit wait until the header finishes animating to index 1, whose card
        // views are then mapped as shared elements.
        headerView.selectIndex(1, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_result_code", 18);
                bundle.putBoolean("key_this_time_finish_drawing_card", true);
                Intent resultIntent = new Intent();
                resultIntent.putExtras(bundle);
                setResult(18, resultIntent);
                setSharedElements(headerView.getCardViewList());
                finishActivity();
            }
        });
    }

    private void finishActivity() {
        // Lollipop and later let the shared-element return transition run; older versions finish
        // with custom animations instead.
        if (AppUtils.isAtLeastLollipop) {
            super.supportFinishAfterTransition();
        } else {
            super.finish();
            overridePendingTransition(R.anim.o, R.anim.s);
        }
    }

    // Maps the given views as shared elements for the return transition, once only
    private <T extends View> void setSharedElements(final List<T> views) {
        if (AppUtils.isAtLeastLollipop) {
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Swapping in an empty callback first makes any later mapping use default
                    // behaviour, so these views are mapped just once.
                    setEnterSharedElementCallback(new SharedElementCallback() {
                    });
                    // The system's proposed names are replaced by each view's transition name from
                    // ViewUtils.
                    names.clear();
                    sharedElements.clear();
                    for (T view : views) {
                        names.add(ViewUtils.getTransitionName(view));
                        sharedElements.put(ViewUtils.getTransitionName(view), view);
                    }
                }
            });
        }
    }

    private void initHomeKeyWatcher() {
        // Both callbacks unregister the watcher before reporting their event.
        homeKeyWatcher = new HomeKeyWatcher(new HomeKeyWatcher.ForegroundListener() {
            @Override
            public void onForeground() {
                releaseHomeKeyWatcher();
                reportHomeClick();
            }

            @Override
            public void onBackground() {
                releaseHomeKeyWatcher();
                reportCubeClick();
            }
        });
        homeKeyWatcher.register(this);
    }

    private void releaseHomeKeyWatcher() {
        if (homeKeyWatcher != null) {
            homeKeyWatcher.unregister(this);
        }
    }

    public static void setSourcePosition(String source) {
        sourcePosition = source;
    }

    public static void reportHomeClick() {
        if (!TextUtils.isEmpty(sourcePosition)) {
            com.ihs.app.a.a_2.a("dailytarot_home", "position", sourcePosition);
        }
    }

    public static void reportCubeClick() {
        if (!TextUtils.isEmpty(sourcePosition)) {
            com.ihs.app.a.a_2.a("dailytarot_cube", "position", sourcePosition);
        }
    }

}
