package com.nortara.tarotcard.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortara.tarotcard.notification.types.DailyTarotNotification;

/**
 * Target of the daily alarm: shows the daily tarot notification if today's is not out yet.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DailyTarotNotification notification = new DailyTarotNotification(context, null);
        NotificationHelper.show(notification.getId(), notification.buildNotification());
    }
}
