/*
 * Keeps track of activities through the app's lifecycle callbacks. It holds a list of activities
 * that were created and not yet destroyed, the last resumed activity, a flag for whether a
 * MainActivity instance is alive, and a count that rises on resume and falls on pause. Each
 * creation also preloads ads unless the user is subscribed, and each resume is passed to
 * BehaviorLog.a. getInstance reaches the tracker through the application object, so it returns
 * null until MyApplication creates one, and again after onTerminate clears it.
 */
package com.nortara.tarotcard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nortara.tarotcard.ads.AdManager;
import com.nortara.tarotcard.iap.SubscriptionManager;
import com.ihs.commons.f.e;
import com.melrovik.fcmbehavior.BehaviorLog;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "BehaviorLog";
    private String currentActivityName;
    private Activity currentActivity;
    /**
     * Goes up in onActivityResumed and down in onActivityPaused, so it counts activities that are
     * between those two calls; nothing in this class reads it.
     */
    private int resumedCount;
    private boolean mainActivityAlive = false;

    private List<Activity> activities = new ArrayList<>();

    public ActivityTracker() {
        currentActivity = null;
        resumedCount = 0;
    }

    public static ActivityTracker getInstance() {
        return ((MyApplication) com.ihs.app.framework.b_2.b().getApplicationContext()).getActivityTracker();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        e.a(TAG, "Activity create: " + activity);
        activities.add(activity);
        // An instanceof check, so subclasses of MainActivity also set and clear the flag.
        if (activity instanceof MainActivity) {
            mainActivityAlive = true;
            e.b(TAG, "MainActivity alive: " + mainActivityAlive);
        }

        if (!SubscriptionManager.isSubscribed()) {
            AdManager.getInstance().preload();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        e.a(TAG, "Activity start: " + activity);
        currentActivityName = activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        e.a(TAG, "Activity resume: " + activity);
        // Set on every resume and cleared nowhere, so getCurrentActivity can return an activity
        // that has since been paused or destroyed.
        currentActivity = activity;

        BehaviorLog.a(activity);
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        e.a(TAG, "Activity pause: " + activity);
        resumedCount--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        e.a(TAG, "Activity stopped: " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        e.a(TAG, "Activity save instance state: " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        e.a(TAG, "Activity destroy: " + activity);
        if (activity instanceof MainActivity) {
            mainActivityAlive = false;
            e.b(TAG, "MainActivity alive: " + mainActivityAlive);
        }
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
