/*
 * Hosts the app's four-tab main screen. onCreate builds tab fragments lazily through selectTab and
 * parses the launch intent in handleStartIntent. It then either plays the splash or, when
 * start_source is 7, shows the content at once. After the splash a consent dialog may appear, and
 * its dismissal (or the return from its linked web page) leads to enterHome. enterHome sets
 * contentReady and chooses between the detail article, today's tarot, or removing the splash and
 * trying a prediction, ad or gemstone prompt. contentReady also gates back handling and the offer
 * and bottom-panel refresh in onResume.
 */
package com.nortara.tarotcard;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortara.tarotcard.ads.AnalyticsManager;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.api.RedPointQuery;
import com.nortara.tarotcard.collect.CollectCardActivity;
import com.nortara.tarotcard.collect.CollectListener;
import com.nortara.tarotcard.collect.CollectManager;
import com.nortara.tarotcard.dialog.PromoDialog;
import com.nortara.tarotcard.discovery.DetailArticleActivity;
import com.nortara.tarotcard.discovery.DiscoveryFragment;
import com.nortara.tarotcard.feedback.InstallReferrerTracker;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.iap.SubscriptionManager;
import com.nortara.tarotcard.lifecycle.ActivityCallbackHelper;
import com.nortara.tarotcard.me.CustomWebActivity;
import com.nortara.tarotcard.me.menu.MeFragment;
import com.nortara.tarotcard.spread.category.SpreadCategoryFragment;
import com.nortara.tarotcard.today.TodayTarotActivity;
import com.nortara.tarotcard.today.data.TodayTarotStore;
import com.nortara.tarotcard.today.home.HomeFragment;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.view.SplashView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ihs.app.framework.f;
import com.melrovik.sctools.dialog.ConsentDialog;

import java.util.List;
import java.util.Map;

/**
 * Also acts as an event listener: onCreate registers it under REFRESH_REDPOINT_TRANSFER, onDestroy
 * unregisters it, and each event refreshes the badge.
 */
public class MainActivity extends StatusBarActivity implements View.OnClickListener, com.ihs.commons.e.c {
    private static final String EVENT_AD_SHOW = "app_open";
    private static final String ALERT_ACTION = "app_close";

    private static final String TAB_CLICK_ANALYTICS = "tab_click";

    private static final String EVENT_ENTER_BOTTOM = "ApplicationStart";
    private static final String NOTIFICATION_START = "NotificationStart";
    private static final String ANALYTICS_ARTICLE_ID = "article_id";
    private static final String TODAY_TAROT_ANALYTICS_TYPE = "dailytarot_get_result";
    private static final String PUSH_CLICK_1_ANALYTICS = "push_click_1";
    private static final String PUSH_ACTIVITY_CLICK_1_ANALYTICS = "push_activity_click";
    private static final String PUSH_ACTIVITY_CLICK_3_ANALYTICS = "push_activity_click_3";
    private static final String PUSH_CLICK_3_ANALYTICS = "push_click_3";
    private static final String DISCOVERY_CLICK_CAUSE = "discovery_click";
    private static final String REFRESH_REDPOINT_TRANSFER = "refresh_discovery_red_point";



    /**
     * Tab view ids in tab order. Index i here must match fragments[i], tabViews[i], the case in
     * createFragment and the selectTab(i) call in onClick, so a reorder has to touch all of them.
     */
    private int[] tabIds = new int[] {
            R.id.mt, R.id.mq, R.id.mk, R.id.mn
    };

    /**
     * Same length as tabIds. Each slot stays null until its tab is first selected, then the
     * fragment is kept and only hidden or shown.
     */
    private Fragment[] fragments;
    /**
     * -1 means nothing is selected yet, so the first selectTab has no previous fragment to hide.
     */
    private int currentTab = -1;

    private ViewGroup rootLayout;

    private View[] tabViews;
    private SplashView splashView;

