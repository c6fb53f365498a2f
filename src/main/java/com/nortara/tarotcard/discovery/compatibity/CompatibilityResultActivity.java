/*
 * Shows the compatibility reading for two zodiac and gender picks passed in the intent. onCreate
 * loads the reading through CompatibilityLoader and splits its sections across three ViewPager
 * tabs; the load callback fills the shared page lists, refreshes the adapter and then loads a
 * banner ad. dispatchTouchEvent classifies each gesture and sends header drags to onTouchEvent.
 * onTouchEvent slides the header's top margin between 0 and -headerHeight, then snaps it open or
 * shut on release. The header buttons close the screen with distinct result codes.
 */
package com.nortara.tarotcard.discovery.compatibity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ResourceIds;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.discovery.compatibity.data.CompatibilityLoader;
import com.nortara.tarotcard.discovery.compatibity.model.ZodiacSelection;
import com.nortara.tarotcard.horoscope.model.Horoscope;
import com.nortara.tarotcard.horoscope.model.HoroscopeSection;
import com.nortara.tarotcard.horoscope.view.HoroscopeView;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.nortara.tarotcard.view.ShareIconView;
import com.ihs.commons.f.e;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.expressad.AcbExpressAdView;

/**
 * 星座匹配结果页
 */
public class CompatibilityResultActivity extends StatusBarActivity implements View.OnClickListener {

    private static final String TAG = CompatibilityResultActivity.class.getSimpleName();
    //拖动状态
    private static final int NONE = 0;
    /**
     * Vertical gesture that moves the header; its events skip the child views and go to
     * onTouchEvent.
     */
    private static final int DRAG_HEADER = 1;
    /**
     * Vertical gesture left to the child views, such as scrolling page content.
     */
    private static final int DRAG_OTHER = 2;
    /**
     * Mostly horizontal gesture, such as a tab swipe; it never moves the header.
     */
    private static final int IGNORE= 3;
    private View headerView;
    private ShareIconView shareIcon;
    private CompatibilityLoader compatibilityLoader;
    private LoadingLayout loadingLayout;
    private ViewPager viewPager;
    /**
     * Receives every section of a successful load; the page lists below are filled from it.
     */
    private List<HoroscopeSection> horoscopeItems = new ArrayList<>();
    //按下时的坐标
    private float touchDownX;
    /**
     * Raw screen coordinates, so they compare directly with the raw coordinates of later move
     * events.
     */
    private float touchDownY;
    /**
     * Full header height in pixels; a top margin of -headerHeight hides the header completely.
     */
    private int headerHeight;
    //按下时 Header 的 topMargin
    private int startTopMargin;
    //拖动状态
    private int dragState = NONE;

    /**
     * One list per tab, with the list index equal to the tab position; the adapter builds each
     * page from these lists.
     */
    final List<List<HoroscopeSection>> pageLists = new ArrayList<>();
    final List<String> pageTitles = new ArrayList<>();
    private ViewGroup contentView;
    /**
     * Set when the error view is tapped and cleared on failure, so further taps during a retry
     * start no second load.
     */
    private boolean isRetrying;
    private ViewGroup adContainer;
    private AcbExpressAdView adView;
    /**
     * Lets the loader callback return early once onDestroy has run, so no views are touched after
     * that.
     */
    private boolean isActivityDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.getInstance().showAd(true, "comp_result");
        // The array must hold at least four ints in this order: first zodiac, first gender, second
        // zodiac, second gender. Each value is later used as an index into ResourceIds arrays.
        int[] resultZodiacSign = getIntent().getIntArrayExtra("ZODIAC_SIGN");
        ZodiacSelection selectFirst = new ZodiacSelection();
        selectFirst.zodiac = resultZodiacSign[0];
        selectFirst.gender = resultZodiacSign[1];
        ZodiacSelection selectSecond = new ZodiacSelection();
        selectSecond.zodiac = resultZodiacSign[2];
        selectSecond.gender = resultZodiacSign[3];

