/*
 * Builds the daily tarot reminder, either from an FCM message or, when the message is null,
 * without one. The constructor logs a receive event and takes title and body from the message
 * data. For either one that is empty, it falls back to a_2.a values. buildNotification and
 * createView share one gate: canShow compares the stored show date with today, and each method
 * marks today before returning content. While that key holds today, at most one of them yields
 * content that day; shouldShowView only checks and never marks.
 */
package com.nortara.tarotcard.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.nortara.tarotcard.MainActivity;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.notification.NotificationScheduler;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

public class DailyTarotNotification extends BaseNotification {

    private String title;
    private String body;

    public DailyTarotNotification(Context context, RemoteMessage message) {
        super(context, message);
        // With a null message no receive event is logged and both strings stay null, so the
        // fallbacks below supply them.
        if (message != null) {
            // A receipt after the reminder was already shown today is labelled receive_timeout_1,
            // otherwise receive_normal_1; both log the same Firebase event.
            if (isShownToday()) {
                FirebaseAnalytics.getInstance(getContext()).logEvent("push_fcm_receive_1", null);
                com.melrovik.fcmbehavior.BehaviorLog.a("push_fcm_receive_1");
                String category = "ApplicationStart";
                String action = "NotificationStart";
                String label = "receive_timeout_1";
                com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);
            } else {
                FirebaseAnalytics.getInstance(getContext()).logEvent("push_fcm_receive_1", null);
                com.melrovik.fcmbehavior.BehaviorLog.a("push_fcm_receive_1");
                String category = "ApplicationStart";
                String action = "NotificationStart";
                String label = "receive_normal_1";
                com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);
            }

            title = message.getData().get("title");
            body = message.getData().get("body");
        }

        // TextUtils.isEmpty covers both a missing key (null) and an empty value.
        if (TextUtils.isEmpty(title)) {
            title = com.ihs.commons.config.a_2.a(context.getString(R.string.gn), new String[]{"Application", "Notification", "NotificationTitle"});
        }
        if (TextUtils.isEmpty(body)) {
            body = com.ihs.commons.config.a_2.a(context.getString(R.string.gm), new String[]{"Application", "Notification", "NotificationBody"});
        }
    }

    @Override
    public int getId() {
        return 10000;
    }

    @Override
    public Notification buildNotification() {
        if (!canShow()) {
            return null;
        }
        // Marked before anything is built, so a repeat call on the same day returns null at the
        // check above.
        markShownToday();

        if (message != null) {
            FirebaseAnalytics.getInstance(getContext()).logEvent("push_fcm_show_1", null);
            com.melrovik.fcmbehavior.BehaviorLog.a("push_fcm_show_1");
            String category = "ApplicationStart";
            String action = "NotificationStart";
            String label = "push_fcm_show_1";
            com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);
        } else {
            FirebaseAnalytics.getInstance(getContext()).logEvent("push_alarm_show_1", null);
            com.melrovik.fcmbehavior.BehaviorLog.a("push_alarm_show_1");
            String category = "ApplicationStart";
            String action = "NotificationStart";
            String label = "push_alarm_show_1";
            com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);
        }

        RemoteViews remoteViews = new RemoteViews(getContext().getPackageName(), R.layout.ee);
        remoteViews.setTextViewText(R.id.of, title);
        remoteViews.setTextViewText(R.id.ob, body);
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("start_source", 1);
        // Request code 1111 and start_source 1 identify this tap to MainActivity; the other types
        // use their own codes, so FLAG_UPDATE_CURRENT does not overwrite their extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "Notification");

        // Ongoing comes from a_2.a with true passed; auto-cancel still removes the notification
        // once it is tapped.
        builder.setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setPriority(1)
                .setSmallIcon(R.drawable.jy)
                .setOngoing(com.ihs.commons.config.a_2.a(true, new String[]{"Application", "Notification", "OnGoing"}))
                .setAutoCancel(true)
                .setShowWhen(false)
                .setDefaults(3);
        return builder.build();
    }

    @Override
    public int getHour() {
        // Same key paths and defaults that NotificationScheduler uses to time the daily alarm.
        return com.ihs.commons.config.a_2.a(8, new String[]{"Application", "Notification", "ShowLocalNotifHour"});
    }

    @Override
    public int getMinute() {
        return com.ihs.commons.config.a_2.a(30, new String[]{"Application", "Notification", "ShowLocalNotifMinute"});
    }

    @Override
    public View createView(ViewGroup parent) {
        if (!canShow()) {
            return null;
        }
        // Marking here means a later buildNotification on the same day returns null, and the
        // reverse holds too.
        markShownToday();
        FirebaseAnalytics.getInstance(getContext()).logEvent("push_activity_show_1", null);
        com.melrovik.fcmbehavior.BehaviorLog.a("push_activity_show_1");
        String category = "ApplicationStart";
        String action = "NotificationStart";
        String label = "push_activity_show_1";
        com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);
        // The eg layout is returned as inflated, with no title or body set on it.
        return LayoutInflater.from(getContext()).inflate(R.layout.eg, parent, false);
    }

    @Override
    public void onViewClick(View view) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("start_source", 2);
        ActivityLauncher.launch(getContext(), intent);

    }

    @Override
    public boolean shouldShowView() {
        // Reads the gate without marking, so calling it does not use up today's show.
        return canShow();
    }

    private boolean canShow() {
        return !isShownToday();
    }

    private boolean isShownToday() {
        // Both sides are yyyy-MM-dd strings from getTodayDate, so equality means the stored date
        // is the current calendar day.
        String showDate = com.ihs.commons.f.i.a().a("daily_tarot_notification_show_date", "");
        return TextUtils.equals(showDate, NotificationScheduler.getTodayDate());
    }

    private void markShownToday() {
        // Writes under the same key that isShownToday reads, and the gate in canShow depends on
        // that pairing.
        com.ihs.commons.f.i.a().c("daily_tarot_notification_show_date", NotificationScheduler.getTodayDate());
    }

    @Override
    public int getStyle() {
        // Overrides the base 0; RecallNotification returns the same 2.
        return 2;
    }
}
