/*
 * Runs a full-screen, swipeable feed of meme images that are fetched page by page, with a banner
 * ad slot, like and share controls and a way to hide an item. loadMemes fills memeList from
 * MemeListRequest and appends the loadMoreItem placeholder while more pages exist. The inner pager
 * adapter turns each list entry into a page, so memeList, currentIndex and maxViewedIndex are
 * shared by the activity and the adapter. Selecting a page updates currentIndex, redraws the
 * title, avatar and like count, and asks for the next page when the viewer nears the end. Taps
 * pass through a gesture detector that tells single taps from double taps and, through
 * setViewState, shows or hides the top and bottom bars. initHelpers must run before initViews, and
 * the bar heights are read after both and before any page is built.
 */
package com.nortara.tarotcard.discovery.meme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.airbnb.lottie.LottieAnimationView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.discovery.BitmapCache;
import com.nortara.tarotcard.discovery.meme.model.MemeItem;
import com.nortara.tarotcard.discovery.meme.model.MemeListData;
import com.nortara.tarotcard.discovery.meme.view.ShapedImageView;
import com.nortara.tarotcard.discovery.view.CustomImageView;
import com.nortara.tarotcard.discovery.view.ImageLoadingLayout;
import com.nortara.tarotcard.discovery.view.ZoomImageView;
import com.nortara.tarotcard.feedback.ShareHelper;
import com.nortara.tarotcard.meme.DisgustRequest;
import com.nortara.tarotcard.meme.LikeRequest;
import com.nortara.tarotcard.meme.MemeListRequest;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.BitmapDecoder;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.view.CustomRootView;
import com.nortara.tarotcard.view.LoadingLayout;
import com.nortara.tarotcard.view.SafeViewPager;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.expressad.AcbExpressAdView;

import org.json.JSONObject;

public class MemeActivity extends StatusBarActivity implements View.OnClickListener {

    private CustomRootView rootView;

    private RelativeLayout topBar;
    private AppCompatImageView closeButton;
    private AppCompatImageView infoButton;
    private ShapedImageView avatarView;
    private TextView titleView;
    private FrameLayout adContainer;
    private AcbExpressAdView adView;
    private Handler mainHandler;

    private LinearLayout sharePanel;
    private TextView shareButton;
    private TextView deleteButton;

    private LinearLayout bottomBar;
    private ImageSwitcher imageSwitcher;
    private TextView likeHeartText;
    private RelativeLayout likeLayout;
    private TextView likeCountView;
    private FrameLayout shareFacebookButton;
    private FrameLayout shareOtherButton;

    private SafeViewPager viewPager;
    private MemeItemPagerAdapter pagerAdapter;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    private LoadingLayout loadingLayout;
    private LottieAnimationView guideAnimation;

    /**
     * Counts how many times the guide animation has played. At 3 or more it stops replaying, and
     * any touch sets it to 3 directly.
     */
    private int guideTapCount = 0;

    /**
     * The one dialog currently shown through showDialog, or null when none is open.
     */
    private Dialog dialog;
    /**
     * The last share panel fade. While it is running, toggleSharePanel ignores calls.
     */
    private Animator panelAnimator;

    private Handler delayHandler;
    private Runnable hideStateRunnable;
    private GestureDetectorCompat gestureDetector;

    /**
     * Shared with the pager adapter. Each entry is one page, and loadMoreItem is the last entry
     * while more pages exist.
     */
    private List<MemeItem> memeList;
    private MemeItem loadMoreItem;
    /**
     * The placeholder page's loading layout while that page is attached to the window; otherwise
     * null.
     */
    private LoadingLayout bottomLoadingLayout;
    /**
     * When empty or null, the next loadMemes is a full refresh; otherwise it asks for the page
     * after this token.
     */
    private String nextPageToken;
    /**
     * Index in memeList of the page on screen.
     */
    private int currentIndex = 0;

    /**
     * Furthest page index reached. It is used to count page views and to decide when to prefetch.
     */
    private int maxViewedIndex = 0;
    /**
     * True from the start of loadMemes until its callback ends. loadMoreIfNeeded checks it.
     */
    private boolean isLoading = false;
    /**
     * Set when a load-more fails, so a placeholder page attached later shows its error.
     */
    private boolean loadFailed = false;
    /**
     * Cleared once a response has no next token; after that, loadMoreIfNeeded refuses to load.
     */
    private boolean hasMore = true;
    private boolean destroyed = false;

    Animation fadeOutAnimation;
    Animation fadeInAnimation;
    /**
     * An empty anonymous Animation that updateLikeState uses to swap the like icon with no visible
     * transition.
     */
    Animation emptyAnimation;

