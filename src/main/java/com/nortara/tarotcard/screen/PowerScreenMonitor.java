/*
 * Tracks power and screen broadcasts in one process-wide receiver and forwards three derived
 * events to a ScreenEventForwarder. setListener stores the forwarder and registers the receiver.
 * From then on the receiver keeps two flags, whether power is connected and whether the screen
 * came on while locked, and uses them with KeyguardHelper.isKeyguardLocked to decide when to
 * forward. The receiver is registered only after a non-null forwarder is stored, so onReceive
 * calls it without a check.
 */
package com.nortara.tarotcard.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class PowerScreenMonitor {

    private ScreenEventForwarder listener;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        // Set by power connect and disconnect, then overwritten by every battery-change broadcast,
        // which counts any plugged power source as connected, including a full battery on power.
        private boolean powerConnected = false;
        // Set when the screen turns on while locked, and cleared only by a later user-present
        // broadcast that arrives with power connected; it stays set across present broadcasts
        // without power.
        private boolean unlockPending = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_POWER_CONNECTED:
                    // 仅在未锁屏时通知
                    boolean isKeyguardLocked = KeyguardHelper.isKeyguardLocked(com.ihs.app.framework.b_2.b());
                    if (!isKeyguardLocked) {
                        listener.onPowerConnected();
                    }
                    // The flag is set whether or not the event was forwarded, so a later screen-on
                    // or unlock can still use it.
                    powerConnected = true;
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    powerConnected = false;
                    break;

                case Intent.ACTION_SCREEN_ON:
                    boolean isLockedNow = KeyguardHelper.isKeyguardLocked(com.ihs.app.framework.b_2.b());
                    // When locked, the forward waits for the unlock; when unlocked with power,
                    // onScreenOn fires at once; when unlocked without power, nothing is forwarded
                    // and no unlock is awaited.
                    if (isLockedNow) {
                        unlockPending = true;
                    } else {
                        if (powerConnected) {
                            listener.onScreenOn();
                        }
                    }
                    break;

                case Intent.ACTION_USER_PRESENT:
                    if (unlockPending) {
                        if (powerConnected) {
                            unlockPending = false;
                            // 解锁
                            listener.onUserPresent();
                        }
                    }
                    break;

                case Intent.ACTION_BATTERY_CHANGED:
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    // Any non-zero plug type counts, e.g. AC, USB or wireless; 0 means running on
                    // battery.
                    powerConnected = plugged != 0;
                    break;

                default:
                    break;
            }
        }
    };

    public static PowerScreenMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void setListener(ScreenEventForwarder listener) {
        if (listener == null) {
            return;
        }
        this.listener = listener;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);  // 插电
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);  // 拔电
        filter.addAction(Intent.ACTION_SCREEN_ON);  // 帮助确认息屏情况
        filter.addAction(Intent.ACTION_USER_PRESENT);  // 解锁屏幕
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and seeds powerConnected before any plug event.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // A failed registration is swallowed, leaving the listener stored but no broadcasts
        // delivered.
        try {
            com.ihs.app.framework.b_2.b().registerReceiver(screenReceiver, filter);
        } catch (Exception ignored) {
        }
    }

    private static class SingletonHolder {
        private static final PowerScreenMonitor INSTANCE = new PowerScreenMonitor();
    }
}
