/*
 * Watches one activity through application-wide lifecycle callbacks and calls onBackground when
 * that activity stops for a reason other than a configuration change. register() must come before
 * any report, and unregister() ends the reports. After that, the same helper can be registered for
 * another activity.
 */
package com.nortara.tarotcard.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells its listener when the registered activity leaves the screen (stopped, not for a
 * configuration change).
 */
public class ActivityCallbackHelper implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onBackground();
    }

    private final ForegroundListener listener;
    private Activity target;

    public ActivityCallbackHelper(ForegroundListener listener) {
        this.listener = listener;
    }

    public void register(Activity activity) {
        target = activity;
        // The callbacks arrive for every activity of the application, hence the target check in
        // onActivityStopped.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void unregister(Activity activity) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        target = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A rotation stops and recreates the activity, so such stops are ignored.
        if (activity == target && !activity.isChangingConfigurations()) {
            listener.onBackground();
        }
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
