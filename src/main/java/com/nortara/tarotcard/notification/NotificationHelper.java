package com.nortara.tarotcard.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Posts and removes the app's notifications, all on the channel "Notification".
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "Notification";

    private static NotificationManager getManager() {
        return (NotificationManager) com.ihs.app.framework.b_2.b().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void init() {
        if (Build.VERSION.SDK_INT >= 26) {
            getManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * A null notification (a type that decided not to show) posts nothing.
     */
    public static void show(int id, Notification notification) {
        if (notification != null) {
            getManager().notify(id, notification);
        }
    }

    public static void cancelNotification(int id) {
        getManager().cancel(id);
    }
}
