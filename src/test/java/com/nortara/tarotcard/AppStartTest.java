/*
 * Robolectric tests of the app's start, sharing one backend server started for the class. The
 * first checks what MyApplication sets up: alarms aimed at NotificationReceiver and
 * BadgeFetchReceiver, a channel named Notification and a pending job with id 7001. The next two
 * build MainActivity, wait for its ConsentDialog and follow both exits: accept starts
 * TodayTarotActivity, while the policy link opens CustomWebActivity first and starts the daily
 * reading only when that page returns. The last one leaves during a longer splash and expects the
 * screen to finish.
 */
package com.nortara.tarotcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.melrovik.sctools.dialog.ConsentDialog;
import com.nortara.tarotcard.me.CustomWebActivity;
import com.nortara.tarotcard.notification.BadgeFetchReceiver;
import com.nortara.tarotcard.notification.NotificationReceiver;
import com.nortara.tarotcard.today.TodayTarotActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start: MyApplication's set-up, then MainActivity's splash, consent and daily reading.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    @Test
    public void applicationSchedulesAlarmsChannelAndKeepAliveJob() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's application class before each test, so its set-up has
        // run by the time of these checks.
        assertTrue(app instanceof MyApplication);
        Set<String> targets = new HashSet<>();
        // Collects the component that each scheduled alarm's PendingIntent would start; a set
        // makes the order and any duplicate alarms irrelevant.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(targets.contains(NotificationReceiver.class.getName()));
        assertTrue(targets.contains(BadgeFetchReceiver.class.getName()));
        // A null here means the channel named Notification was never created.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("Notification"));
        // The job is looked up by id, so scheduling it under any other id fails this line.
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(7001));
    }

    @Test
    public void splashThenConsentThenTodaysReading() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent starts MainActivity as the home screen would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The consent dialog shows only after the splash, so the test polls until a dialog exists.
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof ConsentDialog);
        consent.findViewById(R.id.consent_accept).performClick();
        // Idling the main looper runs the work posted by the click, including the start of the
        // next screen.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TodayTarotActivity.class.getName(), next.getComponent().getClassName());
        // Once consent is accepted, create returns null, so the dialog is not offered again.
        assertNull(ConsentDialog.create(activity, null));
    }

    @Test
    public void policyLinkClosesTheConsentAndTodaysReadingOpensAfterThePolicyPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog consent = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) consent.findViewById(R.id.consent_accept).getParent();
        // Child 2 of the accept button's parent is taken as the policy link; the test relies on
        // that position.
        root.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());

        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), policy.getComponent().getClassName());
        // Nothing else has started yet, because the daily reading waits for the policy page's
        // result.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Even RESULT_CANCELED from the policy page leads on to the daily reading.
        shadowOf(activity).receiveResult(policy, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TodayTarotActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheSplashClosesTheScreen() {
        // A 3 s splash video keeps the splash up while the screen is left.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.nortara.tarotcard/2131623939")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Pausing and stopping straight after setup leaves while the splash still runs, and
        // MainActivity must then finish rather than go on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
    }
}
