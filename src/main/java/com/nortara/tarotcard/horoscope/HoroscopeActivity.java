/*
 * Shows the horoscope screen for the user's current zodiac sign: a header panel with the sign's
 * title and icon, a tab strip, a pager with one page per horoscope period, and an express ad
 * placed into a container once it is prepared. Every touch first passes through
 * dispatchTouchEvent, which on a mostly vertical drag that starts in the pager may hand the rest
 * of the gesture to onTouchEvent, and that method slides the header panel by changing its top
 * margin between 0 and minus its height. The inner pager adapter builds one HoroscopeView per
 * period, tracks the primary page and the today page, and fills the rating stars when today's
 * horoscope loads. onPause remembers the zodiac index and onResume rebuilds everything if it
 * changed; a flag set by the lucky spin click makes the next resume refresh the today page and the
 * stars.
 */
package com.nortara.tarotcard.horoscope;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortara.tarotcard.ChooseZodiacActivity;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.ResourceIds;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.AnalyticsManager;
import com.nortara.tarotcard.horoscope.model.Horoscope;
import com.nortara.tarotcard.horoscope.model.HoroscopePeriod;
import com.nortara.tarotcard.horoscope.model.HoroscopeSection;
import com.nortara.tarotcard.horoscope.view.HoroscopeView;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.view.SafeViewPager;
import com.ihs.commons.f.e;
import com.melrovik.luckyspin.HoroscopeLottieAnimationView;
import com.melrovik.luckyspin.LuckySpin;

import java.util.Map;

import net.vallara.ads.base.ContainerView;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.expressad.AcbExpressAdView;

public class HoroscopeActivity extends StatusBarActivity
{
    private static final String TAG = HoroscopeActivity.class.getSimpleName();
    /**
     * Tab order; its length is also the page count and the offscreen page limit.
     */
    private static HoroscopePeriod[] horoscopeTypes = {HoroscopePeriod.TODAY, HoroscopePeriod.MONTH, HoroscopePeriod.YEAR, HoroscopePeriod.CHARACTERISTIC};
    private RelativeLayout panel;
    private HoroscopeLottieAnimationView lottieView;
    private AppCompatImageView zodiacIcon;
    private TextView zodiacTitle;
    private TabLayout tabLayout;
    private SafeViewPager viewPager;

    private HoroscopePagerAdapter pagerAdapter;
    private ViewGroup adContainer;
    private AcbExpressAdView adView;

    /**
     * Last page the user selected; only written while a sign is set, and reset to 0 by
     * reloadForZodiac.
     */
    private int selectedPage = 0;
    /**
     * Set when the lottie view starts the lucky spin; onResume reads it once and clears it.
     */
    private boolean ratingPending;
    private boolean initialLoad = true;

    /**
     * Starts at -1, so the first onResume reloads whenever the current index is not -1, e.g. index
     * 3 differs from -1 and reloadForZodiac runs.
     */
    private int lastZodiacIndex = -1;

    /**
     * Raw screen coordinates of the latest ACTION_DOWN; onTouchEvent measures drag distance from
     * them too.
     */
    private float touchDownX, touchDownY;
    /**
     * panelStartMargin is the panel's top margin at touch down; a fully collapsed panel has margin
     * -panelHeight and an expanded one has margin 0.
     */
    private int panelStartMargin, panelHeight;

    // Decides whether a vertical drag moves the header panel instead of the page content
    private static final int STATE_NONE = 0;
    /**
     * The activity's own onTouchEvent receives the rest of the gesture and the children do not.
     */
    private static final int STATE_SCROLL_PARENT = 1;
    /**
     * Vertical drag that cannot move the panel, so the children handle it as usual.
     */
    private static final int STATE_NO_SCROLL = 2;
    /**
     * Horizontal drag, left to the pager for page swipes.
     */
    private static final int STATE_SCROLL_VIEWPAGER = 3;
    private int swipeState = STATE_NONE;

