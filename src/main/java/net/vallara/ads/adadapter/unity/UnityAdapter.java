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
import net.vallara.ads.base.AdError;
import net.vallara.ads.base.AdInfo;
import net.vallara.ads.base.AdLoader;
import net.vallara.ads.base.RequirementChecker;
import net.vallara.ads.base.VendorAdapter;
import net.vallara.ads.base.tracking.RequestTracker;
import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.common.utils.ContextHolder;

/**
 * Single shared adapter that turns Unity Ads callbacks into VendorAdapter events keyed by
 * placement id.
 */
public class UnityAdapter extends VendorAdapter {
    private static UnityAdapter instance;
    /**
     * Stays null when the first getInstance call passes null. A later call with a context fills it
     * in.
     */
    protected Context context;
    // Foreground activity used to show Unity ads
    private Activity activity;
    /**
     * Registered with UnityAds only after the SDK reports a successful start, so no callback
     * arrives earlier. The String argument of each callback is the placement id.
     */
    private IUnityAdsExtendedListener listener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState state, UnityAds.PlacementState state1) {

        }

        @Override
        public void onUnityAdsClick(String s) {
            onAdClicked(s);
        }

        @Override
        public void onUnityAdsReady(String s) {
            onAdLoaded(s);
        }

        @Override
        public void onUnityAdsStart(String s) {
            onAdShown(s);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            AdLog.debug(getClass().getSimpleName(), "onUnityAdsError");
            // The enum constant's name becomes the error message for the placement.
            onAdFailed(s, AdError.create(getClass().getSimpleName(), unityAdsError.name()));

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            AdLog.debug(getClass().getSimpleName(), "onUnityAdsFinish");
            // Only a completed view earns the reward. Any other finish state skips it.
            switch (finishState) {
                case COMPLETED:
                    AdLog.debug(getClass().getSimpleName(), "onUnityAdsReward");
                    onAdRewarded(s);
                    break;
            }

            // Close is reported for every finish state, and always after any reward, so listeners
            // see the reward before the close.
            AdLog.debug(getClass().getSimpleName(), "onUnityAdsClosed");
            onAdClosed(s);
        }
    };

    /**
     * A null context leaves the field unset so getInstance can supply one later.
     */
    protected UnityAdapter(Context context) {
        if (context != null) this.context = context;
    }

    public static UnityAdapter getInstance() {
        return getInstance(null);
    }

    public static UnityAdapter getInstance(Context context) {
        // Creation and the context fill-in both run under the class lock, so concurrent callers
        // share one instance.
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
    protected void initialize(Application application, final Handler handler, final Runnable runnable) {
        // The result is known only inside this callback. On failure the listener is never set, so
        // Unity events are not forwarded.
        SdkInitializer.initialize(application, new Runnable() {
            @Override
            public void run() {
                if (SdkInitializer.isInitSucceeded()) {
                    UnityAds.setListener(listener);
                    onInitSucceeded(handler, runnable);
                } else {
                    onInitFailed(handler, runnable);
                }
            }
        }, handler);
        // Seeds the target activity, because the lifecycle callbacks below report only transitions
        // that happen after registration.
        activity = ContextHolder.getCurrentActivity();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The most recently started or resumed activity becomes the one ads are shown on.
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
                // Cleared only when the stopped activity is the current one. A previous screen
                // stopping after the next one has started leaves the new one in place.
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
    protected void prepareAd(String placement, LoadRequest loadRequest) {

    }

    @Override
    protected void loadAd(String placement, LoadRequest loadRequest) {
        AdInfo adInfo = ((AdLoader) loadRequest).getAdInfo();
        // An unmet requirement fails with code 14 before the request is marked as started or
        // tracked.
        if (!RequirementChecker.isSatisfied(ContextHolder.getContext(), adInfo.getRequirement())) {
            onAdFailed(placement, AdError.create(14));
            return;
        }
        // A failure to mark the request as started does not stop the load. If reporting that
        // failure also throws, the error is ignored.
        try {
            ((AdLoader) loadRequest).notifyRequestStarted();
        } catch (Throwable throwable) {
            try {
                f.f().a(throwable);
            } catch (Throwable ignore) {
            }
        }
        // Ended in the finally block, so the tracked request is closed even if the readiness check
        // or a callback throws.
        final String requestLocationId = RequestTracker.begin("adapter_request", "vendor", "UNITY");
        try {
            // No fetch starts here. The placement is loaded only if Unity already has it ready,
            // and otherwise it fails at once.
            if (UnityAds.isReady(placement)) {
                AdLog.debug(getClass().getSimpleName(), "Unity Ad is ready, just load");
                onAdLoaded(placement);
            } else {
                onAdFailed(placement, AdError.create(getClass().getSimpleName(), "Unity Ad is not ready"));
            }

        } finally {
            RequestTracker.end(requestLocationId);
        }
    }

    @Override
    protected void showAd(String placement, ShowRequest showRequest) {
        if (UnityAds.isReady(placement)) {
            // With no activity held, the call returns without showing anything and without
            // reporting a failure.
            if (this.activity != null) {
                UnityAds.show(this.activity, placement);
            }
        } else {
            AdLog.debug(getClass().getSimpleName(), "Unity Ad still not ready");
        }
    }

    @Override
    protected void closeAd(String placement, ShowRequest showRequest) {

    }

    @Override
    public boolean isAvailable() {
        // Requires the Unity SDK to be initialised in addition to the base checks.
        return super.isAvailable() && UnityAds.isInitialized();
    }
}