    /**
     * Layout heights of the bars and the ad slot, read in onCreate, that bound each image's
     * display area.
     */
    private int topBarHeight;
    private int bottomBarHeight;
    private int adContainerHeight;

    /**
     * Set to 1 by a single tap and to 2 by a double tap.
     */
    private int tapState;
    /**
     * Current overlay state for setViewState. It starts at 0, which matches none of the states 1
     * to 3 passed in, so the first setViewState call always acts.
     */
    private int viewState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b0);
        overridePendingTransition(R.anim.r, R.anim.o);
        initHelpers();
        initViews();
        // Heights come from layout params, not measured sizes, because nothing has been laid out
        // yet. instantiateItem uses them to compute each image's display area.
        topBarHeight = topBar.getLayoutParams().height;
        bottomBarHeight = bottomBar.getLayoutParams().height;
        adContainerHeight = adContainer.getLayoutParams().height;

        // This builds the banner ad, and it needs adContainer from initViews.
        loadSnakeAd();

        loadMemes();
    }

    /**
     * Creates a fresh express ad view and puts it in adContainer, replacing whatever was there.
     * The two ContainerView parameter sets name the same child view ids with different layouts:
     * the first is the default custom layout, and the second is registered for the
     * "facebooknative" and "facebooknativebanner" sources. The listener only reports events; the
     * first callback logs a display and the second a click.
     */
    private void loadSnakeAd() {
        // Banner ad
        com.ihs.app.a.a_2.a("snake_should_display", "position", "meme_banner");
        // An ad view left from an earlier call gets its a() call before the reference is replaced.
        if (adView != null) {
            adView.a();
        }
        net.vallara.ads.base.ContainerView.a_2 paramsBig = new net.vallara.ads.base.ContainerView.a_2(R.layout.dd);
        paramsBig.d(R.id.j6).b(R.id.o).a(R.id.ve).f(R.id.ua).c(R.id.dj);
        net.vallara.ads.base.ContainerView.a_2 paramsSmall = new net.vallara.ads.base.ContainerView.a_2(R.layout.de);
        paramsSmall.d(R.id.j6).b(R.id.o).a(R.id.ve).f(R.id.ua).c(R.id.dj);

        adView = new AcbExpressAdView(this, "Snake", "Snake");
        adView.setAutoSwitchAd(3);
        adView.setCustomLayout(paramsBig);
        adView.a("facebooknative", paramsSmall);
        adView.a("facebooknativebanner", paramsSmall);

        adView.setExpressAdViewListener(new AcbExpressAdView.ExpressAdViewListener() {
            @Override
            public void a(AcbExpressAdView expressAdView) {
                AppUtils.logAdDisplay();
                com.ihs.app.a.a_2.a("snake_display", "position", "meme_banner");
            }

            @Override
            public void b(AcbExpressAdView expressAdView) {
                com.ihs.app.a.a_2.a("snake_click", "position", "meme_banner");
            }
        });
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    // lifecycle

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loadMemes callback checks this flag first, so a response arriving after exit returns
        // without touching views.
        destroyed = true;
        // Clears a pending hideStateRunnable so it cannot toggle views after the activity is gone.
        delayHandler.removeCallbacksAndMessages(null);
        dismissDialog();
        adContainer.removeAllViews();
        if (adView != null) {
            adView.a();
            adView = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Swaps in a custom exit transition. It has to follow super.finish() to apply to this
        // exit.
        overridePendingTransition(R.anim.o, R.anim.s);
    }

    // private helpers

    private void initHelpers() {
        // Creates the list, the placeholder item and the image options before initViews runs,
        // because the pager adapter set there reads memeList.
        mainHandler = new Handler(getMainLooper());
        memeList = new ArrayList<>();
        // The placeholder is built from an empty JSON object and is recognised by identity (==) in
        // showCurrentItem, the tap handler and instantiateItem.
        loadMoreItem = new MemeItem(new JSONObject());
        // Avatar images show the same vector drawable while loading and on failure, and are cached
        // in memory and on disk. They decode as RGB_565, which drops alpha and uses half the
        // memory per pixel of ARGB_8888.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.by, null)).showImageOnFail(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.by, null)).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Posts on the main looper so hideStateRunnable can change views; onDestroy clears every
        // callback on it.
        delayHandler = new Handler(Looper.getMainLooper());
        // toggles the overlay once the tap turned out not to be a double tap
        hideStateRunnable = new Runnable() {
            @Override
            public void run() {
                // tapState is still 1 only if no double tap arrived within the timeout. Only
                // states 2 and 3 flip into each other, so a tap never moves the screen out of
                // state 1 (loading, empty list or placeholder).
                if (tapState == 1) {
                    if (viewState == 3) {
                        setViewState(2);
                    } else if (viewState == 2) {
                        setViewState(3);
                    }
                }
            }
        };

        // handle touch event here since we need to change the viewState
        gestureDetector = new GestureDetectorCompat(this,
                                new GestureDetector.SimpleOnGestureListener() {
                                    @Override
                                    public boolean onSingleTapUp(MotionEvent ev) {
                                        // Marks a single tap. A following onDoubleTap overwrites
                                        // it with 2 and removes the posted runnable, so a double
                                        // tap never toggles the overlay.
                                        tapState = 1;
                                        // no overlay toggle while nothing is shown or the image failed to load
                                        if (memeList == null || memeList.size() <= 0 || currentItem() == loadMoreItem || currentItem()
                                                                                                                                .getImageState() == 4) // DOWNLOAD
                                        // FAILED
                                        {
                                            return super.onSingleTapUp(ev);
                                        }
                                        // prevent full screen mode if you tap on other views
                                        if (topBar.getVisibility() != View.VISIBLE ||
                                                !ViewUtils.isPointInView(topBar, ev.getRawX(), ev.getRawY()) && !ViewUtils.isPointInView(bottomBar, ev
                                                .getRawX(), ev.getRawY()) && !ViewUtils
                                                                                      .isPointInView(adContainer, ev.getRawX(), ev.getRawY())) {
                                            if (sharePanel.getVisibility() != View.VISIBLE) {
                                                // Delayed by the double-tap timeout so a second tap
                                                // can cancel it. Example: with the bars hidden, any
                                                // tap toggles after the timeout; with them showing,
                                                // a tap on the image away from both bars and the ad
                                                // toggles, while a tap on the bottom bar does
                                                // nothing.
                                                delayHandler.postDelayed(hideStateRunnable, ViewConfiguration.getDoubleTapTimeout());

                                            }
                                        }
                                        return super.onSingleTapUp(ev);
                                    }

                                    @Override
                                    public boolean onDoubleTap(MotionEvent ev) {
                                        tapState = 2;
                                        delayHandler.removeCallbacks(hideStateRunnable);
                                        return super.onDoubleTap(ev);
                                    }

                                    @Override
                                    public boolean onDown(MotionEvent ev) {
                                        // Any touch while the guide shows ends it at once. Setting
                                        // guideTapCount to 3 keeps the end listener from replaying
                                        // it.
                                        if (guideAnimation.getVisibility() == View.VISIBLE) {
                                            guideTapCount = 3;
                                            guideAnimation.cancelAnimation();
                                            guideAnimation.setVisibility(View.GONE);
                                        }
                                        return super.onDown(ev);
                                    }
                                }
        );
    }

    private void initViews() {
        rootView = (CustomRootView) ViewUtils.findViewOfActivity(this, R.id.mg);
        rootView.setBackgroundColor(0xff000000);

        topBar = (RelativeLayout) ViewUtils.findViewOfActivity(this, R.id.vt);
        // The top and bottom bars use this activity as click listener, though onClick has no case
        // for their ids. Registering the listener makes them clickable, so they take taps on them.
        topBar.setOnClickListener(this);

        closeButton = (AppCompatImageView) ViewUtils.findViewOfActivity(this, R.id.vv);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        infoButton = (AppCompatImageView) ViewUtils.findViewOfActivity(this, R.id.w0);
        infoButton.setOnClickListener(this);

        avatarView = (ShapedImageView) ViewUtils.findViewOfActivity(this, R.id.vu);

        titleView = (TextView) ViewUtils.findViewOfActivity(this, R.id.w1);

        sharePanel = (LinearLayout) ViewUtils.findViewOfActivity(this, R.id.nj);

        shareButton = (TextView) ViewUtils.findViewOfActivity(this, R.id.nl);
        shareButton.setOnClickListener(this);

        deleteButton = (TextView) ViewUtils.findViewOfActivity(this, R.id.nk);
        deleteButton.setOnClickListener(this);

        bottomBar = (LinearLayout) ViewUtils.findViewOfActivity(this, R.id.o5);
        bottomBar.setOnClickListener(this);

        likeLayout = (RelativeLayout) ViewUtils.findViewOfActivity(this, R.id.nh);
        likeLayout.setOnClickListener(this);

        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        emptyAnimation = new Animation() {};
        imageSwitcher = (ImageSwitcher) ViewUtils.findViewOfActivity(this, R.id.ng);
        // Each of the two child views the switcher holds is a centre-cropped image filling the
        // switcher.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new AppCompatImageView(getBaseContext());
                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                myView.setLayoutParams(new FrameLayout.LayoutParams(
                                                                           FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });
        imageSwitcher.setInAnimation(fadeInAnimation);
        imageSwitcher.setOutAnimation(fadeOutAnimation);

        likeHeartText = (TextView) ViewUtils.findViewOfActivity(this, R.id.nd);

        likeCountView = (TextView) ViewUtils.findViewOfActivity(this, R.id.nf);

        shareFacebookButton = (FrameLayout) ViewUtils.findViewOfActivity(this, R.id.nm);
        shareFacebookButton.setOnClickListener(this);

        shareOtherButton = (FrameLayout) ViewUtils.findViewOfActivity(this, R.id.nn);
        shareOtherButton.setOnClickListener(this);

        viewPager = (SafeViewPager) ViewUtils.findViewOfActivity(this, R.id.no);
        pagerAdapter = new MemeItemPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // The adapter is also the page-change listener, so its onPageSelected updates currentIndex
        // and drives paging.
        viewPager.addOnPageChangeListener(pagerAdapter);
        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.fl));

        adContainer = (FrameLayout) ViewUtils.findViewOfActivity(this, R.id.aj);

        loadingLayout = (LoadingLayout) ViewUtils.findViewOfActivity(this, R.id.i3);
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // Retries from the full-screen error. That error only appears after a failed
                // refresh, when nextPageToken is still empty, so this is another refresh.
                loadMemes();
            }
        });

        guideAnimation = (LottieAnimationView) ViewUtils.findViewOfActivity(this, R.id.nc);
        guideAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Plays the guide three times in all, 100 ms apart. guideTapCount becomes 1, then
                // 2, and each time the guide replays; at the third end it reaches 3 and the view
                // is hidden.
                guideTapCount++;
                if (guideTapCount < 3) {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideAnimation.playAnimation();
                        }
                    }, 100);
                } else {
                    guideAnimation.setVisibility(View.GONE);
                }
            }
        });
    }

    // load memes
    private void loadMemes() {
        isLoading = true;
        // Fetches one page of ten memes after nextPageToken. An empty token means a first load or
        // refresh, shown with the full-screen loader. Otherwise it is a load-more, shown by the
        // placeholder page's spinner if that page is attached.
        final boolean isRefresh = TextUtils.isEmpty(nextPageToken);
        if (isRefresh) {
            setViewState(1);
            showLoading();
        } else {
            // Clears the earlier failure so a placeholder page attached from now on starts with a
            // spinner instead of the error.
            loadFailed = false;
            if (bottomLoadingLayout != null) {
                bottomLoadingLayout.startLoading();
            }

        }
        new MemeListRequest(nextPageToken, 10, new MemeListRequest.ListCallback() {
            @Override
            public void onResult(boolean isSuccess, MemeListData data) {
                if (destroyed) {
                    return;
                }
                if (isSuccess) {
                    if (isRefresh) {
                        hideLoading();
                        // A refresh replaces the whole list and restarts viewing from the first
                        // item.
                        memeList.clear();
                        currentIndex = 0;
                        maxViewedIndex = 0;
                        com.ihs.app.a.a_2.a("pv_meme");
                        com.melrovik.fcmbehavior.BehaviorLog.a("pv_meme");

                        // The first_open preference is written false once read, so the guide
                        // animation plays only on the first successful refresh.
                        if (com.ihs.commons.f.i.a().a("first_open", true)) {
                            com.ihs.commons.f.i.a().c("first_open", false);
                            guideAnimation.setVisibility(View.VISIBLE);
                            guideAnimation.playAnimation();
                        }

                        com.ihs.commons.f.i.a().c("meme_update_time", data.getUpdateTime());
                        AppUtils.setMemeNeedRefresh(false);
                        com.ihs.commons.e.a_2.a("refresh_discovery_red_point");
                    } else {
                        // The placeholder is removed before new items are appended and re-added
                        // after them, so it stays the last entry.
                        memeList.remove(loadMoreItem);
                        if (bottomLoadingLayout != null) {
                            bottomLoadingLayout.stopLoading();
                        }
                    }

                    nextPageToken = data.getNextPageToken();
                    memeList.addAll(data.getMemes());

                    // An empty next token ends paging: hasMore is cleared and no placeholder is
                    // added.
                    if ((TextUtils.isEmpty(nextPageToken))) {
                        hasMore = false;
                    } else {
                        memeList.add(loadMoreItem);
                    }

                    // Prefetches again if the furthest viewed index is already within six entries
                    // of the end. Example: 10 memes plus the placeholder give size 11, so the
                    // threshold is 11 - 5 - 1 = 5; a viewer who has already reached index 5 or
                    // beyond triggers the next page at once.
                    if (maxViewedIndex >= (memeList.size() - 5 - 1) && hasMore) {
                        loadMemes();
                    }
                    // Keeps currentIndex inside the list, for example after a refresh returns
                    // fewer items. An empty list yields 0, and showCurrentItem is then skipped
                    // below.
                    if (currentIndex >= memeList.size()) {
                        currentIndex = Math.max(0, memeList.size() - 1);
                    }
                    pagerAdapter.notifyDataSetChanged();
                    if (!memeList.isEmpty()) {
                        showCurrentItem();
                    }
                } else {
                    // A failed refresh shows the retryable full-screen error. A failed load-more
                    // keeps the list and sets loadFailed, so a placeholder attached later also
                    // shows the error.
                    if (isRefresh) {
                        showLoadError();
                    } else {
                        loadFailed = true;
                        if (bottomLoadingLayout != null) {
                            bottomLoadingLayout.showError();
                        }
                    }
                }

                isLoading = false;
            }
        }).execute();
    }

    /**
     * Call sites use 1 for loading, empty lists and the placeholder page: only the top bar
     * (without info, avatar and title) and the ad slot show. States 2 and 3 are the pair that taps
     * flip between. Leaving state 1 shows everything; any other change calls toggleOverlay, which
     * flips based on top bar visibility. Example: from 3 with the bars showing, setViewState(2)
     * hides them.
     */
    private void setViewState(int state) {
        // Repeating the current state does nothing, so showCurrentItem can pass 3 on every page
        // change without flipping the overlay again.
        if (viewState == state) {
            return;
        }
        if (state == 1) {
            // set to init state
            topBar.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        } else if (viewState == 1) {
            // go out init state
            topBar.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
        } else {
            // toggle overlay
            toggleOverlay();
        }
        viewState = state;
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
        viewPager.setVisibility(View.GONE);
    }

    private void showLoadError() {
        loadingLayout.showError();
    }

    private void hideLoading() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    // UI related help functions
    private void toggleOverlay() {
        // The direction comes from topBar visibility, not viewState. Hiding leaves the ad slot and
        // the top bar's children as they were, and resets bar alpha to 1 so the bars reappear
        // fully opaque.
        if (topBar.getVisibility() == View.GONE) {
            topBar.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            topBar.setAlpha(1.0f);
            bottomBar.setAlpha(1.0f);
        }
    }
    // events

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside an open share panel only closes the panel. Returning false before the
        // detector and super see it keeps that touch from tapping the image or buttons underneath.
        // All other events go to the detector first, then to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (sharePanel.getVisibility() == View.VISIBLE) {
                if (!ViewUtils.isPointInView(sharePanel, ev.getRawX(), ev.getRawY())) {
                    toggleSharePanel(false);
                    return false;
                }
            }
        }
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    // ui of current image
    private MemeItem currentItem() {
        // Reads memeList at currentIndex, so callers need a non-empty list and an index kept in
        // range. loadMemes and the delete dialog both maintain this.
        return memeList.get(currentIndex);
    }

    private void showCurrentItem() {

        MemeItem memeItem = currentItem();

        // On the placeholder page the screen goes to state 1, which hides the info button, avatar
        // and title that belong to a real meme.
        if (memeItem == loadMoreItem) {
            setViewState(1);
            return;
        }

        // Each real item enters state 3. The avatar URL is resized with 100 before loading.
        setViewState(3);
        titleView.setText(memeItem.getTitle());
        ImageLoader.getInstance().displayImage(DimenUtils.resizeImageUrl(memeItem.getAvatarUrl(), 100), avatarView, displayOptions);

        showLikeCount(memeItem);
        updateLikeState(memeItem, false);
    }

    private void updateLikeState(MemeItem memeItem, boolean enableAnimation) {

        // Without animation the like icon switches instantly, as when moving between pages; with
        // it, the icon fades and the floating heart plays. Once an item is liked, likeLayout stops
        // taking clicks, so its count cannot be raised again.
        if (!enableAnimation) {
            imageSwitcher.setInAnimation(emptyAnimation);
            imageSwitcher.setOutAnimation(emptyAnimation);
        } else {
            imageSwitcher.setInAnimation(fadeInAnimation);
            imageSwitcher.setOutAnimation(fadeOutAnimation);
            playLikeAnimation();
        }

        if (memeItem.isLiked()) {
            imageSwitcher.setImageResource(R.drawable.ec);
            likeLayout.setClickable(false);
        } else {
            imageSwitcher.setImageResource(R.drawable.ed);
            likeLayout.setClickable(true);
        }
    }

    private void showLikeCount(MemeItem memeItem) {
        // Shortens by integer division, which truncates. Examples: 999 shows "999", 1500 shows
        // "1K", 2,750,000 shows "2M", and a billion or more is capped at "999M".
        final long likeCount = memeItem.getLikeCount();
        String likeString;
        if (likeCount < 1 * 1000) {
            likeString = String.valueOf(likeCount);
        } else if (likeCount < 1 * 1000 * 1000) {
            likeString = String.valueOf(likeCount / 1000) + "K";
        } else if (likeCount < 1 * 1000 * 1000 * 1000) {
            likeString = String.valueOf(likeCount / (1000 * 1000)) + "M";
        } else {
            likeString = "999M";
        }

        likeCountView.setText(likeString);
    }

    private void toggleSharePanel(final boolean show) {
        // Ignores calls while a fade runs, so a show and a hide cannot overlap. The panel is made
        // visible before either fade so a fade-in can be seen; a fade-out sets it gone only in the
        // end listener.
        if ((panelAnimator != null) && panelAnimator.isRunning()) {
            return;
        }
        sharePanel.setVisibility(View.VISIBLE);
        if (show) {
            panelAnimator = ObjectAnimator.ofFloat(sharePanel, "Alpha", 0f, 1f);
        } else {
            panelAnimator = ObjectAnimator.ofFloat(sharePanel, "Alpha", 1f, 0f);
        }
        panelAnimator.setDuration(300);
        panelAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    sharePanel.setVisibility(View.GONE);
                }
            }
        });
        panelAnimator.start();
    }

    /**
     * Builds one page per memeList entry and also listens for page changes. Each real page is
     * tagged with its MemeItem so getItemPosition and onPageSelected can match it back to the
     * list.
     */
    private class MemeItemPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private Context context;
        private int screenWidth;
        private int contentHeight;
        private float imageRatio;

        public MemeItemPagerAdapter(Context context) {
            super();
            this.context = context;
            screenWidth = AppUtils.getScreenWidth(context);
            // Content height excludes the status bar, and imageRatio is width over that height.
            // Example: 1080 / (1920 - 60) gives about 0.58.
            contentHeight = AppUtils.getScreenHeight(context) - DimenUtils.getStatusBarHeight(context);
            imageRatio = (float) screenWidth / (float) contentHeight;
        }

        @Override
        public int getCount() {
            return memeList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final MemeItem memeItem = memeList.get(position);
            RelativeLayout memeItemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ds, container, false);
            // The placeholder page hides the image area and shows a loading layout. While
            // attached, that layout is bottomLoadingLayout, so loadMemes can start it, stop it or
            // show its error.
            if (memeItem == loadMoreItem) {
                ViewUtils.findViewOfView(memeItemView, R.id.jl).setVisibility(View.GONE);
                final LoadingLayout loadingLayout = (LoadingLayout) ViewUtils.findViewOfView(memeItemView, R.id.ni);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
                    @Override
                    public void onErrorClick() {
                        // The error click restarts the spinner and asks for the next page, subject
                        // to the checks in loadMoreIfNeeded.
                        loadingLayout.startLoading();
                        loadMoreIfNeeded();
                    }
                });
                loadingLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        loadingLayout.startLoading();
                        // If a load-more already failed before this page attached, its error shows
                        // right away.
                        if (loadFailed) {
                            loadingLayout.showError();
                        }
                        bottomLoadingLayout = loadingLayout;
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        loadingLayout.stopLoading();
                        bottomLoadingLayout = null;
                    }
                });
                container.addView(memeItemView);
                return memeItemView;
            }
            // The tag is the only link from a page back to its item; the placeholder page gets
            // none.
            memeItemView.setTag(memeItem);
            final ImageLoadingLayout imageLayout = (ImageLoadingLayout) ViewUtils.findViewOfView(memeItemView, R.id.jl);
            imageLayout.setProgress(0);
            final ZoomImageView zoomImageView = (ZoomImageView) ViewUtils.findViewOfView(memeItemView, R.id.js);
            zoomImageView.setDefaultScaleType(ImageView.ScaleType.FIT_CENTER);
            zoomImageView.setRatio(imageRatio);
            zoomImageView.setMaxHeight(AppUtils.getScreenHeight(context));
            zoomImageView.setClickable(false);
            // The display area is the band below the top bar and above the bottom bar plus the ad
            // slot, measured within the content height.
            zoomImageView.setDisplayArea(new RectF(0, topBarHeight, screenWidth, contentHeight - bottomBarHeight - adContainerHeight));
            zoomImageView.setUseCacheBlurBitmap(true);
            // The decoded preview is stored in BitmapCache under the item id before loading, and
            // the same id is passed to loadImageWithCache.
            BitmapCache.put(memeItem.getId(), BitmapDecoder.decode(memeItem.getPreviewData()));
            loadImage(position, zoomImageView, imageLayout);
            imageLayout.setOnClickErrorListener(new ImageLoadingLayout.ErrorClickListener() {
                @Override
                public void onErrorClick() {
                    imageLayout.setProgress(0);
                    // Looks the item up again by identity, because deletions may have moved it
                    // from the position it was built at.
                    loadImage(memeList.indexOf(memeItem), zoomImageView, imageLayout);
                }

            });

            container.addView(memeItemView);
            return memeItemView;
        }

        /**
         * Image state becomes 2 when loading starts, 3 on success and 4 on failure; the single-tap
         * handler checks for 4 to skip the overlay toggle. Progress arrives as a percent and is
         * passed on as a 0 to 1 fraction, so 40 becomes 0.4.
         */
        private void loadImage(int position, final ZoomImageView zoomImage, final ImageLoadingLayout imageLayout) {
            final MemeItem memeItem = memeList.get(position);
            memeItem.setImageState(2);
            zoomImage.loadImageWithCache(memeItem.getImageUrl(), memeItem.getId(), new CustomImageView.ImageLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // On success the progress layout is hidden and the zoom view becomes visible
                    // and clickable.
                    imageLayout.setVisibility(View.GONE);
                    zoomImage.setVisibility(View.VISIBLE);
                    zoomImage.setClickable(true);
                    memeItem.setImageState(3);
                }

                @Override
                public void onLoadFailed() {
                    imageLayout.showImage();
                    memeItem.setImageState(4);
                }

                @Override
                public void onBlurred() {
                    zoomImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(int percentage) {
                    imageLayout.setProgress(percentage * 1.0f / 100);
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // A page tagged with an item still in the list reports that item's index, so
            // notifyDataSetChanged keeps the page and moves it. Pages whose tag is not in the
            // list, such as the untagged placeholder or a removed item, return POSITION_NONE and
            // are rebuilt or dropped.
            View view = (View) object;
            if (view == null) {
                return POSITION_NONE;
            } else {
                MemeItem memeItem = (MemeItem) view.getTag();
                if (memeList.contains(memeItem)) {
                    return memeList.indexOf(memeItem);
                } else {
                    return POSITION_NONE;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // This runs before currentIndex changes, so currentItem() is still the page being
            // left, and its zoom view is reset to the default style.
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View childView = viewPager.getChildAt(i);
                if (childView.getTag() != null && childView.getTag().equals(currentItem())) {
                    ((ZoomImageView) ViewUtils.findViewOfView(childView, R.id.js)).applyDefaultStyle();
                }
            }

            currentIndex = position;
            showCurrentItem();

            // track page views
            if (maxViewedIndex < position) {
                maxViewedIndex = position;
                com.ihs.app.a.a_2.a("pv_meme");
                com.melrovik.fcmbehavior.BehaviorLog.a("pv_meme");

                if (maxViewedIndex == 2) {
                    EventTracker.getInstance().showAd(true, "meme_pv_3");
                } else if (maxViewedIndex > 2) {
                    EventTracker.getInstance().showAd(false, "meme_more");
                }
            }
            // Uses equality, not >=, so this fires only on the page six before the end, for
            // example page 5 of 11 entries. loadMemes' own check covers a viewer who is already
            // further along.
            if (maxViewedIndex == getCount() - 5 - 1) {
                loadMoreIfNeeded();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The info button opens the share panel, and the panel's share and delete entries close it
        // first. The panel's share button uses the Facebook target only when the package checked
        // here is installed, otherwise the general target. The two dedicated share buttons each
        // use one fixed target.
        switch (v.getId()) {
            case R.id.w0:
                toggleSharePanel(true);
                break;
            case R.id.nh:
                likeCurrent();
                break;
            case R.id.nm:
                ShareHelper.share(this, currentItem().getShareUrl(), ShareHelper.SharePlatform.Facebook, "picture", currentItem().getId(), null, null);
                break;
            case R.id.nn:
                ShareHelper.share(this, currentItem().getShareUrl(), ShareHelper.SharePlatform.Others, "picture", currentItem().getId(), null, null);
                break;
            case R.id.nk:
                toggleSharePanel(false);
                showDeleteDialog();
                break;
            case R.id.nl:
                toggleSharePanel(false);
                if (AppUtils.isPackageInstalled(this, "com.facebook.katana")) {
                    ShareHelper.share(this, currentItem().getShareUrl(), ShareHelper.SharePlatform.Facebook, "picture", currentItem().getId(), null, null);
                } else {
                    ShareHelper.share(this, currentItem().getShareUrl(), ShareHelper.SharePlatform.Others, "picture", currentItem().getId(), null, null);
                }
                break;
            default:
                break;
        }
    }

    private void likeCurrent() {
        final MemeItem memeItem = currentItem();
        // Updates the item locally before sending LikeRequest, whose result is not observed here,
        // then redraws the count and animates the icon.
        memeItem.setLikeCount(memeItem.getLikeCount() + 1);
        memeItem.setLiked(true);
        new LikeRequest(memeItem.getId()).execute();
        showLikeCount(memeItem);
        updateLikeState(memeItem, true);
    }

    private void showDeleteDialog() {
        // Asks the user to confirm hiding the current meme. The message is tinted semi-transparent
        // black. Button and text sizes are set in the show listener, because the dialog's buttons
        // and message view exist only once it is shown.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.h7));
        String title_string = getString(R.string.i_);
        SpannableString ss = new SpannableString(title_string);
        ss.setSpan(new ForegroundColorSpan(0x8A000000), 0, title_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(ss);
        builder.setPositiveButton(getString(R.string.i9), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                ToastUtils.showToast(getString(R.string.i8));
                MemeItem item = currentItem();
                // The request is only sent; the item is removed from the local list below without
                // waiting for its result.
                new DisgustRequest(item.getId()).execute();
                // if it is the last one, then need to decrease the index
                if (memeList.indexOf(item) == memeList.size() - 1 && currentIndex > 0) {
                    currentIndex--;
                }
                memeList.remove(item);
                pagerAdapter.notifyDataSetChanged();
                if (memeList.isEmpty()) {
                    // An empty list falls back to state 1, since currentItem would have nothing to
                    // read.
                    setViewState(1);
                } else {
                    showCurrentItem();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.i7), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                android.support.v7.app.AlertDialog dialog2 = ((android.support.v7.app.AlertDialog) dialog);
                Button button = dialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                button.setTextColor(ContextCompat.getColor(com.ihs.app.framework.b_2.b(), R.color.de));
                button = dialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                button.setTextColor(ContextCompat.getColor(com.ihs.app.framework.b_2.b(), R.color.df));
                TextView messageView = (TextView) dialog2.findViewById(android.R.id.message);
                if (messageView != null) {
                    messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                }
                TextView titleView = (TextView) dialog2.findViewById(R.id.as);
                if (titleView != null) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
            }
        });
        showDialog(alertDialog);
    }

    private boolean showDialog(Dialog dialog) {
        // Keeps at most one dialog open: any earlier one is dismissed first, and the stored
        // reference lets onDestroy dismiss the current one.
        dismissDialog();
        this.dialog = dialog;
        this.dialog.show();
        return true;
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void loadMoreIfNeeded() {
        // indexOf returns -1 when the placeholder is absent, so the first check needs the
        // placeholder at index 1 or higher, meaning at least one item comes before it. isLoading
        // blocks a second request while one is pending, and hasMore blocks requests after the last
        // page.
        if (memeList.indexOf(loadMoreItem) - 1 >= 0 && !isLoading && hasMore) {
            loadMemes();
        }
    }

    private void playLikeAnimation() {
        // Floats the heart text up by its own measured height while fading it in and back out over
        // 700 ms with deceleration. The text is visible only while the set runs, whether the set
        // ends or is cancelled.
        AnimatorSet mAnimationSet = new AnimatorSet();
        DecelerateInterpolator mInterpolator = new DecelerateInterpolator();
        Animator yAnim = ObjectAnimator.ofFloat(likeHeartText, "translationY", 0, likeHeartText.getMeasuredHeight() * (-1));
        yAnim.setDuration(700);
        yAnim.setInterpolator(mInterpolator);
        Animator alphaAnim = ObjectAnimator.ofFloat(likeHeartText, "alpha", 0.0f, 1.0f, 0.0f);
        alphaAnim.setDuration(700);
        alphaAnim.setInterpolator(mInterpolator);
        mAnimationSet.playTogether(yAnim, alphaAnim);
        mAnimationSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                likeHeartText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                likeHeartText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                likeHeartText.setVisibility(View.INVISIBLE);
            }
        });
        mAnimationSet.start();
    }
}
