/*
 * Robolectric tests of the app's utility helpers. FileUtils reads an asset as text and
 * BitmapDecoder decodes a Base64 image, then rotates or blurs it. DimenUtils adds a width to an
 * image URL, and ActivityLauncher starts an intent with the flag or request code its context calls
 * for.
 */
package com.nortara.tarotcard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void assetIsReadWholeAndAMissingOneGivesNull() {
        String config = FileUtils.readAssetAsString(app, "config.json");
        assertNotNull(config);
        assertTrue(config.trim().startsWith("{"));
        // A missing asset yields null rather than an exception.
        assertNull(FileUtils.readAssetAsString(app, "no_such_file.json"));
    }

    @Test
    public void memePreviewDecodesAndTurns() {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PNG round trip gives decode real image bytes of a known size, 40 by 20.
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        Bitmap preview = BitmapDecoder.decode(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
        assertEquals(40, preview.getWidth());
        // A 90-degree turn swaps the sides, so the 40-by-20 preview comes back 20 wide.
        assertEquals(20, BitmapDecoder.rotate(preview, 90).getWidth());
        // Blurring shrinks the image: the 40-wide preview comes back 5 wide.
        assertEquals(5, BitmapDecoder.blur(preview).getWidth());
        assertNull(BitmapDecoder.decode(""));
        assertNull(BitmapDecoder.rotate(null, 90));
    }

    @Test
    public void imageUrlAsksForTheWidth() {
        // The width goes in as a query parameter, after ? when the URL has no query and after &
        // when it already has one.
        assertEquals("http://h/a.png?w=300", DimenUtils.resizeImageUrl("http://h/a.png", 300));
        assertEquals("http://h/a.png?x=1&w=900", DimenUtils.resizeImageUrl("http://h/a.png?x=1", 900));
    }

    @Test
    public void launchFromOutsideAnActivityStartsANewTask() {
        // An application context is not an Activity, so starting from it needs
        // FLAG_ACTIVITY_NEW_TASK on the intent.
        ActivityLauncher.launch(app, new Intent(Intent.ACTION_VIEW));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With an Activity and a request code, the start is recorded as one for a result carrying
        // that code.
        ActivityLauncher.launch(activity, new Intent(Intent.ACTION_VIEW), 300);
        assertEquals(300, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
