/*
 * Sets up the application when the process starts. It first starts a background thread for one
 * library, and then does most setup only when i() returns true: session callbacks, a config-change
 * observer, a receiver for the appsflyer result broadcast, the activity tracker, the image loader,
 * product price lookup, notifications and the warrior manager. The permanent-service module is
 * started after that block in every case. onTerminate undoes the registrations inside the same i()
 * check, using the fields that onCreate stored.
 */
package com.nortara.tarotcard;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import b.a.a.a.a.c.k;

import com.nortara.tarotcard.ads.AdsRemovalHandler;
import com.nortara.tarotcard.ads.AnalyticsManager;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.api.UserInfoUpdateRequest;
import com.nortara.tarotcard.api.iap.RegisterRequest;
import com.nortara.tarotcard.api.iap.UserUpdateRequest;
import com.nortara.tarotcard.screen.KeyguardHelper;
import com.nortara.tarotcard.discovery.BitmapCache;
import com.nortara.tarotcard.feedback.AppConfig;
import com.nortara.tarotcard.feedback.LuckySpinHelper;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.gemstone.LocalVideoManager;
import com.nortara.tarotcard.iap.PriceStore;
import com.nortara.tarotcard.iap.SubscriptionManager;
import com.nortara.tarotcard.manager.WarriorManager;
import com.nortara.tarotcard.notification.NotificationHelper;
import com.nortara.tarotcard.notification.NotificationScheduler;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.PredictionHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ihs.app.framework.d;
import com.ihs.app.framework.f;
import com.ihs.commons.e.c;
import com.ihs.commons.f.e;
import com.ihs.device.permanent.PermanentService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends com.ihs.app.framework.b_2 {
    private f sessionManager;
    private ActivityTracker activityTracker;
    private BroadcastReceiver appsFlyerReceiver;
    private WarriorManager warriorManager = null;


    @Override
    public void onCreate() {
        super.onCreate();
        e.a(false);
        // Runs on its own thread so onCreate does not wait for it; code below this point can run
        // before that work is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                b.a.a.a.c.a(new b.a.a.a.c.a_2(MyApplication.this)
                        .a(new com.b.a.a_2())
                        .a(k.a(2))
                        .a());
            }
        }).start();
        // When i() is false, sessionManager, activityTracker and appsFlyerReceiver stay null, so
        // getActivityTracker and ActivityTracker.getInstance return null.
        if (i()) {
            NotificationHelper.init();
            com.google.firebase.b_2.a(MyApplication.this);
            //session manager
            sessionManager = new f(this, new f.a_2() {
                @Override
                public void a(int i) {
                    EventTracker.getInstance().resetShowing();
                    AnalyticsManager.getInstance().resetShowing();
                    SubscriptionManager.refreshInventory();
                    PredictionHelper.update(false);
                    com.melrovik.fcmbehavior.BehaviorLog.b("first_open");
                    com.melrovik.fcmbehavior.BehaviorLog.a("session_start");
                    com.melrovik.fcmbehavior.BehaviorLog.b();

                    // The daily check runs only when the value b from b_2.g() is above 20. The
                    // date is formatted with Locale.US and "yyyy-MM-dd", so the stored string can
                    // be compared across device locales. The stored value defaults to "", so the
                    // first check always calls onDailySession, and a second session on the same
                    // day skips it.
                    if (com.ihs.app.framework.b_2.g().b > 20) {
                        String lastDate = com.ihs.commons.f.i.a().a("PREF_KEY_LAST_SESSION_DATE", "");
                        String todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));
                        if (!TextUtils.equals(lastDate, todayDate)) {
                            com.ihs.commons.f.i.a().c("PREF_KEY_LAST_SESSION_DATE", todayDate);
                            PredictionHelper.onDailySession();
                        }
                    }

                    com.ihs.app.a.a_2.a("temp_app_opened");
                    com.ihs.app.a.a_2.a("ApplicationStart", "NotificationStart", "temp_app_opened", null, null, null, null);

                    GemstoneManager.maxOutGemstones();
                }

                @Override
                public void b(int i) {
                    // Sends user info first, then clears both the ImageLoader memory cache and
                    // BitmapCache.
                    UserInfoUpdateRequest.syncUserInfo();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
                    BitmapCache.clearCache();
                    com.melrovik.fcmbehavior.BehaviorLog.b();
                }
            });
            // The new Handler is bound to the looper of the thread running onCreate.
            sessionManager.a(new Handler());
            // Seeds the last user level from config, with "0" as the default, so
            // configChangedObserver can compare later values against it.
            AppUtils.setLastUserLevel(com.ihs.commons.config.a_2.a("0", new String[]{"Application", "UserLevel"}));
            com.ihs.commons.e.a_2.a("hs.commons.config.CONFIG_CHANGED", configChangedObserver);
            appsFlyerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("hs.app.appsflyer.result".equals(intent.getAction())) {
                        String afResult = net.vallara.common.analytics.c.a_2.b(com.ihs.app.framework.b_2.b()).b();
                        // The update request goes out only while no source has been stored; an
                        // empty result is sent as "organic". setMbSource runs after the check, so
                        // the check sees the value from before this broadcast.
                        if (!AppUtils.hasMbSource()) {
                            new UserUpdateRequest(TextUtils.isEmpty(afResult) ? "organic" : afResult).send();
                        }
                        AppUtils.setMbSource(afResult);
                        // Predictions are refreshed only on the install day and only for users who
                        // are not subscribed.
                        if (AppUtils.isInstallDay() && !SubscriptionManager.isSubscribed()) {
                            PredictionHelper.refresh();
                        }
                    }
                }
            };

            IntentFilter It_filter = new IntentFilter();
            It_filter.addAction("hs.app.appsflyer.result");
            // A null scheduler makes onReceive run on the main thread, and the permission from
            // d.a(this) limits which senders are delivered.
            registerReceiver(appsFlyerReceiver, It_filter, d.a(this), null);


            KeyguardHelper.registerLockListener();

            activityTracker = new ActivityTracker();
            registerActivityLifecycleCallbacks(activityTracker);

            com.ihs.app.framework.c.a(true);
            AppConfig.initAutopilot(this);

            net.vallara.api.ServiceBootstrap.initialize(this, new net.vallara.api.purchase.IapModuleInitializer());
            initImageLoader();

            UserInfoUpdateRequest.syncUserInfo();
            AdsRemovalHandler.init(this);
            NotificationScheduler.scheduleDailyNotification();
            NotificationScheduler.scheduleBadgeFetch();

            initFirebase();

            if (com.ihs.app.c.c.b()) {
                new RegisterRequest().send();
            }

            if (com.ihs.app.c.c.c()) {
                SubscriptionManager.refreshInventory();
                com.melrovik.fcmbehavior.BehaviorLog.a("os_update");
            }

            // When c.c() holds, both the inventory refresh above and update(true) run.
            if (com.ihs.app.c.c.a() || com.ihs.app.c.c.c()) {
                PredictionHelper.update(true);
            }

            // Asks for details on four product IDs. The callback matches each returned item by
            // product ID to its ProductType and stores that price string; items with any other ID
            // are ignored.
            new net.vallara.api.purchase.ProductQueryTask(new ArrayList(Arrays.asList(PriceStore.ProductType.P0Y1999.productId, PriceStore.ProductType.P0M699.productId, PriceStore.ProductType.P3M999.productId, PriceStore.ProductType.P3Y1999.productId)), true, new net.vallara.api.common.ResultCallback<net.vallara.internal.service.iap.DetailsQuery.DetailsResult>() {
                @Override
                public void onSuccess(net.vallara.internal.service.iap.DetailsQuery.DetailsResult detailsResult) {
                    for (net.vallara.api.purchase.SkuDetails skuDetails : detailsResult.getItems()) {
                        if (TextUtils.equals(skuDetails.getProductId(), PriceStore.ProductType.P0Y1999.productId)) {
                            PriceStore.setPrice(PriceStore.ProductType.P0Y1999, skuDetails.getPrice());
                        } else if (TextUtils.equals(skuDetails.getProductId(), PriceStore.ProductType.P0M699.productId)) {
                            PriceStore.setPrice(PriceStore.ProductType.P0M699, skuDetails.getPrice());
                        } else if (TextUtils.equals(skuDetails.getProductId(), PriceStore.ProductType.P3M999.productId)) {
                            PriceStore.setPrice(PriceStore.ProductType.P3M999, skuDetails.getPrice());
                        } else if (TextUtils.equals(skuDetails.getProductId(), PriceStore.ProductType.P3Y1999.productId)) {
                            PriceStore.setPrice(PriceStore.ProductType.P3Y1999, skuDetails.getPrice());
                        }
                    }
                }

                // On failure, PriceStore keeps whatever prices it already held.
                @Override
                public void onFailure(net.vallara.api.common.ApiError errorResult) {

                }
            }).execute();

            LocalVideoManager.syncLocalVideos();

            LuckySpinHelper.init();

            com.melrovik.fcmbehavior.BehaviorLog.c();

            AppUtils.recordFirstDayNewUser();

            initWarriorManager();
        }

        //start permanent
        com.ihs.device.permanent.a_2.a(true, true, null, new PermanentService.a_2() {
            @Override
            public Notification a() {
                return null;
            }

            @Override
            public int b() {
                return 100;
            }

            @Override
            public void c() {
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases what the i() branch of onCreate set up, including clearing every screen
        // listener and unregistering the shared screen receiver.
        if (i()) {
            sessionManager.a();
            unregisterReceiver(appsFlyerReceiver);
            ScreenStateMonitor.getInstance().removeAllListeners();
            unregisterActivityLifecycleCallbacks(activityTracker);
            activityTracker = null;
            com.ihs.commons.e.a_2.a(configChangedObserver);
            releaseWarriorManager();
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate runs.
        android.support.multidex.MultiDex.install(this);
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    private void initImageLoader() {
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this);
        // Connect and read timeouts are both 15000 ms.
        config.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this, 15000, 15000));
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MB disk cache; the memory cache below is
        // 5242880 bytes, 5 MB.
        config.diskCacheSize(52428800);
        config.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(5242880));
        // LIFO loads the most recently requested image first, so the images asked for last are
        // served before older queued requests.
        config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    /**
     * On a config change, inventory is refreshed only when the stored level moves from "0" to "8"
     * while the user is not subscribed. The new level is then stored, so the jump fires once: a
     * stored "0" and a new "8" refresh, but the next change that also reads "8" finds "8" stored
     * and does nothing.
     */
    private c configChangedObserver = new c() {
        @Override
        public void a(String s, com.ihs.commons.f.b_2 payload) {
            e.b("configChangedObserver", "onReceive: s = " + s);
            if (TextUtils.equals(s, "hs.commons.config.CONFIG_CHANGED")) {
                String configUserLevel = com.ihs.commons.config.a_2.a("0", new String[]{"Application", "UserLevel"});
                if ("0".equals(AppUtils.getLastUserLevel()) && "8".equals(configUserLevel) && !SubscriptionManager.isSubscribed()) {
                    SubscriptionManager.refreshInventory();
                }
                AppUtils.setLastUserLevel(configUserLevel);
            }

            // Runs for every notification this observer gets, not only CONFIG_CHANGED.
            AdsRemovalHandler.refreshPlacements();

        }

    };

    private void initFirebase() {
        // The token is stored and user info synced only when the task's b() is true and its d() is
        // non-null, so the sync that follows carries the new token.
        FirebaseInstanceId.a().d().a(new com.google.android.gms.f.c<com.google.firebase.iid.a_2>() {
            @Override
            public void a(com.google.android.gms.f.h<com.google.firebase.iid.a_2> task) {
                if (task.b() && task.d() != null) {
                    AppUtils.setFcmToken(task.d().a());
                    UserInfoUpdateRequest.syncUserInfo();
                }
            }
        });
    }

    private void initWarriorManager() {
        // Started only on Lollipop and later; release repeats the version check and a null check,
        // so stop runs only when start did.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            warriorManager = new WarriorManager();
            warriorManager.start(this);
        }
    }

    private void releaseWarriorManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && warriorManager != null) {
            warriorManager.stop(this);
        }
    }

}
