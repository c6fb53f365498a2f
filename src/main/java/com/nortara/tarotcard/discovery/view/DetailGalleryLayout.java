/*
 * Shows an article's images as a full-screen swipeable gallery, with a caption and page counter, a
 * back button and share controls. Setting an article id starts a network load, and a successful
 * result refills the shared items list that the inner pager adapter reads. A gesture detector sees
 * every touch, and a single tap that is not followed by a double tap fades the info layout and
 * bottom bar in or out. Horizontal drags that begin on the info layout are intercepted and
 * forwarded to the pager. The adapter's page callbacks keep the title, the bar visibility and the
 * host activity's touch interception in step with the current page.
 */
package com.nortara.tarotcard.discovery.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.api.ArticleContentConnection;
import com.nortara.tarotcard.discovery.DetailGalleryActivity;
import com.nortara.tarotcard.discovery.feed.ArticleDetail;
import com.nortara.tarotcard.discovery.feed.ArticleParagraph;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.nortara.tarotcard.view.SafeViewPager;
import com.nortara.tarotcard.view.ShareBannerView;
import com.nortara.tarotcard.view.ShareIconView;

import java.util.ArrayList;
import java.util.List;

public class DetailGalleryLayout extends FrameLayout {
    private static final String TAG = "DetailGalleryLayout";
    /**
     * Values stored in clickState by the gesture listener; hideBarsTask toggles only while the
     * value is TAP_SINGLE.
     */
    private final int TAP_SINGLE = 1;
    private final int TAP_DOUBLE = 2;
    private FrameLayout container;
    private AppCompatImageView backButton;
    private GestureDetectorCompat gestureDetector;
    private int clickState;
    private LoadingLayout loadingLayout;
    /**
     * Reset on each ACTION_DOWN; once true it stays true for the rest of the gesture, so later
     * events go to onTouchEvent instead of the children.
     */
    private boolean intercepting;
    /**
     * Raw screen coordinates of the gesture start, matching the raw coordinates passed to the
     * other hit tests in this class.
     */
    private float downX;
    private float downY;
    private SafeViewPager pager;
    private CustomScrollView scrollView;
    private LinearLayout infoLayout;
    private TextView titleView;
    private RelativeLayout bottomBar;
    /**
     * Single list shared with the adapter's getCount and instantiateItem and with buildTitle; it
     * is refilled in place, so the adapter always reads the same reference.
     */
    private List<ArticleParagraph> items;
    private ImagePagerAdapter adapter;
    private String articleId;
    /**
     * True while a forwarded gesture is in progress; false means the next forwarded event must be
     * rewritten as a DOWN.
     */
    private boolean touchActive = false;
    /**
     * Page selected before the latest change; onPageSelected reads the old value to reset the page
     * being left before overwriting it.
     */
    private int currentPage = 0;
    private int maxPageReached = 0;
    /**
     * Last fade started; it is ended before a new one starts, so a pending hide listener applies
     * GONE before the next show check.
     */
    private AnimatorSet animatorSet;
    /**
     * Target state of the bars, set when a fade starts, and reapplied by onPageSelected to the
     * bars it brings to the front.
     */
    private boolean barsVisible = true;
    private Handler handler;
    private Runnable hideBarsTask;
    private long pendingTapTime = -1, lastTapTime = -1;
    private ShareBannerView shareBanner;
    private ShareIconView shareIcon;
    /**
     * Set on detach and checked by the load callback, so a result that arrives late does not touch
     * views.
     */
    private boolean detached = false;
    private BackClickListener backListener;

    public DetailGalleryLayout(Context context) {
        this(context, null);
    }

