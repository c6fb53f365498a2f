package com.nortara.tarotcard.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.x;
import android.text.TextUtils;
import android.view.View;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.nortara.tarotcard.MainActivity;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.notification.NotificationHelper;
import com.nortara.tarotcard.notification.NotificationScheduler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.melrovik.fcmbehavior.Identity;

/**
 * Image article push, shown only on the date carried in the payload.
 */
public class ArticleNotification extends BaseNotification {

    private String title;
    private String body;
    private String contentId;
    private String localDate;
    private String imageUrl;

    /**
     * Constructing the object logs the receipt events, so every instance counts as received
     * whether or not it is shown later.
     */
    public ArticleNotification(Context context, RemoteMessage message) {
        super(context, message);
        FirebaseAnalytics.getInstance(getContext()).logEvent("push_fcm_receive_2", null);
        Identity.logEvent("push_fcm_receive_2");
        String category = "ApplicationStart";
        String action = "NotificationStart";
        String label = "receive_normal_2";
        com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);

        // Keys absent from the data payload leave the field null.
        title = message.getData().get("title");
        body = message.getData().get("body");
        contentId = message.getData().get("content_id");
        localDate = message.getData().get("local_date");
        imageUrl = message.getData().get("image");
    }

    @Override
    public int getId() {
        return 10001;
    }

    /**
     * Always returns null. The notification is posted later from the image callbacks, and only
     * when local_date equals today's device date and an image URL is present. Otherwise nothing is
     * posted.
     */
    @Override
    public Notification buildNotification() {
        if (TextUtils.equals(localDate, NotificationScheduler.getTodayDate()) && !TextUtils.isEmpty(imageUrl)) {
            c_2 options = new c_2.a_2()
                    .a(false)
                    .b(false)
                    .c(true)
                    .a(Bitmap.Config.RGB_565)
                    .a();

            // The notification is posted from the image callbacks, with or without the image
            d_2.a().a(imageUrl, options, new com.d.a.b.f.a_2() {
                @Override
                public void a(String imageUri, View view) {
                }

                // Only this callback receives a Bitmap. The others post the notification without
                // an image.
                @Override
                public void a(String imageUri, View view, Bitmap loadedImage) {
                    showNotification(loadedImage);
                }

                @Override
                public void b(String imageUri, View view) {
                    showNotification(null);
                }

                @Override
                public void a(String imageUri, View view, com.d.a.b.a.b_2 failReason) {
                    showNotification(null);
                }
            });
        }
        return null;
    }

    /**
     * Posts the article notification, adding the bitmap in a big-picture style only when it is
     * non-null.
     */
    private void showNotification(Bitmap bitmap) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("start_source", 3);
        intent.putExtra("article_id", contentId);
        // Request code 1112 differs from the other types' 1111 and 1113. All three target
        // MainActivity, so a shared code would let FLAG_UPDATE_CURRENT overwrite the other types'
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 1112, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        x.d builder = new x.d(getContext(), "Notification");
        builder.a((CharSequence) title)
                .b(body)
                .a(pendingIntent)
                .c(true)
                .a(false)
                .c(1)
                .b(false)
                .a(R.drawable.jy)
                .b(3);

        if (bitmap != null) {
            builder.a(bitmap);
            x.b_2 bigPictureStyle = new x.b_2();
            bigPictureStyle.a(bitmap);
            bigPictureStyle.a(body);
            builder.a(bigPictureStyle);
        }

        // Show events are logged just before posting, so a notification posted after a failed
        // image load still counts as shown.
        FirebaseAnalytics.getInstance(getContext()).logEvent("push_fcm_show_2", null);
        Identity.logEvent("push_fcm_show_2");
        String category = "ApplicationStart";
        String action = "NotificationStart";
        String label = "push_fcm_show_2";
        com.ihs.app.a.a_2.a(category, action, label, null, null, null, null);
        NotificationHelper.show(getId(), builder.a());
    }

    /**
     * Fixed at 21:30, not read from config.
     */
    @Override
    public int getHour() {
        return 21;
    }

    @Override
    public int getMinute() {
        return 30;
    }
}