    /**
     * Set by setPrimaryItem when the TODAY page becomes primary; null until then.
     */
    private HoroscopeView todayView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ax);
        overridePendingTransition(R.anim.r, R.anim.o);

        findViewById(R.id.dt).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        zodiacTitle = ViewUtils.findViewOfActivity(this, R.id.ve);
        // A negative index means no sign is chosen, so the title and icon fall back to empty text
        // and resource 0 instead of indexing the arrays.
        zodiacTitle.setText(AppUtils.getCurrentZodiacIndex() >= 0 ? getString(ResourceIds.themeIconIds[AppUtils.getCurrentZodiacIndex()]) : "");
        findViewById(R.id.dg).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(HoroscopeActivity.this, ChooseZodiacActivity.class);
                // Request code 400; the new sign is picked up in onResume through the changed
                // zodiac index.
                intent.putExtra("start_source", 2);
                ActivityLauncher.launch(HoroscopeActivity.this, intent, 400);
            }
        });

        lottieView = ViewUtils.findViewOfActivity(this, R.id.me);
        lottieView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LuckySpin.start(HoroscopeActivity.this, "Cetus");
                ratingPending = true;
            }
        });

        panel = ViewUtils.findViewOfActivity(this, R.id.nz);
        // Read from layout params, so the collapse math relies on the layout giving the panel a
        // fixed pixel height.
        panelHeight = panel.getLayoutParams().height;

        zodiacIcon = ViewUtils.findViewOfActivity(this, R.id.yd);
        zodiacIcon.setImageResource(AppUtils.getCurrentZodiacIndex() >= 0 ? ResourceIds.backgroundIds[AppUtils.getCurrentZodiacIndex()] : 0);

        tabLayout = ViewUtils.findViewOfActivity(this, R.id.o1);
        viewPager = ViewUtils.findViewOfActivity(this, R.id.o0);

        pagerAdapter = new HoroscopePagerAdapter(this, viewPager);
        viewPager.setAdapter(pagerAdapter);
        // The adapter is also the page listener so onPageSelected can keep selectedPage current.
        viewPager.addOnPageChangeListener(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(selectedPage);
        // The limit equals the page count, so all pages stay attached while swiping.
        viewPager.setOffscreenPageLimit(horoscopeTypes.length);

        AnalyticsManager.getInstance().showAd(true, "horo_result");

        // Must be found before loadAd, because the prepare listener adds the ad view into it.
        adContainer = (ViewGroup) findViewById(R.id.aj);
        loadAd();
    }

    private void loadAd()
    {
        com.ihs.app.a.a_2.a("snake_should_display", "position", "horo_banner");
        if (adView != null)
        {
            adView.a();
        }

        // The two layout builders map the same view ids and differ only in their layout resource.
        ContainerView.a_2 customlayoutBuilder = new ContainerView.a_2(R.layout.dg);
        customlayoutBuilder.d(R.id.j6)
                .b(R.id.o)
                .a(R.id.ve)
                .f(R.id.ua)
                .c(R.id.dj);
        ContainerView.a_2 facebookLayoutBuilder = new ContainerView.a_2(R.layout.df);
        facebookLayoutBuilder.d(R.id.j6)
                .b(R.id.o)
                .a(R.id.ve)
                .f(R.id.ua)
                .c(R.id.dj);
        adView = new AcbExpressAdView(this, "Snake", "Snake");
        adView.setAutoSwitchAd(1);
        adView.setCustomLayout(customlayoutBuilder);
        adView.a("facebooknative", facebookLayoutBuilder);
        adView.a("facebooknativebanner", facebookLayoutBuilder);

        adView.setExpressAdViewListener(new AcbExpressAdView.ExpressAdViewListener()
        {
            @Override
            public void a(AcbExpressAdView expressAdView)
            {
                AppUtils.logAdDisplay();
                com.ihs.app.a.a_2.a("snake_display", "position", "horo_banner");
            }

            @Override
            public void b(AcbExpressAdView expressAdView)
            {
                com.ihs.app.a.a_2.a("snake_click", "position", "horo_banner");
            }
        });

        adView.a(new AcbExpressAdView.PrepareListener()
        {
            @Override
            public void a(AcbExpressAdView view, float v)
            {
                // Clearing first keeps a later prepare from stacking a second ad view; the
                // container only becomes visible once an ad is ready.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }

            @Override
            public void a(AcbExpressAdView view, AcbError adError)
            {
                // On failure the container is left untouched, so no ad area appears.
                e.b(TAG, "express prepare failed. " + adError.toString());
            }
        });
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish so the exit transition replaces the default one.
        overridePendingTransition(R.anim.o, R.anim.s);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (lastZodiacIndex != AppUtils.getCurrentZodiacIndex())
        {
            reloadForZodiac();
        }
        // The flag is cleared even when todayView is null, so a return before the today page was
        // ever primary skips the refresh.
        if (ratingPending)
        {
            if (todayView != null)
            {
                todayView.refreshAdapter();
                showRatingStars();
            }
            ratingPending = false;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stored on pause and compared on resume to notice a sign changed in another screen.
        lastZodiacIndex = AppUtils.getCurrentZodiacIndex();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the header animation and detaches the ad before the activity goes away.
        stopLottie();
        adContainer.removeAllViews();
        if (adView != null)
        {
            adView.a();
            adView = null;
        }
    }

    /**
     * Resets to the first tab, updates the header and forces the today page to refresh; since
     * getItemPosition returns POSITION_NONE, notifyDataSetChanged destroys and rebuilds every
     * page, and instantiateItem loads each for the new sign.
     */
    public void reloadForZodiac()
    {
        initialLoad = true;
        selectedPage = 0;
        viewPager.setCurrentItem(selectedPage);
        zodiacTitle.setText(AppUtils.getCurrentZodiacIndex() >= 0 ? getString(ResourceIds.themeIconIds[AppUtils.getCurrentZodiacIndex()]) : "");
        zodiacIcon.setImageResource(AppUtils.getCurrentZodiacIndex() >= 0 ? ResourceIds.backgroundIds[AppUtils.getCurrentZodiacIndex()] : 0);
        if (todayView != null)
        {
            todayView.setForceRefresh();
        }
        pagerAdapter.notifyDataSetChanged();
    }

    public void showRatingStars()
    {
        int averageRating = LuckySpin.getAverageRating();
        // A value of 0 means there is no rating yet, so the stars keep their current state.
        if (averageRating == 0)
        {
            return;
        }

        updateStars(averageRating);
    }

    private void updateStars(int averageRating)
    {
        // With averageRating 3, star indexes 0, 1 and 2 are selected and 3 and 4 are not; any
        // value of 5 or more selects all five.
        int[] STAR_IDS = {R.id.to, R.id.tp, R.id.tq, R.id.tr, R.id.ts};
        for (int i = 0; i < STAR_IDS.length; i++)
        {
            findViewById(STAR_IDS[i]).setSelected(i < averageRating);
        }
        findViewById(R.id.tt).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            touchDownX = ev.getRawX();
            touchDownY = ev.getRawY();
            // Snapshot taken per gesture so move deltas are applied to where the panel was when
            // the finger went down.
            panelStartMargin = ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin;
            swipeState = STATE_NONE;
            break;

        case MotionEvent.ACTION_MOVE:
            float yDiff = ev.getRawY() - touchDownY;
            float xDiff = ev.getRawX() - touchDownX;
            // The direction is decided once, on the first move that actually shifts the finger;
            // later moves keep that state until the next down.
            if (swipeState == STATE_NONE && (xDiff != 0 || yDiff != 0))
            {
                // Vertical wins only when strictly larger, e.g. xDiff 5 and yDiff -20 counts as
                // vertical, while equal distances go to the pager.
                if (Math.abs(xDiff) < Math.abs(yDiff))
                {
                    swipeState = STATE_NO_SCROLL;
                    // The panel is only taken over for drags that start inside the pager on a page
                    // that has items.
                    if (ViewUtils.isPointInView(viewPager, touchDownX, touchDownY) && pagerAdapter.getCurrentView().hasItems())
                    {
                        int panelMargin = ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin;
                        // && binds before ||: an upward drag while the panel is not fully
                        // collapsed, or a downward drag while the page content is scrolled to the
                        // top; e.g. panelHeight 300, margin -100, yDiff -20 lets the panel
                        // collapse further.
                        if (yDiff < 0 && panelMargin > -panelHeight || yDiff > 0 && pagerAdapter.getCurrentView().isAtTop())
                        {
                            swipeState = STATE_SCROLL_PARENT;
                        }
                    }
                }
                else
                {
                    swipeState = STATE_SCROLL_VIEWPAGER;
                }
            }
            break;
        }

        // Once in this state every remaining event, including UP and CANCEL, goes to onTouchEvent,
        // so the panel snaps and children never see the gesture.
        if (swipeState == STATE_SCROLL_PARENT)
        {
            onTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Gestures that began outside the pager get default handling and never move the panel.
        if (!ViewUtils.isPointInView(viewPager, touchDownX, touchDownY))
        {
            return super.onTouchEvent(event);
        }
        float yDiff = event.getRawY() - touchDownY;
        switch (event.getAction())
        {
        case MotionEvent.ACTION_MOVE:
            // Start margin plus drag, clamped to the range -panelHeight to 0; e.g. start -50,
            // yDiff -400, height 300 gives -450, which is clamped to -300.
            int margin = (int) (panelStartMargin + yDiff);
            if (margin >= 0)
            {
                margin = 0;
            }
            else if (margin <= -panelHeight)
            {
                margin = -panelHeight;
            }
            ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin = margin;
            // Reassigning the params makes the layout apply the new margin.
            panel.setLayoutParams(panel.getLayoutParams());
            break;

        // UP falls through to CANCEL so both snap the panel the same way.
        case MotionEvent.ACTION_UP:

        case MotionEvent.ACTION_CANCEL:
            float currentMargin = ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin;
            // With height 300: a downward drag ending at margin -150 expands, since 150 is under
            // 210, and an upward drag ending at -100 collapses, since 100 is not under 75; with
            // yDiff 0 neither side holds and the panel collapses.
            if (yDiff > 0 && -currentMargin < panelHeight * 0.7f || yDiff < 0 && -currentMargin < panelHeight * 0.25f)
            {
                expandPanel();
            }
            else
            {
                collapsePanel();
            }
            break;
        }
        return true;
    }

    private void expandPanel()
    {
        // Animates over 100 ms from the current margin to 0, writing the margin on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin, 0);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
                panel.setLayoutParams(panel.getLayoutParams());
            }
        });
        animator.start();
    }

    public void collapsePanel()
    {
        // Same animation as expandPanel, ending at -panelHeight so the panel is fully hidden.
        ValueAnimator animator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin, -panelHeight);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
                panel.setLayoutParams(panel.getLayoutParams());
            }
        });
        animator.start();
    }

    private class HoroscopePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
    {
        private Context context;
        private ViewPager viewPager;
        private HoroscopeView currentView;

        HoroscopePagerAdapter(Context context, ViewPager viewPager)
        {
            this.context = context;
            this.viewPager = viewPager;
        }

        @Override
        public int getCount()
        {
            return horoscopeTypes.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return horoscopeTypes[position].getTitle(context);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page object is its own view, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            HoroscopeView view = new HoroscopeView(HoroscopeActivity.this, horoscopeTypes[position]);
            // The period tag lets setPrimaryItem recognise the TODAY page.
            view.setTag(horoscopeTypes[position]);
            container.addView(view);

            // Without a chosen sign the page is added but nothing is loaded.
            if (AppUtils.getCurrentZodiacIndex() >= 0)
            {
                view.loadHoroscope(new HoroscopeView.ResultCallback()
                {
                    @Override
                    public void onResult(boolean success, HoroscopePeriod type, Horoscope horoscope)
                    {
                        // Only a successful TODAY result drives the stars; other periods are
                        // ignored here.
                        if (success && type != null && type.equals(HoroscopePeriod.TODAY))
                        {
                            for (HoroscopeSection section : horoscope.getSections())
                            {
                                if (HoroscopeSection.SectionType.RATING.equals(section.getType()))
                                {
                                    // Uses the value of the first entry in the first RATING
                                    // section's ratings map as the star count, cast to Integer.
                                    HoroscopeActivity.this.updateStars((Integer) ((Map.Entry) section.getRatings().entrySet().iterator().next()).getValue());
                                    break;
                                }
                            }
                        }
                    }
                });
                if (initialLoad && position == selectedPage)
                {
                    initialLoad = false;
                }
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((HoroscopeView) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // Runs every time the primary page is set; todayView keeps the last TODAY view even
            // after the user moves to another tab.
            currentView = (HoroscopeView) object;
            if(currentView.getTag().equals(HoroscopePeriod.TODAY))
            {
                HoroscopeActivity.this.todayView = this.currentView;
            }
        }

        public HoroscopeView getCurrentView()
        {
            return currentView;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Always reporting POSITION_NONE makes notifyDataSetChanged rebuild every page instead
            // of reusing them.
            return POSITION_NONE;
        }

        @Override
        public void onPageSelected(int i)
        {
            // Page changes are ignored while no sign is chosen, so selectedPage stays where it
            // was.
            if (AppUtils.getCurrentZodiacIndex() >= 0)
            {
                selectedPage = i;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }

    /**
     * Cancels the header animation if the view was found; used when the activity is destroyed.
     */
    private void stopLottie()
    {
        if (lottieView != null)
        {
            lottieView.cancelAnimation();
        }
    }

    public void playLottie()
    {
        if (lottieView != null)
        {
            // The lottie view is made visible and played only when AppUtils allows the lucky spin;
            // otherwise it is left as it was.
            if (AppUtils.shouldShowLuckySpin())
            {
                lottieView.setVisibility(View.VISIBLE);
                lottieView.playAnimation();
            }
        }
    }
}
