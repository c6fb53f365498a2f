/*
 * Registers a receiver for the close-system-dialogs broadcast and sorts each broadcast by its
 * "reason" extra, calling one of the listener's two methods. Other reasons are ignored. The
 * registered flag makes register and unregister idempotent, so each may be called more than once
 * in a row.
 */
package com.nortara.tarotcard.monitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the system keys that take the user away from an activity: the home key is reported
 * through onForeground, the recent-apps key through onBackground.
 */
public class HomeKeyWatcher {

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    private final ForegroundListener listener;
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // The constant string comes first, so a broadcast without a reason (null) simply
            // matches nothing.
            if ("homekey".equals(reason)) {
                listener.onForeground();
            } else if ("recentapps".equals(reason)) {
                listener.onBackground();
            }
        }
    };

    public HomeKeyWatcher(ForegroundListener listener) {
        this.listener = listener;
    }

    public void register(Activity activity) {
        if (!registered) {
            registered = true;
            activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    public void unregister(Activity activity) {
        // Without the flag, a second call would reach unregisterReceiver for a receiver that is no
        // longer registered, which throws.
        if (registered) {
            registered = false;
            activity.unregisterReceiver(receiver);
        }
    }
}
