package com.nortara.tarotcard.view;

import static com.nortara.tarotcard.TestSupport.until;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The splash over the main screen ends when its video ends, and also when the video cannot be
 * played, so the app always gets past it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashViewTest {

    private static boolean runSplash(Context context) throws InterruptedException {
        SplashView splash = new SplashView(context);
        final AtomicBoolean finished = new AtomicBoolean();
        splash.setOnSplashFinishListener(new SplashView.OnSplashFinishListener() {
            @Override
            public void onFinish() {
                finished.set(true);
            }
        });
        // The video source is set on a worker thread; the player reports on the main looper.
        until(100, finished::get);
        return finished.get();
    }

    @Test
    public void splashEndsWhenTheVideoHasPlayed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri video = Uri.parse("android.resource://" + context.getPackageName() + "/2131623939");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertTrue(runSplash(context));
    }

    @Test
    public void splashEndsWhenTheVideoCannotBeOpened() throws Exception {
        // No media info is registered, so the player refuses the source.
        assertTrue(runSplash(RuntimeEnvironment.getApplication()));
    }
}
