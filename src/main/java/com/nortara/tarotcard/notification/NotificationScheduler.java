/*
 * Schedules two repeating RTC_WAKEUP alarms: a daily broadcast to NotificationReceiver and a
 * four-hourly broadcast to BadgeFetchReceiver. It also formats today's date as the string that the
 * notification types compare against, and plays a short vibration with the default notification
 * sound. Each scheduling method gets its own Context and AlarmManager and returns quietly when the
 * alarm service is null.
 */
package com.nortara.tarotcard.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.text.format.DateUtils;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotificationScheduler {

    public static void scheduleDailyNotification() {
        final Context context = com.ihs.app.framework.b_2.b();
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // Request code 0 and the same receiver intent give an equal PendingIntent on every call,
        // so AlarmManager replaces the previous daily alarm instead of adding a second one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();

        // Hour and minute come from a_2.a, passed 8 and 30 with a key path; DailyTarotNotification
        // passes the same values and paths.
        int hourOfDay = com.ihs.commons.config.a_2.a(8, new String[]{"Application", "Notification", "ShowLocalNotifHour"});
        int minute = com.ihs.commons.config.a_2.a(30, new String[]{"Application", "Notification", "ShowLocalNotifMinute"});

        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.MILLISECOND, 0);
        // The alarm fires 30 minutes after that time: with 8 and 30 the calendar ends at 9:00
        // today.
        calendar.add(Calendar.MINUTE, 30);

        long trigger = calendar.getTimeInMillis();

        // Move to the next day if today's time has already passed
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // Example: called at 10:00 with a 9:00 target, the first trigger becomes 9:00
            // tomorrow.
            trigger = trigger + DateUtils.DAY_IN_MILLIS;
        }

        try {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, DateUtils.DAY_IN_MILLIS, pendingIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Locale.ENGLISH keeps Latin digits whatever the device locale, so stored and compared strings
     * stay in one year-month-day form.
     */
    public static String getTodayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return dateFormat.format(new Date());
    }

    public static void scheduleBadgeFetch() {
        final Context context = com.ihs.app.framework.b_2.b();
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // Request code 300 keeps this PendingIntent apart from the daily one; the first fetch
        // fires immediately and then repeats every four hours.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 300, new Intent(context, BadgeFetchReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 4L * DateUtils.HOUR_IN_MILLIS, pendingIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void vibrateAndRing() {
        try {
            final Vibrator vibrator = (Vibrator) com.ihs.app.framework.b_2.b().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
            // A null vibrator or ringtone raises NullPointerException, which the catch absorbs
            // like a SecurityException, so the caller never sees a failure.
            final Ringtone ringtone = RingtoneManager.getRingtone(com.ihs.app.framework.b_2.b(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            ringtone.play();
        } catch (NullPointerException | SecurityException e) {
            e.printStackTrace();
        }
    }
}
