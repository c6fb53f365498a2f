package com.nortara.tarotcard.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

public class ActivityLauncher {

    /**
     * Starts the activity; outside an activity it gets a new task. A missing target is logged,
     * not thrown.
     */
    public static void launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void launch(Activity activity, Intent intent, int requestCode) {
        launch(activity, intent, requestCode, null);
    }

    public static void launch(Activity activity, Intent intent, int requestCode, Bundle options) {
        try {
            activity.startActivityForResult(intent, requestCode, options);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the app back to a fresh main (launcher) screen, closing the screens above it.
     */
    public static void launchHome(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            launch(activity, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * Alpha (0-255) of the navigation bar colour.
     */
    public static float getNavigationBarAlpha(Activity activity) {
        return Color.alpha(activity.getWindow().getNavigationBarColor());
    }

    public static void setNavigationBarAlpha(Activity activity, float alpha) {
        Window window = activity.getWindow();
        int color = window.getNavigationBarColor();
        int a = Math.max(0, Math.min(255, Math.round(alpha)));
        window.setNavigationBarColor(Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)));
    }
}
