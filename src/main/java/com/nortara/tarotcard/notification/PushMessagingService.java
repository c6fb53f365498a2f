package com.nortara.tarotcard.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nortara.tarotcard.notification.types.ArticleNotification;
import com.nortara.tarotcard.notification.types.BaseNotification;
import com.nortara.tarotcard.notification.types.DailyTarotNotification;
import com.nortara.tarotcard.notification.types.RecallNotification;

/**
 * Receives the pushes. The data key "type" picks the notification: "1" daily tarot, "2" article,
 * "3" recall (the numbers of their push events); other pushes are ignored.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        BaseNotification notification;
        String type = message.getData().get("type");
        if ("1".equals(type)) {
            notification = new DailyTarotNotification(this, message);
        } else if ("2".equals(type)) {
            notification = new ArticleNotification(this, message);
        } else if ("3".equals(type)) {
            notification = new RecallNotification(this, message);
        } else {
            return;
        }
        NotificationHelper.show(notification.getId(), notification.buildNotification());
    }
}
