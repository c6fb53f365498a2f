/*
 * Connects the Unity Ads SDK to the VendorAdManager framework as a process-wide singleton.
 * onInitialize runs SdkInitializer, installs the Unity listener only if that succeeds, and tracks
 * the foreground activity through lifecycle callbacks. loadAd fetches nothing itself: after its
 * condition and tracking steps, it reports success or failure depending on whether Unity already
 * has the placement ready. showAd plays a ready placement on the tracked activity. The listener
 * turns Unity's ready, start, click, error and finish events into base-class callbacks keyed by
 * the placement string.
 */
package net.vallara.ads.adadapter.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.b.a.c.f;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import net.vallara.ads.adadapter.SdkInitializer;
import net.vallara.ads.common.i.AcbError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AcbAdapter;
import net.vallara.ads.base.RequestConditions;
import net.vallara.ads.base.VendorAdManager;
import net.vallara.ads.base.analytics.RequestTracker;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.ContextHolder;

public class UnityAdapter extends VendorAdManager {
    private static UnityAdapter instance;
    protected Context context;
    // Foreground activity used to show Unity ads
    private Activity activity;
    private IUnityAdsExtendedListener listener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState state, UnityAds.PlacementState state1) {

        }

        @Override
        public void onUnityAdsClick(String s) {
            onClicked(s);
        }

        @Override
        public void onUnityAdsReady(String s) {
            // Every ready event from Unity reports load success, whether or not loadAd is running.
            onLoadSucceeded(s);
        }

        @Override
        public void onUnityAdsStart(String s) {
            onDisplayed(s);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            AcbLog.debug(getClass().getSimpleName(), "onUnityAdsError");
            onLoadFailed(s, AcbError.createVendorError(getClass().getSimpleName(), unityAdsError.name()));

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            AcbLog.debug(getClass().getSimpleName(), "onUnityAdsFinish");
            // Only a COMPLETED finish grants the reward. Every finish state then reaches the
            // dismissal, so a completed ad reports its reward before it reports dismissal.
            switch (finishState) {
                case COMPLETED:
                    AcbLog.debug(getClass().getSimpleName(), "onUnityAdsReward");
                    onAdRewarded(s);
                    break;
            }

            AcbLog.debug(getClass().getSimpleName(), "onUnityAdsClosed");
            onDismissed(s);
        }
    };

    protected UnityAdapter(Context context) {
        if (context != null) this.context = context;
    }

    public static UnityAdapter getInstance() {
        return getInstance(null);
    }

    /**
     * The first call creates the singleton with whatever context it is given, even null. Later
     * calls never replace a non-null context and only set it while it is still null, so
     * getInstance() followed by getInstance(ctx) ends with ctx stored.
     */
    public static UnityAdapter getInstance(Context context) {
        synchronized (UnityAdapter.class) {
            if (instance == null) {
                if (instance == null) {
                    instance = new UnityAdapter(context);
                }
            } else if (instance.context == null) {
                instance.context = context;
            }
        }
        return instance;
    }

    @Override
    protected void onInitialize(Application application, final Handler handler, final Runnable runnable) {
        SdkInitializer.initialize(application, new Runnable() {
            @Override
            public void run() {
                if (SdkInitializer.isInitSucceeded()) {
                    // The listener is attached only after a successful init, so when
                    // initialization fails no Unity events reach this adapter.
                    UnityAds.setListener(listener);
                    onInitSucceeded(handler, runnable);
                } else {
                    onInitFailed(handler, runnable);
                }
            }
        }, handler);
        // Seeds the field before any lifecycle callback arrives, because registered callbacks only
        // report later starts and resumes.
        activity = ContextHolder.getCurrentActivity();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                UnityAdapter.this.activity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                UnityAdapter.this.activity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clears the field only if the stopping activity is the tracked one. With A then B
                // started, stopping A keeps B, so showAd still has a target.
                if (UnityAdapter.this.activity == activity) {
                    UnityAdapter.this.activity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    protected void preload(String placement, ManagedAdapter loadRequest) {

    }

    @Override
    protected void loadAd(String placement, ManagedAdapter loadRequest) {
        // loadRequest must be an AcbAdapter, or the cast throws. If request conditions fail, error
        // 14 is reported and no tracking request is started.
        AdInfo adInfo = ((AcbAdapter) loadRequest).getAdInfo();
        if (!RequestConditions.check(ContextHolder.getContext(), adInfo.getRequestConditions())) {
            onLoadFailed(placement, AcbError.create(14));
            return;
        }
        try {
            ((AcbAdapter) loadRequest).onRequestStart();
        } catch (Throwable throwable) {
            // A throwable from onRequestStart is passed on and swallowed, and any failure while
            // passing it on is ignored too, so the load always continues.
            try {
                f.f().a(throwable);
            } catch (Throwable ignore) {
            }
        }
        final String requestLocationId = RequestTracker.startRequest("adapter_request", "vendor", "UNITY");
        try {
            if (UnityAds.isReady(placement)) {
                AcbLog.debug(getClass().getSimpleName(), "Unity Ad is ready, just load");
                onLoadSucceeded(placement);
            } else {
                onLoadFailed(placement, AcbError.createVendorError(getClass().getSimpleName(), "Unity Ad is not ready"));
            }

        } finally {
            // Runs even if a success or failure callback throws, so each tracking request started
            // here is ended.
            RequestTracker.endRequest(requestLocationId);
        }
    }

    @Override
    protected void showAd(String placement, ManagedAd showRequest) {
        // If the placement is not ready or no activity is tracked, nothing is shown and no
        // callback is made.
        if (UnityAds.isReady(placement)) {
            if (this.activity != null) {
                UnityAds.show(this.activity, placement);
            }
        } else {
            AcbLog.debug(getClass().getSimpleName(), "Unity Ad still not ready");
        }
    }

    @Override
    protected void releaseAd(String placement, ManagedAd showRequest) {

    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized() && UnityAds.isInitialized();
    }
}
