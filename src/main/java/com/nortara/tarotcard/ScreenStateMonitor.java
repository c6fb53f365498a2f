/*
 * Sends screen-on, screen-off and user-present broadcasts to registered listeners through one
 * lazily created singleton. The single receiver is registered when a listener is added and
 * unregistered when the last listener is removed or removeAllListeners runs. Each broadcast is
 * delivered to a copy of the listener set. isInteractive is a separate static check of the screen
 * and keyguard state.
 */
package com.nortara.tarotcard;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.HashSet;
import java.util.Set;

public class ScreenStateMonitor {
    /**
     * volatile makes the double-checked locking in getInstance safe, so no thread sees an instance
     * before construction has finished.
     */
    private static volatile ScreenStateMonitor instance = null;
    private boolean registered = false;
    private ScreenReceiver screenReceiver = new ScreenReceiver();
    private Set<ScreenStateListener> listeners = new HashSet<>();

    private ScreenStateMonitor() {
    }

    // 双重检查锁定，获得单例对象
    public static ScreenStateMonitor getInstance() {
        if (instance == null) {
            synchronized (ScreenStateMonitor.class) {
                if (instance == null) {
                    instance = new ScreenStateMonitor();
                }
            }
        }
        return instance;
    }

    public void registerReceiver(Context context) {
        // registered is checked before and again inside the lock, so two callers cannot both
        // register the receiver.
        if (!registered) {
            synchronized (ScreenStateMonitor.class) {
                if (!registered) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                    filter.addAction(Intent.ACTION_USER_PRESENT);
                    context.registerReceiver(screenReceiver, filter);
                    registered = true;
                }
            }
        }
    }

    public void unregisterReceiver(Context context) {
        if (registered) {
            synchronized (ScreenStateMonitor.class) {
                if (registered) {
                    try {
                        context.unregisterReceiver(screenReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    registered = false;
                }
            }
        }
    }

    public void addListener(ScreenStateListener listener) {
        if (listener != null) {
            // A HashSet, so adding the same listener twice keeps one entry and one removeListener
            // call drops it; registerReceiver does nothing if the receiver is already registered.
            listeners.add(listener);
            registerReceiver(com.ihs.app.framework.b_2.b());
        }
    }

    public void removeListener(ScreenStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);

            // The receiver stays registered until the last listener has been removed.
            if (listeners.isEmpty()) {
                unregisterReceiver(com.ihs.app.framework.b_2.b());
            }
        }
    }

    public void removeAllListeners() {
        listeners.clear();
        unregisterReceiver(com.ihs.app.framework.b_2.b());
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Iterates over a copy so listeners can add or remove themselves during a callback
                // without a ConcurrentModificationException.
                Set<ScreenStateListener> listeners = new HashSet<>(ScreenStateMonitor.this.listeners);
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    for (ScreenStateListener listener : listeners) {
                        listener.onScreenOn();
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    for (ScreenStateListener listener : listeners) {
                        listener.onScreenOff();
                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    for (ScreenStateListener listener : listeners) {
                        listener.onUserPresent();
                    }
                }
                // Clears only the local copy; the real listener set is unchanged.
                listeners.clear();
            }
        }
    }

    /**
     * Has empty bodies so a subclass overrides only the callbacks it needs.
     */
    public static class ScreenStateAdapter implements ScreenStateListener {
        @Override
        public void onScreenOn() {
        }

        @Override
        public void onScreenOff() {
        }

        @Override
        public void onUserPresent() {
        }
    }

    /**
     * If getSystemService returns null, the caught NullPointerException gives screen on true and
     * locked false, so the method returns true.
     */
    public static boolean isInteractive() {
        return isScreenOn(true) && !isKeyguardLocked(false);
    }

    private static boolean isScreenOn(boolean defaultValue) {
        PowerManager pm = (PowerManager) (com.ihs.app.framework.b_2.b().getSystemService(Context.POWER_SERVICE));
        try {
            return pm.isScreenOn();
        } catch (NullPointerException e) {
            return defaultValue;
        }
    }

    private static boolean isKeyguardLocked(boolean defaultValue) {
        KeyguardManager km = (KeyguardManager) (com.ihs.app.framework.b_2.b().getSystemService(Context.KEYGUARD_SERVICE));
        try {
            return km.inKeyguardRestrictedInputMode();
        } catch (NullPointerException e) {
            return defaultValue;
        }
    }

}
