/*
 * Builds the recall notification and its in-app view from fixed string resources rather than
 * message data. The constructor logs a receive event and colours the highlight substring inside
 * the title. buildNotification and createView both return null once
 * AppUtils.isRecallDialogDisplayed reports true. Otherwise they call
 * AppUtils.markRecallNotificationReceived before returning content. Unlike the daily type, no
 * per-day date check applies, and isPinned returns true.
 */
package com.nortara.tarotcard.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.nortara.tarotcard.MainActivity;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

public class RecallNotification extends BaseNotification {

    private String title;
    private String body;
    private String highlight;
    private SpannableString styledTitle;

    public RecallNotification(Context context, RemoteMessage message) {
        super(context, message);
        FirebaseAnalytics.getInstance(getContext()).logEvent("push_fcm_receive_3", null);
        com.melrovik.fcmbehavior.BehaviorLog.a("push_fcm_receive_3");
        String category = "ApplicationStart";
        String action = "NotificationStart";
        String label = "push_fcm_receive_3";
        com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);

        title = getContext().getString(R.string.hq);
        highlight = getContext().getString(R.string.hr);
        body = getContext().getString(R.string.hp);

        styledTitle = new SpannableString(title);
        // The hr string must occur inside the hq string. Example: title "Come back today" with
        // highlight "back" gives start 5 and end 9. If the highlight is absent, indexOf returns -1
        // and setSpan throws.
        int highlightStart = title.indexOf(highlight);
        int highlightEnd = highlightStart + highlight.length();
        // The colour is ARGB with alpha FF, so the highlight is fully opaque.
        styledTitle.setSpan(new ForegroundColorSpan(0XFFFFDF37), highlightStart, highlightEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    @Override
    public int getId() {
        return 10002;
    }

    @Override
    public Notification buildNotification() {
        if (!canShow()) {
            return null;
        }
        // Runs before the notification is built; createView makes the same call, so either path
        // counts as received.
        AppUtils.markRecallNotificationReceived();

        FirebaseAnalytics.getInstance(getContext()).logEvent("push_fcm_show_3", null);
        com.melrovik.fcmbehavior.BehaviorLog.a("push_fcm_show_3");
        String category = "ApplicationStart";
        String action = "NotificationStart";
        String label = "push_fcm_show_3";
        com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);

        RemoteViews remoteViews = new RemoteViews(getContext().getPackageName(), R.layout.ef);
        remoteViews.setTextViewText(R.id.of, styledTitle);
        remoteViews.setTextViewText(R.id.ob, body);
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("start_source", 5);
        // Request code 1113 and start_source 5 keep this tap distinct from the in-app view click,
        // which sends 6.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 1113, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "Notification");

        // Ongoing true keeps the notification from being swiped away, while auto-cancel still
        // removes it once tapped.
        builder.setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setPriority(1)
                .setSmallIcon(R.drawable.jy)
                .setOngoing(true)
                .setAutoCancel(true)
                .setShowWhen(false)
                .setDefaults(3);
        return builder.build();
    }

    @Override
    public int getHour() {
        return 12;
    }

    @Override
    public int getMinute() {
        return 0;
    }

    @Override
    public View createView(ViewGroup parent) {
        if (!canShow()) {
            return null;
        }
        AppUtils.markRecallNotificationReceived();
        FirebaseAnalytics.getInstance(getContext()).logEvent("push_activity_show_3", null);
        com.melrovik.fcmbehavior.BehaviorLog.a("push_activity_show_3");
        String category = "ApplicationStart";
        String action = "NotificationStart";
        String label = "push_activity_show_3";
        com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.eh, parent, false);
        ((TextView) view.findViewById(R.id.of)).setText(styledTitle);
        ((TextView) view.findViewById(R.id.ob)).setText(body);
        // Screens wider than 1080 swap the image in view o to drawable lz; narrower ones keep the
        // layout's own image.
        if (AppUtils.getScreenWidth(getContext()) > 1080) {
            AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.o);
            imageView.setImageResource(R.drawable.lz);
        }
        return view;
    }

    @Override
    public int getStyle() {
        return 2;
    }

    @Override
    public void onViewClick(View view) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("start_source", 6);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start when the stored Context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.launch(getContext(), intent);
    }

    @Override
    public boolean shouldShowView() {
        return canShow();
    }

    private boolean canShow() {
        // No date is kept here, so the gate stays open on every call until isRecallDialogDisplayed
        // returns true.
        return !AppUtils.isRecallDialogDisplayed();
    }

    @Override
    public boolean isPinned() {
        // The base returns false; this is the only type shown that pins.
        return true;
    }
}
