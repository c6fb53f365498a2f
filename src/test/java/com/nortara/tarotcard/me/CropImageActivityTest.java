/*
 * Drives CropImageActivity end to end. A 400 by 200 PNG is written to the cache directory, its
 * file URI is given to the activity, R.id.w2 is clicked, and the test waits for the activity to
 * finish. Success is read from three places: the result code, the avatar-finished flag in
 * AppUtils, and a non-empty file at the avatar path from FileUtils.
 */
package com.nortara.tarotcard.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.TestSupport;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picked photo is cropped square, uploaded to the backend stand-in as the avatar, and kept as the avatar file. */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    @BeforeClass
    public static void startServer() {
        backend.BackendServer.start(backend.BackendServer.DEFAULT_PORT);
    }

    @Test
    public void croppedPhotoIsUploadedAsTheAvatar() throws Exception {
        // Resetting the flag first means the later assertTrue proves this run set it, not an
        // earlier test.
        AppUtils.setPutCustomAvatarFinish(false);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The image is wider than tall, 400 by 200, so a square crop cannot be the whole image.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).setData(Uri.fromFile(photo));
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Lets 100 ms of posted main-looper work run before the click.
        TestSupport.idle(100);

        activity.findViewById(R.id.w2).performClick();
        // The work started by the click does not end at once, so the test polls until the activity
        // finishes before it checks anything.
        TestSupport.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AppUtils.isPutCustomAvatarFinish());
        assertTrue(new File(FileUtils.getFacebookAvatarPath()).length() > 0);
    }
}