    /**
     * The same flag also keeps onResume and the start-source actions in onNewIntent from acting
     * before enterHome has run.
     */
    private boolean contentReady = false; // back presses are ignored until the splash has finished
    /**
     * True for two seconds after a first back press. A second press inside that window goes on to
     * the exit path.
     */
    private boolean exitPending = false;

    /**
     * Carries the exit-window reset, the exit animation's finish and the delayed card draw.
     * onDestroy clears all of them.
     */
    private Handler mainHandler = new Handler();
    /**
     * Kept apart from mainHandler so the pending relaunch of the home screen can be cancelled
     * without touching other posted work.
     */
    private Handler delayHandler = new Handler();
    private f foregroundMonitor;
    private ActivityCallbackHelper exitPrompt = null;

    /**
     * Once an exit ad is shown, further back presses are ignored until the ad callback finishes
     * the activity.
     */
    private boolean exitAdShown = false;
    /**
     * Read by the exit ad callback so it does not add views to a destroyed activity.
     */
    private boolean destroyed = false;
    /**
     * Set only for start_source 3. When non-empty, enterHome takes the article branch instead of
     * today's tarot.
     */
    private String articleId;
    private int startSource;
    private boolean fromPush;
    private TextView badgeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, shared elements are drawn inside the view hierarchy rather than
        // in the window overlay.
        if (AppUtils.isAtLeastLollipop) {
            getWindow().setSharedElementsUseOverlay(false);
        }
        setContentView(R.layout.az);
        // Both interstitials are requested here, ahead of the showAd calls in enterHome and
        // onBackPressed.
        EventTracker.getInstance().loadInterstitial(null);
        AnalyticsManager.getInstance().loadInterstitial(null);
        // Must run before initViews and selectTab, which both index this array.
        fragments = new Fragment[tabIds.length];
        initViews();
        // Tab 0 is selected before the intent is read, so start_source 3 can switch to tab 2
        // afterwards. For start_source 4, openTodayAndRefresh's selectTab(0) is then a no-op.
        selectTab(0);

        handleStartIntent(getIntent());
        // For start_source 7 the splash and consent flow are skipped. enterHome never runs on this
        // path, so no today tarot, ad or gemstone prompt is attempted.
        if (startSource != 7) {
            showSplashThenMain();
        } else {
            removeSplash();
            contentReady = true;
        }