    public DetailGalleryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailGalleryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.dm, this);
        findViewById(R.id.qx).setBackgroundColor(Color.BLACK);
        // Main-looper handler, so the delayed bar toggle runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        // Toggles the bars only when the tap was not followed by a second one
        hideBarsTask = new Runnable() {
            @Override
            public void run() {
                if (clickState == TAP_SINGLE) {
                    toggleBars();
                }
            }
        };

        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                clickState = TAP_SINGLE;
                // Taps are ignored while no items are loaded or when they land on the share
                // banner.
                if (items != null && items.size() > 0 && !shareBanner.hitTest(event.getRawX(), event.getRawY())) {
                    // While the bottom bar is visible, taps on the back button, the share icon or
                    // the container are left to those views. While it is hidden, any other tap
                    // counts.
                    if (bottomBar.getVisibility() != VISIBLE || (
                            !ViewUtils.isPointInView(backButton, event.getRawX(), event.getRawY()) &&
                                    !ViewUtils.isPointInView(shareIcon, event.getRawX(), event.getRawY()) &&
                                    !ViewUtils.isPointInView(container, event.getRawX(), event.getRawY()))) {
                        // Delaying by the double-tap timeout gives onDoubleTap time to cancel the
                        // toggle. For two quick taps, the first posts the task and the second
                        // removes it and sets TAP_DOUBLE.
                        handler.postDelayed(hideBarsTask, ViewConfiguration.getDoubleTapTimeout());
                    }
                }

                return super.onSingleTapUp(event);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                clickState = TAP_DOUBLE;
                handler.removeCallbacks(hideBarsTask);
                return super.onDoubleTap(e);
            }
        });
    }

    /**
     * Runs when this view is inflated from XML; the adapter must exist before initViews sets it on
     * the pager.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAdapter();
        initViews();
    }

    private void initAdapter() {
        adapter = new ImagePagerAdapter(getContext());
        items = new ArrayList<>();
    }

    private void initViews() {
        // Pads the top area by the status bar height so its content sits below the status bar.
        ViewUtils.findViewOfView(this, R.id.ey).setPadding(0, DimenUtils.getStatusBarHeight(getContext()), 0, 0);
        bottomBar = ViewUtils.findViewOfView(this, R.id.vt);
        backButton = (AppCompatImageView) findViewById(R.id.vv);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBackClick();
                }
            }
        });
        shareIcon = ViewUtils.findViewOfView(this, R.id.w3);
        // Casts the context to Activity, so this view must be created with an Activity context;
        // the adapter further casts it to DetailGalleryActivity.
        shareIcon.setActivity((Activity) getContext());
        pager = ViewUtils.findViewOfView(this, R.id.i5);
        pager.setAdapter(adapter);
        // The adapter is also the page-change listener, which keeps title, bars and zoom in step
        // with the selected page.
        pager.addOnPageChangeListener(adapter);
        pager.setPageMargin((int) getContext().getResources().getDimension(R.dimen.fl));
        scrollView = ViewUtils.findViewOfView(this, R.id.f_);
        infoLayout = ViewUtils.findViewOfView(this, R.id.cc);
        shareBanner = ViewUtils.findViewOfView(this, R.id.s_);
        titleView = ViewUtils.findViewOfView(this, R.id.hw);
        DimenUtils.adjustTextSize(getContext(), titleView);
        loadingLayout = ViewUtils.findViewOfView(this, R.id.i3);
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                // The retry reloads with the articleId already set.
                loadArticle();
            }
        });
        container = ViewUtils.findViewOfView(this, R.id.aj);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set before the views are cleared, so a pending load callback returns early.
        detached = true;
        container.removeAllViews();
        backListener = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeds every event to the detector before the children can consume it, so taps on image
        // pages still count as single or double taps.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                intercepting = false;
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Intercepts only when the gesture began inside infoLayout, moved horizontally
                // past the touch slop, and is more horizontal than vertical. With a slop under 40,
                // dx=40 and dy=10 give a ratio of 0.25 and intercept; dx=40 and dy=50 give 1.25
                // and leave vertical scrolling to the children.
                if (ViewUtils.isPointInView(infoLayout, downX, downY) && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(dy)/Math.abs(dx) < 1) {
                    intercepting = true;
                }
                break;
        }

        return intercepting;
    }

    // Forwards intercepted touches to the pager, starting with a synthetic ACTION_DOWN
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pager never received the real DOWN, so the first forwarded event object is rewritten
        // in place to start a drag there.
        if (!touchActive && event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            event.setAction(MotionEvent.ACTION_DOWN);
        }

        // Cleared on UP or CANCEL, so the next intercepted gesture is rewritten again.
        touchActive = event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL;
        return pager.dispatchTouchEvent(event);
    }

    /**
     * Fetches the article for articleId. On success it refills items, sets share info on both the
     * icon and the banner, notifies the adapter, and shows the title for page 0; on failure it
     * shows the error state.
     */
    private void loadArticle() {
        showLoading();
        new ArticleContentConnection(new ArticleContentConnection.ArticleContentCallback() {
            @Override
            public void onArticleContentResult(boolean success, ArticleDetail result) {
                if (detached) return;
                if (success) {
                    // Clearing and refilling keeps the list reference the adapter holds;
                    // notifyDataSetChanged must follow any change to it.
                    items.clear();
                    items.addAll(result.getParagraphs());
                    shareIcon.setVisibility(View.VISIBLE);
                    shareIcon.setShareInfo("read", articleId, "gallery", null);
                    shareIcon.setShareUrl(result.getShareUrl());
                    shareBanner.setShareInfo("read", articleId, "gallery", null);
                    shareBanner.setShareUrl(result.getShareUrl());
                    adapter.notifyDataSetChanged();
                    infoLayout.setVisibility(View.VISIBLE);
                    titleView.setText(buildTitle(0));
                    showContent();
                } else {
                    showError();
                }
            }
        }, articleId).execute();
    }

    private void showLoading() {
        loadingLayout.setVisibility(VISIBLE);
        loadingLayout.startLoading();
        // The pager stays hidden through loading and error, and only showContent reveals it again.
        pager.setVisibility(GONE);
    }

    private void showError() {
        loadingLayout.showError();
    }

    private void showContent() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(GONE);
        pager.setVisibility(VISIBLE);
    }

    /**
     * Ending the running animation jumps it to its final values and fires its end listener before
     * the visibility check below.
     */
    private void toggleBars() {
        if (animatorSet != null) {
            animatorSet.end();
        }

        animatorSet = new AnimatorSet();
        // The bars are shown from GONE with a 0→1 fade. Otherwise they fade 1→0, and the end
        // listener sets them GONE and restores alpha 1, so a later show does not start fully
        // transparent.
        if (infoLayout.getVisibility() == GONE) {
            barsVisible = true;
            infoLayout.setVisibility(VISIBLE);
            bottomBar.setVisibility(VISIBLE);
            ObjectAnimator infoAnim = ObjectAnimator.ofFloat(infoLayout, "Alpha", 0, 1);
            ObjectAnimator toolbarAnim = ObjectAnimator.ofFloat(bottomBar, "Alpha", 0, 1);
            animatorSet.play(infoAnim).with(toolbarAnim);
        } else {
            barsVisible = false;
            ObjectAnimator infoAnim = ObjectAnimator.ofFloat(infoLayout, "Alpha", 1, 0);
            ObjectAnimator toolbarAnim = ObjectAnimator.ofFloat(bottomBar, "Alpha", 1, 0);
            animatorSet.play(infoAnim).with(toolbarAnim);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    infoLayout.setVisibility(GONE);
                    bottomBar.setVisibility(GONE);
                    infoLayout.setAlpha(1);
                    bottomBar.setAlpha(1);
                }
            });
        }

        animatorSet.setDuration(300);

        animatorSet.start();
    }

    /**
     * Builds a title from the zero-based page index: page 2 of 12 with caption "Moon" gives "3/12
     * Moon". The 20dp size span covers the text before the slash, here "3".
     */
    private CharSequence buildTitle(int page) {
        String title = (page + 1) + "/" + items.size() + "  " + items.get(page).getCaption();
        SpannableString span = new SpannableString(title);
        span.setSpan(new AbsoluteSizeSpan(DimenUtils.dpToPx(20)), 0, title.indexOf("/"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Starts loading immediately, so the views from initViews must already exist.
     */
    public void setArticleId(String articleId) {
        this.articleId = articleId;
        loadArticle();
    }

    public void setOnToolBarBackClickListener(BackClickListener backClickListener) {
        this.backListener = backClickListener;
    }

    /**
     * Each page is an inflated layout tagged with its position, which lets onPageSelected find the
     * page being left among the pager's children.
     */
    private class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private Context context;
        private float ratio;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            // Width over the height below the status bar; for example 1080/(1920−72) ≈ 0.584.
            ratio = (float) AppUtils.getScreenWidth(context)/(AppUtils.getScreenHeight(context) - DimenUtils.getStatusBarHeight(context));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dn, container, false);
            layout.setTag(position);
            final ImageLoadingLayout imageLayout = ViewUtils.findViewOfView(layout, R.id.jl);
            imageLayout.setProgress(0);
            final ZoomImageView imageView = ViewUtils.findViewOfView(layout, R.id.js);
            imageView.setScaleMax(-1);
            imageView.setDefaultScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setRatio(ratio);
            imageView.setMaxHeight(AppUtils.getScreenHeight(context));
            // Not clickable until onLoaded succeeds.
            imageView.setClickable(false);
            String cacheKey = null;
            // Only the first page enables the cached blurred bitmap and uses the article id as
            // cache key; other pages pass a null key.
            if (position == 0) {
                imageView.setUseCacheBlurBitmap(true);
                cacheKey = articleId;
            }

            imageView.loadImageWithCache(items.get(position).getUrl(), cacheKey, new CustomImageView.ImageLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    imageLayout.setVisibility(GONE);
                    imageView.setVisibility(VISIBLE);
                    imageView.setClickable(true);
                }

                @Override
                public void onLoadFailed() {
                    imageLayout.setVisibility(GONE);
                    imageView.setVisibility(VISIBLE);
                    // On failure the page shows a centered placeholder drawable on a transparent
                    // background.
                    imageView.setImageResource(R.drawable.iy);
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onBlurred() {
                    imageView.setVisibility(VISIBLE);
                }

                @Override
                public void onProgress(int percent) {
                    // Converts 0–100 to the 0–1 fraction ImageLoadingLayout expects; for example,
                    // 45 becomes 0.45.
                    imageLayout.setProgress(percent*1.0f/100);
                }
            });

            // The page view itself is the key object, which isViewFromObject matches by identity
            // and destroyItem removes.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the caption scroll, updates the title, brings the bars above the pages, and
            // reapplies barsVisible.
            scrollView.scrollTo(0, 0);
            titleView.setText(buildTitle(position));
            infoLayout.bringToFront();
            infoLayout.setVisibility(barsVisible ? VISIBLE : GONE);
            bottomBar.bringToFront();
            bottomBar.setVisibility(barsVisible ? VISIBLE : GONE);
            shareIcon.setVisibility(VISIBLE);
            if (position > maxPageReached) {
                maxPageReached = position + 1;
            }

            // Still holds the previous page, because currentPage is updated only after this loop.
            // The Integer tag equals the autoboxed currentPage, and that page's zoom is reset to
            // its default style.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View v = pager.getChildAt(i);
                if (v.getTag() != null && v.getTag().equals(currentPage)) {
                    ZoomImageView imageView = ViewUtils.findViewOfView(v, R.id.js);
                    imageView.applyDefaultStyle();
                }
            }

            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            final DetailGalleryActivity activity = (DetailGalleryActivity) context;
            // State 0 is ViewPager's idle state, so activity interception is enabled only when the
            // first page is showing and the pager is at rest.
            if (currentPage > 0 || state != 0) {
                activity.setTouchIntercept(false);
            } else {
                activity.setTouchIntercept(true);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

    /**
     * Receives back-button clicks; the reference is cleared on detach.
     */
    public interface BackClickListener {
        void onBackClick();
    }
}
