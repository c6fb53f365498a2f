/*
 * Turns an FCM data message into an article notification. The constructor logs a receive event to
 * Firebase Analytics, BehaviorLog and a_2.a, then copies title, body, content_id, local_date and
 * image from the data map. buildNotification starts an image load only when local_date equals
 * today's date string and an image URL is present. Whichever loader callback fires then calls
 * showNotification, which hands the notification to NotificationHelper with or without a picture.
 * In every other case nothing is posted, and buildNotification itself returns null on every path.
 */
package com.nortara.tarotcard.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortara.tarotcard.MainActivity;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.notification.NotificationHelper;
import com.nortara.tarotcard.notification.NotificationScheduler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

public class ArticleNotification extends BaseNotification {

    private String title;
    private String body;
    /**
     * Passed to MainActivity as article_id when the notification is tapped.
     */
    private String contentId;
    private String localDate;
    private String imageUrl;

    public ArticleNotification(Context context, RemoteMessage message) {
        super(context, message);
        FirebaseAnalytics.getInstance(getContext()).logEvent("push_fcm_receive_2", null);
        com.melrovik.fcmbehavior.BehaviorLog.a("push_fcm_receive_2");
        String category = "ApplicationStart";
        String action = "NotificationStart";
        String label = "receive_normal_2";
        com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);

        title = message.getData().get("title");
        body = message.getData().get("body");
        contentId = message.getData().get("content_id");
        localDate = message.getData().get("local_date");
        imageUrl = message.getData().get("image");
    }

    @Override
    public int getId() {
        // Distinct from 10000 for the daily type and 10002 for the recall type.
        return 10001;
    }

    @Override
    public Notification buildNotification() {
        // A missing local_date is null, and TextUtils.equals(null, today) is false, so messages
        // without a date are dropped; dates compare as yyyy-MM-dd strings.
        if (TextUtils.equals(localDate, NotificationScheduler.getTodayDate()) && !TextUtils.isEmpty(imageUrl)) {
            // With no memory or disk caching, and RGB_565 using 2 bytes per pixel instead of 4, a
            // one-off picture costs less memory.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // The notification is posted from the image callbacks, with or without the image
            ImageLoader.getInstance().loadImage(imageUrl, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    showNotification(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    showNotification(null);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    showNotification(null);
                }
            });
        }
        // Null is returned even when a load was started; any posting happens later from a loader
        // callback.
        return null;
    }

    private void showNotification(Bitmap bitmap) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("start_source", 3);
        intent.putExtra("article_id", contentId);
        // Request code 1112 differs from the daily (1111) and recall (1113) ones; with
        // FLAG_UPDATE_CURRENT, a shared code with an equal intent would overwrite this intent's
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 1112, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "Notification");
        // Priority 1 is PRIORITY_HIGH, and defaults 3 combine DEFAULT_SOUND (1) and
        // DEFAULT_VIBRATE (2).
        builder.setContentTitle((CharSequence) title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setShowWhen(false)
                .setPriority(1)
                .setOngoing(false)
                .setSmallIcon(R.drawable.jy)
                .setDefaults(3);

        // Failed or cancelled loads pass null, which leaves a text-only notification.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            bigPictureStyle.setSummaryText(body);
            builder.setStyle(bigPictureStyle);
        }

        FirebaseAnalytics.getInstance(getContext()).logEvent("push_fcm_show_2", null);
        com.melrovik.fcmbehavior.BehaviorLog.a("push_fcm_show_2");
        String category = "ApplicationStart";
        String action = "NotificationStart";
        String label = "push_fcm_show_2";
        com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);
        NotificationHelper.show(getId(), builder.build());
    }

    @Override
    public int getHour() {
        return 21;
    }

    /**
     * Fixed at 21:30, unlike the daily type, whose time comes from a_2.a.
     */
    @Override
    public int getMinute() {
        return 30;
    }
}