        // Callback a cancels any pending relaunch. Callback b schedules
        // ActivityLauncher.launchHome after 300000 ms, which is five minutes.
        foregroundMonitor = new f(this, new f.a_2() {
            @Override
            public void a(int count) {
                delayHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void b(int count) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityLauncher.launchHome(MainActivity.this);
                    }
                }, 300000);
            }
        });
        foregroundMonitor.a(delayHandler);

        FirebaseAnalytics.getInstance(this);
        com.google.firebase.a.a_2.a().a(getIntent());

        InstallReferrerTracker.reportInstallReferrer(this);
        // Paired with the unregister call in onDestroy.
        com.ihs.commons.e.a_2.a(REFRESH_REDPOINT_TRANSFER, this);
        fetchRemoteFlags();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleStartIntent resets articleId and fromPush, logs the source and may switch tabs.
        // The switch below then reacts for an activity that is already running.
        handleStartIntent(intent);

        startSource = intent.getIntExtra("start_source", 0);
        // Sources 1, 2 and 7 refresh the home content only when home is the current tab. Source 3
        // opens the article once content is ready; otherwise articleId stays set for the splash
        // finish to use. Sources 5 and 6 open the gemstone prompt once content is ready.
        switch (startSource) {
            case 1:
            case 2:
            case 7:
                final Fragment f = fragments[currentTab];
                if (f instanceof HomeFragment) {
                    ((HomeFragment) f).refreshContent();
                }
                break;
            case 3:
                if (contentReady) {
                    openDetailArticle();
                }
                break;
            case 5:
            case 6:
                if (contentReady) {
                    GemstoneManager.openGemstoneOnStart(this);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the splash ends this is skipped, because enterHome refreshes the offer and the
        // bottom panel itself.
        if (contentReady) {
            showIapOffer();
            updateBottomPanel();
        }
    }

    private void initViews() {
        rootLayout = (ViewGroup) findViewById(R.id.qx);
        // bannerView and readingRedDot are declared near setBannerVisible at the end of the class.
        bannerView = findViewById(R.id.n_);
        tabViews = new View[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            View tv = findViewById(tabIds[i]);
            tv.setOnClickListener(this);
            tabViews[i] = tv;
        }
        findViewById(R.id.mh).setOnClickListener(this);
        // The collect entry stays clickable but is hidden when the config disables collecting.
        findViewById(R.id.mh).setVisibility(CollectManager.isCollectEnabledInConfig() ? View.VISIBLE : View.GONE);
        readingRedDot = (TextView) findViewById(R.id.qg);
        // The dot stays hidden once the "user_clicked_reading" flag is set, which onClick does
        // when the reading tab is tapped.
        if (com.ihs.commons.f.i.a().a("user_clicked_reading", false)) {
            readingRedDot.setVisibility(View.GONE);
        }
        badgeView = (TextView) findViewById(R.id.qf);
        updateBadge();
        // selectTab(0) runs right after and hides the banner again, because tab 0 is a no-banner
        // tab.
        setBannerVisible(true);

        splashView = (SplashView) findViewById(R.id.t6);
    }

    /**
     * The badge shows while any one of the three refresh flags is set, and hides only when all
     * three are clear.
     */
    private void updateBadge() {
        if (AppUtils.isMemeNeedRefresh() || AppUtils.isQuizNeedRefresh() || AppUtils.isArticleNeedRefresh()) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs asynchronously. On success the article, star and card results become the article, quiz
     * and meme flags, and the badge is redrawn. On failure the stored flags keep their previous
     * values.
     */
    private void fetchRemoteFlags() {
        new RedPointQuery(new RedPointQuery.RedPointCallback() {
            @Override
            public void onResult(boolean success, boolean article, boolean star, boolean card) {
                if (success) {
                    AppUtils.setArticleNeedRefresh(article);
                    AppUtils.setQuizNeedRefresh(star);
                    AppUtils.setMemeNeedRefresh(card);
                    updateBadge();
                }
            }
        }).execute();
    }
    private void showSplashThenMain() {

        // Back presses are ignored while the splash plays.
        contentReady = false;

        // For the length of the splash, the activity finishes if it goes to the background.
        // onFinish and onDestroy remove this listener.
        showExitPrompt();
        final View contentView =  findViewById(R.id.mf);
        // The tab content stays hidden behind the splash until it finishes.
        contentView.setVisibility(View.GONE);
        splashView.setOnSplashFinishListener(new SplashView.OnSplashFinishListener() {

            // Records that the consent link was opened. Dismissal then does not enter home;
            // onActivityResult does that with request code 900 when the web page returns.
            private  boolean  clicked=  false;
            @Override
            public void onFinish() {
                // Nothing is shown if the activity is already closing.
                if (isFinishing()) {
                    return;
                }
                dismissExitPrompt();
                contentView.setVisibility(View.VISIBLE);
                ConsentDialog dialog = ConsentDialog.create(MainActivity.this, new ConsentDialog.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(View v) {
                        clicked= true;
                        Intent intent =  new Intent(MainActivity.this, CustomWebActivity.class);
                        intent.putExtra("web_type", 1);
                        ActivityLauncher.launch(MainActivity.this, intent, 900);
                    }
                });
                // create may return null. In that case the article is opened first, if one was
                // passed, and home is entered straight away.
                if (dialog != null) {
                    dialog.setTitleText(getString(R.string.dy));
                    dialog.setMessageText(getString(R.string.dp));
                    dialog.setLinkText(getString(R.string.dx));
                    dialog.setButtonText(getString(R.string.dw));

                    dialog.setAccentColor(ContextCompat.getColor(MainActivity.this, R.color.eh));
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(!clicked) enterHome();
                        }
                    });
                    dialog.show();
                    // Clearing articleId makes enterHome, after the dialog, take the today-tarot
                    // or default branch, so the pushed article is not opened on this path.
                    articleId = null;
                } else {
                    if (!TextUtils.isEmpty(articleId)) {
                        openDetailArticle();
                    }
                    enterHome();
                }

            }

        });
    }

    /**
     * Marks content ready and picks one of three branches. With an article, the splash is simply
     * removed. If there is internet and today's tarot has not been opened yet, or the launch came
     * from a push and today's reading is not completed, today's tarot opens. Otherwise the default
     * branch runs. For example, a second normal launch on the same day takes the default branch.
     */
    private void enterHome() {
        contentReady = true;
        boolean hasInternet = AppUtils.isNetworkAvailable(this);
        if (!TextUtils.isEmpty(articleId)) {
            if (!hasInternet) {
                // The toast shows only when offline; the article branch continues anyway.
                ToastUtils.showToast(getString(R.string.gc));
            }
            removeSplash();
        } else if (hasInternet && (!TodayTarotStore.hasOpenedToday() || (fromPush && !TodayTarotStore.isTodayCompleted()))) {
            // Set before opening, so a later normal launch the same day falls through to the
            // default branch.
            TodayTarotStore.setOpenedToday(true);
            openTodayTarot();
            // The splash is removed 1000 ms after today's activity is started, not at once.
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeSplash();
                }
            }, 1000);
        } else {
            if (!hasInternet) {
                ToastUtils.showToast(getString(R.string.gc));
            }
            removeSplash();

            // If a prediction is shown, nothing else happens. If not and the network is up, an
            // app_open ad is tried: when the ad shows, the gemstone prompt opens from the ad's
            // callback; when it does not, the prompt opens here. With no network, no prompt opens.
            if (!SubscriptionManager.tryShowPrediction(this) && AppUtils.isNetworkAvailable(this)
                    && !EventTracker.getInstance().showAd(true, EVENT_AD_SHOW, new Runnable() {
                @Override
                public void run() {
                    GemstoneManager.openGemstoneOnStart(MainActivity.this);
                }
            })) {
                GemstoneManager.openGemstoneOnStart(MainActivity.this);
            }

            // Home animations resume only when home is the current tab.
            if (fragments[currentTab] instanceof HomeFragment) {
                ((HomeFragment) fragments[currentTab]).resumeAnimations();
            }
            showIapOffer();
            updateBottomPanel();
        }
    }

    /**
     * After the first call splashView is null, so later calls do nothing. Clearing the listener
     * stops onFinish from firing afterwards.
     */
    private void removeSplash() {
        if (splashView != null) {
            if (splashView.getParent() != null) {
                rootLayout.removeView(splashView);
            }
            splashView.setOnSplashFinishListener(null);
            splashView = null;
        }
    }

    private void openTodayTarot() {
        com.ihs.app.a.a_2.a(TODAY_TAROT_ANALYTICS_TYPE, "from", fromPush ? "push_click" : "main_activity");
        Intent intent = new Intent(this, TodayTarotActivity.class);
        // Asks TodayTarotActivity to start on fragment index 1 with the shuffle shown, and tells
        // it whether the launch came from a push.
        intent.putExtra("intent_key_start_fragment_index", 1);
        Bundle args = new Bundle();
        args.putBoolean("is_show_shuffle", true);
        args.putBoolean("intent_key_start_from_push", fromPush);
        intent.putExtra("intent_key_start_fragment_bundle", args);

        // On Lollipop and later, a blank view is added to the root and used as the shared element
        // of a scene transition. That launch uses startActivity, so no 901 result comes back;
        // instead sharedElementCallback forwards the return to the home fragment. On failure or
        // older systems, the activity is started for result 901.
        if (AppUtils.isAtLeastLollipop) {
            try {
                View shareView = new View(this);
                rootLayout.addView(shareView);
                ViewUtils.setTransitionName(shareView, "shareView");
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, shareView, ViewUtils.getTransitionName(shareView));
                startActivity(intent, options.toBundle());
                setExitSharedElementCallback(sharedElementCallback);
            } catch (Exception e) {
                startActivityForResult(intent, 901);
            }
        } else {
            startActivityForResult(intent, 901);
        }
    }

    @Override
    public void onActivityReenter(int requestCode, Intent data) {
        super.onActivityReenter(requestCode, data);
        // For request codes 17 and 18, the returned data goes to the home fragment, but only while
        // home is the current tab.
        switch (requestCode) {
            case 17:
            case 18:
                if (fragments[currentTab] instanceof HomeFragment) {
                    ((HomeFragment) fragments[currentTab]).setReturnExtras(data);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 900 is the return from the consent link's web page and enters home. 901 is today's tarot
        // started for result, and is forwarded to the home fragment when home is the current tab.
        switch (requestCode) {
            case 900:
                enterHome();
                break;
            case 901:
                if (fragments[currentTab] instanceof HomeFragment) {
                    fragments[currentTab].onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Set as the exit callback in openTodayTarot. Both hooks forward to the home fragment only
     * while home is the current tab.
     */
    public SharedElementCallback sharedElementCallback = new SharedElementCallback() {

        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (fragments[currentTab] instanceof HomeFragment) {
                ((HomeFragment) fragments[currentTab]).mapSharedElements(names, sharedElements);
            }
        }

        @Override
        public void onSharedElementEnd(List<String> names, List<View> sharedElements, List<View> sharedElementSnapshots) {
            if (fragments[currentTab] instanceof HomeFragment) {
                ((HomeFragment) fragments[currentTab]).checkPurchaseAfterReturn(names, sharedElements, sharedElementSnapshots);
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mt:
                com.ihs.app.a.a_2.a(TAB_CLICK_ANALYTICS, "type", "today");
                selectTab(0);
                break;
            case R.id.mq:
                com.ihs.app.a.a_2.a(TAB_CLICK_ANALYTICS, "type", "tarot");
                com.ihs.commons.f.i.a().c("user_clicked_reading", true);
                readingRedDot.setVisibility(View.GONE);
                selectTab(1);
                break;
            case R.id.mk:
                com.melrovik.fcmbehavior.BehaviorLog.a(DISCOVERY_CLICK_CAUSE);
                com.ihs.app.a.a_2.a(TAB_CLICK_ANALYTICS, "type", "discovery");
                selectTab(2);
                break;
            case R.id.mn:
                com.ihs.app.a.a_2.a(TAB_CLICK_ANALYTICS, "type", "me");
                selectTab(3);
                break;
            case R.id.mh:
                // The listener launches CollectCardActivity with "first" set to isEnter. The entry
                // event is logged only when isEnter is true.
                CollectManager.showEntryDialog(this, new CollectListener() {
                    @Override
                    public void onResult(boolean isEnter) {
                        if (isEnter) {
                            CollectManager.logEvent("collect_entry_start_click", "type", "collect_tab");
                        }
                        Intent intent = new Intent(MainActivity.this, CollectCardActivity.class);
                        intent.putExtra("first", isEnter);
                        ActivityLauncher.launch(MainActivity.this, intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }

        showIapOffer();
        updateBottomPanel();
    }

    /**
     * Returns early for the current tab. Otherwise it creates the fragment if needed, hides the
     * previous one, and shows or adds the new one into R.id.hv. commitAllowingStateLoss lets this
     * also run after the state is saved, for example from onNewIntent. On the first call,
     * currentTab is -1, so nothing is hidden and HomeFragment is added.
     */
    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment f = fragments[index];
        if (f == null) {
            f = createFragment(index);
            fragments[index] = f;
        }
        if (currentTab != -1) {
            ft.hide(fragments[currentTab]);
            tabViews[currentTab].setSelected(false);
        }

        currentTab = index;
        if (f.isAdded()) {
            ft.show(f);
        } else {
            ft.add(R.id.hv, f);
        }
        tabViews[currentTab].setSelected(true);
        ft.commitAllowingStateLoss();

        // The banner is hidden on tabs 0 and 3 and requested on tabs 1 and 2.
        if (index == 0 || index == 3) {
            setBannerVisible(false);
        } else {
            setBannerVisible(true);
        }
    }

    private Fragment createFragment(int index) {

        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new SpreadCategoryFragment();
            case 2:
                return new DiscoveryFragment();
            case 3:
                return new MeFragment();
        }
        // Any index outside 0 to 3 falls back to a HomeFragment.
        return new HomeFragment();
    }

    @Override
    public void finish() {
        super.finish();
        // Special-level users get no closing transition.
        if (AppUtils.isSpecialUserLevel()) {
            overridePendingTransition(0, 0);
        }
    }


    @Override
    public void onBackPressed() {
        if (exitAdShown) {
            return;
        }
        if (!contentReady) {
            return;
        }
        if (!exitPending) {
            exitPending = true;
            ToastUtils.showToast(getString(R.string.jr));
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            exitAdShown = EventTracker.getInstance().showAd(true, ALERT_ACTION, new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    showExitAnimation();
                }
            });
            if (!exitAdShown) {
                super.onBackPressed();
            }
        }
    }


    /**
     * Covers the screen with a clickable background so touches are swallowed, and adds a logo
     * centred at the bottom with a 20 dp margin. The activity finishes 2000 ms later. addRule's -1
     * is RelativeLayout.TRUE.
     */
    private void showExitAnimation() {
        ImageView bg = new ImageView(this);
        bg.setImageDrawable(getResources().getDrawable(R.drawable.j5));
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bg.setClickable(true);
        rootLayout.addView(bg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView logo = new ImageView(this);
        logo.setImageDrawable(getResources().getDrawable(R.drawable.j7));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        layoutParams.setMargins(0, 0, 0, DimenUtils.dpToPx(20));
        rootLayout.addView(logo, layoutParams);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Set first so an exit ad callback arriving later returns without touching views.
        destroyed = true;
        // Drops the exit-window reset, any pending finish and the delayed card draw.
        mainHandler.removeCallbacksAndMessages(null);
        foregroundMonitor.a();
        // Cancels a pending relaunch of the home screen.
        delayHandler.removeCallbacksAndMessages(null);
        dismissExitPrompt();
        com.ihs.commons.e.a_2.a(this);
        super.onDestroy();
    }

    private void showExitPrompt() {
        // While registered, the activity finishes as soon as it goes to the background.
        exitPrompt = new ActivityCallbackHelper(new ActivityCallbackHelper.ForegroundListener() {
            @Override
            public void onBackground() {
                finish();
            }
        });
        exitPrompt.register(this);
    }

    private void dismissExitPrompt() {
        if (exitPrompt != null) {
            exitPrompt.unregister(this);
        }
    }


    @Override
    public void a(String eventName, com.ihs.commons.f.b_2 information) {
        updateBadge();
    }


    private void showIapOffer() {
        final Intent intent = SubscriptionManager.getManageSubscriptionIntent();
        // The offer needs both the offer flag and a non-null manage-subscription intent.
        // createIfDue may still return null, and then nothing is shown. Accepting starts that
        // intent.
        if (SubscriptionManager.shouldShowOfferDialog() && intent != null) {
            PromoDialog promoDialog = PromoDialog.createIfDue(MainActivity.this, new PromoDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(View view) {
                        startActivity(intent);
                    }
            });
            if (promoDialog != null) {
                promoDialog.show();
            }
        }
    }

    /**
     * Works only on fragments[0], whatever tab is current, and does nothing until that fragment
     * exists. The panel shows when the offer dialog is not due and a manage intent exists;
     * otherwise it is hidden.
     */
    public void updateBottomPanel() {
        Fragment fragment = null;
        if(fragments[0] != null && fragments[0] instanceof HomeFragment) {
            fragment = fragments[0];
        }
        if(fragment instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) fragment;
            if(!SubscriptionManager.shouldShowOfferDialog() && SubscriptionManager.getManageSubscriptionIntent()!=null) {
                homeFragment.showBottomPanel();
            } else
                homeFragment.hideBottomPanel();
        }
    }

    private View bannerView;
    private TextView readingRedDot;

    /**
     * Returns while bannerView is unset. The banner shows only when the last-purchase-prediction
     * flag is set and visibility is requested.
     */
    public void setBannerVisible(boolean visible) {
        if (bannerView == null) {
            return;
        }
        if (AppUtils.isLastPurchasePrediction() && visible) {
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to home, then 300 ms later draws today's card if home is still the current tab.
     */
    private void openTodayAndRefresh() {
        selectTab(0);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment f = fragments[currentTab];
                if (f instanceof HomeFragment) {
                    com.ihs.app.a.a_2.a("dailytarot_get_result", "from", "current_balance");
                    ((HomeFragment) f).drawTodayCard();
                }
            }
        }, 300);
    }

    /**
     * Resets articleId and fromPush, then reads start_source with a default of 0. Sources 1, 2, 3,
     * 5 and 6 log the push click to three analytics sinks. Sources 1 and 2 also mark the start as
     * coming from a push. Source 3 keeps the article id and switches to the discovery tab (index
     * 2). Source 4 opens home and draws a card. Any other value, including 0 and 7, does nothing
     * here.
     */
    private void handleStartIntent(Intent intent) {
        articleId = null;
        fromPush = false;
        startSource = intent.getIntExtra("start_source", 0);
        switch (startSource) {
            case 1:
                FirebaseAnalytics.getInstance(this).logEvent(PUSH_CLICK_1_ANALYTICS, null);
                com.melrovik.fcmbehavior.BehaviorLog.a(PUSH_CLICK_1_ANALYTICS);
                com.ihs.app.a.a_2.a(EVENT_ENTER_BOTTOM, NOTIFICATION_START, PUSH_CLICK_1_ANALYTICS, null, null, null, null);
                fromPush = true;
                break;
            case 2:
                FirebaseAnalytics.getInstance(this).logEvent("push_activity_click_1", null);
                com.melrovik.fcmbehavior.BehaviorLog.a("push_activity_click_1");
                com.ihs.app.a.a_2.a(EVENT_ENTER_BOTTOM, NOTIFICATION_START, PUSH_ACTIVITY_CLICK_1_ANALYTICS, null, null, null, null);
                fromPush = true;
                break;
            case 3:
                FirebaseAnalytics.getInstance(this).logEvent("push_click_2", null);
                com.melrovik.fcmbehavior.BehaviorLog.a("push_click_2");
                com.ihs.app.a.a_2.a(EVENT_ENTER_BOTTOM, NOTIFICATION_START, "push_click_2", null, null, null, null);
                articleId = intent.getStringExtra(ANALYTICS_ARTICLE_ID);
                selectTab(2);
                break;
            case 4:
                openTodayAndRefresh();
                break;
            case 5:
                FirebaseAnalytics.getInstance(this).logEvent(PUSH_CLICK_3_ANALYTICS, null);
                com.melrovik.fcmbehavior.BehaviorLog.a(PUSH_CLICK_3_ANALYTICS);
                com.ihs.app.a.a_2.a(EVENT_ENTER_BOTTOM, NOTIFICATION_START, PUSH_CLICK_3_ANALYTICS, null, null, null, null);
                break;
            case 6:
                FirebaseAnalytics.getInstance(this).logEvent(PUSH_ACTIVITY_CLICK_3_ANALYTICS, null);
                com.melrovik.fcmbehavior.BehaviorLog.a(PUSH_ACTIVITY_CLICK_3_ANALYTICS);
                com.ihs.app.a.a_2.a(EVENT_ENTER_BOTTOM, NOTIFICATION_START, PUSH_ACTIVITY_CLICK_3_ANALYTICS, null, null, null, null);
                break;
        }
    }

    /**
     * Passes start_source 1 and the current articleId to DetailArticleActivity.
     */
    private void openDetailArticle() {
        Intent it = new Intent(MainActivity.this, DetailArticleActivity.class);
        it.putExtra("start_source", 1);
        it.putExtra(ANALYTICS_ARTICLE_ID, articleId);
        ActivityLauncher.launch(MainActivity.this, it);
    }
}
