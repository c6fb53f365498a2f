/*
 * Helpers for screen measures, system bar heights, text sizing, fade animations, image EXIF
 * rotation and image URL sizing, all static and stateless. Pixel sizes come from dp through the
 * system display metrics, and the bar heights are looked up by name among the platform's own
 * dimension resources. fadeIn and fadeOut share one end listener factory, which can hide the view
 * and then run a callback.
 */
package com.nortara.tarotcard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

public class DimenUtils {

    public static int dpToPx(float dp) {
        // Uses the system display metrics rather than a context's and rounds to the nearest pixel,
        // e.g. 4dp at density 2.0 gives 8px and at density 1.5 gives 6px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    /**
     * 0 when the device has no on-screen navigation bar.
     */
    public static int getNavBarHeight(Context context) {
        Resources res = context.getResources();
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing config resource (id 0) does not count as "no bar", so the height is still
        // looked up; only an explicit false gives 0.
        if (showId != 0 && !res.getBoolean(showId)) {
            return 0;
        }
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        // An id of 0 means the platform has no such dimension, and 0 is returned instead of asking
        // for it.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Paragraph text: a little extra line spacing for long reading.
     */
    public static void applyTextStyle(Context context, TextView textView) {
        // Adds 4dp between lines and keeps the multiplier at 1, so spacing grows by a fixed amount
        // whatever the text size.
        textView.setLineSpacing(dpToPx(4), 1f);
    }

    /**
     * Shrinks the text on screens narrower than 360dp, in proportion to the width.
     */
    public static void adjustTextSize(Context context, TextView textView) {
        // Converts the screen width to dp by dividing by density, e.g. 720px at density 2.5 gives
        // 288dp.
        float widthDp = AppUtils.getScreenWidth(context) / context.getResources().getDisplayMetrics().density;
        if (widthDp < 360) {
            // Scales the view's current size, e.g. 40px at 288dp wide becomes 40 * 288 / 360 =
            // 32px; a second call on the same view scales the already reduced size again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * widthDp / 360);
        }
    }

    public static void fadeIn(View view, int duration, int delay, final Runnable onEnd) {
        // Alpha is set to 0 before the view is made visible, so the view does not show at full
        // opacity for a frame before the fade starts.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // A listener with no view to hide replaces whatever listener an earlier fadeOut left on
        // the view's animator, so that fade's hide-on-end cannot fire at the end of this one.
        view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).setListener(endListener(null, onEnd));
    }

    public static void fadeOut(final View view, int duration, final Runnable onEnd) {
        // The start delay is reset to 0 because the view's animator keeps the delay set by an
        // earlier fadeIn.
        view.animate().alpha(0f).setDuration(duration).setStartDelay(0).setListener(endListener(view, onEnd));
    }

    private static Animator.AnimatorListener endListener(final View hideView, final Runnable onEnd) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only fadeOut passes a view, which is made GONE once the fade ends, before the
                // callback runs.
                if (hideView != null) {
                    hideView.setVisibility(View.GONE);
                }
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        };
    }

    /**
     * Rotation in degrees recorded in the image's EXIF data, 0 when there is none.
     */
    public static int getExifOrientation(String filePath) {
        try {
            // A file without an orientation tag reads as normal and so gives 0.
            int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also give 0, because only the three plain
                // rotations are mapped.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file gives 0, the same as an unrotated image.
            return 0;
        }
    }

    /**
     * The URL of the image scaled to the given width in pixels.
     */
    public static String resizeImageUrl(String url, int width) {
        if (TextUtils.isEmpty(url)) {
            // Null and empty URLs are returned unchanged.
            return url;
        }
        // Appends with "?" or "&" depending on whether a query is already present, e.g. width 300
        // turns "img.jpg" into "img.jpg?w=300" and "img.jpg?v=2" into "img.jpg?v=2&w=300".
        return url + (url.contains("?") ? "&" : "?") + "w=" + width;
    }
}