        setContentView(R.layout.ap);
        overridePendingTransition(R.anim.r, R.anim.o);
        contentView = (ViewGroup) findViewById(R.id.es);
        loadingLayout = (LoadingLayout) findViewById(R.id.m0);
        // The loading view stays up until the loader callback reports sections or an error.
        loadingLayout.showLoading();
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                if (isRetrying) {
                    return;
                }
                isRetrying = true;
                compatibilityLoader.load();
            }
        });
        headerView = findViewById(R.id.f1);
        // The height is read from layout params, so it is a pixel size only when the layout gives
        // the header a fixed height.
        headerHeight = headerView.getLayoutParams().height;
        findViewById(R.id.du).setOnClickListener(this);
        findViewById(R.id.dh).setOnClickListener(this);
        shareIcon = (ShareIconView) ViewUtils.findViewOfActivity(this, R.id.sd);
        shareIcon.setActivity(this);

        ImageView headerBgFirst = (ImageView) findViewById(R.id.hg);
        headerBgFirst.setImageResource(ResourceIds.backgroundIds[selectFirst.zodiac]);
        ImageView headerBgSecond = (ImageView) findViewById(R.id.rz);
        headerBgSecond.setImageResource(ResourceIds.backgroundIds[selectSecond.zodiac]);

        TextView tvFirstTheme = (TextView) findViewById(R.id.hk);
        tvFirstTheme.setText(getString(ResourceIds.themeIconAltIds[selectFirst.zodiac]));
        TextView tvSecondTheme = (TextView) findViewById(R.id.s3);
        tvSecondTheme.setText(getString(ResourceIds.themeIconAltIds[selectSecond.zodiac]));
        ImageView imgSymbolFirst = (ImageView) findViewById(R.id.hf);
        imgSymbolFirst.setImageResource(ResourceIds.layoutIds[selectFirst.gender]);
        ImageView imgSymbolSecond = (ImageView) findViewById(R.id.ry);
        imgSymbolSecond.setImageResource(ResourceIds.layoutIds[selectSecond.gender]);

        ScrollView firstPage = new ScrollView(this);
        final LinearLayout innerScrollViewFirst = new LinearLayout(this);
        innerScrollViewFirst.setOrientation(LinearLayout.VERTICAL);
        firstPage.addView(innerScrollViewFirst);
        ScrollView secondPage = new ScrollView(this);
        final LinearLayout innerScrollViewSecond = new LinearLayout(this);
        innerScrollViewSecond.setOrientation(LinearLayout.VERTICAL);
        secondPage.addView(innerScrollViewSecond);
        ScrollView threePage = new ScrollView(this);
        final LinearLayout innerScrollViewThird = new LinearLayout(this);
        innerScrollViewThird.setOrientation(LinearLayout.VERTICAL);
        threePage.addView(innerScrollViewThird);
        // The lists start empty and are registered before the load, so the pager shows three empty
        // pages until the callback fills them.
        final List<HoroscopeSection> firstList = new ArrayList<>();
        final List<HoroscopeSection> secondList = new ArrayList<>();
        final List<HoroscopeSection> thirdList = new ArrayList<>();
        pageLists.add(firstList);
        pageLists.add(secondList);
        pageLists.add(thirdList);
        compatibilityLoader = new CompatibilityLoader(new CompatibilityLoader.LoadCallback() {
            @Override
            public void onLoaded(boolean success, Horoscope horoscope) {
                if (isActivityDestroyed) {
                    return;
                }
                if (success) {
                    // A success with a null reading or no sections changes nothing, so the loading
                    // view stays up.
                    if (horoscope != null && horoscope.getSections().size() > 0) {
                        loadingLayout.stopLoading();
                        loadingLayout.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                        shareIcon.setVisibility(View.VISIBLE);
                        shareIcon.setShareUrl(horoscope.getShareUrl());
                        shareIcon.setShareInfo("read", horoscope.getContentId(), "article", null);
                        horoscopeItems.addAll(horoscope.getSections());
                        //将各段分配到不同页面的列表中
                        int pageIndex = -1;
                        for (HoroscopeSection section : horoscopeItems) {
                            if (HoroscopeSection.SectionType.COMPATIBILITY.equals(section.getType())
                                    || HoroscopeSection.SectionType.HEADLINE.equals(section.getType())) {
                                pageIndex++;
                            }
                            switch (pageIndex) {
                                case 0:
                                case 3:
                                    firstList.add(section);
                                    break;
                                case 1:
                                    secondList.add(section);
                                    break;
                                case 2:
                                    thirdList.add(section);
                                    break;
                            }
                        }
                        // The adapter returns POSITION_NONE, so this makes the pager rebuild every
                        // page from the filled lists.
                        pagerAdapter.notifyDataSetChanged();
                        // The ad is requested only after content is shown.
                        loadSnakeAd();
                    }
                } else {
                    // Clearing the flag lets the next tap on the error view retry.
                    isRetrying = false;
                    loadingLayout.showError();
                }
            }
        }, selectFirst.zodiac, selectSecond.zodiac, selectFirst.gender, selectSecond.gender);
        compatibilityLoader.load();


        // Titles are added in the same order as pageLists, so title i labels page i.
        pageTitles.add(getString(R.string.go));
        pageTitles.add(getString(R.string.fh));
        pageTitles.add(getString(R.string.k4));

        viewPager = (ViewPager) findViewById(R.id.et);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.uf);
        tabLayout.setupWithViewPager(viewPager);
        adContainer = (ViewGroup) findViewById(R.id.aj);
    }

    /**
     * Creates a new express ad view and stores it in adView. The view is placed in adContainer
     * only when its prepare callback succeeds.
     */
    private void loadSnakeAd() {
        com.ihs.app.a.a_2.a("snake_should_display", "position", "comp_banner");
        if (adView != null) {
            adView.a();
        }
        net.vallara.ads.base.ContainerView.a_2 customViewBuilder = new net.vallara.ads.base.ContainerView.a_2(R.layout.dg);
        customViewBuilder.d(R.id.j6).b(R.id.o).a(R.id.ve).f(R.id.ua).c(R.id.dj);
        final net.vallara.ads.base.ContainerView.a_2 fbViewBuilder = new net.vallara.ads.base.ContainerView.a_2(R.layout.df);
        fbViewBuilder.d(R.id.j6).b(R.id.o).a(R.id.ve).f(R.id.ua).c(R.id.dj);
        adView = new AcbExpressAdView(this, "Snake", "Snake");
        adView.setAutoSwitchAd(1);
        adView.setCustomLayout(customViewBuilder);
        adView.a("facebooknative", fbViewBuilder);
        adView.a("facebooknativebanner", fbViewBuilder);
        adView.setExpressAdViewListener(new AcbExpressAdView.ExpressAdViewListener() {
            @Override
            public void a(AcbExpressAdView expressAdView) {
                AppUtils.logAdDisplay();
                com.ihs.app.a.a_2.a("snake_display", "position", "comp_banner");
            }

            @Override
            public void b(AcbExpressAdView expressAdView) {
                com.ihs.app.a.a_2.a("snake_click", "position", "comp_banner");
            }
        });
        adView.a(new AcbExpressAdView.PrepareListener() {

            @Override
            public void a(AcbExpressAdView expressAdView, float heightDp) {
                // Clearing the container first means it holds only the newest ad view, even after
                // several loads.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }

            @Override
            public void a(AcbExpressAdView expressAdView, net.vallara.ads.common.i.AcbError error) {
                // On failure, the error is only logged and adContainer is left unchanged.
                e.b(TAG, "express prepare failed. " + error.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so that any later loader callback returns early.
        isActivityDestroyed = true;
        adContainer.removeAllViews();
        if (adView != null) {
            adView.a();
            adView = null;
        }
    }

    /**
     * Builds a fresh HoroscopeView for each position from pageLists. Because getItemPosition
     * always returns POSITION_NONE, notifyDataSetChanged destroys and recreates every page; that
     * is how loaded sections appear.
     */
    private class ResultPagerAdapter extends PagerAdapter {

        /**
         * Assigned in setPrimaryItem and null until then. dispatchTouchEvent reads it to check the
         * visible page's items and scroll position.
         */
        private HoroscopeView currentView;
        @Override
        public int getCount() {
            return pageLists.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page wraps its own section list in a new Horoscope, so pages built before the
            // load show no items.
            HoroscopeView horoscopeView = new HoroscopeView(CompatibilityResultActivity.this, new Horoscope(pageLists.get(position)));
            horoscopeView.applyBottomPadding();
            container.addView(horoscopeView);
            return horoscopeView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        public HoroscopeView getCurrentView() {
            return currentView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager passes the page currently shown, which is always a HoroscopeView built by
            // instantiateItem.
            currentView = (HoroscopeView) object;
        }
    }

    private ResultPagerAdapter pagerAdapter = new ResultPagerAdapter();


    /**
     * Each header button finishes with its own result code (2222 or 2223), so the caller can tell
     * them apart.
     */
    @Override
    public void onClick(View view) {
        int customId = view.getId();
        switch (customId) {
            case R.id.du:
                setResult(2222);
                finish();
                break;
            case R.id.dh:
                setResult(2223);
                finish();
                break;
        }
    }

    /**
     * The drag state is decided once per gesture, on the first move that differs from the down
     * point, and holds until the next ACTION_DOWN. Example: down at y=500, first move to y=440
     * with x unchanged gives diffY=-60, so the move is vertical. If the touch began inside the
     * pager, the page has items and the header is not fully hidden, the state becomes DRAG_HEADER.
     * A downward drag claims the header only when the visible page is at its top.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int actionType = event.getAction();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                // The cast requires the header's parent to be a LinearLayout; startTopMargin is
                // the base for every later move.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                startTopMargin = lp.topMargin;
                //清除拖动状态
                dragState = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float diffY = event.getRawY() - touchDownY;
                float diffX = event.getRawX() - touchDownX;
                if (dragState == NONE && (diffX != 0 || diffY != 0)) {
                    if (Math.abs(diffX) < Math.abs(diffY)) {
                        dragState = DRAG_OTHER;

                        if (ViewUtils.isPointInView(viewPager, touchDownX, touchDownY)
                                && pagerAdapter.getCurrentView().hasItems()) {
                            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                            int topMargin = lp2.topMargin;
                            if (diffY < 0 && topMargin > -headerHeight
                                    ||diffY > 0 && pagerAdapter.getCurrentView().isAtTop()) {
                                dragState = DRAG_HEADER;
                            }
                        }
                    } else {
                        dragState = IGNORE;
                    }
                }

                break;
        }
        // Returning true consumes the event, so a header drag never also scrolls the page content.
        if (dragState == DRAG_HEADER) {
            onTouchEvent(event);
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }

    }

    /**
     * Reached through dispatchTouchEvent during DRAG_HEADER, and through the normal path when no
     * child consumed the event. Only gestures that began inside the pager move the header.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ViewUtils.isPointInView(viewPager, touchDownX, touchDownY)) {
            float diffY = event.getRawY() - touchDownY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                    float topMarginF = lp.topMargin;
                    // Snap rule on release, with headerHeight=200. After a downward drag, the
                    // header expands while less than 140 px is hidden. After an upward drag, it
                    // expands only while less than 50 px is hidden; otherwise it collapses.
                    if ((diffY > 0 && -topMarginF < headerHeight * 0.7f)
                            || (diffY < 0 && -topMarginF < headerHeight * 0.25f)) {
                        expandHeader();
                    } else {
                        collapseHeader();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // New margin = margin at touch-down plus drag distance, clamped to
                    // [-headerHeight, 0]. Example: start -50 with diffY 80 gives 30, which is
                    // clamped to 0.
                    int startMargin = (int) (startTopMargin + diffY);
                    if (startMargin >= 0) {
                        startMargin = 0;
                    } else if (startMargin <= -headerHeight) {
                        startMargin = -headerHeight;
                    }
                    ((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin = startMargin;
                    // Setting the same params object again is what requests a new layout with the
                    // changed margin.
                    headerView.setLayoutParams(headerView.getLayoutParams());
                    break;
                }
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    private void expandHeader() {
        // Animates the top margin from its current value to 0 over 100 ms, writing each frame's
        // value back into the layout params.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin, 0).setDuration(100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin = (Integer) valueAnimator.getAnimatedValue();
                headerView.setLayoutParams(headerView.getLayoutParams());
            }
        });
        valueAnimator.start();
    }

    //缩小Header
    public void collapseHeader() {
        // Same animation as expandHeader, but it ends at -headerHeight, which moves the header up
        // by its whole height.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin, -headerHeight).setDuration(100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin = (Integer) valueAnimator.getAnimatedValue();
                headerView.setLayoutParams(headerView.getLayoutParams());
            }
        });
        valueAnimator.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish call, including the button paths in onClick, so the exit
        // transition is always the same.
        overridePendingTransition(R.anim.o, R.anim.s);
    }
}
