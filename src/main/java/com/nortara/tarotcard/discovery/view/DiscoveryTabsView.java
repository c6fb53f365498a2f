/*
 * Builds the discovery screen: three shortcut buttons open the meme, quiz or compatibility screen,
 * and a sheet sits above a two-tab pager of feed lists. The user drags that sheet up and down. The
 * pager adapter builds one page view per FeedTab and remembers the page on screen. The touch code
 * asks that page whether it has data and whether it is scrolled to its top. onInterceptTouchEvent
 * records the down point and the sheet's starting top margin, then claims vertical drags that
 * begin on the pager while the sheet can still move that way. onTouchEvent then moves the margin
 * with the finger, and on release animates it to expanded or collapsed.
 */
package com.nortara.tarotcard.discovery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.discovery.compatibity.CompatibilityActivity;
import com.nortara.tarotcard.discovery.meme.MemeActivity;
import com.nortara.tarotcard.discovery.quiz.QuizListActivity;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ViewUtils;

public class DiscoveryTabsView extends FrameLayout implements View.OnClickListener {

    private View sheetView;
    private ViewPager viewPager;
    private FeedPagerAdapter pagerAdapter;

    public DiscoveryTabsView(Context context) {
        this(context, null);
    }

    public DiscoveryTabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoveryTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.dl, this);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.g1).setOnClickListener(this);
        findViewById(R.id.g4).setOnClickListener(this);
        findViewById(R.id.g0).setOnClickListener(this);

        sheetView = findViewById(R.id.il);
        // The sheet's height is known only after layout, so it is read in a posted runnable. Until
        // then contentHeight is 0, so the clamp and the intercept check give the sheet no room to
        // move up.
        sheetView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = sheetView.getHeight();
            }
        });


        TabLayout tabLayout = (TabLayout) findViewById(R.id.g6);
        viewPager = (ViewPager) findViewById(R.id.g3);
        pagerAdapter = new FeedPagerAdapter(getContext());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // An offscreen limit equal to the tab count keeps both feed views alive, so switching tabs
        // does not rebuild them. tabs is set by a field initializer, which Java runs before the
        // constructor body, so it is already filled here.
        viewPager.setOffscreenPageLimit(tabs.length);
    }

    @Override
    public void onClick(View view) {
        // Each shortcut sends the same click to both loggers before it launches its screen.
        switch (view.getId()) {
            case R.id.g0:
                com.melrovik.fcmbehavior.BehaviorLog.a("compatibility_click");
                com.ihs.app.a.a_2.a("discoverythings_click", "type", "compatibility");
                ActivityLauncher.launch(getContext(), new Intent(getContext(), CompatibilityActivity.class));
                break;
            case R.id.g1:
                com.melrovik.fcmbehavior.BehaviorLog.a("meme_click");
                com.ihs.app.a.a_2.a("discoverythings_click", "type", "meme");
                ActivityLauncher.launch(getContext(), new Intent(getContext(), MemeActivity.class));
                break;
            case R.id.g4:
                com.melrovik.fcmbehavior.BehaviorLog.a("quiz_click");
                com.ihs.app.a.a_2.a("discoverythings_click", "type", "quiz");
                ActivityLauncher.launch(getContext(), new Intent(getContext(), QuizListActivity.class));
                break;
            default:
                break;
        }
    }

    // Slide Sheet view
    private int contentHeight;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, plus the sheet's top margin at that moment.
     * onTouchEvent measures the drag from these values.
     */
    private float downRawX;
    private float downRawY;
    private int startTopMargin;

    // Takes over vertical drags on the pager while the sheet can still move
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sheetView.getLayoutParams();
                startTopMargin = params.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:

                float deltaX = event.getRawX() - downRawX;
                float deltaY = event.getRawY() - downRawY;
                // Only a move that is more vertical than horizontal, starts on the pager and finds
                // data on the current page can be claimed. Horizontal moves stay with the pager.
                if (deltaX != 0 || deltaY != 0) {
                    if (Math.abs(deltaX) < Math.abs(deltaY)) {
                        if (ViewUtils.isPointInView(viewPager, downRawX, downRawY)) {
                            DiscoveryBaseView currentView = pagerAdapter.getCurrentView();
                            if (currentView.hasData()) {
                                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sheetView.getLayoutParams();
                                int topMargin = params1.topMargin;
                                // A downward drag is claimed only when the page list is at its top
                                // and the sheet is not fully expanded, so the list scrolls first.
                                // An upward drag is claimed while the sheet is not yet fully
                                // collapsed.
                                if ((deltaY > 0 && currentView.isAtTop() && topMargin < 0) || (deltaY < 0 && topMargin > -contentHeight)) {
                                    intercept = true;
                                }
                            }
                        }
                    }
                }
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down point recorded during interception decides who handles the drag. Drags that
        // started on the pager are handled here and consumed.
        if (ViewUtils.isPointInView(viewPager, downRawX, downRawY)) {
            float deltaY = event.getRawY() - downRawY;
            int topMargin;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The margin follows the finger from its starting value and is clamped to
                    // [-contentHeight, 0]. For example, a start of -100 and a finger moved 150 px
                    // down give 50, which is clamped to 0.
                    topMargin = (int) (startTopMargin + deltaY);
                    if (topMargin >= 0) {
                        topMargin = 0;
                    } else if (topMargin <= -contentHeight) {
                        topMargin = -contentHeight;
                    }
                    ((RelativeLayout.LayoutParams) sheetView.getLayoutParams()).topMargin = topMargin;
                    // Setting the same params object again requests a new layout, so the changed
                    // margin takes effect.
                    sheetView.setLayoutParams(sheetView.getLayoutParams());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    topMargin = ((RelativeLayout.LayoutParams) sheetView.getLayoutParams()).topMargin;
                    // The sheet snaps according to drag direction and how much of it is hidden.
                    // After a downward drag it expands unless more than 70% is hidden. After an
                    // upward drag it expands back only if less than 25% is hidden. With
                    // contentHeight 400, an upward drag ending at -80 expands (80 < 100) and one
                    // ending at -150 collapses. A release with no vertical movement collapses.
                    if (deltaY > 0 && -topMargin < contentHeight * 0.7f ||
                            deltaY < 0 && -topMargin < contentHeight * 0.25f) {
                        expand();
                    } else {
                        collapse();
                    }
                    break;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    private void expand() {
        // Animates the top margin from its current value to 0 over 100 ms, applying each frame the
        // same way onTouchEvent does.
        ValueAnimator animator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) sheetView.getLayoutParams()).topMargin, 0).setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((RelativeLayout.LayoutParams) sheetView.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
                sheetView.setLayoutParams(sheetView.getLayoutParams());
            }
        });
        animator.start();
    }

    public void collapse() {
        // Works the same as expand but animates toward -contentHeight. It is public, so it can
        // also be called from outside this view.
        ValueAnimator animator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) sheetView.getLayoutParams()).topMargin, -contentHeight).setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((RelativeLayout.LayoutParams) sheetView.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
                sheetView.setLayoutParams(sheetView.getLayoutParams());
            }
        });
        animator.start();
    }

    public void updateVisibility() {
        // Each refresh flag shows its view when set and hides it with GONE otherwise. The views
        // change only when this method is called.
        if (!AppUtils.isMemeNeedRefresh()) {
            findViewById(R.id.g2).setVisibility(GONE);
        } else {
            findViewById(R.id.g2).setVisibility(VISIBLE);
        }
        if (!AppUtils.isQuizNeedRefresh()) {
            findViewById(R.id.g5).setVisibility(GONE);
        } else {
            findViewById(R.id.g5).setVisibility(VISIBLE);
        }
    }

    enum FeedTab {
        LATEST(R.string.d7),
        TRENDING(R.string.d8);

        private int titleRes;

        FeedTab(int titleRes) {
            this.titleRes = titleRes;
        }

        /**
         * LATEST builds the latest-article list; every other constant, which here is only
         * TRENDING, builds the trending feed.
         */
        public View createView(Context context) {
            switch (this) {
                case LATEST:
                    return new LatestArticleListView(context);
                default:
                    return new TrendingFeedView(context);
            }
        }
    }

    /**
     * The order of this array is the tab and page order, and getCount and the offscreen limit both
     * follow its length.
     */
    private final FeedTab[] tabs = new FeedTab[] {
            FeedTab.LATEST,
            FeedTab.TRENDING,
    };

    private class FeedPagerAdapter extends PagerAdapter {
        private Context context;
        private DiscoveryBaseView currentView;

        FeedPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(tabs[position].titleRes);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = tabs[position].createView(context);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this with the page on screen. The cast requires every page view to
            // be a DiscoveryBaseView, and getCurrentView returns null until the first call.
            currentView = (DiscoveryBaseView) object;
        }

        public DiscoveryBaseView getCurrentView() {
            return currentView;
        }
    }
}
