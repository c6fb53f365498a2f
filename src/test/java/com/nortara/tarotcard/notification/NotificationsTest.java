/*
 * Calls NotificationReceiver, PushMessagingService and BadgeFetchReceiver directly, then reads
 * what they posted through the shadow NotificationManager or what they stored in AppUtils.
 * Notifications are looked up by id: 10000 for the daily reminder and 10002 for push type 3. A
 * push is simulated by starting the service with a messaging-event intent that carries a type
 * extra.
 */
package com.nortara.tarotcard.notification;

import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.nortara.tarotcard.util.AppUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The alarm and push targets and the notifications they post.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void push(String type) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("type", type);
        // Calling create and then startCommand, with flags 0 and startId 1, delivers the intent
        // the way a platform start of the service would.
        Robolectric.buildService(PushMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void dailyAlarmPostsTheReminderOncePerDay() {
        Context app = RuntimeEnvironment.getApplication();
        new NotificationReceiver().onReceive(app, new Intent());
        assertNotNull(notifications().getNotification(10000));
        // Cancelling before the second alarm means a missing notification afterwards proves it was
        // not posted again, rather than left over from the first alarm.
        NotificationHelper.cancelNotification(10000);
        new NotificationReceiver().onReceive(app, new Intent());
        assertNull(notifications().getNotification(10000));
        // A daily push the same day is not shown either.
        push("1");
        assertNull(notifications().getNotification(10000));
    }

    @Test
    public void pushTypePicksTheNotification() {
        push("3");
        assertNotNull(notifications().getNotification(10002));
        push("unknown");
        // An unknown type must post nothing, so the type-3 notification is the only one counted.
        assertEquals(1, notifications().size());
    }

    @Test
    public void badgeFetchStoresTheSectionFlags() throws Exception {
        new BadgeFetchReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // until polls on the article flag only; the quiz and meme flags are asserted right after
        // it, so they must be stored no later than the article flag.
        until(AppUtils::isArticleNeedRefresh);
        // Nothing was read yet, so every section has news.
        assertTrue(AppUtils.isArticleNeedRefresh());
        assertTrue(AppUtils.isQuizNeedRefresh());
        assertTrue(AppUtils.isMemeNeedRefresh());
    }
}
