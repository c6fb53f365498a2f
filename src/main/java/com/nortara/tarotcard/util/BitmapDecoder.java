/*
 * Decodes bitmaps from base64 text, resources, files and content URIs, and prepares them in
 * several ways. The resource, file and URI decoders make two passes: the first reads only the
 * image size, and sampleSize then picks a power-of-two reduction for the second pass. Other
 * helpers convert, rotate, blur and save bitmaps. blur shrinks the bitmap by BLUR_SCALE and runs
 * boxBlur horizontally and vertically, twice over. Failures are printed and returned as null or
 * false.
 */
package com.nortara.tarotcard.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapDecoder {
    /**
     * The blur works on a copy one eighth the size; a radius of 3 averages a window of 7 pixels.
     */
    private static final int BLUR_SCALE = 8;
    private static final int BLUR_RADIUS = 3;

    /**
     * A bitmap from base64 image data, or null when there is none.
     */
    public static Bitmap decode(String base64Data) {
        // Null or empty input gives null. Malformed base64 throws IllegalArgumentException, which
        // is caught and gives null. Bytes that are not an image also give null from
        // decodeByteArray.
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The resource decoded at the smallest power-of-two reduction still at least the given size.
     */
    public static Bitmap decode(Resources res, int resId, float reqWidth, float reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; the second call
        // decodes the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeFile(String path, float reqWidth, float reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeUri(Context context, Uri uri, float reqWidth, float reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes the first one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize; // no size asked (a view not laid out yet): full size
        }
        // Doubles while both halved sides still reach the request. Example: 4000x3000 asked for
        // 900x700 gives 2 (2000x1500), then 4 (1000x750); at 8, 500 falls below 900, so 4 is
        // returned and the bitmap decodes at 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // Drawables with no intrinsic size report -1, so a side of at least 1 keeps createBitmap
        // from failing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap turned clockwise by the given degrees; null stays null.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        // Null and multiples of 360, including 0 and -360, return the same object; other angles
        // return a new bitmap.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A soft, reduced copy for backgrounds: the bitmap scaled down, then box-blurred twice.
     */
    public static Bitmap blur(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // An 800x600 bitmap becomes 100x75; a side shorter than 8 pixels becomes 1 instead of 0.
        int width = Math.max(1, bitmap.getWidth() / BLUR_SCALE);
        int height = Math.max(1, bitmap.getHeight() / BLUR_SCALE);
        // The copy is a mutable ARGB_8888 bitmap so that setPixels can write to it.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // A horizontal pass followed by a vertical pass blurs in both directions; running the pair
        // twice softens the result further.
        for (int pass = 0; pass < 2; pass++) {
            pixels = boxBlur(pixels, width, height, 1, 0);
            pixels = boxBlur(pixels, width, height, 0, 1);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return small;
    }

    private static int[] boxBlur(int[] in, int width, int height, int dx, int dy) {
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
                    // Offsets past the border clamp to the edge pixel, so every average divides by
                    // 7 and edges repeat their outer pixel.
                    int sx = Math.min(width - 1, Math.max(0, x + k * dx));
                    int sy = Math.min(height - 1, Math.max(0, y + k * dy));
                    int p = in[sy * width + sx];
                    // The unsigned shift keeps alpha in 0 to 255; a signed shift would make alpha
                    // values above 127 negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division drops fractions, so a channel sum of 20 over 7 pixels gives 2.
                out[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    public static boolean saveBitmap(String path, Bitmap bitmap, int quality) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Always writes JPEG, whatever the path's extension, so any transparency is lost;
            // quality follows compress's range of 0 to 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
